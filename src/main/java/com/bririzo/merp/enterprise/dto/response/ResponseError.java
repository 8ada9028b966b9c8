/*
 * Gson-mapped error body that holds the kind, message and user_message keys as plain strings, each
 * with a getter and a setter.
 */
package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseError implements Serializable {
    @SerializedName("kind")
    private String mKind;

    @SerializedName("message")
    private String mMessage;

    /**
     * Parsed from its own key, so it can differ from message; a key absent from the JSON leaves
     * its field null.
     */
    @SerializedName("user_message")
    private String mUserMessage;

    /**
     * Stores all three values as given, with no null check.
     */
    public ResponseError(String kind, String message, String userMessage) {
        mKind = kind;
        mMessage = message;
        mUserMessage = userMessage;
    }

    public ResponseError() {

    }

    public String getKind() {
        return mKind;
    }

    public void setKind(String kind) {
        mKind = kind;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getUserMessage() {
        return mUserMessage;
    }

    public void setUserMessage(String userMessage) {
        mUserMessage = userMessage;
    }
}
