/*
 * Extends the scan button with a second section for scanning a package, next to the location
 * section. The location area logs a scan_location analytics event and runs the inherited main
 * click, while the package area launches the soft scanner with the package search profile once
 * both the profile and the listener are set. Whether the package section shows depends on two
 * flags: isPackageAvailable, set through setVisibilityPackage, and isDonePackage, set when a
 * package title is filled in. Enabling or disabling the view applies to both sections. The done
 * background of each section is rounded at the top, bottom or all corners, depending on whether
 * the other section is visible.
 */
package com.bririzo.merp.ui.warehouse.views.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Supplier;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.SoftScannerListener;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

public class ScanButtonLocationView extends ScanButtonView {
    private TextView mLabelPackage;
    private TextView mTitlePackage;
    private ImageButton mManualSearchPackage;
    private SoftScannerListener mSoftListenerPackage;
    private ConstraintLayout mScanButtonLayoutLocation;
    private ConstraintLayout mScanButtonLayoutPackage;
    private ImageView imageIndicatorPackage;

    /**
     * Set by setSearchProfilePackage; it must be non-null before the manual search button is
     * clicked, since its model name is read then.
     */
    private ItemSearchTask.SearchProfile mProfilePackage;
    private int mActivityCodePackage;
    /**
     * True once a package title is shown; it keeps the package section visible when the view is
     * disabled, until resetPackage clears it.
     */
    private boolean isDonePackage = false;
    /**
     * Whether the package section may be shown at all; setEnabledPackage uses it to restore the
     * section, and resetPackage clears it.
     */
    private boolean isPackageAvailable = false;
    /**
     * The default returns null, so the picker gets a null domain until a supplier is set; the
     * supplier is called again on each manual search click.
     */
    private Supplier<Object[]> mDomainSupplierPackage = () -> null;

    public ScanButtonLocationView(Context context) {
        super(context);
    }

    public ScanButtonLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanButtonLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflate() {
        inflate(getContext(), R.layout.scan_button_location_layout, this);
    }

    @Override
    protected void init(@Nullable AttributeSet attrs) {
        // Base initialisation runs first, then the package views are looked up in the layout
        // chosen by inflate().
        super.init(attrs);
        initPackage(attrs);
    }

