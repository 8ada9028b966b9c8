/*
 * Builds the JSON-RPC 2.0 envelope shared by the request classes: version "2.0", method "call", a
 * mutable params map and an id. Subclasses fill the params map with model, method, args and kwargs
 * using the key constants below, after this constructor has run. When built with a session, the
 * session id from the ErpService singleton is added only if version info is known and its API
 * version asks for it.
 */
package com.bririzo.merp.remote.dto.request;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a base class for creating erp requests
 */
public class ErpBaseRequest implements Serializable {
    public static final String PARAM_UID = "uid";
    public static final String PARAM_LOGIN = "login";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_DB = "db";

    public static final String PARAM_ACTION = "action_id";
    public static final String PARAM_MENU_IDS = "menu_ids";
    public static final String PARAM_SESSION_ID = "session_id";
    public static final String PARAM_CONTEXT = "context";
    public static final String PARAM_MODEL = "model";
    public static final String PARAM_METHOD = "method";
    public static final String PARAM_FIELDS = "fields";
    public static final String PARAM_ARGS = "args";
    public static final String PARAM_KW_ARGS = "kwargs";
    public static final String PARAM_BASE_LOCATION = "base_location";
    public static final String PARAM_SEARCH_DISABLE_CUSTOM_FILTERS = "search_disable_custom_filters";

    @SerializedName("jsonrpc")
    private String jsonRpc;
    private String method;
    private Map<String, Object> params;
    private String id;

    /**
     * The subclasses shown call this implicitly, so they all go through the session check.
     */
    public ErpBaseRequest() {
        this(true);
    }

    /**
     * Pass false to build a request that must not read or carry the session, leaving params empty.
     */
    public ErpBaseRequest(boolean withSession) {
        setJsonRpc("2.0");
        setMethod("call");
        setParams(new HashMap<String, Object>());

        if (withSession) {
            ErpSession session = ErpService.getInstance().getSession();
            ErpVersionInfo versionInfo = ErpService.getInstance().getVersionInfo();

            // Version info is checked before the API version is read, so a request made before
            // version info exists goes out without a session id, as it does when no session is
            // open.
            if (versionInfo != null && versionInfo.getApiVersion().isShouldIncludeSessionId() && session != null) {
                getParams().put(PARAM_SESSION_ID, session.getSessionId());
            }
        }
    }

    public String getJsonRpc() {
        return jsonRpc;
    }

    public void setJsonRpc(String jsonRpc) {
        this.jsonRpc = jsonRpc;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Prefixes numeric ids with "r", so setId(7) stores "r7"; ErpBaseResponse.getIntId strips it
     * back to 7.
     */
    public void setId(int id) {
        this.id = "r" + id;
    }
}
