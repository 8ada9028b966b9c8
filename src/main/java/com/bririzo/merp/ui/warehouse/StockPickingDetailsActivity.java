/*
 * Loads one picking through a chain of callbacks in which each step starts the next: loadPicking,
 * loadPickingType, loadWarehouse, loadPackOperations, loadPackageLevels on V12 and higher,
 * loadCustomer, loadPurchaseOrder and finally generateAdapter. A failure in the early steps leaves
 * the loading view in its error state, and its reload button restarts the chain. A missing
 * customer or purchase order only leaves that field null. The page adapter reads the loaded fields
 * back through the PagerActivity methods and opens lines through openItem. The transfer screen
 * reports back to onActivityResult, which either reloads, or reloads and then opens the next line.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.annimon.stream.Stream;
import com.google.android.material.tabs.TabLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.PackOperationsPageAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrder;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.StockPickingProcessingUtil;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Details of one picking: the details page and the to-do and done operation pages. The picking,
 * its warehouse, operations, customer and purchase order are loaded in that order, and every
 * return from the transfer screen reloads them.
 */
public class StockPickingDetailsActivity extends WarehouseBaseActivity implements PackOperationsPageAdapter.PagerActivity {

    private static final String EXTRA_PICKING_TYPE = "StockPickingDetailsActivity.EXTRA_PICKING_TYPE";
    private static final String EXTRA_PICKING_ID = "StockPickingDetailsActivity.EXTRA_PICKING_ID";
    /**
     * Read once in onCreate and handed to the adapter only when the adapter is first built.
     */
    private static final String EXTRA_START_TRANSFER = "StockPickingDetailsActivity.EXTRA_START_TRANSFER";

    /**
     * The request code the transfer screen is opened with, here and in StockPickingDetailsFragment.
     */
    private static final int REQUEST_CODE_TRANSFER = 2;

    private ViewPager mViewPager;
    private LoadingView mLoadingView;

    /**
     * Fixed for the activity's life; every request in the chain is keyed on it.
     */
    private ErpId mPickingId;
    private StockPicking mPicking;
    /**
     * Comes from the intent when the caller has it; otherwise loadPickingType fills it from the
     * picking.
     */
    private StockPickingType mPickingType;
    private Warehouse mWarehouse;
    /**
     * Left null when the picking has no partner or the partner request fails.
     */
    private Customer mCustomer;
    private PurchaseOrder mPurchaseOrder;
    private boolean isStartTransfer;
    /**
     * Null until the first load of lines; each load of lines starts both lists afresh, and package
     * levels are then appended to them.
     */
    private List<StockMoveAdapter.ListItem> operationsToPick;
    /**
     * Holds done lines and done package levels; on V11 and higher a partly done line is in this
     * list and in the to-do list.
     */
    private List<StockMoveAdapter.ListItem> completeOperations;
    /**
     * Set while a reload runs for a suggestion; the suggestion is made once the reload is done.
     */
    private Intent pendingSuggestion;

    /**
     * isStartTransfer opens the transfer of the first operation as soon as the picking is shown,
     * as a scan or a tap on the list does; the details action passes false.
     */
    public static Intent newInstance(Context context, StockPickingType pickingType, ErpId pickingId, boolean isStartTransfer) {
        Intent intent = new Intent(context, StockPickingDetailsActivity.class);
        intent.putExtra(EXTRA_PICKING_TYPE, pickingType);
        intent.putExtra(EXTRA_PICKING_ID, pickingId);
        intent.putExtra(EXTRA_START_TRANSFER, isStartTransfer);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_picking);

        // The type extra may be null. In that case setmStockType first gets null and is called
        // again once loadPickingType has the type.
        mPickingType = (StockPickingType) getIntent().getSerializableExtra(EXTRA_PICKING_TYPE);
        mPickingId = (ErpId) getIntent().getSerializableExtra(EXTRA_PICKING_ID);
        isStartTransfer = getIntent().getBooleanExtra(EXTRA_START_TRANSFER, false);
        setmStockType(mPickingType);

