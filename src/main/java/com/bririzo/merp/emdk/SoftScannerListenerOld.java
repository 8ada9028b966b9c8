/*
 * Takes exactly one profile per call, unlike the varargs form.
 */
package com.bririzo.merp.emdk;

import com.bririzo.merp.ui.scan.util.ItemSearchTask;

/**
 * The one-profile form of SoftScannerListener, used by the older scan buttons.
 */
public interface SoftScannerListenerOld {
    void launchSoftScan(ItemSearchTask.SearchProfile profile);
}
