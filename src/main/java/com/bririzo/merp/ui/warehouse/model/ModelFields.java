/*
 * Wraps an "ir.model.fields" record so callers can read the "model" field it names, and supplies a
 * converter that builds one from each fetched generic record.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class ModelFields extends ErpRecord {
    public static final String MODEL = "ir.model.fields";

    public static final String MODEL_FIELD = "model";

    public ModelFields(ErpRecord record) {
        super(record);
    }

    public String getModelField() {
        return getStringValue(MODEL_FIELD);
    }

    public static ValueHelper.ErpRecordConverter<ModelFields> converter() {
        return ModelFields::new;
    }
}
