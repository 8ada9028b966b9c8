package com.zebra.sdk.comm;

/**
 * Stand-in for the Zebra printer SDK's connection error (com.zebra.sdk.comm).
 */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
