/*
 * An Android fragment for editing one stock move line of an internal transfer. It shows product,
 * lot, owner, source location and source package buttons with a numeric pad. Every scan, manual
 * pick and count change goes to a presenter built in onCreate from the record and warehouse passed
 * as arguments. The presenter updates the screen back through the view-interface methods here,
 * such as titles, enabled and visible flags, counts and the loading dialog. Saving has the
 * presenter store the edits, publishes the record to the parent fragment manager under
 * REFRESH_ITEM, and pops the back stack.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InternalTransfersItemDetailsView;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.InternalTransfersItemDetailsPresenter;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InternalTransfersItemDetailsFragment extends BaseScannerFragment
        implements NumPadComponent.CountChangedCallback, BackListenerFragment, InternalTransfersItemDetailsView {
    /**
     * Result key the parent listens on; the result bundle carries the edited record under
     * "ARG_RECORD".
     */
    public static final String REFRESH_ITEM = "REFRESH_ITEM";
    private InternalTransfersItemDetailsPresenter mPresenter;
    private InventoryNumPadComponent mInvNumPad;
    /**
     * Holds the last value given to setDecimalNumPadEnabled.
     */
    private boolean isDecimalEnabled;
    private Button mConfirmButton;
    private ScanButtonProductView productButton;
    private ScanButtonLocationView locationButton;
    /**
     * Progress dialog from the most recent showLoading call; each new call replaces it.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
        // Without an "ARG_RECORD" argument no presenter is created, so the arguments must carry
        // one before onCreateView and onResume, which use mPresenter without a null check.
        if (getArguments() == null || getArguments().getSerializable("ARG_RECORD") == null) {
            return;
        }
        ErpRecord stockMove = (ErpRecord) getArguments().getSerializable("ARG_RECORD");
        Warehouse warehouse = (Warehouse) getArguments().getSerializable("ARG_WAREHOUSE");
        // The settings come from the internal-transfer zone of WHTransferSettings, which
        // isOwnerEnabled and isSourcePackageEnabled also query.
        mPresenter = new InternalTransfersItemDetailsPresenter(this, stockMove,
                WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity),
                new InternalTransferRepositoryImp(mActivity), warehouse);
    }

    @Override
    public void onScan(String barcode) {
        // The profile list is rebuilt on every scan, so the current settings decide which record
        // kinds a barcode is matched against. Product, source location and lot are always
        // searched; owner and source package are added only when their settings allow.
        List<ItemSearchTask.SearchProfile> searchProfiles = new ArrayList<>();
        searchProfiles.add(mProductProfile);
        searchProfiles.add(mSourceProfile);
        searchProfiles.add(mLotProfile);
        // The lot profile is replaced before searching so lots are matched by "name" within
        // whatever domain the presenter returns at scan time.
        mLotProfile.scannerSettings = new BarcodeSettings(BarcodeType.UNKNOWN, "name", mPresenter.getDomainForLot());
        if (isOwnerEnabled()) {
            searchProfiles.add(mProductOwnerProfile);
        }
        if (isSourcePackageEnabled()) {
            searchProfiles.add(mSourcePackageProfile);
        }
        // The list becomes an array for setSearchProfile, keeping the insertion order above.
        ItemSearchTask.SearchProfile[] profiles = Stream.of(searchProfiles).toArray(ItemSearchTask.SearchProfile[]::new);
        setSearchProfile(profiles);
        // The base search runs only after the profiles are set, because it uses them to look up
        // the barcode.
        super.onScan(barcode);
    }

    @Override
    protected void processScanResult(String barcode, int requestCode, ErpRecord record) {
        // A result can arrive after the fragment is detached; it is dropped then instead of
        // reaching the presenter.
        if (!isAdded()) return;
        mPresenter.processScanResult(barcode, requestCode, record);
    }

    @Override
    protected void processGS1BarcodeResult(String barcode, GS1BarcodeWrapper data) {
        if (!isAdded()) return;
        mPresenter.processGS1BarcodeResult(barcode, data);
    }

    @Override
    protected void handleScannedCode(String scannedCode) {
        // The presenter gets the code first; the base scanner handling runs only when the
        // presenter returns false.
        if (!mPresenter.onHandleScannedCode(scannedCode)) {
            super.handleScannedCode(scannedCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internal_transfer_item_details, container, false);
        // Fields must be bound before getAvailableQty, so the numpad and buttons exist if the
        // presenter calls back into the view.
        initFields(view);
        mPresenter.getAvailableQty();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is recomputed on every resume from the current settings and from whether the
        // presenter reports the product as tracked.
        mPresenter.setVisibilityOwnerButton(isOwnerEnabled());
        mPresenter.setVisibilitySrcPackageButton(isSourcePackageEnabled());
        mPresenter.setVisibilityLotButton(mPresenter.isProductTracking());
        mPresenter.updateScreen();
        mPresenter.verifyDecimal();
        setSubtitle(mPresenter.getWarehouse().getName());
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.internal_transfer);
    }

    @Override
    public boolean onBackPressed() {
        // Always pops the back stack and returns true, so the back press never reaches further
        // handling.
        mActivity.getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void countChanged() {
        // Numpad callback; the presenter reads the new value back through getItemsCount.
        mPresenter.setQtyData();
    }

    @Override
    public float getItemsCount() {
        return mInvNumPad.getQty();
    }

    @Override
    public void setItemsCount(float qty) {
        mInvNumPad.setCount(qty);
    }

    @Override
    public void setAvailableQuantity(String available) {
        // The text is HTML markup, which is rendered as styled text on the numpad label.
        mInvNumPad.setQtyLabel(Html.fromHtml(available));
    }

    @Override
    public void setEnableProductButton(boolean enable) {
        productButton.setEnabled(enable);
    }

    @Override
    public void resetAvailableQty(int labelAvailable) {
        // Takes a string resource id, unlike setAvailableQuantity, which takes ready markup.
        mInvNumPad.setQtyLabel(getString(labelAvailable));
    }

    @Override
    public void setSubtitle(String name) {
        mActivity.setActionBarSubTitle(name);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getFormatString(int stringResId, Object... args) {
        // Lets the presenter format resource strings without holding a Context.
        return getString(stringResId, args);
    }

    /**
     * Buttons share the search profiles from the base scanner fragment. Each manual pick is
     * wrapped in its model type and handed to the presenter. Domain suppliers are method
     * references, so each domain is computed when a search starts, not now.
     */
    private void initFields(View view) {
        productButton = view.findViewById(R.id.product_button);
        locationButton = view.findViewById(R.id.location_button);
        mInvNumPad = view.findViewById(R.id.num_pad);
        mConfirmButton = view.findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(v -> saveCardData());

        productButton.setSearchProfileLot(mLotProfile);
        productButton.setManualSearchListenerLot(record -> mPresenter.applyLot(new StockProductionLot(record)));
        productButton.setDomainSupplierLot(mPresenter::getDomainForLot);
        productButton.setSoftListenerLot(this);

        productButton.setSearchProfileOwner(mProductOwnerProfile);
        productButton.setManualSearchListenerOwner(record -> mPresenter.applyCustomer(new Customer(record)));
        productButton.setSoftListenerOwner(this);

        locationButton.setSearchProfile(mSourceProfile);
        locationButton.setManualSearchProfile(mSourceProfile);
        locationButton.setManualSearchListener(record -> mPresenter.applySourceLocation(new StockLocation(record)));
        locationButton.setDomainSupplier(mPresenter::getDomainForLocation);
        locationButton.setSoftListener(this);

        locationButton.setSearchProfilePackage(mSourcePackageProfile);
        locationButton.setManualSearchListenerPackage(record -> mPresenter.applySourcePackage(new StockQuantPackage(record)));
        locationButton.setDomainSupplierPackage(mPresenter::getDomainForSourcePackage);
        locationButton.setSoftListenerPackage(this);

        mInvNumPad.setCountChangedCallback(this);
        // The start count is the record's "product_quantity" field cast to Float. The field must
        // hold a Float: a null value fails when it is unboxed for setItemsCount.
        setItemsCount((Float) mPresenter.getRecord().get("product_quantity"));
        // Shows the plain "available" label until the presenter supplies a quantity.
        resetAvailableQty(R.string.label_available);
    }

    /**
     * Saving comes first so the record in the result bundle carries the edits. The result is then
     * set, and only afterwards is the screen popped.
     */
    private void saveCardData() {
        mPresenter.saveCardData();
        Bundle result = new Bundle();
        result.putSerializable("ARG_RECORD", mPresenter.getRecord());
        getParentFragmentManager().setFragmentResult(REFRESH_ITEM, result);
        onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.internal_transfer_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Settings is always hidden and moves history always shown on this screen.
            if (item.getItemId() == R.id.settings) {
                item.setVisible(false);
            }
            if (item.getItemId() == R.id.menu_moves_history) {
                item.setVisible(true);
            }
            // The keyboard toggle shows only when the keyboard preference is on. Its icon follows
            // the numpad: a visible numpad shows the hide icon, a hidden one the keyboard icon.
            if (item.getItemId() == R.id.menu_keyboard && ErpPreference.isKeyboardSetting(mActivity)) {
                item.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                item.setVisible(true);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter handles the item id first; the base class sees the item only when the
        // presenter returns false.
        return mPresenter.onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * Returns false while the numpad is not yet inflated, so key events before onCreateView fall
     * through.
     */
    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent keyEvent) {
        // Try to handle event using numpad
        return mInvNumPad != null && mInvNumPad.handleKeyDown(keyEvent);
    }

    @Override
    public void setVisibilityLotButton(boolean visibility) {
        productButton.setVisibilityLot(visibility);
    }

    @Override
    public void setEnableLotButton(boolean enable) {
        productButton.setEnabledLot(enable);
    }

    @Override
    public void setVisibilityOwnerButton(boolean visibility) {
        productButton.setVisibilityOwner(visibility);
    }

    @Override
    public void setEnableOwnerButton(boolean enable) {
        productButton.setEnabledOwner(enable);
    }

    @Override
    public void setVisibilitySrcPackageButton(boolean visibility) {
        locationButton.setVisibilityPackage(visibility);
    }

    @Override
    public void setEnabledPackageButton(boolean enabled) {
        locationButton.setEnabledPackage(enabled);
    }

    @Override
    public void setTitleProductButton(String title) {
        productButton.setTitle(title, true);
    }

    @Override
    public void setTitleLocationButton(String title) {
        locationButton.setTitle(title, true);
    }

    @Override
    public void setEnableSrcLocationButton(boolean enable) {
        locationButton.setEnabled(enable);
    }

    @Override
    public void setTitleLotButton(String title) {
        productButton.setTitleLot(title, true);
    }

    @Override
    public void setTitleOwnerButton(String title) {
        productButton.setTitleOwner(title, true);
    }

    @Override
    public void setTitleSrcPackageButton(String title) {
        locationButton.setTitlePackage(title);
    }

    @Override
    public void resetSrcLocationButton() {
        locationButton.reset();
    }

    @Override
    public void resetLotButton() {
        productButton.resetLot();
    }

    @Override
    public void resetOwnerButton() {
        productButton.resetOwner();
    }

    @Override
    public void resetSrcPackageButton() {
        locationButton.resetPackage();
    }

    @Override
    public boolean isOwnerEnabled() {
        // Settings are read on every call rather than cached, so changes show up on the next scan
        // or resume.
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isOwnerButtonVisible();
    }

    @Override
    public boolean isSourcePackageEnabled() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isPackageButtonVisible();
    }

    @Override
    public Object applyDateTranslation(Date date, ErpFieldType erpFieldType) {
        return ValueHelper.applyDateTimeTranslation(mActivity, date, erpFieldType);
    }

    @Override
    public void showLoading() {
        // Any earlier dialog is hidden first, so at most one dialog from this fragment is shown.
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
    }

    @Override
    public int getColor(int color) {
        return mActivity.getResources().getColor(color);
    }

    @Override
    public void setDecimalNumPadEnabled(boolean isDecimalEnabled) {
        this.isDecimalEnabled = isDecimalEnabled;
        // Switches the numpad between decimal and whole-number entry.
        if (isDecimalEnabled) {
            mInvNumPad.setDecimalEnable();
        } else {
            mInvNumPad.disableDecimal();
        }
    }

    @Override
    public boolean isDecimalNumPadEnabled() {
        return mInvNumPad.isHardDecimalEnabled();
    }

    @Override
    public void incrementCount() {
        // Adds one to the current count, for example 2.5 becomes 3.5. It then enables clearing and
        // has the presenter refresh the screen.
        mInvNumPad.setCount(getItemsCount() + 1);
        mInvNumPad.setClearEnabled();
        mPresenter.updateScreen();
    }

    @Override
    public void setProductIcon() {
        // The product image is loaded only when the show-image preference is on.
        if (ErpPreference.isShowImageSetting(mActivity)) {
            ProductVariant productVariant = new ProductVariant(mPresenter.getRecord());
            productButton.setImage(productVariant);
        }
    }

    @Override
    public void showWrongToast(String message) {
        showWrongScan(message);
    }

    @Override
    public void transferToMoveHistoryScreen(ProductVariant productVariant) {
        // The analytics event is logged before navigating.
        Events.eventInternalTransfer("history");

        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces the main content with the history screen and adds it to the back stack, so back
        // returns here. commitAllowingStateLoss lets the commit run after state is saved, but the
        // transaction can be lost if the activity is then restored.
        fragmentTransaction.replace(R.id.id_content,
                ProductHistoryFragment.newInstance(productVariant),
                "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void openHideKeyboard() {
        mInvNumPad.openHideKeyboard();
    }

    @Override
    public void invalidateOptionsMenu() {
        mActivity.invalidateOptionsMenu();
    }
}
