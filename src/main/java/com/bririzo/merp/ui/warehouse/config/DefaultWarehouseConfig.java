/*
 * Supplies the barcode search settings for the warehouse screens. Each is a BarcodeSettings with
 * an UNKNOWN barcode type, pipe-separated field names and, for some, an OEDomain filter. Getters
 * pick between variants by asking the ErpService singleton which server version is connected, so
 * that choice is made on every call, while the settings objects are built once per instance.
 * Location filters come from the activate_search_in_external_location_key preference, which is
 * read during field initialization, so a change to it reaches only instances created afterwards.
 */
package com.bririzo.merp.ui.warehouse.config;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.warehouse.util.LocationType;

public class DefaultWarehouseConfig implements IWarehouseConfig{
    /**
     * These initializers call getLocationTypeForSearch, which reads preferences through
     * ErpService's application, so ErpService must already hold an application when an instance is
     * created. The V9 info variant matches barcode where the other matches loc_barcode.
     */
    protected BarcodeSettings mInfoLocationV9Settings = new BarcodeSettings(BarcodeType.UNKNOWN, "barcode|name", OEDomain.create(getLocationTypeForSearch()));
    protected BarcodeSettings mInfoLocationSettings = new BarcodeSettings(BarcodeType.UNKNOWN, "loc_barcode|name", OEDomain.create(getLocationTypeForSearch()));

