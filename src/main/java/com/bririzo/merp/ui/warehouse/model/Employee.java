/*
 * Wraps an hr.employee ErpRecord whose badge id is read from the barcode key; FIELDS asks for only
 * the barcode and the name.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class Employee extends ErpRecord {

    public static final String MODEL = "hr.employee";

    // model related values
    public static final String FIELD_BADGE_ID = "barcode";
    public static final String FIELD_USER_ID = "user_id";

    /**
     * Not final, so the array getFields returns can be replaced at runtime.
     */
    public static String[] FIELDS = new String[] {FIELD_BADGE_ID, "name"};
    public static String[] getFields() {
        return FIELDS;
    }

    public Employee(ErpRecord erpRecord) {
        super(erpRecord);
    }

    public String getBadgeId() {
        return getStringValue(FIELD_BADGE_ID);
    }

    public static String getModel() {
        return MODEL;
    }
}
