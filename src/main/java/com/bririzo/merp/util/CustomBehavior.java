/*
 * Maps a name string to one of the custom behaviors, ignoring case, and falls back to PRO.
 */
package com.bririzo.merp.util;

public enum CustomBehavior {
    MINISCHOGGI("minischoggi"),
    KENCOVE("kencove"),
    ONLEVEL("onlevel"),
    OPJET("opjet"),
    PRO("");

    public String getName() {
        return name;
    }

    private final String name;

    CustomBehavior(String name) {
        this.name = name;
    }

    /**
     * Null or empty input, or a name that matches no constant, gives PRO; for example, "UNKNOWN"
     * returns PRO.
     */
    public static CustomBehavior get(String name) {
        if (!ValueHelper.isEmpty(name)) {
            for (CustomBehavior custom : CustomBehavior.values()) {
                if (custom.name.toUpperCase().equals(name.toUpperCase())) {
                    return custom;
                }
            }
        }
        return CustomBehavior.PRO;
    }
}
