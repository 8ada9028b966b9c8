/*
 * Lets the user type or scan a new barcode for one product template and saves it to the ERP
 * server. newInstance puts the template id into the fragment arguments, and onCreate reads it
 * back. The Update button runs updateBarcode, which sends the change through updateModel while a
 * progress dialog is shown. When the request succeeds, the callback is told; once the request
 * finishes, the progress dialog is hidden and the fragment dismisses itself.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.ValueHelper;

public class ChangeBarcodeDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Bundle key for the template id; newInstance and onCreate must use the same key for the id to
     * come back.
     */
    private static final String PRODUCT_TMP_ID = "product_id";

    /**
     * Set through setCallback. onSuccess calls it without a null check, so it must be set before
     * an update can succeed.
     */
    private CalbackListener listener;
    private EditText editTextBarcode;

    private ErpId productTmpId;

    /**
     * The id travels in the arguments bundle rather than a field, so onCreate can restore it when
     * the fragment is recreated.
     */
    public static ChangeBarcodeDialogFragment newInstance(ErpId id) {
        ChangeBarcodeDialogFragment fragment = new ChangeBarcodeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(PRODUCT_TMP_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog title bar; requestFeature has to run before the window content is
        // built, which is why it comes before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_change_barcode, container, false);
        editTextBarcode = view.findViewById(R.id.editTextBarcode);
        Button buttonCancel = view.findViewById(R.id.cancelButton);
        Button buttonUpdate = view.findViewById(R.id.updateButton);

        buttonCancel.setOnClickListener(this);
        buttonUpdate.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments productTmpId stays null and is sent as null to updateModel.
        if (getArguments() != null) {
            this.productTmpId = (ErpId) getArguments().getSerializable(PRODUCT_TMP_ID);
        }
    }

    public void setCallback(CalbackListener listener) {
        this.listener = listener;
    }

    public void onScan(String result) {
        // Scans that arrive before the view exists or after the fragment leaves its activity are
        // ignored.
        if (getActivity() == null || editTextBarcode == null) return;
        editTextBarcode.setText("");
        editTextBarcode.setText(result);
    }

    private void updateBarcode() {
        // Blank input only shows a toast and sends nothing, so the dialog stays open.
        if (ValueHelper.isEmpty(editTextBarcode.getText())) {
            Toast.makeText(getActivity(), getString(R.string.correct_data), Toast.LENGTH_SHORT).show();
            return;
        }

        final String barcode = editTextBarcode.getText().toString();

        // The record holds only the barcode field, so only that field of the template is written.
        ErpRecord rec = new ErpRecord();
        rec.put("barcode", barcode);

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.label_update_item, getActivity());
        ErpService.getInstance() .getDataService()
                .updateModel(rec, productTmpId, "product.template",
                        new JsonResponseHandler<ErpBooleanResponse>() {
                            @Override public void onSuccess(ErpBooleanResponse response) {
                                listener.onUpdateProduct();
                            }

                            @Override
                            public void onFinish() {
                                DialogUtil.hideDialog(dialog);
                                ChangeBarcodeDialogFragment.this.dismiss();
                            }
                        });
    }

    @Override
    public void onClick(View view) {
        switch ((view.getId())) {
            case R.id.cancelButton:
                dismiss();
                break;
            case R.id.updateButton:
                updateBarcode();
                break;
        }
    }

    interface CalbackListener {
        void onUpdateProduct();
    }
}
