/*
 * Wraps a stock.move record read from the ERP server and exposes its fields through typed getters,
 * each of which reads one key from the underlying ErpRecord with the matching accessor (date,
 * float, ErpIdPair, string or to-many id list). Callers get the field list for a read from
 * getFields, which prefers a list registered in FieldsProvider under the model name and falls back
 * to the static FIELDS array. Each returned record then becomes a StockMove through converter or a
 * constructor. The only state not taken from the server record is the PackOperation link, which
 * callers set and read themselves.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockMoveState;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class StockMove extends ErpRecord {
    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_CREATED = "create_date";
    public static final String FIELD_PRODUCT_QTY = "product_qty";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_LINES_ID = "move_line_ids";
    public static final String FIELD_SALE_LINE = "sale_line_id";
    public static final String FIELD_MOVE_LINE_NOSUGGEST_IDS = "move_line_nosuggest_ids";
    public static final String FIELD_FORECAST_AVAILABILITY = "forecast_availability";
    public static final String FIELD_WEIGHT = "weight";
    public static final String FIELD_ADDITIONAL = "additional";
    public static final String FIELD_NOTE = "note";
    public static final String FIELD_LOT_IDS = "lot_ids";
    public static final String FIELD_ORIGINAL_MOVE = "move_orig_ids";
    public static final String FIELD_PRICE_UNIT = "price_unit";
    public static final String FIELD_PRODUCT_UOS_QTY = "product_uos_qty";
    public static final String FIELD_STATUS = "state";
    public static final String FIELD_DESTINATION_MOVE = "move_dest_id";
    public static final String FIELD_LOT_ID = "lot_id";
    public static final String FIELD_DESTINATION = "location_dest_id";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_TRANSFER_REF = "picking_id";
    public static final String FIELD_PARTNER = "picking_partner_id";
    public static final String FIELD_PARTNER_ID = "partner_id";
    public static final String FIELD_ORIGIN = "origin";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_PRODUCT_PACKAGING_ID = "product_packaging_id";
    public static final String FIELD_PRODUCT_UOS = "product_uos";
    public static final String FIELD_PRODUCT_UOM = "product_uom";
    public static final String FIELD_PRODUCT_UOM_QTY = "product_uom_qty";
    public static final String FIELD_REFERENCE = "reference";
    public static final String FIELD_AVAILABLE_IN_BULK_STOCK_MOVE = "available_in_bulk_stock_move";
    public static final String FIELD_SHOULD_CONSUME_QTY = "should_consume_qty";
    public static final String FIELD_HAS_TRACKING = "has_tracking";
    public static final String FIELD_QUANTITY_DONE = "quantity_done";
    public static final String FIELD_RESERVED_AVAILABILITY = "reserved_availability";
    public static final String FIELD_REMAINING_QTY = "remaining_qty";
    public static final String FIELD_SHOW_RESERVED_AVAILABILITY = "show_reserved_availability";
    public static final String PRODUCTION_ID = "raw_material_production_id";
    public static final String MODEL = "stock.move";
    public static final String DESCRIPTION_PICKING = "description_picking";
    /**
     * Non-final reference to the default field list; it gets its value from the chained assignment
     * in the FIELDS_COPY initializer.
     */
    public static String[] FIELDS;
    /**
     * FIELDS and FIELDS_COPY are set in one chained assignment, so both name the same array: a
     * change to an element through either is seen by both, while assigning a new array to FIELDS
     * leaves FIELDS_COPY on the original list.
     */
    public static final String[] FIELDS_COPY = FIELDS = new String[]{
            "id", "name",
            FIELD_PARTNER, FIELD_PARTNER_ID,
            FIELD_ORIGIN, FIELD_PRODUCT,
            FIELD_PRODUCT_UOM_QTY, DESCRIPTION_PICKING,
            FIELD_LOCATION, FIELD_DESTINATION,
            FIELD_STATUS, FIELD_TRANSFER_REF,
            FIELD_DATE, FIELD_QUANTITY_DONE,
            FIELD_RESERVED_AVAILABILITY, FIELD_HAS_TRACKING,
            FIELD_REFERENCE, FIELD_PRODUCT_UOS,
            FIELD_PRODUCT_UOM, FIELD_LINES_ID,
            FIELD_AVAILABLE_IN_BULK_STOCK_MOVE, FIELD_PRODUCT_PACKAGING_ID,
            FIELD_SHOULD_CONSUME_QTY, FIELD_FORECAST_AVAILABILITY,
            FIELD_SALE_LINE, FIELD_SHOW_RESERVED_AVAILABILITY
    };

    /**
     * New instance of converter.
     */
    static public ValueHelper.ErpRecordConverter<StockMove> converter(){
        // Each call creates a new anonymous converter that wraps every ErpRecord with the
        // StockMove(ErpRecord) constructor.
        return new ValueHelper.ErpRecordConverter<StockMove>() {
            @Override
            public StockMove convert(ErpRecord record) {
                return new StockMove(record);
            }
        };
    }

    //region Association to PackOperation
    private PackOperation packOperation;

    /**
     * Client-side link to a PackOperation; it is not read from the server record and stays null
     * until setPackOperation is called.
     */
    public PackOperation getPackOperation() {
        return packOperation;
    }

    public void setPackOperation(PackOperation packOperation) {
        this.packOperation = packOperation;
    }
    //endregion

    public StockMove(){}

    /**
     * Uses the field list FieldsProvider holds under stock.move when one is registered, and
     * otherwise the static FIELDS.
     */
    public static String[] getFields() {
        return FieldsProvider.getInstance().isContains(MODEL)
                ? FieldsProvider.getInstance().getFields(MODEL)
                : FIELDS;
    }

    public StockMove(ErpIdPair value) {
        super(value);
    }

    public StockMove(Map<String, Object> map) {
        super(map);
    }

    /**
     * Wraps an already-read record; this is the constructor converter uses.
     */
    public StockMove(ErpRecord src) {
        super(src);
    }

    public Date getDate(){
        return getDateValue(FIELD_DATE);
    }

    public ErpIdPair getProduct(){
        return getErpIdPair(FIELD_PRODUCT);
    }

    /**
     * product_uom_qty is read here as a float; getProductQTYDouble and getProductQTYLong read the
     * same key as double and long, so all three report one quantity in different numeric types.
     */
    public float getProductUomQty(){
        return getFloatValue(FIELD_PRODUCT_UOM_QTY);
    }

    public float getShouldConsumeQty(){
        return getFloatValue(FIELD_SHOULD_CONSUME_QTY);
    }

    public float getForecastAvailability(){
        return getFloatValue(FIELD_FORECAST_AVAILABILITY);
    }

    public double getProductQTYDouble() { return getDoubleValue(FIELD_PRODUCT_UOM_QTY);}

    public long getProductQTYLong() { return getLongValue(FIELD_PRODUCT_UOM_QTY);}

    public ErpIdPair getSourceLocation(){
        return getErpIdPair(FIELD_LOCATION);
    }

    public ErpIdPair getDestinationLocation(){
        return getErpIdPair(FIELD_DESTINATION);
    }

    /**
     * The raw state string is mapped to a StockMoveState by StockMoveState.get, which decides how
     * an unrecognised string is handled.
     */
    public StockMoveState getStatus() {
        return StockMoveState.get(getStringValue(FIELD_STATUS));
    }

    public ErpIdPair getProductUos() {
        return getErpIdPair(FIELD_PRODUCT_UOS);
    }

    public ErpIdPair getProductUom() {
        return getErpIdPair(FIELD_PRODUCT_UOM);
    }

    /**
     * Returns only the ids held in the move_line_ids relation, not the line records.
     */
    public List<ErpId> getMoveLinesIds() {
        return getToManyData(FIELD_LINES_ID);
    }

    public float getDoneQuantity() {
        return getFloatValue(FIELD_QUANTITY_DONE);
    }

    public float getReservedAvailability() {
        return getFloatValue(FIELD_RESERVED_AVAILABILITY);
    }

    public boolean getShowReservedAvailability() {
        return getBooleanValue(FIELD_SHOW_RESERVED_AVAILABILITY);
    }

    public ErpIdPair getTransferRef(){
        return getErpIdPair(FIELD_TRANSFER_REF);
    }

    /**
     * The key depends on the server version. When ErpService reports isV15AndHigher, partner_id is
     * read; otherwise picking_partner_id is read. Both keys are in FIELDS, so either one is
     * fetched by default.
     */
    public ErpIdPair getPartner(){
        if (ErpService.getInstance().isV15AndHigher()) {
            return getErpIdPair(FIELD_PARTNER_ID);
        }
        return getErpIdPair(FIELD_PARTNER);
    }

    public String getSourceDocument() {
        return getStringValue(FIELD_ORIGIN);
    }

    public String getFieldReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    /**
     * has_tracking is returned as the raw string, not as a boolean, so callers compare the string
     * itself.
     */
    public String getProductTracking() {
        return getStringValue(FIELD_HAS_TRACKING);
    }

    /**
     * raw_material_production_id is not among the default FIELDS, so this pair is present only
     * when the field list in use or the source data includes that key.
     */
    public ErpIdPair getProductionId(){
        return getErpIdPair(PRODUCTION_ID);
    }

    public String getDescriptionPicking(){
        return getStringValue(DESCRIPTION_PICKING);
    }

    public ErpIdPair getProductPackagingId() {
        return  getErpIdPair(FIELD_PRODUCT_PACKAGING_ID);
    }

    public ErpIdPair getSaleLine() {
        return getErpIdPair(FIELD_SALE_LINE);
    }
}
