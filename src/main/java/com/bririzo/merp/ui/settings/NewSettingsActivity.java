/*
 * Hosts the settings screens and the actions they trigger. onCreate puts SettingsFragment into
 * id_content, and onPreferenceStartFragment swaps in nested preference screens on the back stack,
 * setting the action-bar title that onBackPressed later resets. checkForUpdatesEdd asks the
 * licensing manager for a newer version and shows a dialog whose OK action downloads the APK with
 * DownloadApkTask and hands it to the system installer, or reopens the dialog if the download
 * fails. The remaining public methods deactivate the license and log out, open billing, or store
 * or reset a custom behavior code and recreate the activity so it takes effect.
 */
package com.bririzo.merp.ui.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.enterprise.MerpAppPreference;
import com.bririzo.merp.enterprise.PolicyManager;
import com.bririzo.merp.enterprise.edd.EddLicensingManager;
import com.bririzo.merp.enterprise.edd.VentorAppService;
import com.bririzo.merp.enterprise.edd.response.CheckVersion;
import com.bririzo.merp.enterprise.task.DownloadApkTask;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.FileSizeFormatter;
import com.bririzo.merp.util.LoadHelper;

import java.io.File;

/**
 * Activity for display new application settings using preferences.
 */
public class NewSettingsActivity extends ErpBaseUserActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_new_settings);
        setDisplayHomeEnabled(true);
        // replace, not add, keeps a single settings fragment in id_content, including when the
        // activity is rebuilt by recreate().
        getSupportFragmentManager().beginTransaction().replace(R.id.id_content,
                new SettingsFragment()).commit();
    }

    public void checkForUpdatesEdd() {
        // A new manager is created and initialised on every check. The cast below throws
        // ClassCastException if the configured manager is not an EddLicensingManager.
        IPolicyManager manager = Config.License.policyManager.createManager();
        manager.init(this);
        ((EddLicensingManager) manager).getVersion(new VentorAppService.UpdateListener() {
            @Override
            public void onSuccess(CheckVersion version) {
                showUpdateDialogEdd(version);
            }

            // A toast appears only when upToDate is true; when it is false nothing is shown from
            // this callback.
            @Override
            public void finish(boolean upToDate) {
                if(upToDate) {
                    Toast.makeText(NewSettingsActivity.this, getString(R.string.you_have_the_latest_version), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The Runnable handed to the download reopens this same dialog with the same version, so a
     * failed download leads back to the prompt. Any exception while building or showing the dialog
     * is logged and swallowed.
     */
    private void showUpdateDialogEdd(CheckVersion version) {
        String title = getString(R.string.update_available);
        try {
            DialogUtil.updateDialog(this, version.getUrl())
                    .setTitle(title)
                    .setOkAction(R.string.ok_make_update, () -> {
                        startDownloadApkTask(version.getDownloadLink(), () -> showUpdateDialogEdd(version));
                    })
                    .setNegativeAction(() -> {
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("mERP", "Failed to display dialog.", e);
        }
    }

    private void startDownloadApkTask(String downloadLink, Runnable finish) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.begin_update, this);
        new DownloadApkTask(this) {
            // Updates are read as done and total, so single-value updates are ignored. For
            // example, values 1048576 and 5242880 are both passed through formatFileSize into
            // update_progress_download_apk.
            protected void onProgressUpdate(Integer... progress) {
                if (progress.length > 1) {
                    String done = FileSizeFormatter.formatFileSize(progress[0]);
                    String total = FileSizeFormatter.formatFileSize(progress[1]);
                    DialogUtil.setMessage(dialog,
                            getString(R.string.update_progress_download_apk, done, total));
                }
            }

            protected void onPostExecute(String path) {

                DialogUtil.hideDialog(dialog);
                if (path != null) {
                    File file = new File(path);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkUri = FileProvider.getUriForFile(NewSettingsActivity.this,
                                getApplicationContext().getPackageName() + ".provider", file);
                        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        intent.setData(apkUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                    // Closes this activity once the installer has been started.
                    finish();
                } else {
                    // The task's own error text is shown if it has one, otherwise a generic
                    // failure message. In both cases finish.run() then reopens the update dialog.
                    if (this.getError() != null) {
                        Toast.makeText(NewSettingsActivity.this,
                                this.getError(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(NewSettingsActivity.this,
                                R.string.toast_download_update_failed, Toast.LENGTH_LONG).show();
                    }
                    finish.run();

                }
            }
        }.execute(downloadLink);
    }

    public void buildDeactivateDialog() {
        DialogUtil.confirmDialog(this)
                .setMessage(R.string.deactivation_dialog_title)
                .setOkAction(R.string.toggle_yes, this::onDeactivate)
                .setNegativeAction(R.string.toggle_no, () -> {
                })
                .show();
    }

    /**
     * On success the stored subscription is cleared before the session is cleaned, so the next
     * login sees no subscription. On failure only the error text is shown and nothing local
     * changes.
     */
    public void onDeactivate() {
        IPolicyManager manager = Config.License.policyManager.createManager();
        manager.init(this);
        manager.deactivateSubscription(new PolicyManager.PolicyOperationListener() {
            @Override
            public void success() {
                Toast.makeText(NewSettingsActivity.this, "License deactivated", Toast.LENGTH_SHORT).show();
                MerpAppPreference.resetSubscription(NewSettingsActivity.this);
                LoadHelper.cleanSessionAndLogout(NewSettingsActivity.this);
            }

            @Override
            public void fail(String error) {
                Toast.makeText(NewSettingsActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onPurchases(){
        BroadcastUtil.sendCloseMenuBroadcast(this);
        Config.License.policyManager.showBillingScreen(this);
    }

    /**
     * The input is trimmed before lookup, so " abc " and "abc" behave the same. Any name that
     * resolves to PRO is reported as no change. Otherwise the resolved behavior's name is stored
     * rather than the raw input, and recreate() rebuilds the screen with the new behavior.
     */
    public void applyCustomCode(String name) {
        name = name.trim();
        if(CustomBehavior.get(name) != CustomBehavior.PRO) {
            Toast.makeText(this, getString(R.string.apply_format, CustomBehavior.get(name).getName()), Toast.LENGTH_SHORT).show();
            ErpPreference.setCustomBehavior(CustomBehavior.get(name).getName(), this);
            recreate();
        } else {
            Toast.makeText(this, R.string.no_custom_changes_found, Toast.LENGTH_SHORT).show();
        }
    }

    public void resetCustomCode() {
        ErpPreference.resetCustomBehavior(this);
        Toast.makeText(this, R.string.reset_customer_changes, Toast.LENGTH_SHORT).show();
        recreate();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
        // Builds the fragment class named by the preference's fragment attribute through the
        // FragmentFactory. It is added to the back stack so Back returns to the previous screen,
        // and returning true tells the preference framework that navigation was handled here.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                preference.getFragment());
        setActionBarTitle(preference.getTitle().toString());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The title is reset before the default handling, which pops the back stack or closes the
        // activity.
        setActionBarTitle(R.string.action_settings);
        super.onBackPressed();
    }
}
