/*
 * Wraps a sales order record, maps its state through SaleOrderState to a display resource and a
 * color, and reports that it is a sales order. Tags are kept in a separate field that is set from
 * outside; they are not read from the record's tag_ids. getFields prefers a FieldsProvider entry
 * over FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;

import java.util.List;

public final class SaleOrder extends Order {

	public static final String MODEL = "sale.order";
	
	public static String[] FIELDS = {
		"id", "name", "amount_tax", "amount_total", "amount_untaxed", 
		"partner_id", "warehouse_id", "payment_term_id",
		"picking_ids", "order_line", "state", "company_id", "user_id", 
		"create_date", "pricelist_id", "currency_id", 
        "date_planned", "origin", "partner_shipping_id", "partner_invoice_id",
        "client_order_ref", "commitment_date", "picking_policy", 
        "sale_order_template_id", "validity_date", "tag_ids", "date_order"
	};

	/**
	 * Same array object as FIELDS, not a copy; reassigning FIELDS leaves this constant on the
	 * original list.
	 */
	public static final String[] FIELDS_COPY = FIELDS;

    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(SaleOrder.MODEL)){
            return FieldsProvider.getInstance().getFields(SaleOrder.MODEL);
        }
        else{
            return FIELDS;
        }
    }

    /**
     * Stays null until setTags is called, and getTags returns the list exactly as it was stored.
     */
    private List<ErpIdPair> tags;

	public SaleOrder(ErpRecord record) {super(record);}

    public SaleOrder() { }

	public int getResourceState() {
		return SaleOrderState.get(getStringValue("state")).getResource();
	}

	public int getResColor() {
		return SaleOrderState.get(getStringValue("state")).getColor();
	}

	public void setTags(List<ErpIdPair> tags) {
        this.tags = tags;
    }

	public List<ErpIdPair> getTags() {
        return tags;
    }

	@Override
    public boolean isSalesOrder() {
		return true;
	}

    @Override
    public String getModel() {
        return MODEL;
    }
}
