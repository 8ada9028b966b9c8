/*
 * Builds the settings screen for internal warehouse transfers and writes its choices back when the
 * user leaves. onCreatePreferences makes one switch per boolean option plus a list for whether to
 * save a transfer on exit, adds them to mScreen (some only for newer server versions or when
 * package or owner tracking is on), then sets them from the stored InternalTransfers section or
 * creates that section from the values shown. onBackPressed copies every control back into the
 * same section and compares JSON of the whole OperationTypeSetting before and after. Only when the
 * JSON differs and user settings are enabled is it stored through ErpPreference and passed to
 * updateUserSetting.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.R;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.util.ErpPreference;

import java.util.Locale;

/**
 * The switches declared here are paired with the package, create-packages and owner switches used
 * from the base class; each control maps to one setter on internalTransferSettings.
 */
public class InternalTransferSettingsFragment extends BaseWarehouseSettingsFragment {

    /**
     * Each of these controls is read back into internalTransferSettings in onBackPressed and when
     * a missing section is created, so a new option must be added to both places.
     */
    private SwitchPreferenceCompat moveMultipleItems;
    private SwitchPreferenceCompat holdSourceLocation;
    private SwitchPreferenceCompat holdDestinationLocation;
    private SwitchPreferenceCompat setAvailableSourceLocation;
    private SwitchPreferenceCompat allowMoveMore;
    private SwitchPreferenceCompat lotForLocation;
    private ListPreference askInternalTransfer;



