/*
 * Wraps a purchase order line record, reads its ordered quantity from product_qty and reports that
 * it is not a sales line. Field names come from a FieldsProvider entry for the model when one
 * exists, and from FIELDS otherwise.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class PurchaseOrderLine extends OrderLine {

	public static final String MODEL = "purchase.order.line";
	
	public static String[] FIELDS = {
		"id", "name", "order_id", "product_id", "product_uom", 
		"price_subtotal", "price_unit", "price_total",
		"product_uom_qty","product_qty", "taxes_id", "tax_id"
	};

	public PurchaseOrderLine(ErpRecord record) {
		super(record);
	}

	
	/**
	 * The quantity comes from product_qty, not from product_uom_qty, although FIELDS lists both.
	 */
	@Override
	public float getQuantity() {
		return getFloatValue("product_qty");
	}


    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(PurchaseOrderLine.MODEL)){
            return FieldsProvider.getInstance().getFields(PurchaseOrderLine.MODEL);
        }
        else{
            return FIELDS;
        }
    }

    @Override
    public boolean isSalesLine() {
        return false;
    }

}
