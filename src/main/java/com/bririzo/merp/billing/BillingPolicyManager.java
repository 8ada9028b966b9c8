/*
 * Decides the app's licence from Google Play subscriptions. init builds the billing client through
 * sClientFactory and starts a purchase query. Every later check goes through connect and then
 * queryPurchasesAsync, including the check started by each purchase event in onPurchasesUpdated. A
 * successful query rebuilds mPurchases, which alone drives isActivated and the subscription
 * status; it also acknowledges new purchases, records each token in MerpAppBillingPreference and
 * sends an assignment to the app server. The billing screen calls queryProducts to list the
 * provider's products with their details, then purchase to open the Play flow for one of them.
 * init must run before any other call, because mContext and mBillingClient are set only there.
 */
package com.bririzo.merp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.billing.remote.MerpAppBillingService;
import com.bririzo.merp.billing.remote.dto.AssignTokenResponse;
import com.bririzo.merp.billing.remote.model.Assignment;
import com.bririzo.merp.billing.remote.model.TokenStatus;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.enterprise.IPolicyFactory;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.enterprise.MerpAppServiceListener;
import com.bririzo.merp.enterprise.PolicyManager;
import com.bririzo.merp.enterprise.SubscriptionStatus;
import com.bririzo.merp.enterprise.TrialStatus;
import com.bririzo.merp.enterprise.dto.response.BaseResponse;
import com.bririzo.merp.enterprise.edd.EddLicensingManager;
import com.bririzo.merp.ui.activation.BillingActivity;
import com.bririzo.merp.ui.activation.fragments.BillingServerConfigFragment;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.GsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link IPolicyManager} for Google Play subscriptions: the app is activated
 * while Google Play reports a purchased subscription of one of the provider's products.
 */
public class BillingPolicyManager implements IPolicyManager, PurchasesUpdatedListener {

    /**
     * Creates the Google Play billing client.
     */
    interface BillingClientFactory {
        /**
         * The manager passes itself as the listener, so purchase events from the returned client
         * arrive in onPurchasesUpdated.
         */
        BillingClient create(Context context, PurchasesUpdatedListener listener);
    }

    /**
     * The app always talks to Google Play; package-private so that only a test can hand in a
     * client of its own.
     */
    static BillingClientFactory sClientFactory = (context, listener) ->
            BillingClient.newBuilder(context).setListener(listener).enablePendingPurchases().build();

    /**
     * Decides which subscriptions count: findPurchase ignores purchases of any product id outside
     * this list.
     */
    private final IProductProvider mProductProvider;
    /**
     * Holds the purchases of the provider's products found by the last successful query. It is
     * empty until a query first answers, cleared and refilled by updatePurchases, and left
     * unchanged when a query fails. Its emptiness alone decides isActivated.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Set only by init, together with mBillingClient; every method that reads either one needs
     * init to have run first.
     */
    private Context mContext;
    private BillingClient mBillingClient;
    /**
     * Set by the billing screen. Runs after every successful purchase event once the follow-up
     * check has finished.
     */
    private Runnable mPurchasesListener;

    /**
     * Private, so managers are made only through the factory at the end of the class.
     */
    private BillingPolicyManager(IProductProvider productProvider) {
        mProductProvider = productProvider;
    }

    @Override
    public void init(Context context) {
        init(context, null);
    }

    @Override
    public void init(Context context, PolicyListener listener) {
        mContext = context;
        // Passing this routes the client's purchase events to onPurchasesUpdated.
        mBillingClient = sClientFactory.create(context, this);
        // The answer arrives asynchronously, so isActivated stays false until this first query has
        // succeeded.
        checkSubscriptionStatus(listener);
    }

