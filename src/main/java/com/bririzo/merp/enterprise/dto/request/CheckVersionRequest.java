/*
 * JSON body for the update check, sending the package name and the installed version number.
 */
package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request to check for a newer version of the app.
 */
public class CheckVersionRequest implements Serializable {

    @SerializedName("package")
    private String mPackage;

    /**
     * If setVersion is never called, this stays 0 and is sent as 0.
     */
    @SerializedName("version")
    private int mVersion;

    public void setPackage(String aPackage) {
        mPackage = aPackage;
    }

    public void setVersion(int version) {
        mVersion = version;
    }
}