    private void initPackage(@Nullable AttributeSet attrs) {
        mLabelPackage = findViewById(R.id.item_name_package);
        mTitlePackage = findViewById(R.id.item_title_package);
        mManualSearchPackage = findViewById(R.id.manual_search_button_package);
        mScanButtonLayoutLocation = findViewById(R.id.button_location);
        mScanButtonLayoutPackage = findViewById(R.id.button_package);
        imageIndicatorPackage = findViewById(R.id.image_indicator_package);

        mScanButtonLayoutLocation.setOnClickListener(v -> {
            Events.eventScanning("scan_location");
            onMainClick();
        });
        mScanButtonLayoutPackage.setOnClickListener(v -> callScanPackage());

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScanButtonLocationView);
        // Styleable index 3 holds an optional title resource; 0 means none was given, leaving the
        // layout's own text.
        int titleId = a.getResourceId(3, 0);
        if (titleId != 0) {
            mTitlePackage.setText(titleId);
        }
        a.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setEnabledPackage(enabled);
    }

    @Override
    public void setTitle(String title) {
        // With short location names enabled and a non-empty title, only the text after the last
        // '/' is passed on, so 'WH/Stock/Shelf 1' shows as 'Shelf 1'.
        super.setTitle(ErpPreference.showShortLocationName(getContext()) && !ValueHelper.isEmpty(title) ? ValueHelper.substringAfterLast(title, '/') : title);
    }

    @Override
    public void setTitle(String title, boolean showEllipse) {
        super.setTitle(ErpPreference.showShortLocationName(getContext()) && !ValueHelper.isEmpty(title) ? ValueHelper.substringAfterLast(title, '/') : title , showEllipse);
    }

    @Override
    protected void setScanButtonDone(boolean isDone) {

        // While the package section is visible the location section gets a top-corner done shape,
        // otherwise one rounded on all corners; a section that is not done is transparent.
        if (mScanButtonLayoutPackage.getVisibility() == View.VISIBLE) {
            mScanButtonLayoutLocation.setBackgroundResource(isDone ? R.drawable.button_background_top_corner_done : R.color.transparent);

        } else {
            mScanButtonLayoutLocation.setBackgroundResource(isDone ? R.drawable.button_background_corners_done : R.color.transparent);
        }

    }

    public void setBackgroundResourcePackage(int resourceId) {
        mScanButtonLayoutPackage.setBackgroundResource(resourceId);
    }

    public void setEnabledPackage(boolean enabled) {
        mScanButtonLayoutPackage.setEnabled(enabled);
        // Disabling hides the package section unless a package was already scanned; in every other
        // case it is shown only if marked available. Example: disabled with both flags true shows
        // it, while enabled with isPackageAvailable false leaves the visibility unchanged.
        if (!enabled && !isDonePackage) {
            changePackageVisibility(false);
        } else if (isPackageAvailable) {
            changePackageVisibility(true);
        }

        setEnableText(enabled, mTitlePackage, mLabelPackage);
        setManualSearchVisibility(mManualSearchPackage, enabled);
    }

    /**
     * Same as setEnabledPackage but leaves the package section's visibility alone.
     */
    public void setEnabledPackageOnly(boolean enabled) {
        mScanButtonLayoutPackage.setEnabled(enabled);

        setEnableText(enabled, mTitlePackage, mLabelPackage);
        setManualSearchVisibility(mManualSearchPackage, enabled);
    }

    public boolean isEnabledPackage() {
        return mScanButtonLayoutPackage.isEnabled();
    }

    public void setManualSearchListenerPackage(ModelPickerDialogFragment.SinglePickerListener manualSearchListener, Consumer<String> createDialogListener) {
        // At click time the picker needs a non-null profile and a context that is an
        // AppCompatActivity.
        mManualSearchPackage.setOnClickListener(v -> ModelPickerDialogFragment.newInstance(mProfilePackage.modelName)
                .setSinglePickerListener(manualSearchListener)
                .setOnCreateClickConsumer(createDialogListener)
                .setDomain(mDomainSupplierPackage.get())
                .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog"));
        // The button's visibility follows the package section's current enabled state.
        setManualSearchVisibility(mManualSearchPackage, isEnabledPackage());
    }

    public void setManualSearchListenerPackage(ModelPickerDialogFragment.SinglePickerListener manualSearchListener) {
        setManualSearchListenerPackage(manualSearchListener, null);
    }

    /**
     * Replaces any picker listener set by setManualSearchListenerPackage.
     */
    public void setManualClickListenerPackage(View.OnClickListener listener) {
        mManualSearchPackage.setOnClickListener(listener);
    }
    public void setDomainSupplierPackage(Supplier<Object[]> domainSupplier) {
        mDomainSupplierPackage = domainSupplier;
    }

    /**
     * Does nothing until both a profile and a soft scanner listener have been supplied.
     */
    private void callScanPackage() {
        if (mProfilePackage != null && mSoftListenerPackage != null) {
            mSoftListenerPackage.launchSoftScan(mProfilePackage);
        }
    }

    public void setSearchProfilePackage(ItemSearchTask.SearchProfile profile) {
        mProfilePackage = profile;
        // The profile must not be null, as its code is read at once.
        mActivityCodePackage = profile.code;
    }

    public void setTitlePackage(String title) {
        setTitlePackage(title, true);
    }

    public void setTitlePackage(String title, boolean showEllipse) {

        mLabelPackage.setText(title);
        mLabelPackage.setAllCaps(true);
        // Marking the package done here is what keeps the section visible through a later
        // setEnabledPackage(false).
        isDonePackage = true;
        // True shows the done indicator, false the yellow one; the one-argument overload passes
        // true.
        imageIndicatorPackage.setImageResource(showEllipse ? R.drawable.ic_ellipse_done : R.drawable.ic_ellipse_yellow);
    }

    private void setButtonPackageDone(boolean isDone) {
        // Mirrors setScanButtonDone: bottom-corner shape while the location section is visible,
        // all corners otherwise.
        if (mScanButtonLayoutLocation.getVisibility() == View.VISIBLE) {
            mScanButtonLayoutPackage.setBackgroundResource( isDone ? R.drawable.button_background_bottom_corner_done : R.color.transparent);
        } else {
            mScanButtonLayoutPackage.setBackgroundResource(isDone ? R.drawable.button_background_corners_done : R.color.transparent);
        }
    }

    public void resetPackage() {
        isDonePackage = false;
        mLabelPackage.setText(R.string.scan_pack);
        mLabelPackage.setAllCaps(false);
        // Visibility follows the availability flag before it is cleared, so an available section
        // stays shown now. After the reset, disabling hides it and enabling does not show it again
        // until setVisibilityPackage(true).
        changePackageVisibility(isPackageAvailable);
        isPackageAvailable = false;
        setDefaultImageIndicator(imageIndicatorPackage);
    }

    public void setSoftListenerPackage(SoftScannerListener softListener) {
        mSoftListenerPackage = softListener;
    }

    public void setVisibilityPackage(boolean visible) {
        // Recording availability lets later setEnabledPackage calls bring the section back after a
        // disable hid it.
        isPackageAvailable = visible;
        changePackageVisibility(visible);
    }

    private void changePackageVisibility(boolean isVisible) {
        // The indicator icon is shown and hidden together with the section.
        mScanButtonLayoutPackage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        imageIndicatorPackage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        setIndicatorPosition();
    }

    public int getVisibilityPackage() {
        return mScanButtonLayoutPackage.getVisibility();
    }

    private void setIndicatorPosition() {
    }
}
