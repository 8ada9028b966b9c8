/*
 * Drives a shipping panel for one stock picking. Three input views inside the given view open
 * either a record picker or a number dialog. Each chosen value is written to the picking's server
 * record as a single-field update. After every successful write, refreshPicking reloads the
 * picking and replaces mPicking with the fresh copy. It also hands that copy to
 * StockPickingDetailsActivity when that activity is the host, and calls updateFields to redraw the
 * texts. mPicking is the shared state: every request reads its id, and confirm checks it before
 * letting the caller go on.
 */
package com.bririzo.merp.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.model.StockPicking;

import java.util.Collections;

public class AstirHelper {

    private EditText mFreightServiceView;
    private EditText mPackageView;
    private EditText mQtyPackageView;
    private FrameLayout freightServiceLayout;
    private FrameLayout packageLayout;
    private FrameLayout qtyPackageLayout;

    private AppCompatActivity mActivity;

    /**
     * Current picking; swapped for the reloaded copy after each successful refresh, and read by
     * updateFields, confirm and every update request.
     */
    private StockPicking mPicking;

    private TextInputLayout textInputLayout;

    private View view;

    /**
     * initView runs at once, so the given view must already hold the panel's child views; a
     * missing text input layout would throw when its hint is set.
     */
    public AstirHelper(View view, AppCompatActivity activity, StockPicking picking) {
        this.view = view;
        mActivity = activity;
        mPicking = picking;
        initView();
    }

    private void initView() {
        freightServiceLayout = (FrameLayout) view.findViewById(R.id.freight_service_layout);
        packageLayout = (FrameLayout) view.findViewById(R.id.package_layout);
        qtyPackageLayout = (FrameLayout) view.findViewById(R.id.qty_package_layout);
        mFreightServiceView = (EditText) view.findViewById(R.id.freight_service_view);
        mPackageView = (EditText) view.findViewById(R.id.package_view);
        mQtyPackageView = (EditText) view.findViewById(R.id.qty_view);
        textInputLayout = (TextInputLayout) view.findViewById(R.id.package_input_view);
        // This hint is overwritten by updateFields a few steps later, which chooses it by whether
        // a package is set.
        textInputLayout.setHint(mActivity.getString(R.string.package_qty));
        mFreightServiceView.setOnClickListener(view -> setFreightService());
        mPackageView.setOnClickListener(view -> setPackageList());
        mQtyPackageView.setOnClickListener(view -> dialogSetQty());
        // Fills the texts from the picking passed to the constructor, before any server round
        // trip.
        updateFields();
    }

