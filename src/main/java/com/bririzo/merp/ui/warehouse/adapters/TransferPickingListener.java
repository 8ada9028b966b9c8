/*
 * Receives card taps and chosen action codes from list adapters.
 */
package com.bririzo.merp.ui.warehouse.adapters;

public interface TransferPickingListener<D> {
    void onItemClick(D item, boolean byImageClick);
    void onPerformAction(D item, int action);
}
