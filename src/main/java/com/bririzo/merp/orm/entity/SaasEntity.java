/*
 * Stores one SaaS instance linked to the account that reaches it. Only that link has a setter,
 * while ORMLite fills host, database, client id and uuid from the row.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A SaaS instance (host, database, OAuth client id) reached through a stored user account.
 */
@DatabaseTable(tableName = "saas_instance")
public class SaasEntity extends BaseEntity {
    /**
     * Public column names, so queries can filter by account or by uuid without repeating the
     * strings.
     */
    public static final String FIELD_USER_ACCOUNT = "user_account";
    public static final String FIELD_UUID = "uuid";

    /**
     * Only the account's id is loaded with the instance.
     */
    @DatabaseField(columnName = FIELD_USER_ACCOUNT, foreign = true)
    private UserAccountEntity mUserAccount;

    @DatabaseField(columnName = "host")
    private String mHost;

    @DatabaseField(columnName = "database")
    private String mDatabase;

    @DatabaseField(columnName = "client_id")
    private String mClientId;

    @DatabaseField(columnName = FIELD_UUID)
    private String mUUID;

    public SaasEntity() {
    }

    public void setUserAccount(UserAccountEntity userAccount) {
        this.mUserAccount = userAccount;
    }

    public String getHost() {
        return mHost;
    }

    public String getDatabase() {
        return mDatabase;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getUUID() {
        return mUUID;
    }
}
