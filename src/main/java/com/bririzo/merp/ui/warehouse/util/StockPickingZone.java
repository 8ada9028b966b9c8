/*
 * Lists the warehouse work areas the app can offer. Each constant pairs a stable string value with
 * the string resource used as its visible title. The class has no reverse lookup from value to
 * constant.
 */
package com.bririzo.merp.ui.warehouse.util;

import androidx.annotation.StringRes;

import com.bririzo.merp.R;

public enum StockPickingZone {

    INPUT("input", R.string.input),
    OUTPUT("output", R.string.output),
    PICK("pick", R.string.pick),
    PACK("pack", R.string.pack),
    INTERNAL("internal", R.string.internal),
    PICKING_WAVE("picking_wave", R.string.batch_picking_zone),
    CLUSTER_PICKING("cluster_picking", R.string.cluster_picking_zone),
    INTERNAL_TRANSFER("internal_transfer", R.string.internal_transfer_menu),
    INSTANT_INVENTORY("instant_inventory", R.string.instant_inventory),
    INVENTORY("inventory", R.string.title_location_type_inventory),
    INVENTORY_ADJUSTMENT("inventory_adjustment", R.string.title_inventory_adjustments),
    PACKING("packing", R.string.title_package_management),
    PUTAWAY("putaway", R.string.title_putaway),
    /**
     * The string value "quick_info" differs from the constant name INFO. Code that compares
     * against getValue must use the string, not the name.
     */
    INFO("quick_info", R.string.title_quick_info),
    SCRAP("scrap", R.string.scrap_management),
    ALL("all", R.string.all);

    private String mValue;
    private int mStringResource;

    StockPickingZone(String value, @StringRes int stringResource) {
        this.mValue = value;
        this.mStringResource = stringResource;
    }

    public String getValue() {
        return mValue;
    }

    @StringRes
    public int getStringResource() {
        return mStringResource;
    }
}
