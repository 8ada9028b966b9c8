/*
 * Connects to the device's barcode scanning service and forwards each decoded barcode to a
 * HandleListener. init only requests the EMDKManager; the manager arrives later in onOpened, which
 * calls initScanner to take the default scanner, register this object for data and status
 * callbacks, enable it in HARD trigger mode and arm a first read. While the scanner is held, every
 * move into IDLE re-arms a hard read unless a soft read is in progress, and startListenScanner
 * switches between HARD and SOFT_ONCE triggers. The one-way mReleased flag, set by destroy or
 * onClosed, turns every later callback into a no-op and makes a late onOpened release the manager
 * at once.
 */
package com.bririzo.merp.emdk;

import android.content.Context;
import android.util.Log;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.StatusData;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;

public class MerpEMDKHandle implements EMDKManager.EMDKListener, Scanner.DataListener, Scanner.StatusListener {
    /**
     * Set only in onOpened and cleared in releaseManager; whether it is null decides if
     * releaseManager has anything to release.
     */
    private EMDKManager mEMDKManager = null;
    private Scanner mScanner;
    /**
     * Last state reported to onStatus; starting at DISABLED means any first status other than
     * DISABLED is acted on.
     */
    private StatusData.ScannerStates mStatus = StatusData.ScannerStates.DISABLED;
    private HandleListener mListener;
    /**
     * Never reset to false, so an instance cannot be reused after destroy or onClosed.
     */
    private boolean mReleased = false;
    /**
     * True while a SOFT_ONCE read is armed, which stops onStatus from replacing it with a hard
     * read when the scanner goes IDLE.
     */
    private boolean mSoftScan;

    /**
     * Init EMDK
     */
    public void init(Context context, HandleListener listener) {
        this.mListener = listener;
        try {
            // Returns at once; success here only means the request was accepted, and the manager
            // itself is delivered to onOpened.
            EMDKResults emdkResults = EMDKManager.getEMDKManager(context, this);

            if (emdkResults.statusCode == EMDKResults.STATUS_CODE.SUCCESS) {
                Log.d("mERP", MerpEMDKHandle.class.getSimpleName() + "("+ listener.getClass().getSimpleName() +")"  + " successfully connected to EMDK ");
            } else {
                AnalyticsUtil.shared().logEvent("EMDK", "Failed to init EMDK",
                        emdkResults.statusCode + ":" + emdkResults.extendedStatusCode + ":" + emdkResults.getStatusString());
            }
        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle.init", e);
        }
    }

    @Override
    public void onOpened(EMDKManager emdkManager) {
        // Covers destroy being called before the service answered: the late manager is released
        // instead of kept.
        if (mReleased) {
            Log.e("mERP", "EMDK. Open after release");
            emdkManager.release();
            return;
        }

        this.mEMDKManager = emdkManager;
        initScanner();
    }

    @Override
    public void onClosed() {
        releaseManager();
    }

    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        Log.d("mERP", "EMDK. Scanned: " + scanDataCollection.getScanData());
        if (mReleased) return;

        // Any scan ends a soft scan, so the IDLE status that follows re-arms the hard trigger.
        mSoftScan = false;

