/*
 * Immutable holder for one forecast line built by ForecastedInfo, carrying the sale order,
 * forecasted quantity, customer name, unit name and picking. Any of these except the quantity may
 * be null.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

/**
 * This class represents forecasted info for quants in erp
 */
public class ForecastedItem {

    private final ErpIdPair saleOrder;
    private final float forecasted;
    private final String customer;
    private final String uom;
    private final ErpIdPair picking;

    public ForecastedItem(ErpIdPair saleOrder, float forecasted, String customer, String uom, ErpIdPair picking){
        this.saleOrder = saleOrder;
        this.forecasted = forecasted;
        this.customer = customer;
        this.uom = uom;
        this.picking = picking;
    }

    public ErpIdPair getSaleOrder() {
        return saleOrder;
    }

    public float getForecasted() {
        return forecasted;
    }

    public String getCustomer() {
        return customer;
    }

    public String getUom() {
        return uom;
    }

    public ErpIdPair getPicking() {
        return picking;
    }

    /**
     * Returns null when there is no picking instead of dereferencing it. For a picking built from
     * the move, only this key is set.
     */
    public ErpId getPickingId() {
        return picking != null? picking.getKey(): null;
    }

}
