package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Zebra printer SDK's insecure Bluetooth connection (com.zebra.sdk.comm, served by
 * no registry). There is no Bluetooth printer here: the printer at each address is a stand-in that
 * keeps every byte sent to it, and received(address) reads them back.
 */
public class BluetoothConnectionInsecure implements Connection {

    private static final Map<String, ByteArrayOutputStream> PRINTERS = new HashMap<>();
    private final String mAddress;
    private boolean mOpen;

    public BluetoothConnectionInsecure(String macAddress) {
        mAddress = macAddress;
    }

    public static synchronized byte[] received(String macAddress) {
        ByteArrayOutputStream printer = PRINTERS.get(macAddress);
        return printer == null ? new byte[0] : printer.toByteArray();
    }

    @Override
    public void open() throws ConnectionException {
        // Refuses only a null or empty address; any other opens at once, where the real connection
        // fails for a printer out of reach.
        if (mAddress == null || mAddress.isEmpty()) {
            throw new ConnectionException("No printer address");
        }
        mOpen = true;
    }

    @Override
    public void close() {
        mOpen = false;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!mOpen) {
            throw new ConnectionException("Connection is not open");
        }
        synchronized (BluetoothConnectionInsecure.class) {
            ByteArrayOutputStream printer = PRINTERS.get(mAddress);
            if (printer == null) {
                printer = new ByteArrayOutputStream();
                PRINTERS.put(mAddress, printer);
            }
            printer.write(data, 0, data.length);
        }
    }

    @Override
    public void setMaxTimeoutForRead(int maxTimeoutForRead) {
    }
}
