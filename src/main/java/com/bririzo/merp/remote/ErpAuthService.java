/*
 * Builds the requests for session handling against the configured server: database list, password
 * login, TOTP second factor, OAuth login, session info, logout, version info and translations.
 * Most calls fill an ErpBaseRequest, serialize it with Gson and pass it to the inherited
 * postRequest or getRequest. Each call wraps the caller's handler in an anonymous
 * ResponseHandlerDecorator, whose parseResponse turns the reply into a typed response. Several
 * parsers read the API version from the shared ErpService instance and convert V6 replies into V7
 * types, so that version must already be set when those replies arrive. The TOTP flow works on
 * HTML pages instead of JSON.
 */
package com.bririzo.merp.remote;

import android.content.Context;
import android.text.TextUtils;

import com.annimon.stream.function.Consumer;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.dto.response.model.Translation;
import com.bririzo.merp.remote.dto.response.v6.V6AuthResponse;
import com.bririzo.merp.remote.dto.response.v6.V6DatabaseListResponse;
import com.bririzo.merp.remote.dto.response.v7.V7AuthResponse;
import com.bririzo.merp.remote.dto.response.v7.V7DatabaseListResponse;
import com.bririzo.merp.ui.saas.model.SaasInfo;
import com.bririzo.merp.ui.saas.model.SaasInstance;
import com.bririzo.merp.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The service which contains different rpc calls to OpenERP server related to authentication
 * functionality as auth_oauth
 */
public class ErpAuthService extends ERPBaseService {

    /**
     * Server paths, each appended to getHost() by the base class to form the request URL.
     */
    protected static final String URL_OAUTH = "/auth_oauth/oea";
    protected static final String URL_AUTHENTICATE = "/web/session/authenticate";
    protected static final String URL_SESSION_INFO = "/web/session/get_session_info";
    protected static final String URL_DATABASE_LIST = "/web/database/get_list";
    protected static final String URL_DATABASE_LIST_v11 = "/web/database/list";
    protected static final String URL_LOGOUT = "/web/session/destroy";
    protected static final String URL_VERSION_INFO = "/web/webclient/version_info";
    protected static final String URL_TRANSLATIONS = "/web/webclient/translations";
    protected static final String URL_TRANSLATIONS_13 = "/web/webclient/translations/55";
    protected static final String URL_TOTP = "/web/login/totp";

    protected final ErpService mService;

    public ErpAuthService(Context context, ErpService erpService, AsyncHttpClient client, SyncHttpClient synClient) {
        super(context, client, synClient);
        mService = erpService;
    }

    /**
     * Method to retrieve info related to currently established session
     * @param isAsync   if method call is async or not
     */
    public void getSessionInfo(boolean skipContext, JsonResponseHandler<ErpSessionInfoResponse> handler, boolean isAsync) {
        // The session info reply is parsed straight into ErpSessionInfoResponse, with no
        // per-version conversion.
        ErpBaseRequest request = new ErpBaseRequest(skipContext);
        request.setId(mService.incRequestId());
        postRequest(URL_SESSION_INFO, getGson().toJson(request), new ResponseHandlerDecorator<ErpSessionInfoResponse>(handler) {
            @Override
            public ErpSessionInfoResponse parseResponse(JsonReader reader) {
                return getGson().fromJson(reader, ErpSessionInfoResponse.class);
            }
        }, isAsync);
    }

    /**
     * Asks the same session info endpoint as getSessionInfo but reads the reply as a login result.
     * A V6 server's reply is parsed as V6AuthResponse and wrapped into a V7AuthResponse, so
     * callers handle one type.
     */
    public void getSessionInfoAfterLogin(boolean skipContext, JsonResponseHandler<V7AuthResponse> handler, boolean isAsync) {
        ErpBaseRequest request = new ErpBaseRequest(skipContext);
        request.setId(mService.incRequestId());
        postRequest(URL_SESSION_INFO, getGson().toJson(request), new ResponseHandlerDecorator<V7AuthResponse>(handler) {
            @Override
            public V7AuthResponse parseResponse(JsonReader reader) {
                // The version is looked up when the reply is parsed, not when the request is sent.
                if (ErpService.getInstance().getVersionInfo().getApiVersion() == ErpVersionInfo.ErpApiVersion.API_V_6_X) {
                    // Convert response to V7 version
                    V6AuthResponse v6Response = getGson().fromJson(reader, V6AuthResponse.class);
                    return new V7AuthResponse(v6Response);
                } else {
                    return getGson().fromJson(reader, V7AuthResponse.class);
                }
            }
        }, isAsync);
    }