    /**
     * Inventory location settings carry no usage filter, unlike the info locations.
     */
    protected BarcodeSettings mInventoryLocationSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"loc_barcode|name");
    protected BarcodeSettings mInventoryLocationV9Settings = new BarcodeSettings(BarcodeType.UNKNOWN,"barcode|name");
    protected BarcodeSettings mInventoryProductOwnerSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"name");
    /**
     * Three product owner variants are chosen by getInventoryProductOwnerSettings: name only,
     * barcode|name|ref, and name|ref.
     */
    protected BarcodeSettings mInventoryProductOwnerSettingsV11 = new BarcodeSettings(BarcodeType.UNKNOWN,"barcode|name|ref");
    protected BarcodeSettings mInventoryProductOwnerSettingsV13 = new BarcodeSettings(BarcodeType.UNKNOWN,"name|ref");
    protected BarcodeSettings mWarehouseProductSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"default_code|ean13|name");
    protected BarcodeSettings mWarehouseProductV9Settings = new BarcodeSettings(BarcodeType.UNKNOWN,"default_code|barcode|name");
    /**
     * Both multi variants hold the same field list, so getWarehouseProductMultiSettings searches
     * the same fields whatever the version check returns.
     */
    protected BarcodeSettings mWarehouseProductMultiSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"default_code|barcode|name|barcode_ids.name");
    protected BarcodeSettings mWarehouseProductMultiV9Settings = new BarcodeSettings(BarcodeType.UNKNOWN,"default_code|barcode|name|barcode_ids.name");
    /**
     * Only the V9 source settings carry the location usage filter. The non-V9 source settings and
     * both destination settings search without one.
     */
    protected BarcodeSettings mWarehouseSourceV9Settings = new BarcodeSettings(BarcodeType.UNKNOWN,"name|barcode", OEDomain.create(getLocationTypeForSearch()));
    protected BarcodeSettings mWarehouseSourceSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"name|loc_barcode");
    protected BarcodeSettings mWarehouseDestinationV9Settings = new BarcodeSettings(BarcodeType.UNKNOWN,"name|barcode");
    protected BarcodeSettings mWarehouseDestinationSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"name|loc_barcode");
    protected BarcodeSettings mWarehouseLotSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"name");
    /**
     * Packages are filtered on location_id.usage from getLocationTypeForSearchQuants, not on usage
     * directly.
     */
    protected BarcodeSettings mWarehousePackageSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"name", OEDomain.create(getLocationTypeForSearchQuants()));
    protected BarcodeSettings mWarehousePackLotSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"lot_id");
    protected BarcodeSettings mWaveStockPickingByNameSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"name");
    protected BarcodeSettings mWaveStockPickingSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"origin");
    protected BarcodeSettings mWaveStockPickingByIdSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"id");
    protected BarcodeSettings mWaveStockPickingBySaleIdSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"sale_id");
    protected BarcodeSettings mPackagingTypeSettings = new BarcodeSettings(BarcodeType.UNKNOWN, "name|barcode");
    protected BarcodeSettings mNameCodeSettings = new BarcodeSettings(BarcodeType.UNKNOWN, "name|code");
    protected BarcodeSettings mInvoiceSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"name|display_name");
    protected BarcodeSettings mWarehouseSaleOrderSettings = new BarcodeSettings(BarcodeType.UNKNOWN,"name");

    /**
     * The returned factory ignores its context and builds a new instance on each call, so each
     * instance reads the location preference again.
     */
    public static IWarehouseConfigFactory creator() {
        return new IWarehouseConfigFactory() {
            @Override
            public IWarehouseConfig config(Context context) {
                return new DefaultWarehouseConfig();
            }
        };
    }

    @Override
    public BarcodeSettings getInventoryLocationSettings() {
        return ErpService.getInstance().isV9Warehouse()
                ? mInventoryLocationV9Settings
                : mInventoryLocationSettings;
    }

    @Override
    public BarcodeSettings getInventoryProductOwnerSettings() {
        // isV13 is tested before isV11AndHigher, so a server reporting both gets name|ref. Below
        // V11 only name is matched.
        return ErpService.getInstance().isV13()
                ? mInventoryProductOwnerSettingsV13
                : ErpService.getInstance().isV11AndHigher()
                ? mInventoryProductOwnerSettingsV11
                : mInventoryProductOwnerSettings;
    }

    @Override
    public BarcodeSettings getWarehouseProductSettings() {
        return ErpService.getInstance().isV9Warehouse()
                ? mWarehouseProductV9Settings
                : mWarehouseProductSettings;
    }
    @Override
    public BarcodeSettings getWarehouseProductMultiSettings() {
        return ErpService.getInstance().isV9Warehouse()
                ? mWarehouseProductMultiV9Settings
                : mWarehouseProductMultiSettings;
    }

    @Override
    public BarcodeSettings getWarehouseSourceSettings() {
        return ErpService.getInstance().isV9Warehouse()
                ? mWarehouseSourceV9Settings
                : mWarehouseSourceSettings;
    }

    @Override
    public BarcodeSettings getWarehouseDestinationSettings() {
        return ErpService.getInstance().isV9Warehouse()
                ? mWarehouseDestinationV9Settings
                : mWarehouseDestinationSettings;
    }

    @Override
    public BarcodeSettings getWarehousePackagingTypeSettings() {
        // On V11 and higher, a product_id != false condition is added to the packaging settings'
        // domain before they are returned. Older servers fall back to mWarehouseLotSettings, which
        // matches by name only.
        if (ErpService.getInstance().isV11AndHigher()) {
            mPackagingTypeSettings.getDomain().add(OEDomain.neq("product_id", false));
            return mPackagingTypeSettings;
        } else {
            return mWarehouseLotSettings;
        }
    }

    /**
     * Returns the packaging settings directly, without the version check and without adding the
     * product_id condition itself.
     */
    @Override
    public BarcodeSettings getPackagingType() {
        return mPackagingTypeSettings;
    }

    @Override
    public BarcodeSettings getNameCodeSettings() {
        return mNameCodeSettings;
    }

    @Override
    public BarcodeSettings getInfoLocationSettings() {
        return ErpService.getInstance().isV9Warehouse()
                ? mInfoLocationV9Settings
                : mInfoLocationSettings;
    }

    @Override
    public BarcodeSettings getWaveStockPickingSettings() {
        return mWaveStockPickingSettings;
    }

    @Override
    public BarcodeSettings getWaveStockPickingByNameSettings(){
        return mWaveStockPickingByNameSettings;
    }

    @Override
    public BarcodeSettings getWaveStockPickingByIdSettings(){
        return mWaveStockPickingByIdSettings;
    }

    @Override
    public BarcodeSettings getWaveStockPickingBySaleIdSettings(){
        return mWaveStockPickingBySaleIdSettings;
    }


    @Override
    public BarcodeSettings getLotSettings() {
        return  mWarehouseLotSettings;
    }

    @Override
    public BarcodeSettings getPackageSettings() {
        return  mWarehousePackageSettings;
    }

    @Override
    public BarcodeSettings getInvoiceSettings() { return  mInvoiceSettings; }

    @Override
    public BarcodeSettings getPackLotSettings() { return mWarehousePackLotSettings; }

    @Override
    public BarcodeSettings getWarehouseSaleOrderSettings() {
        return mWarehouseSaleOrderSettings;
    }

    /**
     * With the external-search preference on, any location whose usage is not view qualifies;
     * otherwise only internal locations do. The filter goes through location_id because it applies
     * to records that point at a location, as in mWarehousePackageSettings.
     */
    public static Object[] getLocationTypeForSearchQuants(){
        if (PreferenceManager.getDefaultSharedPreferences(ErpService.getInstance().getApplication())
                .getBoolean("activate_search_in_external_location_key", false)){
            return  OEDomain.neq("location_id.usage", LocationType.VIEW.getValue());
        } else {
            return OEDomain.eq("location_id.usage", LocationType.INTERNAL.getValue());
        }
    }

    /**
     * Applies the same preference rule as getLocationTypeForSearchQuants, but on the usage field
     * itself, for settings that search locations directly.
     */
    private static Object[] getLocationTypeForSearch(){
        if(PreferenceManager.getDefaultSharedPreferences(
                ErpService.getInstance().getApplication())
                .getBoolean("activate_search_in_external_location_key", false)){
            return OEDomain.neq("usage", LocationType.VIEW.getValue());
        } else {
            return OEDomain.eq("usage", LocationType.INTERNAL.getValue());
        }
    }

}
