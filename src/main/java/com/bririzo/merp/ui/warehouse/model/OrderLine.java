/*
 * Base for sales and purchase order lines that reads prices, quantities, product, order and unit
 * of measure from a wrapped ErpRecord. Subclasses decide isSalesLine, and that choice selects the
 * tax field for both getTaxId and getTaxField: tax_id for sales lines, taxes_id otherwise. Lines
 * sort by id. They also carry a changed flag held in a plain Java field and not read from the
 * record.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.annimon.stream.Optional;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.ArrayList;

public abstract class OrderLine extends ErpRecord implements Comparable{
    public static final String MODEL = "";

    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_TAX_ID_SO = "tax_id";
    public static final String FIELD_TAX_ID_PO = "taxes_id";
    public static final String FIELD_TOTAL_TAX = "price_tax";
    public static final String FIELD_QTY = "product_uom_qty";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_PRICE_TOTAL = "price_total";
    public static final String FIELD_ORDER = "order_id";
    public static final String PRODUCT_QUANTITY = "product_qty";
    public static final String FIELD_PRICE_SUBTOTAL = "price_subtotal";
    public static final String PLANNED_DATE = "date_planned";
    public static final String FIELD_PRICE_UNIT = "price_unit";
    public static final String FIELD_PRODUCT_UOM = "product_uom";
    public static final String FIELD_QTY_TO_DELIVER = "qty_to_deliver";

    public static String[] FIELDS;

    /**
     * The chained assignment stores one array in both FIELDS and FIELDS_COPY. FIELDS is not final,
     * so if it is later replaced, FIELDS_COPY still points at this original list. While both names
     * share the array, writing an element through either one changes both.
     */
    public static final String[] FIELDS_COPY = OrderLine.FIELDS = new String[]{
            "id",
            FIELD_REFERENCE,
            FIELD_ORDER,
            FIELD_PRODUCT,
            FIELD_PRODUCT_UOM,
            FIELD_PRICE_SUBTOTAL,
            FIELD_PRICE_UNIT,
            FIELD_PRICE_TOTAL,
            FIELD_QTY,
            PRODUCT_QUANTITY,
            FIELD_TAX_ID_PO,
            FIELD_TAX_ID_SO,
            FIELD_TOTAL_TAX

    };

    public OrderLine(ErpRecord erpRecord) {
        super(erpRecord);
    }

    public String getReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    public float getPriceTotal() {
        return getFloatValue(FIELD_PRICE_TOTAL);
    }

    public float getPriceSubtotal() {
        return getFloatValue(FIELD_PRICE_SUBTOTAL);
    }

    public float getPriceUnit(){
        return getFloatValue(FIELD_PRICE_UNIT);
    }

    public float getQuantity() {
        return getFloatValue(FIELD_QTY);
    }

    /**
     * Reads the same price_subtotal field as getPriceSubtotal.
     */
    public float getSubtotal() {
        return getFloatValue(FIELD_PRICE_SUBTOTAL);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public ErpIdPair getOrder() {
        return getErpIdPair(FIELD_ORDER);
    }

    public ErpIdPair getProductUOM() {
        return getErpIdPair(FIELD_PRODUCT_UOM);
    }

    public abstract boolean isSalesLine();
    
    /**
     * The stored value must be an ArrayList of Long ids, or the cast throws ClassCastException.
     * Only the first id is returned: [7, 12] gives Optional.of(7), while null or an empty list
     * gives Optional.empty().
     */
    public Optional<Long> getTaxId(){
        ArrayList<Long> taxIds = (ArrayList<Long>) get(isSalesLine() ? FIELD_TAX_ID_SO : FIELD_TAX_ID_PO);

        if (taxIds == null || taxIds.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(taxIds.get(0));
    }
    
    /**
     * Returns the same field name getTaxId reads, so code writing the tax targets the field this
     * line type uses.
     */
    public String getTaxField(){
        return isSalesLine() ? FIELD_TAX_ID_SO : FIELD_TAX_ID_PO;
    }

    /**
     * Defaults to false; only setChanged updates it.
     */
    private boolean wasChanged;

    /**
     * Ascending by id, compared as primitive longs. Equal ids give 0, and o must be an OrderLine.
     */
    @Override
    public int compareTo(Object o) {
        OrderLine tmp = (OrderLine) o;
        if (this.getId().longValue() == tmp.getId().longValue()){
            return 0;
        }
        return this.getId().longValue() > tmp.getId().longValue() ? 1 : -1;
    }

    public boolean isChanged() {
        return wasChanged;
    }

    public void setChanged(boolean changed) {
        this.wasChanged = changed;
    }
}
