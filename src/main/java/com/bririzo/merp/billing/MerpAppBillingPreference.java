/*
 * Keeps one Assignment per product in the default shared preferences, as Gson JSON, under a key
 * made of a fixed prefix and the product's sku. The billing manager reads, replaces and removes
 * these entries as purchases appear and vanish.
 */
package com.bririzo.merp.billing;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bririzo.merp.billing.remote.model.Assignment;
import com.bririzo.merp.util.GsonHelper;

/**
 * Stored purchase token of each subscription, with its state on the app server.
 */
public class MerpAppBillingPreference {

    /**
     * The sku is appended to this prefix, so two products with the same sku share one entry.
     */
    private static final String KEY_SKU_STATUS = "KEY_SKU_STATUS_";

    /**
     * @return null when no token is stored for the product
     */
    public static Assignment getSkuStatus(Context context, ProductSku product) {
        String json = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SKU_STATUS + product.sku, null);
        // A stored status that Gson cannot map comes back null and then reads as UNKNOWN through
        // Assignment.
        return json == null ? null : GsonHelper.getGson().fromJson(json, Assignment.class);
    }

    public static void storeSkuStatus(Context context, ProductSku product, Assignment assignment) {
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // following getSkuStatus already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_SKU_STATUS + product.sku, GsonHelper.getGson().toJson(assignment))
                .apply();
    }

    public static void resetSkuStatus(Context context, ProductSku product) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(KEY_SKU_STATUS + product.sku)
                .apply();
    }
}
