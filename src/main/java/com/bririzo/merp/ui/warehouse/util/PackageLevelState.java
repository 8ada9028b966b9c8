/*
 * Maps the state text of a package level to a constant with its list label. get never returns
 * null, so callers can read getResource at once.
 */
package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.StringRes;

import com.bririzo.merp.R;

/**
 * stock.package_level states with the label of the package operation list.
 */
public enum PackageLevelState {
    DRAFT("draft", R.string.title_state_draft),
    CONFIRMED("confirmed", R.string.title_state_confirmed),
    /**
     * The server value "assigned" is shown with the reserved label, not one named assigned.
     */
    ASSIGNED("assigned", R.string.title_state_reserved),
    NEW("new", R.string.title_state_new),
    DONE("done", R.string.title_state_done),
    CANCELLED("cancel", R.string.title_state_cancel),
    /**
     * Fallback for unmatched states. It reuses the shared unknown label.
     */
    UNKNOWN("", R.string.title_state_unknown);

    private String mValue;
    private int mResource;

    PackageLevelState(String value, int resource) {
        mValue = value;
        mResource = resource;
    }

    public String getValue() {
        return mValue;
    }

    @StringRes
    public int getResource() {
        return mResource;
    }

    /**
     * Case-insensitive; null and unmatched values give UNKNOWN.
     */
    public static PackageLevelState get(String value) {
        for (PackageLevelState state : values()) {
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
