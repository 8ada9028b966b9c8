/*
 * JSON body for the licence activation call; Gson writes each field under its SerializedName key.
 */
package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request to activate a subscription key on this device.
 */
public class ActivateLicenseRequest implements Serializable {

    @SerializedName("package")
    private String mPackage;

    @SerializedName("key")
    private String mKey;

    @SerializedName("os")
    private String mOS;

    @SerializedName("purchase_info")
    private String mPurchaseInfo;

    @SerializedName("os_version")
    private String mOSVersion;

    @SerializedName("device_id")
    private String mDeviceId;

    /**
     * Every argument is a String, so swapped arguments still compile and are sent under the wrong
     * keys.
     */
    public ActivateLicenseRequest(String pkg, String key, String os, String purchaseInfo, String osVersion, String deviceId) {
        mPackage = pkg;
        mKey = key;
        mOS = os;
        mPurchaseInfo = purchaseInfo;
        mOSVersion = osVersion;
        mDeviceId = deviceId;
    }
}
