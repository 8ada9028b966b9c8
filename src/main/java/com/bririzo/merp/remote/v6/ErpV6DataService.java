package com.bririzo.merp.remote.v6;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.util.HashMap;
import java.util.Map;

/**
 * Data calls of v6 servers. A button's action is loaded with the record as the active one in its
 * context (v6 does not take the record separately); the preferences action is loaded by its id.
 */
public class ErpV6DataService extends ErpDataService {

    public ErpV6DataService(Context context, ErpService service, AsyncHttpClient asyncHttpClient, SyncHttpClient syncHttpClient) {
        super(context, service, asyncHttpClient, syncHttpClient);
    }

    public void loadBtnAction(ErpId actionId, Object id, Map<String, Object> context,
                              JsonResponseHandler<ErpGenericResponse<BaseAction>> handler, boolean execute) {
        Map<String, Object> actionContext = new HashMap<>();
        if (context != null) {
            actionContext.putAll(context);
        }
        if (id != null) {
            actionContext.put("active_id", id);
            actionContext.put("active_ids", new Object[]{id});
        }
        loadAction(actionId, actionContext, null, handler, execute);
    }

    public void loadPreferenceAction(ErpId actionId, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler, boolean execute) {
        loadAction(actionId, null, null, handler, execute);
    }
}
