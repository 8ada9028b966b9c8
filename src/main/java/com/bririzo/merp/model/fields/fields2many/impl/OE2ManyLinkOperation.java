/*
 * Links an existing related record to the owning record by its id, rendered as the two-item
 * command 4 pair. Only the id is sent, never any record data.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperationType;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.Serializable;

public class OE2ManyLinkOperation extends OE2ManyOperation implements Serializable {

  private final ErpId mModelId;

  public OE2ManyLinkOperation(ErpId modelId) {
    super(OE2ManyOperationType.CREATE_LINK);
    mModelId = modelId;
  }

  public ErpId getModelId() {
    return mModelId;
  }

  @Override
  public Object convertToOdooFormat() {
    return new Object[] { 4, mModelId };
  }
}
