/*
 * Works out the device's trial status off the main thread and hands it to a listener on the main
 * thread. doInBackground first reads the device identifiers and tries the trial status cached in
 * preferences. Only when nothing is cached does it ask the service about each identifier in turn.
 * It stops at the first activated trial, which is cached, and an expired result clears the cache.
 * The results live in mTrialStatus, mSubscriptionStatus and mError, which are written on the
 * worker thread and read in onPostExecute. AsyncTask runs onPostExecute after doInBackground
 * finishes, so the instance must be executed exactly once.
 */
package com.bririzo.merp.enterprise.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.enterprise.MerpAppPreference;
import com.bririzo.merp.enterprise.MerpAppService;
import com.bririzo.merp.enterprise.MerpAppServiceListener;
import com.bririzo.merp.enterprise.PolicyManager;
import com.bririzo.merp.enterprise.SubscriptionStatus;
import com.bririzo.merp.enterprise.TrialStatus;
import com.bririzo.merp.enterprise.dto.response.BaseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckLicenseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckTrialResponse;
import com.bririzo.merp.enterprise.dto.response.ResponseError;
import com.bririzo.merp.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckSubscriptionTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "mERP";

    /**
     * Used for preference and device-id lookups from the worker thread, so it must stay valid for
     * the task's whole lifetime.
     */
    private final Context mContext;
    private final MerpAppService mService;
    private final PolicyCheckListener mListener;

    /**
     * Stays null when no cached or remote trial status was obtained; onPostExecute treats null in
     * both status fields as failure.
     */
    private BaseResponse<CheckTrialResponse> mTrialStatus;
    private BaseResponse<CheckLicenseResponse> mSubscriptionStatus;
    /**
     * Set only when a remote reply is itself an error. It reaches the listener only alongside a
     * non-null status, so an error reply that arrives before any status leads to fail().
     */
    private ResponseError mError;

    public CheckSubscriptionTask(Context context, PolicyCheckListener listener) {
        mContext = context;
        mListener = listener;
        mService = MerpAppService.shared();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Map<String, String> modules = DeviceUtil.getDeviceIdentifiers(mContext);
            Log.d(TAG, "Check trial for com.bririzo.merp.warehouse");
            // A cached trial short-circuits the whole remote check, so a stale cache entry wins
            // until resetTrial clears it.
            if (!checkCachedTrial()) {
                checkTrial(modules);
            }
        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("Unable to perform license check.", e);
        }
        return null;
    }

    private boolean checkCachedTrial() {
        BaseResponse<CheckTrialResponse> cachedResponse = MerpAppPreference.getTrialStatus(mContext);
        if (cachedResponse == null) return false;
        mTrialStatus = cachedResponse;
        return true;
    }

    private boolean checkCachedSubscription() {
        BaseResponse<CheckLicenseResponse> cachedResponse = MerpAppPreference.getSubscriptionStatus(mContext);
        if (cachedResponse == null) return false;
        mSubscriptionStatus = cachedResponse;
        return true;
    }

    private void autoActivateTrial() {
        TrialStatus status = PolicyManager.getTrialStatus(mTrialStatus);
        if (status == TrialStatus.EXPIRED || status == TrialStatus.ACTIVATED) {
            Log.d(TAG, "Ignore auto-subscription for " + status + " trial.");
            return;
        }

        MerpAppServiceListener<CheckTrialResponse> listener = new MerpAppServiceListener<CheckTrialResponse>() {
            @Override
            public void success(BaseResponse<CheckTrialResponse> response) {
                mTrialStatus = response;
            }

            @Override
            public void fail() {
                // do nothing
            }
        };
        mService.activateTrial(DeviceUtil.generateDeviceId(mContext), listener, false);
    }

    private void checkSubscription(Map<String, String> modules) {
        PolicyManager.getTrialStatus(mTrialStatus);

        final AtomicBoolean fail = new AtomicBoolean(false);
        final AtomicResult<BaseResponse<CheckLicenseResponse>> result = new AtomicResult<>();
        final List<BaseResponse<CheckLicenseResponse>> activatedSubscriptions = new ArrayList<>();
        final List<BaseResponse<CheckLicenseResponse>> expiredSubscriptions = new ArrayList<>();
        MerpAppServiceListener<CheckLicenseResponse> subscriptionListener =
                new MerpAppServiceListener<CheckLicenseResponse>() {
            @Override
            public void success(BaseResponse<CheckLicenseResponse> response) {
                Log.d(TAG, "... subscription " + response.getStatus());
                result.setResult(response);
            }

            @Override
            public void fail() {
                fail.set(true);
            }
        };
        for (Map.Entry<String, String> entry : modules.entrySet()) {
            mService.checkSubscriptionStatus(entry.getValue(), subscriptionListener, false);
            if (fail.get()) return;
            if (result.getResult() == null) continue;
            BaseResponse<CheckLicenseResponse> response = result.getResult();
            if (response.isError()) {
                mError = response.getError();
                return;
            }
            SubscriptionStatus status = PolicyManager.getSubscriptionStatus(response);
            if (status == SubscriptionStatus.ACTIVATED) {
                activatedSubscriptions.add(response);
                break;
            } else if (status == SubscriptionStatus.EXPIRED) {
                expiredSubscriptions.add(response);
            }
        }
        if (!activatedSubscriptions.isEmpty()) {
            mSubscriptionStatus = activatedSubscriptions.get(0);
            MerpAppPreference.storeSubscriptionStatus(mContext, mSubscriptionStatus);
        } else if (!expiredSubscriptions.isEmpty()) {
            mSubscriptionStatus = expiredSubscriptions.get(0);
            MerpAppPreference.resetSubscription(mContext);
        } else {
            mSubscriptionStatus = result.getResult();
        }
    }

    private void checkTrial(Map<String, String> modules) {
        // Each value is wrapped in an atomic holder because the anonymous listener can only
        // capture effectively final locals yet must record an outcome.
        final AtomicBoolean fail = new AtomicBoolean(false);
        final AtomicResult<BaseResponse<CheckTrialResponse>> result = new AtomicResult<>();
        final List<BaseResponse<CheckTrialResponse>> activatedTrials = new ArrayList<>();
        final List<BaseResponse<CheckTrialResponse>> expiredTrials = new ArrayList<>();
        MerpAppServiceListener<CheckTrialResponse> trialListener =
                new MerpAppServiceListener<CheckTrialResponse>() {
            @Override
            public void success(BaseResponse<CheckTrialResponse> response) {
                Log.d(TAG, "... trial " + response.getStatus());
                result.setResult(response);
            }

            @Override
            public void fail() {
                fail.set(true);
            }
        };
        // The fail and result checks run right after each call, so they only reflect that call if
        // the service invokes the listener before checkTrialStatus returns. result also keeps the
        // last successful reply when a later call reports neither outcome. Example with
        // identifiers a, b, c: a returns EXPIRED, b returns ACTIVATED, so the loop breaks at b and
        // c is never queried.
        for (Map.Entry<String, String> entry : modules.entrySet()) {
            mService.checkTrialStatus(entry.getValue(), trialListener, false);
            // A transport failure abandons the check and leaves mTrialStatus unset, which makes
            // onPostExecute call fail().
            if (fail.get()) return;
            if (result.getResult() == null) continue;
            BaseResponse<CheckTrialResponse> response = result.getResult();
            if (response.isError()) {
                mError = response.getError();
                return;
            }
            TrialStatus status = PolicyManager.getTrialStatus(response);
            if (status == TrialStatus.ACTIVATED) {
                activatedTrials.add(response);
                break;
            } else if (status == TrialStatus.EXPIRED) {
                expiredTrials.add(response);
            }
        }
        // Priority is activated, then expired, then the last raw reply. In the example above b is
        // chosen and cached. If only a had been expired, a would be chosen and the cached trial
        // cleared. If neither state appeared, the last reply is used, which may be null.
        if (!activatedTrials.isEmpty()) {
            mTrialStatus = activatedTrials.get(0);
            MerpAppPreference.storeTrialStatus(mContext, mTrialStatus);
        } else if (!expiredTrials.isEmpty()) {
            mTrialStatus = expiredTrials.get(0);
            MerpAppPreference.resetTrial(mContext);
        } else {
            mTrialStatus = result.getResult();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A null listener means the result is simply dropped.
        if (mListener == null) return;
        if (mTrialStatus != null || mSubscriptionStatus != null) {
            mListener.success(mTrialStatus, mSubscriptionStatus, mError);
        } else {
            mListener.fail();
        }
    }

    /**
     * Receives the check outcome on the main thread. success may carry a null trial or
     * subscription status and a null error, so each argument needs its own null check.
     */
    public interface PolicyCheckListener {
        void success(BaseResponse<CheckTrialResponse> trialStatus,
                     BaseResponse<CheckLicenseResponse> subscriptionStatus,
                     ResponseError error);

        void fail();
    }
}
