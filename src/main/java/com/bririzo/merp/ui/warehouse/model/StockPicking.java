/*
 * Wraps a generic ErpRecord as a stock picking and reads its fields by server field name, choosing
 * between names that change across server versions. Static field lists decide which columns are
 * requested. getFields picks one by checking a custom behavior flag first, then a FieldsProvider
 * override, then the version reported by the ErpService singleton. Each getter reads one named
 * field through the inherited typed accessors, and static name helpers such as getLinesIDField and
 * getScheduledDate switch on version so that a query and the later read use the same name. Two
 * nested enums map server strings to string and color resources, and compareTo orders pickings by
 * id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.ShippingTeam;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;

/**
 * Comparable is raw, so compareTo receives Object and casts it; comparing with anything that is
 * not a StockPicking throws ClassCastException.
 */
public class StockPicking extends ErpRecord implements Comparable {

    /**
     * Server field names, used both in requests and as keys when reading the record. Some pairs
     * hold the same string, such as the two operations-to-pick names, so a version switch between
     * them returns an identical name.
     */
    public static final String MODEL = "stock.picking",
            MODEL_MANUFACTURE = "mrp.production",
            FIELD_REFERENCE = "name",
            FIELD_RESPONSIBLE = "responsible_user_id",
            FIELD_PARTNER = "partner_id",
            FIELD_LOCATION = "location_id",
            FIELD_DESTINATION = "location_dest_id",
            FIELD_PICKING_TYPE = "picking_type_id",
            FIELD_BACK_ORDER = "backorder_id",
            FIELD_STATE = "state",
            FIELD_USER = "user_id",
            FIELD_DATE = "date",
            FIELD_MOVE_TYPE = "move_type",
            FIELD_DATE_TIME = "date_time",
            FIELD_ORIGIN = "origin",
            FIELD_SALE_ORDER = "sale_id",
            FIELD_PURCHASE_ORDER = "purchase_id",
            FIELD_WAVE_ID = "wave_id",
            FIELD_BATCH_ID = "batch_id",
            FIELD_MIN_DATE = "min_date",
            FIELD_PRIORITY = "priority",
            FIELD_COMPANY_ID = "company_id",
            FIELD_NOTE = "note",
            FIELD_CARRIER_TRACKING_REF = "carrier_tracking_ref",
            FIELD_SHIPPING_WEIGHT = "shipping_weight",
            FIELD_NUMBER_OF_PACKAGES = "number_of_packages",
            FIELD_PRODUCTS_AVAILABILITY = "products_availability",
            FIELD_ROUTING_MODULE_VERSION = "routing_module_version",
            FIELD_IMMEDIATE_TRANSFER = "immediate_transfer",
            FIELD_PICKING_TYPE_CODE = "picking_type_code",
            FIELD_PRODUCT_ID = "product_id",
            FIELD_ACTIVITY_USER_ID = "activity_user_id",
            FIELD_WAVE_INFO_COLOR = "wave_info_colour",
            FIELD_PICKER_USER = "picker_user_id_1",
            FIELD_CUSTOMER_LEVEL = "customer_level_id",
            FIELD_PACKER_USER = "packer_user_id_1",
            FIELD_CHECKER_USER = "checker_user_id_1",
            FIELD_OP_MOVE_TYPE = "op_move_type",
            FIELD_BIN_ID = "bin_id",
            FIELD_BIN_HEX_CODE = "bin_hexcode",
            FIELD_BIN_COLOR = "bin_colour",
            FIELD_TOTAL_ACCOUNT_UNITS = "total_account_units",
            FIELD_TO_DO_UNITS = "to_do_units",
            FIELD_LINE_COUNT = "line_count",
            FIELD_MAGENTO_COMMENT = "magento_comment",
            FIELD_ASSIGNED_USER = "assigned_user",
            FIELD_OPERATION_COMMENT = "operation_comment",
            FIELD_RECOMPUTE_PACK_OPERATIONS = "recompute_pack_op",
            FIELD_PACK_OPERATION_EXIST = "pack_operation_exist",
            FIELD_MOVE_LINES_EXIST = "move_line_exist",
            FIELD_MOVE_LINES = "move_lines",
            FIELD_PACK_OPERATION_PACK_IDS = "pack_operation_pack_ids",
            FIELD_PACK_OPERATIONS = "pack_operation_ids",
            FIELD_OPERATIONS_TO_PICK = "operations_to_pick",
            FIELD_OPERATIONS_TO_PICK_V11 = "operations_to_pick",
            FIELD_LINES_ID = "move_line_ids",
            FIELD_DISPLAY_NAME = "display_name",
            FIELD_PROCUREMENTS_GROUP = "group_id",
            FIELD_CHECK_TODO = "check_todo",
            FIELD_QUALITY_CHECK_TODO = "quality_check_todo",
            FIELD_MOVE_IDS = "move_ids",
            FIELD_MOVE_IDS_WITHOUT_PACKAGE = "move_ids_without_package",
            FIELD_LINES_ID_WITHOUT_PACKAGE = "move_line_ids_without_package",
            FIELD_PACKAGE_LEVEL_IDS = "package_level_ids",
            FIELD_ENTIRE_PACKAGE_ODOO11 = "entire_package_ids",
            FIELD_WEIGHT = "weight",
            FIELD_WEIGHT_UOM = "weight_uom_id",
            FIELD_WEIGHT_UOM_NAME = "weight_uom_name",
            FIELD_CARRIER_ID = "carrier_id",
            FIELD_PACKAGE_LIST_ONE = "package_list_one",
            FIELD_DATE_DONE = "date_done",
            FIELD_SHOW_VALIDATE = "show_validate",
            FIELD_SHOW_CHECK_AVAILABILITY = "show_check_availability",
            FIELD_SHOW_MARK_AS_TODO = "show_mark_as_todo",
            FIELD_DISPLAY_STATE = "display_state",
            FIELD_MGT = "mgt",
            FIELD_KT_USER_ID = "kt_user_id",
            FIELD_STARSHIPIT_SHIPPING_ID = "starshipit_shipping_id",
            FIELD_STARSHIPIT_PACKAGE_QTY = "starshipit_package_qty",
            FIELD_STARSHIPIT_PACKAGE_ID = "starshipit_package_id",
            FIELD_CARRIER_TYPE = "carrier_type",
            FIELD_TAG_IDS = "tag_ids",
            FIELD_COLLI_DETAILS_IDS = "x_aa_ol_packaging_line",
            FIELD_CUSTOMER_NOTES = "customer_notes",
            FIELD_SHIPPING_NOTES = "shipping_notes",
            FIELD_BARCODE_TRACKING_REF = "barcode_ref",
            FIELD_IS_REDJEPAKKETJE_DELIVERY = "is_redjepakketje_delivery",
            FIELD_PRODUCT_NOTES = "product_notes",
            FIELD_PARTNER_CATEGORY_IDS = "partner_category_ids",
            FIELD_SIGNATURE = "signature",
            FIELD_RECIPIENT_NAME = "x_studio_recipient_name",
            FIELD_ORDER_NUMBER = "x_studio_order_nr",
            FIELD_PICKING_WARN_MSG = "picking_warn_msg",
            FIELD_SAME_DAY_ELIGIBLE = "is_same_day_eligible",
            FIELD_IS_RECEIVED = "is_received";
    /**
     * Kept private; callers reach them through getAssignOwner and getDeadlineField, and most of
     * the field lists below request both.
     */
    private static final String FIELD_ASSIGN_OWNER = "owner_id",
            FIELD_DEADLINE = "date_deadline";
    /**
     * Not final, so these are not compile-time constants and are assigned in textual order during
     * class initialization. They must stay above the arrays that call getScheduledDate; otherwise
     * that call would put null into those arrays.
     */
    private static String SCHEDULED_DATE = "min_date",
            SCHEDULED_DATE_V11 = "scheduled_date";

