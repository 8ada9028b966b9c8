/*
 * Update check answer read by Gson: the new version string, a page URL and a download link. Every
 * field carries @Expose, so it reads the same whether or not the Gson in use skips unexposed
 * fields.
 */
package com.bririzo.merp.enterprise.edd.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckVersion implements Serializable {

    @Expose
    @SerializedName("new_version")
    private String newVersion;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("download_link")
    private String downloadLink;

    public String getNewVersion() {
        return newVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
