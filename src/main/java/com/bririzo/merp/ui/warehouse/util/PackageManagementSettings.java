/*
 * Reads package-management feature flags from a map of string keys to Boolean values. Each public
 * getter looks up one fixed key through getOrDefault, so a missing map, a missing key or a null
 * value all read as false rather than failing.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class PackageManagementSettings {

    public Map<String, Boolean> settings;

    private static final String ALLOW_VALIDATE_LESS = "allow_validate_less";
    private static final String ENABLE_OVER_FLOW_KEY = "enable_over_flow_key";
    private static final String ALLOW_MANUAL_EDITING = "allow_manual_editing";
    private static final String USE_DEFAULT_PACKAGE_NAME = "use_default_package_name";

    public PackageManagementSettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean isEnableOverFlow() {
        return getOrDefault(ENABLE_OVER_FLOW_KEY);
    }

    public boolean isAllowValidateLess() {
        return getOrDefault(ALLOW_VALIDATE_LESS);
    }

    public boolean isAllowManualEditing() {
        return getOrDefault(ALLOW_MANUAL_EDITING);
    }

    public boolean getUseDefaultPackageName() {
        return getOrDefault(USE_DEFAULT_PACKAGE_NAME);
    }

    /**
     * The result is true only when settings is non-null, holds the key, and maps it to
     * Boolean.TRUE. For example, {"allow_manual_editing": null} gives false for
     * isAllowManualEditing, and so does a null map.
     */
    private boolean getOrDefault(String key) {
        Boolean value = settings != null ? settings.get(key) : null;
        if ((settings != null && settings.containsKey(key)) && value != null) {
            return value;
        }
        return false;
    }
}
