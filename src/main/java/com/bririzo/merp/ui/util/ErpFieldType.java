/*
 * Maps field type names, given as strings, to enum constants.
 */
package com.bririzo.merp.ui.util;

import android.util.Log;

public enum ErpFieldType {
    CHAR("char"), TEXT("text"), MONETARY("monetary"), FLOAT("float"), INTEGER("integer"),
    INT("int"), DATE("date"), DATE_TIME("datetime"), BINARY("binary"), BOOLEAN("boolean"),
    SELECTION("selection"), ONE_2_ONE("one2one"), ONE_2_MANY("one2many"),
    MANY_2_MANY("many2many"), MANY_2_ONE("many2one"), RELATED("related"), FUNCTIONAL("functional"),
    PROPERTY("property"), HTML("html"), REFERENCE("reference"), UNKNOWN("unknown"),
    EXTRA_FIELD("extra_field");

    private final String mValue;

    ErpFieldType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public static ErpFieldType getType(String typeName) {
        // Linear, case-sensitive exact match; a null or unlisted name is logged and mapped to
        // UNKNOWN, while the literal "unknown" returns UNKNOWN without logging.
        for (ErpFieldType type : ErpFieldType.values()) {
            if (type.getValue().equals(typeName)) {
                return type;
            }
        }
        Log.d("mERP", "Unknown field type: " + typeName);
        return UNKNOWN;
    }
}
