/*
 * Wraps an mrp.production record fetched from the ERP server and turns its raw field values into
 * typed getters and into yes/no decisions about which actions to offer. Several getters and all
 * four action checks ask ErpService for the server version on every call, then pick a different
 * field or rule for each version. The same record can therefore answer differently if the
 * connected server changes. getFields decides which names to request, converter turns generic
 * records into this type, and compareTo orders instances by id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.MrpMaterialState;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;

public class MrpProducation extends ErpRecord implements Comparable {


    public static final String MODEL = "mrp.production";

    public static final String FIELD_REFERENCE = "name";


    public static final String FIELD_CONSUMED_LESS_THAN_PLANNED = "consumed_less_than_planned";

    public static final String FIELD_CHECK_TO_DONE = "check_to_done";
    public static final String FIELD_RESERVE_VISIBLE = "reserve_visible";
    public static final String FIELD_PRODUCT_QTY = "product_qty";
    public static final String FIELD_DESTINATION = "location_dest_id";
    public static final String FIELD_PICKING_TYPE = "picking_type_id";
    public static final String FIELD_DATE_PLANNED_START = "date_planned_start";
    public static final String FIELD_PRODUCT_UOM_QTY = "product_uom_qty";
    public static final String FIELD_PICKING_TYPE_CODE = "picking_type_code";
    public static final String FIELD_BOM_ID = "bom_id";
    public static final String FIELD_LOT_PRODUCING_ID = "lot_producing_id";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_MOVE_LINES = "move_lines";
    public static final String FIELD_ORIGIN = "origin";
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_LOCATION_SRC_ID = "location_src_id";
    public static final String FIELD_AVAILABILITY = "availability";
    public static final String FIELD_ROUTING_ID = "routing_id";
    public static final String FIELD_LOCKED = "is_locked";
    public static final String FIELD_PRODUCT_TRACKING = "product_tracking";
    public static final String FIELD_MOVE_RAW_IDS = "move_raw_ids";
    public static final String FIELD_FINISHED_MOVE_LINE_IDS = "finished_move_line_ids";
    public static final String FIELD_WORKORDER_IDS = "workorder_ids";
    public static final String FIELD_WORKORDER_COUNT = "workorder_count";
    public static final String FIELD_WORKORDER_DONE_COUNT = "workorder_done_count";
    public static final String FIELD_QTY_PRODUCED = "qty_produced";

    public static final String FIELD_RESERVATION_STATE = "reservation_state";

    public static final String FIELD_COMPONENTS_STATUS = "components_availability";

    public static final String FIELD_COMPONENTS_AVAILABILITY_STATE = "components_availability_state";

    public static final String FIELD_RESPONSIBLE = "user_id";

    public static final String FIELD_DEADLINE = "date_deadline";

    public static final String FIELD_COMPANY = "company_id";

    public static final String FIELD_PRIORITY = "priority";
    public static final String FIELD_QTY_PRODUCING = "qty_producing";

    /**
     * Default list of names requested for this model when FieldsProvider has none registered for
     * it; the array is not final, so other code can assign a different one.
     */
    public static String [] FIELDS = new String[]{
            "id",
            FIELD_REFERENCE,
            FIELD_PRODUCT_QTY,
            FIELD_CHECK_TO_DONE,
            FIELD_CONSUMED_LESS_THAN_PLANNED,
            FIELD_RESERVE_VISIBLE,
            FIELD_DESTINATION,
            FIELD_PICKING_TYPE,
            FIELD_PICKING_TYPE_CODE,
            FIELD_PRODUCT_UOM_QTY,
            FIELD_DATE_PLANNED_START,
            FIELD_LOT_PRODUCING_ID,
            FIELD_MOVE_LINES,
            FIELD_STATE,
            FIELD_ORIGIN,
            FIELD_PRODUCT_ID,
            FIELD_LOCATION_SRC_ID,
            FIELD_AVAILABILITY,
            FIELD_ROUTING_ID,
            FIELD_LOCKED,
            FIELD_PRODUCT_TRACKING,
            FIELD_BOM_ID,
            FIELD_MOVE_RAW_IDS,
            FIELD_FINISHED_MOVE_LINE_IDS,
            FIELD_WORKORDER_IDS,
            FIELD_WORKORDER_COUNT,
            FIELD_WORKORDER_DONE_COUNT,
            FIELD_QTY_PRODUCED,
            FIELD_RESERVATION_STATE,
            FIELD_COMPONENTS_STATUS,
            FIELD_MOVE_LINES,
            FIELD_RESPONSIBLE,
            FIELD_DEADLINE,
            FIELD_COMPANY,
            FIELD_PRIORITY,
            FIELD_QTY_PRODUCING

    };



    /**
     * Holds the same array object that FIELDS held at class load, not a separate copy: element
     * writes show through both names, while assigning a new array to FIELDS leaves FIELDS_COPY on
     * the old one.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    /**
     * Shorter set of ten names; a record read with it has no workorder_count or
     * workorder_done_count, so the two workorder counters return 0 for it.
     */
    public static final String[] FIELD_LIST = new String[]{
            "id",
            FIELD_REFERENCE,
            FIELD_PRODUCT_QTY,
            FIELD_PICKING_TYPE,
            FIELD_DATE_PLANNED_START,
            FIELD_PRODUCT_UOM_QTY,
            FIELD_STATE,
            FIELD_ORIGIN,
            FIELD_PRODUCT_ID,
            FIELD_AVAILABILITY
    };






    public String getReference() {return getStringValue(FIELD_REFERENCE);}

    public ErpIdPair getLocation() {return getErpIdPair(FIELD_LOCATION_SRC_ID);}

    public ErpIdPair getDestination() {
        return getErpIdPair(FIELD_DESTINATION);
    }

    public ErpIdPair getPickingType() {
        return getErpIdPair(FIELD_PICKING_TYPE);
    }

    public ErpIdPair getProductId() { return  getErpIdPair(FIELD_PRODUCT_ID); }

    public ErpIdPair getRoutingId() { return  getErpIdPair(FIELD_ROUTING_ID); }

    public String getSourceDocument(){ return getStringValue(FIELD_ORIGIN);}

    public Date getDatePlanned () {
        return getDateValue(FIELD_DATE_PLANNED_START);
    }

    public float  getProductQty(){ return getFloatValue(FIELD_PRODUCT_QTY);}

    public float getQtyProduced(){ return getFloatValue(FIELD_QTY_PRODUCED);}

    public float getQtyProducing(){ return getFloatValue(FIELD_QTY_PRODUCING);}

    public List<ErpId> getFinishedLine(){return getToManyData(FIELD_FINISHED_MOVE_LINE_IDS);}

    /**
     * V8 servers keep the component moves under move_lines; every other version reads
     * move_raw_ids.
     */
    public List<ErpId> getMoveId(){
        if (ErpService.getInstance().isV8()){
            return getToManyData(FIELD_MOVE_LINES);
        }else {

            return getToManyData(FIELD_MOVE_RAW_IDS);
        }
    }

    /**
     * Falls back to 0 when the record holds no workorder_done_count, for example one read with
     * FIELD_LIST, instead of reading a missing value.
     */
    public int getWorkorderDoneCount(){ if (contains(FIELD_WORKORDER_DONE_COUNT)){return getIntegerValue(FIELD_WORKORDER_DONE_COUNT); }else return 0;}

    /**
     * Same fallback as the done counter: 0 when workorder_count is not in the record.
     */
    public int getWorkorderCount(){if (contains(FIELD_WORKORDER_COUNT)){  return getIntegerValue(FIELD_WORKORDER_COUNT);}else return 0;}

    public List<ErpId> getWorkOrders(){ return getToManyData(FIELD_WORKORDER_IDS);}

    /**
     * Maps the picking_type_code text to a StockPickingCode through its get lookup.
     */
    public StockPickingCode getPickingCode(){ return StockPickingCode.get(getStringValue(FIELD_PICKING_TYPE_CODE));}

    public boolean isCheckToDone(){ return getBooleanValue(FIELD_CHECK_TO_DONE);}

    public boolean isCheckConsumedLessThanPlanned(){ return getBooleanValue(FIELD_CONSUMED_LESS_THAN_PLANNED);}

    public boolean isLocked(){
        return getBooleanValue(FIELD_LOCKED);
    }

    public MrpProductionState getState(){ return MrpProductionState.get(getStringValue(FIELD_STATE));}

    /**
     * On V13 the status comes from reservation_state, on other versions from availability; both go
     * through MrpProductionState, unlike getMaterialAvailabity13, which uses MrpMaterialState.
     */
    public MrpProductionState getMaterialAvailabity(){
        if (ErpService.getInstance().isV13()){
            return MrpProductionState.get(getStringValue(FIELD_RESERVATION_STATE));
        }else {

            return (MrpProductionState.get(getStringValue(FIELD_AVAILABILITY)));
        }
    }

    /**
     * Reads reservation_state through MrpMaterialState whatever the server version; the V13
     * branches of isButtonProduce and isCheckAvailability rely on it.
     */
    public MrpMaterialState getMaterialAvailabity13(){


        return (MrpMaterialState.get(getStringValue(FIELD_RESERVATION_STATE)));

    }

    /**
     * Returns the int from getResource of the state picked by the same version rule as
     * getMaterialAvailabity, except that on V13 the state is looked up in MrpMaterialState.
     */
    public int getMaterialAvailabityRes(){
        if (ErpService.getInstance().isV13()){
            return MrpMaterialState.get(getStringValue(FIELD_RESERVATION_STATE)).getResource();
        }else {

            return (MrpProductionState.get(getStringValue(FIELD_AVAILABILITY)).getResource());
        }
    }

    /**
     * Prefers the origin text over getName(): with name "WH/MO/0001" and origin "SO012" it returns
     * "SO012", and when ValueHelper.isEmpty reports the origin empty it returns the name.
     */
    public String getDefaultDocumentString(){
        String reference = getName();
        if (!ValueHelper.isEmpty(getSourceDocument())){
            reference = getSourceDocument();
        }
        return reference;
    }

    /**
     * Builds from a fetched generic record; converter uses this constructor.
     */
    public MrpProducation(ErpRecord record) {
        super(record);
    }

    /**
     * Creates an instance with no field values loaded.
     */
    public MrpProducation(){


    }

    public MrpProducation(ErpIdPair idPair) {
        super(idPair);
    }

    /**
     * Orders by ascending id compared as long: ids 5 and 9 give -1, 9 and 5 give 1, equal ids give
     * 0. The argument is cast, so passing anything that is not an MrpProducation throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object object) {
        MrpProducation rhs = (MrpProducation) object;
        if (this.getId().longValue() == rhs.getId().longValue()) {
            return 0;

        } else if (this.getId().longValue() > rhs.getId().longValue()) {
            return 1;

        } else {
            return -1;
        }
    }

    /**
     * Version tests run from newest down and the first match decides. V14 and higher never offer
     * the produce button, and V13 is tested before the broader V11-and-higher branch. Only a
     * server matching none of V14+, V13, V11+ or V8 reaches the last rule. Every rule except the
     * V8 one requires getRoutingId() to return null.
     */
    public boolean isButtonProduce(){

        if (ErpService.getInstance().isV14AndHigher()){
            return false;
        }if (ErpService.getInstance().isV13()){
            // V13 rule: any state but TO_CLOSE, reservation assigned, no routing, and the order
            // locked.
            return !getState().equals(MrpProductionState.TO_CLOSE) && getMaterialAvailabity13().equals(MrpMaterialState.ASSINGNED) && getRoutingId() == null && isLocked();
        }else {
            if (ErpService.getInstance().isV11AndHigher()){
                // V11 and higher: confirmed or in progress, materials assigned or partly
                // available, no routing, locked, and check_to_done not set.
                return  (getState() .equals(MrpProductionState.CONFIRMED) || getState() .equals(MrpProductionState.PROGRESS)) && (getMaterialAvailabity().equals(MrpProductionState.ASSINGNED) || getMaterialAvailabity().equals(MrpProductionState.PART_AVAILABLE)) && getRoutingId() == null && isLocked() && !isCheckToDone();
            }if (ErpService.getInstance().isV8()){
                // V8 looks at the state alone: ready or in production.
                return getState().equals(MrpProductionState.READY)
                        || getState().equals(MrpProductionState.IN_PRODUCTION);
            }else {
                return !isCheckToDone() && (getMaterialAvailabity().equals(MrpProductionState.ASSINGNED) || getMaterialAvailabity().equals(MrpProductionState.PART_AVAILABLE)) && (getState() .equals(MrpProductionState.CONFIRMED) || getState() .equals(MrpProductionState.PROGRESS)) && getRoutingId() == null;
            }
        }
    }

    /**
     * On V14, reserve_visible plus a state outside draft, done and cancelled decides. On V13 the
     * order must be locked, have an unassigned reservation and pass the same state filter. Any
     * other version needs a locked order whose materials are waiting or partly available.
     */
    public boolean isCheckAvailability(){
        if (ErpService.getInstance().isV14()){
            return isReserveVisible() && !(getState().equals(MrpProductionState.DRAFT)  || getState().equals(MrpProductionState.DONE) || getState().equals(MrpProductionState.CANCELLED));
        }if (ErpService.getInstance().isV13()){
            return isLocked() && !getMaterialAvailabity13().equals(MrpMaterialState.ASSINGNED)  && !(getState().equals(MrpProductionState.DRAFT)  || getState().equals(MrpProductionState.DONE) || getState().equals(MrpProductionState.CANCELLED));
        }else {
            return isLocked() && (getMaterialAvailabity().equals(MrpProductionState.WAITING) || getMaterialAvailabity().equals(MrpProductionState.PART_AVAILABLE));
        }
    }


    public boolean isMarkAsDone(){
        if (ErpService.getInstance().isV14()){
            // && binds tighter than ||, so this reads (qty_producing > 0 and state confirmed or in
            // progress) or state TO_CLOSE: a TO_CLOSE order with qty_producing 0 returns true,
            // while a confirmed one with 0 returns false.
            return getQtyProducing() > 0f && (getState().equals(MrpProductionState.CONFIRMED)  || getState().equals(MrpProductionState.PROGRESS)) || getState().equals(MrpProductionState.TO_CLOSE);
        } if (ErpService.getInstance().isV13()){
            return getState().equals(MrpProductionState.TO_CLOSE);
        }else {
            // Before V13 the server flags decide: check_to_done set and consumed_less_than_planned
            // clear.
            return isCheckToDone() && !isCheckConsumedLessThanPlanned();
        }
    }

    public ErpIdPair getLot(){
        return getErpIdPair(FIELD_LOT_PRODUCING_ID);
    }

    public String getProductTracking(){ return getStringValue(FIELD_PRODUCT_TRACKING);}

    public boolean isReserveVisible(){ return getBooleanValue(FIELD_RESERVE_VISIBLE);}

    public ErpIdPair getBom(){
        return getErpIdPair(FIELD_BOM_ID);
    }

    /**
     * Both branches hide cancel for done or cancelled orders and whenever check_to_done is set;
     * V11 and higher also require the order to be locked.
     */
    public boolean isButtonCancel(){
        if (ErpService.getInstance().isV11AndHigher()){
            return isLocked() && !(getState().equals(MrpProductionState.DONE) || getState().equals(MrpProductionState.CANCELLED) || isCheckToDone());
        }else {

            return  !(getState().equals(MrpProductionState.DONE) || getState().equals(MrpProductionState.CANCELLED) || isCheckToDone());
        }
    }

    /**
     * A field list registered in FieldsProvider under mrp.production takes precedence over FIELDS.
     */
    public static String [] getFields(){
        if (FieldsProvider.getInstance().isContains(MODEL)){
            return FieldsProvider.getInstance().getFields(MODEL);
        }

        return FIELDS;
    }

    public String getComponentsStatus(){
        return getStringValue(FIELD_COMPONENTS_STATUS);
    }

    public String getComponentsAvailabilityState(){
        return getStringValue(FIELD_COMPONENTS_AVAILABILITY_STATE);
    }

    /**
     * Gives ValueHelper a factory that wraps each generic ErpRecord in an MrpProducation.
     */
    public static ValueHelper.ErpRecordConverter<MrpProducation> converter() {
        return new ValueHelper.ErpRecordConverter<MrpProducation>() {
            @Override
            public MrpProducation convert(ErpRecord record) {
                return new MrpProducation(record);
            }
        };
    }

    public ErpIdPair getCompany(){
        return getErpIdPair(FIELD_COMPANY);
    }
}
