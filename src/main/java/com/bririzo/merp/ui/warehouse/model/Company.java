/*
 * Wraps a res.company ErpRecord and reads the logo file and write date through the inherited
 * string lookup. FIELDS and LOGO_FIELDS are two key lists: one for name data and one for the logo
 * together with its write date.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class Company extends ErpRecord {
    private static final String MODEL = "res.company";

    // fields
    public final static String[] FIELDS = new String[] {"id", "name", "display_name"};
    public final static String[] LOGO_FIELDS = new String[] {"id", "logotype_file", "write_date"};
    public static final String FIELD_LOGOTYPE_FILE = "logotype_file";
    public static final String WRITE_DATE = "write_date";

    public Company(ErpRecord record) {
        super(record);
    }

    public String getFieldLogotypeFile() {
        return getStringValue(FIELD_LOGOTYPE_FILE);
    }

    public String getWriteDate() {
        return getStringValue(WRITE_DATE);
    }

    public static String getModel() {
        return MODEL;
    }

}
