package com.bririzo.merp.remote;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.dao.cache.CachedActionDao;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Base functionality for remote services
 * Implements basic functionality for making GET and POST requests.
 */
public abstract class ERPBaseService {

    private final SyncHttpClient mSyncClient;
    private final AsyncHttpClient mAsyncHttpClient;
    private final Gson mGson;
    protected final Context mContext;
    protected CachedActionDao mCachedJsonDao;

    public ERPBaseService(Context context, AsyncHttpClient client, SyncHttpClient synClient) {
        mContext = context;
        mAsyncHttpClient = client;
        mSyncClient = synClient;
        mGson = GsonHelper.getGson();
        // The cache DAO is taken from the ORMLite helper that OpenHelperManager hands out for this
        // context.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        mCachedJsonDao =  databaseHelper.getCachedActionDao();
    }

    protected String getHost() {
        // The host is read from preferences on every call, so a changed server URL applies to the
        // next request without rebuilding the service.
        return ErpPreference.getServerUrl(mContext);
    }

    /**
     * Standard get with response handler, using the configured server host.
     * Method called in async mode
     * @param apiMethod   api method
     * @param params      query parameters
     * @param handler     response handler
     */
    public void getRequest(String apiMethod, Map<String, String> params,  ResponseHandlerInterface handler){
        getRequest(apiMethod, params, handler, true);
    }

    /**
     * Method for performing get request. Parameters are appended to the url as a query string
     *
     * @param apiMethod   api method
     * @param params      query parameters
     * @param handler     response handler
     * @param isAsync     if used as async
     */
    public void getRequest(String apiMethod, Map<String, String> params,  ResponseHandlerInterface handler, boolean isAsync) {
        String endPoint = getHost() + apiMethod + mapToParameters(params);

        if (isAsync) {
            mAsyncHttpClient.get(mContext, endPoint, handler);
        } else {
            mSyncClient.get(mContext, endPoint, handler);
        }
    }

    /**
     * Standard post with response handler, using the configured server host
     * @param apiMethod   api method
     * @param jsonParam   json params to send
     * @param handler     response handler
     * @param async       if used as async
     */
       public void postRequest(String apiMethod, String jsonParam, ResponseHandlerInterface handler, boolean async) {
        StringEntity entity;
        try {
            // UTF-8 is always supported by the JVM, so this catch only wraps a checked exception
            // as unchecked.
            entity = new StringEntity(jsonParam, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            throw new RuntimeException(e);
        }
        postRequest(apiMethod, entity, handler, async);
    }

    /**
     * Method for performing post request with a json entity
     *
     * @param apiMethod   api method
     * @param jsonParam   json params to send
     * @param handler     response handler
     * @param async       if used as async
     */
    protected void postRequest(String apiMethod, HttpEntity jsonParam, ResponseHandlerInterface handler, boolean async) {
        String endPoint = getHost() + apiMethod;
        // Only ResponseHandlerDecorator handlers are told the call mode. Other handlers are posted
        // unchanged.
        if (handler instanceof ResponseHandlerDecorator) {
            ResponseHandlerDecorator metaHandler = (ResponseHandlerDecorator) handler;
            metaHandler.setAsync(async);
        }
        if (async) {
            mAsyncHttpClient.post(mContext, endPoint, jsonParam, "application/json", handler);
        } else {
            mSyncClient.post(mContext, endPoint, jsonParam, "application/json", handler);
        }
    }

    /**
     * Method for performing post request. Parameters defined in RequestParams can be serialized
     * according to Json or Form Encoding rules
     *
     * @param apiMethod API method
     * @param jsonParam JSON parameters in form of loopj request params
     * @param handler Associated handler implementation
     */
    protected void postRequest(String apiMethod, RequestParams jsonParam, ResponseHandlerDecorator<? extends ErpBaseResponse> handler, boolean isAsync) {
        postBaseRequest(apiMethod, jsonParam, handler, isAsync);
    }

    protected void postPrintBaseRequest(String apiMethod, RequestParams jsonParam, ResponseHandlerInterface handler, boolean isAsync) {
        getHost();
        Uri destination = Uri.parse("https://demo.example/report/download");
        DownloadManager.Request downloadRequest = new DownloadManager.Request(destination);
        downloadRequest.setTitle("title");
        downloadRequest.setDescription("Acme Stock Picking ZPL download");
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadRequest.setVisibleInDownloadsUi(true);
        downloadRequest.addRequestHeader("Cookie", "session_id="+ ErpService.getInstance().getSession().getSessionId());
        downloadRequest.setDestinationInExternalFilesDir(ErpService.getInstance().getApplication(), Environment.DIRECTORY_DOWNLOADS, "title");
        DownloadManager downloadManager = (DownloadManager) ErpService.getInstance().getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(downloadRequest);

    }

    /**
     * Posts loopj RequestParams without forcing a JSON content type. loopj encodes the body from
     * the params themselves.
     */
    public void postBaseRequest(String apiMethod, RequestParams jsonParam, ResponseHandlerInterface handler, boolean isAsync) {
        String endPoint = getHost() + apiMethod;

        Log.d("mERP", "Remote call: " + endPoint);

        if (isAsync) {
            mAsyncHttpClient.post(mContext, endPoint, jsonParam, handler);
        } else {
            mSyncClient.post(mContext, endPoint, jsonParam, handler);
        }
    }

    /**
     * Convert parameters - map into string.
     * @param params Map with parameters
     * @return Converted parameters
     */
    protected String mapToParameters(Map<String, String> params) {
        String parameters = "";
        // Pairs follow the map's iteration order. The first pair gets "?" and later ones "&". Only
        // values are URL-encoded, not keys. An empty map yields "", so no "?" is added. A pair
        // whose value fails to encode is logged and skipped.
        for (String key : params.keySet()) {
            try {
                // For example, {db: "a b", scope: "x"} yields "?db=a+b&scope=x", because
                // URLEncoder turns a space into "+".
                String urlEncodedParameter = URLEncoder.encode(params.get(key), "utf-8");
                if (parameters.length() < 1) {
                    parameters = String.format("?%1$s=%2$s", key, urlEncodedParameter);
                } else {
                    parameters = String.format("%1$s&%2$s=%3$s", parameters, key, urlEncodedParameter);
                }
            } catch (UnsupportedEncodingException e) {
                Log.e("mERP", "Failed to encode", e);
            }
        }
        return parameters;
    }

    public Gson getGson() {
        return mGson;
    }
}
