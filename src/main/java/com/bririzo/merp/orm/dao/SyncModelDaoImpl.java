/*
 * ORMLite DAO for sync model rows. Lookups filter on the type column, and on the model column as
 * well when one model is asked for. SQL errors propagate to the caller.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.SyncModelEntity;
import com.bririzo.merp.sync.SyncType;

import java.sql.SQLException;
import java.util.List;

public class SyncModelDaoImpl extends BaseDaoImpl<SyncModelEntity, Integer> implements SyncModelDao {

    public SyncModelDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SyncModelEntity.class);
    }

    @Override
    public SyncModelEntity getSyncModel(SyncType type, String model) throws SQLException {
        // Both type and model must match; the first such row is returned, or null when there is
        // none.
        return queryForFirst(queryBuilder().where().eq(SyncModelEntity.FIELD_TYPE, type)
                .and().eq(SyncModelEntity.FIELD_MODEL, model).prepare());
    }

    @Override
    public List<SyncModelEntity> getSyncModels(SyncType type) throws SQLException {
        return queryForEq(SyncModelEntity.FIELD_TYPE, type);
    }

    @Override
    public void deleteModel(SyncModelEntity model) throws SQLException {
        // Deletes this model row only; its field rows are removed by
        // SyncFieldDao.deleteModelFields.
        delete(model);
    }
}
