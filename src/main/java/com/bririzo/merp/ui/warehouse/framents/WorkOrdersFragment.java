/*
 * Shows the work orders whose ids come in the fragment arguments and lets the user start, pause or
 * record production on them and attach a lot. Loading is a chain. loadManufacturingOrder fills
 * mrpProducations, and its success calls loadProductivity. That fills mrpWorkcenterProductivities,
 * and only its success calls displayData to build the title and adapter. Row actions, dialog lot
 * entry and scans each send a server request and then rerun the same chain with the stored ids.
 * The first loaded work order serves as the current one for the title, lot creation, lot writes
 * and scans.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.WorkOrderRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.MrpWorkcenterProductivity;
import com.bririzo.merp.ui.warehouse.model.MrpWorkorder;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.ui.warehouse.util.Sortable;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * Fragment which represents output as list view
 */

public class WorkOrdersFragment extends BaseScannerFragment implements Sortable {

    /**
     * newInstance sets only ARG_WORK_ORDER_ID; the other two keys are only read in onCreate, where
     * absent values come back as null.
     */
    protected static final String ARG_OPERATION_TYPE = "OperationListFragment.ARG_OPERATION_TYPE";
    protected static final String ARG_SEARCH_CODE = "OperationListFragment.ARG_SEARCH_CODE";
    protected static final String ARG_WORK_ORDER_ID = "workorder_id";

    /**
     * Saved-state keys; STATE_DATA is written and read only below API 23.
     */
    private static final String STATE_DATA = "StockPickingListFragment.STATE_DATA";
    private static final String PACK_ARRAY = "StockPickingListFragment.PACK_ARRAY";
    private static final String COMPLETE_COUNT = "StockPickingListFragment.COMPLETE_COUNT";
    private static final String LOT_TYPE= "lot";
    private static final String SERIAL_TYPE= "serial";
    private RecyclerView mListView;
    private WorkOrderRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private boolean loading = true;
    private LoadingView mLoadingView;
    /**
     * mTodoArray and mCompleteCount are only carried through saved instance state here.
     */
    private ArrayList<PackOperation> mTodoArray;
    /**
     * Work orders in the order the server returned them. Each successful load replaces this field
     * with a new list, and some reload paths clear the old list in place first.
     */
    private List<MrpWorkorder> mrpProducations;
    private int mCompleteCount;

    private String searchCode;
    private ErpBaseActivity mActivity;
    /**
     * Productivity rows for the time ids of all loaded orders; displayData replaces null with an
     * empty list before the adapter gets it.
     */
    private List<MrpWorkcenterProductivity> mrpWorkcenterProductivities;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read from the arguments. When it is null the search code is read instead; a non-null search
     * code disables swipe refresh and skips the initial load.
     */
    private StockPickingDomain mStockPickingDomain;
    /**
     * Work order ids from the arguments, reused unchanged by every reload.
     */
    private List<ErpId> erpIds;

