package com.symbol.emdk.barcode;

/**
 * Stand-in for the EMDK scanner error (com.symbol.emdk.barcode).
 */
public class ScannerException extends Exception {
    public ScannerException(String message) {
        super(message);
    }
}
