/*
 * Supplies the subscriptions that the billing manager queries and matches purchases against.
 */
package com.bririzo.merp.billing;

import java.util.List;

/**
 * The subscriptions that one distribution of the app sells on Google Play.
 */
public interface IProductProvider {

    List<ProductSku> getProducts();
}