        ArrayList<ScanDataCollection.ScanData> scanDataList = scanDataCollection.getScanData();
        if (!ValueHelper.isEmpty(scanDataList)) {
            // Only the first item of a multi-item collection reaches the listener; the rest are
            // dropped.
            ScanDataCollection.ScanData scanData = scanDataList.get(0);
            String scannedText = scanData.getData();
            mListener.onScan(scannedText);
        }
    }


    @Override
    public void onStatus(StatusData statusData) {
        if (mReleased) return;
        // Example: two IDLE reports in a row re-arm the read only once.
        if (mStatus == statusData.getState()) return;//Skip same statuses

        mStatus = statusData.getState();
        Log.d("mERP", "EMDK. Status: " + statusData.getState());
        // IDLE means no read is pending, so a hard read is re-armed to keep the physical trigger
        // working.
        if (mStatus == StatusData.ScannerStates.IDLE && !mSoftScan) {
            startListenScannerAsync();
        }
    }

    public void startListenScannerAsync() {
        startListenScannerAsync(false);
    }

    public void startListenScannerAsync(boolean softScan) {
        try {
            ScannerConfig config = mScanner.getConfig();
            // Each decoder is enabled only where the device reports the parameter, and setConfig
            // runs only when the value actually changes.
            if (config.isParamSupported("config1.decoderParams.msi.enabled")) {
                if (!config.decoderParams.msi.enabled) {
                    config.decoderParams.msi.enabled = true;
                    mScanner.setConfig(config);
                }
            }
            if (config.isParamSupported("config1.decoderParams.i2of5.enabled")) {
                if (!config.decoderParams.i2of5.enabled) {
                    config.decoderParams.i2of5.enabled = true;
                    mScanner.setConfig(config);
                }
            }
        } catch (ScannerException e) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle.Cant initialize MSI config " + mStatus, e);
        } catch ( NullPointerException e) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle.Cant initialize MSI config " + mStatus + " released: " + mReleased, e);
            e.printStackTrace();
        }

        // The read is started off the calling thread so the caller does not wait on the scanner.
        new Thread(() -> startListenScanner(softScan)).start();
    }

    public void startListenScanner(boolean softScan) {
        if (mReleased) return;
        // Saved so a failed read restores the mode that was in force before this call.
        boolean previousSoftScan = mSoftScan;
        try {
            Scanner.TriggerType type = softScan ? Scanner.TriggerType.SOFT_ONCE : Scanner.TriggerType.HARD;
            if (mScanner == null || !mScanner.isEnabled()) {
                return;
            }

            // A read already waiting with the same trigger is left alone; a different trigger
            // falls through to cancel and re-read.
            if (mStatus == StatusData.ScannerStates.WAITING && mScanner.triggerType == type) {
                return;
            }

            if (mScanner.isReadPending()) {
                // The soft flag is raised first so the IDLE status from the cancel does not re-arm
                // a hard read.
                if (softScan) mSoftScan = true;
                mScanner.cancelRead();
            }

            // triggerType must be set before read(), which arms the read with the current trigger.
            mScanner.triggerType = type;
            mScanner.read();
            // Final value set after read() returns; a failed read restores the previous mode.
            mSoftScan = softScan;
        } catch (ScannerException e) {
            mSoftScan = previousSoftScan;
            AnalyticsUtil.shared().logError("EMDK. Unable start scanner read. Status: " + mStatus, e);
        } catch (Throwable e) {
            mSoftScan = previousSoftScan;
            AnalyticsUtil.shared().logError("MerpEMDKHandle.startListenScanner. Status: " + mStatus, e);
        }
    }

    public void destroy() {
        releaseManager();
    }

    private void initScanner() {
        // Drops any earlier scanner first, so a second onOpened does not leave the old listeners
        // registered.
        releaseScanner();
        try {
            BarcodeManager barcodeManager = (BarcodeManager) mEMDKManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
            mScanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);

            // A scanner already enabled is reset, so the listeners added below are registered only
            // once.
            if (mScanner.isEnabled()) {
                if (mScanner.isReadPending()) {
                    mScanner.cancelRead();
                }

                mScanner.disable();
                mScanner.removeDataListener(this);
                mScanner.removeStatusListener(this);
            }

            mScanner.addDataListener(this);
            mScanner.addStatusListener(this);

            mScanner.triggerType = Scanner.TriggerType.HARD;
            mScanner.enable();
            Log.d("mERP", "EMDK. Scanner successfully initialized.");
            startListenScannerAsync();
        } catch (ScannerException e) {
            AnalyticsUtil.shared().logError("EMDK. Unable to init scanner. Status: " + mStatus, e);
        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle.initScanner. Status: " + mStatus, e);
        }
    }

    private void releaseScanner() {
        try {
            if (mScanner != null && mScanner.isEnabled()) {
                if (mScanner.isReadPending()) {
                    mScanner.cancelRead();
                }

                mScanner.disable();
                mScanner.removeDataListener(this);
                mScanner.removeStatusListener(this);
                Log.d("mERP", "EMDK. Scanner successfully released.");
            }
        } catch (ScannerException e) {
            AnalyticsUtil.shared().logError("EMDK. Unable to release scanner. Status: " + mStatus, e);
        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle.releaseScanner. Status: " + mStatus, e);
        }
        // Cleared even when disabling threw, so later calls see no scanner.
        mScanner = null;
    }

    private void releaseManager() {
        // Set before the null check so a destroy that runs before onOpened still marks the handle
        // released.
        mReleased = true;
        if (mEMDKManager != null) {
            releaseScanner();
            mEMDKManager.release();
            mEMDKManager = null;
            Log.d("mERP", "EMDK. Manager successfully released.");
        }
    }

    public void stopListenScannerAsync() {
        new Thread(this::stopListenScanner).start();
    }

    public void stopListenScanner() {
        if (mReleased) return;
        try {
            if (mScanner == null || !mScanner.isEnabled()) {
                return;
            }


            if (mScanner.isReadPending()) {
                mScanner.cancelRead();
            }

            // Cleared after the cancel, so a following IDLE status can re-arm a hard read; the
            // scanner itself stays enabled.
            mSoftScan = false;
        } catch (ScannerException e) {
            AnalyticsUtil.shared().logError("EMDK. Unable start scanner read. Status: " + mStatus, e);
        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle.startListenScanner. Status: " + mStatus, e);
        }
    }

    public boolean isSoftScan() {
        return mSoftScan;
    }

    /**************************Listener***********************/

    public interface HandleListener {
        /**
         * Receives the text of the first item of each scan.
         */
        void onScan(String code);
    }
}
