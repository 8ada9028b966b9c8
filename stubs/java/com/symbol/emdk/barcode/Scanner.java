package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EMDK barcode scanner (com.symbol.emdk.barcode). It keeps the enabled, pending
 * read and listener state the callers drive; no scan engine stands behind it, so it never reports
 * data.
 */
public class Scanner {

    public enum TriggerType {
        HARD,
        SOFT_ONCE
    }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    public TriggerType triggerType = TriggerType.HARD;
    private final List<DataListener> mDataListeners = new ArrayList<>();
    private final List<StatusListener> mStatusListeners = new ArrayList<>();
    private ScannerConfig mConfig = new ScannerConfig();
    private boolean mEnabled;
    private boolean mReadPending;

    /**
     * Only sets the flag: status listeners are never called, unlike EMDK, which reports IDLE,
     * WAITING and the other states to them.
     */
    public void enable() throws ScannerException {
        mEnabled = true;
    }

    public void disable() throws ScannerException {
        mEnabled = false;
        mReadPending = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void read() throws ScannerException {
        if (!mEnabled) {
            throw new ScannerException("Scanner is not enabled");
        }
        mReadPending = true;
    }

    public boolean isReadPending() {
        return mReadPending;
    }

    public void cancelRead() throws ScannerException {
        mReadPending = false;
    }

    public ScannerConfig getConfig() throws ScannerException {
        return mConfig;
    }

    public void setConfig(ScannerConfig config) throws ScannerException {
        mConfig = config;
    }

    public void addDataListener(DataListener listener) {
        mDataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        mDataListeners.remove(listener);
    }

    public void addStatusListener(StatusListener listener) {
        mStatusListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        mStatusListeners.remove(listener);
    }
}