    @Override
    public void destroy() {
        // mBillingClient is null only before init, so destroy can be called on a manager that was
        // never initialised.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Runs onReady once the client is connected to Google Play, onFail when it cannot connect.
     */
    private void connect(final Runnable onReady, final Runnable onFail) {
        // An already connected client runs onReady at once, on the caller's thread, with no setup
        // round-trip.
        if (mBillingClient.isReady()) {
            onReady.run();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onReady.run();
                } else {
                    onFail.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // the next call connects again
            }
        });
    }

    /**
     * Asks Google Play for the purchased subscriptions; validated is false when it could not
     * answer.
     */
    @Override
    public void checkSubscriptionStatus(final PolicyListener listener) {
        // Both the connection-failure path and the query callback end in finish. The listener gets
        // true only when the query answered OK, and false when the connection or the query failed.
        connect(() -> mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> {
                    boolean answered = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    // When the query fails, mPurchases keeps its previous contents, so activation
                    // stays as it last was.
                    if (answered) {
                        updatePurchases(purchases);
                    }
                    finish(listener, answered);
                }), () -> finish(listener, false));
    }

    /**
     * A null listener, as passed by init(Context), simply drops the outcome.
     */
    private void finish(PolicyListener listener, boolean validated) {
        if (listener != null) {
            listener.finish(validated);
        }
    }

    /**
     * Keeps the purchased subscriptions of the provider's products and their tokens. A new token
     * is stored as available and assigned to this device on the app server.
     */
    private void updatePurchases(List<Purchase> purchases) {
        // Clearing first means a subscription that Google Play no longer reports stops counting.
        // The list is rebuilt per provider product, so at most one purchase per product is kept.
        mPurchases.clear();
        for (ProductSku product : mProductProvider.getProducts()) {
            Purchase purchase = findPurchase(purchases, product);
            if (purchase == null) {
                // This product has no purchase, so its stored token is forgotten and any later
                // purchase starts again as a new token.
                MerpAppBillingPreference.resetSkuStatus(mContext, product);
                continue;
            }
            mPurchases.add(purchase);
            if (!purchase.isAcknowledged()) {
                // The acknowledgement result is ignored; a purchase that is still unacknowledged
                // is acknowledged again on the next successful check.
                mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
                });
            }
            Assignment stored = MerpAppBillingPreference.getSkuStatus(mContext, product);
            // A matching stored token keeps its server status. A different one replaces it as
            // AVAILABLE: for example, stored token A while Play now reports B gives Assignment(B,
            // AVAILABLE).
            if (stored == null || !purchase.getPurchaseToken().equals(stored.getToken())) {
                MerpAppBillingPreference.storeSkuStatus(mContext, product,
                        new Assignment(purchase.getPurchaseToken(), TokenStatus.AVAILABLE));
            }
            // Called on every successful check, not only for new tokens, so each server answer
            // refreshes the stored status.
            assignToken(product, purchase.getPurchaseToken());
        }
    }

    /**
     * Returns the first purchase in PURCHASED state whose product ids contain this sku, or null
     * when none does; pending purchases never match.
     */
    private Purchase findPurchase(List<Purchase> purchases, ProductSku product) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(product.sku)) {
                return purchase;
            }
        }
        return null;
    }

    private void assignToken(final ProductSku product, final String token) {
        // Sends this device's id and the product to the app server. Only a reply that is not an
        // error and carries a result overwrites the stored assignment, pairing this token with the
        // server's status.
        MerpAppBillingService.assignProduct(mContext, getDeviceIdentifier(), product,
                new MerpAppServiceListener<AssignTokenResponse>() {
                    @Override
                    public void success(BaseResponse<AssignTokenResponse> response) {
                        if (response != null && !response.isError() && response.getResult() != null) {
                            MerpAppBillingPreference.storeSkuStatus(mContext, product,
                                    new Assignment(token, response.getResult().getStatus()));
                        }
                    }

                    @Override
                    public void fail() {
                        // the token stays available and is assigned on the next check
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The listener runs whether or not the check validated.
            checkSubscriptionStatus(validated -> {
                if (mPurchasesListener != null) {
                    mPurchasesListener.run();
                }
            });
        }
    }

    /**
     * Runs after a purchase made on the billing screen has been checked.
     */
    public void setPurchasesListener(Runnable listener) {
        mPurchasesListener = listener;
    }

    /**
     * Gives every product of the provider with its Google Play details; the details are null
     * when Google Play could not be asked.
     */
    public void queryProducts(final Consumer<HashMap<ProductSku, ProductDetails>> consumer) {
        // Every product goes in first with null details, so the consumer always receives all of
        // them, even when the connection fails.
        final HashMap<ProductSku, ProductDetails> products = new HashMap<>();
        List<QueryProductDetailsParams.Product> query = new ArrayList<>();
        for (ProductSku product : mProductProvider.getProducts()) {
            products.put(product, null);
            query.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product.sku)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        connect(() -> mBillingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(query).build(),
                (result, details) -> {
                    // Each returned detail fills every product with the same sku, and details for
                    // ids outside the provider are dropped. The response code is not read, so only
                    // the returned details decide which entries are filled.
                    for (ProductDetails detail : details) {
                        for (ProductSku product : mProductProvider.getProducts()) {
                            if (product.sku.equals(detail.getProductId())) {
                                products.put(product, detail);
                            }
                        }
                    }
                    // Both paths hand the same map to the consumer.
                    consumer.accept(products);
                }), () -> consumer.accept(products));
    }

    /**
     * Opens the Google Play purchase of the product's first subscription offer.
     */
    public void purchase(Activity activity, ProductDetails details) {
        // details must carry at least one subscription offer, because the first offer's token is
        // taken without a check; details from queryProducts for these SUBS products fit.
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build();
        // The outcome does not come back here; it arrives later in onPurchasesUpdated.
        mBillingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build());
    }

    /**
     * Returns the live list, not a copy, and its contents change on the next successful check.
     */
    public List<Purchase> getPurchases() {
        return mPurchases;
    }

    @Override
    public boolean isActivated() {
        return isSubscriptionActivated();
    }

    @Override
    public boolean isSubscriptionActivated() {
        return !mPurchases.isEmpty();
    }

    @Override
    public SubscriptionStatus getSubscriptionStatus() {
        // Without a purchase the status is NO_INFORMATION rather than a negative state.
        return isSubscriptionActivated() ? SubscriptionStatus.ACTIVATED : SubscriptionStatus.NO_INFORMATION;
    }

    @Override
    public TrialStatus getTrialStatus() {
        return TrialStatus.NO_INFORMATION;
    }

    @Override
    public String getDeviceIdentifier() {
        // Worked out from the context on every call; assignToken sends this same id to the server.
        return DeviceUtil.generateDeviceId(mContext);
    }

    /**
     * Base64 JSON map with the Google Play data of each purchased subscription.
     */
    @Override
    public String generatePurchaseInfo() {
        // Maps the first product id of each purchase to its raw purchase JSON. The JSON text
        // becomes bytes in the platform charset and is then Base64-encoded with line breaks
        // (DEFAULT). With no purchases this encodes the empty object {}.
        Map<String, String> result = new HashMap<>();
        for (Purchase purchase : mPurchases) {
            result.put(purchase.getProducts().get(0), purchase.getOriginalJson());
        }
        return Base64.encodeToString(GsonHelper.getGson().toJson(result).getBytes(), Base64.DEFAULT);
    }

    /**
     * Google Play products have no licensing product id.
     */
    @Override
    public void checkProducts(EddLicensingManager.ProductIdListener listener) {
        // Fails at once with the shared Google Play message; nothing is queried.
        listener.fail(mContext.getString(R.string.subscribtion_gp));
    }

    /**
     * A Google Play subscription is bought on the billing screen, not activated with a key.
     */
    @Override
    public void activateSubscription(String email, String deviceId, PolicyManager.PolicyOperationListener listener) {
        listener.fail(mContext.getString(R.string.subscribtion_gp));
    }

    /**
     * A Google Play subscription is cancelled in Google Play.
     */
    @Override
    public void deactivateSubscription(PolicyManager.PolicyOperationListener listener) {
        listener.fail(mContext.getString(R.string.subscribtion_gp));
    }

    /**
     * Factory of the Google Play policy.
     *
     * @param publicKey the app's Google Play licence key
     */
    public static IPolicyFactory factory(final String publicKey) {
        // Each createManager call builds a new manager over the provider in Config.License, and
        // that manager still needs init before use.
        return new IPolicyFactory() {
            @Override
            public IPolicyManager createManager() {
                return new BillingPolicyManager(Config.License.productProvider);
            }

            @Override
            public Fragment createServerConfigFragment() {
                return new BillingServerConfigFragment();
            }

            @Override
            public void showBillingScreen(Context context) {
                context.startActivity(new Intent(context, BillingActivity.class));
            }
        };
    }
}
