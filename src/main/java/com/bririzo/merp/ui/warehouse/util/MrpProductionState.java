/*
 * Maps manufacturing-order state strings to constants with a display title resource. get matches
 * case-insensitively, logs an analytics event for any unmatched value and returns UNKNOWN.
 * getResource swaps the title for three states when ErpService reports version 14 or higher, while
 * getOriginalResource returns the title given at declaration.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.util.AnalyticsUtil;

public enum MrpProductionState {
    PROGRESS("progress", R.string.title_state_in_progress),
    CANCELLED("cancel", R.string.title_state_cancel),
    CONFIRMED("confirmed", R.string.title_state_mrp_confirmed),
    PLANNED("planned", R.string.title_state_planned),
    DRAFT("draft", R.string.title_state_draft),
    DONE("done", R.string.title_state_mrp_done),
    UNKNOWN("", R.string.title_state_unknown),
    ASSINGNED("assigned", R.string.title_state_available),
    PART_AVAILABLE("partially_available", R.string.title_state_part_available),
    WAITING("waiting", R.string.title_state_mrp_waiting),
    NONE("none", R.string.title_state_none),
    READY("ready", R.string.title_state_ready),
    PENDING("pending", R.string.title_state_pending),
    TO_CLOSE("to_close", R.string.title_to_close),
    IN_PRODUCTION("in_production", R.string.title_state_production_started);

    private String mValue;
    private int mResource;

    MrpProductionState(String value, int resource) {
        mValue = value;
        mResource = resource;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Depends on the ErpService singleton at call time; for example, on version 14 and higher
     * CONFIRMED shows the mrp waiting title instead of the mrp confirmed one, and states other
     * than the three listed fall through to their declared title.
     */
    public int getResource() {
        if ( ErpService.getInstance().isV14AndHigher()) {
            switch (mValue) {
                case "confirmed":
                    return R.string.title_state_mrp_waiting;
                case "assigned":
                    return R.string.title_state_ready;
                case "waiting":
                    return R.string.title_state_waiting;

            }
        }
        return mResource;
    }

    public int getOriginalResource() {
        return mResource;
    }

    /**
     * Returns the first case-insensitive match in declaration order; null never matches, so it is
     * logged and yields UNKNOWN.
     */
    public static MrpProductionState get(String value) {
        for(MrpProductionState state : values()) {
            if (state.getValue().equalsIgnoreCase(value))
                return state;
        }
        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown StockPickingState", value);
        return UNKNOWN;
    }

    /**
     * True only for CONFIRMED, PLANNED and PROGRESS; READY, ASSINGNED and every other state give
     * false.
     */
    public static boolean isStateReady(MrpProductionState state) {
        return state == CONFIRMED || state == PLANNED || state == PROGRESS;
    }
}
