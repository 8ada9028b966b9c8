/*
 * Runs the warehouse screen where a user scans or picks a product, a source location and, if
 * enabled, a lot, owner and package, enters a counted quantity on a num pad, and then either
 * updates stock or, when the scrap argument is set, files a scrap order. The fragment is the
 * passive view for InstantInventoryPresenter. Scans, manual picks, menu items and num pad events
 * go to the presenter, which calls back through InstantInventoryView to set button titles,
 * visibility, enabled states and dialogs. mIsScrap is read from the arguments in onCreateView and
 * selects the settings zone, title, menu items and confirm action.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.InstantInventoryView;
import com.bririzo.merp.ui.warehouse.ScrapFunctionality;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.presenters.InstantInventoryPresenter;
import com.bririzo.merp.ui.warehouse.repositories.InstantInventoryRepositoryImpl;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonView;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements CountChangedCallback so the num pad reports count edits, and InstantInventoryView so
 * the presenter can drive every widget below.
 */
public class InstantInventoryFragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback, InstantInventoryView {
    public static final String TAG = "com.bririzo.merp.ui.warehouse.InstantInventoryFragment";

    /**
     * The product argument is read as an ErpId. The location, owner, lot and package arguments are
     * read as ErpIdPair values of id and display name.
     */
    public static final String ARG_PRODUCT_ID = "InstantInventoryFragment.ARG_PRODUCT_ID";
    public static final String ARG_LOCATION_ID = "InstantInventoryFragment.ARG_LOCATION_ID";
    public static final String ARG_OWNER_ID = "InstantInventoryFragment.ARG_OWNER_ID";
    public static final String ARG_LOT_ID = "InstantInventoryFragment.ARG_LOT_ID";
    public static final String ARG_PACKAGE_ID = "InstantInventoryFragment.ARG_PACKAGE_ID";
    /**
     * Boolean argument that switches the screen to scrap mode. It is the one argument kept after
     * onCreateView clears the others.
     */
    public static final String ARG_IS_SCRAP = "InstantInventoryFragment.ARG_IS_SCRAP";

    public static final String DEFAULT_LOCATION_SAVE_STATE = "DEFAULT_LOCATION_SAVE_STATE";
    public static final String PRODUCT_LIST_SAVE_STATE = "PRODUCT_LIST_SAVE_STATE";
    public static final String COUNT_LIST_SAVE_STATE = "COUNT_LIST_SAVE_STATE";

    private InstantInventoryPresenter mPresenter;

    private TextView mQTYLabel;
    private TextView mItemsCountView;

    /**
     * Last quantity reported by the num pad in countChanged. initButtons writes it back, so a
     * rebuilt view shows the previous count.
     */
    private float mCount;

    //buttons
    private Button mCancelButton;
    private ScanButtonProductView mProductButton;
    private ScanButtonLocationView mLocationButton;
    private ScanButtonView mScrapLocationButton;

    private ScanButtonView mAdditionButton;

    private InventoryNumPadComponent mInvNumPad;
    /**
     * Built once per view in initButtons. showSnackBar only swaps its text and action.
     */
    private Snackbar mSnackBar;
    /**
     * The progress dialog currently shown, if any. showLoading hides it before opening a new one,
     * so only one is tracked at a time.
     */
    private ProgressDialog dialog;
    /**
     * Stays false until onCreateView reads ARG_IS_SCRAP, so onCreate cannot depend on it.
     */
    private boolean mIsScrap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The mode is not known yet, so the presenter is seeded with inventory settings from the
        // INSTANT_INVENTORY zone and scrap settings from the SCRAP zone. onResume later replaces
        // both with values from the zone matching mIsScrap.
        mPresenter = new InstantInventoryPresenter(this, new InstantInventoryRepositoryImpl(), ErpService.getInstance(),
                WHTransferSettings.getInstance(mActivity,
                        StockPickingZone.INSTANT_INVENTORY).getInventorySettings(mActivity),
                WHTransferSettings.getInstance(mActivity, StockPickingZone.SCRAP).getScrapManagementSettings(mActivity));
        // Only the source-location profile is built here. The packaging type, product, lot, owner,
        // package and destination profiles are inherited fields.
        IWarehouseConfig whConfig = Config.Warehouse.configFactory.config(getActivity());
        mSourceProfile = new ItemSearchTask.SearchProfile(11, "stock.location",
                StockLocation.getFields(), whConfig.getInfoLocationSettings());

