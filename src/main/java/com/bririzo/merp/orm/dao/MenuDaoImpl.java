/*
 * ORMLite DAO for menu rows, whose removeMenuItem logs SQL errors instead of throwing them.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.MenuEntity;
import com.bririzo.merp.util.AnalyticsUtil;

import java.sql.SQLException;

public class MenuDaoImpl extends BaseDaoImpl<MenuEntity, Integer> implements MenuDao {

    public MenuDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, MenuEntity.class);
    }

    @Override
    public void removeMenuItem(MenuEntity item) {
        // The error is logged and swallowed, so the caller cannot tell whether the row was
        // deleted.
        try {
            delete(item);
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("MenuDao.removeMenuItem", e);
        }
    }
}
