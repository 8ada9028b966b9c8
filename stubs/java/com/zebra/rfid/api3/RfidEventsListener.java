package com.zebra.rfid.api3;

/**
 * Stand-in for Zebra's RFID event listener (com.zebra.rfid.api3): tag reads and reader status.
 */
public interface RfidEventsListener {
    void eventReadNotify(RfidReadEvents readEvents);

    void eventStatusNotify(RfidStatusEvents statusEvents);
}
