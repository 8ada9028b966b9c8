package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model for Record Attachment.
 */
public class Attachment implements Serializable {

    /** Attachment "id" field response tag.*/
    @SerializedName("id")
    private long mId;

    /** Attachment "filename" field response tag.*/
    @SerializedName("filename")
    private String mFileName;

// -------------------------- GETTERS AND SETTERS --------------------------

    public long getId() {
        // Returns 0 when the response carried no "id" tag, because the primitive field keeps its
        // default.
        return mId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setFileName(String value) {
        this.mFileName = value;
    }

}
