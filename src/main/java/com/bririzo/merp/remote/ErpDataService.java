/*
 * Builds JSON-RPC requests for an ERP web backend and sends them through the inherited postRequest
 * helpers. Each public method fills an ErpBaseRequest (or a subclass) with model, method, args,
 * kwargs and a context built from the session's user context, and stamps it with the next id from
 * the shared ErpService. It serializes the request with Gson and posts it to one of the URL
 * constants, passing an anonymous ResponseHandlerDecorator that wraps the caller's handler and
 * turns the reply into a typed response. Dataset and model-field loads check a session-scoped JSON
 * cache first and store successful replies. A static LRU cache, rebuilt by every constructor,
 * holds bitmaps decoded from base64 strings. Several methods change the request shape according to
 * server version flags read from the ErpService singleton.
 */
package com.bririzo.merp.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.model.action.print.PrintListener;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.request.ErpFieldsRequest;
import com.bririzo.merp.remote.dto.request.ErpFormDataRequest;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.request.ErpViewRequest;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpDatasetResponse;
import com.bririzo.merp.remote.dto.response.ErpFieldsResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.Attachment;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.saas.model.SaasInstance;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponse;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponseV16;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;

/**
 * Relies on inherited members that are not declared here: postRequest, postBaseRequest, getGson,
 * getHost, mCachedJsonDao and mContext.
 */
public class ErpDataService extends ERPBaseService {

    private static final String DATA_SERVICE_TAG = "DATA_SERVICE_EXCEPTION";

    // DATASET Models
    public static final String ODOO_ENTERPRISE_DATABASE_MODEL = "openerp.enterprise.database";

    //URLs of remote web services (JSON-RPC):
    protected static final String URL_ACTION = "/web/action/load";
    protected static final String URL_ACTION_RUN = "/web/action/run";
    protected static final String URL_LOAD_DATA = "/web/dataset/search_read";
    protected static final String URL_ACTION_CALL = "/web/dataset/call";
    protected static final String URL_SEARCH_COUNT = "/web/dataset/search_count";
    protected static final String URL_CALL_BUTTON = "/web/dataset/call_button";
    protected static final String URL_CALL_WORKFLOW_BUTTON = "/web/dataset/exec_workflow";
    protected static final String URL_UPLOAD = "/web/binary/upload_attachment";
    protected static final String URL_PRINT_REPORT = "/web/report";
    /**
     * Most model-method calls below post here, naming the target in params "model" and "method"
     * and passing positional "args" and keyword "kwargs".
     */
    protected static final String URL_ACTION_KW = "/web/dataset/call_kw";

    public static final String URL_REPORT_PRINT = "/report/print";
    public static final String URL_CHECK_PRINT = "/report/check";
    /**
     * printReport posts here when the report is fetched for the app and to URL_PRINT_REPORT
     * otherwise.
     */
    public static final String URL_DOWNLOAD_REPORT = "/report/download";

    public static final String  ODOO_OAUTH_TOKEN_MODEL = "auth.oauth2.token";

    /**
     * Supplies the session (session id, user context) and the request-id counter; nearly every
     * request builder reads both from it.
     */
    protected final ErpService mService;
    /**
     * Static, so all instances and the static bitmap helpers share one cache, and each new
     * instance replaces it and drops every cached bitmap. getBitmapFromMemCache,
     * addBitmapToMemoryCache and base64ToBitmap dereference it without a null check, so an
     * instance must be constructed before they are called.
     */
    private static LruCache<String, Bitmap> mMemoryCache;
    /**
     * Starts at -1 and changes only through setActiveModule; nothing in this class reads it except
     * getActiveModule.
     */
    private int mActiveModule = -1;

