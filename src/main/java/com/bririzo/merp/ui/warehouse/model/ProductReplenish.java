/*
 * Wraps a replenishment record from the ERP server and chooses the model name and the quantity and
 * unit field names by the server version that ErpService reports. Getters read typed values
 * through the inherited record accessors. The formatted date and the route list are plain Java
 * fields that callers set. converter() lets ValueHelper build instances from generic records.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;

public class ProductReplenish extends ErpRecord {

    public static final String MODEL = "product.replenish";
    public static final String MODEL_V10 = "make.procurement";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_QTY = "quantity";
    public static final String FIELD_QTY_v10 = "qty";
    public static final String FIELD_DATE_PLANNED = "date_planned";
    public static final String FIELD_WAREHOUSE_ID = "warehouse_id";
    public static final String FIELD_PRODUCT_UOM_CATEGORY = "product_uom_category_id";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_ROUTE_IDS = "route_ids";
    public static final String FIELD_PRODUCT_TMPL = "product_tmpl_id";
    public static final String FIELD_PRODUCT_UOM_ID_v10 = "uom_id";
    public static final String FIELD_PRODUCT_UOM_ID = "product_uom_id";
    public static final String FIELD_PRODUCT_HAS_VARIANTS = "product_has_variants";
    /**
     * Built once when the class is initialized, so getFieldProductUom and geFieldQty see only the
     * version ErpService reports at that moment. If isV10 is false then, the list keeps quantity
     * and product_uom_id for good.
     */
    public static String[] FIELDS = new String[] {FIELD_COMPANY_ID, FIELD_PRODUCT, FIELD_PRODUCT_TMPL, getFieldProductUom(),
            geFieldQty(), FIELD_PRODUCT_UOM_CATEGORY, FIELD_WAREHOUSE_ID, FIELD_ROUTE_IDS,
            FIELD_DATE_PLANNED, FIELD_PRODUCT_HAS_VARIANTS};
    /**
     * Same array object as FIELDS, not a separate copy: element edits show in both, while
     * reassigning FIELDS leaves this one on the original list.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    /**
     * dateFormatted and routes live outside the record's field map, stay null until their setters
     * run, and are independent of date_planned and route_ids.
     */
    private Date dateFormatted;
    private List<ErpIdPair> routes;

    public static String getModel() {
        // Versions 11 and up use product.replenish; anything else, older than 10 included, uses
        // make.procurement.
        return ErpService.getInstance().isV11AndHigher() ? MODEL : MODEL_V10;
    }

    public static String geFieldQty() {
        // Only version 10 uses qty; every other version, older ones included, uses quantity.
        return ErpService.getInstance().isV10() ? FIELD_QTY_v10 : FIELD_QTY;
    }

    /**
     * Same split as geFieldQty: uom_id on version 10, product_uom_id otherwise.
     */
    public static String getFieldProductUom() {
        return ErpService.getInstance().isV10() ? FIELD_PRODUCT_UOM_ID_v10 : FIELD_PRODUCT_UOM_ID;
    }

    public Date getDateFormatted() {
        return dateFormatted;
    }

    public void setDateFormatted(Date dateFormatted) {
        this.dateFormatted = dateFormatted;
    }

    public ProductReplenish(ErpRecord copy) {
        super(copy);
    }

    public Date getDate() {
        return getDateValue(FIELD_DATE_PLANNED);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public ErpIdPair getProductUom() {
        return getErpIdPair(getFieldProductUom());
    }

    public ErpIdPair getWarehouse() {
        return getErpIdPair(FIELD_WAREHOUSE_ID);
    }

    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    public ErpIdPair getProductUomCategory() {
        return getErpIdPair(FIELD_PRODUCT_UOM_CATEGORY);
    }

    public ErpId getProductTemplate() {
        return getErpIdValue(FIELD_PRODUCT_TMPL);
    }

    public float getQty() {
        return getFloatValue(geFieldQty());
    }

    public static ValueHelper.ErpRecordConverter<ProductReplenish> converter() {
        return new ValueHelper.ErpRecordConverter<ProductReplenish>() {
            @Override
            public ProductReplenish convert(ErpRecord copy) {
                return new ProductReplenish(copy);
            }
        };
    }

    public List<ErpIdPair> getRoutes() {
        return routes;
    }

    public void setRoutes(List<ErpIdPair> routes) {
        this.routes = routes;
    }
}
