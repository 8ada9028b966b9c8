package com.zebra.sdk.comm;

/**
 * Stand-in for the Zebra printer SDK's connection (com.zebra.sdk.comm, served by no registry).
 */
public interface Connection {

    void open() throws ConnectionException;

    void close() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    void setMaxTimeoutForRead(int maxTimeoutForRead);
}
