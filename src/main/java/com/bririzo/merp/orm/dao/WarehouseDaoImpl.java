/*
 * ORMLite DAO for cached_warehouse rows: BaseDaoImpl supplies every create, query and delete
 * operation, and the constructor only binds CachedWarehouse with its Integer key.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.cache.CachedWarehouse;

import java.sql.SQLException;

public class WarehouseDaoImpl extends BaseDaoImpl<CachedWarehouse, Integer> implements WarehouseDao {

    public WarehouseDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CachedWarehouse.class);
    }
}
