/*
 * Lot management screen that takes barcodes from an EMDK handle, with the on-screen scan button
 * hidden. The handle is created in onResume and destroyed in onPause, so scans arrive only while
 * the screen is in the foreground. Each scan goes to the local lot check, unless a search task
 * exists or the search thread is busy.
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

public class LotManagementEMDKFragment extends LotManagementFragment implements MerpEMDKHandle.HandleListener {


    /**
     * Uses the same argument keys as the other lot management variants. lotIds must be a
     * Serializable List, or the cast throws ClassCastException.
     */
    public static LotManagementEMDKFragment newInstance(List<ErpId> lotIds,
                                                    int inputOption,
                                                    PackOperation operation) {
        Bundle bundle = new Bundle();
        LotManagementEMDKFragment lotManagementFragment = new LotManagementEMDKFragment();
        bundle.putSerializable("LotManagementFragment.ARG_LOT_LIST", (Serializable) lotIds);
        bundle.putInt("LotManagementFragment.ARG_INPUT_OPTION", inputOption);
        bundle.putSerializable("LotManagementFragment.ARG_OPERATION", operation);
        lotManagementFragment.setArguments(bundle);
        return lotManagementFragment;
    }

    private MerpEMDKHandle mEMDKHandle;

    @Override
    public void onResume() {
        super.onResume();
        // Any handle left over is destroyed first, so only one handle is ever live.
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
        }
        mEMDKHandle = new MerpEMDKHandle();
        mEMDKHandle.init(mActivity, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }

    @Override
    protected void initSoftScanListener() {
        mScanButton.setVisibility(View.GONE);
    }

    @Override
    public void onScan(String data) {
        // A scan that arrives while a search task exists is dropped without notice.
        if (mSearchTask != null) {
            return;
        }

        if (!isSearchThreadBusy) {
            // runOnUiThread makes the check run on the main thread, whichever thread delivers the
            // scan. The check is skipped while isConfirmState is set.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isConfirmState) verifyScanLocalLots(data);
                }
            });
        } else {
            // When the search thread is busy, the user is told to wait instead, and the scan is
            // lost.
            Snackbar mSnackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_LONG);
            TextView tv = mSnackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            mSnackbar.show();
        }
    }
}
