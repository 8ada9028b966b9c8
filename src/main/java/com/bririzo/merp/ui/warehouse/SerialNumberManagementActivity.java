/*
 * Shows the serial-number management screen for one pack operation. newInstance packs lot ids, the
 * quantity input option, the pack operation, total quantity and a menu flag into intent extras;
 * onCreate reads them back and, on first creation only, places one of four fragment variants
 * chosen by scan mode and device scanner support. The options menu is inflated only when the flag
 * is set, and results for request code 401 are passed to the fragment in the content container.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.SerialNumbersManagementEMDKFragment;
import com.bririzo.merp.ui.warehouse.framents.SerialNumbersManagementFragment;
import com.bririzo.merp.ui.warehouse.framents.SerialNumbersManagementN2SFragment;
import com.bririzo.merp.ui.warehouse.framents.SerialNumbersManagementScannerFragment;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.util.ErpPreference;

import java.io.Serializable;
import java.util.List;

public class SerialNumberManagementActivity extends ErpBaseUserActivity {

    /**
     * Each key carries the class name as a prefix so it stays distinct from other extras in the
     * same intent.
     */
    private final static String EXTRA_LOT_LIST = "SerialNumberManagementActivity.EXTRA_LOT_LIST";
    private final static String EXTRA_INPUT_OPTION = "SerialNumberManagementActivity.EXTRA_INPUT_OPTION";
    private final static String EXTRA_OPERATION = "SerialNumberManagementActivity.EXTRA_OPERATION";
    private final static String EXTRA_TOTAL_QTY = "SerialNumberManagementActivity.EXTRA_TOTAL_QTY";
    private final static String EXTRA_INPUT_TYPE = "SerialNumberManagementActivity.EXTRA_INPUT_TYPE";

    protected List<ErpId> mLotIdList;
    protected int mInputOption;
    protected PackOperation mPackOperation;
    protected float mTotalQTY;
    /**
     * Read only by onCreateOptionsMenu; it is not passed on to the fragment.
     */
    protected boolean mIsInputPickingType;


    /**
     * Create intent for current activity
     *
     * @param context context
     * @param lotIdList list of selected lots
     * @param inputQuantityOption quantity input option
     * @param packOperation pack operation
     * @param totalQTY  total quantity
     * @param isInputPickingType whether the serial number menu is shown
     * @return intent
     */
    public static Intent newInstance(Context context, List<ErpId> lotIdList,
                                     int inputQuantityOption, PackOperation packOperation,
                                     float totalQTY, boolean isInputPickingType) {
        Intent intent = new Intent(context, SerialNumberManagementActivity.class);
        // The cast means the list must be a Serializable implementation or a ClassCastException is
        // thrown; packOperation is read back with getSerializableExtra in onCreate.
        intent.putExtra(EXTRA_LOT_LIST, (Serializable) lotIdList);
        intent.putExtra(EXTRA_INPUT_OPTION, inputQuantityOption);
        intent.putExtra(EXTRA_OPERATION, packOperation);
        intent.putExtra(EXTRA_TOTAL_QTY, totalQTY);
        intent.putExtra(EXTRA_INPUT_TYPE, isInputPickingType);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lot_management);

        mLotIdList = (List<ErpId>) getIntent().getSerializableExtra(EXTRA_LOT_LIST);
        mPackOperation = (PackOperation) getIntent().getSerializableExtra(EXTRA_OPERATION);
        // Missing extras fall back to 0f for the total, 0 for the input option and false for the
        // menu flag.
        mTotalQTY = getIntent().getFloatExtra(EXTRA_TOTAL_QTY, 0f);
        mInputOption = getIntent().getIntExtra(EXTRA_INPUT_OPTION, 0);
        mIsInputPickingType = getIntent().getBooleanExtra(EXTRA_INPUT_TYPE, false);

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate in the container.
        if (savedInstanceState == null) {
            // Scanner preference wins first, then EMDK support, then an N2 or SKU scanner, with
            // the plain fragment as the fallback; all four get the same four arguments.
            SerialNumbersManagementFragment snFragment = ErpPreference.getBarcodeScanMode(this) ?
                    SerialNumbersManagementScannerFragment.newInstance(mLotIdList, mInputOption, mPackOperation, mTotalQTY) :
                    MerpEMDKProvider.isEMDKSupported()
                        ? SerialNumbersManagementEMDKFragment.newInstance(mLotIdList, mInputOption, mPackOperation, mTotalQTY)
                        : (DeviceUtil.isN2ScannerEnabled() || DeviceUtil.isSKUScannerEnabled())
                            ? SerialNumbersManagementN2SFragment.newInstance(mLotIdList, mInputOption, mPackOperation, mTotalQTY)
                            : SerialNumbersManagementFragment.newInstance(mLotIdList, mInputOption, mPackOperation, mTotalQTY);
            // commitAllowingStateLoss lets the transaction go through even after state is saved,
            // at the cost of losing it if the activity is restored from that state.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_lot_management_content, snFragment,
                            "com.bririzo.merp.ui.warehouse.framents.InfoFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(mIsInputPickingType) {
            getMenuInflater().inflate(R.menu.menu_managment_serial_number, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 401 is forwarded to the fragment in the content container; other codes
        // stop at the base class.
        if (requestCode == 401) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_lot_management_content);
            if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
