package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.io.Serializable;
import java.util.List;

/**
 * This is the response used to record the returned data from an erp model
 * <p/>
 * This response returns :
 * <ul>
 * <li>the returned records;</li>
 * <li>number of the returned records;</li>
 * </ul>
 *
 */
public class ErpDataResponse extends ErpBaseResponse {

    private ErpData result;

    public ErpDataResponse () {
    }

    /**
     * Keeps jsonrpc, error and id from the given response. result stays null until set.
     */
    public ErpDataResponse (ErpBaseResponse response) {
        super(response);
    }

    public ErpData getResult() {
        return result;
    }

    public void setResult(ErpData result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Prints only the record count, e.g. "ErpDataResponse(result=[length=3])", or
        // "result=null" when absent.
        return "ErpDataResponse(" +
            "result=" + (result != null ? "[length=" + result.length + "]" : null) +
            ')';
    }

    /**
     * length is read from the response itself and is never derived from records.
     */
    public static class ErpData implements Serializable {
        // the list of model data
        private List<ErpRecord> records;
        // the number of records
        private int length;

        public List<ErpRecord> getRecords() {
            return records;
        }

        public void setRecords(List<ErpRecord> records) {
            this.records = records;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }
}
