/*
 * Builds a fields_get call with no positional args. The domain is turned into a filter map by
 * ValueHelper.processDomains, the context is laid over it, and that merged map becomes the kwargs
 * context.
 */
package com.bririzo.merp.remote.dto.request;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a request used to get the fields of a specific model;
 */
public class ErpFieldsRequest extends ErpBaseRequest {

    public ErpFieldsRequest(String model, String domain, Map<String, Object> context) {
        getParams().put(PARAM_MODEL, model);
        getParams().put(ErpBaseRequest.PARAM_METHOD, "fields_get");
        getParams().put(ErpBaseRequest.PARAM_CONTEXT, context);

        Map<String, Object> filters = ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), domain);
        // The context must not be null here, and its keys overwrite domain keys of the same name.
        filters.putAll(context);

        HashMap<String, Object> kwArgs = new HashMap<>();
        kwArgs.put(ErpBaseRequest.PARAM_CONTEXT, filters);

        getParams().put(ErpBaseRequest.PARAM_KW_ARGS, kwArgs);
        getParams().put(ErpBaseRequest.PARAM_ARGS, new Object[]{});
    }
}
