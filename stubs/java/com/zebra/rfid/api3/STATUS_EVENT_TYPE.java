package com.zebra.rfid.api3;

/**
 * Stand-in for Zebra's RFID status event types (com.zebra.rfid.api3).
 */
public enum STATUS_EVENT_TYPE {
    HANDHELD_TRIGGER_EVENT,
    DISCONNECTION_EVENT
}
