/*
 * Holds the JSON-RPC fields common to responses: version, an optional error and the id echoed
 * back; subclasses add a typed result field.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The is the base class which is used to record the responses
 */
public class ErpBaseResponse implements Serializable {
    @SerializedName("jsonrpc")
    private String jsonRpc;
    private ErpError error;
    private String id;

    public ErpBaseResponse() {
    }

    /**
     * Copies only the envelope fields, so a response parsed as one type can be rewrapped as
     * another; no result is carried over.
     */
    public ErpBaseResponse(ErpBaseResponse response) {
        jsonRpc = response.jsonRpc;
        error = response.error;
        id = response.id;
    }

    public String getJsonRpc() {
        return jsonRpc;
    }

    public void setJsonRpc(String jsonRpc) {
        this.jsonRpc = jsonRpc;
    }

    public ErpError getError() {
        return error;
    }

    public void setError(ErpError error) {
        this.error = error;
    }

    public boolean isError() {
        return getError() != null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Removes every "r" and parses the rest, so "r12" gives 12; a null id or other non-digits
     * throw.
     */
    public int getIntId() {
        return Integer.parseInt(id.replaceAll("r", ""));
    }
}
