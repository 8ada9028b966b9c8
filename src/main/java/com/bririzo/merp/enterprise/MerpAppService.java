/*
 * Client for the app server's update, subscription and trial endpoints, built on the inherited
 * ERPBaseService. init must run before shared(): it builds an async and a sync HTTP client that
 * share one persistent cookie store and both use a 5000 ms timeout, then stores the single
 * instance. Each API method serializes a request object with Gson and posts it to a relative path
 * through postRequest, together with its async flag and an anonymous MerpApiResponseListener. That
 * listener parses the response body into a BaseResponse of the endpoint's concrete type and
 * reports it to the caller's MerpAppServiceListener through success, or through fail on a
 * transport or parse error.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.dto.request.ActivateLicenseRequest;
import com.bririzo.merp.enterprise.dto.request.CheckLicenseRequest;
import com.bririzo.merp.enterprise.dto.request.CheckVersionRequest;
import com.bririzo.merp.enterprise.dto.request.DeactivateRequest;
import com.bririzo.merp.enterprise.dto.response.BaseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckLicenseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckTrialResponse;
import com.bririzo.merp.enterprise.dto.response.CheckVersionResponse;
import com.bririzo.merp.enterprise.dto.response.DeactivateResponse;
import com.bririzo.merp.remote.ERPBaseService;
import com.bririzo.merp.util.AnalyticsUtil;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * Api for app updates, subscriptions and trials
 */

public class MerpAppService extends ERPBaseService {

    private final static String SERVER_HOST = "https://app-server.example";
    /**
     * Appended to each endpoint path below, giving for example "/api/check_version.php".
     */
    public final static String API_POSTFIX = ".php";

    /**
     * Replaced on every init call, and null until the first one.
     */
    private static MerpAppService INSTANCE;

    /**
     * The paths are relative; the host comes from getHost.
     */
    private final static String API_CHECK_FOR_UPDATES = "/api/check_version" + API_POSTFIX;
    private final static String API_GET_BANNER = "/api/get_banner" + API_POSTFIX;
    private static final String API_CHECK_SUBSCRIPTION = "/api/check_license" + API_POSTFIX;
    private static final String API_ACTIVATE_SUBSCRIPTION = "/api/activate_license" + API_POSTFIX;
    private static final String API_DEACTIVATE_SUBSCRIPTION = "/api/deactivate_license" + API_POSTFIX;
    private static final String API_CHECK_TRIAL = "/api/check_trial" + API_POSTFIX;
    private static final String API_ACTIVATE_TRIAL = "/api/activate_trial" + API_POSTFIX;


    public static void init(Context context) {
        // One store shared by both clients, so cookies set by a sync request are also sent with
        // async ones and the reverse.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);

        AsyncHttpClient async = new AsyncHttpClient();
        async.setCookieStore(cookieStore);
        async.setTimeout(5000);
        // Lets the underlying HTTP client follow redirects that return to an address already
        // visited.
        async.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);

