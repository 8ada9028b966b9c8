/*
 * Builds a preference screen of warehouse options for one operation type, fills it from the loaded
 * settings object, and writes the chosen values back when the fragment stops. onCreatePreferences
 * creates each preference, adds only those that fit the current zone, server version, tracking
 * flags and picking type, then copies the stored values in. onStop reloads the setting tree,
 * copies switch and list states onto the entry for mTypeId, and compares JSON taken before and
 * after the copy to decide whether to save. A click listener and onViewCreated keep the add-boxes
 * and multiple-boxes switches from both being on at once.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.ErpPreference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class WarehouseSettingsFragment extends BaseWarehouseSettingsFragment {

    protected SwitchPreferenceCompat applyDefaultLof;
    protected SwitchPreferenceCompat enableOverFlow;
    protected SwitchPreferenceCompat suggestNextProductClusterPicking;
    protected SwitchPreferenceCompat checkShippingInformation;
    protected SwitchPreferenceCompat autocompleteQty;
    protected SwitchPreferenceCompat showPrintAttachments;
    protected SwitchPreferenceCompat addBoxesBeforeCluster;
    protected SwitchPreferenceCompat multipleBoxesForOneTransfer;
    protected SwitchPreferenceCompat showPutInPackButton;
    protected ListPreference askBackorder;
    protected ListPreference askSplitOperation;
    protected SwitchPreferenceCompat validatePicking;
    private SwitchPreferenceCompat blindReception;
    /**
     * Picking type passed in the arguments under STOCK_PICKING_TYPE; stays null when the argument
     * is absent, which hides blind reception and disables the default-lots switch.
     */
    private StockPickingType mType;

    @Override
    public void onStop() {
        // Nothing is saved unless both setting objects were loaded; super.onStop still runs either
        // way.
        if (operationTypeSetting != null && globalSettings != null){
            // Reloads the tree from preferences and looks up the entry for mTypeId inside it, so
            // the edits below land in the object that is serialized again. If mTypeId is null,
            // globalSettings still points at the old object, both JSON strings match, and nothing
            // is saved.
            operationTypeSetting = ErpPreference.getVentorSetting(mContext);
            if(mTypeId!= null && operationTypeSetting != null) {
                globalSettings = operationTypeSetting.getSettingById(mTypeId);
            }
            // This snapshot is taken before any setter runs, so comparing it with displayValue
            // shows whether any preference changed a stored value.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String code = gson.toJson(operationTypeSetting);
            Log.d("SettingsFragment",  "code = " + code.length());
            globalSettings.setApplyDefaultLots(applyDefaultLof.isChecked());
            globalSettings.setTransferMoreItems(enableOverFlow.isChecked());
            globalSettings.setAutocompleteTheItemQuantityField(autocompleteQty.isChecked());
            globalSettings.setShowPutInPackButton(showPutInPackButton.isChecked());
            globalSettings.setShowPrintAttachmentButton(showPrintAttachments.isChecked());
            globalSettings.setCheckShippingInformation(checkShippingInformation.isChecked());
            // Stores the display label, not the entry value, with spaces turned into underscores
            // and lowercased. For example, a label "Do Not Create" is stored as "do_not_create".
            // setDefaultValue reverses this when the screen is filled.
            globalSettings.setBehaviorOnBackOrderCreation(askBackorder.getEntry().toString().replace(" ", "_").toLowerCase(Locale.ROOT));
            globalSettings.setBehaviorOnSplitOperation(askSplitOperation.getEntry().toString().replace(" ", "_").toLowerCase(Locale.ROOT));
            globalSettings.setHideQtyToReceive(blindReception.isChecked());
            Log.d("SettingsFragment",  "code2 = " + globalSettings.toString().length());
            String displayValue = gson.toJson(operationTypeSetting);
            // Saves only when the JSON differs and user settings are in use; the same string goes
            // both to local preferences and to updateUserSetting.
            if (!code.equals(displayValue) && ErpPreference.isUseVentorUserSettings(mContext)) {
                ErpPreference.setUserVentorSetting(getContext(), displayValue);
                updateUserSetting(displayValue);
            }
        }
        super.onStop();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        super.onCreatePreferences(bundle, rootKey);
        // Reads the serializable argument only when it exists, so mType keeps its previous value
        // otherwise.
        if(getArguments() != null && getArguments().getSerializable("STOCK_PICKING_TYPE") != null) {
            mType = (StockPickingType) getArguments().getSerializable("STOCK_PICKING_TYPE");
        }
        // Entry that opens WarehouseFieldsManagementFragment; it is added to the screen before any
        // switch, so it is always listed first.
        Preference preference = new Preference(mContext);
        preference.setFragment(WarehouseFieldsManagementFragment.class.getCanonicalName());
        preference.setKey("fields_management_fragment");
        preference.setTitle(R.string.fields_management_title);
        preference.setSummary(R.string.fields_management_summary);
        preference.setLayoutResource(R.layout.widget_preference);
        preference.setWidgetLayoutResource(R.layout.arrow_widget);

        applyDefaultLof = new SwitchPreferenceCompat(mContext);
        // Each key gets the uuid prefix, so the value persisted for a preference is stored under
        // that prefix and not under the bare name.
        applyDefaultLof.setKey(uuid+"apply_default_lots");
        applyDefaultLof.setTitle(R.string.apply_default_lots);
        applyDefaultLof.setSummary(R.string.apply_default_lots_summary);
        applyDefaultLof.setIconSpaceReserved(false);
        applyDefaultLof.setLayoutResource(R.layout.widget_preference);

        enableOverFlow = new SwitchPreferenceCompat(mContext);
        enableOverFlow.setKey(uuid+"enable_over_flow_key");
        enableOverFlow.setTitle(R.string.enable_over_flow);
        enableOverFlow.setSummary(R.string.enable_over_flow_summary);
        enableOverFlow.setIconSpaceReserved(false);
        enableOverFlow.setLayoutResource(R.layout.widget_preference);

        suggestNextProductClusterPicking = new SwitchPreferenceCompat(mContext);
        suggestNextProductClusterPicking.setKey(uuid+"suggest_next_product_cluster_picking_key");
        suggestNextProductClusterPicking.setTitle(R.string.blind_cluster_picking);
        suggestNextProductClusterPicking.setSummary(R.string.suggest_next_pick_cluster_pick_summary);
        suggestNextProductClusterPicking.setIconSpaceReserved(false);
        suggestNextProductClusterPicking.setLayoutResource(R.layout.widget_preference);

        checkShippingInformation = new SwitchPreferenceCompat(mContext);
        checkShippingInformation.setKey(uuid + "check_shipping_information");
        checkShippingInformation.setDefaultValue(false);
        checkShippingInformation.setTitle(R.string.check_shipping_information);
        checkShippingInformation.setSummary(R.string.check_shipping_information_description);
        checkShippingInformation.setIconSpaceReserved(false);
        checkShippingInformation.setLayoutResource(R.layout.widget_preference);

        autocompleteQty = new SwitchPreferenceCompat(mContext);
        autocompleteQty.setKey(uuid + "autocomplete_qty");
        autocompleteQty.setDefaultValue(false);
        autocompleteQty.setTitle(R.string.autocomplete_qty_title);
        autocompleteQty.setSummary(R.string.autocomplete_qty_description);
        autocompleteQty.setIconSpaceReserved(false);
        autocompleteQty.setLayoutResource(R.layout.widget_preference);

        showPrintAttachments = new SwitchPreferenceCompat(mContext);
        showPrintAttachments.setKey(uuid + "show_print_attachments_button");
        showPrintAttachments.setDefaultValue(true);
        showPrintAttachments.setTitle(R.string.show_print_attachments_title);
        showPrintAttachments.setSummary(R.string.show_print_attachments_summary);
        showPrintAttachments.setIconSpaceReserved(false);
        showPrintAttachments.setLayoutResource(R.layout.widget_preference);

        addBoxesBeforeCluster = new SwitchPreferenceCompat(mContext);
        addBoxesBeforeCluster.setKey(uuid + "add_boxes_before_cluster");
        addBoxesBeforeCluster.setDefaultValue(true);
        addBoxesBeforeCluster.setTitle(R.string.add_boxes_before_cluster_title);
        addBoxesBeforeCluster.setSummary(R.string.add_boxes_before_cluster_summary);
        addBoxesBeforeCluster.setIconSpaceReserved(false);
        addBoxesBeforeCluster.setLayoutResource(R.layout.widget_preference);
        // The click runs after the switch toggles, so checked is the new state. Turning add-boxes
        // on also turns multiple-boxes off and disables it; turning it off only enables
        // multiple-boxes again. The lambda reads multipleBoxesForOneTransfer at click time, after
        // it is created below.
        addBoxesBeforeCluster.setOnPreferenceClickListener(preference13 -> {
            boolean checked = ((SwitchPreferenceCompat)preference13).isChecked();
            if (checked) {
               multipleBoxesForOneTransfer.setChecked(false);
            }
            multipleBoxesForOneTransfer.setEnabled(!checked);
            return true;
        });

        multipleBoxesForOneTransfer = new SwitchPreferenceCompat(mContext);
        multipleBoxesForOneTransfer.setKey(uuid + "multiple_boxes_for_one_transfer");
        multipleBoxesForOneTransfer.setDefaultValue(false);
        multipleBoxesForOneTransfer.setTitle(R.string.multiple_boxes_for_one_transfer_title);
        multipleBoxesForOneTransfer.setSummary(R.string.multiple_boxes_for_one_transfer_summary);
        multipleBoxesForOneTransfer.setIconSpaceReserved(false);
        multipleBoxesForOneTransfer.setLayoutResource(R.layout.widget_preference);

        showPutInPackButton = new SwitchPreferenceCompat(mContext);
        showPutInPackButton.setKey(uuid + "show_put_in_pack_button");
        showPutInPackButton.setDefaultValue(true);
        showPutInPackButton.setTitle(R.string.show_put_in_pack_title);
        showPutInPackButton.setSummary(R.string.show_put_in_pack_summary);
        showPutInPackButton.setIconSpaceReserved(false);
        showPutInPackButton.setLayoutResource(R.layout.widget_preference);

        askBackorder = new ListPreference(mContext);
        askBackorder.setKey(uuid+"asr_backorder");
        askBackorder.setTitle(R.string.ask_backorder);
        askBackorder.setSummary(R.string.ask_backorder_summary);
        askBackorder.setDefaultValue("ask");
        askBackorder.setDialogTitle(R.string.specify_behavior);
        askBackorder.setLayoutResource(R.layout.widget_preference);
        askBackorder.setEntries(R.array.ask_backorder_names);
        askBackorder.setEntryValues(R.array.ask_backorder_values);

        askSplitOperation = new ListPreference(mContext);
        askSplitOperation.setKey(uuid+"ask_split_operation");
        askSplitOperation.setTitle(R.string.ask_split_operation);
        askSplitOperation.setSummary(R.string.ask_split_operation_summary);
        askSplitOperation.setDefaultValue("ask");
        askSplitOperation.setDialogTitle(R.string.specify_behavior_on_split_operation);
        askSplitOperation.setLayoutResource(R.layout.widget_preference);
        askSplitOperation.setEntries(R.array.ask_split_operations_names);
        askSplitOperation.setEntryValues(R.array.ask_split_operations_values);

        blindReception = new SwitchPreferenceCompat(mContext);
        blindReception.setKey(uuid + "hide_qty_to_receive");
        blindReception.setDefaultValue(false);
        blindReception.setTitle(R.string.blind_reception_title);
        blindReception.setSummary(R.string.blind_reception_summary);
        blindReception.setIconSpaceReserved(false);
        blindReception.setLayoutResource(R.layout.widget_preference);

        mScreen.addPreference(preference);

        // Created for every zone but only set up and shown for picking-wave and cluster-picking
        // zones.
        validatePicking = new SwitchPreferenceCompat(mContext);
        new SwitchPreferenceCompat(mContext);
        if (typeOfWarehouseZone.equals(StockPickingZone.PICKING_WAVE) || typeOfWarehouseZone.equals(StockPickingZone.CLUSTER_PICKING)) {
            validatePicking.setKey(uuid+"validate_picking_batch");
            validatePicking.setTitle(R.string.validate_picking);
            validatePicking.setSummary(R.string.validate_picking_summary);
            validatePicking.setDefaultValue(true);
            validatePicking.setLayoutResource(R.layout.widget_preference);
            mScreen.addPreference(validatePicking);
        }
        // The default-lots switch needs a v11+ server and lot tracking turned on.
        if(ErpService.getInstance().isV11AndHigher() && ErpPreference.isTrackingLot(mContext)) {
            mScreen.addPreference(applyDefaultLof);
        }
        mScreen.addPreference(enableOverFlow);
        mScreen.addPreference(autocompleteQty);
        mScreen.addPreference(askBackorder);
        // Split-operation behavior is listed only for v9+ servers; backorder behavior is listed
        // for all.
        if(ErpService.getInstance().isV9AndHigher()) {
            mScreen.addPreference(askSplitOperation);
        }
        mScreen.addPreference(showPrintAttachments);
        if(ErpPreference.isTrackingPackage(mContext)){
            mScreen.addPreference(showPutInPackButton);
        }
        // Cluster picking is the only zone that shows the next-product suggestion and the two box
        // switches.
        if (typeOfWarehouseZone.equals(StockPickingZone.CLUSTER_PICKING)) {
            mScreen.addPreference(suggestNextProductClusterPicking);
            mScreen.addPreference(addBoxesBeforeCluster);
            mScreen.addPreference(multipleBoxesForOneTransfer);
        }
        // The zone check runs first: an output zone shows shipping checks, and blind reception
        // only shows when the zone is not output, the type code is incoming and the server is
        // v11+.
        if (typeOfWarehouseZone.equals(StockPickingZone.OUTPUT)) {
            mScreen.addPreference(checkShippingInformation);
        } else if (mType != null && StockPickingCode.INCOMING.equals(mType.getPickingTypeCode()) && ErpService.getInstance().isV11AndHigher()) {
            mScreen.addPreference(blindReception);
        }

        // Values are copied only when settings were loaded; preferences left off the screen still
        // get their state set here.
        if(globalSettings != null) {
            // When the picking type does not create lots, the switch is forced off and disabled.
            // onStop reads isChecked, so in that case the stored default-lots flag becomes false.
            if (mType != null && mType.getCreateLotSetting()) {
                setChecker( applyDefaultLof, globalSettings.getApplyDefaultLots());
                applyDefaultLof.setEnabled(true);
            } else {
                setChecker( applyDefaultLof, false);
                applyDefaultLof.setEnabled(false);
            }
            setChecker( enableOverFlow, globalSettings.getTransferMoreItems());
            setChecker( autocompleteQty, globalSettings.getAutocompleteTheItemQuantityField());
            setChecker( showPutInPackButton, globalSettings.getShowPutInPackButton());
            setChecker( showPrintAttachments, globalSettings.getShowPrintAttachmentButton());
            setChecker( checkShippingInformation, globalSettings.getCheckShippingInformation());
            setChecker(blindReception, globalSettings.getHideQtyToReceive());
            // The boolean picks which name and value arrays setDefaultValue searches: true for
            // backorder, false for split operation.
            setDefaultValue(askBackorder, globalSettings.getBehaviorOnBackOrderCreation(), true);
            setDefaultValue(askSplitOperation, globalSettings.getBehaviorOnSplitOperation(), false);
        }

        // Set only after every addPreference call, so the screen shows the complete list.
        setPreferenceScreen(mScreen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click listener fires only on user clicks, so the enabled state of multiple-boxes is
        // synced here once from the checked state of add-boxes.
        multipleBoxesForOneTransfer.setEnabled(!addBoxesBeforeCluster.isChecked());
    }

    // Maps a stored behavior name (underscored) back to the matching list entry value.
    protected void setDefaultValue(ListPreference preference, String value, boolean isAskBackOrder) {
        // A null stored value leaves the list at its "ask" default.
        if (value != null) {
            // Turns the underscores added in onStop back into spaces, so "do_not_create" becomes
            // "do not create".
            String stringToEqual = value.replace("_", " ");
            List<String> entries = Arrays.asList(getResources().getStringArray(isAskBackOrder ? R.array.ask_backorder_names : R.array.ask_split_operations_names));
            List<String> entriesValues = Arrays.asList(getResources().getStringArray(isAskBackOrder ? R.array.ask_backorder_values : R.array.ask_split_operations_values));
            HashMap<String, String> values = new HashMap<>();
            // The names and values arrays are paired by index, so the values array needs at least
            // as many items as the names array. Names that differ only in case share one key, and
            // the later one wins.
            for (int i = 0; i < entries.size(); i++) {
                values.put(entries.get(i).toLowerCase(Locale.ROOT), entriesValues.get(i));
            }
            Iterator<String> iterator = values.keySet().iterator();
            // Compares without case against each lowercased label and sets the paired value on the
            // first match. If no label matches, the preference keeps its current value.
            while (iterator.hasNext()) {
                String str = iterator.next();
                if (str.equalsIgnoreCase(stringToEqual)) {
                    preference.setValue(values.get(str));
                    break;
                }
            }
        }
    }
}
