/*
 * Holds the ErpId of a newly created record, either parsed directly or unwrapped from a generic
 * response carrying a V6NewRecordResponse.
 */
package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.v6.V6NewRecordResponse;

/**
 * This is a response with the new created record information
 */
public class ErpNewRecordResponse extends ErpBaseResponse {

    private ErpId result;

    public ErpNewRecordResponse() {
    }

    public ErpNewRecordResponse(ErpGenericResponse<V6NewRecordResponse> response) {
        super(response);
        // A null inner result leaves the id null instead of throwing.
        result = response.result != null ? response.result.getResult() : null;
    }

    public ErpId getResult() {
        return result;
    }

    public void setResult(ErpId result) {
        this.result = result;
    }
}
