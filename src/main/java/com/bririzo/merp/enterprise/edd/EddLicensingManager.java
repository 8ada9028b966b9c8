/*
 * Decides whether the app is licensed from a stored license key, a cached server answer and remote
 * calls made through the shared VentorAppService. Every method reads mContext, so an init must run
 * first. The init that takes a listener settles subscriptionStatus from the built-in key first,
 * then from the cached ActivateLicense, and asks the server only when neither applies. Activation,
 * deactivation and status checks hand anonymous listeners to the service, and these update
 * subscriptionStatus and the stored license before the caller is told. Instances come only from
 * factory(), because the constructor is private.
 */
package com.bririzo.merp.enterprise.edd;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.enterprise.IPolicyFactory;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.enterprise.PolicyManager;
import com.bririzo.merp.enterprise.SubscriptionStatus;
import com.bririzo.merp.enterprise.TrialStatus;
import com.bririzo.merp.enterprise.VentorLicensePreference;
import com.bririzo.merp.enterprise.dto.response.ResponseError;
import com.bririzo.merp.enterprise.edd.response.ActivateLicense;
import com.bririzo.merp.enterprise.edd.response.CheckVersion;
import com.bririzo.merp.ui.activation.ActivateSubscriptionActivity;
import com.bririzo.merp.ui.login.fragments.EnterpriseServerConfigFragment;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link IPolicyManager} for EDD policy.
 */
public class EddLicensingManager implements IPolicyManager {

    /*
    * License key that activates the app locally, without a license check on the server.
    * */
    private static final String ULTIMATE_LICENSE_KEY = "ULTIMATE_LICENSE_KEY_PLACEHOLDER";
    /**
     * Read when the field is initialised, so VentorAppService.init must have run before a manager
     * is built, or shared() throws IllegalStateException.
     */
    private final VentorAppService ventorAppService = VentorAppService.shared();

    private Context mContext;

    /**
     * Null until a check settles it; the methods below treat null as not yet known and fall back
     * to preferences or the server.
     */
    private SubscriptionStatus subscriptionStatus;

    /**
     * Last raw answer from an activation call; only the activation listener sets it, and
     * generatePurchaseInfo serialises it.
     */
    private ActivateLicense mSubscriptionStatus;

    private EddLicensingManager() {
    }

    @Override
    public void init(Context context, PolicyListener policyListener) {
        mContext = context;
        // A stored license equal to the built-in key activates with no network call and no cached
        // answer. With a listener, the listener is told true and the method ends; with a null
        // listener, control falls through to the cached or server check below.
        if (ValueHelper.eq(getLicense(), ULTIMATE_LICENSE_KEY)) {
            subscriptionStatus = SubscriptionStatus.ACTIVATED;
            if (policyListener != null) {
                policyListener.finish(true);
                return;
            }
        }
        // A cached server answer is used before any new request, so the server is asked only when
        // nothing is cached.
        ActivateLicense activateLicense = VentorLicensePreference.getSubscriptionStatus(mContext);
        if (activateLicense != null) {
            subscriptionStatus = getStatus(activateLicense);
            if (policyListener != null) {
                policyListener.finish(true);
            }
        } else {
            checkSubscriptionStatus(policyListener);
        }
    }

    /**
     * Sets only the context and leaves subscriptionStatus null, so later checks go to preferences
     * or the server.
     */
    @Override
    public void init(Context mContext) {
        this.mContext = mContext;
    }

    private String getLicense() {
        return VentorLicensePreference.getLicense(mContext);
    }

    @Override
    public void checkSubscriptionStatus(PolicyListener policyListener) {
        // A status that is already settled answers at once with true, even when it is INVALID or
        // EXPIRED; the server is asked only while the status is null.
        if (subscriptionStatus != null) {
            if (policyListener != null) {
                policyListener.finish(true);
            }
            return;
        }
        if (ValueHelper.eq(getLicense(), ULTIMATE_LICENSE_KEY)) {
            subscriptionStatus = SubscriptionStatus.ACTIVATED;
            VentorLicensePreference.resetSubscriptionStatus(mContext);
            policyListener.finish(true);
        } else {
            requestToCheckSubscriptionStatus(policyListener);
        }
    }

