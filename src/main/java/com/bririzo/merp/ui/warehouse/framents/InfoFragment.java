/*
 * Looks up stock for a product, location, package or lot, chosen by hand or by scanning, and lists
 * the matching stock.quant records in a RecyclerView using one of three adapters. Each path loads
 * the chosen record from the ERP data service, builds a search domain and fetches quants. It then
 * hands them to an addXToScreen method, which either swaps in a new adapter or refreshes the
 * current one. The fields stockLocation, productVariant, stockPackage and stockProductionLot hold
 * the record on screen; resetScreen clears them before most new lookups, and the options menu and
 * print action read them. Adapter callbacks and fragment results from the detail screen feed back
 * into the same load methods, and RELOAD_CODE results reload the current product or location.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.action.ActionUtil;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ViewType;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.InstantInventoryActivity;
import com.bririzo.merp.ui.warehouse.InternalTransferActivity;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.adapters.InfoLocationRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.InfoLotRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.InfoProductRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Currency;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.CacheDataHelper;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.PrintHelper;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.VolleyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InfoFragment extends BaseScannerFragment implements InfoProductRecyclerAdapter.ClickListener, InfoLocationRecyclerAdapter.ClickListener {
    public static final String TAG = "com.bririzo.merp.ui.warehouse.framents.InfoFragment";
    /**
     * Bundle keys for the first-launch flag and the current location; written in
     * onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String STATE_FIRST_LAUNCH = "InfoFragment.STATE_FIRST_LAUNCH";
    private static final String STATE_STOCK_LOCATION = "InfoFragment.STOCK_LOCATION";
    private static final String ACCESS_UPDATE_QUANTITY = "merp_menu_allow_update_product_on_hand";
    /**
     * Request code used when starting transfer and inventory screens; onActivityResult reloads the
     * current product or location only for this code.
     */
    private static final int RELOAD_CODE = 46;

    private TextView mState;
    private LinearLayoutManager mLayoutManager;
    private ChangeBarcodeDialogFragment changeBarcodeDialogFragment;
    private StockLocation stockLocation;
    private StockQuantPackage stockPackage;
    private StockProductionLot stockProductionLot;
    /**
     * Quants currently listed. addPackageToScreen replaces the list, addLotToScreen clears and
     * refills the same instance, and addProductToScreen appends to it unless it is refreshing an
     * existing adapter.
     */
    private List<StockQuantity> stockQuantities;
    private Toolbar mActionBar;
    private LinearLayout mHeader;
    /**
     * Makes the permission read and the optional auto camera scan in onActivityCreated happen
     * once; it is saved so a recreated fragment does not repeat them.
     */
    private boolean mFirstLaunch = true;
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    private Button mSearchLocationButton;
    private Button mSearchProductButton;
    private Button mSearchLotButton;
    private Button mSearchPackageButton;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mList;
    private ErpId productId;
    private ErpId locationId;
    /**
     * Passed into every adapter this fragment builds; it is read from preferences only on first
     * launch.
     */
    private Boolean mAccessUpdate = true;
    /**
     * Set true when the last loaded result had rows and false when it was empty.
     */
    private boolean loading = true;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * While the barcode edit dialog is open, onScan sends scans here instead of running a lookup;
     * the dialog's dismiss listener sets it back to null.
     */
    private Consumer<String> passScan;
    private ProductVariant productVariant;
    /**
     * Quant and product title sent back by the detail fragment; addProductToScreen compares them
     * to decide whether the adapter's product title must change.
     */
    private StockQuantity mQuantity;
    private String newProductTitle;
    /**
     * Warehouse chosen in chooseWarehouse; findNearest and filterForVive use it when set.
     */
    private Warehouse warehouse;
    /**
     * Set by the fragment-result listeners so the next addProductToScreen or addLotToScreen
     * updates the existing adapter in place instead of appending; both methods reset it once the
     * update is done.
     */
    private boolean needToRefreshAdapter = false;

    private String DEFAULT_LOCATION = "default_inventory_location";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so network callbacks that finish
        // during a rotation still write to the same fields.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // The location profile uses request code 11, the location scan code named in
        // processScanResult, and takes its search settings from the warehouse config's
        // info-location settings.
        IWarehouseConfig config = Config.Warehouse.configFactory.config(mActivity);
        mSourceProfile = new ItemSearchTask.SearchProfile(11, "stock.location", StockLocation.getFields(), config.getInfoLocationSettings());
        // Package scanning is enabled only when package tracking is on; otherwise scans resolve to
        // products, locations, lots or packaging types.
        if(ErpPreference.isTrackingPackage(getActivity())) {
            setSearchProfile(mProductProfile, mSourceProfile, mLotProfile, mSourcePackageProfile, mPackagingTypeProfile);
        } else {
            setSearchProfile(mProductProfile, mSourceProfile, mLotProfile, mPackagingTypeProfile);
        }

        // Result from the detail fragment: reloads either the lot or the product and sets
        // needToRefreshAdapter so the current adapter is updated in place. When the returned quant
        // has a product, its id overrides the product id in the bundle.
        getParentFragmentManager().setFragmentResultListener("REQUEST_TO_REFRESH_ADAPTER", this, (s, bundle) -> {
                    mQuantity = (StockQuantity) bundle.getSerializable("ON_FRAGMENT_RESULT_KEY_QUANT");
                    ErpId productId = (ErpId) bundle.getSerializable("ON_FRAGMENT_RESULT_KEY_PRODUCT");
                    newProductTitle = bundle.getString("InfoQuantFragment.NEW_PRODUCT_TITLE");
                    boolean isLotDetails =  bundle.getBoolean("InfoQuantFragment.IS_LOT_DETAILS");

                    if(mQuantity != null && mQuantity.getProduct() != null)
                        productId = mQuantity.getProduct().getKey();

                    needToRefreshAdapter = true;
                    if (isLotDetails){
                        loadLotById(stockProductionLot.getId());
                    } else {
                        loadProductById(productId);
                    }
                }
        );

        // Result after a product was edited elsewhere: restores the toolbar title and subtitle,
        // then reloads the product if an id came back.
        getParentFragmentManager().setFragmentResultListener("key_request_update_product", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String s, @NonNull Bundle bundle) {
                // Posted to the view so the title change runs on the UI thread after the current
                // layout pass.
                requireView().post(()->{
                    mActivity.setActionBarTitle(R.string.title_quick_info);
                    mActivity.setActionBarSubTitle("");
                });

                ErpId id = (ErpId) bundle.getSerializable("arg_product_id");
                if(id != null) {
                    loadProductById(id);
                }
            }
        });

        // Image-change result: it applies only when it names the product on screen. The large,
        // medium and small image URLs are removed from the Volley cache, so the reload fetches the
        // new images instead of the cached ones.
        getParentFragmentManager().setFragmentResultListener("request_product_update_key", this, (s, bundle) -> {
            ErpId id = (ErpId) bundle.getSerializable("product_id");
            if(productVariant != null && ValueHelper.eq(productVariant.getId(), id)) {
                ErpService erpService = ErpService.getInstance();
                ErpDataService dataService = erpService.getDataService();
                VolleyHelper.removeFromCache(dataService.createBinaryImageUrl("product.product", productVariant.getImageLarge(), productVariant.getId()),
                        dataService.createBinaryImageUrl("product.product", productVariant.getImageMedium(), productVariant.getId()),
                        dataService.createBinaryImageUrl("product.product", ProductVariant.getFieldImageSmall(), productVariant.getId()));
                needToRefreshAdapter = true;
                loadProductById(id);
            }
        });

        mActivity.setActionBarTitle(R.string.title_quick_info);
    }


    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments can open the screen directly on a product or, when no product is given, on a
        // location.
        if(getArguments() != null) {
            productId = (ErpId) getArguments().getSerializable("InfoActivity.PRODUCT_ID_EXTRA");
            locationId = (ErpId) getArguments().getSerializable("InstantInventoryActivity.LOCATION_ID_EXTRA");
        }

        View view = inflater.inflate(R.layout.fragment_info, container, false);

        mState = view.findViewById(R.id.textViewState);
        mList = view.findViewById(R.id.recycler_view);

        mRefreshLayout = view.findViewById(R.id.swipe_container);
        // Pull-to-refresh is turned off; the layout serves only as the list container whose
        // visibility setVisibilityList toggles.
        mRefreshLayout.setEnabled(false);

        ininList();

        mSearchProductButton = view.findViewById(R.id.btn_search);
        mSearchLocationButton = view.findViewById(R.id.btn_search_location);
        mSearchPackageButton = view.findViewById(R.id.btn_search_package);
        mSearchLotButton = view.findViewById(R.id.btn_search_lot);
        mHeader = view.findViewById(R.id.header_view);

        mHeader.setVisibility(View.VISIBLE);
        mSearchProductButton.setVisibility(View.VISIBLE);
        // The package search button appears only when package tracking is on, matching the search
        // profiles set in onCreate.
        if (ErpPreference.isTrackingPackage(getActivity())) {
            mSearchPackageButton.setVisibility(View.VISIBLE);
        }
        mSearchLocationButton.setVisibility(View.VISIBLE);

        initManualSearch();

        // A product id wins over a location id; loadProductById shows its own progress dialog,
        // while the location path shows one here.
        if(productId != null) {
            loadProductById(productId);
        } else if(locationId != null) {
            DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
            loadLocationById(locationId);
        }

        ImageView scanButton;
        // With a hardware scanner, the trigger does the scanning, so its button is only shown; on
        // other devices the button starts a camera scan.
        if(MerpEMDKProvider.isEMDKSupported()) {
            scanButton = view.findViewById(R.id.zebra_scanner_button);
        } else {
            scanButton = view.findViewById(R.id.scan_button);
            scanButton.setOnClickListener((button) -> scanWithCamera());
        }
        scanButton.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Wires the four search buttons to a record picker for the matching model. Each pick logs an
     * analytics event, clears the screen, shows the list and starts the same search that a scan of
     * that kind would.
     */
    private void initManualSearch() {
        mSearchPackageButton.setOnClickListener(v -> {
            ModelPickerDialogFragment pickerDialogFragment = ModelPickerDialogFragment.newInstance("stock.quant.package");
            pickerDialogFragment.setSinglePickerListener(record -> {
                Events.evenInfoMenu("manual_package");
                resetScreen();
                setVisibilityList(true);
                // null dialog lets searchQuants show its own progress spinner.
                searchQuantsForPackage(new StockQuantPackage(record), null);
            });
            pickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");

        });

        mSearchProductButton.setOnClickListener(v -> {
            ModelPickerDialogFragment pickerDialogFragment = ModelPickerDialogFragment.newInstance("product.product");
            pickerDialogFragment.setSinglePickerListener(record -> {
                Events.evenInfoMenu("manual_product");
                resetScreen();
                setVisibilityList(true);
                // Offset 0 starts from the first page; searchQuantProduct also makes this record
                // the current productVariant.
                searchQuantProduct(new ProductVariant(record), 0, null);
            });
            pickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");

        });

        mSearchLocationButton.setOnClickListener(v -> {
            ModelPickerDialogFragment pickerDialogFragment = ModelPickerDialogFragment.newInstance("stock.location");
            pickerDialogFragment.setSinglePickerListener(record -> {
                Events.evenInfoMenu("manual_location");
                resetScreen();
                setVisibilityList(true);
                searchQuantsForLocation(new StockLocation(record), 0 ,null);
            });
            pickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");

        });

        mSearchLotButton.setOnClickListener(v -> {
            ModelPickerDialogFragment pickerDialogFragment = ModelPickerDialogFragment.newInstance(StockProductionLot.getModel());
            pickerDialogFragment.setSinglePickerListener(record -> {
                Events.evenInfoMenu("manual_lot");
                resetScreen();
                setVisibilityList(true);
                searchQuantLot(new ProductVariant(record), null);
            });
            pickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
        });

    }

    private void ininList() {
        // The scroll listener is attached with an empty body; paging is driven only by the
        // explicit offsets passed to the search methods.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLayoutManager);
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // State comes back from the bundle only after a real recreation; a retained instance keeps
        // its fields anyway.
        if(savedInstanceState != null) {
            mFirstLaunch = savedInstanceState.getBoolean(STATE_FIRST_LAUNCH, true);
            stockLocation = (StockLocation) savedInstanceState.getSerializable(STATE_STOCK_LOCATION);
        }

        // First launch only: reads the update-quantity permission and, for builds whose app name
        // contains a fixed marker, opens the camera scanner at once.
        if (mFirstLaunch) {
            mFirstLaunch = false;
            mAccessUpdate = ErpPreference.isAllowUpdateQtyOnHand(mActivity);
            if (getResources().getString(R.string.app_name).toUpperCase().contains("SOMPRODUCT")){
                scanWithCamera();
            }
        }

        // A restored location is listed again from offset 0 with an empty quant list, reusing a
        // single progress dialog for the whole load.
        if(stockLocation != null) {
            ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
            stockQuantities = new ArrayList<>();
            searchQuantsForLocation(stockLocation, 0, dialog);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        if (mList != null) {
            // Only a location listing is refreshed on resume, so quantities changed in another
            // screen show up. Product, lot and package lists are left as they are.
            if (mList.getAdapter() != null && mList.getAdapter() instanceof InfoLocationRecyclerAdapter) {
                if (stockLocation != null)
                    searchQuantsForLocation(stockLocation, 0, null);
            }
        }
    }

    /**
     * The search header and the list never show together: true shows the list, false brings back
     * the header with the search buttons.
     */
    private void setVisibilityList(boolean visible) {
        if (visible) {
            mHeader.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            mHeader.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_FIRST_LAUNCH, mFirstLaunch);
        outState.putSerializable(STATE_STOCK_LOCATION, stockLocation);
    }

    /**
     * Adds the detail fragment on top and hides this one instead of replacing it, so the adapter
     * and list state survive. The detail fragment reports back through the result listeners set in
     * onCreate. commitAllowingStateLoss lets the transaction run even after state was saved.
     */
    private void openGeneralInfoScreen(StockQuantity stockQuantity, ProductVariant productVariant){
        InfoQuantFragment fragment = InfoQuantFragment.newInstance(stockQuantity, productVariant);
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .addToBackStack(null)
                .hide(this)
                .commitAllowingStateLoss();
    }

    /**
     * Same add-and-hide transaction as openGeneralInfoScreen, but the detail fragment is built for
     * a lot together with its product.
     */
    private void openGeneralInfoScreenForLot(ProductVariant productVariant, StockProductionLot stockProductionLot){
        InfoQuantFragment fragment = InfoQuantFragment.newInstance(productVariant, stockProductionLot);
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .addToBackStack(null)
                .hide(this)
                .commitAllowingStateLoss();

    }

    private void openItem(StockQuantity stockQuantity){
        if (stockQuantity.getId() == null) {
            Object domain = stockQuantity.get("__domain");
            if (domain != null) {
                Object localDomain = domain;
            }

            CacheDataHelper.getInstance().loadDatasetDefinition(mActivity, "stock.quant", null, ViewType.TREE.getName(), null, new CacheDataHelper.DatasetLoadListener() {
                @Override
                public void datasetLoaded(ErpDataset erpDataset, HashMap<String, ErpField> fields) {
                }
            });

        }

    }

    /**
     * Clears every current record and detaches the adapter. As a result, the next addXToScreen
     * call builds a fresh adapter instead of updating one of a different kind. The options menu is
     * invalidated so print and unpack hide.
     */
    private void resetScreen() {
        stockQuantities = new ArrayList<>();
        stockLocation = null;
        productVariant = null;
        stockPackage  = null;
        stockProductionLot = null;
        mList.setAdapter(null);
        mActivity.setActionBarSubTitle("");
        mActivity.invalidateOptionsMenu();
    }

    @Override
    protected void processScanResult(String barcode, int barcodeType, ErpRecord record) {
        // Scans can arrive after the fragment is detached, when getString and the views are no
        // longer usable.
        if (!isAdded()) {
            return;
        }
        // No record for the barcode: show the message, clear the screen and return to the search
        // header.
        if (record == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            mActivity.setActionBarSubTitle("");
            resetScreen();
            setVisibilityList(false);
            return;
        }

        setVisibilityList(true);
        mActivity.setActionBarSubTitle(barcode);
        ProgressDialog dialog = null;
        // 11 - location, 18 - packaging
        if (barcodeType != REQUEST_CODE_SCAN_SOURCE_LOCATION) {
            resetScreen();
            if (barcodeType != REQUEST_CODE_SCAN_PACKAGING_TYPE) {
                dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
            }
        }

        switch (barcodeType) {
            case REQUEST_CODE_SCAN_PRODUCT:
                Events.evenInfoMenu("scan_product");
                // The dialog created above is passed along so one spinner covers the product load
                // and the quant search.
                searchQuantProduct(record, 0, dialog);
                break;
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                Events.evenInfoMenu("scan_location");
                resetScreen();
                // null dialog: searchQuantsForLocation creates its own progress spinner.
                searchQuantsForLocation(new StockLocation(record), 0, null);
                break;
            case REQUEST_CODE_SCAN_SOURCE_PACKAGE:
                Events.evenInfoMenu("scan_package");
                searchQuantsForPackage(new StockQuantPackage(record), dialog);
                break;
            case REQUEST_CODE_SCAN_PACKAGING_TYPE:
                Events.evenInfoMenu("scan_packaging");
                // A packaging record points at a product, so the screen shows that product's
                // quants; without a product_id nothing is loaded.
                ErpIdPair productField = record.getErpIdPair("product_id");
                if (productField != null) manualProductSearch(productField);
                break;
            case REQUEST_CODE_SCAN_LOT:
                Events.evenInfoMenu("scan_lot");
                searchQuantLot(record, dialog);
                break;
        }
    }

    @Override
    protected void processGS1BarcodeResult(String barcode, BaseScannerFragment.GS1BarcodeWrapper wrapper) {
        if (!isAdded()) {
            return;
        }

        BaseScannerFragment.GS1BarcodeResult productResult = wrapper.getProduct();
        BaseScannerFragment.GS1BarcodeResult packageResult = wrapper.getPackage();
        BaseScannerFragment.GS1BarcodeResult lotResult = wrapper.getLot();
        BaseScannerFragment.GS1BarcodeResult serialNumberResult = wrapper.getSerialNumber();

        resetScreen();
        if(productResult != null) {
            // Product
            processScanResult(productResult.barcode, REQUEST_CODE_SCAN_PRODUCT, productResult.record);
        } else if (packageResult != null) {
            // Package
            processScanResult(packageResult.barcode, REQUEST_CODE_SCAN_SOURCE_PACKAGE, packageResult.record);
        } else if(lotResult != null) {
            // Lot
            searchQuantLot(lotResult.record, null);
        } else if(serialNumberResult != null) {
            // Serial
            searchQuantLot(serialNumberResult.record, null);
        } else {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.info_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Unpack is shown only for a package that currently has quants; print is shown whenever
        // any record is on screen.
        MenuItem unpackItem = menu.findItem(R.id.menu_unpack);
        if(unpackItem != null) {
            unpackItem.setVisible(stockPackage != null && !ValueHelper.isEmpty(stockQuantities));
        }

        MenuItem printItem = menu.findItem(R.id.menu_print);
        if(printItem != null) {
            printItem.setVisible(productVariant != null || stockProductionLot != null || stockPackage  != null || stockLocation != null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_print:
                // Print picks the first record present, in the order product, lot, location,
                // package. Nothing is printed if none is set or its id is not positive.
                String model = null;
                long id = 0;
                if (productVariant != null) {
                    Events.evenInfoMenu("print_product");
                    model = "product.product";
                    id = productVariant.getId().longValue();
                } else if (stockProductionLot != null) {
                    Events.evenInfoMenu("print_lot");
                    model = StockProductionLot.getModel();
                    id = stockProductionLot.getId().longValue();
                } else if (stockLocation != null) {
                    Events.evenInfoMenu("print_location");
                    model = "stock.location";
                    id = stockLocation.getId().longValue();
                } else if (stockPackage != null) {
                    Events.evenInfoMenu("print_package");
                    model = "stock.quant.package";
                    id = stockPackage.getId().longValue();
                }

                if(!ValueHelper.isEmpty(model) && id > 0) {
                    new PrintHelper(mActivity).loadViewAndPrint(model, id);
                }
                return true;

            case R.id.menu_settings:
                // Transfer to warehouse settings screen
                transferToSettingsScreen();
                return true;

            case R.id.menu_unpack:
                unpack();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
    private void transferToSettingsScreen() {
        startActivity(WarehouseSettingsActivity.newInstance(
                mActivity, StockPickingZone.INFO
        ));
    }

    /**
     * Asks for confirmation first; unpackAction runs only from the OK action.
     */
    private void unpack() {
        if(stockPackage != null) {
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(R.string.unpack_label)
                    .setMessage(R.string.confirm_unpack_message)
                    .setOkAction(() -> unpackAction(stockPackage))
                    .show();
        }
    }

    /**
     * On success, shows a toast naming the package and its location and then reloads the package
     * by id, passing the same dialog on. This lets the list show the quants as they are after
     * unpacking. The dialog is also hidden when the call finishes.
     */
    private void unpackAction(StockQuantPackage sqp) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        unpackAction(sqp.getId(), () -> {
            if (sqp.getLocation() != null) {
                Toast.makeText(mActivity, getString(R.string.package_was_unpacked, sqp.getDisplayName(),
                                sqp.getLocation().getValue()),
                        Toast.LENGTH_SHORT).show();
            }
            loadPackageById(sqp.getId(), dialog);
        }, () -> {
            DialogUtil.hideDialog(dialog);
        });
    }


    /**
     * Calls the server-side unpack button method of stock.quant.package for a single package.
     * onSuccess runs only from the success callback; onFinish runs from the handler's finish
     * callback.
     */
    public void unpackAction(ErpId pckg, Runnable onSuccess, Runnable onFinish) {
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();

        dataService.callButton("stock.quant.package", Collections.singletonList(pckg), "unpack",
                null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from a transfer or inventory screen started with RELOAD_CODE reloads the
        // product if one is shown, otherwise the location.
        if (requestCode == RELOAD_CODE) {
            if (productVariant != null) {
                manualProductSearch(new ErpIdPair(productVariant.getId(), productVariant.getName()));
            } else if (stockLocation != null) {
                searchQuantsForLocation(stockLocation, 0 , null);
            }
        }
    }

    /**
     * Reloads the current product after its template was updated; manualProductSearch clears the
     * screen first.
     */
    private void onUpdateProduct() {
        if(productVariant != null) {
            manualProductSearch(new ErpIdPair(productVariant.getId(), productVariant.getName()));
        }
    }

    @Override
    public void onScan(String barcode) {
        if(passScan != null) {
            passScan.accept(barcode);
        } else {
            super.onScan(barcode);
        }
    }

    protected void showErrorMesage(String errorMessage) {
        Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Paging overload for the current location; with no location set it only hides the dialog.
     */
    private void searchQuantsForLocation(int offset, ProgressDialog dialog) {
        if (stockLocation != null) {
            searchQuantsForLocation(stockLocation, offset, dialog);
        } else {
            DialogUtil.hideDialog(dialog);
        }
    }

    /**
     * With a product on screen, asks whether to write this location as the product's reference
     * location or to open the location's stock instead. Without a product it opens the location
     * directly.
     */
    private void setLocation(StockLocation location, ProgressDialog dialog) {
        if (productVariant != null) {
            DialogUtil.customDialog(getContext(), null, getString(R.string.add_location_field, location.getDisplayName(), productVariant.getDisplayName()),
                    getString(R.string.add), getString(R.string.btn_open), () ->
                            wrirteRefLocationForProduct(location.getId()), () -> {
                        resetScreen();
                        searchQuantsForLocation(location, 0, null);
                    });
        } else {
            searchQuantsForLocation(location, 0, dialog);
        }
    }

    /**
     * Stores location as current before the request, so print, onResume and reloads see it. The
     * INFO zone's grouping setting chooses between one row per product (read_group) and the plain
     * quant list.
     */
    private void searchQuantsForLocation(StockLocation location, final int offset, ProgressDialog dialog) {
        // Callers that already show a spinner pass it in; otherwise one is created here and hidden
        // when the load finishes.
        if (dialog == null) {
            dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        }
        stockLocation = location;

        final boolean isGroupQuants = WHTransferSettings.getInstance(mActivity, StockPickingZone.INFO)
                .getInfoSettings(mActivity).isGroupingQuants();

        if(isGroupQuants) {
            loadGroupProductForLocation(location, dialog);
        } else {
            loadProductsForLocation(location, offset, dialog);
        }
    }

    /**
     * Loads one page of 20 quants located directly in the location, for active products only.
     * Offset 0 starts a new list and any other offset appends: offset 0 gives rows 1–20, and
     * offset 20 then adds rows 21–40.
     */
    private void loadQuantLines(StockLocation location, final int offset, final ProgressDialog finalDialog) {
        ErpPageController pagination = new ErpPageController(offset, 20, "");
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();

        Object[] searchFields = new Object[] {
                OEDomain.eq("location_id", location.getId()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants(),
                OEDomain.eq("product_id.active", true)
        };

        dataService.loadData("stock.quant", new HashSet<>(Arrays.asList(StockQuantity.getFields()))
                , null, searchFields, pagination, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse result) {
                        List data = result.getResult().getRecords();
                        List<StockQuantity> quantities = ValueHelper.convertRecords(data, StockQuantity.converter());

                        // A null list is rebuilt too, so appending never runs on an uninitialised
                        // field.
                        if(offset == 0 || stockQuantities == null) {
                            stockQuantities = new ArrayList<>();
                        }

                        if (quantities.size() > 0) {
                            loading = true;
                        } else {
                            loading = false;
                        }
                        stockQuantities.addAll(quantities);
                        // Sorted after each append so later pages merge into product-name order;
                        // the comparator reads getProduct(), so each quant here needs a product.
                        Collections.sort(stockQuantities, new Comparator<StockQuantity>() {
                            @Override
                            public int compare(StockQuantity object1, StockQuantity object2) {
                                return ((object1.getProduct().getValue()).compareTo(object2.getProduct().getValue()));
                            }
                        });


                        // An existing location adapter gets the new list and main record;
                        // otherwise productVariant is cleared and a new location adapter is built.
                        if (mList.getAdapter() != null && mList.getAdapter() instanceof InfoLocationRecyclerAdapter) {
                            ((InfoLocationRecyclerAdapter) mList.getAdapter()).setStockQuants(stockQuantities);
                            ((InfoLocationRecyclerAdapter) mList.getAdapter()).setMainRecord(location);
                            mList.getAdapter().notifyDataSetChanged();
                        } else {
                            productVariant = null;
                            mList.setAdapter(new InfoLocationRecyclerAdapter(mActivity, location, stockQuantities, mAccessUpdate, InfoFragment.this));
                        }

                        DialogUtil.hideDialog(finalDialog);
                    }
                }, true);
    }

    /**
     * childOf also includes quants in sublocations of the chosen location; the location-type
     * domain from DefaultWarehouseConfig narrows the quants further.
     */
    private void loadProductsForLocation(StockLocation location, final int offset, final ProgressDialog dialog) {
        List<Object[]> searchFields = new ArrayList<>();

        ErpService erpService = ErpService.getInstance();
        // Servers from version 15 on get an explicit sort by location, inventory date, product,
        // package, lot and owner; older servers get an empty sort term.
        String sortTerm = erpService.isV15AndHigher() ?
                        "location_id ASC, inventory_date ASC, product_id ASC, package_id ASC, lot_id ASC, owner_id ASC"
                        : "";

        ErpPageController pagination = new ErpPageController(offset, 0, sortTerm);

        searchFields.add(OEDomain.childOf("location_id", location.getId()));
        searchFields.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());

        erpService.getDataService().loadData("stock.quant", new HashSet<>(Arrays.asList(StockQuantity.getFields())),
                        null, searchFields, pagination, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse result) {
                        List<ErpRecord> data = result.getResult().getRecords();
                        List<StockQuantity> quantities = ValueHelper.convertRecords(data, StockQuantity.converter());

                        // Unlike loadQuantLines, the adapter receives this result list itself
                        // rather than stockQuantities.
                        loadProducts(quantities, () -> {
                            if (mList.getAdapter() != null && mList.getAdapter() instanceof InfoLocationRecyclerAdapter) {
                                ((InfoLocationRecyclerAdapter) mList.getAdapter()).setStockQuants(quantities);
                                mList.getAdapter().notifyDataSetChanged();
                            } else {
                                productVariant = null;
                                mList.setAdapter(new InfoLocationRecyclerAdapter(mActivity, location, quantities, mAccessUpdate, InfoFragment.this));
                            }

                            // The state label and icon mark the list as a location listing, and
                            // the list replaces the search header.
                            mState.setText(R.string.label_location);
                            mState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_state, 0, 0, 0);
                            setVisibilityList(true);
                        });
                    }

                    // The dialog is hidden in onFinish, so success and failure both remove the
                    // spinner.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(dialog);
                    }
                });

    }

    /**
     * Groups the quants of the location tree by product_id through read_group, so each row carries
     * a per-product total instead of a single quant.
     */
    private void loadGroupProductForLocation(StockLocation location, final ProgressDialog dialog) {
        List<Object[]> domain = new ArrayList<>();

        domain.add(OEDomain.childOf("location_id", location.getId()));
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        ErpService erpService = ErpService.getInstance();
        erpService.getDataService().callReadGroup("stock.quant", domain, "product_id", new JsonResponseHandler<FormDataResponse>() {

            @Override
            public void onSuccess(FormDataResponse result) {
                List<ErpRecord> data = result.getResult();
                List<StockQuantity> quantities = ValueHelper.convertRecords(data, StockQuantity.converter());
                loadProducts(quantities, () -> {
                    if (mList.getAdapter() != null && mList.getAdapter() instanceof InfoLocationRecyclerAdapter) {
                        ((InfoLocationRecyclerAdapter) mList.getAdapter()).setStockQuants(quantities);
                        mList.getAdapter().notifyDataSetChanged();
                    } else {
                        productVariant = null;
                        mList.setAdapter(new InfoLocationRecyclerAdapter(mActivity, location, quantities, mAccessUpdate, InfoFragment.this));
                    }

                    mState.setText(R.string.label_location);
                    mState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_state, 0, 0, 0);
                    setVisibilityList(true);
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Runs toRun whether or not quantities is empty.
     */
    private void loadProducts(List<StockQuantity> quantities, Runnable toRun) {
        List<ErpId> productIds = new ArrayList<>();

        if (!ValueHelper.isEmpty(quantities)) {
            toRun.run();
        } else {
            toRun.run();
        }
    }

    /**
     * Reads the package by id, then lists its quants with the same dialog; an empty result lists
     * nothing.
     */
    private void loadPackageById(ErpId pckg, ProgressDialog dialog) {
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();

        dataService.loadModelData("stock.quant.package", Collections.singleton(pckg),
                StockQuantPackage.fields(StockQuantPackage.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if(!ValueHelper.isEmpty(result.getResult())) {
                            searchQuantsForPackage(new StockQuantPackage(result.getResult().get(0)) , dialog);
                        }
                    }
                },
                true
        );
    }

    /**
     * Sets the package as current before searching, then filters quants by the package and by the
     * package's own location. The location value is null when the package has none.
     */
    private void searchQuantsForPackage(StockQuantPackage pckg, ProgressDialog dialog) {
        stockPackage = pckg;

        Object[] searchFields = new Object[] {
                OEDomain.eq("package_id", pckg.getId()),
                OEDomain.eq("location_id", pckg.getLocation() != null ? pckg.getLocation().getKey() : null)
        };
        searchQuants(searchFields, 0, dialog, this::addPackageToScreen);
    }

    /**
     * Replaces stockQuantities with a new list sorted by product name. An existing location
     * adapter is reused with the package as its main record; otherwise a new location adapter is
     * built around the package.
     */
    private void addPackageToScreen(List quantities) {
        mState.setText(R.string.package_qty);
        mState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_packages, 0, 0, 0);

        stockQuantities = new ArrayList<>();
        if (quantities.size() > 0) {
            loading = true;
        } else {
            loading = false;
        }
        stockQuantities.addAll(quantities);
        Collections.sort(stockQuantities, (o1, o2) -> ((o1.getProduct().getValue()).compareTo(o2.getProduct().getValue())));

        if (mList.getAdapter() != null && mList.getAdapter() instanceof InfoLocationRecyclerAdapter) {
            ((InfoLocationRecyclerAdapter) mList.getAdapter()).setStockQuants(stockQuantities);
            ((InfoLocationRecyclerAdapter) mList.getAdapter()).setMainRecord(stockPackage);
            mList.getAdapter().notifyDataSetChanged();
        } else {
            productVariant = null;
            mList.setAdapter(new InfoLocationRecyclerAdapter(mActivity, stockPackage, stockQuantities, mAccessUpdate, InfoFragment.this));
        }

        // The unpack item depends on stockPackage and a non-empty quant list, both set just above,
        // so the menu is rebuilt here.
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Shows lot quants in InfoLotRecyclerAdapter. An existing lot adapter receives new data only
     * when needToRefreshAdapter is set; otherwise it is only notified.
     */
    private void addLotToScreen(List quantities) {
        mActivity.invalidateOptionsMenu();
        mState.setText(R.string.lot_serial_number_label);
        mState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_products, 0, 0, 0);

        if(stockQuantities == null) {
            stockQuantities = new ArrayList<>();
        }

        if (quantities.size() > 0) {
            loading = true;
        } else {
            loading = false;
        }

        // clear then addAll keeps the same list instance that was passed to the lot adapter when
        // it was built.
        stockQuantities.clear();
        stockQuantities.addAll(quantities);
        if (mList.getAdapter() != null && mList.getAdapter() instanceof InfoLotRecyclerAdapter) {
            if (needToRefreshAdapter){
                ((InfoLotRecyclerAdapter) mList.getAdapter()).updateMainRecord(stockProductionLot);
                ((InfoLotRecyclerAdapter) mList.getAdapter()).updateQuants(stockQuantities);
                needToRefreshAdapter = false;
            }
            mList.getAdapter().notifyDataSetChanged();
        } else {
            // A new lot adapter is built; stockLocation is cleared so onResume no longer reloads a
            // location.
            stockLocation = null;
            mList.setAdapter(new InfoLotRecyclerAdapter(mActivity, stockProductionLot, stockQuantities, new InfoLotRecyclerAdapter.ClickListener() {
                @Override
                public void onItemProduct(ErpId lotProduct) {
                    resetScreen();
                    loadProductById(lotProduct);
                }

                @Override
                public void onLocationItem(ErpId id) {
                    resetScreen();
                    loadLocationById(id);
                }

                @Override
                public void onTransferProduct(ErpRecord location, ErpIdPair product, ErpIdPair lot,
                                              ErpIdPair stockQuantPackage, ErpIdPair owner) {
                    // Servers from version 11 on need the warehouse of the source location,
                    // matched from all warehouses. Older servers start the transfer without
                    // package, warehouse or owner.
                    if (ErpService.getInstance().isV11AndHigher()) {
                        loadWarehouse((warehouses) -> {
                            Warehouse warehouse = getWarehouseForLocation(new StockLocation(location), warehouses);
                            mActivity.startActivityForResult(InternalTransferActivity.newInstance(mActivity,
                                    new StockLocation(location), product.getKey(), lot, stockQuantPackage,
                                    warehouse, owner), RELOAD_CODE);
                        });
                    } else {
                        mActivity.startActivityForResult(InternalTransferActivity.newInstance(mActivity,
                                new StockLocation(location), product.getKey(), lot), RELOAD_CODE);
                    }
                }

                @Override
                public void onLotDetails(StockProductionLot stockProductionLot) {
                    // The product is loaded before the detail screen opens so the detail has a
                    // ProductVariant; the lot passed by the adapter is what the detail shows.
                    loadProductById(InfoFragment.this.stockProductionLot.getProduct() != null ? InfoFragment.this.stockProductionLot.getProduct().getKey() : InfoFragment.this.stockProductionLot.getId(), productVariant -> {
                        openGeneralInfoScreenForLot(productVariant, stockProductionLot);
                    });
                }

                @Override
                public void onPackageClicked(ErpId id) {
                    // Clears the screen and then loads the package with its own progress dialog.
                    InfoFragment.this.resetScreen();
                    ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
                    loadPackageById(id, dialog);
                }
            }));
        }

        setVisibilityList(true);

    }

    /**
     * Shows product quants in InfoProductRecyclerAdapter. Normally the result is appended to
     * stockQuantities. When needToRefreshAdapter is set and a product adapter exists, the adapter
     * instead gets the new list and fresh product fields, and stockQuantities stays unchanged.
     */
    private void addProductToScreen(List list) {
        mActivity.invalidateOptionsMenu();
        mState.setText(R.string.label_product);
        mState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_products, 0, 0, 0);
        if(stockQuantities == null) {
            stockQuantities = new ArrayList<>();
        }
        if (list.size() > 0) {
            loading = true;
        } else {
            loading = false;
        }

        if (needToRefreshAdapter){
            if (mList.getAdapter() != null && mList.getAdapter() instanceof InfoProductRecyclerAdapter) {
                ((InfoProductRecyclerAdapter) mList.getAdapter()).updateItems(list);

                // The title is updated when the returned quant's product name differs from the new
                // title, or, failing that, when the product's own name differs from it. Example:
                // quant product "Chair", new title "Chair", product name "Desk" gives the
                // product's display name.
                if(mQuantity == null || mQuantity.getProduct().getValue().equals(newProductTitle)) {
                    if(productVariant != null && !productVariant.getName().equals(newProductTitle))
                        ((InfoProductRecyclerAdapter) mList.getAdapter()).updateProductTitle(productVariant.getDisplayName());
                } else
                    ((InfoProductRecyclerAdapter) mList.getAdapter()).updateProductTitle(productVariant.getDisplayName());

                ((InfoProductRecyclerAdapter) mList.getAdapter()).updateProductWeightAndVolume(productVariant.getProductWeight(), productVariant.getProductVolume());
                ((InfoProductRecyclerAdapter) mList.getAdapter()).updateProductCategory(productVariant.getProductCategoryId());
                ((InfoProductRecyclerAdapter) mList.getAdapter()).updateProductImageLarge(productVariant.getImageLarge());
                ((InfoProductRecyclerAdapter) mList.getAdapter()).updateProductImageMedium(productVariant.getImageMedium());

                mList.getAdapter().notifyDataSetChanged();
                needToRefreshAdapter = false;
            }
        } else {
            stockQuantities.addAll(list);
        }

        // A new adapter is built only when none is set, which is the state resetScreen leaves
        // before a fresh lookup.
        if (mList.getAdapter() == null) {
            stockLocation = null;
            mList.setAdapter(new InfoProductRecyclerAdapter(mActivity, productVariant, stockQuantities, mAccessUpdate, InfoFragment.this));
          }
        setVisibilityList(true);

    }

    /**
     * Shared quant search for the product, lot and package views. It loads matching quants sorted
     * by location and copies expiry, best-before and alert dates from their lots when any quant
     * has a lot. It then merges quants through groupByLocationAndLot and passes the result to
     * onSuccess before hiding the dialog.
     */
    private void searchQuants(Object[] searchFields, final int offset, ProgressDialog dialog, Consumer<List<StockQuantity>> onSuccess) {
        // Reuses the caller's dialog so one spinner covers a chain of loads; otherwise it shows
        // its own.
        ProgressDialog finalDialog = (dialog == null) ? DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity) : dialog;
        ErpPageController pagination = new ErpPageController(offset, 0, "location_id ASC");

        // The wrapper makes sure the dialog is hidden right after the screen update in both
        // branches below.
        Consumer listConsumer = (Consumer<List>) list -> {
            onSuccess.accept(list);
            DialogUtil.hideDialog(finalDialog);
        };
        ErpService erpService = ErpService.getInstance();
        erpService.getDataService().loadData("stock.quant", new HashSet<>(Arrays.asList(StockQuantity.getFields())),
                null, searchFields, pagination, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse result) {
                        List data = result.getResult().getRecords();
                        List<StockQuantity> quantities = ValueHelper.convertRecords(data, StockQuantity.converter());
                        boolean needLoadDates = false;
                        List<ErpId> ids = new ArrayList<>();
                        for (StockQuantity sq : quantities) {
                            if (sq.getLot() != null){
                                ids.add(sq.getLot().getKey());
                                needLoadDates = true;
                            }
                        }
                        // needLoadDates is true exactly when ids is non-empty; in that case the
                        // lots are read in one request before grouping.
                        if (!ValueHelper.isEmpty(ids) && needLoadDates){
                            loadQuantsExpirationDate(ids, finalDialog, (stockProductionLots) -> {
                                // Each quant is matched to its lot by id, and the break stops at
                                // the first match; quants without a lot keep no dates.
                                for (StockQuantity sq : quantities){
                                    for (StockProductionLot productionLot: stockProductionLots){
                                        if (sq.getLot() != null && sq.getLot().getKey().equals(productionLot.getId())){
                                            sq.setExpirationDate(productionLot.getLifeDate());
                                            sq.setBestBeforeDate(productionLot.getBestBeforeDate());
                                            sq.setAlertDate(productionLot.getAlertDate());
                                            break;
                                        }
                                    }
                                }

                                groupByLocationAndLot(quantities, listConsumer);
                            });

                        } else {
                            groupByLocationAndLot(quantities, listConsumer);
                        }
                    }

                    // On either failure path only the dialog is hidden; the screen keeps whatever
                    // it showed before.
                    @Override
                    public void onFailure(Throwable e, String message) {
                        DialogUtil.hideDialog(finalDialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(finalDialog);
                    }
                });
    }

    /**
     * Groups quants for the domain by location_id through read_group, giving one row per location,
     * and hides the dialog after success and again on finish.
     */
    private void loadGroupLocationForProduct(List<Object[]> domain, ProgressDialog dialog, Consumer<List<StockQuantity>> onSuccess) {
        ErpService.getInstance().getDataService().callReadGroup("stock.quant", domain, "location_id", new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                List<ErpRecord> data = result.getResult();
                List<StockQuantity> quantities = ValueHelper.convertRecords(data, StockQuantity.converter());
                onSuccess.accept(quantities);

                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Walks the quants in input order. A quant not matched by checkIsProductExist is appended
     * unchanged; a matched one goes to collectGroup, which folds it into a different kept quant at
     * the same location and lot or else appends it.
     */
    public void groupByLocationAndLot(List<StockQuantity> quantities, Consumer<List<StockQuantity>> onSuccess) {
        List<StockQuantity> filteredQuants = new ArrayList<>();
        for (StockQuantity quant : quantities) {
            if (checkIsProductExist(filteredQuants, quant)) {
                collectGroup(filteredQuants, quant);
            } else {
                filteredQuants.add(quant);
            }
        }
        onSuccess.accept(filteredQuants);
    }

    /**
     * True when some kept quant equals quant under ValueHelper.eq or lists quant's id among its
     * merged quants. It is false for a null quant or an empty list.
     */
    public static boolean checkIsProductExist(List<StockQuantity> sourceList, StockQuantity quant) {
        for (StockQuantity source : sourceList){
            if (quant != null && (ValueHelper.eq(source, quant) || source.getStockQuantities().contains(quant.getId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds currentQuant's quantity into the first other kept quant at the same location and lot
     * and records it as merged. For example, kept qty 4 plus current qty 6 gives qty 10. With no
     * such quant, currentQuant is appended.
     */
    public static void collectGroup(List<StockQuantity> filteredQuants, StockQuantity currentQuant) {
        for (StockQuantity filteredQuant : filteredQuants){
            if (filteredQuant != null && ValueHelper.eq(filteredQuant.getLocation(), currentQuant.getLocation()) && !ValueHelper.eq(filteredQuant, currentQuant)) {
                if (ValueHelper.eq(filteredQuant.getLot(), currentQuant.getLot())) {
                    filteredQuant.put("qty", filteredQuant.getQuantity() + currentQuant.getQuantity());
                    filteredQuant.addStockQuantity(currentQuant);
                    return;
                }
            }
        }
        filteredQuants.add(currentQuant);
    }

    /**
     * With no selected warehouse the input list is returned as is. Otherwise a quant is kept only
     * if its location name contains the prefix tied to the selected warehouse id, so any other
     * warehouse id gives an empty list.
     */
    private List<StockQuantity> filterForVive(List<StockQuantity> quants) {
        List<StockQuantity> quantsForVive = new ArrayList<>();
        for (StockQuantity quant : quants){
            if (warehouse != null){
                if (warehouse.getId().longValue() == 3L && quant.getLocation() != null && quant.getLocation().getValue().contains("CA/")) {
                    quantsForVive.add(quant);
                }else if (warehouse.getId().longValue() == 5L && quant.getLocation() != null && quant.getLocation().getValue().contains("PA/")) {
                    quantsForVive.add(quant);
                }
            } else {
                return quants;
            }
        }
        return quantsForVive;
    }


    /**
     * Makes the record the current product before searching, so the menu, print and adapter
     * callbacks see it.
     */
    private void searchQuantProduct(ErpRecord product, final int offset, ProgressDialog dialog) {

        productVariant = new ProductVariant(product);

        Object[] searchFields = new Object[]{
                OEDomain.eq("product_id", productVariant.getId()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        };

        // From version 11 on, quants with zero quantity are excluded from the product search.
        if (ErpService.getInstance().isV11AndHigher()) {
            searchFields = new Object[]{
                    OEDomain.eq("product_id", productVariant.getId()),
                    DefaultWarehouseConfig.getLocationTypeForSearchQuants(),
                    OEDomain.neq("quantity", 0)
            };
        }

        // When the product has both a currency and a category, its currency symbol is set on
        // productVariant first. The quant search runs after that load whether it succeeds or
        // fails.
        if (productVariant.getCurrencyId() != null && productVariant.getProductCategoryId() != null) {
            Object[] finalSearchFields = searchFields;
            loadProductCurrency(productVariant.getCurrencyId().getKey(), () -> searchQuants(finalSearchFields, offset, dialog, this::addProductToScreen));
        } else {
            searchQuants(searchFields, offset, dialog, this::addProductToScreen);
        }
    }

    /**
     * Makes the record the current lot and searches its quants; from version 11 on, zero-quantity
     * quants are left out.
     */
    private void searchQuantLot(ErpRecord lot, ProgressDialog dialog) {
        stockProductionLot = new StockProductionLot(lot);

        Object[] searchFields = new Object[] {
                OEDomain.eq("lot_id", stockProductionLot.getId()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        };

        if (ErpService.getInstance().isV11AndHigher()) {
            searchFields = new Object[] {
                    OEDomain.eq("lot_id", stockProductionLot.getId()),
                    DefaultWarehouseConfig.getLocationTypeForSearchQuants(),
                    OEDomain.neq("quantity", 0)
            };
        }

        searchQuants(searchFields, 0 ,dialog, this::addLotToScreen);
    }


    @Override
    public void onStop() {
        super.onStop();
        // A running scan search task is cancelled so it cannot deliver results to a stopped
        // fragment.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    /**
     * Convenience overload that shows its own progress dialog.
     */
    private void loadLocationById(ErpId id) {
        loadLocationById(id, DialogUtil.showProgress(R.string.progress_load_dataset, mActivity));
    }

    /**
     * Reads the location by id and lists its quants from offset 0 with the same dialog; an empty
     * result, fail or failure only hides the dialog.
     */
    private void loadLocationById(ErpId id, ProgressDialog dialog) {
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();

        dataService.loadModelData("stock.location", Collections.singleton(id),
                StockLocation.fields(StockLocation.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if(!ValueHelper.isEmpty(result.getResult())) {
                            searchQuantsForLocation(new StockLocation(result.getResult().get(0)) , 0, dialog);
                        } else {
                            DialogUtil.hideDialog(dialog);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String message) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }
                },
                true);
    }

    /**
     * Reads the product and hands it to searchQuantProduct with the same dialog, so the spinner
     * stays until the quants are on screen.
     */
    private void loadProductById(ErpId productId) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);

        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();
        dataService.loadModelData("product.product", Collections.singleton(productId),
                                        ProductVariant.fields(ProductVariant.getFields()),
                                        new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        Log.d("DEBUG", "LOAD_PRODUCT_onSUCCESS");
                        if(!ValueHelper.isEmpty(result.getResult())) {
                            searchQuantProduct(result.getResult().get(0) , 0, dialog);
                        } else {
                            DialogUtil.hideDialog(dialog);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String message) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }
                },
                true
        );
    }

    /**
     * Variant that passes the loaded product to the consumer without changing the screen; the
     * dialog is hidden on finish.
     */
    private void loadProductById(ErpId id, Consumer<ProductVariant> productVariantConsumer) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();
        dataService.loadModelData("product.product", Collections.singleton(id),
                ProductVariant.fields(ProductVariant.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if (result.getResult() != null && result.getResult().size() > 0) {
                            productVariantConsumer.accept(new ProductVariant(result.getResult().get(0)));
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                },
                true
        );
    }

    /**
     * Calls toRun from the success, fail and failure handlers alike, so the quant search continues
     * in each case; the symbol is set only when the currency record comes back.
     */
    private void loadProductCurrency(ErpId currencyId, Runnable toRun) {

        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();
        dataService.loadModelData("res.currency", Collections.singleton(currencyId),
                    Currency.fields(Currency.getFields()),
                    new JsonResponseHandler<FormDataResponse>() {
                        @Override
                        public void onSuccess(FormDataResponse result) {
                            if(!ValueHelper.isEmpty(result.getResult())) {
                                productVariant.setCurrencySymbol(new Currency(result.getResult().get(0)).getCurrencySymbol());
                            }
                            toRun.run();
                        }

                        @Override
                        public void onFailure(Throwable e, String message) {
                            toRun.run();
                        }

                        @Override
                        public void onFail(ErpBaseResponse response) {
                            toRun.run();
                        }
                    },
                    true
            );
    }

    /**
     * Reads all the given lots in one request. The consumer is called only when at least one lot
     * returns; fail and failure hide the shared dialog.
     */
    private void loadQuantsExpirationDate(List<ErpId> lotIds, ProgressDialog finalDialog, Consumer<List<StockProductionLot>> listConsumer) {
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();
        dataService.loadModelData(StockProductionLot.getModel(), lotIds,
                StockProductionLot.fields(StockProductionLot.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if(!ValueHelper.isEmpty(result.getResult())) {
                            List<StockProductionLot> swarm = ValueHelper.convertRecords(result.getResult(), StockProductionLot.converter());
                            listConsumer.accept(swarm);
                        }
                    }


                    @Override
                    public void onFailure(Throwable e, String message) {
                        DialogUtil.hideDialog(finalDialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(finalDialog);
                    }
                },
                true
        );
    }

    /**
     * Reads the lot by id and lists its quants with the same dialog; nothing further happens on an
     * empty result.
     */
    private void loadLotById(ErpId lot) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();
        dataService.loadModelData(StockProductionLot.getModel(), Collections.singleton(lot),
                StockProductionLot.fields(StockProductionLot.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if (!ValueHelper.isEmpty(result.getResult())) {
                            searchQuantLot(result.getResult().get(0), dialog);
                        }
                    }
                },
                true
        );
    }

    /**
     * Clears the screen and then reloads the product by the id in the pair.
     */
    private void manualProductSearch(ErpIdPair product) {
        resetScreen();
        loadProductById(product.getKey());
    }

    /**
     * Used for servers below version 8: looks up the ir.model.data record whose name is actionName
     * and passes its res_id on to callUpdateAction.
     */
    private void loadExternalModelData(String actionName, StockQuantity stockQuantity, ErpId productId) {
        String[] filter = new String[]{"name", "=", "action_view_change_product_quantity"};
        Object[] expression = OEDomain.eq("name", "action_view_change_product_quantity");
        Object[] domain = OEDomain.create(OEDomain.eq("name", actionName));
        ErpService erpService = ErpService.getInstance();
        String[] fields = new String[]{"res_id"};
        Set<String> set = new HashSet<String>();
        set.add("res_id");
        erpService.getDataService().loadSearchData("ir.model.data", set, null, domain, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse result) {
                ErpDataResponse.ErpData data = result.getResult();
                callUpdateAction(data, stockQuantity, productId);
            }
        }, true);
    }

    /**
     * Builds an action context on product.product for productId. When a quant is given, its
     * location is added as both default_location_id and location_id. The action is then loaded
     * from the first returned record's res_id and executed, so at least one record must come back.
     */
    private void callUpdateAction(ErpDataResponse.ErpData respData, StockQuantity stockQuantity, ErpId productId) {
        Map<String, Object> context = new HashMap<>();
        if (stockQuantity != null) {
            context.put("default_location_id", stockQuantity.getLocation().getKey());
            context.put("location_id", stockQuantity.getLocation().getKey());
        }
        ActiveActionContext actionContext = new ActiveActionContext(productId, "product.product", context);
        ErpId actionId = (respData.getRecords().get(0)).getErpIdValue("res_id");
        ErpService.getInstance().getDataService().loadAction(actionId, actionContext.createContext(), null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                ActionUtil.executeAction(mActivity, response.result, new ErpRecord(), actionContext);
            }
        }, false);
    }

    @Override
    public void onClickAction(String action, StockQuantity stockQuantity) {
        if (ErpService.getInstance().isBelowV8()) {
            loadExternalModelData(action, stockQuantity, stockQuantity.getProduct().getKey());
        } else {
            Intent intent = new Intent(getActivity(), InstantInventoryActivity.class);
            intent.putExtra("InstantInventoryActivity.PRODUCT_ID_EXTRA", stockQuantity.getProduct().getKey());
            ErpIdPair location = stockQuantity.getLocation();
            intent.putExtra("InstantInventoryActivity.LOCATION_ID_EXTRA",
                    (location == null && stockLocation != null) ? new ErpIdPair(stockLocation) : location);
            intent.putExtra("InstantInventoryActivity.PACKAGE_ID_EXTRA", stockQuantity.getPackage());
            intent.putExtra("InstantInventoryActivity.OWNER_ID_EXTRA", stockQuantity.getOwner());
            intent.putExtra("InstantInventoryActivity.LOT_ID_EXTRA", stockQuantity.getLot());
            startActivity(intent);
        }
    }

    @Override
    public void onReplenishAction(ErpRecord record) {

        List<Object[]> domain = new ArrayList<>();
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();
        ErpPageController pageController = new ErpPageController();
        pageController.setSort("date DESC");
        domain.add(OEDomain.eq("location_id", record.getId()));
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        dataService.loadData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()),
                null, domain, pageController, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<PackOperation> operations = ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                        if (!ValueHelper.isEmpty(operations)) {
                            PackOperation last = operations.get(0);
                            loadQuants(dialog, last.getProduct().getKey(), new StockLocation(record));
                        } else {
                            DialogUtil.hideDialog(dialog);
                            showWrongScan(R.string.no_quants);
                        }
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

    @Override
    public void onTransfer(ErpRecord record) {
        mActivity.startActivityForResult(InternalTransferActivity.newInstance(mActivity, new StockLocation(record)), RELOAD_CODE);
    }

    @Override
    public void onTransferProductFromLocation(ErpRecord record, ErpIdPair product, ErpIdPair lot, ErpIdPair stockQuantPackage, ErpIdPair owner) {
        onTransferProduct(record, product, lot, stockQuantPackage, owner);
    }

    @Override
    public void onLocationClick(ErpId idPair) {
        resetScreen();
        loadLocationById(idPair);
    }

    @Override
    public void onLotClick(ErpId lotPair) {
        resetScreen();
        loadLotById(lotPair);
    }

    @Override
    public void onPackageClick(ErpId packagePair) {
        resetScreen();
        loadPackageById(packagePair, DialogUtil.showProgress(R.string.progress_loading));
    }

    @Override
    public void onTransferProduct(ErpRecord record, ErpIdPair product, ErpIdPair lot, ErpIdPair stockQuantPackage, ErpIdPair owner) {
        if (ErpService.getInstance().isV11AndHigher()) {
            loadWarehouse((warehouses) -> {
                Warehouse warehouse = getWarehouseForLocation(new StockLocation(record), warehouses);
                mActivity.startActivityForResult(InternalTransferActivity.newInstance(mActivity, new StockLocation(record), product.getKey(), lot, stockQuantPackage, warehouse, owner), RELOAD_CODE);
            });
        } else {
            mActivity.startActivityForResult(InternalTransferActivity.newInstance(mActivity, new StockLocation(record), product.getKey(), lot, stockQuantPackage, null, owner), RELOAD_CODE);
        }
    }

    /**
     * Returns the first warehouse whose view location name appears inside the location's display
     * name, or null if none does. For example, a location named "WH/Stock/Shelf 1" matches a
     * warehouse whose view location is "WH".
     */
    private Warehouse getWarehouseForLocation(StockLocation location, List<Warehouse> warehouses) {
        for (Warehouse w : warehouses) {
            ErpIdPair viewLocation = ValueHelper.dataToErpIdPair(w.get("view_location_id"));
            if (location.getDisplayName().contains(viewLocation.getValue())) {
                return w;
            }
        }
        return null;
    }


    /**
     * Searches positive-quantity quants of the product that sit in locations with a higher removal
     * priority than the location on screen and belong to srcLocation's warehouse. It collects
     * their locations and passes them to findNearest; stockLocation must be set.
     */
    private void loadQuants(ProgressDialog dialog, ErpId product, StockLocation srcLocation) {
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();
        ErpPageController controller = new ErpPageController();
        List<Object[]> domain = new ArrayList<>();
        domain.add(OEDomain.gt("location_id.removal_prio", stockLocation.getRemovalPriority()));
        domain.add(OEDomain.eq("product_id", product));
        domain.add(OEDomain.gt("quantity", 0));
        domain.add(OEDomain.eq("location_id.warehouse_id", srcLocation.getWarehouse().getKey()));

        dataService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()), null, domain, controller,
                new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockQuantity> quants = ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter());
                        if (!ValueHelper.isEmpty(quants)) {
                            List<ErpId> locations = new ArrayList<>();
                            for (StockQuantity sq : quants) {
                                locations.add(sq.getLocation().getKey());
                            }
                            findNearest(dialog, locations, product);
                        } else {
                            DialogUtil.hideDialog(dialog);
                            showWrongScan(R.string.no_quants);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Sorts the candidate locations by removal_prio ascending and takes the first as destination;
     * for example, priorities 3 and 7 give the 3. It then opens an internal transfer from the
     * location on screen to that destination.
     */
    private void findNearest(ProgressDialog dialog, List<ErpId> locations, ErpId productId) {
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();
        ErpPageController pageController = new ErpPageController();
        pageController.setSort("removal_prio ASC");
        List domain = new ArrayList<>();
        domain.add(OEDomain.in("id", locations));

        dataService.loadData("stock.location", StockLocation.fields(StockLocation.getFields()), null, domain, pageController,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ErpRecord> records = response.getResult().getRecords();
                        if (!ValueHelper.isEmpty(records)) {
                            StockLocation dest = new StockLocation(records.get(0));
                            Warehouse warehouse = InfoFragment.this.warehouse;
                            // With no chosen warehouse, a Warehouse holding only the destination's
                            // warehouse id is built for the transfer screen.
                            if (warehouse == null) {
                                warehouse = new Warehouse();
                                warehouse.setId(dest.getWarehouse().getKey());
                            }
                            mActivity.startActivityForResult(InternalTransferActivity.newInstance(mActivity, productId,
                                    stockLocation, dest, warehouse), RELOAD_CODE);
                        } else {
                            showWrongScan(R.string.no_quants);
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    @Override
    public void onItemClick(StockQuantity stockQuantity) {
        openItem(stockQuantity);
    }


    @Override
    public void onProductItem(ErpId product) {
        resetScreen();
        loadProductById(product);
    }

    @Override
    public void onClickAction(String action, ErpId id) {
        switch (action) {
            case "open_forecasted":
                // The screen is cleared after the report fragment replaces this one, so coming
                // back shows the search header.
                openForecastedReport(id);
                resetScreen();
                break;
            case "set_barcode":
                updateBarcode();
                break;

            case "edit_ref":
                setRefFace();
                break;

            case "open_location":
                resetScreen();
                loadLocationById(id);
                break;

            case "open_lot":
                resetScreen();
                loadLotById(id);
                break;

            case "open_package":
                resetScreen();
                loadPackageById(id, DialogUtil.showProgress(R.string.progress_loading));
                break;

            case "open_image":
                openImage();
                break;

            case "action_replenish":
                replenish();
                break;

            // Opens a transfer prefilled with the product; RELOAD_CODE reloads it on return.
            case "transfer_action":
                Intent intent = new Intent(getActivity(), InternalTransferActivity.class);
                intent.putExtra("InternalTransferActivity.PRODUCT_ID_EXTRA", id);
                startActivityForResult(intent, RELOAD_CODE);
                break;

            case "action_view_change_product_quantity":
                Events.evenInfoMenu("update_qty");
                intent = new Intent(getActivity(), InstantInventoryActivity.class);
                intent.putExtra("InstantInventoryActivity.PRODUCT_ID_EXTRA", id);
                startActivityForResult(intent, RELOAD_CODE);
                break;

            case "act_make_procurement":
                Events.evenInfoMenu("procurement_request");
                // Procurement runs only below version 8; on newer servers this action just logs
                // the event.
                if (ErpService.getInstance().isBelowV8()) {
                    loadExternalModelData(action, null, id);
                }
                break;
        }
    }

    /**
     * Replaces this fragment instead of hiding it, unlike the detail screen, and adds the
     * replacement to the back stack so back returns here.
     */
    private void openForecastedReport(ErpId productId) {
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, ForecastedReportFragment.newInstance(productId, productVariant))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Opens the replenish dialog for the current product, so productVariant must be set.
     */
    private void replenish() {
        ReplenishDialogFragment dialogFragment = ReplenishDialogFragment.newInstance(productVariant.getId());
        dialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }


    /**
     * With a large image the dialog gets its URL; otherwise it gets only the product id.
     */
    private void openImage() {
        DialogFragment dialogFragment;
        if  (!ValueHelper.isEmpty(productVariant.getImageLarge())) {
            ErpService erpService = ErpService.getInstance();
            String imageUrl = erpService.getDataService().createBinaryImageUrl("product.product", productVariant.getImageLarge(), productVariant.getId());
            dialogFragment = ProductImageDialogFragment.newInstance(productVariant.getId(), imageUrl);
        } else {
            dialogFragment = ProductImageDialogFragment.newInstance(productVariant.getId());
        }
        dialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Picker for the product's reference location: picking a location writes it, and the extra
     * button writes null to clear the field.
     */
    private void setRefFace() {
        ModelPickerDialogFragment pickerDialogFragment = ModelPickerDialogFragment.newInstance("stock.location", true);
        pickerDialogFragment.setButtonText(getString(R.string.clear_field));
        pickerDialogFragment.setSinglePickerListener((record) ->
                wrirteRefLocationForProduct(record.getId()));
        pickerDialogFragment.setOnCreateClickListener(v -> wrirteRefLocationForProduct(null));
        pickerDialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Writes ref_location_id on the product template; a null id is sent as false so the field is
     * cleared.
     */
    private void wrirteRefLocationForProduct(ErpId locationId) {
        ErpRecord locationField = new ErpRecord();
        locationField.put("ref_location_id", (locationId == null) ? false : locationId);
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.label_update_item, getActivity());
        ErpService.getInstance().getDataService().updateModel(locationField, productVariant.getProductTemplate().getKey(),
                "product.template", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        // The id is read before resetScreen, which sets productVariant to null.
                        ErpId productId = productVariant.getId();
                        resetScreen();
                        loadProductById(productId);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                });
    }

    @Override
    public void onItem(StockQuantity stockQuantity) {
        // Opens the detail screen for the tapped quant together with the current product.
        openGeneralInfoScreen(stockQuantity, productVariant);
    }

    @Override
    public void onItemProduct() {
        // Opens the detail screen for the product alone, with no quant.
        openGeneralInfoScreen(null, productVariant);
    }

    /**
     * While the dialog is open, scans are redirected into it through passScan; dismissing the
     * dialog restores normal scan handling.
     */
    private void updateBarcode() {
        DialogUtil.DialogBuilder builder = DialogUtil.showEditTextDialog(getActivity())
                .setTitle(R.string.warhouse_set_barcode).setEditTextHint(R.string.enter_barcode)
                .setOkAction(R.string.ok_make_update, (barcode) -> updateBarcode(productVariant.getProductTemplate().getKey()
                        , barcode)).setOnDismissListener(() -> passScan = null);
        passScan = builder.getScanListener();
        builder.show();
    }

    /**
     * An empty barcode shows a toast and sends nothing. Otherwise the barcode is written on the
     * product template and the current product is reloaded.
     */
    private void updateBarcode(ErpId productTemplateId, String barcode) {
        if (ValueHelper.isEmpty(barcode)) {
            Toast.makeText(getActivity(), getString(R.string.correct_data), Toast.LENGTH_SHORT).show();
            return;
        }

        ErpRecord record = new ErpRecord();
        record.put("barcode", barcode);
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.label_update_item, getActivity());
        ErpService.getInstance().getDataService().updateModel(record, productTemplateId, "product.template", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse result) {
                InfoFragment.this.onUpdateProduct();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Loads every warehouse (no domain) with its own progress dialog, which is hidden on finish.
     */
    public void loadWarehouse(Consumer<List<Warehouse>> onSuccess) {
        ErpService erpService = ErpService.getInstance();
        ErpDataService dataService = erpService.getDataService();
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_load_warehouse, mActivity);
        dataService.loadSearchData("stock.warehouse", Warehouse.fields(Warehouse.getFields()), null, null,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse result) {
                        List<Warehouse> data = ValueHelper.convertRecords(result.getResult().getRecords(), Warehouse.converter());
                        onSuccess.accept(data);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                }, true);
    }

    /**
     * Offers only the warehouses with id 3 or 5 in a single-choice dialog. The choice is stored in
     * warehouse, and the names and warehouses lists share indexes so which maps back correctly.
     */
    private void chooseWarehouse(List<Warehouse> warehouses){
        List<Warehouse> filteredWarehouses = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Warehouse warehouse : warehouses){
            if (warehouse.getId().longValue()==3L||warehouse.getId().longValue()==5L){
                filteredWarehouses.add(warehouse);
                names.add(warehouse.getName());
            }
        }

        DialogUtil.showChooseOneDialog(getContext(),getString(R.string.select_warehouse), names, (which)->{
            warehouse = filteredWarehouses.get(which);
        }, ()->{});

    }

}
