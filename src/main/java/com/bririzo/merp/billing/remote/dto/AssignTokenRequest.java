/*
 * Gson body for assigning a purchase token: the package name, user name, token and sku, each under
 * the JSON key shown.
 */
package com.bririzo.merp.billing.remote.dto;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.billing.ProductSku;

import java.io.Serializable;

/**
 * Request to assign a Google Play purchase token to a user.
 */
public class AssignTokenRequest implements Serializable {

    /**
     * The same package name goes with every request, whatever the caller.
     */
    @SerializedName("package")
    private String mPackage = "com.bririzo.merp.warehouse";

    @SerializedName("username")
    private String mUsername;

    @SerializedName("token")
    private String mToken;

    @SerializedName("sku")
    private String mSku;

    public AssignTokenRequest(String username, String token, ProductSku product) {
        mUsername = username;
        mToken = token;
        mSku = product.sku;
    }
}
