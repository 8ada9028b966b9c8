/*
 * Settings page for packing that adds four switches to the inherited preference screen and keeps
 * them in step with the PackageManagement section of the shared operationTypeSetting.
 * onCreatePreferences builds the switches, and the stored values, when present, override the
 * defaults. On back, the switch states are written into that section. The whole setting is
 * serialized to JSON before and after, and it is saved to preferences and passed to
 * updateUserSetting only when the JSON changed and user settings are in use. The switches must
 * exist, that is onCreatePreferences must have run, before onBackPressed reads them.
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
import com.bririzo.merp.util.ErpPreference;

public class PackingSettingsFragment extends BaseWarehouseSettingsFragment {

    /**
     * Kept as fields because onBackPressed reads their checked state.
     */
    private SwitchPreferenceCompat enableOverFlow;
    private SwitchPreferenceCompat allowManualInput;
    private SwitchPreferenceCompat enableLessFlow;
    private SwitchPreferenceCompat useDefaultPackage;

    @Override
    public boolean onBackPressed() {
        if(operationTypeSetting != null) {
            Gson gsonPrettyPrinting = new GsonBuilder().setPrettyPrinting().create();
            // Snapshot of the setting taken before the switches are applied, used to detect a
            // change.
            String code = gsonPrettyPrinting.toJson(operationTypeSetting);
            Log.d("PackingSettings", "code = " + code.length());
            // A missing section is created and attached so that the switch values have a place to
            // go. Because this alone changes the JSON, the first back press with a setting that
            // had no section always counts as a change.
            if(mPackageManagementSettings == null){
                mPackageManagementSettings = new OperationTypeSetting.PackageManagement();
                operationTypeSetting.setPackageManagement(mPackageManagementSettings);
            }
            if(mPackageManagementSettings != null) {
                mPackageManagementSettings.setEnableOverFlow(enableOverFlow.isChecked());
                mPackageManagementSettings.setAllowValidateLess(enableLessFlow.isChecked());
                mPackageManagementSettings.setAllowManualEditing(allowManualInput.isChecked());
                mPackageManagementSettings.setUseDefaultPackageName(useDefaultPackage.isChecked());
                Log.d("PackingSettings", "code2 = " + mPackageManagementSettings.toString().length());
            }
            String codeUpdated = gsonPrettyPrinting.toJson(operationTypeSetting);
            // Saved only when the JSON differs and user settings are in use; otherwise the edits
            // stay only in the in-memory setting object.
            if(!code.equals(codeUpdated) && ErpPreference.isUseVentorUserSettings(mContext)){
                ErpPreference.setUserVentorSetting(getContext(), codeUpdated);
                updateUserSetting(codeUpdated);
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        if(operationTypeSetting != null) {
            mPackageManagementSettings = operationTypeSetting.getPackageManagementSettings();
        }
        enableOverFlow = new SwitchPreferenceCompat(mContext);
        // Keys are prefixed with the inherited uuid, so the same switch names are stored
        // separately for each uuid.
        enableOverFlow.setKey(uuid + "enable_over_flow_key");
        enableOverFlow.setTitle(R.string.pack_extra_items);
        // Extra items defaults to off while the other three switches default to on; the defaults
        // matter only when no stored section overrides them.
        enableOverFlow.setDefaultValue(false);
        enableOverFlow.setIconSpaceReserved(false);
        // The top, plain and bottom layouts give the four switches the look of one group, in the
        // order they are added.
        enableOverFlow.setLayoutResource(R.layout.widget_preference_top);
        enableOverFlow.setSummary(R.string.pack_extra_items_summary);

        enableLessFlow = new SwitchPreferenceCompat(mContext);
        enableLessFlow.setKey(uuid + "allow_validate_less");
        enableLessFlow.setDefaultValue(true);
        enableLessFlow.setIconSpaceReserved(false);
        enableLessFlow.setLayoutResource(R.layout.widget_preference);
        enableLessFlow.setTitle(R.string.validate_uncompleted_packing);
        enableLessFlow.setSummary(R.string.validate_uncompleted_packing_summary);

        allowManualInput = new SwitchPreferenceCompat(mContext);
        allowManualInput.setKey(uuid + "allow_manual_editing");
        allowManualInput.setDefaultValue(true);
        allowManualInput.setIconSpaceReserved(false);
        allowManualInput.setLayoutResource(R.layout.widget_preference);
        allowManualInput.setTitle(R.string.manual_correction);
        allowManualInput.setSummary(R.string.manual_correction_summary);

        useDefaultPackage = new SwitchPreferenceCompat(mContext);
        useDefaultPackage.setKey(uuid + "use_default_package_name");
        useDefaultPackage.setDefaultValue(true);
        useDefaultPackage.setIconSpaceReserved(false);
        useDefaultPackage.setLayoutResource(R.layout.widget_preference_bottom);
        useDefaultPackage.setTitle(R.string.use_default_package_name);
        useDefaultPackage.setSummary(R.string.use_default_package_name_summary);

        mScreen.addPreference(enableOverFlow);
        mScreen.addPreference(enableLessFlow);
        mScreen.addPreference(allowManualInput);
        mScreen.addPreference(useDefaultPackage);

        // Stored values are applied after the switches are added to the screen, replacing the
        // defaults.
        if(mPackageManagementSettings != null) {
            setChecker(enableOverFlow, mPackageManagementSettings.getEnableOverFlow());
            setChecker(enableLessFlow, mPackageManagementSettings.getAllowValidateLess());
            setChecker(allowManualInput, mPackageManagementSettings.getAllowManualEditing());
            setChecker(useDefaultPackage, mPackageManagementSettings.getUseDefaultPackageName());
        }

        setPreferenceScreen(mScreen);

        // When changes are not allowed the whole screen is disabled. The switches then keep their
        // loaded values, so the back press finds no change and saves nothing.
        if (mScreen != null && !ErpPreference.isAllowChangingSetting(getContext())) {
            mScreen.setEnabled(false);
            Toast.makeText(getContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
        }
    }
}
