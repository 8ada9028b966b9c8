/*
 * A tappable scan tile that shows a label and an icon and, when clicked, starts a barcode scan for
 * its configured search profiles. Before any click, the owning screen must call setActivity,
 * setActivityCode with a positive code and setSearchProfile, or onClick throws
 * IllegalStateException. A click goes through callScan either to a soft-scan listener or to
 * BaseScannerActivity, which returns its result under the given request code. setTitle, reset,
 * setImage, setEnabled and setTextColor change only the look, and all of them need the child views
 * that onFinishInflate looks up.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.emdk.SoftScannerListenerOld;
import com.bririzo.merp.ui.scan.BaseScannerActivity;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.VolleyHelper;

public class ScanButtonView extends FrameLayout implements View.OnClickListener {

    private TextView mLabel;
    private ImageView imageView;
    private AppCompatActivity mActivity;
    private int mActivityCode;
    private ItemSearchTask.SearchProfile[] mProfiles;
    /**
     * Text from the inflated layout, kept so reset can restore it after setTitle has replaced it.
     */
    private String mDefaultLabel;
    private SoftScannerListenerOld mSoftListener;

    public ScanButtonView(Context context) {
        super(context);
    }

    public ScanButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView) findViewById(R.id.item_name);
        imageView = (ImageView) findViewById(R.id.item_icon);
        // Captured here, before any setTitle call, so that reset returns to the label defined in
        // XML.
        mDefaultLabel = mLabel.getText().toString();
        // Both branches use 14sp; contrast mode only adds all-caps.
        if (ErpPreference.isContrastMode(getContext())) {
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mLabel.setAllCaps(true);
        } else {
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks run in order: activity, then request code, then profiles. The first missing
        // item decides the message.
        if(mActivity == null){
            throw new IllegalStateException("ScanButton not properly configured. Please define Activity.");
        }
        // The field defaults to 0, so a tile whose code was never set fails here.
        if(mActivityCode < 1){
            throw new IllegalStateException("ScanButton not properly configured. Please define Activity requested code.");
        }
        if(ValueHelper.isEmpty(mProfiles)){
            throw new IllegalStateException("ScanButton not properly configured. Please define search profile.");
        }
        callScan();
    }

    private void callScan() {
        // When this preference is true, neither branch below runs and the click starts no scan.
        boolean useEMDKRescan = ErpPreference.getBarcodeScanMode(mActivity);
        if (!useEMDKRescan) {
            // The soft scan gets only the first profile, while the activity path below gets the
            // whole array.
            if (MerpEMDKProvider.isEMDKSupported() && mSoftListener != null) {
                mSoftListener.launchSoftScan(mProfiles[0]);
            } else {
                BaseScannerActivity.launchForResult(mActivityCode,mActivity, mProfiles);
            }
        }
    }

    public void setActivity(AppCompatActivity activity){
        mActivity = activity;
    }

    public void setActivityCode(int code){
        mActivityCode = code;
    }

    /**
     * Wraps the single profile in a one-element array, so the varargs overload stores it the same
     * way.
     */
    public void setSearchProfile(ItemSearchTask.SearchProfile profile){
        setSearchProfile(new ItemSearchTask.SearchProfile[]{profile});
    }

    public void setSearchProfile(ItemSearchTask.SearchProfile... profiles){
        mProfiles = profiles;
    }

    public void setTitle(String title){
        setTitle(title, true);
    }
    /**
     * isChecked picks the background: the done drawable when true, the default one when false.
     */
    public void setTitle(String title, boolean isChecked){
        mLabel.setText(title);
        setBackgroundResource(isChecked ? R.drawable.sel_wh_scan_item_done
                : R.drawable.sel_wh_scan_item_default);
    }

    public void reset(){
        mLabel.setText(mDefaultLabel);
        setBackgroundResource(R.drawable.sel_wh_scan_item_default);
    }

    public void setImage(String imageUrl) {
        ImageLoader il = VolleyHelper.getImageLoader();
        // Both resource ids are 0, so Volley shows no placeholder or error image, and the bitmap
        // is requested at no more than 300 by 300.
        il.get(imageUrl, ImageLoader.getImageListener(imageView, 0, 0), 300, 300);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mLabel.setEnabled(enabled);
        // In contrast mode a disabled tile gets a darkened icon from a MULTIPLY filter. Any other
        // state clears the filter, so enabling the tile again restores the icon.
        if (ErpPreference.isContrastMode(getContext()) && !enabled) {
            imageView.setColorFilter(getResources().getColor(R.color.black_400), PorterDuff.Mode.MULTIPLY);
        } else {
            imageView.clearColorFilter();
        }
        super.setEnabled(enabled);
    }

    public void setSoftListener(SoftScannerListenerOld listener) {
        mSoftListener = listener;
    }

    public void setTextColor(int res) {
        // Takes a color resource id, not a color value, and resolves it through the context's
        // resources.
        mLabel.setTextColor(getContext().getResources().getColor(res));
    }
}
