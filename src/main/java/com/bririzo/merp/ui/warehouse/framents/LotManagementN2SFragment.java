/*
 * Lot management screen with two scan inputs and the on-screen scan button hidden.
 * receiveScanResult sends a code to the local lot check, or shows a wait message when the search
 * thread is busy. onScan sends a code straight to searchItems. Both paths drop the code while a
 * search task exists.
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

public class LotManagementN2SFragment extends LotManagementFragment implements MerpEMDKHandle.HandleListener {

    public static LotManagementN2SFragment newInstance(List<ErpId> lotIds,
                                                       int inputOption,
                                                       PackOperation operation) {
        Bundle bundle = new Bundle();
        LotManagementN2SFragment lotManagementFragment = new LotManagementN2SFragment();
        bundle.putSerializable("LotManagementFragment.ARG_LOT_LIST", (Serializable) lotIds);
        bundle.putInt("LotManagementFragment.ARG_INPUT_OPTION", inputOption);
        bundle.putSerializable("LotManagementFragment.ARG_OPERATION", operation);
        lotManagementFragment.setArguments(bundle);
        return lotManagementFragment;
    }

    @Override
    protected void receiveScanResult(String data) {
        if (mSearchTask != null) {
            return;
        }

        if (!isSearchThreadBusy) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isConfirmState) verifyScanLocalLots(data);
                }
            });
        } else {
            Snackbar mSnackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_LONG);
            TextView tv = mSnackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            mSnackbar.show();
        }
    }

    @Override
    protected void initSoftScanListener() {
        mScanButton.setVisibility(View.GONE);
    }

    @Override
    public void onScan(String data) {
        if (mSearchTask != null) {
            return;
        }
        mActivity.runOnUiThread(() -> searchItems(data));
    }
}
