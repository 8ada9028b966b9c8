package com.zebra.rfid.api3;

/**
 * Stand-in for a found Zebra RFID reader (com.zebra.rfid.api3, served by no registry).
 */
public class ReaderDevice {

    private final RFIDReader mReader;

    ReaderDevice(RFIDReader reader) {
        mReader = reader;
    }

    public RFIDReader getRFIDReader() {
        return mReader;
    }
}
