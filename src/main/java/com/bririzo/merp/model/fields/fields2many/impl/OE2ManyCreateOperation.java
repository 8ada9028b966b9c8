/*
 * Wraps a record to be created inside a to-many field and renders it as the Odoo create command.
 * Equality and hashing depend only on the wrapped record, so two create operations for equal
 * records count as duplicates in sets and maps.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperationType;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.io.Serializable;
import java.util.Objects;

public class OE2ManyCreateOperation extends OE2ManyOperation implements Serializable {

  private final ErpRecord mModel;

  public OE2ManyCreateOperation(ErpRecord model) {
    super(OE2ManyOperationType.CREATE);
    mModel = model;
  }

  public ErpRecord getModel() {
    return mModel;
  }

  @Override
  public Object convertToOdooFormat() {
    // Command code 0 means create, and the middle 0 is a placeholder in the id slot.
    return new Object[] { 0, 0, mModel };
  }

  @Override
  public int hashCode() {
    // A null record hashes to 0, which matches equals treating two null records as equal.
    return mModel != null ? mModel.hashCode() : 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OE2ManyCreateOperation that = (OE2ManyCreateOperation) o;
    return Objects.equals(mModel, that.mModel);
  }
}
