/*
 * Maps the usage text of a location to a constant that carries the string resource for its label.
 * Callers parse the server value with get and show getTitle.
 */
package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.StringRes;

import com.bririzo.merp.R;

/**
 * The usage of a stock.location, as the server stores it, with the label quick info shows.
 */
public enum LocationType {
    SUPPLIER("supplier", R.string.title_location_type_supplier),
    VIEW("view", R.string.title_location_type_view),
    INTERNAL("internal", R.string.title_location_type_internal),
    CUSTOMER("customer", R.string.title_location_type_customer),
    INVENTORY("inventory", R.string.title_location_type_inventory),
    PROCUREMENT("procurement", R.string.title_location_type_procurement),
    PRODUCTION("production", R.string.title_location_type_production),
    TRANSIT("transit", R.string.title_location_type_transit);

    private String mValue;
    private int mTitle;

    LocationType(String value, int title) {
        mValue = value;
        mTitle = title;
    }

    public String getValue() {
        return mValue;
    }

    @StringRes
    public int getTitle() {
        return mTitle;
    }

    /**
     * Case-insensitive; null and unknown usages give null, and quick info then hides the row.
     */
    public static LocationType get(String value) {
        for (LocationType type : values()) {
            // Matching ignores case, so "Internal" and "INTERNAL" both give INTERNAL. A null
            // argument cannot throw because the call is made on the constant's own value.
            if (type.mValue.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
