/*
 * Server reply to a token assignment, carrying only the token's new status.
 */
package com.bririzo.merp.billing.remote.dto;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.billing.remote.model.TokenStatus;

import java.io.Serializable;

public class AssignTokenResponse implements Serializable {

    @SerializedName("status")
    private TokenStatus mStatus;

    /**
     * Null when the reply has no status, or one Gson cannot map.
     */
    public TokenStatus getStatus() {
        return mStatus;
    }
}
