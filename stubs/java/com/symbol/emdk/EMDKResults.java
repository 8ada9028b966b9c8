package com.symbol.emdk;

/**
 * Stand-in for the EMDK result type (com.symbol.emdk): the status of an EMDK call.
 */
public class EMDKResults {

    /**
     * Only two codes here, while the library's enum has many more.
     */
    public enum STATUS_CODE {
        SUCCESS,
        FAILURE
    }

    public enum EXTENDED_STATUS_CODE {
        NONE
    }

    public STATUS_CODE statusCode;
    public EXTENDED_STATUS_CODE extendedStatusCode;

    EMDKResults(STATUS_CODE statusCode, EXTENDED_STATUS_CODE extendedStatusCode) {
        this.statusCode = statusCode;
        this.extendedStatusCode = extendedStatusCode;
    }

    public String getStatusString() {
        return statusCode == STATUS_CODE.SUCCESS ? "Success" : "EMDK service not available on this device";
    }
}
