package com.zebra.rfid.api3;

/**
 * Stand-in for Zebra's RFID usage error (com.zebra.rfid.api3).
 */
public class InvalidUsageException extends Exception {
    public InvalidUsageException(String message) {
        super(message);
    }
}
