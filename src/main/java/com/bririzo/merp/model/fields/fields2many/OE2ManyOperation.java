/*
 * Base for operations on to-many fields: each subclass passes its operation type to this
 * constructor and builds its own server value in convertToOdooFormat.
 */
package com.bririzo.merp.model.fields.fields2many;

import java.io.Serializable;

public abstract class OE2ManyOperation implements Serializable {

  private OE2ManyOperationType mOperationType;

  protected OE2ManyOperation(OE2ManyOperationType operationType) {
    mOperationType = operationType;
  }

  public abstract Object convertToOdooFormat();
}
