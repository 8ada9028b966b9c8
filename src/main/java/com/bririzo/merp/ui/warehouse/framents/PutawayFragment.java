/*
 * Shows the pending putaway lines of a warehouse and lets the user set each line's destination
 * location by scanning or picking one, then writes the change back to the ERP server. Loading runs
 * as a chain. loadInputLocation picks a warehouse, applyWarehouse stores it,
 * searchPickingByLocation finds assigned pickings, and searchPackOperation loads their lines and
 * hands them to a fresh adapter. A product scan focuses a line, and a location scan or pick goes
 * through updateLocationInPackOperation and updateStockMoveLine. From there
 * checkingProcessedTransfer validates the picking once all its lines are done, and the list is
 * then reloaded. The warehouse, stockPickings, packingItems and lineRecyclerAdapter fields are
 * shared state, and scans need a completed load first.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.PutawayActivity;
import com.bririzo.merp.ui.warehouse.adapters.PutawayLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.LocationType;
import com.bririzo.merp.ui.warehouse.util.PutawaySettings;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.SearchProductQuants;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class PutawayFragment extends BaseScannerFragment {

    private RecyclerView recyclerView;
    private RelativeLayout relativeLayout;
    private TextView putawayMessage;

    private Warehouse warehouse;

    private Toolbar toolbar;
    private View headerLayout;

    private StockPickingFilter stockPickingFilter;

    /**
     * Pickings from the last successful search; replaced on each search and used to look up the
     * picking that owns a line.
     */
    List<StockPicking> stockPickings;

    /**
     * Lines of all loaded pickings; reset to an empty list at the start of each successful picking
     * search, then filled by searchPackOperation.
     */
    private List<PackOperation> packingItems;

    /**
     * Rebuilt on every load, so the focused line it holds is dropped on each reload.
     */
    private PutawayLineRecyclerAdapter lineRecyclerAdapter;

    private View mFilterLayout;
    private View sortLayout;
    private TextView tvSort;

    protected boolean isSearchThreadBusy = false;
    /**
     * When non-null, onScan hands raw scans to this consumer instead of the base scanner handling;
     * the number dialog clears it on dismiss.
     */
    private Consumer<String> passScan;
    private SwipeRefreshLayout swipeContainer;

    private PutawaySettings mSettings;
    private InternalTransferRepository repository = new InternalTransferRepositoryImp(mActivity);

    /**
     * Extra domain clauses from the filter dialog; kept so pull-to-refresh reloads with the same
     * filter.
     */
    private List<Object> fileterDomain;

    public PutawayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_putaway, container, false);
        setHasOptionsMenu(true);

        recyclerView = view.findViewById(R.id.packing_list);
        // Settings come from the PUTAWAY zone; isAutoValidate decides whether a finished picking
        // is validated without asking.
        mSettings = WHTransferSettings.getInstance(getActivity(), StockPickingZone.PUTAWAY).getPutawaySettings(mActivity);

        // The host activity must be an ErpBaseUserActivity, or this cast throws.
        toolbar = ((ErpBaseUserActivity) getActivity()).getToolBar();
        headerLayout = view.findViewById(R.id.header_layout);
        mFilterLayout = view.findViewById(R.id.linearFilter);
        sortLayout = view.findViewById(R.id.linearState);
        tvSort = view.findViewById(R.id.textViewState);

        stockPickingFilter = new StockPickingFilter();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setFocusable(false);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        putawayMessage = view.findViewById(R.id.putawayMessage);

        swipeContainer = view.findViewById(R.id.swipe_container);
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);

        // Until a warehouse is chosen there is nothing to reload, and applyWarehouse would
        // dereference the null warehouse, so the spinner is just stopped.
        swipeContainer.setOnRefreshListener(() -> {
            if (warehouse == null) {
                swipeContainer.setRefreshing(false);
                return;
            }
            reloadPicking(null, fileterDomain);
        });

        mFilterLayout.setOnClickListener(view1 -> openFilter());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Warehouse loading starts as soon as the view exists; the list stays hidden until lines
        // arrive.
        loadInputLocation(null);
        setSearchProfile(mProductProfile, mPackagingTypeProfile, mSourceProfile);
        setListVisibility(false);

        // The line fragment sends this result to restore the subtitle; warehouse must be set by
        // then.
        getParentFragmentManager().setFragmentResultListener("PutawayLineFragment.SET_TITLE", this, (s, bundle) ->
                toolbar.setSubtitle(warehouse.getName()));
    }

    /**
     * Reuses the given dialog or shows a new one. With several warehouses the user picks one from
     * a bottom sheet; with exactly one it is applied directly; with none the dialog is hidden and
     * nothing else happens.
     */
    private void loadInputLocation(ProgressDialog progressDialog) {
        ProgressDialog dialog = progressDialog == null ?  DialogUtil.showProgress(R.string.progress_loading, mActivity) : progressDialog;
        repository.loadWarehouse(warehouses -> {
            // Hidden here, but searchPickingByLocation shows the same dialog object again when the
            // search starts.
            DialogUtil.hideDialog(dialog);
            if (warehouses.size() > 1) {
                List<String> names = new ArrayList<>();
                for (Warehouse warehouse : warehouses) {
                    names.add(warehouse.getName());
                }

                // The chosen index maps back into warehouses because names was filled in the same
                // order.
                openBottomSheetDialog(names, integer -> applyWarehouse(warehouses.get(integer), dialog, null, null));
            } else if(warehouses.size() == 1) {
                applyWarehouse(warehouses.get(0), dialog, null, null);
            }
        }, () -> {
            showToast(getString(R.string.retry_unable_to_load_warehouse));
            DialogUtil.hideDialog(dialog);
        }, () -> {
                }
        );

    }

    /**
     * Only a PutawayActivity host can show the sheet; any other host shows nothing, so no
     * warehouse gets applied.
     */
    private void openBottomSheetDialog(List<String> items, Consumer<Integer> action) {
        if (getActivity() instanceof PutawayActivity) {
            ((PutawayActivity) getActivity()).openBottomSheetList(items, action);
        }
    }

    /**
     * The dialog gets the shared stockPickingFilter and calls updateData when it reports a change.
     */
    private void openFilter() {

        StockPickingFilterDialogFragment dialogFragment = StockPickingFilterDialogFragment.newInstance(true, warehouse);
        dialogFragment.setStockPickingFilter(stockPickingFilter);
        dialogFragment.setUpdateStockPickingListener(this::updateData);
        dialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Builds a new clause list each time, so with both filters cleared it is empty (not null) and
     * the reload adds no extra clauses. Example: a partner plus a source document gives two eq
     * clauses, on partner_id and origin.
     */
    private void updateData() {
        fileterDomain = new ArrayList<>();
        if(stockPickingFilter.getPartnerFilter() != null) {
            fileterDomain.add(OEDomain.eq("partner_id", stockPickingFilter.getPartnerFilter().getId()));
        }
        if(stockPickingFilter.getSourceDocumentFilter() != null) {
            fileterDomain.add(OEDomain.eq("origin", stockPickingFilter.getSourceDocumentFilter()));
        }
        reloadPicking(null, fileterDomain);
    }

    /**
     * The reloadPicking overloads all reuse the current warehouse, which must already be set. They
     * differ only in passing a post-load action, a filter, or neither.
     */
    private void reloadPicking(ProgressDialog dialog, Runnable action) {
        ProgressDialog progressDialog = dialog == null ? DialogUtil.showProgress(R.string.progress_loading, mActivity) : dialog;
        applyWarehouse(warehouse, progressDialog, action, null);
    }

    private void reloadPicking(ProgressDialog dialog, List<Object> filter) {
        ProgressDialog progressDialog = dialog == null ? DialogUtil.showProgress(R.string.progress_loading, mActivity) : dialog;
        applyWarehouse(warehouse, progressDialog, null, filter);
    }

    private void reloadPicking(ProgressDialog dialog) {
        ProgressDialog progressDialog = dialog == null ? DialogUtil.showProgress(R.string.progress_loading, mActivity) : dialog;
        applyWarehouse(warehouse, progressDialog, null, null);
    }

    /**
     * The warehouse is stored before searching so later reloads and the line fragment see it. Both
     * location pairs must be non-null because getKey is called on them.
     */
    private void applyWarehouse(Warehouse selectedWarehouse, ProgressDialog progressDialog, Runnable action, List<Object> filter){
        warehouse = selectedWarehouse;
        ErpId idInputLocation = warehouse.getInputLocation().getKey();
        ErpId idQCLocation = warehouse.getQualityControlLocation().getKey();
        searchPickingByLocation(warehouse, idInputLocation, idQCLocation, action, progressDialog, filter);
        toolbar.setSubtitle(warehouse.getName());
    }

    /**
     * A one-step warehouse has no putaway stage, so it only shows a message and hides the header
     * and list. Otherwise it searches assigned stock.picking records at a location chosen by the
     * warehouse's step setup.
     */
    public void searchPickingByLocation(Warehouse warehouse,
                                        ErpId idInputLocation,
                                        ErpId idQCLocation,
                                        Runnable action,
                                        ProgressDialog progressDialog,
                                        List<Object> filter){
        if (warehouse.isOneStep()) {
            headerLayout.setVisibility(View.GONE);
            setListVisibility(false);
            swipeContainer.setRefreshing(false);
            DialogUtil.hideDialog(progressDialog);
            putawayMessage.setText(R.string.message_for_one_step_shipments_warehouses);
            return;
        }
        DialogUtil.showDialog(progressDialog);

        List<Object> domain = new ArrayList<>();

        // Two steps search the input location. Three steps with a QC key search the QC location.
        // In any other case with a QC key the search goes by the input picking type, and without
        // one it falls back to the input location. Example: a three-step warehouse whose QC key is
        // null ends at the input location.
        if (warehouse.isTwoSteps()) {
            domain.add(OEDomain.eq("location_id", idInputLocation));
        } else if (warehouse.isThreeSteps() && idQCLocation != null) {
            domain.add(OEDomain.eq("location_id", idQCLocation));
        } else {
            if (idQCLocation != null) {
                domain.add(OEDomain.eq("picking_type_id", warehouse.getInputType().getKey()));
            } else {
                domain.add(OEDomain.eq("location_id", idInputLocation));
            }
        }

        // The state clause is always added, and the filter clauses are appended after it.
        domain.add(OEDomain.eq("state", StockPickingState.ASSIGNED.getValue()));

        if (filter != null) {
            domain.addAll(filter);
        }

        ErpService.getInstance().getDataService().loadSearchData("stock.picking", StockPicking.fields(StockPicking.getFields()), null, domain, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                // Both lists are reset first, so lines from a previous load never survive a new
                // search.
                stockPickings = new ArrayList<>();
                packingItems = new ArrayList<>();

                if(!ValueHelper.isEmpty(response.getResult().getRecords())) {

                    stockPickings = ValueHelper.convertRecords(response.getResult().getRecords(), StockPicking.converter());
                    List<ErpId> stockPickingIds = new ArrayList<>();
                    for (StockPicking stockPicking: stockPickings) {
                        stockPickingIds.add(stockPicking.getId());
                    }
                    // The same dialog is passed on so that one spinner covers both requests.
                    searchPackOperation(stockPickingIds, progressDialog, action);
                } else {
                    // No pickings: the list is hidden, and the dialog is closed here because no
                    // line request follows.
                    setListVisibility(false);
                    swipeContainer.setRefreshing(false);
                    DialogUtil.hideDialog(progressDialog);
                }
            }

            // Each failure path stops the refresh spinner and closes the dialog; onFinish adds
            // nothing here.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                swipeContainer.setRefreshing(false);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                swipeContainer.setRefreshing(false);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                super.onFail(errorResponse);
                swipeContainer.setRefreshing(false);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }, true);
    }

    /**
     * Loads the lines of the given pickings, sorted by product ascending. If none come back,
     * packingItems stays the empty list set by the picking search, and setAdapter hides the list.
     */
    public void searchPackOperation(List<ErpId> stockPickingIds, ProgressDialog progressDialog, Runnable action) {

        ProgressDialog loadingDialog = progressDialog == null ? DialogUtil.showProgress(R.string.progress_loading, getActivity()) : progressDialog;
        Object[] orderEx = {OEDomain.in("picking_id", stockPickingIds)};

        ErpPageController pageController = new ErpPageController();
        pageController.setSort("product_id ASC");
        ErpService.getInstance().getDataService().loadSearchData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()), null, pageController, orderEx,
                new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {

                // Picking-level fields are copied onto the lines only when lines were returned.
                if(!ValueHelper.isEmpty(response.getResult().getRecords())) {

                    packingItems = ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                    setAdditionalFields();
                }

                setAdapter(packingItems, action);
            }

            // Spinner and dialog are closed in onFinish here rather than in separate failure
            // overrides.
            @Override
            public void onFinish() {
                super.onFinish();
                swipeContainer.setRefreshing(false);
                DialogUtil.hideDialog(loadingDialog);
            }
                }, true);
    }

    /**
     * Runs one pass over all lines per enum value. Example: 20 lines and 5 values make 100 line
     * visits, each scanning stockPickings.
     */
    private void setAdditionalFields() {
        for (PutawayAdditionalFields field : PutawayAdditionalFields.values()) {
            getAdditionalField(field);
        }
    }

    /**
     * Lines without a picking key, or whose picking is not in stockPickings, are left unchanged.
     * The picking is looked up once for the guard and again to read it.
     */
    private void getAdditionalField(PutawayAdditionalFields field) {
        for (PackOperation packing : packingItems){
            if (packing.getPicking() != null && packing.getPicking().getKey() != null
                    && getStockPickingById(packing.getPicking().getKey()) != null) {
                StockPicking stockPicking = getStockPickingById(packing.getPicking().getKey());
                switch (field) {
                    case BACKORDER:
                        packing.setBackOrder(stockPicking.getBackOrder());
                    break;

                    case SCHEDULED_DATE:
                        packing.setScheduledDate(stockPicking.getScheduledDatePicking());
                    break;

                    case ASSIGN_OWNER:
                        packing.setAssignOwner(stockPicking.getAssignOwner());
                    break;

                    case CONTACT:
                        packing.setContact(stockPicking.getPartner());
                    break;

                    case DEADLINE:
                        packing.setDeadline(stockPicking.getDeadlineDate());
                    break;

                }
            }
        }
    }

    /**
     * Linear scan that returns the first picking ValueHelper.eq matches with the id, or null.
     */
    private StockPicking getStockPickingById(ErpId id) {
        for (StockPicking stockPicking: stockPickings) {
            if (ValueHelper.eq(stockPicking, id)) {
                return stockPicking;
            }
        }
        return null;
    }

    /**
     * A new adapter replaces the old one on each load, and the list is shown only when item is
     * non-empty.
     */
    private void setAdapter(List<PackOperation> item, Runnable action) {
        lineRecyclerAdapter = new PutawayLineRecyclerAdapter(mActivity, item, new PutawayLineRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(PackOperation putawayItem, int position) {
                // The line fragment is added over this one, which is hidden rather than removed
                // and kept on the back stack, so back returns to this list with its state.
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.id_content, PutawayLineFragment.newInstance(putawayItem, warehouse)
                                , "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                        .addToBackStack(null).hide(PutawayFragment.this).commitAllowingStateLoss();
            }

            @Override
            public void onClickLocation(PackOperation putawayItem, int position) {
                // Tapping the location asks the user to choose among stocked locations
                // (chooseLocation true).
                searchAvailableFromQuants(putawayItem,true);
            }
        });

        recyclerView.setAdapter(lineRecyclerAdapter);
        setListVisibility(!ValueHelper.isEmpty(item));

        // The action runs only after the new adapter and lines are in place, so it sees freshly
        // loaded data.
        if (action != null) {
            action.run();
        }
    }

    /**
     * Needs both a product and a current location on the line; otherwise an info dialog explains
     * why and nothing is searched.
     */
    public void searchAvailableFromQuants(PackOperation packOperation, boolean chooseLocation) {
        if (packOperation.getProduct() == null) {
            showConfirmDialog(R.string.putaway_no_product);
            return;
        }

        if (packOperation.getLocation() == null) {
            showConfirmDialog(R.string.unable_to_change_destination_location);
            return;
        }
        new SearchProductQuants(mActivity, packOperation, warehouse,
                (stockQuantities, possibleLocationIds) -> {
                    // In choose mode, with no stocked location the full location picker opens
                    // after a toast. Otherwise a list opens, whose index is used into
                    // stockQuantities, so both lists must share the same order.
                    if (chooseLocation) {
                        if (possibleLocationIds.size() == 0) {
                            showToast(getString(R.string.no_quants_product, packOperation.getProduct().getValue()));
                            inputLocation(packOperation);
                        } else {
                            DialogUtil.showChooseRecordDialog(mActivity, possibleLocationIds,
                                    index -> {
                                        updateLocationInPackOperation(packOperation, stockQuantities.get(index));
                                    }).setTitle(getString(R.string.change_destination))
                                    .setNeutralAction(R.string.all_locations, () -> {
                                        inputLocation(packOperation);
                                    }).show();
                        }
                    } else {
                        // In non-choose mode (the scan path) the search only refreshes the rows.
                        lineRecyclerAdapter.notifyDataSetChanged();
                    }
                });
    }
    /**
     * Sets the destination and marks the full product quantity done on the local record, then
     * saves only this line. On success it clears focus, checks whether the picking is finished and
     * updates the subtitle. On failure only the dialog closes, and the local values stay.
     */
    private void updateLocationInPackOperation(PackOperation packOperation, ErpIdPair location) {

        packOperation.put("location_dest_id", location);
        packOperation.put("qty_done", packOperation.getProductQTY());
        updateStockMoveLine(packOperation, progressDialog -> {

            lineRecyclerAdapter.resetFocusOperation();
            checkingProcessedTransfer(packOperation, progressDialog);
            updateScreenData();
        });

    }

    /**
     * Opens a single-record picker over internal stock locations; picking one saves it like a
     * scanned location.
     */
    private void inputLocation(PackOperation packOperation){
        ModelPickerDialogFragment modelPickerDialogFragment = ModelPickerDialogFragment.newInstance("stock.location", true);
        modelPickerDialogFragment.setDomain(new Object[]{OEDomain.eq("usage", LocationType.INTERNAL.getValue())});
        modelPickerDialogFragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair record) {
                updateLocationInPackOperation(packOperation, record);
            }

            @Override
            public void pickedMultiple(List<ErpIdPair> records) {

            }
        });
        // This combined domain replaces the one set above, adding the company restriction to the
        // internal-usage clause.
        List<Object> locationDomain = new ArrayList<>(Arrays.asList(getDomainForLocation()));
        locationDomain.add(OEDomain.eq("usage", LocationType.INTERNAL.getValue()));
        modelPickerDialogFragment.setDomain(locationDomain.toArray());
        modelPickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Matches locations of the warehouse's company or with an empty company value. It returns an
     * empty array when the warehouse or its company is unknown, so no company restriction applies.
     */
    public Object[] getDomainForLocation() {
        List<Object> domain = new ArrayList<>();
        if (warehouse != null && warehouse.getCompanyId() != null) {
            domain.add(OEDomain.in("company_id", Arrays.asList(warehouse.getCompanyId().getKey(), false)));
        }
        return domain.toArray();
    }

    /**
     * Adds up reserved quantity over quants matching location, owner and package all at once.
     * Example: two matching quants with 2.0 and 3.5 reserved and one at another location give 5.5.
     */
    private float calculateAllReservationQty(List<StockQuantity> stockQuantities, ErpIdPair location, ErpIdPair owner, ErpIdPair package_id) {
        float reservedQuantity = 0;
        for (StockQuantity stockQuantity : stockQuantities) {
            if (ValueHelper.eq(stockQuantity.getLocation(), location)
                    && ValueHelper.eq(stockQuantity.getOwner(), owner)
                    && ValueHelper.eq(stockQuantity.getPackage(), package_id)) {
                reservedQuantity = reservedQuantity + stockQuantity.getReservedQuantity();
            }
        }
        return reservedQuantity;
    }

    /**
     * Picks the first line for the scanned product whose done quantity differs from its demand, so
     * finished lines are skipped. Example: with 5/5 and 0/3 lines for the same product, the second
     * is focused. If no such line exists, the scan is rejected.
     */
    private void searchProductInOperation(ErpRecord product) {
        for (PackOperation item : packingItems) {
            if (ValueHelper.eq(item.getProduct(), product.getId())) {
                if (item.getDoneQTY() != item.getProductUomQTY()) {
                    // An already focused line is not refocused. A newly focused line without known
                    // locations fetches quants without prompting.
                    if (lineRecyclerAdapter.getFocusOperation() == null || !ValueHelper.eq(lineRecyclerAdapter.getFocusOperation(), item)) {
                        lineRecyclerAdapter.setFocusOperation(item);
                        if (ValueHelper.isEmpty(item.getLocations())) {
                            searchAvailableFromQuants(item, false);
                        }
                    }
                    updateScreenData();
                    return;
                }
            }
        }

        showWrongScan(getString(R.string.product_not_part_order));
    }

    /**
     * With a focused product the subtitle tells the user to scan a location for it; otherwise it
     * shows the warehouse name.
     */
    private void updateScreenData() {
        if (lineRecyclerAdapter.getFocusOperation() != null && lineRecyclerAdapter.getFocusOperation().getProduct() != null) {
            toolbar.setSubtitle(getString(R.string.scan_location_for_product, lineRecyclerAdapter.getFocusOperation().getProduct().getValue()));
        } else {
            toolbar.setSubtitle(warehouse.getName());
        }
    }

    private void checkingProcessedTransfer(PackOperation item, ProgressDialog progressDialog) {

        updateScreenData();
        for (StockPicking stockPicking : stockPickings) {
            if (ValueHelper.eq(stockPicking, item.getPicking())) {
                boolean isProcessed = true;
                for (PackOperation packingItem: packingItems) {
                    if (ValueHelper.eq(stockPicking, packingItem.getPicking())
                            && packingItem.getDoneQTY() < packingItem.getProductUomQTY()){
                        isProcessed = false;
                    }
                }
                if (isProcessed) {
                    validateTransfer(stockPicking, progressDialog);
                    return;
                }
                DialogUtil.hideDialog(progressDialog);
                return;
            }
        }
    }

    /**
     * Auto-validate validates at once; otherwise the user is asked first.
     */
    private void validateTransfer(StockPicking stockPicking, ProgressDialog progressDialog) {
        if (mSettings.isAutoValidate()) {
            performValidate(stockPicking, progressDialog, true);
        } else {
            dialogValidate(stockPicking, progressDialog);
        }
    }

    /**
     * Changes only the local done quantity and clears focus; nothing is sent to the server here.
     */
    private void setPackOperationQty(PackOperation packOperation, float qty, int plItemQty) {
        packOperation.put("qty_done", qty);
        lineRecyclerAdapter.resetFocusOperation();
        updateScreenData();
    }

    /**
     * Info dialog with a single OK button whose action only logs.
     */
    private void showConfirmDialog(int message) {
        DialogUtil.confirmDialog(mActivity)
                .hideNegativeBtn()
                .setOkAction(R.string.ok, () -> Log.d("mERP", "ok action on confirm"))
                .setMessage(message)
                .show();
    }

    /**
     * The progress dialog is closed while the user decides. Declining marks the picking as
     * cancelled for validation and reloads, which shows the same dialog again.
     */
    private void dialogValidate(StockPicking stockPicking, ProgressDialog progressDialog) {
        DialogUtil.hideDialog(progressDialog);
        String message = getString(R.string.dialog_mess_do_you_want_validate_picking_format, stockPicking.getName());
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.validate_picking)
                .setMessage(message)
                .setOkAction(R.string.validate, () ->
                        performValidate(stockPicking, progressDialog, true))
                .setNegativeAction(new Runnable() {
                    @Override
                    public void run() {
                        stockPicking.setCancelValidate(true);
                        reloadPicking(progressDialog);
                    }
                }).show();
    }

    /**
     * Number entry prefilled with the done quantity and hinted with the demanded one. Empty text
     * is refused with a toast, and the neutral button restores the demanded quantity. Dismissal
     * clears passScan so scans go back to normal handling.
     */
    private void enterNumberDialog(PackOperation packingItem, int plItemQty) {
        DialogUtil.showCreateNewItemDialog(getActivity(), ValueHelper.floatToString(packingItem.getDoneQTY()))
                .setTitle(packingItem.getProduct().getValue())
                .setEditTextHint(ValueHelper.floatToString(packingItem.getProductQTY()))
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setSelectAllOnFocus()
                .setOkAction(R.string.ok, text -> {
                    //set input qty
                    if (!ValueHelper.isEmpty(text)) {
                        setPackOperationQty(packingItem, ValueHelper.dataToFloat(text),plItemQty);
                    } else {
                        Toast.makeText(mActivity, getString(R.string.please_input_correct_qty), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNeutralAction(R.string.initial_qty, () -> {
                    //set default qty
                    setPackOperationQty(packingItem, packingItem.getProductQTY(),plItemQty);
                })
                .setOnDismissListener(() -> passScan = null)
                .show();
    }

    /**
     * Sends every loaded line, not only this picking's lines, as one2many updates on the picking.
     * qty_done is sent only when above zero, so a zero leaves the server value untouched. Each
     * line must have a destination.
     */
    private void updateStockMoveLine(StockPicking stockPicking,
                                     Consumer<ProgressDialog> consumer) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpDataService dataService = ErpService.getInstance().getDataService();

        List<OE2ManyUpdateOperation> stockMoveLine = new ArrayList<>();
        for (PackOperation packOperation : packingItems) {
            ErpRecord data = new ErpRecord();
            if (packOperation.getDoneQTY() > 0) {
                data.put("qty_done", packOperation.getDoneQTY());
            }
            data.put("location_dest_id", packOperation.getDestination().getKey());
            stockMoveLine.add(new OE2ManyUpdateOperation(packOperation.getId(), data));
        }
        ErpRecord updateData = new ErpRecord();
        updateData.put(StockPicking.getLinesIDField(), stockMoveLine);

        dataService.updateModel(updateData, stockPicking.getId(), "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                // On success the consumer receives the still-open dialog and becomes responsible
                // for closing it; each failure path closes it here.
                consumer.accept(progressDialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                super.onFail(errorResponse);
                DialogUtil.hideDialog(progressDialog);
            }
        }, true);
    }

    /**
     * Single-line variant that always sends qty_done, even zero, and writes to the line's own
     * picking.
     */
    private void updateStockMoveLine(PackOperation packingItem,
                                     Consumer<ProgressDialog> consumer) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpDataService dataService = ErpService.getInstance().getDataService();

        List<OE2ManyUpdateOperation> stockMoveLine = new ArrayList<>();
            ErpRecord data = new ErpRecord();
            data.put("qty_done", packingItem.getDoneQTY());
            data.put("location_dest_id", packingItem.getDestination().getKey());
            stockMoveLine.add(new OE2ManyUpdateOperation(packingItem.getId(), data));
        ErpRecord updateData = new ErpRecord();
        updateData.put(StockPicking.getLinesIDField(), stockMoveLine);

        dataService.updateModel(updateData, packingItem.getPicking().getKey(), "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                consumer.accept(progressDialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                super.onFail(errorResponse);
                DialogUtil.hideDialog(progressDialog);
            }
        }, true);
    }

    /**
     * Server-side validation: success shows a toast and reloads, while the other outcome reloads
     * and marks the picking as cancelled for validation.
     */
    private void performValidate(StockPicking stockPicking, ProgressDialog progressDialog,
                                 boolean reload) {
        WarehouseService.shared().validateTransferStatus(mActivity, stockPicking,
                () -> finishValidate(progressDialog, stockPicking),
                () -> {
                    reloadPicking(progressDialog);
                    stockPicking.setCancelValidate(true);
                },
                false);
    }

    /**
     * The reload re-runs the assigned-state search, so the list reflects the server after
     * validation.
     */
    private void finishValidate(ProgressDialog progressDialog, StockPicking stockPicking) {
        Toast.makeText(mActivity,
                getString(R.string.transfer_has_been_validated, stockPicking.getName()),
                Toast.LENGTH_SHORT).show();

        reloadPicking(progressDialog);
    }


    /**
     * Exactly one of the list and relativeLayout is visible at a time.
     */
    private void setListVisibility(boolean isVisible) {
        if (isVisible) {
            relativeLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleScannedCode(String encodedString) {
        super.handleScannedCode(encodedString);
    }

    /**
     * An active passScan consumer takes the scan first, before the base scanner handling.
     */
    @Override
    public void onScan(String encodedString) {
        if (passScan != null) {
            passScan.accept(encodedString);
        } else {
            super.onScan(encodedString);
        }
    }

    @Override
    protected void processScanResult(String barcode,
                                     int requestCode,
                                     ErpRecord erpRecord) {
        // A scan result may arrive after the fragment is detached; it is then ignored.
        if (!isAdded()) {
            return;
        }

        if (erpRecord == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return;
        }

        // 10 - product barcode, 11 - location barcode
        switch (requestCode) {
            case REQUEST_CODE_SCAN_PRODUCT:
                searchProductInOperation(erpRecord);
                break;

            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                // A scanned location becomes the destination of the focused line, if there is one.
                applyLocation(erpRecord);
                break;

        }
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    /**
     * The "return" result is registered on the activity's fragment manager. With a pack operation,
     * the reload is followed by a check whether that line's picking is now finished, run against
     * the reloaded pickings. Without one it just reloads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity.getSupportFragmentManager().setFragmentResultListener(
                "return", this, new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                        PackOperation packingItem = (PackOperation) result.getSerializable("pack_operation");
                        if (packingItem != null) {
                            reloadPicking(null, () -> checkingProcessedTransfer(packingItem, null));
                        } else {
                            reloadPicking(null);
                        }
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Ignored when no line is focused; the scanned record is wrapped as an id pair before saving.
     */
    public void applyLocation(ErpRecord sourceLocation) {
        if (lineRecyclerAdapter.getFocusOperation() != null) {
            updateLocationInPackOperation(lineRecyclerAdapter.getFocusOperation(), new ErpIdPair(sourceLocation));
        }
    }

    /**
     * The subtitle may have been changed by scans or the line fragment, so it is restored here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (warehouse != null) {
            toolbar.setSubtitle(warehouse.getName());
        }
    }

    /**
     * Every message from this fragment uses the wrong-scan toast style.
     */
    private void showToast(String message) {
        DialogUtil.showWrongToast(mActivity, message);
    }

    /**
     * These two settings are read from the PACKING zone, not from the PUTAWAY settings held in
     * mSettings.
     */
    private boolean isMoveMore(){
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING).isEnableOverFlow();
    }

    private boolean isValidateLess(){
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING).isAllowValidateLess();
    }

    /**
     * Each value names a picking field copied onto its lines. A new value also needs a case in
     * getAdditionalField, or it is skipped.
     */
    private enum PutawayAdditionalFields {
        BACKORDER,
        SCHEDULED_DATE,
        ASSIGN_OWNER,
        CONTACT,
        DEADLINE
    }
}
