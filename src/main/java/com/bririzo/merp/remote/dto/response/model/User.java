/*
 * Model of a record of res.users, built on ErpRecord, with the field names it reads. getFields
 * prefers a list registered for res.users with FieldsProvider and falls back to FIELDS. The
 * printer, workstation, flag and barcode accessors delegate to ErpRecord's pair, boolean and
 * string getters.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class User extends ErpRecord {

    public final static String MODEL = "res.users";

    /**
     * These two constants hide ErpRecord's fields of the same name and hold the same strings.
     */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_COMPANY_IDS = "company_ids";
    public static final String FIELD_CUSTOM_PACKAGE_NAME = "custom_package_name";
    public static final String DEFAULT_LOCATION = "default_inventory_location";
    public static final String FIELD_ALLOWED_WAREHOUSE_IDS = "allowed_warehouse_ids";
    public static final String USER_LABEL_PRINTER = "user_label_printer";
    public static final String PRINTNODE_PRINTER = "printnode_printer";
    public static final String STARSHIPIT_WORKSTATION_ID = "starshipit_workstation_id";
    public static final String PRINT_NODE_ENABLED = "printnode_enabled";
    public static final String BARCODE = "barcode";
    public static final String FIELD_VENTOR_BASE_VERSION = "ventor_base_version";
    public static final String[] FIELDS_COPY =
            new String[] {
                    ErpRecord.FIELD_ID,
                    FIELD_DISPLAY_NAME,
                    FIELD_COMPANY_ID,
                    DEFAULT_LOCATION,
                    USER_LABEL_PRINTER,
                    PRINTNODE_PRINTER,
                    STARSHIPIT_WORKSTATION_ID,
                    PRINT_NODE_ENABLED,
                    BARCODE,
                    FIELD_COMPANY_IDS,
                    FIELD_VENTOR_BASE_VERSION,
                    FIELD_ALLOWED_WAREHOUSE_IDS,
                    FIELD_CUSTOM_PACKAGE_NAME
            };

    /**
     * Points at the same array as FIELDS_COPY, so changing an element through either name changes
     * both; the field itself is not final and can be reassigned.
     */
    public static String[] FIELDS = FIELDS_COPY;

    public static String[] getFields() {
        // Asks FieldsProvider whether it has a list for res.users and returns that list if so,
        // otherwise the default array.
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }
        return FIELDS;
    }

    public User(ErpRecord source) {
        super(source);
    }

    /**
     * Runs ErpRecord's no-argument constructor, then stores the key as a long and the pair's value
     * as both name and display_name. The pair and its key must be non-null, since both are
     * dereferenced here.
     */
    public User(ErpIdPair pair) {
        put(ErpRecord.FIELD_ID, pair.getKey().longValue());
        put(FIELD_NAME, pair.getValue());
        put(FIELD_DISPLAY_NAME, pair.getValue());
    }

    public ErpIdPair getShippingLabelPrinter() {
        return getErpIdPair(USER_LABEL_PRINTER);
    }

    public ErpIdPair getDefaultPrinter() {
        return getErpIdPair(PRINTNODE_PRINTER);
    }

    public ErpIdPair getStarShipit() {
        return getErpIdPair(STARSHIPIT_WORKSTATION_ID);
    }

    public boolean isPrintNodeEnabled() {
        return getBooleanValue(PRINT_NODE_ENABLED);
    }

    public String getBadgeId() {return getStringValue(BARCODE);}
}
