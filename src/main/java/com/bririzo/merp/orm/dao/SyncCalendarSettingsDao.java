/*
 * ORMLite DAO for SyncCalendarSettings rows with Integer keys, with only the base operations.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.SyncCalendarSettings;

import java.sql.SQLException;

public class SyncCalendarSettingsDao extends BaseDaoImpl<SyncCalendarSettings, Integer> {

    public SyncCalendarSettingsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SyncCalendarSettings.class);
    }
}
