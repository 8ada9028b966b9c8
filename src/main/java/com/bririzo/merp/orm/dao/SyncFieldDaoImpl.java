/*
 * ORMLite DAO for the field rows of a sync model, each row linked to its model. getFieldNames
 * builds on getSyncFields. deleteModelFields removes all of a model's rows with one DELETE
 * statement and does not load them first. SQL errors propagate to the caller.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.SyncFieldEntity;
import com.bririzo.merp.orm.entity.SyncModelEntity;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncFieldDaoImpl extends BaseDaoImpl<SyncFieldEntity, Integer> implements SyncFieldDao {

    public SyncFieldDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SyncFieldEntity.class);
    }

    @Override
    public Set<String> getFieldNames(SyncModelEntity model) throws SQLException {
        // A set, so duplicate field names collapse to one and row order is lost.
        Set<String> names = new HashSet<>();
        for (SyncFieldEntity field : getSyncFields(model)) {
            names.add(field.getFieldName());
        }
        return names;
    }

    @Override
    public List<SyncFieldEntity> getSyncFields(SyncModelEntity model) throws SQLException {
        return queryForEq(SyncFieldEntity.FIELD_MODEL, model);
    }

    @Override
    public void deleteModelFields(SyncModelEntity model) throws SQLException {
        DeleteBuilder<SyncFieldEntity, Integer> builder = deleteBuilder();
        // The model is matched on the foreign column, so every field of that model goes in one
        // statement.
        builder.where().eq(SyncFieldEntity.FIELD_MODEL, model);
        builder.delete();
    }
}
