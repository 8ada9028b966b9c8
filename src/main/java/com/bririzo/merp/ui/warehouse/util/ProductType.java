/*
 * Maps the server's product type text to a constant. get returns null for anything else, so
 * callers must check before use.
 */
package com.bririzo.merp.ui.warehouse.util;

/**
 * The type of a product as the server stores it: storable, consumable or service.
 */
public enum ProductType {
    PRODUCT("product"),
    /**
     * The server keeps the short value "consu", so the constant name and its value differ.
     */
    CONSUMABLE("consu"),
    SERVICE("service");

    private String mValue;

    ProductType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Case-insensitive; null and unknown types give null.
     */
    public static ProductType get(String value) {
        for (ProductType type : values()) {
            if (type.mValue.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