    /**
     * Reuses the lot dialog layout with its name field hidden, so only the quantity box shows,
     * prefilled with the picking's current package quantity.
     */
    public void dialogSetQty() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_lot_dialog, null);
        builder.setView(dialogView);
        final EditText lotView = (EditText) dialogView.findViewById(R.id.lot_name_text_view);
        lotView.setVisibility(View.GONE);
        final EditText quantityView = (EditText) dialogView.findViewById(R.id.lot_quantity_text_view);
        quantityView.setText("");
        quantityView.setSelectAllOnFocus(true);
        quantityView.setText(String.valueOf(mPicking.getPackageQty()));
        quantityView.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setTitle(mActivity.getString(R.string.label_set_qty));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Only a whole number above zero is sent: "3" calls applyPackageQty(3), while
                    // empty text or "0" shows the correct-data toast. Text Integer.valueOf cannot
                    // parse, such as a number beyond the int range, throws and lands in the same
                    // toast through the catch.
                    if (quantityView.getText().length() > 0 &&
                            Integer.valueOf(quantityView.getText().toString()) > 0) {
                        applyPackageQty(Integer.valueOf(quantityView.getText().toString()));
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.correct_data), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.correct_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        // Turning off back-key and outside-touch cancelling leaves the two buttons as the only way
        // to close the dialog.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(alertDialog);
    }

    /**
     * Opens a single-choice picker over the shipping-service model; the id of the record the user
     * picks is saved on the picking.
     */
    private void setFreightService() {
        ModelPickerDialogFragment pickerDialogFragment =
                ModelPickerDialogFragment.newInstance("starshipit.shipping");
        pickerDialogFragment.setSinglePickerListener(record -> applyFreightService(record.getId()));
        pickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Same flow as setFreightService, but for the package model, and the picked id goes to
     * applyPackage.
     */
    private void setPackageList() {
        ModelPickerDialogFragment pickerDialogFragment =
                ModelPickerDialogFragment.newInstance("starshipit.package");
        pickerDialogFragment.setSinglePickerListener(record -> applyPackage(record.getId()));
        pickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Sends a one-field record tied to the picking's id, so no other picking values take part in
     * the update. Progress is hidden on success before refreshPicking opens its own dialog, and
     * again in onFinish so a failed request also closes it.
     */
    private void applyFreightService(ErpId id) {
        ErpRecord record = new ErpRecord();
        record.put("starshipit_shipping_id", id);
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mPicking.getId(), "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        DialogUtil.hideDialog(progressDialog);
                        refreshPicking();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                }, true);
    }

    /**
     * Same request shape as applyFreightService, writing the package id field instead.
     */
    private void applyPackage(ErpId id) {
        ErpRecord record = new ErpRecord();
        record.put("starshipit_package_id", id);
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mPicking.getId(), "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        DialogUtil.hideDialog(progressDialog);
                        refreshPicking();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                }, true);
    }

    /**
     * Same request shape again, writing the quantity that dialogSetQty has already checked to be
     * above zero.
     */
    private void applyPackageQty(int qty) {
        ErpRecord record = new ErpRecord();
        record.put("starshipit_package_qty", qty);
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mPicking.getId(), "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse erpBooleanResponse) {
                        DialogUtil.hideDialog(progressDialog);
                        refreshPicking();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                }, true
        );
    }

    /**
     * Reloads only this picking's id, with the field list StockPicking asks for, and takes the
     * first row of the result as the fresh record.
     */
    private void refreshPicking() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        dataService.loadModelData("stock.picking", Collections.singleton(mPicking.getId()),
                StockPicking.fields(StockPicking.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        DialogUtil.hideDialog(progress);
                        ErpRecord data = result.getResult().get(0);
                        StockPicking newPicking = new StockPicking(data);
                        // The previous picking object also receives the reloaded package quantity
                        // before the field switches to the new object, so code still holding the
                        // old reference sees the updated quantity.
                        mPicking.put("starshipit_package_qty", newPicking.getPackageQty());
                        mPicking = newPicking;
                        // When the host is the details screen, it gets the new object so it works
                        // from the reloaded values too.
                        if (mActivity instanceof StockPickingDetailsActivity) {
                            ((StockPickingDetailsActivity) mActivity).setPicking(mPicking);
                        }
                        updateFields();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progress);
                    }
                });
    }

    /**
     * Shipping is checked before package, so with both missing only the freight-service toast
     * shows. The callback runs synchronously, and only when both ids are set.
     */
    public void confirm(Runnable callback) {
        if (mPicking.getShippingId() == null) {
            Toast.makeText(mActivity, mActivity.getString(R.string.set_freight_service), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mPicking.getPackageId() == null) {
            Toast.makeText(mActivity, mActivity.getString(R.string.set_package), Toast.LENGTH_SHORT).show();
            return;
        }
        callback.run();

    }

    /**
     * Freight text is cleared when no shipping is set. Package text is written only when a package
     * exists. The input hint uses the package_qty string when a package is set and the get_package
     * string otherwise.
     */
    private void updateFields() {
        ErpIdPair packageId = mPicking.getPackageId();
        ErpIdPair shippingId = mPicking.getShippingId();
        if (shippingId != null) {
            mFreightServiceView.setText(shippingId.getValue());
        } else {
            mFreightServiceView.setText("");
        }
        if (packageId != null) {
            mPackageView.setText(packageId.getValue());
            textInputLayout.setHint(mActivity.getString(R.string.package_qty));
        } else {
            textInputLayout.setHint(mActivity.getString(R.string.get_package));
        }
        // A quantity of 0 leaves the quantity box untouched, so zero is never written into it.
        if (mPicking.getPackageQty() != 0) {
            mQtyPackageView.setText(String.valueOf(mPicking.getPackageQty()));
        }
    }

}
