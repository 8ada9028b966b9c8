/*
 * Drives the EMDK scanner through MerpEMDKHandle for either a fragment or an activity. A fresh
 * handle is built on every onResume and destroyed in onPause or onDestroy, so scanning works only
 * while resumed.
 */
package com.bririzo.merp.ui.util;

import com.bririzo.merp.emdk.MerpEMDKHandle;

public class EMDKScanner extends Scanner {

    private MerpEMDKHandle mEMDKHandle;

    EMDKScanner(BaseScannerFragment fragment) {
        super(fragment);
    }

    EMDKScanner(ScannerActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onPause() {
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }

    @Override
    public void onResume() {
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
        }
        mEMDKHandle = new MerpEMDKHandle();

        // The fragment wins when both are set: its activity supplies the context and the fragment
        // receives callbacks.
        if (mFragment != null) {
            mEMDKHandle.init(mFragment.getActivity(), mFragment);
        } else if (mActivity != null) {
            mEMDKHandle.init(mActivity, mActivity);
        }
    }

    @Override
    void launchSoftScan() {
        if (mEMDKHandle != null) {
            // Toggles soft scanning, stopping it if active and starting it otherwise; does nothing
            // while no handle exists.
            if (mEMDKHandle.isSoftScan()) {
                mEMDKHandle.stopListenScannerAsync();
            } else {
                mEMDKHandle.startListenScannerAsync(true);
            }
        }
    }

}
