/*
 * Wraps one line of a quality check. Product, lot and location come back as id/name pairs, and qty
 * and reserved come back as floats. converter() supplies a ValueHelper.ErpRecordConverter that
 * turns generic ErpRecord results into QualityCheckLine objects.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class QualityCheckLine extends ErpRecord {
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_LOT = "lot_id";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_QTY = "qty";
    public static final String FIELD_RESERVED = "reserved";
    public static final String FIELD_PACKAGE = "package_id";

    public static final String MODEL = "quality.check.line";

    public static String[] FIELDS = new String[] {"id", "name", "product_id", "lot_id", "location_id"
        , "qty", "reserved", "package_id"};

    /**
     * Holds the same array object as FIELDS, so element changes made through either name are
     * visible through the other.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    public QualityCheckLine(ErpRecord record) {
        super(record);
    }

    public String getName() {
        return getStringValue("name");
    }

    public ErpIdPair getProduct(){
        return getErpIdPair(FIELD_PRODUCT);
    }

    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    public ErpIdPair getLot() {
        return getErpIdPair(FIELD_LOT);
    }

    public float getQty() {
        return getFloatValue(FIELD_QTY);
    }

    public float getReserved() {
        return getFloatValue(FIELD_RESERVED);
    }

    /**
     * Each call builds a new converter. The converter keeps no state, so one instance can be
     * reused across many records, and each convert call wraps the given record in a new
     * QualityCheckLine.
     */
    public static ValueHelper.ErpRecordConverter<QualityCheckLine> converter() {
        return new ValueHelper.ErpRecordConverter<QualityCheckLine>() {
            @Override
            public QualityCheckLine convert(ErpRecord record) {
                return new QualityCheckLine(record);
            }
        };
    }
}
