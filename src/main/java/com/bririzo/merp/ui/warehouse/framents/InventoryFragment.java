/*
 * Screen for counting stock on one inventory line. The user scans or picks a location, a product,
 * and optionally a lot or serial, an owner and a package, then sets the quantity on a num pad.
 * Every selection is held in fields, and each change ends in refreshUI, which redraws the buttons
 * and enables confirm only once a location and a product are set. Scanned barcodes go through
 * onScan, which builds the list of search profiles from the buttons that are currently enabled,
 * and then through processScanResult, which routes the match by request code. Confirming sends a
 * single one2many update or create operation for the line to the parent stock.inventory record.
 * Loading the product, lot, unit of measure and quants happens in the background; each load fills
 * a field and then redraws the screen.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoryDetailsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.InventoryOdoo15;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * When an inventory line is passed in, the screen edits that line and the product is locked.
 * Without one, confirming adds a new line to the inventory. The num pad reports quantity changes
 * back through CountChangedCallback.
 */
public class InventoryFragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    public static final String TAG = "com.bririzo.merp.ui.warehouse.InventoryFragment";
    private static final String ARG_INVENTORY = "InventoryFragment.ARG_INVENTORY";
    private static final String ARG_INVENTORY_LINE = "InventoryFragment.ARG_INVENTORY_LINE";
    private static final String ARG_INVENTORY_LINE_ODOO_15 = "InventoryFragment.ARG_INVENTORY_LINE_ODOO_15";
    private static final String ARG_STOCK_LOCATION = "InventoryFragment.ARG_STOCK_LOCATION";
    private static final String ARG_PRODUCT_VARIANT = "InventoryFragment.ARG_PRODUCT_VARIANT";
    /**
     * Local flag stored inside the lot record. When lot confirmation is required, a lot counts as
     * confirmed only after it has been scanned a second time; confirmInventory refuses an
     * unconfirmed lot.
     */
    private static final String CONFIRMED = "confirmed";

    protected ScanButtonProductView mProductButton;
    private TextView mItemsCountView;
    private Snackbar mySnackBar;
    protected InventoryNumPadComponent mInvNumPad;
    private ScanButtonLocationView mLocationButton;

    /**
     * Package the goods are counted in. It comes from the edited line or from a package scan, and
     * it is cleared when a different product replaces the current one.
     */
    private StockQuantPackage mSourcePackage;
    private StockLocation mLocationData;
    protected ProductVariant mProductData;
    private Inventory mInventory;
    /**
     * Non-null means edit mode: the product and location are prefilled from this line, a different
     * product scan is rejected, and confirm updates the line instead of creating one.
     */
    private InventoryOdoo15 mInventoryLine;
    /**
     * Current lot or serial. It is set from the edited line, a lot scan, or a lot created on the
     * server from an unknown barcode.
     */
    private StockProductionLot mLot;
    private ErpRecord mProductOwnerData;
    private UnitOfMeasure mUnitOfMeasure;
    private boolean isDecimalEnabled;
    /**
     * Quants of the selected package, loaded after a package is chosen. Product searches are
     * limited to their product ids.
     */
    private List<StockQuantity> quantsForPackage;

    /**
     * Last quantity pushed to the num pad. onPause saves it and onResume restores it so the count
     * survives pausing.
     */
    private float mCurrentCount = 0f;
    /**
     * Quantity of a scanned packaging whose product was not the current one. It is waiting for the
     * product lookup that manualProductSearch triggers.
     */
    private float packagingCount;
    /**
     * Theoretical quantity of the edited line, truncated to a whole number for the label. For
     * example, 12.7 is shown as 12.
     */
    private long mItemsCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments come from newInstance or newInstanceOdoo15. The line under the ODOO_15 key is
        // read only when the regular line key is empty and the server is version 15 or higher.
        mInventory = (Inventory) getArguments().getSerializable(ARG_INVENTORY);
        mInventoryLine = (InventoryOdoo15) getArguments().getSerializable(ARG_INVENTORY_LINE);
        if (mInventoryLine == null && ErpService.getInstance().isV15AndHigher()) {
            mInventoryLine = (InventoryOdoo15) getArguments().getSerializable(ARG_INVENTORY_LINE_ODOO_15);
        }
        StockLocation locationData = (StockLocation) getArguments().getSerializable(ARG_STOCK_LOCATION);
        ProductVariant productVariant = (ProductVariant) getArguments().getSerializable(ARG_PRODUCT_VARIANT);

        // The owner defaults to the inventory's partner. The edited line's own owner overrides it
        // below.
        ErpIdPair partner = null ;
        if (mInventory != null) {
            partner = mInventory.getPartner();
        }

        // Edit mode builds the product and location from the line, so any product or location
        // arguments are ignored.
        if (mInventoryLine != null) {
            ProductVariant pv = new ProductVariant(mInventoryLine.getProduct());
            pv.setUnitOfMeasure(mInventoryLine.getUnitsOfMeasure());
            pv.setTracking(mInventoryLine.getProductTracking());
            mProductData = pv;
            mLocationData = new StockLocation(mInventoryLine.getLocation());
            mCurrentCount = mInventoryLine.getRealQty();
            // The cast to long drops the fractional part of the theoretical quantity.
            mItemsCount = (long) mInventoryLine.getTheoreticalQty();
            partner = mInventoryLine.getProductOwner();
            if (mInventoryLine.getPackage() != null){
                mSourcePackage = new StockQuantPackage(mInventoryLine.getPackage());
            }
        } else {
            if (productVariant != null) {
                mProductData = productVariant;
            }

            if (locationData != null) {
                mLocationData = locationData;
            }
        }

        if (partner != null) {
            mProductOwnerData = new ErpRecord(partner);
        }

        // A product whose tracking is unknown is loaded in full from the server, so the lot button
        // and the lot or serial checks have tracking data.
        if (mProductData != null) {
            if (mProductData.getTracking() == null) {
                loadProduct(mProductData.getId());
            }
        }
        // Must run before the buttons are wired, because initButtons hands mSourceProfile to the
        // location button.
        initSearchProfile();
        setHasOptionsMenu(true);
    }

    private void initSearchProfile() {
        IWarehouseConfig configFactory = Config.Warehouse.configFactory.config(getActivity());
        // Location scans use the inventory location scanner settings from the warehouse
        // configuration.
        mSourceProfile.scannerSettings = configFactory.getInventoryLocationSettings();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.label_inventory);
    }

    @Override
    public boolean handleNumPadKeyEvent(KeyEvent event) {
        // Returns false while the num pad view does not exist yet, so key events fall through to
        // other handlers.
        return mInvNumPad != null && mInvNumPad.handleKeyDown(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory, container, false);

        initButtons(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lot is loaded here rather than in onCreate because its success path calls refreshUI,
        // which needs the views to be inflated.
        if (mInventoryLine != null) {
            ErpIdPair lot = mInventoryLine.getLot();
            if (lot != null) {
                initLot(lot.getKey());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Snapshots the typed quantity and the decimal mode, because the num pad view state is not
        // kept across pause and resume.
        mCurrentCount = getQTY();
        isDecimalEnabled = mInvNumPad.isHardDecimalEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();

        mInvNumPad.setHardDecimalEnabled(isDecimalEnabled);
        // A zero count is not restored, so the num pad keeps whatever value it already shows.
        if (mCurrentCount!=0.0f){
            mInvNumPad.setInitialValue(mCurrentCount);
        }
        // Owner and package visibility are read from the inventory settings on every resume, so
        // changes made on the settings screen apply when the user returns.
        mProductButton.setVisibilityOwner(WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY).isOwnerEnable(mActivity));
        mLocationButton.setVisibilityPackage(WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY).isPackageEnable(mActivity));

        mActivity.setActionBarSubTitle("");
        refreshUI();
    }

    /**
     * When true, a lot must be scanned a second time before the line can be confirmed, and onScan
     * includes the lot search profile.
     */
    private boolean isConfirmLotSerial() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY_ADJUSTMENT)
                .getInventoryAdjustmnetsSettings(mActivity).isConfirmInventoryLot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.moves_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem keysOption = menu.findItem(R.id.menu_keyboard);
        // The keyboard toggle appears only when the keyboard preference is on. Its icon shows
        // whether the num pad is currently visible.
        if (ErpPreference.isKeyboardSetting(mActivity)){
            keysOption.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
            keysOption.setVisible(true);
        }
        MenuItem productInfo = menu.findItem(R.id.menu_info);
        ErpService erpService = ErpService.getInstance();
        // Product info ends up visible only when the server is version 10 or higher but below 15,
        // and a product is set. The condition is negated below.
        boolean isV11OrHigher = !erpService.isV10AndHigher() || erpService.isV15AndHigher();
        productInfo.setVisible(!isV11OrHigher && mProductData != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item still passes to the superclass, and that call's result is returned.
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(WarehouseSettingsActivity.newInstance(getActivity(), StockPickingZone.INVENTORY));
                break;
            case R.id.menu_moves_history:
                openProductHistory();
                break;
            case R.id.menu_info:
                openProductInfo();
                break;
            case R.id.menu_keyboard:
                mInvNumPad.openHideKeyboard();
                mActivity.invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openProductInfo() {
        if (mProductData != null) {
            // The location extra is added only when a location is set, so the info screen gets
            // just the product id otherwise.
            Intent intent = new Intent(getActivity(), InfoActivity.class).putExtra("InfoActivity.PRODUCT_ID_EXTRA", mProductData.getId());
            if (mLocationData != null) {
                intent.putExtra("InstantInventoryActivity.LOCATION_ID_EXTRA", mLocationData.getId());
            }
            startActivity(intent);
        }
    }

    private void openProductHistory() {
        if (mProductData != null) {
            ProductHistoryFragment<StockMove> productHistoryFragment = ProductHistoryFragment.newInstance(mProductData);
            // The history fragment replaces the content area and goes on the back stack, so Back
            // returns to this count. commitAllowingStateLoss avoids an exception if the state has
            // already been saved.
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.id_content, productHistoryFragment, "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            Toast.makeText(mActivity, R.string.toast_transfer_no_product, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Location searches are limited to the inventory's location and its children through child_of.
     * Without an inventory location, an empty domain is returned and the search is unrestricted.
     */
    private Object[] getDomainForLocation() {
        if(mInventory != null && mInventory.getLocation()!=null) {
            return new Object[]{OEDomain.childOf("id", mInventory.getLocation().getKey())};
        }
        return new Object[]{};
    }

    /**
     * Wires the search profiles, manual-search listeners and domain suppliers of both compound
     * buttons, then sets up the num pad, the quantity label and the shared snackbar.
     */
    protected void initButtons(View view) {
        mItemsCountView = view.findViewById(R.id.items_count);
        mLocationButton = view.findViewById(R.id.btn_location);
        mLocationButton.setSearchProfile(mSourceProfile);
        // A manual location pick is applied like a scanned one, and an analytics event is logged
        // as well.
        mLocationButton.setManualSearchListener((manualTask) -> {
            applyLocation(manualTask);
            Events.eventInternalTransfer("manual_dest");
        });
        mLocationButton.setDomainSupplier(this::getDomainForLocation);

        mProductButton = view.findViewById(R.id.btn_product);
        // For product scans, the packaging type profile comes before the product profile, so a
        // packaging barcode is tried first.
        mProductButton.setSearchProfile(mPackagingTypeProfile, mProductProfile);
        mProductButton.setManualSearchProfile(mProductProfile);
        mProductButton.setManualSearchListener(this::applyProduct);
        mProductButton.setSoftListener(this);
        mProductButton.setDomainSupplier(this::getDomainForProduct);
        mProductButton.setSearchProfileLot(mLotProfile);
        // A manually picked lot goes through applyLot, so the same-lot, wrong-lot and new-lot
        // rules apply as for a scan.
        mProductButton.setManualSearchListenerLot(manualTask -> applyLot(new StockProductionLot(manualTask)));
        mProductButton.setDomainSupplierLot(this::getDomainForLot);
        mProductButton.setSoftListenerLot(this);
        mProductButton.setSearchProfileOwner(mProductOwnerProfile);
        mProductButton.setManualSearchListenerOwner((manualTask) -> {
            applyProductOwner(manualTask);
            Events.eventInternalTransfer("manual_owner");
        });
        mProductButton.setSoftListenerOwner(this);

        mLocationButton.setSearchProfilePackage(mSourcePackageProfile);
        mLocationButton.setManualSearchListenerPackage(this::applySourcePackage);
        mLocationButton.setDomainSupplierPackage(this::getPackageDomain);
        mLocationButton.setSoftListenerPackage(this);

        // Initial lot visibility. It shows when tracking is known from either the product or the
        // edited line. refreshUI later recomputes it from the product alone.
        if (mProductData != null && mProductData.getTracking() != null) {
            mProductButton.setVisibilityLot(true);
        } else if (mInventoryLine != null && mInventoryLine.getProductTracking() != null){
            mProductButton.setVisibilityLot(true);
        } else {
            mProductButton.setVisibilityLot(false);
        }

        TextView qtyLabel = view.findViewById(R.id.id_qty_label);
        mInvNumPad = view.findViewById(R.id.num_pad);
        mInvNumPad.setNumberView(mItemsCountView);
        // Starts from zero. onResume restores the saved count afterwards.
        mInvNumPad.setCount(0);
        mInvNumPad.setCountChangedCallback(this);
        mInvNumPad.setInventoryConfirmListener(view1 -> confirmInventory());

        if (mInventoryLine != null) {
            // Blind inventory hides the theoretical quantity, so the counter is not influenced by
            // the expected number.
            if (isBlindInventory()) {
                qtyLabel.setText(R.string.label_qty);
            } else {
                qtyLabel.setText(getString(R.string.format_qty_inventory, Long.toString(mItemsCount)));
            }
            mInvNumPad.setConfirmTitle(R.string.label_update_item);
        } else {
            qtyLabel.setText(R.string.label_qty_inventory_new);
            mInvNumPad.setConfirmTitle(R.string.label_create_inventory_line);
        }

        // One snackbar is built here and reused by createNewLot, which replaces its text and
        // action. setDuration(5000) overrides LENGTH_LONG.
        mySnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Create new lot ", Snackbar.LENGTH_LONG);
        mySnackBar.setDuration(5000);
        View mySnackBarView = mySnackBar.getView();
        TextView mainTextView = (TextView) (mySnackBarView).findViewById(R.id.snackbar_text);
        mainTextView.setTextColor(Color.WHITE);
        mainTextView.setMaxLines(3);
    }

    private boolean isBlindInventory() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.INVENTORY_ADJUSTMENT).getInventoryAdjustmnetsSettings(mActivity).isBlindInventory();
    }

    /**
     * Limits product searches to the distinct products in the loaded package quants. For example,
     * quants with products A, B, A and an empty value give the domain id in [A, B]. With no
     * quants, or no product ids, an empty domain is returned and nothing is restricted.
     */
    private Object[] getDomainForProduct() {
        if (!ValueHelper.isEmpty(quantsForPackage)) {
            List<ErpId> ids = Stream.of(quantsForPackage).map(StockQuantity::getProduct).filter(pair -> !ValueHelper.isEmpty(pair)).map(ErpIdPair::getKey).distinct().toList();
            if (!ValueHelper.isEmpty(ids)) {
                return new Object[]{OEDomain.in("id", ids)};
            }
        }
        return new Object[0];
    }

    /**
     * Lot searches are limited to the current product. Without a product, null is returned instead
     * of a domain.
     */
    private Object[] getDomainForLot() {
        if (mProductData != null) {
            return new Object[]{OEDomain.eq("product_id", mProductData.getId())};
        }
        return null;
    }

    /**
     * Offers to register an unknown scanned barcode as a new lot or serial of the current product.
     * The caller checks that the product exists and is tracked. The snackbar text differs for lot
     * and serial tracking, and tapping Enter creates the lot on the server.
     */
    public void createNewLot(String lotName) {
        if (mProductData.isProductTracking()) {
            if (mProductData.isProductTracking("lot")) {
                mySnackBar.setText(getString(R.string.toast_do_you_want_enter_lot, lotName));
            } else if (mProductData.isProductTracking("serial")) {
                mySnackBar.setText(getString(R.string.toast_do_you_want_enter_sn, lotName));
            }
            mySnackBar.setAction(R.string.enter, view -> {
                // A lot without an id is built locally from the barcode. generateLot then fills in
                // the id the server returns.
                mLot = new StockProductionLot(new ErpRecord());
                mLot.put("name", lotName);
                mLot.put("display_name", lotName);
                generateLot();
            });
            mySnackBar.show();
        }
    }

    /**
     * Asks the server to create a lot with mLot's name for the current product. On success, the
     * returned id is stored in mLot and the screen is redrawn. The failure overrides only call
     * through to the base handler.
     */
    private void generateLot() {
        WarehouseService.shared().createNewLot(mLot.getName(), mProductData.getId(), new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable exception) {
                super.onFailure(statusCode, headers, body, exception);
            }

            @Override
            public void onFailure(Throwable exception, String responseBody) {
                super.onFailure(exception, responseBody);
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                super.onFail(erpResponse);
            }

            @Override
            public void onSuccess(ErpNewRecordResponse erpResponse) {
                ErpId erpId = erpResponse.getResult();
                mLot.setId(erpId);
                // A fresh lot starts the count at 1 only if the pad is at 0. For example, 0
                // becomes 1, but 7 stays 7.
                if (getQTY()==0.0f) {
                    mInvNumPad.setInitialValue(mCurrentCount = 1.0f);
                }
                refreshUI();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);

       // Checks the unit of measure once, when the product arrived through arguments and the unit
       // has not been loaded yet.
       refreshUI();

       if (mProductData!=null && mUnitOfMeasure==null){
           verifyDecimal();
       }
    }

    @Override
    protected void processScanResult(String barcode, int type, ErpRecord data) {
        // Scan results can arrive after the fragment is detached, so they are dropped then.
        if (!isAdded())
            return;
        // No match for the barcode: if the current product is tracked, the barcode is offered as a
        // new lot name; otherwise an error is shown.
        if (data == null) {
            if (mProductData!=null && mProductData.isProductTracking()){
                createNewLot(barcode);
            }else {
                showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            }
        } else {
            applyRecord(type, data);
        }
    }

    /**
     * Routes a matched record by the request code of the profile that found it. Codes not listed
     * here are ignored.
     */
    private void applyRecord(int type, ErpRecord data) {
        switch (type) {
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applyLocation(data);
                break;
            case REQUEST_CODE_SCAN_SOURCE_PACKAGE:
                applySourcePackage(data);
                break;
            case REQUEST_CODE_SCAN_PRODUCT_OWNER:
                applyProductOwner(data);
                break;
            case REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(data);
                break;
            case REQUEST_CODE_SCAN_LOT:
                applyLot(data);
                break;
            case REQUEST_CODE_SCAN_PACKAGING_TYPE:
                // A packaging match is wrapped so its product and quantity can be read in
                // applyProductPackage.
                applyProductPackage(new ProductPackaging(data));
                break;
        }
    }

    /**
     * Loads the full lot record for the edited line's lot, with a progress dialog that is hidden
     * in onFinish whatever the outcome.
     */
    private void initLot(ErpId lotId) {
        ProgressDialog loadingDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpService.getInstance().getDataService().loadFormData(StockProductionLot.getModel(), lotId, StockProductionLot.fields(StockProductionLot.getFields()), new JsonResponseHandler<FormDataResponse>(){

            @Override
            public void onSuccess(FormDataResponse response) {
                mLot = new StockProductionLot(response.getResult().get(0));
                // When lot confirmation is off, the loaded lot is marked confirmed right away so
                // confirmInventory does not block.
                if (!isConfirmLotSerial()) {
                    mLot.put(CONFIRMED, true);
                }

                // The response may come back after the fragment is detached, so the UI is only
                // touched while it is attached.
                if (isAdded()) {
                    refreshUI();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(loadingDialog);
            }
        });

    }

    /**
     * Loads the full product.product record for a packaging's product and applies it like a scan.
     * A null pair or an empty result does nothing.
     */
    private void manualProductSearch(ErpIdPair product) {
        if (product == null) {
            return;
        }
        ErpService.getInstance().getDataService().loadModelData("product.product", Collections.singleton(product.getKey()), ProductVariant.fields(ProductVariant.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                if (!ValueHelper.isEmpty(response.getResult())) {
                    applyProduct(new ProductVariant(response.getResult().get(0)));
                }
            }
        }, true);
    }
    /**
     * Loads the product's unit of measure by its uom_id and passes it to processUnitOfMeasure,
     * which sets the decimal mode. A progress dialog is shown until the request finishes. An empty
     * result changes nothing.
     */
    private void verifyDecimal(){
            ErpId uomId = mProductData.getErpIdPair("uom_id").getKey();
            ProgressDialog sureDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
            ErpService.getInstance().getDataService().loadModelData(UnitOfMeasure.getModel(), Collections.singleton(uomId), null, new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    if (ValueHelper.isEmpty(response.getResult())) {
                        return;
                    }
                    UnitOfMeasure unitOfMeasure = new UnitOfMeasure(response.getResult().get(0));
                    mUnitOfMeasure = unitOfMeasure;
                    processUnitOfMeasure(unitOfMeasure);
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(sureDialog);
                }
            });
    }
    /**
     * A rounding below 1 allows decimal quantities. For example, 0.01 turns decimals on, while 1
     * keeps whole numbers only. Either way the flag is stored so onPause and onResume keep the
     * mode.
     */
    protected void processUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
        if (unitOfMeasure.getRounding() < 1) {
            mInvNumPad.setDecimalEnable();
            isDecimalEnabled = true;
        } else {
            isDecimalEnabled = false;
            mInvNumPad.disableDecimal();
        }
        refreshUI();
    }


    /**
     * Reads the quantity from the num pad's text view. A trailing comma left while typing a
     * decimal is dropped, so "3," is read as 3. Without decimal mode, any value below 1 becomes 0;
     * for example, 0.5 gives 0.
     */
    private float getQTY() {
        String data = mItemsCountView.getText().toString();
        if (data.endsWith(",")){
            data = data.substring(0, data.length() - 1);
        }

        float qty = ValueHelper.dataToFloat(data);
        if (qty < 1 && !isDecimalEnabled){
            qty = 0f;
        }

        return qty;
    }

    /**
     * Loads the full product.product record, with tracking, to replace the partial product built
     * from the arguments or line. A progress dialog is shown until the request finishes.
     */
    private void loadProduct(ErpId productId) {
        ProgressDialog loadingDialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
        ErpService.getInstance().getDataService().loadFormData("product.product", productId, ProductVariant.fields(ProductVariant.getFields()), new JsonResponseHandler<FormDataResponse>(){

            @Override
            public void onSuccess(FormDataResponse response) {
                if (!ValueHelper.isEmpty(response.getResult())) {
                    mProductData = new ProductVariant(response.getResult().get(0));
                }
                if (isAdded()) {
                    refreshUI();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(loadingDialog);
            }
        });

    }


    /**
     * Any location scan or pick replaces the current one. There is no check against the edited
     * line's location.
     */
    protected void applyLocation(ErpRecord locationData) {
        mLocationData = new StockLocation(locationData);
        refreshUI();
    }

    /**
     * Handles a product scan or pick. The first product starts at a count of 1. A different
     * product is rejected in edit mode; otherwise it replaces the current one, clears the package,
     * lot and owner, and restarts at 1. A repeat scan adds the pending packaging quantity if there
     * is one, or adds 1. For example, a count of 4 plus a packaging of 12 gives 16.
     */
    protected void applyProduct(ErpRecord product) {
        if (mProductData == null) {
            mProductData = new ProductVariant(product);
            mInvNumPad.setInitialValue(mCurrentCount = 1f);
            // Each new product gets its own decimal mode from its unit of measure.
            verifyDecimal();
            return;
        } else if (product!=null && !mProductData.getId().equals(product.getId())) {
            if (mInventoryLine!= null) {
                showWrongScan(getString(R.string.toast_scan_correct_product));
                return;
            }

            mProductData = new ProductVariant(product);
            mSourcePackage = null;
            mLot = null;
            mProductOwnerData = null;
            mInvNumPad.setInitialValue(mCurrentCount = 1f);
            verifyDecimal();
            return;
        } else if (packagingCount!=0f){
            mCurrentCount = getQTY() + packagingCount;
            packagingCount = 0f;
        } else {
            mCurrentCount = getQTY() + 1;
        }

        // A serial-tracked product always counts 1 per serial, so repeat scans do not increase the
        // count.
        if(mProductData.isProductTracking("serial")){
            mCurrentCount = 1f;
        }
        mInvNumPad.setInitialValue(mCurrentCount);


        refreshUI();
    }

    /**
     * Handles a lot scan or pick. A repeat of the current lot either confirms it, when
     * confirmation is required and still pending, or adds 1 for lot-tracked products; for example,
     * 5 becomes 6. A different or missing lot while one is already set is rejected. With no lot
     * yet, the record is adopted and the count starts at 1 if it was 0.
     */
    private void applyLot(ErpRecord lotRecord) {
        if (mLot != null && lotRecord != null && ValueHelper.eq(mLot, lotRecord)) {
            if (isConfirmLotSerial() && !mLot.getBooleanValue(CONFIRMED)) {
                mLot.put(CONFIRMED, true);
            } else if(mProductData.isProductTracking("lot")) {
                mCurrentCount = getQTY() + 1;
                mInvNumPad.setInitialValue(mCurrentCount);
            }
        } else if (mLot != null && !ValueHelper.eq(mLot, lotRecord)) {
            if (mProductData != null && mProductData.isProductTracking("serial")) {
                showWrongScan(getString(R.string.toast_scan_correct_sn));
            } else
                showWrongScan(getString(R.string.toast_scan_correct_lot));
            return;
        } else {
            if (getQTY()==0.0f) {
                mInvNumPad.setInitialValue(mCurrentCount = 1f);
            }
            mLot = new StockProductionLot(lotRecord);
        }
        refreshUI();
    }

    /**
     * A packaging of the current product adds its quantity to the pad. For example, 3 plus a
     * 10-unit packaging gives 13. A packaging of another product stores its quantity in
     * packagingCount and loads that product, which applyProduct adds only when the loaded product
     * matches the current one.
     */
    public void applyProductPackage(ProductPackaging packaging) {
        if (mProductData != null && mProductData.getId().equals(packaging.getProduct().getKey())) {
            mInvNumPad.setInitialValue(getQTY() + packaging.getFloatValue("qty"));
        } else {
            packagingCount = packaging.getFloatValue("qty");
            manualProductSearch(packaging.getProduct());
        }
    }

    protected void applyProductOwner(ErpRecord owner) {
        mProductOwnerData = owner;
        refreshUI();
    }

    /**
     * After a package is set, its quants are loaded so later product searches are limited to
     * products stored in that package.
     */
    private void applySourcePackage(ErpRecord sourcePackage) {
        mSourcePackage = new StockQuantPackage(sourcePackage);
        refreshUI();
        loadQuantsForPackage();
    }

    /**
     * Only runs when the package lists quant ids. On success the list replaces quantsForPackage;
     * on failure only the dialog is hidden and the previous list remains.
     */
    private void loadQuantsForPackage() {
        if (mSourcePackage != null && !ValueHelper.isEmpty(mSourcePackage.getQuants())) {
            ProgressDialog loadingDialog = DialogUtil.showProgress(R.string.progress_loading);
            loadQuants(mSourcePackage.getQuants(), stockQuants -> {
                DialogUtil.hideDialog(loadingDialog);
                quantsForPackage = stockQuants;
            }, () -> DialogUtil.hideDialog(loadingDialog));
        }
    }

    /**
     * Loads the given stock.quant records and passes them, converted to StockQuantity, to the
     * callback. The two failure overrides here run fail. The status-code failure path is not
     * overridden and goes to the base handler.
     */
    private void loadQuants(List<ErpId> quants, Consumer<List<StockQuantity>> callback, Runnable fail) {
        ErpService.getInstance().getDataService().loadModelData("stock.quant", quants, StockQuantity.fields(StockQuantity.getFields()), new JsonResponseHandler<FormDataResponse>(){

            @Override
            public void onSuccess(FormDataResponse response) {
                callback.accept(ValueHelper.convertRecords(response.getResult(), StockQuantity.converter()));
            }

            @Override
            public void onFailure(Throwable exception, String responseBody) {
                fail.run();
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                fail.run();
            }
        }, true);
    }

    /**
     * Redraws everything from the current fields. It is called after every state change and from
     * countChanged. Confirm is enabled only when a location and a product are set and the quantity
     * is not negative.
     */
    protected synchronized void refreshUI() {
        boolean locationEnabled = false;
        if (mLocationData != null) {
            mLocationButton.setTitle(mLocationData.getName());
            mLocationButton.setEnabled(true);
            locationEnabled = true;
        } else {
            mLocationButton.reset();
        }

        boolean productEnabled = false;

        if (mProductData != null) {
            productEnabled = locationEnabled & true;
            mProductButton.setTitle(mProductData.getDisplayName());
            // In edit mode, the product button is disabled and its soft listener removed, so the
            // line's product cannot be changed.
            if (mInventoryLine != null) {
                mProductButton.setEnabled(false);
                mProductButton.setSoftListener(null);
            }
        }else {
            mProductButton.reset();
            mProductButton.setSoftListener(this);
        }

        if (mSourcePackage != null) {
            mLocationButton.setTitlePackage(mSourcePackage.getDisplayName());
            mLocationButton.setEnabledPackage(true);
        }else {
            // The package button stays enabled whether or not a package is set.
            mLocationButton.setEnabledPackage(true);
        }

        if (mProductOwnerData != null) {
            mProductButton.setTitleOwner(mProductOwnerData.getDisplayName());
        }else {
            // With no owner, the owner button is reset and enabled only once a product exists.
            mProductButton.resetOwner();
            mProductButton.setEnabledOwner(mProductData!=null);
        }

        if (mLot != null) {
            Date expirationDate = mLot.getDateValue(StockProductionLot.getLifeExpirationDateField());
            // When the lot has an expiration date, it is added on a second line. The label wording
            // depends on whether the server is version 14.
            String expiration = expirationDate!=null ? "\n" + getString(ErpService.getInstance().isV14() ? R.string.expiration_date_format : R.string.best_before_format_2,
                    ValueHelper.applyDateTimeTranslation(mActivity, expirationDate, ErpFieldType.DATE)) : "";
            mProductButton.setTitleLot(mLot.getDisplayName()+expiration, mLot.getBooleanValue(CONFIRMED));
        }

        // Lot visibility here depends only on the product's tracking, and it overrides the
        // visibility set in initButtons.
        if (mProductData!=null && mProductData.isProductTracking()){
            mProductButton.setVisibilityLot(true);
            mProductButton.setEnabledLot(true);
        }else {
            mProductButton.setVisibilityLot(false);
        }

        locationEnabled &= getQTY() >= 0;
        mInvNumPad.setConfirmEnabled(locationEnabled & productEnabled);

        // Rebuilds the menu, so the info item follows whether a product is set.
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Checks run in order: location, then product, then lot confirmation when it is required. The
     * network check comes after the quantity is read. The line's values are then built, and the
     * line is updated in edit mode or created otherwise.
     */
    private void confirmInventory() {
        if (!validate(mLocationData, R.string.toast_inventory_no_location)) {
            return;
        }
        if (!validate(mProductData, R.string.toast_inventory_no_product)) {
            return;
        }
        if (isConfirmLotSerial()) {
            // An unconfirmed lot blocks confirm only when confirmation is required. Having no lot
            // at all does not block.
            if (mLot!=null && !mLot.getBooleanValue(CONFIRMED)) {
                Toast.makeText(mActivity, R.string.toast_scan_lot, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        float realQtyValue = getQTY();
        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
            return;
        }
        InventoryLine newItem = new InventoryLine();
        newItem.put("product_id",mProductData.getId());
        newItem.put("product_uom_id", ValueHelper.getToOneKey(mProductData.get("uom_id")));
        newItem.put("location_id", ValueHelper.getToOneKey(mLocationData));
        newItem.put("product_qty", realQtyValue);
        // Lot, owner and package are sent only when set, so missing values are left out of the
        // line values.
        if (mLot != null) {
            newItem.put("prod_lot_id", mLot.getId());
        }
        if (mProductOwnerData != null) {
            newItem.put("partner_id", ValueHelper.getToOneKey(mProductOwnerData));
        }
        if (mSourcePackage != null) {
            newItem.put("package_id", ValueHelper.getToOneKey(mSourcePackage));
        }

        if (mInventoryLine != null) {
            updateInventoryLine(mInventoryLine.getId(), newItem);
        } else {
            createInventoryLine(newItem);
        }
    }

    /**
     * Updates the existing line through a single one2many update operation in line_ids of the
     * parent stock.inventory. On success, it returns RESULT_OK with the details intent and the
     * line id, and then finishes the activity.
     */
    private void updateInventoryLine(ErpId lineId, InventoryLine newInventoryLine) {
        ErpRecord updateRecord = new ErpRecord();
        updateRecord.put("line_ids", new Object[]{new OE2ManyUpdateOperation(lineId, newInventoryLine)});

        ProgressDialog loadingDialog = DialogUtil.showProgress(R.string.progress_updating_line, mActivity);

        ErpService.getInstance().getDataService().updateModel(updateRecord, mInventory.getId(), "stock.inventory",new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                Toast.makeText(mActivity, R.string.toast_inventory_line_updated, Toast.LENGTH_LONG).show();
                Intent intent = OneLocationInventoryDetailsActivity.newInstance(getActivity(), mInventory);
                intent.putExtra("id", mInventoryLine.getId());
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(loadingDialog);
            }
        });
    }

    /**
     * Adds the line through a single one2many create operation on the parent stock.inventory. On
     * success, it sets RESULT_OK without data and starts the inventory details screen with
     * NEW_TASK and CLEAR_TOP, which clears activities above an existing instance of that screen.
     */
    private void createInventoryLine(InventoryLine newInventoryLine) {
        ErpRecord updateRecord = new ErpRecord();
        updateRecord.put("line_ids", new Object[]{new OE2ManyCreateOperation(newInventoryLine)});

        ProgressDialog loadingDialog = DialogUtil.showProgress(R.string.progress_creating_line, mActivity);

        ErpService.getInstance().getDataService().updateModel(updateRecord, mInventory.getId(), "stock.inventory",new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                Toast.makeText(mActivity, R.string.toast_inventory_line_created, Toast.LENGTH_LONG).show();
                Intent intent = OneLocationInventoryDetailsActivity.newInstance(getActivity(), mInventory);
                mActivity.setResult(Activity.RESULT_OK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(loadingDialog);
            }
        });
    }

    /**
     * Shows the given message and returns false when the value is null, which stops
     * confirmInventory at the first missing field.
     */
    private boolean validate(Object o, int msgId) {
        if (o == null) {
            Toast.makeText(mActivity, msgId, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds the search profiles for this scan in priority order: location, package, packaging
     * type, product, lot, then owner. A profile is included only when its button is enabled. The
     * lot profile also requires lot confirmation to be on. The package profile's settings are
     * rebuilt on each scan, searching by name with getPackageDomain.
     */
    @Override
    public void onScan(String barcode) {
        List<ItemSearchTask.SearchProfile> profiles = new ArrayList<>();
        if (mLocationButton != null && mLocationButton.isEnabled()) {
            profiles.add(mSourceProfile);
        }
        if (mLocationButton != null && mLocationButton.isEnabledPackage()) {
            mSourcePackageProfile.scannerSettings = new BarcodeSettings(BarcodeType.UNKNOWN, "name", getPackageDomain());
            profiles.add(mSourcePackageProfile);
        }
        if (mProductButton != null) {
            profiles.add(mPackagingTypeProfile);
            profiles.add(mProductProfile);
        }
        if (mProductButton != null && mProductButton.isEnabledLot() && isConfirmLotSerial()) {
            profiles.add(mLotProfile);
        }
        if (mProductButton != null && mProductButton.isEnabledOwner()) {
            profiles.add(mProductOwnerProfile);
        }
        setSearchProfile(Stream.of(profiles).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(barcode);
    }

    private void showToast(String text) {
        DialogUtil.showWrongToast(mActivity, text);
    }

    private void showToast(String text, int barType) {
        DialogUtil.showWrongToast(mActivity, text, barType);
    }

    private void showToastPositive(String text) {
        DialogUtil.showToast(mActivity, text);
    }

    private void showToastPositive(String text, int barType) {
        DialogUtil.showToast(mActivity, text, barType);
    }

    /**
     * Supplies no domain for package searches, both to the package button and to onScan.
     */
    private Object[] getPackageDomain() {
        return null;
    }

    /**
     * Called by the num pad on every quantity change, so the confirm button follows the current
     * quantity.
     */
    @Override
    public void countChanged() {
        refreshUI();
    }

    /**
     * item may be null, which means create mode. defaultLocation and productVariant are used only
     * when no line is passed in.
     */
    public static InventoryFragment newInstance(Inventory inventory, InventoryLine item, StockLocation defaultLocation, ProductVariant productVariant) {
        InventoryFragment fragment = new InventoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INVENTORY, inventory);
        args.putSerializable(ARG_INVENTORY_LINE, item);
        args.putSerializable(ARG_STOCK_LOCATION, defaultLocation);
        args.putSerializable(ARG_PRODUCT_VARIANT, productVariant);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The quant goes under the ODOO_15 key, which onCreate reads only on version 15 or higher when
     * the regular line key is empty. No inventory is passed in.
     */
    public static InventoryFragment newInstanceOdoo15(StockQuantity quant) {
        InventoryFragment fragment = new InventoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INVENTORY_LINE_ODOO_15, quant);
        fragment.setArguments(args);
        return fragment;
    }
}