    /**
     * Column list that getFields returns on version 11 and higher when neither the custom behavior
     * nor a FieldsProvider override applies. It names version 11 fields directly instead of going
     * through the version helpers.
     */
    public static String[] FIELDS_V11 = {
            "id",
            FIELD_REFERENCE,
            FIELD_ASSIGN_OWNER,
            FIELD_DEADLINE,
            FIELD_PARTNER,
            FIELD_ROUTING_MODULE_VERSION,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LINES_ID,
            FIELD_LINES_ID_WITHOUT_PACKAGE,
            FIELD_PACK_OPERATIONS,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_RECOMPUTE_PACK_OPERATIONS,
            FIELD_WAVE_ID,
            FIELD_MOVE_LINES_EXIST,
            FIELD_PACK_OPERATION_EXIST,
            FIELD_ORIGIN,
            FIELD_SALE_ORDER,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_CHECK_TODO,
            FIELD_QUALITY_CHECK_TODO,
            FIELD_ENTIRE_PACKAGE_ODOO11,
            SCHEDULED_DATE_V11,
            FIELD_OPERATIONS_TO_PICK_V11,
            FIELD_SHOW_VALIDATE,
            FIELD_DATE,
            FIELD_DISPLAY_NAME,
            FIELD_REFERENCE,
            FIELD_COMPANY_ID,
            FIELD_PACKAGE_LEVEL_IDS,
            FIELD_WEIGHT,
            FIELD_WEIGHT_UOM,
            FIELD_SHOW_CHECK_AVAILABILITY,
            FIELD_SHOW_MARK_AS_TODO,
            FIELD_BATCH_ID,
            FIELD_CARRIER_ID,
            FIELD_WEIGHT_UOM_NAME,
            FIELD_PRIORITY,
            FIELD_USER,
            FIELD_NOTE,
            FIELD_CARRIER_TRACKING_REF,
            FIELD_SHIPPING_WEIGHT,
            FIELD_NUMBER_OF_PACKAGES,
            FIELD_PICKING_WARN_MSG,
            FIELD_PRODUCTS_AVAILABILITY,
            FIELD_RECIPIENT_NAME,
            FIELD_ORDER_NUMBER,
            FIELD_CARRIER_TYPE,
            FIELD_COLLI_DETAILS_IDS,
            FIELD_MOVE_IDS,
            FIELD_IMMEDIATE_TRANSFER};
    /**
     * Returned by getFields before any other check whenever the custom behavior flag it tests is
     * set, for search and non-search calls alike. Compared with FIELDS_V11, it drops the pack
     * operation fields and adds shipping, product and customer note fields.
     */
    public static String[] FIELDS_KENCOVE = new String[]{
            "id",
            FIELD_REFERENCE,
            FIELD_ASSIGN_OWNER,
            FIELD_DEADLINE,
            FIELD_PARTNER,
            FIELD_ROUTING_MODULE_VERSION,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LINES_ID,
            FIELD_LINES_ID_WITHOUT_PACKAGE,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_MOVE_LINES_EXIST,
            FIELD_ORIGIN,
            FIELD_SALE_ORDER,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_QUALITY_CHECK_TODO,
            SCHEDULED_DATE_V11,
            FIELD_OPERATIONS_TO_PICK_V11,
            FIELD_SHOW_VALIDATE,
            FIELD_DATE,
            FIELD_DISPLAY_NAME,
            FIELD_REFERENCE,
            FIELD_COMPANY_ID,
            FIELD_PACKAGE_LEVEL_IDS,
            FIELD_WEIGHT,
            FIELD_SHOW_CHECK_AVAILABILITY,
            FIELD_SHOW_MARK_AS_TODO,
            FIELD_BATCH_ID,
            FIELD_CARRIER_ID,
            FIELD_WEIGHT_UOM_NAME,
            FIELD_PRIORITY,
            FIELD_USER,
            FIELD_NOTE,
            FIELD_CARRIER_TRACKING_REF,
            FIELD_SHIPPING_WEIGHT,
            FIELD_PRODUCTS_AVAILABILITY,
            FIELD_CARRIER_TYPE,
            FIELD_SHIPPING_NOTES,
            FIELD_PRODUCT_NOTES,
            FIELD_CUSTOMER_NOTES
    };
    /**
     * Narrower column set used only in the search path of getFields, where it is passed with
     * FIELDS_V11 to getIntersectionFields and that result is returned.
     */
    public static String[] FIELDS_V11_SEARCH = {
            "id",
            FIELD_REFERENCE,
            FIELD_ASSIGN_OWNER,
            FIELD_DEADLINE,
            FIELD_PARTNER,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_MOVE_LINES_EXIST,
            FIELD_ORIGIN,
            SCHEDULED_DATE_V11,
            FIELD_DISPLAY_NAME,
            FIELD_REFERENCE,
            FIELD_BATCH_ID,
            FIELD_PRIORITY,
            FIELD_USER,
    };
    // Shares the same array instance as FIELDS_V11
    public static final String[] FIELDS_COPY = FIELDS_V11;
    /**
     * Pre-version-11 list returned by getFields. Its calls to getFieldsPackageIds and
     * getScheduledDate run once, when the class initializes. The names stored here therefore
     * reflect whatever version ErpService reports at that moment and stay fixed if the connection
     * later reports another version.
     */
    public static final String[] FIELDS = {
            "id",
            FIELD_REFERENCE,
            FIELD_ASSIGN_OWNER,
            FIELD_DEADLINE,
            FIELD_PARTNER,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LINES_ID,
            FIELD_PACK_OPERATIONS,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_RECOMPUTE_PACK_OPERATIONS,
            FIELD_MOVE_LINES_EXIST,
            FIELD_PACK_OPERATION_EXIST,
            FIELD_ORIGIN,
            FIELD_SALE_ORDER,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_CHECK_TODO,
            FIELD_QUALITY_CHECK_TODO,
            FIELD_PACKAGE_LEVEL_IDS,
            FIELD_MIN_DATE,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_QUALITY_CHECK_TODO,
            getFieldsPackageIds(),
            FIELD_DISPLAY_NAME,
            FIELD_REFERENCE,
            FIELD_SHOW_CHECK_AVAILABILITY,
            FIELD_SHOW_MARK_AS_TODO,
            FIELD_WAVE_ID,
            getScheduledDate(),
            FIELD_OPERATIONS_TO_PICK,
            FIELD_SHOW_VALIDATE,
            FIELD_DATE,
            FIELD_WEIGHT,
            FIELD_WEIGHT_UOM,
            FIELD_CARRIER_ID,
            FIELD_WEIGHT_UOM_NAME
    };

