/*
 * Wraps a picking wave or batch record and chooses the server model name by version: getModel
 * returns stock.picking.batch when ErpService reports isV11AndHigher, and stock.picking.wave
 * otherwise. getFields looks up FieldsProvider under that same version-dependent name before it
 * falls back to the static FIELDS. getActionDone likewise chooses an action name by version.
 * Besides the record fields, a wave carries a client-side flag recording whether it contains
 * notes.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class StockPickingWave extends ErpRecord {
    public static final String FIELD_RESPONSIBLE = "user_id";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_ROUTING_MODULE_VERSION = "routing_module_version";
    public static final String FIELD_PICKINGS = "picking_ids";
    public static final String MODEL_V11 = "stock.picking.batch";
    public static final String FIELD_PICKING_WAVE_TYPE = "picking_wave_type";
    public static final String FIELD_RELATED_LOCATION = "location_id";
    public static final String FIELD_OPERATIONS_TO_PICK = "operations_to_pick";
    public static final String FIELD_MOVE_LINE_IDS = "move_line_ids";
    public static final String FIELD_SHOW_CHECK_AVAILABILITY = "show_check_availability";
    public static final String FIELD_PICKING_WAVE_NAME = "name";
    public static final String FIELD_CREATED_BY = "create_uid";
    public static final String FIELD_LAST_UPDATED_BY = "write_uid";
    public static final String FIELD_LAST_UPDATED_ON = "datetime";
    public static final String FIELD_CREATE_ON = "create_date";
    public static final String FIELD_COMPANY_ID = "company_id";

    public static final String MODEL = "stock.picking.wave";

    /**
     * Unlike the other models there is no FIELDS_COPY; this non-final array is the only default
     * field list.
     */
    public static String[] FIELDS = new String[]{
            "id",
            FIELD_PICKING_WAVE_NAME,
            FIELD_PICKINGS,
            FIELD_STATE,
            FIELD_RESPONSIBLE,
            FIELD_OPERATIONS_TO_PICK,
            FIELD_PICKING_WAVE_TYPE,
            FIELD_MOVE_LINE_IDS,
            FIELD_SHOW_CHECK_AVAILABILITY,
            FIELD_ROUTING_MODULE_VERSION
    };

    public static ValueHelper.ErpRecordConverter<StockPickingWave> converter(){
        return (value) -> new StockPickingWave(value);
    }

    /**
     * Changed only through setContainsNotes; it is false until then and is not read from the
     * server record.
     */
    private boolean isContainsNotes = false;

    public StockPickingWave(ErpRecord record){
        super(record);
    }

    public String getPickingWaveName(){
        return getStringValue(FIELD_PICKING_WAVE_NAME);
    }

    public List<ErpId> getFieldPickings(){
        return getToManyData(FIELD_PICKINGS);
    }

    public ErpIdPair getResponsible(){
        return getErpIdPair(FIELD_RESPONSIBLE);
    }

    public String getResponsibleString(){
        // Returns an empty string when user_id yields no pair, so callers always get a non-null
        // string; getResponsible is evaluated twice.
        return getResponsible() != null ? getResponsible().getValue() : "";
    }

    public static String getModel() {
        return ErpService.getInstance().isV11AndHigher() ? MODEL_V11 : MODEL;
    }

    public static String getActionDone() {
        // Returns action_done only when ErpService reports isV14, and done for every other version
        // result.
        return ErpService.getInstance().isV14() ? "action_done" : "done";
    }

    public StockPickingWaveState getState(){
        return StockPickingWaveState.get(getStringValue(FIELD_STATE));
    }

    public ErpIdPair getPickingWaveType(){
        return getErpIdPair(FIELD_PICKING_WAVE_TYPE);
    }

    public boolean isShowCheckAvailability(){
        return getBooleanValue(FIELD_SHOW_CHECK_AVAILABILITY);
    }

    public List<ErpId> getOperationsToPick(){
        return getToManyData(FIELD_OPERATIONS_TO_PICK);
    }

    public List<ErpId> getMoveLines(){
        return getToManyData(FIELD_MOVE_LINE_IDS);
    }

    public ErpIdPair getRelatedLocation(){
        return getErpIdPair(FIELD_RELATED_LOCATION);
    }

    public boolean isNewRoutingModule() {
        // True whenever routing_module_version has any non-null string value; the version text
        // itself is not compared.
        return getStringValue(FIELD_ROUTING_MODULE_VERSION) != null;
    }

    public boolean isContainsNotes() {
        return isContainsNotes;
    }

    public void setContainsNotes(boolean containsNotes) {
        isContainsNotes = containsNotes;
    }

    public static String[] getFields() {
        // Calls getModel for both the containment check and the read, so both use the
        // version-dependent model name.
        return FieldsProvider.getInstance().isContains(getModel()) ? FieldsProvider.getInstance().getFields(getModel()) : FIELDS;
    }
}