        mViewPager = findViewById(R.id.pager);
        mLoadingView = findViewById(R.id.loading_view);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // The reload button reruns the whole chain, starting from the picking record.
        mLoadingView.setOnReloadClickListener(view -> loadPicking());
        loadPicking();
    }

    /**
     * Plain reload without a progress dialog, used by the reload button, onActivityResult and
     * cancelValidate.
     */
    public void loadPicking() {
        loadPicking(null);
    }

    /**
     * Step one of the load chain. The given progress dialog, if any, is closed once the picking
     * record has come back.
     */
    public void loadPicking(ProgressDialog dialog) {
        // The loading view stays in its loading state until generateAdapter stops it or a step
        // fails.
        mLoadingView.startLoading();
        ErpService.getInstance().getDataService().loadModelData("stock.picking", Collections.singleton(mPickingId),
                StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // Only the first record is used, since the request asks for the single
                        // picking id.
                        mPicking = new StockPicking(response.getResult().get(0));
                        loadPickingType();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFinish() {
                        // The given dialog is closed here, when the picking request ends, while
                        // the later steps of the chain may still be running.
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Reserves the picking again before reloading it, so that a line whose done quantity was reset
     * gets its reservation back.
     */
    public void reloadWithCheckAvailability() {
        // The reload is started from onSuccess only.
        WarehouseService.shared().recomputePackOperations(mPickingId, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                loadPicking();
            }
        });
    }

    private void loadPickingType() {
        // A type passed in the intent saves a request; it is used as given, without being compared
        // to the picking's own type.
        if (mPickingType != null) {
            loadWarehouse();
            return;
        }
        ErpService.getInstance().getDataService().loadModelData("stock.picking.type",
                Collections.singleton(mPicking.getPickingType().getKey()),
                StockPickingType.fields(StockPickingType.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        mPickingType = new StockPickingType(response.getResult().get(0));
                        setmStockType(mPickingType);
                        loadWarehouse();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mLoadingView.stopLoading(true);
                    }
                });
    }

    private void loadWarehouse() {
        // Needs mPickingType, which is why the type step always runs first.
        WarehouseService.shared().loadWarehouse(mPickingType.getWarehouse().getKey(), new WarehouseService.WarehouseLoadListener() {
            @Override
            public void warehouseLoaded(Warehouse warehouse) {
                mWarehouse = warehouse;
                loadPackOperations();
            }

            @Override
            public void fail() {
                mLoadingView.stopLoading(true);
            }
        }, true);
    }

    /**
     * Sorts the lines as the batch details do: on V11 and higher a partly done line is listed on
     * both pages, and the lines to pick are grouped.
     */
    private void loadPackOperations() {
        // Lines are found by a search on picking_id and sorted by location.
        Object[] domain = OEDomain.create(OEDomain.eq("picking_id", mPickingId));
        ErpService.getInstance().getDataService().loadSearchData(PackOperation.getModel(),
                PackOperation.fields(PackOperation.getFields()), null, new ErpPageController(0, 0, "location_id ASC"),
                domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<PackOperation> operations = ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                        operationsToPick = new ArrayList<>();
                        completeOperations = new ArrayList<>();
                        // On V11 and higher, a line with 3 of 5 done and not processed goes to
                        // both pages, a processed line with 5 done goes only to the done page, and
                        // a line with nothing done goes only to the to-do page. Before V11, the
                        // processed flag alone picks the page.
                        for (PackOperation operation : operations) {
                            if (ErpService.getInstance().isV11AndHigher()) {
                                // Such lines are shown through their package level instead, which
                                // loadPackageLevels adds on V12 and higher.
                                if (operation.getPackageLevel() != null) {
                                    continue;
                                }
                                if (operation.getDoneQTY() > 0) {
                                    completeOperations.add(new StockMoveAdapter.ListItem(operation));
                                }
                                if (!operation.isProcessed()) {
                                    operationsToPick.add(new StockMoveAdapter.ListItem(operation));
                                }
                            } else if (operation.isProcessed()) {
                                completeOperations.add(new StockMoveAdapter.ListItem(operation));
                            } else {
                                operationsToPick.add(new StockMoveAdapter.ListItem(operation));
                            }
                        }
                        if (ErpService.getInstance().isV11AndHigher()) {
                            // Only the to-do list is grouped; the done list keeps one item per
                            // line.
                            operationsToPick = StockPickingProcessingUtil.groupForOdoo11(operationsToPick, null);
                        }
                        // Package levels are loaded only on V12 and higher, so other versions go
                        // straight to the customer.
                        if (ErpService.getInstance().isV12AndHigher()) {
                            loadPackageLevels();
                        } else {
                            loadCustomer();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mLoadingView.stopLoading(true);
                    }
                }, true);
    }

    /**
     * Entire packages are shown as one item on the page that matches their state.
     */
    private void loadPackageLevels() {
        Object[] domain = OEDomain.create(OEDomain.eq("picking_id", mPickingId));
        ErpService.getInstance().getDataService().loadSearchData(StockPackageLevel.getModel(),
                StockPackageLevel.fields(StockPackageLevel.getFields()), null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // Levels are appended after the lines, so on each page packages come after
                        // the single lines; a level is either done or to do, never both.
                        for (StockPackageLevel packageLevel : ValueHelper.convertRecords(response.getResult().getRecords(), StockPackageLevel::new)) {
                            if (packageLevel.isDone()) {
                                completeOperations.add(new StockMoveAdapter.ListItem(packageLevel));
                            } else {
                                operationsToPick.add(new StockMoveAdapter.ListItem(packageLevel));
                            }
                        }
                        loadCustomer();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mLoadingView.stopLoading(true);
                    }
                }, true);
    }

    private void loadCustomer() {
        if (mPicking.getPartner() == null) {
            mCustomer = null;
            loadPurchaseOrder();
            return;
        }
        ErpService.getInstance().getDataService().loadModelData(Customer.MODEL,
                Collections.singleton(mPicking.getPartner().getKey()),
                Customer.fields(Customer.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // An empty result gives a null customer rather than an error.
                        mCustomer = ValueHelper.isEmpty(response.getResult()) ? null : new Customer(response.getResult().get(0));
                        loadPurchaseOrder();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // A failed customer request does not stop the chain; the pages are built
                        // without a customer.
                        mCustomer = null;
                        loadPurchaseOrder();
                    }
                }, true);
    }

    private void loadPurchaseOrder() {
        if (mPicking.getPurchaseOrder() == null) {
            mPurchaseOrder = null;
            generateAdapter();
            return;
        }
        ErpService.getInstance().getDataService().loadModelData("purchase.order",
                Collections.singleton(mPicking.getPurchaseOrder().getKey()),
                PurchaseOrder.fields(PurchaseOrder.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        mPurchaseOrder = ValueHelper.isEmpty(response.getResult()) ? null : new PurchaseOrder(response.getResult().get(0));
                        generateAdapter();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // As with the customer, a failed purchase order request still lets the
                        // pages be built.
                        mPurchaseOrder = null;
                        generateAdapter();
                    }
                }, true);
    }

    /**
     * The adapter is built once; later loads refresh its pages. Only the first build may start the
     * transfer by itself.
     */
    private void generateAdapter() {
        mLoadingView.stopLoading();
        setTitle(mPicking.getReference());
        // isStartTransfer and the picking's done state are passed only at this first build;
        // refreshData does not receive them, so a reload cannot start a transfer again.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(new PackOperationsPageAdapter(mContext, isStartTransfer, mPicking.isDone(),
                    getSupportFragmentManager(), null, this, null));
        } else {
            ((PackOperationsPageAdapter) mViewPager.getAdapter()).refreshData();
        }
        // Makes the options menu be prepared again against the picking just loaded.
        invalidateOptionsMenu();
        if (pendingSuggestion != null) {
            Intent data = pendingSuggestion;
            // Cleared before the call, so the suggestion runs once and a later reload does not
            // repeat it.
            pendingSuggestion = null;
            suggestNextProduct(data, false);
        }
    }

    public boolean getSuggestNextProduct() {
        // Reads the settings for this warehouse and picking type, so it depends on the chain
        // having loaded mWarehouse.
        return WHTransferSettings.getInstance(this, mWarehouse, mPickingType).isSuggestNextProduct();
    }

    /**
     * Opens the next line to pick. The line the transfer screen returned under EXTRA_PACK_ID was
     * skipped and is passed over, unless it was split and still has quantity to pick. With nothing
     * left to pick, the picking is validated. With reload set, the picking is loaded first.
     */
    public void suggestNextProduct(Intent data, boolean reload) {
        if (reload) {
            // The result is held until generateAdapter runs, so the next line is picked from
            // freshly loaded lists.
            pendingSuggestion = data;
            loadPicking();
            return;
        }
        if (ValueHelper.isEmpty(operationsToPick)) {
            // With nothing left to pick, the picking is validated instead; before the adapter
            // exists, nothing happens.
            if (mViewPager.getAdapter() != null) {
                ((PackOperationsPageAdapter) mViewPager.getAdapter()).validateTransfer();
            }
            return;
        }
        ErpId returnedId = (ErpId) data.getSerializableExtra("WarehouseTransferFragment.EXTRA_PACK_ID");
        boolean needSplit = data.getBooleanExtra("WarehouseTransferFragment.EXTRA_NEED_SPLIT", false);
        int next = 0;
        for (int i = 0; i < operationsToPick.size(); i++) {
            PackOperation operation = operationsToPick.get(i).getPackOperation();
            // Items without a line are never matched; when no item matches, next stays 0 and the
            // first item opens.
            if (operation != null && returnedId != null && returnedId.equals(operation.getId())) {
                // Example with lines A, B and C: returning B opens C, returning C wraps round to
                // A, and returning B with a split opens B again.
                next = needSplit ? i : (i + 1) % operationsToPick.size();
                break;
            }
        }
        StockMoveAdapter.ListItem item = operationsToPick.get(next);
        openItem(item.getPackOperation(), item.getPackageLevel());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TRANSFER) {
            // Result 2 is a finished or skipped line; any other return only reloads the picking.
            if (resultCode == 2 && data != null && getSuggestNextProduct()) {
                // A reload is asked for because the lists changed with the transfer that just
                // ended.
                suggestNextProduct(data, true);
            } else {
                loadPicking();
            }
        }
    }

    // Implementation of PagerActivity
    @Override
    public void startTransfer() {
        // The transfer starts with the products of the lines still to pick.
        WarehouseService.startTransfer(this, mPickingType, mPicking, getInitialStockPickingItemIds());
    }

    /**
     * Total quantity of the lines still to pick.
     */
    @Override
    public float getProductItems() {
        // Package levels are left out because only lines carry a quantity; for example, lines of 2
        // and 3.5 give 5.5.
        float items = 0;
        for (StockMoveAdapter.ListItem item : getOperationsWithLines()) {
            items += item.getPackOperation().getProductQTY();
        }
        return items;
    }

    /**
     * Number of distinct products among the lines still to pick.
     */
    @Override
    public int getProductSku() {
        // Products are compared by each line's product value, so two lines of the same product
        // count once.
        return Stream.of(getOperationsWithLines()).map(item -> item.getPackOperation().getProduct()).distinct().toList().size();
    }

    /**
     * Before the first load this is an empty list, so both counters read zero.
     */
    private List<StockMoveAdapter.ListItem> getOperationsWithLines() {
        return operationsToPick == null ? new ArrayList<>() : Stream.of(operationsToPick).filter(item -> item.getPackOperation() != null).toList();
    }

    @Override
    public PurchaseOrder getPO() {
        // Null when the picking has no purchase order or its request failed.
        return mPurchaseOrder;
    }

    @Override
    public Warehouse getWarehouse() {
        return mWarehouse;
    }

    @Override
    public StockPickingType getPickingType() {
        return mPickingType;
    }

    /**
     * There is only this picking, whatever id is asked for.
     */
    @Override
    public StockPicking getPicking(ErpId id) {
        return mPicking;
    }

    @Override
    public void setPicking(StockPicking picking) {
        // Replaces the picking the pages read; the lists of lines stay as they are until the next
        // load.
        mPicking = picking;
    }

    @Override
    public void askToUploadInvoice(Runnable operateAction) {
        // There is no prompt here: the action runs at once.
        operateAction.run();
    }

    /**
     * Each product once, in the order of the lines still to pick; null when there is none.
     */
    @Override
    public List<ErpId> getInitialStockPickingItemIds() {
        // Lines without a product are dropped before the keys are taken.
        List<ErpId> ids = Stream.of(getOperationsWithLines())
                .map(item -> item.getPackOperation().getProduct())
                .withoutNulls()
                .map(ErpIdPair::getKey)
                .distinct()
                .toList();
        return ids.isEmpty() ? null : ids;
    }

    @Override
    public String getDocumentsString() {
        // Empty strings stand for a picking that is not loaded yet.
        return mPicking != null ? mPicking.getSourceDocument() : "";
    }

    @Override
    public String getReferencesString() {
        return mPicking != null ? mPicking.getReference() : "";
    }

    /**
     * A refused validation reloads the picking, so the pages show what the server kept.
     */
    @Override
    public void cancelValidate() {
        loadPicking();
    }

    /**
     * The same builders as StockPickingDetailsFragment.startTransfer: grouped lines on V11 and
     * higher, then a package level, then a single line.
     */
    @Override
    public void openItem(PackOperation operation, StockPackageLevel packageLevel) {
        Intent intent = null;
        // A grouped line opens all of its line ids together, and the ids of the done lines are
        // passed along with them.
        if (ErpService.getInstance().isV11AndHigher() && operation != null && operation.getPackOperationIdsOdoo11() != null
                && operation.getPackOperationIdsOdoo11().length > 0) {
            intent = WarehouseTransferActivity.newInstance11(this, mPickingType, mPicking, operation.getPackOperationIdsOdoo11(),
                    WarehouseService.shared().getCompletePackOperationIds(completeOperations), false, getInitialStockPickingItemIds());
        } else if (ErpService.getInstance().isV11AndHigher() && packageLevel != null) {
            intent = WarehouseTransferActivity.newInstance11(this, mPickingType, mPicking, packageLevel, false, false, false, getInitialStockPickingItemIds());
        } else if (operation != null) {
            intent = WarehouseTransferActivity.newInstance(this, mPickingType, mPicking, operation.getId(), false, getInitialStockPickingItemIds());
        }
        // A canceled or done picking opens no transfer, whichever branch built the intent; neither
        // does an item that matched no branch.
        if (intent != null && !mPicking.isCanceled() && !mPicking.isDone()) {
            // The result comes back to onActivityResult under this request code.
            startActivityForResult(intent, REQUEST_CODE_TRANSFER);
        }
    }

    @Override
    public List<StockMoveAdapter.ListItem> getOperationsToPick() {
        // Returns the list itself, not a copy; the next load of lines assigns a new list.
        return operationsToPick;
    }

    @Override
    public List<StockMoveAdapter.ListItem> getDoneOperations() {
        return completeOperations;
    }

    @Override
    public void openPackage(StockPackageLevel packageLevel) {
        // With no line given, only the package branch of openItem can apply, and only on V11 and
        // higher.
        openItem(null, packageLevel);
    }

    @Override
    public boolean isEnableOverFlow() {
        // Read per warehouse and picking type, like getSuggestNextProduct.
        return WHTransferSettings.getInstance(this, mWarehouse, mPickingType).isEnableOverFlow();
    }

    /**
     * Deliveries can be signed for.
     */
    @Override
    public boolean isEnabledSignDelivery() {
        // False while the picking type is still unknown.
        return mPickingType != null && StockPickingCode.OUTGOING.equals(mPickingType.getPickingTypeCode());
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    /**
     * The account is the company the customer belongs to.
     */
    public String getAccount() {
        return mCustomer != null && mCustomer.getCompany() != null ? mCustomer.getCompany().getValue() : null;
    }
}
