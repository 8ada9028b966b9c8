package com.symbol.emdk.barcode;

/**
 * Stand-in for the EMDK scanner status (com.symbol.emdk.barcode).
 */
public class StatusData {

    /**
     * Lacks EMDK's SCANNING and ERROR states.
     */
    public enum ScannerStates {
        DISABLED,
        IDLE,
        WAITING
    }

    private final ScannerStates mState;

    StatusData(ScannerStates state) {
        mState = state;
    }

    public ScannerStates getState() {
        return mState;
    }
}
