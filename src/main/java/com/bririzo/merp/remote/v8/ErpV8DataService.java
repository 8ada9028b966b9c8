/*
 * Builds and posts JSON-RPC call_kw requests for the server's v8-style data API: onchange
 * evaluation, SaaS instance listing, OAuth token requests and saved filter loading. Most calls
 * build their URL with createKWUrl and their body with createKWRequest, which gives each request a
 * fresh id from the shared ErpService and fills model, method, args and kwargs. Each request is
 * posted with a ResponseHandlerDecorator that parses the reply with Gson into the generic response
 * type, then hands it to the caller's handler. The session's user context is read from mService
 * when a request needs it.
 */
package com.bririzo.merp.remote.v8;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.saas.model.SaasInstance;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ErpV8DataService extends ErpDataService {

    /**
     * Model and method are filled in order, so model "ir.filters" and method "get_filters" give
     * "/web/dataset/call_kw/ir.filters/get_filters".
     */
    protected static final String URL_V8_CALL_KW = "/web/dataset/call_kw/%1$s/%2$s";
    private static final String METHOD_ON_CHANGE = "onchange";
    private static final String METHOD_GET_INSTANCES = "get_instances";
    private static final String METHOD_GET_TOKEN = "get_token";

    public ErpV8DataService(Context context, ErpService service, AsyncHttpClient httpClient, SyncHttpClient syncHttpClient) {
        super(context, service, httpClient, syncHttpClient);
    }

    /**
     * Positional args are sent in this order: ids, record values, changed field name, field spec,
     * and on versions before 13 also the merged context.
     */
    public void callOnChangeFunction(String model,
                                                 ErpRecord data,
                                                 Object fieldName,
                                                 Map<String, String> fields,
                                                 Object userContext,
                                                 JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> handler) {
        String url = createKWUrl(model, METHOD_ON_CHANGE);
        ErpId id = data.getId();
        Map<String, Object> kwargs = new HashMap<>();
        ArrayList<Object> args = new ArrayList<>();
        // A record with no id or an empty id sends an empty id array instead of one holding the
        // id.
        args.add(id == null || id.isEmptyId() ? new Object[0] : new Object[]{id});
        args.add(data);
        // A null field name is sent as false.
        args.add(fieldName == null ? false : fieldName);
        args.add(fields);
        // On v13 the merged context always goes in kwargs; on older versions it is appended as a
        // fifth positional arg, and only when a Map context was passed in.
        if (ErpService.getInstance().isV13()) {
            Map<String, Object> selectedContext = new HashMap<>();
            Map<String, Object> sessionContext = mService.getSession().getUserContext();
            // Session context goes in first so that caller keys override it: session {lang: en_US,
            // tz: UTC} plus caller {lang: fr_FR} gives {lang: fr_FR, tz: UTC}.
            selectedContext.putAll(sessionContext);
            if (userContext instanceof Map) {
                selectedContext.putAll((Map) userContext);
            }
            kwargs.put("context", selectedContext);
        } else if (userContext instanceof Map) {
            Map<String, Object> selectedContext = new HashMap<>();
            Map<String, Object> sessionContext = mService.getSession().getUserContext();
            selectedContext.putAll(sessionContext);
            selectedContext.putAll((Map) userContext);
            args.add(selectedContext);
        }
        ErpBaseRequest request = createKWRequest(model, METHOD_ON_CHANGE, args.toArray(), kwargs);
        // Drops any top-level context entry from the params, so the context reaches the server
        // only through kwargs or args.
        request.getParams().remove("context");
        // Always posted asynchronously; this method has no async parameter.
        postRequest(url, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<ErpOnChangeResult>>(handler) {
            @Override
            public ErpGenericResponse<ErpOnChangeResult> parseResponse(JsonReader reader) {
                Type typeToken = new TypeToken<ErpGenericResponse<ErpOnChangeResult>>() {
                }.getType();
                return getGson().fromJson(reader, typeToken);
            }
        }, true);
    }

    @Override
    public void loadSaasModules(JsonResponseHandler<ErpGenericResponse<ArrayList<ErpRecord>>> handler, boolean async) {
        // Takes no arguments, so the request carries an empty args array and an empty kwargs
        // object.
        String url = createKWUrl("openerp.enterprise.database", METHOD_GET_INSTANCES);
        ErpBaseRequest request = createKWRequest("openerp.enterprise.database", METHOD_GET_INSTANCES);
        postRequest(url, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<ArrayList<ErpRecord>>>(handler) {
            @Override
            public ErpGenericResponse<ArrayList<ErpRecord>> parseResponse(JsonReader reader) {
                Type typeToken = new TypeToken<ErpGenericResponse<ArrayList<ErpRecord>>>() {}.getType();
                return getGson().fromJson(reader, typeToken);
            }
        }, async);
    }

    @Override
    public void requestSaasAccessToken(SaasInstance saasInstance, JsonResponseHandler<ErpGenericResponse<ErpRecord>> handler, boolean async) {
        String url = createKWUrl("auth.oauth2.token", METHOD_GET_TOKEN);
        // A plain Object is written by Gson as an empty JSON object, so kwargs is sent as {}.
        Object kwargs = new Object();
        Map<String, Object> map = new HashMap<>();
        map.put("scope", "userinfo");
        map.put("client_id", saasInstance.getClientID());
        map.put("url", saasInstance.getUrl());
        map.put("db", saasInstance.getDatabaseName());
        // The token parameters travel as one map in the first positional arg.
        ErpBaseRequest request = createKWRequest("auth.oauth2.token", METHOD_GET_TOKEN, new Object[]{map}, kwargs);
        postRequest(url, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<ErpRecord>>(handler) {
            @Override
            public ErpGenericResponse<ErpRecord> parseResponse(JsonReader reader) {
                Type typeToken = new TypeToken<ErpGenericResponse<ErpRecord>>() {}.getType();
                return getGson().fromJson(reader, typeToken);
            }
        }, async);
    }

    public void loadCustomFilters(String viewId,
                                  ErpId userId,
                                  JsonResponseHandler<ErpGenericResponse<ArrayList<ErpRecord>>> handler) {
        // Defaults to an asynchronous post.
        loadCustomFilters(viewId, userId, handler, true);
    }

    public void loadCustomFilters(String viewId,
                                  ErpId userId,
                                  JsonResponseHandler<ErpGenericResponse<ArrayList<ErpRecord>>> handler,
                                  boolean async) {
        // Builds the request by hand instead of with createKWRequest: it posts to the bare call_kw
        // path with model and method only in the params, and puts the user context at the top
        // level of the params.
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", "ir.filters");
        request.getParams().put("method", "get_filters");
        // The view id and the user id are sent as the two positional arguments, in that order.
        request.getParams().put("args", new Object[]{viewId, userId});
        request.getParams().put("context", mService.getSession().getUserContext());
        request.getParams().put("kwargs", new Object());

        postRequest("/web/dataset/call_kw", getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<ArrayList<ErpRecord>>>(handler) {
            @Override
            public ErpGenericResponse<ArrayList<ErpRecord>> parseResponse(JsonReader reader) {
                Type typeToken = new TypeToken<ErpGenericResponse<ArrayList<ErpRecord>>>() {}.getType();
                return getGson().fromJson(reader, typeToken);
            }
        }, async);
    }

    protected String createKWUrl(String model, String methodName) {
        return String.format(URL_V8_CALL_KW, model, methodName);
    }

    /**
     * Fills args with an empty array and kwargs with an empty object.
     */
    protected ErpBaseRequest createKWRequest(String model, String methodName) {
        return createKWRequest(model, methodName, new Object[0], new Object());
    }

    protected ErpBaseRequest createKWRequest(String model, String methodName, Object[] args, Object requestParams) {
        ErpBaseRequest request = new ErpBaseRequest();
        // Every request built here takes a new id from the ErpService instance.
        request.setId(ErpService.getInstance().incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", methodName);
        request.getParams().put("args", args);
        request.getParams().put("kwargs", requestParams);
        return request;
    }
}
