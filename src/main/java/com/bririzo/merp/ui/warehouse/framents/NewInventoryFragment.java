/*
 * Builds an inventory adjustment from products and stock locations gathered by barcode scans,
 * manual model pickers or launch arguments. Scans go through the base scanner class, and each
 * result comes back to processScanResult, which routes it to applyProduct or applyLocation. Those
 * methods record the latest single selection, add it to the matching list and call
 * updateScreenData to refresh the message, the RecyclerView and the buttons. On servers that are
 * not v13, each list holds only the newest entry, and a scanned product starts a quant lookup that
 * picks a location for it, falling back to the default inventory location. Saving hands the lists,
 * or the single selections when both lists are empty, to InventoryService, which finishes the
 * activity when it is done.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.adapters.CreateInventoryAdapter;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.remote.InventoryService;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own picker listener, so manual picks arrive in pickedSingleModel; which model was
 * picked is read from mManualProfile, not from the pick.
 */
public class NewInventoryFragment extends BaseScannerFragment implements ModelPickerDialogFragment.ModelPickerListener {

    public static final String TAG = "com.bririzo.merp.ui.warehouse.NewInventoryFragment";
    /**
     * Filter value sent to InventoryService when no product is listed; INVENTORY_PRODUCT_FILTER is
     * sent when at least one product is listed.
     */
    public static final String INVENTORY_LOCATION_FILTER = "none";
    private static final String INVENTORY_PRODUCT_FILTER = "product";
    private static final String TARGET_LOCATION_SAVE_STATE = "TARGET_LOCATION_SAVE_STATE";
    private static final String PRODUCT_DATA_SAVE_STATE = "PRODUCT_DATA_SAVE_STATE";
    private static final String CURRENT_FILTER_SAVE_STATE = "CURRENT_FILTER_SAVE_STATE";
    protected ErpDataService mDataService;
    /**
     * Most recently applied product; it drives the scan message and the single-record save path,
     * and it stays set after the item is deleted from the list.
     */
    private ErpRecord mProductData;
    private TextView mScanProductMessage;
    private ImageView mScanButton;
    private Button mSaveButton;
    /**
     * Most recently applied location; it mirrors mProductData for locations.
     */
    private ErpRecord mTargetLocation;

    /**
     * Selected locations and products, newest first. Both are null until the first apply or reset,
     * and apply and reset replace them with new list objects.
     */
    private ArrayList<ErpRecord> mTargetLocations;
    private ArrayList<ErpRecord> mProductDatas;
    private RecyclerView recyclerView;
    private CreateInventoryAdapter createInventoryAdapter;

    /**
     * Filter type, which is only computed in saveInventory and is kept across recreation through
     * the saved state.
     */
    private String mCurrentType;
    /**
     * Model name of the picker that was opened last; pickedSingleModel uses it to decide whether a
     * pick is a location or a product.
     */
    private String mManualProfile;
    /**
     * Preselections taken from the fragment arguments and applied once the views exist.
     */
    private ErpRecord product;
    private ErpRecord location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity context = getActivity();
        final IWarehouseConfig wConfig = Config.Warehouse.configFactory.config(context);
        // Profile for scanning locations
        mSourceProfile = new ItemSearchTask.SearchProfile(
                11,
                "stock.location", StockLocation.getFields(),
                wConfig.getInfoLocationSettings());

