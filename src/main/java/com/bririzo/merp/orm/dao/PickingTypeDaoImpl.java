/*
 * ORMLite implementation of PickingTypeDao for cached picking types, with Integer keys.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.cache.CachedPickingType;

import java.sql.SQLException;

public class PickingTypeDaoImpl extends BaseDaoImpl<CachedPickingType, Integer> implements PickingTypeDao {

    public PickingTypeDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CachedPickingType.class);
    }
}
