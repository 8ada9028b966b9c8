/*
 * Wraps a Retrofit client for the licensing server and turns its replies into calls on
 * EddLicensingManager's listener interfaces. init builds the client from a base-URL string
 * resource and creates the shared instance, and it must run before shared() or any request,
 * because every request uses the static service and the stored context. The license check,
 * activation, deactivation and version calls all hit the base URL, with edd_action naming the
 * operation, the product id from preferences as item_id and the device id as url. The product
 * lookup posts the package name and stores the returned id for those later calls.
 */
package com.bririzo.merp.enterprise.edd;

import android.content.Context;
import android.util.Log;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.VentorLicensePreference;
import com.bririzo.merp.enterprise.edd.response.ActivateLicense;
import com.bririzo.merp.enterprise.edd.response.CheckVersion;
import com.bririzo.merp.enterprise.edd.response.Product;
import com.bririzo.merp.enterprise.edd.response.ProductItem;
import com.bririzo.merp.util.ValueHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Implementation of Ventor app service.
 */
public class VentorAppService {
    private static final String SERVER_HOST = "https://licensing.example";

    /**
     * All four actions go to the same path and differ only in this edd_action value.
     */
    private static final String CHECK_LICENSE = "check_license";
    private static final String ACTIVATE_LICENSE = "activate_license";
    private static final String GET_VERSION = "get_version";
    private static final String DEACTIVATE_LICENSE = "deactivate_license";

    private static final String GET_PRODUCTS = "edd-api/products";
    private static final String GET_PRODUCT_ID = "wp-json/ventorapp/v1/products";

    private static final String PARAM_ITEM_ID = "item_id";
    private static final String PARAM_LICENSE = "license";
    private static final String PARAM_URL = "url";
    private static final String PARAM_ITEM_NAME = "item_name";
    private static final String PARAM_EDD_ACTION = "edd_action";
    private static final String PARAM_PACKAGE_NAME = "package_name";

    /**
     * Both are static and replaced on every init, so a second init rebuilds the client and swaps
     * the shared instance along with its context.
     */
    private static APIService service;
    private static VentorAppService INSTANCE;
    private Context mContext;

    public static void init(Context context) {
        // Replies are parsed by GsonCustomConverterFactory; Retrofit requires the base URL to end
        // with a slash, against which the "." paths below resolve.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.ventor_app_server_host))
                .addConverterFactory(GsonCustomConverterFactory.create())
                .build();
        service = retrofit.create(APIService.class);
        INSTANCE = new VentorAppService();
        // The context is kept for string lookups and preferences for as long as the instance
        // lives.
        INSTANCE.mContext = context;
    }

    public void checkSubscriptionStatus(String deviceId, String subscriptionKey, final EddLicensingManager.VentorAppServiceListener listener) {
        Log.d("mERP", "Remote call: checkSubscriptionStatus for device: " + deviceId);

        Callback<ActivateLicense> callback = new Callback<ActivateLicense>() {
            @Override
            public void onResponse(Call<ActivateLicense> call, Response<ActivateLicense> response) {
                // Only the path is logged, the query carries the license key
                Log.d("mERP", "Url: " + response.raw().request().url().encodedPath());
                // Retrofit gives a null body for a non-2xx reply, so such replies land in fail,
                // while any parsed body is passed on and the manager reads its success flag.
                if (response.body() != null) {
                    listener.success(response.body());
                } else {
                    listener.fail(mContext.getString(R.string.message_failed_to_load));
                }
            }

            @Override
            public void onFailure(Call<ActivateLicense> call, Throwable throwable) {
                Log.d("mERP", "onFailure Url: " + call.request().url().encodedPath());
                listener.fail(throwable.getMessage());
            }
        };

        // With no license key, the license query is left out altogether; otherwise the key is sent
        // as license. Both branches share one callback, so a missing body fails with
        // message_failed_to_load and a network error passes the throwable's message, which can be
        // null.
        if (ValueHelper.isEmpty(subscriptionKey)) {
            service.checkSubscription(CHECK_LICENSE, getItemKey(), deviceId).enqueue(callback);
        } else {
            service.request(CHECK_LICENSE, getItemKey(), subscriptionKey, deviceId).enqueue(callback);
        }
    }

    public void activateLicense(String deviceId, String licenseKey, final EddLicensingManager.VentorAppServiceListener listener) {
        Log.d("mERP", "Remote call: activateLicense");
        // Sends the new key as license and the device id as url; the manager, not this method,
        // decides whether to store the key.
        service.request(ACTIVATE_LICENSE, getItemKey(), licenseKey, deviceId)
                .enqueue(new Callback<ActivateLicense>() {
                    @Override
                    public void onResponse(Call<ActivateLicense> call, Response<ActivateLicense> response) {
                        Log.d("mERP", "onResponse Url: " + call.request().url().encodedPath());

                        if (response.body() != null) {
                            listener.success(response.body());
                        } else {
                            listener.fail(mContext.getString(R.string.message_failed_to_load));
                        }
                    }

                    @Override
                    public void onFailure(Call<ActivateLicense> call, Throwable throwable) {
                        Log.d("mERP", "onFailure Url: " + call.request().url().encodedPath());
                        Log.d("mERP", "onFailure: " + throwable.toString());
                        listener.fail(throwable.getMessage());
                    }
                });
    }