    /**
     * Variant list built like FIELDS, with its version-dependent entries fixed at class load. It
     * adds the delivery flag and the package count field that getNumberOfPackages reads.
     */
    public static final String[] FIELDS_SANTKAM = {
            "id",
            FIELD_REFERENCE,
            FIELD_PARTNER,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LINES_ID,
            FIELD_PACK_OPERATIONS,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_RECOMPUTE_PACK_OPERATIONS,
            FIELD_MOVE_LINES_EXIST,
            FIELD_PACK_OPERATION_EXIST,
            FIELD_ORIGIN,
            FIELD_SALE_ORDER,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_CHECK_TODO,
            FIELD_QUALITY_CHECK_TODO,
            FIELD_PACKAGE_LEVEL_IDS,
            FIELD_MIN_DATE,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_CHECK_TODO,
            FIELD_QUALITY_CHECK_TODO,
            getFieldsPackageIds(),
            FIELD_DISPLAY_NAME,
            FIELD_REFERENCE,
            FIELD_SHOW_CHECK_AVAILABILITY,
            getScheduledDate(),
            FIELD_OPERATIONS_TO_PICK,
            FIELD_SHOW_VALIDATE,
            FIELD_DATE,
            FIELD_WEIGHT,
            FIELD_WEIGHT_UOM,
            FIELD_IS_REDJEPAKKETJE_DELIVERY,
            FIELD_NUMBER_OF_PACKAGES,
            FIELD_CARRIER_ID
    };

