/*
 * One cached server answer with its own generated id, in the same id column as BaseEntity, though
 * it does not extend it. It is built from session, data type, request and answer, and read back
 * only as the answer.
 */
package com.bririzo.merp.orm.entity.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A server answer kept per session, data type and request text.
 */
@DatabaseTable(tableName = "cached_json_data")
public class CachedJsonData {

    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;

    @DatabaseField(columnName = "session_id")
    private String mSessionId;

    /**
     * Saved by enum constant name, ORMLite's default, so renaming a CachedDataType constant breaks
     * old rows.
     */
    @DatabaseField(columnName = "data_type")
    private CachedDataType mDataType;

    @DatabaseField(columnName = "json_request")
    private String mJsonRequest;

    @DatabaseField(columnName = "json_data")
    private String mJsonData;

    public CachedJsonData() {
    }

    public CachedJsonData(String sessionId, CachedDataType dataType, String jsonRequest, String jsonData) {
        mSessionId = sessionId;
        mDataType = dataType;
        mJsonRequest = jsonRequest;
        mJsonData = jsonData;
    }

    public String getJsonData() {
        return mJsonData;
    }
}