        mDataService = ErpService.getInstance().getDataService();
        // Arguments are optional; without them nothing is preselected.
        if (getArguments() != null) {
            product = (ErpRecord) getArguments().getSerializable("InventoryAdjustmentsCreationActivity.ARG_INVENTORY_PRODUCT");
            location = (ErpRecord) getArguments().getSerializable("InventoryAdjustmentsCreationActivity.ARG_INVENTORY_LOCATION");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_new_inventory, container, false);

        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            mTargetLocation = (ErpRecord) savedInstanceState.getSerializable(TARGET_LOCATION_SAVE_STATE);
            mProductData = (ErpRecord) savedInstanceState.getSerializable(PRODUCT_DATA_SAVE_STATE);
            mCurrentType = savedInstanceState.getString(CURRENT_FILTER_SAVE_STATE);
        }

        if (MerpEMDKProvider.isEMDKSupported()) {
            mScanProductMessage = parentView.findViewById(R.id.zebra_scan_message);
            mScanProductMessage.setVisibility(View.VISIBLE);
            mScanButton = parentView.findViewById(R.id.zebra_scanner_button);
            mScanButton.setVisibility(View.VISIBLE);
        } else {
            mScanButton = parentView.findViewById(R.id.scan_button);
            mScanButton.setOnClickListener(v -> scanWithCamera());
            mScanProductMessage = parentView.findViewById(R.id.scan_message_edit_text);
        }
        initButtons(parentView);

        // These run after initButtons because the apply methods call updateScreenData, which needs
        // the message view, the scan button, the save button and the RecyclerView assigned above.
        if (product != null)
            applyProduct(product);
        if (location != null)
            applyLocation(location);
        return parentView;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.create_new_inventory);
    }

    @Override
    protected void processScanResult(String barcode, int requestCode, ErpRecord erpRecord) {
        if (!isAdded()) return; // Skip processing scan when fragment is not added any more.
        // A barcode that matches nothing shows an error and resets the whole screen, which also
        // drops every product and location collected so far.
        if (erpRecord == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            resetScreen();
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SCAN_PRODUCT: {
                applyProduct(erpRecord);
                return;
            }
            case REQUEST_CODE_SCAN_SOURCE_LOCATION: {
                applyLocation(erpRecord);
                return;
            }
            // A packaging barcode resolves to its product, which is then applied as if the product
            // had been scanned; a packaging with no product changes nothing.
            case REQUEST_CODE_SCAN_PACKAGING_TYPE: {
                ErpIdPair productInfo = new ProductPackaging(erpRecord).getProduct();
                if (productInfo != null) {
                    applyProduct(new ErpRecord(productInfo));
                }
            }

        }
    }

    private void initButtons(View rootView) {
        mSaveButton = rootView.findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(v -> saveInventory());
        mSaveButton.setEnabled(mCurrentType != null);
        Button inputLocationButton = rootView.findViewById(R.id.locationManualInputButton);
        Button inputProductButton = rootView.findViewById(R.id.productManualInputButton);
        inputProductButton.setVisibility(View.VISIBLE);
        inputProductButton.setOnClickListener(v -> {
            mManualProfile = "product.product";
            callManualInputSearch();
        });
        inputLocationButton.setVisibility(View.VISIBLE);
        inputLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mManualProfile = "stock.location";
                callManualInputSearch();
            }
        });
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Must come after recyclerView is assigned, because setList configures it; this also gives
        // the save button its real enabled state.
        updateScreenData();
    }

    /**
     * Creates the adapter once, with the current lists, which may still be null. Later calls hand
     * over the current list objects again, because apply and reset replace those objects and the
     * adapter would otherwise keep stale ones.
     */
    private void setList() {
        if (createInventoryAdapter == null) {
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            createInventoryAdapter = new CreateInventoryAdapter(getContext(),
                    mProductDatas,
                    mTargetLocations,
                    ((data) -> {
                        if (!ValueHelper.isEmpty(mProductDatas))
                            mProductDatas.remove(data);
                        if (!ValueHelper.isEmpty(mTargetLocations))
                            mTargetLocations.remove(data);
                        updateScreenData();
                    }));
            recyclerView.setAdapter(createInventoryAdapter);
        } else {
            createInventoryAdapter.setProductAndLocation(mProductDatas, mTargetLocations);
            createInventoryAdapter.notifyDataSetChanged();
        }
    }

    private void updateScreenData() {
        setScanMessage();
        setList();
        updateButton();
    }

    /**
     * Save is enabled when either list has an entry. For example, on a non-v13 server with one
     * product and no location, the first branch enables save and the check below disables it
     * again.
     */
    private void updateButton() {
        if (ValueHelper.isEmpty(mProductDatas) && ValueHelper.isEmpty(mTargetLocations)) {
            mScanProductMessage.setVisibility(View.VISIBLE);
            mScanButton.setVisibility(View.VISIBLE);
            mSaveButton.setEnabled(false);
        } else {
            mScanProductMessage.setVisibility(View.GONE);
            mScanButton.setVisibility(View.GONE);
            mSaveButton.setEnabled(true);
        }
        // Before v13 a location is required, so disable save without one
        if (!ErpService.getInstance().isV13() && ValueHelper.isEmpty(mTargetLocations)) {
            mSaveButton.setEnabled(false);
        }
    }

    /**
     * Clears the single selections, the filter and both lists, and refreshes the screen.
     */
    private void resetScreen() {
        mProductData = null;
        mTargetLocation = null;
        mCurrentType = null;
        mSaveButton.setEnabled(false);

        //clear reset product and location list
        mProductDatas = new ArrayList<>();
        mTargetLocations = new ArrayList<>();
        updateScreenData();
    }


    /**
     * Only the single selections are described here, preferring the display name and falling back
     * to the name; list contents do not affect the text.
     */
    private void setScanMessage() {
        String message;

        if (mProductData != null && mTargetLocation != null) {
            message = getString(R.string.format_product_in_location,
                    mProductData.getDisplayName() != null ? mProductData.getDisplayName() : mProductData.getName(),
                    mTargetLocation.getDisplayName() != null ? mTargetLocation.getDisplayName() : mTargetLocation.getName());
        } else if (mProductData != null) {
            message = mProductData.getDisplayName() != null ? mProductData.getDisplayName() : mProductData.getName();
        } else if (mTargetLocation != null) {
            message = mTargetLocation.getDisplayName() != null ? mTargetLocation.getDisplayName() : mTargetLocation.getName();
        } else {
            message = getString(R.string.scan_product_or_location_create_inventory);
        }

        mScanProductMessage.setText(message);
    }

    /**
     * The filter is "product" when any product is listed and "none" otherwise, so a save with
     * locations only counts whole locations.
     */
    private void saveInventory() {
        if (ValueHelper.isEmpty(mProductDatas)) {
            mCurrentType = INVENTORY_LOCATION_FILTER;
        } else {
            mCurrentType = INVENTORY_PRODUCT_FILTER;
        }
        //If lists are empty - means user scanned product and location only
        if (ValueHelper.isEmpty(mTargetLocations) && ValueHelper.isEmpty(mProductDatas)) {
            InventoryService.saveInventory(mCurrentType, mTargetLocation, mProductData,
                    mActivity, isSetQtyToZero() ? "zero" : "counted", mActivity::finish);
        } else {
            // Each save rereads the quantity mode from settings: "zero" when the setting to zero
            // quantities is on, "counted" otherwise.
            InventoryService.saveInventory(mCurrentType, mTargetLocations, mProductDatas,
                    mActivity, isSetQtyToZero() ? "zero" : "counted", mActivity::finish);
        }
    }

    private boolean isSetQtyToZero() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.INVENTORY_ADJUSTMENT)
                .getInventoryAdjustmnetsSettings(mActivity).isSetQtyToZero();
    }


    /**
     * Opens a picker for the model named in mManualProfile, so a caller must set that field first;
     * the picked record returns through pickedSingleModel.
     */
    protected void callManualInputSearch() {
        ModelPickerDialogFragment modalDialog = ModelPickerDialogFragment.newInstance(
                mManualProfile);
        modalDialog.setModelPickerListener(this);

        modalDialog.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(TARGET_LOCATION_SAVE_STATE, mTargetLocation);
        outState.putSerializable(PRODUCT_DATA_SAVE_STATE, mProductData);
        outState.putString(CURRENT_FILTER_SAVE_STATE, mCurrentType);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mTargetLocation = (ErpRecord) savedInstanceState.getSerializable(TARGET_LOCATION_SAVE_STATE);
            mProductData = (ErpRecord) savedInstanceState.getSerializable(PRODUCT_DATA_SAVE_STATE);

            mCurrentType = savedInstanceState.getString(CURRENT_FILTER_SAVE_STATE);
        }
    }

    @Override
    public void onScan(String code) {
        List<ItemSearchTask.SearchProfile> searchProfiles = new ArrayList<>();
        searchProfiles.add(mProductProfile);
        searchProfiles.add(mPackagingTypeProfile);
        searchProfiles.add(mSourceProfile);
        setSearchProfile(Stream.of(searchProfiles).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(code);
    }

    /**
     * The progress dialog is handed on and closed in the location load's onFinish, or closed
     * here when this request fails.
     */
    private void getDefaultLocation() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_location, mActivity);

        // Asks the server for the default values of a new stock.inventory record and reads only
        // its location_id from the reply.
        dataService.getDefaultValues(
                "stock.inventory",
                StockPicking.fields(StockPicking.getFields()),
                null,
                null,
                new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        // The location id is converted to a long and then loaded, so the progress
                        // dialog stays open across both requests.
                        long location = ValueHelper.dataToLong(response.result.get("location_id"));
                        loadLocationById(location, dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Loads the location record, applies the first result if there is one, and closes the dialog
     * handed over from getDefaultLocation in onFinish.
     */
    private void loadLocationById(long location, ProgressDialog dialog) {
        ErpService.getInstance().getDataService().loadModelData(
                "stock.location",
                Collections.singleton(location),
                StockLocation.fields(StockLocation.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            applyLocation(response.getResult().get(0));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    /**
     * Searches every stock.quant of the current product in locations of the configured type, with
     * no paging limit and no sorting; mProductData must be set before this is called.
     */
    private void searchAvailableFromQuants() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        Object[] domain = {
                OEDomain.eq("product_id", mProductData.getId()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants() //Checks location type
        };
        HashSet<String> fields = new HashSet<>(Arrays.asList(StockQuantity.getFields()));

        dataService.loadData("stock.quant", fields, null, domain,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockQuantity> stockQuantities = ValueHelper
                                .convertRecords(response.getResult().getRecords(),
                                        StockQuantity.converter());
                        processQuantsForLocation(stockQuantities);
                    }
                }, true);
    }

    /**
     * Keeps each location once, and only if a quant there has a positive quantity. For example,
     * quants A=5, A=3, B=0 and C=2 give the locations A and C.
     */
    private void processQuantsForLocation(List<StockQuantity> quants) {
        List<ErpIdPair> filteredQuants = new ArrayList<>();
        List<String> locationNames = new ArrayList<>();
        for (StockQuantity quant : quants) {
            if (!filteredQuants.contains(quant.getLocation()) && quant.getQuantity() > 0) {
                filteredQuants.add(quant.getLocation());
                locationNames.add(quant.getLocation().getValue());
            }
        }

        // With two or more locations the user chooses one; cancelling shows an error toast and
        // refreshes the screen without applying a location.
        if (locationNames.size() > 1) {
            DialogUtil.showChooseOneDialog(mActivity, getString(R.string.many_places), locationNames,
                    (index) -> applyLocation(new ErpRecord(filteredQuants.get(index))),
                    (() -> {
                        showErrorMesage(getString(R.string.correct_data));
                        updateScreenData();
                    }));
        } else if (filteredQuants.size() > 0) {
            ErpIdPair quantLocation = filteredQuants.get(0);
            applyLocation(new ErpRecord(quantLocation));
        } else {
            // With no stocked location, the default inventory location is loaded and the user is
            // asked to scan a location.
            getDefaultLocation();
            Toast.makeText(mActivity, getString(R.string.no_quants_scan_location), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Before v13, the list is replaced on every call, so it holds only the newest location; on
     * v13, locations build up newest first. A location that is already listed becomes the current
     * selection without a screen refresh.
     */
    public void applyLocation(ErpRecord location) {
        if (location != null) {
            this.mTargetLocation = location;
            if (mTargetLocations == null || !ErpService.getInstance().isV13())
                mTargetLocations = new ArrayList<>();
            if (!mTargetLocations.contains(mTargetLocation)) {
                mTargetLocations.add(0, mTargetLocation);
                updateScreenData();
            }
        }
    }


    /**
     * Before v13, the quant lookup starts first and its reply later applies a location, while the
     * product list is reset so that it holds only this product. On v13, products build up and
     * duplicates are skipped in the same way as locations.
     */
    public void applyProduct(ErpRecord productData) {
        if (productData != null) {
            mProductData = productData;
            if (!ErpService.getInstance().isV13()) {
                searchAvailableFromQuants();
                mProductDatas = new ArrayList<>();
            }
            if (mProductDatas == null)
                mProductDatas = new ArrayList<>();
            if (!mProductDatas.contains(mProductData)) {
                mProductDatas.add(0, mProductData);
                updateScreenData();
            }
        }
    }

    private void showErrorMesage(String errorMesage) {
        Toast.makeText(mActivity, errorMesage, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void pickedSingleModel(ErpIdPair erpId) {
        // A pick that arrives while no picker profile is set is ignored; any profile other than
        // stock.location is treated as a product.
        if (mManualProfile != null) {
            if (mManualProfile.equals("stock.location")) {
                applyLocation(new ErpRecord(erpId));
            } else {
                applyProduct(new ErpRecord(erpId));
            }
        }
    }

    @Override
    public void pickedMultiple(List<ErpIdPair> erpIdPair) {
    }
}
