/*
 * Result of the subscription check, holding one status string from the "status" key.
 */
package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckLicenseResponse implements Serializable {

    @SerializedName("status")
    private String mStatus;

    public String getStatus() {
        return mStatus;
    }
}