    @Override
    public void checkProducts(ProductIdListener listener) {
        ventorAppService.getAllProduct(listener);
    }

    private void requestToCheckSubscriptionStatus(final PolicyListener policyListener) {
        // Sends the device id and the stored license; a reply is cached in preferences before its
        // status is derived, so the next init can answer without the network.
        ventorAppService.checkSubscriptionStatus(getDeviceIdentifier(), getLicense(), new VentorAppServiceListener() {
            @Override
            public void success(ActivateLicense activateLicense) {
                VentorLicensePreference.storeSubscriptionStatus(mContext, activateLicense);
                subscriptionStatus = getStatus(activateLicense);
                if (policyListener != null) {
                    policyListener.finish(true);
                }
            }

            @Override
            public void fail(String message) {
                // A failed call records NO_INFORMATION instead of leaving the status null, so
                // later checkSubscriptionStatus calls answer at once instead of asking again,
                // while this listener hears false.
                subscriptionStatus = SubscriptionStatus.NO_INFORMATION;
                if (policyListener != null) {
                    policyListener.finish(false);
                }
            }
        });
    }

    public void getVersion(final VentorAppService.UpdateListener listener) {
        ventorAppService.getVersion(getDeviceIdentifier(), ULTIMATE_LICENSE_KEY, new CheckVersionListener() {
            @Override
            public void success(CheckVersion activateLicense) {
                // A null reply or an empty getNewVersion() means there is nothing to offer, and
                // the listener gets finish(true).
                if (activateLicense == null || ValueHelper.isEmpty(activateLicense.getNewVersion())) {
                    listener.finish(true);
                    return;
                }

                // Text that does not parse leaves newVersion at 0, which never passes the check
                // below and so ends with finish(true).
                int newVersion = 0;
                try {
                    newVersion = Integer.parseInt(activateLicense.getNewVersion());
                } catch (NumberFormatException e) {
                    /* ignored */
                }

                // e.g. "124" is handed on through onSuccess, while "123" or "abc" ends with
                // finish(true).
                if (newVersion > 123) {
                    listener.onSuccess(activateLicense);
                } else {
                    listener.finish(true);
                }
            }

            @Override
            public void fail(String message) {
                // The failure text goes into a short toast before the listener is told false.
                Toast.makeText(mContext, mContext.getString(R.string.toast_unable_to_check_update, message), Toast.LENGTH_SHORT).show();
                listener.finish(false);
            }
        });
    }

    /**
     * Maps a server answer onto SubscriptionStatus. No answer, or a success flag of false, gives
     * INVALID; otherwise getLicense() is compared with VALID, INVALID and EXPIRED, and any other
     * value, such as DISABLED or DEVICE_INACTIVE, also gives INVALID.
     */
    private SubscriptionStatus getStatus(ActivateLicense activateLicense) {
        if (activateLicense == null || !activateLicense.getSuccess()) {
            return SubscriptionStatus.INVALID;
        } else if (activateLicense.getLicense().equals(License.VALID)) {
            return SubscriptionStatus.ACTIVATED;
        } else if (activateLicense.getLicense().equals(License.INVALID)) {
            return SubscriptionStatus.INVALID;
        } else if (activateLicense.getLicense().equals(License.EXPIRED)) {
            return SubscriptionStatus.EXPIRED;
        } else {
            return SubscriptionStatus.INVALID;
        }
    }

    @Override
    public boolean isActivated() {
        // NO_INFORMATION, or no status at all, defers to serverIsNotAvailableLongTime, so while
        // the server cannot be reached the answer comes from that preference; any other status
        // counts only when it is ACTIVATED.
        if (subscriptionStatus != null) {
            if (subscriptionStatus == SubscriptionStatus.NO_INFORMATION) {
                return VentorLicensePreference.serverIsNotAvailableLongTime(mContext);
            }
            return subscriptionStatus == SubscriptionStatus.ACTIVATED;
        } else {
            return VentorLicensePreference.serverIsNotAvailableLongTime(mContext);
        }
    }

