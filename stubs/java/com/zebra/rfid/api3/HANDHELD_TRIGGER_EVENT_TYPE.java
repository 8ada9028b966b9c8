package com.zebra.rfid.api3;

/**
 * Stand-in for Zebra's RFID trigger event types (com.zebra.rfid.api3).
 */
public enum HANDHELD_TRIGGER_EVENT_TYPE {
    HANDHELD_TRIGGER_PRESSED,
    HANDHELD_TRIGGER_RELEASED
}
