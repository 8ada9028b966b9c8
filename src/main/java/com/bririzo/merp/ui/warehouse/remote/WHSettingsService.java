/*
 * Keeps warehouse settings in one lazily created, process-wide instance: a picking-wave flag that
 * starts false, a source-required flag that starts true, and the current warehouse. The warehouse
 * is set by id and loaded asynchronously, so getWarehouse keeps returning the previous value, or
 * null, until loading completes.
 */
package com.bririzo.merp.ui.warehouse.remote;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

public class WHSettingsService {
    private boolean isManagePickingWaveEnabled;
    private boolean isSourceRequired = true;
    private Warehouse mWarehouse;
    private static WHSettingsService instance;

    private WHSettingsService() {

    }

    public static WHSettingsService getInstance() {
        if (instance == null)
            instance = new WHSettingsService();
        return instance;
    }

    public boolean isManagePickingWaveEnabled() {
        return isManagePickingWaveEnabled;
    }

    public void setIsManagePickingWaveEnabled(boolean isManagePickingWaveEnabled) {
        this.isManagePickingWaveEnabled = isManagePickingWaveEnabled;
    }

    public boolean isSourceRequired() {
        return isSourceRequired;
    }

    public void setIsSourceRequired(boolean isSourceRequired) {
        this.isSourceRequired = isSourceRequired;
    }

    public Warehouse getWarehouse() {
        return mWarehouse;
    }

    /**
     * The warehouse is assigned only in the success callback. A failed load leaves the previous
     * warehouse in place, and overlapping loads keep whichever result arrives last.
     */
    public void setWarehouse(ErpId id) {
        WarehouseService.shared().loadWarehouse(id, new WarehouseService.WarehouseLoadListener() {
            @Override
            public void warehouseLoaded(Warehouse warehouse) {
                mWarehouse = warehouse;
            }

            @Override
            public void fail() {

            }
        }, false);
    }
}
