/*
 * Adds hardware barcode scanning, action-bar titling and navigation helpers to app fragments. Two
 * scan paths feed the receiveScanResult hook that subclasses override. On N2-scanner devices a
 * receiver is registered in onCreate and removed in onDestroy. On SKU-scanner devices a ScanDevice
 * is created in onCreate, and a receiver for its broadcasts is registered in onResume and removed
 * in onPause, only under an activity whose class name contains "warehouse". onAttach stores the
 * host, which onResume uses for the title and onDestroy for unregistering.
 */
package com.bririzo.merp.ui.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKHandle;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.util.LoadHelper;

public class BaseFragment extends NewBaseFragment implements MerpEMDKHandle.HandleListener {

    protected ErpBaseActivity mActivity;
    protected BroadcastReceiver mHardwareScanReceiver;
    protected BroadcastReceiver mSKUScannerReceiver;
    private static final String SCAN_ACTION = "scan.rcv.message";

    /**
     * Created only on SKU-scanner devices; while null, onResume and onPause skip the SKU path.
     */
    ScanDevice sm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtil.isN2ScannerEnabled()) {
            mHardwareScanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts without this extra are ignored.
                    String scannedCode = intent.getStringExtra("com.bririzo.merp.util.extra.SCAN_RESULT");
                    if (scannedCode != null) {
                        BaseFragment.this.receiveScanResult(scannedCode);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter("com.bririzo.merp.util.action.receive_scan");
            getActivity().registerReceiver(mHardwareScanReceiver, intentFilter);
        }

        if (DeviceUtil.isSKUScannerEnabled()) {
            sm = new ScanDevice();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHardwareScanReceiver != null) {
            mActivity.unregisterReceiver(mHardwareScanReceiver);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (sm != null) {
            sm.stopScan();
        }
        if (mSKUScannerReceiver != null) {
            getActivity().unregisterReceiver(mSKUScannerReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBar();
        // Lowercases the host's canonical class name including its package, so "warehouse" matches
        // in any case; a new receiver is created on every resume.
        if (sm != null && getActivity().getClass().getCanonicalName().toLowerCase().contains("warehouse")) {
            mSKUScannerReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    byte[] barcode = intent.getByteArrayExtra("barocode");
                    int barocodelen = intent.getIntExtra("length", 0);
                    intent.getByteExtra("barcodeType", (byte) 0);
                    intent.getByteArrayExtra("aimid");
                    // Decodes only the first length bytes with the platform default charset; with
                    // the default length of 0 the result is an empty string.
                    String barcodeStr = new String(barcode, 0, barocodelen);

                    sm.stopScan();
                    receiveScanResult(barcodeStr);
                }
            };

            // register receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(SCAN_ACTION);
            getActivity().registerReceiver(mSKUScannerReceiver, filter);
        }
    }

    private void updateActionBar() {
        // Subclasses opt out through shouldRewriteTitle or change the text through
        // getActionBarTitle, which defaults to the app name.
        if (!shouldRewriteTitle()) return;
        mActivity.setActionBarTitle(getActionBarTitle());
    }

    protected void pushFragment(Fragment fragment) {

        // Replaces the container this fragment occupies with the new fragment and adds it to the
        // back stack so popFragment or Back returns here. Committing with state loss allowed
        // avoids an exception after onSaveInstanceState.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_move_in_rtl, R.anim.anim_move_out_rtl, R.anim.anim_move_in_ltr, R.anim.anim_move_out_ltr)
                .replace(getId(), fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();

    }

    protected void popFragment() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    protected String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    public boolean shouldRewriteTitle() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ErpBaseActivity, or this cast throws ClassCastException.
        mActivity = (ErpBaseActivity) activity;
    }

    @Override
    public void hideKeyboard(View view) {
        // A null view falls back to the focused view; with nothing focused the keyboard is left
        // alone.
        if (view == null) {
            view = getActivity().getCurrentFocus();
            if (view == null) {
                return;
            }
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isNetworkAvailable(Context context, int message) {
        // Shows the given string resource as a short toast and returns false when offline.
        if (!LoadHelper.isNetworkAvailable(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Empty hook; both scan receivers deliver decoded codes here on the main thread.
     */
    protected void receiveScanResult(String scannedCode) {

    }

    @Override
    public void onScan(String decodedData) {
        Log.d("scan", "OnScan");
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return false;
    }
}
