/*
 * Banner text and link read by Gson; a key missing from the JSON leaves its field null.
 */
package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One banner: its text and the link it opens.
 */
public class BannerData implements Serializable {

    @SerializedName("text")
    private String mText;

    @SerializedName("url")
    private String mUrl;

    public String getText() {
        return mText;
    }

    public String getUrl() {
        return mUrl;
    }
}
