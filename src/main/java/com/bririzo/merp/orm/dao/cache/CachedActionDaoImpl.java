/*
 * Keeps cached JSON data keyed by session, data type and, optionally, the request text. Records
 * are added, looked up, removed one at a time or cleared all at once. Errors are reported to the
 * analytics helper and never reach callers.
 */
package com.bririzo.merp.orm.dao.cache;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.util.AnalyticsUtil;

import java.sql.SQLException;

public class CachedActionDaoImpl extends BaseDaoImpl<CachedJsonData, Integer> implements CachedActionDao {

    public CachedActionDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CachedJsonData.class);
    }

    @Override
    public void createRecord(CachedJsonData recordToCache) {
        try {
            // A failed insert is only reported, so the caller cannot tell that the record was not
            // cached.
            create(recordToCache);
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("CachedActionDao.createRecord", e);
        }
    }

    @Override
    public CachedJsonData findRecord(String sessionID, CachedDataType dataType, String jsonRequest) {
        // Returns the first record matching session, type and exact request text, or null. It
        // catches Throwable, so any runtime error also yields null.
        CachedJsonData cache = null;

        try {
            QueryBuilder<CachedJsonData, Integer> qBuilder = queryBuilder();
            qBuilder.where().eq("session_id", sessionID).and()
                    .eq("data_type", dataType).and()
                    .eq("json_request", jsonRequest);

            cache = queryForFirst(qBuilder.prepare());
        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("CachedActionDao.findRecord", e);
        }

        return cache;
    }

    @Override
    public CachedJsonData findRecord(String sessionID, CachedDataType dataType) {
        // Without the request text, any one record for the session and type may come back when
        // several exist, since only the first is taken.
        CachedJsonData cache = null;

        try {
            QueryBuilder<CachedJsonData, Integer> qBuilder = queryBuilder();
            qBuilder.where().eq("session_id", sessionID).and()
                    .eq("data_type", dataType);

            cache = queryForFirst(qBuilder.prepare());
        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("CachedActionDao.findRecord", e);
        }

        return cache;
    }

    @Override
    public void deleteRecord(CachedJsonData recordToDelete) {
        try {
            delete(recordToDelete);
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("CachedActionDao.deleteRecord", e);
        }
    }

    @Override
    public void cleanCache() {
        try {
            // The delete builder has no where clause, so every cached record of every session is
            // removed. The logged number is the count of rows deleted.
            DeleteBuilder<CachedJsonData, Integer> dBuilder = deleteBuilder();
            int delete = delete(dBuilder.prepare());
            Log.d("mERP", "Cleaning db cache, deleted " + delete + " cache records.");
        } catch (Exception e) {
            AnalyticsUtil.shared().logError("CachedActionDao.cleanCache", e);
        }
    }
}
