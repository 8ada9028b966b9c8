/*
 * Immutable value for one Play subscription; purchases and product details are matched on sku
 * alone.
 */
package com.bririzo.merp.billing;

/**
 * A Google Play subscription that the app sells: its product id, the title shown in the list and
 * its place in that list.
 */
public class ProductSku {

    /**
     * ProductSku defines no equals or hashCode, so maps keyed by it, as in queryProducts, match by
     * instance.
     */
    public final String sku;
    public final String skuTitle;
    public final int sequence;

    public ProductSku(String sku, String skuTitle, int sequence) {
        this.sku = sku;
        this.skuTitle = skuTitle;
        this.sequence = sequence;
    }
}
