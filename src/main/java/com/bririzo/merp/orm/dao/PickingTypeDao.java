package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.Dao;
import com.bririzo.merp.orm.entity.cache.CachedPickingType;

/**
 * Per-account cache of PickingType records.
 */
public interface PickingTypeDao extends Dao<CachedPickingType, Integer> {
}
