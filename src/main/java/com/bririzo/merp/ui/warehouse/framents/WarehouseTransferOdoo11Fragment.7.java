package com.bririzo.merp.ui.warehouse.framents;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.dao.cache.CachedActionDao;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    private ErpDataService mDataService;

    private WHTransferSettings mSettings;

    private PackOperation mPackOperation;
    private List<PackOperation> mPackOperations = new ArrayList<>();

    private boolean isGS1Code;

    private StockPicking mPicking;
    private ErpRecord mSourceLocation;
    private ErpRecord mDestinationLocation;
    private StockQuantPackage mSourcePackage;
    private boolean srcPackageWasConfirmed = true;
    private StockQuantPackage mDestinationPackage;
    private UnitOfMeasure mPackOperationUoM;
    private InternalTransferRepository repository = new InternalTransferRepositoryImp(getActivity());
    private UnitOfMeasure currentUoM;
    private StockMove mStockMove;
    private ArrayList<ErpId> mPackOperationIds;
    private boolean pickingWasChanged;
    private ErpId mWaveId;
    private Warehouse mWarehouse;
    private Button mUomButton;
    private ProductVariant productVariant;
    private ErpRecord mProductData;
    private boolean mTodoMode;
    private ProductPackaging productPackaging;
    private boolean isAddNewItem;
    private StockPackageLevel mPackageLevel;
    private InventoryNumPadComponent mInvNumPad;
    private TextView tvProductNotes;
    private TextView tvCustomerNotes;
    private LinearLayout additionLayout;
    private ErpIdPair erpLotPair;
    private boolean isDecimalEnabled;

    private Consumer<Integer> gs1EventHandler = integer -> {};

    private TextView tvShippingNotes;

    private void getCachedPickings(StockPickingWave wave, Consumer<List<StockPicking>> consumer) {
        // The cache is read on a worker thread. The consumer is always called on the UI thread:
        // with the parsed pickings, or with null when there is no entry or its data is empty.
        new Thread(() -> {
            DatabaseHelper helper = OpenHelperManager.getHelper(mActivity, DatabaseHelper.class);
            CachedActionDao cachedActionDao = helper.getCachedActionDao();
            Gson gson = GsonHelper.getGson();

            ErpBaseRequest baseRequest = new ErpBaseRequest();
            baseRequest.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            baseRequest.getParams().put("model", "stock.picking");

            // The serialized request is the cache key, so the params and their order must match
            // what was stored for the session id, or the lookup misses.
            String requestData = gson.toJson(baseRequest);
            CachedJsonData jsonData = cachedActionDao.findRecord(ErpService.getInstance()
                            .getSession().getSessionId(),
                    CachedDataType.DATASET, requestData);
            if (jsonData != null) {
                String data = jsonData.getJsonData();
                if (!ValueHelper.isEmpty(data)) {
                    mActivity.runOnUiThread(() -> {
                        List<StockPicking> pickings = ValueHelper.convertRecords(
                                gson.fromJson(data, new TypeToken<List<ErpRecord>>(){}.getType()),
                                StockPicking.converter());
                        consumer.accept(pickings);
                    });
                    return;
                }
            }
            mActivity.runOnUiThread(() -> consumer.accept(null));
        }).start();
    }

    private void getCachedPackOperations(StockPickingWave wave, Consumer<List<ErpRecord>> consumer) {
        new Thread(() -> {
            DatabaseHelper helper = OpenHelperManager.getHelper(mActivity, DatabaseHelper.class);
            CachedActionDao cachedActionDao = helper.getCachedActionDao();
            Gson gson = GsonHelper.getGson();

            ErpBaseRequest baseRequest = new ErpBaseRequest();
            baseRequest.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            baseRequest.getParams().put("model", PackOperation.getModel());

            if (!ValueHelper.isEmpty(wave.getFieldPickings())) {
                // Sorting the picking ids keeps the key stable, so the same set in another order
                // still finds the same cached entry.
                baseRequest.getParams().put("picking_id", Stream.of(wave.getFieldPickings()).sorted().toList());
            }

            String requestData = gson.toJson(baseRequest);

            CachedJsonData jsonData = cachedActionDao.findRecord(ErpService.getInstance().getSession()
                            .getSessionId(), CachedDataType.DATASET, requestData);
            if (jsonData != null) {
                String data = jsonData.getJsonData();
                if (!ValueHelper.isEmpty(data)) {
                    mActivity.runOnUiThread(() -> {
                        List<ErpRecord> pickings = gson.fromJson(data, new TypeToken<List<ErpRecord>>(){}.getType());
                        consumer.accept(pickings);
                    });
                    return;
                }
            }
            mActivity.runOnUiThread(() -> consumer.accept(null));
        }).start();
    }

    private void loadPicking(ErpId pickingId, final Runnable pickingLoaded) {
        // Skips the request and runs the callback at once when ValueHelper.eq treats the id as the
        // current picking. Otherwise the callback runs only after a successful load, which
        // replaces mPicking and sets pickingWasChanged.
        if (!ValueHelper.eq(pickingId, mPicking)) {
            mDataService.loadModelData("stock.picking", Collections.singleton(pickingId),
                    StockPicking.fields(StockPicking.getFields()),
                    new JsonResponseHandler<FormDataResponse>() {

                @Override
                public void onSuccess(FormDataResponse response) {
                    mPicking = new StockPicking(response.getResult().get(0));
                    pickingWasChanged = true;
                    mActivity.setActionBarTitle(getActionBarTitle());
                    pickingLoaded.run();
                }
            });
        } else {
            pickingLoaded.run();
        }
    }

    /**
     * Always fetches mPicking again, even when its id is unchanged, so it needs mPicking to be
     * non-null.
     */
    private void reLoadPicking(final Runnable pickingLoaded) {
        mDataService.loadModelData("stock.picking", Collections.singleton(mPicking.getId()),
                StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {

            @Override
            public void onSuccess(FormDataResponse response) {
                mPicking = new StockPicking(response.getResult().get(0));
                pickingWasChanged = true;
                mActivity.setActionBarTitle(getActionBarTitle());
                pickingLoaded.run();
            }
        });
    }

    private void processPackOperations(List<ErpRecord> result, ErpRecord product, ProgressDialog progress) {
        mPackOperations = new ArrayList<>();
        List<PackOperation> stockNotDonePO = new ArrayList<>();
        mPackOperationIds = new ArrayList<>();
        //Filter pack operations for only this product
        for (ErpRecord record : result) {
            PackOperation operation = new PackOperation(record);

            // If we have a location attended for the product, skip products that are located in a different one.
            if (!ValueHelper.isEmpty(mPackOperations) &&
                    (mPackOperations.get(0).getLocation() != null &&
                            !mPackOperations.get(0).getLocation().equals(operation.getLocation()))) {
                continue;
            }

            // Only operations with done quantity below the demanded quantity are kept. For
            // example, 3 done of 5 is kept, 5 of 5 is not. stockNotDonePO and mPackOperations end
            // up with the same entries.
            if (operation.getDoneQTY() < operation.getProductUomQTY()) {
                stockNotDonePO.add(operation);
                mPackOperations.add(operation);
                mPackOperationIds.add(record.getId());
            }
        }

        // Nothing left to move, so the product is cleared and the progress dialog is closed here,
        // because loadStockMove is never reached.
        if (stockNotDonePO.isEmpty()) {
            mProductData = null;
            showWrongScan(getString(R.string.snack_product_already_moved));
            DialogUtil.hideDialog(progress);
            return;
        }

        // user scan lot
        if (erpLotPair != null) {
            for (PackOperation operation : stockNotDonePO) {
                if (operation.getLot() != null && operation.getLot().getKey().equals(erpLotPair.getKey())) {
                    mPackOperation = operation;
                    break;
                }
            }
        }

        if (mPackOperation == null) {
            mPackOperation = stockNotDonePO.get(0);
        }

        if (mPackOperation.getSourcePackage() != null) {
            mSourcePackage = new StockQuantPackage(mPackOperation.getSourcePackage());
        }

        if (mPackOperation.getDestinationPackage() != null) {
            mDestinationPackage  = new StockQuantPackage(mPackOperation.getDestinationPackage());
        }

        mPackOperationUoM = mPackOperation.getUoM();

        loadStockMove(progress);

        mProductData = product;
        setProductIcon();

        setSerialList();

        // Serial-tracked products and products counted by package are not bumped by one on the
        // scan itself.
        if (!isSerialTracking() && !mProductData.getBooleanValue("INCREMENTED_BY_PACKAGE")) {
            incrementCount();
        }

        if (erpLotPair != null) {
            addNewSerial();
            refreshUI();
        }
    }

    private void showChooseOperationDialog(List<String> options, Consumer<Integer> consumer) {
        DialogUtil.showChooseRecordDialog(mActivity, options, consumer).hideNegativeBtn().show();
    }

    /**
     * With no source location chosen, any package that has some location is allowed.
     */
    private Object[] getDomainForSourcePackage() {
        if (mSourceLocation != null) {
            return new Object[]{OEDomain.eq("location_id", mSourceLocation.getId())};
        }
        return new Object[]{OEDomain.neq("location_id", false)};
    }

    /**
     * Returns null, not an empty domain, when no product is loaded yet.
     */
    private Object[] getDomainForLot() {
        Object[] cond = null;
        if (mProductData !=null){
            cond = new Object[]{OEDomain.eq("product_id", mProductData.getId())};
        }
        return cond;
    }

    public Object[] getDomainForQuantDestinationLocation(){
        List<Object> cond = new ArrayList<>();
        if (mProductData !=null){
            cond.add(OEDomain.eq("product_id", mProductData.getId()));
        }
        cond.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return cond.toArray();
    }

    public Object[] getDomainForLocation() {
        List<Object> cond = new ArrayList<>();
        // Listing false as well also matches records that have no company.
        if (mWarehouse.getCompanyId() != null) {
            cond.add(OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), false)));
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ErpService.getInstance().getApplication());
        // Unless external search is turned on in preferences, only locations under the warehouse
        // view location are offered.
        if(!defaultSharedPreferences.getBoolean("activate_search_in_external_location_key", false)){
            cond.add(OEDomain.childOf("id", mWarehouse.getErpIdPair("view_location_id").getKey()));
        }
        return cond.toArray();
    }

    public Object[] getDomainForSourceLocation() {
        List<Object> cond = new ArrayList<>();
        if (mWarehouse.getCompanyId() != null) {
            cond.add(OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), false)));
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ErpService.getInstance().getApplication());
        if(!defaultSharedPreferences.getBoolean("activate_search_in_external_location_key", false)){
            cond.add(OEDomain.childOf("id", mWarehouse.getErpIdPair("view_location_id").getKey()));
        }
        return cond.toArray();
    }

    private Object[] getDomainForDestinationPackage() {
        return getDomainForDestinationPackage(false);
    }

    /**
     * The domain is in prefix notation, where each "|" joins the next two terms. This branch
     * matches packages with no location, at the destination location, or meeting the location-type
     * condition. With no destination location chosen, it compares against false.
     */
    private Object[] getDomainForDestinationPackage(boolean isAnyLocation) {
        if (isAnyLocation) {
            return new Object[]{
                    "|",
                    "|", OEDomain.eq("location_id", false), OEDomain.eq("location_id", mDestinationLocation != null ? mDestinationLocation.getId() : false),
                    DefaultWarehouseConfig.getLocationTypeForSearchQuants()
            };
        }
        return new Object[]{
                "|",
                "|", OEDomain.eq("location_id", false), OEDomain.eq("location_id", mDestinationLocation != null ? mDestinationLocation.getId() : false)
        };
    }

    public void applySourcePackage(ErpRecord package_) {
        // With no operation yet, the scanned package is first looked up as a package level of the
        // picking. When one is found and not done, it supplies the source location. It also
        // supplies the destination, unless the destination must be confirmed by scan.
        if (mPackOperation == null) {
            searchStockPackageLevel(package_.getId(), mPackageLevel -> {
                if (!mPackageLevel.isDone()) {
                    this.mPackageLevel = mPackageLevel;
                    mSourcePackage = new StockQuantPackage(package_);
                    srcPackageWasConfirmed = true;
                    mSourceLocation = new ErpRecord(mPackageLevel.getLocation());

                    if (!mSettings.isConfirmDestinationLocation()) {
                        mDestinationLocation = new ErpRecord(mPackageLevel.getDestination());
                    }
                    refreshUI();
                } else {
                    showConfirmSnackbar(R.string.no_operations_error_message);
                }
            }, () -> {
                if (mSettings.isConfirmSourcePackage() && ValueHelper.eq(mSourcePackage, package_)) {
                    mSourcePackage = new StockQuantPackage(package_);
                    srcPackageWasConfirmed = true;
                } else if (!mSettings.isConfirmSourcePackage()) {
                    mSourcePackage = new StockQuantPackage(package_);
                    srcPackageWasConfirmed = true;
                } else {
                    wrongScan();
                    showConfirmSnackbar(R.string.toast_invalid_package);
                }

                refreshUI();
            });

        } else {
            // When confirmation is on, the scan must equal the operation's expected source
            // package. Otherwise any scanned package replaces it.
            if (mSettings.isConfirmSourcePackage() && !ValueHelper.eq(mSourcePackage, package_)) {
                wrongScan();
                showConfirmSnackbar(R.string.toast_invalid_package);
            } else {
                mSourcePackage = new StockQuantPackage(package_);
                srcPackageWasConfirmed = true;
            }
            refreshUI();
        }
    }

    public void applyDestinationPackage(ErpRecord package_) {
        mDestinationPackage = new StockQuantPackage(package_);
        refreshUI();
    }

    private void searchStockPackageLevel(ErpId packageId, Consumer<StockPackageLevel> onComplete, Runnable onEmpty) {
        // New items have no package level in the picking, so the search is skipped and treated as
        // empty.
        if (isAddNewItem) {
            onEmpty.run();
            return;
        }
        Object[] domain = new Object[]{
                OEDomain.eq("picking_id", mPicking.getId()),
                OEDomain.eq("package_id", packageId)
        };
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);

        mDataService.loadSearchData(StockPackageLevel.getModel(), StockPackageLevel.fields(StockPackageLevel.getFields()),
                null, domain, new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ErpRecord> result = response.getResult().getRecords();
                        if (!result.isEmpty()) {
                            onComplete.accept(new StockPackageLevel(result.get(0)));
                        } else {
                            onEmpty.run();
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progress);
                    }
                }, true);
    }

    private void loadProduct(ErpId pId, Consumer<ProductVariant> consumer) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);

        loadProduct(pId, consumer, progress);
    }

    private void loadProduct(ErpId pId, Consumer<ProductVariant> consumer, ProgressDialog progress) {
        // Load failures are ignored here. The progress dialog is closed when the request finishes.
        repository.loadProduct(pId, consumer, () -> {}, () -> DialogUtil.hideDialog(progress));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the decimal mode and the quantity being typed across recreation of the fragment.
        outState.putBoolean("WarehouseTransferFragment.IS_DECIMAL_ENABLED", isDecimalEnabled);
        outState.putFloat("WarehouseTransferFragment.EXTRA_QTY", getCurrentQuantity());
    }

    private void verifyDecimal(ProgressDialog progress){
        // Runs the steps in order: lot, then packaging, then unit of measure. Each step starts
        // only after the one before it completes.
        loadLot(() -> processPackaging(progress, () -> loadOperationUnitOfMeasure(progress)));
    }

    private void setPikingNotes() {
        String productNotes = mPicking.getProductNotes();
        String customerNotes = mPicking.geCustomerNotes();
        String shippingNotes = mPicking.getShippingNotes();

        if (!ValueHelper.isEmpty(productNotes)) {
            tvProductNotes.append(Html.fromHtml(getString(R.string.product_notes, productNotes)));
            tvProductNotes.setVisibility(View.VISIBLE);
        }
        if (!ValueHelper.isEmpty(customerNotes)) {
            tvCustomerNotes.setText(Html.fromHtml(getString(R.string.customer_notes, customerNotes)));
            tvCustomerNotes.setVisibility(View.VISIBLE);
        }
        if (!ValueHelper.isEmpty(shippingNotes)) {
            tvShippingNotes.setText(Html.fromHtml(getString(R.string.order_notes, shippingNotes)));
            tvShippingNotes.setVisibility(View.VISIBLE);
        }
        // The notes container is shown when at least one of the three notes has text.
        if (!ValueHelper.isEmpty(shippingNotes) ||
                !ValueHelper.isEmpty(customerNotes) ||
                !ValueHelper.isEmpty(productNotes)) {
            additionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadOperationUnitOfMeasure(ProgressDialog progress) {
        ErpId uomId = mPackOperation.getUnitOfMeasure().getKey();

        repository.loadUnitOfMeasure(uomId, uom -> {
            processUnitOfMeasure(uom);

            if (!isShowAvailableCount() && mUomButton != null) {
                mUomButton.setVisibility(View.GONE);
            }

            if (mTodoMode && !isConfirmProduct()) {
                autoFillProduct(progress);
            } else {
                if (isConfirmProduct() || isSerialTracking()) {
                    mInvNumPad.setInitialValue(0f);
                }  else if (mProductData != null && !mProductData.getBooleanValue("INCREMENTED_BY_PACKAGE")) {
                    setInitialNumPadValue(1f);
                }
                // Autocomplete runs after the default of 1, so the reserved quantity wins. It is
                // not applied for serial tracking or GS1 scans.
                if (mSettings.isAutocompleteQty() && !mPackOperation.isSerialTracking() && !isGS1Code) {
                    setInitialNumPadValue(getReservedQty());
                }
                refreshUI();
                DialogUtil.hideDialog(progress);
            }
            // Signals the GS1 handler once the unit of measure is applied, whichever branch ran.
            // By default the handler does nothing.
            gs1EventHandler.accept(1);
            if(ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)){
                setPikingNotes();
            }
        }, () -> {});
    }

    private void setProductVariant(ProductVariant variant){
        this.productVariant = variant;
        refreshUI();
    }

    private void processPackaging(ProgressDialog progress, Runnable packagingLoaded) {
        if (mStockMove.getProductPackagingId() != null ) {
            loadProductPackaging(mStockMove.getProductPackagingId().getKey(), progress, packagingLoaded);
        } else {
            packagingLoaded.run();
        }
    }

    private void loadProductPackaging(ErpId packagingId, ProgressDialog progress, Runnable onComplete){
        ErpService.getInstance().getDataService().loadFormData("product.packaging", packagingId, ProductPackaging.fields(ProductPackaging.getFields("product.packaging")), new JsonResponseHandler<FormDataResponse>() {

            @Override
            public void onSuccess(FormDataResponse response) {
                // With an empty result, onComplete is not run, so the rest of the chain
                // (unit-of-measure loading) stops here.
                if (!ValueHelper.isEmpty(response.getResult())) {
                    productPackaging = new ProductPackaging(response.getResult().get(0));
                    onComplete.run();
                } else {
                    DialogUtil.hideDialog(progress);
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progress);
            }
        });
    }

    protected void processUnitOfMeasure(UnitOfMeasure uom) {
        // A rounding below 1, for example 0.01, means fractional quantities are valid. Decimal
        // input is only ever switched on here, never back off.
        if (uom.getRounding() < 1.0f) {
            mInvNumPad.setDecimalEnable();
            isDecimalEnabled = true;
        }

        // The operation, mPackOperationUoM and currentUoM must all carry the same unit.
        mPackOperation.setUnitOfMeasure(uom);
        mPackOperationUoM = uom;

        setUnitOfMeasure(uom);
    }

    protected void setUnitOfMeasure(UnitOfMeasure uom) {
        currentUoM = uom;
    }
}