    /**
     * Implementation of getting database list. Compatible with V7 and V6 servers
     * @param handler   decorated handler, provided version of API independent response decorator
     */
    public void getDatabaseList(JsonResponseHandler<V7DatabaseListResponse> handler) {
        getDatabaseList(handler, true);
    }
    /**
     * Implementation of getting database list. Compatible with V7 and V6 servers
     * @param handler   decorated handler, provided version of API independent response decorator
     * @param isAsync   if async method call
     */
    public void getDatabaseList(JsonResponseHandler<V7DatabaseListResponse> handler, boolean isAsync) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());

        String sContent = getGson().toJson(request);
        // The endpoint is chosen from the ErpService version flags: isV9AndHigher selects
        // URL_DATABASE_LIST_v11, and any other version gets URL_DATABASE_LIST.
        String API_URL = ErpService.getInstance().isV9AndHigher() ? URL_DATABASE_LIST_v11 : URL_DATABASE_LIST;
        postRequest( API_URL, sContent, new ResponseHandlerDecorator<V7DatabaseListResponse>(handler) {
            @Override
            public V7DatabaseListResponse parseResponse(JsonReader reader) {
                final ErpVersionInfo.ErpApiVersion version = ErpService.getInstance().getVersionInfo().getApiVersion();
                // API_V_6_X replies are converted into V7DatabaseListResponse. Every other version
                // is parsed as V7 directly.
                switch (version) {
                    case API_V_6_X:
                        // Convert response to version independent type
                        V6DatabaseListResponse response = getGson().fromJson(reader, V6DatabaseListResponse.class);
                        return new V7DatabaseListResponse(response);
                    default:
                        return getGson().fromJson(reader, V7DatabaseListResponse.class);
                }
            }
        }, isAsync);
    }

    /**
     * Method to perform login. Result ok login is a session
     * @param database      database name to use
     * @param login         user login email
     * @param password      user password
     */
    public void login(String database, String login, String password, JsonResponseHandler<V7AuthResponse> handler) {
        login(database, login, password, handler, true);
    }

    /**
     * The TOTP page is fetched with the sync client (isAsync false), so the handler has run before
     * getResult is read. The token is the value attribute of the csrf_token input, which Jsoup
     * finds with a CSS selector. If the page does not mention csrf_token, or the request fails, no
     * result is set.
     */
    public String getCSRFTokenForTOTP() {
        AtomicResult<String> csrfToken = new AtomicResult<>();
        getRequest(URL_TOTP, Collections.emptyMap(), new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The cheap contains check skips HTML parsing for pages that have no token field.
                if (response.contains("csrf_token")) {
                    Document pDoc = Jsoup.parse(response);
                    if (pDoc != null)
                        csrfToken.setResult(pDoc.select("input[name=csrf_token]").attr("value"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {

            }
        }, false);
        return csrfToken.getResult();
    }

    /**
     * Posts the code and the CSRF token as form fields through postBaseRequest, not as JSON. On
     * success the returned page goes through getSessionInfo(String), so the consumer may receive
     * null when no session object can be read from it. Any HTTP failure only runs onFailAction.
     */
    public void send2FAToken(String token, String csrfToken, Consumer<V7AuthResponse.ErpAuthResult> authResult, Runnable onFailAction) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("totp_token", token);
        requestParams.put("csrf_token", csrfToken);
        postBaseRequest(URL_TOTP, requestParams, new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                authResult.accept(getSessionInfo(response));
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                onFailAction.run();
            }
        }, true);
    }

    /**
     * Cuts the session object out of the JavaScript in a web page. The marker differs between
     * version 15 and later and version 14. Example: for a V15 page containing
     * odoo.__session_info__ = {"uid": 2}; the text after the marker is {"uid": 2};... and cutting
     * at the first "};" plus one gives {"uid": 2}, which Gson parses into ErpAuthResult.
     */
    public static V7AuthResponse.ErpAuthResult getSessionInfo(String response) {
        String userSessionString = "";
        if (ErpService.getInstance().isV15AndHigher())
            userSessionString = "odoo.__session_info__ =";
        else if (ErpService.getInstance().isV14())
            userSessionString = "odoo.session_info = ";

        if (response.contains(userSessionString))
            try {
                response = response.substring(response.indexOf(userSessionString) + userSessionString.length());
                // The cut ends at the first "};" in the text. Any exception while cutting or
                // parsing makes the method return null.
                response = response.substring(0, response.indexOf("};") + 1);
                return GsonHelper.getGson().fromJson(response, V7AuthResponse.ErpAuthResult.class);
            } catch (Exception e) {
                return null;
            }
        else
            return null;
    }

    /**
     * Method to perform login. Result ok login is a session
     * @param database      database name to use
     * @param login         user login email
     * @param password      user password
     * @param isAsync       use async version of method call
     */
    public void login(String database, String login, String password, JsonResponseHandler<V7AuthResponse> handler, boolean isAsync) {
        // The login params are db, login, password and base_location, the last being the
        // configured host. The reply is parsed by API version, as in getSessionInfoAfterLogin.
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("db", database);
        request.getParams().put("login", login);
        request.getParams().put("password", password);
        request.getParams().put("base_location", getHost());

        postRequest(URL_AUTHENTICATE, getGson().toJson(request), new ResponseHandlerDecorator<V7AuthResponse>(handler) {
            @Override
            public V7AuthResponse parseResponse(JsonReader reader) {
                final ErpVersionInfo.ErpApiVersion version = ErpService.getInstance().getVersionInfo().getApiVersion();
                switch (version) {
                    case API_V_6_X:
                        // Convert response to V7 version
                        V6AuthResponse v6Response = getGson().fromJson(reader, V6AuthResponse.class);
                        return new V7AuthResponse(v6Response);
                    default:
                        return getGson().fromJson(reader, V7AuthResponse.class);
                }
            }
        }, isAsync);
    }

    /**
     * Sends the OAuth token data as a GET query string, which the base class builds with
     * URL-encoded values. expires_in is the expiry time turned into decimal text.
     */
    public void loginOauth(SaasInstance instance, SaasInfo info, JsonResponseHandler<ErpBaseResponse> handler, boolean isAsync) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token",info.getAccessToken());
        requestParams.put("scope",info.getScope());
        requestParams.put("expires_in",Long.toString(info.getExpireTime()));
        requestParams.put("response_type","token");
        requestParams.put("client_id",instance.getClientID());
        requestParams.put("db",instance.getDatabaseName());

        getRequest(URL_OAUTH, requestParams, new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader reader) {
                return new ErpBaseResponse();
            }
        }, isAsync);
    }

    /**
     * Generate request for end session.
     * @param handler associated handler
     */
    public void logout(JsonResponseHandler<ErpBaseResponse> handler) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        //Pass user context to server when a session exists
        if (mService.getSession() != null) {
            request.getParams().put("context", mService.getSession().getUserContext());
        }
        postRequest(URL_LOGOUT, getGson().toJson(request), new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader reader) {
                return getGson().fromJson(reader, ErpBaseResponse.class);
            }
        }, true);
    }

    public void getServerVersion(JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>> handler) {
        getServerVersion(handler, true);
    }

    public void getServerVersion(JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>> handler, boolean isAsync) {
        ErpBaseRequest request = new ErpBaseRequest(false);
        request.setId(mService.incRequestId());
        // Gson writes a bare Object as an empty JSON object, so the server receives an empty
        // context.
        request.getParams().put("context", new Object());
        postRequest(URL_VERSION_INFO, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<ErpVersionInfo>>(handler) {
            @Override
            public ErpGenericResponse<ErpVersionInfo> parseResponse(JsonReader reader) {
                // A TypeToken keeps the generic argument at runtime, so Gson fills
                // ErpGenericResponse with ErpVersionInfo instead of an untyped map.
                Type responseType = new TypeToken<ErpGenericResponse<ErpVersionInfo>>() {}.getType();
                return getGson().fromJson(reader, responseType);
            }
        }, isAsync);
    }

    /**
     * Loads translations of the given modules from the server.
     * @param language      logged user's language
     * @param modules       list of the installed module
     * @param handler       response handler
     */
    public void loadTranslations(String language, List<String> modules, JsonResponseHandler<ErpGenericResponse<Translation>> handler) {
        loadTranslations(language, modules, handler, true);
    }
    /**
     * Loads translations of the given modules from the server.
     * @param language      logged user's language
     * @param modules       list of the installed module
     * @param handler       response handler
     * @param isAsync      if call async method
     */
    public void loadTranslations(String language, List<String> modules,
                                 JsonResponseHandler<ErpGenericResponse<Translation>> handler, boolean isAsync) {
        // Unlike logout, this reads the session's user context without a null check, so it must
        // only run while a session exists.
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("lang", language);
        request.getParams().put("mods", modules);
        request.getParams().put("context", mService.getSession().getUserContext());
        postRequest(URL_TRANSLATIONS, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<Translation>>(handler){
            @Override
            public ErpGenericResponse<Translation> parseResponse(JsonReader reader) {
                Type responseType = new TypeToken<ErpGenericResponse<Translation>>() {}.getType();
                return getGson().fromJson(reader, responseType);
            }
        }, isAsync);
    }

    /**
     * Fetches translations with GET instead of a JSON post. The reply is stored through
     * UserService under the given locale and is not passed to the handler. Both parse paths return
     * an empty ErpGenericResponse, so the handler only learns that the request finished.
     */
    public void loadTranslationsV13(final String locale, List<String> modules,
                                 JsonResponseHandler<ErpGenericResponse<Translation>> handler, boolean isAsync) {

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("lang", locale);
        // The module names joined by commas, e.g. "base,web", become the URL-encoded mods value.
        requestParams.put("mods", TextUtils.join(",", modules));

        getRequest(URL_TRANSLATIONS_13, requestParams, new ResponseHandlerDecorator<ErpGenericResponse<Translation>>(handler){
            @Override
            public ErpGenericResponse<Translation> parseResponse(String response) {
                return new ErpGenericResponse<>();
            }

            @Override
            public ErpGenericResponse<Translation> parseResponse(JsonReader reader) {
                Translation translation = GsonHelper.getGson().fromJson(reader, Translation.class);
                // A null from Gson, as on an empty body, skips storing, so no empty translation is
                // saved.
                if (translation != null){
                    UserService.storeTranslation(mContext, locale, translation);
                }
                return new ErpGenericResponse<>();
            }
        }, isAsync);
    }
}
