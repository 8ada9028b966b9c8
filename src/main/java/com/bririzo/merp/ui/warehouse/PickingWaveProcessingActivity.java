/*
 * Drives a picking wave through its open operations one at a time by opening the warehouse
 * transfer screen for each. Startup is a chain of asynchronous calls, each started from the
 * previous one's success handler: the wave record, its open pickings, a pack-operation recompute,
 * the picking types, the warehouses, and then the pack operations or package levels to pick. That
 * chain fills the shared state: the open picking list, the list of items to pick, the remaining
 * count per picking and the current index. onActivityResult then advances that state, validating a
 * picking once its count reaches zero if settings allow. The wave, pickings and pack operations
 * are cached locally before each transfer screen opens, and the cache is cleared when it returns.
 * Once the items run out, the wave is reloaded to check for pickings that are still open, and the
 * wave is marked done if none remain.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.dao.cache.CachedActionDao;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.StockPickingProcessingUtil;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.bririzo.merp.util.ValueHelper.eq;
import static com.bririzo.merp.util.ValueHelper.isEmpty;

/**
 * Activity that helps processing picking wave in batches
 */
public class PickingWaveProcessingActivity extends ErpBaseUserActivity {
    /**
     * Intent extra keys read in onCreate. Without EXTRA_LIST_TYPE, batch picking mode is used.
     */
    public static final String EXTRA_PICKING_WAVE_ID_PARAM = "EXTRA_PICKING_WAVE_ID_PARAM";
    public static final String EXTRA_STOCK_PICKING_ITEMS = "EXTRA_STOCK_PICKING_ITEMS";
    public static final String EXTRA_HAS_REPEATED_PRODUCTS = "EXTRA_IS_IN_REPEATED_PRODUCTS";
    public static final String EXTRA_LIST_TYPE = "PickingWaveProcessingActivity.EXTRA_LIST_TYPE";

    private LoadingView mLoadingView;
    private TextView mNoDataTextView;

    /**
     * Items still to pick, each wrapping a pack operation or a package level. The list is rebuilt
     * on every load and shrinks in input-zone mode as products finish; mCurrentOperation indexes
     * into it.
     */
    private List<StockMoveAdapter.ListItem> operationsToPick = new ArrayList<>();
    /**
     * Open pickings of the wave (assigned, partially available or confirmed). The type lookup, the
     * remaining counts and the cache keys all read this list, so it is filled before operations
     * load.
     */
    private List<StockPicking> mPickingsList;
    /**
     * Wave id from the intent, 0 if the extra is missing; it is also the batch_id in every cache
     * key.
     */
    private long mWaveId;
    /**
     * Product ids handed to each transfer screen. They come from the intent and, in input-zone
     * mode, are replaced by the distinct products still left to pick.
     */
    private List<ErpId> mStockPickingItems;
    /**
     * Index into operationsToPick of the item whose transfer screen is open. incrementOperation
     * moves it forward, and a split result steps it back by one.
     */
    private int mCurrentOperation = 0;
    /**
     * Remaining unprocessed pack operations and package levels per picking id, filled by
     * configureLeftArray.
     */
    private Map<ErpId, Integer> mLeftOperationsArray;
    /**
     * Latest wave record, replaced on each loadWave; its state decides whether setProgressStatus
     * confirms it first and whether setDoneStatus still calls the server.
     */
    private StockPickingWave mWave;

    private boolean hasRepeatedProducts;
    private ErpDataService service;
    private ListType type;
    /**
     * Picking types of the open pickings, searched by findType; built before the warehouses and
     * operations load.
     */
    private ArrayList<StockPickingType> mStockPickingTypesList;
    /**
     * Warehouses owning those picking types, used by isInputZone to compare each type with its
     * warehouse's input type.
     */
    private List<Warehouse> mWarehouses;

    /**
     * Builds the launch intent with the wave id and an empty product list. The list type and
     * repeated-products extras are not set, so onCreate falls back to batch picking and false.
     */
    public static Intent newInstance(Context context, ErpId waveId) {
        return new Intent(context, PickingWaveProcessingActivity.class)
                .putExtra(PickingWaveProcessingActivity.EXTRA_PICKING_WAVE_ID_PARAM, waveId.longValue())
                .putExtra(PickingWaveProcessingActivity.EXTRA_STOCK_PICKING_ITEMS, new ArrayList<ErpId>());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picking_wave_processing);
        service = ErpService.getInstance().getDataService();

        mLoadingView = findViewById(R.id.loading_view);
        // The reload button restarts the whole startup chain from the wave fetch.
        mLoadingView.setOnReloadClickListener(view -> loadWave());
        mNoDataTextView = findViewById(R.id.noOperationsTextView);

