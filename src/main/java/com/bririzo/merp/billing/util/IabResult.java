/*
 * Plain holder of a billing response code and its message. The fields are package-private, so
 * classes in this package can change them after construction.
 */
package com.bririzo.merp.billing.util;

/**
 * Outcome of a billing operation: the response code and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
}
