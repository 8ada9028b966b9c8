/*
 * Wraps a server putaway rule record, which ties an incoming location, a product or category, and
 * an outgoing location, and reads its many-to-one links as id/name pairs.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class StockPutawayRule extends ErpRecord {

    public static final String MODEL = "stock.putaway.rule";

    public static final String LOCATION_IN_ID = "location_in_id";
    public static final String LOCATION_OUT_ID = "location_out_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String CATEGORY_ID = "category_id";

    /**
     * The keys to request from the server for this model. No FieldsProvider override is consulted
     * here.
     */
    public static String[] FIELDS = {
            "id",
            "display_name",
            LOCATION_IN_ID,
            LOCATION_OUT_ID,
            PRODUCT_ID,
            CATEGORY_ID
    };

    public static final String[] FIELDS_COPY = FIELDS;

    public StockPutawayRule(ErpRecord record) {
        super(record);
    }


    /**
     * The location where stock matching this rule is sent, read from location_out_id.
     */
    public ErpIdPair getOutLocation() {
        return getErpIdPair(LOCATION_OUT_ID);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(PRODUCT_ID);
    }

    /**
     * Lets generic record lists be turned into StockPutawayRule objects through ValueHelper.
     */
    public static ValueHelper.ErpRecordConverter<StockPutawayRule> converter() {
        return new ValueHelper.ErpRecordConverter<StockPutawayRule>() {
            @Override
            public StockPutawayRule convert(ErpRecord record) {
                return new StockPutawayRule(record);
            }
        };
    }
}
