/*
 * Replaces the whole set of links in a to-many field with the given list of ids, rendered as
 * command 6.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperationType;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.Serializable;
import java.util.List;

public class OE2ManyReplaceLinksOperation extends OE2ManyOperation implements Serializable {

  private final List<ErpId> mModelIds;

  public OE2ManyReplaceLinksOperation(List<ErpId> modelIds) {
    super(OE2ManyOperationType.REPLACE_LINK);
    mModelIds = modelIds;
  }

  public List<ErpId> getModelIdList() {
    return mModelIds;
  }

  @Override
  public Object convertToOdooFormat() {
    // The false fills the middle slot, which this command ignores, and the list object itself
    // becomes the third item.
    return new Object[] { 6, false, mModelIds };
  }
}
