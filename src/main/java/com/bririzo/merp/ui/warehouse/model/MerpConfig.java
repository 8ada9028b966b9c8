/*
 * Wraps a configuration record holding a key, a value and a write date, whose model name is chosen
 * by a version flag. Records are ordered by numeric id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class MerpConfig extends ErpRecord implements Comparable {

    public static final String MODEL = "merp.config";
    public static final String MODEL_V14 = "ventor.config";
    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_KEY = "key";
    public static final String FIELD_WRITE_DATE = "write_date";
    public static final String MODULE_MERP_CUSTOM_LOGOTYPE = "merp_custom_logotype";

    public static final String[] FIELDS = {"id", FIELD_KEY, FIELD_VALUE, FIELD_WRITE_DATE};
    /**
     * A narrower request of only id and write date, without key or value.
     */
    public static final String[] CHECK_FIELDS = {"id", FIELD_WRITE_DATE};

    public MerpConfig(ErpRecord record) {
        super(record);
    }

    public String getReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    public String getValue() {
        return getStringValue(FIELD_VALUE);
    }

    public String getWriteDate() {
        return getStringValue(FIELD_WRITE_DATE);
    }

    /**
     * Compares ids as long values: ids 7 and 3 give 1, ids 3 and 7 give -1, and equal ids give 0.
     * Any argument that is not a MerpConfig fails the cast with a ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        MerpConfig sessionConfig = (MerpConfig) o;
        if (getId().longValue() == sessionConfig.getId().longValue()) {
            return 0;
        }
        return getId().longValue() > sessionConfig.getId().longValue() ? 1 : -1;
    }

    /**
     * A true flag selects "ventor.config"; false selects "merp.config".
     */
    public static String getModel(boolean isV14){
        if(isV14){
            return MODEL_V14;
        }
        return MODEL;
    }

}
