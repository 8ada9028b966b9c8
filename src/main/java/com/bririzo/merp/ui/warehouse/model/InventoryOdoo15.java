/*
 * Lets the inventory screen edit counted lines of either server generation through one type. Each
 * implementation maps these getters onto its own model's fields. Extending Serializable lets
 * screens store or pass the lines in serialized form.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

import java.io.Serializable;

/**
 * A counted line as the inventory screen edits it: an inventory line before v15, a quant from v15
 * on.
 */
public interface InventoryOdoo15 extends Serializable {

    ErpId getId();

    ErpIdPair getProduct();

    ErpIdPair getUnitsOfMeasure();

    String getProductTracking();

    ErpIdPair getLocation();

    float getRealQty();

    float getTheoreticalQty();

    ErpIdPair getProductOwner();

    ErpIdPair getPackage();

    ErpIdPair getLot();
}
