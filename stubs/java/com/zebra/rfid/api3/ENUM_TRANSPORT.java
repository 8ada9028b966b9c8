package com.zebra.rfid.api3;

/**
 * Stand-in for Zebra's RFID reader transports (com.zebra.rfid.api3, served by no registry).
 */
public enum ENUM_TRANSPORT {
    ALL
}
