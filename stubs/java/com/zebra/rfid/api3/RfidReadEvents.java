package com.zebra.rfid.api3;

/**
 * Stand-in for Zebra's RFID read event (com.zebra.rfid.api3): tags are fetched from the reader.
 */
public class RfidReadEvents {
}
