/*
 * Wraps a delivery carrier record so callers can read its provider through one typed getter.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

/**
 * A delivery method (delivery.carrier). Its provider is the server's delivery_type, such as
 * "fixed" or "base_on_rule", which package types are matched against.
 */
public class ShippingMethods extends ErpRecord {

    public static final String FIELD_PROVIDER = "delivery_type";

    /**
     * Adds the provider column to the id and name columns, so getProvider has a value to read.
     */
    public static String[] FIELDS = {"id", "name", "display_name", FIELD_PROVIDER};

    public ShippingMethods(ErpRecord record) {
        super(record);
    }

    public String getProvider() {
        return getStringValue(FIELD_PROVIDER);
    }
}
