package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.bririzo.merp.R;

/**
 * sale.order states with the label and colour of the order list. A quotation (draft) is the only
 * state whose lines can be swiped away.
 */
public enum SaleOrderState {
    DRAFT("draft", R.string.state_quotation, R.color.state_draft),
    SENT("sent", R.string.title_state_quotation_sent, R.color.state_waiting),
    SALE("sale", R.string.title_state_sales_order, R.color.state_ready),
    DONE("done", R.string.title_state_locked, R.color.state_done),
    CANCELLED("cancel", R.string.title_state_cancel, R.color.state_cancel),
    UNKNOWN("", R.string.title_state_unknown, R.color.state_draft);

    private String mValue;
    private int mResource;
    private int mColor;

    SaleOrderState(String value, int resource, int color) {
        mValue = value;
        mResource = resource;
        mColor = color;
    }

    public String getValue() {
        return mValue;
    }

    @StringRes
    public int getResource() {
        return mResource;
    }

    @ColorRes
    public int getColor() {
        return mColor;
    }

    /**
     * Case-insensitive; null and unmatched values give UNKNOWN.
     */
    public static SaleOrderState get(String value) {
        for (SaleOrderState state : values()) {
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