    @Override
    public boolean isSubscriptionActivated() {
        // Unlike isActivated, this rereads the cached answer on every call and overwrites
        // subscriptionStatus with it; when nothing is cached, the field keeps its value.
        if (ValueHelper.eq(getLicense(), ULTIMATE_LICENSE_KEY)) {
            this.subscriptionStatus = SubscriptionStatus.ACTIVATED;
            return true;
        } else {
            ActivateLicense activateLicense = VentorLicensePreference.getSubscriptionStatus(mContext);
            if (activateLicense != null) {
                subscriptionStatus = getStatus(activateLicense);
            }

            return SubscriptionStatus.ACTIVATED == subscriptionStatus;
        }
    }

    @Override
    public String getDeviceIdentifier() {
        // A stored id is reused. A missing one is generated through DeviceUtil and saved only when
        // it is non-empty, so an empty result is returned without being saved and is generated
        // again on the next call.
        String id = VentorLicensePreference.getDeviceId(mContext);
        if (ValueHelper.isEmpty(id)) {
            id = DeviceUtil.generateDeviceId(mContext);
            if (!ValueHelper.isEmpty(id)) {
                VentorLicensePreference.setDeviceId(mContext, id);
            }
        }
        return id;
    }

    /**
     * Reads the stored id without generating one, unlike getDeviceIdentifier.
     */
    public String getDeviceId() {
        return VentorLicensePreference.getDeviceId(mContext);
    }

    @Override
    public String generatePurchaseInfo() {
        // Puts the last activation answer, itself as a JSON string, under the key subscription,
        // then Base64-encodes the whole map; if no activation has run on this instance, the
        // encoded map is empty.
        Gson gson = GsonHelper.getGson();

        Map<String, String> data = new HashMap<>();

        if (mSubscriptionStatus != null) {
            data.put("subscription", gson.toJson(mSubscriptionStatus));
        }

        String payload = gson.toJson(data);
        return Base64.encodeToString(payload.getBytes(), Base64.DEFAULT);
    }

    @Override
    public TrialStatus getTrialStatus() {
        // Always ACTIVATED, because this policy keeps no trial state.
        return TrialStatus.ACTIVATED;
    }

    @Override
    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    @Override
    public void activateSubscription(String licenseKey, String productSku, final PolicyManager.PolicyOperationListener policyOperationListener) {
        // The built-in key clears the stored subscription, stores the key and reports success with
        // no network call. Any other key goes to the server, and it is stored only if the answer
        // maps to ACTIVATED.
        if (ValueHelper.eq(licenseKey, ULTIMATE_LICENSE_KEY)) {
            subscriptionStatus = SubscriptionStatus.ACTIVATED;
            VentorLicensePreference.resetSubscription(mContext);
            VentorLicensePreference.storeLicense(mContext, licenseKey);
            policyOperationListener.success();
        } else {
            VentorAppServiceListener listener = createActivateSubscriptionListener(policyOperationListener, licenseKey);
            ventorAppService.activateLicense(getDeviceIdentifier(), licenseKey, listener);
        }
    }

    @Override
    public void deactivateSubscription(final PolicyManager.PolicyOperationListener policyOperationListener) {
        // Any parsed reply resets the stored subscription and counts as success.
        ventorAppService.deactivateLicense(getDeviceIdentifier(), getLicense(), new VentorAppServiceListener() {
            @Override
            public void success(ActivateLicense activateLicense) {
                VentorLicensePreference.resetSubscription(mContext);
                policyOperationListener.success();
            }

            @Override
            public void fail(String message) {
                // An empty message, which the service sends when a reply had no body, picks
                // toast_activate_error; a non-empty one picks server_error.
                policyOperationListener.fail(
                        mContext.getString(ValueHelper.isEmpty(message) ?
                                R.string.toast_activate_error : R.string.server_error));
            }
        });
    }

