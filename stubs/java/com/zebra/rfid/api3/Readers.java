package com.zebra.rfid.api3;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for Zebra's RFID reader discovery (com.zebra.rfid.api3, served by no registry). No RFID
 * reader is attached to or paired with this machine, so the list of readers is empty.
 */
public class Readers {

    private final ArrayList<ReaderDevice> mReaders = new ArrayList<>();

    public Readers(Context context, ENUM_TRANSPORT transport) {
    }

    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() throws InvalidUsageException {
        return new ArrayList<>(mReaders);
    }

    public void Dispose() {
        mReaders.clear();
    }
}
