package com.zebra.rfid.api3;

/**
 * Stand-in for Zebra's RFID operation error (com.zebra.rfid.api3).
 */
public class OperationFailureException extends Exception {
    public OperationFailureException(String message) {
        super(message);
    }
}