        // Sets the starting profile set. Lot, owner and package profiles are added only when the
        // matching tracking preference is on. onScan rebuilds the set before every scan.
        List<ItemSearchTask.SearchProfile> profiles = new ArrayList<>(
                Arrays.asList(mPackagingTypeProfile, mProductProfile, mSourceProfile));
        if (ErpPreference.isTrackingLot(mActivity)) {
            profiles.add(mLotProfile);
        }
        if (ErpPreference.isTrackingOwner(mActivity)) {
            profiles.add(mProductOwnerProfile);

        }
        if (ErpPreference.isTrackingPackage(mActivity)) {
            profiles.add(mSourcePackageProfile);
        }
        setSearchProfile(Stream.of(profiles).toArray(ItemSearchTask.SearchProfile[]::new));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes saved in WarehouseSettingsActivity (opened from
        // transferToSettingsScreen) apply when the user returns. Both settings objects come from
        // the same zone, chosen by mode.
        WHTransferSettings settingsWH = WHTransferSettings.getInstance(mActivity,
                mIsScrap ? StockPickingZone.SCRAP : StockPickingZone.INSTANT_INVENTORY);
        mPresenter.setInventorySettings(settingsWH.getInventorySettings(mActivity));
        mPresenter.setScrapManagementSettings(settingsWH.getScrapManagementSettings(mActivity));
        mLocationButton.setVisibilityPackage(mIsScrap
                ? settingsWH.getScrapManagementSettings(mActivity).isPackageButtonVisible()
                : settingsWH.getInventorySettings(mActivity).isPackageButtonVisible());
        mProductButton.setVisibilityOwner(mIsScrap
                ? settingsWH.getScrapManagementSettings(mActivity).isOwnerButtonVisible()
                : settingsWH.getInventorySettings(mActivity).isOwnerButtonVisible());
        // Replaces the package listener registered in initButtons, which always offered package
        // creation. Here createPackageDialog is passed in scrap mode always, and in inventory mode
        // only when the inventory settings allow creating packages; otherwise null is passed.
        mLocationButton.setManualSearchListenerPackage(rec -> {
            mPresenter.applyPackage(rec);
            setEvent("manual_src_pack");
        }, mIsScrap || settingsWH.getInventorySettings(mActivity).isAllowCreatingPackages() ? this::createPackageDialog : null);
        mActivity.setActionBarSubTitle("");
    }
    /**
     * Narrows the search profiles before each scan so a barcode is matched only against record
     * types the user can set right now. For example, with the product button disabled and the
     * location button enabled, the product profile is left out but the source profile stays.
     */
    @Override
    public void onScan(String barcode) {
        List<ItemSearchTask.SearchProfile> list = new ArrayList<>();

        // The lot profile gets a new BarcodeSettings on each scan, built with the presenter's
        // current lot domain. The package and destination profiles only have their domain updated
        // in place.
        mLotProfile.scannerSettings = new BarcodeSettings(BarcodeType.UNKNOWN,
                "name", mPresenter.getLotDomain());
        mSourcePackageProfile.scannerSettings.setDomain(mPresenter.getPackageDomain());
        mDestinationProfile.scannerSettings.setDomain(mPresenter.getDomainForScrapLocation());

        // The packaging type profile is always searched, whatever the button states.
        list.add(mPackagingTypeProfile);
        if (mProductButton.isEnabled()) {
            list.add(mProductProfile);
        }
        if (mLocationButton.isEnabled()) {
            list.add(mSourceProfile);
        }
        // The lot profile is included when the presenter has no lot domain, even if the lot button
        // is hidden, or whenever the lot button is visible.
        if (mPresenter.getLotDomain() == null || mProductButton.getVisibilityLot() == View.VISIBLE) {
            list.add(mLotProfile);
        }
        if (mProductButton.getVisibilityOwner() == View.VISIBLE &&
                mProductButton.isEnabledOwner()) {
            list.add(mProductOwnerProfile);
        }
        if (mLocationButton.getVisibilityPackage() == View.VISIBLE &&
                mLocationButton.isEnabledPackage()) {
            list.add(mSourcePackageProfile);
        }
        // The destination (scrap location) profile only counts in scrap mode, and only while that
        // button is both visible and enabled.
        if(mIsScrap && mScrapLocationButton.getVisibility() == View.VISIBLE
                && mScrapLocationButton.isEnabled()) {
            list.add(mDestinationProfile);
        }

        setSearchProfile(Stream.of(list).toArray(ItemSearchTask.SearchProfile[]::new));
        // Must run after setSearchProfile so the base scanner searches the narrowed list rather
        // than the one from onCreate.
        super.onScan(barcode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_instant_inventory, container, false);
        // Buttons are wired before the arguments are applied, because the presenter's apply calls
        // write straight back into these views.
        initButtons(view);

        // apply product if one was passed
        if (getArguments() != null) {
            if (getArguments().getSerializable(ARG_PRODUCT_ID) != null) {
                // A passed product is loaded by id through the presenter. Location, package and
                // owner are instead built locally as records holding id, name and display_name,
                // all taken from the pair.
                mPresenter.loadProduct((ErpId) getArguments().getSerializable(ARG_PRODUCT_ID));
            }
            if (getArguments().getSerializable(ARG_LOCATION_ID) != null) {
                ErpIdPair erpLocId = (ErpIdPair) getArguments().getSerializable(ARG_LOCATION_ID);
                ErpRecord location = new ErpRecord();
                location.put("id", erpLocId.getKey());
                location.put("name", erpLocId.getValue());
                location.put("display_name", erpLocId.getValue());
                mPresenter.applyLocation(location);
            }
            if (getArguments().getSerializable(ARG_PACKAGE_ID) != null) {
                ErpIdPair erpPackageId = (ErpIdPair) getArguments().getSerializable(ARG_PACKAGE_ID);
                ErpRecord pack = new ErpRecord();
                pack.put("id", erpPackageId.getKey());
                pack.put("name", erpPackageId.getValue());
                pack.put("display_name", erpPackageId.getValue());
                mPresenter.applyPackage(pack);
            }
            if (getArguments().getSerializable(ARG_OWNER_ID) != null) {
                ErpIdPair erpOwnerId = (ErpIdPair) getArguments().getSerializable(ARG_OWNER_ID);
                ErpRecord owner = new ErpRecord();
                owner.put("id", erpOwnerId.getKey());
                owner.put("name", erpOwnerId.getValue());
                owner.put("display_name", erpOwnerId.getValue());
                mPresenter.applyProductOwner(owner);
            }
            if (getArguments().getSerializable(ARG_LOT_ID) != null) {
                ErpIdPair erpLot = (ErpIdPair) getArguments().getSerializable(ARG_LOT_ID);
                // The lot record is built directly from the pair through the ErpRecord
                // constructor, unlike the hand-filled records above.
                ErpRecord lot = new ErpRecord(erpLot);
                mPresenter.applyLot(lot);
            }
            // The scrap flag is read after the other arguments have been applied, so those apply
            // calls run while mIsScrap still holds its previous value (false on first creation).
            // With no arguments at all, this line and configureButtonsForScrap are skipped.
            mIsScrap = getArguments().getBoolean(ARG_IS_SCRAP, false);
            configureButtonsForScrap();
            // Arguments other than the scrap flag are cleared once applied, so a later onCreateView
            // for the same instance, such as on return from the history screen, keeps the
            // presenter's state instead of reapplying the passed product, location, package, owner
            // and lot.
            getArguments().clear();
            getArguments().putBoolean(ARG_IS_SCRAP, mIsScrap);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mIsScrap is already known when deciding whether to load
        // scrap locations.
        mPresenter.checkUserSetting();
        if (mIsScrap) mPresenter.loadScrapLocations();
    }

    private void applyAdditionRecord(ErpRecord rec) {
        mPresenter.applyAddition(rec);
    }


    @Override
    protected String getActionBarTitle() {
        return getString(mIsScrap ? R.string.scrap_management : R.string.instant_inventory);
    }

    /**
     * Links each scan button to four things: its search profile, this fragment as soft-scan
     * listener, a manual-search listener that forwards the chosen record to the presenter and logs
     * an analytics event, and a domain supplier the button calls at search time for the
     * presenter's current filter.
     */
    private void initButtons(View view) {

        mCancelButton = view.findViewById(R.id.btn_cancel);

        mQTYLabel = view.findViewById(R.id.id_qty_label);
        mItemsCountView = view.findViewById(R.id.items_count);

        mProductButton = view.findViewById(R.id.btn_product);
        mAdditionButton = view.findViewById(R.id.btn_addition);
        mLocationButton = view.findViewById(R.id.btn_location);
        mScrapLocationButton = view.findViewById(R.id.btn_scrap_location);


        // The product button scans against both packaging type and product profiles, but manual
        // search offers only products.
        mProductButton.setSearchProfile(mPackagingTypeProfile, mProductProfile);
        mProductButton.setManualSearchProfile(mProductProfile);
        mProductButton.setSoftListener(this);
        mProductButton.setManualSearchListener(rec -> {
            mPresenter.applyProduct(rec);
            setEvent("manual_product");
        });
        mProductButton.setDomainSupplier(mPresenter::getDomainForProduct);

        mLocationButton.setSearchProfile(mSourceProfile);
        mLocationButton.setSoftListener(this);
        mLocationButton.setManualSearchListener(rec -> {
            mPresenter.applyLocation(rec);
            setEvent("manual_source");
        });
        mLocationButton.setDomainSupplier(mPresenter::getDomainForLocation);


        mProductButton.setSearchProfileLot(mLotProfile);
        mProductButton.setSoftListenerLot(this);
        // The second callback lets the user type a new lot name through showInputLotDialog instead
        // of picking an existing lot.
        mProductButton.setManualSearchListenerLot(rec -> {
            mPresenter.applyLot(rec);
            setEvent("manual_lot");
        }, this::showInputLotDialog);
        mProductButton.setDomainSupplierLot(mPresenter::getLotDomain);

        mProductButton.setSearchProfileOwner(mProductOwnerProfile);
        mProductButton.setSoftListenerOwner(this);
        mProductButton.setManualSearchListenerOwner(rec -> {
            mPresenter.applyProductOwner(rec);
            setEvent("manual_owner");
        });
        // The package listener offers createPackageDialog unconditionally at this point. onResume
        // and resetPackageButton rebind it with the mode and settings rules.
        mLocationButton.setSearchProfilePackage(mSourcePackageProfile);
        mLocationButton.setSoftListenerPackage(this);
        mLocationButton.setManualSearchListenerPackage(rec -> {
            mPresenter.applyPackage(rec);
            setEvent("manual_src_pack");
        }, this::createPackageDialog);
        mLocationButton.setDomainSupplierPackage(mPresenter::getPackageDomain);
        mScrapLocationButton.setSearchProfile(mDestinationProfile);
        mScrapLocationButton.setSoftListener(this);
        mScrapLocationButton.setManualSearchListener(rec -> mPresenter.applyScrapLocation(rec),
                null, false, false, true, false);
        mScrapLocationButton.setDomainSupplier(mPresenter::getDomainForScrapLocation);

        // Owner and lot controls are hidden when tracking is off, no matter what the presenter
        // later requests.
        if (!ErpPreference.isTrackingOwner(mActivity)) {
            mProductButton.setVisibilityOwner(false);
        }
        if (!ErpPreference.isTrackingLot(mActivity)) {
            mProductButton.setVisibilityLot(false);
        }
        mInvNumPad = view.findViewById(R.id.num_pad);
        mInvNumPad.setNumberView(mItemsCountView);
        mInvNumPad.setCountChangedCallback(this);
        // Logs the update event, then picks the action by mode: scrapProduct in scrap mode,
        // onConfirmClick otherwise. handleValidateAction makes the same choice without logging.
        mInvNumPad.setInventoryConfirmListener(view1 -> {
            setEvent("update_inventory");
            if (mIsScrap) {
                mPresenter.scrapProduct();
            } else {
                mPresenter.onConfirmClick();
            }
        });
        // Confirm starts disabled until the presenter enables it through setConfirmEnabled. mCount
        // restores the count from before the view was rebuilt.
        mInvNumPad.setConfirmEnabled(false);
        mInvNumPad.setCount(mCount);
        mInvNumPad.setConfirmTitle(R.string.update_inventory);
        mInvNumPad.requestConfirmFocus();
        mInvNumPad.setQtyLabel(getString(R.string.label_available));


        mCancelButton.setOnClickListener(view1 -> mPresenter.onCancel());
        mCancelButton.setVisibility(View.VISIBLE);
        // Cancel starts visible but disabled. The presenter enables it through setCancelEnabled,
        // and configureButtonsForScrap hides it in inventory mode.
        mCancelButton.setEnabled(false);

        // Anchored to the activity content view. The placeholder text is replaced in showSnackBar,
        // and the explicit duration of 5000 ms overrides LENGTH_LONG.
        mSnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                "Create new lot ", Snackbar.LENGTH_LONG);
        mSnackBar.setDuration(5000);
        TextView textView = mSnackBar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(3);

        // Both calls go through the tracking-aware setters, so the owner button shows only if
        // owner tracking is on.
        setVisibilityCustomerButton(true);
        setVisibilityLotButton(false);

        // Runs last so the presenter repaints its current state, for example one kept while the
        // history screen was open, onto the freshly inflated buttons.
        mPresenter.updateScreenData();

    }

