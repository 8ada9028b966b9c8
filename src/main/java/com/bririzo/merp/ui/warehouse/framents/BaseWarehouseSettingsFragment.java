/*
 * Base for the warehouse settings screens: builds the shared package, create-package and owner
 * switches that subclasses place on mScreen. onCreatePreferences reads the zone and type id from
 * the host WarehouseSettingsActivity and loads the stored operation settings. From those it takes
 * the per-type section and, for picking-wave or cluster zones, that zone's section, and it
 * prefixes every switch key with a per-user, per-zone string. setPreferenceScreen restyles the
 * first and last entries already on mScreen before installing it. updateUserSetting writes a
 * settings string to the current user's record on the server.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.bririzo.merp.R;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

public abstract class BaseWarehouseSettingsFragment extends PreferenceFragmentCompat implements BackListenerFragment {

    Context mContext;
    PreferenceScreen mScreen;
    OperationTypeSetting operationTypeSetting;
    ErpId mTypeId;
    /**
     * Settings for operation type mTypeId; stays null when there is no type id or no stored
     * settings.
     */
    OperationTypeSetting.Settings globalSettings;
    StockPickingZone typeOfWarehouseZone;
    SwitchPreferenceCompat packageButton;
    SwitchPreferenceCompat ownerButton;
    OperationTypeSetting.Putaway mPutawaySettings;
    OperationTypeSetting.InternalTransfers internalTransferSettings;
    OperationTypeSetting.InstantInventory instantInventorySettings;
    OperationTypeSetting.PackageManagement mPackageManagementSettings;
    SwitchPreferenceCompat createPackagesButton;
    /**
     * Key prefix made of the per-user prefix plus the zone value, so the same switch keeps
     * separate stored values for each user and zone.
     */
    String uuid;
    OperationTypeSetting.InventoryAdjustments inventoryAdjustmentsSettings;
    OperationTypeSetting.ScrapManagement scrapManagementSettings;
    OperationTypeSetting.BatchPicking pickingWaveSettings;
    OperationTypeSetting.ClusterPicking clusterPickingSettings;
    OperationTypeSetting.QuickInfo quickInfoSettings;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        mContext = getPreferenceManager().getContext();
        mScreen = getPreferenceManager().createPreferenceScreen(mContext);
        // Casts the host, so this fragment works only inside a WarehouseSettingsActivity.
        typeOfWarehouseZone = ((WarehouseSettingsActivity) getActivity()).getTypeOfWarehouse();
        mTypeId = ((WarehouseSettingsActivity) getActivity()).getTypeId();
        uuid = WHTransferSettings.getUniquePrefixKeyForUser(getContext()) + typeOfWarehouseZone.getValue();

        operationTypeSetting = ErpPreference.getVentorSetting(mContext);
        if (operationTypeSetting != null) {
            if (mTypeId != null) {
                globalSettings = operationTypeSetting.getSettingById(mTypeId);
            }
            // Only the picking-wave and cluster zones load their own section here; the other
            // section fields stay null at this point.
            if (typeOfWarehouseZone.equals(StockPickingZone.PICKING_WAVE)) {
                pickingWaveSettings =  operationTypeSetting.getBatchPickingSettings();
            } else if (typeOfWarehouseZone.equals(StockPickingZone.CLUSTER_PICKING)) {
                clusterPickingSettings = operationTypeSetting.getClusterPickingSettings();
            }
        }
        packageButton = new SwitchPreferenceCompat(mContext);
        packageButton.setKey(uuid + "package_button_key");
        packageButton.setTitle(R.string.packages);
        // Instant inventory gets its own summary text; every other screen uses the general one.
        if (this instanceof InstantInventorySettingsFragment) {
            packageButton.setSummary(R.string.manage_packages_description_setting_inventory);
        } else {
            packageButton.setSummary(R.string.manage_packages_description_setting);
        }
        // Both the default value and the visibility follow the package-tracking preference, so the
        // switch is hidden and defaults off when tracking is off.
        packageButton.setDefaultValue(ErpPreference.isTrackingPackage(getActivity()));
        packageButton.setIconSpaceReserved(false);
        packageButton.setVisible(ErpPreference.isTrackingPackage(getActivity()));
        packageButton.setLayoutResource(R.layout.widget_preference);
        // Logs an analytics event only for internal transfer and instant inventory zones;
        // returning true lets every change be saved.
        packageButton.setOnPreferenceChangeListener((preference, newValue) -> {
            String event = (boolean) newValue ? "package_button_on" : "package_button_off";
            if (typeOfWarehouseZone.equals(StockPickingZone.INTERNAL_TRANSFER)) {
                Events.eventInternalTransferSetting(event);
            } else if (typeOfWarehouseZone.equals(StockPickingZone.INSTANT_INVENTORY)) {
                Events.eventInstantInventorySetting(event);
            }
            return true;
        });

        // Shown only with package tracking on; no default value or change listener is set here.
        createPackagesButton = new SwitchPreferenceCompat(mContext);
        createPackagesButton.setKey(uuid + "create_package_button_key");
        createPackagesButton.setTitle(R.string.allow_create_packages);
        createPackagesButton.setSummary(R.string.allow_create_packages_summary);
        createPackagesButton.setIconSpaceReserved(false);
        createPackagesButton.setVisible(ErpPreference.isTrackingPackage(getActivity()));
        createPackagesButton.setLayoutResource(R.layout.widget_preference);

        ownerButton = new SwitchPreferenceCompat(mContext);
        ownerButton.setKey(uuid + "owner_button_key");
        ownerButton.setTitle(R.string.manage_product_owner_title);
        ownerButton.setSummary(R.string.manage_product_owner_description);
        ownerButton.setDefaultValue(ErpPreference.isTrackingOwner(getActivity()));
        ownerButton.setIconSpaceReserved(false);
        ownerButton.setVisible(ErpPreference.isTrackingOwner(getActivity()));
        ownerButton.setLayoutResource(R.layout.widget_preference);
        // Same event logging as the package switch, with owner event names.
        ownerButton.setOnPreferenceChangeListener((preference, newValue) -> {
            String event = (boolean) newValue ? "owner_button_on" : "owner_button_off";
            if (typeOfWarehouseZone.equals(StockPickingZone.INTERNAL_TRANSFER)) {
                Events.eventInternalTransferSetting(event);
            } else if (typeOfWarehouseZone.equals(StockPickingZone.INSTANT_INVENTORY)) {
                Events.eventInstantInventorySetting(event);
            }
            return true;
        });

        // When changing settings is not allowed, the whole screen is disabled and a long toast
        // explains why.
        if (mScreen != null) {
            if (!ErpPreference.isAllowChangingSetting(getContext())) {
                mScreen.setEnabled(false);
                Toast.makeText(getContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns false for every back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Styles the edges of mScreen, not the argument, before installing: the first entry gets the
     * top layout and the last the bottom layout, while a lone entry gets the fully rounded one.
     * With three entries the middle one keeps its layout. mScreen must already be set by
     * onCreatePreferences.
     */
    @Override
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        if (mScreen.getPreferenceCount() > 0) {
            Preference firstPref = mScreen.getPreference(0);
            Preference lastPref = mScreen.getPreferenceCount() == 0 ? null : mScreen.getPreference(mScreen.getPreferenceCount() - 1);
            if (firstPref != null)
                firstPref.setLayoutResource(R.layout.widget_preference_top);
            if (lastPref != null)
                lastPref.setLayoutResource(R.layout.widget_preference_bottom);
            if (firstPref != null && firstPref == lastPref) {
                firstPref.setLayoutResource(R.layout.widget_preference_corner_rounded_2);
            }
        }

        super.setPreferenceScreen(preferenceScreen);
    }

    /**
     * Writes the given string to the ventor_user_settings field of the logged-in user's res.users
     * record. With no session or user id it returns without sending; the server response is not
     * used.
     */
    public void updateUserSetting(String settings) {
        ErpService erpService = ErpService.getInstance();
        ErpSession session = erpService.getSession();
        ErpId userId = ErpId.erpIdWithData(session == null ? null : session.getUserId());

        if (ValueHelper.isEmpty(userId)) return;

        final ErpRecord values = new ErpRecord();
        values.put("ventor_user_settings", settings);
        erpService.getDataService().updateModel(values, userId, "res.users", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(ErpBooleanResponse erpBooleanResponse) {

            }
        }, true);
    }

    /**
     * A null setting leaves the switch in the state it already has.
     */
    protected void setChecker(SwitchPreferenceCompat preference, Boolean setting) {
        if (setting != null) {
            preference.setChecked(setting);
        }
    }
}
