package com.symbol.emdk;

import android.content.Context;

/**
 * Stand-in for Zebra's EMDK manager (com.symbol.emdk, served by no registry; on a Zebra device the
 * system provides it). This machine has no EMDK service, so getEMDKManager answers FAILURE and never
 * opens a manager, as the SDK does on a device without the service.
 */
public class EMDKManager {

    public enum FEATURE_TYPE {
        BARCODE
    }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, EMDKResults.EXTENDED_STATUS_CODE.NONE);
    }

    /**
     * Always null here; the library returns the feature's manager, such as a BarcodeManager.
     */
    public Object getInstance(FEATURE_TYPE type) {
        return null;
    }

    public void release() {
    }
}
