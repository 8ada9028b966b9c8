/*
 * Activity base class that picks a Scanner at creation, EMDKScanner when EMDK is supported and a
 * plain Scanner otherwise, and passes its pause, resume and destroy events to it. Scans arrive
 * through onScan and are ignored while a search task exists or isSearchThreadBusy is set.
 * Otherwise they reach handleScannedCode, which subclasses override, on the UI thread.
 */
package com.bririzo.merp.ui.util;

import android.os.AsyncTask;
import android.os.Bundle;

import com.bririzo.merp.emdk.MerpEMDKHandle;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.warehouse.WarehouseBaseActivity;

public abstract class ScannerActivity extends WarehouseBaseActivity implements MerpEMDKHandle.HandleListener {

    private Scanner mScanner;
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    protected boolean isSearchThreadBusy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MerpEMDKProvider.isEMDKSupported()) {
            mScanner = new EMDKScanner(this);
        } else {
            mScanner = new Scanner();
        }
        mScanner.onCreate();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            // Clearing the field matters because onScan accepts new codes only while mSearchTask
            // is null.
            mSearchTask = null;
        }
    }

    protected void handleScannedCode(String scanned) {
    }

    @Override
    public void onScan(String scanned) {
        if (mSearchTask == null && !isSearchThreadBusy) {
            // handleScannedCode always runs on the UI thread, whatever thread delivered the scan.
            runOnUiThread(() -> handleScannedCode(scanned));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScanner.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mScanner.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mScanner.onDestroy();
    }
}
