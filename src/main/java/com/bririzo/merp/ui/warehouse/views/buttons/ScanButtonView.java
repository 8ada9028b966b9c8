/*
 * A scan-target widget: it inflates a card layout, launches a soft scan with its search profiles,
 * and swaps its look between an empty and a done state, each either enabled or disabled. setTitle
 * marks the view done, and reset returns it to empty and reapplies the default enabled flag. The
 * manual search button opens a model picker for mManualProfile, which is set directly or else
 * taken from the first scan profile, passing domains computed at click time. Hiding the view
 * through either setVisibility overload also disables it.
 */
package com.bririzo.merp.ui.warehouse.views.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.toolbox.ImageLoader;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Supplier;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.SoftScannerListener;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.scan.util.ItemSearchTask.SearchProfile;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment.SinglePickerListener;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.VolleyHelper;

import java.util.List;

public class ScanButtonView extends LinearLayout{

    private TextView mLabel;
    private TextView mTitle;
    private ImageView mIcon;
    protected SoftScannerListener mSoftListener;
    private String mTitleLabel;
    /**
     * Text shown in the label while nothing has been scanned; when null, the empty styles fall
     * back to the waiting-for-scanning string.
     */
    private String mEnableLable;
    /**
     * Chooses between the done and empty styles inside setEnabled; setTitle sets it and reset
     * clears it.
     */
    protected boolean isDone = false;
    protected SearchProfile[] mProfile;
    private ImageButton mManualSearchButton;
    private List<ErpIdPair> mInitialStockPickingItems;
    /**
     * Restored by reset; read from the styled attributes with a default of true, but left false
     * when the view is built without attributes.
     */
    private boolean mDefaultEnable;
    private CardView mScanButtonLayout;
    private ImageView mImageIndicator;
    private ProductVariant mProduct;
    /**
     * Evaluated on each manual-search click, so the picker gets the current domain; the default
     * supplier yields null.
     */
    private Supplier<Object[]> mDomainSupplier = () -> null;
    protected Supplier<Object[]> mDomainSupplierQuant = () -> null;
    /**
     * Format-string resource used by setTitle to wrap the scanned value; 0 means the value is
     * shown unchanged.
     */
    private int mResIdPrefix;
    private int mActivityCode;
    private SearchProfile mManualProfile;

    public ScanButtonView(Context context) {
        super(context);
        // The layout must be inflated before init, because init looks up the child views by id.
        inflate();
        init(null);
    }

