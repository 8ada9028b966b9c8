/*
 * Gson model for the server's banner list reply: the JSON key banners maps to mBanners, which
 * stays null when the key is absent, a case that BannerHelper.loadBanners checks for.
 */
package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holder for response for banners list from server
 */
public class BannersResponse implements Serializable {

    @SerializedName("banners")
    private ArrayList<BannerData> mBanners;

    public ArrayList<BannerData> getBanners() {
        return mBanners;
    }

    public void setBanners(ArrayList<BannerData> value) {
        this.mBanners = value;
    }

}
