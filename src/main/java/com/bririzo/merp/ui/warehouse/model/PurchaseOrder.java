/*
 * Wraps a purchase order record from the ERP server and exposes its state, vendor reference and
 * field list. The state string goes through PurchaseOrderState to get a display resource and a
 * color. getFields lets a FieldsProvider entry replace the built-in field list.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.PurchaseOrderState;

public final class PurchaseOrder extends Order {

	public static final String MODEL = "purchase.order";
	
	public static String[] FIELDS = {
		"id", "name", "amount_tax", "amount_total", "amount_untaxed",
		"partner_id", "warehouse_id", "partner_ref",
		"payment_term_id", "picking_ids", "order_line", "state",
		"company_id", "user_id", "create_date", "pricelist_id",
        "currency_id", "date_planned", "origin"
	};

	/**
	 * This is the same array object as FIELDS, not a copy; if FIELDS is later reassigned, this
	 * constant still points at the original list.
	 */
	public static final String[] FIELDS_COPY = FIELDS;

    public static String[] getFields() {
        // A provider entry for this model takes priority, so FIELDS is returned only when the
        // provider has no entry for purchase.order.
        if(FieldsProvider.getInstance().isContains(PurchaseOrder.MODEL)){
            return FieldsProvider.getInstance().getFields(PurchaseOrder.MODEL);
        }
        else{
            return FIELDS;
        }
    }

	public PurchaseOrder(ErpRecord record) {
		super(record);
	}

	public int getResourceState() {
        return PurchaseOrderState.get(getStringValue("state")).getResource();
	}

	public int getResColor() {
        return PurchaseOrderState.get(getStringValue("state")).getColor();
	}
	
	public String getVendorRef() {
		return getStringValue("partner_ref");
	}

    @Override
    public boolean isSalesOrder() {
        return false;
    }

    @Override
    public String getModel() {
        return MODEL;
    }
}
