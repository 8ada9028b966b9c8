/*
 * Sends the menu-related JSON requests to the server's /web endpoints and turns the replies into
 * typed responses. Each load method builds an ErpBaseRequest with a fresh id from the shared
 * ErpService and the session's user context. It posts the request through the base class's
 * postRequest with a ResponseHandlerDecorator, whose parseResponse builds the object passed to the
 * caller's handler. Module lists are the only results cached: loadModules stores a successful
 * reply keyed by session id and request parameters, and both loadModules and getLoadedModules read
 * that cache first. ErpService returns this class for the 7.x and undefined API versions.
 */
package com.bririzo.merp.remote;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpMenuBadgesResponse;
import com.bririzo.merp.remote.dto.response.ErpStringListResponse;
import com.bririzo.merp.remote.dto.response.model.DashBoardItem;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpMenu;
import com.bririzo.merp.remote.dto.response.v7.model.Menu;
import com.bririzo.merp.util.AnalyticsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ErpMenuService extends ERPBaseService {

    protected static final String URL_MENU = "/web/menu/load";
    protected static final String URL_MENU_BADGES = "/web/menu/load_needaction";
    protected static final String URL_MODULES = "/web/session/modules";
    protected static final String URL_MODULE_TEMPLATES = "/web/proxy/load";
    protected static final String URL_DASHBOARD = "/web/dataset/call_kw";

    /**
     * Shared ErpService that supplies the session, the user context and request ids; every request
     * built here depends on it.
     */
    protected final ErpService mService;

    /**
     * Creates service for communication and data parsing.
     *
     * @param context     application context.
     */
    public ErpMenuService(Context context, ErpService mService, AsyncHttpClient asyncHttpClient, SyncHttpClient syncHttpClient) {
        // These are the clients ErpService created, so requests from this service share its cookie
        // store and basic-auth settings.
        super(context, asyncHttpClient, syncHttpClient);
        this.mService = mService;
    }

    /**
     * Returns list of loaded modules from cache or empty list if the modules are not cached yet
     *
     * @return list of module names.
     */
    public List<String> getLoadedModules() {
        List<String> modules = new ArrayList<>();
        // Check what modules were loaded in this session, if no cached data - return empty list.
        String sessionId = mService.getSession().getSessionId();
        // The lookup uses only session id and type, not request parameters, so any module record
        // cached for this session matches.
        CachedJsonData cachedData = mCachedJsonDao.findRecord(sessionId, CachedDataType.MODULES);
        if (cachedData != null) {
            // Only replies with a non-null result are ever cached by loadModules, so getResult()
            // here comes from a successful reply.
            ErpStringListResponse jsonResponse = getGson().fromJson(cachedData.getJsonData(), ErpStringListResponse.class);
            modules.addAll(jsonResponse.getResult());
        }
        return modules;
    }

    public void loadModules(JsonResponseHandler<ErpStringListResponse> responseHandler) {
        loadModules(responseHandler, true);
    }

    public void loadModules(JsonResponseHandler<ErpStringListResponse> responseHandler, boolean showProgressDialog) {
        final String sessionId = mService.getSession().getSessionId();

        // prepare params for request
        ErpBaseRequest modulesRequest = new ErpBaseRequest();
        // Each request takes the next value of the shared counter, so ids rise across all services
        // using the same ErpService.
        modulesRequest.setId(mService.incRequestId());
        modulesRequest.getParams().put("context", mService.getSession().getUserContext());

        // generate request
        final String requestJson = getGson().toJson(modulesRequest.getParams());
        CachedJsonData cachedData = mCachedJsonDao.findRecord(sessionId, CachedDataType.MODULES, requestJson);
        // On a cache hit the handler's onStart, onSuccess and onFinish run at once on the calling
        // thread, with no network call and no progress dialog.
        if (cachedData != null) {
            // use cached data
            responseHandler.onStart();
            responseHandler.onSuccess(getGson().fromJson(cachedData.getJsonData(), ErpStringListResponse.class));
            responseHandler.onFinish();
            return;
        }

        // try to load new data
        postRequest(URL_MODULES,
                getGson().toJson(modulesRequest),
                new ResponseHandlerDecorator<ErpStringListResponse>(responseHandler) {
                    @Override
                    public ErpStringListResponse parseResponse(String json) {
                        ErpStringListResponse containerResponse = getGson().fromJson(json, ErpStringListResponse.class);
                        // Error replies and replies without a result are not cached, so the next
                        // call goes to the server again.
                        if (!containerResponse.isError() && containerResponse.getResult() != null) {
                            // Modules were loaded successfully, we can cache them for further use
                            mCachedJsonDao.createRecord(new CachedJsonData(sessionId, CachedDataType.MODULES, requestJson, json));
                        }
                        return containerResponse;
                    }
                }, showProgressDialog);
    }

    public void loadMenu(JsonResponseHandler<ErpGenericResponse<ErpMenu>> responseHandler) {
        loadMenu(responseHandler, true);
    }

    public void loadMenu(JsonResponseHandler<ErpGenericResponse<ErpMenu>> responseHandler, boolean showProgressDialog) {
        // Without a session the call is logged and dropped; the handler receives no callback at
        // all.
        if(mService.getSession() == null) {
            AnalyticsUtil.shared().logError("Trying to load menu without session info.", new IllegalStateException());
            return;
        }

        // The Gson type token names the Menu model, so the reply's result is deserialized as that
        // class even though the handler is typed with ErpMenu.
        final Type type = new TypeToken<ErpGenericResponse<Menu>>() {}.getType();
        ErpBaseRequest menuRequest = new ErpBaseRequest();
        menuRequest.setId(mService.incRequestId());
        menuRequest.getParams().put("context", mService.getSession().getUserContext());
        postRequest(URL_MENU,
                getGson().toJson(menuRequest),
                new ResponseHandlerDecorator<ErpGenericResponse<ErpMenu>>(responseHandler) {
                    @Override
                    public ErpGenericResponse<ErpMenu> parseResponse(String json) {
                        return getGson().fromJson(json, type);
                    }
                }, showProgressDialog);
    }

    public void loadMenuBadges(List<ErpId> menuIds, JsonResponseHandler<ErpMenuBadgesResponse> responseHandler) {
        ErpBaseRequest menuRequest = new ErpBaseRequest();
        menuRequest.setId(mService.incRequestId());
        menuRequest.getParams().put("context", mService.getSession().getUserContext());
        // The list of ids is serialized by Gson into the params under "menu_ids".
        menuRequest.getParams().put("menu_ids", menuIds);
        postRequest(URL_MENU_BADGES,
                getGson().toJson(menuRequest),
                new ResponseHandlerDecorator<ErpMenuBadgesResponse>(responseHandler) {
                    @Override
                    public ErpMenuBadgesResponse parseResponse(JsonReader jsonReader) {
                        return getGson().fromJson(jsonReader, ErpMenuBadgesResponse.class);
                    }
                }, true);
    }

    // Loads the dashboard items for the logged-in user.
    public void loadDashboard(JsonResponseHandler<ErpGenericResponse <ArrayList<DashBoardItem>>> responseHandler) {

        // prepare request parameters
        ErpBaseRequest loadDashboardRequest = new ErpBaseRequest();
        loadDashboardRequest.setId(mService.incRequestId());
        loadDashboardRequest.getParams().put("context", mService.getSession().getUserContext());
        // The call goes to the generic call_kw endpoint: positional args holds the user context,
        // and kwargs is a bare Object, which Gson writes as an empty JSON object.
        loadDashboardRequest.getParams().put("args", new Object[] {mService.getSession().getUserContext()});
        loadDashboardRequest.getParams().put("kwargs", new Object());
        // Model and method select the server-side call, here "list" on "board.board".
        loadDashboardRequest.getParams().put("model", "board.board");
        loadDashboardRequest.getParams().put("method", "list");

        postRequest(URL_DASHBOARD,
                getGson().toJson(loadDashboardRequest),
                new ResponseHandlerDecorator<ErpGenericResponse <ArrayList<DashBoardItem>>>(responseHandler) {
                    @Override
                    public ErpGenericResponse<ArrayList<DashBoardItem>> parseResponse(JsonReader jsonReader) {
                        Type type = new TypeToken<ErpGenericResponse<ArrayList<DashBoardItem>>>() {}.getType();
                        return getGson().fromJson(jsonReader, type);
                    }
                }, true);
    }
}
