/*
 * Holds the access token, scope and expiry read from a token ErpRecord. Each value is read once in
 * the constructor and is never changed afterwards.
 */
package com.bririzo.merp.ui.saas.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.io.Serializable;

/**
 * The OAuth token that the main server issued for a SaaS instance.
 */
public class SaasInfo implements Serializable {

    private final String mAccessToken;
    private final String mScope;
    private final long mExpireTime;

    public SaasInfo(ErpRecord token) {
        mAccessToken = token.getStringValue("access_token");
        mScope = token.getStringValue("scope");
        // The expires_in value is kept as given. Nothing here turns it into a point in time.
        mExpireTime = token.getLongValue("expires_in");
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getScope() {
        return mScope;
    }

    public long getExpireTime() {
        return mExpireTime;
    }
}
