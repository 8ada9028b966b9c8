/*
 * Runs on a background thread between a progress dialog shown in onPreExecute and hidden in
 * onPostExecute, and chains three calls through ErpService, each writing into its own AtomicResult
 * from its success handler. Each step reads its holder right after the call returns, so the chain
 * relies on the handler having run by then; an empty holder means the step failed and the chain
 * stops there. The server url stored in ErpPreference is shared state: it is switched to the
 * instance's url before the login and put back on each later failure, so a failed sign-in leaves
 * the stored url on the main server.
 */
package com.bririzo.merp.remote.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.saas.model.SaasInfo;
import com.bririzo.merp.ui.saas.model.SaasInstance;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;

/**
 * Signs in to a SaaS instance: the signed-in main server issues an OAuth token for it, the app
 * switches to the instance's url and logs in there with the token, then reads the new session.
 * The listener gets TRUE, or onFail.
 */
public class AuthSaasTask extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;
    private final SaasInstance mInstance;
    private final LoadHelper.LoadListener mListener;
    private ProgressDialog mDialog;

    public AuthSaasTask(Context context, SaasInstance instance, LoadHelper.LoadListener listener) {
        mContext = context;
        mInstance = instance;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mDialog = DialogUtil.showProgress(R.string.progress_authorization, mContext);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        final ErpService service = ErpService.getInstance();
        // The token request still goes to the main server, because the stored url is only switched
        // after it.
        final AtomicResult<ErpRecord> token = new AtomicResult<>();
        service.getDataService().requestSaasAccessToken(mInstance, new JsonResponseHandler<ErpGenericResponse<ErpRecord>>(true) {
            @Override
            public void onSuccess(ErpGenericResponse<ErpRecord> response) {
                token.setResult(response.result);
            }
        }, false);
        // A failed token request has changed nothing stored yet, so there is nothing to restore
        // here.
        if (token.getResult() == null) {
            return false;
        }

        // Kept so that both later failure paths can put the main server's url back.
        final String mainUrl = ErpPreference.getServerUrl(mContext);
        ErpPreference.setServerUrl(mInstance.getUrl(), mContext);
        final AtomicResult<Boolean> loggedIn = new AtomicResult<>();
        service.getAuthService().loginOauth(mInstance, new SaasInfo(token.getResult()), new JsonResponseHandler<ErpBaseResponse>(true) {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                loggedIn.setResult(true);
            }
        }, false);
        if (loggedIn.getResult() == null) {
            ErpPreference.setServerUrl(mainUrl, mContext);
            return false;
        }

        final AtomicResult<ErpSession> session = new AtomicResult<>();
        service.getAuthService().getSessionInfo(false, new JsonResponseHandler<ErpSessionInfoResponse>(true) {
            @Override
            public void onSuccess(ErpSessionInfoResponse response) {
                if (response.getResult() != null) {
                    session.setResult(new ErpSession(response.getResult()));
                }
            }
        }, false);
        // A session counts only if the response had a result and the session built from it is not
        // empty; either gap restores the main url.
        if (session.getResult() == null || session.getResult().isEmpty()) {
            ErpPreference.setServerUrl(mainUrl, mContext);
            return false;
        }
        // The session and the active instance hash are set only after every step succeeded.
        service.setSession(session.getResult());
        ErpPreference.setActiveSaasHash(mContext, mInstance.getUUID());
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        DialogUtil.hideDialog(mDialog);
        // Comparing with Boolean.TRUE treats anything but true, null included, as failure.
        if (Boolean.TRUE.equals(success)) {
            mListener.onSuccess(true);
        } else {
            mListener.onFail();
        }
    }
}
