/*
 * ORMLite DAO for SaaS instance rows. Every method catches SQLException and logs it to analytics,
 * so callers never see an exception. After a failure, a lookup gives null or an empty list,
 * storeSaas still returns its argument, and deleteInstances returns quietly.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.SaasEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.util.AnalyticsUtil;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Failures are logged: lookups then give null or an empty list.
 */
public class SaasDaoImpl extends BaseDaoImpl<SaasEntity, Integer> implements SaasDao {

    public SaasDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SaasEntity.class);
    }

    @Override
    public SaasEntity storeSaas(SaasEntity saas) {
        try {
            // createOrUpdate inserts the row, or updates it when its id already exists.
            createOrUpdate(saas);
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("SaasDao.storeSaas", e);
        }
        // The argument is returned even when saving failed, so the return value does not show
        // whether it was stored.
        return saas;
    }

    @Override
    public List<SaasEntity> findSaasInstances(UserAccountEntity userAccount) {
        try {
            // Matches rows whose user account column equals the given account.
            return queryForEq(SaasEntity.FIELD_USER_ACCOUNT, userAccount);
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("SaasDao.findSaasInstances", e);
            // An empty list on failure, which looks the same as an account with no instances.
            return Collections.emptyList();
        }
    }

    @Override
    public SaasEntity findByUUID(String uuid) {
        try {
            // Takes the first row with this UUID, or null when there is none.
            return queryForFirst(queryBuilder().where().eq(SaasEntity.FIELD_UUID, uuid).prepare());
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("SaasDao.findByUUID", e);
            return null;
        }
    }

    @Override
    public void deleteInstances(SaasEntity... instances) {
        try {
            // The varargs are wrapped in a list so that all the rows go in one delete call.
            delete(Arrays.asList(instances));
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("SaasDao.deleteInstances", e);
        }
    }
}
