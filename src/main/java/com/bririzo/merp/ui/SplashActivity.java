/*
 * Runs the app's startup chain on a splash screen and then opens either the login screen or the
 * home screen. onCreate picks the first step from the kind of policy manager: product-id lookup,
 * subscription check, or straight to the legacy trial step. Each step starts the next through a
 * callback or a message to mHandler: legacy trial, update check, analytics prompt, EULA,
 * activation check and login check. mManager is created and initialised in onCreate, shared by
 * every step, and destroyed in onDestroy. An update path can also download an APK and hand it to
 * the system installer.
 */
package com.bririzo.merp.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bririzo.merp.R;
import com.bririzo.merp.billing.BillingPolicyManager;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.enterprise.PolicyManager;
import com.bririzo.merp.enterprise.VentorLicensePreference;
import com.bririzo.merp.enterprise.dto.response.CheckVersionResponse;
import com.bririzo.merp.enterprise.edd.EddLicensingManager;
import com.bririzo.merp.enterprise.edd.VentorAppService;
import com.bririzo.merp.enterprise.edd.response.CheckVersion;
import com.bririzo.merp.enterprise.task.DownloadApkTask;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.login.LoginActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.AppEULA;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.FileSizeFormatter;
import com.bririzo.merp.util.NotificationUtil;
import com.bririzo.merp.util.ValueHelper;

import java.io.File;
import java.io.FileInputStream;

/**
 * Splash screen. Here we decide which activity we
 * continue with, <code>LoginActivity</code> or <code>HomeActivity</code>.
 */
public class SplashActivity extends ErpBaseActivity {
    private ImageView imageViewLogo;
    private ConstraintLayout layoutProgress;
    private IPolicyManager mManager;
    /**
     * Message codes for mHandler; each is matched on its own in handleMessage, so only their being
     * distinct matters.
     */
    private static final int LOAD_LOGIN_ACTIVITY = 1;
    private static final int LOAD_HOME_ACTIVITY = 2;
    private static final int CHECK_FOR_UPDATES = 4;
    private static final int CHECK_FOR_LEGACY_TRIAL = 8;
    private static final int OPEN_HOME = 7;

    /**
     * Bound to the main looper, so activity starts and dialogs run on the UI thread whichever
     * thread posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_LOGIN_ACTIVITY:
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    // Finishing the splash keeps Back from returning to it.
                    finish();
                    break;

                case LOAD_HOME_ACTIVITY:
                    // finally start home screen
                    startActivity(new Intent(SplashActivity.this,Config.HOME_ACTIVITY));
                    finish();
                    break;

                case CHECK_FOR_UPDATES:
                    checkForUpdates();
                    break;

                case OPEN_HOME:
                    openHomeScreen();
                    break;
                case CHECK_FOR_LEGACY_TRIAL:
                    checkLegacyTrial();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_login);
        // The manager must be created and initialised before any licence call below, since every
        // step uses it.
        mManager = Config.License.policyManager.createManager();
        mManager.init(this);
        imageViewLogo = findViewById(R.id.image_logo);
        layoutProgress = findViewById(R.id.layoutProgress);
        // A billing manager skips the product-id and subscription checks. Other managers first
        // fetch a product id when none is stored, which a negative value marks.
        if (mManager instanceof BillingPolicyManager) {
            checkingTrialOrUpdates();
        } else {
            if (VentorLicensePreference.getProductId(this) < 0) {
                checkProductId();
            } else {
                startSubscriptionCheck();
            }
        }
        if (imageViewLogo != null) {
            applayCustomLogo();
        }
        // Warns the user whenever certificate checks are turned off in settings.
        if (ErpPreference.getIgnoreSSL(this)) {
            NotificationUtil.showBadCertinfiactes(this);
        }
    }

  @Override
  protected void onResume() {
    super.onResume();
  }

    /**
     * Animate our logo.
     */
    public void startAnim(){
        // Example: on a 1600 px tall display the logo starts 400 px below its place and slides up
        // over 1300 ms after a 400 ms delay. setFillAfter keeps it at the end position.
        int height = getWindowManager().getDefaultDisplay().getHeight();
        TranslateAnimation anim = new TranslateAnimation(0,0,height/4,0);
        anim.setDuration(1300);
        anim.setStartOffset(400);
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        imageViewLogo.startAnimation(anim);
    }

