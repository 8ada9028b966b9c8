/*
 * Holds the message, code and detail data of a JSON-RPC error and decides whether that error means
 * the server session has expired.
 */
package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.List;

/**
 * This class is used to process the errors returned by the erp interface
 */
public class ErpError implements Serializable {
    private static final String SESSION_EXPIRED = "Session expired";
    private static final String SESSION_EXPIRED_EXCEPTION = "openerp.http.SessionExpiredException";

    private String message;
    private int code;
    private ErrorData data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ErrorData getData() {
        return data;
    }

    public void setData(ErrorData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Reads through data without a check, so it throws NullPointerException when no error data
        // was returned.
        return "Message: " + message + ", code: " + code + "\n\n" +
                "      Type: " + data.getType() + "\n\n" +
                "      Fault code: " + data.getFaultCode() + "\n\n" +
                "      Debug: " + data.getDebug();
    }

    /**
     * True if any one matches: the arguments list holds exactly "Session expired", the name
     * contains the session-expired exception class name, or the debug text contains "Session
     * expired". Null or empty values are skipped through ValueHelper.isEmpty, but data itself must
     * be non-null.
     */
    public boolean isSessionExpired() {
        data.getFaultCode();
        String debug = data.getDebug();
        String type = data.getName();
        List<String> arguments = data.getArguments();

        return (!ValueHelper.isEmpty(arguments) && arguments.contains(SESSION_EXPIRED))
            || (!ValueHelper.isEmpty(type) && type.contains(SESSION_EXPIRED_EXCEPTION))
            || (!ValueHelper.isEmpty(debug) && debug.contains(SESSION_EXPIRED));
    }

}
