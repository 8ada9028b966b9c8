/*
 * Holds one stored login as a user_account row, read and written through plain getters and
 * setters. Its warehouse settings are a separate warehouse_settings row that the account row
 * points to.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored login: server, database, credentials, the uuid that marks the active user, an optional
 * badge id and the account's warehouse settings. Hidden accounts are left out of lists and counts.
 */
@DatabaseTable(tableName = "user_account")
public class UserAccountEntity extends BaseEntity {

    @DatabaseField(columnName = "username")
    private String mUserName;

    @DatabaseField(columnName = "password")
    private String mPassword;

    @DatabaseField(columnName = "database")
    private String mDatabase;

    @DatabaseField(columnName = "server_uri")
    private String mServerUri;

    /**
     * Unlike the generated id, this value is set by the caller through setUUID.
     */
    @DatabaseField(columnName = "uuid")
    private String mUUID;

    @DatabaseField(columnName = "badge_id")
    private String mBadgeId;

    @DatabaseField(columnName = "hidden")
    private boolean mHidden;

    /**
     * A new settings object is stored together with the account, and loaded with it.
     */
    @DatabaseField(columnName = "wh_settings", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private WHSettingsEntity mWHSettings;

    public UserAccountEntity() {
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getDatabase() {
        return mDatabase;
    }

    public void setDatabase(String database) {
        this.mDatabase = database;
    }

    public String getServerUri() {
        return mServerUri;
    }

    public void setServerUri(String serverUri) {
        this.mServerUri = serverUri;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String uuid) {
        this.mUUID = uuid;
    }

    public String getBadgeId() {
        return mBadgeId;
    }

    public void setBadgeId(String badgeId) {
        this.mBadgeId = badgeId;
    }

    /**
     * Already loaded with the account through foreignAutoRefresh; null when the account row points
     * to no settings row.
     */
    public WHSettingsEntity getWHSettings() {
        return mWHSettings;
    }

    /**
     * Set this before the account is first created: ORMLite then inserts a settings object whose
     * id is still 0, while one that already has an id is only linked. Later changes to the
     * settings are not written by updating the account.
     */
    public void setWHSettings(WHSettingsEntity settings) {
        this.mWHSettings = settings;
    }
}
