/*
 * Wraps one "stock.inventory.line" record and exposes its product, location, package, lot, owner,
 * unit of measure and counted and theoretical quantities. Most getters implement InventoryOdoo15,
 * and a few extra ones cover product code, name and tracking. The owner is read from a field whose
 * name depends on the server version: getOwnerField picks "owner_id" for version 15 and higher and
 * "partner_id" otherwise. getFields and converter work as in the other models: a FieldsProvider
 * list wins over the static one, and each fetched record is wrapped in turn.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.Map;

public class InventoryLine extends ErpRecord implements InventoryOdoo15 {
    public static final String MODEL = "stock.inventory.line";

    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_CREATED= "create_date";
    public static final String FIELD_CREATED_BY = "create_uid";
    public static final String FIELD_INVENTORY = "inventory_id";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_LOCATION_NAME = "location_name";
    public static final String FIELD_PACK = "package_id";
    public static final String FIELD_OWNER = "partner_id";
    public static final String FIELD_OWNER_ODOO_15 = "owner_id";
    public static final String FIELD_PROD_LOT_ID = "prod_lot_id";
    /**
     * Holds the same string as FIELD_PROD_LOT_ID, so both constants refer to the one "prod_lot_id"
     * field.
     */
    public static final String FIELD_SERIAL_NUMBER = "prod_lot_id";
    public static final String FIELD_SERIAL_NUMBER_NAME = "prodlot_name";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_PRODUCT_CODE = "product_code";
    public static final String FIELD_PRODUCT_NAME = "product_name";
    /**
     * The counted quantity lives in "product_qty"; getRealQty reads it and getTheoreticalQty reads
     * "theoretical_qty".
     */
    public static final String FIELD_CHECKED_QTY = "product_qty";
    public static final String FIELD_PRODUCT_UOM_ID = "product_uom_id";
    public static final String FIELD_STATUS = "state";
    public static final String FIELD_THEORETICAL_QTY = "theoretical_qty";
    public static final String FIELD_UPDATED = "write_date";
    public static final String FIELD_UPDATED_BY = "write_uid";
    public static final String FIELD_PRODUCT_TRACKING = "product_tracking";
    public static final String FIELD_OUTDATED = "outdated";

    /**
     * The static list names both "partner_id" and "owner_id", so the field that getOwnerField
     * picks is requested on any server version. "prod_lot_id" appears twice here through its two
     * constants.
     */
    public static String[] FIELDS = {
            "id", FIELD_COMPANY, "name", FIELD_CREATED, FIELD_OUTDATED, FIELD_CREATED_BY, FIELD_INVENTORY, FIELD_LOCATION,
            FIELD_LOCATION_NAME, FIELD_PACK, FIELD_OWNER, FIELD_PROD_LOT_ID, FIELD_SERIAL_NUMBER_NAME, FIELD_PRODUCT_CODE,
            FIELD_OWNER_ODOO_15, FIELD_PRODUCT, FIELD_PRODUCT_NAME, FIELD_CHECKED_QTY, FIELD_PRODUCT_UOM_ID, FIELD_STATUS,
            FIELD_THEORETICAL_QTY, FIELD_UPDATED, FIELD_UPDATED_BY, FIELD_SERIAL_NUMBER, FIELD_PRODUCT_TRACKING,
    };

    /**
     * Builds each InventoryLine from a fetched ErpRecord through the copy constructor, using an
     * anonymous class in place of a lambda.
     */
    public static ValueHelper.ErpRecordConverter<InventoryLine> converter() {
        return new ValueHelper.ErpRecordConverter<InventoryLine>() {
            @Override
            public InventoryLine convert(ErpRecord record) {
                return new InventoryLine(record);
            }
        };
    }

    public InventoryLine() { }

    public InventoryLine(ErpIdPair value) {
        super(value);
    }

    public InventoryLine(Map<String, Object> data) {
        super(data);
    }

    public InventoryLine(ErpRecord record) {
        super(record);
    }

    public static String[] getFields() {
        // Used only when FieldsProvider has no list for "stock.inventory.line"; otherwise the
        // provider's list is returned.
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }

        return FIELDS;
    }


    /**
     * Reads the owner field named by getOwnerField for the server version.
     */
    @Override
    public ErpIdPair getProductOwner() {
        return getErpIdPair(getOwnerField());
    }


    @Override
    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }


    @Override
    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }


    @Override
    public ErpIdPair getPackage() {
        return getErpIdPair(FIELD_PACK);
    }


    @Override
    public ErpIdPair getUnitsOfMeasure() {
        return getErpIdPair(FIELD_PRODUCT_UOM_ID);
    }

    /**
     * Reads the same "package_id" field as getPackage.
     */
    public ErpIdPair getPack() {
        return getErpIdPair(FIELD_PACK);
    }


    @Override
    public ErpIdPair getLot() {
        return getErpIdPair(FIELD_PROD_LOT_ID);
    }


    @Override
    public float getRealQty() {
        return getFloatValue(FIELD_CHECKED_QTY);
    }


    @Override
    public float getTheoreticalQty() {
        return getFloatValue(FIELD_THEORETICAL_QTY);
    }


    public String getProductCode() {
        return getStringValue(FIELD_PRODUCT_CODE);
    }


    public String getProductName() {
        return getStringValue(FIELD_PRODUCT_NAME);
    }


    @Override
    public String getProductTracking() {
        return getStringValue(FIELD_PRODUCT_TRACKING);
    }

    /**
     * True only when tracking is exactly "serial"; a null tracking value gives false because the
     * null check runs before equals.
     */
    public boolean isSerialTracking() {
        return getProductTracking() != null && getProductTracking()
                .equals("serial");
    }

    /**
     * True for "serial" or "lot"; null or any other value, such as "none", gives false.
     */
    public boolean isTracking() {
        return getProductTracking() != null && (
                getProductTracking().equals("serial")
                        || getProductTracking().equals("lot"));
    }

    public boolean isOutdated() {
        return getBooleanValue(FIELD_OUTDATED);
    }

    /**
     * For example, a version 15 server gives "owner_id" and a version 14 server gives
     * "partner_id". Being static, it also serves code that needs the field name without holding a
     * record.
     */
    public static String getOwnerField(){
        return ErpService.getInstance().isV15AndHigher() ? FIELD_OWNER_ODOO_15 : FIELD_OWNER;
    }
}
