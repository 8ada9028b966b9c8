package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.util.ErpPreference;

/**
 * Util class to access shared app preferences
 */
public class SharedPreferencesUtil {
    /**
     * The key is ignored; this always returns the tracking-owner preference.
     *
     * @see com.bririzo.merp.util.ErpPreference#isTrackingOwner(Context)
     */
    public static boolean getBoolean(Context context, String key) {
        // Every caller gets the same value whatever key it passes, null included.
        return ErpPreference.isTrackingOwner(context);
    }
}
