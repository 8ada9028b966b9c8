package com.bririzo.merp.enterprise;

import android.content.Context;

import com.bririzo.merp.enterprise.edd.EddLicensingManager;

/**
 * Manging functionality to check and use paid feature
 */
public interface IPolicyManager {

    void init(Context context);
    /**
     * Same as init(Context), with the outcome also reported through PolicyListener.finish.
     */
    void init(Context context, PolicyListener listener);

    void destroy();

    /**
     * Check generic has running trial or subscription
     *
     * @return true if any activated
     */
    boolean isActivated();

    /**
     * Check if has any paid subscription
     *
     * @return true if non trial subscription
     */
    boolean isSubscriptionActivated();

    /**
     * Check app purchased products
     *
     * @param listener result listener
     */
    void checkProducts(EddLicensingManager.ProductIdListener listener);

    /**
     * Activate subscription
     *
     * @param listener result listener
     */
    void activateSubscription(String email, String deviceId, PolicyManager.PolicyOperationListener listener);

    /**
     * Check subscription status
     *
     * @param listener result listener
     */
    void checkSubscriptionStatus(PolicyListener listener);

    /**
     * Deactivate subscription
     *
     * @param listener result listener
     */
    void deactivateSubscription(PolicyManager.PolicyOperationListener listener);

    /**
     * @return get current subscription
     */
    SubscriptionStatus getSubscriptionStatus();

    /**
     * @return get current trial
     */
    TrialStatus getTrialStatus();

    /**
     * @return app device id
     */
    String getDeviceIdentifier();

    /**
     * @return generated information about installed and purchased products
     */
    String generatePurchaseInfo();

    // Simple callback listener
    interface PolicyListener {
        /**
         * validated carries the outcome of the check that used this listener.
         */
        void finish(boolean validated);
    }
}
