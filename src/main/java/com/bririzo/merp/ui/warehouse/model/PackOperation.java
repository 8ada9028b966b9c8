/*
 * Wraps one stock operation record from the ERP server and maps its key/value data to typed
 * getters, picking field and model names to match the connected server version. The static
 * helpers, such as getModel, getFields, getFieldQty and getReservedQtyField, ask the ErpService
 * singleton on every call. Callers use them to build a query, then wrap each returned record with
 * the constructor or converter(). Besides the server data, each object carries state that screens
 * set on the client: scanned quantity, attached lots, unit of measure and a list of grouped
 * operations whose ids are sent back together.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockMoveState;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class PackOperation extends ErpRecord implements Comparable {

    /**
     * Server field names read through the typed getters inherited from ErpRecord.
     * FIELD_PRODUCT_UOM and FIELD_PRODUCT_UNIT_OF_MEASURE both name "product_uom_id", so
     * getProductUOM and getUnitOfMeasure read the same value.
     */
    public static final String
            FIELD_ORIGIN = "origin",
            FIELD_PICKING = "picking_id",
            FIELD_TRACKING = "tracking",
            FIELD_LOT = "lot_id",
            FIELD_LOT_NAME = "lot_name",
            FIELD_LOCATION = "location_id",
            FIELD_DESTINATION = "location_dest_id",
            FIELD_OWNER = "owner_id",
            FIELD_PRODUCT = "product_id",
            FIELD_PROCESSED_V8 = "processed",
            FIELD_WRITE_BY_USER = "write_uid",
            FIELD_PRODUCT_UOM = "product_uom_id",
            FIELD_PRODUCT_UNIT_OF_MEASURE = "product_uom_id",
            FIELD_DONE_QTY = "qty_done",
            FIELD_PRODUCT_UOM_QTY = "product_uom_qty",
            FIELD_REMAINING_QTY = "remaining_qty",
            FIELD_LOTS_USED = "pack_lot_ids",
            FIELD_LINKED_MOVE_OPERATIONS = "linked_move_operation_ids",
            FIELD_PACKAGE_ID = "package_id",
            FIELD_RESULT_PACKAGE_ID = "result_package_id",
            FIELD_SCAN_DATE = "scan_date",
            FIELD_COMPANY_ID = "company_id",
            FIELD_BACK_ORDERS = "is_back_orders";

    /**
     * getModel returns this model name on version 11 and higher. The older name is private, so it
     * can only be reached through getModel.
     */
    public static final String MODEL_V11 = "stock.move.line";

    private static final String
            MODEL = "stock.pack.operation",
            FIELD_LOTS_USED_V11 = "lot_id";

    /**
     * FIELD_PROCESSED calls ErpService while the class is being initialised, so it keeps whatever
     * version was connected at that moment, and so does the FIELDS array that includes it.
     * getFieldProcessed asks again on each call.
     */
    public static final String
            FIELD_IN_ENTIRE_PACKAGE = "in_entire_package",
            FIELD_PACKAGE_LEVEL_ID = "package_level_id",
            FIELD_MOVE_ID_V10 = "move_id",
            FIELD_MOVE_ID_V11 = "move_id",
            FIELD_PRODUCT_QTY = "product_qty",
            FIELD_RESERVED_QTY = "reserved_qty",
            FIELD_RESERVED_UOM_QTY = "reserved_uom_qty",
            FIELD_PROCESSED_V11 = "processed_boolean",
            FIELD_PROCESSED = ErpService.getInstance().isV9Warehouse() ? FIELD_PROCESSED_V11 : FIELD_PROCESSED_V8,
            FIELD_PRODUCT_UOM_V11 = "product_uom",
            FIELD_TAX_ID = "tax_id",
            FIELD_STATE = "state",
            FIELD_IS_INITIAL_DEMAND_EDITABLE = "is_initial_demand_editable",
            FIELD_REFERENCE = "reference",
            FIELD_DATE = "date",
            FIELD_CURRENCY_ID = "currency_id",
            FIELD_IS_INVENTORY = "is_inventory",
            FIELD_EXPIRATION_DATE = "expiration_date",
            FIELD_LOCATION_PROCESSED = "location_processed";

    /**
     * Client-side state kept in plain Java fields, not in the record's key/value data. The getters
     * return exactly what the setters stored: null, or zero for floats, until set.
     */
    private List<String> locations;
    private float qtyScanned;
    private ErpIdPair productPackaging;
    private String availableInBulkStock;
    private StockPickingType stockPickingType;
    private ProductVariant productVariant;
    /**
     * After class initialisation, FIELDS and FIELDS_COPY refer to the same array object.
     * Reassigning FIELDS later leaves FIELDS_COPY on the original list, but changing an element
     * through either name is seen through both. getFields returns FIELDS for version 11 and higher
     * when FieldsProvider has no list for the model.
     */
    public static String[] FIELDS;
    public static final String[] FIELDS_COPY = FIELDS = new String[]{
            "id",
            "name",
            "product_id",
            "location_id",
            "location_dest_id",
            "product_qty",
            "product_uom_id",
            "qty_done",
            "product_uom_qty",
            "remaining_qty",
            "picking_id",
            FIELD_WRITE_BY_USER,
            FIELD_OWNER,
            FIELD_PROCESSED,
            FIELD_LOT,
            FIELD_LOTS_USED_V11,
            FIELD_LOT_NAME,
            FIELD_LINKED_MOVE_OPERATIONS,
            "product_uom_id",
            FIELD_MOVE_ID_V10,
            FIELD_MOVE_ID_V11,
            FIELD_PACKAGE_ID,
            FIELD_RESULT_PACKAGE_ID,
            FIELD_TRACKING,
            FIELD_ORIGIN,
            FIELD_IN_ENTIRE_PACKAGE,
            FIELD_PACKAGE_LEVEL_ID,
            FIELD_REFERENCE,
            FIELD_DATE,
            FIELD_STATE,
            FIELD_COMPANY_ID,
            FIELD_IS_INVENTORY,
            FIELD_RESERVED_UOM_QTY,
            FIELD_RESERVED_QTY};

    /**
     * getFields returns this list for versions 8, 9 and 10. It asks for "pack_lot_ids" and
     * "processed" instead of the newer lot and processed fields.
     */
    public static final String[] FIELDS_v10 = new String[]{
            "id",
            "name",
            "product_id",
            "location_id",
            "location_dest_id",
            "product_qty",
            "product_uom_id",
            "qty_done",
            "remaining_qty",
            "picking_id",
            FIELD_PROCESSED,
            "write_uid",
            "owner_id",
            "lot_id",
            FIELD_LOTS_USED,
            FIELD_LINKED_MOVE_OPERATIONS,
            "product_uom_id",
            "package_id",
            "result_package_id",
            "tracking",
            "processed",
            FIELD_BACK_ORDERS
    };

    /**
     * Operations grouped under this one. The list starts empty so the id getter below can fall
     * back to this record's own id. The setter swaps in the caller's list object itself.
     */
    private List<PackOperation> packOperationsOdoo11 = new ArrayList<>();
    /**
     * Stays null until setLot adds the first lot, so getLots returns null, not an empty list, when
     * no lot was attached.
     */
    private List<StockPackOperationLot> stockPackOperationLots;
    private UnitOfMeasure mUnitOfMeasure;

    public PackOperation(ErpRecord base) {
        super(base);
    }

    public float getQtyScanned() {
        return qtyScanned;
    }

    public void setQtyScanned(float qtyScanned) {
        this.qtyScanned = qtyScanned;
    }

    public ErpIdPair getProductPackaging() {
        return productPackaging;
    }

    public void setProductPackaging(ErpIdPair productPackaging) {
        this.productPackaging = productPackaging;
    }

    public String getAvailableInBulkStock() {
        return availableInBulkStock;
    }

    public void setAvailableInBulkStock(String availableInBulkStock) {
        this.availableInBulkStock = availableInBulkStock;
    }

    public StockPickingType getStockPickingType() {
        return stockPickingType;
    }

    public void setStockPickingType(StockPickingType stockPickingType) {
        this.stockPickingType = stockPickingType;
    }

    public ProductVariant getProductVariant() {
        return productVariant;
    }

    public void setProductVariant(ProductVariant productVariant) {
        this.productVariant = productVariant;
    }

    public List<String> getLocations() {
        return locations;
    }

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }

    /**
     * Selects the model to query: "stock.move.line" on version 11 and higher, otherwise the older
     * pack operation model.
     */
    static public String getModel() {
        return ErpService.getInstance().isV11AndHigher() ? MODEL_V11 : MODEL;
    }

    /**
     * Only version 11 exactly uses "in_entire_package". Every other version, older or newer, uses
     * "package_level_id". getPackageLevel reads whichever field this returns.
     */
    static public String getFieldPackage() {
        if (ErpService.getInstance().isV11()) {
            return FIELD_IN_ENTIRE_PACKAGE;
        }
        return FIELD_PACKAGE_LEVEL_ID;
    }

    /**
     * Evaluated again on each call, so it follows the version connected now, unlike the
     * FIELD_PROCESSED constant.
     */
    static public String getFieldProcessed() {
        return ErpService.getInstance().isV9Warehouse() ? PackOperation.FIELD_PROCESSED_V11 : PackOperation.FIELD_PROCESSED_V8;
    }

    /**
     * Version 16 and higher keep the quantity in "reserved_qty", earlier versions in
     * "product_qty". This matches the choice made in getProductQTY.
     */
    static public String getFieldQty(){
        if (ErpService.getInstance().isV16AndHigher()) {
            return PackOperation.FIELD_RESERVED_QTY;
        }
        return PackOperation.FIELD_PRODUCT_QTY;
    }

    /**
     * Both constants hold "move_id", so every version reads the same field.
     */
    static public String getFieldMoveId() {
        return ErpService.getInstance().isV11AndHigher() ? FIELD_MOVE_ID_V11 : FIELD_MOVE_ID_V10;
    }

    public ErpIdPair getMoveId() {
        return getErpIdPair(getFieldMoveId());
    }

    /**
     * The checks run in order. Versions 8, 9 and 10 always get FIELDS_v10, even when
     * FieldsProvider holds a list for the model. Newer versions get the FieldsProvider list for
     * getModel() if one is registered, otherwise FIELDS.
     */
    static public String[] getFields() {
        if (ErpService.getInstance().isV10()
                || ErpService.getInstance().isV9()
                || ErpService.getInstance().isV8()) {
            return FIELDS_v10;
        } else if (FieldsProvider.getInstance().isContains(getModel())) {
            return FieldsProvider.getInstance().getFields(getModel());
        } else {
            return FIELDS;
        }
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public String getTracking() {
        return getStringValue(FIELD_TRACKING);
    }

    /**
     * Compares the tracking string case-sensitively with "lot". A null tracking gives false
     * instead of throwing.
     */
    public boolean isLotTracking() {
        return getTracking() != null && getTracking().equals("lot");
    }

    public boolean isSerialTracking() {
        return getTracking() != null && getTracking().equals("serial");
    }

    /**
     * True only for "serial" or "lot". Null or any other string counts as untracked.
     */
    public boolean isTracking() {
        return isSerialTracking() || isLotTracking();
    }

    public void setTracking(String tracking) {
        put(FIELD_TRACKING, tracking);
    }

    public ErpIdPair getLot() {
        return getErpIdPair(FIELD_LOT);
    }

    /**
     * Prefers the value carried in the lot_id pair. If there is no pair, or the pair's value is
     * null, it falls back to the "lot_name" field, which may itself be null.
     */
    public String getLotName() {
        if (getLot() != null && getLot().getValue() != null) {
            return getLot().getValue();
        }
        return getStringValue(FIELD_LOT_NAME);
    }

    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    public ErpIdPair getDestination() {
        return getErpIdPair(FIELD_DESTINATION);
    }

    public ErpIdPair getPicking() {
        return getErpIdPair(FIELD_PICKING);
    }

    public ErpIdPair getOwner() {
        return getErpIdPair(FIELD_OWNER);
    }

    public ErpIdPair getProductUOM() {
        return getErpIdPair(FIELD_PRODUCT_UOM);
    }

    public ErpIdPair getWrittenBy() {
        return getErpIdPair(FIELD_WRITE_BY_USER);
    }

    public float getProductQTY() {
        if (ErpService.getInstance().isV16AndHigher()) {
            return getFloatValue(FIELD_RESERVED_QTY);
        }
        return getFloatValue(FIELD_PRODUCT_QTY);
    }

    /**
     * Returns the quantity in the product's unit. Version 16 and higher read "reserved_uom_qty".
     * Otherwise "product_uom_qty" is used when it is above zero, and zero or less falls back to
     * getProductQTY. Example: product_uom_qty 0 with product_qty 5 returns 5.
     */
    public float getProductUomQTY() {
        if (ErpService.getInstance().isV16AndHigher()) {
            return getFloatValue(FIELD_RESERVED_UOM_QTY);
        }
        if (getFloatValue(FIELD_PRODUCT_UOM_QTY) > 0){
            return getFloatValue(FIELD_PRODUCT_UOM_QTY);
        }
        return getProductQTY();
    }

    /**
     * Always reads "product_qty", whatever the server version, unlike getProductQTY.
     */
    public double getProductQTYDouble() {
        return getDoubleValue(FIELD_PRODUCT_QTY);
    }

    /**
     * Names the field that holds lots: "lot_id" from version 11 on, "pack_lot_ids" before that.
     * The to-many getter below reads the older field directly.
     */
    static public String getLotsField() {
        return ErpService.getInstance().isV11AndHigher() ? FIELD_LOTS_USED_V11 : FIELD_LOTS_USED;
    }

    public float getDoneQTY() {
        return getFloatValue(FIELD_DONE_QTY);
    }

    public double getDoneDoubleQTY() {
        return getDoubleValue(FIELD_DONE_QTY);
    }

    public List<ErpId> getLinkedMoves() {
        return getToManyData(FIELD_LINKED_MOVE_OPERATIONS);
    }

    public List<ErpId> getLotsOdoo9() {
        return getToManyData(FIELD_LOTS_USED);
    }

    /**
     * Appends rather than replaces. Each call adds one lot, the list is created on first use, and
     * duplicates are kept.
     */
    public void setLot(StockPackOperationLot lot) {
        if (stockPackOperationLots == null) {
            stockPackOperationLots = new ArrayList<>();
        }
        stockPackOperationLots.add(lot);
    }

    public ErpIdPair getSourcePackage() {
        return getErpIdPair(FIELD_PACKAGE_ID);
    }

    public ErpIdPair getDestinationPackage() {
        return getErpIdPair(FIELD_RESULT_PACKAGE_ID);
    }

    public void setSourcePackage(ErpIdPair on) {
        put(FIELD_PACKAGE_ID, on);
    }

    public void setDestinationPackage(ErpIdPair resultPackage) {
        put(FIELD_RESULT_PACKAGE_ID, resultPackage);
    }

    public List<StockPackOperationLot> getLots() { return stockPackOperationLots; }

    public String getOrigin() {
        return getStringValue(FIELD_ORIGIN);
    }

    /**
     * Collects the ids to act on. A non-empty group gives one id per grouped operation, in list
     * order; an empty group gives a one-element array with this record's id. Example: grouped ids
     * 7 and 9 give {7, 9}; record 4 with no group gives {4}.
     */
    public long[] getPackOperationIdsOdoo11() {
        long[] ids;
        if (packOperationsOdoo11.size() > 0) {
            ids = new long[packOperationsOdoo11.size()];
            for (int i = 0; i < packOperationsOdoo11.size(); i++) {
                ids[i] = packOperationsOdoo11.get(i).getId().longValue();
            }
        } else {
            ids = new long[1];
            ids[0] = getId().longValue();
        }
        return ids;
    }

    public void setPackOperationOdoo11(List<PackOperation> packOperationOdoo11) {
        this.packOperationsOdoo11 = packOperationOdoo11;
    }

    /**
     * Adds a new PackOperation wrapper built from the given one, not the given object itself. Only
     * its id is used by the id getter above.
     */
    public void addPackOperationOdoo11(PackOperation packOperation) {
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put("id", packOperation.getId());
        this.packOperationsOdoo11.add(new PackOperation(packOperation));
    }

    public List<PackOperation> getPackOperationsOdoo11() {
        return packOperationsOdoo11;
    }

    public float getRemainingQTY() {
        return getFloatValue(FIELD_REMAINING_QTY);
    }

    public ErpIdPair getUnitOfMeasure() {
        return getErpIdPair(FIELD_PRODUCT_UNIT_OF_MEASURE);
    }

    /**
     * On V9-style warehouses, a line counts as processed once the done quantity reaches the
     * product quantity. Example: product 5 and done 3 gives false; done 5 or 6 gives true. Other
     * setups read the boolean field named by getFieldProcessed.
     */
    public boolean isProcessed() {
        if (ErpService.getInstance().isV9Warehouse()) {
            return !(getProductQTY() > getDoneQTY());
        }

        return getBooleanValue(getFieldProcessed());
    }

    /**
     * The version 16 check must come first because isV11AndHigher is also true on 16. Versions 16
     * and higher give "reserved_uom_qty", 11 up to 16 give "product_uom_qty", and older versions
     * give "product_qty".
     */
    static public String getReservedQtyField(){
        if (ErpService.getInstance().isV16AndHigher()) {
            return PackOperation.FIELD_RESERVED_UOM_QTY;
        } else if(ErpService.getInstance().isV11AndHigher()){
            return PackOperation.FIELD_PRODUCT_UOM_QTY;
        }

        return PackOperation.FIELD_PRODUCT_QTY;
    }


    /**
     * Initial demand of the move, set by callers on the client and never read from the record.
     */
    private float initialDemandOfMove;

    /**
     * Quantity still to process: product quantity minus done quantity. Example: 10 and 4 give 6.
     * Processing more than planned goes negative, so 10 and 12 give -2.
     */
    public float getDynamicQTY() {
            return getProductQTY() - getDoneQTY();
    }

    public UnitOfMeasure getUoM() {
        return mUnitOfMeasure;
    }

    public void setUnitOfMeasure(UnitOfMeasure unit) {
        this.mUnitOfMeasure = unit;
    }

    /**
     * A constructor reference, so ValueHelper can turn each raw ErpRecord from a query into a
     * PackOperation.
     */
    public static ValueHelper.ErpRecordConverter<PackOperation> converter() {
        return PackOperation::new;
    }

    /**
     * Sorts by the String from getValue() of each record's location pair, lexicographically and
     * case-sensitively. Both records need a location pair with a non-null value. The argument must
     * be a PackOperation, or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object aObject) {
        PackOperation packOperation = (PackOperation) aObject;
        return getLocation().getValue().compareTo(packOperation.getLocation().getValue());
    }

    public float getInitialDemandOfMove() {
        return initialDemandOfMove;
    }

    public void setInitialDemandOfMove(float productUomQty) {
        this.initialDemandOfMove = productUomQty;
    }

    private float initialDoneQty;

    public float getInitialDoneQty() {
        return initialDoneQty;
    }

    public void setInitialDoneQty(float qtyDone) {
        this.initialDoneQty = qtyDone;
    }

    /**
     * Quantities and names below are filled in by callers on the client. They stay zero or null
     * until set.
     */
    private float qtyProductOnHand;

    public float getQtyProductOnHand() {
        return qtyProductOnHand;
    }

    public void setQtyProductOnHand(float qtyProductOnHand) {
        this.qtyProductOnHand = qtyProductOnHand;
    }

    private String productName;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }


    /**
     * Reads whichever package field getFieldPackage chooses for the connected version.
     */
    public ErpIdPair getPackageLevel() {
        return getErpIdPair(getFieldPackage());
    }

    private float availableQty;

    public float getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(float availableQty) {
        this.availableQty = availableQty;
    }


    private ErpIdPair backOrder;

    public ErpIdPair getBackOrder() {
        return backOrder;
    }

    public void setBackOrder(ErpIdPair backOrder) {
        this.backOrder = backOrder;
    }


    private Date scheduledDate;

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(Date scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    private ErpIdPair assignOwner;

    public ErpIdPair getAssignOwner() {
        return assignOwner;
    }

    public void setAssignOwner(ErpIdPair assignOwner) {
        this.assignOwner = assignOwner;
    }

    private ErpIdPair contact;

    public ErpIdPair getContact() {
        return contact;
    }

    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    public void setContact(ErpIdPair contact) {
        this.contact = contact;
    }

    private Date deadline;

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    /**
     * Passes the raw "state" string to StockMoveState.get to get the enum-like status.
     */
    public StockMoveState getStatus() {
        return StockMoveState.get(getStringValue(FIELD_STATE));
    }

    public String getReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    public Date getDate() {
        return getDateValue(FIELD_DATE);
    }

    /**
     * Reads "is_back_orders" as a string. Of the field lists here, only FIELDS_v10 requests this
     * field.
     */
    public String getBackOrders() {
        return getStringValue(FIELD_BACK_ORDERS);
    }

}
