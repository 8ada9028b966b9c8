/*
 * Adds record-level cache operations over cached_json_data rows to ORMLite's generic Dao, keyed by
 * each row's generated integer id.
 */
package com.bririzo.merp.orm.dao.cache;

import com.j256.ormlite.dao.Dao;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;

/**
 * Cache of server answers, looked up by session, data type and (optionally) request text.
 */
public interface CachedActionDao extends Dao<CachedJsonData, Integer> {

    void createRecord(CachedJsonData recordToCache);

    /**
     * The three arguments correspond to the session_id, data_type and json_request columns of
     * CachedJsonData.
     */
    CachedJsonData findRecord(String sessionID, CachedDataType dataType, String jsonRequest);

    CachedJsonData findRecord(String sessionID, CachedDataType dataType);

    void deleteRecord(CachedJsonData recordToDelete);

    void cleanCache();
}
