/*
 * Typed view over an ir.model.data record, which ties a module and model name to a record id. The
 * constructors pass their data to ErpRecord, and the getters read the module, model and res_id
 * fields by their constant keys.
 */
package com.bririzo.merp.model.odoo;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.Map;

/**
 * Model for ir.model.data
 */
public class ModelData extends ErpRecord {
  public static final String MODEL = "ir.model.data";
  public static final String FIELD_MODULE = "module";
  public static final String FIELD_MODEL = "model";
  public static final String FIELD_RES_ID = "res_id";

  /**
   * Common id, name and display_name columns plus this model's own field constants.
   */
  public static final String[] FIELDS = {"id", "name", "display_name", FIELD_RES_ID, FIELD_MODULE, FIELD_MODEL};

  public ModelData() {}

  public ModelData(ErpIdPair record) {
    super(record);
  }

  public ModelData(Map<String, Object> data) {
    super(data);
  }

  public ModelData(ErpRecord record) {
    super(record);
  }

  public String getModule() {
    return getStringValue(FIELD_MODULE);
  }

  public String getModel() {
    return getStringValue(FIELD_MODEL);
  }

  /**
   * The target record's id is read through the base class's id accessor rather than as a plain
   * number.
   */
  public ErpId getResId() {
    return getErpIdValue(FIELD_RES_ID);
  }

  /**
   * Each call returns a new converter that wraps a generic record in a ModelData.
   */
  public static ValueHelper.ErpRecordConverter<ModelData> converter() {
    return new ValueHelper.ErpRecordConverter<ModelData>() {
      @Override
      public ModelData convert(final ErpRecord value) {
        return new ModelData(value);
      }
    };
  }
}
