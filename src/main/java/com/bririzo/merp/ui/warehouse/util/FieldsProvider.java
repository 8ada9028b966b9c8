/*
 * Keeps a process-wide table mapping server model names to the field names the app wants from each
 * model, and stores in default SharedPreferences which of those fields the server actually
 * reported. init must run before getInstance, which throws otherwise. The table is built lazily on
 * first use, and its version-dependent entries follow the ErpService check made at that moment.
 * processFields intersects the server's field list with each model's wanted fields and saves one
 * string set per model name; getFields, isContainsField and removeField then read and edit those
 * saved sets, and clear deletes them.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.ModelFields;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.MrpWorkorder;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductTemplate;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrder;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrderLine;
import com.bririzo.merp.ui.warehouse.model.QualityCheck;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrderLine;
import com.bririzo.merp.ui.warehouse.model.ScrapOrder;
import com.bririzo.merp.ui.warehouse.model.ShippingMethods;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FieldsProvider {
    /**
     * Set once by init and never replaced; getInstance throws until it is set.
     */
    private static FieldsProvider INSTANCE;

    private static final String TAG = FieldsProvider.class.getSimpleName();

    /**
     * Model name to wanted field names; null until createRecords runs, and rebuilt whenever
     * createRecords is called directly.
     */
    private Map<String, String[]> records;

    /**
     * Holds one string set per model name, keyed by the same names as records.
     */
    private final SharedPreferences preferences;

    public static FieldsProvider getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("FieldsProvider is not initialized");
        }
        return INSTANCE;
    }

    /**
     * Private so that instances come only from init.
     */
    private FieldsProvider(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Rebuilds the whole table; the two version checks are evaluated at this call, so the set of
     * registered models reflects the server version ErpService reports now.
     */
    public void createRecords() {
        records = new HashMap<>();
        records.put("stock.warehouse", Warehouse.FIELDS);
        records.put("stock.location", StockLocation.FIELDS);
        records.put("stock.picking.type", StockPickingType.FIELDS);
        records.put("stock.picking", StockPicking.FIELDS_V11);
        records.put("product.product", ProductVariant.FIELDS);
        records.put("uom.uom", UnitOfMeasure.FIELDS);
        records.put("stock.move.line", PackOperation.FIELDS);
        records.put("stock.move", StockMove.FIELDS);
        records.put("sale.order", SaleOrder.FIELDS);
        records.put("purchase.order", PurchaseOrder.FIELDS);
        records.put("sale.order.line", SaleOrderLine.FIELDS);
        records.put("purchase.order.line", PurchaseOrderLine.FIELDS);
        records.put(StockPickingWave.getModel(), StockPickingWave.FIELDS);
        records.put("stock.quant", StockQuantity.FIELDS);
        records.put(StockProductionLot.getModel(), StockProductionLot.FIELDS);
        records.put("res.partner", Customer.FIELDS);
        records.put("stock.package_level", StockPackageLevel.FIELDS);
        records.put("stock.quant.package", StockQuantPackage.FIELDS);
        records.put("res.users", User.FIELDS);
        records.put("product.packaging", ProductPackaging.FIELDS);
        // On version 15 and higher "stock.package.type" is added with ProductPackaging's V15 list,
        // while "product.packaging" stays registered in every case.
        if (ErpService.getInstance().isV15AndHigher())
            records.put("stock.package.type", ProductPackaging.FIELDS_V15);
        records.put("quality.check", QualityCheck.FIELDS);
        records.put("mrp.production", MrpProducation.FIELDS);
        records.put("mrp.workorder", MrpWorkorder.FIELDS);
        records.put("product.template", ProductTemplate.FIELDS);
        records.put("stock.scrap", ScrapOrder.FIELDS);
        // Below version 15 the inventory models are registered; from 15 on they are left out, so
        // getModels and clear skip them.
        if (!ErpService.getInstance().isV15AndHigher()) {
            records.put("stock.inventory", Inventory.FIELDS);
            records.put("stock.inventory.line", InventoryLine.FIELDS);
        }
        records.put("product.barcode.multi", ProductBarcodeMulti.FIELDS);
        records.put("delivery.carrier", ShippingMethods.FIELDS);
    }

    /**
     * A second call only logs and keeps the first instance, so its context is ignored.
     */
    public static void init(Context context) {
        if (INSTANCE != null) {
            Log.d(TAG, "FieldsProvider already initialized");
            return;
        }
        INSTANCE = new FieldsProvider(context);
    }


    /**
     * Builds the table on first use; the returned set is a view backed by the map.
     */
    public Set<Map.Entry<String, String[]>> getRecords() {
        if (records == null) {
            createRecords();
        }
        return records.entrySet();
    }

    /**
     * Order follows HashMap iteration, not the order of registration.
     */
    public List<String> getModels() {
        List<String> models = new ArrayList<>();
        for(Map.Entry<String, String[]> entry : getRecords()) {
            models.add(entry.getKey());
        }
        return models;
    }

    /**
     * For each registered model, keeps the names of reported fields whose model matches the key
     * and whose name is in that model's wanted list, then saves that set over any earlier one; a
     * model with no matches is saved as an empty set. Example: if data holds stock.move fields "a"
     * and "b" and StockMove.FIELDS lists only "a", the saved set for "stock.move" is {"a"}.
     */
    public void processFields(List<ModelFields> data) {
        for(Map.Entry<String, String[]> entry : getRecords()) {
            Set<String> values = new HashSet<>();
            for(ModelFields field : data) {
                List<String> fields = new ArrayList<>();
                Collections.addAll(fields, entry.getValue());
                if (entry.getKey().equals(field.getModelField()) && fields.contains(field.getName()))
                    values.add(field.getName());
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            preferences.edit().putStringSet(entry.getKey(), values).apply();
        }

        // Below version 15, "inventory_quantity" is dropped from the saved stock.quant set even
        // when the server reported it.
        if (!ErpService.getInstance().isV15AndHigher())
            removeField("stock.quant", "inventory_quantity");
    }

    public void storeFields(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }

    /**
     * A key with nothing stored gives an empty array.
     */
    public String[] getFields(String key) {
        return getFieldsSet(key).toArray(new String[0]);
    }

    /**
     * A key never stored yields a new empty set.
     */
    public Set<String> getFieldsSet(String key) {
        return preferences.getStringSet(key, new HashSet<>());
    }

    /**
     * True only when the model is registered and a set has been saved for it, so it stays false
     * until processFields or storeFields has run for that key.
     */
    public boolean isContains(String key) {
        if (records == null)
            createRecords();

        return records.containsKey(key) && preferences.contains(key);
    }

    /**
     * False for any unregistered or never-stored model, whatever fieldName is.
     */
    public boolean isContainsField(String key, String fieldName) {
        if (isContains(key)) {
            List<String> fields = new ArrayList<>();
            Collections.addAll(fields, getFields(key));
            return fields.contains(fieldName);
        }
        return false;
    }

    /**
     * Does nothing unless the field is currently stored for a registered model; otherwise saves
     * the set without it.
     */
    public void removeField(String key, String fieldName) {
        if (isContainsField(key, fieldName)) {
            Set<String> fields = getFieldsSet(key);
            fields.remove(fieldName);
            storeFields(key, fields);
        }
    }

    /**
     * Removes saved sets only for models in the current table; keys stored through storeFields
     * that are not registered stay.
     */
    public void clear() {
        for(Map.Entry<String, String[]> entry : getRecords()) {
            if (entry.getKey() == null)
                continue;

            preferences.edit().remove(entry.getKey()).apply();
        }
    }
}
