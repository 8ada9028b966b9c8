/*
 * Maps the state text of stock moves and move lines to a constant with the label the history lists
 * use. get never returns null.
 */
package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.StringRes;

import com.bririzo.merp.R;

/**
 * States of stock.move and stock.move.line records, with the label the history lists show.
 */
public enum StockMoveState {
    /**
     * A draft move is shown with the new label.
     */
    DRAFT("draft", R.string.title_state_new),
    /**
     * Waiting and confirmed use different labels: waiting means it waits on another move, and
     * confirmed uses the plain waiting label.
     */
    WAITING("waiting", R.string.title_state_waiting_another),
    CONFIRMED("confirmed", R.string.title_state_waiting),
    PARTIALLY_AVAILABLE("partially_available", R.string.title_state_part_available),
    ASSIGNED("assigned", R.string.title_state_available),
    DONE("done", R.string.title_state_done),
    CANCELLED("cancel", R.string.title_state_cancel),
    UNKNOWN("", R.string.title_state_unknown);

    private String mValue;
    private int mTitle;

    StockMoveState(String value, int title) {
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
     * Case-insensitive; null and unmatched values give UNKNOWN.
     */
    public static StockMoveState get(String value) {
        for (StockMoveState state : values()) {
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
