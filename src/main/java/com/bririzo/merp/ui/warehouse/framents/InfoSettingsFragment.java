/*
 * Adds a quant-grouping switch to the warehouse settings screen and, on back, writes its state
 * into the quick-info block of the shared operation type setting. The setting object is turned
 * into JSON before and after the switch state is copied in. Only when the two strings differ, and
 * the user-settings preference is on, is the new JSON stored locally and passed to
 * updateUserSetting.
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

public class InfoSettingsFragment extends BaseWarehouseSettingsFragment {
    private SwitchPreferenceCompat groupQuants;

    @Override
    public boolean onBackPressed() {
        // Without an operation type setting there is nothing to compare or save, so back just goes
        // through.
        if (operationTypeSetting != null) {
            // The same Gson instance makes both strings, so any text difference comes from the
            // switch value copied in between.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String codeBefore = gson.toJson(operationTypeSetting);
            Log.d("QuickInfoSettings", "code = "+codeBefore.length());
            if (quickInfoSettings != null) {
                quickInfoSettings.setGroupingQuants(groupQuants.isChecked());
                Log.d("QuickInfoSettings", "code2 = "+quickInfoSettings.toString().length());
            }

            String codeAfter = gson.toJson(operationTypeSetting);
            // An unchanged setting is not written, so pressing back without edits sends nothing.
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
            // Takes the quick-info block from the shared setting; it stays null if the setting has
            // none.
            quickInfoSettings = operationTypeSetting.getQuickInfoSettings();
        }

        groupQuants = new SwitchPreferenceCompat(mContext);
        groupQuants.setKey(uuid + "grouping_quants");
        groupQuants.setTitle(R.string.quants_grouping);
        groupQuants.setDefaultValue(true);
        groupQuants.setIconSpaceReserved(false);
        groupQuants.setLayoutResource(R.layout.widget_preference_corner_rounded_2);
        groupQuants.setSummary(R.string.quants_grouping_summary);
        mScreen.addPreference(groupQuants);

        if (quickInfoSettings != null) {
            // A stored value overrides the switch default of true.
            setChecker(groupQuants, quickInfoSettings.getGroupingQuants());
        }
        // Creates the quick-info block and attaches it with the switch as shown, so the compare on
        // back finds only what the user changed.
        if(operationTypeSetting != null && quickInfoSettings == null){
            quickInfoSettings = new OperationTypeSetting.QuickInfo();
            operationTypeSetting.setQuickInfo(quickInfoSettings);
            quickInfoSettings.setGroupingQuants(groupQuants.isChecked());
        }

        setPreferenceScreen(mScreen);

        // When settings may not be changed, the whole screen is disabled and a long toast explains
        // why.
        if(mScreen != null &&  !ErpPreference.isAllowChangingSetting(getContext())){
            mScreen.setEnabled(false);
            Toast.makeText(getContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
        }
    }

}
