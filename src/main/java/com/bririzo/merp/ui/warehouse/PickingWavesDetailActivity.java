/*
 * Loads one picking wave and shows its pending and finished operations in a tabbed pager, then
 * opens a transfer or processing screen for them. Loading is a chain of callbacks: loadWave,
 * loadPickings, processResult, loadTargetStockTypes, preparePackOperations and loadPackOperations,
 * ending in generateAdapter. Each step reads fields set by the one before it: mWave,
 * mPickingsList, mStockPickingTypesList, operationsToPick, completeOperations and
 * initialStockPickingItems. The pager adapter reads these lists back through the PagerActivity
 * methods. The reload button and returns from child screens start the chain again, either in full
 * or from the pack-operation step.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.annimon.stream.Stream;
import com.google.android.material.tabs.TabLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.PackOperationsPageAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrder;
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
import com.bririzo.merp.util.PrintHelper;
import com.bririzo.merp.util.StockPickingProcessingUtil;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.Header;

/**
 * The pager adapter calls back into this activity for its lists and flags, so the PagerActivity
 * methods below are its data source; several of them return fixed defaults.
 */
public class PickingWavesDetailActivity extends WarehouseBaseActivity implements PackOperationsPageAdapter.PagerActivity {

    /**
     * Request code for the processing screen opened by startTransfer; when that screen returns,
     * the whole wave is reloaded whatever its result code.
     */
    public static final int REQUEST_CODE_RELOAD_WAVE = 45;
    /**
     * Carries the wave id as a long; onCreate falls back to 0 when the extra is absent.
     */
    public final static String EXTRA_PICKING_WAVE_ID_PARAM = "EXTRA_PICKING_WAVE_ID_PARAM";
    public static final String EXTRA_LIST_TYPE = "PickingWavesDetailActivity.LIST_TYPE";
    /**
     * Boolean extra read into isStartWave; when true, generateAdapter opens the processing screen
     * as soon as pending operations are loaded.
     */
    public static final String EXTRA_PICKING_WAVE_START = "EXTRA_PICKING_WAVE_ID_START";

    private ViewPager mViewPager;
    /**
     * Null until the first loadWave response; loadPackOperations, generateAdapter and the menu
     * actions dereference it, so they depend on that load having finished.
     */
    private StockPickingWave mWave;
    private long mWaveId;
    private LoadingView mLoadingView;

