/*
 * Maps a view's widget attribute to one of the few widgets the client treats apart. Names are
 * compared exactly, so a different case or an unknown name falls back to UNDEFINED.
 */
package com.bririzo.merp.ui.util;

/**
 * The widget a view gives a field (its "widget" attribute), as far as the client treats it apart.
 */
public enum FormWidget {
    UNDEFINED(""),
    HANDLE("handle"),
    TXT_FLOAT_TIME("float_time");

    private final String mName;

    FormWidget(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Widgets without special handling, and a missing widget, give UNDEFINED.
     */
    public static FormWidget get(String name) {
        for (FormWidget widget : values()) {
            // A null name matches nothing, because equals(null) is false, and so gives UNDEFINED.
            // An empty name matches UNDEFINED itself.
            if (widget.mName.equals(name)) {
                return widget;
            }
        }
        return UNDEFINED;
    }
}
