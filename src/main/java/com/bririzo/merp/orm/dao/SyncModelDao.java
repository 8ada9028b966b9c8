/*
 * DAO for sync models, looked up by sync type alone or by type and model name.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.Dao;
import com.bririzo.merp.orm.entity.SyncModelEntity;
import com.bririzo.merp.sync.SyncType;

import java.sql.SQLException;
import java.util.List;

/**
 * Sync models, looked up by sync type and server model name.
 */
public interface SyncModelDao extends Dao<SyncModelEntity, Integer> {

    SyncModelEntity getSyncModel(SyncType type, String model) throws SQLException;

    List<SyncModelEntity> getSyncModels(SyncType type) throws SQLException;

    void deleteModel(SyncModelEntity model) throws SQLException;
}
