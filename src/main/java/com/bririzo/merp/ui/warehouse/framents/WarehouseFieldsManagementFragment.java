/*
 * Adds ten switches to the base fragment's screen, each keyed by uuid plus a WHTransferSettings
 * key. Nine of them are preloaded from globalSettings, the entry of one operation type. In onStop
 * it rereads the stored setting and that type's entry by mTypeId, then writes the nine switch
 * states into the entry. The JSON before and after is compared, and when it differs and user
 * settings are on, it is stored and sent through updateUserSetting. The available-count switch is
 * neither preloaded nor written back.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;

import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;

/**
 * Which fields of the transfer screen must be scanned or may be changed, for the zone of the
 * settings screen it opens from. The switches are stored under the keys WHTransferSettings reads;
 * on stop they are copied into the operation type's settings when they changed them.
 */
public class WarehouseFieldsManagementFragment extends BaseWarehouseSettingsFragment {
    private SwitchPreferenceCompat confirmSourceLocation;
    private SwitchPreferenceCompat changeSourceLocation;
    private SwitchPreferenceCompat confirmSourcePackage;
    private SwitchPreferenceCompat confirmProduct;
    private SwitchPreferenceCompat confirmDestinationLocation;
    private SwitchPreferenceCompat changeDestinationLocation;
    private SwitchPreferenceCompat scanDestinationPackage;
    private SwitchPreferenceCompat suggestNextProduct;
    private SwitchPreferenceCompat receiveLineAutomatically;
    private SwitchPreferenceCompat showAvailableCount;

    @Override
    public void onStop() {
        // Reloading here writes the switches onto the latest stored setting rather than the copy
        // read at creation. Without an mTypeId, the existing copy is used.
        if (operationTypeSetting != null && mTypeId != null) {
            operationTypeSetting = ErpPreference.getVentorSetting(mContext);
            // If the type has no entry, globalSettings becomes null and nothing is written.
            globalSettings = operationTypeSetting != null ? operationTypeSetting.getSettingById(mTypeId) : null;
        }
        if (operationTypeSetting != null && globalSettings != null) {
            // The same Gson instance produces both strings, so only real value changes make them
            // differ.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String codeBefore = gson.toJson(operationTypeSetting);
            globalSettings.setConfirmSourceLocation(confirmSourceLocation.isChecked());
            globalSettings.setChangeSourceLocation(changeSourceLocation.isChecked());
            globalSettings.setConfirmSourcePackage(confirmSourcePackage.isChecked());
            globalSettings.setConfirmProduct(confirmProduct.isChecked());
            globalSettings.setConfirmDestinationLocation(confirmDestinationLocation.isChecked());
            globalSettings.setChangeDestinationLocation(changeDestinationLocation.isChecked());
            globalSettings.setScanDestinationPackage(scanDestinationPackage.isChecked());
            globalSettings.setShowNextProduct(suggestNextProduct.isChecked());
            globalSettings.setApplyQuantityAutomatically(receiveLineAutomatically.isChecked());
            String codeAfter = gson.toJson(operationTypeSetting);
            if (!codeBefore.equals(codeAfter) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), codeAfter);
                updateUserSetting(codeAfter);
            }
        }
        // The parent's onStop runs last, after the settings have been saved.
        super.onStop();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // The defaults are the ones WHTransferSettings falls back to.
        confirmSourceLocation = createSwitch(WHTransferSettings.CONFIRM_SOURCE_LOCATION_KEY, R.string.confirm_source_location_title, false);
        changeSourceLocation = createSwitch(WHTransferSettings.CHANGE_SOURCE_LOCATION_KEY, R.string.change_source_location_title, false);
        confirmSourcePackage = createSwitch(WHTransferSettings.CONFIRM_SOURCE_PACKAGE_KEY, R.string.confirm_source_package_title, false);
        confirmProduct = createSwitch(WHTransferSettings.CONFIRM_PRODUCT_KEY, R.string.confirm_product_title, false);
        confirmDestinationLocation = createSwitch(WHTransferSettings.CONFIRM_DESTINATION_LOCATION_KEY, R.string.confirm_destination_location_title, false);
        changeDestinationLocation = createSwitch(WHTransferSettings.ALLOW_CHANGE_DESTINATION, R.string.change_destination_location_title, true);
        scanDestinationPackage = createSwitch(WHTransferSettings.REQUIRE_SCAN_DEST_PACKAGE, R.string.scan_destination_package_title, false);
        // Suggest next product defaults to off only for the INPUT zone. It defaults to on for
        // every other zone, including a null zone, because INPUT.equals(null) is false.
        suggestNextProduct = createSwitch(WHTransferSettings.SUGGEST_NEXT_PRODUCT_KEY, R.string.suggest_next_product_title,
                !StockPickingZone.INPUT.equals(typeOfWarehouseZone));
        receiveLineAutomatically = createSwitch(WHTransferSettings.RECEIVE_LINE_AUTOMATICALLY, R.string.receive_line_automatically_title, false);
        // This value is carried only by its preference under the key; globalSettings never holds
        // it.
        showAvailableCount = createSwitch(WHTransferSettings.AVAILABLE_COUNT_KEY, R.string.show_available_count_title, true);

        // The operation type's own settings override the defaults.
        if (globalSettings != null) {
            setChecker(confirmSourceLocation, globalSettings.getConfirmSourceLocation());
            setChecker(changeSourceLocation, globalSettings.getChangeSourceLocation());
            setChecker(confirmSourcePackage, globalSettings.getConfirmSourcePackage());
            setChecker(confirmProduct, globalSettings.getConfirmProduct());
            setChecker(confirmDestinationLocation, globalSettings.getConfirmDestinationLocation());
            setChecker(changeDestinationLocation, globalSettings.getChangeDestinationLocation());
            setChecker(scanDestinationPackage, globalSettings.getScanDestinationPackage());
            setChecker(suggestNextProduct, globalSettings.getShowNextProduct());
            setChecker(receiveLineAutomatically, globalSettings.getApplyQuantityAutomatically());
        }
        // The screen is attached only after every switch exists and has been set.
        setPreferenceScreen(mScreen);
    }

    private SwitchPreferenceCompat createSwitch(String key, int title, boolean defaultValue) {
        SwitchPreferenceCompat preference = new SwitchPreferenceCompat(mContext);
        // The uuid prefix keeps these stored values apart from those of another instance with a
        // different uuid.
        preference.setKey(uuid + key);
        preference.setTitle(title);
        preference.setDefaultValue(defaultValue);
        preference.setIconSpaceReserved(false);
        preference.setLayoutResource(R.layout.widget_preference);
        mScreen.addPreference(preference);
        return preference;
    }
}