    /**
     * The two HTTP clients go straight to the base service; the constructor's own work is binding
     * mService and rebuilding the shared bitmap cache.
     */
    public ErpDataService(Context context, ErpService service,
        AsyncHttpClient asyncHttpClient, SyncHttpClient syncHttpClient) {
        super(context, asyncHttpClient, syncHttpClient);
        mService = service;

        // Runtime.maxMemory is in bytes, so dividing by 1024 gives KiB; the cache gets one eighth
        // of it. For a 256 MiB heap: 262144 KiB / 8 = 32768 KiB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KiB to match the capacity unit. A 300 x 300 bitmap at 4 bytes per
                // pixel is 360000 bytes, which counts as 351.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Produces params {action_id, context, ...extra}. The context is built in layers: the
     * session's user context first, then the caller's context on top, so caller keys win. A Map
     * context is copied in directly; a String context is evaluated by processDomains against two
     * empty records; any other type, including null, adds nothing.
     */
    protected ErpBaseRequest prepareActionRequest(ErpId actionId, Object context, Map<String, Object> extra) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("action_id", actionId);

        Map<String, Object> actualContext = new HashMap<>();

        ErpSession session = mService.getSession();
        // Unlike most builders in this class, this one tolerates a missing session and then sends
        // only the caller's context.
        if (session != null) {
            Map<String, Object> sessionContext = session.getUserContext();
            if(!ValueHelper.isEmpty(sessionContext)){
                actualContext.putAll(sessionContext);
            }
        }
        if (context instanceof Map) {
            actualContext.putAll((Map<String, Object>) context);
        } else if(context instanceof String) {
            // Empty ErpRecords are passed as the evaluation records, so the string is evaluated
            // without any record field values.
            actualContext.putAll(ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), context));
        }
        request.getParams().put("context", actualContext);

        if (!ValueHelper.isEmpty(extra)){
            // Extra entries are merged last at the top level, so an extra key named "context" or
            // "action_id" replaces the value set above.
            request.getParams().putAll(extra);
        }

        return request;
    }

    /**
     * The menu id is sent as the action id, with no context or extra params, using the load
     * endpoint rather than the run endpoint, and with progress shown.
     */
    public void loadMenuAction(ErpId menuId, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler) {
        loadAction(menuId, null, null, handler, false);
    }

    public void loadAction(ErpId actionId, Object context, Map<String, Object> extra, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler, boolean execute) {
        loadAction(actionId, context, extra, handler, execute, true);
    }

    /**
     * execute chooses URL_ACTION_RUN over URL_ACTION. The reply is parsed from the full string
     * body into ErpGenericResponse<BaseAction>.
     */
    public void loadAction(ErpId actionId, Object context, Map<String, Object> extra, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler, boolean execute, boolean showProgress) {
        ErpBaseRequest erpRequest = prepareActionRequest(actionId, context, extra);
        postRequest(
                execute ? URL_ACTION_RUN : URL_ACTION,
                getGson().toJson(erpRequest),
                new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
                    @Override
                    public ErpGenericResponse<BaseAction> parseResponse(final String response) {
                        // The anonymous TypeToken subclass keeps the generic argument that erasure
                        // would otherwise drop, so Gson knows the result is a BaseAction.
                        final Type actionResponseType = new TypeToken<ErpGenericResponse<BaseAction>>() {
                        }.getType();
                        return getGson().fromJson(response, actionResponseType);
                    }
                },
                showProgress);
    }

    public void loadSaasModules(JsonResponseHandler<ErpGenericResponse<ArrayList<ErpRecord>>> handler) {
        loadSaasModules(handler, true);
    }

    /**
     * The body is empty, so the handler gets no callbacks from this class, not even onStart or
     * onFinish. The method is public and non-final, so a subclass can supply its own behaviour.
     */
    public void loadSaasModules(JsonResponseHandler<ErpGenericResponse<ArrayList<ErpRecord>>> handler, boolean showProgress) {
        //TODO Do nothing in base service
    }

    public void loadDataset(String model, ErpId view, String type, Object context, JsonResponseHandler<ErpDatasetResponse> handler) {
        loadDataset(model, view, type, context, handler, true);
    }

    /**
     * Serves the call from the local cache when an entry exists for the same session, type DATASET
     * and request params. A hit runs onStart, onSuccess and onFinish synchronously on the calling
     * thread, with no network and no progress regardless of showProgress. A miss posts to call_kw
     * and stores the raw body when the reply is usable.
     */
    public void loadDataset(String model, ErpId view, String type, Object context, JsonResponseHandler<ErpDatasetResponse> handler, boolean showProgress) {
        // The session is dereferenced without a check, so a session must exist before this is
        // called.
        final String sessionId = mService.getSession().getSessionId();
        ErpViewRequest erpRequest = new ErpViewRequest(model, view, type, context, mService.getSession().getUserContext());
        erpRequest.setId(mService.incRequestId());

        // The key is the serialized params map, so two calls share an entry only when model, view,
        // type, caller context and user context all serialize identically. A change in any
        // user-context value gives a new key and a fresh fetch.
        final String cachingKey = getGson().toJson(erpRequest.getParams());
        final CachedJsonData cachedData = mCachedJsonDao.findRecord(sessionId, CachedDataType.DATASET, cachingKey);
        if (cachedData != null) {
            //TODO Add pretend progress dialog
            handler.onStart();
            ErpDatasetResponse response = getGson().fromJson(cachedData.getJsonData(), ErpDatasetResponse.class);
            handler.onSuccess(response);
            handler.onFinish();
            //TODO Hide pretend progress dialog
        } else {
            postRequest(
                URL_ACTION_KW,
                getGson().toJson(erpRequest),
                new ResponseHandlerDecorator<ErpDatasetResponse>(handler) {
                    @Override
                    public ErpDatasetResponse parseResponse(final String body) {
                        final ErpDatasetResponse parsedBody = parseDatasetResponse(body);
                        // Error replies and replies with a null result are returned but not
                        // stored, so the next identical call asks the server again.
                        if (!parsedBody.isError() && parsedBody.getResult() != null) {
                            // if there was no error, then cache the response data
                            final CachedJsonData cacheData = new CachedJsonData(sessionId, CachedDataType.DATASET, cachingKey, body);
                            // The raw body string is stored because the cache-hit path re-parses
                            // it with the same ErpDatasetResponse mapping.
                            mCachedJsonDao.createRecord(cacheData);
                        }
                        return parsedBody;
                    }
                },
                showProgress);
        }
    }

    /**
     * Shared with the cache writer above so that fresh and cached bodies go through the same Gson
     * mapping.
     */
    private ErpDatasetResponse parseDatasetResponse(String body) {
        return getGson().fromJson(body, ErpDatasetResponse.class);
    }

    public void loadData(String model, Set<String> fields, Object context, Object domain, ErpPageController pageController, JsonResponseHandler<ErpDataResponse> handler) {
        loadData(model, fields, context, domain, pageController, handler, true);
    }

    /**
     * Posts a search_read. The fields set gets "id" added, domain defaults to an empty array, and
     * page data from pageController is merged in. The context is the caller's context overlaid
     * with the session's user context, with bin_size defaulting to true. pageController is
     * dereferenced unconditionally, so it must not be null here, unlike in loadSearchData.
     */
    public void loadData(String model, Set<String> fields, Object context, Object domain,
        ErpPageController pageController, JsonResponseHandler<ErpDataResponse> handler, boolean showProgress) {
        final ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);

        final Set<String> actualFields = new HashSet<>();
        // A null or empty fields set sends an empty "fields" array, and "id" is not added in that
        // case.
        if (!ValueHelper.isEmpty(fields)) {
            actualFields.addAll(fields);
            actualFields.add("id"); // "id" is always requested along with the given fields
        }
        erpRequest.getParams().put("fields", actualFields);

        // Page keys are merged before "domain" and "context" are written, so those two always come
        // from this method; a page key named "model" or "fields" would overwrite the values set
        // above.
        erpRequest.getParams().putAll(pageController.getData());

        final Object actualDomain = (domain == null) ? new Object[]{} : domain;
        erpRequest.getParams().put("domain", actualDomain);

        // The session's user context is applied after the caller's, so on a clashing key the
        // session value wins, which is the reverse of prepareActionRequest.
        final Map<String, Object> actualContext = ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), context);
        if (mService.getSession() != null && mService.getSession().getUserContext() != null) {
            actualContext.putAll(mService.getSession().getUserContext());
        }
        // bin_size is set only when absent, so a caller can pass bin_size false through the
        // context and keep it.
        if(actualContext.get("bin_size") == null){
            actualContext.put("bin_size", true);
        }
        erpRequest.getParams().put("context", actualContext);
        postRequest(
            URL_LOAD_DATA,
            getGson().toJson(erpRequest),
            new ResponseHandlerDecorator<ErpDataResponse>(handler) {
                @Override
                public ErpDataResponse parseResponse(final JsonReader reader) {
                    return getGson().fromJson(reader, ErpDataResponse.class);
                }
            },
            showProgress);
    }

    /**
     * Delegates with no page controller and no limit.
     */
    public void loadSearchData(String model, Set<String> fields, Object context, Object domain, JsonResponseHandler<ErpDataResponse> handler, boolean showProgress) {
        loadSearchData(model, fields, context, null, domain, null, handler, showProgress);
    }

    public void loadSearchData(String model, Set<String> fields, Object context, ErpPageController pageController, Object domain, JsonResponseHandler<ErpDataResponse> handler, boolean showProgress) {
        loadSearchData(model, fields, context, pageController, domain, null, handler, showProgress);
    }

    /**
     * Same request as loadData with three differences: the limit is sent only when positive, the
     * page controller may be null, and bin_size is always forced to true, even over a caller's
     * value. The session itself is dereferenced without a null check.
     */
    public void loadSearchData(String model, Set<String> fields, Object context, ErpPageController pageController, Object domain, Long limit,
                               final JsonResponseHandler<ErpDataResponse> handler, boolean showProgress) {
        final ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);

        final Set<String> actualFields = new HashSet<>();
        if (!ValueHelper.isEmpty(fields)) {
            actualFields.addAll(fields);
            actualFields.add("id"); // "id" is always requested along with the given fields
        }
        erpRequest.getParams().put("fields", actualFields);
        // A limit of null, 0 or a negative value leaves "limit" out of the request entirely; for
        // example, 25 is sent as 25.
        if(limit != null && limit > 0){
            erpRequest.getParams().put("limit", limit);
        }

        // Page data is merged after "limit", so a page controller that supplies its own limit
        // replaces the one set above.
        if(pageController != null){
            erpRequest.getParams().putAll(pageController.getData());
        }

        final Object actualDomain = (domain == null) ? new Object[]{} : domain;
        erpRequest.getParams().put("domain", actualDomain);

        final Map<String, Object> actualContext = ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), context);
        if (mService.getSession().getUserContext() != null) {
            actualContext.putAll(mService.getSession().getUserContext());
        }
        // Forced unconditionally, unlike loadData, which only fills in a missing value.
        actualContext.put("bin_size", true);
        erpRequest.getParams().put("context", actualContext);
        postRequest(
            URL_LOAD_DATA,
            getGson().toJson(erpRequest),
            new ResponseHandlerDecorator<ErpDataResponse>(handler) {
                @Override
                public ErpDataResponse parseResponse(final JsonReader reader) {
                    return getGson().fromJson(reader, ErpDataResponse.class);
                }
            },
            showProgress);
    }

    /**
     * Calls message_read through call_kw with all arguments positional: [ids, domain, limitList,
     * update, context, lastId]. The top-level "context" is the bare user context, while the
     * positional context is the caller's context overlaid with the user context. The reply is a
     * plain record list, which is repackaged into an ErpDataResponse so callers get the same shape
     * as search_read.
     */
    public void loadMailThread(String model, List<Long> ids, boolean update, Long lastId, Object domain, Object context, JsonResponseHandler<ErpDataResponse> handler, boolean showProgress) {
        final ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("method", "message_read");
        // A bare Object serializes as {}, so no keyword arguments are sent.
        erpRequest.getParams().put("kwargs", new Object());
        erpRequest.getParams().put("context", mService.getSession().getUserContext());

        final Map<String, Object> actualContext = ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), context);
        actualContext.putAll(mService.getSession().getUserContext());

        Object actualDomain = (domain == null) ? new Object[]{} : domain;
        // The third slot is a list holding lastId when one is given: lastId 42 gives [42], and
        // null gives []. lastId is also sent again as the final positional argument.
        Object limit = (lastId != null) ? new Object[]{lastId} : new Object[]{};
        Object[] params = new Object[]{ids, actualDomain, limit, update, actualContext, lastId};
        erpRequest.getParams().put("args", params);
        postRequest(
            URL_ACTION_KW,
            getGson().toJson(erpRequest),
            new ResponseHandlerDecorator<ErpDataResponse>(handler) {
                @Override
                public ErpDataResponse parseResponse(final JsonReader reader) {
                    final Type resultType = new TypeToken<ErpGenericResponse<ArrayList<ErpRecord>>>() {
                    }.getType();
                    final ErpGenericResponse<ArrayList<ErpRecord>> genericResult = getGson().fromJson(reader, resultType);
                    final ErpDataResponse typedResult = new ErpDataResponse(genericResult);
                    // The result holder is always created, so getResult() is never null here even
                    // when the server sent nothing or an error.
                    typedResult.setResult(new ErpDataResponse.ErpData());
                    if (genericResult != null && genericResult.result != null) {
                        typedResult.getResult().setRecords(genericResult.result);
                        // The length mirrors the record count, so three returned messages give
                        // length 3.
                        typedResult.getResult().setLength(genericResult.result.size());
                    }
                    return typedResult;
                }
            },
            showProgress);
    }

    public void loadModelData(String model, Collection ids, Set<String> fields, final JsonResponseHandler<FormDataResponse> handler) {
        loadModelData(model, ids, fields, handler, true);
    }

    /**
     * ErpFormDataRequest builds the params from the model, ids, fields and user context; nothing
     * here caches the reply, unlike loadDataset.
     */
    public void loadModelData(String model, Collection ids, Set<String> fields, final JsonResponseHandler<FormDataResponse> handler, boolean showProgress) {
        final ErpFormDataRequest erpRequest = new ErpFormDataRequest(model, ids, fields, mService.getSession().getUserContext());
        erpRequest.setId(mService.incRequestId());
        postRequest(
            URL_ACTION_KW,
            getGson().toJson(erpRequest),
            new ResponseHandlerDecorator<FormDataResponse>(handler) {
                @Override
                public FormDataResponse parseResponse(final JsonReader reader) {
                    return getGson().fromJson(reader, FormDataResponse.class);
                }
            },
            showProgress);
    }

    /**
     * Picks the model from the flag and calls serialize_record_ventor with the batch or picking id
     * as the keyword rec_id and an empty list as the only positional argument. Progress is always
     * shown, and the reply is parsed with GsonHelper's Gson instead of the inherited one.
     */
    public void getOutgoingRecords(ErpId mBatch, boolean isStockPickingBatch, final JsonResponseHandler<FormDataResponse> handler) {
        Map<String, Object> kwargs = new HashMap<>();
        kwargs.put("rec_id", mBatch);

        // singletonList(new ArrayList()) serializes as [[]], one empty list in the first
        // positional slot.
        callKW(isStockPickingBatch ? "stock.picking.batch" : "stock.picking" , "serialize_record_ventor", Collections.singletonList(new ArrayList<>()), kwargs, new ResponseHandlerDecorator<FormDataResponse>(handler) {
            @Override
            public FormDataResponse parseResponse(JsonReader reader) {
                return GsonHelper.getGson().fromJson(reader, FormDataResponse.class);
            }
        }, true);
    }

    /**
     * Builds a GET image URL. Versions 12 and higher name the session parameter "unique", older
     * ones "session_id". Only isV13 switches the path to /web/image. For example, a v13 server,
     * model res.partner, id 7 and field image_128 give
     * host/web/image?model=res.partner&id=7&field=image_128&unique=<session id>.
     */
    public String createBinaryImageUrl(String model, String field, final ErpId id) {
        final ErpSession session = mService.getSession();
        final String sessionParam;
        if (ErpService.getInstance().isV12AndHigher()) {
            sessionParam = "&unique=";
        } else {
            sessionParam = "&session_id=";
        }
        // The path check is isV13 alone, so versions that pass isV12AndHigher but not isV13 keep
        // /web/binary/image while still using "unique".
        if (ErpService.getInstance().isV13()) {
            return getHost() + "/web/image?model=" + model + "&id=" + id.getData() + "&field=" + field +
                sessionParam + session.getSessionId();

        }

        return getHost() + "/web/binary/image?model=" + model + "&id=" + id.getData() + "&field=" + field +
            sessionParam + session.getSessionId();
    }

    /**
     * Stores only when the key is absent, so the first bitmap cached for a key stays until evicted
     * and later puts under the same key are ignored.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null both for a key never stored and for one evicted under memory pressure.
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * The null check lets this run before any instance has created the cache.
     */
    public static void clearBitmapMemCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    /**
     * The whole base64 string is the cache key, so identical image data decodes once. Decoding
     * runs in two passes: a bounds-only pass reads the dimensions, then a real decode uses a
     * power-of-two inSampleSize chosen so the image is not held at full size when it exceeds 300
     * px. A null decode result is not cached, so undecodable data is decoded again on every call.
     */
    public static Bitmap base64ToBitmap(String base64) {
        Bitmap result = getBitmapFromMemCache(base64);
        if (result == null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            int inSampleSize = 1;

            // Flag 0 is Base64.DEFAULT. Malformed base64 makes Base64.decode throw
            // IllegalArgumentException, which this method does not catch.
            final byte[] decodedBytes = Base64.decode(base64, 0);
            // bounds-only decode to read the original dimensions
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);

            //iterative calculation of the suitable size for this image
            final int originalHeight = options.outHeight;
            // When the bounds pass fails, BitmapFactory reports -1 for both sizes, the limit check
            // is skipped and the second decode also returns null.
            final int originalWidth = options.outWidth;

            final int resolutionLimit = 300;
            // Trace for 1200 x 800: halves are 600 and 400; at sample 1 both exceed 300, so the
            // sample becomes 2; then 600/2 = 300 is not above 300 and the loop stops, so the image
            // decodes at about 600 x 400. For 500 x 250 the half width 125 is already under 300,
            // so the sample stays 1.
            if (originalHeight > resolutionLimit || originalWidth > resolutionLimit) {
                final int halfHeight = originalHeight / 2;
                final int halfWidth = originalWidth / 2;

                // Both halves must exceed the limit for the loop to continue, so the smaller side
                // decides when doubling stops.
                while ((halfHeight / inSampleSize) > resolutionLimit && (halfWidth / inSampleSize) > resolutionLimit) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
            // Turning bounds-only mode off makes the second call allocate pixels, at the chosen
            // sample size.
            options.inJustDecodeBounds = false;

            //final, cached decode job
            result = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);

            // Only successful decodes are cached, so a null result is never stored.
            if (result != null) {
                addBitmapToMemoryCache(base64, result);
            }
        }
        return result;
    }

    public void loadFormData(String model, ErpId id, Set<String> fields, JsonResponseHandler<FormDataResponse> handler) {
        loadFormData(model, id, fields, handler, true);
    }

    /**
     * Wraps the single id in a one-element list and reuses loadModelData, so form loads and
     * multi-record loads send the same request shape.
     */
    public void loadFormData(String model, ErpId id, Set<String> fields, JsonResponseHandler<FormDataResponse> handler, boolean showProgress) {
        loadModelData(model, Collections.singletonList(id), fields, handler, showProgress);
    }

    public void loadModelFields(String model, String attributes, JsonResponseHandler<ErpFieldsResponse> handler) {
        loadModelFields(model, attributes, handler, true);
    }

    /**
     * Same cache-or-fetch flow as loadDataset, keyed by session id, type MODEL_FIELDS and the
     * serialized ErpFieldsRequest params. A hit calls the handler synchronously without a network
     * call or progress; a miss posts to call_kw.
     */
    public void loadModelFields(String model, String attributes, JsonResponseHandler<ErpFieldsResponse> handler, boolean showProgress) {
        final String sessionId = mService.getSession().getSessionId();
        ErpFieldsRequest erpRequest = new ErpFieldsRequest(model, attributes, mService.getSession().getUserContext());
        erpRequest.setId(mService.incRequestId());

        final String cachingKey = getGson().toJson(erpRequest.getParams());
        final CachedJsonData cachedData = mCachedJsonDao.findRecord(sessionId, CachedDataType.MODEL_FIELDS, cachingKey);
        if (cachedData != null) {
            //TODO Add pretend progress dialog
            handler.onStart();
            ErpFieldsResponse response = getGson().fromJson(cachedData.getJsonData(), ErpFieldsResponse.class);
            handler.onSuccess(response);
            handler.onFinish();
            //TODO Hide pretend progress dialog
        } else {
            postRequest(
                    URL_ACTION_KW,
                    getGson().toJson(erpRequest),
                    new ResponseHandlerDecorator<ErpFieldsResponse>(handler) {
                        @Override
                        public ErpFieldsResponse parseResponse(final String response) {
                            final ErpFieldsResponse parseResponse = getGson().fromJson(response, ErpFieldsResponse.class);
                            // Only replies without an error and with a non-null result are cached,
                            // so failures are retried on the next call.
                            if (!parseResponse.isError() && parseResponse.getResult() != null) {
                                // if there was no error, then cache the response data
                                final CachedJsonData cacheData = new CachedJsonData(sessionId, CachedDataType.MODEL_FIELDS, cachingKey, response);
                                mCachedJsonDao.createRecord(cacheData);
                            }
                            return parseResponse;
                        }
                    },
                    showProgress);
        }
    }

    public void updateModel(ErpRecord data, ErpId id, String model, JsonResponseHandler<ErpBooleanResponse> handler) {
        updateModel(data, id, model, handler, true);
    }

    /**
     * Calls write with args [[id], data]. The same user-context map object is sent both as the
     * top-level "context" and inside kwargs.
     */
    public void updateModel(ErpRecord data, ErpId id, String model, JsonResponseHandler<ErpBooleanResponse> handler, boolean showProgress) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("method", "write");

        final Map<String, Object> userContext = mService.getSession().getUserContext();
        final HashMap<String, Object> kwargs = new HashMap<>();
        kwargs.put("context", userContext);

        erpRequest.getParams().put("context", userContext);
        erpRequest.getParams().put("kwargs", kwargs);

        // The inner array makes the first argument a one-id list, for example [[5], {"name":
        // "New"}].
        Object[] params = new Object[]{new Object[]{id}, data};
        erpRequest.getParams().put("args", params);
        postRequest(
            URL_ACTION_KW,
            getGson().toJson(erpRequest),
            new ResponseHandlerDecorator<ErpBooleanResponse>(handler) {
                @Override
                public ErpBooleanResponse parseResponse(final JsonReader reader) {
                    return (ErpBooleanResponse) getGson().fromJson(reader, ErpBooleanResponse.class);
                }
            },
            showProgress);
    }

    /**
     * Calls unlink with args [[id]] and the user context both at the top level and in kwargs.
     * Progress is always shown because there is no showProgress overload.
     */
    public void unlinkModel(ErpId id, String model, JsonResponseHandler<ErpBooleanResponse> handler) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("method", "unlink");

        final Map<String, Object> userContext = mService.getSession().getUserContext();
        final HashMap<String, Object> kwargs = new HashMap<>();
        kwargs.put("context", userContext);

        erpRequest.getParams().put("context", userContext);
        erpRequest.getParams().put("kwargs", kwargs);

        Object[] params = new Object[]{new Object[]{id}};
        erpRequest.getParams().put("args", params);
        postRequest(
            URL_ACTION_KW,
            getGson().toJson(erpRequest),
            new ResponseHandlerDecorator<ErpBooleanResponse>(handler) {
                @Override
                public ErpBooleanResponse parseResponse(final JsonReader reader) {
                    return (ErpBooleanResponse) getGson().fromJson(reader, ErpBooleanResponse.class);
                }
            },
            true);
    }

    public void createModel(ErpRecord data, String model, Object context, JsonResponseHandler<ErpNewRecordResponse> handler) {
        createModel(data, model, context, handler, true);
    }

    /**
     * Calls create with args [data]. kwargs.context is the user context overlaid with the caller's
     * Map context, while the top-level "context" is the bare user context. On a v13 server, a
     * production lot or stock.picking record without company_id first gets the session's company.
     * Both branches build the same decorator and pass showProgress through unchanged.
     */
    public void createModel(ErpRecord data, String model, Object context,
    JsonResponseHandler<ErpNewRecordResponse> handler, boolean showProgress) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("method", "create");

        // On v13 new lots and pickings without a company get the session's company
        if (ErpService.getInstance().isV13() && ((StockProductionLot.getModel().equals(model)
            && data.get("company_id") == null) || ("stock.picking".equals(model)
            && data.get("company_id") == null))) {
            // This writes into the caller's ErpRecord, so the caller sees company_id afterwards.
            // The company comes from the singleton's session, not from mService.
            data.put("company_id", ErpService.getInstance().getSession().getCompanyId());
        }


        final Map<String, Object> userContext = mService.getSession().getUserContext();
        final HashMap<String, Object> kwargs = new HashMap<>();
        final Map<String, Object> actualContext = new HashMap<>();
        // The user context is dereferenced without a check, so the session must have one; caller
        // keys added next override it.
        actualContext.putAll(userContext);
        if (context instanceof Map) {
            actualContext.putAll((Map<String, Object>) context);
        }
        kwargs.put("context", actualContext);

        // The caller's context reaches the server only through kwargs; the top-level value holds
        // the user context alone.
        erpRequest.getParams().put("context", userContext);
        erpRequest.getParams().put("kwargs", kwargs);

        Object[] params = new Object[]{data};
        erpRequest.getParams().put("args", params);

        String json = getGson().toJson(erpRequest);

        if (showProgress) {
            postRequest(
                URL_ACTION_KW,
                json,
                new ResponseHandlerDecorator<ErpNewRecordResponse>(handler) {
                    @Override
                    public ErpNewRecordResponse parseResponse(final JsonReader reader) {
                        return (ErpNewRecordResponse) getGson().fromJson(reader, ErpNewRecordResponse.class);
                    }

                    // Only delegates to super, so the wrapped handler's onFinish still runs.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                },
                showProgress);
        } else {
            postRequest(
                URL_ACTION_KW,
                json,
                new ResponseHandlerDecorator<ErpNewRecordResponse>(handler) {
                    @Override
                    public ErpNewRecordResponse parseResponse(final JsonReader reader) {
                        return (ErpNewRecordResponse) getGson().fromJson(reader, ErpNewRecordResponse.class);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                },
                showProgress);
        }
    }

    /**
     * Delegates with progress shown.
     */
    public void getModelName(String model, Object id, JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler) {
        getModelName(model, id, handler, true);
    }

    /**
     * Calls name_get. A Collection of ids goes in as the first positional argument as it is, and a
     * single id is wrapped first: id 7 gives args [[7]], and ids [7, 8] give [[7, 8]].
     * kwargs.context is a separate copy of the user context.
     */
    public void getModelName(String model, Object id, JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler, boolean showProgress) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("method", "name_get");

        Map<String, Object> userContext = mService.getSession().getUserContext();
        erpRequest.getParams().put("context", userContext);

        if(id instanceof Collection){
            erpRequest.getParams().put("args", new Object[]{id});
        } else{
            erpRequest.getParams().put("args", new Object[]{new Object[]{id}});
        }

        Map<String, Object> kwargs = new HashMap<>();
        // The copy makes the kwargs context a separate map from the top-level one.
        kwargs.put("context", new HashMap<>(userContext));

        erpRequest.getParams().put("kwargs", kwargs);

        postRequest(
            URL_ACTION_KW,
            getGson().toJson(erpRequest),
            new ResponseHandlerDecorator<ErpGenericResponse<ArrayList<ErpIdPair>>>(handler) {
                @Override
                public ErpGenericResponse<ArrayList<ErpIdPair>> parseResponse(final JsonReader reader) {
                    final Type resultType = new TypeToken<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    }.getType();
                    return getGson().fromJson(reader, resultType);
                }
            },
            showProgress);
    }

    /**
     * Delegates with no limit.
     */
    public void nameSearch(CharSequence charSequence, String model, Object domain, Object context, JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler, boolean showProgress) {
        nameSearch(charSequence, model, domain, context, null, handler, showProgress);
    }

    /**
     * Delegates with a null operator; the longer overload never sends the operator argument either
     * way.
     */
    public void nameSearch(CharSequence charSequence, String model, Object domain, Object context, Long limit,
    JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler, boolean showProgress) {
        nameSearch(charSequence, model, domain, context, limit, null, handler, showProgress);
    }

    /**
     * Calls name_search with empty positional args and everything in kwargs: the search text as
     * "name", the domain under "args" (or an empty array), the operator, an optional positive
     * limit and a context. The kwargs context is the user context overlaid with the evaluated
     * caller context; the top-level context is the bare user context.
     */
    public void nameSearch(CharSequence charSequence, String model, Object domain, Object context, Long limit,
                           String operator, JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler, boolean showProgress) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("method", "name_search");

        erpRequest.getParams().put("args", new Object[0]);

        Map<String, Object> userContext = mService.getSession().getUserContext();

        Map<String, Object> kwargs = new HashMap<>();
        Map<String, Object> actualContext = new HashMap<>(userContext);
        // Caller keys are applied last here, so they override user-context keys, the reverse of
        // loadData.
        actualContext.putAll(ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), context));
        kwargs.put("context", actualContext);
        // The domain travels as the keyword "args", separate from the empty positional "args" set
        // above.
        kwargs.put("args", domain == null ? new Object[0] : domain);
        kwargs.put("name", charSequence);
        // The operator argument is not sent: its only caller, the model picker, passes a sort
        // order in that place.
        kwargs.put("operator", "ilike");
        // A null or non-positive limit is left out, so for example 0 sends no "limit" key.
        if(limit != null && limit > 0){
            kwargs.put("limit", limit);
        }
        erpRequest.getParams().put("context", userContext);
        erpRequest.getParams().put("kwargs", kwargs);

        postRequest(
            URL_ACTION_KW,
            getGson().toJson(erpRequest),
            new ResponseHandlerDecorator<ErpGenericResponse<ArrayList<ErpIdPair>>>(handler) {
                @Override
                public ErpGenericResponse<ArrayList<ErpIdPair>> parseResponse(final JsonReader reader) {
                    final Type resultType = new TypeToken<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    }.getType();
                    return getGson().fromJson(reader, resultType);
                }
            },
            showProgress);
    }

    /**
     * Shows a progress dialog, then triggers the button method do_new_transfer_redjepakketje on
     * one stock.picking through callButton. The button context comes from ActiveActionContext with
     * an empty model name. The onSuccess runnable runs only in onSuccess; the dialog is hidden in
     * onFinish.
     */
    public void redjePackket(Context context, ErpId id, Runnable onSuccess) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, context);
        // Goes through the singleton's data service rather than this instance, and through the
        // Object-context overload, which turns a Map context into a HashMap.
        ErpService.getInstance().getDataService().callButton("stock.picking",
                Collections.singleton(id), "do_new_transfer_redjepakketje",
                new ActiveActionContext(id, "").createContext(), new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        // The returned action is not inspected; the caller's runnable is all that
                        // runs.
                        onSuccess.run();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // super.onFinish runs before the dialog is hidden, so the base handler's
                        // finish logic completes first.
                        DialogUtil.hideDialog(progressDialog);
                    }
        });
    }

    /**
     * Delegates with progress shown.
     */
    public void callButton(String model, Collection<ErpId> ids, String method, HashMap<String, Object> additionalContext, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler) {
        callButton(model, ids, method, additionalContext, handler, true);
    }

    public void callButton(String model, Collection<ErpId> ids, String method, Object context, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler) {
        // A non-Map context, including null, becomes null, so only the user context is sent.
        callButton(model, ids, method, (context instanceof Map) ? new HashMap<String, Object>((Map) context) : null, handler, true);
    }

    /**
     * Posts to call_button. On v13 the merged context (user context overlaid with
     * additionalContext) goes in kwargs.context and args holds only the ids. Otherwise the
     * top-level context is the bare user context and the merged context becomes the second
     * positional argument. When a reply has a non-null result, the action's JSON is logged at
     * debug level.
     */
    public void callButton(String model, Collection<ErpId> ids, String method, HashMap<String, Object> additionalContext, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler, boolean showProgress) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("method", method);

        // method is dereferenced, so it must not be null; this one method name also gets the
        // top-level params context_id 1 and domain_id "(null)".
        if (method.equals("button_proforma_voucher")) {
            erpRequest.getParams().put("context_id", 1);
            erpRequest.getParams().put("domain_id", "(null)");
        }

        final Map<String, Object> userContext = mService.getSession().getUserContext();
        final Map<String, Object> context = new HashMap<>();
        // additionalContext is applied after the user context, so its keys win on a clash.
        context.putAll(userContext);
        if (additionalContext != null) {
            context.putAll(additionalContext);
        }


        // For ids {3, 4}, v13 sends args [[3, 4]] with kwargs {"context": {...}}; older versions
        // send args [[3, 4], {...}] plus a top-level context.
        if(ErpService.getInstance().isV13()){
            final HashMap<String, Object> kwargs = new HashMap<>();
            kwargs.put("context", context);
            erpRequest.getParams().put("kwargs", kwargs);
            erpRequest.getParams().put("args", new Object[]{ids});
        }else {
            erpRequest.getParams().put("context", userContext);

            Object[] params = new Object[]{ids, context};
            erpRequest.getParams().put("args", params);
        }

            postRequest(
                    URL_CALL_BUTTON,
                    getGson().toJson(erpRequest),
                    new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
                        @Override
                        public ErpGenericResponse<BaseAction> parseResponse(final String response) {
                            final Type actionResponseType = new TypeToken<ErpGenericResponse<BaseAction>>() {
                            }.getType();

                            final ErpGenericResponse<BaseAction> actionResponse = getGson().fromJson(response, actionResponseType);
                            // actionResponse is dereferenced before this check, so an empty body
                            // that Gson turns into null would raise here instead of reaching the
                            // handler.
                            if (actionResponse.result != null) {
                                Log.d("mERP", "BaseAction: " + actionResponse.result.getJsonData());
                            }
                            return actionResponse;
                        }
                    },
                    showProgress);
    }

    /**
     * Posts to exec_workflow with model, signal, the single record id and the user context as
     * top-level params rather than args. Progress is always shown.
     */
    public void callWorkflowButton(String model, ErpId id, String signal, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("signal", signal);

        erpRequest.getParams().put("id", id);

        final Map<String, Object> userContext = mService.getSession().getUserContext();
        erpRequest.getParams().put("context", userContext);

        postRequest(
                URL_CALL_WORKFLOW_BUTTON,
                getGson().toJson(erpRequest),
                new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
                    @Override
                    public ErpBaseResponse parseResponse(final JsonReader reader) {
                        return (ErpBaseResponse) getGson().fromJson(reader, ErpBaseResponse.class);
                    }
                },
                true);
    }

    /**
     * Delegates with progress shown.
     */
    public void getDefaultValues(String model, Set<String> fields, Object context, ErpRecord parent, JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>> handler) {
        getDefaultValues(model, fields, context, parent, handler, true);
    }

    /**
     * Calls default_get with args [fields]. kwargs.context is built in layers: the user context,
     * then the parent record's fields for project.task, then search_disable_custom_filters true,
     * then the caller's Map context, and finally active_picking_id for a StockPicking parent.
     * Later layers win on clashing keys. The top-level context stays the bare user context.
     */
    public void getDefaultValues(String model, Set<String> fields, Object context, ErpRecord parent, JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>> handler, boolean showProgress) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("method", "default_get");

        Map<String, Object> userContext = mService.getSession().getUserContext();
        final Map<String, Object> kwargs = new HashMap<>();

        Map<String, Object> actualContext = new HashMap<>();
        if(userContext != null){
            actualContext.putAll(userContext);
        }
        if(model.equals("project.task")){
            // Only for project.task, and parent is dereferenced here, so that model needs a
            // non-null parent.
            actualContext.putAll(parent.toMap());
        }

        // Set after the parent fields but before the caller context, so a caller can still
        // override it.
        actualContext.put("search_disable_custom_filters", true);

        if (context instanceof Map) {
            actualContext.putAll((Map<String, Object>) context);
        }

        // Applied last, so neither the caller context nor the parent fields can replace the
        // picking id.
        if(parent instanceof StockPicking){
            actualContext.put("active_picking_id", parent.getId());
        }

        kwargs.put("context", actualContext);
        erpRequest.getParams().put("context", userContext);
        erpRequest.getParams().put("kwargs", kwargs);

        Object[] params = new Object[]{fields};
        erpRequest.getParams().put("args", params);

        postRequest(
            URL_ACTION_KW,
            getGson().toJson(erpRequest),
            new ResponseHandlerDecorator<ErpGenericResponse<HashMap<String, Object>>>(handler) {
                @Override
                public ErpGenericResponse<HashMap<String, Object>> parseResponse(final JsonReader reader) {
                    final Type actionResponseType = new TypeToken<ErpGenericResponse<HashMap<String, Object>>>() {
                    }.getType();
                    return getGson().fromJson(reader, actionResponseType);
                }
            },
            showProgress);
    }

    /**
     * Calls load_views for the form view only, with the toolbar option on and a copy of the user
     * context in kwargs; no top-level context is sent. The request is the same as in loadViews;
     * only the reply class, FieldsViewsResponseV16, differs. Progress is always shown.
     */
    public void loadViewsV16(String model, final JsonResponseHandler<FieldsViewsResponseV16> handler) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("method", "load_views");

        Map<String, Object> userContext = mService.getSession().getUserContext();
        final Map<String, Object> kwargs = new HashMap<>();
        final Map<String, Object> context = new HashMap<>();

        if (userContext != null) {
            context.putAll(userContext);
        }

        Map<String, Object> toolbar = new HashMap<>();
        toolbar.put("toolbar", true);

        kwargs.put("options", toolbar);
        // Each view entry is a [viewId, type] pair; false in the id slot asks for the form view
        // without naming a specific one.
        kwargs.put("views", new Object[]{new Object[]{false,"form"}});
        kwargs.put("context", context);
        erpRequest.getParams().put("kwargs", kwargs);

        Object[] params = new Object[]{};
        erpRequest.getParams().put("args", params);

        postRequest(
                URL_ACTION_KW,
                getGson().toJson(erpRequest),
                new ResponseHandlerDecorator<FieldsViewsResponseV16>(handler) {
                    @Override
                    public FieldsViewsResponseV16 parseResponse(JsonReader reader) {
                        return GsonHelper.getGson().fromJson(reader, FieldsViewsResponseV16.class);
                    }
                },
                true
        );
    }

    /**
     * Same load_views request as loadViewsV16, parsed into FieldsViewsResponse instead, with
     * GsonHelper's Gson rather than the inherited one.
     */
    public void loadViews(String model, final JsonResponseHandler<FieldsViewsResponse> handler) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", model);
        erpRequest.getParams().put("method", "load_views");

        Map<String, Object> userContext = mService.getSession().getUserContext();
        final Map<String, Object> kwargs = new HashMap<>();
        final Map<String, Object> context = new HashMap<>();

        if (userContext != null) {
            context.putAll(userContext);
        }

        Map<String, Object> toolbar = new HashMap<>();
        toolbar.put("toolbar", true);

        kwargs.put("options", toolbar);
        kwargs.put("views", new Object[]{new Object[]{false,"form"}});
        kwargs.put("context", context);
        erpRequest.getParams().put("kwargs", kwargs);

        Object[] params = new Object[]{};
        erpRequest.getParams().put("args", params);

        postRequest(
                URL_ACTION_KW,
                getGson().toJson(erpRequest),
                new ResponseHandlerDecorator<FieldsViewsResponse>(handler) {
                    @Override
                    public FieldsViewsResponse parseResponse(JsonReader reader) {
                        return GsonHelper.getGson().fromJson(reader, FieldsViewsResponse.class);
                    }
                },
                true
        );
    }

    /**
     * Calls message_get_suggested_recipients on the given model, or on mail.thread when the model
     * is empty. args are [[id], context], where the context carries default_model, default_res_id
     * and default_parent_id, each replaced by false when empty. The top-level context is the user
     * context, and kwargs is {}.
     */
    public void getSuggestedRecipients(String model, ErpId id, ErpId parentId, JsonResponseHandler<ErpGenericResponse<HashMap<String, ArrayList<ArrayList>>>> handler) {
        ErpBaseRequest erpRequest = new ErpBaseRequest();
        erpRequest.setId(mService.incRequestId());
        erpRequest.getParams().put("model", ValueHelper.isEmpty(model) ? "mail.thread" : model);
        erpRequest.getParams().put("method", "message_get_suggested_recipients");
        erpRequest.getParams().put("kwargs", new Object());

        HashMap<String, Object> context = new HashMap<>();
        // Empty values become JSON false rather than null or an empty string.
        context.put("default_model", ValueHelper.isEmpty(model) ? false : model);
        context.put("default_res_id", ValueHelper.isEmpty(id) ? false : id);
        context.put("default_parent_id", ValueHelper.isEmpty(parentId) ? false : parentId);
        // The id is wrapped in an array, so a single record id goes in as a one-element list.
        erpRequest.getParams().put("args", new Object[]{new Object[]{id}, context});

        erpRequest.getParams().put("context", mService.getSession().getUserContext());

        postRequest(
                URL_ACTION_KW,
                getGson().toJson(erpRequest),
                new ResponseHandlerDecorator<ErpGenericResponse<HashMap<String, ArrayList<ArrayList>>>>(handler) {
                    @Override
                    public ErpGenericResponse<HashMap<String, ArrayList<ArrayList>>> parseResponse(final JsonReader reader) {
                        final Type actionResponseType = new TypeToken<ErpGenericResponse<HashMap<String, ArrayList<ArrayList>>>>() {
                        }.getType();
                        return getGson().fromJson(reader, actionResponseType);
                    }
                },
                true);
    }

    /**
     * Uploads against record id "0" with no progress dialog.
     */
    public void uploadFile(final String model, final String name, String tempFilePath, final JsonResponseHandler<ErpGenericResponse<Attachment>> handler) {
        uploadFile(model, "0", name, tempFilePath, false, handler);
    }

    /**
     * Upload file as attachment.
     */
    public void uploadFile(final String model, final String id, String name, String tempFilePath,
                           Boolean showProgress, final JsonResponseHandler<ErpGenericResponse<Attachment>> handler) {
        // Sends a multipart form to upload_attachment with the callback name, model, id, session
        // id and, on V9 warehouse servers with a token, csrf_token. The file part "ufile" comes
        // from a content URI stream or from a file path. The reply is text that embeds JSON, and
        // the JSON between the first "{" and the last "}" is parsed into an Attachment. A
        // FileNotFoundException skips the request and goes straight to onFailure.
        try {
            final RequestParams params = new RequestParams();
            params.put("callback", "upload_callback");
            params.put("model", model);
            params.put("id", id);
            params.put("session_id", ErpService.getInstance().getSession().getSessionId());

            String csrfToken = ErpService.getInstance().getToken();
            // The token is added only when both conditions hold; a null token or another server
            // type sends none.
            if (ErpService.getInstance().isV9Warehouse() && csrfToken != null) {
                params.put("csrf_token", csrfToken);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !tempFilePath.startsWith("/storage")) {
                // path is a content URI rather than a file on storage
                Uri uri = Uri.parse(tempFilePath);
                InputStream fileStream = mContext.getContentResolver().openInputStream(uri);
                // The MIME type is guessed from the display name rather than the URI, and
                // URLConnection returns null for an unknown extension.
                params.put("ufile", fileStream, name, URLConnection.guessContentTypeFromName(name));
            } else {
                params.put("ufile", new File(tempFilePath), URLConnection.guessContentTypeFromName(tempFilePath));
            }
            // prepare request and send
            postRequest(
                    URL_UPLOAD,
                    params,
                    new ResponseHandlerDecorator<ErpGenericResponse<Attachment>>(handler) {

                        @Override
                        public ErpGenericResponse<Attachment> parseResponse(final String response) {
                            final ErpGenericResponse<Attachment> parseResponse = new ErpGenericResponse<>();
                            // Without the callback marker the returned response has a null result
                            // and no error, and it is still passed to the handler.
                            if (response.contains("upload_callback")) {
                                // This keeps the outermost braces: for a body like
                                // f("upload_callback", {"id": 9}) the substring is {"id": 9}.
                                final String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                parseResponse.result = getGson().fromJson(json, Attachment.class);
                            }
                            return parseResponse;
                        }
                    },
                    showProgress);
        } catch (FileNotFoundException e) {
            // The handler gets onFailure directly on the calling thread, with no onStart and no
            // network request.
            handler.onFailure(e, "File not found.");
        }
    }

    /**
     * Posts the params without a progress dialog and streams the report body into the given file.
     * On failure the partial file is deleted, and the listener gets sentToPrintNode for status 418
     * and onFail for anything else. On success the file name is taken from a Content-Disposition
     * attachment header, falling back to a fixed label. The listener is optional.
     */
    public void printReport(RequestParams params, boolean fromApp, File file, final PrintListener printListener) {
        String url = fromApp ? URL_DOWNLOAD_REPORT : URL_PRINT_REPORT;

        FileAsyncHttpResponseHandler handler = new FileAsyncHttpResponseHandler(file) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Deletes the partial download so a failed fetch leaves no file behind.
                if(file != null && file.exists()){
                    file.delete();
                }
                if(printListener != null){
                    // Status 418 is treated as a separate outcome and goes to sentToPrintNode
                    // instead of the failure callback.
                    if(statusCode == 418){
                        printListener.sentToPrintNode();
                    } else {
                        printListener.onFail();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The fallback name is kept when there is no usable header or when parsing throws.
                String fileName = "Printed report";
                try {
                    if (!ValueHelper.isEmpty(headers)) {
                        for (Header header : headers) {
                            if ("Content-Disposition".equalsIgnoreCase(header.getName())) {
                                for (HeaderElement headerElement : header.getElements()) {
                                    // Only the attachment disposition is read; an inline
                                    // disposition leaves the default name.
                                    if (headerElement.getName().equalsIgnoreCase("attachment")) {
                                        NameValuePair parameter = headerElement.getParameterByName("filename");
                                        if (parameter != null && !ValueHelper.isEmpty(parameter.getValue())) {
                                            // The plain filename is preferred over filename*, and
                                            // it is percent-decoded, so "Delivery%20Slip.pdf"
                                            // becomes "Delivery Slip.pdf"; a "+" also turns into a
                                            // space.
                                            fileName = URLDecoder.decode(parameter.getValue(), "utf-8");
                                            // This breaks only the header-element loop. The loop
                                            // over headers continues, so a later
                                            // Content-Disposition header can replace the name.
                                            break;
                                        }
                                        // RFC 5987 form: charset''encoded-name
                                        NameValuePair extendedParameter = headerElement.getParameterByName("filename*");
                                        if (extendedParameter != null) {
                                            String originDisp = extendedParameter.getValue();
                                            // "UTF-8''R%C3%A9sum%C3%A9.pdf" splits into ["UTF-8",
                                            // "R%C3%A9sum%C3%A9.pdf"] and decodes to "Résumé.pdf".
                                            // A value with a language tag, such as "UTF-8'en'x",
                                            // gives only one part and is ignored.
                                            String[] dispSplit = originDisp.split("''");
                                            if (2 == dispSplit.length) {
                                                byte[] fileNameArr = dispSplit[1].getBytes();
                                                String encoding = dispSplit[0];
                                                // The encoded part is plain ASCII, so re-reading its
                                                // bytes in the declared charset leaves it unchanged.
                                                // An unknown charset name throws
                                                // UnsupportedEncodingException, which the catch
                                                // below handles by keeping the current name.
                                                String utf8FileName = new String(fileNameArr, encoding);
                                                fileName = URLDecoder.decode(utf8FileName, "utf-8");
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e){
                    // Parse errors are only logged; the listener still gets the file with whatever
                    // name was found so far.
                    Log.e("mERP", "Unable to get file name", e);
                }
                // A null listener means the download finishes silently.
                if(printListener != null){
                    printListener.onSuccess(fileName, file);
                }
            }
        };

        // Uses the base post rather than postRequest, because the reply is a file, not JSON-RPC.
        postBaseRequest(url, params, handler, false);
    }

    /**
     * With no recordId, this calls create with args [false]; otherwise it calls message_post with
     * args [recordId]. The model defaults to mail.thread. kwargs hold only the body, an empty
     * attachment list and message type comment.
     */
    public void postMessage2(final ErpId recordId, String model, String text, JsonResponseHandler<ErpGenericResponse<ErpId>> handler){
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", ValueHelper.isEmpty(model) ? "mail.thread" : model);
        request.getParams().put("method", recordId == null ? "create" : "message_post");
        request.getParams().put("context", mService.getSession().getUserContext());
        // JSON false fills the first positional slot when there is no record, so the args array
        // always has exactly one element.
        request.getParams().put("args", new Object[]{recordId == null ? false : recordId});

        HashMap<String, Object> kwargs = new HashMap<>();
        kwargs.put("body", text);
        kwargs.put("attachment_ids", new String[]{});
        kwargs.put("message_type", "comment");

        request.getParams().put("kwargs", kwargs);

        postRequest(URL_ACTION_KW, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<ErpId>>(handler) {
            @Override
            public ErpGenericResponse<ErpId> parseResponse(JsonReader reader) {
                final Type actionResponseType = new TypeToken<ErpGenericResponse<ErpId>>() {}.getType();
                return getGson().fromJson(reader, actionResponseType);
            }
        }, true);
    }

    /**
     * Same request as postMessage2, plus empty partner_ids and channel_ids and the subtype
     * mail.mt_note.
     */
    public void postMessage(final ErpId recordId, String model, String text, JsonResponseHandler<ErpGenericResponse<ErpId>> handler){
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", ValueHelper.isEmpty(model) ? "mail.thread" : model);
        request.getParams().put("method", recordId == null ? "create" : "message_post");
        request.getParams().put("context", mService.getSession().getUserContext());
        request.getParams().put("args", new Object[]{recordId == null ? false : recordId});

        HashMap<String, Object> kwargs = new HashMap<>();
        kwargs.put("body", text);
        kwargs.put("attachment_ids", new String[]{});
        // Empty lists, rather than leaving the keys out, so no partners or channels are added to
        // the message.
        kwargs.put("partner_ids", new String[]{});
        kwargs.put("channel_ids", new String[]{});
        kwargs.put("message_type", "comment");
        kwargs.put("subtype", "mail.mt_note");

        request.getParams().put("kwargs", kwargs);

        postRequest(URL_ACTION_KW, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<ErpId>>(handler) {
            @Override
            public ErpGenericResponse<ErpId> parseResponse(JsonReader reader) {
                final Type actionResponseType = new TypeToken<ErpGenericResponse<ErpId>>() {
                }.getType();
                return getGson().fromJson(reader, actionResponseType);
            }
        }, true);
    }

    /**
     * Fully specified variant. Subject, parent and subtype become false when empty. Attachments,
     * partners, type and content subtype are passed through as given. Progress follows
     * showProgress rather than always being shown.
     */
    public void postMessage(final ErpId recordId, String model, String subject, String body, ErpId parentId,
                            List<Long> attachments, String type, String subtype, String contentSubtype,
                            ArrayList<Long> partnerIds, JsonResponseHandler<ErpGenericResponse<ErpId>> handler, boolean showProgress){
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", ValueHelper.isEmpty(model) ? "mail.thread" : model);
        request.getParams().put("method", recordId == null ? "create" : "message_post");
        request.getParams().put("context", mService.getSession().getUserContext());
        request.getParams().put("args", new Object[]{recordId == null ? false : recordId});
        HashMap<String, Object> kwargs = new HashMap<>();
        kwargs.put("body", body);
        // false rather than an empty string, so the server receives "no subject" instead of a
        // blank one.
        kwargs.put("subject", ValueHelper.isEmpty(subject) ? false : subject);
        kwargs.put("parent_id", parentId != null ? parentId : false);
        kwargs.put("attachment_ids", attachments);
        kwargs.put("partner_ids", partnerIds);
        kwargs.put("type", type);
        kwargs.put("content_subtype", contentSubtype);
        kwargs.put("subtype", ValueHelper.isEmpty(subtype) ? false : subtype);

        // A keyword context with read and autofollow flags, the default record, model and parent,
        // and the autofollow partner list is sent only for an existing record; a create call gets
        // none.
        if (recordId != null) {
            final HashMap<String, Object> context = new HashMap<>();
            context.put("mail_read_set_read", true);
            context.put("default_res_id", ValueHelper.isEmpty(recordId) ? false : recordId);
            context.put("default_model", ValueHelper.isEmpty(model) ? false : model);
            context.put("default_paren_id", ValueHelper.isEmpty(parentId) ? false : parentId);
            context.put("mail_post_autofollow", true);
            context.put("mail_post_autofollow_partner_ids", partnerIds);
            kwargs.put("context", context);
        }

        request.getParams().put("kwargs", kwargs);

        postRequest(URL_ACTION_KW, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<ErpId>>(handler) {
            @Override
            public ErpGenericResponse<ErpId> parseResponse(JsonReader reader) {
                final Type actionResponseType = new TypeToken<ErpGenericResponse<ErpId>>() {
                }.getType();
                return getGson().fromJson(reader, actionResponseType);
            }
        }, showProgress);
    }

    /**
     * Calls the named method with kwargs {} and args made of an empty list followed by the
     * caller's params, so params [a, b] are sent as [[], a, b]. params must not be null because
     * addAll dereferences it.
     */
    public void callOnChangeFunction(String model, String method, List<Object> params, JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> handler){
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", method);
        request.getParams().put("context", mService.getSession().getUserContext());
        request.getParams().put("kwargs", new Object());
        ArrayList array = new ArrayList();
        // The empty list fills the first positional slot before the caller's values.
        array.add(new Object[]{});
        array.addAll(params);
        request.getParams().put("args", array);

        postRequest(URL_ACTION_KW, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<ErpOnChangeResult>>(handler) {
            @Override
            public ErpGenericResponse<ErpOnChangeResult> parseResponse(JsonReader reader) {
                final Type actionResponseType = new TypeToken<ErpGenericResponse<ErpOnChangeResult>>() {
                }.getType();
                return getGson().fromJson(reader, actionResponseType);
            }
        }, true);
    }

    /**
     * Calls read_group with empty positional args and the domain, groupby and fields in kwargs.
     * Progress is always shown.
     */
    public void callReadGroup(String model, List<Object[]> domain, String groupBy, final JsonResponseHandler<FormDataResponse> handler) {
        final ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "read_group");
        request.getParams().put("context", mService.getSession().getUserContext());
        request.getParams().put("args", new Object[]{});
        final Map<String, Object> kwargs = new HashMap<>();
        kwargs.put("domain", domain);
        kwargs.put("groupby", groupBy);
        // The field list always comes from StockQuantity, whatever model is passed.
        kwargs.put("fields", StockQuantity.getFields());
        request.getParams().put("kwargs", kwargs);
        postRequest(URL_ACTION_KW, getGson().toJson(request), new ResponseHandlerDecorator<FormDataResponse>(handler) {
            @Override
            public FormDataResponse parseResponse(JsonReader reader) {
                return getGson().fromJson(reader, FormDataResponse.class);
            }
        }, true);
    }

    public void loadCustomFilters(String modelName, JsonResponseHandler<ErpGenericResponse<ArrayList<ErpRecord>>> handler) {
        loadCustomFilters(modelName, handler, true);
    }

    /**
     * Calls get_filters on ir.filters for the given model with kwargs {}, and parses the reply
     * into a record list.
     */
    public void loadCustomFilters(String modelName, JsonResponseHandler<ErpGenericResponse<ArrayList<ErpRecord>>> handler, boolean showProgress) {
        final ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", "ir.filters");
        request.getParams().put("method", "get_filters");
        // The target model name is the only positional argument.
        request.getParams().put("args", new Object[] { modelName });
        request.getParams().put("context", mService.getSession().getUserContext());
        request.getParams().put("kwargs", new Object());
        postRequest(URL_ACTION_KW, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<ArrayList<ErpRecord>>>(handler) {
            @Override
            public ErpGenericResponse<ArrayList<ErpRecord>> parseResponse(final JsonReader reader) {
                final Type actionResponseType = new TypeToken<ErpGenericResponse<ArrayList<ErpRecord>>>(){
                }.getType();
                return getGson().fromJson(reader, actionResponseType);
            }
        }, showProgress);
    }

    public void requestSaasAccessToken(final SaasInstance instance, final JsonResponseHandler<ErpGenericResponse<ErpRecord>> handler) {
        requestSaasAccessToken(instance, handler, true);
    }

    /**
     * The body is empty, so the handler gets no callbacks from this class; as with
     * loadSaasModules, a subclass can override it.
     */
    public void requestSaasAccessToken(final SaasInstance instance, final JsonResponseHandler<ErpGenericResponse<ErpRecord>> handler, boolean showProgress) {
        //TODO Do nothing in base service
    }

    /**
     * Uses the do_print_picking method.
     */
    public void printPicking(ErpRecord mPicking, final Context context) {
        printPicking(mPicking, "do_print_picking", context);
    }

    /**
     * Uses the print_last_shipping_label method; everything else matches printPicking.
     */
    public void printLastShippingLabel(ErpRecord mPicking, final Context context) {
        printPicking(mPicking, "print_last_shipping_label", context);
    }

    /**
     * Calls the given method on stock.picking through callKW with args [[id]] and empty kwargs, so
     * no user context is sent. If the reply's result is a PrintAction, it runs against the picking
     * with a context built for that id and model; any other action type is ignored. A failure with
     * status 418 also shows a toast after the base failure handling.
     */
    public void printPicking(ErpRecord mPicking, String method, final Context context) {
        final ErpDataService dataService = ErpService.getInstance().getDataService();
        final List args = new ArrayList();
        // The raw List holds one array, which serializes as [[id]].
        args.add(new Object[]{mPicking.getId()});
        JsonResponseHandler<ErpGenericResponse<BaseAction>> handler = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                // The base handler runs first for every failure, so the toast is an addition for
                // status 418, not a replacement.
                if (statusCode == 418) {
                    Toast.makeText(context, context.getString(R.string.sent_to_printnode), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(final ErpGenericResponse<BaseAction> result) {
                ActiveActionContext actionContext = new ActiveActionContext(mPicking.getId(), "stock.picking");
                // The instanceof check also covers a null result, so an empty reply does nothing.
                PrintAction printAction = (result.result instanceof PrintAction) ? (PrintAction) result.result : null;
                if (printAction != null) {
                    printAction.execute(context, mPicking, actionContext.createContext());
                }
            }
        };

        dataService.callKW("stock.picking", method, args, new HashMap<String, Object>(), new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(final JsonReader reader) {
                final Type actionResponseType = new TypeToken<ErpGenericResponse<BaseAction>>() {
                }.getType();
                return dataService.getGson().fromJson(reader, actionResponseType);
            }
        }, true);
    }

    /**
     * Same flow as printPicking, but on the StockPickingWave model: version 14 and higher call
     * action_print, older versions print_picking. The action context is still labelled
     * stock.picking, with the batch record's id.
     */
    public void printBatchPicking(ErpRecord mPicking, final Context context) {
        final ErpDataService dataService = ErpService.getInstance().getDataService();
        final List args = new ArrayList();
        args.add(new Object[]{mPicking.getId()});
        JsonResponseHandler<ErpGenericResponse<BaseAction>> handler = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                if (statusCode == 418) {
                    Toast.makeText(context, context.getString(R.string.sent_to_printnode), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(final ErpGenericResponse<BaseAction> result) {
                ActiveActionContext actionContext = new ActiveActionContext(mPicking.getId(), "stock.picking");
                PrintAction printAction = (result.result instanceof PrintAction) ? (PrintAction) result.result : null;
                if (printAction != null) {
                    printAction.execute(context, mPicking, actionContext.createContext());
                }
            }
        };

        // The method name is chosen on each call from the version flag.
        dataService.callKW(StockPickingWave.getModel(),
            ErpService.getInstance().isV14AndHigher() ? "action_print" : "print_picking",
            args, new HashMap<String, Object>(), new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
                @Override
                public ErpGenericResponse<BaseAction> parseResponse(final JsonReader reader) {
                    final Type actionResponseType = new TypeToken<ErpGenericResponse<BaseAction>>() {
                    }.getType();
                    return dataService.getGson().fromJson(reader, actionResponseType);
                }
            }, true
        );
    }

    /**
     * The generic call_kw sender. It copies params and kwargs into new collections and turns null
     * or empty values into [] and {}. It adds no context of its own and leaves parsing to the
     * caller's decorator.
     */
    public void callKW(String model, String method, List params, Map<String, Object> kwargs, final ResponseHandlerDecorator<?> handler, boolean showProgress) {
        final ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", method);
        final List actualParams = new ArrayList();
        // A null params list gives an empty positional array rather than a JSON null.
        if(!ValueHelper.isEmpty(params)){
            actualParams.addAll(params);
        }
        request.getParams().put("args", actualParams);
        final Map<String, Object> actualKwargs = new HashMap<>();
        if(!ValueHelper.isEmpty(kwargs)){
            actualKwargs.putAll(kwargs);
        }
        request.getParams().put("kwargs", actualKwargs);
        postRequest(URL_ACTION_KW, getGson().toJson(request), handler, showProgress);
    }

    /**
     * Calls do_produce with no kwargs and positional args [params, context], where the context is
     * the user context overlaid with the caller's Map context. For params [4, 5] the args are [[4,
     * 5], {...}]; empty or null params leave just [{...}], so the context then takes the first
     * slot.
     */
    public void doProduce(final String model, final List params, Object context, final ResponseHandlerDecorator<?> handler, final boolean showProgress) {
        final ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "do_produce");
        final Map<String, Object> userContext = mService.getSession().getUserContext();
        final Map<String, Object> actualContext = new HashMap<>();
        actualContext.putAll(userContext);
        if (context instanceof Map) {
            actualContext.putAll((Map<String, Object>) context);
        }
        List actualParams = new ArrayList();
        if(!ValueHelper.isEmpty(params)){
            // add, not addAll, keeps the caller's list nested as a single argument.
            actualParams.add(params);
        }
        // The context is always the last positional argument.
        actualParams.add(actualContext);
        request.getParams().put("args", actualParams);
        postRequest(URL_ACTION_KW, getGson().toJson(request), handler, showProgress);
    }

    public int getActiveModule() {
        return mActiveModule;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setActiveModule(int activeModule) {
        mActiveModule = activeModule;
    }
}
