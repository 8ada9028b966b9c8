package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.Dao;
import com.bririzo.merp.orm.entity.cache.CachedWarehouse;

/**
 * Per-account cache of Warehouse records.
 */
public interface WarehouseDao extends Dao<CachedWarehouse, Integer> {
}
