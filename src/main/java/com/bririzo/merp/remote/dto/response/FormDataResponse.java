package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.List;

/**
 * The includes all the erp data from returned by a call
 *
 */
public class FormDataResponse extends ErpBaseResponse {

    /**
     * Records as deserialized from the call. Stays null when the response carries no result.
     */
    private List<ErpRecord> result;

    public List<ErpRecord> getResult() {
        return result;
    }

    public void setResult(List<ErpRecord> result) {
        this.result = result;
    }
}
