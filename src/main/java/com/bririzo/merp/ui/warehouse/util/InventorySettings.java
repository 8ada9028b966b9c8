/*
 * Exposes inventory-screen options from a map of option names to Booleans, plus a Context used for
 * tracking checks. Every getter reads through getOrDefault, so an option that is missing or null
 * in the map is false. Owner and package button visibility also need ErpPreference to report owner
 * or package tracking.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.util.ErpPreference;

import java.util.Map;

public class InventorySettings {

    public Map<String, Boolean> settings;
    private final Context context;

    public InventorySettings(Map<String, Boolean> settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    public boolean isOwnerButtonVisible() {
        // The map flag is evaluated first, so ErpPreference is queried only when the button is
        // enabled in settings.
        return  getOrDefault("owner_button_key") && ErpPreference.isTrackingOwner(context);
    }

    public boolean isPackageButtonVisible() {
        return getOrDefault("package_button_key") && ErpPreference.isTrackingPackage(context);
    }

    /**
     * Independent of isPackageButtonVisible; it reads only its own flag.
     */
    public boolean isAllowCreatingPackages() {
        return getOrDefault("create_package_button_key");
    }

    public boolean isHoldLocation() {
        return getOrDefault("hold_inventory_location");
    }

    public boolean isAutoFillLocation() {
        return getOrDefault("auto_fill_inventory_location");
    }

    public boolean isLotForLocation() {
        return getOrDefault("lot_for_location");
    }

    public boolean isStartInventoryWithOne() {
        return getOrDefault("start_inventory_with_one");
    }

    private boolean getOrDefault(String inventoryName) {
        Boolean bool = settings.get(inventoryName);
        if (settings == null || !settings.containsKey(inventoryName) || bool == null) {
            return false;
        }
        return bool;
    }
}
