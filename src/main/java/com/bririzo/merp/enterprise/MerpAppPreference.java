/*
 * Keeps the app server's trial and subscription answers in the default shared preferences, each
 * under its own key. store wraps a response in a holder with its write time and an expiry one week
 * later, and saves the holder as JSON. read unwraps it and gives null when nothing is stored or
 * the entry has expired. The reset methods delete an entry, so the next read is null before the
 * week is up.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririzo.merp.enterprise.dto.response.BaseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckLicenseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckTrialResponse;
import com.bririzo.merp.util.GsonHelper;

import java.lang.reflect.Type;

/**
 * Stored trial and subscription answers of the app server. An answer is kept for one week; after
 * that it reads as null, so the next check asks the server again.
 */
public class MerpAppPreference {

    private static final String KEY_TRIAL = "KEY_MERP_APP_TRIAL";
    private static final String KEY_SUBSCRIPTION = "KEY_MERP_APP_SUBSCRIPTION";
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000; the trailing L makes the
     * product a long.
     */
    private static final long RENEW_PERIOD = 7 * 24 * 60 * 60 * 1000L;

    public static BaseResponse<CheckTrialResponse> getTrialStatus(Context context) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson rebuilds the result as
        // CheckTrialResponse and not as a generic map.
        return read(context, KEY_TRIAL, new TypeToken<BaseResponse<CheckTrialResponse>>() {}.getType());
    }

    public static void storeTrialStatus(Context context, BaseResponse<CheckTrialResponse> response) {
        store(context, KEY_TRIAL, response);
    }

    public static void resetTrial(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_TRIAL).apply();
    }

    public static BaseResponse<CheckLicenseResponse> getSubscriptionStatus(Context context) {
        return read(context, KEY_SUBSCRIPTION, new TypeToken<BaseResponse<CheckLicenseResponse>>() {}.getType());
    }

    public static void storeSubscriptionStatus(Context context, BaseResponse<CheckLicenseResponse> response) {
        store(context, KEY_SUBSCRIPTION, response);
    }

    public static void resetSubscription(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_SUBSCRIPTION).apply();
    }

    /**
     * The response is first turned into a JSON string and then nested in the holder, so one holder
     * class serves every response type.
     */
    private static void store(Context context, String key, BaseResponse<?> response) {
        Gson gson = GsonHelper.getGson();
        MerpAppHolder holder = new MerpAppHolder();
        holder.json = gson.toJson(response);
        holder.writeTime = System.currentTimeMillis();
        holder.renewTime = holder.writeTime + RENEW_PERIOD;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, gson.toJson(holder))
                .apply();
    }

    /**
     * Gives null when the key is missing or the entry has expired. A malformed stored string makes
     * Gson throw, and this method does not catch it.
     */
    private static <T> BaseResponse<T> read(Context context, String key, Type type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        Gson gson = GsonHelper.getGson();
        MerpAppHolder holder = gson.fromJson(stored, MerpAppHolder.class);
        // For example, an entry written at time t has renewTime t + 604,800,000, so a read at t +
        // 604,800,001 gives null. The expired entry stays stored until it is overwritten or reset.
        if (holder == null || holder.renewTime < System.currentTimeMillis()) {
            return null;
        }
        return gson.fromJson(holder.json, type);
    }

    private static class MerpAppHolder {
        String json;
        long writeTime;
        long renewTime;
    }
}
