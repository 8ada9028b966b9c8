/*
 * Wraps a route record and reads whether the route can be chosen on products. getModel returns
 * stock.route when ErpService reports version 16 or higher, and stock.location.route otherwise; it
 * asks the service again on every call.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class StockLocationRoute extends ErpRecord {
    public static final String MODEL = "stock.location.route";
    public static final String MODEL_V16 = "stock.route";
    public static final String FIELD_PRODUCT_SELECTABLE = "product_selectable";

    public static String[]  FIELDS = {
        "name",
        FIELD_PRODUCT_SELECTABLE
    };

    public StockLocationRoute() {
        super();
    }

    public StockLocationRoute(ErpIdPair record) {
        super(record);
    }

    /**
     * Returns FIELDS directly with no FieldsProvider lookup, so the list is name and
     * product_selectable unless FIELDS is reassigned.
     */
    public static String[] getFields() {
        return FIELDS;
    }

    public static String getModel() {
        return ErpService.getInstance().isV16AndHigher() ? MODEL_V16 : MODEL;
    }

    public boolean getProductSelectable() {
        return getBooleanValue(FIELD_PRODUCT_SELECTABLE);
    }
}
