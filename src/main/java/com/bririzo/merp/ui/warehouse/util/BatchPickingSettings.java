/*
 * Answers batch-picking options from a map of setting keys to values supplied at construction.
 * Boolean options go through getOrDefault, which yields false for a missing key or null value. The
 * two choice options go through getValue, which turns the stored name into a value taken from
 * paired string-array resources and falls back to "ask". Package and owner options also require
 * the matching ErpPreference tracking check.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.R;
import com.bririzo.merp.util.ErpPreference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BatchPickingSettings extends WHTransferSettings {


    /**
     * Used by getValue to load the name and value string arrays.
     */
    private final Context mContext;

    /**
     * Public and replaceable; every getter reads it at call time, so swapping the map changes
     * later answers.
     */
    public Map<String, Object> settings;

    public BatchPickingSettings(Context context, Map<String, Object> settings) {
        super(context);
        mContext = context;
        this.settings = settings;
    }

    public boolean isApplyDefaultLots() {
        return getOrDefault("apply_default_lots");
    }

    public boolean isAutomaticallyReceiveLine() {
        return getOrDefault("receive_line_automatically");
    }

    public boolean isAutocompleteQty() {
        return getOrDefault("autocomplete_qty");
    }

    public String askBackorder() {
        // getValue tests for this exact key to choose the backorder arrays; any other key gets the
        // split-operation arrays.
        return getValue("asr_backorder");
    }

    public String askSplitOperation() {
        return getValue("ask_split_operation");
    }

    public boolean isAllowChangeOfDestination() {
        return getOrDefault("allow_change_destination_key");
    }

    public boolean isChangeSourceLocation() {
        return getOrDefault("change_source_location_key");
    }

    public boolean isConfirmDestinationLocation() {
        return getOrDefault("confirm_destination_location_key");
    }

    public boolean isConfirmProduct() {
        return getOrDefault("confirm_product_key");
    }

    public boolean isConfirmSourceLocation() {
        return getOrDefault("confirm_source_location_key");
    }

    public boolean isConfirmSourcePackage() {
        return getOrDefault("confirm_source_package_key");
    }

    public boolean isPackageEnable(Context context) {
        // Both must hold; when tracking is off, && stops before the map is read.
        return ErpPreference.isTrackingPackage(context) && getOrDefault("package_button_key");
    }

    public boolean isAllowCreatingPackages(Context context) {
        // Builds on isPackageEnable, so creating packages is never allowed while the package
        // button is disabled.
        return isPackageEnable(context) && getOrDefault("create_package_button_key");
    }

    public boolean isOwnerEnable(Context context) {
        return ErpPreference.isTrackingOwner(context) && getOrDefault("owner_button_key");
    }

    public boolean isConfirmDestinationPackage() {
        return  getOrDefault("require_scan_dest_package");
    }

    public boolean isShowPrintAttachmentsInToolbar() {
        return  getOrDefault("show_print_attachments_button");
    }

    public boolean isShowPutInPackInToolbar() {
        return  getOrDefault("show_put_in_pack_button");
    }

    public boolean isEnableOverFlow() {
        return  getOrDefault("enable_over_flow_key");
    }

    public boolean isValidateInBatch() {
        return  getOrDefault("validate_picking_batch");
    }

    /**
     * Subclasses share this lookup: a missing key or null value gives false, otherwise the stored
     * Boolean.
     */
    protected boolean getOrDefault(String key) {
        Boolean bool = (Boolean) settings.get(key);
        if (settings == null || !settings.containsKey(key) || bool == null) {
            return false;
        }
        return bool;
    }

    /**
     * Builds a lower-case name to value map from two string arrays paired by index, then
     * normalizes the stored setting by turning underscores into spaces and lower-casing; for
     * example a stored "split_now" becomes "split now" and, if the names array held "Split Now",
     * returns the value at that same index.
     */
    protected String getValue(String key) {
        String stringValue = (String) settings.get(key);
        List<String> names = Arrays.asList(mContext.getResources().getStringArray(
                key.equalsIgnoreCase("asr_backorder") ? R.array.ask_backorder_names : R.array.ask_split_operations_names));
        List<String> values = Arrays.asList(mContext.getResources().getStringArray(
                key.equalsIgnoreCase("asr_backorder") ? R.array.ask_backorder_values : R.array.ask_split_operations_values));
        Map<String, String> configValues = new HashMap<>();
        for (int i = 0; i < names.size(); i++) {
            configValues.put(names.get(i).toLowerCase(Locale.ROOT), values.get(i));
        }

        // A missing key or null value gives "ask".
        if (settings == null || !settings.containsKey(key) || stringValue == null) {
            return "ask";
        }
        String configName = stringValue.replace("_", " ").toLowerCase(Locale.ROOT);

        // A name absent from the names array also gives "ask".
        if (configValues.containsKey(configName))
            return configValues.get(configName);
        else
            return "ask";
    }
}
