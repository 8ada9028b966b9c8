/*
 * Wraps a quality check record and hands it to QualityCheckDialogFragment through the
 * QualityCheckData interface, which QualityCheckWizard also implements. The dialog can therefore
 * read a stored check and a wizard through the same calls. Each getter reads one field by the name
 * held in a FIELD_ constant. Many-to-one links come back as ErpIdPair, check_line_ids comes back
 * as a list of ErpId, and measure comes back as a float. This class never reads the TEST_TYPE_,
 * PASS and FAIL constants. getFields prefers a FieldsProvider entry for the model over FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.framents.QualityCheckDialogFragment;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.List;

public class QualityCheck extends ErpRecord implements QualityCheckDialogFragment.QualityCheckData {
    public static final String FIELD_POINT_ID = "point_id";
    public static final String FIELD_NOTE = "note";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_TEAM_ID = "team_id";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_PICKING = "picking_id";
    public static final String FIELD_CHECK_LINE_IDS = "check_line_ids";

    public static final String TEST_TYPE_PASSFAIL = "passfail";
    public static final String TEST_TYPE_MEASURE = "measure";
    public static final String TEST_TYPE_LOT = "lot";
    public static final String TEST_TYPE_PICTURES = "pictures";
    public static final String FIELD_TEST_TYPE = "test_type";
    public static final String FIELD_NORM_UNIT = "norm_unit";
    public static final String FIELD_MEASURE_SUCCESS = "measure_success";
    public static final String FIELD_WARNING_MESSAGE = "warning_message";
    public static final String FIELD_FAILURE_MESSAGE = "failure_message";
    public static final String FIELD_MEASURE = "measure";

    public static final String PASS = "pass";
    public static final String FAIL = "fail";

    public static final String MODEL = "quality.check";

    /**
     * Built from the FIELD_ constants, so renaming a constant changes both the name requested from
     * the server and the name its getter reads.
     */
    public static String[] FIELDS = {
        "id", "name", FIELD_NOTE, FIELD_PICKING, FIELD_PRODUCT, FIELD_TITLE,
        FIELD_CHECK_LINE_IDS, FIELD_TEAM_ID, FIELD_POINT_ID, FIELD_TEST_TYPE,
        FIELD_MEASURE_SUCCESS, FIELD_NORM_UNIT, FIELD_MEASURE, FIELD_WARNING_MESSAGE,
        FIELD_FAILURE_MESSAGE
    };

    /**
     * Same array object as FIELDS, not a copy; reassigning FIELDS leaves this constant on the
     * original list.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    public QualityCheck(ErpRecord record) {
        super(record);
    }

    public String getName() {
        return getStringValue("name");
    }

    public ErpIdPair getPicking() {
        return getErpIdPair(FIELD_PICKING);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public ErpIdPair getPoint() {
        return getErpIdPair(FIELD_POINT_ID);
    }

    public ErpIdPair getTeam() {
        return getErpIdPair(FIELD_TEAM_ID);
    }

    public String getTestType() {
        return getStringValue(FIELD_TEST_TYPE);
    }

    public String getNote() {
        return getStringValue(FIELD_NOTE);
    }

    public String getTitle() {
        return getStringValue(FIELD_TITLE);
    }

    public String getNormUnit() {
        return getStringValue(FIELD_NORM_UNIT);
    }

    public String getMeasureSuccess() {
        return getStringValue(FIELD_MEASURE_SUCCESS);
    }

    public String getWarningMessage() {
        return getStringValue(FIELD_WARNING_MESSAGE);
    }

    public String getFailureMessage() {
        return getStringValue(FIELD_FAILURE_MESSAGE);
    }

    public float getMeasure() {
        return getFloatValue(FIELD_MEASURE);
    }

    /**
     * check_line_ids is a to-many field, so it is read as a list of bare ErpId values rather than
     * id/name pairs.
     */
    public List<ErpId> getLinesIds(){
        return getToManyData(FIELD_CHECK_LINE_IDS);
    }

    /**
     * Returns the provider's list whenever it has an entry for quality.check; FIELDS is only the
     * fallback.
     */
    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(QualityCheck.MODEL)){
            return FieldsProvider.getInstance().getFields(QualityCheck.MODEL);
        }
        else{
            return FIELDS;
        }
    }
}
