/*
 * Maps state strings to constants that each carry a display title resource; get matches
 * case-insensitively and falls back to UNKNOWN.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;

/**
 * Stock Move States related to Manufacturing production
 */
public enum MrpMaterialState {
    CONFIRMED("confirmed", R.string.title_state_mrp_waiting),
    ASSINGNED("assigned", R.string.title_state_ready),
    WAITING("waiting", R.string.title_state_waiting),
    UNKNOWN("", R.string.title_state_unknown);

    private String mValue;
    private int mResource;

    MrpMaterialState(String value, int resource) {
        mValue = value;
        mResource = resource;
    }

    public String getValue() {
        return mValue;
    }

    public int getResource() {
        return mResource;
    }

    /**
     * Scans constants in declaration order; a null or unmatched value never matches and yields
     * UNKNOWN.
     */
    public static MrpMaterialState get(String value) {
        for(MrpMaterialState state : values()) {
            if (state.getValue().equalsIgnoreCase(value))
                return state;
        }
        return UNKNOWN;
    }
}
