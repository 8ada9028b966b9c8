/*
 * JSON body for key deactivation, sending the package name and the key under "package" and "key".
 */
package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request to release a subscription key from this device.
 */
public class DeactivateRequest implements Serializable {

    @SerializedName("package")
    private String mPackage;

    @SerializedName("key")
    private String mKey;

    public DeactivateRequest(String pkg, String key) {
        mPackage = pkg;
        mKey = key;
    }
}
