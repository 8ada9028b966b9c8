/*
 * Asks the server to delete the related record with the given id, rendered as the two-item command
 * 2 pair. Unlike a cut-link, this removes the record itself and not just the link.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperationType;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.Serializable;

public class OE2ManyDeleteOperation extends OE2ManyOperation implements Serializable {

  private final ErpId mModelId;

  public OE2ManyDeleteOperation(ErpId modelId) {
    super(OE2ManyOperationType.DELETE_RECORD);
    mModelId = modelId;
  }

  public ErpId getModelId() {
    return mModelId;
  }

  @Override
  public Object convertToOdooFormat() {
    return new Object[] { 2, mModelId };
  }
}
