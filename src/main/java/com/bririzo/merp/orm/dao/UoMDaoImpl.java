/*
 * Caches units of measure keyed by the string form of their id's data. Saving finds any row with
 * that key, deletes it, and creates a new row, so each id has at most one row. Reads unwrap the
 * cached row back into a UnitOfMeasure. Every SQLException is logged and swallowed: reads then
 * give null or the rows gathered so far.
 */
package com.bririzo.merp.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.bririzo.merp.orm.entity.cache.CachedUoM;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.util.AnalyticsUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one cached row per UoM id; saving an id again replaces its row. Failures are logged.
 */
public class UoMDaoImpl extends BaseDaoImpl<CachedUoM, Integer> implements UoMDao {

    public UoMDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CachedUoM.class);
    }

    @Override
    public void saveUoM(UnitOfMeasure uom) {
        try {
            // The key is String.valueOf of the id data; for example, data 5 is stored and looked
            // up as "5".
            CachedUoM exist = queryForFirst(queryBuilder().where()
                    .eq(CachedUoM.FIELD_ERP_ID, String.valueOf(uom.getId().getData())).prepare());
            if (exist != null) {
                delete(exist);
            }
            // The replacement is created as a new row, not an update of the old one.
            create(new CachedUoM(uom));
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("UoMDao.saveUoM", e);
        }
    }

    @Override
    public void saveAll(List<UnitOfMeasure> unitsOfMeasure) {
        // Each unit is saved on its own, so a logged failure on one does not stop the rest.
        for (UnitOfMeasure uom : unitsOfMeasure) {
            saveUoM(uom);
        }
    }

    @Override
    public UnitOfMeasure getUoM(ErpId uID) {
        try {
            // Built the same way as in saveUoM, so ids saved there are found here.
            CachedUoM cached = queryForFirst(queryBuilder().where()
                    .eq(CachedUoM.FIELD_ERP_ID, String.valueOf(uID.getData())).prepare());
            return cached != null ? cached.getUoM() : null;
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("UoMDao.getUoM", e);
            return null;
        }
    }

    @Override
    public List<UnitOfMeasure> getAll() {
        List<UnitOfMeasure> result = new ArrayList<>();
        try {
            for (CachedUoM cached : queryForAll()) {
                result.add(cached.getUoM());
            }
        } catch (SQLException e) {
            // queryForAll fails before anything is added, so a failed read returns an empty list.
            AnalyticsUtil.shared().logError("UoMDao.getAll", e);
        }
        return result;
    }
}
