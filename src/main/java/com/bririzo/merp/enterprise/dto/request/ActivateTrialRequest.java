/*
 * Gson-mapped request body for a trial activation, holding the package, device id and operating
 * system under the JSON keys package, device_id and os; the no-argument constructor leaves all
 * three null for Gson to fill.
 */
package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request for activating trial endpoint.
 */
public class ActivateTrialRequest implements Serializable {

    @SerializedName("package")
    private String mPackage;

    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("os")
    private String mOS;

    public ActivateTrialRequest() {
    }

    /**
     * Stores the three values as given, with no null or format check.
     */
    public ActivateTrialRequest(String pkg, String deviceId, String os) {
        mPackage = pkg;
        mDeviceId = deviceId;
        mOS = os;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String aPackage) {
        mPackage = aPackage;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getOS() {
        return mOS;
    }

    public void setOS(String OS) {
        mOS = OS;
    }
}
