/*
 * Wraps a res.currency ErpRecord and reads its symbol through the inherited string lookup; FIELDS
 * lists the keys symbol and name.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class Currency extends ErpRecord {
    public static final String MODEL = "res.currency";

    /**
     * Not final, so code can replace this array, and getFields then returns the new one.
     */
    public static String[] FIELDS = new String[]{"symbol", "name"};
    public static final String FIELD_SYMBOL = "symbol";

    public Currency(ErpRecord erpRecord) {
        super(erpRecord);
    }

    public String getCurrencySymbol() {
        return getStringValue(FIELD_SYMBOL);
    }

    public static String[] getFields() {
        return FIELDS;
    }

    public static String getModel() {
        return MODEL;
    }
}
