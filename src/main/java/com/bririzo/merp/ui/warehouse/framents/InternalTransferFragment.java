/*
 * Drives a single stock move screen, from a source location or package to a destination location
 * or package, for one product with an optional lot and owner and a quantity typed on a num pad.
 * The fragment is the passive view of an MVP pair. User picks, scanner results and menu actions
 * are forwarded to InternalTransferPresenter, and the presenter calls back through the
 * InternalTransferView methods to set titles, enablement and visibility. Fragment arguments are
 * read once in onCreate and onCreateView and then cleared. onResume either hands the screen over
 * to the multiple-items fragment or refreshes settings and asks the presenter to redraw. Before a
 * barcode is resolved, onScan rebuilds the list of search profiles from the buttons that are
 * currently enabled.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.InternalTransferActivity;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.InternalTransferPresenter;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ReviewManagerHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Plays three roles. The num pad reports quantity edits through countChanged, the host activity
 * routes the back key through onBackPressed, and the presenter drives every widget through the
 * InternalTransferView overrides further down.
 */
public class InternalTransferFragment extends BaseScannerFragment
        implements NumPadComponent.CountChangedCallback, BackListenerFragment, InternalTransferView {

    public static final String TAG = "com.bririzo.merp.ui.warehouse.InstantMoveOneToOneFragment";
    /**
     * Argument keys read in onCreateView. Passing a product under ARG_PRODUCT_ID switches the
     * screen into the mode tracked by isTransferFromQI.
     */
    public static final String ARG_PRODUCT_ID = "product";
    public static final String ARG_LOT_ID = "lot";
    public static final String ARG_PACKAGE_ID = "package";
    public static final String ARG_OWNER = "owner";

    /**
     * ARG_WAREHOUSE is read in onCreate and also written into the arguments of the multiple-items
     * fragment, together with the two default-location keys that follow.
     */
    public static final String ARG_DEST_LOCATION = "InternalTransferFragment.DEST_LOCATION";
    public static final String ARG_SRC_LOCATION = "InternalTransferFragment.SRC_LOCATION";
    public static final String ARG_WAREHOUSE = "InternalTransferFragment.WAREHOUSE";
    public static final String ARG_DEF_SCR_LOCATION = "InternalTransferFragment.DEF_SCR_LOCATION";
    public static final String ARG_DEF_DEST_LOCATION = "InternalTransferFragment.DEF_DEST_LOCATION";

    public static final int REQUEST_CODE_SCAN_ANALYTIC_ACCOUNT = 101;

    private View mRoot;
    private ScanButtonLocationView mSrcLocationButton;
    private ScanButtonLocationView mDestLocationButton;
    private ScanButtonProductView mProductButton;
    private ScanButtonView mAnalyticAccountButton;

    private Button mCancelButton;
    private InventoryNumPadComponent mInvNumPad;
    private Button mMoveButton;
    private Button mNextItemButton;
    protected ItemSearchTask.SearchProfile mAnalyticAccountProfile;
    private InternalTransferPresenter mPresenter;
    /**
     * Quantity saved from the num pad in onPause and put back in onResume, but only if the pad
     * shows zero at that point.
     */
    private float mActiveProductCount = 0;
    private ProgressDialog dialog;
    /**
     * Decimal mode of the num pad. It is written by setDecimalNumPadEnabled and onPause and
     * reapplied in onResume, so the mode survives a pause.
     */
    private boolean isDecimalEnabled;
    /**
     * Set once when a product argument is supplied. While true, the multiple-items mode and the
     * next-item button stay off.
     */
    private boolean isTransferFromQI = false;
    /**
     * The four fields below are filled from the arguments so that the callback of loadProduct can
     * hand them to the presenter once the product is loaded.
     */
    private StockQuantPackage srcPackage;
    private StockLocation destLocation;
    private StockLocation srcLocation;
    private Customer owner;
    /**
     * Expiration date chosen in the manual lot dialog. It is reset each time that dialog opens and
     * set by the date picker.
     */
    private Date bestBeforeDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before any view exists, using the settings as they are now.
        // onResume pushes fresh settings through setSettings, because the user can change them on
        // the settings screen in between.
        mPresenter = new InternalTransferPresenter(this,
                WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity),
                new InternalTransferRepositoryImp(mActivity));
        setHasOptionsMenu(true);
        // A warehouse passed in arguments is applied directly, and the early return skips
        // loadWarehouse. Without an argument, the presenter loads the warehouse itself.
        if (getArguments() != null && getArguments().getSerializable(ARG_WAREHOUSE) != null) {
            mPresenter.applyWarehouse((Warehouse) getArguments().getSerializable(ARG_WAREHOUSE));
            return;
        }
        mPresenter.loadWarehouse();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_internal_transfer, container, false);
        // Buttons must exist before the arguments are handled, because the loadProduct callback
        // and initButtons both end up in presenter calls that update these widgets.
        initButtons(mRoot);
        if (getArguments() != null) {
            if (getArguments().getSerializable(ARG_DEST_LOCATION) != null) {
                destLocation = (StockLocation) getArguments().getSerializable(ARG_DEST_LOCATION);
            }
            if (getArguments().getSerializable(ARG_SRC_LOCATION) != null) {
                srcLocation = (StockLocation) getArguments().getSerializable(ARG_SRC_LOCATION);
            }
            if (getArguments().getSerializable(ARG_PACKAGE_ID) != null) {
                srcPackage = new StockQuantPackage((ErpIdPair) getArguments().getSerializable(ARG_PACKAGE_ID));
            }
            if (getArguments().getSerializable(ARG_OWNER) != null) {
                owner = new Customer((ErpIdPair) getArguments().getSerializable(ARG_OWNER));
            }
            // A product argument marks the QI transfer. The locations, package and owner taken
            // above are applied only in the callback, after the product and lot are loaded, so the
            // presenter sees them in the context of that product.
            if (getArguments().getSerializable(ARG_PRODUCT_ID) != null) {
                isTransferFromQI = true;
                ErpIdPair lotId = (ErpIdPair) getArguments().getSerializable(ARG_LOT_ID);
                mPresenter.loadProduct((ErpId) getArguments().getSerializable(ARG_PRODUCT_ID), lotId, () -> initializeFields(destLocation, srcLocation, srcPackage, owner));
            }
            // Clearing the bundle means a later onCreateView on this instance finds no arguments,
            // so it neither reloads the product nor overwrites locations the user has changed
            // since.
            getArguments().clear();
        }
        return mRoot;
    }

    private void initializeFields(StockLocation destLocation, StockLocation srcLocation, StockQuantPackage srcPackage, Customer owner) {
        mPresenter.initializeFields(destLocation, srcLocation, srcPackage, owner);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The pad's values are saved here because onResume may find the pad reset and needs them
        // to restore the state.
        mActiveProductCount = mInvNumPad.getQty();
        isDecimalEnabled = mInvNumPad.isHardDecimalEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Multi-item mode needs four things: the setting on, a known warehouse, a server reporting
        // version 11 or higher, and no QI transfer. When all hold, this fragment is replaced and
        // none of the refresh below runs.
        if (isMoveMultipleProductsEnabled() && mPresenter.getWarehouse() != null && ErpService.getInstance().isV11AndHigher() && !isTransferFromQI) {
            setMultipleItemsFragmentVisibility();
        } else {
            // Without the multi-item fragment (older server, no warehouse yet, or QI), the
            // next-item button is still shown whenever the setting allows multiple items outside a
            // QI transfer.
            if (isMoveMultipleProductsEnabled() && !isTransferFromQI) {
                mNextItemButton.setVisibility(View.VISIBLE);
            } else {
                mNextItemButton.setVisibility(View.GONE);
            }
            mInvNumPad.setHardDecimalEnabled(isDecimalEnabled);
            // Restores the quantity only when the pad has been emptied. For example, a pad at 0
            // with 3.5 saved goes back to 3.5, while a pad already at 2 keeps 2, and a saved 0
            // never overwrites anything.
            if (mInvNumPad.getQty() == 0 && mActiveProductCount != 0) mInvNumPad.setCount(mActiveProductCount);
            boolean isPackageButtonVisible = WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isPackageButtonVisible();
            mSrcLocationButton.setVisibilityPackage(isPackageButtonVisible);
            mDestLocationButton.setVisibilityPackage(isPackageButtonVisible);
            boolean isOwnerButtonVisible = WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isOwnerButtonVisible();
            mProductButton.setVisibilityOwner(isOwnerButtonVisible);
            // Re-registered on each resume so that the create-package action follows the current
            // settings. It is offered only when package creation is allowed and package tracking
            // is on; otherwise null is passed and no create action is offered.
            mDestLocationButton.setManualSearchListenerPackage(record -> {
                        mPresenter.applyDestinationPackage(record);
                        event("manual_dest_pack");
                    },
                    isAllowCreatingPackages() && isTrackingPackages() ? this::createPackageDialog : null);
            mPresenter.setSettings(WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity));
            if (mPresenter.getWarehouse() != null) setSubTitle(mPresenter.getWarehouse().getName());
            // Runs after setSettings so the presenter redraws the screen with the settings just
            // loaded.
            mPresenter.updateScreenData();
        }
    }

    @Override
    public void setMultipleItemsFragmentVisibility() {
        // The replacement fragment receives the warehouse and the presenter's default source and
        // destination location ids. It is added to the back stack, so going back returns to this
        // single-item screen.
        Fragment fragment = new InternalTransferMultipleItemsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_WAREHOUSE, mPresenter.getWarehouse());
        bundle.putLong(ARG_DEF_SCR_LOCATION, mPresenter.getDefSrcLocation());
        bundle.putLong(ARG_DEF_DEST_LOCATION, mPresenter.getDefDestLocation());
        fragment.setArguments(bundle);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean isTransferFromQI() {
        return isTransferFromQI;
    }

    @Override
    public boolean isAllowCreatingPackages() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isAllowCreatingPackages();
    }

    @Override
    public boolean isTrackingPackages() {
        return ErpPreference.isTrackingPackage(mActivity);
    }

    @Override
    public void showShadowView() {
        // The shadow view belongs to InternalTransferActivity. Under any other host, this call and
        // hideShadowView do nothing.
        if (getActivity() instanceof InternalTransferActivity) {
            View shadowView = ((InternalTransferActivity) getActivity()).getShadowView();
            shadowView.setAlpha(1f);
            shadowView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideShadowView() {
        if (getActivity() instanceof InternalTransferActivity) {
            View shadowView = ((InternalTransferActivity) getActivity()).getShadowView();
            shadowView.setAlpha(0.3f);
            shadowView.setVisibility(View.GONE);
        }
    }

    private void initButtons(View rootView) {

        // Each scan button gets four things: search profiles for scanned barcodes, a listener for
        // records picked by manual search, a domain supplier and this fragment as soft listener.
        // The suppliers are method references, so each domain is computed from the presenter's
        // state at the moment of the search, not at setup.
        mProductButton = (ScanButtonProductView) rootView.findViewById(R.id.btn_product);
        // Product scans try the packaging-type profile before the product profile.
        mProductButton.setSearchProfile(mPackagingTypeProfile, mProductProfile);
        mProductButton.setManualSearchProfile(mProductProfile);
        mProductButton.setManualSearchListener(record -> mPresenter.applyProduct(new ProductVariant(record)));
        mProductButton.setSoftListener(this);
        mProductButton.setDomainSupplier(mPresenter::getDomainForProduct);
        mAnalyticAccountButton = (ScanButtonView) rootView.findViewById(R.id.btn_additional);
        mProductButton.setSearchProfileLot(mLotProfile);
        // The second argument lets the user type a new lot in showInputLotDialog instead of
        // picking an existing one.
        mProductButton.setManualSearchListenerLot(record -> {
            mPresenter.applyLot(new StockProductionLot(record));
        }, this::showInputLotDialog);
        mProductButton.setDomainSupplierLot(mPresenter::getDomainForLot);
        mProductButton.setQuantsLot(mPresenter::getQuantsLot);
        mProductButton.setOnClickListenerLot(btn -> mPresenter.onClickLotButton());
        mProductButton.setSoftListenerLot(this);
        mProductButton.setSearchProfileOwner(mProductOwnerProfile);
        mProductButton.setManualSearchListenerOwner(record -> {
            mPresenter.applyCustomer(record);
            event("manual_owner");
        });
        mProductButton.setSoftListenerOwner(this);
        mDestLocationButton = (ScanButtonLocationView) rootView.findViewById(R.id.btn_destination_location);
        mDestLocationButton.setSearchProfile(mDestinationProfile);
        mDestLocationButton.setManualSearchListener(o -> {
            mPresenter.applyDestinationLocation(new StockLocation(o));
            event("manual_dest");
        });
        mDestLocationButton.setSoftListener(this);
        mDestLocationButton.setSearchProfilePackage(mDestinationPackageProfile);
        mDestLocationButton.setDomainSupplier(mPresenter::getDomainForLocation);
        // Same rule as in onResume: the create-package dialog is offered only when package
        // creation is allowed and packages are tracked.
        mDestLocationButton.setManualSearchListenerPackage(record -> {
            mPresenter.applyDestinationPackage(record);
            event("manual_dest_pack");
        }, isAllowCreatingPackages() && isTrackingPackages() ? this::createPackageDialog : null);
        mDestLocationButton.setDomainSupplierPackage(mPresenter::getDestinationPackageDomain);
        mDestLocationButton.setSoftListenerPackage(this);
        mSrcLocationButton = (ScanButtonLocationView) rootView.findViewById(R.id.btn_source_location);
        mSrcLocationButton.setSearchProfile(mSourceProfile);
        mSrcLocationButton.setManualSearchListener(o -> {
            mPresenter.applySourceLocation(new StockLocation(o));
            event("manual_source");
        });
        mSrcLocationButton.setDomainSupplier(mPresenter::getDomainForLocation);
        mSrcLocationButton.setSoftListener(this);
        mSrcLocationButton.setSearchProfilePackage(mSourcePackageProfile);
        // The source package listener has no create action, because only destination packages can
        // be created from this screen.
        mSrcLocationButton.setManualSearchListenerPackage(record -> {
            mPresenter.applySourcePackage(record);
            event("manual_src_pack");
        });
        mSrcLocationButton.setDomainSupplierPackage(mPresenter::getSourcePackageDomain);
        mSrcLocationButton.setSoftListenerPackage(this);

        mCancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        mMoveButton = (Button) rootView.findViewById(R.id.btn_confirm);
        mNextItemButton = (Button) rootView.findViewById(R.id.btn_next);
        mCancelButton.setOnClickListener(btn -> {
            event("cancel");
            mPresenter.onCancel();
        });
        // Cancel, move and next start disabled. The presenter turns them on through
        // setEnabledCancelBtn, setConfirmEnabled and setEnabledNextItemBtn as the data becomes
        // complete.
        mCancelButton.setEnabled(false);
        mCancelButton.setVisibility(View.VISIBLE);
        mMoveButton.setOnClickListener(btn -> mPresenter.onClickMoveButton());
        mMoveButton.setEnabled(false);
        mNextItemButton.setOnClickListener(btn -> mPresenter.onClickNextItemButton());
        mNextItemButton.setEnabled(false);
        mInvNumPad = (InventoryNumPadComponent) rootView.findViewById(R.id.num_pad);
        mInvNumPad.setCountChangedCallback(this);
        // Called after every widget is bound, so the presenter's first redraw never reaches a null
        // button.
        mPresenter.updateScreenData();
    }

    private void applyAnalyticAccount(ErpRecord analyticAccount) {
        mPresenter.applyAnalyticAccount(analyticAccount);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.internal_transfer);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.d("tag", "onCreateOptionsMenu");
        inflater.inflate(R.menu.internal_transfer_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Walks every inflated item. The keyboard, unpack and putaway items are only ever switched
        // on here and keep their inflated state otherwise. The lot item follows product tracking
        // both ways, and settings and history follow warehouse selection both ways.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menu_keyboard) {
                if(mPresenter.isWarehouseSelected() && ErpPreference.isKeyboardSetting(mActivity)) {
                    // The icon reflects the pad's state: a hide icon while the pad is visible, a
                    // show icon otherwise.
                    item.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                    item.setVisible(true);
                }
            }

            if (item.getItemId() == R.id.menu_wh_create_change_lot)
                item.setVisible(mPresenter.isProductTracking());

            if (item.getItemId() == R.id.menu_unpack && mPresenter.isSourcePackage() && mPresenter.isWarehouseSelected()) {
                item.setVisible(true);
            }

            if (item.getItemId() == R.id.menu_putaway && mPresenter.isWarehouseSelected())
                item.setVisible(true);

            if (!mPresenter.isWarehouseSelected()){
                if (item.getItemId() == R.id.settings || item.getItemId() == R.id.menu_moves_history){
                    item.setVisible(false);
                }
            } else{
                if (item.getItemId() == R.id.settings || item.getItemId() == R.id.menu_moves_history){
                    item.setVisible(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter gets the first chance at the item. Only when it returns false does the
        // base class handle it.
        return mPresenter.onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        // The null check covers key events that arrive before onCreateView has built the pad.
        return mInvNumPad != null && mInvNumPad.handleKeyDown(event);
    }

    @Override
    public void countChanged() {
        mPresenter.setQTYData();
    }

    @Override
    public boolean onBackPressed() {
        return mPresenter.onBackPressed();
    }

    @Override
    public void onScan(String barcodeStr) {
        // The snackbar is hidden even when the scan is then ignored because no warehouse is
        // selected.
        hideSnackbar();
        if(!mPresenter.isWarehouseSelected()) {
            return;
        }
        // Builds the profiles in a fixed order from the enabled parts of the buttons: source
        // location, source package, packaging type, product, lot, owner, destination location,
        // destination package. A barcode is therefore looked up only for fields the user can fill
        // right now, and the first matching profile in this order wins.
        List<ItemSearchTask.SearchProfile> profileList = new ArrayList<>();
        if (mSrcLocationButton != null && mSrcLocationButton.isEnabled()) {
            profileList.add(mSourceProfile);
            // Location profiles keep their settings and get only a fresh domain. The package and
            // lot profiles below get new BarcodeSettings that match on the "name" field within the
            // presenter's current domain.
            mSourceProfile.scannerSettings.setDomain(mPresenter.getDomainForLocation());
        }
        if (mSrcLocationButton != null && mSrcLocationButton.isEnabledPackage()) {
            mSourcePackageProfile.scannerSettings = new BarcodeSettings(BarcodeType.UNKNOWN, "name", mPresenter.getSourcePackageDomain());
            profileList.add(mSourcePackageProfile);
        }
        if (mProductButton != null && mProductButton.isEnabled()) {
            profileList.add(mPackagingTypeProfile);
            profileList.add(mProductProfile);
            profileList.add(mLotProfile);
            mLotProfile.scannerSettings = new BarcodeSettings(BarcodeType.UNKNOWN, "name", mPresenter.getDomainForLot());
        }
        if (mProductButton != null && mProductButton.isEnabledOwner()) {
            profileList.add(mProductOwnerProfile);
        }
        if (mDestLocationButton != null && mDestLocationButton.isEnabled()) {
            profileList.add(mDestinationProfile);
            mDestinationProfile.scannerSettings.setDomain(mPresenter.getDomainForLocation());
        }
        if (mDestLocationButton != null && mDestLocationButton.isEnabledPackage()) {
            mDestinationPackageProfile.scannerSettings = new BarcodeSettings(BarcodeType.UNKNOWN, "name", mPresenter.getDestinationPackageDomain());
            profileList.add(mDestinationPackageProfile);
        }

        // Installs the list as an array before super.onScan resolves the barcode against it.
        setSearchProfile(
                Stream.of(profileList).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(barcodeStr);
    }

    @Override
    protected void processScanResult(String barcode, int requestCode, ErpRecord record) {
        // Results come back asynchronously and may arrive after the fragment is detached. They are
        // dropped then, so the presenter never updates views that are gone.
        if (!isAdded()) return;
        mPresenter.processScanResult(barcode, requestCode, record);
    }

    @Override
    protected void processGS1BarcodeResult(String markingCode, GS1BarcodeWrapper gs1BarcodeWrapper) {
        if (!isAdded()) return;
        mPresenter.processGS1BarcodeResult(markingCode, gs1BarcodeWrapper);
    }

    private boolean isMoveMultipleProductsEnabled() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isAllowMoveMultipleItems();
    }

    @Override
    public void transferToSettingsScreen() {
        startActivity(WarehouseSettingsActivity.newInstance(getActivity(), StockPickingZone.INTERNAL_TRANSFER));
    }

    @Override
    public void invalidateOptionsMenu() {
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void event(String eventName) {
        Events.eventInternalTransfer(eventName);
    }

    @Override
    public void transferToMoveHistoryScreen(ErpRecord product) {
        event("history");
        // Opens the move history of the given product on top of this screen.
        // commitAllowingStateLoss lets the transaction go through even if the activity has already
        // saved its state.
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_content, ProductHistoryFragment.newInstance(product), ProductHistoryFragment.class.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public String getFormatString(int templateId, Object... args) {
        return getString(templateId, args);
    }

    @Override
    public void showToast(int toastId) {
        DialogUtil.showWrongToast(mActivity, toastId);
    }

    @Override
    public void showToastLong(int toastId) {
        Toast.makeText(mActivity, toastId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToastPositive(int toastId) {
        DialogUtil.showToast(mActivity, getString(toastId));
    }

    @Override
    public void showLoading() {
        // Any previous progress dialog is hidden before a new one is created, so only the dialog
        // currently held is on screen.
        if (dialog != null) DialogUtil.hideDialog(dialog);

        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    @Override
    public void setTextLoading(int textId) {
        // Both setTextLoading overloads depend on showLoading having run first, since the dialog
        // field is assigned only there.
        dialog.setMessage(getString(textId));
    }

    @Override
    public void setTextLoading(String text) {
        dialog.setMessage(text);
    }

    @Override
    public void hideLoading() {
        if (dialog != null) DialogUtil.hideDialog(dialog);
    }

    @Override
    public void resetCustomerBtn() {
        mProductButton.resetOwner();
    }

    @Override
    public void resetAvailableQuantity(int textId) {
        mInvNumPad.setQtyLabel(getString(textId));
    }

    @Override
    public void resetLotBtn(int textId) {
        mProductButton.resetLot(getString(textId));
    }

    @Override
    public void resetProductBtn() {
        mProductButton.reset(getString(R.string.title_item_product_or_lot));
    }

    @Override
    public void setProductIcon(ProductVariant product) {
        if (ErpPreference.isShowImageSetting(mActivity)) {
            mProductButton.setImage(product);
        }

    }

    @Override
    public void resetSrcLocationBtn() {
        mSrcLocationButton.reset();
    }

    @Override
    public void resetDestLocationBtn() {
        mDestLocationButton.reset();
    }

    @Override
    public void resetSrcPackageBtn() {
        mSrcLocationButton.resetPackage();

    }

    @Override
    public void resetDestPackageBtn() {
        // Restores the normal search behaviour that setTitleDestPackageBtn replaces with the
        // edit-package action, then clears the button.
        mDestLocationButton.setManualSearchListenerPackage(record -> {
                    mPresenter.applyDestinationPackage(record);
                    event("manual_dest_pack");
                },
                isAllowCreatingPackages() && isTrackingPackages() ? this::createPackageDialog : null);
        mDestLocationButton.setSoftListenerPackage(this);
        mDestLocationButton.resetPackage();
    }

    @Override
    public void setVisibilityDestPackageBtn(boolean isPackagesVisible) {
        // Shown only when both the package-button setting and the presenter's flag are true. The
        // force variants below skip the setting.
        boolean isPackageButtonVisible = WHTransferSettings.getInstance(mActivity,
                StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity)
                .isPackageButtonVisible();
        mDestLocationButton.setVisibilityPackage(isPackageButtonVisible && isPackagesVisible);
    }

    @Override
    public void setForceVisibilityDestPackageBtn(boolean isPackagesVisible) {
        mDestLocationButton.setVisibilityPackage(isPackagesVisible);
    }

    @Override
    public void setVisibilitySrcPackageBtn(boolean isPackagesVisible) {
        boolean isPackageButtonVisible = WHTransferSettings.getInstance(mActivity,
                StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity)
                .isPackageButtonVisible();
        mSrcLocationButton.setVisibilityPackage(isPackageButtonVisible && isPackagesVisible);
    }

    @Override
    public void setForceVisibilitySrcPackageBtn(boolean isPackagesVisible) {
        mSrcLocationButton.setVisibilityPackage(isPackagesVisible);
    }

    @Override
    public void resetAnalyticAccountBtn() {
        mAnalyticAccountButton.reset();
    }

    @Override
    public void setVisibilityLotBtn(boolean isVisibility) {
        // The lot button can be shown only while lot tracking is on. Otherwise it is hidden
        // whatever value is requested.
        if (ErpPreference.isTrackingLot(mActivity)) {
            mProductButton.setVisibilityLot(isVisibility);
        }else{
            mProductButton.setVisibilityLot(false);
        }
    }

    @Override
    public void setSubTitle(String subTitle) {
        mActivity.setActionBarSubTitle(subTitle);
    }

    @Override
    public void incrementCount() {
        // Adds one whole unit to the current quantity, for example 2.5 becomes 3.5.
        mInvNumPad.setCount(mInvNumPad.getQty() + 1f);
    }

    @Override
    public void openHideKeyboard() {
        mInvNumPad.openHideKeyboard();
    }

    @Override
    public void openHideKeyboard(boolean isDisabledForce) {
        // True disables the keyboard. False only hides it.
        if (isDisabledForce) {
            mInvNumPad.disableKeyboard();
        } else {
            mInvNumPad.hideKeyboard();
        }
    }

    @Override
    public int getColor(int color) {
        return getResources().getColor(color);
    }

    @Override
    public void setEnabledSrcLocationBtn(boolean isEnabled) {
        mSrcLocationButton.setEnabled(isEnabled);
    }

    @Override
    public void setEnabledDestLocationBtn(boolean enabledDestLocationBtn) {
        mDestLocationButton.setEnabled(enabledDestLocationBtn);
    }

    @Override
    public void setEnabledLotBtn(boolean isEnabled) {
        mProductButton.setEnabledLot(isEnabled);
    }

    @Override
    public void setLotSettings(boolean byHand, boolean isByCount) {
        // byHand decides whether the manual-entry dialog is offered next to picking an existing
        // lot. The third argument is the negation of isByCount.
        mProductButton.setManualSearchListenerLot(record ->
                        mPresenter.applyLot(new StockProductionLot(record)),
                byHand ? this::showInputLotDialog : null, !isByCount);
    }

    @Override
    public void setEnabledSrcPackageBtn(boolean enabledSrcPackageBtn) {
        mSrcLocationButton.setEnabledPackage(enabledSrcPackageBtn);
    }

    @Override
    public void setEnabledDestPackageBtn(boolean enabledDestPackageBtn) {
        mDestLocationButton.setEnabledPackage(enabledDestPackageBtn);
    }

    @Override
    public void setEnabledProductBtn(boolean enabled) {
        mProductButton.setEnabled(enabled);
    }

    @Override
    public void setVisibleProductBtn(boolean enabled) {
        mProductButton.setVisibility(enabled);
    }

    @Override
    public void setEnabledOwnerBtn(boolean enabled) {
        mProductButton.setEnabledOwner(enabled);
    }

    @Override
    public void setEnabledCancelBtn(boolean enabled) {
        mCancelButton.setEnabled(enabled);
    }

    @Override
    public void setEnabledNextItemBtn(boolean enabled) {
        mNextItemButton.setEnabled(enabled);
    }

    @Override
    public void setTitleLotBtn(String title) {
        mProductButton.setTitleLot(title);

    }

    @Override
    public void setTitleLotBtn(int title) {
        mProductButton.setTitleLot(getString(title));
    }

    @Override
    public void setTitleSrcLocationBtn(String title) {
        mSrcLocationButton.setTitle(title);
    }

    @Override
    public void setTitleDestLocationBtn(String title) {
        mDestLocationButton.setTitle(title);
    }

    @Override
    public void setTitleProductBtn(String product) {
        mProductButton.setTitle(product);
    }

    @Override
    public void setTitleAnalyticAccount(String title) {
        mAnalyticAccountButton.setTitle(title);
    }

    @Override
    public void setTitleCustomerBtn(String title) {
        mProductButton.setTitleOwner(title);

    }

    @Override
    public void setForceVisibilityCustomerBtn(boolean isVisibility) {
        mProductButton.setVisibilityOwner(isVisibility);
    }

    @Override
    public void setTitleSrcPackageBtn(String pack) {
        mSrcLocationButton.setTitlePackage(pack);

    }

    @Override
    public void setTitleDestPackageBtn(String pack) {
        mDestLocationButton.setTitlePackage(pack);
        // Once a destination package is set, both tapping and soft-scanning it open the
        // edit-package dialog instead of a search, until resetDestPackageBtn puts the search
        // listeners back.
        mDestLocationButton.setManualClickListenerPackage(view -> mPresenter.editPackage());
        mDestLocationButton.setSoftListenerPackage(buttonState -> mPresenter.editPackage());
    }

    @Override
    public void setAvailableQuantity(String label) {
        // The presenter's label may contain HTML markup, which is rendered here.
        mInvNumPad.setQtyLabel(Html.fromHtml(label));
    }

    @Override
    public Object applyDateTranslation(Date date, ErpFieldType type) {
        return ValueHelper.applyDateTimeTranslation(mActivity, date, type);
    }

    @Override
    public float getItemsCount() {
        return mInvNumPad.getQty();
    }

    @Override
    public void setItemsCount(float count) {
        mInvNumPad.setCount(count);
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        mMoveButton.setEnabled(enabled);
    }

    @Override
    public void setDecimalNumPadEnabled(boolean enabled) {
        // Stored as well as applied, so onResume can restore the mode after a pause.
        isDecimalEnabled = enabled;
        if (enabled) {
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
    public void onBack() {
        mActivity.onBackPressed();
    }

    @Override
    public void showChooseRecordDialog(List<String> pickingTypes, int title, Consumer<Integer> callback, Runnable onDismissListener) {
        // The negative action of the dialog runs onDismissListener.
        DialogUtil.showChooseRecordDialog(mActivity, pickingTypes, callback).setTitle(title)
                .setNegativeAction(onDismissListener).show();
    }

    @Override
    public void showLogNoteDialog(Consumer<String> positiveRunnable) {
        DialogUtil.showEditTextDialog(getActivity()).setTitle(R.string.add_log_note).setEditTextHint(R.string.feedback_message_label)
                .setOkAction(R.string.btn_label_save, positiveRunnable).setOnDismissListener(() -> {
                }).show();
    }

    @Override
    public void showBottomSheetList(List<String> list, Consumer<Integer> positiveRunnable) {
        // The bottom sheet belongs to InternalTransferActivity. Under any other host, nothing is
        // shown and positiveRunnable is never called.
        if (getActivity() instanceof InternalTransferActivity) {
            ((InternalTransferActivity) getActivity()).openBottomSheetList(list, positiveRunnable);
        }
    }

    @Override
    public void showChooseSerialDialog(List<StockProductionLot> serialList) {
        // With no serials to offer, the lot scan on the product button is started instead of the
        // dialog.
        if (ValueHelper.isEmpty(serialList)) {
            mProductButton.callScanLot();
        } else {
            // Every serial starts selected, as set in convertSerialNumberList. Only the
            // multi-select callback reaches the presenter, and a single pick is ignored.
            ModelMultiDialogFragment dialogFragmentPicking = ModelMultiDialogFragment.newInstance(
                    null, getString(R.string.serial_number_label), true
            );
            dialogFragmentPicking.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
                @Override
                public void pickedSingleModel(ErpIdPair modelId) {

                }

                @Override
                public void pickedMultiple(List<ErpIdPair> pickings) {
                    mPresenter.pickedMultiple(pickings);
                }
            });
            dialogFragmentPicking.setData(convertSerialNumberList(serialList));
            dialogFragmentPicking.show(mActivity.getSupportFragmentManager(), "Dialog");
        }
    }

    private void createPackageDialog(String scannedPackageName) {
        // Opens with the scanned or typed name, and the name confirmed by the user goes to the
        // presenter, which creates the package.
        DialogUtil.showCreateNewItemDialog(mActivity, scannedPackageName)
                .setTitle(R.string.package_name).setOkAction(name -> mPresenter.createPackageWithName(name))
                .useTextWatcher().show();
    }

    private void showInputLotDialog(String name) {
        // Reset so that a date picked in an earlier dialog is not applied to this lot.
        bestBeforeDate = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        View rView = LayoutInflater.from(requireContext()).inflate(R.layout.edit_lot_item_dialog, null);
        builder.setView(rView);
        EditText editLotNumber = rView.findViewById(R.id.et_lot);
        EditText editExpirationDate = rView.findViewById(R.id.et_expire_date);
        TextInputLayout expDateLayout = rView.findViewById(R.id.expire_date_layout);
        // Servers other than version 14 get a different hint for the date field.
        if (!ErpService.getInstance().isV14()) {
            expDateLayout.setHint(getString(R.string.end_of_life_date));
        }
        editExpirationDate.setOnClickListener(v -> showSetDateDialog(date -> {
            if (date != null) {
                bestBeforeDate = date;
                editExpirationDate.setText(applyDateTranslation(date, ErpFieldType.DATE_TIME).toString());
            }
        }));
        // An empty lot number shows the wrong-data message and applies nothing. Otherwise the lot
        // is applied with the picked date, or null if none was picked.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (ValueHelper.isEmpty(editLotNumber.getText())) {
                showWrongScan(R.string.correct_data);
            } else {
                mPresenter.applyManualLot(editLotNumber.getText().toString(), null, bestBeforeDate);
            }
        });
        // The watcher is attached after show(), because getButton returns the dialog's buttons
        // only once the dialog is shown.
        AlertDialog dialog = builder.show();
        // The date field appears only when both the preference and the presenter allow lot
        // expiration dates. The watcher reacts only to changes, so OK starts enabled and is
        // disabled only after the date text becomes empty.
        if (ErpPreference.expireDateEnable(mActivity) && mPresenter.isUseLotExpirationDate()) {
            expDateLayout.setVisibility(View.VISIBLE);
            editExpirationDate.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    if (text.toString().isEmpty()) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(.2f);
                    } else {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f);
                    }
                }
            });
        } else {
            expDateLayout.setVisibility(View.GONE);
        }
    }

    private void showSetDateDialogForLot(EditText etExpDate, View rView) {
        // applyDateTimeTranslation may return a String or a Date, and each is written to the
        // field. Any other result leaves the field unchanged.
        showSetDateDialog(date -> {
            if (date != null) {
                bestBeforeDate = date;
                Object result = ValueHelper.applyDateTimeTranslation(mActivity, date, ErpFieldType.DATE_TIME);
                if (result instanceof String) {
                    etExpDate.setText((String) result);
                } else if (result instanceof Date) {
                    etExpDate.setText(ValueHelper.formatDate((Date) result, false));
                }
            }
        });
    }

    private void applyManualLotFromText(EditText editLotNumber, DialogInterface dialog, int which) {
        // An empty lot number shows the wrong-data message. Otherwise the typed number and
        // bestBeforeDate are passed to applyManualLot.
        if (ValueHelper.isEmpty(editLotNumber.getText().toString())) {
            showWrongScan(R.string.correct_data);
        } else {
            mPresenter.applyManualLot(editLotNumber.getText().toString(), bestBeforeDate, null);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showSetDateDialog(Consumer<Date> callback) {
        // Opens on today, and the minimum date is set from the same calendar before any pick
        // changes it, so past days cannot be selected.
        final GregorianCalendar currentDate = new GregorianCalendar();
        // The picked date is taken at the end of that day
        DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, month, day) -> {
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, month);
            currentDate.set(Calendar.DAY_OF_MONTH, day);
            currentDate.set(Calendar.HOUR_OF_DAY, 23);
            currentDate.set(Calendar.MINUTE, 59);
            currentDate.set(Calendar.SECOND, 59);
            callback.accept(currentDate.getTime());
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, onDateSetListener,
                currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setMinDate(currentDate.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Wraps each lot as an id and display-name pair flagged as selected, which is the form
     * ModelMultiDialogFragment takes.
     */
    private ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> convertSerialNumberList(List<StockProductionLot> serialList) {
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> result = new ArrayList<>();
        for (StockProductionLot s : serialList) {
            result.add(new ModelMultiDialogFragment.MuitiSelectionModel
                    (new ErpIdPair(s.getId(), s.getDisplayName()), true));
        }
        return result;
    }

    @Override
    public void hideSnackbar() {
        dismissSnackbar();
    }

    @Override
    public void showSnackbar(int textId) {
        showConfirmSnackbar(textId);
    }

    @Override
    public void showConfirmDialog(int title, String message, Runnable positiveRunnable) {
        DialogUtil.confirmDialog(mActivity).setTitle(title).setMessage(message)
                .setOkAction(positiveRunnable).show();
    }

    @Override
    public void showConfirmDialog(int title, int text, Runnable positiveRunnable, Runnable neutralRunnable) {
        DialogUtil.confirmDialog(mActivity).setTitle(title).setMessage(text)
                .setOkAction(R.string.delete, positiveRunnable)
                .setNeutralAction(R.string.save_transfer, neutralRunnable).show();
    }

    @Override
    public void showOriginDialog(Consumer<String> callback) {
        DialogUtil.showEditTextDialog(mActivity).setTitle(R.string.source_document)
                .setEditTextHint(R.string.source_document)
                .setOkAction(R.string.btn_label_save, callback).show();
    }

    @Override
    public void showEditPackageDialog(String name, Runnable clearPackageRunnable, Runnable deletePackageRunnable) {
        DialogUtil.confirmDialog(mActivity).setTitle(name)
                .setMessage(R.string.manage_package_message)
                .setOkAction(R.string.title_clear, clearPackageRunnable)
                .setNegativeAction(R.string.delete, deletePackageRunnable)
                .setNeutralAction(R.string.cancel, () -> {

                }).show();
    }

    @Override
    public boolean getVisibilityNumpad() {
        return mInvNumPad.isVisibility();
    }

    @Override
    public boolean showShortLocationNamesEnabled() {
        return ErpPreference.showShortLocationName(mActivity);
    }

    @Override
    public void showToast(String toastStr) {
        Toast.makeText(mActivity, toastStr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWrongToast(String toastStr) {
        showWrongScan(toastStr);
    }

    @Override
    public void showToastPositive(String toastStr) {
        DialogUtil.showToast(mActivity, toastStr, Toast.LENGTH_LONG);
    }

    @Override
    public void openAdditionField() {
        // Picker over work orders whose state is not cancelled. The chosen record is passed to the
        // presenter.
        ModelPickerDialogFragment
                .newInstance("mrp.workorder", true)
                .setSinglePickerListener(record -> mPresenter.applyWorkOrder(record))
                .setDomain(
                        new Object[]{OEDomain.neq("state", MrpProductionState.CANCELLED.getValue())})
                .setTitle(getString(R.string.select_related_workorder))
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    protected boolean handleValidateAction() {
        // The validate action moves stock only while the move button is enabled. It returns true
        // either way, so the action is always consumed.
        if (mMoveButton.isEnabled()) mPresenter.onClickMoveButton();
        return true;
    }

    @Override
    protected boolean handleCancelAction() {
        // Forwarded to the presenter even while the on-screen cancel button is disabled.
        mPresenter.onCancel();
        return true;
    }

    @Override
    public void askForReviewGP() {
        ReviewManagerHelper.askReview(mActivity);
    }


}
