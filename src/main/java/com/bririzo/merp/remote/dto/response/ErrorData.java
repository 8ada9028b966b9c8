/*
 * Read-only holder filled by Gson. Keys the server leaves out stay null, so callers check which of
 * the two shapes arrived before reading.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" part of a JSON-RPC error: exception name, traceback (debug), message and arguments;
 * older servers send fault_code and type instead.
 */
public class ErrorData implements Serializable {
    private String name;
    private String debug;
    private String message;
    /**
     * Null, not empty, when the server sends no arguments.
     */
    private List<String> arguments;
    /**
     * Only fault_code needs a SerializedName; the other keys match their field names.
     */
    @SerializedName("fault_code")
    private String faultCode;
    private String type;

    public String getName() {
        return name;
    }

    public String getDebug() {
        return debug;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getArguments() {
        return arguments;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getType() {
        return type;
    }
}
