/*
 * Builds the settings screens on the AndroidX preference library: the outer fragment inflates the
 * general list, and each nested static fragment inflates one sub-screen for analytics, security,
 * notifications, updates or license. Each sub-screen wires its listeners, then checks
 * ErpPreference.isAllowChangingSetting. When changes are not allowed, it disables its whole
 * preference screen and shows a long toast. That toast is held in one static field shared by all
 * sub-screens, and each cancels it in onStop. Actions that need the host, such as applying a
 * custom code, checking for updates or activating a license, cast requireActivity() to
 * NewSettingsActivity, so these fragments only work inside that activity.
 */
package com.bririzo.merp.ui.settings;

import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.enterprise.edd.EddLicensingManager;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

public class SettingsFragment extends PreferenceFragmentCompat {

    public static final String TAG = "Settings";

    /**
     * Shared by every nested fragment: each assignment replaces the previous reference, so onStop
     * cancels only the toast created most recently.
     */
    public static Toast toast;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.general_preferences, rootKey);
        Preference pref = findPreference("pref_custom");
        // The updates header is hidden unconditionally below, so it never appears in this list.
        Preference update_pref = findPreference("pref_header_updates");
        Preference ventor_pref = findPreference("pref_header_ventor_modules");
        if (update_pref != null) {
            update_pref.setVisible(false);
        }
        // Only when changes are locked: the listener returns true, which marks the click as
        // handled so the header does not open its sub-screen, and the user sees the toast instead.
        if (ventor_pref != null && !ErpPreference.isAllowChangingSetting(getActivity())) {
            ventor_pref.setOnPreferenceClickListener(preference -> {
                Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
                return true;
            });
        }
        if (pref != null) {
            if (ErpPreference.isAllowChangingSetting(getActivity())) {
                pref.setOnPreferenceClickListener(preference -> {
                    // Opens an input dialog prefilled with the stored custom behavior; Reset calls
                    // resetCustomCode and Apply passes the entered text to applyCustomCode on the
                    // host activity.
                    DialogUtil.showCreateNewItemDialog(requireActivity(), ErpPreference.getCustomBehavior(requireActivity())).
                            setTitle(R.string.customer_changes).
                            setMessage(R.string.enter_customer_code).
                            setNeutralAction(R.string.reset, () -> ((NewSettingsActivity) requireActivity()).resetCustomCode())
                            .setOkAction(R.string.apply, value -> ((NewSettingsActivity) requireActivity()).applyCustomCode(value)).show();
                    return true;
                });
                
            } else {
                    pref.setOnPreferenceClickListener(preference -> {
                    Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show();
                    return true;
                });
            }

            String custom = ErpPreference.getCustomBehavior(requireActivity());
            // The summary shows the stored code, or a prompt string when ValueHelper.isEmpty
            // reports it empty.
            if (!ValueHelper.isEmpty(custom)) {
                pref.setSummary(custom);
            } else {
                pref.setSummary(R.string.enter_customer_code_summary);
            }
            // The preference is hidden after the listener and summary are set, whatever the lock
            // state.
            pref.setVisible(false);
        }

    }

    /**
     * Common parent type for the nested sub-screens; it adds no behavior to
     * PreferenceFragmentCompat.
     */
    public static abstract class MyPreferenceFragment extends PreferenceFragmentCompat {}

    public static class AnalyticsSettingsFragment extends MyPreferenceFragment {
        /**
         * A public no-argument constructor lets the framework recreate the fragment after a
         * configuration change or process death.
         */
        public AnalyticsSettingsFragment() {}

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_analytics, rootKey);
            // The key is the literal string shown, so it must match the key declared in
            // settings_analytics or the listener is never attached.
            CheckBoxPreference checkBoxPreference = findPreference("com.bririzo.merp.util.AnalyticsUtil#USE_FIREBASE_KEY");
            if (checkBoxPreference != null) {
                checkBoxPreference.setOnPreferenceChangeListener((preference, newValue) -> {

                    // newValue is the checkbox's new Boolean state; it switches Crashlytics
                    // collection on or off and logs the matching event, and returning true lets
                    // the preference store the new value.
                    if ((boolean) newValue) {
                        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
                        Events.eventMainSetting("data_collection_on");
                    } else {
                        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
                        Events.eventMainSetting("data_collection_off");
                    }

                    return true;
                });
            }
            // Disabling the root screen greys out every preference in it; the same lock block
            // repeats in each sub-screen.
            if(!ErpPreference.isAllowChangingSetting(requireContext())) {
                getPreferenceScreen().setEnabled(false);
                toast = Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // Cancels the shared toast so the lock message does not stay on screen after this
            // sub-screen stops.
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    public static class SecureSettingsFragment extends MyPreferenceFragment {
        public SecureSettingsFragment() {}

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_secure, rootKey);
            SwitchPreference enableSwitch = findPreference("MANDATORY_ENTERING_PASSWORD");
            if (enableSwitch != null) {
                // Only logs an analytics event; the switch value itself is persisted by the
                // preference because the listener returns true.
                enableSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                    if ((boolean) newValue) {
                        Events.eventMainSetting("password_enable_on");
                    } else {
                        Events.eventMainSetting("password_enable_off");
                    }
                    return true;
                });
            }
            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                getPreferenceScreen().setEnabled(false);
                toast = Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    public static class NotificationSettingsFragment extends MyPreferenceFragment {
        public NotificationSettingsFragment() {
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_notif, rootKey);

            SwitchPreference enableSwitch = findPreference("ENABLE_NOTIFIC");
            if (enableSwitch != null) {

                enableSwitch.setOnPreferenceChangeListener((preference, newValue) -> {

                    // Turning notifications on subscribes this app instance to the Firebase Cloud
                    // Messaging topic "news", and turning them off unsubscribes it.
                    if ((boolean) newValue) {
                        FirebaseMessaging.getInstance().subscribeToTopic("news");
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                    }

                    return true;
                });
            }
            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                getPreferenceScreen().setEnabled(false);
                toast = Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    public static class UpdateSettingsFragment extends MyPreferenceFragment {
        public UpdateSettingsFragment() {
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_update, rootKey);
            Preference button = findPreference("CHECK_UPDATE_BUTTON");
            SwitchPreference enableSwitch = findPreference("UPDATE_APP");
            if (button != null) {

                button.setOnPreferenceClickListener(preference -> {

                    // Logs the click and delegates the update check to
                    // NewSettingsActivity.checkForUpdatesEdd.
                    Events.eventMainSetting("check_update");
                    ((NewSettingsActivity) requireActivity()).checkForUpdatesEdd();

                    return true;
                });

                // Formats the versionName string resource into settings_summary_current_version to
                // show the current version.
                button.setSummary(getString(R.string.settings_summary_current_version, getString(R.string.versionName)));

            }

            // The auto-update switch gets its event-logging listener only when the check button
            // also exists.
            if (enableSwitch != null && button != null) {

                enableSwitch.setOnPreferenceChangeListener((preference, newValue) -> {

                    if (!(boolean) newValue) {
                        Events.eventMainSetting("auto_checking_update_off");
                    } else {
                        Events.eventMainSetting("auto_checking_update_on");
                    }

                    return true;
                });
            }

            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                getPreferenceScreen().setEnabled(false);
                toast = Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    public static class LicenseManagerFragment extends MyPreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // Only an EddLicensingManager is initialized and queried; with any other manager
            // isSubscriptionActivated stays false, so the activate button is kept and the
            // deactivate button removed.
            IPolicyManager policyManager = Config.License.policyManager.createManager();

            boolean isSubscriptionActivated = false;

            if (policyManager instanceof EddLicensingManager) {
                policyManager.init(getActivity());
                isSubscriptionActivated = policyManager.isSubscriptionActivated();
            }
            setPreferencesFromResource(R.xml.settings_license, rootKey);
            Preference deactivateButton = findPreference("DEACTIVATE_BUTTON");
            Preference activateButton = findPreference("ACTIVATE_BUTTON");

            // One button remains: deactivate when a subscription is active, activate otherwise.
            // Nothing is removed or wired unless both keys exist.
            if (activateButton != null && deactivateButton != null) {
                if (isSubscriptionActivated) {
                    getPreferenceScreen().removePreference(activateButton);
                } else {
                    getPreferenceScreen().removePreference(deactivateButton);
                }

                // Each button delegates to NewSettingsActivity: deactivate opens
                // buildDeactivateDialog, activate calls onPurchases.
                deactivateButton.setOnPreferenceClickListener(preference -> {
                    ((NewSettingsActivity) requireActivity()).buildDeactivateDialog();
                    return true;
                });
                activateButton.setOnPreferenceClickListener(preference -> {
                    ((NewSettingsActivity) requireActivity()).onPurchases();
                    return true;
                });
            }
            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                getPreferenceScreen().setEnabled(false);
                toast = Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (toast != null) {
                toast.cancel();
            }
        }
    }
}
