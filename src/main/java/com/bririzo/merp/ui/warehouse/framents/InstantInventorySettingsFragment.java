/*
 * Adds the instant-inventory switches to the warehouse settings screen and, on back, writes their
 * states into the instant-inventory block of the shared operation type setting. The setting object
 * is turned into JSON before and after copying the switches in. Only a changed result, with the
 * user-settings preference on, is stored locally and passed to updateUserSetting. Each of the four
 * switches created here logs an analytics event when toggled. The package switch also controls
 * whether the create-packages switch can be used.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;

import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.R;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.util.ErpPreference;

public class InstantInventorySettingsFragment extends BaseWarehouseSettingsFragment {
    /**
     * Four switches built in onCreatePreferences; packageButton, ownerButton and
     * createPackagesButton come from the base class.
     */
    private SwitchPreferenceCompat holdLocation;
    private SwitchPreferenceCompat autoFillLocation;
    private SwitchPreferenceCompat lotForLocation;
    private SwitchPreferenceCompat startInventoryWithZero;


    @Override
    public boolean onBackPressed() {
        if (operationTypeSetting != null) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String codeBefore = gson.toJson(operationTypeSetting);
            Log.d("InstantInventorySetting", "code = "+codeBefore.length());
            // Copies all seven switch states into the block; if the block is missing, no switch
            // value is saved.
            if (instantInventorySettings != null) {
                instantInventorySettings.setHoldInventoryLocation(holdLocation.isChecked());
                instantInventorySettings.setAutoFillInventoryLocation(autoFillLocation.isChecked());
                instantInventorySettings.setLotForLocation(lotForLocation.isChecked());
                instantInventorySettings.setManagePackages(packageButton.isChecked());
                instantInventorySettings.setManageProductOwner(ownerButton.isChecked());
                // The switch named startInventoryWithZero backs the StartInventoryWithOne field
                // and uses the start_inventory_with_one key.
                instantInventorySettings.setStartInventoryWithOne(startInventoryWithZero.isChecked());
                instantInventorySettings.setAllowCreatingNewPackages(createPackagesButton.isChecked());
                Log.d("InstantInventorySetting", "code2 = "+instantInventorySettings.toString().length());
            }

            String codeAfter = gson.toJson(operationTypeSetting);
            // Saved only when the JSON really changed and the user-settings preference is on.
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
            // Takes the instant-inventory block from the shared setting; it stays null if the
            // setting has none.
            instantInventorySettings = operationTypeSetting.getInstantInventorySettings();
        }

        if (packageButton != null) {
            packageButton.setSummary(R.string.manage_packages_description_setting_inventory);
            // Turning packages off disables create-packages and unchecks it, so new packages can't
            // be allowed without package management. Returning true accepts the change.
            packageButton.setOnPreferenceChangeListener((preference, newValue) -> {
                createPackagesButton.setEnabled((Boolean) newValue);
                if (!((Boolean) newValue)) {
                    createPackagesButton.setChecked(false);
                }
                return true;
            });
        }
        if (ownerButton != null) {
            ownerButton.setSummary(R.string.manage_product_owner_description_inventory);
        }
        holdLocation = new SwitchPreferenceCompat(mContext);
        holdLocation.setKey(uuid + "hold_inventory_location");
        holdLocation.setTitle(R.string.hold_inventory_location_title);
        holdLocation.setSummary(R.string.hold_source_inventory_description);
        holdLocation.setDefaultValue(false);
        holdLocation.setIconSpaceReserved(false);
        holdLocation.setLayoutResource(R.layout.widget_preference);
        // Logs an on or off event for the new value; returning true lets the switch change.
        holdLocation.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean turnOn = (boolean)newValue;
            Events.eventInstantInventorySetting(turnOn? "hold_location_on" : "hold_location_off");
            return true;
        });


        autoFillLocation = new SwitchPreferenceCompat(mContext);
        autoFillLocation.setKey(uuid + "auto_fill_inventory_location");
        autoFillLocation.setTitle(R.string.autofill_location_description);
        autoFillLocation.setSummary(R.string.apply_source_location_description);
        autoFillLocation.setDefaultValue(false);
        autoFillLocation.setIconSpaceReserved(false);
        autoFillLocation.setLayoutResource(R.layout.widget_preference);
        autoFillLocation.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean turnOn = (boolean)newValue;
            Events.eventInstantInventorySetting(turnOn? "auto_fill_location_on" : "auto_fill_location_off");
            return true;
        });

        lotForLocation = new SwitchPreferenceCompat(mContext);
        lotForLocation.setKey(uuid + "lot_for_location");
        lotForLocation.setTitle(R.string.lot_for_location_title_ii);
        lotForLocation.setSummary(R.string.lot_for_location_description_ii);
        lotForLocation.setDefaultValue(false);
        lotForLocation.setIconSpaceReserved(false);
        lotForLocation.setLayoutResource(R.layout.widget_preference);
        lotForLocation.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean turnOn = (boolean)newValue;
            Events.eventInstantInventorySetting(turnOn? "lot_for_location_on" : "lot_for_location_off");
            return true;
        });

        startInventoryWithZero = new SwitchPreferenceCompat(mContext);
        startInventoryWithZero.setKey(uuid + "start_inventory_with_one");
        startInventoryWithZero.setTitle(R.string.start_inventory_with_one_title);
        startInventoryWithZero.setSummary(R.string.start_inventory_with_one_description);
        startInventoryWithZero.setDefaultValue(false);
        startInventoryWithZero.setIconSpaceReserved(false);
        startInventoryWithZero.setLayoutResource(R.layout.widget_preference);
        startInventoryWithZero.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean turnOn = (boolean)newValue;
            Events.eventInstantInventorySetting(turnOn? "start_inventory_with_zero_on" : "start_inventory_with_zero_off");
            return true;
        });

        // The screen shows preferences in the order they are added here.
        mScreen.addPreference(holdLocation);
        mScreen.addPreference(autoFillLocation);
        mScreen.addPreference(lotForLocation);
        mScreen.addPreference(startInventoryWithZero);
        // Owner and package switches are added only on V11 and higher, and each only when its
        // tracking preference is on.
        if (ErpService.getInstance().isV11AndHigher()){
            if (ErpPreference.isTrackingOwner(mContext)) {
                mScreen.addPreference(ownerButton);
            }
            if (ErpPreference.isTrackingPackage(mContext)) {
                mScreen.addPreference(packageButton);
                mScreen.addPreference(createPackagesButton);
            }
        }
        if (instantInventorySettings != null){
            // Stored values override each switch default of false.
            setChecker(holdLocation, instantInventorySettings.getHoldInventoryLocation());
            setChecker(autoFillLocation, instantInventorySettings.getAutoFillInventoryLocation());
            setChecker(lotForLocation, instantInventorySettings.getLotForLocation());
            setChecker(packageButton, instantInventorySettings.getManagePackages());
            setChecker(ownerButton, instantInventorySettings.getManageProductOwner());
            setChecker(startInventoryWithZero, instantInventorySettings.getStartInventoryWithOne());
            setChecker(createPackagesButton, instantInventorySettings.getAllowCreatingNewPackages());
        }
        // Creates the instant-inventory block and attaches it with the switches as shown, so the
        // compare on back finds only what the user changed.
        if(operationTypeSetting != null && instantInventorySettings == null){
            instantInventorySettings = new OperationTypeSetting.InstantInventory();
            operationTypeSetting.setInstantInventory(instantInventorySettings);
            instantInventorySettings.setHoldInventoryLocation(holdLocation.isChecked());
            instantInventorySettings.setAutoFillInventoryLocation(autoFillLocation.isChecked());
            instantInventorySettings.setLotForLocation(lotForLocation.isChecked());
            instantInventorySettings.setManagePackages(packageButton.isChecked());
            instantInventorySettings.setManageProductOwner(ownerButton.isChecked());
            instantInventorySettings.setStartInventoryWithOne(startInventoryWithZero.isChecked());
            instantInventorySettings.setAllowCreatingNewPackages(createPackagesButton.isChecked());
        }
        //So you can't check this preference when manage_packages is not checked "createPackagesButton"
        createPackagesButton.setEnabled(packageButton.isChecked());
        // The screen is set only after all switches are added, checked and enabled as needed.
        setPreferenceScreen(mScreen);
    }

}
