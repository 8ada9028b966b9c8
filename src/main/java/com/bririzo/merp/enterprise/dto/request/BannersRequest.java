/*
 * Gson-mapped request that names an app package under the JSON key package.
 */
package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request for banner description.
 */
public class BannersRequest implements Serializable {

    /**
     * Starts at a fixed package string, so a body built without setPackage still sends it.
     */
    @SerializedName("package")
    private String mPackage = "com.bririzo.merp.warehouse";

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String aPackage) {
        mPackage = aPackage;
    }
}
