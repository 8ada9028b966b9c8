/*
 * Turns keystrokes from a hardware barcode scanner into item lookups for a transfer form whose
 * fields and search profiles come from PackOperationTransferFragment. A zero-size EditText takes
 * every key event, and each text change restarts a 200 ms timer. When the timer fires, the
 * buffered text is either passed on as a numpad key or searched as a barcode. The search runs as
 * an ItemSearchTask with profiles chosen by which of source, destination and product are already
 * set. Its result fills the matching field, through a chooser dialog when several records match,
 * and mSearchTask keeps a second search from starting while one is running.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;

import java.util.List;

public class PackOperationsTransferScannerFragment extends PackOperationTransferFragment {

    private EditText scanEditText;
    private AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    private ItemSearchTask.SearchProfile mSoftSearchProfile;
    /**
     * Last ACTION_DOWN event that went into the EditText as text, kept so the timer can tell
     * whether a one-character buffer came from a numpad key.
     */
    private KeyEvent keyEvent;
    /**
     * Input source of a key already found to be a numpad key; later events from that source skip
     * the scan buffer and go straight to the parent fragment.
     */
    private int hardKeySource;

    /**
     * Handles message 1 on the main thread; refreshData posts it once typing has paused for 200
     * ms.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A single buffered character made by a numpad key counts as a keypad press, not a
                // barcode: the key is replayed to the parent fragment and its source is remembered
                // so later numpad keys bypass the buffer.
                if (keyEvent != null && scanEditText.getText().length() == 1 && NumPadComponent.isNumpadEvent(keyEvent)) {
                    PackOperationsTransferScannerFragment.super.dispatchKeyEvent(keyEvent);
                    // Clearing the text calls afterTextChanged with an empty buffer, which does
                    // not reschedule the timer.
                    scanEditText.setText("");
                    hardKeySource = keyEvent.getSource();
                    keyEvent = null;
                } else if (scanEditText.getText().length() > 0) {
                    final String code = scanEditText.getText().toString();
                    scanEditText.setText("");
                    // While a search is still running, the scanned code is dropped; the buffer was
                    // already cleared above.
                    if (mSearchTask != null) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleScannedCode(code);
                        }
                    });
                }
            }
        }
    };

    public static PackOperationsTransferScannerFragment newInstance(Warehouse warehouse, StockPickingType pickingType,
                                                                    StockPicking picking, ErpId operationId, String rack, String row, String itemCase) {
        PackOperationsTransferScannerFragment fragment = new PackOperationsTransferScannerFragment();
        Bundle args = new Bundle();
        args.putSerializable("PackOperationTransferFragment.ARG_STOCK_PICKING_TYPE", pickingType);
        args.putSerializable("PackOperationTransferFragment.ARG_PICKING", picking);
        args.putBoolean("PackOperationTransferFragment.ARG_TODO_MODE", operationId != null);
        if (warehouse != null) {
            // Only the warehouse's stock location is stored, and only when a warehouse is given.
            args.putSerializable("PackOperationTransferFragment.ARG_WAREHOUSE_STOCK", warehouse.getStockLocation());
        }
        if (operationId != null) {
            args.putSerializable("PackOperationTransferFragment.ARG_PACK_OPERATION_ID", operationId);
        }
        args.putSerializable("ARG_EXTRA_RACK", rack);
        args.putSerializable("ARG_EXTRA_ROW", row);
        args.putSerializable("ARG_EXTRA_CASE", itemCase);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initEditText(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        scanEditText.requestFocus();
    }

    /**
     * Every key event the host sends to this fragment goes into the hidden EditText, so scanner
     * keystrokes build up text there instead of reaching other views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return scanEditText.dispatchKeyEvent(event);
    }

    private void initEditText(View view) {
        scanEditText = new EditText(getContext());
        // Zero width and height keep the field invisible while it can still hold focus and text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        LinearLayout mainLayout = view.findViewById(R.id.main_layout);
        scanEditText.setLayoutParams(layoutParams);
        mainLayout.addView(scanEditText);
        scanEditText.requestFocus();
        scanEditText.setFocusableInTouchMode(true);
        scanEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter and Tab are consumed, so a scanner's trailing terminator neither adds text
                // nor moves focus away from the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB) {
                    return true;
                }
                // Delete keys and keys from the remembered numpad source go to the parent fragment
                // and are not buffered.
                if (keyCode == KeyEvent.KEYCODE_DEL || hardKeySource == event.getSource()) {
                    return PackOperationsTransferScannerFragment.super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyEvent = event;
                }
                // Returning false lets the EditText insert the character, which fires
                // afterTextChanged and restarts the timer.
                return false;
            }
        });
        scanEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    refreshData();
                }
            }
        });
    }

    /**
     * Removing any pending message 1 before posting a new one means the handler runs only 200 ms
     * after the last character, so a burst of scanner keystrokes becomes one code.
     */
    public void refreshData() {
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) makes the task run onCancelled instead of onPostExecute, which closes the
        // progress dialog; nulling the field lets the next scan start a new search.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    @Override
    protected void processUnitOfMeasure(UnitOfMeasure uom) {
        // A rounding step below 1, such as 0.01, allows fractional quantities, so decimal entry is
        // switched on; a step of 1 or more leaves the current setting unchanged.
        if (uom.getRounding() < 1) {
            isDecimalEnabled = true;
            mInvNumPad.setHardDecimalEnabled(true);
        }
    }

    @Override
    protected void handleScannedCode(final String code) {
        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
            return;
        }
        Log.d("mERP", "Scanned code: " + code);
        // Captured before the task starts because mSoftSearchProfile is reset when the result
        // arrives.
        final ItemSearchTask.SearchProfile searchProfile = mSoftSearchProfile;
        ItemSearchTask.SearchProfile[] profiles;
        if (mSoftSearchProfile != null) {
            profiles = new ItemSearchTask.SearchProfile[]{mSoftSearchProfile};
        } else {
            ItemSearchTask.SearchProfile profile = null;
            // When exactly one of source and destination is set and the missing one's button is
            // enabled, that location's profile is paired with the product profile. Example: source
            // set, destination empty, destination button enabled gives destination and product.
            if (mSourceData == null && mDestinationData != null && mSourceButton.isEnabled()) {
                profile = mSourceProfile;
            } else if (mSourceData != null && mDestinationData == null && mDestinationButton.isEnabled()) {
                profile = mDestinationProfile;
            }
            if (profile != null) {
                profiles = new ItemSearchTask.SearchProfile[]{profile, mProductProfile};
            } else if (mTodoMode && mProductData == null) {
                profiles = new ItemSearchTask.SearchProfile[]{mProductProfile};
            } else {
                profiles = new ItemSearchTask.SearchProfile[]{mSourceProfile, mDestinationProfile, mProductProfile};
            }
        }
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        mSearchTask = new ItemSearchTask(mActivity, code, profiles) {
            @Override
            protected void onPostExecute(SearchResult result) {
                DialogUtil.hideDialog(dialog);
                // A result from a task that is no longer the current one is ignored after its
                // dialog is closed.
                if (mSearchTask != this) {
                    return;
                }
                mSearchTask = null;
                // A soft search that found nothing clears the field tied to that profile before
                // the result is processed.
                if (searchProfile != null && result == null) {
                    cleanSoftSearchField(searchProfile);
                }
                mSoftSearchProfile = null;
                processScanResult(code, result);
            }

            @Override
            protected void onCancelled() {
                DialogUtil.hideDialog(dialog);
            }
        }.execute();

    }

    private void cleanSoftSearchField(ItemSearchTask.SearchProfile profile) {
        // Only the three known request codes clear a field and refresh the UI; any other code
        // returns without a refresh.
        switch (profile.code) {
            case REQUEST_CODE_SCAN_PRODUCT:
                mProductData = null;
                break;
            case REQUEST_CODE_SCAN_SOURCE:
                mSourceData = null;
                break;
            case REQUEST_CODE_SCAN_DESTINATION:
                mDestinationData = null;
                break;
            default:
                return;
        }
        refreshUI();
    }

    @Override
    public void buildDialog(List<ErpRecord> records, String barcode, int searchCode) {
        // Picking a row applies that record under the request code the search returned; dismissing
        // the chooser does nothing.
        DialogUtil.showChooseRecordDialog(mActivity, getString(R.string.format_found_records_for_barcode, barcode), records, position -> {
            processScanResult(barcode, records.get(position), searchCode);
        }, () -> {});
    }

    @Override
    protected void processScanResult(String barcode, ErpRecord foundRecord, int code) {
        // Routes the record to the field named by the search's request code; any other code is
        // ignored.
        switch (code) {
            case REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(foundRecord);
                break;
            case REQUEST_CODE_SCAN_SOURCE:
                applySource(foundRecord);
                break;
            case REQUEST_CODE_SCAN_DESTINATION:
                applyDestination(foundRecord);
                break;
        }
    }

    @Override
    protected void processScanResult(String barcode, ItemSearchTask.SearchResult result) {
        // Skips results that arrive after the fragment is detached, since the toast and dialog
        // below need its activity and resources.
        if (!isAdded()) {
            return;
        }
        if (result == null) {
            Toast.makeText(mActivity, getString(R.string.toast_format_no_items_found_for_barcode, barcode),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        List<ErpRecord> records = result.records;
        int code = result.code;
        // Several matches go to a chooser; a single match is applied directly.
        if (records.size() > 1) {
            buildDialog(records, barcode, code);
            return;
        }
        processScanResult(barcode, records.get(0), code);
    }
}
