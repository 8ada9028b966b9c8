/*
 * Wraps a stock.warehouse record from the ERP service and reads its location, operation-type and
 * company references as ErpIdPair values by field name. The field constants make up the FIELDS
 * list, which getFields returns when FieldsProvider has no list registered for MODEL. The
 * reception_steps value is compared against the step constants by isOneStep, isTwoSteps and
 * isThreeSteps. The converter lets generic record-loading code turn ErpRecord results into
 * Warehouse objects.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.Map;

public class Warehouse extends ErpRecord {
    public static final String MODEL = "stock.warehouse";

    public static final String FIELD_INPUT_LOCATION = "wh_input_stock_loc_id";
    public static final String FIELD_QUALITY_CONTROL_LOCATION = "wh_qc_stock_loc_id";
    public static final String FIELD_PACK_LOCATION = "wh_pack_stock_loc_id";
    public static final String FIELD_OUTPUT_LOCATION = "wh_output_stock_loc_id";
    public static final String FIELD_STOCK_LOCATION = "lot_stock_id";
    public static final String FIELD_INTERNAL_TYPE = "int_type_id";
    public static final String FIELD_IN_TYPE = "in_type_id";
    public static final String FIELD_PICK_TYPE = "pick_type_id";
    public static final String FIELD_OUT_TYPE = "out_type_id";
    public static final String FIELD_PACK_TYPE = "pack_type_id";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_OUTGOING_SHIPPINGS = "delivery_steps";
    public static final String FIELD_RECEPTION_STEPS = "reception_steps";
    public static final String FIELD_VIEW_LOCATION_ID = "view_location_id";
    /**
     * Possible reception_steps values, matched exactly by the step checks below.
     */
    public static final String IN_ONE_STEP = "one_step";
    public static final String IN_TWO_STEPS = "two_steps";
    public static final String IN_THREE_STEPS = "three_steps";
    /**
     * Default fields requested for this model: id, name and every field constant above. It is not
     * final, so it can be reassigned at runtime.
     */
    public static String[] FIELDS = new String[] {"id", "name", FIELD_INPUT_LOCATION, FIELD_QUALITY_CONTROL_LOCATION, FIELD_PACK_LOCATION, FIELD_OUTPUT_LOCATION, FIELD_IN_TYPE, FIELD_OUT_TYPE, FIELD_STOCK_LOCATION, FIELD_INTERNAL_TYPE, FIELD_PACK_TYPE, FIELD_PICK_TYPE, FIELD_OUTGOING_SHIPPINGS, FIELD_COMPANY_ID, FIELD_RECEPTION_STEPS, FIELD_VIEW_LOCATION_ID};

    /**
     * Points to the same array as FIELDS at class initialisation, not a separate copy. Changing an
     * element through either name shows in both, while later reassigning FIELDS leaves this
     * pointing at the original array.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    public Warehouse() {}

    public Warehouse(ErpIdPair pair) {
        super(pair);
    }

    public Warehouse(Map<String, Object> data) {
        super(data);
    }

    public Warehouse(ErpRecord record) {
        super(record);
    }

    public ErpIdPair getInputLocation() {
        return getErpIdPair(FIELD_INPUT_LOCATION);
    }

    /**
     * Returns the raw delivery_steps string; unlike reception_steps, it is not compared against
     * any constant here.
     */
    public String getOutgoingShippings() {
        return getStringValue(FIELD_OUTGOING_SHIPPINGS);
    }

    public ErpIdPair getQualityControlLocation() {
        return getErpIdPair(FIELD_QUALITY_CONTROL_LOCATION);
    }

    public ErpIdPair getPackLocation() {
        return getErpIdPair(FIELD_PACK_LOCATION);
    }

    public ErpIdPair getOutputLocation() {
        return getErpIdPair(FIELD_OUTPUT_LOCATION);
    }

    public ErpIdPair getStockLocation() {
        return getErpIdPair(FIELD_STOCK_LOCATION);
    }

    public ErpIdPair getInputType() {
        return getErpIdPair(FIELD_IN_TYPE);
    }
    public ErpIdPair getPickType() { return getErpIdPair(FIELD_PICK_TYPE);
    }
    public ErpIdPair getInternalType() {
        return getErpIdPair(FIELD_INTERNAL_TYPE);
    }

    public ErpIdPair getPackType() {
        return getErpIdPair(FIELD_PACK_TYPE);
    }

    public ErpIdPair getOutputType() {
        return getErpIdPair(FIELD_OUT_TYPE);
    }

    public ErpIdPair getCompanyId() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    public ErpIdPair getViewLocationId() {
        return getErpIdPair(FIELD_VIEW_LOCATION_ID);
    }

    /**
     * Factory that wraps each generic ErpRecord in a Warehouse through the copy constructor, for
     * ValueHelper-based conversion.
     */
    public static ValueHelper.ErpRecordConverter<Warehouse> converter() {
        return new ValueHelper.ErpRecordConverter<Warehouse>() {
            @Override
            public Warehouse convert(ErpRecord record) {
                return new Warehouse(record);
            }
        };
    }

    /**
     * Returns false when reception_steps is empty per ValueHelper.isEmpty, before equals is ever
     * called on it. Otherwise it is true only on an exact match, so a value of two_steps makes
     * this false and isTwoSteps true.
     */
    public boolean isOneStep() {
        if (!ValueHelper.isEmpty(getStringValue(FIELD_RECEPTION_STEPS))) {
            return getStringValue(FIELD_RECEPTION_STEPS).equals(IN_ONE_STEP);
        } else
            return false;
    }
    public boolean isTwoSteps() {
        if (!ValueHelper.isEmpty(getStringValue(FIELD_RECEPTION_STEPS))) {
            return getStringValue(FIELD_RECEPTION_STEPS).equals(IN_TWO_STEPS);
        } else
            return false;
    }
    public boolean isThreeSteps() {
        if (!ValueHelper.isEmpty(getStringValue(FIELD_RECEPTION_STEPS))) {
            return getStringValue(FIELD_RECEPTION_STEPS).equals(IN_THREE_STEPS);
        } else
            return false;
    }

    /**
     * A list registered in FieldsProvider under stock.warehouse overrides the defaults. Otherwise
     * the static FIELDS array itself is returned, not a copy.
     */
    public static String[] getFields(){
        if (FieldsProvider.getInstance().isContains(MODEL))
            return FieldsProvider.getInstance().getFields(MODEL);
        else
            return FIELDS;
    }
}
