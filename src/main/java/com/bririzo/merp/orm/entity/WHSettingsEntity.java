/*
 * Stores one account's warehouse input options and, for each picking kind, whether a destination
 * location and a product are required. Only the UPC mode has a setter here; the other values come
 * from the row.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Warehouse settings of one user account (user_account.wh_settings points here). The
 * product-required columns default to true, as the upgrade that adds them does.
 */
@DatabaseTable(tableName = "warehouse_settings")
public class WHSettingsEntity extends BaseEntity {

    /**
     * The three input permissions start false in a new object.
     */
    @DatabaseField(columnName = "allow_upc_mode")
    private boolean mAllowUPCMode;

    @DatabaseField(columnName = "allow_manual_input")
    private boolean mAllowManualInput;

    @DatabaseField(columnName = "allow_manual_location")
    private boolean mAllowManualLocation;

    /**
     * One flag per picking kind, named by the column suffix: pack, pick, default, out, in,
     * picking_wave and int. All of them start false.
     */
    @DatabaseField(columnName = "is_destination_location_required_pack")
    private boolean mDestinationLocationRequiredPack;
    @DatabaseField(columnName = "is_destination_location_required_pick")
    private boolean mDestinationLocationRequiredPick;
    @DatabaseField(columnName = "is_destination_location_required_default")
    private boolean mDestinationLocationRequiredDefault;
    @DatabaseField(columnName = "is_destination_location_required_out")
    private boolean mDestinationLocationRequiredOut;
    @DatabaseField(columnName = "is_destination_location_required_in")
    private boolean mDestinationLocationRequiredIn;
    @DatabaseField(columnName = "is_destination_location_required_picking_wave")
    private boolean mDestinationLocationRequiredPickingWave;
    @DatabaseField(columnName = "is_destination_location_required_int")
    private boolean mDestinationLocationRequiredInt;

    /**
     * These initializers only affect new objects: when a row is read, ORMLite overwrites each
     * field from its column.
     */
    @DatabaseField(columnName = "is_product_required_pack")
    private boolean mProductRequiredPack = true;
    @DatabaseField(columnName = "is_product_required_pick")
    private boolean mProductRequiredPick = true;
    @DatabaseField(columnName = "is_product_required_default")
    private boolean mProductRequiredDefault = true;
    @DatabaseField(columnName = "is_product_required_out")
    private boolean mProductRequiredOut = true;
    @DatabaseField(columnName = "is_product_required_in")
    private boolean mProductRequiredIn = true;
    @DatabaseField(columnName = "is_product_required_picking_wave")
    private boolean mProductRequiredPickingWave = true;
    @DatabaseField(columnName = "is_product_required_int")
    private boolean mProductRequiredInt = true;

    /**
     * A new settings object has every input option off, every destination flag off and every
     * product flag on.
     */
    public WHSettingsEntity() {
    }

    public boolean ismAllowUPCMode() {
        return mAllowUPCMode;
    }

    /**
     * Changes only this object. Updating the account does not write the settings row, so it must
     * be saved through a DAO for WHSettingsEntity.
     */
    public void setmAllowUPCMode(boolean allowUPCMode) {
        this.mAllowUPCMode = allowUPCMode;
    }

    public boolean ismAllowManualInput() {
        return mAllowManualInput;
    }

    public boolean ismAllowManualLocation() {
        return mAllowManualLocation;
    }
}
