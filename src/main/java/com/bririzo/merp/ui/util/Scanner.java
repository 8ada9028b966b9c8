/*
 * Gives a scanning screen one set of lifecycle hooks to call on its input source. Every hook here
 * is empty and dispatchKeyEvent passes all keys on, so a subclass overrides only what its device
 * needs.
 */
package com.bririzo.merp.ui.util;

import android.view.KeyEvent;
import android.view.View;

/**
 * Barcode input source of a scanning screen, driven by its lifecycle. This base is the source of a
 * device without a scanner of its own: it listens to nothing, so codes come from the camera (the
 * screen's scan button) only. The device sources extend it.
 */
public class Scanner {

    protected BaseScannerFragment mFragment;
    protected ScannerActivity mActivity;

    /**
     * Package-private, so sources are created only within this package. This form leaves mFragment
     * null.
     */
    Scanner() {
    }

    Scanner(BaseScannerFragment fragment) {
        mFragment = fragment;
    }

    public void onCreate() {
    }

    void onViewCreated(View view) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Returns true when the key was taken as scanner input.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Starts a scan from the screen on sources that can be triggered by software.
     */
    void launchSoftScan() {
    }
}
