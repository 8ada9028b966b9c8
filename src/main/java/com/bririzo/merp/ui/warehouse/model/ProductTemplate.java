/*
 * Wraps a product.template record and exposes its procurement location, bulk flag and case, row
 * and rack location strings as typed values through the inherited ErpRecord accessors. getFields
 * returns a FieldsProvider list registered for the model when there is one, and the built-in
 * FIELDS otherwise. converter() lets ValueHelper wrap generic records as this type.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.Map;

public class ProductTemplate extends ErpRecord {

    public static final String MODEL = "product.template";
    public static final String FIELD_PROCUREMENT_LOCATION = "property_stock_procurement";
    public static final String FIELD_CASE = "loc_case";
    public static final String FIELD_ROW = "loc_row";
    public static final String FIELD_RACK = "loc_rack";
    public static final String FIELD_BULK = "bulk";
    public static final String FIELD_BARCODE = "barcode";
    /**
     * Default fetch list: ids, names, the three location keys read by getCase, getRow and getRack,
     * the procurement location and bulk.
     */
    public static String[] FIELDS = new String[] {"id", "name", "display_name", FIELD_CASE, FIELD_RACK,
            FIELD_ROW, FIELD_PROCUREMENT_LOCATION, FIELD_BULK};
    /**
     * Holds the same array as FIELDS, so edits to its elements show in both.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    public ProductTemplate() {
    }

    public ProductTemplate(ErpIdPair copy) {
        super(copy);
    }

    public ProductTemplate(Map<String, Object> map) {
        super(map);
    }

    public ProductTemplate(ErpRecord copy) {
        super(copy);
    }

    public ErpIdPair getProcurements() {
        return getErpIdPair(FIELD_PROCUREMENT_LOCATION);
    }

    public Boolean getBulk() {
        return getBooleanValue(FIELD_BULK);
    }

    public String getCase() {
        return getStringValue(FIELD_CASE);
    }

    public String getRow() {
        return getStringValue(FIELD_ROW);
    }

    public String getRack() {
        return getStringValue(FIELD_RACK);
    }

    /**
     * A provider list registered for product.template takes precedence. The fallback hands back
     * the static FIELDS array itself, so editing the result changes what later calls return.
     */
    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }else{
            return FIELDS;
        }
    }

    public static ValueHelper.ErpRecordConverter<ProductTemplate> converter() {
        return new ValueHelper.ErpRecordConverter<ProductTemplate>() {
            @Override
            public ProductTemplate convert(ErpRecord copy) {
                return new ProductTemplate(copy);
            }
        };
    }
}
