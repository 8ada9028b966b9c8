/*
 * Maps the carrier type text of a picking to a constant with its filter label. getValue gives back
 * the text for the filter.
 */
package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.StringRes;

import com.bririzo.merp.R;

/**
 * The carrier type of a picking (carrier_type), offered as a filter of the picking list.
 */
public enum ShippingTeam {
    PARCEL("parcel", R.string.title_shipping_team_parcel),
    /**
     * The value is lower-case "ltp". get ignores case, so "LTP" from the server still matches.
     */
    LTP("ltp", R.string.title_shipping_team_ltp),
    TRUCK("truck", R.string.title_shipping_team_truck);

    private String mValue;
    private int mResource;

    ShippingTeam(String value, int resource) {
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
     * Case-insensitive; null and unknown types give null.
     */
    public static ShippingTeam get(String value) {
        // Anything outside the three values, null included, returns null, so callers must handle
        // an unfiltered picking.
        for (ShippingTeam team : values()) {
            if (team.mValue.equalsIgnoreCase(value)) {
                return team;
            }
        }
        return null;
    }
}
