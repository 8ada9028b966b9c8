/*
 * Receives barcodes from the Datalogic decode wedge as broadcasts and forwards each to the
 * fragment's onScan. The receiver is registered in onCreate and removed in onDestroy. Pause and
 * resume only toggle a flag, so broadcasts arriving while paused are dropped rather than queued.
 */
package com.bririzo.merp.ui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DatalogicScanner extends Scanner {

    private BroadcastReceiver mBroadcastScanReceiver;
    private static final String INTENT_ACTION = "com.datalogic.decodewedge.decode_action";
    private static final String INTENT_CATEGORY = "com.datalogic.decodewedge.decode_category";
    private static final String EXTRA_BARCODE = "com.datalogic.decode.intentwedge.barcode_string";
    private boolean isPause = false;

    DatalogicScanner(BaseScannerFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreate() {
        mBroadcastScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String barcode = intent.getStringExtra(EXTRA_BARCODE);
                if (barcode != null && !isPause) {
                    mFragment.onScan(barcode);
                }
            }
        };


        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION);
        // A broadcast must carry both this action and this category to match.
        filter.addCategory(INTENT_CATEGORY);
        mFragment.requireActivity().registerReceiver(mBroadcastScanReceiver, filter);
    }

    @Override
    public void onPause() {
        isPause = true;
    }

    @Override
    public void onResume() {
        isPause = false;
    }

    @Override
    public void onDestroy() {
        // Unregisters only while the fragment is still attached, then releases the fragment
        // reference.
        if (mBroadcastScanReceiver != null && mFragment.getActivity() != null) {
            mFragment.getActivity().unregisterReceiver(mBroadcastScanReceiver);
        }
        mFragment = null;
    }
}
