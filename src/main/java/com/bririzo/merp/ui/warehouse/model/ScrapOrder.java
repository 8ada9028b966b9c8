/*
 * Wraps a stock.scrap record and gives its scrap location and company as id/name pairs. The FIELD_
 * constants name many scrap fields, but FIELDS lists only four of them: company, source location,
 * quantity and scrap location.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public final class ScrapOrder extends ErpRecord {
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_SCRAP_LOCATION_ID = "scrap_location_id";
    public static final String FIELD_SCRAP_QTY = "scrap_qty";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_PACKAGE_ID = "package_id";
    public static final String FIELD_LOT_ID = "lot_id";
    public static final String FIELD_LOCATION_ID = "location_id";

    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_ORIGIN = "origin";

    public static final String FIELD_OWNER_ID = "owner_id";
    public static final String FIELD_PICKING_ID = "picking_id";
    public static final String FIELD_PRODUCT_UOM_ID = "product_uom_id";

    public static final String MODEL = "stock.scrap";

    public static String[] FIELDS = {
            FIELD_COMPANY_ID, FIELD_LOCATION_ID, FIELD_SCRAP_QTY,
            FIELD_SCRAP_LOCATION_ID
    };

    /**
     * Shares the array object with FIELDS; reassigning FIELDS leaves this constant on the original
     * four names.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    public ScrapOrder(ErpRecord record) {
        super(record);
    }

    public ErpIdPair getScrapLocation() {
        return getErpIdPair(FIELD_SCRAP_LOCATION_ID);
    }

    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }
}
