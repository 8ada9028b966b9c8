/*
 * Maps picking-type strings from the server to enum constants, each paired with a title string
 * resource for display. The static get method does the case-insensitive lookup, logs unrecognised
 * values to analytics, and falls back to UNKNOWN instead of throwing.
 */
package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.StringRes;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum StockPickingCode {

    INTERNAL("internal", R.string.title_internal),
    INCOMING("incoming", R.string.title_incoming),
    OUTGOING("outgoing", R.string.title_outgoing),
    MANUFACTURING("mrp_operation", R.string.title_manufacturing),
    UNKNOWN("", R.string.title_unknown);

    private String mValue;
    private int mResourceTitle;

    StockPickingCode(String value, int title) {
        this.mValue = value;
        this.mResourceTitle = title;
    }

    @StringRes
    public int getResourceTitle() {
        return mResourceTitle;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Tries the constants in declaration order and compares with equalsIgnoreCase, so "INCOMING"
     * resolves to INCOMING. A null argument matches nothing, is logged with the "UNHANDLED_API"
     * event, and returns UNKNOWN.
     */
    public static StockPickingCode get(String value) {
        for (StockPickingCode code : StockPickingCode.values()) {
            if (code.mValue.equalsIgnoreCase(value)) {
                return code;
            }
        }

        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown StockPickingCode", value);
        return UNKNOWN;
    }

    public static boolean isInternal(StockPickingCode code) {
        return code == INTERNAL;
    }

}
