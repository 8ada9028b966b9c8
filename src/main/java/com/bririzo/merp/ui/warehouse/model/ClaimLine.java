/*
 * Wraps one claim line and lets the list change its returned quantity in place. getQty and setQty
 * share one server key.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

/**
 * One returned product of a claim (claim.line). The quantity is edited in the list; initialQty
 * keeps the quantity it had before the first change (-1 until then), which the quantity may not
 * exceed.
 */
public class ClaimLine extends ErpRecord {
    public static final String MODEL = "claim.line";

    public static final String FIELD_PRODUCT = "product_id",
            FIELD_QTY = "product_returned_quantity",
            FIELD_UNIT_SALE_PRICE = "unit_sale_price",
            FIELD_CLAIM = "claim_id";

    public static String[] FIELDS = {
            "id", "name", FIELD_PRODUCT, FIELD_QTY, FIELD_UNIT_SALE_PRICE, FIELD_CLAIM
    };

    /**
     * Nothing in this class sets it. Starting at -1 lets the list tell a quantity not yet
     * remembered from a real remembered quantity of 0.
     */
    public int initialQty = -1;

    public ClaimLine(ErpRecord record) {
        super(record);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public int getQty() {
        return getIntValue(FIELD_QTY);
    }

    /**
     * Writes under the same key that getQty reads, so getQty returns the new value afterwards.
     */
    public void setQty(int qty) {
        put(FIELD_QTY, qty);
    }

    public float getUnitSalePrice() {
        return getFloatValue(FIELD_UNIT_SALE_PRICE);
    }
}
