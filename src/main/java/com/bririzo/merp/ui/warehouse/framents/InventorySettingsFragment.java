/*
 * Inventory version of the warehouse settings screen. It gives the package and owner buttons
 * inventory wording and adds them only when isV11AndHigher is true.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;

public class InventorySettingsFragment extends BaseWarehouseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        if (packageButton != null) {
            packageButton.setSummary(R.string.manage_packages_description_setting_inventory);
        }
        if (ownerButton != null) {
            ownerButton.setSummary(R.string.manage_product_owner_description_inventory);
        }

        if (ErpService.getInstance().isV11AndHigher()) {
            mScreen.addPreference(packageButton);
            mScreen.addPreference(ownerButton);
        }

        // Runs last, so the buttons added above are on the screen that is set.
        setPreferenceScreen(mScreen);
    }
}
