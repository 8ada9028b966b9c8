/*
 * Drives the first login screen, where the user types, picks or scans a server URL, and then runs
 * a chain of asynchronous calls before handing over to the credentials screen. startLogin
 * normalizes the URL and probes it with TouchServerTask. initSessionAndLoadAppData then fetches
 * session info, loadServerVersion records the server version, and loadAppData fetches the database
 * list, each step starting the next from its callback. Failures branch to a certificate warning, a
 * basic-auth prompt that restarts the chain, or a toast. The progress dialog dialogMain is created
 * once per attempt and retitled by each step. Scans that do not look like URLs are treated as
 * badge IDs and load the matching stored user directly.
 */
package com.bririzo.merp.ui.login.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.annimon.stream.Stream;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.dao.UserAccountDao;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.dto.response.v7.V7DatabaseListResponse;
import com.bririzo.merp.remote.tasks.TouchServerTask;
import com.bririzo.merp.ui.about.fragments.FeedbackDialogFragment;
import com.bririzo.merp.ui.login.LoginActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.FeedbackActivity;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.NotificationUtil;
import com.bririzo.merp.util.ValueHelper;

import java.io.IOException;
import java.net.URI;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

/**
 * Subclasses supply refreshServerPanel, which runs once the policy manager has finished
 * initialising and the saved server URL is back in the field.
 */
public abstract class BaseServerConfigFragment extends BaseScannerFragment {

    protected View mServerConfigPanel;
    private TextInputEditText mInputServerUrl;
    protected IPolicyManager mManager;
    /**
     * Created in startLogin and retitled by later steps, so loadServerVersion, loadAppData and the
     * session callbacks rely on startLogin having run first.
     */
    private ProgressDialog dialogMain;
    private View root;
    private TextInputLayout textInputLayout;
    private ImageButton dropDownImageBtn;
    private ConstraintLayout constraintLayout;
    /**
     * True until the first onStop; after that, the handler shows the panel without fading it in
     * again.
     */
    private boolean isFirst = true;

    protected UserAccountDao mUserDao;
    /**
     * Static, so a URL can be set before this fragment or its view exists; onCreateView reads it
     * once.
     */
    public static String sURL;
    protected TextView mLabelSubscription;
    protected Button mSubscriptionButton;
    protected Button mLoginButton, mSelectUserButton;

