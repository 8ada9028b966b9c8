/*
 * Exposes inventory-adjustment flags from a map of option names to Booleans given at construction;
 * each flag goes through getOrDefault, which turns a missing key or null value into false.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class InventoryAdjustmnetsSettings {

    /**
     * Public and replaceable; getters read whatever map it holds at call time.
     */
    public Map<String, Boolean> settings;

    public InventoryAdjustmnetsSettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean isBlindInventory() {
        return getOrDefault("blind_inventory");
    }

    public boolean isConfirmInventoryLot() {
        return getOrDefault("confirm_lot");
    }

    public boolean isSetQtyToZero() {
        return getOrDefault("set_qty_to_zero");
    }

    public boolean isShowProductLine() {
        return getOrDefault("show_all_line");
    }

    private boolean getOrDefault(String inventoryAdjustmentName) {
        Boolean bool = settings.get(inventoryAdjustmentName);
        if (settings == null || !settings.containsKey(inventoryAdjustmentName) || bool == null) {
            return false;
        }
        return bool;
    }
}
