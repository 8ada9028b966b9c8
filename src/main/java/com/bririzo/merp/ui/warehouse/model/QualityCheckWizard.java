/*
 * Wraps a quality.check.wizard record so that QualityCheckDialogFragment can read it through
 * QualityCheckData, just as it reads a stored QualityCheck. The id is taken from the
 * current_check_id pair, not from the wizard record itself. Members that have no wizard field
 * return null. A wizard can be built from an id pair, from a raw map of field values, or empty.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.framents.QualityCheckDialogFragment;

import java.util.HashMap;
import java.util.List;

public class QualityCheckWizard extends ErpRecord implements QualityCheckDialogFragment.QualityCheckData {
    public static final String FAILURE_MESSAGE = "failure_message";
    public static final String WARNING_MESSAGE = "warning_message";
    public static final String NORM_UNIT = "norm_unit";
    public static final String MEASURE = "measure";
    public static final String TEST_TYPE = "test_type";
    public static final String UOM_ID = "uom_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String QTY_LINE = "qty_line";
    public static final String LOT_NAME = "lot_name";
    public static final String LOT_LINE_ID = "lot_line_id";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String CURRENT_CHECK_ID = "current_check_id";
    public static final String NOTE = "note";
    public static final String TITLE = "title";

    public static final String FIELD_BARCODE = "barcode";

    public final static String MODEL = "quality.check.wizard";

    public QualityCheckWizard(ErpIdPair id) {
        super(id);
    }

    public QualityCheckWizard(HashMap<String, Object> data) {
        super(data);
    }

    public QualityCheckWizard() {
        super();
    }

    /**
     * Returns the key of the current_check_id pair, or null when that field holds no pair.
     * getErpIdPair runs twice, once for the null test and once to read the key.
     */
    public ErpId getId() {
        return getErpIdPair(CURRENT_CHECK_ID) != null ? getErpIdPair(CURRENT_CHECK_ID).getKey() : null;
    }

    public String getNote() {
        return getStringValue(NOTE);
    }

    @Override
    public String getWarningMessage() {
        return getStringValue(WARNING_MESSAGE);
    }

    @Override
    public String getFailureMessage() {
        return getStringValue(FAILURE_MESSAGE);
    }

    @Override
    public String getTestType() {
        return getStringValue(TEST_TYPE);
    }

    @Override
    public float getMeasure() {
        return getFloatValue(MEASURE);
    }

    @Override
    public String getNormUnit() {
        return getStringValue(NORM_UNIT);
    }

    /**
     * Always null, so code using QualityCheckData must accept a null measure-success value when it
     * is given a wizard.
     */
    @Override
    public String getMeasureSuccess() {
        return null;
    }

    @Override
    public ErpIdPair getProduct() {
        return getErpIdPair(PRODUCT_ID);
    }

    @Override
    public String getTitle() {
        return getStringValue(TITLE);
    }

    /**
     * Always null rather than an empty list, so callers must check for null before iterating the
     * result.
     */
    @Override
    public List<ErpId> getLinesIds() {
        return null;
    }
}
