/*
 * Holds the record id(s) and model that an action runs against, and builds the context map sent
 * with it. The constructors set activeId and a one-element activeIds together, and only for a
 * non-null, non-empty id. createContext first copies actionContext when it is a Map, then adds
 * active_model only if that key is still absent, while active_id and active_ids overwrite any
 * copied values.
 */
package com.bririzo.merp.model.action;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActiveActionContext implements Serializable {

    public ErpId activeId;
    public ErpId[] activeIds;
    public String resourceModel;
    public Object actionContext;

    public ActiveActionContext() {
    }

    public ActiveActionContext(ErpId activeId, String resourceModel) {
        if (activeId != null && !activeId.isEmptyId()) {
            this.activeId = activeId;
            activeIds = new ErpId[]{activeId};
        }
        this.resourceModel = resourceModel;
    }

    public ActiveActionContext(ErpId activeId, String resourceModel, Object actionContext) {
        if (activeId != null && !activeId.isEmptyId()) {
            this.activeId = activeId;
            activeIds = new ErpId[]{activeId};
        }
        this.resourceModel = resourceModel;
        this.actionContext = actionContext;
    }

    public HashMap<String, Object> createContext() {
        HashMap<String, Object> context = new HashMap<String, Object>();
        if (actionContext instanceof Map) {
            context.putAll((Map) actionContext);
        }
        // A caller-supplied active_model wins: with actionContext {"active_model": "a"} and
        // resourceModel "b", the map keeps "a".
        if (!context.containsKey("active_model") && !ValueHelper.isEmpty(resourceModel)) {
            context.put("active_model", this.resourceModel);
        }
        // activeIds is set only together with activeId, so both keys are written or neither.
        if (activeId != null) {
            context.put("active_id", activeId);
            context.put("active_ids", activeIds);
        }
        return context;
    }


}
