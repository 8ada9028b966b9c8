/*
 * Serial-number management screen that takes barcodes from an EMDK scanner handle instead of the
 * on-screen scan button. The handle is created in onResume and destroyed in onPause, so scans only
 * arrive while the fragment is resumed. onScan drops a barcode while mSearchTask exists. When the
 * fragment is not busy it searches through runOnUiThread: searchInData in confirm state,
 * searchItems otherwise. While busy it shows a wait snackbar.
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

public class SerialNumbersManagementEMDKFragment extends SerialNumbersManagementFragment implements MerpEMDKHandle.HandleListener{

    /**
     * Non-null only between onResume and onPause.
     */
    private MerpEMDKHandle mEMDKHandle;

    public static SerialNumbersManagementEMDKFragment newInstance(List<ErpId> lotIdList, int inputOption,
                                                            PackOperation operation, float totalQty) {

        SerialNumbersManagementEMDKFragment fragment = new SerialNumbersManagementEMDKFragment();
        Bundle args = new Bundle();
        args.putSerializable("SerialNumbersManagementFragment.ARG_LOT_LIST", (Serializable) lotIdList);
        args.putInt("SerialNumbersManagementFragment.ARG_INPUT_OPTION", inputOption);
        args.putSerializable("SerialNumbersManagementFragment.ARG_OPERATION", operation);
        args.putFloat("SerialNumbersManagementFragment.ARG_TOTAL_QTY", totalQty);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Destroys any leftover handle first so only one is live.
        if(mEMDKHandle != null) {
            mEMDKHandle.destroy();
        }

        mEMDKHandle = new MerpEMDKHandle();
        mEMDKHandle.init(mActivity, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mEMDKHandle != null) {
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }

    @Override
    protected void initSoftScanListener() {
        // The hardware scanner replaces the soft scan button.
        mScanButton.setVisibility(View.GONE);
    }


    @Override
    public void onScan(final String data) {

        if(mSearchTask != null) {
            // skip scanned barcodes while a search is still running
            return;
        }

        if(!isSearchThreadBusy) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isConfirmState) {
                        searchInData(data);
                    } else {
                        searchItems(data);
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
}
