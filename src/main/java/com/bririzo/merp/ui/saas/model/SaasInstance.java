/*
 * Unchanging value naming the SaaS instance to sign in to. SaasService builds it from a stored
 * SaasEntity and hands it to LoadHelper, and since it is Serializable it can be put into an Intent
 * or Bundle.
 */
package com.bririzo.merp.ui.saas.model;

import java.io.Serializable;

/**
 * A SaaS instance to sign in to: its server url, database, the OAuth client id the main server
 * issues tokens for, and the uuid of its stored row.
 */
public class SaasInstance implements Serializable {

    private final String mUrl;
    private final String mDatabaseName;
    private final String mClientID;
    /**
     * The stored row's uuid, the same key that SaasService uses with findByUUID for the active
     * instance.
     */
    private final String mUUID;

    public SaasInstance(String url, String databaseName, String clientID, String uuid) {
        mUrl = url;
        mDatabaseName = databaseName;
        mClientID = clientID;
        mUUID = uuid;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public String getClientID() {
        return mClientID;
    }

    public String getUUID() {
        return mUUID;
    }
}