    /**
     * Variant list that adds the wave colour, customer level, move type, and picker, packer and
     * checker user fields, read by getWaveInfoColor, getCustomerLevel, getOpMoveType and the
     * matching user getters. As in FIELDS, the package and scheduled-date names are fixed at class
     * load.
     */
    public static final String[] FIELDS_AMTECH = {
            "id",
            FIELD_REFERENCE,
            FIELD_WAVE_INFO_COLOR,
            FIELD_PARTNER,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LINES_ID,
            FIELD_PACK_OPERATIONS,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_RECOMPUTE_PACK_OPERATIONS,
            FIELD_MOVE_LINES_EXIST,
            FIELD_PACK_OPERATION_EXIST,
            FIELD_ORIGIN,
            FIELD_SALE_ORDER,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_CHECK_TODO,
            FIELD_QUALITY_CHECK_TODO,
            getFieldsPackageIds(),
            getScheduledDate(),
            FIELD_OPERATIONS_TO_PICK,
            FIELD_SHOW_VALIDATE,
            FIELD_PICKER_USER,
            FIELD_CUSTOMER_LEVEL,
            FIELD_DATE,
            FIELD_OP_MOVE_TYPE,
            FIELD_PACKER_USER,
            FIELD_CHECKER_USER
    };

    /**
     * Variant list that adds assignment, shipment, package, comment, unit count and bin fields,
     * read through getters such as getAssignedUser, getShippingId, getPackageQty, getBinId and
     * getHexBinColor. Its version-dependent entries are also fixed at class load.
     */
    public static final String[] FIELDS_ASTIR = {
            "id",
            FIELD_REFERENCE,
            FIELD_PARTNER,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LINES_ID,
            FIELD_PACK_OPERATIONS,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_RECOMPUTE_PACK_OPERATIONS,
            FIELD_MOVE_LINES_EXIST,
            FIELD_PACK_OPERATION_EXIST,
            FIELD_ORIGIN,
            FIELD_SALE_ORDER,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_CHECK_TODO,
            FIELD_QUALITY_CHECK_TODO,
            getFieldsPackageIds(),
            getScheduledDate(),
            FIELD_OPERATIONS_TO_PICK,
            FIELD_SHOW_VALIDATE,
            FIELD_WAVE_ID,
            FIELD_MAGENTO_COMMENT,
            FIELD_ASSIGNED_USER,
            FIELD_STARSHIPIT_SHIPPING_ID,
            FIELD_PACKAGE_LIST_ONE,
            FIELD_STARSHIPIT_PACKAGE_ID,
            FIELD_STARSHIPIT_PACKAGE_QTY,
            FIELD_MGT,
            FIELD_SAME_DAY_ELIGIBLE,
            FIELD_OPERATION_COMMENT,
            FIELD_TOTAL_ACCOUNT_UNITS,
            FIELD_TO_DO_UNITS,
            FIELD_BIN_HEX_CODE,
            FIELD_BIN_COLOR,
            FIELD_BIN_ID,
            FIELD_LINE_COUNT
    };

    /**
     * Variant list that shares the leading entries of FIELDS, keeps the weight and carrier fields,
     * and adds the user field that getResponsibleKtUser reads.
     */
    public static final String[] FIELDS_SUNDAY = {
            "id",
            FIELD_REFERENCE,
            FIELD_PARTNER,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LINES_ID,
            FIELD_PACK_OPERATIONS,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_RECOMPUTE_PACK_OPERATIONS,
            FIELD_MOVE_LINES_EXIST,
            FIELD_PACK_OPERATION_EXIST,
            FIELD_ORIGIN,
            FIELD_SALE_ORDER,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_CHECK_TODO,
            FIELD_QUALITY_CHECK_TODO,
            getFieldsPackageIds(),
            getScheduledDate(),
            FIELD_OPERATIONS_TO_PICK,
            FIELD_SHOW_VALIDATE,
            FIELD_DATE,
            FIELD_WEIGHT,
            FIELD_WEIGHT_UOM,
            FIELD_CARRIER_ID,
            FIELD_KT_USER_ID
    };

