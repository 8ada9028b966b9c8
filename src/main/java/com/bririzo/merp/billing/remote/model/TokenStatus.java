/*
 * Token states on the app server. The serialised names equal the constant names, so Gson maps the
 * server's strings directly.
 */
package com.bririzo.merp.billing.remote.model;

import com.google.gson.annotations.SerializedName;

/**
 * State of a Google Play purchase token on the app server.
 */
public enum TokenStatus {
    /** bought, not yet assigned to a device */
    @SerializedName("AVAILABLE") AVAILABLE,
    /** assigned to this device */
    @SerializedName("ASSIGNED") ASSIGNED,
    /** assigned to another device */
    @SerializedName("USED") USED,
    @SerializedName("INVALID") INVALID,
    /**
     * Assignment also reports UNKNOWN when its status is missing.
     */
    @SerializedName("UNKNOWN") UNKNOWN
}
