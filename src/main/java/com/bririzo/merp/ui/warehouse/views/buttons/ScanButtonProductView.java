/*
 * Extends the base scan button with two optional sub-rows, lot and owner, shown under the main
 * product area. Each row keeps its own search profile, soft scanner listener and domain supplier.
 * Tapping a row launches a soft scan with that row's profile, and its manual-search button opens a
 * ModelPickerDialogFragment that is assembled from the current profile and suppliers at the moment
 * of the click. The title and reset methods keep each row's label text, caps, done flag and
 * indicator image in step. Which rows are visible decides which rounded "done" background the
 * product area and lot row use.
 */
package com.bririzo.merp.ui.warehouse.views.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Supplier;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.SoftScannerListener;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.ErpPreference;

import java.util.List;

public class ScanButtonProductView extends ScanButtonView {
    private TextView mLabelLot;
    private TextView mLabelOwner;
    private TextView mAdditionText;
    private int mActivityCodeLot;
    private int mActivityCodeOwner;
    private SoftScannerListener mSoftListenerLot;
    private SoftScannerListener mSoftListenerOwner;
    private ConstraintLayout mScanButtonLayoutLot;
    private ConstraintLayout mScanButtonLayoutOwner;
    private ConstraintLayout mScanButtonProduct;
    private ImageButton mManualSearchLot;
    private ImageButton mManualSearchOwner;
    private TextView mTitleLot;
    private TextView mTitleOwner;
    private ImageView imageIndicatorLot;
    private ImageView imageIndicatorOwner;
    private ItemSearchTask.SearchProfile mProfileLot;
    private ItemSearchTask.SearchProfile mProfileOwner;

    /**
     * The default supplier yields null, so the lot picker receives a null domain until
     * setDomainSupplierLot is called. The supplier is queried on every click, so the domain
     * reflects state at that moment rather than at setup time.
     */
    private Supplier<Object[]> mDomainSupplierLot = () -> null;

    /**
     * Read on each lot picker click and passed only to the lot dialog; the owner dialog never
     * receives quants.
     */
    private Supplier<List<StockQuantity>> mQuants = () -> null;
    /**
     * Handed as-is to the lot picker and stays null until setMInitialStockPickingItems is called.
     */
    private List<ErpIdPair> mInitialStockPickingItems;

    private Supplier<Object[]> mDomainSupplierOwner = () -> null;
    /**
     * setTitleLot/setTitleOwner set these flags and resetLot/resetOwner clear them; only the lot
     * flag can be read from outside, through isDoneLot().
     */
    private boolean isDoneLot = false;
    private boolean isDoneOwner = false;
    private boolean mDefaultEnable;


    public ScanButtonProductView(Context context) {
        super(context);
    }

    public ScanButtonProductView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanButtonProductView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflate() {
        // Passing this as the root attaches the product layout directly into this view, which is
        // what lets initLotOwner find its children with findViewById.
        inflate(getContext(), R.layout.scan_button_product_layout, this);
    }

    @Override
    protected void init(@Nullable AttributeSet attrs) {
        super.init(attrs);
        // Runs after the base init so the lot and owner views are wired in addition to whatever
        // the base class sets up.
        initLotOwner();
    }

