package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

/**
 * A response which holds the information of an ERP record
 */
public class ErpRecordResponse extends ErpBaseResponse{
    /**
     * Fixed at construction. error and id stay unset unless set through the base setters.
     */
    private final ErpRecord result;

    public ErpRecordResponse(ErpRecord result) {
        this.result = result;
    }

    public ErpRecord getResult() {
        return result;
    }
}
