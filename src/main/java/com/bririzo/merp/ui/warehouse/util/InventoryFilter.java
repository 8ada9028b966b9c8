/*
 * Maps the server's inventory filter text to an enum constant. getValue gives back the text to
 * send.
 */
package com.bririzo.merp.ui.warehouse.util;

/**
 * What an inventory adjustment of servers before v14 counts (stock.inventory "filter").
 */
public enum InventoryFilter {
    NONE("none"),
    CATEGORY("category"),
    PRODUCT("product"),
    LOT("lot"),
    OWNER("owner"),
    PRODUCT_OWNER("product_owner"),
    PACK("pack"),
    PARTIAL("partial");

    private String mValue;

    InventoryFilter(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Case-insensitive; null and unknown values give null.
     */
    public static InventoryFilter get(String value) {
        for (InventoryFilter filter : values()) {
            // Calling equalsIgnoreCase on the constant's value keeps a null argument from
            // throwing. Matching is exact, so "product" gives PRODUCT and never PRODUCT_OWNER.
            if (filter.mValue.equalsIgnoreCase(value)) {
                return filter;
            }
        }
        return null;
    }
}