    @Override
    public boolean onBackPressed() {
        // Without an OperationTypeSetting there is nothing to compare or save, so back is handled
        // by the base class alone.
        if (operationTypeSetting != null) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Snapshot taken before the switch values below are copied in. Comparing it with the
            // JSON at the end is the only way to tell whether anything changed, so it must stay
            // ahead of the setters.
            String json1 = gson.toJson(operationTypeSetting);
            // Only the length of the JSON is logged, not its content.
            Log.d("InternalTransferSetting","code = "+json1.length());

            // If the section is still null, the two JSON strings below come from the same
            // unchanged object, so nothing is saved.
            if (internalTransferSettings != null) {
                internalTransferSettings.setManagePackages(packageButton.isChecked());
                internalTransferSettings.setAllowCreatingNewPackages(createPackagesButton.isChecked());
                internalTransferSettings.setManageProductOwner(ownerButton.isChecked());
                internalTransferSettings.setMoveMultipleProducts(moveMultipleItems.isChecked());
                internalTransferSettings.setHoldSourceLocation(holdSourceLocation.isChecked());
                internalTransferSettings.setHoldDestinationLocation(holdDestinationLocation.isChecked());
                internalTransferSettings.setApplySourceLocation(setAvailableSourceLocation.isChecked());
                internalTransferSettings.setAllowMoveMore(allowMoveMore.isChecked());
                internalTransferSettings.setLotForLocation(lotForLocation.isChecked());
                // Stores the list's display entry, not its value; setChecker turns that text back
                // into the value form when the screen is built again.
                internalTransferSettings.setSaveTransferAfterExit(askInternalTransfer.getEntry().toString());
                Log.d("InternalTransferSetting","code2 = "+internalTransferSettings.toString().length());
            }
            String json = gson.toJson(operationTypeSetting);
            // Both conditions are needed: an unchanged JSON means no edits, and the user-settings
            // option decides whether edits are kept at all.
            if (!json1.equals(json) && ErpPreference.isUseVentorUserSettings(mContext)) {
                // The JSON is stored locally first and then sent on with updateUserSetting.
                ErpPreference.setUserVentorSetting(getContext() ,json);
                updateUserSetting(json);
            }
        }
        return super.onBackPressed();
    }



    /**
     * Builds the switches, adds them to the screen depending on server version and tracking flags,
     * then applies any stored internal-transfer settings, or makes a missing section from the
     * switches as shown.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

        super.onCreatePreferences(bundle, rootKey);


        // When operationTypeSetting is null, internalTransferSettings is not reassigned here.
        if (operationTypeSetting != null)
        internalTransferSettings = operationTypeSetting.getInternalTransfersSettings();

        moveMultipleItems = new SwitchPreferenceCompat(mContext);
        // Every key is uuid plus a fixed suffix, so stored switch states are kept apart for each
        // uuid value.
        moveMultipleItems.setKey(uuid + "move_multiple_products_key");
        moveMultipleItems.setTitle(R.string.move_multiple_items_title);
        moveMultipleItems.setSummary(R.string.move_multiple_items_description);
        // All switches start unchecked except lotForLocation, which defaults to checked.
        moveMultipleItems.setDefaultValue(false);
        moveMultipleItems.setIconSpaceReserved(false);
        moveMultipleItems.setLayoutResource(R.layout.widget_preference);
        // Each switch's change listener only records an analytics event for the new state and
        // returns true so the change is accepted.
        moveMultipleItems.setOnPreferenceChangeListener((preference, newValue) -> {
            Events.eventInternalTransferSetting((Boolean) newValue ?  "move_multiple_on" : "move_multiple_off");
            return true;
        });

        holdSourceLocation = new SwitchPreferenceCompat(mContext);
        holdSourceLocation.setKey(uuid + "hold_source_location_key");
        holdSourceLocation.setTitle(R.string.hold_source_location_title);
        holdSourceLocation.setSummary(R.string.hold_source_location_description);
        holdSourceLocation.setDefaultValue(false);
        holdSourceLocation.setIconSpaceReserved(false);
        holdSourceLocation.setLayoutResource(R.layout.widget_preference);
        holdSourceLocation.setOnPreferenceChangeListener((preference, newValue) -> {
            Events.eventInternalTransferSetting((Boolean) newValue ? "hold_source_on" : "hold_source_off");
            return true;
        });

        holdDestinationLocation = new SwitchPreferenceCompat(mContext);
        holdDestinationLocation.setKey(uuid + "hold_destination_location_key");
        holdDestinationLocation.setTitle(R.string.hold_destination_location_title);
        holdDestinationLocation.setSummary(R.string.hold_destination_location_description);
        holdDestinationLocation.setDefaultValue(false);
        holdDestinationLocation.setIconSpaceReserved(false);
        holdDestinationLocation.setLayoutResource(R.layout.widget_preference);
        holdDestinationLocation.setOnPreferenceChangeListener((preference, newValue) -> {
            // Unlike the other listeners this casts to the primitive boolean, which unboxes the
            // same Boolean value.
            Events.eventInternalTransferSetting((boolean) newValue ? "hold_destination_on" : "hold_destination_off");
            return true;
        });

        setAvailableSourceLocation = new SwitchPreferenceCompat(mContext);
        setAvailableSourceLocation.setKey(uuid + "apply_source_location_key");
        setAvailableSourceLocation.setTitle(R.string.apply_source_location_title);
        setAvailableSourceLocation.setSummary(R.string.apply_source_location_description);
        setAvailableSourceLocation.setDefaultValue(false);
        setAvailableSourceLocation.setIconSpaceReserved(false);
        setAvailableSourceLocation.setLayoutResource(R.layout.widget_preference);
        setAvailableSourceLocation.setOnPreferenceChangeListener((preference, newValue) -> {
            Events.eventInternalTransferSetting((Boolean) newValue ?  "autofill_source_on" : "autofill_source_off");
            return true;
        });

        allowMoveMore = new SwitchPreferenceCompat(mContext);
        allowMoveMore.setKey(uuid+"allow_move_more");
        allowMoveMore.setTitle(R.string.allow_move_more_title);
        allowMoveMore.setSummary(R.string.allow_move_more_description);
        allowMoveMore.setDefaultValue(false);
        allowMoveMore.setIconSpaceReserved(false);
        allowMoveMore.setLayoutResource(R.layout.widget_preference);
        allowMoveMore.setOnPreferenceChangeListener((preference, newValue) -> {
            Events.eventInternalTransferSetting((Boolean) newValue ?  "move_more_on" : "move_more_off");
            return true;
        });

        lotForLocation = new SwitchPreferenceCompat(mContext);
        lotForLocation.setKey(uuid+"lot_for_location");
        lotForLocation.setTitle(R.string.lot_for_location_title);
        lotForLocation.setSummary(R.string.lot_for_location_description);
        lotForLocation.setDefaultValue(true);
        lotForLocation.setIconSpaceReserved(false);
        lotForLocation.setLayoutResource(R.layout.widget_preference);
        lotForLocation.setOnPreferenceChangeListener((preference, newValue) -> {
            Events.eventInternalTransferSetting((Boolean) newValue ?  "lot_for_location_on" : "lot_for_location_off");
            return true;
        });

        askInternalTransfer = new ListPreference(mContext);
        askInternalTransfer.setKey(uuid + "ask_save_internal_transfer");
        askInternalTransfer.setTitle(R.string.ask_save_internal_transfer_title);
        askInternalTransfer.setSummary(R.string.ask_save_internal_transfer_summary);
        // The default is the lowercase form of the ask-every-time text, the same shape setChecker
        // produces from stored values.
        askInternalTransfer.setDefaultValue(mContext.getString(R.string.ask_every_time).toLowerCase(Locale.ROOT));
        askInternalTransfer.setDialogTitle(R.string.ask_save_internal_transfer_dialog_title);
        askInternalTransfer.setLayoutResource(R.layout.widget_preference);
        // Entries are the names shown in the dialog and entry values are what the preference
        // holds; getEntry in onBackPressed returns the name matching the current value.
        askInternalTransfer.setEntries(R.array.ask_internal_transfers_names);
        askInternalTransfer.setEntryValues(R.array.ask_internal_transfers_values);

        // Package switches appear only on version 10 and higher servers when package tracking is
        // on.
        if (ErpService.getInstance().isV10AndHigher() && ErpPreference.isTrackingPackage(getActivity())) {
            mScreen.addPreference(packageButton);
            mScreen.addPreference(createPackagesButton);

            // Creating packages is allowed only while managing packages is on; switching packages
            // off also unchecks it, so a disabled switch is never left checked.
            createPackagesButton.setEnabled(packageButton.isChecked());
            packageButton.setOnPreferenceChangeListener((preference, newValue) -> {
                createPackagesButton.setEnabled((Boolean) newValue);
                if (!((boolean) newValue))
                    createPackagesButton.setChecked(false);
                return true;
            });
        }

        // The link between moving multiple items and holding the destination applies only on
        // version 11 and higher servers.
        if (ErpService.getInstance().isV11AndHigher()) {

            // Moving multiple items rules out holding the destination location
            moveMultipleItems.setOnPreferenceClickListener(preference -> {
                // The click listener runs after the switch has toggled, so isChecked already gives
                // the new state.
                boolean checked = moveMultipleItems.isChecked();

                if (checked)
                    holdDestinationLocation.setChecked(false);

                holdDestinationLocation.setEnabled(!checked);

                return true;
            });
        }


        mScreen.addPreference(moveMultipleItems);
        mScreen.addPreference(holdSourceLocation);
        mScreen.addPreference(holdDestinationLocation);
        // Sets the starting enabled state on every server version, using the switch state at this
        // point, before the stored values are applied below.
        holdDestinationLocation.setEnabled(!moveMultipleItems.isChecked());
        mScreen.addPreference(setAvailableSourceLocation);
        mScreen.addPreference(allowMoveMore);
        mScreen.addPreference(lotForLocation);

        // The owner switch is shown only on version 11 and higher servers with owner tracking on.
        if (ErpService.getInstance().isV11AndHigher() && ErpPreference.isTrackingOwner(getActivity())) {
            mScreen.addPreference(ownerButton);
        }

        mScreen.addPreference(askInternalTransfer);

        // Stored values override the persisted or default switch states; the package and owner
        // switches are set even if they were not added to the screen.
        if (internalTransferSettings != null) {
            setChecker(moveMultipleItems, internalTransferSettings.getMoveMultipleProducts());
            setChecker(allowMoveMore, internalTransferSettings.getAllowMoveMore());
            setChecker(holdSourceLocation, internalTransferSettings.getHoldSourceLocation());
            setChecker(holdDestinationLocation, internalTransferSettings.getHoldDestinationLocation());
            setChecker(setAvailableSourceLocation, internalTransferSettings.getApplySourceLocation());
            setChecker(lotForLocation, internalTransferSettings.getLotForLocation());
            setChecker(packageButton, internalTransferSettings.getManagePackages());
            setChecker(createPackagesButton, internalTransferSettings.getAllowCreatingNewPackages());
            setChecker(ownerButton, internalTransferSettings.getManageProductOwner());
            // Uses the ListPreference overload below, which converts the stored text into the
            // list's value form.
            setChecker(askInternalTransfer, internalTransferSettings.getSaveTransferAfterExit());
        }
        // A missing section is created and attached with the values as shown, so the snapshot on
        // back holds them and only what the user changed is saved.
        if (operationTypeSetting != null && internalTransferSettings == null) {
            internalTransferSettings =  new OperationTypeSetting.InternalTransfers() ;
            operationTypeSetting.setInternalTransfers(internalTransferSettings);
            // These setters match the ones in onBackPressed; both lists must cover the same
            // controls so the before and after snapshots compare like with like.
            internalTransferSettings.setManagePackages(packageButton.isChecked());
            internalTransferSettings.setAllowCreatingNewPackages(createPackagesButton.isChecked());
            internalTransferSettings.setManageProductOwner(ownerButton.isChecked());
            internalTransferSettings.setMoveMultipleProducts(moveMultipleItems.isChecked());
            internalTransferSettings.setHoldSourceLocation(holdSourceLocation.isChecked());
            internalTransferSettings.setHoldDestinationLocation(holdDestinationLocation.isChecked());
            internalTransferSettings.setApplySourceLocation(setAvailableSourceLocation.isChecked());
            internalTransferSettings.setAllowMoveMore(allowMoveMore.isChecked());
            internalTransferSettings.setLotForLocation(lotForLocation.isChecked());
            internalTransferSettings.setSaveTransferAfterExit(askInternalTransfer.getEntry().toString());
        }
        // Runs again after stored values may have changed packageButton, so the create-packages
        // switch matches the final state.
        createPackagesButton.setEnabled(packageButton.isChecked());
        // The screen is attached only after every control has been added and set.
        setPreferenceScreen(mScreen);
    }

    // Maps a stored value such as "ask_every_time" onto the list's value format
    private void setChecker(ListPreference preference, String string) {
        // For example, a stored "Ask_Every_Time" becomes "ask every time".
        if (string != null)
            preference.setValue(string.replace("_"," ").toLowerCase(Locale.ROOT));
        else {
            // A null value falls back to the ask_every_time2 string, so the list always has a
            // selection.
            preference.setValue(mContext.getString(R.string.ask_every_time2));
        }
    }

}