    /**
     * The answer is kept in mSubscriptionStatus before the null-listener check, so
     * generatePurchaseInfo sees it even when no listener was given.
     */
    private VentorAppServiceListener createActivateSubscriptionListener(final PolicyManager.PolicyOperationListener policyOperationListener,
                                                                        final String licenseKey) {
        return new VentorAppServiceListener() {
            @Override
            public void success(ActivateLicense activateLicense) {
                mSubscriptionStatus = activateLicense;
                if (policyOperationListener == null) {
                    return;
                }
                // A success flag of true still needs a VALID license to count; e.g. success with
                // an expired license maps to EXPIRED, fails with activation_invalid and leaves the
                // key unstored.
                if (activateLicense.getSuccess()) {
                    subscriptionStatus = getStatus(activateLicense);
                    if (subscriptionStatus == SubscriptionStatus.ACTIVATED) {
                        VentorLicensePreference.storeLicense(mContext, licenseKey);
                        policyOperationListener.success();
                    } else {
                        policyOperationListener.fail(mContext.getString(R.string.activation_invalid));
                    }
                } else {
                    // A false success is explained from getError(): expired, invalid_item_id,
                    // no_activations_left and missing each pick their own message, and anything
                    // else keeps activation_invalid.
                    String errorMessage = mContext.getString(R.string.activation_invalid);
                    if (!ValueHelper.isEmpty(activateLicense.getError())) {
                        if ("expired".equals(activateLicense.getError())) {
                            errorMessage = mContext.getString(R.string.activation_expired);
                        } else if ("invalid_item_id".equals(activateLicense.getError())) {
                            errorMessage = mContext.getString(R.string.activation_another);
                        } else if ("no_activations_left".equals(activateLicense.getError())) {
                            errorMessage = mContext.getString(R.string.activation_limit);
                        } else if ("missing".equals(activateLicense.getError())) {
                            errorMessage = mContext.getString(R.string.activation_invalid_key);
                        }
                    }
                    policyOperationListener.fail(errorMessage);
                }
            }

            @Override
            public void fail(String message) {
                if (policyOperationListener != null) {
                    // The service passes either the throwable's message or a failed-to-load text
                    // when a reply had no body; an empty message gives
                    // toast_unable_perform_activation and any other gives server_error.
                    if (ValueHelper.isEmpty(message)) {
                        policyOperationListener.fail(mContext.getString(R.string.toast_unable_perform_activation));
                    } else {
                        policyOperationListener.fail(mContext.getString(R.string.server_error));
                    }
                }
            }
        };
    }

    @Override
    public void destroy() {
    }

    /**
     * Factory method of {@link IPolicyFactory}.
     */
    public static IPolicyFactory factory() {
        // Each createManager call builds a new manager with its own subscriptionStatus, though all
        // of them share the service singleton and preferences.
        return new IPolicyFactory() {
            @Override
            public IPolicyManager createManager() {
                return new EddLicensingManager();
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

    public interface VentorAppServiceListener {
        void success(ActivateLicense outcome);

        void fail(String error);
    }

    public interface CheckVersionListener {
        void success(CheckVersion outcome);

        void fail(String error);
    }

    public interface ProductIdListener {
        void success(int productId);

        void fail(String error);
    }

    public interface PolicyOperationListener {
        void success();

        void fail();

        void fail(ResponseError error);
    }

    public enum License {
        ACTIVATE("activate"),
        VALID("valid"),
        INVALID("invalid"),
        EXPIRED("expired"),
        DEVICE_INACTIVE("site_inactive"),
        DISABLED("disabled"),
        NO_INFORMATION("");

        private final String mStatus;

        License(String status) {
            mStatus = status;
        }

        /**
         * A linear search that matches the server string exactly, case included; null or any
         * unmatched string returns NO_INFORMATION, e.g. "valid" gives VALID but "Valid" gives
         * NO_INFORMATION.
         */
        public static License get(String status) {
            for (License webItemStatus : values()) {
                if (webItemStatus.mStatus.equals(status)) {
                    return webItemStatus;
                }
            }
            return NO_INFORMATION;
        }
    }

}
