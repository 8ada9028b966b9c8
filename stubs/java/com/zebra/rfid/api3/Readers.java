package com.zebra.rfid.api3;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for Zebra's RFID reader discovery (com.zebra.rfid.api3, served by no registry). No RFID
 * reader is attached to this machine, so the list of readers holds only those a test pairs.
 */
public class Readers {

    private static final ArrayList<ReaderDevice> PAIRED = new ArrayList<>();
    private final ArrayList<ReaderDevice> mReaders = new ArrayList<>(PAIRED);

    /**
     * Both arguments are ignored; Zebra's constructor picks the transport to search.
     */
    public Readers(Context context, ENUM_TRANSPORT transport) {
    }

    /** Pairs a handheld reader with this device, as a test's own call; discovery finds it from then on. */
    public static RFIDReader pair(String hostName) {
        RFIDReader reader = new RFIDReader(hostName);
        PAIRED.add(new ReaderDevice(reader));
        return reader;
    }

    public static void unpairAll() {
        PAIRED.clear();
    }

    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() throws InvalidUsageException {
        return new ArrayList<>(mReaders);
    }

    public void Dispose() {
        mReaders.clear();
    }
}