    private void initLotOwner() {
        mLabelLot = findViewById(R.id.item_name_lot);
        mTitleLot = findViewById(R.id.item_title_lot);

        mLabelOwner = findViewById(R.id.item_name_owner);
        mTitleOwner = findViewById(R.id.item_title_owner);

        mAdditionText = findViewById(R.id.item_addition);
        mManualSearchLot = findViewById(R.id.manual_search_button_lot);
        mManualSearchOwner = findViewById(R.id.manual_search_button_ownwer);


        mScanButtonProduct = findViewById(R.id.layout_product);
        mScanButtonLayoutLot = findViewById(R.id.button_lot);
        mScanButtonLayoutOwner = findViewById(R.id.button_owner);

        imageIndicatorLot = findViewById(R.id.image_indicator_lot);
        imageIndicatorOwner = findViewById(R.id.image_indicator_owner);

        // Default tap handlers; setOnClickListenerLot/Owner replace them, after which a tap no
        // longer launches the soft scan.
        mScanButtonLayoutLot.setOnClickListener(v -> callScanLot());
        mScanButtonLayoutOwner.setOnClickListener(v -> callScanOwner());
        mScanButtonProduct.setOnClickListener(v -> {
            // The analytics event is logged before the base onMainClick handling runs.
            Events.eventScanning("scan_product");
            onMainClick();
        });
        // With manual input turned off, both manual buttons start hidden.
        // setManualSearchListenerOwner and setEnabledLot/Owner can change that visibility later.
        if (!ErpPreference.getManualInput(getContext())){
            mManualSearchOwner.setVisibility(GONE);
            mManualSearchLot.setVisibility(GONE);
        }
    }

    /**
     * Enabled state lives on the row layout itself, and the text styling and manual-button
     * visibility are delegated to base helpers so they follow the same flag.
     */
    public void setEnabledLot(boolean enable){

        mScanButtonLayoutLot.setEnabled(enable);
        setEnableText(enable, mLabelLot, mTitleLot);
        setManualSearchVisibility(mManualSearchLot, enable);

    }
    public void setEnabledOwner(boolean enable){

        mScanButtonLayoutOwner.setEnabled(enable);
        setEnableText(enable, mLabelOwner, mTitleOwner);
        setManualSearchVisibility(mManualSearchOwner, enable);

    }

    /**
     * Reads the flag back from the layout; no separate field is kept.
     */
    public boolean isEnabledOwner(){
        return mScanButtonLayoutOwner.isEnabled();
    }

    public boolean isEnabledLot(){
        return mScanButtonLayoutLot.isEnabled();
    }

