package com.symbol.emdk.barcode;

import java.util.ArrayList;

/**
 * Stand-in for the EMDK scan result (com.symbol.emdk.barcode): the decoded codes of one read.
 */
public class ScanDataCollection {

    /**
     * Never filled here; EMDK fills it with a read's codes.
     */
    private final ArrayList<ScanData> mScanData = new ArrayList<>();

    public ArrayList<ScanData> getScanData() {
        return mScanData;
    }

    public static class ScanData {
        private final String mData;

        ScanData(String data) {
            mData = data;
        }

        public String getData() {
            return mData;
        }
    }
}
