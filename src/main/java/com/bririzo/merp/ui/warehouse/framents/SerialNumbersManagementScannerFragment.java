/*
 * Adapts the serial-number screen for hardware barcode scanners that type a code as keystrokes. A
 * one-pixel EditText added to the inherited layout collects those keystrokes. Each text change
 * restarts a 200 ms timer on a main-looper handler, so the whole code is in the field before it is
 * read. When the timer fires, the code is taken, cleared and passed to handleScannedCode, which
 * sends it to searchInData or searchItems. Any key event pulls focus back to the hidden field.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.PackOperation;

import java.io.Serializable;
import java.util.List;

/**
 * Purpose: File contains Serial Number management screen for Barcode Scanner
 **/
public class SerialNumbersManagementScannerFragment extends SerialNumbersManagementFragment {

    private EditText scanEditText;

    /**
     * Only message 1, posted by refreshData, is acted on; the field is cleared before the
     * search-task check, so a code scanned while a task exists is discarded.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (scanEditText.getText().length() > 0) {
                    final String code = scanEditText.getText().toString();
                    // Clearing fires afterTextChanged with empty text, which the length check
                    // there ignores, so no new timer starts.
                    scanEditText.setText("");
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

    /**
     * Method for new instance of {@link SerialNumbersManagementScannerFragment}
     *
     * @param lotList - list of lots
     * @param mode    - input option
     * @param op      - pack operation
     * @param sumQty  - total quantity
     * @return - new instance of {@link SerialNumbersManagementScannerFragment}
     */
    public static SerialNumbersManagementScannerFragment newInstance(List<ErpId> lotList, int mode, PackOperation op, float sumQty) {
        SerialNumbersManagementScannerFragment fragment = new SerialNumbersManagementScannerFragment();
        Bundle args = new Bundle();

        // The list is cast to Serializable, so a list type that is not serializable fails here
        // with a ClassCastException.
        args.putSerializable("SerialNumbersManagementFragment.ARG_LOT_LIST", (Serializable) lotList);
        args.putInt("SerialNumbersManagementFragment.ARG_INPUT_OPTION", mode);
        args.putSerializable("SerialNumbersManagementFragment.ARG_OPERATION", op);
        args.putFloat("SerialNumbersManagementFragment.ARG_TOTAL_QTY", sumQty);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden even though the hidden field holds focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Codes arrive through the hidden field, so the inherited scan button is removed.
        mScanButton.setVisibility(View.GONE);
        initEditText(v);
        return v;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event first moves focus to the hidden field so scanner input lands there;
        // false reports the event as not consumed.
        scanEditText.requestFocus();
        return false;
    }

    private void initEditText(View view){
        scanEditText = new EditText(getContext());
        // A size of one pixel keeps the field out of sight while it can still take focus and input
        // (from Android 9 a view of no size cannot take focus).
        scanEditText.setLayoutParams(new LinearLayout.LayoutParams(1,1));
        ((LinearLayout) view.findViewById(R.id.main_layout)).addView(scanEditText);
        scanEditText.requestFocus();
        scanEditText.setFocusableInTouchMode(true);
        scanEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter and Tab, which a scanner may send after a code, are consumed so they add
                // no text and do not move focus away.
                return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB;
            }
        });
        scanEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    refreshData();
                }
            }
        });
    }

    /**
     * Debounces scanner input: characters arriving at 0, 10, … 120 ms each cancel the pending
     * message and repost it, so it fires once, at 320 ms.
     */
    public void refreshData() {
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * A running search task makes the code be ignored silently, while a busy search thread shows a
     * wait message instead.
     */
    public void handleScannedCode(final String code) {
        if(mSearchTask != null) {
            return;
        }
        if(!this.isSearchThreadBusy) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The confirm state checks the code against already loaded data; otherwise a
                    // new item search is started.
                    if (isConfirmState) {
                        searchInData(code);
                    } else {
                        searchItems(code);
                    }
                }
            });
        } else {
            Snackbar snackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_LONG);
            // The snackbar text is set to white by looking up the Material snackbar's own text
            // view id.
            TextView txt = snackbar.getView().findViewById(R.id.snackbar_text);
            txt.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
}
