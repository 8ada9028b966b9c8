package com.zltd.industry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the N2 scanner manager (com.zltd.industry, served by no registry; N2 devices ship
 * it). This machine has no such scanner, so getScannerEnable answers false and no result is ever
 * reported to the listeners.
 */
public class ScannerManager {

    public interface IScannerStatusListener {
        void onScannerStatusChanage(int status);

        void onScannerResultChanage(byte[] result);
    }

    private static final ScannerManager INSTANCE = new ScannerManager();
    private final List<IScannerStatusListener> mListeners = new ArrayList<>();

    public static ScannerManager getInstance() {
        return INSTANCE;
    }

    public boolean getScannerEnable() {
        return false;
    }

    public void addScannerStatusListener(IScannerStatusListener listener) {
        mListeners.add(listener);
    }

    public void removeScannerStatusListener(IScannerStatusListener listener) {
        mListeners.remove(listener);
    }
}
