/*
 * Wraps one package row of a picking. The package screen reads the size and weight through float
 * getters and writes back only the count and the weight.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

/**
 * A package of a picking with its count, size and weight, as the package screen edits them.
 */
public class StockPickingPackage extends ErpRecord {
    public static final String MODEL = "stock.picking.package";

    public static final String FIELD_PACKAGE = "package_id",
            FIELD_QTY = "qty",
            FIELD_HEIGHT = "height",
            FIELD_LENGTH = "length",
            FIELD_WIDTH = "width",
            FIELD_WEIGHT = "weight";

    /**
     * Omits the name column that most models request. Every getter below reads one of these keys.
     */
    public static String[] FIELDS = {
            "id", FIELD_PACKAGE, FIELD_QTY, FIELD_HEIGHT, FIELD_LENGTH, FIELD_WIDTH, FIELD_WEIGHT
    };

    public StockPickingPackage(ErpRecord record) {
        super(record);
    }

    public ErpIdPair getPackage() {
        return getErpIdPair(FIELD_PACKAGE);
    }

    public int getQty() {
        return getIntValue(FIELD_QTY);
    }

    /**
     * The count is a whole number. It is stored under the same key that getQty reads back.
     */
    public void setQty(int qty) {
        put(FIELD_QTY, qty);
    }

    /**
     * Height, length, width and weight are read as floats. This class offers no setter for the
     * three dimensions.
     */
    public float getHeight() {
        return getFloatValue(FIELD_HEIGHT);
    }

    public float getLength() {
        return getFloatValue(FIELD_LENGTH);
    }

    public float getWidth() {
        return getFloatValue(FIELD_WIDTH);
    }

    public float getWeight() {
        return getFloatValue(FIELD_WEIGHT);
    }

    /**
     * Takes the text typed in the weight dialog; text that is not a number gives 0.
     */
    public void setWeight(String weight) {
        put(FIELD_WEIGHT, ValueHelper.dataToFloat(weight));
    }
}
