/*
 * Extends the base numeric keypad with a confirm button used by inventory screens. After the
 * parent inflates, mBtnConfirm is bound to the btn_confirm view. Most setters throw
 * IllegalStateException when that view is missing, which exposes layout mistakes early.
 * handleKeyDown lets the parent handle keys first, then maps a hardware Enter key press to a click
 * on the confirm button. The hardware box-mode button is shown and wired only when it is present.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bririzo.merp.R;

public class InventoryNumPadComponent extends NumPadComponent {

    private Button mHardWareBoxModeButton;

    public InventoryNumPadComponent(Context context) {
        super(context);
    }

    public InventoryNumPadComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InventoryNumPadComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super so the parent's inflation is complete before btn_confirm is looked up.
        mBtnConfirm = findViewById(R.id.btn_confirm);
    }

    public void setInventoryConfirmListener(OnClickListener listener) {
        if (mBtnConfirm == null) {
            throw new IllegalStateException("InventoryNumPadComponent not properly configured: btn_confirm not found.");
        }
        mBtnConfirm.setOnClickListener(listener);
    }

    public void setTransferSkipListener (OnClickListener listener) {
        // currently doing nothing
    }

    /**
     * Also hides the hardware box-mode button, if present, so box mode cannot be switched while
     * confirmation is blocked.
     */
    public void disableConfirm() {
        mBtnConfirm.setEnabled(false);
        if (mHardWareBoxModeButton != null) {
            mHardWareBoxModeButton.setVisibility(View.GONE);
        }
    }

    public void setConfirmEnabled(boolean enabled) {
        if (mBtnConfirm == null) {
            throw new IllegalStateException("InventoryNumPadComponent not properly configured: btn_confirm not found.");
        }
        mBtnConfirm.setEnabled(enabled);
    }

    /**
     * Calls setBoxModeEnable first, then, if the hardware box-mode button exists, shows it with
     * the done drawable and makes each tap call changeBoxMode.
     */
    public void setUpHardwareBoxMode(float quantityPerPackage) {
        setBoxModeEnable(quantityPerPackage);

        if (mHardWareBoxModeButton != null) {
            mHardWareBoxModeButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.sel_wh_scan_item_done));
            mHardWareBoxModeButton.setVisibility(View.VISIBLE);
            mHardWareBoxModeButton.setOnClickListener(v -> changeBoxMode());
        }
    }

    @Override
    public boolean handleKeyDown(KeyEvent event) {
       if(super.handleKeyDown(event)) {
            return true;
        }
        if (mBtnConfirm == null){
            return false;
        }

        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (mBtnConfirm.isEnabled()) {
                mBtnConfirm.callOnClick();
            }
            return true;
        }
        return false;
    }

    public void setConfirmTitle(int resId) {
        if (mBtnConfirm == null) {
            throw new IllegalStateException("InventoryNumPadComponent not properly configured: btn_confirm not found.");
        }
        mBtnConfirm.setText(resId);
    }

    public void setConfirmBackground(int resId) {
        if (mBtnConfirm == null) {
            throw new IllegalStateException("InventoryNumPadComponent not properly configured: btn_confirm not found.");
        }
        mBtnConfirm.setBackgroundResource(resId);
    }

    public void requestConfirmFocus() {
        if (mBtnConfirm == null) {
            throw new IllegalStateException("InventoryNumPadComponent not properly configured: btn_confirm not found.");
        }
        mBtnConfirm.requestFocus();
    }
}
