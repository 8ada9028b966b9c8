/*
 * Toggles a filter button between checked and unchecked on each tap. The label and icon children
 * come from the XML layout, because the constructors inflate nothing. onFinishInflate finds them,
 * remembers the label's initial text for reset, and registers the view as its own click listener.
 * setTitle and the toggle both replace the background drawable, so whichever runs last decides how
 * the button looks.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;

import com.bririzo.merp.R;

public class FilterButtonView extends FrameLayout implements View.OnClickListener {

    private TextView mLabel;
    private ImageView mIcon;

    private String mDefaultLabel;

    private boolean isChecked = false;

    private AppCompatActivity mActivity;
    private int mActivityCode;


    public FilterButtonView(Context context) {
        super(context);
    }

    public FilterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLabel = findViewById(R.id.item_name);
        mIcon = findViewById(R.id.item_icon);

        // Captures the text present at inflation time. reset restores exactly this value, even
        // after setTitle has changed it.
        mDefaultLabel = mLabel.getText().toString();

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setCheck();
    }

    /**
     * Flips both the flag and the icon visibility, then chooses the background from the icon's new
     * visibility. The flag and the icon stay in step only if the icon starts hidden while
     * isChecked is false.
     */
    private void setCheck(){
        isChecked = !isChecked;
        mIcon.setVisibility(mIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        setBackgroundResource(mIcon.getVisibility() == View.VISIBLE
                ? R.drawable.bg_filter_button_checked : R.drawable.bg_filter_button);

    }

    public void setActivity(AppCompatActivity activity) {
        mActivity = activity;
    }

    public void setActivityCode(int activityCode) {
        mActivityCode = activityCode;
    }

    public void setTitle(String title) {
        setTitle(title, true);
    }

    /**
     * Replaces the background chosen by the check toggle with a done or default item drawable. The
     * one-argument setTitle passes true, so it always uses the done drawable.
     */
    public void setTitle(String title, boolean done) {
        mLabel.setText(title);
        setBackgroundResource(done ? R.drawable.sel_wh_scan_item_done : R.drawable.sel_wh_scan_item_default);
    }

    public void reset() {
        mLabel.setText(mDefaultLabel);
    }

    public void setTextColor(@ColorRes int colorId) {
        mLabel.setTextColor(getContext().getResources().getColor(colorId));
    }

    public float getTagTextSize() {
        return mLabel.getTextSize();
    }

    public String getText(){
        return mLabel.getText().toString();
    }
}