    /**
     * Variant of FIELDS_V11 that names version 11 fields directly. It drops the sale order, check
     * flag, carrier type, packaging line, move ids and immediate transfer fields, and adds the
     * received flag and display state read by getValueIsReceived and getDisplayState.
     */
    public static final String[] FIELDS_SCALEWAY = new String[]{
            "id",
            FIELD_REFERENCE,
            FIELD_ASSIGN_OWNER,
            FIELD_DEADLINE,
            FIELD_PARTNER,
            FIELD_ROUTING_MODULE_VERSION,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_LINES_ID,
            FIELD_LINES_ID_WITHOUT_PACKAGE,
            FIELD_PACK_OPERATIONS,
            FIELD_LOCATION,
            FIELD_BACK_ORDER,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_RECOMPUTE_PACK_OPERATIONS,
            FIELD_WAVE_ID,
            FIELD_MOVE_LINES_EXIST,
            FIELD_PACK_OPERATION_EXIST,
            FIELD_ORIGIN,
            FIELD_PURCHASE_ORDER,
            FIELD_PROCUREMENTS_GROUP,
            FIELD_PRODUCT_ID,
            FIELD_QUALITY_CHECK_TODO,
            FIELD_ENTIRE_PACKAGE_ODOO11,
            SCHEDULED_DATE_V11,
            FIELD_OPERATIONS_TO_PICK_V11,
            FIELD_SHOW_VALIDATE,
            FIELD_DATE,
            FIELD_DISPLAY_NAME,
            FIELD_REFERENCE,
            FIELD_COMPANY_ID,
            FIELD_PACKAGE_LEVEL_IDS,
            FIELD_WEIGHT,
            FIELD_WEIGHT_UOM,
            FIELD_SHOW_CHECK_AVAILABILITY,
            FIELD_SHOW_MARK_AS_TODO,
            FIELD_BATCH_ID,
            FIELD_CARRIER_ID,
            FIELD_WEIGHT_UOM_NAME,
            FIELD_PRIORITY,
            FIELD_USER,
            FIELD_NOTE,
            FIELD_CARRIER_TRACKING_REF,
            FIELD_SHIPPING_WEIGHT,
            FIELD_NUMBER_OF_PACKAGES,
            FIELD_PICKING_WARN_MSG,
            FIELD_PRODUCTS_AVAILABILITY,
            FIELD_RECIPIENT_NAME,
            FIELD_ORDER_NUMBER,
            FIELD_IS_RECEIVED,
            FIELD_DISPLAY_STATE,
    };

    /**
     * Minimal list of id, reference, state and origin, enough for getReference, getState and
     * getSourceDocument.
     */
    public static final String[] FIELDS_SEARCH = {
            "id",
            FIELD_REFERENCE,
            FIELD_STATE,
            FIELD_ORIGIN,
    };

    /**
     * Flag held only in this object: no field list names it and it is never read from the record,
     * so it starts false and changes only through setCancelValidate.
     */
    private boolean isCancelValidate = false;

    /**
     * Same as getFields(false), so this path never takes the search subset.
     */
    public static String[] getFields() {
        return getFields(false);
    }

