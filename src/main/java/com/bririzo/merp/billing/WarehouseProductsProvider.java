/*
 * Lists the two warehouse subscriptions, monthly then yearly, with sequences 1 and 2.
 */
package com.bririzo.merp.billing;

import java.util.Arrays;
import java.util.List;

/**
 * Subscriptions of the warehouse app.
 */
public class WarehouseProductsProvider implements IProductProvider {

    /**
     * Google Play licence key of the app, from the Play console.
     */
    public static final String PUB_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove products; every call
     * returns this same list.
     */
    private static final List<ProductSku> PRODUCTS = Arrays.asList(
            new ProductSku("merp_warehouse_monthly", "Warehouse, 1 month", 1),
            new ProductSku("merp_warehouse_yearly", "Warehouse, 1 year", 2));

    @Override
    public List<ProductSku> getProducts() {
        return PRODUCTS;
    }
}
