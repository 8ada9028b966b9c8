/*
 * Provides static entry points for signing in, logging out and loading server actions, wrapping
 * the remote tasks and the data service. Login runs AuthTask first. On success it starts a
 * user-group check (servers 15 and higher only) and a field check side by side, and opens the home
 * screen once two AtomicBoolean flags are both set. Action loaders show a progress dialog and call
 * the V6-specific loader when the data service is an ErpV6DataService. They hide the dialog in
 * onFinish. cleanSession resets preferences, caches and the service session without navigating, so
 * callers pair it with a login or a splash restart.
 */
package com.bririzo.merp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.ActionUtil;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.orm.DatabaseTools;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.tasks.AuthSaasTask;
import com.bririzo.merp.remote.tasks.AuthTask;
import com.bririzo.merp.remote.tasks.CheckFieldsTask;
import com.bririzo.merp.remote.tasks.CheckUserGroupTask;
import com.bririzo.merp.remote.tasks.UploadTask;
import com.bririzo.merp.remote.v6.ErpV6DataService;
import com.bririzo.merp.ui.SplashActivity;
import com.bririzo.merp.ui.action.PostMessageActivity;
import com.bririzo.merp.ui.login.fragments.LoginUserCredentialsFragment;
import com.bririzo.merp.ui.saas.model.SaasInstance;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.repositories.BaseRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoadHelper {

    /**
     * Callback shared by AuthTask, UploadTask, AuthSaasTask and runPreferenceAction, so the
     * meaning of the onSuccess argument depends on the caller: runPreferenceAction passes the
     * whole response, and loadSaasInstance only acts when it is Boolean.TRUE.
     */
    public interface LoadListener {
        void onSuccess(Object data);
        void onFail();
    }

    /**
     * Used by callMenuAction, where onFail is called both for server error responses and for
     * transport failures.
     */
    public interface ActionLoadListener {
        /**
         * @return <code>true</code> if further processing should be stopped
         */
        boolean onSuccess(BaseAction action);
        void onFail();
    }

    public static final String PREFERENCES_ACTION = "base.action_res_users_my";

    /**
     * Positional arguments are server URL, model name and record id; profileUrl uses this form for
     * servers at V8 and higher, for example model res.users and id 7 give
     * .../web/binary/image?model=res.users&field=image_small&id=7.
     */
    private static final String PROFILE_IMAGE_URL = "%1$s/web/binary/image?model=%2$s&field=image_small&id=%3$s";

    /**
     * Same path as the plain form with the session id added as a fourth argument, used by
     * profileUrl for servers below V8.
     */
    private static final String PROFILE_IMAGE_URL_V7 = "%1$s/web/binary/image?model=%2$s&field=image_small&id=%3$s&session_id=%4$s";

    /**
     * getActiveNetworkInfo returns null when there is no default network, so this yields false in
     * that case and true only when the active network reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Only constructs the AuthTask; unlike postMessage, no execute() call follows here, so
     * starting the work rests with the task. login always passes userExist as false.
     */
    private static void load(Context context, boolean userExist, String url, String database,
            String userName, String password, LoadHelper.LoadListener callback) {
        new AuthTask(context, userExist, url, database, userName, password, callback);
    }

    public static void postMessage(Context context, String url, String database, ErpId modelId,
            String modelName, ErpId recordId, ArrayList<Long> partners,
            ArrayList<PostMessageActivity.AttachmentFileHolder> attachments, boolean isEmail,
            String subject, String body, String emailFrom, LoadHelper.LoadListener callback) {
        // Forwards every argument unchanged to UploadTask and starts it with a single null Void
        // parameter; the outcome reaches the caller only through callback.
        UploadTask task = new UploadTask(context, url, database, modelId, modelName,
                recordId, partners, attachments, isEmail, subject, body, emailFrom, callback);
        task.execute((Void) null);
    }

    public static void callMenuAction(final Context context, final ErpId actionId,
            final ErpId activeId, final ActionLoadListener listener) {
        // An empty action id returns before any dialog is shown, and the listener is never called.
        if (ValueHelper.isEmpty(actionId)) {
            return;
        }

        // Shown before the request and hidden only in onFinish, so each outcome path relies on
        // onFinish to dismiss it.
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_action,
                                                context);

        JsonResponseHandler<ErpGenericResponse<BaseAction>> responseHandler
                = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {

            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                // A listener returning true consumes the action; with no listener, or when it
                // returns false, the action runs with no parent record, a fresh empty ErpRecord
                // and a new ActiveActionContext.
                if (listener == null || !listener.onSuccess(response.result)) {
                    ActionUtil.executeAction(context, response.result, activeId, null,
                            new ErpRecord(), new ActiveActionContext());
                }
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                // The base handler runs first so its own error handling still happens before the
                // listener is told.
                super.onFail(errorResponse);
                if (listener != null) {
                    listener.onFail();
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                if (listener != null) {
                    listener.onFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void publishProgress(float percent) {
                DialogUtil.setMessage(dialog, R.string.progress_load_action_format, percent);
            }
        };

        Log.d("mERP", "Opening menu action: " + actionId);
        // The request goes through whichever data service ErpService currently holds, and the
        // results arrive in the handler above.
        ErpService.getInstance().getDataService().loadMenuAction(actionId, responseHandler);
    }

    /**
     * Shows no dialog; the caller's handler receives the result. V6 services use loadBtnAction,
     * others the generic loadAction with the same arguments.
     */
    public static void runBtnAction(ErpId actionId, Object id, Map<String, Object> context,
            JsonResponseHandler<ErpGenericResponse<BaseAction>> responseHandler, boolean isAssistant) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        if (dataService instanceof ErpV6DataService) {
            ((ErpV6DataService) dataService).loadBtnAction(actionId, id, context, responseHandler, isAssistant);
        } else {
            dataService.loadAction(actionId, id, context, responseHandler, isAssistant);
        }
    }

    /**
     * Works like callMenuAction but never executes the action itself; it hands the response to the
     * listener instead.
     */
    public static void runPreferenceAction(final Context context, final ErpId actionId,
                                           final boolean isAssistant, final LoadHelper.LoadListener listener) {
        final ErpDataService dataService = ErpService.getInstance().getDataService();
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_action,
                                                context);

        JsonResponseHandler<ErpGenericResponse<BaseAction>> responseHandler
                = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                if (listener != null) {
                    // The listener receives the whole ErpGenericResponse rather than
                    // response.result, so it must unwrap the BaseAction itself.
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                super.onFail(errorResponse);
                if (listener != null) {
                    listener.onFail();
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                if (listener != null) {
                    listener.onFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void publishProgress(float percent) {
                dialog.setMessage(context.getString(R.string.progress_load_action_format, percent));
            }
        };
        // On a non-V6 service the generic loader is called with a null record id and null context.
        if (dataService instanceof ErpV6DataService) {
            ((ErpV6DataService) dataService).loadPreferenceAction(actionId, responseHandler, isAssistant);
        } else {
            dataService.loadAction(actionId, null, null, responseHandler, isAssistant);
        }
    }

    /**
     * Clears all per-user state but does not leave the current screen; loadUser and
     * cleanSessionAndLogout decide what happens next.
     */
    public static void cleanSession(Context context) {
        Log.d("mERP", "Perform logout.");
        // Removes one stored flag per group in GROUPS_V15, the same groups login checks and stores
        // through setOdoo15Preferences.
        for (String group : LoginUserCredentialsFragment.GROUPS_V15) {
            ErpPreference.removeOdoo15Preference(context, group);
        }
        // These two model access flags are set to false rather than removed.
        ErpPreference.setOdoo15Access(context, "ir.model.data", false);
        ErpPreference.setOdoo15Access(context, "ir.model.fields", false);

        // Pending requests are cancelled before the active user hash and the service session are
        // cleared below.
        ErpService.getInstance().cancelRequests();

        ErpPreference.setActiveUserHash(context, null);
        ErpPreference.resetFavoriteFilter(context);
        ErpPreference.resetFavoriteFilterPackaging(context);
        ErpPreference.resetFavoriteFilterCheckingMode(context);
        ErpPreference.resetVentorSetting(context);
        BaseRepositoryImp.cleanCache();

        ErpService.getInstance().cleanSession();
        CacheDataHelper.getInstance().cleanCache();

        //cleaning up the memory bitmap cache
        ErpDataService.clearBitmapMemCache();
        BroadcastUtil.sendDeeplinkingDisabled(context);
        ErpPreference.resetSyncConfig(context);
        // Certificate checking is restored both in preferences and on the live service, and only
        // when ignore-SSL had been switched on.
        if (ErpPreference.getIgnoreSSL(context)){
            ErpPreference.setIgnoreSSL(context, false);
            ErpService.getInstance().setIgnoreCertificates(false);
        }
        FieldsProvider.getInstance().clear();
    }

    public static void cleanSessionAndLogout(Context context) {
        LoadHelper.cleanSession(context);
        LoadHelper.openClearSplash(context);
    }

    public static void openClearSplash(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK with it discards
        // the existing task so Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void openClearHomeScreen(Context context) {
        // Same clear-task flags as openClearSplash, but the target class comes from
        // Config.HOME_ACTIVITY.
        Intent intent = new Intent(context, Config.HOME_ACTIVITY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Wipes the current session first, then signs in again with the credentials stored on the
     * account; loadSaasInstance uses this as its fallback.
     */
    public static void loadUser(final Context context, final UserAccountEntity user) {
        cleanSession(context);
        login(context, user.getServerUri(), user.getDatabase(), user.getUserName(), user.getPassword());
    }

    /**
     * Authenticates on the given server, as the credentials screen and loadUser do.
     */
    public static void login(final Context context, String url, final String database,
                             final String userName, final String password) {
        load(context, false, url, database, userName, password,
                                                new LoadHelper.LoadListener() {
            @Override
            public void onSuccess(Object data) {
                // The dialog is hidden by whichever of the two callbacks finishes last, at the
                // moment it sees both flags set.
                final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_check_permission, context);
                // Each callback sets its own flag, then checks both, so only the last to finish
                // opens home. On servers below 15 userGroupChecked is set at once, so the field
                // check alone decides.
                final AtomicBoolean userGroupChecked = new AtomicBoolean();
                final AtomicBoolean moduleChecked = new AtomicBoolean();

                if (ErpService.getInstance().isV15AndHigher()) {
                    // The task gets the application context, while its callback still writes
                    // preferences and navigates with the caller's context.
                    new CheckUserGroupTask(context.getApplicationContext(), LoginUserCredentialsFragment.GROUPS_V15) {
                        @Override
                        protected void onPostExecute(Map<String, Boolean> result) {
                            ErpPreference.setOdoo15Preferences(context, result);
                            userGroupChecked.set(true);
                            if (userGroupChecked.get() && moduleChecked.get()) {
                                DialogUtil.hideDialog(progressDialog);
                                LoadHelper.openClearHomeScreen(context);
                            }
                        }
                    }.execute();
                } else {
                    userGroupChecked.set(true);
                }

                new CheckFieldsTask(ErpService.getInstance().getSession(), context.getApplicationContext()) {
                    @Override
                    protected void onPostExecute(String fieldSetName) {
                        moduleChecked.set(true);
                        // The user is stored only after the field check returns, together with the
                        // field set name it reported.
                        UserService.storeUser(context, userName, password, database, fieldSetName);
                        if (userGroupChecked.get() && moduleChecked.get()) {
                            DialogUtil.hideDialog(progressDialog);
                            LoadHelper.openClearHomeScreen(context);
                        }
                    }
                }.execute();

            }

            @Override
            public void onFail() {
                // A failed login only shows a toast; no session cleanup happens here.
                Toast.makeText(context, R.string.toast_unable_to_login, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    public static void loadSaasInstance(final Context context, SaasInstance instance) {
        new AuthSaasTask(context, instance, new LoadHelper.LoadListener() {
            @Override
            public void onSuccess(Object data) {
                // Any success value other than Boolean.TRUE does nothing, and the current screen
                // stays open.
                if (Boolean.TRUE.equals(data)) {
                    LoadHelper.openClearHomeScreen(context);
                }
            }

            @Override
            public void onFail() {
                Toast.makeText(context, R.string.toast_unable_to_load_saas, Toast.LENGTH_LONG)
                        .show();

                // Falls back to the account matching the stored active user hash; if one exists, a
                // second toast is shown and loadUser cleans the session and signs in to it again.
                try {
                    String currentActiveUser = ErpPreference.getActiveUserHash(context);
                    UserAccountEntity user = DatabaseTools.getHelper().getUserAccountDao()
                            .getActiveUser(currentActiveUser);
                    if (user != null) {
                        Toast.makeText(context, R.string.toast_unable_to_load_saas_reloading_exist,
                                                    Toast.LENGTH_LONG).show();
                        loadUser(context, user);
                    }
                } catch (Throwable throwable) {
                    // Any error during the fallback is reported to analytics and swallowed, so the
                    // failure toast is the only visible result.
                    AnalyticsUtil.shared().logError("Unable to reload existing instance.", throwable);
                }
            }
        }).execute();
    }

    public static String profileUrl(Context context, String model, ErpId id) {
        String instance = ErpPreference.getServerUrl(context);
        String url;
        // Servers at V8 and higher get a URL without a session id; older servers get the current
        // session id appended.
        if (ErpService.getInstance().isV8AndHigher()) {
            url = String.format(PROFILE_IMAGE_URL, instance, model, id.getData());
        } else {
            url = String.format(PROFILE_IMAGE_URL_V7, instance, model, id.getData(),
                    ErpService.getInstance().getSession().getSessionId());
        }

        return url;
    }

}
