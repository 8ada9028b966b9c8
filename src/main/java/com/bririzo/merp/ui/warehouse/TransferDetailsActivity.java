/*
 * Edits the partners and source document of an external transfer and hands them back to the
 * caller. newInstance packs the warehouse, any earlier details and the receipt flag. onCreate
 * shows either the receipt group or the dispatch group, prefills all five partners and the source
 * document, and wires each partner field to a picker and a clear button. Apply builds the result
 * from the fields and finishes; leaving any other way keeps the default result, RESULT_CANCELED.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.databinding.ActivityTransferDetailsBinding;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.TransferDetailsSolnet;

/**
 * The partners and source document an external transfer is made with: owner and supplier for a
 * receipt, department, job and employee for a dispatch. Apply returns them under
 * TRANSFER_DETAILS_EXTRA.
 */
public class TransferDetailsActivity extends ErpBaseUserActivity {

    /**
     * Used both for the details passed in and for the ones returned, so a caller can feed a result
     * back into newInstance.
     */
    public static final String TRANSFER_DETAILS_EXTRA = "TransferDetailsActivity.TRANSFER_DETAILS_EXTRA";
    private static final String EXTRA_WAREHOUSE = "TransferDetailsActivity.EXTRA_WAREHOUSE";
    private static final String EXTRA_IS_RECEIPT = "TransferDetailsActivity.EXTRA_IS_RECEIPT";

    private ActivityTransferDetailsBinding binding;
    /**
     * Decides which group is shown and which group apply returns.
     */
    private boolean isReceipt;
    /**
     * The five partners are kept for both groups, but only those of the shown group ever leave
     * this screen; the others are dropped on apply, even if they were loaded from the details.
     */
    private Customer mOwner;
    private Customer mSupplier;
    private Customer mDepartment;
    private Customer mJob;
    private Customer mEmployee;

    /**
     * details may be null; given, it fills the form.
     */
    public static Intent newInstance(Context context, ErpIdPair warehouse, TransferDetailsSolnet details, boolean isReceipt) {
        Intent intent = new Intent(context, TransferDetailsActivity.class);
        intent.putExtra(EXTRA_WAREHOUSE, warehouse);
        intent.putExtra(TRANSFER_DETAILS_EXTRA, details);
        intent.putExtra(EXTRA_IS_RECEIPT, isReceipt);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTransferDetailsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ErpIdPair warehouse = (ErpIdPair) getIntent().getSerializableExtra(EXTRA_WAREHOUSE);
        TransferDetailsSolnet details = (TransferDetailsSolnet) getIntent().getSerializableExtra(TRANSFER_DETAILS_EXTRA);
        isReceipt = getIntent().getBooleanExtra(EXTRA_IS_RECEIPT, false);
        // Without a warehouse, the title is left as it is.
        if (warehouse != null) {
            setTitle(warehouse.getValue());
        }

        binding.receiptsLayoutId.setVisibility(isReceipt ? View.VISIBLE : View.GONE);
        binding.dispatchesLayoutId.setVisibility(isReceipt ? View.GONE : View.VISIBLE);

        // All five partners are copied whatever the form, so the hidden group's values are only
        // held, not edited.
        if (details != null) {
            mOwner = details.getOwner();
            mSupplier = details.getSupplier();
            mDepartment = details.getDepartment();
            mJob = details.getJob();
            mEmployee = details.getEmployee();
            binding.sourceDocId.setText(details.getSrcDoc());
        }
        // Each setter writes back to its own field, which is how the picker and clear callbacks
        // update the activity's state from one shared method.
        initPartnerField(binding.ownerId, mOwner, partner -> mOwner = partner);
        initPartnerField(binding.supplierId, mSupplier, partner -> mSupplier = partner);
        initPartnerField(binding.departmentId, mDepartment, partner -> mDepartment = partner);
        initPartnerField(binding.jobId, mJob, partner -> mJob = partner);
        initPartnerField(binding.employeeId, mEmployee, partner -> mEmployee = partner);
        binding.clearOwnerBtn.setOnClickListener(v -> clearField(binding.ownerId, partner -> mOwner = partner));
        binding.clearSupplierBtn.setOnClickListener(v -> clearField(binding.supplierId, partner -> mSupplier = partner));
        binding.clearDepartmentBtn.setOnClickListener(v -> clearField(binding.departmentId, partner -> mDepartment = partner));
        binding.clearJobBtn.setOnClickListener(v -> clearField(binding.jobId, partner -> mJob = partner));
        binding.clearEmployeeBtn.setOnClickListener(v -> clearField(binding.employeeId, partner -> mEmployee = partner));

        binding.applyBtn.setOnClickListener(v -> apply());
    }

    /**
     * A tap opens the partner picker; the picked partner is kept through setter and shown.
     */
    private void initPartnerField(EditText field, Customer value, Consumer<Customer> setter) {
        // An empty text means no partner has been chosen.
        field.setText(value != null ? value.getDisplayName() : "");
        field.setOnClickListener(v -> ModelPickerDialogFragment.newInstance(Customer.MODEL)
                .setSinglePickerListener(record -> {
                    Customer partner = new Customer(record);
                    setter.accept(partner);
                    field.setText(partner.getDisplayName());
                })
                .show(getSupportFragmentManager(), "Dialog"));
    }

    private void clearField(EditText field, Consumer<Customer> setter) {
        // Clearing sets the partner to null, so apply returns no partner for that field.
        setter.accept(null);
        field.setText("");
    }

    /**
     * Only the group of the shown form is returned; an empty source document is returned as null.
     */
    private void apply() {
        String srcDoc = binding.sourceDocId.getText().toString();
        // A field that was left untouched or erased gives null; a field holding only spaces is not
        // empty and is returned as it stands.
        srcDoc = srcDoc.isEmpty() ? null : srcDoc;
        TransferDetailsSolnet details = isReceipt
                ? new TransferDetailsSolnet(mOwner, mSupplier, srcDoc)
                : new TransferDetailsSolnet(mDepartment, mJob, mEmployee, srcDoc);
        setResult(RESULT_OK, new Intent().putExtra(TRANSFER_DETAILS_EXTRA, details));
        finish();
    }
}
