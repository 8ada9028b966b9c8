/*
 * Maps picking-wave state strings from the server to enum constants, each carrying a label
 * resource and a color resource for display. The get method matches values case-insensitively,
 * logs anything unrecognised to analytics, and falls back to UNKNOWN.
 */
package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum StockPickingWaveState {

    DRAFT("draft", R.string.title_state_draft, R.color.state_draft),
    CANCELLED("cancel", R.string.title_state_cancel, R.color.state_cancel),
    DONE("done", R.string.title_state_picking_wave_done, R.color.state_done),
    RUNNING("in_progress", R.string.title_state_picking_wave_running, R.color.state_ready),
    ON_HOLD("on_hold", R.string.title_state_picking_wave_on_hold, R.color.state_waiting),
    /**
     * UNKNOWN reuses the draft color, so an unrecognised state looks like a draft except for its
     * label.
     */
    UNKNOWN("", R.string.title_state_unknown, R.color.state_draft);

    private String mValue;
    private int mResource;
    private int mColor;

    StockPickingWaveState(String value, int resource, int color) {
        this.mValue = value;
        this.mResource = resource;
        this.mColor = color;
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
     * Checks the constants in declaration order with equalsIgnoreCase, so "IN_PROGRESS" resolves
     * to RUNNING. A null or unmatched value is logged under the "Unknown StockPickingState" label
     * and returns UNKNOWN.
     */
    public static StockPickingWaveState get(String value) {
        for (StockPickingWaveState state : StockPickingWaveState.values()) {
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }

        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown StockPickingState", value);
        return UNKNOWN;
    }
}
