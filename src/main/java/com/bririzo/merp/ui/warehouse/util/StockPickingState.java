/*
 * Maps transfer state text to a constant with its list label and colour. get parses the server
 * value and falls back to UNKNOWN. isStateReady groups the states a picking can be processed in.
 * Two constants share one server value, so their order in the declaration matters.
 */
package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.bririzo.merp.R;

/**
 * Transfer (stock.picking) states. Each pairs the server value with the label and colour that the
 * lists show; StockPickingFilter turns a state into its search domain.
 */
public enum StockPickingState {

    DRAFT("draft", R.string.title_state_draft, R.color.state_draft),
    WAITING("waiting", R.string.title_state_waiting_another, R.color.state_waiting),
    /**
     * Comes before CONFIRMED_10, so text parsing always lands here.
     */
    CONFIRMED("confirmed", R.string.title_state_waiting, R.color.state_waiting),
    /**
     * The manufacturing order's confirmed state of v14 and higher. It shares the server value
     * with CONFIRMED, so get never returns it; the filter offers it as its own choice.
     */
    CONFIRMED_10("confirmed", R.string.title_state_mrp_confirmed, R.color.state_waiting),
    PARTIALLY_AVAILABLE("partially_available", R.string.title_state_part_available, R.color.state_in_progress),
    ASSIGNED("assigned", R.string.title_state_ready, R.color.state_ready),
    IN_PROGRESS("progress", R.string.title_state_in_progress, R.color.state_in_progress),
    TO_CLOSE("to_close", R.string.title_to_close, R.color.state_in_progress),
    HOLD_DELIVERY("hold", R.string.title_state_hold, R.color.state_waiting),
    DONE("done", R.string.title_state_done, R.color.state_done),
    CANCELLED("cancel", R.string.title_state_cancel, R.color.state_cancel),
    /**
     * A received picking shares the done colour but has its own label.
     */
    RECEIVED("received", R.string.title_state_received, R.color.state_done),
    /**
     * Fallback for unmatched text. It uses the draft colour.
     */
    UNKNOWN("", R.string.title_state_unknown, R.color.state_draft);

    private String mValue;
    private int mResource;
    private int mColor;

    StockPickingState(String value, int resource, int color) {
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
    public static StockPickingState get(String value) {
        for (StockPickingState state : values()) {
            // The first match in declaration order wins. Moving CONFIRMED_10 above CONFIRMED would
            // change what get returns for "confirmed".
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }

    /**
     * Ready to be processed: assigned or partially available.
     */
    public static boolean isStateReady(StockPickingState state) {
        // Takes an already parsed state, so raw text must go through get first. Every other state,
        // UNKNOWN included, gives false.
        return state == ASSIGNED || state == PARTIALLY_AVAILABLE;
    }
}
