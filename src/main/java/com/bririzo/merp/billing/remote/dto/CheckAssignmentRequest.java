/*
 * Gson body asking the server for a token's state, sending the fixed package name, the token and
 * the product's sku.
 */
package com.bririzo.merp.billing.remote.dto;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.billing.ProductSku;

import java.io.Serializable;

/**
 * Request for the state of a Google Play purchase token.
 */
public class CheckAssignmentRequest implements Serializable {

    @SerializedName("package")
    private String mPackage = "com.bririzo.merp.warehouse";

    @SerializedName("token")
    private String mToken;

    @SerializedName("sku")
    private String mSku;

    /**
     * Only the sku is kept from the product.
     */
    public CheckAssignmentRequest(String token, ProductSku product) {
        mToken = token;
        mSku = product.sku;
    }
}
