/*
 * Picks the lot fragment suited to this device and adds it with the lots, input option and
 * operation from the intent. newInstance packs those three extras, and onCreate reads them back.
 * The fragment is added only on a first start; after recreation the fragment manager restores the
 * one already shown.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.LotManagementEMDKFragment;
import com.bririzo.merp.ui.warehouse.framents.LotManagementFragment;
import com.bririzo.merp.ui.warehouse.framents.LotManagementN2SFragment;
import com.bririzo.merp.ui.warehouse.framents.LotManagementScannerFragment;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.util.ErpPreference;

import java.io.Serializable;
import java.util.List;

/**
 * Hosts the lot fragment chosen by scanner setup, for the lots, input option and operation passed
 * in the intent. The fragment returns the confirmed lots to the transfer screen.
 */
public class LotManagementActivity extends ErpBaseUserActivity {

    private final static String EXTRA_LOT_LIST = "LotManagementActivity.EXTRA_LOT_LIST";
    private final static String EXTRA_INPUT_OPTION = "LotManagementActivity.EXTRA_INPUT_OPTION";
    private final static String EXTRA_OPERATION = "LotManagementActivity.EXTRA_OPERATION";

    /**
     * inputOption tells whether existing lots may be used, new ones created, or both. The transfer
     * screens pass isInputPickingType as they do to the serial number screen, where it shows the
     * serial menu; lots have no such menu.
     */
    public static Intent newInstance(Context context, List<ErpId> lotIdList, int inputOption,
                                     PackOperation packOperation, boolean isInputPickingType) {
        Intent intent = new Intent(context, LotManagementActivity.class);
        // The cast selects the Serializable overload of putExtra, so the list passed in must be
        // serializable at run time, for example an ArrayList.
        intent.putExtra(EXTRA_LOT_LIST, (Serializable) lotIdList);
        intent.putExtra(EXTRA_INPUT_OPTION, inputOption);
        intent.putExtra(EXTRA_OPERATION, packOperation);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lot_management);

        // Unchecked cast: the extra comes back as whatever serializable list was put in, or null
        // when none was.
        List<ErpId> lotIdList = (List<ErpId>) getIntent().getSerializableExtra(EXTRA_LOT_LIST);
        PackOperation packOperation = (PackOperation) getIntent().getSerializableExtra(EXTRA_OPERATION);
        // A missing input option reads as 0.
        int inputOption = getIntent().getIntExtra(EXTRA_INPUT_OPTION, 0);

        // Skipped after recreation, so the restored fragment is not joined by a second one.
        if (savedInstanceState == null) {
            // The same priority as the serial number screen: barcode scan mode, then EMDK, then
            // N2 or SKU scanner, then the plain fragment.
            LotManagementFragment fragment = ErpPreference.getBarcodeScanMode(this) ?
                    LotManagementScannerFragment.newInstance(lotIdList, inputOption, packOperation) :
                    MerpEMDKProvider.isEMDKSupported()
                        ? LotManagementEMDKFragment.newInstance(lotIdList, inputOption, packOperation)
                        : (DeviceUtil.isN2ScannerEnabled() || DeviceUtil.isSKUScannerEnabled())
                            ? LotManagementN2SFragment.newInstance(lotIdList, inputOption, packOperation)
                            : LotManagementFragment.newInstance(lotIdList, inputOption, packOperation);
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_lot_management_content, fragment, null)
                    .commitAllowingStateLoss();
        }
    }
}
