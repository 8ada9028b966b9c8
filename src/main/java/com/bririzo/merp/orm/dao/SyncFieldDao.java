/*
 * DAO for the fields of each sync model; unlike the SaaS DAO, it lets SQLException reach the
 * caller.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.Dao;
import com.bririzo.merp.orm.entity.SyncFieldEntity;
import com.bririzo.merp.orm.entity.SyncModelEntity;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Field mappings of the sync models.
 */
public interface SyncFieldDao extends Dao<SyncFieldEntity, Integer> {

    Set<String> getFieldNames(SyncModelEntity model) throws SQLException;

    List<SyncFieldEntity> getSyncFields(SyncModelEntity model) throws SQLException;

    void deleteModelFields(SyncModelEntity model) throws SQLException;
}
