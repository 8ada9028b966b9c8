/*
 * Runs the general warehouse settings screen and reacts to its switches. On creation it checks for
 * a user account and seeds two switch values into shared preferences, one from the account's
 * settings entity and one from a per-user key. It then inflates the preference XML and adjusts
 * visibility, defaults and enabled state. While the screen is resumed it listens for shared
 * preference changes: each known key sends an analytics event, and some also copy the value
 * elsewhere or write the settings entity to the database through onSave. Toggling contrast mode
 * restarts the home activity.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.entity.WHSettingsEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.util.ErpPreference;

import java.sql.SQLException;

public class CommonSettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preference keys; onSharedPreferenceChanged matches on these, and the public ones can be read
     * by other classes.
     */
    public static final String ACTIVATE_SOUND_MODE = "activate_sound";
    public static final String ACTIVATE_CONTRAST_MODE = "activate_contrast_mode";
    public static final String ACTIVATE_VIBRATION_MODE = "activate_vibration";
    public static final String ACTIVATE_KEYBOARD_SETTING = "activate_keyboard_setting";
    public static final String ACTIVATE_BARCODE_SCAN_MODE_KEY = "activate_barcode_scan_mode_key";
    public static final String ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY = "activate_search_in_external_location_key";
    public static final String ACTIVATE_VALIDATE_ALL_TRANSFERS_AUTOMATICALLY = "activate_validate_all_transfers_automatically";
    public static final String OPEN_TRANSFER_DETAILS = "open_transfer_details";
    public static final String ADD_NEW_ITEM = "add_new_item_setting";
    public static final String GS1_SUPPORT = "gs1_support";
    private static final String ACTIVATE_UPC_MODE_KEY = "activate_upc_mode_key";
    public static final String ACTIVATE_SHOW_SHORT_LOCATION = "show_short_location";


    private static final String EXTRA_RELOAD = "reload";
    private WHSettingsEntity mSettings;
    private AppCompatActivity activity;
    /**
     * Read once, when the fragment object is built, from the current session. It prefixes the
     * per-user copy of the external location setting, so for user 7 the key is
     * "7activate_search_in_external_location_key".
     */
    private Integer userId = ErpService.getInstance().getSession().getUserId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (AppCompatActivity) getActivity();
        // Without a user account the method stops before any preferences are loaded, so the screen
        // stays empty.
        if (null == UserService.getUserAccount(getActivity())) {
            Toast.makeText(activity, R.string.relogin_message, Toast.LENGTH_SHORT).show();
            return;
        }
        mSettings = UserService.getUserAccount(getActivity()).getWHSettings();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Written before the XML is inflated, so the switches show these values: UPC mode from the
        // account's settings entity, and external location search copied from this user's own key,
        // off when that key is missing.
        sharedPreferences.edit()
                .putBoolean(ACTIVATE_UPC_MODE_KEY, mSettings.ismAllowUPCMode())
                .putBoolean(ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY,sharedPreferences.getBoolean(userId + ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY,false))
                .apply();

        addPreferencesFromResource(R.xml.common_preferences);

        final SwitchPreference autoValidation = findPreference(ACTIVATE_VALIDATE_ALL_TRANSFERS_AUTOMATICALLY);
        if (autoValidation != null){
            autoValidation.setDefaultValue(true);
        }

        final SwitchPreference newItemAddition = findPreference(ADD_NEW_ITEM);
        if (newItemAddition != null){
            // The new item switch is shown only when ErpService.isV12AndHigher returns true.
            newItemAddition.setVisible(ErpService.getInstance().isV12AndHigher());
        }

        final SwitchPreference showShortLocation = findPreference(ACTIVATE_SHOW_SHORT_LOCATION);
        if (showShortLocation != null){
            showShortLocation.setDefaultValue(false);
        }

        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");

        //Only if current API >= 21
        if (Build.VERSION.SDK_INT < 21) {
            Preference lPreference = preferenceScreen.findPreference(ACTIVATE_CONTRAST_MODE);
            if (lPreference != null) {
                preferenceScreen.removePreference(lPreference);
            }
        }

        Preference preference = findPreference("pref_printnode");
        if (preference != null) {
            // When PrintNode is enabled the click returns false, so the preference's normal click
            // handling goes on; otherwise a snackbar explains the install and the click is
            // consumed.
            preference.setOnPreferenceClickListener(epreference -> {
                if (ErpPreference.printNodeEnabled(requireContext())) {
                    return false;
                }

                // The message is HTML. Its text view gets up to five lines and link movement so
                // links in it can be tapped. setDuration(5000) replaces the indefinite length, so
                // the bar closes after five seconds, and its OK action only logs.
                Snackbar bar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), Html.fromHtml(getString(R.string.toast_install_printnode)),
                        Snackbar.LENGTH_INDEFINITE).setDuration(5000).setTextColor(Color.WHITE)
                        .setAction(R.string.ok, v -> Log.d("mERP", "ok action on confirm"));
                TextView textView = bar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                bar.show();
                return true;
            });
        }

        // When settings may not be changed, each entry at the screen's top level is disabled, and
        // a long toast tells the user why.
        if (preferenceScreen != null && !ErpPreference.isAllowChangingSetting(activity)) {
            for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                Preference pref = preferenceScreen.getPreference(i);

                // Do not allow to disable Print Node settings.
                if (pref.getKey().equals("pref_printnode")) {
                    continue;
                }

                pref.setEnabled(false);
            }
            Toast.makeText(activity, R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        Preference pref = findPreference("pref_printnode");
        if (pref != null) {
            pref.setVisible(ErpPreference.printNodeEnabled(requireContext()));
        }
    }

    @Override
    public void onSharedPreferenceChanged(@NonNull SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case ACTIVATE_SOUND_MODE:
                Events.eventMainSetting(sharedPreferences.getBoolean(ACTIVATE_SOUND_MODE, true) ? "sound_mode_on" : "sound_mode_off");
                break;
            case ACTIVATE_VALIDATE_ALL_TRANSFERS_AUTOMATICALLY:
                Events.eventMainSetting(sharedPreferences.getBoolean(ACTIVATE_VALIDATE_ALL_TRANSFERS_AUTOMATICALLY, true) ? "validate_automatically_on" : "validate_automatically_off");
                break;
            case "show_image_setting":
                Events.eventMainSetting(sharedPreferences.getBoolean("show_image_setting", false) ? "show_image_on" : "show_image_off");
                break;
            case ACTIVATE_KEYBOARD_SETTING:
                Events.eventMainSetting(sharedPreferences.getBoolean(ACTIVATE_KEYBOARD_SETTING, false) ? "keyboard_setting_on" : "keyboard_setting_off");
                break;
            case ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY:
                // The shared value is copied to the per-user key read in onCreate, so the choice
                // comes back for this user on the next visit even if another user changed the
                // shared value.
                boolean isSearchInExternalLocation = sharedPreferences.getBoolean(ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY,false);
                PreferenceManager.getDefaultSharedPreferences(activity)
                        .edit()
                        .putBoolean(userId + ACTIVATE_SEARCH_IN_EXTERNAL_LOCATION_KEY, isSearchInExternalLocation)
                        .apply();
                Events.eventMainSetting(isSearchInExternalLocation ? "external_location_on" : "external_location_off");
                onSave();
                break;
            case ACTIVATE_CONTRAST_MODE:
                Events.eventMainSetting(sharedPreferences.getBoolean(ACTIVATE_CONTRAST_MODE, false) ? "dark_mode_on" : "dark_mode_off");
                // Relaunches the home activity with CLEAR_TOP and NEW_TASK, dropping the
                // activities above it so the screens are rebuilt under the new mode.
                Intent reload = new Intent(getActivity(), WarehouseHomeActivity.class);
                reload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(reload);
                break;
            case ACTIVATE_VIBRATION_MODE:
                Events.eventMainSetting(sharedPreferences.getBoolean(ACTIVATE_VIBRATION_MODE, false) ? "vibration_mode_on" : "vibration_mode_off");
                break;
            case ACTIVATE_BARCODE_SCAN_MODE_KEY:
                boolean isExternalDevAndNotAllowEmulation = sharedPreferences.getBoolean(ACTIVATE_BARCODE_SCAN_MODE_KEY, false);
                // The scan mode is also stored through ErpPreference.setBarcodeScanMode before the
                // entity is saved.
                ErpPreference.setBarcodeScanMode(getContext(), isExternalDevAndNotAllowEmulation);
                Events.eventMainSetting(isExternalDevAndNotAllowEmulation ? "external_barcode_scanner_on" : "external_barcode_scanner_off" );
                onSave();
                break;
            case ACTIVATE_UPC_MODE_KEY:
                boolean isScanMode = sharedPreferences.getBoolean(ACTIVATE_UPC_MODE_KEY, false);
                // UPC mode is kept in the settings entity, so it is set there and saved; onCreate
                // copies it back into the switch next time.
                mSettings.setmAllowUPCMode(isScanMode);
                Events.eventMainSetting(isScanMode ? "UCP_mode_on" : "UCP_mode_off");
                onSave();
                break;
            default:
                return;
        } // switch

    }

    @Override
    public void onResume() {
        // Changes are handled only between onResume and onPause, while the screen is in front. The
        // screen is null when onCreate returned early for a missing account.
        super.onResume();
        if (getPreferenceScreen() == null) {
            return;
        }
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPreferenceScreen() == null) {
            return;
        }
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    private void onSave() {
        // Writes the whole mSettings row through a DAO made on the helper's connection; ORMLite
        // matches the row by the entity's id field. SQL errors are only printed, so a failed save
        // shows the user no message.
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            Dao<WHSettingsEntity, ?> dao = DaoManager.createDao(dbHelper.getConnectionSource(), WHSettingsEntity.class);
            dao.update(mSettings);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