    /**
     * Filled by loadTargetStockTypes and searched by findType when an item is opened.
     */
    private List<StockPickingType> mStockPickingTypesList;
    /**
     * Only pickings in the states accepted by processResult; this list backs findPicking,
     * getPickings and the document and reference strings.
     */
    private List<StockPicking> mPickingsList = new ArrayList<>();
    private ListType type;
    /**
     * Rebuilt on every loadPackOperations run and handed to the adapter as the same list object,
     * so the adapter sees whatever the latest load built.
     */
    private List<StockMoveAdapter.ListItem> operationsToPick;
    private List<StockMoveAdapter.ListItem> completeOperations;
    /**
     * Cleared by generateAdapter when there is nothing left to pick.
     */
    private boolean isStartWave;
    /**
     * Distinct products of the pending pack operations, kept in the order first seen;
     * getInitialStockPickingItemIds turns them into plain ids.
     */
    private List<ErpIdPair> initialStockPickingItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stock_picking);
        final Intent intent = getIntent();
        mWaveId = intent.getLongExtra(EXTRA_PICKING_WAVE_ID_PARAM, 0L);
        isStartWave = intent.getBooleanExtra(EXTRA_PICKING_WAVE_START, false);
        // A missing list type defaults to batch picking, which also selects the picking-wave
        // settings zone and the non-cluster mode in openItem.
        type = (ListType) intent.getSerializableExtra(EXTRA_LIST_TYPE);
        if (type == null) {
            type = ListType.BATCH_PICKING;
        }
        mViewPager = findViewById(R.id.pager);
        mLoadingView = findViewById(R.id.loading_view);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tabs are bound before any adapter exists; the adapter is attached later, once the data
        // has loaded, in generateAdapter.
        tabLayout.setupWithViewPager(mViewPager);
        // Retrying reruns the whole chain from the wave itself, not only the step that failed.
        mLoadingView.setOnReloadClickListener((view) -> loadWave());
        loadWave();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result from the processing screen reloads the wave, including a cancel.
        if(requestCode == REQUEST_CODE_RELOAD_WAVE) {
            loadWave();
        }

        // Request code 2 is the one openItem uses; only when the transfer screen also answers 2
        // are the operation lists reloaded, leaving the wave and pickings as they were.
        if((requestCode == 2)
                && resultCode == 2) {
            PackOperationsPageAdapter adapter = (PackOperationsPageAdapter) mViewPager.getAdapter();
            if (adapter != null) {
                // The adapter's refreshData runs only after the new lists are stored, which keeps
                // the tabs in step with the server.
                loadPackOperations(adapter::refreshData);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again so the transfers item is shown after returning.
        invalidateOptionsMenu();
    }

    /**
     * Entry point of the load chain: fetches the wave record, then continues with loadPickings on
     * success.
     */
    public void loadWave() {
        mLoadingView.startLoading();
        ErpService.getInstance().getDataService().loadFormData(
                StockPickingWave.getModel(),
                ErpId.erpIdWithData(mWaveId),
                StockPickingWave.fields(StockPickingWave.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        List<ErpRecord> result = response.getResult();
                        // The request names a single id, so the first record is taken as the wave.
                        mWave = new StockPickingWave(result.get(0));
                        loadPickings();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // Every failure path below stops the loading view with true, while the
                        // success paths further along stop it with false.
                        super.onFailure(statusCode, headers, errorResponse, e);
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        mLoadingView.stopLoading(true);
                    }
                },
                true);
    }

    /**
     * Gathers one picking-type key and one id per filtered picking; type keys are not
     * de-duplicated, so three pickings of the same type send that type's id three times.
     */
    private void loadTargetStockTypes() {
        final List<ErpId> stockPickingTypes = new ArrayList<>();
        final List<ErpId> pickingIds = new ArrayList<>();
        for(StockPicking picking : mPickingsList) {
            stockPickingTypes.add(picking.getPickingType().getKey());
            pickingIds.add(picking.getId());
        }
        // With no picking left after filtering, no types or pack operations are requested and the
        // adapter is built straight away.
        if(!ValueHelper.isEmpty(pickingIds)){
        ErpService.getInstance().getDataService().loadModelData(
                "stock.picking.type",
                stockPickingTypes,
                StockPickingType.fields(StockPickingType.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        List<ErpRecord> result = response.getResult();
                        mStockPickingTypesList = new ArrayList<>();
                        for (ErpRecord record : result) {
                            mStockPickingTypesList.add(new StockPickingType(record));
                        }
                        // Pack operations are prepared only after the types arrive, so findType
                        // has data when an item is opened.
                        preparePackOperations();
                    }

                    // This handler stops the loader without calling the base handler, unlike the
                    // ones in loadWave and loadPickings.
                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        mLoadingView.stopLoading(true);
                    }
                }, true);
        } else {
            mLoadingView.stopLoading(false);
            generateAdapter();
        }
    }

    /**
     * Runs on a worker thread and, for each picking that has no pack operations or offers a
     * check-availability action, asks the server to recompute its pack operations before the list
     * is loaded.
     */
    private void preparePackOperations() {
        new Thread(() -> {
            for (ErpRecord record : mPickingsList) {
                StockPicking t = new StockPicking(record);
                if (!t.packOperationExist() || t.isShowCheckAvailibility()) {
                    WarehouseService.shared().recomputePackOperations(t.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                        @Override
                        public void onSuccess(ErpBaseResponse response) {
                            // Updates the shared picking record so later reads of it see pack
                            // operations as present.
                            record.put("pack_operation_exist", true);
                        }
                    }, false, false);
                }
                Log.d("mERP", "PackOperations: " + t.getPackOperations());
            }
            // Back on the UI thread, because loadPackOperations touches the loading view and the
            // adapter reads these fields.
            runOnUiThread(() -> loadPackOperations(this::generateAdapter));
        }).start();
    }

    public StockPickingWave getWave() {
        return mWave;
    }

    /**
     * Builds operationsToPick, completeOperations and initialStockPickingItems by one of two
     * routes, then runs onSuccess; the caller passes generateAdapter on the first load and the
     * adapter's refresh afterwards.
     */
    private void loadPackOperations(Runnable onSuccess) {
        // Matches pack operations whose picking belongs to this wave through the picking's batch
        // field.
        Object[] domain = OEDomain.create(OEDomain.eq("picking_id." + StockPicking.getBatchField(), mWave.getId()));
        ErpDataService erpDataService = ErpService.getInstance().getDataService();
        // The outgoing-records route is used only on a V13 server, for a wave with the new routing
        // module and a non-empty operations-to-pick list; every other case takes the search route
        // below.
        if (mWave != null && mWave.getOperationsToPick() != null && !mWave.getOperationsToPick().isEmpty() &&
                ErpService.getInstance().isV13() && mWave.isNewRoutingModule()) {
            erpDataService.getOutgoingRecords(mWave.getId(), true, new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    List<ErpRecord> records = response.getResult();
                    operationsToPick = new ArrayList<>();
                    initialStockPickingItems = new ArrayList<>();

                    for (ErpRecord erpRecord : records) {
                        // The response mixes package levels and pack operations, told apart by the
                        // _type value; only undone levels and unprocessed operations count as
                        // pending.
                        if ("stock.package_level".equals(erpRecord.getStringValue("_type"))){
                            StockPackageLevel stockPackageLevel = new StockPackageLevel(erpRecord);
                            if (!stockPackageLevel.isDone()){
                                operationsToPick.add(new StockMoveAdapter.ListItem(stockPackageLevel));
                            }
                        } else {
                            PackOperation packOperation = new PackOperation(erpRecord);
                            if (!packOperation.isProcessed()){
                                operationsToPick.add(new StockMoveAdapter.ListItem(packOperation));
                            }
                        }
                    }
                    // Package-level items have no pack operation and add no product; for example,
                    // pending lines for products A, B and A give the list [A, B].
                    for (int i = 0; i < operationsToPick.size(); i++) {
                        if (operationsToPick.get(i).getPackOperation() != null &&
                                !initialStockPickingItems.contains(operationsToPick.get(i).getPackOperation().getProduct())) {
                            initialStockPickingItems.add(operationsToPick.get(i).getPackOperation().getProduct());
                        }
                    }
                    mLoadingView.stopLoading(false);
                    // This route then fetches finished operations and package levels before
                    // onSuccess runs.
                    loadCompleteOperation(onSuccess);
                }
            });
        } else {
            // Sorted by location so the pending list follows location order.
            ErpPageController controller = new ErpPageController(0, 0, "location_id ASC");
            erpDataService.loadSearchData(PackOperation.getModel(), PackOperation.fields(
                    PackOperation.getFields()), null, controller, domain, new JsonResponseHandler<ErpDataResponse>() {
                @Override
                public void onSuccess(ErpDataResponse response) {
                    List<PackOperation> operations = ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                    // processData fills all three lists before the loader stops and the callback
                    // reads them.
                    processData(operations);
                    mLoadingView.stopLoading(false);
                    onSuccess.run();
                }
            }, true);
        }
    }

    /**
     * Loads operations of this wave with a done quantity above zero; these become the finished tab
     * on the new-routing route.
     */
    private void loadCompleteOperation(Runnable action) {
        Object[] domain = {
                OEDomain.eq("picking_id." + StockPicking.getBatchField(), mWave.getId()),
                OEDomain.gt("qty_done", 0)
        };
        ErpService.getInstance().getDataService().loadData(
                PackOperation.getModel(),
                PackOperation.fields(PackOperation.getFields()),
                null,
                domain,
                ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse erpDataResponse) {
                        List<PackOperation> operations = ValueHelper.convertRecords(erpDataResponse.getResult().getRecords(), PackOperation.converter());
                        processOperationComplete(operations, action);
                    }
                }
        );
    }

    /**
     * Keeps only finished operations outside any package level, because package levels are added
     * as whole items by loadPackageLevelList.
     */
    private void processOperationComplete(List<PackOperation> operations, Runnable runnable) {
        completeOperations = new ArrayList<>();
        for (PackOperation packOperation : operations) {
            if (packOperation.getPackageLevel() == null && packOperation.getDoneQTY() > 0) {
                completeOperations.add(new StockMoveAdapter.ListItem(packOperation));
            }
        }

        // Passes true because pending package levels already came from the outgoing records and
        // must not be added to operationsToPick twice.
        loadPackageLevelList(true, runnable);
    }

    /**
     * Adds the wave's package levels to the lists: done levels always go to completeOperations,
     * undone ones go to operationsToPick only when forComplete is false; expects both lists to
     * exist already.
     */
    private void loadPackageLevelList(boolean forComplete, Runnable action) {

        ErpDataService erpDataService = ErpService.getInstance().getDataService();
        JsonResponseHandler jsonResponseHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse erpDataResponse) {

                List<StockPackageLevel> stockPackageLevels = ValueHelper.convertRecords(erpDataResponse.getResult().getRecords(),
                        StockPackageLevel::new);

                for (StockPackageLevel stockPackageLevel : stockPackageLevels) {
                    if (stockPackageLevel.isDone()) {
                        completeOperations.add(new StockMoveAdapter.ListItem(stockPackageLevel));
                    } else if (!forComplete) {
                        operationsToPick.add(new StockMoveAdapter.ListItem(stockPackageLevel));
                    }
                }

                // Stops the loader through its no-argument form before handing control to the
                // callback.
                mLoadingView.stopLoading();

                action.run();
            }
        };


        // Same wave filter as the pack-operation queries, applied here to package levels.
        Object[] objects = {
                OEDomain.eq("picking_id." + StockPicking.getBatchField(), mWave.getId())
        };
        erpDataService.loadSearchData(StockPackageLevel.getModel(),
                StockPackageLevel.fields(StockPackageLevel.getFields()), null, objects, jsonResponseHandler, true
        );
    }

    /**
     * Splits operations by server version. On V11 and above a line with a done quantity goes to
     * the finished list and, if not yet processed, also stays pending; a line with quantity 0 is
     * pending. For example, an unprocessed line with 3 done appears in both tabs. Older servers
     * use the processed flag alone.
     */
    private void processData(List<PackOperation> operations) {
        operationsToPick = new ArrayList<>();
        completeOperations = new ArrayList<>();
        initialStockPickingItems = new ArrayList<>();
        for (PackOperation operation : operations) {
            if (ErpService.getInstance().isV11AndHigher()) {
                if (operation.getDoneQTY() > 0) {
                    if (!operation.isProcessed()) {
                        operationsToPick.add(new StockMoveAdapter.ListItem(operation));
                    }
                    completeOperations.add(new StockMoveAdapter.ListItem(operation));
                } else {
                    operationsToPick.add(new StockMoveAdapter.ListItem(operation));
                }
            } else {
                if (!operation.isProcessed()) {
                    operationsToPick.add(new StockMoveAdapter.ListItem(operation));
                } else {
                    completeOperations.add(new StockMoveAdapter.ListItem(operation));
                }
            }
        }
        // Products are collected before the V11 grouping below, so they reflect the ungrouped
        // lines.
        for (int i = 0; i < operationsToPick.size(); i++) {
            if (!initialStockPickingItems.contains(operationsToPick.get(i).getPackOperation().getProduct())) {
                initialStockPickingItems.add(operationsToPick.get(i).getPackOperation().getProduct());
            }
        }
        if (ErpService.getInstance().isV11AndHigher()) {

            // On V11 and above, pending lines are merged by the shared utility; the grouped items
            // can carry several operation ids, which openItem later passes on.
            operationsToPick = StockPickingProcessingUtil.groupForOdoo11(operationsToPick, null);
        }
    }

    @Override
    public String getDocumentsString() {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < getPickings().size(); i++) {
            if(!ValueHelper.isEmpty(getPickings().get(i).getSourceDocument())) {
                result.append(getPickings().get(i).getSourceDocument());
                if (i < (getPickings().size() - 1)) {
                    result.append(",");
                }
            }
        }
        return result.toString().replaceAll(",", "\n");
    }

    @Override
    public String getReferencesString() {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < getPickings().size(); i++) {
            if(ErpService.getInstance().isV10()) {
                result.append(getPickings().get(i).getReference());
            } else {
                result.append(getPickings().get(i).getDisplayName());
            }
            if (i < (getPickings().size() - 1)) {
                result.append(",");
            }
        }
        return result.toString().replaceAll(",", "\n");
    }

    @Override
    public StockPicking getPicking(ErpId key) {
        return findPicking(key);
    }

    /**
     * Requests the pickings listed on the wave and passes them to processResult for state
     * filtering.
     */
    private void loadPickings() {

        ErpService.getInstance().getDataService().loadModelData(
                "stock.picking",
                mWave.getFieldPickings(),
                StockPicking.fields(StockPicking.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        processResult(response.getResult());
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        mLoadingView.stopLoading(true);
                    }

                }, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.print_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.warehouse_settings_menu:
                openSettingsDialog();
                return true;
            case R.id.menu_transfers:
                transferToPickingsScreen();
                return true;
            case R.id.menu_print:
                new PrintHelper(this).choosePrintDialogBatch(mWave);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuTransfer = menu.findItem(R.id.menu_transfers);

        if (menuTransfer != null) {
            menuTransfer.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void openSettingsDialog() {
        if (ListType.CLUSTER_PICKING.equals(type)) {
            startActivity(WarehouseSettingsActivity.newInstance(this, StockPickingZone.CLUSTER_PICKING));
        } else {
            startActivity(WarehouseSettingsActivity.newInstance(this, StockPickingZone.PICKING_WAVE));
        }

    }

    @Override
    public void onBackPressed() {
        if (mWave != null) {
            Toast.makeText(this, getString(R.string.you_have_left_the_batch_picking, mWave.getName()), Toast.LENGTH_SHORT).show();
        }
        super.onBackPressed();
    }

    /**
     * Copies the wave's picking ids into a new list for the transfers screen; a wave with none
     * shows a message instead.
     */
    private void transferToPickingsScreen() {
        ArrayList<ErpId> ids = new ArrayList<>(mWave.getFieldPickings());
        if (ids.size() > 0) {
            startActivity(ListActivity.newInstance(this, ListType.BATCH_TRANSFERS, ids));
        } else {
            Toast.makeText(mContext, R.string.no_transfers_title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps a picking only when its state is assigned, partially available, done, draft or
     * confirmed; any other state drops it from every list and lookup here.
     */
    private void processResult(List<ErpRecord> records) {
        mPickingsList = new ArrayList<>();
        for (ErpRecord record : records) {
            StockPicking pickingType = new StockPicking(record);
            String state = pickingType.getState().getValue();
            if (state.equals(StockPickingState.ASSIGNED.getValue()) || state.equals(StockPickingState.PARTIALLY_AVAILABLE.getValue())
                    || state.equals(StockPickingState.DONE.getValue()) || state.equals(StockPickingState.DRAFT.getValue())
                    || state.equals(StockPickingState.CONFIRMED.getValue())) {
                mPickingsList.add(pickingType);
            }
        }
        loadTargetStockTypes();
    }

    /**
     * Linear search where the last match wins; returns null when no type has this id.
     */
    private StockPickingType findType(ErpId typeId) {
        StockPickingType curType = null;
        for (StockPickingType type : mStockPickingTypesList) {
            if (type.getId().equals(typeId)) {
                curType = type;
            }
        }
        return curType;
    }

    /**
     * Same search over the filtered pickings, so a picking dropped by processResult is reported as
     * not found.
     */
    private StockPicking findPicking(ErpId pickingId) {
        StockPicking curPicking = null;
        for(StockPicking picking : mPickingsList) {
            if(picking.getId().equals(pickingId)) {
                curPicking = picking;
            }
        }
        return curPicking;
    }

    // Implementation of PagerActivity
    @Override
    public List<StockMoveAdapter.ListItem> getOperationsToPick() {
        return operationsToPick;
    }

    @Override
    public List<StockMoveAdapter.ListItem> getDoneOperations() {
        return completeOperations;
    }

    @Override
    public List<ErpId> getInitialStockPickingItemIds() {
        return !ValueHelper.isEmpty(initialStockPickingItems) ?
                Stream.of(initialStockPickingItems).map(ErpIdPair::getKey).toList() : null;
    }

    @Override
    public boolean isEnabledSignDelivery() {
        return false;
    }

    @Override
    public boolean isEnableOverFlow() {
        return false;
    }

    @Override
    public int getProductSku() {
        return 0;
    }

    @Override
    public float getProductItems() {
        return 0;
    }

    @Override
    public PurchaseOrder getPO() {
        return null;
    }

    @Override
    public StockPickingType getPickingType() {
        return null;
    }

    @Override
    public void setPicking(StockPicking picking) {

    }

    @Override
    public void cancelValidate() {

    }

    @Override
    public void askToUploadInvoice(Runnable validate) {

    }

    @Override
    public Warehouse getWarehouse() {
        return null;
    }

    public List<StockPicking> getPickings() {
        return mPickingsList;
    }

    @Override
    public void openItem(PackOperation packOperation, StockPackageLevel packageLevel) {
        ErpId pickingId = packOperation == null ?
                packageLevel.getPicking().getKey() : packOperation.getPicking().getKey();
        StockPicking picking = findPicking(pickingId);
        // An item whose picking was filtered out or is unknown stops here with a message.
        if(picking == null){
            Toast.makeText(this, R.string.toast_not_fount_transfer, Toast.LENGTH_SHORT).show();
            return;
        }
        StockPickingType type = findType(picking.getPickingType().getKey());
        boolean isClusterPicking = ListType.CLUSTER_PICKING.equals(this.type);
        Intent intent;
        if (ErpService.getInstance().isV11AndHigher() && packOperation != null
                && packOperation.getPackOperationIdsOdoo11() != null && packOperation.getPackOperationIdsOdoo11().length > 0) {
            intent = WarehouseTransferActivity.newInstance11(this, type, picking, packOperation.getPackOperationIdsOdoo11(), false, true, isClusterPicking, getInitialStockPickingItemIds());
        } else if (ErpService.getInstance().isV11AndHigher() && packageLevel != null) {
            intent = WarehouseTransferActivity.newInstance11(this, type, picking, packageLevel, false, true, isClusterPicking, getInitialStockPickingItemIds());
        } else {
            intent = WarehouseTransferActivity.newInstance(this, type, picking, packOperation.getId(), false, true, isClusterPicking, getInitialStockPickingItemIds());
        }
        // Request code 2 must stay in step with the check in onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    public void openPackage(StockPackageLevel packageLevel) {

    }

    /**
     * Creates the adapter once and refreshes it on later loads, sets the wave name as title and
     * may open processing straight away.
     */
    private void generateAdapter() {
        if(mViewPager.getAdapter() == null) {
            // The done flag comes from the wave state at the time the adapter is first created.
            mViewPager.setAdapter(new PackOperationsPageAdapter(mContext, false,
                    mWave.getState().equals(StockPickingWaveState.DONE), getSupportFragmentManager(), mWave, this, type));
        }

        ((PackOperationsPageAdapter) mViewPager.getAdapter()).refreshData();
        getToolBar().setTitle(mWave.getPickingWaveName());
        // The flag stays set after a start, so every later reload that still finds pending
        // operations opens the processing screen again; it is cleared once nothing is pending.
        if (isStartWave && !ValueHelper.isEmpty(getOperationsToPick())) {
            startTransfer();
        } else {
            isStartWave = false;
        }
        invalidateOptionsMenu();
    }

    @Override
    public void startTransfer() {
        Intent jumpToStockPicking = new Intent(this , PickingWaveProcessingActivity.class);
        jumpToStockPicking.putExtra(PickingWavesDetailActivity.EXTRA_PICKING_WAVE_ID_PARAM, mWaveId);
        jumpToStockPicking.putExtra("EXTRA_STOCK_PICKING_ITEMS",(Serializable) getInitialStockPickingItemIds());
        jumpToStockPicking.putExtra("PickingWaveProcessingActivity.EXTRA_LIST_TYPE", type);
        // Pending and finished items are joined; package-level items yield null here.
        List<PackOperation> packOperations = Stream.concat(Stream.of(operationsToPick), Stream.of(completeOperations))
                .map(StockMoveAdapter.ListItem::getPackOperation)
                .toList();
        // The repeated-products flag is sent only when every item carries a pack operation. It is
        // true when some product appears in more than one picking; for example, product P in
        // pickings X and Y gives true.
        if(Stream.of(packOperations).allMatch(Objects::nonNull)) {
            jumpToStockPicking.putExtra("EXTRA_IS_IN_REPEATED_PRODUCTS",
                    Stream.of(packOperations).groupBy(PackOperation::getProduct)
                            .anyMatch(entry ->
                                    Stream.of(entry.getValue()).distinctBy(PackOperation::getPicking).toList().size() > 1));
        }
        startActivityForResult(jumpToStockPicking, REQUEST_CODE_RELOAD_WAVE);
    }
}
