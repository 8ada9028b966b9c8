/*
 * Product list read by Gson from the "products" key; the list is null when the key is missing.
 */
package com.bririzo.merp.enterprise.edd.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {

    @Expose
    @SerializedName("products")
    private List<ProductItem> products;

    public List<ProductItem> getProducts() {
        return products;
    }
}
