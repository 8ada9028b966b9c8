/*
 * Formats byte counts by dividing by 1024 until the value drops below 1024 or GB is reached.
 */
package com.bririzo.merp.util;

import java.util.Locale;

/**
 * Byte counts as short text for download progress, e.g. 1536 gives "1.5 KB".
 */
public class FileSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " " + UNITS[0];
        }
        double value = size;
        int unit = 0;
        // 5000000 gives 4882.8, then 4.77, so "4.8 MB"; larger sizes stay in GB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f %s", value, UNITS[unit]);
    }
}
