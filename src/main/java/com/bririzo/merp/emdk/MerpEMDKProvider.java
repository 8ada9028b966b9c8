/*
 * Decides EMDK support from the manufacturer string alone, without querying the EMDK itself.
 */
package com.bririzo.merp.emdk;

import android.os.Build;

/**
 * Tells whether this device has Zebra's EMDK, that is whether scans come through MerpEMDKHandle.
 * The EMDK runs on devices made by Zebra (formerly Motorola Solutions) only.
 */
public class MerpEMDKProvider {

    public static boolean isEMDKSupported() {
        // A null manufacturer counts as empty, and lower-casing makes the prefix test
        // case-insensitive, so "Zebra Technologies" matches.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return manufacturer.startsWith("zebra") || manufacturer.startsWith("motorola solutions");
    }
}
