/*
 * Serial-number management screen where barcodes arrive through receiveScanResult, and EMDK onScan
 * callbacks are forwarded into it. Both paths drop a barcode while mSearchTask exists. When the
 * fragment is not busy the barcode is searched on the UI thread, in existing data during confirm
 * state or as new items otherwise. When busy a wait snackbar appears. Unlike the EMDK variant,
 * this class creates no scanner handle of its own.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKHandle;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.PackOperation;

import java.io.Serializable;
import java.util.List;

public class SerialNumbersManagementN2SFragment extends SerialNumbersManagementFragment implements MerpEMDKHandle.HandleListener {

    public static SerialNumbersManagementN2SFragment newInstance(List<ErpId> lotIdList, int inputOption,
                                                              PackOperation operation, float totalQty) {
        SerialNumbersManagementN2SFragment fragment = new SerialNumbersManagementN2SFragment();
        Bundle args = new Bundle();
        args.putSerializable("SerialNumbersManagementFragment.ARG_LOT_LIST", (Serializable) lotIdList);
        args.putInt("SerialNumbersManagementFragment.ARG_INPUT_OPTION", inputOption);
        args.putSerializable("SerialNumbersManagementFragment.ARG_OPERATION", operation);
        args.putFloat("SerialNumbersManagementFragment.ARG_TOTAL_QTY", totalQty);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void receiveScanResult(final String barcode) {

        if(mSearchTask != null) {
            // skip scanned barcodes while a search is still running
            return;
        }

        if(!isSearchThreadBusy) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isConfirmState) {
                        searchInData(barcode);
                    } else {
                        searchItems(barcode);
                    }
                }
            });
        } else {
            // Forces white snackbar text.
            Snackbar snackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete,
                    Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    @Override
    protected void initSoftScanListener() {
        // Hides the on-screen scan button; scans come only from the scanner callbacks.
        mScanButton.setVisibility(View.GONE);
    }

    /**
     * Follows the same rules as receiveScanResult, including the busy check and confirm state.
     */
    @Override
    public void onScan(final String data) {

        if(mSearchTask != null) {
            // skip scanned barcodes while a search is still running
            return;
        }

        // The same mSearchTask check runs again inside receiveScanResult, so passing this one
        // changes nothing.
        receiveScanResult(data);
    }

}
