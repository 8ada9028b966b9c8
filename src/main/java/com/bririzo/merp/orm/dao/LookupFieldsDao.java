/*
 * ORMLite DAO for LookupField rows with Integer keys, with only the base operations.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.LookupField;

import java.sql.SQLException;

public class LookupFieldsDao extends BaseDaoImpl<LookupField, Integer> {

    public LookupFieldsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, LookupField.class);
    }
}
