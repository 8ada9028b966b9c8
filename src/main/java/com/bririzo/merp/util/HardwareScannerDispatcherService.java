/*
 * Forwards hardware barcode scans as broadcasts: on creation the service registers itself with
 * ScannerManager when DeviceUtil reports the scanner enabled, and each scan result is decoded to
 * text and sent in a BROADCAST_ACTION intent under EXTRA_SCAN_RESULT. onDestroy removes the
 * listener again.
 */
package com.bririzo.merp.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bririzo.merp.enterprise.DeviceUtil;
import com.zltd.industry.ScannerManager;

public class HardwareScannerDispatcherService extends Service implements ScannerManager.IScannerStatusListener {
    /**
     * Receivers filter on this action and read the scanned text from EXTRA_SCAN_RESULT.
     */
    public static final String BROADCAST_ACTION = "com.bririzo.merp.util.action.receive_scan";
    public static final String EXTRA_SCAN_RESULT = "com.bririzo.merp.util.extra.SCAN_RESULT";
    private static final String EXTRA_PARAM2 = "com.bririzo.merp.util.extra.PARAM2";

    /**
     * Stays null when the scanner is not enabled; onDestroy checks it before unregistering.
     */
    private ScannerManager mScannerManager = null;

    public HardwareScannerDispatcherService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(DeviceUtil.isN2ScannerEnabled()) {
            mScannerManager = ScannerManager.getInstance();
            mScannerManager.addScannerStatusListener(this);
        } else {
            sendError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mScannerManager != null) {
            mScannerManager.removeScannerStatusListener(this);
        }
    }

    private void sendError() {

    }

    private void handleActionSend(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onScannerStatusChanage(int i) {

    }

    @Override
    public void onScannerResultChanage(byte[] bytes) {
        // The bytes are decoded with the platform default charset.
        String result = new String(bytes);

        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(EXTRA_SCAN_RESULT, result);
        sendBroadcast(intent);
    }
}
