/*
 * Signs a user in to an ERP server over JSON calls and then loads the modules, translations,
 * settings, logo and menu the app needs, reporting the outcome to a LoadListener. Constructing an
 * AuthTask starts AuthTaskLogin, which reads the server version, picks a database, logs in and
 * fetches a CSRF token; if that succeeds, LoadDataTask loads the post-login data. Request handlers
 * record what went wrong in shared fields (verifyResponse, csrfTokenForTOTP, isLoginViaWeb), and
 * AuthTaskLogin.onPostExecute reads them to choose a security-code dialog, a web form login or a
 * TOTP dialog instead of failing. Many steps read an AtomicBoolean right after issuing a request,
 * so the result only counts if the handler has already run by then. The progress dialog in mDialog
 * is shared by both tasks and the dialog flows.
 */
package com.bririzo.merp.remote.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.function.Consumer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.ErpStringListResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.dto.response.model.Translation;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.remote.dto.response.v7.V7AuthResponse;
import com.bririzo.merp.remote.dto.response.v7.V7DatabaseListResponse;
import com.bririzo.merp.ui.home.MenuUtil;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.Company;
import com.bririzo.merp.ui.warehouse.model.IrModelAccess;
import com.bririzo.merp.ui.warehouse.model.MerpConfig;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.CustomLogoHelper;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.NotificationUtil;
import com.bririzo.merp.util.ValueHelper;

