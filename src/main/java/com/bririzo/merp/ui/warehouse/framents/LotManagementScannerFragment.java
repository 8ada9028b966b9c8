/*
 * Lot management screen for scanners that type a barcode as key input. A one-pixel EditText, kept
 * focused, collects the characters. Each change restarts a 200 ms timer on a main-looper handler.
 * When the timer fires, the buffered text is taken, the field is cleared and the code goes to
 * scannedCode, which runs the local lot check.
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

public class LotManagementScannerFragment extends LotManagementFragment {
    private EditText scanEditText;

    public static LotManagementScannerFragment newInstance(List<ErpId> lotIds,
                                                       int inputOption,
                                                       PackOperation operation) {
        Bundle bundle = new Bundle();
        LotManagementScannerFragment lotManagementFragment = new LotManagementScannerFragment();
        bundle.putSerializable("LotManagementFragment.ARG_LOT_LIST", (Serializable) lotIds);
        bundle.putInt("LotManagementFragment.ARG_INPUT_OPTION", inputOption);
        bundle.putSerializable("LotManagementFragment.ARG_OPERATION", operation);
        lotManagementFragment.setArguments(bundle);
        return lotManagementFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the soft keyboard stays hidden when the invisible field
        // takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The base class builds the view; the scan button is hidden, and the hidden field is added
        // to the base layout's main_layout.
        mScanButton.setVisibility(View.GONE);
        initEditText(v);
        return v;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key event routed here first puts focus back on the hidden field, so the keystrokes
        // that follow reach it.
        scanEditText.requestFocus();
        return false;
    }

    private void initEditText(View v) {
        scanEditText = new EditText(getContext());
        // A size of one pixel keeps the field out of sight while it can still take focus and text
        // (from Android 9 a view of no size cannot take focus).
        scanEditText.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        LinearLayout mainLayout = v.findViewById(R.id.main_layout);
        mainLayout.addView(scanEditText);
        scanEditText.requestFocus();
        // Keeps the field able to hold focus after the user touches the screen.
        scanEditText.setFocusableInTouchMode(true);

        scanEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter and Tab are consumed, so a key sent after a code neither adds a character
                // nor moves focus. The code is taken when the timer fires.
                return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB;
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
                // Clearing the field in the handler fires this with empty text. The length check
                // stops that from starting the timer again.
                if (s.length() > 0) {
                    refreshData(); //update Hardware barcode scan value
                }
            }
        });
    }

    /**
     * Debounces the input: each character removes the pending message and posts a new one 200 ms
     * later. Characters arriving 10 ms apart keep moving the deadline, so a whole code is handled
     * once, 200 ms after its last character.
     */
    public void refreshData() { //delayed to refresh data or process hardware scan data
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Bound to the main looper, so handleMessage and the field access run on the UI thread.
     * Message 1 is the only one posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (scanEditText.getText().length() > 0) {
                    String scanCode = scanEditText.getText().toString();
                    // The field is emptied before the code is handled, so the next scan starts
                    // from empty text.
                    scanEditText.setText("");
                    scannedCode(scanCode);
                }
            }
        }
    };


    @Override
    protected void initSoftScanListener() {
        mScanButton.setVisibility(View.GONE);
    }

    /**
     * Drops the code while a search task exists. Otherwise it runs the local lot check on the main
     * thread, or shows a wait snackbar if the search thread is busy. This variant does not check
     * isConfirmState.
     */
    public void scannedCode(String data) {
        if (mSearchTask != null) {
            return;
        }

        if (!isSearchThreadBusy) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    verifyScanLocalLots(data);
                }
            });
        } else {
            Snackbar mSnackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_LONG);
            TextView tv = mSnackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            mSnackbar.show();
        }
    }
}
