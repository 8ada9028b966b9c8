/*
 * Response handler that copies a sale order's shipping partner onto a picking, then updates the
 * packing toolbar and loads that picking's lines into the list.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.util.ValueHelper;

class PackingFragmentSaleOrderHandler extends JsonResponseHandler<FormDataResponse> {

    final PackingFragment outer;
    final StockPicking stockPicking;

    PackingFragmentSaleOrderHandler(PackingFragment outer, StockPicking stockPicking) {
        this.outer = outer;
        this.stockPicking = stockPicking;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onSuccess(FormDataResponse response) {
        // An empty response skips the copy but still shows the picking and loads its lines.
        if (!ValueHelper.isEmpty(response.getResult())) {
            SaleOrder result = new SaleOrder(response.getResult().get(0));
            stockPicking.put("partner_shipping_id", result.getPartnerShippingId());
        }
        outer.setPackData(stockPicking);
        // Lines go straight to setAdapter, without the move, product and quant enrichment.
        outer.loadPackOperations(stockPicking.getId(), ops -> outer.setAdapter(ops));
    }

}
