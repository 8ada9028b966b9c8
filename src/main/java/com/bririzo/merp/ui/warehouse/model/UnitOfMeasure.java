/*
 * Wraps a server unit-of-measure record and derives from it a conversion ratio and a count of
 * decimal digits. getModel chooses the model name by server version. The type, ratio and digit
 * logic all read values from the record data.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class UnitOfMeasure extends ErpRecord {

    /**
     * Each constant carries a fixed category id, handed out as an ErpId by getValue.
     */
    public enum UomCategory {
        UNIT(1), WEIGHT(2), WORKING_TIME(3), LENGTH_DISTANCE(4), SURFACE(5), VOLUME(6);
        private final int mValue;

        UomCategory(int value) {
            mValue = value;
        }

        public ErpId getValue() {
            return new ErpId((long) mValue);
        }
    }

    public enum UomType {
        BIGGER("bigger"),
        REFERENCE("reference"),
        SMALLER("smaller"),
        UNKNOWN("");

        String mValue;

        UomType(String value) {
            mValue = value;
        }

        /**
         * Comparison ignores case, so "Bigger" gives BIGGER. A null value matches nothing and
         * gives UNKNOWN, and an empty string matches UNKNOWN's own empty value.
         */
        public static UomType getType(String value) {
            for (UomType type : UomType.values()) {
                if (type.mValue.equalsIgnoreCase(value)) return type;
            }
            return UNKNOWN;
        }
    }

    public final static String MODEL = "product.uom";
    public final static String MODEL_V12 = "uom.uom";
    public final static String FIELD_ROUNDING_PRECISION = "rounding";
    public final static String FIELD_RATION = "factor";
    public final static String FIELD_BIGGER_RATION = "factor_inv";
    public final static String FIELD_CATEGORY_ID = "category_id";
    public final static String FIELD_UOM_TYPE = "uom_type";

    public static String[] FIELDS = {
            "id",
            FIELD_ROUNDING_PRECISION,
            "name",
            "display_name",
            FIELD_CATEGORY_ID,
            FIELD_UOM_TYPE,
            FIELD_RATION,
            FIELD_BIGGER_RATION
    };

    public static final String[] FIELDS_COPY = FIELDS;

    /**
     * Version 12 and higher use uom.uom, and older servers use product.uom.
     */
    public static String getModel() {
        if (ErpService.getInstance().isV12AndHigher()) return MODEL_V12;
        return MODEL;
    }

    /**
     * The FieldsProvider lookup uses the MODEL constant, not the name returned by getModel.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return FIELDS;
        }
    }

    public UnitOfMeasure(ErpRecord erpRecord) {
        super(erpRecord);
    }

    public float getRounding() {
        return getFloatValue(FIELD_ROUNDING_PRECISION);
    }

    public String getRoundingString() {
        return getStringValue(FIELD_ROUNDING_PRECISION);
    }

    public ErpIdPair getCategoryId() {
        return getErpIdPair(FIELD_CATEGORY_ID);
    }

    public UomType getUoMType() {
        return UomType.getType(getStringValue(FIELD_UOM_TYPE));
    }

    /**
     * For a BIGGER unit the ratio comes from factor_inv, and for any other type it comes from
     * factor. Either falls back to 1 when the value is not present.
     */
    public float getRation() {
        return getUoMType() == UomType.BIGGER ? getFloatValue(FIELD_BIGGER_RATION, 1f) : getFloatValue(FIELD_RATION, 1f);
    }

    public float getFloatRation() {
        return getUoMType() == UomType.BIGGER ? getFloatValue(FIELD_BIGGER_RATION, 1f) : getFloatValue(FIELD_RATION, 1f);
    }

    /**
     * Rounding below 1 is read from its string form. For "0.01", indexOf("1") is 3 and
     * indexOf(".") is 1, giving 2 digits. For "1e-05", the string contains E-, so the last
     * character 5 gives 5 digits. For "0.5", which has no 1, the result is -1 - 1 = -2, which is
     * clamped to 0. A rounding of exactly 1 gives 0 digits, and any rounding above 1 gives 3.
     */
    public int getCountOfDigits(){
        if (getRounding() < 1) {
            if (getRoundingString().toUpperCase().contains("E-")){
                int tmp = Integer.parseInt(getRoundingString().substring(getRoundingString().length() - 1));
                return tmp >= 0 ? tmp : 0;
            } else {
                int i = getRoundingString().indexOf("1") - getRoundingString().indexOf(".");
                return i >= 0 ? i : 0;
            }
        } else if (getRounding() == 1.0f) {
            return 0;
        } else {
            return 3;
        } 
    } 
}