    /**
     * Check and set custom logo from settings
     */
    private void applayCustomLogo() {
        try {
            // The logo file is read by name from the app's private storage. Any failure, such as a
            // missing file, drops through to the bundled logo.
            String fileName = ErpPreference.getLogoName(this);
            if (!ValueHelper.isEmpty(fileName)) {

                FileInputStream istr = openFileInput(fileName);
                if (istr != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(istr);
                    imageViewLogo.setImageBitmap(bitmap);
                    imageViewLogo.setAdjustViewBounds(true);
                    // Returning here keeps the bundled logo below from replacing the custom one.
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ErpPreference.isContrastMode(this)) {
            imageViewLogo.setImageResource(R.drawable.logo_dark);
        } else {
            imageViewLogo.setImageResource(R.drawable.logo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever the manager set up in init.
        mManager.destroy();
    }

    private void startSubscriptionCheck() {
        mManager.checkSubscriptionStatus((connected -> {
            if (connected) {
                checkingTrialOrUpdates();
            } else {
                // Retry starts again from the product-id lookup, not just the subscription check.
                // Cancel closes the app.
                errorDialog(getString(R.string.toast_unable_connect), this::checkProductId, this::finish, this::checkingTrialOrUpdates);
            }
        }));
    }

    private void checkingTrialOrUpdates() {
        // Posted through the handler so the chain goes on from the main thread.
        mHandler.sendEmptyMessage(CHECK_FOR_LEGACY_TRIAL);
    }

    private void checkProductId() {
        mManager.checkProducts(new EddLicensingManager.ProductIdListener() {
            @Override
            public void success(int licensingId) {
                // A fresh product id resets the stored last-connection state before the
                // subscription check runs again.
                VentorLicensePreference.resetLastConnection(SplashActivity.this);
                startSubscriptionCheck();
            }

            @Override
            public void fail(String error) {
                errorDialog(error, SplashActivity.this::checkProductId, SplashActivity.this::finish, SplashActivity.this::checkingTrialOrUpdates);
            }
        });
    }

    private void errorDialog(String error, Runnable retryRun, Runnable cancelRun, Runnable closeRun) {
        DialogUtil.DialogBuilder builder = DialogUtil.confirmDialog(this).setMessage(error).setOkAction(R.string.retry, retryRun)
                .setNegativeAction(R.string.cancel, cancelRun);
        // Once the server has been unreachable for too long, the dialog is skipped and closeRun
        // carries on with startup. Every caller passes checkingTrialOrUpdates as closeRun.
        if (VentorLicensePreference.serverIsNotAvailableLongTime(this)) {
            closeRun.run();
        } else {
            builder.show();
        }
    }

    private void checkLegacyTrial() {
        // A separate legacy PolicyManager is created just for this step. Its result flag is not
        // checked, and the update step follows either way.
        PolicyManager legacyTrial = (PolicyManager) PolicyManager.factory().createManager();
        legacyTrial.init(SplashActivity.this, new IPolicyManager.PolicyListener() {
            @Override
            public void finish(boolean flag) {
                mHandler.sendEmptyMessage(CHECK_FOR_UPDATES);
            }
        });
    }

    private void validateActivation() {
        // Unactivated installs go to login directly. Activated ones still have to pass the session
        // check in openHomeScreen.
        if (!mManager.isActivated()) {
            // Not activated - go to login screen
            mHandler.sendEmptyMessage(LOAD_LOGIN_ACTIVITY);
        } else {
            mHandler.sendEmptyMessage(OPEN_HOME);
        }
    }

    private void checkForUpdates() {
        // Goes straight on to the analytics prompt; this path shows no update dialog.
        ErpPreference.isUpdateApp(this);
        askToUseAnalytics();
    }

    private void checkForUpdatesEdd() {
        ((EddLicensingManager) mManager).getVersion(new VentorAppService.UpdateListener() {
            @Override
            public void onSuccess(CheckVersion version) {
                SplashActivity.this.showUpdateDialogEdd(version);
            }

            @Override
            public void finish(boolean success) {
                askToUseAnalytics();
            }
        });
    }

    private void showUpdateDialogEdd(CheckVersion version) {
        // Hides the progress overlay so it does not show behind the update dialog.
        if (layoutProgress != null) {
            layoutProgress.setVisibility(View.INVISIBLE);
        }
        String message = getString(R.string.update_available);
        try {
            // OK downloads the APK, and a failed download reopens this same dialog. Negative
            // closes the app; Later continues the startup chain.
            DialogUtil.updateDialog(this, version.getUrl()).setTitle(message)
                    .setOkAction(R.string.ok_make_update, () -> startDownloadApkTask(version.getDownloadLink(), () -> showUpdateDialogEdd(version)))
                    .setNegativeAction(this::finish)
                    .setNeutralAction(R.string.later_make_update, this::askToUseAnalytics).show();
        } catch (Exception e) {
            // in case of app crash, continue to the app
            Log.e("mERP", "Failed to display dialog.", e);
        }
    }

    private void showUpdateDialog(CheckVersionResponse response) {
        if (layoutProgress != null) {
            layoutProgress.setVisibility(View.INVISIBLE);
        }
        // A required update and an optional one differ only in the dialog title; both offer Later.
        String message = getString(response.isRequired() ? R.string.update_required : R.string.update_available);
        // Backslashes are removed and hyphens become check marks, so the note "- Faster sync"
        // shows as "✓ Faster sync".
        String updateMessage = response.getNotes().replace("\\", "").replace("-", "\u2713");
        try {
            DialogUtil.confirmDialog(this).setTitle(message).setMessage(updateMessage, false).setOkAction(R.string.ok_make_update, ()-> performUpdate(response))
                    .setNeutralAction(R.string.later_make_update, SplashActivity.this::askToUseAnalytics).show();
        } catch (Exception e) {
            // in case of app crash, continue to the app
            Log.e("mERP", "Failed to display dialog.", e);
        }
    }

    /**
     * Go to Google Play on click
     *
     */
    private void performUpdate(CheckVersionResponse response) {
        String appPackageName = getPackageName();
        try {
            // The market scheme opens the Play Store app. If no app handles it, the web store page
            // opens instead. The splash closes in both cases.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        finish();
    }

    private void  retryShowUpdateDialog(CheckVersionResponse response) {
        showUpdateDialog(response);
    }

    private void startDownloadApkTask(final String apkFileUrl, final Runnable failHandler) {
        // The progress dialog is hidden in onPostExecute on both success and failure.
        ProgressDialog dialog = DialogUtil.showProgress(R.string.begin_update, this);

        DownloadApkTask downloadApkTask = new DownloadApkTask(SplashActivity.this) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                // The message needs two values, bytes downloaded and total, so updates with fewer
                // values are ignored.
                if (values.length > 1) {
                    String progressFormatted = FileSizeFormatter.formatFileSize(values[0]);
                    String totalFormatted = FileSizeFormatter.formatFileSize(values[1]);
                    DialogUtil.setMessage(dialog, getString(R.string.update_progress_download_apk, progressFormatted, totalFormatted));
                }
            }

            @Override
            protected void onPostExecute(String filePath) {
                DialogUtil.hideDialog(dialog);
                // A null path means the download failed. The task's own error is shown if it has
                // one, else a generic toast, and then failHandler runs.
                if (filePath != null) {
                    File toInstall = new File(filePath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        String mine = "";
                        String extension = "apk";
                        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                        mine = mimeTypeMap.getMimeTypeFromExtension(extension);
                        String authority = getApplicationContext().getPackageName() + ".provider";
                        Uri uri = FileProvider.getUriForFile(SplashActivity.this, authority, toInstall);
                        intent.setDataAndType(uri, mine);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        // Older versions take a plain file URI with the APK MIME type.
                        intent.setDataAndType(Uri.fromFile(toInstall), "application/vnd.android.package-archive");
                    }
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                } else {
                    if (getError() != null) {
                        Toast.makeText(SplashActivity.this, getError(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SplashActivity.this, R.string.toast_download_update_failed, Toast.LENGTH_LONG).show();
                    }
                    failHandler.run();
                }
            }
        };
        downloadApkTask.execute(apkFileUrl);
    }

    /***
     * Ask the user to use analytics (if it hasn't been used before)
     */
    private void askToUseAnalytics() {
        // After the analytics prompt is handled, the EULA is shown, and only then is activation
        // checked.
        AnalyticsUtil.shared().askToUseAnalytics(this, new Runnable() {
            @Override
            public void run() {
                askEULA();
            }
        }, true);
    }

    private void askEULA() {
        final AppEULA eula = new AppEULA(this);
        eula.show(new Runnable() {
            @Override
            public void run() {
                validateActivation();
            }
        });
    }

    /**
     * Check if the user is logged in and has an existing session
     */
    private boolean isLoggedIn() {
        // A user counts as logged in only with both a stored user hash and a non-empty session on
        // the shared ErpService.
        String token = ErpPreference.getActiveUserHash(this);
        if (ValueHelper.isEmpty(token)) {
            return false;
        }

        if (ErpService.getInstance().getSession().isEmpty()) {
            // No session, re-login in the login screen
            return false;
        }
        return true;
    }

    /**
     * Checks if the user is logged-in and opens the home screen or the login screen.
     */
    private void openHomeScreen() {

        if (!isLoggedIn()) {
            // Load the login activity with a slight delay
            mHandler.sendEmptyMessageDelayed(LOAD_LOGIN_ACTIVITY, 800);

        } else {
            // Go to home screen
            mHandler.sendEmptyMessage(LOAD_HOME_ACTIVITY);
        }
    }
}
