/*
 * Holds the model name and the one field, "name", used to query extra barcodes. Both static
 * getters return these constants unchanged.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class ProductBarcodeMulti extends ErpRecord {

    public static final String MODEL = "product.barcode.multi";
    @SuppressWarnings("squid:S1444")
    public static String[] FIELDS = new String[]{
            "name",
    };

    public static String[] getFields() {
        return FIELDS;
    }

    public static String getModel() {
        return MODEL;
    }
}
