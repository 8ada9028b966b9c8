/*
 * Connects two device scanners to a fragment's onScan callback, driven by the fragment's lifecycle
 * calls. onCreate registers a receiver for results forwarded by HardwareScannerDispatcherService
 * when the N2 scanner is enabled, and creates a ScanDevice when the SKU scanner is enabled.
 * onResume registers a second receiver for the SKU device's broadcasts, and onPause stops the
 * device and unregisters that receiver. The isPause flag is shared with the first receiver so that
 * N2 results arriving while paused are dropped.
 */
package com.bririzo.merp.ui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;

import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.util.HardwareScannerDispatcherService;

public class N2SScanner extends Scanner {
    private static final String SCAN_ACTION = "scan.rcv.message";

    private ScanDevice mScanDevice;
    private BroadcastReceiver mHardwareScanReceiver;
    private BroadcastReceiver mSKUScannerReceiver;
    private boolean isPause = false;

    N2SScanner(BaseScannerFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreate() {
        if (DeviceUtil.isN2ScannerEnabled()) {
            mHardwareScanReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String scanned = intent.getStringExtra("com.bririzo.merp.util.extra.SCAN_RESULT");
                    // Broadcasts without the result extra are ignored, as are results that arrive
                    // between onPause and onResume.
                    if (scanned != null && !isPause) {
                        mFragment.onScan(scanned);
                    }
                }
            };
            IntentFilter scanActionFilter = new IntentFilter("com.bririzo.merp.util.action.receive_scan");
            mFragment.getActivity().registerReceiver(mHardwareScanReceiver, scanActionFilter);
            // The dispatcher turns the N2 scanner's results into these broadcasts.
            mFragment.getActivity().startService(new Intent(mFragment.getActivity(), HardwareScannerDispatcherService.class));
        }

        if (DeviceUtil.isSKUScannerEnabled()) {
            mScanDevice = new ScanDevice();
        }
    }

    @Override
    public void onPause() {
        isPause = true;

        if (mScanDevice != null) {
            mScanDevice.stopScan();
        }
        if (mSKUScannerReceiver != null) {
            mFragment.getActivity().unregisterReceiver(mSKUScannerReceiver);
        }
    }

    @Override
    public void onResume() {
        isPause = false;

        if (mScanDevice != null) {
            // The SKU receiver is only registered for activities whose lowercased canonical class
            // name contains "warehouse"; elsewhere the device is created but never listened to.
            if (!mFragment.getActivity().getClass().getCanonicalName().toLowerCase().contains("warehouse")) {
                return;
            }

            mSKUScannerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    byte[] bytes = intent.getByteArrayExtra("barocode");
                    int length = intent.getIntExtra("length", 0);
                    // These bounds keep the String constructor from throwing: for example, a
                    // length of 12 with 10 bytes is dropped, and a missing length defaults to 0,
                    // which gives an empty code.
                    if (bytes == null || length < 0 || length > bytes.length) {
                        return;
                    }
                    String barCode = new String(bytes, 0, length);
                    // The device is stopped after every decoded code, before the fragment handles
                    // it.
                    mScanDevice.stopScan();
                    mFragment.onScan(barCode);
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(SCAN_ACTION);
            mFragment.getActivity().registerReceiver(mSKUScannerReceiver, filter);

            mScanDevice.getOutScanMode();
        }
    }

    @Override
    public void onDestroy() {
        if (mHardwareScanReceiver != null) {
            mFragment.getActivity().unregisterReceiver(mHardwareScanReceiver);
        }
        // This must come after unregistering, which still needs mFragment to reach the activity.
        mFragment = null;
    }
}
