/*
 * Holds the app-wide connection state to the ERP server: one shared pair of HTTP clients, the
 * session, the CSRF token, version info and the version-specific services. init must be called
 * once with the Application before getInstance, which otherwise throws. The constructor reads
 * basic-auth credentials first, then creates both clients over one persistent cookie store, then
 * applies the ignore-SSL preference. getAuthService, getDataService and getMenuService pick an
 * implementation from the API version and keep the current instance if it already fits. The
 * is-version checks compare against getVersionInfoSilent, so missing version info counts as
 * UNDEFINED.
 */
package com.bririzo.merp.remote;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TlsSniSocketFactory;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.v6.ErpV6AuthService;
import com.bririzo.merp.remote.v6.ErpV6DataService;
import com.bririzo.merp.remote.v6.ErpV6MenuService;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.remote.v8.ErpV8MenuService;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ErpService {

    /**
     * Set by init and replaced only when setIgnoreCertificates(false) rebuilds the instance.
     */
    private static ErpService INSTANCE;
    private static final String TAG = "ErpService";

    private final Application mApplication;

    /**
     * A single thread runs submitted tasks one at a time in submission order.
     */
    private final Executor mBackgroundExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler;

    private AsyncHttpClient mAsyncClient;
    private SyncHttpClient mSyncClient;

    /**
     * Starts at -1 so the first incRequestId returns 0.
     */
    private int mRequestId = -1;

    // Version API based services container
    private ErpVersionInfo mVersionInfo;
    private ErpAuthService mAuthService;
    private ErpDataService mDataService;
    private ErpMenuService mMenuService;

    private ErpSession mSession;
    /**
     * Null means not yet resolved; getCustomBehavior fills it from preferences on first use.
     */
    private CustomBehavior customBehavior;
    /**
     * Both credentials are filled only by getBasicAuthData during construction, and the clients
     * apply them only when both are non-null.
     */
    private String basicAuthLogin = null;
    private String basicAuthPass = null;

    private ErpService(Application application) {
        mApplication = application;
        mMainHandler = new Handler(Looper.getMainLooper());
        // Must run before createClient, because the client factories read the credentials it sets.
        getBasicAuthData();
        createClient();
        // Runs last because it replaces the socket factories on the clients created just above.
        checkIgnoreCertificates();
    }

    /**
     * If customBehavior == null method uses ErpPreference.getCustomBehavior(mApplication) to obtain service behavior.
     *
     * @param typeBehavior - Check if service behaves in the requested manner.
     * @return true if behaviours match
     */
    public boolean isCustomBehavior(CustomBehavior typeBehavior) {
        return getCustomBehavior() == typeBehavior;
    }

    public CustomBehavior getCustomBehavior() {
        // The preference is read once; after that, only the setters or resetCustomBehavior change
        // the value.
        if (customBehavior == null) {
            customBehavior = CustomBehavior.get(ErpPreference.getCustomBehavior(mApplication));
        }
        return customBehavior;
    }

    /**
     * Setting custom behaviour for service.
     *
     * @param customBehavior - behaviour to be setted
     */
    public void setCustomBehavior(CustomBehavior customBehavior) {
        this.customBehavior = customBehavior;
    }

    /**
     * Setting custom behaviour for service.
     *
     * @param customBehavior - behaviour to be setted
     */
    public void setCustomBehavior(String customBehavior) {
        this.customBehavior = CustomBehavior.get(customBehavior);
    }

    /**
     * Resets the custom behavior of the service to PRO
     */
    public void resetCustomBehavior(){
        // Overwrites any value from preferences until it is set again.
        this.customBehavior = CustomBehavior.PRO;
    }

    public static ErpService getInstance() {
        final ErpService service = INSTANCE;

        if (service == null) {
            throw new IllegalStateException("ErpService is not initialized.");
        }

        return service;
    }

    public static void init(final Application application) {
        // A second call is ignored and keeps the existing instance, even if a different
        // Application is passed.
        if (INSTANCE != null) {
            Log.d(TAG, "ErpService already initialized.");
            return;
        }

        INSTANCE = new ErpService(application);
    }

    private void createClient() {
        // One store for both clients, so a cookie set through either client is sent by the other.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mApplication);

        mAsyncClient = createAsyncClient(mApplication, myCookieStore);
        mSyncClient = createSyncClient(mApplication, myCookieStore);
    }

    private void getBasicAuthData() {
        try {
            String basicAuth = ErpPreference.getBasicAuth(mApplication);
            String serverUrl = ErpPreference.getServerUrl(mApplication);
            if (basicAuth != null) {
                String[] basicAuthArray = basicAuth.split(" : ");
                if (basicAuthArray[0].equals(serverUrl)) {
                    basicAuthLogin = basicAuthArray[1];
                    // With only two parts, login is set and the index 2 read throws; the catch
                    // leaves the password null, so the clients apply no basic auth.
                    basicAuthPass = basicAuthArray[2];
                }
            }
        } catch (Exception e) {

        }
    }

    public void cancelRequests() {
        // Cancels the requests bound to the application context on both clients, passing true to
        // interrupt ones already running.
        mAsyncClient.cancelRequests(mApplication, true);
        mSyncClient.cancelRequests(mApplication, true);
    }

    private SyncHttpClient createSyncClient(Context context, PersistentCookieStore myCookieStore) {
        SyncHttpClient client = new SyncHttpClient();
        client.setCookieStore(myCookieStore);
        client.setSSLSocketFactory(new TlsSniSocketFactory());
        // Lets a redirect chain revisit a URL it has already seen instead of failing.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        if (basicAuthLogin != null && basicAuthPass != null) {
            client.setBasicAuth(basicAuthLogin, basicAuthPass);
        }
        return client;
    }

    public void checkIgnoreCertificates() {
        // Ignoring certificates is applied only when the preference is set; otherwise the default
        // factories from client creation stay in place.
        if (ErpPreference.getIgnoreSSL(mApplication)) {
            setIgnoreCertificates(true);
        }
    }

    public void setIgnoreCertificates(boolean ignoreSSL) {
        if (!ignoreSSL) {
            // Turning it off discards the singleton and builds a new one, with new clients and
            // freshly loaded state. Callers still holding the old instance or its clients keep the
            // old socket factories.
            INSTANCE = null;
            init(mApplication);
        } else {
            mAsyncClient.setSSLSocketFactory(new TlsSniSocketFactory(ignoreSSL));
            mSyncClient.setSSLSocketFactory(new TlsSniSocketFactory(ignoreSSL));
        }
    }

    private AsyncHttpClient createAsyncClient(Context context, PersistentCookieStore myCookieStore) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(myCookieStore);
        client.setSSLSocketFactory(new TlsSniSocketFactory());
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        if (basicAuthLogin != null && basicAuthPass != null) {
            client.setBasicAuth(basicAuthLogin, basicAuthPass);
        }
        return client;
    }

    public int incRequestId() {
        // Pre-increment: each call returns the counter after raising it by one.
        return ++mRequestId;
    }

    public ErpSession getSession() {
        // Loaded lazily from preferences and then kept in memory; an empty session stands in when
        // nothing is stored, so this never returns null.
        if (mSession == null) {
            mSession = ErpPreference.getSession(mApplication);
        }
        if (mSession == null) {
            mSession = ErpSession.emptySession();
        }
        return mSession;
    }

    public String getToken() {
        return ErpPreference.getCSRFToken(mApplication);
    }

    public void setSession(ErpSession session) {
        // The in-memory field and the stored copy are updated together, so a later getSession in a
        // new instance sees the same session.
        mSession = session;
        ErpPreference.persistSession(session, mApplication);
    }

    public void setToken(String token) {
        ErpPreference.persistCSRF(token, mApplication);
    }

    public Application getApplication() {
        return mApplication;
    }

    public ErpAuthService getAuthService() {

        // Version info may be absent, in which case the switch below takes the UNDEFINED path.
        ErpVersionInfo versionInfo = getVersionInfo();
        final ErpVersionInfo.ErpApiVersion apiVersion =
                versionInfo != null ? versionInfo.getApiVersion() : ErpVersionInfo.ErpApiVersion.UNDEFINED;

        switch (apiVersion) {
            case API_V_6_X:

                // Any other implementation, or none, is replaced with the v6 one.
                if (!(mAuthService instanceof ErpV6AuthService)) {
                    mAuthService = new ErpV6AuthService(mApplication, this, mAsyncClient, mSyncClient);
                }

                break;
            default: {
                // For every non-6.x version, an existing instance is kept unless it is the v6 one;
                // only a null or v6 instance is replaced by the base ErpAuthService.
                if (!(mAuthService instanceof ErpV6AuthService) && mAuthService != null) {
                    break;
                }

                mAuthService = new ErpAuthService(mApplication, this, mAsyncClient, mSyncClient);
                break;
            }
        }

        return mAuthService;
    }

    /**
     * Set ERP basic_auth username and password data for async and sync clients
     *
     * @param username
     * @param password
     */
    public void setBasicAuth(String username, String password) {
        if (mAsyncClient != null) {
            mAsyncClient.setBasicAuth(username, password);
        }
        if (mSyncClient != null) {
            mSyncClient.setBasicAuth(username, password);
        }
    }

    /**
     * Clear(dismantle) basic_auth username and password data for async and sync clients
     */
    public void clearBasicAuth() {
        if (mAsyncClient != null) {
            mAsyncClient.clearBasicAuth();
        }
        if (mSyncClient != null) {
            mSyncClient.clearBasicAuth();
        }
    }

    public ErpDataService getDataService() {

        ErpVersionInfo versionInfo = getVersionInfo();
        final ErpVersionInfo.ErpApiVersion apiVersion =
                versionInfo != null ? versionInfo.getApiVersion() : ErpVersionInfo.ErpApiVersion.UNDEFINED;

        // The switch has no default, so an API version not listed here leaves mDataService as it
        // was, which may be null.
        switch (apiVersion) {
            case API_V_6_X:

                if (!(mDataService instanceof ErpV6DataService)) {
                    mDataService = new ErpV6DataService(mApplication, this, mAsyncClient, mSyncClient);
                }

                break;
            case API_V_7_SAAS:
            case API_V_7_X:
            case UNDEFINED: {
                // 7.x and undefined use the base class, so any v6 or v8 instance left from an
                // earlier version is replaced.
                if ((mDataService instanceof ErpV6DataService) || (mDataService instanceof ErpV8DataService) || mDataService == null) {
                    mDataService = new ErpDataService(mApplication, this, mAsyncClient, mSyncClient);
                }
                break;
            }
            case API_V_8_X:
            case API_V_9_SAAS:
            case API_V_9_X:
            case API_V_10_X:
            case API_V_11_X:
            case API_V_12_X:
            case API_V_13_X:
            case API_V_14_X:
            case API_V_15_X:
            case API_V_16_X:
                // Every version from 8.x through 16.x shares the v8 implementation.
                if (mDataService == null || !(mDataService instanceof ErpV8DataService)) {
                    mDataService = new ErpV8DataService(mApplication, this, mAsyncClient, mSyncClient);
                }
                break;
        }

        return mDataService;
    }

    public ErpMenuService getMenuService() {
        ErpVersionInfo versionInfo = getVersionInfo();
        final ErpVersionInfo.ErpApiVersion apiVersion =
                versionInfo != null ? versionInfo.getApiVersion() : ErpVersionInfo.ErpApiVersion.UNDEFINED;

        switch (apiVersion) {
            case API_V_6_X:

                if (!(mMenuService instanceof ErpV6MenuService)) {
                    mMenuService = new ErpV6MenuService(mApplication, this, mAsyncClient, mSyncClient);
                }

                break;
            case API_V_7_SAAS:
            case API_V_7_X:
            case UNDEFINED: {
                // Same rule as for the data service: v6, v8 or null is replaced by the base
                // ErpMenuService.
                if ((mMenuService instanceof ErpV6MenuService) || (mMenuService instanceof ErpV8MenuService) || mMenuService == null) {
                    mMenuService = new ErpMenuService(mApplication, this, mAsyncClient, mSyncClient);
                }
                break;
            }
            case API_V_8_X:
            case API_V_9_SAAS:
            case API_V_9_X:
            case API_V_10_X:
            case API_V_11_X:
            case API_V_12_X:
            case API_V_13_X:
            case API_V_14_X:
            case API_V_15_X:
            case API_V_16_X:
                if (mMenuService == null || !(mMenuService instanceof ErpV8MenuService)) {
                    mMenuService = new ErpV8MenuService(mApplication, this, mAsyncClient, mSyncClient);
                }
                break;
        }

        return mMenuService;
    }

    public void cleanSession() {
        // A new store over the same persisted cookies is cleared and then given to both clients,
        // so they again share one store.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mApplication);
        myCookieStore.clear();
        mAsyncClient.setCookieStore(myCookieStore);
        mSyncClient.setCookieStore(myCookieStore);
        setSession(null);
        // Clearing version info sends later service lookups down the UNDEFINED path until new info
        // is set.
        setVersionInfo(null);
    }

    public void setVersionInfo(ErpVersionInfo versionInfo) {
        mVersionInfo = versionInfo;
        ErpPreference.persistVersionInfo(versionInfo, mApplication);
    }

    public ErpVersionInfo getVersionInfo() {
        if (mVersionInfo == null) {
            // While nothing is persisted this returns null and rereads preferences on every call.
            mVersionInfo = ErpPreference.getVersionInfo(mApplication);
        }
        return mVersionInfo;
    }

    public ErpVersionInfo getVersionInfoSilent() {
        ErpVersionInfo versionInfo = getVersionInfo();
        if (versionInfo == null) {
            // Callers of this method never see null; missing info is reported as an undefined
            // version.
            versionInfo = ErpVersionInfo.createUndefined();
        }

        return versionInfo;
    }

    public AsyncHttpClient getAsyncClient() {
        return mAsyncClient;
    }

    public SyncHttpClient getSyncClient() {
        return mSyncClient;
    }

    private boolean isVersionOf(ErpVersionInfo.ErpApiVersion version) {
        final ErpVersionInfo versionInfo = getVersionInfoSilent();
        // Exact match on one enum value; the grouped checks below combine several of these.
        return versionInfo.getApiVersion() == version;
    }

    public boolean isV6() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_6_X);
    }

    public boolean isV7() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_7_X) || isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_7_SAAS);
    }

    public boolean isV8() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_8_X);
    }

    public boolean isBelowV8() {
        // True for 6.x, 7.x and 8.x, so 8 itself is included.
        return isV8() || isV7() || isV6();
    }

    public boolean isV9() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_9_SAAS) ||
                isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_9_X);
    }

    public boolean isBelowV9() {
        // True for 6.x through 9.x, including both 9 variants.
        return isV9() || isV8() || isV7() || isV6();
    }

    public boolean isV10() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_10_X);
    }

    public boolean isV11() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_11_X);
    }

    public boolean isV12() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_12_X);
    }

    public boolean isV12AndHigher() {
        // True for 12.x and every later version, through the chained later-version checks.
        return isV12() || isV13() || isV14() || isV15AndHigher();
    }

    public boolean isV13Only() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_13_X);
    }

    public boolean isV13() {
        // Despite the name, this is true for 13.x and every later version; isV13Only is the exact
        // check.
        return isV13Only() || isV14() || isV15AndHigher();
    }

    public boolean isV13AndHigher() {
        return isV13() || isV14() || isV15AndHigher();
    }

    public boolean isV14() {
        // Likewise true for 14.x and all later versions; isV14Only is the exact check.
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_14_X) || isV15AndHigher();
    }

    public boolean isV14Only() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_14_X);
    }

    public boolean isV14AndHigher() {
        return isV14() || isV15AndHigher();
    }

    public boolean isV15() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_15_X);
    }

    public boolean isV15AndHigher() {
        return isV15() || isV16AndHigher();
    }

    public boolean isV16() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_16_X);
    }

    public boolean isV16AndHigher() {
        // 16.x is currently the highest version checked, so this is an exact match.
        return isV16(); // should include higher versions when they appear
    }

    public boolean isV12AndBelow() {
        // Negation of isV13, so it is true for 12.x and below and also for undefined version info.
        return !isV13();
    }

    public boolean isV8AndHigher() {
        // Built from the single checks for 8 to 11 plus the 12-and-later group, so 6.x, 7.x and
        // undefined are false.
        return isV8() || isV9() || isV10() || isV11() || isV12AndHigher();
    }

    public boolean isV9AndHigher() {
        return isV9() || isV10() || isV11() || isV12AndHigher();
    }

    public boolean isV10AndHigher() {
        return isV10() || isV11() || isV12AndHigher();
    }

    public boolean isV11AndHigher() {
        return isV11() || isV12AndHigher();
    }

    public boolean isV9Warehouse() {
        // Covers the same versions as isV9AndHigher: 9.x and every later version.
        return isV9() || isV10() || isV11() || isV12AndHigher();
    }

    public boolean isV9And10() {
        return isV9() || isV10();
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public Executor getBackgroundExecutor() {
        return mBackgroundExecutor;
    }
}
