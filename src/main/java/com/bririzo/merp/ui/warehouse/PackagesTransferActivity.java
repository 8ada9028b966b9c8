/*
 * Edits the source and destination packages of one operation held in mPackOperation. Picking or
 * clearing a package changes only mPackOperation and its text field. Nothing is sent until Apply,
 * which writes both package fields in one update and, once that succeeds, returns the changed
 * operation and finishes. The zone from the intent only sets the toolbar subtitle.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ActivityTransferPackagesBinding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.ValueHelper;

/**
 * Chooses the source and destination packages of one operation. Apply writes them to the operation
 * and returns it, with the packages set, under RESULT_PACK_OPERATION.
 */
public class PackagesTransferActivity extends ErpBaseUserActivity {

    /**
     * Key under which the caller gets the updated operation back with RESULT_OK.
     */
    public static final String RESULT_PACK_OPERATION = "PackagesTransferActivity.RESULT_PACK_OPERATION";
    private static final String EXTRA_PACK_OPERATION = "PackagesTransferActivity.EXTRA_PACK_OPERATION";
    private static final String EXTRA_ZONE = "PackagesTransferActivity.EXTRA_ZONE";

    private ActivityTransferPackagesBinding binding;
    /**
     * Working copy: the pickers put an ErpIdPair and clear puts false under each field, and Apply
     * reads both fields back from it.
     */
    private PackOperation mPackOperation;

    public static Intent getInstance(Context context, PackOperation packOperation, StockPickingZone zone) {
        Intent intent = new Intent(context, PackagesTransferActivity.class);
        intent.putExtra(EXTRA_PACK_OPERATION, packOperation);
        intent.putExtra(EXTRA_ZONE, zone);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTransferPackagesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mPackOperation = (PackOperation) getIntent().getSerializableExtra(EXTRA_PACK_OPERATION);
        StockPickingZone zone = (StockPickingZone) getIntent().getSerializableExtra(EXTRA_ZONE);
        setTitle(R.string.title_package_management);
        // A missing zone leaves the toolbar without a subtitle.
        if (zone != null) {
            binding.toolbar.setSubtitle(zone.getStringResource());
        }

        initPackageField(binding.sourcePackageEditText, PackOperation.FIELD_PACKAGE_ID, mPackOperation.getSourcePackage());
        initPackageField(binding.destinationPackageEditText, PackOperation.FIELD_RESULT_PACKAGE_ID, mPackOperation.getDestinationPackage());
        binding.clearSourcePackageButton.setOnClickListener(v -> clearPackage(binding.sourcePackageEditText, PackOperation.FIELD_PACKAGE_ID));
        binding.clearDestinationPackageButton.setOnClickListener(v -> clearPackage(binding.destinationPackageEditText, PackOperation.FIELD_RESULT_PACKAGE_ID));

        binding.apply.setOnClickListener(v -> {
            ErpRecord packages = new ErpRecord();
            // Both fields are always sent, changed or not. Where the stored value yields no id,
            // false is written instead. For example, a cleared source and a picked destination
            // send false for the source and the picked package's id for the destination.
            for (String field : new String[]{PackOperation.FIELD_PACKAGE_ID, PackOperation.FIELD_RESULT_PACKAGE_ID}) {
                ErpId id = ValueHelper.getToOneKey(mPackOperation.get(field));
                packages.put(field, id != null ? id : false);
            }
            // Only success is handled here; finish is called only after the update succeeds.
            ErpService.getInstance().getDataService().updateModel(packages, mPackOperation.getId(), PackOperation.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse response) {
                    // The returned operation holds the picked packages as ErpIdPair values, or
                    // false where they were cleared.
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_PACK_OPERATION, mPackOperation));
                    finish();
                }
            });
        });
    }

    /**
     * A tap opens the package picker; the picked package is set on the operation under field.
     */
    private void initPackageField(EditText view, String field, ErpIdPair value) {
        view.setText(value != null ? value.getValue() : "");
        // Picks from stock.quant.package; the picked record's id and name form the pair, so the
        // field shows the package's name.
        view.setOnClickListener(v -> ModelPickerDialogFragment.newInstance("stock.quant.package")
                .setSinglePickerListener(record -> {
                    ErpIdPair pair = new ErpIdPair(record.getId(), record.getName());
                    mPackOperation.put(field, pair);
                    view.setText(pair.getValue());
                })
                .show(getSupportFragmentManager(), "Dialog"));
    }

    private void clearPackage(EditText view, String field) {
        // Stores false, the same value Apply sends for an empty field, so both ways of clearing
        // agree.
        mPackOperation.put(field, false);
        view.setText("");
    }
}
