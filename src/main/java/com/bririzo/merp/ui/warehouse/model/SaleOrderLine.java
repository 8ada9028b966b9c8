/*
 * Wraps a sales order line and reports that it is a sales line. On top of the shared order line
 * data, it reads today's available quantity and the related move ids. getFields prefers a
 * FieldsProvider entry for the model over FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.List;

public class SaleOrderLine extends OrderLine{
	
	public static final String MODEL = "sale.order.line";
	public static final String FIELD_DISCOUNT = "discount";
	public static final String FIELD_QTY_AVAILABLE_TODAY = "qty_available_today";
	public static final String FIELD_MOVES = "move_ids";

	/**
	 * Has the same first twelve names as the purchase line list, plus qty_available_today and
	 * move_ids, which getQtyAvailableToday and getMoveIds read.
	 */
	public static String[] FIELDS = {
		"id", "name", "order_id", "product_id", "product_uom",
		"price_subtotal", "price_unit", "price_total",
		"product_uom_qty", "product_qty", "taxes_id", "tax_id",
        FIELD_QTY_AVAILABLE_TODAY, FIELD_MOVES
	};
	
	public SaleOrderLine(ErpRecord record) {
		super(record);
	}

	
	@Override
	public boolean isSalesLine() {
		return true;
	}


    public static String[] getFields() {
		if(FieldsProvider.getInstance().isContains(SaleOrderLine.MODEL)){
			return FieldsProvider.getInstance().getFields(SaleOrderLine.MODEL);
		}
		else{
			return FIELDS;
		}
	}

	public float getQtyAvailableToday(){
		return getFloatValue(FIELD_QTY_AVAILABLE_TODAY);
	}

	public List<ErpId> getMoveIds(){
		// move_ids is read as a list of bare ErpId values, not id/name pairs.
		return getToManyData(FIELD_MOVES);
	}
}
