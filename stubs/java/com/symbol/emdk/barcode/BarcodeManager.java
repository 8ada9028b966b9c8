package com.symbol.emdk.barcode;

/**
 * Stand-in for the EMDK barcode manager (com.symbol.emdk.barcode). It hands out the device's one
 * scanner; without the EMDK service no manager, and so none of these, is ever created.
 */
public class BarcodeManager {

    public enum DeviceIdentifier {
        DEFAULT
    }

    private final Scanner mScanner = new Scanner();

    /**
     * Ignores the identifier; EMDK returns the scanner it names.
     */
    public Scanner getDevice(DeviceIdentifier identifier) {
        return mScanner;
    }
}
