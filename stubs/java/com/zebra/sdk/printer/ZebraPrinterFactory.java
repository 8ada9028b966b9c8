package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Stand-in for the Zebra printer SDK's printer factory (com.zebra.sdk.printer, served by no
 * registry).
 */
public class ZebraPrinterFactory {

    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException {
        // Only null is refused; the SDK queries the printer's language here.
        if (connection == null) {
            throw new ConnectionException("No connection");
        }
        return new ZebraPrinter(connection);
    }
}
