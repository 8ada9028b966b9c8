/*
 * DAO for the stored menu tree, adding a delete that does not throw.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.Dao;
import com.bririzo.merp.orm.entity.MenuEntity;

/**
 * Stored menu tree.
 */
public interface MenuDao extends Dao<MenuEntity, Integer> {

    void removeMenuItem(MenuEntity item);
}
