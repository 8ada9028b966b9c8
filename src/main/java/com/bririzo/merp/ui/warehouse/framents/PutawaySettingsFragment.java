/*
 * Shows the putaway options of the current operation type setting as switches and writes changes
 * back when the user leaves. onCreatePreferences takes the putaway section from
 * operationTypeSetting, creating and attaching one if it is absent, and builds the switches from
 * it. onBackPressed serializes the whole setting to JSON before and after copying the switch
 * states into the section. It stores the new JSON and calls updateUserSetting only when the two
 * strings differ and user settings are enabled.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.R;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.util.ErpPreference;

public class PutawaySettingsFragment extends BaseWarehouseSettingsFragment {
    private SwitchPreferenceCompat setAllItems;
    private SwitchPreferenceCompat packingItem;

    @Override
    public boolean onBackPressed() {
        if (operationTypeSetting != null){
            // Both snapshots use the same Gson instance with pretty printing, so identical
            // settings give identical strings and only a real change is detected.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String updatedCode = gson.toJson(operationTypeSetting);
            Log.d("PutawaySettings", "code = " + updatedCode.length());
            if (mPutawaySettings != null){
                // packingItem is read even when it was not added to the screen; it then keeps the
                // value set in onCreatePreferences.
                mPutawaySettings.setSetAutoValidate(setAllItems.isChecked());
                mPutawaySettings.setManagePackages(packingItem.isChecked());
                Log.d("PutawaySettings", "code2 = " + mPutawaySettings.toString().length());
            }
            String newCode = gson.toJson(operationTypeSetting);
            if (!updatedCode.equals(newCode)){
                if (ErpPreference.isUseVentorUserSettings(mContext)) {
                    ErpPreference.setUserVentorSetting(getContext(), newCode);
                    updateUserSetting(newCode);
                }
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        if (operationTypeSetting != null){
            mPutawaySettings = operationTypeSetting.getPutawaySettings();
        }
        setAllItems = new SwitchPreferenceCompat(mContext);
        // Keys are prefixed with uuid, so stored switch values are kept apart per uuid.
        setAllItems.setKey(uuid + "set_auto_validate");
        setAllItems.setTitle(R.string.apply_all_items);
        setAllItems.setDefaultValue(true);
        setAllItems.setIconSpaceReserved(false);
        setAllItems.setSummary(R.string.apply_all_items_summary);
        setAllItems.setLayoutResource(R.layout.widget_preference_top);

        packingItem = new SwitchPreferenceCompat(mContext);
        packingItem.setKey(uuid + "package_button_key");
        packingItem.setTitle(R.string.packages);
        packingItem.setDefaultValue(true);
        packingItem.setIconSpaceReserved(false);
        packingItem.setLayoutResource(R.layout.widget_preference_bottom);
        packingItem.setSummary(R.string.manage_packages_description_setting);

        mScreen.addPreference(setAllItems);
        // The packages switch is shown only for server version 11 or higher with package tracking
        // enabled.
        if (ErpService.getInstance().isV11AndHigher() && ErpPreference.isTrackingPackage(mContext)){
            mScreen.addPreference(packingItem);
        }

        if (mPutawaySettings != null){
            // Switch states come from the saved putaway section when one exists; otherwise they
            // keep their stored or default values.
            setChecker(setAllItems, mPutawaySettings.getSetAutoValidate());
            setChecker(packingItem, mPutawaySettings.getManagePackages());
        }
        // A missing putaway section is created and attached with the switches as shown, so the
        // compare on back finds only what the user changed.
        if (operationTypeSetting != null && mPutawaySettings == null) {
            mPutawaySettings = new OperationTypeSetting.Putaway();
            operationTypeSetting.setPutaway(mPutawaySettings);
            mPutawaySettings.setSetAutoValidate(setAllItems.isChecked());
            mPutawaySettings.setManagePackages(packingItem.isChecked());
        }
        setPreferenceScreen(mScreen);
        // Without permission to change settings, the whole screen is disabled and a long toast
        // explains why.
        if (mScreen != null && !ErpPreference.isAllowChangingSetting(getContext())) {
            mScreen.setEnabled(false);
            Toast.makeText(getContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
        }
    }
}
