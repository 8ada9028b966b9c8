package com.bririzo.merp.remote.dto.request;

import com.bririzo.merp.remote.ErpService;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A generic method call to the ERP method
 * <p>
 * This request is used to get erp record field's content
 * </p>
 */
public class ErpFormDataRequest extends ErpBaseRequest {

    public ErpFormDataRequest(String model, Collection ids, Set<String> fields, Map<String, Object> context) {
        getParams().put(PARAM_MODEL, model);
        // mail.message on V8 or later uses message_format. That call takes only ids, which is why
        // the mail.message check below, which picks the args, must stay the same as this one.
        if (model.equals("mail.message") && !ErpService.getInstance().isBelowV8()) {
            getParams().put(ErpBaseRequest.PARAM_METHOD, "message_format");
        } else {
            getParams().put(ErpBaseRequest.PARAM_METHOD, "read");
        }

        Map<String, Object> erpContext;
        // The caller's map is copied, so adding bin_size never changes it.
        if (context == null) {
            erpContext = new HashMap<String, Object>();
        } else {
            erpContext = new HashMap<>(context);
        }

        // bin_size asks the server for the sizes of binary fields rather than their contents.
        erpContext.put("bin_size", true);

        getParams().put(ErpBaseRequest.PARAM_CONTEXT, erpContext);

        HashMap<String, Object> kwArgs = new HashMap<>();
        kwArgs.put(ErpBaseRequest.PARAM_CONTEXT, erpContext);

        // With null fields an empty set is sent. "id" is added only when fields are given.
        Set<String> fields2Request = new HashSet<>();
        if (fields != null) {
            fields2Request.addAll(fields);
            fields2Request.add("id");
        }

        if (model.equals("mail.message") && !ErpService.getInstance().isBelowV8()) {
            getParams().put(ErpBaseRequest.PARAM_ARGS, new Object[]{ids});
        } else {
            getParams().put(ErpBaseRequest.PARAM_ARGS, new Object[]{ids, fields2Request});
        }

        getParams().put(ErpBaseRequest.PARAM_KW_ARGS, kwArgs);
    }
}
