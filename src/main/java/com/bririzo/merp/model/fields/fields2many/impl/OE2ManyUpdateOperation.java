/*
 * Sends new field values for an existing related record, rendered as command 1 followed by the
 * record id and the record holding the values.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperationType;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.io.Serializable;
import java.util.Objects;

public class OE2ManyUpdateOperation extends OE2ManyOperation implements Serializable {

  private final ErpId mModelId;
  private final ErpRecord mModel;

  public OE2ManyUpdateOperation(ErpId modelId, ErpRecord model) {
    super(OE2ManyOperationType.UPDATE);
    mModelId = modelId;
    mModel = model;
  }

  public ErpId getModelId() {
    return mModelId;
  }

  public ErpRecord getModel() {
    return mModel;
  }

  @Override
  public Object convertToOdooFormat() {
    return new Object[] { 1, mModelId, mModel };
  }

  @Override
  public int hashCode() {
    // The hash combines both the id and the values record, and Objects.hash accepts null for
    // either.
    return Objects.hash(mModelId,mModel);
  }
}