    /**
     * Order of checks matters. The custom behavior list wins even for search, and a FieldsProvider
     * entry for MODEL comes next and also ignores forSearch; only after that does the version
     * decide. For example, a version 11 server with no override and forSearch true gets the
     * getIntersectionFields result, while a version 10 server gets FIELDS whatever forSearch is.
     */
    public static String[] getFields(boolean forSearch) {
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            return FIELDS_KENCOVE;
        }

        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }

        if (ErpService.getInstance().isV11AndHigher()) {
            if (forSearch) {
                return getIntersectionFields(FIELDS_V11_SEARCH, FIELDS_V11);
            }
            return FIELDS_V11;
        } else {
            return FIELDS;
        }
    }

    /**
     * Maps the server's products availability text to a title resource and a color resource;
     * UNKNOWN carries zero for both.
     */
    public enum Availability {
        AVAILABLE(R.string.fully_reserved, R.color.green),
        NOT_AVAILABLE(R.string.partially_reserved, R.color.red),
        UNKNOWN(0, 0);

        private final int resTitle;
        private final int resColor;

        Availability(int resTitle, int resColor) {
            this.resTitle = resTitle;
            this.resColor = resColor;
        }

        public int getResColor() {
            return resColor;
        }

        public int getResTitle() {
            return resTitle;
        }

        /**
         * Exact, case-sensitive match. Lower-case "available", any other text, or null returns
         * null rather than UNKNOWN, so callers of getAvailability must handle null.
         */
        public static Availability get(String value) {
            if ("Available".equals(value)) {
                return AVAILABLE;
            }
            if ("Not Available".equals(value)) {
                return NOT_AVAILABLE;
            }
            return null;
        }
    }

    /**
     * Priority levels keyed by the server's string values "0" to "3". UNKNOWN holds the empty
     * string and resource 0 and is the fallback of getPriority.
     */
    public enum Priority {
        NOT_URGENT("0", R.string.not_urgent),
        NORMAL("1", R.string.normal),
        URGENT("2", R.string.urgent),
        VERY_URGENT("3", R.string.very_urgent),
        UNKNOWN("", 0);

        private final String mValue;
        private final int mRes;

        Priority(String s, int res) {
            mValue = s;
            mRes = res;
        }

        /**
         * Only the "1" level depends on version: on version 14 and higher it shows the urgent
         * label, below that the normal label. Every other level returns its own resource, so on
         * version 14 both NORMAL and URGENT show the urgent label.
         */
        public int getResource() {
            if (mValue.equals("1")) {
                return ErpService.getInstance().isV14AndHigher() ? R.string.urgent : R.string.normal;
            }
            return mRes;
        }
    }

    /**
     * The isV8 test runs first, so a version 8 server gets "action_pack". Version 14 and higher
     * gets "action_put_in_pack", and any other version gets "put_in_pack".
     */
    public static String getActionPutInPack() {
        if (ErpService.getInstance().isV8()) {
            return "action_pack";
        } else if (ErpService.getInstance().isV14AndHigher()) {
            return "action_put_in_pack";
        } else {
            return "put_in_pack";
        }
    }

    /**
     * Wraps an existing record through the parent constructor; converter below supplies this
     * constructor as a method reference.
     */
    public StockPicking(ErpRecord record) {
        super(record);
    }

    public boolean getValueIsReceived() {
        return getBooleanValue(FIELD_IS_RECEIVED);
    }

    public String getDisplayState() {
        return getStringValue(FIELD_DISPLAY_STATE);
    }

    public ErpIdPair getAssignOwner() {
        return getErpIdPair(FIELD_ASSIGN_OWNER);
    }

    public String getReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    public ErpIdPair getDestination() {
        return getErpIdPair(FIELD_DESTINATION);
    }

    public ErpIdPair getBackOrder() {
        return getErpIdPair(FIELD_BACK_ORDER);
    }

    public ErpIdPair getPartner() {
        return getErpIdPair(FIELD_PARTNER);
    }

    public ErpIdPair getCarrier() {
        return getErpIdPair(FIELD_CARRIER_ID);
    }

    public float getWeight() {
        return getFloatValue(FIELD_WEIGHT);
    }

    public float getShippingWeight() {
        return getFloatValue(FIELD_SHIPPING_WEIGHT);
    }

    public ErpIdPair getWeightUom() {
        return getErpIdPair(FIELD_WEIGHT_UOM);
    }

    /**
     * The unit is looked up before the presence check, and null is returned when the record has no
     * weight key at all, so an absent weight differs from a zero weight. For weight 2.5 and unit
     * "kg", the result is the formatted number, a space, and "kg"; with an empty unit it ends in a
     * trailing space.
     */
    public String getWeightWithUom() {
        String uom = getWeightUomString();

        if (!contains(FIELD_WEIGHT)) {
            return null;
        }

        return ValueHelper.floatToString(getWeight()) + " " + (ValueHelper.isEmpty(uom) ? "" : uom);
    }

    /**
     * Same rule as getWeightWithUom, applied to shipping weight and using the same unit from
     * getWeightUomString.
     */
    public String getShippingWeightWithUom() {
        String uom = getWeightUomString();

        if (!contains(FIELD_SHIPPING_WEIGHT)) {
            return null;
        }

        return ValueHelper.floatToString(getShippingWeight()) + " " + (ValueHelper.isEmpty(uom) ? "" : uom);
    }

    /**
     * On version 13 only, the unit name comes from its own text field. On other versions it is the
     * display value of the unit pair, or the empty string when that pair is null; getWeightUom is
     * called twice and both calls read the same field.
     */
    private String getWeightUomString() {
        return ErpService.getInstance().isV13()
                ? getStringValue(FIELD_WEIGHT_UOM_NAME)
                : getWeightUom() != null
                ? getWeightUom().getValue()
                : "";
    }

    public ErpIdPair getPickingType() {
        return getErpIdPair(FIELD_PICKING_TYPE);
    }

    public ErpIdPair getProductId() {
        return getErpIdPair(FIELD_PRODUCT_ID);
    }

    public String getWarning() {
        return getStringValue(FIELD_PICKING_WARN_MSG);
    }

    public ErpIdPair getResponsible() {
        return getErpIdPair(FIELD_RESPONSIBLE);
    }

    public ErpIdPair getSaleOrder() {
        return getErpIdPair(FIELD_SALE_ORDER);
    }

    public ErpIdPair getPurchaseOrder() {
        return getErpIdPair(FIELD_PURCHASE_ORDER);
    }

    public ErpIdPair getResponsibleUser() {
        return getErpIdPair(FIELD_USER);
    }

    /**
     * Delegates to the static getPriority, so a missing or unmatched value yields UNKNOWN rather
     * than null.
     */
    public Priority getPriority() {
        return getPriority(getStringValue(FIELD_PRIORITY));
    }

    public ErpIdPair getAssignedUser() {
        return getErpIdPair(FIELD_ASSIGNED_USER);
    }

    public String getHexBinColor() {
        return getStringValue(FIELD_BIN_HEX_CODE);
    }

    public ErpIdPair getBinId() {
        return getErpIdPair(FIELD_BIN_ID);
    }

    public ErpIdPair getResponsibleKtUser() {
        return getErpIdPair(FIELD_KT_USER_ID);
    }

    public ErpIdPair getShippingId() {
        return getErpIdPair(FIELD_STARSHIPIT_SHIPPING_ID);
    }

    public int getPackageQty() {
        return getIntValue(FIELD_STARSHIPIT_PACKAGE_QTY);
    }

    public ErpIdPair getPackageId() {
        return getErpIdPair(FIELD_STARSHIPIT_PACKAGE_ID);
    }


    public ErpIdPair getCompanyId() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    public ErpIdPair getPickerUser() {
        return getErpIdPair(FIELD_PICKER_USER);
    }

    public ErpIdPair getPackerUser() {
        return getErpIdPair(FIELD_PACKER_USER);
    }

    public ErpIdPair getCheckerUser() {
        return getErpIdPair(FIELD_CHECKER_USER);
    }

    public ErpIdPair getCustomerLevel() {
        return getErpIdPair(FIELD_CUSTOMER_LEVEL);
    }

    public String getOpMoveType() {
        return getStringValue(FIELD_OP_MOVE_TYPE);
    }

    public String getWaveInfoColor() {
        return getStringValue(FIELD_WAVE_INFO_COLOR);
    }

    public String getSourceDocument() {
        return getStringValue(FIELD_ORIGIN);
    }

    public String getTrackingRef() {
        return getStringValue(FIELD_CARRIER_TRACKING_REF);
    }

    public String getComment() {
        return getStringValue(FIELD_MAGENTO_COMMENT);
    }

    public String getOperationComment() {
        return getStringValue(FIELD_OPERATION_COMMENT);
    }

    /**
     * Through getLinesIDField, this reads move_line_ids on version 11 and higher and
     * pack_operation_ids below.
     */
    public List<ErpId> getPackOperations() {
        return getToManyData(getLinesIDField());
    }

    /**
     * getOperationsToPickField returns the same string on every version, so this always reads that
     * one field.
     */
    public List<ErpId> getOperationsToPick() {
        return getToManyData(getOperationsToPickField());
    }

    /**
     * Through getMoveIdsField, this reads move_ids on version 16 and higher and move_lines below.
     */
    public List<ErpId> getMoveLinesIds() {
        return getToManyData(getMoveIdsField());
    }

    /**
     * Unlike getPackOperations, this reads move_line_ids on every version.
     */
    public List<ErpId> getLinesIds() {
        return getToManyData(FIELD_LINES_ID);
    }

    public boolean shouldRecomputePackOps() {
        return getBooleanValue(FIELD_RECOMPUTE_PACK_OPERATIONS);
    }

    /**
     * True when either the check flag or the quality check flag is set.
     */
    public boolean isCheckTodo() {
        return getBooleanValue(FIELD_CHECK_TODO) || getBooleanValue(FIELD_QUALITY_CHECK_TODO);
    }

    public boolean isMgt() {
        return getBooleanValue(FIELD_MGT);
    }

    public ErpIdPair getProcurements() {
        return getErpIdPair(FIELD_PROCUREMENTS_GROUP);
    }

    /**
     * Reads move_line_exist on version 11 and higher and pack_operation_exist below.
     */
    public boolean packOperationExist() {
        return getBooleanValue(getLinesExistField());
    }

    public boolean isSameDayEligible() {
        return getBooleanValue(FIELD_SAME_DAY_ELIGIBLE);
    }

    public boolean isShowCheckAvailibility() {
        return getBooleanValue(FIELD_SHOW_CHECK_AVAILABILITY);
    }

    public boolean isShowMarkAsTodo() {
        return getBooleanValue(FIELD_SHOW_MARK_AS_TODO);
    }

    public boolean isRedjepakketjeDelivery() {
        return getBooleanValue(FIELD_IS_REDJEPAKKETJE_DELIVERY);
    }

    public int getNumberOfPackages() {
        return getIntValue(FIELD_NUMBER_OF_PACKAGES);
    }

    /**
     * Converts the raw server code through StockPickingCode.get, which decides how unknown codes
     * map.
     */
    public StockPickingCode getPickingCode() {
        return StockPickingCode.get(getStringValue(FIELD_PICKING_TYPE_CODE));
    }

    public StockPickingState getState() {
        return StockPickingState.get(getStringValue(FIELD_STATE));
    }

    public ShippingTeam getShippingTeam() {
        return ShippingTeam.get(getStringValue(FIELD_CARRIER_TYPE));
    }

    public String getProductNotes() {
        return getStringValue(FIELD_PRODUCT_NOTES);
    }

    public String getShippingNotes() {
        return getStringValue(FIELD_SHIPPING_NOTES);
    }

    public String geCustomerNotes() {
        return getStringValue(FIELD_CUSTOMER_NOTES);
    }

    /**
     * Returns the origin text, falling back to the inherited getName when the origin is empty. For
     * origin "SO042" the result is "SO042"; for an empty origin with name "WH/OUT/7", it is that
     * name.
     */
    public String getDefaultDocumentString() {
        String reference = getName();
        return !ValueHelper.isEmpty(getSourceDocument()) ? getSourceDocument() : reference;
    }

    /**
     * The static name helpers let a caller put a field into a request and later read it back under
     * the same name. Each one consults ErpService at call time, whereas the arrays above consulted
     * it once, at class load.
     */
    public static String getLinesExistField() {
        boolean odoo11 = ErpService.getInstance().isV11AndHigher();
        return odoo11 ? FIELD_MOVE_LINES_EXIST : FIELD_PACK_OPERATION_EXIST;
    }

    public static String getOperationsToPickField() {
        boolean odoo11 = ErpService.getInstance().isV11AndHigher();
        return odoo11 ? FIELD_OPERATIONS_TO_PICK_V11 : FIELD_OPERATIONS_TO_PICK;
    }

    public static String getLinesIDField() {
        boolean odoo11 = ErpService.getInstance().isV11AndHigher();
        return odoo11 ? FIELD_LINES_ID : FIELD_PACK_OPERATIONS;
    }

    /**
     * Returns scheduled_date on version 11 and higher and min_date below; getScheduledDatePicking
     * reads the field named here.
     */
    public static String getScheduledDate() {
        boolean odoo11 = ErpService.getInstance().isV11AndHigher();
        return odoo11 ? SCHEDULED_DATE_V11 : SCHEDULED_DATE;
    }

    /**
     * The cutoff here is version 16, not 11 as in the other helpers.
     */
    public static String getMoveIdsField() {
        boolean odoo16 = ErpService.getInstance().isV16AndHigher();
        return odoo16 ? FIELD_MOVE_IDS : FIELD_MOVE_LINES;
    }

    /**
     * From version 11, the server's show_validate flag decides. Below that, ASSIGNED and
     * PARTIALLY_AVAILABLE pickings can validate, and the isV9Warehouse branch also allows DRAFT. A
     * DRAFT picking returns true on that branch and false on the final branch.
     */
    public boolean isShowValidate() {
        if (ErpService.getInstance().isV11AndHigher()) {
            return getBooleanValue(FIELD_SHOW_VALIDATE);
        } else if (ErpService.getInstance().isV9Warehouse()) {
            return getState().equals(StockPickingState.ASSIGNED)
                    || getState().equals(StockPickingState.PARTIALLY_AVAILABLE)
                    || getState().equals(StockPickingState.DRAFT);
        } else {
            return getState().equals(StockPickingState.ASSIGNED)
                    || getState().equals(StockPickingState.PARTIALLY_AVAILABLE);
        }
    }

    /**
     * Reads whichever scheduled-date name getScheduledDate gives at the time of this call.
     */
    public Date getScheduledDatePicking() {
        return getDateValue(getScheduledDate());
    }

    public Date getDeadlineDate() {
        return getDateValue(getDeadlineField());
    }

    public String getDatePicking() {
        return getStringValue(FIELD_DATE);
    }

    /**
     * Version 11 exactly reads entire_package_ids. Every other version reads package_level_ids,
     * including versions below 11, where getFieldsPackageIds names pack_operation_pack_ids
     * instead.
     */
    public List<ErpId> getPackageLevelIds() {
        if (ErpService.getInstance().isV11()) {
            return getToManyData(FIELD_ENTIRE_PACKAGE_ODOO11);
        }
        return getToManyData(FIELD_PACKAGE_LEVEL_IDS);
    }

    /**
     * Three cases: exactly version 11, version 12 and higher, and everything else, which falls to
     * pack_operation_pack_ids. Several field arrays call this during class initialization.
     */
    public static String getFieldsPackageIds() {
        if (ErpService.getInstance().isV11()) {
            return FIELD_ENTIRE_PACKAGE_ODOO11;
        }
        if (ErpService.getInstance().isV12AndHigher()) {
            return FIELD_PACKAGE_LEVEL_IDS;
        }
        return FIELD_PACK_OPERATION_PACK_IDS;
    }

    /**
     * Returns batch_id on version 11 and higher and wave_id below; getBatchId makes the same
     * choice inline on each call.
     */
    public static String getBatchField() {
        return ErpService.getInstance().isV11AndHigher()
                ? FIELD_BATCH_ID
                : FIELD_WAVE_ID;
    }

    public ErpIdPair getBatchId() {
        return getErpIdPair(ErpService.getInstance().isV11AndHigher()
                ? FIELD_BATCH_ID
                : FIELD_WAVE_ID);
    }

    /**
     * Matches the last branch of isShowValidate but ignores version: only ASSIGNED and
     * PARTIALLY_AVAILABLE count as ready.
     */
    public static boolean isReady(StockPicking stockPicking) {
        return stockPicking.getState().equals(StockPickingState.ASSIGNED)
                || stockPicking.getState().equals(StockPickingState.PARTIALLY_AVAILABLE);
    }

    /**
     * Orders ascending by id compared as long; ids 5 and 9 give -1 and equal ids give 0, so two
     * records with the same id compare equal.
     */
    @Override
    public int compareTo(Object another) {
        StockPicking anotherStockPicking = (StockPicking) another;

        if (getId().longValue() == anotherStockPicking.getId().longValue()) {
            return 0;
        }

        return (getId().longValue() > anotherStockPicking.getId().longValue()) ? 1 : -1;
    }

    /**
     * Supplies the constructor as a ValueHelper.ErpRecordConverter so that generic records can be
     * wrapped as StockPicking.
     */
    public static ValueHelper.ErpRecordConverter<StockPicking> converter() {
        return StockPicking::new;
    }

    public String getNote() {
        return getStringValue(FIELD_NOTE);
    }

    public boolean isDone() {
        return getState().equals(StockPickingState.DONE);
    }

    public boolean isCanceled() {
        return getState().equals(StockPickingState.CANCELLED);
    }

    /**
     * CONFIRMED is the state treated as waiting.
     */
    public boolean isWaiting() {
        return getState().equals(StockPickingState.CONFIRMED);
    }

    public Availability getAvailability() {
        return Availability.get(getStringValue(FIELD_PRODUCTS_AVAILABILITY));
    }

    /**
     * Case-insensitive scan of every level in declaration order. "2" returns URGENT, null matches
     * nothing and returns UNKNOWN, and the empty string matches UNKNOWN's own value.
     */
    public static Priority getPriority(String value) {
        for (Priority priority : Priority.values()) {
            if (priority.mValue.equalsIgnoreCase(value)) {
                return priority;
            }
        }
        return Priority.UNKNOWN;
    }

    /**
     * Any non-null value from getStringValue counts, so the result depends only on whether the
     * routing module version comes back as null.
     */
    public boolean isNewRoutingModule() {
        return getStringValue(FIELD_ROUTING_MODULE_VERSION) != null;
    }

    public boolean isCancelValidate() {
        return isCancelValidate;
    }

    public void setCancelValidate(boolean cancelValidate) {
        isCancelValidate = cancelValidate;
    }

    public boolean isImmediateTransfer() {
        return getBooleanValue(FIELD_IMMEDIATE_TRANSFER);
    }

    /**
     * The same deadline name is used on every version; getDeadlineDate reads it.
     */
    public static String getDeadlineField() {
        return FIELD_DEADLINE;
    }
}
