/*
 * Shows the logged-in user's printer preferences and saves changes to that user's res.users record
 * on the server. onCreatePreferences wires the click listeners and then calls loadUser, whose
 * response fills the shared user field and refreshes the summaries and the switch. Choosing a
 * printer or label printer, or toggling the switch, writes a single field through updateSettings.
 * On success it calls loadUser again, so the screen shows what the server stored. Choosing a
 * StarShipit workstation first runs the server's onchange for that field and then saves the
 * returned printers together with the workstation. All write paths read user, so they depend on
 * the first load having completed.
 */
package com.bririzo.merp.ui.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.util.ErpPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PrinterSettingsFragment extends PreferenceFragmentCompat {
    /**
     * Holds the last loaded res.users record. It is set only in loadUser's success callback and
     * read for its id and current printer values when saving.
     */
    private User user;
    private boolean printNodeEnabled;
    private ErpRecord defPrinter;
    private ErpRecord starShipit;
    private ErpRecord shippingLabel;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_printer, rootKey);
        SwitchPreference printNodeSwitchPreference = findPreference("print_via_printnode");
        Preference printerPreference = findPreference("def_printer");
        Preference starShipitPreference = findPreference("star_shipit");
        Preference shippingLabelPreference = findPreference("shipping_label_printer");

        if(printerPreference != null) {
            // Opens a picker over printnode.printer and saves the chosen record's id to
            // printnode_printer.
            printerPreference.setOnPreferenceClickListener(preference -> {
                ModelPickerDialogFragment.newInstance("printnode.printer")
                        .setSinglePickerListener(record -> {
                            updateSettings("printnode_printer", record.getId());
                        })
                        .show(requireActivity().getSupportFragmentManager(), "Dialog");
                return true;
            });
        }

        // Uses the same printer model as the default printer but saves the choice to
        // user_label_printer.
        if(shippingLabelPreference != null) {
            shippingLabelPreference.setOnPreferenceClickListener(preference -> {
                ModelPickerDialogFragment.newInstance("printnode.printer")
                        .setSinglePickerListener(record -> {
                            updateSettings("user_label_printer", record.getId());
                        })
                        .show(requireActivity().getSupportFragmentManager(), "Dialog");
                return true;
            });
        }

        if(starShipitPreference != null) {
            starShipitPreference.setVisible(false);
            starShipitPreference.setOnPreferenceClickListener(preference -> {
                // The workstation is saved through the server onchange, not written directly, so
                // the printer fields it sets are stored in the same write.
                ModelPickerDialogFragment.newInstance("starshipit.workstation")
                        .setSinglePickerListener(record -> {
                            callOnChangeStarShipitWorkStation(record.getId());
                        })
                        .show(requireActivity().getSupportFragmentManager(), "Dialog");
                return true;
            });
        }

        if(printNodeSwitchPreference != null) {
            printNodeSwitchPreference.setOnPreferenceClickListener(preference -> {
                // The listener flips the check state back and sends the negation of that restored
                // state. The switch then shows whatever printnode_enabled loadUser reads after the
                // write succeeds.
                printNodeSwitchPreference.setChecked(!printNodeSwitchPreference.isChecked());
                updateSettings("printnode_enabled", !printNodeSwitchPreference.isChecked());
                return true;
            });
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // When changing settings is not allowed, the whole screen is disabled but the user is
        // still loaded, so the current values remain visible.
        if (preferenceScreen != null && !ErpPreference.isAllowChangingSetting(getActivity())) {
            preferenceScreen.setEnabled(false);
            Toast.makeText(getActivity(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
        }
        loadUser(null);
    }

    /**
     * A null dialog means a first load, so a new progress dialog is shown. After a write, the
     * write's dialog is passed in so one spinner covers both the update and the reload. onFinish
     * hides it either way.
     */
    private void loadUser(ProgressDialog dialog) {
        if(dialog == null) {
            dialog = DialogUtil.showProgress(R.string.progress_loading, requireContext());
        }

        // Only the session user's id is requested, which is why the success handler reads just
        // element 0 of the result.
        List<ErpId> userIds = Collections.singletonList(new ErpId(ErpService.getInstance().getSession().getUserId().longValue()));
        final ProgressDialog finalDialog = dialog;
        ErpService.getInstance().getDataService()
                .loadModelData("res.users", userIds, User.fields(User.getFields()),
                        new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        user = new User(response.getResult().get(0));
                        SwitchPreference printNodeSwitchPreference = findPreference("print_via_printnode");
                        Preference printerPreference = findPreference("def_printer");
                        Preference starShipitPreference = findPreference("star_shipit");
                        Preference shippingLabelPreference = findPreference("shipping_label_printer");

                        if(printerPreference != null) {
                            ErpIdPair defPrinter = user.getDefaultPrinter();
                            // The summary shows the display value of the id/value pair, or
                            // not_selected when the user has none.
                            printerPreference.setSummary(defPrinter != null ? defPrinter.getValue() : getString(R.string.not_selected));
                        }

                        if(starShipitPreference != null) {
                            ErpIdPair starShipit = user.getStarShipit();
                            starShipitPreference.setSummary(starShipit != null ? starShipit.getValue() : getString(R.string.not_selected));
                        }

                        if(shippingLabelPreference != null) {
                            ErpIdPair shippingLabel = user.getShippingLabelPrinter();
                            shippingLabelPreference.setSummary(shippingLabel != null ? shippingLabel.getValue() : getString(R.string.not_selected));
                        }

                        if(printNodeSwitchPreference != null) {
                            printNodeSwitchPreference.setChecked(user.getBooleanValue("printnode_enabled"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(finalDialog);
                    }
                });
    }

    /**
     * Only the given field is sent in the record. The value is an ErpId for printer fields and a
     * Boolean for printnode_enabled.
     */
    private void updateSettings(String field, Object value) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, requireContext());
        ErpRecord record = new ErpRecord();
        record.put(field, value);
        ErpService.getInstance().getDataService()
                .updateModel(record, user.getId(), "res.users",
                        new JsonResponseHandler<ErpBooleanResponse>() {
                            @Override
                            public void onSuccess(ErpBooleanResponse response) {
                                loadUser(dialog);
                            }

                            @Override
                            public void onFinish() {
                                DialogUtil.hideDialog(dialog);
                            }
                        });
    }

    /**
     * Same write-then-reload flow as updateSettings, but it takes a record prepared with several
     * fields so they are saved in one update.
     */
    private void updateSetting(ErpRecord record) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, requireContext());
        ErpService.getInstance().getDataService()
                .updateModel(record, user.getId(), "res.users",
                        new JsonResponseHandler<ErpBooleanResponse>() {
                            @Override
                            public void onSuccess(ErpBooleanResponse response) {
                                loadUser(dialog);
                            }

                            @Override
                            public void onFinish() {
                                DialogUtil.hideDialog(dialog);
                            }
                });
    }

    private void callOnChangeStarShipitWorkStation(ErpId packStationId) {
        // The cast limits this path to the v8 data service, which provides callOnChangeFunction.
        // Any other service throws ClassCastException here.
        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord changeData = new ErpRecord();
        changeData.put("starshipit_workstation_id", packStationId);
        // The current printer keys are sent with the new workstation so the onchange works from
        // the user's present values.
        changeData.put("printnode_printer", user.getDefaultPrinter().getKey());
        changeData.put("user_label_printer", user.getShippingLabelPrinter().getKey());
        HashMap<String, String> context = new HashMap<>();
        context.put("starshipit_workstation_id", "1");
        context.put("printnode_printer", "");
        context.put("user_label_printer", "");
        service.callOnChangeFunction("res.users", changeData,
                "starshipit_workstation_id", context, new HashMap<>(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        // The server's changed values are copied, and a save happens only when
                        // both printer fields come back. For each one, element 0 of the returned
                        // list is stored, and the workstation id is added so all three fields are
                        // written together. If either printer is missing, nothing is saved.
                        HashMap<String, Object> differences = new HashMap<>(response.result.getValue());
                        if(differences.get("user_label_printer") != null &&
                                differences.get("printnode_printer") != null) {
                            ErpRecord updateRecord = new ErpRecord();
                            updateRecord.put("user_label_printer", ((ArrayList<?>)differences.get("user_label_printer")).get(0));
                            updateRecord.put("printnode_printer", ((ArrayList<?>)differences.get("printnode_printer")).get(0));
                            updateRecord.put("starshipit_workstation_id", packStationId);
                            updateSetting(updateRecord);
                        }
                    }
                }
        );
    }
}