    /**
     * Restarts the spinner and reloads the same ids, ending in displayData through the load chain.
     */
    private View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoadingView.startLoading();
            loadManufacturingOrder(erpIds);
        }
    };

    /**
     * The cast to Serializable throws ClassCastException unless the passed list implementation is
     * serializable, as ArrayList is.
     */
    public static WorkOrdersFragment newInstance(List<ErpId> data) {
        WorkOrdersFragment fragment = new WorkOrdersFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_WORK_ORDER_ID, (Serializable) data);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host that is not an ErpBaseActivity fails here with ClassCastException; mActivity is
        // later used for titles, dialogs and toasts.
        mActivity = (ErpBaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Unchecked cast; getArguments() is null unless the fragment was built with arguments, and
        // then this line throws.
        erpIds = (List<ErpId>) getArguments().getSerializable(ARG_WORK_ORDER_ID);
        mStockPickingDomain = (StockPickingDomain) getArguments().getSerializable(ARG_OPERATION_TYPE);
        if (mStockPickingDomain == null) {
            searchCode = getArguments().getString(ARG_SEARCH_CODE);
        }
        setSearchProfile(mLotProfile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_operations_list, container, false);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.manufacturing_order);
        }

        mLoadingView = (LoadingView) v.findViewById(R.id.loading_view);
        mLoadingView.setOnReloadClickListener(onReloadListener);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // Clears the current list in place before reloading; the reload puts a freshly converted
        // list into the field.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mrpProducations != null) {
                    mrpProducations.clear();
                }
                loadManufacturingOrder(erpIds);
            }
        });
        // With a search code the fragment never fetches, so pull-to-refresh is turned off as well.
        if (searchCode != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }

        initList(v);

        return v;
    }


    /**
     * Create title from work order information.
     *
     */
    private void setTitle() {
        // Uses the first order only: its produced and planned quantities go into a progress
        // string, the title joins that with the product name, and the production name becomes the
        // subtitle. Nothing changes when the list is null or empty.
        if (!ValueHelper.isEmpty(mrpProducations)) {
            String progressString = getString(R.string.format_num_num, ValueHelper.floatToString(mrpProducations.get(0).getQtyProduced()),
                    ValueHelper.floatToString(mrpProducations.get(0).getQtyProduction()));
            mActivity.setActionBarTitle(getString(R.string.format_num_text, progressString,
                    mrpProducations.get(0).getProductId().getValue()));
            mActivity.setActionBarSubTitle(mrpProducations.get(0).getProductionId().getValue());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Below API 23 the list itself is restored, so a non-empty restored list is shown
            // without a network call; from API 23 it is never saved, so the fragment refetches.
            if (Build.VERSION.SDK_INT < 23) {
                this.mrpProducations = (List<MrpWorkorder>) savedInstanceState.getSerializable(STATE_DATA);
            }
            mTodoArray = (ArrayList<PackOperation>) savedInstanceState.getSerializable(PACK_ARRAY);
            mCompleteCount = savedInstanceState.getInt(COMPLETE_COUNT);
        }
        if (searchCode != null) {
            loading = false;
        } else {
            // A null or empty list starts the spinner and the fetch chain; otherwise the restored
            // data is displayed directly.
            if (this.mrpProducations == null || this.mrpProducations.size() == 0) {
                mLoadingView.startLoading();
                loadManufacturingOrder(erpIds);
            } else {
                displayData();
            }
        }
    }

    private void displayData() {
        setTitle();
        mLoadingView.stopLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);
        // Restored state carries no productivity rows, so an empty list keeps the adapter from
        // receiving null.
        if (mrpWorkcenterProductivities == null) {
            mrpWorkcenterProductivities = new ArrayList<>();
        }
        // A new adapter is built on every display. It is given mrpProducations itself, and
        // reverseSort later reverses that list and notifies this adapter.
        mAdapter = new WorkOrderRecyclerAdapter(mActivity, mrpProducations, mrpWorkcenterProductivities,
                new WorkOrderRecyclerAdapter.ItemClickListener() {
                    @Override
                    public void onMrpWorkcenterProductivityClick(MrpWorkcenterProductivity mrpWorkcenterProductivity) {

                    }

                    @Override
                    public void workOrderDone(MrpWorkorder workorder) {
                        // if product has tracking and work order not contain final lot do not allow record production
                        if (workorder.isProductTracking() && workorder.getFinalLotId() == null) {
                            // Opens the lot dialog instead and sends nothing; recording can be
                            // tried again once a lot is written.
                            inputLot();
                            return;
                        }
                        // Calls the server method on this order; success reloads all orders.
                        startWorkOrder(workorder.getId(), "record_production");
                    }

                    @Override
                    public void workOrderAction(MrpWorkorder workorder) {
                        // Start is chosen when the state is READY or the user is not working on
                        // the order. Pause needs PROGRESS and the user working. Example: PROGRESS
                        // with isUserWorking false starts; DONE with the user working matches
                        // neither branch and does nothing.
                        if (workorder.getState().equals(MrpProductionState.READY) || !workorder.isUserWorking()) {
                            // call action start workorder
                            startWorkOrder(workorder.getId(), "button_start");

                        } else if (workorder.getState().equals(MrpProductionState.PROGRESS) && workorder.isUserWorking()) {
                            // call action pause workorder
                            startWorkOrder(workorder.getId(), "button_pending");
                        }
                    }

                    @Override
                    public void addLot(MrpWorkorder mrpWorkorder) {
                        // Lots can be added only to orders that are neither DONE nor CANCELLED.
                        if (!mrpWorkorder.getState().equals(MrpProductionState.DONE) && !mrpWorkorder.getState().equals(MrpProductionState.CANCELLED)) {
                            inputLot();
                        }
                    }

                    @Override
                    public void onMrpWorkorderClick(ErpRecord data) {

                    }
                });
        mListView.setAdapter(mAdapter);
    }

    private void inputLot() {
        // The dialog opens with empty text. On OK the typed name becomes a new lot for the first
        // order's product, and the new id is written by writeLot, whichever row was tapped.
        DialogUtil.showCreateNewItemDialog(mActivity, "")
                .setTitle(R.string.lot_serial_number_label)
                .setOkActionWithErrorMessage(mActivity, name ->
                        createNewLot(name, mrpProducations.get(0).getProductId().getKey(), this::writeLot))
                .show();
    }

    private void startWorkOrder(ErpId id, String method) {
        // The progress dialog is hidden in each of the three failure callbacks and on success, so
        // it never stays open after a response.
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.transfer_moves_text, mActivity);
        // Runs the named method on the "mrp.workorder" record with this id; the method string
        // picks start, pause or record production.
        WarehouseService.shared().workOrderAction("mrp.workorder", method, id,
                new JsonResponseHandler<ErpBaseResponse>() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                        super.onFailure(statusCode, headers, responseBody, e);
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String error) {
                        super.onFailure(e, error);
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onSuccess(ErpBaseResponse response) {
                        DialogUtil.hideDialog(progressDialog);
                        loadManufacturingOrder(erpIds);
                    }
                });
    }

    private void initList(View view) {
        mListView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mListView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(mLayoutManager);
    }

    private void loadManufacturingOrder(List<ErpId> ids) {
        // Fetches the given ids from "mrp.workorder" with the field list MrpWorkorder declares.
        ErpDataService mService = ErpService.getInstance().getDataService();
        mService.loadModelData("mrp.workorder", ids,
                MrpWorkorder.fields(MrpWorkorder.getFields()),
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // An empty result leaves the current list untouched and never reaches
                        // loadProductivity or displayData.
                        if (response.getResult().isEmpty()) {
                            return;
                        }
                        List<ErpRecord> data = response.getResult();

                        // Replaces the field with the converted records, then chains the
                        // productivity load; display waits for that second request.
                        mrpProducations = ValueHelper.convertRecords(data, MrpWorkorder.converter());
                        loadProductivity(mrpProducations);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // Both failure paths call stopLoading(true), while onFinish calls the
                        // no-argument overload.
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFailure(Throwable e, String error) {
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFinish() {
                        mLoadingView.stopLoading();
                    }
        });
    }

    private void loadProductivity(List<MrpWorkorder> orders) {
        ErpDataService mService = ErpService.getInstance().getDataService();
        // This local list shadows the erpIds field, so the field keeps the work order ids for
        // later reloads.
        List<ErpId> erpIds = new ArrayList<>();
        for (MrpWorkorder workorder: orders) {
            // Gathers the time ids of every order into one request; two orders with 2 and 3 time
            // ids give one load of 5 ids.
            erpIds.addAll(workorder.getTimeId());
        }
        mService.loadModelData("mrp.workcenter.productivity", erpIds,
                MrpWorkcenterProductivity.fields(MrpWorkcenterProductivity.FIELDS),
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        List<ErpRecord> data = response.getResult();
                        // Replaces the productivity list and only now builds the display, after
                        // both requests have returned.
                        mrpWorkcenterProductivities = ValueHelper.convertRecords(data, MrpWorkcenterProductivity.converter());
                        displayData();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFailure(Throwable e, String error) {
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFinish() {
                        mLoadingView.stopLoading();
                    }
                });
    }

    /**
     * Sets the lot field on the first loaded work order only and sends that single field as an
     * update.
     */
    private void writeLot(ErpId lotId) {
        ErpRecord data = new ErpRecord();
        data.put(MrpWorkorder.getLotField(), lotId);
        // The spinner started here is stopped by either failure callback or by the loading chain
        // that success starts.
        mLoadingView.startLoading();
        ErpService.getInstance().getDataService().updateModel(data, mrpProducations.get(0).getId(), "mrp.workorder",
                new JsonResponseHandler<ErpBooleanResponse>() {

                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        // Clears the old list in place before the reload replaces it with fresh
                        // records that include the written lot.
                        if (mrpProducations != null) {
                            mrpProducations.clear();
                        }
                        loadManufacturingOrder(erpIds);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                        mLoadingView.stopLoading();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mLoadingView.stopLoading();
                    }
                });
    }


    /**
     * Create new lot which will be attached to product
     *
     * @param lotName name of lot/serial
     * @param productId id of product the lot belongs to
     */
    private void createNewLot(String lotName, ErpId productId, Consumer<ErpId> onSuccess) {
        ErpDataService mService = ErpService.getInstance().getDataService();
        // The new lot carries only a name and the product id; the id the server returns goes to
        // the onSuccess consumer, which every caller here sets to writeLot.
        StockProductionLot lot = new StockProductionLot(new ErpRecord());
        lot.put("name", lotName);
        lot.put("product_id", productId);

        mService.createModel(lot, StockProductionLot.getModel(), null, new JsonResponseHandler<ErpNewRecordResponse>() {

            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                ErpId newLotId = response.getResult();
                onSuccess.accept(newLotId);
            }

            @Override
            public void onFailure(Throwable e, String error) {
                // Failures stop the loading view and do not call onSuccess, so no lot is written.
                mLoadingView.stopLoading();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                mLoadingView.stopLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors the restore in onActivityCreated: the list is stored only below API 23 and only
        // when loaded.
        if (Build.VERSION.SDK_INT < 23) {
            if (mrpProducations != null) {
                outState.putSerializable(STATE_DATA, (Serializable) mrpProducations);
            }
        }

        if (mTodoArray != null) {
            outState.putSerializable(PACK_ARRAY, mTodoArray);
        }
        // A zero count is not stored; getInt returns 0 for a missing key, so restore gives the
        // same value.
        if (mCompleteCount != 0) {
            outState.putInt(COMPLETE_COUNT, mCompleteCount);
        }
    }

    @Override
    public void sortIncrease() {

    }

    @Override
    public void reverseSort() {
        // Reverses the shared list in place and redraws; a null or empty list shows a toast
        // instead.
        if (!ValueHelper.isEmpty(mrpProducations)) {
            Collections.reverse(mrpProducations);
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(mActivity, R.string.no_data_to_sort_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isIncreaseSort() {
        return false;
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    @Override
    protected void processScanResult(final String result, int format, ErpRecord record) {
        // Scans are ignored until at least one order is loaded.
        if (!ValueHelper.isEmpty(mrpProducations)) {
            if (record != null) {
                // A matched record is stored locally as an id pair on the first order, and its id
                // is written to the server.
                mrpProducations.get(0).put(MrpWorkorder.getLotField(), new ErpIdPair(record));
                writeLot(record.getId());
            } else {
                // Without a matching record, the scanned text is kept locally with a null id, and
                // a lot with that name is created and then written.
                mrpProducations.get(0).put(MrpWorkorder.getLotField(), new ErpIdPair(null, result));
                createNewLot(result, mrpProducations.get(0).getProductId().getKey(), this::writeLot);
            }
        }
    }
}
