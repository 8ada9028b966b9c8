/*
 * Reads keyboard-wedge barcode scanners by routing key events into an EditText built in code. Each
 * text change restarts a 200 ms timer. When the timer fires, the buffered text is treated either
 * as one numeric-keypad key or as one barcode for the fragment's onScan. onViewCreated must run
 * before dispatchKeyEvent or the handler, because it creates that EditText.
 */
package com.bririzo.merp.ui.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;

public class ExternalScanner extends Scanner {
    // Wedge barcode scanner
    private EditText scanEditText;
    private KeyEvent keyEvent;
    private int hardKeySource;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A lone character whose last key-down passed NumPadComponent.isNumpadEvent counts as
            // a keypad press if it came from the learned source or none is learned yet. It goes to
            // handleNumPadKeyEvent, and the first such press fixes hardKeySource.
            if (keyEvent != null && ((hardKeySource == keyEvent.getSource()
                    || hardKeySource == 0) && scanEditText.length() == 1
                    && NumPadComponent.isNumpadEvent(keyEvent))) {
                mFragment.handleNumPadKeyEvent(keyEvent);
                scanEditText.setText("");
                if (hardKeySource == 0) {
                    hardKeySource = keyEvent.getSource();
                }
                keyEvent = null;
                return;
            }
            // Otherwise the whole buffer, such as 13 digits typed in one burst, is cleared and
            // passed on as a single scan.
            if (scanEditText.getText().length() > 0) {
                String s = scanEditText.getText().toString();
                scanEditText.setText("");
                processScanCode(s);
            }
        }
    };

    @Override
    public void onCreate() {
        mFragment.mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    ExternalScanner(BaseScannerFragment fragment) {
        super(fragment);
    }

    private void initEditText(View view) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setClickable(false);
        } else {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setClickable(true);
        }

        scanEditText = new EditText(view.getContext());
        scanEditText.setOnKeyListener((v, keyCode, event) -> {
            // Enter and Tab are consumed so they never reach the text; Delete and any key from the
            // learned keypad source go straight to the fragment.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DEL || hardKeySource == event.getSource()) {
                return mFragment.handleNumPadKeyEvent(event);
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyEvent = event;
            }
            return false;
        });

        scanEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    refreshData();
                }
            }
        });
    }

    private void refreshData() {
        // Removing the pending message first makes this a debounce: each new character pushes the
        // 200 ms deadline back.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 200);
    }

    private void processScanCode(String code) {
        scanEditText.requestFocus();
        mFragment.onScan(code);
    }

    @Override
    void onViewCreated(View view) {
        initEditText(view); // wedge barcode scanner
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return scanEditText.dispatchKeyEvent(event);
    }
}
