/*
 * Adds batch picking options to WarehouseSettingsFragment's preference widgets.
 * onCreatePreferences fills the widgets from the stored batch picking section. onStop re-reads the
 * stored settings, writes the widget values into that section, and compares the JSON from before
 * and after. The result is stored and sent as the user setting only when something changed and
 * user settings are enabled.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.util.ErpPreference;

import java.util.Locale;

public class PickingWaveSettingsFragment extends WarehouseSettingsFragment {

    @Override
    public void onStop() {
        // Does nothing when the base class loaded no operation type setting.
        if (operationTypeSetting != null) {
            // Re-reads the stored setting so the edits apply to the latest saved copy.
            operationTypeSetting = ErpPreference.getVentorSetting(mContext);
            Gson gSon = new GsonBuilder().setPrettyPrinting().create();
            // A JSON snapshot taken before the edits. It is compared with code4 below to detect
            // changes.
            String code = gSon.toJson(operationTypeSetting);
            Log.d("PickingWaveSettings", "code = " + code.length());

            pickingWaveSettings = operationTypeSetting.getBatchPickingSettings();
            // Creates and attaches a missing batch picking section, so the edits below end up
            // inside operationTypeSetting.
            if (pickingWaveSettings == null) {
                pickingWaveSettings = new OperationTypeSetting.BatchPicking();
                operationTypeSetting.setBatchPicking(pickingWaveSettings);
            }
            if (pickingWaveSettings != null) {
                pickingWaveSettings = operationTypeSetting.getBatchPickingSettings();
                pickingWaveSettings.setApplyDefaultLots(applyDefaultLof.isChecked());
                pickingWaveSettings.setTransferMoreItems(enableOverFlow.isChecked());
                pickingWaveSettings.setAutocompleteTheItemQuantityField(autocompleteQty.isChecked());
                pickingWaveSettings.setShowPutInPackButton(showPutInPackButton.isChecked());
                pickingWaveSettings.setShowPrintAttachmentButton(showPrintAttachments.isChecked());
                pickingWaveSettings.setValidatePickingBatch(validatePicking.isChecked());
                // Stores the entry label in snake case. For example, the label "Ask Me" becomes
                // "ask_me".
                pickingWaveSettings.setBehaviorOnBackOrderCreation(
                        askBackorder.getEntry().toString().replace(" ", "_")
                                .toLowerCase(Locale.ROOT));
                pickingWaveSettings.setBehaviorOnSplitOperation(askSplitOperation.getEntry().toString()
                        .replace(" ", "_")
                        .toLowerCase(Locale.ROOT));

                Log.d("PickingWaveSettings", "code2 = " + pickingWaveSettings.toString().length());
            }
            String code4 = gSon.toJson(operationTypeSetting);
            // Saves locally and sends the update only when the serialized settings changed and
            // user settings are enabled.
            if (!code.equals(code4) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), code4);
                updateUserSetting(code4);
            }
        }
        // Runs after the save, so the parent's stop logic sees the updated fields.
        super.onStop();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        if (operationTypeSetting != null) {
            pickingWaveSettings = operationTypeSetting.getBatchPickingSettings();
        }

        // Without a stored batch picking section, the widgets keep the defaults set by the base
        // class.
        if (pickingWaveSettings != null) {
            setChecker(enableOverFlow, pickingWaveSettings.getTransferMoreItems());
            setChecker(autocompleteQty, pickingWaveSettings.getAutocompleteTheItemQuantityField());
            setChecker(showPutInPackButton, pickingWaveSettings.getShowPutInPackButton());
            setChecker(showPrintAttachments, pickingWaveSettings.getShowPrintAttachmentButton());
            setChecker(validatePicking, pickingWaveSettings.getValidatePickingBatch());
            setChecker(applyDefaultLof, pickingWaveSettings.getApplyDefaultLots());
            setDefaultValue(askBackorder, pickingWaveSettings.getBehaviorOnBackOrderCreation(), true);
            setDefaultValue(askSplitOperation, pickingWaveSettings.getBehaviorOnSplitOperation(), false);
        }

    }
}