import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class AuthTask {

    /**
     * Receives exactly one outcome per finished flow: onSuccess(true) from LoadDataTask, or onFail
     * from a cancelled task, a failed login or a failed web request.
     */
    private final LoadHelper.LoadListener mListener;
    private final boolean mIsDemo;
    private final String mHost;
    /**
     * Not final because loadAppData can fill it from the server's database list or from the
     * session when the caller passed none.
     */
    private String mDatabase;
    private final String mUser;
    /**
     * Not final because saveUserData doubles single quotes in it, and later the web form login
     * sends the changed value.
     */
    private String mPassword;
    /**
     * Replaced each time a task shows a new progress dialog; the web login and TOTP paths show and
     * hide whichever dialog was stored here last.
     */
    private ProgressDialog mDialog;
    private AuthTaskLogin authTaskLogin;
    private LoadDataTask loadDataTask;
    private Context mContext;
    private String basicAuthLogin = null;
    private String basicAuthPass = null;
    /**
     * Holds either the error name from a failed RPC login that contained MissingOtpError, or the
     * HTML of a page with a CSRF form field; when it is non-null, onPostExecute opens the
     * security-code dialog and LoadDataTask reloads the session.
     */
    private String verifyResponse;
    /**
     * Set when the server asks for a TOTP code; onPostExecute shows the six-digit dialog only if
     * this is non-empty and no earlier branch applied.
     */
    private String csrfTokenForTOTP;
    /**
     * True when an RPC login cannot finish (AttributeError, or no user id on version 16), so the
     * login is retried by posting the HTML login form. Also set after a TOTP success so
     * LoadDataTask refreshes the token and session.
     */
    private boolean isLoginViaWeb;
    /**
     * Set only by the second constructor; when present, login() skips the password request and
     * saves this result directly.
     */
    private V7AuthResponse.ErpAuthResult authResult;

    /**
     * Starts the login task at once, so it must be constructed on the main thread, as
     * AsyncTask.execute requires.
     */
    public AuthTask(Context context,
                    boolean isDemo,
                    String host,
                    String db,
                    String email,
                    String password,
                    LoadHelper.LoadListener listener) {
        this.mContext = context;
        this.mIsDemo = isDemo;
        this.mHost = host;
        this.mDatabase = db;
        this.mUser = email;
        this.mPassword = password;
        this.mListener = listener;

        authTaskLogin = new AuthTaskLogin();
        authTaskLogin.execute();
    }

    /**
     * Used when an auth result is already available: email and password are null, and the stored
     * result is saved in place of a password login.
     */
    public AuthTask(Context context, String host, String db, V7AuthResponse.ErpAuthResult authResult, LoadHelper.LoadListener listener) {
        this(context, false, host, db, null, null, listener);
        this.authResult = authResult;
    }

    /**
     * Runs after AuthTaskLogin succeeds, after a web form login that reached no second form, or
     * after a TOTP code is accepted.
     */
    private void startLoadData() {
        loadDataTask = new LoadDataTask();
        loadDataTask.execute();
    }

    /**
     * Runs the first phase: server version, optional session, database choice, login and CSRF
     * token. Its Boolean result is the shared loadResult, and its progress strings drive the
     * dialog and the SSL warning.
     */
    private class AuthTaskLogin extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //set current version code for mERP
            ErpPreference.storeVersionCode(mContext, 123);

            try {
                // The stored value is split on " : " into host, login and password; for example "h
                // : u : p" sets basic auth to u/p only when mHost equals "h". A value with too few
                // parts throws, the exception is only printed, and the dialog below still appears.
                String basicData = ErpPreference.getBasicAuth(mContext);
                String[] split = null;
                if (basicData != null) {
                    split = basicData.split(" : ");
                    String host = split[0];

                    if (host.equals(mHost)) {
                        basicAuthLogin = split[1];
                        basicAuthPass = split[2];
                    }
                }
                if (basicAuthLogin != null && basicAuthPass != null) {
                    ErpService.getInstance().setBasicAuth(basicAuthLogin, basicAuthPass);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            mDialog = DialogUtil.showProgress(R.string.progress_loading, mContext);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ErpService service = ErpService.getInstance();
            // The server URL is saved before any request, because the token and login URLs built
            // later read it back from preferences.
            ErpPreference.setServerUrl(mHost, mContext);
            return loadVersionInfo(service);
        }

        /**
         * Every later step runs inside this request's success handler, so the return value is
         * false unless the whole chain reached fillTokenV12 and set loadResult to true. On
         * versions below 10 the session info is loaded first and loadAppData runs as its
         * follow-up.
         */
        private boolean loadVersionInfo(final ErpService service) {

            publishProgress(R.string.progress_load_server_info);
            final AtomicBoolean loadResult = new AtomicBoolean(false);

            service.getAuthService().getServerVersion(
                    new JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>>() {

                        @Override
                        public void onSuccess(ErpGenericResponse<ErpVersionInfo> response) {
                            ErpVersionInfo info = response.result;
                            ErpService.getInstance().setVersionInfo(info);
                            if (ErpService.getInstance().isV10AndHigher()) {
                                loadAppData(service, loadResult);
                            } else {
                                loadSession(service, loadResult, () -> loadAppData(service, loadResult));
                            }
                        }

                        @Override
                        public void publishProgress(float progress) {
                            authTaskLogin.publishProgress(mContext.getString(R.string.progress_load_server_info_format, progress));
                        }

                        @Override
                        public void onFailure(Throwable error, String message) {
                            // Certificate and SSL errors are sent as the "ssl_error" progress
                            // value, which onProgressUpdate turns into the certificate warning.
                            // Other errors with a message are shown as a toast posted to the main
                            // looper. loadResult stays false in both cases.
                            if ((error instanceof CertificateException || error instanceof SSLException)) {
                                authTaskLogin.publishProgress("ssl_error");
                            } else if (error != null && error.getMessage() != null) {
                                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext,
                                        error.getMessage(), Toast.LENGTH_SHORT).show());
                            }
                        }
                    }, false);

            return loadResult.get();
        }

        /**
         * Turns a string resource id into text so handlers can pass resource ids as progress.
         */
        private void publishProgress(int message) {
            publishProgress(mContext.getString(message));
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (!ValueHelper.isEmpty(values)) {
                // "ssl_error" is a sentinel, not a message. When SSL checks are not being ignored,
                // the task is cancelled, which leads to onCancelled and mListener.onFail, and the
                // user is offered a retry that skips certificate checks. Otherwise every value,
                // including the sentinel, is shown as the dialog message.
                if (values[0].equals("ssl_error") && !ErpPreference.getIgnoreSSL(mContext)) {
                    DialogUtil.hideDialog(mDialog);
                    cancel(true);
                    dialogWarningCertificates();
                } else {
                    DialogUtil.setMessage(mDialog, values[0]);
                }
            }
        }

        /**
         * The branches are tried in order: success starts LoadDataTask; a recorded verification
         * response asks for a security code; a web login flag posts the login form with an empty
         * code; a TOTP CSRF token opens the TOTP dialog; anything else fails.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            DialogUtil.hideDialog(mDialog);
            if (success != null && success) {
                startLoadData();
            } else if (verifyResponse != null) {
                openEditCode(verifyResponse);
            } else if (isLoginViaWeb) {
                DialogUtil.showDialog(mDialog);
                // The dialog is shown again because getCrsf and webLogin hide it when they finish
                // or fail.
                String loginUrl = ErpPreference.getServerUrl(mContext) + "/web/login";
                getCrsf("", loginUrl);
            } else if (!ValueHelper.isEmpty(csrfTokenForTOTP)) {
                showEnterTotpCodeDialog(csrfTokenForTOTP);
            } else {
                mListener.onFail();
            }
        }

        @Override
        protected void onCancelled(Boolean success) {
            super.onCancelled(success);
            DialogUtil.hideDialog(mDialog);
            mListener.onFail();
        }
    }

    /**
     * Used by LoadDataTask after a web or security-code login, when no RPC login result has been
     * saved. It stores the user data from the session and, for admins logged in through the web,
     * grants read access where the model access rules lack it.
     */
    private void loadSession(final ErpService service) {

        service.getAuthService().getSessionInfoAfterLogin(false, new JsonResponseHandler<V7AuthResponse>() {

            @Override
            public void onSuccess(V7AuthResponse response) {
                saveUserData(service, response.result);
                if (isLoginViaWeb && response.result.isAdmin()) {
                    loadModelAccess();
                }
            }

        }, false);

    }

    /**
     * Loads session info for servers below version 10 and stores it as the current ErpSession
     * before running the follow-up, which is loadAppData. The failure overrides only delegate, so
     * on failure the follow-up never runs and loadResult stays false.
     */
    private Boolean loadSession(final ErpService service, final AtomicBoolean loadResult, final Runnable runnable) {

        authTaskLogin.publishProgress(R.string.progress_load_init_session);
        service.getAuthService().getSessionInfo(false, new JsonResponseHandler<ErpSessionInfoResponse>(true) {

            @Override
            public void onSuccess(ErpSessionInfoResponse response) {
                ErpService.getInstance().setSession(new ErpSession(response.getResult()));
                runnable.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                super.onFailure(throwable, errorResponse);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
            }

        }, false);

        return loadResult.get();
    }

    /**
     * Offers to retry the whole login with certificate checks off. Choosing it turns off checking
     * in ErpService, stores that choice, starts a fresh AuthTaskLogin and shows a notification
     * about bad certificates.
     */
    private void dialogWarningCertificates() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.insecure_connection);
        builder.setMessage(R.string.insecure_connection_mess);
        builder.setPositiveButton(R.string.continue_label, null);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        // An AlertDialog.Builder keeps only the last positive button set, so this button replaces
        // the continue button set above.
        builder.setPositiveButton(R.string.connect_anyway, (dialog, id) -> {
            ErpService.getInstance().setIgnoreCertificates(true);
            ErpPreference.setIgnoreSSL(mContext, true);
            new AuthTaskLogin().execute();
            NotificationUtil.showBadCertinfiactes(mContext);
            dialog.cancel();
        });
        builder.show();
    }

    /**
     * Chooses the database before logging in. An explicit mDatabase is used as given. On version 9
     * and higher it comes from the session. Older servers are asked for their database list and
     * the first entry is used, for example ["prod", "test"] gives "prod". An empty list or a
     * failed request falls back to the session. If the session has no database either, login never
     * runs and loadResult stays false.
     */
    private void loadAppData(final ErpService service, AtomicBoolean loadResult) {
        final Runnable login = () -> {
            if (checkDBFromSession()) {
                login(service, loadResult);
            }
        };
        if (!ValueHelper.isEmpty(mDatabase)) {
            login(service, loadResult);
        } else {
            if (ErpService.getInstance().isV9AndHigher()) {
                login.run();
            } else {
                authTaskLogin.publishProgress(R.string.progress_load_server_info);
                service.getAuthService().getDatabaseList(new JsonResponseHandler<V7DatabaseListResponse>(true) {

                    @Override
                    public void onSuccess(V7DatabaseListResponse response) {
                        ArrayList<String> result = response.result;
                        if (!result.isEmpty()) {
                            mDatabase = result.get(0);
                            login(service, loadResult);
                        } else {
                            login.run();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        login.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        login.run();
                    }

                    @Override
                    public void publishProgress(float progress) {
                        authTaskLogin.publishProgress(R.string.progress_load_server_info);
                    }
                }, false);
            }
        }
    }


    /**
     * Copies the session's database name into mDatabase and reports whether it was non-empty.
     */
    private boolean checkDBFromSession() {
        String db = ErpService.getInstance().getSession().getDb();
        if (!ValueHelper.isEmpty(db)) {
            mDatabase = db;
            return true;
        }
        return false;
    }

    /**
     * Sets perm_read to true on one ir.model.access record and stores in preferences, under the
     * given model name, whether the write succeeded.
     */
    private void setAccessForInternalUsers(ErpId erpId, String modelName) {
        ErpRecord model = new ErpRecord();
        model.put("perm_read", true);
        ErpService.getInstance().getDataService().updateModel(model, erpId, "ir.model.access",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        ErpPreference.setOdoo15Access(mContext, modelName, true);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        ErpPreference.setOdoo15Access(mContext, modelName, false);
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        ErpPreference.setOdoo15Access(mContext, modelName, false);
                    }

                }, false);
    }

    /**
     * In this prefix-form domain, "|" ORs the two conditions after it, so the query returns the
     * access rules named "ir_model_fields all" or "ir_model_data user". Each rule returned without
     * read access is switched on through setAccessForInternalUsers.
     */
    private void loadModelAccess() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        List<Object> domain = new ArrayList<>();
        domain.add("|");
        domain.add(OEDomain.eq("name", "ir_model_fields all"));
        domain.add(OEDomain.eq("name", "ir_model_data user"));
        dataService.loadData("ir.model.access", IrModelAccess.fields(IrModelAccess.FIELDS), null, domain, new ErpPageController(), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<IrModelAccess> modelIds = ValueHelper.convertRecords(response.getResult().getRecords(), IrModelAccess::new);
                for (IrModelAccess model : modelIds) {
                    if (!model.hasReadAccess()) {
                        setAccessForInternalUsers(model.getId(), model.getName());
                    }
                }
            }
        }, false);
    }

    /**
     * Tests read access by loading only the id field of the model. Success stores true for the
     * model name and any failure stores false, so later code can read the result from preferences.
     */
    private void checkAccess(String model) {
        ErpService.getInstance().getDataService().loadData(model, Collections.singleton("id"), null, null, new ErpPageController(), new JsonResponseHandler<ErpDataResponse>(true) {
            @Override
            public void onSuccess(ErpDataResponse response) {
                ErpPreference.setOdoo15Access(mContext, model, true);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                ErpPreference.setOdoo15Access(mContext, model, false);
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                ErpPreference.setOdoo15Access(mContext, model, false);
            }

        }, false);
    }

    /**
     * With no stored auth result, logs in by database, user and password. On success it records
     * model access (version 15 and up), saves user data, and then fetches the CSRF token, which
     * decides loadResult. When a stored result exists, the request is skipped and that result goes
     * through the same save-then-token steps.
     */
    private void login(final ErpService service, final AtomicBoolean loadResult) {

        authTaskLogin.publishProgress(R.string.progress_authorization);
        if (authResult == null) {
            service.getAuthService().login(mDatabase, mUser, mPassword, new JsonResponseHandler<V7AuthResponse>(true) {

                @Override
                public void onSuccess(V7AuthResponse response) {
                    if (ErpService.getInstance().isV15AndHigher()) {
                        // Admins are assumed to be able to read both models, and any closed access
                        // rules are opened. Other users are probed one model at a time.
                        if (response.result.isAdmin()) {
                            ErpPreference.setOdoo15Access(mContext, "ir.model.data", true);
                            ErpPreference.setOdoo15Access(mContext, "ir.model.fields", true);
                            loadModelAccess();
                        } else {
                            checkAccess("ir.model.data");
                            checkAccess("ir.model.fields");
                        }
                    }
                    // A false result means saveUserData found no user id, usually because a second
                    // factor is needed. On version 16 that also switches to the web form login.
                    if (!saveUserData(service, response.result)) {
                        if (ErpService.getInstance().isV16()) {
                            isLoginViaWeb = true;
                        }
                        loadResult.set(false);
                    } else {
                        fillTokenV12(service, loadResult);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    super.onFailure(throwable, s);
                }

                @Override
                public void onFail(ErpBaseResponse errorResponse) {
                    // The server error name decides the fallback. MissingOtpError stores the name
                    // in verifyResponse so the security-code dialog opens. AttributeError switches
                    // to the web form login. Other errors with arguments either fetch a TOTP CSRF
                    // token, when version 15 and up reports "Expected singleton: res.users()", or
                    // on version 12 and up show the first argument as a toast. The first two cases
                    // return early and skip the default failure handling.
                    if (errorResponse != null && errorResponse.getError() != null && errorResponse.getError().getData() != null && errorResponse.getError().getData().getName() != null) {
                        if (errorResponse.getError().getData().getName().contains("MissingOtpError")) {
                            verifyResponse = errorResponse.getError().getData().getName();
                            loadResult.set(false);
                            return;
                        } else if (errorResponse.getError().getData().getName().contains("builtins.AttributeError")) {
                            isLoginViaWeb = true;
                            loadResult.set(false);
                            return;
                        } else if (!errorResponse.getError().getData().getName().contains("dk") && errorResponse.getError() != null && errorResponse.getError().getData() != null && !ValueHelper.isEmpty(errorResponse.getError().getData().getArguments())) {
                            if (ErpService.getInstance().isV15AndHigher() && "Expected singleton: res.users()".equals(errorResponse.getError().getData().getMessage())) {
                                csrfTokenForTOTP = service.getAuthService().getCSRFTokenForTOTP();
                            } else if (ErpService.getInstance().isV12AndHigher()) {
                                new Handler(Looper.getMainLooper())
                                        .post(() -> Toast.makeText(mContext, (CharSequence) errorResponse.getError().getData().getArguments().get(0), Toast.LENGTH_SHORT).show());
                            }
                        }
                    }
                    super.onFail(errorResponse);


                }

                @Override
                public void publishProgress(float progress) {
                    authTaskLogin.publishProgress(R.string.progress_authorization);
                }

            }, false);
        } else {
            if (!saveUserData(service, authResult)) {
                loadResult.set(false);
            } else {
                fillTokenV12(service, loadResult);
            }
        }
    }

    /**
     * Returns false and stores the TOTP CSRF token as the service token when the user id is below
     * 1. Otherwise it fills the shared ErpSession with the session id, context, name and
     * companies, stores the user credentials, and returns true.
     */
    private boolean saveUserData(ErpService service, V7AuthResponse.ErpAuthResult result) {
        Long userId = result.getUid();
        String sessionId = result.getSessionId();
        Map<String, Object> userContext = result.getUserContext();
        String name = result.getName();
        ErpSession session = service.getSession();
        // When the result has no session id, it is read from the sync client's cookie store. If
        // several cookies are named session_id, the last one wins.
        if (sessionId == null) {
            final PersistentCookieStore cookieStoreColl = (PersistentCookieStore) service.getSyncClient().getHttpContext().getAttribute("http.cookie-store");
            for (Cookie c : cookieStoreColl.getCookies()) {
                if (c.getName().equals("session_id")) {
                    sessionId = c.getValue();
                }
            }
        }

        if (ValueHelper.dataToLong(userId) < 1) {
            // two-factor authentication is required
            csrfTokenForTOTP = service.getAuthService().getCSRFTokenForTOTP();
            if (!ValueHelper.isEmpty(csrfTokenForTOTP)) {
                ErpService.getInstance().setToken(csrfTokenForTOTP);
            }
            return false;
        }

        session.setSessionId(sessionId);
        session.setUserContext(userContext);
        session.setName(name);
        if (result.getCompanyId() != null) {
            session.setCompany(result.getCompanyId());
        }
        // Only a Map of user companies is used. Before version 15 the company name is the value of
        // the current_company id pair; from version 15 a helper extracts it. Allowed company ids
        // and names are stored only when non-empty.
        if (result.getUserCompanies() != null && result.getUserCompanies() instanceof Map) {
            Map<String, Object> erpData = (Map<String, Object>) result.getUserCompanies();
            if (erpData != null && erpData.get("current_company") != null) {
                if (!ErpService.getInstance().isV15AndHigher()) {
                    ErpIdPair idPair = ValueHelper.dataToErpIdPair(erpData.get("current_company"));
                    if (idPair != null) {
                        session.setCompanyName(idPair.getValue());
                    }
                } else {
                    session.setCompanyName(ValueHelper.getCompanyNameForOdoo15(erpData));
                }
            }
            if (erpData != null && erpData.get("allowed_companies") != null) {
                ArrayList<ErpId> allowedCompanies = ValueHelper.getErpIdFromData(erpData.get("allowed_companies"));
                ArrayList<String> arrayList = ValueHelper.getStringFromErpIdPairData(erpData.get("allowed_companies"));
                if (!ValueHelper.isEmpty(allowedCompanies)) {
                    session.setAllowedCompaniesIds(allowedCompanies);
                }
                if (!ValueHelper.isEmpty(arrayList)) {
                    session.setAllowedCompanies(arrayList);
                }
            }
        }

        // escape single quotes in the password
        if (mPassword != null && mPassword.contains("'")) {
            // For example "it's" becomes "it''s". The field itself is changed, so each further
            // call doubles the quotes again, and the stored user and the web login form both
            // receive the changed value.
            mPassword = mPassword.replace("'", "''");
        }

        // Runs before the user is stored; on version 12 and below it may fill the company name
        // later from a separate request.
        checkUserCompany(session);

        // A password login stores the email and password. A login from a stored auth result stores
        // the server-side username, with the session id in the password position.
        if (authResult == null) {
            UserService.storeUser(mContext, mUser, mPassword, mDatabase, "");
        } else {
            String username = result.getUsername();
            UserService.storeUser(mContext, username, sessionId, mDatabase, "");
        }
        // Firebase logging:
        String odooVersion = ErpService.getInstance().getVersionInfoSilent().getServerSerie();
        // Reports the server series to Crashlytics as a custom key. Any error from doing so is
        // ignored so it cannot stop the login.
        if (odooVersion != null) {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("ODOO_VERSION", odooVersion);
            } catch (Throwable ignored) {
            }
        }

        return true;

    }

    /**
     * Submits the code as soon as the field holds exactly six characters, together with the given
     * CSRF token. A valid code with a saved user hides the dialog, marks the login as web-based so
     * LoadDataTask refreshes the token and session, and starts loading. Every other result shows
     * the same error toast.
     */
    private void showEnterTotpCodeDialog(final String csrf_token) {
        DialogUtil.DialogBuilder dialogBuilder = DialogUtil.showEditTextDialog(mContext)
                .setTitle(R.string.two_factor_authentification)
                .setEditTextHint("Authentication Code (6 digits)")
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .show();

        AlertDialog alertDialog = dialogBuilder.getDialog();

        dialogBuilder.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    DialogUtil.showDialog(mDialog);
                    ErpService.getInstance().getAuthService().send2FAToken(s.toString(), csrf_token, erpAuthResult -> {
                        DialogUtil.hideDialog(mDialog);
                        if (erpAuthResult != null) {
                            ErpService service = ErpService.getInstance();
                            if (saveUserData(service, erpAuthResult)) {
                                alertDialog.hide();
                                isLoginViaWeb = true;
                                startLoadData();
                            } else {
                                Toast.makeText(mContext, R.string.check_totp_code_error_message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, R.string.check_totp_code_error_message, Toast.LENGTH_SHORT).show();
                        }
                        // Clearing the field drops its length to zero, so the watcher does not
                        // resubmit until six new digits are typed. This happens only after a reply
                        // arrives, not in the error callback.
                        dialogBuilder.getEditText().setText("");
                    }, () -> {
                        DialogUtil.hideDialog(mDialog);
                        Toast.makeText(mContext, R.string.check_totp_code_error_message, Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });

    }

    /**
     * The session is always set on ErpService right away. On version 12 and below without a
     * company name, the user record is loaded afterwards, and the company name and allowed company
     * names are filled into the same session object when the replies arrive.
     */
    private void checkUserCompany(ErpSession session) {
        if (session != null && ErpService.getInstance().isV12AndBelow() && ValueHelper.isEmpty(session.getCompanyName())) {
            loadUser(ErpId.erpIdWithData(session.getUserId()), record -> {
                if (record.contains("company_id") && record.getErpIdPair("company_id") != null) {
                    ErpIdPair companyIdPair = record.getErpIdPair("company_id");
                    List<ErpId> allowedIds = record.getToManyData("company_ids");
                    if (companyIdPair.getValue() != null) {
                        session.setCompanyName(companyIdPair.getValue());
                        loadAllowedCompanies(allowedIds, session::setAllowedCompanies);
                    }
                }
            }, () -> Log.d("mERP", "load user failed"));
        }
        ErpService.getInstance().setSession(session);
    }

    /**
     * Reads the id and name of each given company and passes the list of names on. An empty result
     * passes an empty list, and a failed request never calls the consumer.
     */
    private void loadAllowedCompanies(List<ErpId> allowedIds, final Consumer<ArrayList<String>> allowedCompanies) {
        Set<String> fields = new HashSet<>();
        fields.add("id");
        fields.add("name");
        ErpService.getInstance().getDataService().loadModelData("res.company", allowedIds, fields,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        ArrayList<String> companies = new ArrayList<>();
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            for (ErpRecord record : response.getResult()) {
                                companies.add(record.getName());
                            }
                        }
                        allowedCompanies.accept(companies);

                    }

                }, false);
    }

    /**
     * Loads the user with the default User field set.
     */
    private void loadUser(ErpId erpId, final Consumer<ErpRecord> onSuccess, final Runnable onFail) {
        loadUser(erpId, User.fields(User.getFields()), onSuccess, onFail);
    }

    /**
     * Calls onFail when the request fails, returns no records or returns a null first record.
     * Otherwise it passes only the first record on.
     */
    private void loadUser(ErpId erpId, Set<String> fields, final Consumer<ErpRecord> onSuccess, final Runnable onFail) {
        ErpService.getInstance().getDataService().loadModelData("res.users", Collections.singleton(erpId), fields,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        List<ErpRecord> models = response.getResult();
                        if (ValueHelper.isEmpty(models)) {
                            onFail.run();
                            return;
                        }
                        ErpRecord model = models.get(0);
                        if (model != null) {
                            onSuccess.accept(model);
                        } else {
                            onFail.run();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onFail.run();
                    }
                }, false);
    }

    private void fillTokenV12(ErpService service, AtomicBoolean loadResult) {
        String csrfUrl = ErpPreference.getServerUrl(mContext) + "/web?";
        if (ErpService.getInstance().isV6() || ErpService.getInstance().isV7()) {
            csrfUrl = ErpPreference.getServerUrl(mContext) + "/";
        }
        getCsrfToken(service.getSyncClient(), csrfUrl, loadResult, null);
    }

    /**
     * Reads the token from the returned page and, when loadResult is given, decides it. A page
     * containing a non-empty csrf_token form input counts as a second-factor prompt, so its body
     * goes into verifyResponse and the result is false; any other page gives true. A non-SSL
     * failure also gives true, so login goes on without a token.
     */
    private void getCsrfToken(SyncHttpClient client, String loginUrl, AtomicBoolean loadResult, Consumer<String> response) {
        client.get(mContext, loginUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String body = new String(responseBody, "UTF-8");
                    parseResponseCsrf(body);
                    if (loadResult != null) {
                        if (!ifTwoAuth(body)) {
                            loadResult.set(true);
                        } else {
                            verifyResponse = body;
                            loadResult.set(false);
                        }
                    }
                    if(response != null) {
                        response.accept(body);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(error instanceof CertificateException || error instanceof SSLException){
                    // the synchronous client calls back on a worker thread, the dialog needs the main thread
                    new Handler(Looper.getMainLooper()).post(() -> authTaskLogin.onProgressUpdate("ssl_error"));
                } else if (loadResult != null) {
                    loadResult.set(true);
                }
            }

        });

    }

    /**
     * Version 9 takes a fixed 41-character slice starting 13 characters after "var token". Other
     * versions take the text between the first two double quotes after "csrf_token:". For example,
     * from csrf_token: "abc1", it stores abc1. A page without the marker leaves the current token
     * unchanged.
     */
    private void parseResponseCsrf(String body) {
        if (ErpService.getInstance().isV9()) {
            if (body.contains("var token")) {
                int indexOfStart = body.indexOf("var token");
                String bodyToken = body.substring(indexOfStart + 13, indexOfStart + 54);
                ErpService.getInstance().setToken(bodyToken);
            }
        } else if (body.contains("csrf_token:")) {
            int indexOfStart = body.indexOf("csrf_token:");
            String bodyToken = body.substring(indexOfStart + 11);
            int indexOfStartQ = bodyToken.indexOf("\"");
            String bodyTokenQue = bodyToken.substring(indexOfStartQ + 1);
            int indexOfStartTotal = bodyTokenQue.indexOf("\"");
            ErpService.getInstance().setToken(bodyTokenQue.substring(0, indexOfStartTotal));
        }
    }

    /**
     * Unlike getCsrfToken, it only passes the page body on and does not parse a token. A failed
     * request hides the dialog and ends the flow with mListener.onFail.
     */
    private void getCsrfTokenA(AsyncHttpClient client, String loginUrl, Consumer<String> response) {
        client.get(mContext, loginUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String body = new String(responseBody, "UTF-8");
                    if(response != null) {
                        response.accept(body);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.hideDialog(mDialog);
                mListener.onFail();
            }
        });

    }

    /**
     * Treats a page as still asking for input when it has a form field named csrf_token with a
     * non-empty value. An empty body gives false.
     */
    private boolean ifTwoAuth(String body) {
        if (ValueHelper.isEmpty(body)) {
            return false;
        }
        Document doc = Jsoup.parse(body);
        String csrf_token = doc.select("input[name=csrf_token]").attr("value");
        return !ValueHelper.isEmpty(csrf_token);
    }

    /**
     * Shows as a toast the first text found by the "alert alert-danger" class lookup, and nothing
     * when none is found.
     */
    private void checkErrorCode(String body) {
        Document doc = Jsoup.parse(body);
        if (!ValueHelper.isEmpty(doc.getElementsByClass("alert alert-danger").eachText())) {
            Toast.makeText(mContext, doc.getElementsByClass("alert alert-danger").eachText().get(0), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the login form. A reply without a csrf_token field means the session is logged in, and
     * data loading starts. A reply that shows the form again opens the TOTP dialog with the
     * current token if one is set; otherwise it shows the page's error message and the flow stops
     * there. A failed post shows any error text and fails the listener.
     */
    private void webLogin(String loginUrl, RequestParams requestParams) {

        ErpService.getInstance().getAsyncClient().post(mContext, loginUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String body = new String(responseBody, "UTF-8");
                    if (!ifTwoAuth(body)) {
                        startLoadData();
                    } else {
                        if (!ValueHelper.isEmpty(ErpService.getInstance().getToken())) {
                            showEnterTotpCodeDialog(ErpService.getInstance().getToken());
                        } else {
                            checkErrorCode(body);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    if (responseBody != null) {
                        checkErrorCode(new String(responseBody, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                DialogUtil.hideDialog(mDialog);
                mListener.onFail();
            }
        });
    }

    /**
     * Asks the user for a security code and sends it through the same web form login, starting
     * from the login page.
     */
    private void openEditCode(String response) {
        DialogUtil.showEditTextDialog(mContext)
                .setTitle(R.string.security_code)
                .setOkAction(R.string.label_submit, (code) -> {
                    DialogUtil.showDialog(mDialog);
                    String loginUrl = ErpPreference.getServerUrl(mContext) + "/web/login";
                    getCrsf(code, loginUrl);

                })
                .show();

    }

    /**
     * Fetches the login page. An empty page stops with the dialog hidden. A page with a CSRF field
     * stores that token and posts the form. A page without one is first sent through
     * setDatabaseToSession so that a database is chosen.
     */
    private void getCrsf(String code, String loginUrl) {
        getCsrfTokenA(ErpService.getInstance().getAsyncClient(), loginUrl, response -> {
            if (ValueHelper.isEmpty(response)) {
                DialogUtil.hideDialog(mDialog);
                return;
            }
            Document doc = Jsoup.parse(response);
            String csrf_token = doc.select("input[name=csrf_token]").attr("value");
            if (ValueHelper.isEmpty(csrf_token)) {
                setDatabaseToSession(code);
            } else {
                ErpService.getInstance().setToken(csrf_token);
                webLogin(loginUrl, getRequestParams(code, csrf_token));
            }
        });
    }

    private void setDatabaseToSession(String code) {
        String serverUrl = ErpPreference.getServerUrl(mContext) + "/web?" + "db=" + mDatabase;
        getCsrfTokenA(ErpService.getInstance().getAsyncClient(), serverUrl, response -> {
            if (ValueHelper.isEmpty(response)) {
                return;
            }
            DialogUtil.hideDialog(mDialog);
            Document doc = Jsoup.parse(response);
            String csrf_token = doc.select("input[name=csrf_token]").attr("value");
            ErpService.getInstance().setToken(csrf_token);
            String loginUrl = ErpPreference.getServerUrl(mContext) + "/web/login";

            webLogin(loginUrl, getRequestParams(code, csrf_token));
        });
    }

    /**
     * The password sent here is the field value, which includes any quote doubling already done by
     * saveUserData.
     */
    private RequestParams getRequestParams(String code, String csrf_token) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("csrf_token", csrf_token);
        requestParams.add("otp_code", code);
        requestParams.add("login", mUser);
        requestParams.add("password", mPassword);

        requestParams.add("db", mDatabase);
        return requestParams;
    }

    /**
     * Starts the second phase by fetching the installed module names; translations and everything
     * after them run from its success handler. The return value is whatever loadResult holds once
     * the call returns, so a failed module request gives false.
     */
    private boolean loadModules(final ErpService service, final AtomicBoolean loadResult) {

        loadDataTask.publishProgress(R.string.progress_load_modules);
        service.getMenuService().loadModules(new JsonResponseHandler<ErpStringListResponse>() {

            @Override
            public void onSuccess(ErpStringListResponse response) {
                loadTranslations(service, response.getResult(), loadResult);
            }

        }, false);

        return loadResult.get();
    }

    /**
     * Uses the session's locale for the translation request; the handler sets loadResult to true
     * when it finishes. The module list then decides which logo and module version are loaded, the
     * user settings are merged, and the menu is imported only if loadResult is already true. The
     * import's own result becomes the final result.
     */
    private void loadTranslations(final ErpService service, List<String> modules, final AtomicBoolean loadResult) {

        loadDataTask.publishProgress(R.string.progress_load_translations);
        final String lang = service.getSession().getUserLocale();

        JsonResponseHandler<ErpGenericResponse<Translation>> translationHandler =
                new JsonResponseHandler<ErpGenericResponse<Translation>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<Translation> response) {
                        if (response.result != null) {
                            UserService.storeTranslation(mContext, lang, response.result);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadResult.set(true);
                    }

                    @Override
                    public void publishProgress(float progress) {
                        loadDataTask.publishProgress(R.string.progress_load_translations);
                    }

                };

        // Servers up to version 12 and later servers use different translation requests, with the
        // same handler.
        if (ErpService.getInstance().isV12AndBelow()) {
            service.getAuthService().loadTranslations(lang, modules, translationHandler, false);
        } else {
            service.getAuthService().loadTranslationsV13(lang, modules, translationHandler, false);
        }

        // merp_custom_logotype is checked before ventor_base, so a server with both uses the older
        // logo source. With neither, any stored logo is deleted.
        if (modules.contains("merp_custom_logotype")) {
            checkNewLogo(service, false);
        } else if (modules.contains("ventor_base")) {
            checkNewLogo(service, true);
        } else {
            CustomLogoHelper.deleteLogo(mContext);
        }

        if (modules.contains("ventor_base")) {
            loadVentorBaseModuleVersion(true);
        } else if (modules.contains("merp_custom_access_rights")) {
            loadVentorBaseModuleVersion(false);
        }

        checkUserSetting();

        if (loadResult.get()) {
            loadDataTask.publishProgress(R.string.progress_load_menu);
            loadResult.set(MenuUtil.importMenu());
        }
    }

    /**
     * Returns the ventor_base_version of the current user, or null when no record came back by the
     * time the request call returned.
     */
    private String loadVBaseVersion() {
        AtomicResult<String> result = new AtomicResult<>();
        result.setResult(null);
        final Object[] domain = OEDomain.create(OEDomain.eq("id", ErpService.getInstance().getSession().getUserId()));
        ErpService.getInstance().getDataService().loadSearchData("res.users",
                Collections.singleton("ventor_base_version"), null, domain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse erpDataResponse) {
                        if (erpDataResponse.getResult() != null && erpDataResponse.getResult().getRecords().size() > 0) {
                            result.setResult(erpDataResponse.getResult().getRecords().get(0).get("ventor_base_version").toString());
                        }
                    }
                }, false);

        return result.getResult();

    }

    /**
     * Reads installed_version of ventor_base or merp_base from ir.module.module and stores it. No
     * records gives an empty string, a failed response stores an empty string, and a null response
     * stores nothing.
     */
    private void loadVentorBaseModuleVersion(boolean isNewModule) {
        Set<String> fields = Collections.singleton("installed_version");
        final Object[] domain = OEDomain.create(OEDomain.eq("name", isNewModule ? "ventor_base" : "merp_base"));
        ErpService.getInstance().getDataService().loadData("ir.module.module",
                fields, null, domain,
                new ErpPageController(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse erpDataResponse) {
                        if (erpDataResponse != null && erpDataResponse.getResult() != null) {
                            List<ErpRecord> vModuleRecords = erpDataResponse.getResult().getRecords();
                            String version = vModuleRecords != null && vModuleRecords.size() > 0
                                    ? vModuleRecords.get(0).get("installed_version").toString() : "";
                            saveVBaseModuleVersion(version);
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        saveVBaseModuleVersion("");
                    }
                }, false);
    }

    private void saveVBaseModuleVersion(String version) {
        ErpPreference.setVentorBaseModuleVersion(mContext, version);
    }

    /**
     * Loads three settings fields of the session user. Non-empty global settings are stored, and
     * non-empty user settings are merged with them. Warehouse access counts as allowed when
     * allowed_warehouse_ids is missing or non-empty; for example an empty list stores false.
     * Without a user id nothing runs.
     */
    public void checkUserSetting() {
        Set<String> fields = new HashSet<>();
        fields.add("ventor_global_settings");
        fields.add("ventor_user_settings");
        fields.add("allowed_warehouse_ids");
        ErpSession session  = ErpService.getInstance().getSession();
        ErpId userId = ErpId.erpIdWithData(session == null ? null : session.getUserId());
        if (ValueHelper.isEmpty(userId)) return;
        loadUser(userId, fields, record -> {
            if (!ValueHelper.isEmpty(record.getStringValue("ventor_global_settings"))) {
                ErpPreference.setGlobalVentorSetting(mContext, record.getStringValue("ventor_global_settings"));
            }
            if (!ValueHelper.isEmpty(record.getStringValue("ventor_user_settings"))) {
                synchronizeBackOrderAndSplitBehaviorWithGlobalSettings(record.getStringValue("ventor_user_settings"));
            }
            boolean hasAllowedWarehouse = record.get("allowed_warehouse_ids") == null
                    || !record.getToManyData("allowed_warehouse_ids").isEmpty();
            ErpPreference.setHasAllowedWarehouseOperations(mContext, hasAllowedWarehouse);
        }, () -> Log.d("mERP", "load user failed"));
    }

    /**
     * Fills empty back-order and split behaviors in the user settings from the global settings of
     * the operation type with the same id. The result is compared with the input as strings; if it
     * changed, it is stored and written back to the server, otherwise the input is stored as it
     * is.
     */
    private void synchronizeBackOrderAndSplitBehaviorWithGlobalSettings(String ventorUserSettingsJson) {
        if (ventorUserSettingsJson == null) {
            return;
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        OperationTypeSetting ventorUserSettings = gson.fromJson(ventorUserSettingsJson, OperationTypeSetting.class);
        OperationTypeSetting ventorGlobalSettings = ErpPreference.getGlobalVentorSetting(mContext);

        if (ventorGlobalSettings == null || ventorUserSettings == null) {
            return;
        }

        for (OperationTypeSetting.OperationType globalOperationType: ventorGlobalSettings.getOperationTypes()) {
            int id = globalOperationType.getId();
            String globalBackOrderBehavior = globalOperationType.getSettings().getBehaviorOnBackOrderCreation();
            String globalSplitBehavior = globalOperationType.getSettings().getBehaviorOnSplitOperation();
            // A global operation type without both behaviors ends the whole merge, so types after
            // it are not copied.
            if (globalBackOrderBehavior == null || globalSplitBehavior == null) {
                break;
            }
            // add behaviors to operation type in user settings
            for (OperationTypeSetting.OperationType userOperationType: ventorUserSettings.getOperationTypes()) {
                String userBackOrderBehavior = userOperationType.getSettings().getBehaviorOnBackOrderCreation();
                String userSplitBehavior = userOperationType.getSettings().getBehaviorOnSplitOperation();
                // Copying happens only when the user's entry lacks at least one behavior, and then
                // both behaviors are overwritten with the global ones.
                if(id == userOperationType.getId() && (userBackOrderBehavior == null || userSplitBehavior == null)) {
                    userOperationType.getSettings().setBehaviorOnBackOrderCreation(globalBackOrderBehavior);
                    userOperationType.getSettings().setBehaviorOnSplitOperation(globalSplitBehavior);
                    break;
                }
            }
        }

        if (ventorUserSettings != null) {
            String updatedSettingsJson = gson.toJson(ventorUserSettings);
            if (!ventorUserSettingsJson.equals(updatedSettingsJson)) {
                ErpPreference.setUserVentorSetting(mContext, updatedSettingsJson);
                updateUserSetting(updatedSettingsJson);
            } else {
                ErpPreference.setUserVentorSetting(mContext, ventorUserSettingsJson);
            }
        }

    }

    /**
     * Writes the settings JSON to the session user's res.users record. Without a user id it does
     * nothing, and the reply is only logged.
     */
    private void updateUserSetting(String data) {
        ErpSession session = ErpService.getInstance().getSession();
        ErpId userId = ErpId.erpIdWithData(session == null ? null : session.getUserId());
        if (ValueHelper.isEmpty(userId)) return;

        ErpRecord user = new ErpRecord();
        user.put("ventor_user_settings", data);

        ErpService.getInstance().getDataService().updateModel(user, userId, "res.users",
                new JsonResponseHandler<ErpBooleanResponse>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(ErpBooleanResponse booleanResponse) {
                        Log.d("", "Success");
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        super.onFail(errorResponse);
                    }
                }, false);
    }

    /**
     * For ventor_base servers whose user record reports a ventor_base_version, the logo is read
     * from the company record; otherwise it comes from the config model, compared by write date.
     */
    private void checkNewLogo(final ErpService service, boolean isNewLogotypeModule) {
        final String oldWriteDate = ErpPreference.getLogoWriteDate(mContext);
        if (isNewLogotypeModule) {
            String version = loadVBaseVersion();
            if (version != null) {
                loadCustomLogoForNewVBaseModule(service, oldWriteDate);
            } else {
                checkLogoForOldVBaseModule(service, isNewLogotypeModule, oldWriteDate);
            }
        } else {
            checkLogoForOldVBaseModule(service, isNewLogotypeModule, oldWriteDate);
        }
    }

    /**
     * With no stored write date the full config is loaded at once. Otherwise only the check fields
     * are loaded, and the logo is fetched again only when the first config's write date differs
     * from the stored one. No config records deletes the stored logo.
     */
    private void checkLogoForOldVBaseModule(final ErpService service, final boolean isNewLogoModule, final String oldWriteDate) {
        HashSet<String> fields = new HashSet<>(Arrays.asList(MerpConfig.CHECK_FIELDS));
        if (oldWriteDate == null) {
            loadCustomLogo(service, isNewLogoModule);
        } else {
            service.getDataService().loadData(MerpConfig.getModel(isNewLogoModule), fields, null, null,
                    ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

                        @Override
                        public void onSuccess(ErpDataResponse erpDataResponse) {
                            List<MerpConfig> configs = new ArrayList<>();
                            for (ErpRecord record : erpDataResponse.getResult().getRecords()) {
                                configs.add(new MerpConfig(record));
                            }
                            if (configs.size() > 0) {
                                String writeDate = configs.get(0).getWriteDate();
                                if (!oldWriteDate.equals(writeDate)) {
                                    loadCustomLogo(service, isNewLogoModule);
                                }
                            } else {
                                CustomLogoHelper.deleteLogo(mContext);
                            }
                        }

                    }, false);
        }
    }

    /**
     * Loads every config record with the full field list and passes them all to CustomLogoHelper
     * to save.
     */
    private void loadCustomLogo(ErpService service, boolean isNewLogoModule) {
        HashSet<String> fields = new HashSet<>(Arrays.asList(MerpConfig.FIELDS));
        service.getDataService().loadData(MerpConfig.getModel(isNewLogoModule), fields, null, null,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse erpDataResponse) {
                        ArrayList<MerpConfig> configs = new ArrayList<>();
                        for (ErpRecord record : erpDataResponse.getResult().getRecords()) {
                            configs.add(new MerpConfig(record));
                        }
                        CustomLogoHelper.saveLogo(mContext, configs);
                    }

                }, false);

    }

    /**
     * Loads the session company with bin_size set to false in the request vars and reads the first
     * record. A logo with a new write date, or with no stored date, is saved. A missing logo
     * deletes the stored one. The same write date leaves it unchanged.
     */
    private void loadCustomLogoForNewVBaseModule(ErpService service, final String oldWriteDate) {
        HashSet<String> fields = new HashSet<>(Arrays.asList(Company.LOGO_FIELDS));
        Map<String, Object> vars = new HashMap<>();
        vars.put("bin_size", false);
        final Object[] domain = OEDomain.create(OEDomain.eq("id", ErpService.getInstance().getSession().getCompanyId()));
        service.getDataService().loadData(Company.getModel(),
                fields, vars, domain,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse erpDataResponse) {
                        if (erpDataResponse.getResult().getRecords() != null) {
                            Company company = new Company(erpDataResponse.getResult().getRecords().get(0));
                            String writeDate = company.getWriteDate();
                            if (company.getFieldLogotypeFile() != null && (oldWriteDate == null
                                    || !oldWriteDate.equals(writeDate))) {
                                CustomLogoHelper.saveLogo(mContext, company);
                            } else if (company.getFieldLogotypeFile() == null) {
                                CustomLogoHelper.deleteLogo(mContext);
                            }
                        } else {
                            CustomLogoHelper.deleteLogo(mContext);
                        }
                    }
                }, false);
    }

    /**
     * Runs the second phase after login and reports the final outcome to the listener.
     */
    private class LoadDataTask extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = DialogUtil.showProgress(R.string.progress_loading, mContext);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            ErpService service = ErpService.getInstance();
            AtomicBoolean loadResult = new AtomicBoolean(false);
            // After a security-code or web login there is no token or session data from the RPC
            // path. The token is fetched without deciding a result, the session is loaded again,
            // and web logins also probe model access.
            if (verifyResponse != null || isLoginViaWeb) {
                fillTokenV12(service, null);
                loadSession(service);
                if (isLoginViaWeb) {
                    checkAccess("ir.model.data");
                    checkAccess("ir.model.fields");
                }
            }
            return loadModules(service, loadResult);
        }

        private void publishProgress(int message) {
            publishProgress(mContext.getString(message));
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (!ValueHelper.isEmpty(values)) {
                DialogUtil.setMessage(mDialog, values[0]);
            }
        }

        /**
         * A null or false result, from a failed module request or menu import, fails the listener.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            DialogUtil.hideDialog(mDialog);
            if (aBoolean != null && aBoolean) {
                mListener.onSuccess(true);
            } else {
                mListener.onFail();
            }
        }

        /**
         * Ends the flow the same way as a failure, so the listener always receives an answer.
         */
        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            DialogUtil.hideDialog(mDialog);
            mListener.onFail();
        }
    }

}
