/*
 * Token-and-status pair that MerpAppBillingPreference stores per product as JSON and Gson rebuilds
 * on read.
 */
package com.bririzo.merp.billing.remote.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A purchase token of one subscription and its state on the app server.
 */
public class Assignment implements Serializable {

    @SerializedName("token")
    private String mToken;

    @SerializedName("status")
    private TokenStatus mTokenStatus;

    /**
     * Either value may be null: getTokenStatus covers a null status, while getToken returns the
     * token as stored.
     */
    public Assignment(String token, TokenStatus tokenStatus) {
        mToken = token;
        mTokenStatus = tokenStatus;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * A status the app does not know reads as UNKNOWN.
     */
    public TokenStatus getTokenStatus() {
        return mTokenStatus == null ? TokenStatus.UNKNOWN : mTokenStatus;
    }
}
