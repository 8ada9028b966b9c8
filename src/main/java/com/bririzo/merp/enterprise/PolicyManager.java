/*
 * Tracks this device's trial and subscription state by caching the latest server responses in two
 * fields and answering status queries from them. Instances come only from
 * factory().createManager(), and init(context, listener) must run first because device-id
 * generation, the check task and the activation failure message all read the stored context. The
 * check task, trial activation and subscription activation each report through an anonymous
 * listener that overwrites the matching cached field before calling the caller's listener.
 * generatePurchaseInfo packs the cached results into one Base64 string.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.dto.response.BaseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckLicenseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckTrialResponse;
import com.bririzo.merp.enterprise.dto.response.DeactivateResponse;
import com.bririzo.merp.enterprise.dto.response.ResponseError;
import com.bririzo.merp.enterprise.edd.EddLicensingManager;
import com.bririzo.merp.enterprise.edd.VentorAppService;
import com.bririzo.merp.enterprise.task.CheckSubscriptionTask;
import com.bririzo.merp.ui.activation.ActivateSubscriptionActivity;
import com.bririzo.merp.ui.login.fragments.EnterpriseServerConfigFragment;
import com.bririzo.merp.util.GsonHelper;

import java.util.HashMap;
import java.util.Map;

public class PolicyManager implements IPolicyManager {


    private final MerpAppService mMerpAppService = MerpAppService.shared();
    /**
     * Last trial response, from the check task, trial activation or preferences; while null,
     * getTrialStatus reports NO_INFORMATION.
     */
    private BaseResponse<CheckTrialResponse> mTrialStatus;
    /**
     * Last subscription response, written by the check task, subscription activation or
     * preferences; while null, getSubscriptionStatus reports NO_INFORMATION.
     */
    private BaseResponse<CheckLicenseResponse> mSubscriptionStatus;
    /**
     * Set only by init(context, listener); it stays null until then.
     */
    private Context mContext;

    /**
     * Private so that instances are created only through the factory returned by factory().
     */
    private PolicyManager() {
    }

    /**
     * Stores nothing, so mContext stays unset; callers that need device ids or the check task must
     * use the two-argument init.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void init(Context context, PolicyListener listener) {
        mContext = context;
        checkSubscriptionStatus(listener);
    }

    @Override
    public void checkSubscriptionStatus(PolicyListener listener) {
        // With no listener the cached statuses are read synchronously from MerpAppPreference;
        // otherwise the task runs asynchronously and the fields change only when its callback
        // fires.
        if (listener == null) {
            mTrialStatus = MerpAppPreference.getTrialStatus(mContext);
            mSubscriptionStatus = MerpAppPreference.getSubscriptionStatus(mContext);
        } else {
            new CheckSubscriptionTask(mContext, createPolicyCheckListener(listener)).execute();
        }
    }

    @Override
    public void checkProducts(EddLicensingManager.ProductIdListener listener) {
        VentorAppService.shared().getAllProduct(listener);
    }

    @Override
    public void destroy() {

    }

    /**
     * Only the trial state decides this; the subscription state is not consulted here.
     */
    @Override
    public boolean isActivated() {
        return isTrialActivated();
    }

    @Override
    public String getDeviceIdentifier() {
        return DeviceUtil.generateDeviceId(mContext);
    }

    @Override
    public String generatePurchaseInfo() {
        Gson gson = GsonHelper.getGson();
        // Each key is added only when its response is cached, e.g. with just a trial response the
        // map holds one "trial" entry; with neither it encodes an empty JSON object.
        Map<String, String> result = new HashMap<>();
        if (mTrialStatus != null) {
            result.put("trial", gson.toJson(mTrialStatus.getResult()));
        }

        if (mSubscriptionStatus != null) {
            result.put("subscription", gson.toJson(mSubscriptionStatus.getResult()));
        }
        // Base64.DEFAULT wraps the output with line breaks, so the result can span several lines.
        return Base64.encodeToString(gson.toJson(result).getBytes(), Base64.DEFAULT);
    }

    public boolean isTrialActivated() {
        return TrialStatus.ACTIVATED == getTrialStatus();
    }

    @Override
    public boolean isSubscriptionActivated() {
        return SubscriptionStatus.ACTIVATED == getSubscriptionStatus();
    }

    /**
     * Turns the task's outcome into a single boolean for the caller's PolicyListener.
     */
    private CheckSubscriptionTask.PolicyCheckListener createPolicyCheckListener(final PolicyListener listener) {
        return new CheckSubscriptionTask.PolicyCheckListener() {
            @Override
            public void fail() {
                if (listener != null) {
                    listener.finish(false);
                }
            }

            @Override
            public void success(BaseResponse<CheckTrialResponse> trialResponse, BaseResponse<CheckLicenseResponse> subscriptionResponse,
                                ResponseError subscriptionError) {
                // Both responses are cached before the listener check, so the state is refreshed
                // even when no one listens.
                mTrialStatus = trialResponse;
                mSubscriptionStatus = subscriptionResponse;

                if (listener == null) {
                    return;
                }

                // A subscription error makes the outcome false even though the responses above
                // stay cached.
                if (subscriptionError != null) {
                    listener.finish(false);
                    return;
                }

                listener.finish(true);
            }
        };
    }

    /**
     * An unrecognised or missing status text maps to NO_INFORMATION through TrialStatus.get.
     */
    public static TrialStatus getTrialStatus(BaseResponse<CheckTrialResponse> trialResponse) {
        if (trialResponse != null) {
            return TrialStatus.get(trialResponse.getResult().getStatus());
        } else {
            return TrialStatus.NO_INFORMATION;
        }
    }

    @Override
    public TrialStatus getTrialStatus() {
        return getTrialStatus(mTrialStatus);
    }

    public void activateTrial(PolicyListener listener) {
        // Reads the device id, so mContext must already be set by init.
        mMerpAppService.activateTrial(getDeviceIdentifier(), createTrialActivationListener(listener));
    }

    private MerpAppServiceListener<CheckTrialResponse> createTrialActivationListener(final PolicyListener listener) {
        return new MerpAppServiceListener<CheckTrialResponse>() {
            @Override
            public void success(BaseResponse<CheckTrialResponse> response) {
                mTrialStatus = response;
                if (listener == null) {
                    return;
                }
                // A null response counts as success; only a response flagged as an error yields
                // false.
                boolean activated = response == null || !response.isError();
                listener.finish(activated);
            }

            @Override
            public void fail() {
                if (listener != null) {
                    listener.finish(false);
                }
            }
        };
    }

    public static SubscriptionStatus getSubscriptionStatus(BaseResponse<CheckLicenseResponse> response) {
        // The result is checked as well, so a response without a result also maps to
        // NO_INFORMATION.
        if (response != null && response.getResult() != null) {
            return SubscriptionStatus.get(response.getResult().getStatus());
        } else {
            return SubscriptionStatus.NO_INFORMATION;
        }
    }

    @Override
    public SubscriptionStatus getSubscriptionStatus() {
        return getSubscriptionStatus(mSubscriptionStatus);
    }

    @Override
    public void activateSubscription(String email, String subscriptionCode, final PolicyOperationListener listener) {
        // The response is cached by the listener below whether it succeeds or carries an error.
        mMerpAppService.activateSubscription(getDeviceIdentifier(), email, subscriptionCode, createActivateSubscriptionListener(listener));
    }

    @Override
    public void deactivateSubscription(final PolicyOperationListener listener) {
        MerpAppService.shared().deactivateSubscription(getDeviceIdentifier(), new MerpAppServiceListener<DeactivateResponse>() {
            @Override
            public void success(BaseResponse<DeactivateResponse> response) {
                // Success needs the exact text "DEACTIVATED"; any other status reports the same
                // failure message, and the cached subscription response is left unchanged.
                if(response.getResult().getStatus().equals("DEACTIVATED")){
                    listener.success();
                }else{
                    listener.fail("Deactivation error");
                }
            }

            @Override
            public void fail() {
                listener.fail("Deactivation error");
            }
        });
    }


    private MerpAppServiceListener<CheckLicenseResponse> createActivateSubscriptionListener(final PolicyOperationListener listener) {
        return new MerpAppServiceListener<CheckLicenseResponse>() {
            @Override
            public void success(BaseResponse<CheckLicenseResponse> response) {
                // Cached before the listener check, so even an error response replaces the
                // previous subscription state.
                mSubscriptionStatus = response;
                if (listener == null) {
                    return;
                }

                // A server error passes its user-facing message on; a null response is treated as
                // success.
                if (response != null && response.isError()) {
                    listener.fail(response.getError().getUserMessage());
                    return;
                }
                listener.success();
            }

            @Override
            public void fail() {
                if (listener != null) {
                    // Transport failures use a localized message, which reads mContext.
                    listener.fail(mContext.getString(R.string.toast_unable_perform_activation));
                }
            }
        };
    }

    /**
     * Each createManager call builds a fresh manager with empty cached state; showBillingScreen
     * launches the activation screen from the given context.
     */
    public static IPolicyFactory factory() {
        return new IPolicyFactory() {
            @Override
            public IPolicyManager createManager() {
                return new PolicyManager();
            }

            @Override
            public Fragment createServerConfigFragment() {
                return new EnterpriseServerConfigFragment();
            }

            @Override
            public void showBillingScreen(Context context) {
                context.startActivity(new Intent(context, ActivateSubscriptionActivity.class));
            }
        };
    }

    /**
     * Reports the outcome of subscription activation or deactivation, with a message on failure.
     */
    public interface PolicyOperationListener {
        void success();
        void fail(String error);
    }

}
