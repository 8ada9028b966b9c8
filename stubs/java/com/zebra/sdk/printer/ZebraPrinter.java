package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the Zebra printer SDK's printer (com.zebra.sdk.printer, served by no registry): it
 * sends a file's bytes over its connection.
 */
public class ZebraPrinter {

    private final Connection mConnection;

    ZebraPrinter(Connection connection) {
        mConnection = connection;
    }

    public void sendFileContents(String filePath) throws ConnectionException {
        try {
            mConnection.write(Files.readAllBytes(new File(filePath).toPath()));
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }
}
