/*
 * Asks the server to remove the link between the owning record and the given id without deleting
 * the linked record. It is rendered as the two-item command 3 pair.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperationType;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.Serializable;

public class OE2ManyCutLinkOperation extends OE2ManyOperation implements Serializable {

  private final ErpId mModelId;

  public OE2ManyCutLinkOperation(ErpId modelId) {
    super(OE2ManyOperationType.CUT_LINK);
    mModelId = modelId;
  }

  public ErpId getModelId() {
    return mModelId;
  }

  @Override
  public Object convertToOdooFormat() {
    return new Object[] { 3, mModelId };
  }
}
