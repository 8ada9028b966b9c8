/*
 * Keeps the cluster picking section of the operation type settings in step with this preference
 * screen. When the screen opens, the stored values are copied into the switches and list choices.
 * When it stops, the latest stored settings are read again and the widget states are written back
 * into them. The whole object is compared as JSON before and after, and only a real change, with
 * user-level settings in use, is saved locally and passed on through updateUserSetting.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.util.ErpPreference;

import java.util.Locale;

public class ClusterPickingSettingsFragment extends WarehouseSettingsFragment {

    @Override
    public void onStop() {
        if (operationTypeSetting != null) {
            // The settings are read afresh from preferences, so the edits below land on the latest
            // stored copy rather than on the object held since the screen opened.
            operationTypeSetting = ErpPreference.getVentorSetting(mContext);

            String code;
            String newCode;
            Gson gson = new GsonBuilder().setPrettyPrinting().create();

            // JSON taken before any widget value is applied; it is the baseline that decides below
            // whether anything changed.
            code = gson.toJson(operationTypeSetting);
            Log.d("ClusterPickingSettings", "code = " + code.length());

            clusterPickingSettings = operationTypeSetting.getClusterPickingSettings();
            // A missing cluster section is created and attached, so the widget values always have
            // an object to go into and will appear in the new JSON.
            if (clusterPickingSettings == null) {
                clusterPickingSettings = new OperationTypeSetting.ClusterPicking();
                operationTypeSetting.setClusterPicking(clusterPickingSettings);
            }

            if (clusterPickingSettings != null) {
                clusterPickingSettings = operationTypeSetting.getClusterPickingSettings();

                clusterPickingSettings.setApplyDefaultLots(applyDefaultLof.isChecked());
                clusterPickingSettings.setTransferMoreItems(enableOverFlow.isChecked());
                clusterPickingSettings.setAutocompleteTheItemQuantityField(autocompleteQty.isChecked());
                clusterPickingSettings.setShowPutInPackButton(showPutInPackButton.isChecked());
                clusterPickingSettings.setShowPrintAttachmentButton(showPrintAttachments.isChecked());
                clusterPickingSettings.setValidatePickingBatch(validatePicking.isChecked());
                // The chosen entry's display text becomes the stored value by swapping spaces for
                // underscores and lowercasing with Locale.ROOT, so an entry shown as "Ask Me"
                // would be saved as "ask_me" whatever the device locale.
                clusterPickingSettings.setBehaviorOnBackOrderCreation(askBackorder.getEntry().toString().replace(" ", "_").toLowerCase(Locale.ROOT));
                clusterPickingSettings.setBehaviorOnSplitOperation(askSplitOperation.getEntry().toString().replace(" ", "_").toLowerCase(Locale.ROOT));
                clusterPickingSettings.setAddBoxesBeforeCluster(addBoxesBeforeCluster.isChecked());
                clusterPickingSettings.setSuggestNextProductClusterPicking(suggestNextProductClusterPicking.isChecked());
                clusterPickingSettings.setMultipleBoxesForOneTransfer(multipleBoxesForOneTransfer.isChecked());
                Log.d("ClusterPickingSettings", "code2 = " + clusterPickingSettings.toString().length());
            }

            newCode = gson.toJson(operationTypeSetting);

            // Identical JSON means nothing was toggled, or everything was toggled back, so nothing
            // is written; a change is stored and sent only while user settings are enabled.
            if (!code.equals(newCode) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), newCode);
                updateUserSetting(newCode);
            }
        }
        super.onStop();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Runs the parent setup first, then reads the cluster section from whatever
        // operationTypeSetting holds at that point.
        super.onCreatePreferences(savedInstanceState, rootKey);
        if (operationTypeSetting!=null){
            clusterPickingSettings = operationTypeSetting.getClusterPickingSettings();
        }
        // With no stored cluster section the widgets keep their current states.
        if (clusterPickingSettings!=null) {
            setChecker(enableOverFlow, clusterPickingSettings.getTransferMoreItems());
            setChecker(autocompleteQty, clusterPickingSettings.getAutocompleteTheItemQuantityField());
            setChecker(showPutInPackButton, clusterPickingSettings.getShowPutInPackButton());
            setChecker(showPrintAttachments, clusterPickingSettings.getShowPrintAttachmentButton());
            setChecker(validatePicking, clusterPickingSettings.getValidatePickingBatch());
            setChecker(applyDefaultLof, clusterPickingSettings.getApplyDefaultLots());
            setChecker(addBoxesBeforeCluster, clusterPickingSettings.getAddBoxesBeforeCluster());
            setChecker(suggestNextProductClusterPicking, clusterPickingSettings.getSuggestNextProductClusterPicking());
            setChecker(multipleBoxesForOneTransfer, clusterPickingSettings.getMultipleBoxesForOneTransfer());
            setDefaultValue(askBackorder, clusterPickingSettings.getBehaviorOnBackOrderCreation(), true);
            setDefaultValue(askSplitOperation, clusterPickingSettings.getBehaviorOnSplitOperation(), false);
        }
    }
}
