/*
 * Holds the ErpId that Gson reads from the top-level result key of a v6 new-record response.
 */
package com.bririzo.merp.remote.dto.response.v6;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.model.ErpId;

public class V6NewRecordResponse {

    @SerializedName("result")
    private ErpId mResult;

    public ErpId getResult() {
        return mResult;
    }

    public void setResult(ErpId result) {
        mResult = result;
    }
}
