/*
 * Reads the scrap screen's button switches from a map of named booleans. Each switch is combined
 * with a device tracking preference read through the Context given at construction.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.util.ErpPreference;

import java.util.Map;

/**
 * Scrap screen settings, built by WHTransferSettings.getScrapManagementSettings. The owner and
 * package buttons also require the matching tracking preference, as in InventorySettings.
 */
public class ScrapManagementSettings {

    private static final String OWNER_BUTTON_KEY = "owner_button_key";
    private static final String PACKAGE_BUTTON_KEY = "package_button_key";

    private Map<String, Boolean> settings;
    /**
     * Kept for the preference lookups. The visibility getters read the preferences on every call
     * instead of caching them.
     */
    private final Context context;

    public ScrapManagementSettings(Map<String, Boolean> settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    public boolean isOwnerButtonVisible() {
        // Both the stored flag and the owner tracking preference must be true. A missing flag
        // hides the button without reading the preference.
        return getOrDefault(OWNER_BUTTON_KEY) && ErpPreference.isTrackingOwner(context);
    }

    public boolean isPackageButtonVisible() {
        return getOrDefault(PACKAGE_BUTTON_KEY) && ErpPreference.isTrackingPackage(context);
    }

    /**
     * Missing keys and null values both read as false.
     */
    private boolean getOrDefault(String key) {
        Boolean value = settings != null ? settings.get(key) : null;
        return value != null && value;
    }
}
