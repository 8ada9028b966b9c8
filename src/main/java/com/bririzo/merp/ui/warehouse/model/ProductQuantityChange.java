/*
 * Wraps a record of the "stock.change.product.qty" model, which holds a product, a location, a lot
 * and a new quantity, and exposes these as typed getters. converter() lets ValueHelper wrap query
 * results, and the no-argument constructor starts an empty record.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class ProductQuantityChange extends ErpRecord {

    public static final String
            MODEL = "stock.change.product.qty",
            FIELD_NEW_QUANTITY = "new_quantity",
            FIELD_PRODUCT = "product_id",
            FIELD_LOCATION = "location_id",
            FIELD_SERIAL_NUMBER = "lot_id";

    @SuppressWarnings("squid:S1444")
    public static String[] FIELDS = new String[]{
            "id",
            "name",
            FIELD_PRODUCT,
            FIELD_NEW_QUANTITY,
            FIELD_LOCATION,
            FIELD_SERIAL_NUMBER
    };

    /**
     * FIELDS_COPY refers to the same array as FIELDS at initialisation. A later reassignment of
     * FIELDS leaves FIELDS_COPY on the original list.
     */
    @SuppressWarnings("squid:S1444")
    public static final String[] FIELDS_COPY = FIELDS;

    /**
     * Each call returns a new anonymous converter that wraps every given record through the
     * ErpRecord-based constructor.
     */
    public static ValueHelper.ErpRecordConverter<ProductQuantityChange> converter() {
        return new ValueHelper.ErpRecordConverter<ProductQuantityChange>() {
            @Override
            public ProductQuantityChange convert(ErpRecord record) {
                return new ProductQuantityChange(record);
            }
        };
    }

    public ProductQuantityChange(ErpRecord base) {
        super(base);
    }

    public ProductQuantityChange() {
        super();
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public float getNewQuantity() {
        return getFloatValue(FIELD_NEW_QUANTITY);
    }

    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    /**
     * Reads the "lot_id" pair. The getter name calls it a serial number, but the field is the same
     * lot reference.
     */
    public ErpIdPair getSerialNumber() {
        return getErpIdPair(FIELD_SERIAL_NUMBER);
    }
}
