/*
 * Plays a fixed two-pulse vibration, optionally gated by the user's "activate_vibration"
 * preference.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class VibrationUtil {


    /**
     * Only when allowBasedOnSetting is true is the default shared preference consulted, and a
     * missing preference counts as off. Passing false skips the preference and always attempts the
     * vibration.
     */
    public static void vibrate(Context context, boolean allowBasedOnSetting) {
        if (allowBasedOnSetting) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean allow = sharedPref.getBoolean("activate_vibration", false);
            if (allow) {
                vibrate(context);
            }
        } else {
            vibrate(context);
        }
    }

    public static void vibrate(Context context) {
        // Android reads this array as alternating wait and vibrate durations in milliseconds,
        // starting with a wait: 25 off, 400 on, 25 off, 400 on. The repeat index of -1 plays the
        // pattern once without looping.
        long[] pattern = {25, 400, 25, 400};
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator, or where the service lookup returns null, are skipped
        // silently.
        if ((v != null) && (v.hasVibrator())) {
            v.vibrate(pattern, -1);
        }
    }
}
