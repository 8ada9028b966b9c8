/*
 * Builds four switches on the inherited screen, each keyed by uuid plus a WHTransferSettings key,
 * and loads them from the inventory adjustments section of the inherited operationTypeSetting,
 * creating that section when it is missing. On back, the switches are copied into the section and
 * the whole setting is serialized with Gson before and after the copy; only when the two strings
 * differ and the user-settings preference is on is the new JSON stored locally and sent through
 * updateUserSetting. onCreatePreferences must have run before onBackPressed, since the switches
 * and the section it writes to are set up there.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;

import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.R;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;

/**
 * Settings of the inventory adjustments of one location. The switches are stored under the keys
 * WHTransferSettings reads, and copied into the user's settings on back when they changed them.
 */
public class LocationInventorySettingsFragment extends BaseWarehouseSettingsFragment {
    /**
     * Created in onCreatePreferences and null until then.
     */
    private SwitchPreferenceCompat blindInventory;
    private SwitchPreferenceCompat confirmLot;
    private SwitchPreferenceCompat setQtyToZero;
    private SwitchPreferenceCompat showAllLines;

    @Override
    public boolean onBackPressed() {
        if (operationTypeSetting != null) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Both strings come from the same Gson instance, so with all four switches unchanged
            // they are equal and nothing is saved; flipping any one switch makes them differ.
            String codeBefore = gson.toJson(operationTypeSetting);
            inventoryAdjustmentsSettings.setBlindInventory(blindInventory.isChecked());
            inventoryAdjustmentsSettings.setConfirmLot(confirmLot.isChecked());
            inventoryAdjustmentsSettings.setSetQtyToZero(setQtyToZero.isChecked());
            inventoryAdjustmentsSettings.setShowAllLine(showAllLines.isChecked());
            String codeAfter = gson.toJson(operationTypeSetting);
            // With the user-settings preference off, the changes stay only in the section held in
            // memory.
            if (!codeBefore.equals(codeAfter) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), codeAfter);
                updateUserSetting(codeAfter);
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        if (operationTypeSetting != null) {
            // The section stays null when operationTypeSetting is null, and then no switch is set
            // from stored values.
            inventoryAdjustmentsSettings = operationTypeSetting.getInventoryAdjustmentsSettings();
        }
        // The defaults are the ones WHTransferSettings falls back to.
        blindInventory = createSwitch(WHTransferSettings.BLIND_INVENTORY, R.string.blind_inventory_title, R.string.blind_inventory_summary, false);
        confirmLot = createSwitch(WHTransferSettings.CONFIRM_LOT, R.string.confirm_inventory_lot_title, R.string.confirm_inventory_lot_summary, false);
        setQtyToZero = createSwitch(WHTransferSettings.SET_QTY_TO_ZERO, R.string.set_qty_to_zero_title, R.string.set_qty_to_zero_summary, true);
        showAllLines = createSwitch(WHTransferSettings.SHOW_INVENTORY_LINE, R.string.show_all_lines_title, R.string.show_all_lines_summary, true);

        // Stored user settings override the defaults.
        if (inventoryAdjustmentsSettings != null) {
            setChecker(blindInventory, inventoryAdjustmentsSettings.getBlindInventory());
            setChecker(confirmLot, inventoryAdjustmentsSettings.getConfirmLot());
            setChecker(setQtyToZero, inventoryAdjustmentsSettings.getSetQtyToZero());
            setChecker(showAllLines, inventoryAdjustmentsSettings.getShowAllLine());
        }
        // A missing section is made from the switches as shown, so going back unchanged saves nothing.
        if (operationTypeSetting != null && inventoryAdjustmentsSettings == null) {
            inventoryAdjustmentsSettings = new OperationTypeSetting.InventoryAdjustments();
            operationTypeSetting.setInventoryAdjustments(inventoryAdjustmentsSettings);
            inventoryAdjustmentsSettings.setBlindInventory(blindInventory.isChecked());
            inventoryAdjustmentsSettings.setConfirmLot(confirmLot.isChecked());
            inventoryAdjustmentsSettings.setSetQtyToZero(setQtyToZero.isChecked());
            inventoryAdjustmentsSettings.setShowAllLine(showAllLines.isChecked());
        }
        setPreferenceScreen(mScreen);
    }

    private SwitchPreferenceCompat createSwitch(String key, int title, int summary, boolean defaultValue) {
        SwitchPreferenceCompat preference = new SwitchPreferenceCompat(mContext);
        // Prefixing uuid gives each uuid its own stored value under the same WHTransferSettings
        // key; the default applies only while nothing is stored under the full key.
        preference.setKey(uuid + key);
        preference.setTitle(title);
        preference.setSummary(summary);
        preference.setDefaultValue(defaultValue);
        preference.setIconSpaceReserved(false);
        preference.setLayoutResource(R.layout.widget_preference);
        // Added to mScreen here; the screen itself is attached only once all four switches are on
        // it.
        mScreen.addPreference(preference);
        return preference;
    }
}
