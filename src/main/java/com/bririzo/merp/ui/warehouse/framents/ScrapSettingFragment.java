/*
 * Adds the inherited package and owner switches to the screen only on v11 or newer and only when
 * the matching tracking preference is on, then loads them from the scrap management section of
 * operationTypeSetting, creating that section when it is missing. On back, the switches' states
 * are copied into the section, and a change in the Gson serialization with the user-settings
 * preference on stores the new JSON locally and sends it through updateUserSetting.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.util.ErpPreference;

/**
 * Settings of scrap management: whether packages and owners are asked for. Each switch is offered
 * only on v11 or newer with its tracking on.
 */
public class ScrapSettingFragment extends BaseWarehouseSettingsFragment {

    @Override
    public boolean onBackPressed() {
        // With no operationTypeSetting nothing is compared or saved, and back goes straight to the
        // base class.
        if (operationTypeSetting != null) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String codeBefore = gson.toJson(operationTypeSetting);
            // Both switches are read even when they were not added to the screen, so a hidden
            // switch still writes its state into the section.
            scrapManagementSettings.setManagePackages(packageButton.isChecked());
            scrapManagementSettings.setManageProductOwner(ownerButton.isChecked());
            String codeAfter = gson.toJson(operationTypeSetting);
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
            scrapManagementSettings = operationTypeSetting.getScrapManagementSettings();
        }
        if (ErpService.getInstance().isV11AndHigher()) {
            if (ErpPreference.isTrackingPackage(mContext)) {
                mScreen.addPreference(packageButton);
            }
            if (ErpPreference.isTrackingOwner(mContext)) {
                mScreen.addPreference(ownerButton);
            }
        }
        // setChecker runs on both switches whether or not they were added above.
        if (scrapManagementSettings != null) {
            setChecker(packageButton, scrapManagementSettings.getManagePackages());
            setChecker(ownerButton, scrapManagementSettings.getManageProductOwner());
        }
        // A missing section is made from the switches as shown, so going back unchanged saves nothing.
        if (operationTypeSetting != null && scrapManagementSettings == null) {
            scrapManagementSettings = new OperationTypeSetting.ScrapManagement();
            operationTypeSetting.setScrapManagementSettings(scrapManagementSettings);
            scrapManagementSettings.setManagePackages(packageButton.isChecked());
            scrapManagementSettings.setManageProductOwner(ownerButton.isChecked());
        }
        setPreferenceScreen(mScreen);
    }
}
