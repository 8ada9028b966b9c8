package com.bririzo.merp.remote.dto.request;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A generic method which is used to get the view of an erp model
 */
public class ErpViewRequest extends ErpBaseRequest {

    public ErpViewRequest(String model, ErpId viewId, String viewType, Object domain, Map<String, Object> context) {
        // This placeholder is replaced by the keyword map put at the end of this constructor.
        getParams().put(PARAM_KW_ARGS, new Object());
        getParams().put(PARAM_MODEL, model);
        getParams().put(ErpBaseRequest.PARAM_METHOD, "fields_view_get");
        getParams().put(ErpBaseRequest.PARAM_CONTEXT, context);

        // an empty or non-positive view id is sent as false
        Object viewIdToUse = viewId;
        if (viewId == null || (viewId.isString() && ValueHelper.isEmpty(viewId.stringValue())) || (viewId.isNumber() && viewId.longValue() < 1)) {
            viewIdToUse = false;
        }

        Map<String, Object> filters = ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), domain);
        // context must not be null, because putAll throws on a null map. Context keys override
        // domain keys.
        filters.putAll(context);


        // LinkedHashMap keeps these keyword arguments in insertion order when serialized.
        Map<String, Object> args = new LinkedHashMap<String, Object>();
        args.put("view_id", viewIdToUse);
        args.put("view_type", viewType);
        args.put(ErpBaseRequest.PARAM_CONTEXT, filters);
        args.put("toolbar", true);

        // Every argument goes by keyword, so the positional list is empty.
        getParams().put(ErpBaseRequest.PARAM_ARGS, new Object[]{});
        getParams().put(ErpBaseRequest.PARAM_KW_ARGS, args);
    }
}