    /**
     * Cancel and the scrap location button are shown only in scrap mode. The confirm title
     * switches between scrap and update inventory.
     */
    private void configureButtonsForScrap() {
        if (mIsScrap) {
            mCancelButton.setVisibility(View.VISIBLE);
            mScrapLocationButton.setVisibility(View.VISIBLE);
            mInvNumPad.setConfirmTitle(R.string.scrap);
        } else {
            mCancelButton.setVisibility(View.GONE);
            mScrapLocationButton.setVisibility(View.GONE);
            mInvNumPad.setConfirmTitle(R.string.update_inventory);
        }
    }

    @Override
    public void refreshMenu() {
        mActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void setEvent(String event) {
        Events.eventInstantInventory(event);
    }

    @Override
    public boolean isProductOwnerEnable() {
        return mProductButton.getVisibilityOwner() == View.VISIBLE;
    }

    @Override
    public boolean isPackageEnable() {
        return mLocationButton.getVisibilityPackage() == View.VISIBLE;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The accounting date item appears only in inventory mode, and only when the presenter
        // reports an accounting date is available.
        menu.findItem(R.id.menu_set_date).setVisible(!mIsScrap && mPresenter.isAccountingDateAvailable());

        MenuItem expDate = menu.findItem(R.id.menu_set_expiration_date);
        // The expiration item is made visible only in inventory mode, after a lot is scanned, and
        // with product expiration enabled. On servers reporting isV14 its title changes.
        if (!mIsScrap && expDate != null && mPresenter.isLotScanned()
                && ErpPreference.isProductExpirationAvailable(mActivity)) {
            if (ErpService.getInstance().isV14()) {
                expDate.setTitle(R.string.set_expiration_date);
            }
            expDate.setVisible(true);
        }
        menu.findItem(R.id.menu_scrap).setVisible(!mIsScrap && ErpService.getInstance().isV10AndHigher());

        MenuItem keyboardItem = menu.findItem(R.id.menu_keyboard);
        // The icon follows num pad visibility. openHideKeyboard invalidates the menu, so this
        // re-runs after each toggle.
        if (keyboardItem != null && ErpPreference.isKeyboardSetting(mActivity)) {
            keyboardItem.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
            keyboardItem.setVisible(true);
        }

        menu.findItem(R.id.menu_info).setVisible(!mIsScrap && mPresenter.isProductSelected());
        menu.findItem(R.id.menu_moves_history).setVisible(!mIsScrap);

        // && binds tighter than ||. Settings is therefore always shown in inventory mode. In scrap
        // mode it shows only on V11 and higher servers with package or owner tracking on.
        boolean maybe = !mIsScrap || ErpService.getInstance().isV11AndHigher() && (
                ErpPreference.isTrackingPackage(mActivity) || ErpPreference.isTrackingOwner(mActivity));
        menu.findItem(R.id.menu_settings).setVisible(maybe);

        menu.findItem(R.id.menu_source_document).setVisible(mIsScrap);
    }

    @Override
    public void setToolbarSubtitle(String s) {
        ((ErpBaseUserActivity)getActivity()).getToolBar().setSubtitle(s);
    }

    @Override
    public void showSetExpirationDialog() {
        setEvent("set_lot_ate");
        dialogDate(R.string.best_before_date, mPresenter::setLotDate);
    }

    @Override
    public void showSetDateDialog() {
        setEvent("set_date");
        dialogDate(R.string.accounting_date, mPresenter::setDate);
    }
    /**
     * The picker opens on today. The chosen year, month and day are set on the calendar created
     * when the dialog opened, so the time-of-day fields keep that moment. Both DatePicker and
     * Calendar count months from zero, so they pass through unchanged.
     */
    private void dialogDate(int titleResId, Consumer<Date> onConfirm) {
        GregorianCalendar selectedDate = new GregorianCalendar();

        DatePickerDialog.OnDateSetListener mDateSetListener =
                (datePicker, year, month, day) -> {
                    selectedDate.set(year, month, day);
                    onConfirm.accept(selectedDate.getTime());
                };

        DatePickerDialog dialog = new DatePickerDialog(mActivity, mDateSetListener,
                selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Override
    public void showSetTagDialog() {
        // A fixed list of four tags. The chosen index is mapped back into this same list, and the
        // neutral action clears the tag by passing null.
        List<String> values = new ArrayList<>();
        values.add("FBA");
        values.add("GAIN");
        values.add("LOSS");
        values.add("SAMPLE");

        DialogUtil.showChooseRecordDialog(mActivity, values, i ->
                        mPresenter.setTag(values.get(i)))
                .setTitle(R.string.chooise_tag)
                .setNeutralAction(R.string.title_clear, () -> mPresenter.setTag(null))
                .show();
    }

    @Override
    public void showEditTagDialog() {
        // The typed text is wrapped with the fba_tag_format resource before saveTag receives it.
        DialogUtil.showEditTextDialog(getActivity())
                .setTitle(R.string.fba_tag)
                .setOkAction(R.string.btn_label_save, data -> mPresenter.saveTag(getString(R.string.fba_tag_format, data)))
                .show();
    }

    @Override
    public void showProductInfo(ErpId productId) {
        Intent intent = new Intent(getActivity(), InfoActivity.class);
        intent.putExtra("InfoActivity.PRODUCT_ID_EXTRA", productId);
        startActivity(intent);
    }

    @Override
    public String formatDate(Date date) {
        // Builds a new formatter on each call, giving four-digit year, two-digit month and
        // two-digit day in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.instant_inventory_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter gets the item first. The superclass handles it only when the presenter
        // returns false.
        return mPresenter.onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void transferToMoveHistoryScreen(ErpRecord item) {
        setEvent("history");
        // Replaces this fragment in id_content and adds the change to the back stack, so Back
        // returns here with a new view. That is why onCreateView clears the applied arguments.
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state.
        ProductHistoryFragment<StockMove> moveHistoryFragment = ProductHistoryFragment.newInstance(item);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_content, moveHistoryFragment, ProductHistoryFragment.class.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void transferToSettingsScreen() {
        setEvent("setting");
        // Opens settings for the zone matching the current mode. onResume reloads those settings
        // on return.
        startActivity(WarehouseSettingsActivity.newInstance(
                getActivity(),
                mIsScrap ? StockPickingZone.SCRAP : StockPickingZone.INSTANT_INVENTORY));
    }

    @Override
    public boolean handleNumPadKeyEvent(KeyEvent keyEvent) {
        // Returns false before the view has created the num pad.
        return mInvNumPad != null && mInvNumPad.handleKeyDown(keyEvent);
    }

    @Override
    public void showLoading() {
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
    public void incrementCount() {
        // Parses the displayed count and adds one, so "3" becomes 4.0. Text that is not a number
        // makes Float.valueOf throw NumberFormatException.
        float curVal = Float.valueOf(mItemsCountView.getText().toString());
        mInvNumPad.setCount(curVal + 1);
    }

    @Override
    public void setAvailableQuantity(String htmlLabel) {
        // The presenter supplies HTML markup, which is rendered into the num pad's quantity label.
        mInvNumPad.setQtyLabel(Html.fromHtml(htmlLabel));
    }

    @Override
    public void resetAvailableQuantity(int stringResId) {
        // Writes to the separate mQTYLabel view, not to the num pad label that
        // setAvailableQuantity uses.
        mQTYLabel.setText(stringResId);
    }

    @Override
    public String getFormatString(int formatResId, Object... objectList) {
        return getString(formatResId, objectList);
    }

    @Override
    public Object applyDateTranslation(Date date, ErpFieldType fieldType) {
        return ValueHelper.applyDateTimeTranslation(mActivity, date, fieldType);
    }

    @Override
    public float getItemsCount() {
        // Reads the same num pad value as getQty.
        return mInvNumPad.getQty();
    }

    @Override
    public float getQty() {
        return mInvNumPad.getQty();
    }

    @Override
    public void setItemsCount(float count) {
        mInvNumPad.setCount(count);
    }

    @Override
    public void setTitleLotButton(String string) {
        mProductButton.setTitleLot(string);
    }

    @Override
    public void setTitleLotButton(int stringResId) {
        mProductButton.setTitleLot(getString(stringResId));
    }

    @Override
    public void setTitleLocationButton(String string, boolean enabled) {
        mLocationButton.setTitle(string);
        if (enabled) {
            mLocationButton.setEnabled(false);
        }
    }

    @Override
    public void setTitlePackageButton(String string) {
        mLocationButton.setTitlePackage(string);
        // Once a package title is set, tapping or soft-scanning the package control opens the
        // presenter's edit flow instead of a search. resetPackageButton puts the search listeners
        // back.
        mLocationButton.setManualClickListenerPackage(v -> mPresenter.editPackage());
        mLocationButton.setSoftListenerPackage(
                data -> mPresenter.editPackage());
    }

    @Override
    public void setTitleScrapLocationButton(String string) {
        // With the short-name preference on and a non-empty name, only the text after the last '/'
        // is kept, so "WH/Stock/Scrap" shows as "Scrap".
        mScrapLocationButton.setTitle(ErpPreference.showShortLocationName(mActivity) && !ValueHelper.isEmpty(string)
                ? ValueHelper.substringAfterLast(string, '/') : string);
    }

    @Override
    public void setAdditionButton(String string) {
        mAdditionButton.setTitle(string);
    }

    @Override
    public void resetAdditionButton() {
        mAdditionButton.reset();
    }

    @Override
    public void setTitleProductButton(String string) {
        mProductButton.setTitle(string);
    }

    @Override
    public void setAdditionProductButton(String string) {
        mProductButton.setAdditionText(string);
    }

    @Override
    public void setTitleCustomerButton(String string) {
        mProductButton.setTitleOwner(string);
    }

    @Override
    public void setVisibilityLotButton(boolean visible) {
        // A request to show the lot button is ignored when lot tracking is off. The owner and
        // package setters below follow the same rule.
        if (ErpPreference.isTrackingLot(mActivity)) {
            mProductButton.setVisibilityLot(visible);
        } else {
            mProductButton.setVisibilityLot(false);
        }

    }

    @Override
    public void setVisibilityCustomerButton(boolean visible) {
        if (ErpPreference.isTrackingOwner(mActivity)) {
            mProductButton.setVisibilityOwner(visible);
        } else {
            mProductButton.setVisibilityOwner(false);
        }

    }

    @Override
    public void setVisibilityPackageButton(boolean visible) {
        if (ErpPreference.isTrackingPackage(mActivity)) {
            mLocationButton.setVisibilityPackage(visible);
        } else {
            mLocationButton.setVisibilityPackage(false);
        }

    }

    @Override
    public void setEnabledPackageButton(boolean enable) {
        mLocationButton.setEnabledPackage(enable);
    }

    @Override
    public void setEnabledProductButton(boolean enable) {
        mProductButton.setEnabled(enable);
    }

    @Override
    public void setEnabledOwnerButton(boolean enable) {
        mProductButton.setEnabledOwner(enable);

    }

    @Override
    public void resetLotButton() {
        mProductButton.resetLot();
    }

    @Override
    public void resetProductButton() {
        // Restores the placeholder title and clears the extra text line under the product.
        mProductButton.reset(this.getString(R.string.title_item_product_or_lot));
        mProductButton.resetAdditionText();
    }

    @Override
    public void setProductIcon(ProductVariant product) {
        // The image is set only when the show-image preference is on. Otherwise the button is left
        // as it was.
        if (ErpPreference.isShowImageSetting(mActivity)) {
            mProductButton.setImage(product);
        }
    }

    @Override
    public void resetLocationButton() {
        mLocationButton.reset();
    }

    @Override
    public void resetCustomerButton() {
        mProductButton.resetOwner();
    }

    @Override
    public void resetPackageButton(boolean createNewPackages) {
        // Undoes setTitlePackageButton by restoring the search listeners. The create-package
        // callback is offered only when createNewPackages is true.
        mLocationButton.setManualSearchListenerPackage(
                rec -> {
                    mPresenter.applyPackage(rec);
                    setEvent("manual_src_pack");
                }, createNewPackages ? this::createPackageDialog : null);
        mLocationButton.setSoftListenerPackage(this);
        mLocationButton.resetPackage();
    }

    @Override
    public void resetScrapLocationButton() {
        mScrapLocationButton.reset();
    }

    @Override
    public void setCancelEnabled(boolean enabled) {
        mCancelButton.setEnabled(enabled);
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        mInvNumPad.setConfirmEnabled(enabled);
    }

    @Override
    public void setDecimalNumPadEnabled(boolean enabled) {
        if (enabled) {
            mInvNumPad.setDecimalEnable();
        } else {
            mInvNumPad.disableDecimal();
        }
    }

    @Override
    public boolean isDecimalNumPadEnabled() {
        // Reports the num pad's hard decimal state, the one set through setDecimalNumPadEnabled.
        return mInvNumPad.isHardDecimalEnabled();
    }

    @Override
    public int getColor(int resId) {
        return getResources().getColor(resId);
    }

    @Override
    public int getColorFromAttr(int attrId) {
        // resolveAttribute is called with resolveRefs true, so for a color attribute data holds
        // the final color value. requireContext throws IllegalStateException when the fragment is
        // detached.
        TypedValue typedValue = new TypedValue();

        Context context = requireContext();
        Theme theme = context.getTheme();
        theme.resolveAttribute(attrId, typedValue, true);

        return typedValue.data;
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWrongToast(String product) {
        this.showWrongScan(product);
    }

    @Override
    public void openHideKeyboard() {
        // Toggles the num pad keyboard, logs an event for its new visibility, and refreshes the
        // menu so the keyboard icon matches.
        mInvNumPad.openHideKeyboard();
        setEvent(Events.getKeyboardEvent(mInvNumPad.isVisibility()));
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackBar(String message, String lot) {
        mSnackBar.setText(message);
        // The lot is captured when the snackbar is shown and is what the presenter receives when
        // Enter is tapped.
        mSnackBar.setAction(R.string.enter, (view) -> mPresenter.onClickSnackBar(lot));
        mSnackBar.show();
    }

    /**
     * Callback for count changes in the num pad
     */
    @Override
    public void countChanged() {
        // Stores the quantity so a rebuilt view restores it, then has the presenter recompute the
        // available quantity label.
        mCount = mInvNumPad.getQty();
        mPresenter.updateAvailableQty();
    }


    @Override
    protected void processScanResult(String barcode, int type, ErpRecord erpRecord) {
        // Scan results can arrive after the fragment is detached. Presenter callbacks such as
        // getString need an attached fragment, so those results are dropped here.
        if (!isAdded()) {
            return;
        }
        mPresenter.processScanResult(barcode, type, erpRecord);
    }

    @Override
    protected void processGS1BarcodeResult(String barcode, GS1BarcodeWrapper gs1Barcode) {
        if (!isAdded()) {
            return;
        }
        // Applies the same detached-fragment guard as processScanResult before passing the GS1
        // result on.
        mPresenter.processGS1BarcodeResult(barcode, gs1Barcode);
    }


    @Override
    public void showChooseRecordDialog(List<String> choose, Consumer<Integer> onChoose, Runnable onCancel) {
        DialogUtil.showChooseRecordDialog(mActivity, choose, onChoose, onCancel);
    }

    @Override
    public void showChooseRecordDialog(List<String> choose, int titleResId, Consumer<Integer> onChoose, Runnable onCancel) {
        // Unlike the overload above, this one sets a title and binds onCancel as the negative
        // action on the returned builder.
        DialogUtil.showChooseRecordDialog(mActivity, choose, onChoose)
                .setTitle(titleResId)
                .setNegativeAction(onCancel)
                .show();
    }

    @Override
    public void showConfirmDialog(int titleResId, String message, Runnable onConfirm, Runnable onCancel) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(titleResId)
                .setMessage(message)
                .setOkAction(R.string.confirm, onConfirm)
                .setNegativeAction(onCancel)
                .show();
    }

    private void createPackageDialog(String errorName) {
        // The name entered in the dialog goes to createPackageWithName. The manual package search
        // uses this as its create callback.
        DialogUtil.showCreateNewItemDialog(mActivity, errorName)
                .setTitle(R.string.package_name)
                .setOkAction(mPresenter::createPackageWithName)
                .useTextWatcher()
                .show();
    }

    /**
     * creation of lot
     */
    @Override
    public void showInputLotDialog(String lotNumber) {
        // The lot number passed in goes to the dialog, and the confirmed name goes to
        // applyManualLot.
        DialogUtil.showCreateNewItemDialog(mActivity, lotNumber)
                .setTitle(R.string.lot_name)
                .setOkAction(name -> mPresenter.applyManualLot(name))
                .useTextWatcher()
                .show();
    }

    @Override
    public void showInputSourceDocumentDialog(String sourceDocument, Consumer<String> callback) {
        DialogUtil.showCreateNewItemDialog(mActivity, sourceDocument)
                .setTitle(R.string.source_document)
                .setEditTextHint(R.string.source_document)
                .setSelectAllOnFocus()
                .setOkAction(R.string.ok, callback)
                .show();
    }

    @Override
    public void showEditPackageDialog(String currPackName, Runnable clearPack, Runnable returnPreviousPackage) {
        // The OK action labelled clear runs clearPack. The negative action labelled delete runs
        // returnPreviousPackage. The neutral cancel only closes the dialog.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(currPackName)
                .setMessage(R.string.manage_package_message)
                .setOkAction(R.string.title_clear, clearPack)
                .setNegativeAction(R.string.delete, returnPreviousPackage)
                .setNeutralAction(R.string.cancel, () -> {
                })
                .show();

    }

    @Override
    protected boolean handleValidateAction() {
        // Same mode-based choice as the num pad confirm button, but without the analytics event.
        // It always reports the action as handled.
        if (mIsScrap) {
            mPresenter.scrapProduct();
        } else {
            mPresenter.onConfirmClick();
        }
        return true;
    }

    @Override
    protected boolean handleCancelAction() {
        mPresenter.onCancel();
        return true;
    }

    @Override
    public void setResultOk() {
        // Sets the result before finishing, so the calling screen receives RESULT_OK.
        requireActivity().setResult(Activity.RESULT_OK);
        requireActivity().finish();
    }

    @Override
    public boolean isInventoryAdjustment() {
        // Reads a boolean extra from the host activity's intent, defaulting to false when it is
        // absent.
        return requireActivity().getIntent().getBooleanExtra("InstantInventoryActivity.INVENTORY_ODOO_15", false);
    }

    @Override
    public boolean isScrap() {
        return mIsScrap;
    }

    @Override
    public void createScrapOrder(ProductVariant product, ErpRecord owner, float qty, ErpIdPair lot,
                                 ErpIdPair sourcePack, ErpIdPair resultPack, ErpId warehouseId,
                                 ErpId sourceLocationId, String sourceDocument) {

        // Hands every form value to ScrapFunctionality, with !mIsScrap as its flag. The follow-up
        // callback depends on mode: in scrap mode it is the presenter's onCancel, and in inventory
        // mode it searches available products for the location.
        new ScrapFunctionality(getActivity(), product, owner, qty, lot, sourcePack, resultPack, warehouseId,
                sourceLocationId, sourceDocument, !mIsScrap,
                mIsScrap ? mPresenter::onCancel : mPresenter::searchAvailableProductsForLocation);
    }
}