    public ScanButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
        init(attrs);
    }

    public ScanButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
        init(attrs);
    }

    protected void inflate() {
        inflate(getContext(), R.layout.n_scan_button_layout, this);
    }

    protected void init(AttributeSet sets) {
        mLabel = findViewById(R.id.item_name);
        mTitle = findViewById(R.id.item_title);
        mIcon = findViewById(R.id.item_icon);
        if (mIcon != null) {
            // The icon opens the large image only after setImage has stored a product; until then
            // openImage returns at once.
            mIcon.setOnClickListener(v -> openImage());
        }

        mManualSearchButton = findViewById(R.id.manual_search_button);
        mScanButtonLayout = findViewById(R.id.scan_button_layout);
        mImageIndicator = findViewById(R.id.image_indicator);

        if (sets == null) {
            return;
        }

        // Indices below are positions within R.styleable.ScanButtonView, not raw attribute ids.
        TypedArray array = getContext().obtainStyledAttributes(sets, R.styleable.ScanButtonView);
        int titleText = array.getResourceId(2, 0);
        int enableLabel = array.getResourceId(3, 0);
        mResIdPrefix = array.getResourceId(4, 0);
        mDefaultEnable = array.getBoolean(0, true);
        if (titleText != 0) {
            mTitle.setText(titleText);
            // Read back from the view so reset() can later restore the same title text.
            mTitleLabel = mTitle.getText().toString();
        }

        if (enableLabel != 0) {
            mEnableLable = getContext().getString(enableLabel);

            // The idle label is written here only if the view is already disabled; otherwise the
            // enabled styles set it.
            if (!isEnabled()) {
                mLabel.setText(mEnableLable);
            }
        }

        // TypedArray instances are pooled and must be recycled once all values are read.
        array.recycle();
    }

    public void setTitleLabel(String label) {
        mTitleLabel = label;
    }

    public void openImage() {
        if (mProduct == null) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(),
                R.style.alertDialogTheme);
        dialog.setCancelable(true);
        dialog.setNegativeButton(R.string.close, null);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.image_dialog, null);

        ImageView image = root.findViewById(R.id.product_image);

        ImageLoader imageLoader = VolleyHelper.getImageLoader();

        String productLargeImage = mProduct.getImageLarge();
        // Falls back to the field name when the product has no large-image value of its own, so a
        // URL can still be built.
        if (ValueHelper.isEmpty(productLargeImage)) {
            productLargeImage = ProductVariant.getFieldImageLarge();
        }
        String url = ErpService.getInstance().getDataService().createBinaryImageUrl("product.product",
                productLargeImage, mProduct.getId());
        // A resource id of 0 means no placeholder or error image; the bitmap is requested at most
        // 500 by 800 pixels.
        imageLoader.get(url, ImageLoader.getImageListener(image, 0, 0),
                500, 800);

        dialog.setView(root);
        dialog.show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only for views inflated from XML; in contrast mode the label is uppercased.
        if (ErpPreference.isContrastMode(getContext())) {
            mLabel.setAllCaps(true);
        }
    }

    public void onMainClick() {
        // Does nothing until both setSearchProfile and setSoftListener have been called.
        if (mProfile != null && mSoftListener != null) {
            mSoftListener.launchSoftScan(mProfile);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Redirects background changes to the inner card so the outer layout keeps its own
        // background.
        mScanButtonLayout.setBackgroundResource(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Four styles follow from isDone and enabled; for example, done but disabled keeps the
        // card background, dims both texts to half alpha and hides the manual button.
        if (isDone) {
            if (enabled) {
                setEnableDone();
            } else {
                setDisableDone();
            }
        } else {
            if (enabled) {
                setEnableEmpty();
            } else {
                setDisableEmpty();
            }
        }
    }

    protected void setEnableDone() {
        mScanButtonLayout.setBackgroundResource(R.drawable.button_card);
        enableText();
        setManualSearchVisibility(mManualSearchButton, true);
    }

    protected void setEnableEmpty() {
        mScanButtonLayout.setBackgroundResource(R.drawable.button_card);
        if (mEnableLable != null) {
            mLabel.setText(mEnableLable);
        } else {
            mLabel.setText(R.string.waiting_for_scanning);
        }

        mLabel.setAllCaps(false);

        enableText();
        setManualSearchVisibility(mManualSearchButton, true);
    }

    protected void setDisableDone() {
        mScanButtonLayout.setBackgroundResource(R.drawable.button_card);
        disableText();
        setManualSearchVisibility(mManualSearchButton, false);
    }

    protected void setDisableEmpty() {
        // Only the disabled empty state drops the card background in favour of a transparent one.
        mScanButtonLayout.setBackgroundResource(R.color.transparent);
        if (mEnableLable != null) {
            mLabel.setText(mEnableLable);
        } else {
            mLabel.setText(R.string.waiting_for_scanning);
        }

        mLabel.setAllCaps(false);
        disableText();
        setManualSearchVisibility(mManualSearchButton, false);
    }

    private void disableText() {
        setEnableText(false, mLabel, mTitle);
    }

    private void enableText() {
        setEnableText(true, mLabel, mTitle);
    }

    protected void setEnableText(boolean enabled, TextView label, TextView title) {
        // Disabled text is drawn at half opacity; enabled text is fully opaque.
        float enableLabelAlpha = enabled ? 1f : 0.5f;
        float enableTitleAlpha = enabled ? 1f : 0.5f;
        label.setAlpha(enableLabelAlpha);
        title.setAlpha(enableTitleAlpha);
    }

    public void setManualSearchListener(SinglePickerListener listener, Consumer<String> onCreateClickConsumer) {
        setManualSearchListener(listener, onCreateClickConsumer, false, false, false, false);
    }

    public void setManualSearchListener(SinglePickerListener listener, Consumer<String> onCreateClickConsumer,
                                        boolean shouldLoadDestLocations,
                                        boolean fromInventoryAdjustment,
                                        boolean onlyInternalLocations,
                                        boolean onlyNotBlockedInventory) {
        // mManualProfile must be set before the button is clicked, and the view's context must be
        // an AppCompatActivity for the picker dialog to be shown.
        mManualSearchButton.setOnClickListener(view -> {
            ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance(mManualProfile.modelName,
                    shouldLoadDestLocations, fromInventoryAdjustment, onlyInternalLocations, onlyNotBlockedInventory)
                    .setSinglePickerListener(listener).setOnCreateClickConsumer(onCreateClickConsumer)
                    .setDomainQuant(mDomainSupplierQuant.get())
                    .setDomain(mDomainSupplier.get())
                    .setStockPickingItems(mInitialStockPickingItems);

            dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog");
        });

        setManualSearchVisibility(mManualSearchButton, true);
    }

    public void setManualSearchListener(SinglePickerListener listener, String modelName) {
        // Uses the given model name instead of mManualProfile, and passes only the plain domain,
        // without a quant domain or picking items.
        mManualSearchButton.setOnClickListener(view -> {
            ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance(modelName)
                    .setSinglePickerListener(listener)
                    .setDomain(mDomainSupplier.get());

            dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog");
        });

        setManualSearchVisibility(mManualSearchButton, true);
    }

    public void setManualSearchListener(SinglePickerListener listener) {
        setManualSearchListener(listener, null, false, false, false, false);
    }

    public void setManualSearchListener(SinglePickerListener listener, boolean loadDest, boolean loadSrc) {
        setManualSearchListener(listener, null, loadDest, loadSrc, false, false);
    }

    public void setManualSearchListener(SinglePickerListener listener, boolean isInventoryAdjustment) {
        setManualSearchListener(listener, null, isInventoryAdjustment, false, false, false);
    }

    public void setManualClickListener(OnClickListener listener) {
        // Replaces any picker listener set earlier; the button's visibility is left as it is.
        mManualSearchButton.setOnClickListener(listener);
    }

    public void setInitialStockPickingItems(List<ErpIdPair> initialStockPickingItems) {
        mInitialStockPickingItems = initialStockPickingItems;
    }


    public void setDomainSupplier(Supplier<Object[]> domainSupplier) {
        mDomainSupplier = domainSupplier;
    }

    public void setDomainSupplierQuant(Supplier<Object[]> domainSupplierQuant) {
        mDomainSupplierQuant = domainSupplierQuant;
    }

    public void setVisibility(boolean visibility){
        if(visibility){
            super.setVisibility(VISIBLE);
        } else{
            // super skips the int overload below, so the view has to be disabled explicitly here.
            super.setVisibility(GONE);
            setEnabled(false);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding forces the disabled style; showing the view again does not re-enable it.
        if(visibility == INVISIBLE || visibility == GONE){
            setEnabled(false);
        }
    }

    public void setManualSearchProfile(SearchProfile searchProfile){
        mManualProfile = searchProfile;
    }

    public void setImage(ProductVariant variant) {
        if (mIcon != null) {
            // A null variant leaves the previous product and icon unchanged.
            if (variant == null) {
                return;
            }

            mProduct = variant;
            // The URL names the small-image field rather than a value stored on the variant; an
            // empty result hides the icon.
            String url = ErpService.getInstance().getDataService().createBinaryImageUrl("product.product",
                    ProductVariant.getFieldImageSmall(), variant.getId());
            if (ValueHelper.isEmpty(url)) {
                mIcon.setVisibility(GONE);
                return;
            }
            VolleyHelper.getImageLoader().get(url, ImageLoader.getImageListener(mIcon, 0, 0), 300, 300);
            mIcon.setVisibility(VISIBLE);
        }
    }

    public void setSearchProfile(SearchProfile... profile) {
        mProfile = profile;

        if (mManualProfile == null) {
            // Fills the manual profile only when none is set yet, so an earlier
            // setManualSearchProfile wins; an empty argument list fails here with an index error.
            mManualProfile = profile[0];
        }

        // Hide the button when tracking for the scanned model is turned off
        for (SearchProfile searchProfile : profile) {
            // Each matching profile sets visibility again, so the last lot, package or owner
            // profile decides; other model names leave visibility as it is.
            switch (searchProfile.modelName) {
                case "stock.production.lot":
                case "stock.lot":
                    setVisibility(ErpPreference.isTrackingLot(getContext()));
                    break;
                case "stock.quant.package":
                    setVisibility(ErpPreference.isTrackingPackage(getContext()));
                    break;
                case "res.partner":
                    setVisibility(ErpPreference.isTrackingOwner(getContext()));
                    break;
            }
        }
    }

    public void setTitle(String title) {
        setTitle(title, true);
    }

    public void setTitle(String title, boolean showIndicator) {
        // With a prefix resource, the title fills its format argument; with a prefix of 0, the raw
        // title is shown.
        String label = mResIdPrefix != 0 ? getContext().getString(mResIdPrefix, title) : title;
        mLabel.setText(label);
        mTitle.setText(mTitleLabel);
        mLabel.setAllCaps(true);
        // Only the flag changes here; the done colours and button visibility apply on the next
        // setEnabled call.
        isDone = true;
        // Passing false marks the value as set but shows the yellow indicator instead of the done
        // one.
        mImageIndicator.setImageResource(showIndicator
                ? R.drawable.ic_ellipse_done
                : R.drawable.ic_ellipse_yellow);
    }

    protected void setScanButtonDone(boolean done) {
        int resId = done
                ? R.drawable.button_background_corners_done
                : R.color.transparent;

        mScanButtonLayout.setBackgroundResource(resId);
    }

    public void reset() {
        // Restores the title taken from the attributes or set with setTitleLabel; it is null if
        // neither happened.
        reset(mTitleLabel);
    }

    protected ImageView getMainIndicator() {
        return mImageIndicator;
    }

    public void reset(String title) {
        // Must be cleared before setEnabled below, so that the empty style is applied rather than
        // the done one.
        isDone = false;
        mProduct = null;
        if (mIcon != null) {
            mIcon.setVisibility(GONE);
        }
        mImageIndicator.setImageResource(R.drawable.ic_ellipse);
        mTitle.setText(title);
        if (mEnableLable != null) {
            mLabel.setText(mEnableLable);
            mLabel.setAllCaps(false);
        }
        mScanButtonLayout.setBackgroundResource(R.drawable.button_card);
        // When the default is disabled, this overrides the card background set just above with a
        // transparent one.
        setEnabled(mDefaultEnable);
    }

    public void setSoftListener(SoftScannerListener listener) {
        mSoftListener = listener;
    }

    public void setTextColor(int colorId) {
        // Expects a color resource id, which is resolved here, not a color value.
        mLabel.setTextColor(getContext().getResources().getColor(colorId));
    }

    protected void setImageIndicatorBias(ImageView imageIndicator, float v) {
        // The cast requires the indicator's parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageIndicator.getLayoutParams();
        layoutParams.verticalBias = v;
        imageIndicator.setLayoutParams(layoutParams);
    }

    protected void setImageToIndicator(ImageView imageIndicator, boolean isDone) {
        int resource = isDone
                ? R.drawable.ic_ellipse_done
                : R.drawable.ic_ellipse;

        imageIndicator.setImageResource(resource);
    }

    protected void setDefaultImageIndicator(ImageView imageIndicator) {
        imageIndicator.setImageResource(R.drawable.ic_ellipse);
    }

    protected void setManualSearchVisibility(ImageButton button, boolean isVisible) {
        if (button != null) {
            // The button is shown only when it is requested and the manual-input preference is on;
            // a missing button is ignored.
            if (isVisible && ErpPreference.getManualInput(getContext())) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }
}
