/*
 * Contract for the warehouse barcode search settings, with one getter per lookup.
 * DefaultWarehouseConfig implements it using server-version checks and location filters that
 * depend on a preference.
 */
package com.bririzo.merp.ui.warehouse.config;

import com.bririzo.merp.ui.scan.model.BarcodeSettings;

public interface IWarehouseConfig {

    BarcodeSettings getInventoryLocationSettings();
    BarcodeSettings getInventoryProductOwnerSettings();
    BarcodeSettings getWarehouseProductSettings();
    BarcodeSettings getWarehouseProductMultiSettings();
    BarcodeSettings getWarehouseSourceSettings();
    BarcodeSettings getWarehouseDestinationSettings();
    /**
     * Kept apart from getPackagingType because DefaultWarehouseConfig adds a version check and an
     * extra condition here, while getPackagingType returns the settings as they are.
     */
    BarcodeSettings getWarehousePackagingTypeSettings();
    BarcodeSettings getPackagingType();
    BarcodeSettings getNameCodeSettings();
    BarcodeSettings getInfoLocationSettings();
    BarcodeSettings getWaveStockPickingSettings();
    BarcodeSettings getWaveStockPickingByNameSettings();
    BarcodeSettings getWaveStockPickingByIdSettings();
    BarcodeSettings getWaveStockPickingBySaleIdSettings();
    BarcodeSettings getLotSettings();
    BarcodeSettings getPackageSettings();
    BarcodeSettings getInvoiceSettings();
    BarcodeSettings getPackLotSettings();
    BarcodeSettings getWarehouseSaleOrderSettings();
}
