/*
 * Keeps licensing state in the app's default SharedPreferences: a license string, a device id, a
 * product id, a last-connection timestamp, and a subscription record wrapped with write and renew
 * times. storeSubscriptionStatus writes the wrapped record and clears the last-connection time.
 * getSubscriptionRecheckStatus and getSubscriptionStatus read that record back, and getExpireDate
 * uses it to surface an expiry that is close. The two reset methods differ in scope: one removes
 * the license and the record, the other only the record.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririzo.merp.enterprise.edd.response.ActivateLicense;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

public class VentorLicensePreference {

    private static final String DEVICE_ID = "device_id";
    private static final String PRODUCT_ID = "product_id";
    private static final String LAST_CONNECTION = "LAST_CONNECTION";

    public static void storeSubscriptionStatus(Context context, ActivateLicense response) {
        Gson gson = GsonHelper.getGson();
        String key = gson.toJson(response);
        MerpAppHolder holder = new MerpAppHolder();
        holder.json = key;
        // Example: written at T, the record renews at T + 604,800,000 ms.
        holder.writeTime = System.currentTimeMillis();
        // the stored status is rechecked after one week
        holder.renewTime = holder.writeTime + 7 * 24 * 60 * 60 * 1000;
        final String json = gson.toJson(holder);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_SUBSCRIPTION_DELAY, json)
                .apply();
        // Clearing the timestamp restarts the window measured by serverIsNotAvailableLongTime.
        resetLastConnection(context);
    }


    /**
     * True when no record or an empty one is stored, and also while the renew time has not yet
     * passed; e.g. one day after writing it is true, after eight days false.
     */
    public static boolean getSubscriptionRecheckStatus(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.contains(KEY_SUBSCRIPTION_DELAY)) {
            String result = preferences.getString(KEY_SUBSCRIPTION_DELAY, null);
            if (!ValueHelper.isEmpty(result)) {
                MerpAppHolder holder =
                        GsonHelper.getGson().fromJson(result, MerpAppHolder.class);
                return !(holder.renewTime < System.currentTimeMillis());
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Unwraps the holder and then parses its inner JSON into an ActivateLicense; returns null when
     * nothing was stored.
     */
    public static ActivateLicense getSubscriptionStatus(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.contains(KEY_SUBSCRIPTION_DELAY)) {
            MerpAppHolder holder =
                    GsonHelper.getGson().fromJson(preferences.getString(KEY_SUBSCRIPTION_DELAY, null),
                            MerpAppHolder.class);
            ActivateLicense response = GsonHelper.getGson().fromJson(holder.json,
                    new TypeToken<ActivateLicense>() {
                    }.getType());
            return response;
        } else
            return null;
    }

    public static String getExpireDate(Context context) {
        ActivateLicense response = getSubscriptionStatus(context);
        long time = 0;
        // Only a successful license is considered; any other case returns an empty string.
        if (response != null && response.getSuccess()) {
            time = ValueHelper.stringDateToMillis(response.getExpires());
            // Returns the expiry text when under 259,200,000 ms (three days) remain, including
            // dates already past; e.g. two days left returns it, five days left does not.
            if (time - System.currentTimeMillis() < (long) 3 * 24 * 60 * 60 * 1000)
                return response.getExpires();
            else
                return "";
        } else {
            return "";
        }
    }

    private static final String KEY_LICENSE = "KEY_LICENSE";
    private static final String KEY_SUBSCRIPTION_DELAY = "KEY_SUBSCRIPTION_DELAY_CHECKING";
    private static final String KEY_TRIAL_DELAY = "KEY_TRIAL_DELAY";

    public static void storeLicense(Context context, String license) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_LICENSE, license)
                .apply();
    }

    public static String getLicense(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_LICENSE, null);
    }

    /**
     * Removes both the license and the wrapped subscription record, while resetSubscriptionStatus
     * below removes only the record.
     */
    public static void resetSubscription(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(KEY_LICENSE)
                .remove(KEY_SUBSCRIPTION_DELAY)
                .apply();
    }

    public static void resetSubscriptionStatus(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(KEY_SUBSCRIPTION_DELAY)
                .apply();
    }


    public static void setDeviceId(Context context, String id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DEVICE_ID, id)
                .apply();
    }

    public static String getDeviceId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(DEVICE_ID, null);
    }

    public static void setProductId(Context context, int id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PRODUCT_ID, id)
                .apply();
    }

    public static void resetProductId(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(PRODUCT_ID)
                .apply();
    }

    /**
     * Returns -1 when no product id has been stored.
     */
    public static int getProductId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PRODUCT_ID, -1);
    }

    public static void resetLastConnection(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(LAST_CONNECTION)
                .apply();
    }

    /**
     * The first call with no stored time records the current time and returns true; later calls
     * return true only within 86,400,000 ms (24 hours) of that time, e.g. 25 hours later gives
     * false.
     */
    public static boolean serverIsNotAvailableLongTime(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.contains(LAST_CONNECTION)){
            System.currentTimeMillis();
            long timeOfLastConnection = preferences.getLong(LAST_CONNECTION, 0);
            return System.currentTimeMillis() < timeOfLastConnection + (long) 24 * 60 * 60 * 1000;
        } else {
            long milliseconds = System.currentTimeMillis();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(LAST_CONNECTION, milliseconds)
                    .apply();
            return true;
        }
    }

    /**
     * Wrapper persisted as JSON: the serialized license plus the times it was written and should
     * be renewed, both in epoch milliseconds.
     */
    private static class MerpAppHolder {
        String json;
        long writeTime;
        long renewTime;
    }

}
