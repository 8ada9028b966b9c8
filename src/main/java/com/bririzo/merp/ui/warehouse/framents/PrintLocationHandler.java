/*
 * Response handler that, once a record is created, calls HandlingUnitsFragment.print with that
 * record's id and the progress dialog. On either failure callback it hides the dialog instead.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;

import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;

import org.apache.http.Header;

class PrintLocationHandler  extends JsonResponseHandler<ErpNewRecordResponse> {

    /**
     * The fragment whose print method runs on success.
     */
    final HandlingUnitsFragment fragment;
    /**
     * The record whose id is printed on success.
     */
    final ErpRecord record;
    final ProgressDialog dialog;

    PrintLocationHandler(HandlingUnitsFragment fragment, ErpRecord record, ProgressDialog dialog) {
        this.fragment = fragment;
        this.record = record;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ErpNewRecordResponse response) {
        // Passes the dialog on to print rather than hiding it here.
        fragment.print(record.getId(), dialog);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Transport failure and server-reported failure both just hide the dialog.
        DialogUtil.hideDialog(dialog);
    }

    @Override
    public void onFail(ErpBaseResponse response) {
        DialogUtil.hideDialog(dialog);
    }
}
