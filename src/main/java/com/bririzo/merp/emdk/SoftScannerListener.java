/*
 * Implemented by the host that owns the scanner. Because of the varargs, a screen may pass several
 * profiles or none.
 */
package com.bririzo.merp.emdk;

import com.bririzo.merp.ui.scan.util.ItemSearchTask;

/**
 * Starts a scan from the screen (a scan button) instead of the hardware trigger; the next code is
 * searched with the given profiles.
 */
public interface SoftScannerListener {
    void launchSoftScan(ItemSearchTask.SearchProfile... profiles);
}