    /**
     * A message only changes visibility. On the first showing, or when the layout is not inflated
     * yet, it goes through startAnim, which returns without effect if the layout is null.
     * Otherwise the panel is made visible without animation. Returning false lets the Handler's
     * own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (isFirst || constraintLayout == null) {
                startAnim();
            } else {
                constraintLayout.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context c = getActivity();
        // The DAO comes from the ORMLite helper bound to the hosting activity and backs both the
        // server drop-down and the badge lookups.
        mUserDao = OpenHelperManager.getHelper(c, DatabaseHelper.class).getUserAccountDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_login_server, parent, false);

        mInputServerUrl = root.findViewById(R.id.serverUrl);
        textInputLayout = root.findViewById(R.id.textField);
        dropDownImageBtn = root.findViewById(R.id.dropDownMenuBtn);
        // the stored accounts' servers, each once; the chosen one goes into the field
        dropDownImageBtn.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(getActivity(), v);
            // getAll is queried on every click, so accounts added in the meantime appear.
            // distinct() turns two accounts on the same server into one entry.
            Stream.of(mUserDao.getAll()).map(UserAccountEntity::getServerUri).distinct().forEach(url -> menu.getMenu().add(url));
            menu.setOnMenuItemClickListener(this::onMenuItemSelected);
            showMenu(menu, v);
        });

        mLoginButton = root.findViewById(R.id.btn_ls_login);
        mLoginButton.setOnClickListener(getLoginClickListener());

        // Pressing Done on the keyboard acts like tapping the login button; returning false keeps
        // the default editor action handling as well.
        mInputServerUrl.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mLoginButton.callOnClick();
            }
            return false;
        });

        mSelectUserButton = root.findViewById(R.id.btn_select_existing_user);
        mSelectUserButton.setOnClickListener(getMultiUserListener());

        // Subscription button
        mLabelSubscription = root.findViewById(R.id.info_message);
        mSubscriptionButton = root.findViewById(R.id.btn_ls_subscription_button);
        mServerConfigPanel = root.findViewById(R.id.id_layout_login_server_config);

        // The layout that the handler and startAnim reveal.
        constraintLayout = root.findViewById(R.id.customConstraintLayout);
        TextView writeToUsButton = root.findViewById(R.id.writeToUsButton);
        writeToUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
            }
        });

        // a preset url starts the login right away
        if (sURL != null) {
            mInputServerUrl.setText(sURL);
            // Cleared before startLogin, so recreating the view later does not start a second
            // automatic login.
            sURL = null;
            startLogin();
        }

        return root;
    }


    private static void showMenu(PopupMenu menu, View anchor) {
        menu.show();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Only fills the field; the login still waits for the button or the Done key.
        mInputServerUrl.setText(item.getTitle());
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // From now on the handler skips the fade when it re-shows the panel.
        isFirst = false;
    }

    @Override
    public void onScan(String scannerCode) {
        final String scanning = scannerCode;
        // Posted to the UI thread because processScanResult writes to views and can open another
        // screen.
        mActivity.runOnUiThread(() -> {
            processScanResult(scanning, 0, null);
        });
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        // Keys from the hardware num pad are fed straight into the URL field.
        return mInputServerUrl.dispatchKeyEvent(event);
    }

    private boolean isBadgeId(String scan) {
        final String url_regex = "^(http\\:\\/\\/|https\\:\\/\\/)?([a-z0-9][a-z0-9\\-]*\\.)+[a-z0-9:][a-z0-9\\-:?\\/]*$"; //f.e. https://site.resolv:80/index.php
        Pattern pattern = Pattern.compile(url_regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(scan.trim());
        return !matcher.find();
    }

    @Override
    protected void processScanResult(String scanning, int resId, ErpRecord entry) {
        // A badge scan looks up the stored account by its trimmed ID and loads that user directly,
        // and an unknown badge shows the no-access message. Any other scan only fills the URL
        // field and does not start a login.
        if (isBadgeId(scanning)) {
            try {
                UserAccountEntity user = mUserDao.getUserByBadgeId(scanning.trim());
                if (user != null)
                    LoadHelper.loadUser(mActivity, user);
                else showWrongScan(R.string.user_has_no_access_to_attendance_app);
            } catch (Throwable e) {
                // Lookup and load errors are only printed, so the scan is dropped with no message
                // to the user.
                e.printStackTrace();
            }
        } else mInputServerUrl.setText(scanning.trim());
    }

    public void startAnim() {
        if (constraintLayout == null) {
            return;
        }
        // Fades from almost transparent to opaque over 800 ms after a 100 ms delay; fillAfter
        // keeps the opaque end state once the animation finishes.
        AlphaAnimation anim = new AlphaAnimation(0.01f, 1.0f);
        anim.setDuration(800L);
        anim.setStartOffset(100L);
        anim.setFillAfter(true);
        constraintLayout.startAnimation(anim);
        constraintLayout.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener getMultiUserListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Back is enabled only on LoginActivity, and the transaction goes on the back
                // stack, so the user can return from the switch-user screen.
                // commitAllowingStateLoss lets the replacement happen even after state has been
                // saved.
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).enableBack();
                }
                getFragmentManager().beginTransaction()
                        .replace(getId(), SwitchUserFragment.newInstance(R.layout.fragment_login_switch_user))
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        };
    }

    private void showFeedBack() {
        try {
            // Shows the feedback dialog under a fixed tag; if a ClassCastException is thrown it is
            // logged and no dialog appears.
            FeedbackDialogFragment feedback =
                    new FeedbackDialogFragment();
            feedback.show(
                    getActivity().getSupportFragmentManager(),
                    "com.bririzo.merp.ui.about.fragments.FeedbackDialogFragment");
        } catch (ClassCastException cce) {
            Log.e("mERP", "Invalid context class.", cce);
        }
    }

    private void hideDemoNotification() {
        // Returns early when detached, because cancelling the notification needs a context.
        if (getActivity() == null) return;
        NotificationUtil.cancelNotification(getActivity(), 5);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh manager is created on each activity attach and released in onDestroy.
        mManager = Config.License.policyManager.createManager();
        mManager.init(mActivity, new IPolicyManager.PolicyListener() {
            @Override
            public void finish(boolean hasLicense) {
                // Runs whatever hasLicense is: it restores the last saved server URL into the
                // field and then lets the subclass refresh, so refreshServerPanel can rely on the
                // field being filled.
                mInputServerUrl.setText(ErpPreference.getServerUrl(mActivity));
                refreshServerPanel();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment that is destroyed before onActivityCreated ran.
        if (mManager != null) mManager.destroy();
    }

    /**
     * Called by the policy listener after initialisation, on the UI path that also restores the
     * saved URL.
     */
    protected abstract void refreshServerPanel();

