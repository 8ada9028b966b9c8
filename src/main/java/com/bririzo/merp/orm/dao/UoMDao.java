package com.bririzo.merp.orm.dao;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;

import java.util.List;

/**
 * Local persistence of UnitOfMeasure objects keyed by ErpId. getUoM may find nothing, so callers
 * must handle an absent result.
 */
public interface UoMDao {
    /**
     * Save UoM into local DB
     * @param uom A UoM object
     */
    void saveUoM(UnitOfMeasure uom);

    /**
     * Save provided list of entities into database.
     * @param unitsOfMeasure collection of UoM
     */
    void saveAll(List<UnitOfMeasure> unitsOfMeasure);

    /**
     * Retrieve UoM object from database by uID, if such object exists in database
     * @param uID UoM id
     * @return UnitOfMeasure object, if found
     */
    UnitOfMeasure getUoM(ErpId uID);

    /**
     * Retrieves all existing records from DB
     * @return List of UnitOfMeasure objects
     */
    List<UnitOfMeasure> getAll();
}