        SyncHttpClient sync = new SyncHttpClient();
        sync.setCookieStore(cookieStore);
        sync.setTimeout(5000);
        sync.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        INSTANCE = new MerpAppService(context, async, sync);
    }

    public static MerpAppService shared() {
        // Throws rather than returning null when init was never called.
        if (INSTANCE == null)
            throw new IllegalStateException("MerpAppService not initialized. Did you forget call init(context)?");
        return INSTANCE;
    }

    @Override
    protected String getHost() {
        // The host is read from a string resource at request time.
        return mContext.getString(R.string.merp_app_server_host);
    }

    private MerpAppService(Context context, AsyncHttpClient async, SyncHttpClient sync) {
        super(context, async, sync);
    }

    /**
     * Check if any app update available
     *
     * @param context  current context
     * @param listener callback listener
     */
    public void checkForUpdates(Context context, final MerpAppServiceListener<CheckVersionResponse> listener) {
        CheckVersionRequest request = new CheckVersionRequest();
        // The package name is fixed, and the version lookup uses the same name; when that package
        // is not installed the error is logged and the request is sent without setVersion having
        // been called.
        request.setPackage("com.bririzo.merp.warehouse");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.bririzo.merp.warehouse", 0);
            request.setVersion(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsUtil.shared().logError("Unable to get app version.", e);
        }
        postRequest(API_CHECK_FOR_UPDATES, getGson().toJson(request), new MerpApiResponseListener(listener) {
            @Override
            public BaseResponse<?> parseResponse(String response) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
                // the nested response data instead of a bare BaseResponse.
                Type typeOfResponse = new TypeToken<BaseResponse<CheckVersionResponse>>(){}.getType();
                return getGson().fromJson(response, typeOfResponse);
            }
        }, true);
    }

    /**
     * Check subscription status, async by default
     *
     * @param key      user subscription key
     * @param listener callbacks listener
     */
    public void checkSubscriptionStatus(String key, final MerpAppServiceListener<CheckLicenseResponse> listener) {
        // Delegates with async set to true.
        checkSubscriptionStatus(key, listener, true);
    }

    /**
     * Check subscription status
     *
     * @param key      user subscription key
     * @param listener callbacks listener
     */
    public void checkSubscriptionStatus(String key, final MerpAppServiceListener<CheckLicenseResponse> listener, boolean async) {
        CheckLicenseRequest request = new CheckLicenseRequest(key);
        // Built once per call and captured by the listener below.
        final Type typeOfResponse = new TypeToken<BaseResponse<CheckLicenseResponse>>(){}.getType();

        postRequest(API_CHECK_SUBSCRIPTION, getGson().toJson(request), new MerpApiResponseListener(listener) {

            @Override
            public BaseResponse<?> parseResponse(String response) {
                return getGson().fromJson(response, typeOfResponse);
            }
        }, async);
    }

    /**
     * Activate device
     *
     * @param key               subscription key
     * @param generatedDeviceId generated device id
     * @param purchaseInfo      additional purchase info
     * @param listener          callbacks listener
     */
    public void activateSubscription(String key, String generatedDeviceId, String purchaseInfo, final MerpAppServiceListener<CheckLicenseResponse> listener) {
        // Arguments are the fixed package name, the key, the OS identifier, the purchase info, the
        // OS release and the generated device id.
        ActivateLicenseRequest request = new ActivateLicenseRequest(
                "com.bririzo.merp.warehouse", key, DeviceUtil.OS_ANDROID,
                purchaseInfo, Build.VERSION.RELEASE, generatedDeviceId);

        final Type typeOfResponse = new TypeToken<BaseResponse<CheckLicenseResponse>>(){}.getType();

        postRequest(API_ACTIVATE_SUBSCRIPTION, getGson().toJson(request), new MerpApiResponseListener(listener) {

            @Override
            public BaseResponse<?> parseResponse(String response) {
                return getGson().fromJson(response, typeOfResponse);
            }
        }, true);
    }

    /**
     * Deactivated current device for given subscription key
     *
     * @param key      subscription key
     * @param listener callbacks listener
     */
    public void deactivateSubscription(String key, final MerpAppServiceListener<DeactivateResponse> listener) {
        DeactivateRequest request = new DeactivateRequest("com.bririzo.merp.warehouse", key);

        final Type typeOfResponse = new TypeToken<BaseResponse<DeactivateResponse>>(){}.getType();

        postRequest(API_DEACTIVATE_SUBSCRIPTION, getGson().toJson(request), new MerpApiResponseListener(listener) {

            @Override
            public BaseResponse<?> parseResponse(String response) {
                return getGson().fromJson(response, typeOfResponse);
            }
        }, true);
    }

    /**
     * Check trial status, async by default
     *
     * @param appId    application id
     * @param listener callbacks listener
     */
    public void checkTrialStatus(String appId, final MerpAppServiceListener<CheckTrialResponse> listener) {
        checkTrialStatus(appId, listener, true);
    }

    /**
     * Check trial status
     *
     * @param appId    application id
     * @param listener callbacks listener
     */
    public void checkTrialStatus(String appId, final MerpAppServiceListener<CheckTrialResponse> listener, boolean async) {
        // The trial check reuses the license request type, with the application id in place of a
        // key.
        CheckLicenseRequest request = new CheckLicenseRequest(appId);

        final Type typeOfResponse = new TypeToken<BaseResponse<CheckTrialResponse>>(){}.getType();

        postRequest(API_CHECK_TRIAL, getGson().toJson(request), new MerpApiResponseListener(listener) {

            @Override
            public BaseResponse<?> parseResponse(String response) {
                return getGson().fromJson(response, typeOfResponse);
            }
        }, async);
    }

    /**
     * Activate generic trial
     *
     * @param appId    application id
     * @param listener callbacks listener
     */
    public void activateTrial(String appId, final MerpAppServiceListener<CheckTrialResponse> listener) {
        activateTrial(appId, listener, true);
    }

    public void activateTrial(String appId, final MerpAppServiceListener<CheckTrialResponse> listener, boolean async) {
        // Same request shape as checkTrialStatus, sent to the trial activation endpoint.
        CheckLicenseRequest request = new CheckLicenseRequest(appId);
        final Type typeOfResponse = new TypeToken<BaseResponse<CheckTrialResponse>>(){}.getType();

        postRequest(API_ACTIVATE_TRIAL, getGson().toJson(request), new MerpApiResponseListener(listener) {

            @Override
            public BaseResponse<?> parseResponse(String response) {
                return getGson().fromJson(response, typeOfResponse);
            }
        }, async);
    }

    /**********************Listeners************************/

    public abstract static class MerpApiResponseListener extends AsyncHttpResponseHandler {

        /**
         * May be null, in which case both success and failure results are dropped.
         */
        private MerpAppServiceListener mListener;

        public MerpApiResponseListener(MerpAppServiceListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (mListener != null) {
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                try {
                    // A parse error or an exception thrown from success() both end in fail(),
                    // after the raw body is logged.
                    BaseResponse<?> result = parseResponse(response);
                    mListener.success(result);
                } catch (Throwable e) {
                    AnalyticsUtil.shared().logEvent("API_ERROR", "APP-SERVER.EXAMPLE", response);
                    mListener.fail();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (mListener != null) {
                mListener.fail();
            }
        }

        /**
         * Implemented per endpoint to turn the raw body into that endpoint's typed BaseResponse.
         */
        public abstract BaseResponse<?> parseResponse(String response);
    }
}
