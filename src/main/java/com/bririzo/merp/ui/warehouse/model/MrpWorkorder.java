/*
 * Wraps a fetched mrp.workorder ErpRecord and exposes its fields as typed getters that read by
 * field name through the inherited ErpRecord accessors. getFields decides which fields to request.
 * It prefers a list registered in FieldsProvider for this model and otherwise falls back to the
 * static FIELDS array. The finished-lot field name depends on the server version reported by
 * ErpService, so both the field list and getFinalLotId go through getLotField. converter builds
 * records from raw ErpRecords, and they sort by numeric id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class MrpWorkorder extends ErpRecord implements Comparable {
    public static final String MODEL = "mrp.workorder";
    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_DATE_PLANNED_START = "date_planned_start";
    public static final String FIELD_WORKING_STATE = "working_state";
    public static final String FIELD_USER_WORKING = "is_user_working";

    public static final String FIELD_DURATION_EXPECTED = "duration_expected";
    public static final String FIELD_WORKCENTER_ID = "workcenter_id";
    public static final String FIELD_DATE_FINISHED = "date_finished";
    public static final String FIELD_DATE_START = "date_start";
    public static final String FIELD_TIME_IDS = "time_ids";

    public static final String FIELD_QTY_PRODUCTION = "qty_production";
    public static final String FIELD_QTY_PRODUCED = "qty_produced";
    public static final String FIELD_QTY_PRODUCING = "qty_producing";
    public static final String FIELD_STATE = "state";

    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_PRODUCT_UOM_ID = "product_uom_id";
    public static final String FIELD_PRODUCT_TRACKING = "product_tracking";
    public static final String FIELD_FINISHED_LOT_ID = "finished_lot_id";
    public static final String FIELD_FINAL_LOT_ID = "final_lot_id";
    public static final String FIELD_DURATION = "duration";

    public static final String FIELD_PRODUCTION_ID = "production_id";
    public static final String FIELD_PRODUCTION_STATE = "production_state";
    public static final String FIELD_PRODUCTION_AVAILABILITY = "production_availability";
    public static final String FIELD_MOVE_RAW_IDS = "move_raw_ids";

    /**
     * Built once when the class loads. The getLotField() entry calls ErpService.getInstance() at
     * that moment, so this array keeps whichever lot field was chosen then and does not follow
     * later changes.
     */
    public static final String[] FIELDS = {
            "id",
            FIELD_REFERENCE,
            FIELD_WORKING_STATE,
            FIELD_USER_WORKING,
            FIELD_DURATION_EXPECTED,
            FIELD_WORKCENTER_ID,
            FIELD_TIME_IDS,
            FIELD_QTY_PRODUCTION,
            FIELD_QTY_PRODUCED,
            FIELD_DURATION,
            getLotField(),
            FIELD_QTY_PRODUCING,
            FIELD_STATE,
            FIELD_PRODUCTION_STATE,
            FIELD_PRODUCT_ID,
            FIELD_PRODUCTION_AVAILABILITY,
            FIELD_PRODUCTION_ID,
            FIELD_MOVE_RAW_IDS,
            FIELD_PRODUCT_UOM_ID,
            FIELD_DATE_FINISHED,
            FIELD_DATE_START,
            FIELD_PRODUCT_TRACKING,
            "final_lot_id",
            "finished_lot_id"
    };

    public MrpWorkorder(ErpRecord erpRecord) {
        super(erpRecord);
    }

    public String getReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    public List<ErpId> getTimeId() {
        return getToManyData(FIELD_TIME_IDS);
    }

    public ErpIdPair getProductId() {
        return getErpIdPair(FIELD_PRODUCT_ID);
    }

    public ErpIdPair getProductionId() {
        return getErpIdPair(FIELD_PRODUCTION_ID);
    }

    public ErpIdPair getWorkCenterId() {
        return getErpIdPair(FIELD_WORKCENTER_ID);
    }

    public String getDatePlanned() {
        return getStringValue(FIELD_DATE_PLANNED_START);
    }

    public float getDuration() {
        return getFloatValue(FIELD_DURATION);
    }

    public float getDurationExpected() {
        return getFloatValue(FIELD_DURATION_EXPECTED);
    }

    public float getQtyProduced() {
        return getFloatValue(FIELD_QTY_PRODUCED);
    }

    public float getQtyProducing() {
        return getFloatValue(FIELD_QTY_PRODUCING);
    }

    public float getQtyProduction() {
        return getFloatValue(FIELD_QTY_PRODUCTION);
    }

    public List<ErpId> getMoveId() {
        return getToManyData(FIELD_MOVE_RAW_IDS);
    }

    /**
     * Reads whichever lot field getLotField selects: finished_lot_id on a v13 server, final_lot_id
     * otherwise.
     */
    public ErpIdPair getFinalLotId() {
        return getErpIdPair(getLotField());
    }

    public boolean isUserWorking() {
        return getBooleanValue(FIELD_USER_WORKING);
    }

    public String getProductTracking() {
        return getStringValue(FIELD_PRODUCT_TRACKING);
    }

    public MrpProductionState getState() {
        return MrpProductionState.get(getStringValue(FIELD_STATE));
    }

    public MrpProductionState getWorkingState() {
        return MrpProductionState.get(getStringValue(FIELD_WORKING_STATE));
    }

    /**
     * True only for the tracking values serial and lot; null or any other string, such as none,
     * gives false. The null check comes first so equals is never called on null.
     */
    public boolean isProductTracking(){
        return getProductTracking() != null
                && (getProductTracking().equals("serial") ||getProductTracking().equals("lot"));
    }

    /**
     * Evaluated on every call, unlike the entry fixed into FIELDS at class load.
     */
    public static String getLotField(){
        if (ErpService.getInstance().isV13()){
            return FIELD_FINISHED_LOT_ID;
        }
        return FIELD_FINAL_LOT_ID;
    }

    /**
     * Orders by ascending id: ids 5 and 9 give -1, and 9 and 5 give 1. Comparing longValue()
     * results keeps equal ids equal even when they are held in distinct objects. The cast throws
     * ClassCastException if o is not a MrpWorkorder.
     */
    @Override
    public int compareTo(Object o) {
        MrpWorkorder tmp = (MrpWorkorder) o;
        if (this.getId().longValue() == tmp.getId().longValue()){
            return 0;
        }
        return this.getId().longValue() > tmp.getId().longValue() ? 1 : -1;
    }

    /**
     * A field list registered in FieldsProvider under MODEL takes precedence, so edits to FIELDS
     * have no effect once such a list exists.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }
        return FIELDS;
    }

    /**
     * Lets generic fetch code turn each returned ErpRecord into a MrpWorkorder through this
     * class's constructor.
     */
    public static ValueHelper.ErpRecordConverter<MrpWorkorder> converter() {
        return MrpWorkorder::new;
    }
}
