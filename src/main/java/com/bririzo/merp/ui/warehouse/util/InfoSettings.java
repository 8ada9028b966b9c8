/*
 * Wraps a map of info flags and reports whether quants are grouped, treating a missing key or a
 * null value as false.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class InfoSettings {

    private Map<String, Boolean> settings;

    public InfoSettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean isGroupingQuants() {
        return getOrDefault("grouping_quants");
    }

    private boolean getOrDefault(String infoName) {
        Boolean bool = settings.get(infoName);
        if (settings == null || !settings.containsKey(infoName) || bool == null) {
            return false;
        }
        return bool;
    }
}
