/*
 * Lets a user pick a source location and a destination location, by scan or by manual search, and
 * transfer a handling unit between them on the ERP server. Both picks are held in fields: the
 * apply methods set them, updateScreen turns them into button titles and enabled states, and
 * onCancel clears them. In this code the destination and move buttons are enabled only by
 * updateScreen, and only once the source is a handling unit. So a transfer needs a handling-unit
 * source first, then a destination. A successful transfer creates a handling.unit.transfer record
 * and then resets the screen to empty.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;

import java.util.Collections;

public class HandlingUnitsFragment extends BaseScannerFragment {

    /**
     * Data service from the ErpService singleton; both the transfer (createModel) and print
     * (callButton) requests go through it.
     */
    private ErpDataService mService;
    /**
     * Current destination pick; null means none yet, and onCancel sets it back to null after a
     * transfer.
     */
    private StockLocation mDestLocation;
    /**
     * Current source pick; null means none, which also makes onScan search with the source
     * profile.
     */
    private StockLocation mSrcLocation;

    private ScanButtonLocationView mSrcLocationBtn;
    private ScanButtonLocationView mDestLocButton;

    private Button mMoveBtn;
    private Button mPrintBtn;

    /**
     * Presses of the print button so far in this fragment instance; onClickPrintButton picks its
     * message from it and then increments it.
     */
    private int count;
    /**
     * Last toast from the print button, kept so the next press can cancel it and messages don't
     * queue up.
     */
    private Toast toast;

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate, which runs before onCreateView, so the service is set before any
        // click handler can fire.
        mService = ErpService.getInstance().getDataService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_handling_units, container, false);

        initButtons(view);

        return view;
    }

    private void initButtons(View view) {
        mMoveBtn = view.findViewById(R.id.move_btn);
        mMoveBtn.setOnClickListener(view1 ->  onClickMoveButton());

        mPrintBtn = view.findViewById(R.id.print_btn);
        mPrintBtn.setOnClickListener(view1 -> onClickPrintButton());

        // Manual search on either location button feeds the same apply methods that scan results
        // use, so both paths update the screen the same way.
        mSrcLocationBtn = view.findViewById(R.id.btn_source_location);
        mSrcLocationBtn.setSearchProfile(mSourceProfile);
        mSrcLocationBtn.setManualSearchListener(this::applySrcLocation);
        mSrcLocationBtn.setSoftListener(this);
        mSrcLocationBtn.setVisibilityPackage(false);

        mDestLocButton = view.findViewById(R.id.btn_destination_location);
        mDestLocButton.setSearchProfile(mDestinationProfile);
        mDestLocButton.setManualSearchListener(this::applyDestLocation);
        mDestLocButton.setSoftListener(this);
        // Destination starts disabled, so no destination can be chosen before a handling-unit
        // source enables it in updateScreen.
        mDestLocButton.setEnabled(false);
        mDestLocButton.setVisibilityPackage(false);
    }

    /**
     * Needs both mSrcLocation and mDestLocation to be non-null, since their ids are read directly;
     * updateScreen enables the move button only when both are set.
     */
    private void onClickMoveButton() {
        // The progress dialog stays up for the whole request and is hidden in onFinish.
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_check_settings, mActivity);
        ErpRecord record = new ErpRecord();
        record.put("handling_unit_location_id", mSrcLocation.getId());
        record.put("dest_location_id" ,mDestLocation.getId());
        mService.createModel(record, "handling.unit.transfer", null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                // Clears both picks after the transfer succeeds, so the next scan starts again
                // with a source.
                HandlingUnitsFragment.this.onCancel();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    private void onClickPrintButton() {
        if (toast != null) {
            toast.cancel();
        }
        // Example: at count 10, delta is 990, so the message reads "available after 990 clicks";
        // from count 1000 on, the last branch is used.
        int delta = 1000 - count;
        if(count<=2){
            toast = Toast.makeText(mActivity, "It's not supported", Toast.LENGTH_SHORT);
        } else if(count<4){
            toast = Toast.makeText(mActivity, "It's not supported yet", Toast.LENGTH_SHORT);
        } else if(count<6){
            toast = Toast.makeText(mActivity, "Still no", Toast.LENGTH_SHORT);
        } else if(count<1000){
            toast = Toast.makeText(mActivity, "This function will be available after "+delta+" clicks", Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(mActivity, "Ok, you are win but it still not supported ", Toast.LENGTH_SHORT);
        }
        toast.show();
        count++;
    }

    /**
     * Asks the server to run the print_location button of handling.unit.location for the single
     * given id.
     */
    final void print(ErpId id, ProgressDialog dialog) {
        mService.callButton("handling.unit.location", Collections.singleton(id), "print_location", null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {

                    }
                });
    }

    private void applySrcLocation(ErpRecord record) {
        // Each pick replaces the previous one and redraws the screen; the record is wrapped in a
        // StockLocation.
        this.mSrcLocation = new StockLocation(record);
        updateScreen();
    }

    private void applyDestLocation(ErpRecord record) {
        this.mDestLocation = new StockLocation(record);
        updateScreen();
    }

    /**
     * Rebuilds the button titles from the current picks; a null pick resets its button. The
     * enabled states depend on whether the source is a handling unit.
     */
    private void updateScreen() {
        if(mSrcLocation != null) {
            mSrcLocationBtn.setTitle(mSrcLocation.getDisplayName());
        } else mSrcLocationBtn.reset();
        if(mDestLocation != null) {
            mDestLocButton.setTitle(mDestLocation.getDisplayName());
        } else mDestLocButton.reset();
        // With a handling-unit source, the source button is locked and the destination button
        // opened; move becomes possible only once a destination is also set.
        if(mSrcLocation != null && mSrcLocation.isHandlingUnit()) {
            mSrcLocationBtn.setEnabled(false);
            mPrintBtn.setEnabled(false);
            mDestLocButton.setEnabled(true);
            if(mDestLocation != null) {
                mMoveBtn.setEnabled(true);
            } else mMoveBtn.setEnabled(false);

            mPrintBtn.setEnabled(true);
            mPrintBtn.setText("Reprint");

        }
        else {
            // Without a handling-unit source, no destination can be picked and the print button
            // keeps its normal label.
            mDestLocButton.setEnabled(false);
            mPrintBtn.setText(R.string.toolbar_group_print);
            mPrintBtn.setEnabled(true);
        }
    }

    /**
     * Returns to the initial state: both picks null, both location buttons reset, and move, print
     * and destination disabled.
     */
    private void onCancel(){
        mSrcLocation = null;
        mDestLocation = null;
        mSrcLocationBtn.reset();
        mDestLocButton.reset();
        mMoveBtn.setEnabled(false);
        mPrintBtn.setEnabled(false);
        mDestLocButton.setEnabled(false);
    }

    @Override
    public void onScan(String barcode) {
        // Chooses the profile for the next lookup. With no source it searches sources. Once a
        // handling-unit source has enabled the destination button, it searches destinations.
        // Otherwise it searches sources again, so the current source is replaced.
        if (mSrcLocation == null) {
            setSearchProfile(mSourceProfile);
        } else if (mDestLocButton.isEnabled()) {
            setSearchProfile(mDestinationProfile);
        } else  {
            setSearchProfile(mSourceProfile);
        }

        // The profile is set above before the superclass handles the barcode.
        super.onScan(barcode);
    }

    @Override
    protected void processScanResult(String barcode, int profileId, ErpRecord record) {
        // A barcode with no matching record shows a toast naming the barcode and leaves both picks
        // unchanged.
        if (record == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return;
        }
        // 11 is the source location profile, 12 the destination profile
        switch (profileId) {
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applySrcLocation(record);
                break;
            case REQUEST_CODE_SCAN_DEST_LOCATION:
                applyDestLocation(record);
                break;
        }
    }
}
