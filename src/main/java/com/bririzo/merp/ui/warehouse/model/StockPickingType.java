/*
 * Wraps a stock.picking.type record: its picking counters and rates, default locations, warehouse,
 * company, lot settings and operation code. The code string is mapped to a StockPickingCode, which
 * also decides which counter getReadyCount reports. Two getters consult ErpService for the server
 * version. A StockPickingZone can be attached on the client side through setZone.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.ValueHelper;

public class StockPickingType extends ErpRecord {
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String MODEL = "stock.picking.type";
    public static final String FIELD_USE_CREATE_LOTS = "use_create_lots";
    public static final String FIELD_SHOW_OPERATIONS = "show_operations";
    public static final String FIELD_COUNT_MO_TODO = "count_mo_todo";
    public static final String FIELD_COUNT_READY = "count_picking_ready";
    public static final String FIELD_USE_EXISTING_LOTS = "use_existing_lots";
    public static final String FIELD_DEFAULT_SOURCE = "default_location_src_id";
    public static final String FIELD_DEFAULT_DESTINATION = "default_location_dest_id";
    public static final String FIELD_COUNT_BACK_ORDERS = "count_picking_backorders";
    public static final String FIELD_RATE_BACK_ORDERS = "rate_picking_backorders";
    public static final String FIELD_SHOW_ENTIRE_PACKAGES = "show_entire_packs";
    public static final String FIELD_WAREHOUSE = "warehouse_id";
    public static final String FIELD_SHOW_RESERVED = "show_reserved";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_COUNT_DRAFT = "count_picking_draft";
    public static final String FIELD_COUNT_LATE = "count_picking_late";
    public static final String FIELD_RATE_LATE = "rate_picking_late";
    public static final String FIELD_COUNT_WAITING = "count_picking_waiting";
    public static String[] FIELDS;
    /**
     * FIELDS and FIELDS_COPY are one array through the chained assignment; assigning a new array
     * to FIELDS does not change FIELDS_COPY.
     */
    public static final String[] FIELDS_COPY = FIELDS = new String[]{
            "id",
            "name",
            FIELD_COUNT_READY,
            FIELD_COUNT_WAITING,
            FIELD_COUNT_LATE,
            FIELD_RATE_LATE,
            FIELD_COUNT_BACK_ORDERS,
            FIELD_RATE_BACK_ORDERS,
            FIELD_SHOW_ENTIRE_PACKAGES,
            "display_name",
            FIELD_WAREHOUSE,
            FIELD_DEFAULT_DESTINATION,
            FIELD_SHOW_RESERVED,
            FIELD_SHOW_OPERATIONS,
            FIELD_DEFAULT_SOURCE,
            FIELD_USE_CREATE_LOTS,
            FIELD_USE_EXISTING_LOTS,
            FIELD_CODE,
            FIELD_COUNT_MO_TODO,
            FIELD_COUNT_DRAFT,
            FIELD_COMPANY_ID
    };

    /**
     * Prefers the field list registered in FieldsProvider under stock.picking.type and falls back
     * to the static FIELDS.
     */
    public static String[] getFields() {
        return FieldsProvider.getInstance().isContains(MODEL)
                ? FieldsProvider.getInstance().getFields(MODEL)
                : FIELDS;
    }

    /**
     * Client-side zone that is not part of the server record; it is null until setZone is called.
     */
    private StockPickingZone mZone;

    public StockPickingType(ErpRecord src){
        super(src);
    }

    /**
     * For a manufacturing type, the ready count comes from count_mo_todo instead of
     * count_picking_ready. For example, with count_mo_todo 4 and count_picking_ready 0, it returns
     * 4 when the code maps to MANUFACTURING and 0 for any other code.
     */
    public int getReadyCount(){
        if (getPickingTypeCode().equals(StockPickingCode.MANUFACTURING)) {
            return getIntValue(FIELD_COUNT_MO_TODO);
        }
        return getIntValue(FIELD_COUNT_READY);
    }

    /**
     * Reads count_mo_todo for any code, without the manufacturing check that getReadyCount makes.
     */
    public int getMOtoDoCount(){
        return getIntValue(FIELD_COUNT_MO_TODO);
    }

    public int getWaitingCount(){
        return getIntValue(FIELD_COUNT_WAITING);
    }

    public int getDraftCount(){
        return getIntValue(FIELD_COUNT_DRAFT);
    }

    public int getLateCount(){
        return getIntValue(FIELD_COUNT_LATE);
    }

    public int getLateRate(){
        return getIntValue(FIELD_RATE_LATE);
    }

    public int getBackOrdersCount(){
        return getIntValue(FIELD_COUNT_BACK_ORDERS);
    }

    public int getBackOrdersRate(){
        return getIntValue(FIELD_RATE_BACK_ORDERS);
    }

    public ErpIdPair getWarehouse(){
        return getErpIdPair(FIELD_WAREHOUSE);
    }

    public ErpIdPair getDefaultDestination(){
        return getErpIdPair(FIELD_DEFAULT_DESTINATION);
    }

    public ErpIdPair getDefaultSource(){
        return getErpIdPair(FIELD_DEFAULT_SOURCE);
    }

    public ErpIdPair getCompanyId(){
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    /**
     * @return true/false
     */
    public Boolean getExistLotSetting() {
        return  getBooleanValue(FIELD_USE_EXISTING_LOTS);
    }

    /**
     * @return true/false
     */
    public Boolean getCreateLotSetting() {
        return  getBooleanValue(FIELD_USE_CREATE_LOTS);
    }

    /**
     * The raw code string is turned into a StockPickingCode by StockPickingCode.get; getReadyCount
     * and isManufacture both rely on this mapping.
     */
    public StockPickingCode getPickingTypeCode(){
        return StockPickingCode.get(getStringValue(FIELD_CODE));
    }

    public boolean isManufacture(){
        // Makes the same test as the branch in getReadyCount, but maps the code again directly
        // instead of calling getPickingTypeCode.
        return StockPickingCode.get(getStringValue(FIELD_CODE)).equals(StockPickingCode.MANUFACTURING);
    }

    /**
     * @return boolean true or false
     */
    public boolean isShowEntirePackages(){
        return getBooleanValue(FIELD_SHOW_ENTIRE_PACKAGES);
    }

    /**
     * @return boolean true or false
     */
    public boolean isShowReserved() {
        // show_reserved is read from the record only when ErpService reports isV13. On any other
        // version the result is true regardless of the field, so a type with show_reserved false
        // still returns true there.
        if (!ErpService.getInstance().isV13()) {
            return true;
        }
        return getBooleanValue(FIELD_SHOW_RESERVED);
    }

    /**
     * New instance of converter.
     */
    static public ValueHelper.ErpRecordConverter<StockPickingType> converter(){
        // Lambda converter that wraps each record with the StockPickingType(ErpRecord)
        // constructor.
        return (src) -> new StockPickingType(src);
    }

    public StockPickingZone getZone() {
        return mZone;
    }

    public void setZone(StockPickingZone zone) {
        this.mZone = zone;
    }

    public boolean isMoveLineVisible(){
        // Returns true for every record without reading any field.
        return true;
    }
}
