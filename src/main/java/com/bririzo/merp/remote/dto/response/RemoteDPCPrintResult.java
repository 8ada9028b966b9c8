/*
 * Gson fills message from the print result; it stays null when the server sends none.
 */
package com.bririzo.merp.remote.dto.response;

import java.io.Serializable;

/**
 * Result of ir.attachment remote_dpc_print: the message to show the user.
 */
public class RemoteDPCPrintResult implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
