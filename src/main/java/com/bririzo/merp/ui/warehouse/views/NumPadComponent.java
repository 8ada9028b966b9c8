/*
 * A numeric keypad view for entering a quantity into one display TextView. Taps arrive through
 * onClick and hardware keys through handleKeyDown, and both route into padButtonPressed,
 * decimalButtonPressed or removeLastPressed, which edit the display text. Most edits end in
 * refreshNumpadState, which sets whether clear is enabled and notifies the CountChangedCallback.
 * setInitialValue and the setCount overloads seed a value and set isDefaultValue, so the next
 * digit or dot replaces it rather than appending. Decimal input is gated by isHardDecimalEnabled,
 * box mode multiplies by a per-box quantity, and openKeyboard and hideKeyboard switch between the
 * full pad and a compact display by changing row visibility and layout weights.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

public class NumPadComponent extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    protected Button mBtnConfirm;
    protected Button mNextButton;
    protected Button mCancelButton;
    /**
     * Read by padButtonPressed, which multiplies the computed value by mBoxQTY when it is set. No
     * method here assigns it, so only subclasses can change it.
     */
    protected boolean isBoxMode;

    /**
     * True right after a value is seeded by setInitialValue or setCount. The next digit or dot
     * then resets the display to "0" before editing, so typing replaces the seeded number.
     */
    private boolean isDefaultValue;
    private boolean isHardDecimalEnabled;
    /**
     * Set only by setBoxModeEnable. Until then, taps on pad_decimal do nothing.
     */
    private boolean isBoxModeAvailable;
    private TextView mSecondLabel;
    /**
     * Per-box multiplier applied by changeBoxMode, and by padButtonPressed when isBoxMode is set.
     * It defaults to 0 until setBoxModeEnable supplies it.
     */
    private float mBoxQTY;
    private LinearLayout numpadMainLayout;
    private TextView mQtyLabel;
    private TextView mInfoLabel;
    private TextView mPackagingLabel;
    private TextView mNumberView;
    private View mClear;
    private View mSeparator;
    private View mBoxModeButton;
    private CountChangedCallback mCountChangedCallback;

    /**
     * When false, padButtonPressed ignores digits. Deletion, the dot and Enter are not affected by
     * it.
     */
    private boolean enableInput = true;

    public NumPadComponent(Context context) {
        super(context);
        init();
    }

    public NumPadComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumPadComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the pad layout into this view and caches its children. Each constructor calls it,
     * so every later method can rely on these references, which hold null when an id is missing
     * from the layout.
     */
    private void init() {
        inflate(getContext(), R.layout.n_component_numpad, this);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mNextButton = (Button) findViewById(R.id.btn_next);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mNumberView = (TextView) findViewById(R.id.items_count);
        mQtyLabel = (TextView) findViewById(R.id.id_qty_label);
        mInfoLabel = (TextView) findViewById(R.id.id_info_label);
        mPackagingLabel = (TextView) findViewById(R.id.packaging_amount_label);
        mSecondLabel = (TextView) findViewById(R.id.id_second_label);
        mSeparator = findViewById(R.id.separator);
        numpadMainLayout = (LinearLayout) findViewById(R.id.numpad_main_layout);
    }

    @Override
    protected void onAttachedToWindow() {
        // The layout weights set below are cast to LinearLayout.LayoutParams, so this view must
        // sit inside a LinearLayout.
        super.onAttachedToWindow();

        // Show the on-screen pad unless the keyboard setting is on or a hardware keyboard is used outside scan mode
        if (ErpPreference.isKeyboardSetting(getContext())
                || (DeviceUtil.haveHardwareKeyboard(getContext()) && !ErpPreference.getBarcodeScanMode(getContext()))) {
            hideKeyboard();
        } else {
            openKeyboard();
        }
    }

    public void setConfirmListener(OnClickListener listener) {
        mBtnConfirm.setOnClickListener(listener);
    }

    public void setOnCancelListener(OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }

    public void setOnNextItemListener(OnClickListener listener) {
        mNextButton.setOnClickListener(listener);
    }

    public void setQtyLabel(String label) {
        mQtyLabel.setText(label);
    }

    public void setQtyLabel(Spanned label) {
        mQtyLabel.setText(label);
    }

    public TextView getQtyLabel() {
        return mQtyLabel;
    }

    public TextView getInfoLabel() {
        return mInfoLabel;
    }

    public TextView getPackagingLabel() {
        return mPackagingLabel;
    }

    public void setPackagingLabelText(String text) {
        mPackagingLabel.setText(text);
    }

    public void setSecondLabel(String text) {
        mSecondLabel.setText(text);
    }

    public TextView getsetSecondLabelLabel() {
        return mSecondLabel;
    }

    public void setClearEnabled() {
        if (mClear != null) {
            mClear.setEnabled(true);
        }
    }

    public float getQty() {
        String str = mNumberView.getText().toString();
        // A trailing comma is dropped before parsing so that a half-typed value such as "12,"
        // reads as 12. A trailing dot is left for ValueHelper to handle.
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }

        return ValueHelper.dataToFloat(str);
    }

    public void setQty(String str) {
        mNumberView.setText(str);
    }

    public TextView getQtyView() {
        return mNumberView;
    }

    @Override
    protected void onFinishInflate() {
        // Listeners are attached here, after inflation from XML, and each lookup is null-checked
        // so layouts without some keys still work. The only long-click listener attached is the
        // one on the clear button.
        super.onFinishInflate();

        View padZero = findViewById(R.id.pad_0);
        if (padZero != null)
            padZero.setOnClickListener(this);

        View padOne = findViewById(R.id.pad_1);
        if (padOne != null)
            padOne.setOnClickListener(this);

        View padTwo = findViewById(R.id.pad_2);
        if (padTwo != null)
            padTwo.setOnClickListener(this);

        View padThree = findViewById(R.id.pad_3);
        if (padThree != null)
            padThree.setOnClickListener(this);

        View padFour = findViewById(R.id.pad_4);
        if (padFour != null)
            padFour.setOnClickListener(this);

        View padFive = findViewById(R.id.pad_5);
        if (padFive != null)
            padFive.setOnClickListener(this);

        View padSix = findViewById(R.id.pad_6);
        if (padSix != null)
            padSix.setOnClickListener(this);

        View padSeven = findViewById(R.id.pad_7);
        if (padSeven != null)
            padSeven.setOnClickListener(this);

        View padEight = findViewById(R.id.pad_8);
        if (padEight != null)
            padEight.setOnClickListener(this);

        View padNine = findViewById(R.id.pad_9);
        if (padNine != null)
            padNine.setOnClickListener(this);

        View padDot = findViewById(R.id.pad_dot);
        if (padDot != null)
            padDot.setOnClickListener(this);

        View padF1 = findViewById(R.id.pad_f1);
        if (padF1 != null)
            padF1.setOnClickListener(this);

        View padF2 = findViewById(R.id.pad_f2);
        if (padF2 != null)
            padF2.setOnClickListener(this);

        View padF3 = findViewById(R.id.pad_f3);
        if (padF3 != null)
            padF3.setOnClickListener(this);

        mClear = findViewById(R.id.btn_clear);
        if (mClear != null) {
            mClear.setOnClickListener(this);
            // A long press on clear resets the display to "0" without calling refreshNumpadState.
            // Returning false leaves the event unconsumed, so the platform may still deliver the
            // click, whose removeLastPressed turns "0" back into "0" and refreshes the clear
            // state.
            mClear.setOnLongClickListener(v -> {
                mNumberView.setText("0");
                return false;
            });
        }

        mBoxModeButton = findViewById(R.id.pad_decimal);
        if (mBoxModeButton != null)
            mBoxModeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // pad_f2 and pad_f3 fall through to default and do nothing. pad_decimal toggles box mode
        // only once setBoxModeEnable has run, and pad_dot adds a dot only when decimals are
        // enabled.
        switch (v.getId()) {
            case R.id.btn_clear:
                removeLastPressed();
                break;
            case R.id.pad_0:
                padButtonPressed("0");
                break;
            case R.id.pad_1:
                padButtonPressed("1");
                break;
            case R.id.pad_2:
                padButtonPressed("2");
                break;
            case R.id.pad_3:
                padButtonPressed("3");
                break;
            case R.id.pad_4:
                padButtonPressed("4");
                break;
            case R.id.pad_5:
                padButtonPressed("5");
                break;
            case R.id.pad_6:
                padButtonPressed("6");
                break;
            case R.id.pad_7:
                padButtonPressed("7");
                break;
            case R.id.pad_8:
                padButtonPressed("8");
                break;
            case R.id.pad_9:
                padButtonPressed("9");
                break;
            case R.id.pad_decimal:
                if (isBoxModeAvailable)
                    changeBoxMode();
                break;
            case R.id.pad_dot:
                if (isHardDecimalEnabled)
                    decimalButtonPressed();
                break;
            case R.id.pad_f1:
                hideKeyboard();
                break;
            default:
                break;
        }
    }

    public void openKeyboard() {
        // The pad and this view both take weight 1.5 so the four key rows have room. hideKeyboard
        // replaces this with a smaller, density-based weight.
        numpadMainLayout.setWeightSum(1.5f);
        ((LayoutParams) NumPadComponent.this.getLayoutParams()).weight = 1.5f;
        mSeparator.setVisibility(VISIBLE);
        findViewById(R.id.row_1).setVisibility(View.VISIBLE);
        findViewById(R.id.row_2).setVisibility(View.VISIBLE);
        findViewById(R.id.row_3).setVisibility(View.VISIBLE);
        findViewById(R.id.row_4).setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        mSeparator.setVisibility(View.GONE);
        findViewById(R.id.row_1).setVisibility(View.GONE);
        findViewById(R.id.row_2).setVisibility(View.GONE);
        findViewById(R.id.row_3).setVisibility(View.GONE);
        findViewById(R.id.row_4).setVisibility(View.GONE);
        // The density read here is not used. setNumPadWeight reads it again itself.
        float ratio = getResources().getDisplayMetrics().density;
        setNumPadWeight();
    }

    private void setNumPadWeight() {
        // The compact weight depends on density and on whether the packaging label has text. For
        // example, density 1.5 (below 2) with an empty label gives 0.52, and density 3 with
        // packaging text gives 0.45.
        float ratio = getResources().getDisplayMetrics().density;
        float weightSum = ratio < 2.0f ? 0.52f : 0.35f;
        float weightSumPackaging = ratio < 2.0f ? 0.62f : 0.45f;
        weightSum = getPackagingLabel().getText().toString().isEmpty() ? weightSum : weightSumPackaging;
        // When called from hideKeyboard the rows are already GONE, so this branch is skipped and
        // the weight is the base value alone. When the rows are visible, the current weight sum is
        // added on top.
        if (isVisibility()) {
            weightSum += numpadMainLayout.getWeightSum();
        }
        numpadMainLayout.setWeightSum(weightSum);
        ((LayoutParams) NumPadComponent.this.getLayoutParams()).weight = weightSum;
    }

    public void disableKeyboard() {
        // Unlike onFinishInflate, these lookups are not null-checked, so every one of these ids
        // must exist in the layout. Confirm, next and cancel stay enabled, and handleKeyDown still
        // edits the value.
        findViewById(R.id.pad_0).setEnabled(false);
        findViewById(R.id.pad_1).setEnabled(false);
        findViewById(R.id.pad_2).setEnabled(false);
        findViewById(R.id.pad_3).setEnabled(false);
        findViewById(R.id.pad_4).setEnabled(false);
        findViewById(R.id.pad_5).setEnabled(false);
        findViewById(R.id.pad_6).setEnabled(false);
        findViewById(R.id.pad_7).setEnabled(false);
        findViewById(R.id.pad_8).setEnabled(false);
        findViewById(R.id.pad_9).setEnabled(false);
        findViewById(R.id.pad_dot).setEnabled(false);
        findViewById(R.id.pad_f1).setEnabled(false);
        findViewById(R.id.pad_f2).setEnabled(false);
        findViewById(R.id.pad_f3).setEnabled(false);
        findViewById(R.id.btn_clear).setEnabled(false);
    }

    public void openHideKeyboard() {
        // Visibility of row_1 stands in for the whole pad, since openKeyboard and hideKeyboard
        // always change all four rows together.
        if (isVisibility()) {
            hideKeyboard();
        } else {
            openKeyboard();
        }
    }

    public boolean isVisibility() {
        return findViewById(R.id.row_1).getVisibility() == VISIBLE;
    }

    protected void changeBoxMode() {
        // Multiplies whatever is currently displayed by mBoxQTY on each press, after dropping a
        // trailing dot. For example, "3" with mBoxQTY 12 becomes 36.0 and shows "36", and "0.5"
        // with 3 gives "1.5".
        String value = mNumberView.getText().toString();
        if (value.endsWith(".")) {
            value = value.substring(0, value.length() - 1);
        }

        if (value.contains(".")) {
            float floatValue = ValueHelper.dataToFloat(value) * mBoxQTY;
            String valueToPut = String.valueOf(floatValue);
            if (valueToPut.endsWith(".0"))
                valueToPut = valueToPut.substring(0, valueToPut.length() - 2);
            mNumberView.setText(valueToPut);
            refreshNumpadState(floatValue);
        } else {
            float floatValue = ValueHelper.dataToFloat(value) * mBoxQTY;
            String valueToPut = String.valueOf(floatValue);
            if (valueToPut.endsWith(".0"))
                valueToPut = valueToPut.substring(0, valueToPut.length() - 2);
            mNumberView.setText(valueToPut);
            refreshNumpadState(floatValue);
        }
    }

    public void setInitialValue(float count) {
        isDefaultValue = true;
        // The ".0" that String.valueOf adds to whole floats is cut, so 5.0f shows "5" while 2.5f
        // stays "2.5".
        String value = String.valueOf(count);
        if (value.endsWith(".0"))
            value = value.substring(0, value.length() - 2);
        mNumberView.setText(value);
        refreshNumpadState(count);
    }

    private void removeLastPressed() {
        if (mNumberView != null) {
            // result stays 0 when the text is already empty, so clear is disabled and the callback
            // still fires without the text changing.
            float result = 0;
            String value = mNumberView.getText().toString();
            if (value.length() > 0) {
                value = value.substring(0, value.length() - 1);
                // A dot left at the end is removed together with the digit, so "12.5" goes
                // straight to "12" rather than "12.".
                if (value.endsWith(".")) {
                    value = value.substring(0, value.length() - 1);
                }
                // When ValueHelper.isEmpty reports the remainder empty, the display falls back to
                // "0". For example, deleting the single digit of "7" shows "0".
                if (ValueHelper.isEmpty(value)) {
                    value = "0";
                }
                result = ValueHelper.dataToFloat(value);
                mNumberView.setText(value);
            }

            refreshNumpadState(result);
        } else {
            throw new IllegalStateException("NumPadComponent not properly configured: TextView was not set.");
        }
    }

    public void refreshNumpadState(float floatValue) {
        if (mClear != null) {
            // Clear is enabled for any nonzero value, and also for zero when the text still has a
            // dot (such as "0."), so that dot can be deleted. The callback fires on every call,
            // including when the value did not change.
            mClear.setEnabled(floatValue != 0);
            if (floatValue == 0 && mNumberView.getText().toString().contains("."))
                mClear.setEnabled(true);
        }

        if (mCountChangedCallback != null)
            mCountChangedCallback.countChanged();
    }

    public void setEnableInput(boolean enableInput) {
        this.enableInput = enableInput;
    }

    private void padButtonPressed(String mValue) {
        if (!enableInput) {
            return;
        }

        if (mNumberView != null) {
            // Replaces a seeded value. Without this reset, the digit would be appended to the
            // number set by setInitialValue or setCount.
            if (isDefaultValue) {
                isDefaultValue = false;
                mNumberView.setText("0");
            }
            String value;
            if (mNumberView.getText().toString().contains(".")) {
                // Once a dot is present the digit is appended as typed, so trailing zeros like
                // "1.50" stay visible. Box mode scales only the value passed to
                // refreshNumpadState, not the text.
                float floatValue = ValueHelper.dataToFloat(mNumberView.getText().toString() + mValue);
                if (isBoxMode)
                    floatValue *= mBoxQTY;
                value = mNumberView.getText().toString() + mValue;
                mNumberView.setText(value);

                refreshNumpadState(floatValue);
            } else {
                value = mNumberView.getText().toString() + mValue;
                float floatValue = ValueHelper.dataToFloat(value);
                // Without a dot, the text is rebuilt from ValueHelper.dataToLong, so a leading
                // zero such as "03" is normalized when parsed to 3.
                long longValue = ValueHelper.dataToLong(value);

                if (isBoxMode) {
                    floatValue *= mBoxQTY;

                    String text = "" + floatValue;
                    // The last two characters are cut to remove the ".0" that a whole float prints
                    // with. For example, 3 times 12 is 36.0, which shows "36".
                    text = text.substring(0, text.length() - 2);
                    mNumberView.setText(text);
                } else {
                    value = String.valueOf(longValue);
                    mNumberView.setText(value);
                }

                refreshNumpadState(floatValue);
            }
        } else {
            throw new IllegalStateException("NumPadComponent not properly configured: TextView was not set.");
        }
    }

    private void decimalButtonPressed() {
        if (mNumberView != null) {
            if (isDefaultValue) {
                isDefaultValue = false;
                mNumberView.setText("0");
            }
            String value;
            // Only one dot is allowed. A second press changes nothing and does not refresh, and
            // the value reported for "12." is the value parsed from "12".
            if (!mNumberView.getText().toString().contains(".")) {
                value = mNumberView.getText().toString() + ".";
                float floatValue = ValueHelper.dataToFloat(mNumberView.getText().toString());

                mNumberView.setText("" + value);
                refreshNumpadState(floatValue);
            }
        } else {
            throw new IllegalStateException("NumPadComponent not properly configured: TextView was not set.");
        }
    }

    /**
     * Replaces the display TextView the pad writes into and resets it to "0", with clear disabled.
     */
    public void setNumberView(TextView numberView) {
        mNumberView = numberView;
        mNumberView.setText("0");
        refreshNumpadState(0f);
    }

    public boolean handleKeyDown(KeyEvent event) {
        // Only ACTION_DOWN is handled, so each physical key press counts once. Key-up events
        // return false for the caller to pass on.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_0:
                padButtonPressed("0");
                break;
            case KeyEvent.KEYCODE_1:
                padButtonPressed("1");
                break;
            case KeyEvent.KEYCODE_2:
                padButtonPressed("2");
                break;
            case KeyEvent.KEYCODE_3:
                padButtonPressed("3");
                break;
            case KeyEvent.KEYCODE_4:
                padButtonPressed("4");
                break;
            case KeyEvent.KEYCODE_5:
                padButtonPressed("5");
                break;
            case KeyEvent.KEYCODE_6:
                padButtonPressed("6");
                break;
            case KeyEvent.KEYCODE_7:
                padButtonPressed("7");
                break;
            case KeyEvent.KEYCODE_8:
                padButtonPressed("8");
                break;
            case KeyEvent.KEYCODE_9:
                padButtonPressed("9");
                break;

            case KeyEvent.KEYCODE_DEL:
                removeLastPressed();
                break;
            // PERIOD and NUMPAD_DOT are reported as handled even when decimals are disabled, so
            // the key is consumed without any effect.
            case KeyEvent.KEYCODE_PERIOD:
                if (isHardDecimalEnabled)
                    decimalButtonPressed();
                break;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                if (isHardDecimalEnabled)
                    decimalButtonPressed();
                break;
            case KeyEvent.KEYCODE_ENTER:
                // Enter stands for a tap on confirm, but only while confirm is enabled. Otherwise
                // it is still consumed.
                if (mBtnConfirm.isEnabled()) {
                    mBtnConfirm.callOnClick();
                }
                break;
            default:
                return false;
        }

        return true;
    }

    public void setCountChangedCallback(CountChangedCallback callback) {
        mCountChangedCallback = callback;
    }

    public void setCount(long count) {
        isDefaultValue = true;
        mNumberView.setText(removeZeroEnding(Long.toString(count)));
        // The long is widened to float for refreshNumpadState, so very large counts may lose
        // precision in the value it receives.
        refreshNumpadState(count);
    }

    public void setCount(float count) {
        isDefaultValue = true;
        // With decimals enabled, 2.5f shows "2.5" and 3.0f shows "3". Without them, the cast to
        // long truncates toward zero, so 2.7f shows "2".
        if (isHardDecimalEnabled) {
            mNumberView.setText(removeZeroEnding(Float.toString(count)));
        } else {
            mNumberView.setText(removeZeroEnding(Long.toString((long) count)));
        }
        refreshNumpadState(count);
    }

    public String removeZeroEnding(String value) {
        // Only an exact ".0" suffix is cut, so "1.50" and "10" pass through unchanged.
        if (value.endsWith(".0")) {
            value = value.substring(0, value.length() - 2);
        }

        return value;
    }

    public void setCount(String value) {
        // Unlike the numeric overloads, this one does not call refreshNumpadState, so clear keeps
        // its state and the callback is not notified.
        isDefaultValue = true;
        mNumberView.setText(removeZeroEnding(value));
    }

    /**
     * Sets the flag and enables the dot key. setHardDecimalEnabled sets the same flag but leaves
     * the key's enabled state untouched.
     */
    public void setDecimalEnable() {
        isHardDecimalEnabled = true;
        Button btn_decimal = (Button) NumPadComponent.this.findViewById(R.id.pad_dot);

        if (btn_decimal != null) {
            btn_decimal.setEnabled(true);
        }
    }

    public void disableDecimal() {
        isHardDecimalEnabled = false;
        Button btn_decimal = (Button) NumPadComponent.this.findViewById(R.id.pad_dot);

        if (btn_decimal != null) {
            btn_decimal.setEnabled(false);
        }
    }

    public void setBoxModeEnable(float boxQty) {
        // Only enables box mode and stores the multiplier. Nothing is multiplied until pad_decimal
        // is tapped, which runs changeBoxMode.
        isBoxModeAvailable = true;
        mBoxQTY = boxQty;
        if (mBoxModeButton != null)
            mBoxModeButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.sel_wh_scan_item_done));
    }

    public boolean isHardDecimalEnabled() {
        return isHardDecimalEnabled;
    }

    public void setHardDecimalEnabled(boolean isHardDecimalEnabled) {
        this.isHardDecimalEnabled = isHardDecimalEnabled;
    }

    @Override
    public boolean onLongClick(View v) {
        // Makes a long press on 0 enter a dot when decimals are enabled. This has effect only on
        // views that have this object registered as their long-click listener.
        if (v.getId() == R.id.pad_0 && isHardDecimalEnabled) {
            decimalButtonPressed();
            return true;
        }

        return false;
    }

    /**
     * Tells whether a key-down event is one of the digit, delete or period keys that handleKeyDown
     * edits with. NUMPAD_DOT and ENTER, which handleKeyDown also consumes, are not included.
     */
    public static boolean isNumpadEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_PERIOD:
                return true;
        }
        return false;
    }

    /**
     * Invoked with no arguments from refreshNumpadState after a value change. Receivers read the
     * new value back through getQty.
     */
    public interface CountChangedCallback {
        void countChanged();
    }
}
