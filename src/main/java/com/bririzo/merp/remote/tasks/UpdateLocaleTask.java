/*
 * Runs the server chain that refreshes the user's translations while a progress dialog is shown.
 * The background step fetches session info, stores its session id, database and user context, then
 * loads the module list, requests translations for the session locale and modules, and finally
 * imports the menu. Each step starts the next from its success handler, and they all share one
 * AtomicBoolean result. The dialog is opened before the work, its message is updated from progress
 * strings, and it is closed on completion or cancellation before the listener hears success or
 * failure.
 */
package com.bririzo.merp.remote.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bririzo.merp.R;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.ErpStringListResponse;
import com.bririzo.merp.remote.dto.response.model.Translation;
import com.bririzo.merp.ui.home.MenuUtil;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateLocaleTask extends AsyncTask<Void, String, Boolean> {

    private final Context mContext;
    private final LoadHelper.LoadListener mListener;
    /**
     * Created in onPreExecute and used by the progress, completion and cancellation callbacks, so
     * those callbacks rely on onPreExecute having run first.
     */
    private ProgressDialog mDialog;

    public UpdateLocaleTask(Context context, LoadHelper.LoadListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog = DialogUtil.showProgress(R.string.progress_loading, mContext);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final ErpService service = ErpService.getInstance();
        return loadSession(service);
    }

    private Boolean loadSession(final ErpService service) {
        // Shared by the whole handler chain and returned as the task result; it stays false unless
        // the translation handler sets it, and the menu import can then reset it.
        final AtomicBoolean loadResult = new AtomicBoolean(false);
        publishProgress(R.string.progress_load_init_session);
        // Session id, database and user context are written to the shared session before
        // loadModules runs, so later requests use the fresh context.
        service.getAuthService().getSessionInfo(true, new JsonResponseHandler<ErpSessionInfoResponse>() {
            @Override
            public void onSuccess(ErpSessionInfoResponse response) {
                final String sid = response.getResult().getSessionId();
                final Map<String, Object> userContext = response.getResult().getUserContext();
                final ErpSession session = service.getSession();
                session.setSessionId(sid);
                session.setDb(response.getResult().getDB());
                session.setUserContext(userContext);

                ErpService.getInstance().setSession(session);

                loadModules(service, loadResult);
            }

            @Override
            public void publishProgress(float value) {
                // Qualified with the outer class because the handler has its own
                // publishProgress(float); this reaches the task's String overload and updates the
                // dialog on the UI thread.
                UpdateLocaleTask.this.publishProgress(
                        mContext.getString(R.string.progress_load_init_session_format, value));
            }
        }, false);
        // Read right after getSessionInfo returns, so it holds whatever the chain had set by then.
        return loadResult.get();
    }

    /**
     * Resolves a string resource, so each step can report a fixed status message by id.
     */
    private void publishProgress(int resourceId) {
        publishProgress(mContext.getString(resourceId));
    }

    private void loadModules(final ErpService service, final AtomicBoolean loadResult) {
        publishProgress(R.string.progress_load_modules);
        service.getMenuService().loadModules(new JsonResponseHandler<ErpStringListResponse>() {
            @Override
            public void onSuccess(ErpStringListResponse response) {
                loadTranslations(service, response.getResult(), loadResult);
            }

            @Override
            public void publishProgress(float value) {
                UpdateLocaleTask.this.publishProgress(
                        mContext.getString(R.string.progress_load_modules_format, value));
            }
        }, false);
    }

    private void loadTranslations(final ErpService service, List<String> modules, final AtomicBoolean loadResult) {
        publishProgress(R.string.progress_load_translations);
        final String userLocale = service.getSession().getUserLocale();
        // Translations are stored under the same locale they were requested for; an empty result
        // still sets the flag, so a missing translation set does not fail the task.
        service.getAuthService().loadTranslations(userLocale, modules, new JsonResponseHandler<ErpGenericResponse<Translation>>() {
            @Override
            public void onSuccess(ErpGenericResponse<Translation> response) {
                if (response.result != null) {
                   UserService.storeTranslation(mContext, userLocale, response.result);
                }
                loadResult.set(true);
            }

            @Override
            public void publishProgress(float value) {
                UpdateLocaleTask.this.publishProgress(
                        mContext.getString(R.string.progress_load_translations_format, value));
            }
        }, false);
        // The menu is imported only after translations succeeded; its boolean outcome becomes the
        // task result.
        if (loadResult.get()) {
            publishProgress(R.string.progress_load_menu);
            loadResult.set(MenuUtil.importMenu());
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Only the first value becomes the dialog message; an empty call leaves it unchanged.
        if (!ValueHelper.isEmpty(values)) {
            DialogUtil.setMessage(mDialog, values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        DialogUtil.hideDialog(mDialog);
        // A null result counts as failure, like false.
        if (result != null && result) {
            mListener.onSuccess(true);
        } else {
            mListener.onFail();
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        // Cancellation always reports failure to the listener, whatever result the background step
        // produced.
        super.onCancelled(result);
        DialogUtil.hideDialog(mDialog);
        mListener.onFail();
    }
}
