/*
 * Adds an EMDK scanner handle to the operations screen, created in onResume and destroyed in
 * onPause. Each scan is handed to handleScannedCode on the UI thread.
 */
package com.bririzo.merp.ui.warehouse;

import com.bririzo.merp.emdk.MerpEMDKHandle;

/**
 * The operations screen driven by the EMDK hardware scanner. The scanner is held only while the
 * screen is in the foreground.
 */
public class WarehouseOperationsEMDKActivity extends WarehouseOperationsActivity implements MerpEMDKHandle.HandleListener {

    private MerpEMDKHandle mEMDKHandle;

    @Override
    public void onResume() {
        super.onResume();
        // Any leftover handle is destroyed first, so two handles are never open at the same time.
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
        }
        mEMDKHandle = new MerpEMDKHandle();
        mEMDKHandle.init(this, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }

    /**
     * Scans may arrive off the UI thread.
     */
    @Override
    public void onScan(String code) {
        runOnUiThread(() -> handleScannedCode(code));
    }
}
