/*
 * Maps the text of the editable attribute to a mode, and a mode back to that text.
 */
package com.bririzo.merp.ui.util.tree;

/**
 * Where an editable tree view adds its new lines (its "editable" attribute).
 */
public enum TreeEditMode {
    TOP("top"),
    BOTTOM("bottom");

    private final String mValue;

    TreeEditMode(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * A tree that is not editable gives null.
     */
    public static TreeEditMode get(String value) {
        for (TreeEditMode mode : values()) {
            // The match is exact and case-sensitive, so null or any other text, such as Top, gives
            // null.
            if (mode.mValue.equals(value)) {
                return mode;
            }
        }
        return null;
    }
}
