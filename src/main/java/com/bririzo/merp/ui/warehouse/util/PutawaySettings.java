/*
 * Reads putaway switches from a map of named booleans. The package switch is also tied to a device
 * tracking preference read through a Context.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.util.ErpPreference;

import java.util.Map;

/**
 * Putaway screen settings, built by WHTransferSettings.getPutawaySettings. A missing or null entry
 * reads as false.
 */
public class PutawaySettings {

    private static final String PACKAGE_BUTTON_KEY = "package_button_key";
    private static final String SET_AUTO_VALIDATE = "set_auto_validate";

    private Map<String, Boolean> settings;

    /**
     * The map is stored by reference, not copied, so later changes to it show in the getters. A
     * null map is allowed.
     */
    public PutawaySettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean isAutoValidate() {
        return getOrDefault(SET_AUTO_VALIDATE);
    }

    /**
     * Packages are offered only while package tracking is on.
     */
    public boolean isPackageEnable(Context context) {
        // The stored flag is checked first. Because && short-circuits, the preference is read only
        // when the flag is true.
        return getOrDefault(PACKAGE_BUTTON_KEY) && ErpPreference.isTrackingPackage(context);
    }

    private boolean getOrDefault(String key) {
        Boolean value = settings != null ? settings.get(key) : null;
        return value != null && value;
    }
}