        Intent intent = getIntent();
        mWaveId = intent.getLongExtra(EXTRA_PICKING_WAVE_ID_PARAM, 0);
        hasRepeatedProducts = intent.getBooleanExtra(EXTRA_HAS_REPEATED_PRODUCTS, false);
        // Cluster or batch mode; it selects the transfer settings zone, the validation rule and
        // the list screen opened at the end.
        type = (ListType) intent.getSerializableExtra(EXTRA_LIST_TYPE);
        if (type == null)
            type = ListType.BATCH_PICKING;
        // Null when the intent lacks this extra; it is passed unchanged to the transfer screen.
        mStockPickingItems = (List<ErpId>) intent.getSerializableExtra(EXTRA_STOCK_PICKING_ITEMS);
        loadWave();

        if (UserService.getUserAccount(this) != null) {
            UserService.getUserAccount(this).getWHSettings();
        }
    }

    /**
     * Makes sure the wave is out of draft before picking starts. A missing or non-draft wave goes
     * straight to the current operation. A draft wave is first confirmed on the server by a button
     * call whose method name depends on the server version.
     */
    private void setProgressStatus() {
        if (mWave == null || !mWave.getState().equals(StockPickingWaveState.DRAFT)) {
            startCurrentOperation();
            return;
        }
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, this);
        service.callButton(
                StockPickingWave.getModel(),
                Collections.singleton(mWave.getId()),
                ErpService.getInstance().isV14() ? "action_confirm" : "confirm_picking",
                null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> result) {
                        DialogUtil.hideDialog(dialog);

                        // On v9/v10 the wave is reloaded after confirming, which reruns the full
                        // startup chain and reaches this method again with the fresh state. Other
                        // versions continue at once.
                        if (ErpService.getInstance().isV9And10()) {
                            loadWave();
                        } else {
                            startCurrentOperation();
                        }
                    }
                }
        );
    }

    private void loadWave() {
        loadWave(false);
    }

    /**
     * Fetches the wave's form data, then its pickings. fromCheck is carried through to
     * processResult, where true means the end-of-wave check rather than a fresh start.
     */
    private void loadWave(boolean fromCheck) {
        mLoadingView.startLoading();
        ErpService.getInstance().getDataService().loadFormData(StockPickingWave.getModel(), ErpId.erpIdWithData(mWaveId), StockPickingWave.fields(StockPickingWave.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                // Only the first returned record is read as the wave.
                mWave = new StockPickingWave(response.getResult().get(0));
                requestPickings(fromCheck);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mLoadingView.stopLoading(true);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                mLoadingView.stopLoading(true);
            }
        }, true);
    }

    /**
     * Loads the picking type of each open picking, then the distinct warehouses those types belong
     * to. The type id list keeps duplicates, but the warehouse ids are deduplicated. Example: two
     * pickings of type 5 in warehouse 1 fetch type ids [5, 5] and warehouse ids [1].
     */
    private void loadTargetStockTypes() {
        List<ErpId> pickingTypeIds = new ArrayList<>();
        for (StockPicking picking : mPickingsList) {
            pickingTypeIds.add(picking.getPickingType().getKey());
        }

        ErpService.getInstance().getDataService().loadModelData("stock.picking.type", pickingTypeIds, StockPickingType.fields(StockPickingType.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                List<ErpRecord> records = result.getResult();
                mStockPickingTypesList = new ArrayList<>();
                for (ErpRecord record : records) {
                    mStockPickingTypesList.add(new StockPickingType(record));
                }
                loadWarehouses(Stream.of(mStockPickingTypesList).map(i -> i.getWarehouse().getKey()).distinct().toList());
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                mLoadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mLoadingView.stopLoading(true);
            }
        }, true);

    }

    /**
     * Stores the warehouses and continues to the operation load; the loading view is stopped here
     * and restarted by loadPackOperations.
     */
    private void loadWarehouses(Collection<ErpId> warehouseIds) {
        service.loadModelData("stock.warehouse", warehouseIds, Warehouse.fields(Warehouse.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                mLoadingView.stopLoading();
                mWarehouses = ValueHelper.convertRecords(result.getResult(), Warehouse.converter());
                loadPackOperations();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mLoadingView.stopLoading(true);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                mLoadingView.stopLoading(true);
            }
        });
    }

    /***
     * All Stock Pickings should have prepared pack operations
     */
    private void preparePackOperations() {
        // On a background thread, asks the server to recompute pack operations for each picking
        // that has none, with an empty success handler. The loop does not wait for those replies
        // before handing over to the UI thread to load the picking types.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (ErpRecord pickingInfo : mPickingsList) {
                    StockPicking picking = new StockPicking(pickingInfo);

                    if (!picking.packOperationExist()) {
                        WarehouseService.shared().recomputePackOperations(picking.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                            @Override
                            public void onSuccess(ErpBaseResponse result) {

                            }
                        }, false, false);
                    }
                }
                // The following steps touch views, so they are posted back to the UI thread.
                runOnUiThread(() -> {
                    loadTargetStockTypes();
                });
            }
        });
        thread.start();
    }

    /**
     * Loads the pickings listed on the wave and passes them to processResult with the same
     * fromCheck flag.
     */
    private void requestPickings(final boolean fromCheck) {
        service.loadModelData("stock.picking", mWave.getFieldPickings(),
                StockPicking.fields(StockPicking.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        processResult(response.getResult(), fromCheck);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        mLoadingView.stopLoading(true);
                    }
                }, true);
    }

    /**
     * Builds operationsToPick from one of three sources. When the wave lists no operations to
     * pick, pack operations are searched with one picking_id clause per open picking. When it does
     * list them, v13 servers with the new routing module fetch the wave's outgoing records, which
     * mix pack operations and package levels. Other servers load the listed pack operations by id.
     * Every path that has items ends in sortForPages.
     */
    private void loadPackOperations() {
        mLoadingView.startLoading();

        // Asks for search results ordered by location_id ascending, which sets the order of the
        // search path's list before any v11 grouping.
        ErpPageController controller = new ErpPageController(0, 0, "location_id ASC");

        final JsonResponseHandler<ErpDataResponse> listHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                mLoadingView.stopLoading();
                // An empty search result leaves operationsToPick as it was and starts nothing.
                if (!isEmpty(response.getResult().getRecords())) {
                    sortByProcessed(response.getResult().getRecords());
                    sortForPages();
                }
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                mLoadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mLoadingView.stopLoading(true);
            }
        };

        final JsonResponseHandler<FormDataResponse> formHandler = new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                // Outgoing records carry a _type field. stock.package_level rows become
                // package-level items unless done; all other rows are read as pack operations and
                // kept while unprocessed. This path skips the v11 grouping done in
                // sortByProcessed.
                if(ErpService.getInstance().isV13() && mWave.isNewRoutingModule()){
                    operationsToPick = new ArrayList<>();
                    for (ErpRecord item : response.getResult()) {
                        if("stock.package_level".equals(item.getStringValue("_type"))){
                            StockPackageLevel stockPackageLevel = new StockPackageLevel(item);

                            if(!stockPackageLevel.isDone()){
                                operationsToPick.add(new StockMoveAdapter.ListItem(stockPackageLevel));
                            }
                        }else{
                            PackOperation packOperation = new PackOperation(item);

                            if(packOperation.isProcessed() == false)
                                operationsToPick.add(new StockMoveAdapter.ListItem(packOperation));
                        }
                    }
                }else{
                    sortByProcessed(response.getResult());
                }
                sortForPages();
            }

            // Stops the loading view on every outcome, without the error state.
            @Override
            public void onFinish() {
                mLoadingView.stopLoading(false);
            }
        };


        // Takes the search path when the wave is missing or lists no operations to pick; otherwise
        // the listed operations are loaded directly.
        if(!(mWave != null && mWave.getOperationsToPick() != null && mWave.getOperationsToPick().isEmpty() == false)) {
            isEmpty(mWave.getMoveLines());
            List<Object[]> clauses = new ArrayList<Object[]>();
            for (StockPicking picking : mPickingsList) {
                clauses.add(OEDomain.eq("picking_id", picking.getId()));
            }

            // With no open pickings there is nothing to search, so the empty text is shown and no
            // transfer screen opens.
            if(clauses.isEmpty()){
                mNoDataTextView.setVisibility(View.VISIBLE);
                mLoadingView.stopLoading(false);
            }else {
                // Example: pickings 7 and 9 give an OR of picking_id = 7 and picking_id = 9.
                Object[] domain = OEDomain.or(clauses);
                service.loadSearchData(PackOperation.getModel(),
                        PackOperation.fields(PackOperation.getFields()),
                        null, controller, domain, listHandler, true);
            }
        }else{
            if(ErpService.getInstance().isV13() && mWave.isNewRoutingModule()){
                service.getOutgoingRecords(mWave.getId(), true, formHandler);
            }
            else{
                service.loadModelData(PackOperation.getModel(),
                        mWave.getOperationsToPick(),
                        PackOperation.fields(PackOperation.getFields()),
                        formHandler);
            }
        }
    }

    /**
     * Replaces operationsToPick with the unprocessed pack operations in their given order. On v11
     * and later, the list is then passed through StockPickingProcessingUtil.groupForOdoo11 and
     * replaced by its result.
     */
    private void sortByProcessed(List<ErpRecord> records) {
        operationsToPick = new ArrayList<>();
        for (ErpRecord record : records) {
            PackOperation operation = new PackOperation(record);
            if (operation.isProcessed() == false) {
                operationsToPick.add(new StockMoveAdapter.ListItem(operation));
            }
        }
        if (ErpService.getInstance().isV11AndHigher()) {
            operationsToPick = StockPickingProcessingUtil.groupForOdoo11(operationsToPick, null);
        }
    }


    /**
     * Both branches keep only pickings that are assigned, partially available or confirmed. On a
     * fresh start (verified false), those become mPickingsList and startup goes on with
     * preparePackOperations. At the end-of-wave check, the open pickings are only counted: if none
     * are left the wave is marked done, otherwise the activity reports completion, returns result
     * code 2 and closes.
     */
    private void processResult(List<ErpRecord> records, boolean verified) {
        if (verified) {
            List<StockPicking> pickings = new ArrayList<>();

            for (ErpRecord pickingInfo : records) {
                StockPicking picking = new StockPicking(pickingInfo);
                // Assigned and partially available are compared by their values, confirmed by
                // equals on the state itself.
                if ((picking.getState().getValue().equals(StockPickingState.ASSIGNED.getValue()))
                        || (picking.getState().getValue().equals(StockPickingState.PARTIALLY_AVAILABLE.getValue()))
                        || (picking.getState().equals(StockPickingState.CONFIRMED))) {
                    pickings.add(picking);
                }

            }

            if (pickings.size() == 0) {
                setDoneStatus();
            } else {
                Toast.makeText(this, getString(R.string.wave_processing_complete), Toast.LENGTH_SHORT).show();
                setResult(2);
                finish();
            }
        } else {
            mPickingsList = new ArrayList<>();

            for (ErpRecord pickingInfo : records) {
                StockPicking picking = new StockPicking(pickingInfo);
                if ((picking.getState().getValue().equals(StockPickingState.ASSIGNED.getValue()))
                        || (picking.getState().getValue().equals(StockPickingState.PARTIALLY_AVAILABLE.getValue()))
                        || (picking.getState().equals(StockPickingState.CONFIRMED))) {
                    mPickingsList.add(new StockPicking(picking));
                }

            }
            preparePackOperations();
        }
    }


    /**
     * With nothing to pick, only the empty text is shown. Otherwise the remaining counts are built
     * before the first screen opens, because onActivityResult reads and decrements them.
     */
    private void sortForPages() {
        if (isEmpty(operationsToPick)) {
            mNoDataTextView.setVisibility(View.VISIBLE);
        } else {
            configureLeftArray();
            setProgressStatus();
        }
    }

    private void configureLeftArray() {
        // Counts unprocessed pack operations and open package-level items per picking.
        mLeftOperationsArray = new HashMap<>(mPickingsList.size());
        // Example: pickings A and B with items A, A, B give counts A=2 and B=1. A pack operation
        // is matched by its picking field against the picking, a package level by its picking key
        // against the picking id.
        for (StockPicking picking : mPickingsList) {
            int opCounter = 0;
            for (StockMoveAdapter.ListItem item : operationsToPick) {
                PackOperation operation = item.getPackOperation();
                StockPackageLevel packageLevel = item.getPackageLevel();
                if (operation != null){
                    if(operation.isProcessed() == false){
                        if (eq(operation.getPicking(), picking)) {
                            opCounter++;
                        }
                    }
                } else if (packageLevel != null && eq(packageLevel.getPicking().getKey(), picking.getId())) {
                    opCounter++;
                }
            }
            // Pickings without items still get an entry of 0, so a lookup by one of these ids
            // finds a value.
            mLeftOperationsArray.put(picking.getId(), opCounter);
        }
    }

    /**
     * Writes the wave as JSON to the local cache on a background thread. The entry is keyed by
     * session id, the DATASET type and a request JSON holding batch_id and the wave model;
     * clearCachedData rebuilds the same key to delete it. The callback runs on the UI thread even
     * when no wave is stored.
     */
    private void storeCachedWave(Runnable finishCallback) {
        new Thread(() -> {
            Gson gson = GsonHelper.getGson();
            ErpBaseRequest request = new ErpBaseRequest();
            request.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            request.getParams().put("model", StockPickingWave.getModel());
            String requestSting = gson.toJson(request);

            if (mWave != null) {
                String jsonString = gson.toJson(mWave);
                CachedJsonData cacheData = new CachedJsonData(
                        ErpService.getInstance().getSession().getSessionId(),
                        CachedDataType.DATASET,
                        requestSting,
                        jsonString
                );
                OpenHelperManager.getHelper(this, DatabaseHelper.class)
                        .getCachedActionDao()
                        .createRecord(cacheData);
            }

            runOnUiThread(finishCallback);
        }).start();
    }

    /**
     * Works like storeCachedWave but stores the open picking list under model stock.picking;
     * nothing is written when the list is empty.
     */
    private void storeCachedPickings(Runnable finishCallback) {
        new Thread(() -> {
            Gson gson = GsonHelper.getGson();
            ErpBaseRequest request = new ErpBaseRequest();
            request.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            request.getParams().put("model", "stock.picking");
            String requestSting = gson.toJson(request);

            if (!isEmpty(mPickingsList)) {
                String jsonString = gson.toJson(mPickingsList);
                CachedJsonData cacheData = new CachedJsonData(
                        ErpService.getInstance().getSession().getSessionId(),
                        CachedDataType.DATASET,
                        requestSting,
                        jsonString
                );
                OpenHelperManager.getHelper(this, DatabaseHelper.class)
                        .getCachedActionDao()
                        .createRecord(cacheData);
            }

            runOnUiThread(finishCallback);
        }).start();
    }

    /**
     * Runs the three cache writes in sequence (wave, then pickings, then pack operations) and only
     * then runs the callback on the UI thread. The pack-operation key also carries the wave's
     * picking ids sorted, so the key does not depend on the order the server returned them.
     */
    private void storeCachedData(Runnable finishCallback) {
        storeCachedWave(() -> storeCachedPickings(() -> new Thread(() -> {
            Gson gson = GsonHelper.getGson();
            ErpBaseRequest request = new ErpBaseRequest();
            request.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            request.getParams().put("model", PackOperation.getModel());
            if(mWave != null && isEmpty(mWave.getFieldPickings()) == false) {
                List<ErpId> piningIDList = Stream.of(mWave.getFieldPickings()).sorted().toList();
                request.getParams().put("picking_id", piningIDList);
            }
            String requestSting = gson.toJson(request);

            if (!isEmpty(operationsToPick)) {
                // Only pack operations are cached; package-level items map to null and are
                // dropped, and nothing is written if no pack operation remains.
                List<PackOperation> operations = Stream.of(operationsToPick).map(StockMoveAdapter.ListItem::getPackOperation).withoutNulls().toList();
                if (!isEmpty(operations)) {
                    String jsonString = gson.toJson(operations);
                    CachedJsonData cacheData = new CachedJsonData(
                            ErpService.getInstance().getSession().getSessionId(),
                            CachedDataType.DATASET,
                            requestSting,
                            jsonString
                    );
                    OpenHelperManager.getHelper(this, DatabaseHelper.class)
                            .getCachedActionDao()
                            .createRecord(cacheData);
                }
            }

            runOnUiThread(finishCallback);
        }).start()));
    }

    /**
     * Deletes the cache entries written by storeCachedData by rebuilding their request keys: the
     * wave model, stock.picking, and the pack-operation model with the sorted ids of the open
     * pickings. Each entry is deleted only if found. The work runs on a background thread with no
     * callback.
     */
    private void clearCachedData() {
        new Thread(() -> {
            CachedActionDao cachedActionDao = OpenHelperManager.getHelper(this, DatabaseHelper.class)
                            .getCachedActionDao();
            //Get cached action for pack operation
            Gson gson = GsonHelper.getGson();
            ErpBaseRequest request = new ErpBaseRequest();
            ErpBaseRequest requestTwo = new ErpBaseRequest();
            ErpBaseRequest requestThree = new ErpBaseRequest();

            request.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            request.getParams().put("model", PackOperation.getModel());
            requestTwo.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            requestTwo.getParams().put("model", "stock.picking");
            requestThree.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            requestThree.getParams().put("model", StockPickingWave.getModel());

            if (!isEmpty(mPickingsList)) {
                List<ErpId> piningIDList = Stream.of(mPickingsList).map(ErpRecord::getId).sorted().toList();
                request.getParams().put("picking_id", piningIDList);
            }
            String requestSting = gson.toJson(request);
            String requestStingTwo = gson.toJson(requestTwo);
            String requestStingThree = gson.toJson(requestThree);
            CachedJsonData foundCacheAction = cachedActionDao
                    .findRecord(ErpService.getInstance().getSession().getSessionId() ,
                            CachedDataType.DATASET,
                            requestSting);
            CachedJsonData foundCacheActionTwo = cachedActionDao
                    .findRecord(ErpService.getInstance().getSession().getSessionId() ,
                            CachedDataType.DATASET,
                            requestStingTwo);
            CachedJsonData foundCacheActionThree = cachedActionDao
                    .findRecord(ErpService.getInstance().getSession().getSessionId() ,
                            CachedDataType.DATASET,
                            requestStingThree);

            if (foundCacheAction != null) {
                cachedActionDao.deleteRecord(foundCacheAction);
            }

            if (foundCacheActionTwo != null) {
                cachedActionDao.deleteRecord(foundCacheActionTwo);
            }

            if (foundCacheActionThree != null) {
                cachedActionDao.deleteRecord(foundCacheActionThree);
            }
        }).start();
    }

    /**
     * Caches the current data, then opens the transfer screen with request code 2. In input-zone
     * mode on v11 and later, a single screen opens for the picking type of the first item's
     * picking and covers the whole wave. Otherwise the item at mCurrentOperation decides the
     * screen: grouped pack operation ids on v11+, a package level on v11+, or a single pack
     * operation id on older servers.
     */
    private void startCurrentOperation() {
        storeCachedData(() -> {
            if (ErpService.getInstance().isV11AndHigher() && isInputZone()) {
                Optional<StockPickingType> stockPickingType = Stream.of(operationsToPick)
                        .findFirst()
                        .map(item -> findPicking(item.getPackOperation().getPicking().getKey()))
                        .map(p -> findType(p.getPickingType().getKey()));

                // If the first item's picking or its type is not found, the Optional is empty and
                // the per-item path below is used.
                if (stockPickingType.isPresent()) {
                    Intent intent = WarehouseTransferActivity.newInstance11(
                            this,
                            stockPickingType.get(),
                            false,
                            true,
                            ListType.CLUSTER_PICKING.equals(type),
                            true,
                            ErpId.erpIdWithData(mWaveId),
                            mStockPickingItems);
                    startActivityForResult(intent, 2);
                    return;
                }
            }


            StockPackageLevel packageLevel = operationsToPick.get(mCurrentOperation).getPackageLevel();
            PackOperation operation = operationsToPick.get(mCurrentOperation).getPackOperation();
            StockPicking picking = findPicking(operation == null ? packageLevel.getPicking().getKey() : operation.getPicking().getKey());
            // Stops with a message when the item's picking is not among the open pickings.
            if (picking == null) {
                Toast.makeText(this, getString(R.string.pack_operations_not_found), Toast.LENGTH_LONG).show();
                return;
            }

            StockPickingType stockPickingType = findType(picking.getPickingType().getKey());

            Intent intent = null;
            boolean isClusterPicking = ListType.CLUSTER_PICKING.equals(type);
            if (ErpService.getInstance().isV11AndHigher() && operation != null && operation.getId() != null && operation.getPackOperationIdsOdoo11() != null) {
                intent = WarehouseTransferActivity.newInstance11(
                        this,
                        stockPickingType,
                        picking,
                        operation.getPackOperationIdsOdoo11(),
                        false,
                        true,
                        isClusterPicking,
                        mStockPickingItems);
            } else if(ErpService.getInstance().isV11AndHigher() && packageLevel != null){
                intent = WarehouseTransferActivity.newInstance11(
                        this,
                        stockPickingType,
                        picking,
                        packageLevel,
                        false,
                        true,
                        isClusterPicking,
                        mStockPickingItems);
            }else if(operation != null){
                intent = WarehouseTransferActivity.newInstance(
                        this,
                        stockPickingType,
                        picking,
                        operation.getId(),
                        false,
                        true,
                        isClusterPicking,
                        mStockPickingItems);
            }

            // No screen opens when none of the three cases matches, such as a package-level item
            // on a server older than v11.
            if(intent != null)
                startActivityForResult(intent, 2);
        });
    }

    /**
     * Linear search of the loaded picking types; returns the last match, or null when nothing
     * matches.
     */
    private StockPickingType findType(ErpId id) {
        StockPickingType stockPickingType = null;

        for (StockPickingType item : mStockPickingTypesList) {
            if (item.getId().equals(id)) {
                stockPickingType = item;
            }
        }
        return stockPickingType;
    }

    /**
     * Linear search of the open pickings; returns the last match, or null when nothing matches.
     */
    private StockPicking findPicking(ErpId id) {
        StockPicking stockPicking = null;

        for (StockPicking item : mPickingsList) {
            if (item.getId().equals(id)) {
                stockPicking = item;
            }
        }
        return stockPicking;
    }

    /**
     * Continues input-zone mode. With nothing left, the wave goes to its end check. Otherwise the
     * product list for the next screen becomes the distinct products still to pick, and the
     * transfer screen reopens.
     */
    private void startNextOperationInputZone() {
        if (operationsToPick.isEmpty()) {
            finishWave(R.string.wave_processing_complete);
        } else {
            mStockPickingItems = Stream.of(operationsToPick)
                                        .map(item -> item.getPackOperation().getProduct().getKey())
                                        .distinct()
                                        .toList();
            startCurrentOperation();
        }
    }

    /**
     * True unless some open picking's type belongs to a loaded warehouse whose input type is a
     * different type. A type that is not found, an empty warehouse list or no pickings all give
     * true. Example: type 4 in warehouse 1 with input type 4 keeps true, while type 6 in the same
     * warehouse returns false.
     */
    private boolean isInputZone() {
        for (StockPicking picking : mPickingsList) {
            StockPickingType type = findType(picking.getPickingType().getKey());
            if (type != null && !isEmpty(mWarehouses)) {
                for (Warehouse warehouse : mWarehouses) {
                    if (eq(type.getWarehouse().getKey(), warehouse.getId())
                            && !eq(type.getId(), warehouse.getInputType().getKey())){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled transfer screen stops the wave and returns to the wave detail screen.
        if (RESULT_CANCELED == resultCode) {
            finishWave(R.string.wave_processing_stoped);
        }

        // For a transfer screen result, the cache written before the screen opened is cleared
        // first.
        if (requestCode == 1 || requestCode == 2) {
            clearCachedData();

            // In input-zone mode the result names a finished product and picking, and every item
            // for that pair is removed. If that picking has no items left and validation is on for
            // the current mode, it is validated before the next screen opens.
            if (data != null && isInputZone()) {
                ErpRecord product = (ErpRecord) data.getSerializableExtra("WarehouseTransferFragment.EXTRA_PRODUCT");
                ErpRecord picking = (ErpRecord) data.getSerializableExtra("WarehouseTransferFragment.EXTRA_PICKING");

                if (product != null && picking != null) {
                    operationsToPick.removeIf(item -> {
                        PackOperation operation = item.getPackOperation();
                        return eq(operation.getPicking(), picking.getId()) && eq(operation.getProduct(), product.getId());
                    });
                    if (((ListType.BATCH_PICKING.equals(type) && isValidateInBatch())
                            || ListType.CLUSTER_PICKING.equals(type) && isValidateInCluster())
                            && Stream.of(operationsToPick)
                            .noneMatch(item -> eq(item.getPackOperation().getPicking(), picking.getId()))) {
                        performValidate(new StockPicking(picking), this::startNextOperationInputZone);
                    } else {
                        startNextOperationInputZone();
                    }
                    return;
                }
            }

            // A split result means the same item has to be shown again, so the index is stepped
            // back here and forward again by incrementOperation.
            boolean needSplit = false;
            if(data != null) {
                needSplit = data.getBooleanExtra("WarehouseTransferFragment.EXTRA_NEED_SPLIT", false);
            }

            ErpId nextPickingId = null;

            // When the transfer screen switched to another picking, that picking's count is
            // updated; otherwise the current item's picking is used.
            if (data != null && data.getBooleanExtra("WarehouseTransferFragment.PICKING_WAS_CHANGED", false)) {
                ErpRecord picking = (ErpRecord) data.getSerializableExtra("WarehouseTransferFragment.EXTRA_PICKING");
                nextPickingId = picking.getId();
            } else {
                // An index past the end of the list cannot be resolved to a picking, so an error
                // toast is shown and nothing advances.
                if(mCurrentOperation >= operationsToPick.size()){
                    Toast.makeText(this, R.string.toast_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                StockPackageLevel packageLevel = operationsToPick.get(mCurrentOperation).getPackageLevel();
                PackOperation operation = operationsToPick.get(mCurrentOperation).getPackOperation();

                if(packageLevel != null){
                    nextPickingId = packageLevel.getPicking().getKey();
                }else if(operation != null){
                    nextPickingId = operation.getPicking().getKey();
                }
            }

            if (needSplit) {
                mCurrentOperation -= 1;
            }
            // Only result codes 1 and 2 advance the wave.
            if (resultCode == 2 || resultCode == 1) {
                if (nextPickingId == null) {
                    return;
                }

                // Example: picking 7 with count 2 drops to 1 and the next item opens; a second
                // result drops it to 0 and verifyFinishPicking runs. A split leaves the count
                // unchanged.
                if (!needSplit) {
                    mLeftOperationsArray.put(nextPickingId, mLeftOperationsArray.get(nextPickingId) - 1);
                }

                if (mLeftOperationsArray.get(nextPickingId) == 0) {
                    verifyFinishPicking(nextPickingId);
                } else {
                    incrementOperation();
                }
            }
        }
    }

    /**
     * Called when a picking has no items left. It validates the picking first when the current
     * mode's validate setting allows it, and moves on to the next item either way.
     */
    private void verifyFinishPicking(ErpId pickingId) {
        StockPicking nextPicking = null;
        for (StockPicking iterPicking : mPickingsList) {
            if (iterPicking.getId().equals(pickingId))
                nextPicking = iterPicking;
        }

        if ((ListType.BATCH_PICKING.equals(type) && isValidateInBatch()) ||
                ListType.CLUSTER_PICKING.equals(type) && isValidateInCluster()) {
            performValidate(nextPicking, this::incrementOperation);
        } else {
            incrementOperation();
        }
    }

    /**
     * Moves to the next item. At the end of the list, the wave normally goes to its end check.
     * When next-product suggestion for cluster picking is on, the index is instead held at the
     * last item and that screen reopens. Example: with three items, index 2 becomes 3, which
     * equals the size.
     */
    private void incrementOperation() {
        mCurrentOperation += 1;
        if (mCurrentOperation == operationsToPick.size()) {
            if (isSuggestNextProdForCP()) {
                mCurrentOperation -= 1;
                startCurrentOperation();
            } else {
                finishWave(R.string.wave_processing_complete);
            }
        } else {
            startCurrentOperation();
        }
    }

    /**
     * Asks WarehouseService to validate the picking using the transfer settings of the current
     * mode. Both callbacks passed in lead to the same continuation.
     */
    private void performValidate(StockPicking picking, Runnable callback) {
        WHTransferSettings settings = WHTransferSettings.getInstance(
                mContext,
                type.equals(ListType.CLUSTER_PICKING) ? StockPickingZone.CLUSTER_PICKING : StockPickingZone.PICKING_WAVE);
        WarehouseService.shared().validateTransferStatus(this, picking, settings,
                () -> openNextTransfer(picking, callback), () -> openNextTransfer(picking, callback));
    }

    private void openNextTransfer(StockPicking picking, Runnable callback) {
        callback.run();
    }

    /**
     * The stop message returns to the wave detail screen and closes this one. Any other message
     * reloads the wave with fromCheck true, so processResult decides whether the wave can be
     * marked done.
     */
    private void finishWave(int messageId) {

        if (messageId == R.string.wave_processing_stoped) {
            Intent detailIntent = new Intent(this, PickingWavesDetailActivity.class);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("EXTRA_PICKING_WAVE_ID_PARAM", mWaveId);
            detailIntent.putExtra("PickingWavesDetailActivity.LIST_TYPE", type);
            startActivity(detailIntent);
            finish();
        } else {
            loadWave(true);
        }
    }

    /**
     * Marks the wave done unless it already is, then reports it and opens the list screen for the
     * current mode with NEW_TASK and CLEAR_TOP. The done call passes the wave id as its only
     * argument and parses the reply as a plain ErpBaseResponse.
     */
    private void setDoneStatus() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        JsonResponseHandler<ErpBaseResponse> handler = new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                Toast.makeText(PickingWaveProcessingActivity.this,
                        getString(R.string.wave_processing_done, mWave.getName()),
                        Toast.LENGTH_LONG).show();
                Intent listIntent = ListActivity.newInstance(
                        PickingWaveProcessingActivity.this,
                        type
                );
                listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(listIntent);
            }
        };

        if (mWave != null && mWave.getState().equals(StockPickingWaveState.DONE)) {
            Toast.makeText(PickingWaveProcessingActivity.this, getString(R.string.wave_processing_done, mWave.getName()),
                    Toast.LENGTH_LONG).show();

            Intent listIntent = ListActivity.newInstance(this, type);
            listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(listIntent);

            return;
        }
        List<Object> args = new ArrayList<>();
        args.add(mWave.getId());
        dataService.callKW(
                StockPickingWave.getModel(),
                StockPickingWave.getActionDone(),
                args,
                new HashMap<String, Object>(),
                new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
                    @Override
                    public ErpBaseResponse parseResponse(JsonReader reader) {
                        return GsonHelper.getGson().fromJson(reader, ErpBaseResponse.class);
                    }
                }, true);
    }

    /**
     * Batch mode validates finished pickings only when the wave setting asks for it and
     * next-product suggestion for cluster picking is off.
     */
    private boolean isValidateInBatch() {
        return WHTransferSettings.getInstance(this, StockPickingZone.PICKING_WAVE).isValidateInBatch()
                && !isSuggestNextProdForCP();
    }

    /**
     * Cluster mode validates when its own setting asks for it, unless next-product suggestion is
     * on and the first picking carries the cluster-picking note.
     */
    private boolean isValidateInCluster() {
        return WHTransferSettings.getInstance(this, StockPickingZone.CLUSTER_PICKING).isValidateInBatch()
                && (!WHTransferSettings.getInstance(this, StockPickingZone.CLUSTER_PICKING).isSuggestNextProductForCluster()
                    || isEmpty(mPickingsList) || !isClusterPickingWasCreated(mPickingsList.get(0)));
    }

    /**
     * Decides whether the last item is held open at the end of the list. This requires open
     * pickings, the wave-zone suggest-next setting and the cluster-picking note on the first
     * picking.
     */
    private boolean isSuggestNextProdForCP() {
        return !isEmpty(mPickingsList) &&
                WHTransferSettings.getInstance(this, StockPickingZone.PICKING_WAVE).isSuggestNextProductForCluster()
                && isClusterPickingWasCreated(mPickingsList.get(0));
    }

    /**
     * Matches the note text without regard to case, either as stored or as HTML-rendered and
     * trimmed text. Example: a note wrapped in a paragraph tag renders to the phrase plus
     * surrounding whitespace, which trim removes, so it matches.
     */
    private boolean isClusterPickingWasCreated(StockPicking batchPicking) {
        return batchPicking != null && !isEmpty(batchPicking.getNote()) &&
                ("cluster picking was created".equalsIgnoreCase(batchPicking.getNote())
                        || (!isEmpty(Html.fromHtml(batchPicking.getNote()).toString())
                              && "cluster picking was created".equalsIgnoreCase(Html.fromHtml(batchPicking.getNote()).toString().trim())));
    }
}