    public void getVersion(String deviceId, String licenseKey, final EddLicensingManager.CheckVersionListener listener) {
        Log.d("mERP", "Remote call: getVersion");
        // Same query shape as the license calls, but the reply is parsed as CheckVersion.
        service.requestVersion(GET_VERSION, getItemKey(), licenseKey, deviceId)
                .enqueue(new Callback<CheckVersion>() {
                    @Override
                    public void onResponse(Call<CheckVersion> call, Response<CheckVersion> response) {
                        Log.d("mERP", "onResponse Url: " + call.request().url().encodedPath());

                        if (response.body() != null) {
                            listener.success(response.body());
                        } else {
                            listener.fail(mContext.getString(R.string.message_failed_to_load));
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckVersion> call, Throwable throwable) {
                        Log.d("mERP", "onFailure Url: " + call.request().url().encodedPath());
                        Log.d("mERP", "onFailure: " + throwable.toString());
                        listener.fail(throwable.getMessage());
                    }
                });
    }

    /**
     * Read from preferences on every request, so a product id stored by getAllProduct takes effect
     * on the next call without another init.
     */
    private int getItemKey() {
        return VentorLicensePreference.getProductId(mContext);
    }

    public void deactivateLicense(String identifier, String license, final EddLicensingManager.VentorAppServiceListener listener) {
        service.request(DEACTIVATE_LICENSE, getItemKey(), license, identifier)
                .enqueue(new Callback<ActivateLicense>() {
                    @Override
                    public void onResponse(Call<ActivateLicense> call, Response<ActivateLicense> response) {
                        if (response.body() != null) {
                            listener.success(response.body());
                        } else {
                            // A missing body is reported with an empty message, unlike the other
                            // calls, and the deactivation listener picks toast_activate_error for
                            // an empty message.
                            listener.fail("");
                        }
                    }

                    @Override
                    public void onFailure(Call<ActivateLicense> call, Throwable throwable) {
                        listener.fail(throwable.getMessage());
                    }
                });
    }

    public void getAllProduct(final EddLicensingManager.ProductIdListener listener) {
        // Posts a fixed package name. A reply counts only when it has a package name and an id
        // above zero; e.g. id 0 or a missing package name resets the stored product id and fails
        // with toast_not_valid_product.
        service.getProductId("com.bririzo.merp.warehouse")
                .enqueue(new Callback<ProductItem>() {
                    @Override
                    public void onResponse(Call<ProductItem> call, Response<ProductItem> response) {
                        if (response.body() != null
                                && response.body().getPackageName() != null
                                && response.body().getId() > 0) {
                            // Stored before the listener runs, so code in the listener already
                            // sees the new id through getItemKey.
                            VentorLicensePreference.setProductId(mContext, response.body().getId());
                            listener.success(response.body().getId());
                        } else {
                            listener.fail(mContext.getString(R.string.toast_not_valid_product));
                            VentorLicensePreference.resetProductId(mContext);
                        }
                    }

                    @Override
                    public void onFailure(Call<ProductItem> call, Throwable throwable) {
                        // A throwable's message is shown inside server_error_format; a null or
                        // empty message falls back to loading_product_error.
                        if (!ValueHelper.isEmpty(throwable.getMessage())) {
                            listener.fail(mContext.getString(R.string.server_error_format, throwable.getMessage()));
                        } else {
                            listener.fail(mContext.getString(R.string.loading_product_error));
                        }
                    }
                });
    }

    /**
     * Throws IllegalStateException instead of returning null when init has not run.
     */
    public static VentorAppService shared() {
        if (INSTANCE == null) {
            throw new IllegalStateException("VentorAppService not initialized. Did you forget call init(context)?");
        }
        return INSTANCE;
    }

    public interface APIService {

        /**
         * "." resolves to the base URL itself, so every license action shares one endpoint and
         * differs only in its query parameters.
         */
        @GET(".")
        Call<ActivateLicense> checkSubscription(@Query(PARAM_EDD_ACTION) String action,
                                                @Query(PARAM_ITEM_ID) int itemId,
                                                @Query(PARAM_URL) String url);

        @GET(".")
        Call<ActivateLicense> request(@Query(PARAM_EDD_ACTION) String action,
                                      @Query(PARAM_ITEM_ID) int itemId,
                                      @Query(PARAM_LICENSE) String license,
                                      @Query(PARAM_URL) String url);

        @GET(".")
        Call<CheckVersion> requestVersion(@Query(PARAM_EDD_ACTION) String action,
                                      @Query(PARAM_ITEM_ID) int itemId,
                                      @Query(PARAM_LICENSE) String license,
                                      @Query(PARAM_URL) String url);

        @GET(GET_PRODUCTS)
        Call<Product> getProducts();

        /**
         * Form-encoded POST, so package_name travels in the request body rather than in the query.
         */
        @FormUrlEncoded
        @POST(GET_PRODUCT_ID)
        Call<ProductItem> getProductId(@Field(PARAM_PACKAGE_NAME) String packageName);
    }

    /**
     * EddLicensingManager.getVersion calls onSuccess when new_version parses above its threshold
     * and finish otherwise, with false only when the call fails.
     */
    public interface UpdateListener {
        void finish(boolean success);

        void onSuccess(CheckVersion version);
    }

}
