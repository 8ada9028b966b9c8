/*
 * Drives two picking buttons through ErpService. assignPackOperation calls action_assign on the
 * picking. setNumberOfPackages opens DialogUtil's packages dialog, whose choices may first write
 * the number with savePackages and then hand off to validate. Each path ends in the caller's
 * onDone, run only after the server calls succeed, and savePackages keeps the local StockPicking
 * in step with what was written.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.StockPicking;

import java.util.Collections;

/**
 * The reserve and Redjepakketje buttons of the picking screens: reserving a picking, and
 * validating it for the Redjepakketje delivery after asking for its number of packages.
 */
public class SantKamHelper {

    private final Activity mActivity;
    private final StockPicking mPicking;

    public SantKamHelper(Activity activity, StockPicking picking) {
        mActivity = activity;
        mPicking = picking;
    }

    /**
     * Asks for the number of packages. Validate stores a changed number and then validates the
     * picking for Redjepakketje; Save only stores the number. onDone runs after either.
     */
    public void setNumberOfPackages(Runnable onDone) {
        // The first choice validates without writing, the second writes the number and validates
        // from its success, and the third only writes; in each, onDone is passed along rather than
        // run here.
        DialogUtil.setNumberOfPackages(mActivity, mPicking,
                () -> validate(onDone),
                packages -> savePackages(packages, () -> validate(onDone)),
                packages -> savePackages(packages, onDone));
    }

    /**
     * Reserves the picking's products (action_assign), then runs onDone.
     */
    public void assignPackOperation(Runnable onDone) {
        // The picking id goes in a one-element list; onDone is reachable only from onSuccess, so
        // it does not run when the call fails.
        ErpService.getInstance().getDataService().callButton(StockPicking.MODEL,
                Collections.singletonList(mPicking.getId()), "action_assign", null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onDone.run();
                    }
                });
    }

    private void savePackages(int packages, Runnable onSaved) {
        // The record holds only the package count, so updateModel writes that one field.
        ErpRecord record = new ErpRecord();
        record.put(StockPicking.FIELD_NUMBER_OF_PACKAGES, packages);
        // Shown before the request and hidden in onFinish.
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mPicking.getId(), StockPicking.MODEL,
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        // The local picking changes only after the server has accepted the value.
                        mPicking.put(StockPicking.FIELD_NUMBER_OF_PACKAGES, packages);
                        onSaved.run();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                });
    }

    private void validate(Runnable onDone) {
        ErpService.getInstance().getDataService().redjePackket(mActivity, mPicking.getId(), onDone);
    }
}
