/*
 * Maps the state text of a purchase order to a constant. Each constant carries its list label and
 * colour. get falls back to UNKNOWN, so callers can always read the resources.
 */
package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.bririzo.merp.R;

/**
 * purchase.order states with the label and colour of the order list. A request for quotation
 * (draft) is the only state whose lines can be swiped away.
 */
public enum PurchaseOrderState {
    /**
     * A draft shows the request-for-quotation label, not a draft label.
     */
    DRAFT("draft", R.string.rfq, R.color.state_draft),
    SENT("sent", R.string.title_state_rfq_sent, R.color.state_waiting),
    /**
     * The value contains a space and no underscore, so only "to approve", in any case, matches it.
     */
    TO_APPROVE("to approve", R.string.title_state_to_approve, R.color.state_waiting),
    PURCHASE("purchase", R.string.title_state_purchase_order, R.color.state_ready),
    /**
     * A done order is labelled as locked.
     */
    DONE("done", R.string.title_state_locked, R.color.state_done),
    CANCELLED("cancel", R.string.title_state_cancel, R.color.state_cancel),
    UNKNOWN("", R.string.title_state_unknown, R.color.state_draft);

    private String mValue;
    private int mResource;
    private int mColor;

    PurchaseOrderState(String value, int resource, int color) {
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
    public static PurchaseOrderState get(String value) {
        for (PurchaseOrderState state : values()) {
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
