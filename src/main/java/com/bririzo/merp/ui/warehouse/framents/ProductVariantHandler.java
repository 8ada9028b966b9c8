/*
 * Response handler that attaches loaded product records to the quants referring to them and then
 * runs a follow-up callback. Each quant gets a ProductVariant built from the first product record
 * equal to its product.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

class ProductVariantHandler extends JsonResponseHandler<FormDataResponse> {
    final InfoFragment fragment;
    final List quantities;
    final Runnable runnable;

    ProductVariantHandler(InfoFragment fragment, List quantities, Runnable runnable) {
        this.fragment = fragment;
        this.quantities = quantities;
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(FormDataResponse result) {
        if (!ValueHelper.isEmpty(result.getResult())) {
            // Attach the loaded product to every quant that refers to it
            for (StockQuantity quant : (List<StockQuantity>) quantities) {
                for (ErpRecord product : result.getResult()) {
                    if (ValueHelper.eq(quant.getProduct(), product)) {
                        quant.setProductVariant(new ProductVariant(product));
                        break;
                    }
                }
            }
        }
        // Runs after matching and also when no products were loaded.
        runnable.run();
    }
}
