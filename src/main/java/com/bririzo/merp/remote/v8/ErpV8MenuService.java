/*
 * Loads the menu tree through the v8-style call_kw endpoint for ir.ui.menu load_menus. The request
 * carries the session user context both as a top-level param and inside kwargs, and adds a debug
 * flag of 0 when the server is v9 or higher. The reply is parsed with Gson using the Menu response
 * type, and an inner handler forwards success, transport failures and progress to the caller's
 * handler. When the server returns an error that is not a session expiry, it falls back to the
 * superclass loadMenu with the same handler and async flag.
 */
package com.bririzo.merp.remote.v8;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.remote.ErpMenuService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpMenu;
import com.bririzo.merp.remote.dto.response.v7.model.Menu;
import com.bririzo.merp.ui.util.DialogUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ErpV8MenuService extends ErpMenuService {

    protected static final String URL_V8_CALL_KW = "/web/dataset/call_kw/%1$s/%2$s";

    public ErpV8MenuService(Context context, ErpService service, AsyncHttpClient httpClient, SyncHttpClient syncHttpClient) {
        super(context, service, httpClient, syncHttpClient);
    }

    @Override
    public void loadMenu(final JsonResponseHandler<ErpGenericResponse<ErpMenu>> handler) {
        // Defaults to an asynchronous request.
        loadMenu(handler, true);
    }

    @Override
    public void loadMenu(final JsonResponseHandler<ErpGenericResponse<ErpMenu>> handler, final boolean async) {
        String url = String.format(URL_V8_CALL_KW, "ir.ui.menu", "load_menus");
        // The reply is parsed with the Menu type token, though the handler is declared for
        // ErpMenu.
        final Type typeToken = new TypeToken<ErpGenericResponse<Menu>>() {}.getType();
        final ErpBaseRequest request = new ErpBaseRequest();

        request.setId(mService.incRequestId());
        request.getParams().put("context", mService.getSession().getUserContext());
        request.getParams().put("model", "ir.ui.menu");
        request.getParams().put("method", "load_menus");
        Map<String, Object> kwargs = new HashMap<>();
        kwargs.put("context", mService.getSession().getUserContext());
        if(mService.isV9AndHigher()) {
            kwargs.put("debug", 0);
        }
        request.getParams().put("kwargs", kwargs);
        request.getParams().put("args", new Object[0]);

        String body = getGson().toJson(request);
        final JsonResponseHandler<ErpGenericResponse<ErpMenu>> jsonHandler =
                new JsonResponseHandler<ErpGenericResponse<ErpMenu>>(true) {

                    @Override
                    public void onSuccess(ErpGenericResponse<ErpMenu> response) {
                        // onFinish is called here and in onFailure, right after the caller's
                        // handler has been given its result.
                        handler.onSuccess(response);
                        handler.onFinish();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        // A session expiry shows an error dialog and the caller's handler is not
                        // called; any other server error retries through the superclass loadMenu
                        // instead of reporting failure.
                        if (response.getError().isSessionExpired()) {
                            DialogUtil.showErrorMessage(response.getError());
                        } else {
                            ErpV8MenuService.super.loadMenu(handler, async);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String responseString) {
                        super.onFailure(e, responseString);
                        handler.onFailure(e, responseString);
                        handler.onFinish();
                    }

                    @Override
                    public void onProgress(int current, int max) {
                        super.onProgress(current, max);
                        handler.onProgress(current, max);
                    }
                };

        // This decorator parses from the whole response string, while the data service parses from
        // a JsonReader.
        postRequest(url, body, new ResponseHandlerDecorator<ErpGenericResponse<ErpMenu>>(jsonHandler) {
            @Override
            public ErpGenericResponse<ErpMenu> parseResponse(String result) {
                return getGson().fromJson(result, typeToken);
            }
        }, async);
    }
}
