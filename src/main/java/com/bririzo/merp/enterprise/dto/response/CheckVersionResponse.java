/*
 * Update check answer read by Gson: a required flag and release notes.
 */
package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the update check: whether the update is required and its release notes.
 */
public class CheckVersionResponse implements Serializable {

    /**
     * Gson leaves this false when the JSON has no "required" key.
     */
    @SerializedName("required")
    private boolean mRequired;

    @SerializedName("notes")
    private String mNotes;

    public boolean isRequired() {
        return mRequired;
    }

    public String getNotes() {
        return mNotes;
    }
}
