/*
 * Response whose result maps string keys to ErpField descriptions, with envelope and error
 * handling inherited from ErpBaseResponse.
 */
package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.remote.dto.response.model.ErpField;

import java.util.HashMap;

/**
 * This is the response from get erp fields;
 */
public class ErpFieldsResponse extends ErpBaseResponse {

    private HashMap<String, ErpField> result;

    public HashMap<String, ErpField> getResult() {
        return result;
    }

    public void setResult(HashMap<String, ErpField> result) {
        this.result = result;
    }

}
