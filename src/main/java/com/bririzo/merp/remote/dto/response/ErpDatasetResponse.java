/*
 * Response whose result is parsed as an ErpDataset; envelope and error checks come from
 * ErpBaseResponse.
 */
package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.remote.dto.response.model.ErpDataset;

public class ErpDatasetResponse extends ErpBaseResponse {

    private ErpDataset result;

    public ErpDataset getResult() {
        return result;
    }

    public void setResult(ErpDataset result) {
        this.result = result;
    }

}