    private View.OnClickListener getLoginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        };
    }

    /**
     * Entry point of the login chain. It is reached from the login button, the Done key, a preset
     * sURL and a confirmed basic-auth dialog.
     */
    private void startLogin() {
        AnalyticsUtil.shared().logEvent("BEHAVIOR", "Login", "Manual login");

        String serverUrl = mInputServerUrl.getText().toString().trim();
        if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://"))
            mInputServerUrl.setText(serverUrl = "http://" + serverUrl);
        hideDemoNotification();
        hideKeyboard(null);
        // Each attempt replaces dialogMain. The callbacks below hide it on the outcomes they
        // handle, either directly or through openLoginUserFragment.
        dialogMain = DialogUtil.showProgress(R.string.progress_check_server);
        // Copied into a final local because serverUrl is reassigned above and so cannot be
        // captured by the anonymous task.
        final String finalServerUrl = serverUrl;
        TouchServerTask task = new TouchServerTask(serverUrl) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A non-empty result from the probe replaces the typed URL in the field and is
                // used from here on; an empty one falls back to the normalized input.
                if (!ValueHelper.isEmpty(result)) {
                    mInputServerUrl.setText(result);
                } else {
                    result = finalServerUrl;
                }
                try {
                    // URI.create works only as a syntax check. Because it runs before cleanSession
                    // and setServerUrl, an unparsable URL ends in the invalid-URL toast without
                    // touching the stored session or URL.
                    URI uri = URI.create(result);
                    LoadHelper.cleanSession(mActivity);
                    ErpPreference.setServerUrl(result, mActivity);
                    initSessionAndLoadAppData(result);
                } catch (IllegalArgumentException e) {
                    DialogUtil.hideDialog(dialogMain);
                    Toast.makeText(mActivity, R.string.toast_invalid_url, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    DialogUtil.hideDialog(dialogMain);
                    AnalyticsUtil.shared().logError("TouchServerTask. Check url or init session error.", e);
                    Toast.makeText(mActivity, R.string.toast_invalid_url, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onCancelled(String result) {
                super.onCancelled(result);
                // A cancelled probe hides the progress and shows the message held in the task's
                // mErrorMessageResId.
                DialogUtil.hideDialog(dialogMain);
                Toast.makeText(mActivity, mErrorMessageResId, Toast.LENGTH_SHORT).show();
            }
        };
        task.execute();
    }

    private void loadServerVersion() {
        // Returns quietly when detached, because the callbacks need the activity for strings and
        // toasts.
        if (getActivity() == null) return;
        dialogMain.setTitle(R.string.progress_load_server_info);
        ErpService.getInstance().getAuthService().getServerVersion(
                new JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpVersionInfo> response) {
                        // The version is stored on the shared ErpService before loadAppData runs,
                        // so it is set for the next step.
                        ErpService.getInstance().setVersionInfo(response.result);
                        loadAppData();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtil.hideDialog(dialogMain);
                        // The toast shows the error's own message when there is one, and the
                        // generic invalid-URL text otherwise.
                        String msg = getString(R.string.toast_invalid_url);
                        if (error != null && error.getMessage() != null)
                            msg = error.getMessage();
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // A server-side failure does not stop the login: the dialog is hidden and
                        // the chain goes on to loadAppData without version info.
                        DialogUtil.hideDialog(dialogMain);
                        loadAppData();
                    }
                }
        );

    }

    private void loadAppData() {
        // When the use_db_selector resource is false, the credentials screen opens at once with an
        // empty database list.
        if (!getResources().getBoolean(R.bool.use_db_selector)) {
            openLoginUserFragment(ErpPreference.getServerUrl(mActivity), new ArrayList<>());
            return; //no need to read db list
        }
        dialogMain.setTitle(R.string.progress_load_server_info);
        ErpService.getInstance().getAuthService().getDatabaseList(
                new JsonResponseHandler<V7DatabaseListResponse>(true) {
                    @Override
                    public void onSuccess(V7DatabaseListResponse response) {
                        openLoginUserFragment(ErpPreference.getServerUrl(mActivity), response.getDatabases());
                    }

                    // Network failures and server-reported failures alike fall back to the
                    // session's database instead of stopping the login.
                    @Override
                    public void onFailure(Throwable error, String content) {
                        checkDBFromSession();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        checkDBFromSession();
                    }
                }
        );
    }

    private void checkDBFromSession() {
        DialogUtil.hideDialog(dialogMain);
        // fall back to the database of the current session
        String db = ErpService.getInstance().getSession().getDb();
        List<String> listDBs = new ArrayList<>();
        // An empty session database gives an empty list, so the credentials screen opens with no
        // preset database.
        if (!ValueHelper.isEmpty(db)) listDBs.add(db);
        openLoginUserFragment(ErpPreference.getServerUrl(mActivity), listDBs);
    }

    /**
     * Requests session info from the server that was just saved. url is passed along only so the
     * certificate and basic-auth dialogs can retry or store against the same address.
     */
    private void initSessionAndLoadAppData(final String url) {
        dialogMain.setTitle(R.string.progress_load_init_session);
        ErpService.getInstance().getAuthService().getSessionInfo(
                false, new JsonResponseHandler<ErpSessionInfoResponse>(true) {
                    @Override
                    public void onSuccess(ErpSessionInfoResponse response) {
                        // With no result, the login stays on this screen: progress is hidden and
                        // the field is rewritten with the saved URL, which is the address the
                        // probe settled on.
                        if (response.getResult() != null) {
                            // The session is set on the shared ErpService before
                            // loadServerVersion, which goes through the same service instance.
                            ErpService.getInstance().setSession(new ErpSession(response.getResult()));
                            loadServerVersion();
                        } else {
                            DialogUtil.hideDialog(dialogMain);
                            mInputServerUrl.setText(ErpPreference.getServerUrl(getActivity()));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                        super.onFailure(statusCode, headers, body, error);
                        // Hides progress after the base handler has processed the raw HTTP
                        // failure.
                        DialogUtil.hideDialog(dialogMain);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtil.hideDialog(dialogMain);
                        // Errors are sorted in order. A 500 or 404 still tries the version lookup,
                        // certificate and SSL errors ask whether to ignore certificates, a 401
                        // asks for basic-auth credentials, other IO and JSON errors end in a
                        // toast, and anything else tries the version lookup. SSLException and
                        // HttpResponseException are both IOException subclasses, so their branches
                        // must stay ahead of the IOException branch; otherwise they would only
                        // toast.
                        if (error instanceof HttpResponseException &&
                                (((HttpResponseException) error).getStatusCode() == 500 ||
                                        ((HttpResponseException) error).getStatusCode() == 404)) {
                            //try get server version at least
                            loadServerVersion();
                        } else if (error instanceof CertificateException || error instanceof SSLException) {
                            dialogWarningCertificates(url);
                        } else if (error instanceof HttpResponseException && ((HttpResponseException) error).getStatusCode() == 401) {
                            dialogBasicAuth(url);
                        } else if (error instanceof IOException) {
                            String msg = getString(R.string.toast_invalid_url);
                            if (error != null && error.getMessage() != null)
                                msg = error.getMessage();
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        } else if (error instanceof JsonSyntaxException
                                || error instanceof JsonIOException) {
                            String msg = getString(R.string.bad_server_response);
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        } else {
                            //unknown error, but try get server version at least
                            loadServerVersion();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // A server-reported failure still goes on to the version lookup.
                        loadServerVersion();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                }, true);
    }

    /**
     * Builds a two-field credential prompt in code, prefilled from stored basic-auth settings when
     * they belong to the currently saved server URL.
     */
    private void dialogBasicAuth(String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.label_authorization);
        EditText login = new EditText(mActivity);
        EditText password = new EditText(mActivity);
        login.setHint(R.string.label_login);
        login.setSingleLine();
        password.setHint(R.string.label_lu_password_hint);
        password.setSingleLine();
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        try {
            String result = ErpPreference.getBasicAuth(mActivity);
            String savedUrl = ErpPreference.getServerUrl(mActivity);
            if (result != null) {
                String[] listUrl = result.split(" : ");
                if (listUrl[0] != null && listUrl[0].equals(savedUrl)) {
                    login.setText(listUrl[1]);
                    password.setText(listUrl[2]);
                }
            }
        } catch (Exception e) {
            //do nothing
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        login.setLayoutParams(lp);
        password.setLayoutParams(lp);

        LinearLayout ll = new LinearLayout(mActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(25, 10, 25, 10);
        ll.addView(login);
        ll.addView(password);
        builder.setView(ll);

        builder.setPositiveButton(R.string.label_login, null);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
        // The positive button got a null listener in the builder and gets its real listener only
        // after show(), because getButton returns the button only once the dialog is shown. Unlike
        // a builder listener, this one keeps the dialog open while a field is empty.
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s_login = login.getText().toString();
                String s_password = password.getText().toString();
                if (!ValueHelper.isEmpty(s_password) && !ValueHelper.isEmpty(s_login)) {
                    // Stores the credentials and restarts the whole login from the probe.
                    setBasicAuth(url, s_login, s_password);
                    alert.dismiss();
                } else {
                    Toast.makeText(mActivity, getString(R.string.toast_invalid_credentials), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void dialogWarningCertificates(final String url) {
        // Confirming makes the shared ErpService ignore certificates, saves that choice, retries
        // the session request for the same URL and posts a bad-certificate notification. Progress
        // was already hidden, so dismissing leaves the login stopped.
        DialogUtil.confirmDialog(mActivity).setTitle(R.string.insecure_connection)
                .setMessage(R.string.insecure_connection_mess)
                .setOkAction(R.string.connect_anyway, () -> {
                    ErpService.getInstance().setIgnoreCertificates(true);
                    ErpPreference.setIgnoreSSL(mActivity, true);
                    initSessionAndLoadAppData(url);
                    NotificationUtil.showBadCertinfiactes(mActivity);
                }).show();
    }

    private void setBasicAuth(String url, String login, String password) {
        // Credentials go to the live service for the retry and to preferences, so a later prompt
        // for the same URL can prefill them.
        ErpService.getInstance().setBasicAuth(login, password);
        ErpPreference.setBasicAuth(mActivity, url, login, password);
        startLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openLoginUserFragment(String serverUrl, List<String> databases) {
        // Last step of the chain: it hides progress, enables back on LoginActivity and replaces
        // this fragment with the credentials screen for the given URL and database list. This
        // fragment stays on the back stack, so back returns here.
        DialogUtil.hideDialog(dialogMain);

        Activity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).enableBack();
        }

        getParentFragmentManager().beginTransaction()
                .replace(getId(), LoginUserCredentialsFragment.newInstance(serverUrl, databases))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
