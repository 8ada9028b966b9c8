/*
 * Generic envelope that Gson fills by reflection; the caller's declared type decides the class of
 * result.
 */
package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope of every app server answer: a status, the result and, on failure, the error.
 */
public class BaseResponse<T> implements Serializable {

    @SerializedName("status")
    private String mStatus;

    @SerializedName("result")
    private T mResult;

    @SerializedName("error")
    private ResponseError mError;

    public String getStatus() {
        return mStatus;
    }

    public T getResult() {
        return mResult;
    }

    public ResponseError getError() {
        return mError;
    }

    /**
     * Only the presence of error counts. An answer with both error and result reads as an error,
     * and the status string is not consulted.
     */
    public boolean isError() {
        return mError != null;
    }
}
