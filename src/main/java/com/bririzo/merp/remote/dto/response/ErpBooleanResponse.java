/*
 * The result is boxed so Gson can leave it null when the answer carries none.
 */
package com.bririzo.merp.remote.dto.response;

/**
 * Answer of a call whose result is a boolean (write, unlink, ...).
 */
public class ErpBooleanResponse extends ErpBaseResponse {

    private Boolean result;

    /**
     * A missing or false result reads as false.
     */
    public boolean isResult() {
        return Boolean.TRUE.equals(result);
    }
}