    /**
     * The dialog is built inside the click handler, so setSearchProfileLot must have been called
     * before the first tap, or mProfileLot.modelName throws a NullPointerException. The cast also
     * requires the view to be hosted by an AppCompatActivity.
     */
    public void setManualSearchListenerLot(ModelPickerDialogFragment.SinglePickerListener listener, Consumer<String> consumer) {
        mManualSearchLot.setOnClickListener(v -> ModelPickerDialogFragment.newInstance(mProfileLot.modelName)
                .setSinglePickerListener(listener)
                .setOnCreateClickConsumer(consumer)
                .setDomain(mDomainSupplierLot.get())
                .setStockPickingItems(mInitialStockPickingItems)
                .setQuants(mQuants.get())
                .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog"));
    }

    /**
     * Identical to the two-argument form, but it also forwards isOnlyCreate to the dialog's
     * create-only mode.
     */
    public void setManualSearchListenerLot(ModelPickerDialogFragment.SinglePickerListener listener, Consumer<String> consumer, boolean isOnlyCreate) {
        mManualSearchLot.setOnClickListener(v -> ModelPickerDialogFragment.newInstance(mProfileLot.modelName)
                .setSinglePickerListener(listener)
                .setOnCreateClickConsumer(consumer)
                .setDomain(mDomainSupplierLot.get())
                .setStockPickingItems(mInitialStockPickingItems)
                .setQuants(mQuants.get())
                .setCreateOnly(isOnlyCreate)
                .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog"));
    }

    /**
     * The owner dialog gets only a domain, with no stock picking items or quants. Unlike the lot
     * variant, it forces the manual button visible, overriding the manual-input preference applied
     * in initLotOwner.
     */
    public void setManualSearchListenerOwner(ModelPickerDialogFragment.SinglePickerListener listener, Consumer<String> consumer) {
        mManualSearchOwner.setOnClickListener(v -> ModelPickerDialogFragment.newInstance(mProfileOwner.modelName)
                .setSinglePickerListener(listener)
                .setOnCreateClickConsumer(consumer)
                .setDomain(mDomainSupplierOwner.get())
                .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog"));
        mManualSearchOwner.setVisibility(VISIBLE);
    }

    public void setMInitialStockPickingItems(List<ErpIdPair> initialStockPickingItems) {
        this.mInitialStockPickingItems = initialStockPickingItems;
    }

    public void setManualSearchListenerOwner(ModelPickerDialogFragment.SinglePickerListener listener) {
        setManualSearchListenerOwner(listener, null);
    }

    public void setManualSearchListenerLot(ModelPickerDialogFragment.SinglePickerListener listener) {
        setManualSearchListenerLot(listener, null);
    }

    /**
     * Replaces any picker-opening listener installed by setManualSearchListenerLot with the
     * caller's own handler.
     */
    public void setManualClickListenerLot(OnClickListener listener){
        mManualSearchLot.setOnClickListener(listener);
    }
    public void setManualClickListenerOwner(OnClickListener listener){
        mManualSearchOwner.setOnClickListener(listener);
    }

    public void setDomainSupplierLot(Supplier<Object[]> mDomainSupplierLot) {
        this.mDomainSupplierLot = mDomainSupplierLot;
    }

    public void setQuantsLot(Supplier<List<StockQuantity>> mquants){this.mQuants = mquants;}

    public void setDomainSupplierOwner(Supplier<Object[]> mDomainSupplierOwner) {
        this.mDomainSupplierOwner = mDomainSupplierOwner;
    }

    /**
     * Does nothing until both the lot profile and the lot soft listener are set, so an early tap
     * is silently ignored.
     */
    public void callScanLot() {
        if (mProfileLot != null && mSoftListenerLot != null) {
            mSoftListenerLot.launchSoftScan(mProfileLot);
        }
    }
    private void callScanOwner() {
        if (mProfileOwner != null && mSoftListenerOwner != null) {
            mSoftListenerOwner.launchSoftScan(mProfileOwner);
        }
    }

    /**
     * Uses the base class's product profile and listener with the same null guard as the lot and
     * owner rows.
     */
    public void callScanProduct() {
        if (mProfile != null && mSoftListener != null) {
            mSoftListener.launchSoftScan(mProfile);
        }
    }

    public void setSearchProfileLot(@NonNull ItemSearchTask.SearchProfile searchProfile) {
        // The activity code is copied out of the profile when it is set; later changes to the
        // profile's code are not picked up.
        this.mProfileLot = searchProfile;
        mActivityCodeLot = searchProfile.code;
    }
    public void setSearchProfileOwner(@NonNull ItemSearchTask.SearchProfile searchProfile) {
        this.mProfileOwner = searchProfile;
        mActivityCodeOwner = searchProfile.code;
    }


    /**
     * When either sub-row is visible, the product area sits on top, so only its top corners are
     * rounded. Otherwise it is the only block and all corners are rounded. For example, lot
     * visible, owner gone and done=true gives the top-corner background, while done=false always
     * gives transparent.
     */
    @Override
    protected void setScanButtonDone(boolean done) {
        if (mScanButtonLayoutLot.getVisibility() == VISIBLE || mScanButtonLayoutOwner.getVisibility() == VISIBLE )
            mScanButtonProduct.setBackgroundResource(done ? R.drawable.button_background_top_corner_done : R.color.transparent);
        else{
            mScanButtonProduct.setBackgroundResource(done ? R.drawable.button_background_corners_done : R.color.transparent);
        }
    }


    /**
     * The one-argument forms mark the row as done.
     */
    public void setTitleOwner(String text) {
        setTitleOwner(text, true);
    }
    public void setTitleLot(String text) {
        setTitleLot(text, true);
    }
    /**
     * done=true shows the text in all caps with the done indicator, and done=false shows it in
     * normal case with the yellow indicator. The owner row reaches the same result through the
     * base setImageToIndicator.
     */
    public void setTitleLot(String text, boolean done) {
        mLabelLot.setText(text);
        mLabelLot.setAllCaps(done);
        isDoneLot = done;
        imageIndicatorLot.setImageResource(done ? R.drawable.ic_ellipse_done: R.drawable.ic_ellipse_yellow);
    }

    /**
     * With the owner row visible, the lot row is a middle row and gets the uncornered done
     * background. Otherwise it is the last row and gets the bottom-corner one.
     */
    private void setButtonLotDone(boolean done) {
        if (mScanButtonLayoutOwner.getVisibility()== VISIBLE) {
            mScanButtonLayoutLot.setBackgroundResource(done ? R.drawable.main_background_done : R.color.transparent);
        } else {
            mScanButtonLayoutLot.setBackgroundResource(done ? R.drawable.button_background_bottom_corner_done : R.color.transparent);
        }
    }

    public void setTitleOwner(String text, boolean done) {
            mLabelOwner.setText(text);
            mLabelOwner.setAllCaps(done);
            isDoneOwner = done;
            setImageToIndicator(imageIndicatorOwner, done);

    }

    /**
     * The owner row is laid out last, so it always uses the bottom-corner background.
     */
    private void setButtonOwnerDone(boolean done) {
        mScanButtonLayoutOwner.setBackgroundResource(done ? R.drawable.button_background_bottom_corner_done : R.color.transparent);
    }

    public void setAdditionText(String text) {
        mAdditionText.setText(text);
        // Making the text visible is part of setting it. resetAdditionText reverses this with
        // GONE, so the empty view takes no space.
        mAdditionText.setVisibility(VISIBLE);
    }

    public void resetAdditionText() {
        mAdditionText.setText("");
        mAdditionText.setVisibility(GONE);
    }

    public void resetLot() {
        // Resets using the standard "waiting for scanning" message.
        resetLot(getContext().getString(R.string.waiting_for_scanning));
    }
    public void resetOwner() {
        resetOwner(getContext().getString(R.string.waiting_for_scanning));
    }

    /**
     * Undoes setTitleLot: clears the done flag, drops all caps and restores the default indicator
     * from the base class.
     */
    public void resetLot(String message) {
        isDoneLot = false;
        mLabelLot.setText(message);
        mLabelLot.setAllCaps(false);
        setDefaultImageIndicator(imageIndicatorLot);
    }

    public void resetOwner(String message) {
        isDoneOwner = false;
        mLabelOwner.setText(message);
        mLabelOwner.setAllCaps(false);
        setDefaultImageIndicator(imageIndicatorOwner);
    }

    public void setSoftListenerOwner(SoftScannerListener softListenerOwner) {
        this.mSoftListenerOwner = softListenerOwner;
    }

    public void setSoftListenerLot(SoftScannerListener softListenerLot) {
        this.mSoftListenerLot = softListenerLot;
    }


    public void setOnClickListenerLot(OnClickListener listener) {
        mScanButtonLayoutLot.setOnClickListener(listener);
    }

    public void setOnClickListenerOwner(OnClickListener listener) {
        mScanButtonLayoutOwner.setOnClickListener(listener);
    }

    /**
     * The row's indicator is shown and hidden together with the row, so a hidden row leaves no
     * indicator behind.
     */
    public void setVisibilityLot(boolean isVisible){
        mScanButtonLayoutLot.setVisibility(isVisible ? VISIBLE: GONE);
        imageIndicatorLot.setVisibility(isVisible ? VISIBLE: GONE);
        setIndicatorPosition();
    }

    public void setVisibilityOwner(boolean isVisible){
        mScanButtonLayoutOwner.setVisibility(isVisible ? VISIBLE: GONE);
        imageIndicatorOwner.setVisibility(isVisible ? VISIBLE: GONE);
        setIndicatorPosition();
    }

    /**
     * Returns the raw View visibility constant (VISIBLE, INVISIBLE or GONE), not a boolean.
     */
    public int getVisibilityOwner(){
        return mScanButtonLayoutOwner.getVisibility();
    }
    public int getVisibilityLot(){
        return mScanButtonLayoutLot.getVisibility();
    }

    public void setOnLongClickListenerLot(OnLongClickListener listener){
        mScanButtonLayoutLot.setOnLongClickListener(listener);
    }

    public boolean isDoneLot(){
        return isDoneLot;
    }

    private void setIndicatorPosition(){
    }

}
