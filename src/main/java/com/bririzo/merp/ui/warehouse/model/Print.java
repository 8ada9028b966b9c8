/*
 * Wraps a report action so callers can read which report it runs and in what output format.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.Set;

/**
 * A report action (ir.actions.report) that can print a record of a model.
 */
public class Print extends ErpRecord {

    public static final String FIELD_REPORT_NAME = "report_name";
    public static final String FIELD_REPORT_TYPE = "report_type";

    /**
     * Unlike the String[] FIELDS of the other models, this is a Set, so it holds no duplicate
     * names. The two report constants are the keys the getters read.
     */
    public static final Set<String> FIELDS = fields(new String[]{
            "id", "name", "display_name", FIELD_REPORT_NAME, FIELD_REPORT_TYPE
    });

    public Print(ErpRecord record) {
        super(record);
    }

    public String getReportName() {
        return getStringValue(FIELD_REPORT_NAME);
    }

    /**
     * qweb-pdf or qweb-text.
     */
    public String getReportType() {
        return getStringValue(FIELD_REPORT_TYPE);
    }
}
