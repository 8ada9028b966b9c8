/*
 * Wraps an "mrp.bom.line" record and reads its product and quantity through the inherited typed
 * accessors.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class MrpBomLine extends ErpRecord {
    public static final String MODEL = "mrp.bom.line";

    public static final String FIELD_PRODUCT_QTY = "product_qty";

    /**
     * Holds the same "product_id" string as FIELD_PRODUCT_ID, so FIELDS names that field twice.
     */
    public static final String FIELD_BOM_ID = "product_id";

    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String[] FIELDS_COPY = { "id", FIELD_PRODUCT_QTY, FIELD_BOM_ID, FIELD_PRODUCT_ID };
    public static String[] FIELDS = FIELDS_COPY;

    public MrpBomLine(ErpRecord record) {
        super(record);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT_ID);
    }

    /**
     * Reads "product_qty" as a float.
     */
    public float getProductQty() {
        return getFloatValue(FIELD_PRODUCT_QTY);
    }
}
