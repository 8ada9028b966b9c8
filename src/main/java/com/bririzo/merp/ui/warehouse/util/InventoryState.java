/*
 * Maps the state text of an inventory adjustment to a constant. Each constant carries the string
 * and colour resources the list uses to show it. Callers parse with get and then read getTitle and
 * getResColor.
 */
package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.bririzo.merp.R;

/**
 * stock.inventory states. WAITING is the state of inventories waiting for validation that the
 * KENCOVE behaviour lists; its lines cannot be edited.
 */
public enum InventoryState {
    DRAFT("draft", R.string.title_inventory_state_draft, R.color.state_draft),
    IN_PROGRESS("confirm", R.string.title_inventory_state_confirm, R.color.state_in_progress),
    WAITING("waiting", R.string.waiting_for_validations, R.color.state_waiting),
    VALIDATED("done", R.string.title_inventory_state_done, R.color.state_done),
    CANCELLED("cancel", R.string.title_state_cancel, R.color.state_cancel),
    /**
     * Fallback that get returns for states this enum does not know. It borrows the draft colour.
     */
    UNKNOWN("", R.string.title_state_unknown, R.color.state_draft);

    private String mValue;
    private int mTitle;
    private int mResColor;

    InventoryState(String value, int title, int resColor) {
        mValue = value;
        mTitle = title;
        mResColor = resColor;
    }

    public String getValue() {
        return mValue;
    }

    @StringRes
    public int getTitle() {
        return mTitle;
    }

    @ColorRes
    public int getResColor() {
        return mResColor;
    }

    /**
     * Case-insensitive; null and unmatched values give UNKNOWN.
     */
    public static InventoryState get(String value) {
        for (InventoryState state : values()) {
            // Returns the first match in declaration order. For example, "Done" gives VALIDATED
            // and "confirm" gives IN_PROGRESS.
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
