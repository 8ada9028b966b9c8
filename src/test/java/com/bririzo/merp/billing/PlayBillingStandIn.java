/*
 * Lets tests decide what the app's billing code sees by swapping the static client factory held in
 * BillingPolicyManager. setPaid installs a factory whose clients answer every call at once with OK
 * and report a fixed list of acknowledged purchases, and reset puts back the factory that was
 * there when this class was loaded. Because the factory is a static field shared by the whole
 * process, a test that calls setPaid should call reset afterwards, or later tests keep getting
 * paid clients.
 */
package com.bririzo.merp.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test side of Google Play billing. Google Play is not on this machine, so the app's own client
 * answers unpaid; {@link #setPaid} hands the app a client that reports the given subscriptions as
 * bought, until {@link #reset}.
 */
public final class PlayBillingStandIn {

    /**
     * Read once, when this class is initialised, so reset restores the factory from before any
     * setPaid call only if this class is loaded before anything else replaces it.
     */
    private static final BillingPolicyManager.BillingClientFactory GOOGLE_PLAY = BillingPolicyManager.sClientFactory;

    public static void setPaid(String... skus) {
        // The context and purchase listener passed to the factory are ignored, so no purchase
        // update is ever pushed to the app. Each client the app asks for gets its own purchase
        // list built from the same skus, and calling this with no skus gives a connected client
        // that owns nothing.
        BillingPolicyManager.sClientFactory = (context, listener) -> new PaidClient(skus);
    }

    public static void reset() {
        BillingPolicyManager.sClientFactory = GOOGLE_PLAY;
    }

    private static BillingResult ok() {
        // Every answer the paid client gives is built here, a fresh OK result per call.
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /**
     * Answers synchronously on the caller's thread, so a listener has already run when the method
     * returns.
     */
    private static class PaidClient extends BillingClient {
        private final List<Purchase> mPurchases = new ArrayList<>();

        PaidClient(String[] skus) {
            try {
                for (String sku : skus) {
                    // Each sku becomes purchase JSON with purchase state 0, acknowledged true and
                    // a token made from the sku, so sku "pro" gives token "token-pro"; the
                    // signature is the same fixed string for all.
                    mPurchases.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku
                            + "\",\"purchaseState\":0,\"acknowledged\":true}", "signature"));
                }
            } catch (Exception e) {
                // The Purchase constructor declares a checked exception; it is rethrown unchecked,
                // so bad purchase data fails when the app asks the factory for a client rather
                // than at setPaid.
                throw new IllegalStateException(e);
            }
        }

        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public boolean isReady() { return true; }
        /**
         * The setup listener is called before startConnection returns, with the connection already
         * reported as CONNECTED and ready.
         */
        @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(ok()); }
        @Override public void endConnection() { }
        /**
         * Both overloads ignore the product type and parameters, so the same purchases come back
         * for every query.
         */
        @Override public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) { listener.onQueryPurchasesResponse(ok(), mPurchases); }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { listener.onQueryPurchasesResponse(ok(), mPurchases); }
        /**
         * No product details are ever offered, so code that shows prices gets an empty list.
         */
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) { listener.onProductDetailsResponse(ok(), Collections.emptyList()); }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { listener.onAcknowledgePurchaseResponse(ok()); }
        @Override public BillingResult isFeatureSupported(String feature) { return ok(); }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return ok(); }
        @Override public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) { return ok(); }
        /**
         * This and the methods below do nothing and never call their listener.
         */
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
        @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { }
    }
}
