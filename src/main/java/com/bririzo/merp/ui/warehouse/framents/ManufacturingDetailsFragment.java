/*
 * Shows one manufacturing order (an mrp.production record) with its stock moves in a list, and
 * offers the actions the order currently allows through an expandable floating button menu. The
 * order arrives as a serialized argument, and onActivityCreated fetches the full record by its id.
 * loadIStockMoves then fetches the stock.move records named in the order's move ids, and
 * displayData builds a fresh adapter for them. updateUI derives five visibility flags from the
 * loaded order and showFABMenu reads them, so the menu reflects the last load. Server actions go
 * through actionMrpProduction, and scans, list taps and the options menu open related screens or a
 * summary dialog.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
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
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.ManufacturingOrderRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.ui.warehouse.util.Sortable;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

/**
 * Sortable serves the toolbar sort actions, where only reversal does anything.
 * View.OnClickListener serves the five menu entries, and both lot picker callbacks open the lot
 * entry dialog.
 */
public class ManufacturingDetailsFragment extends BaseScannerFragment implements Sortable, View.OnClickListener, LotPickerDialogFragment.ModelPickerListener {


    private ErpBaseActivity mActivity;
    private ManufacturingOrderRecyclerAdapter mAdapter;
    private RecyclerView mListView;
    private LoadingView mLoadingView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Stock moves of the order. loadIStockMoves sets this to null before each fetch and replaces
     * it on success, and displayData substitutes an empty list if it is still null.
     */
    protected List<StockMove> mData;
    /**
     * Starts as the object passed to newInstance and is replaced by a freshly loaded record on
     * each successful loadManufacturingOrder. Most UI code reads it without a null check.
     */
    private MrpProducation mrpProducation;
    /**
     * Fixed in onCreate from the argument; every reload and every menu action uses this id.
     */
    private ErpId erpId;
    /**
     * Computed by updateUI and read only when the menu opens, so a menu opened before the first
     * load shows no entries.
     */
    private boolean isProduceVisible, isOpenWorkOrder, isMarkDoneVisible, isCheckAvailabilityVisible, isCreateWorkOrdersVisible;
    /**
     * Rows found by the layout ids fabLayout1 to fabLayout5, which onClick maps to mark done,
     * check availability, create work orders or plan, produce and open work orders.
     */
    private LinearLayout fabMarkDone, fabCheckAvailability, fabCreateWorkOrders, fabProduce, fabOpenWorkOrder;
    private TextView fabTextOpenWorkOrder;
    protected static final String ARG_PRUDUCTION_ID = "production_id";
    private FloatingActionButton fab;
    /**
     * Tells the main button which of showFABMenu and closeFABMenu to call next, which keeps the
     * 135 degree rotations paired.
     */
    private boolean isFABOpen = false;
    /**
     * Written and read only below API 23 (M).
     */
    private static final String STATE_DATA = "StockPickingListFragment.STATE_DATA";

    /**
     * The loading view's reload button restarts from the order record, which in turn reloads the
     * moves.
     */
    private View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoadingView.startLoading();
            loadManufacturingOrder(erpId);
        }
    };

    // use this code to open fragment
    public static ManufacturingDetailsFragment newInstance(MrpProducation mrpProducation) {
        // The whole model object is stored as a Serializable, and onCreate reads it back and takes
        // its id, so it must not be null.
        ManufacturingDetailsFragment fragment = new ManufacturingDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRUDUCTION_ID, mrpProducation);
        fragment.setArguments(args);
        return fragment;
    }

    public ManufacturingDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ErpBaseActivity, or this cast throws; titles, toasts, dialogs and
        // finishing all go through mActivity.
        mActivity = (ErpBaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setSearchProfile(mProductProfile);
        mrpProducation = (MrpProducation) getArguments().getSerializable(ARG_PRUDUCTION_ID);
        erpId = mrpProducation.getId();
        // Only when the service reports a server other than version 14 does this set the inherited
        // isSearchThreadBusy flag; on version 14 the flag keeps its inherited value.
        if (!ErpService.getInstance().isV14()) {
            isSearchThreadBusy = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_operations_list, container, false);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        mLoadingView.setOnReloadClickListener(onReloadListener);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // Pull to refresh reloads only the moves of the order held now, not the order itself;
        // clearing mData first empties the list the current adapter was built with.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (mData != null) {
                mData.clear();
            }
            setTitle();
            loadIStockMoves();
        });

        initList(view);
        initFab(view);

        return view;
    }

    private void initFab(View view) {
        fabMarkDone = view.findViewById(R.id.fabLayout1);
        fabCheckAvailability = view.findViewById(R.id.fabLayout2);
        fabCreateWorkOrders = view.findViewById(R.id.fabLayout3);
        fabProduce = view.findViewById(R.id.fabLayout4);
        fabOpenWorkOrder = view.findViewById(R.id.fabLayout5);
        fabTextOpenWorkOrder = view.findViewById(R.id.fabTextOpenWorkOrder);

        fabMarkDone.setOnClickListener(this);
        fabCheckAvailability.setOnClickListener(this);
        fabCreateWorkOrders.setOnClickListener(this);
        fabProduce.setOnClickListener(this);
        fabOpenWorkOrder.setOnClickListener(this);

        // On version 13 servers this entry is labelled as plan, but onClick sends button_plan for
        // it on every version.
        if (ErpService.getInstance().isV13()) {
            TextView planTextView = view.findViewById(R.id.tv_create_workorder);
            planTextView.setText(R.string.plan);
        }

        fab = view.findViewById(R.id.main_fab);
        fab.setOnClickListener(view1 -> {
            if (!isFABOpen) {
                showFABMenu();
            } else {
                closeFABMenu();
            }
        });
    }

    /**
     * Sets each entry's visibility from the flags, then stacks only the visible ones upward.
     * fabIndex starts at 1 and grows for visible entries only, so there are no gaps. For example,
     * with mark done hidden and check availability and produce shown, check availability moves up
     * one standard_55 step and produce two; with all five shown they sit one to five steps up.
     */
    private void showFABMenu() {
        isFABOpen = true;
        fabMarkDone.setVisibility(isMarkDoneVisible ? View.VISIBLE : View.GONE);
        fabCheckAvailability.setVisibility(isCheckAvailabilityVisible ? View.VISIBLE : View.GONE);
        fabCreateWorkOrders.setVisibility(isCreateWorkOrdersVisible ? View.VISIBLE : View.GONE);
        fabProduce.setVisibility(isProduceVisible ? View.VISIBLE : View.GONE);
        fabOpenWorkOrder.setVisibility(isOpenWorkOrder ? View.VISIBLE : View.GONE);

        fab.animate().rotationBy(135);
        int fabIndex = 1;
        if (isMarkDoneVisible) {
            fabMarkDone.animate().alpha(1f);
            // Mark done is always the first stacked entry, so it moves a single step without
            // multiplying by fabIndex.
            fabMarkDone.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
            fabIndex++;
        }
        if (isCheckAvailabilityVisible) {
            fabCheckAvailability.animate().alpha(1f);
            fabCheckAvailability.animate().translationY(-getResources().getDimension(R.dimen.standard_55) * fabIndex);
            fabIndex++;
        }
        if (isCreateWorkOrdersVisible) {
            fabCreateWorkOrders.animate().alpha(1f);
            fabCreateWorkOrders.animate().translationY(-getResources().getDimension(R.dimen.standard_55) * fabIndex);
            fabIndex++;
        }
        if (isProduceVisible) {
            fabProduce.animate().alpha(1f);
            fabProduce.animate().translationY(-getResources().getDimension(R.dimen.standard_55) * fabIndex);
            fabIndex++;
        }
        // Open work orders is the last entry, so fabIndex is not increased after it.
        if (isOpenWorkOrder) {
            fabOpenWorkOrder.animate().alpha(1f);
            fabOpenWorkOrder.animate().translationY(-getResources().getDimension(R.dimen.standard_55) * fabIndex);
            String text = getString(R.string.work_order);
            // With work orders present, the label is filled from work_order_with_count using the
            // done count then the total count, for example 2 and 5; otherwise the plain label is
            // used.
            if (mrpProducation.getWorkorderCount() > 0) {
                text = getString(R.string.work_order_with_count, mrpProducation.getWorkorderDoneCount(), mrpProducation.getWorkorderCount());
            }
            fabTextOpenWorkOrder.setText(text);
        }
    }

    /**
     * Closing slides the actions back, fades them out and hides them, so a closed menu takes no
     * touch.
     */
    private void closeFABMenu() {
        isFABOpen = false;

        fab.animate().rotationBy(-135);
        fabMarkDone.animate().translationY(0);
        fabCheckAvailability.animate().translationY(0);
        fabCreateWorkOrders.animate().translationY(0);
        fabOpenWorkOrder.animate().translationY(0);
        fabProduce.animate().translationY(0);
        fabMarkDone.animate().alpha(0f);
        fabCheckAvailability.animate().alpha(0f);
        fabCreateWorkOrders.animate().alpha(0f);
        fabProduce.animate().alpha(0f);
        fabOpenWorkOrder.animate().alpha(0f);
        // Hidden at once without waiting for the slide and fade started above; showFABMenu
        // restores visibility before animating again.
        fabMarkDone.setVisibility(View.GONE);
        fabCheckAvailability.setVisibility(View.GONE);
        fabCreateWorkOrders.setVisibility(View.GONE);
        fabProduce.setVisibility(View.GONE);
        fabOpenWorkOrder.setVisibility(View.GONE);
    }

    private void setTitle() {
        if (mrpProducation != null) {
            // Produced and planned quantities are rendered with floatToString and joined through
            // format_num_num, then combined with the product name for the title; the subtitle is
            // the order reference.
            String title = getString(R.string.format_num_num, ValueHelper.floatToString(mrpProducation.getQtyProduced()), ValueHelper.floatToString(mrpProducation.getProductQty()));
            mActivity.setActionBarTitle(getString(R.string.format_num_text, title, mrpProducation.getProductId().getValue()));
            mActivity.setActionBarSubTitle(mrpProducation.getReference());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the action bar shows this order again whenever the fragment
        // returns to the foreground.
        setTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Below API 23 the saved moves are restored, but the load started below reaches
        // loadIStockMoves, which replaces them.
        if (savedInstanceState != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mData = (List<StockMove>) savedInstanceState.getSerializable(STATE_DATA);
        }
        mLoadingView.startLoading();
        loadManufacturingOrder(erpId);
    }

    /**
     * Calls updateUI first so the main button's show or hide matches the new order. A new adapter
     * is created on every load and kept in mAdapter, which processScanResult and reverseSort use.
     */
    private void displayData() {
        updateUI();
        mLoadingView.stopLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);

        if (mData == null) {
            mData = new ArrayList<>();
        }
        ManufacturingOrderRecyclerAdapter adapter = new ManufacturingOrderRecyclerAdapter(mActivity, mrpProducation, mData, new ManufacturingOrderRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StockMove move) {
                // Taps navigate only on version 14 servers. The new screen gets the whole order,
                // not the tapped move, so every row opens the same screen.
                if (ErpService.getInstance().isV14()) {
                    requireActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.id_content,
                                    StockMoveLinesFragment.newInstance(mrpProducation),
                                    "com.bririzo.merp.ui.warehouse.framents.InfoFragment")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            }
        });
        mAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    private void openWorkOrderFragment() {
        // The list is built from the order's work orders; the back stack entry lets back return
        // here.
        WorkOrdersFragment fragment = WorkOrdersFragment.newInstance(mrpProducation.getWorkOrders());
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_content,
                        fragment,
                        "com.bririzo.merp.ui.warehouse.framents.InfoFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void updateUI() {
        if (mrpProducation == null) {
            return;
        }
        isMarkDoneVisible = mrpProducation.isMarkAsDone();
        // All three conditions must hold: state CONFIRMED, a routing set and the order locked.
        // getState must not return null.
        isCreateWorkOrdersVisible = mrpProducation.getState().equals(MrpProductionState.CONFIRMED)
                && mrpProducation.getRoutingId() != null
                && mrpProducation.isLocked();
        isCheckAvailabilityVisible = mrpProducation.isCheckAvailability();
        isProduceVisible = mrpProducation.isButtonProduce();
        // Shown whenever the order has any work orders, whatever its state.
        isOpenWorkOrder = !ValueHelper.isEmpty(mrpProducation.getWorkOrders());

        // The main button is hidden entirely when no entry would show, so an empty menu cannot be
        // opened.
        if (isOpenWorkOrder || isMarkDoneVisible || isCreateWorkOrdersVisible || isCheckAvailabilityVisible || isProduceVisible) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    private void initList(View view) {
        mListView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void loadManufacturingOrder(ErpId manufacturingOrderId) {

        // Requests the single record by id with MrpProducation's field list. A successful reply
        // with no records leaves the old order in place and starts no move load.
        ErpService.getInstance().getDataService().loadModelData("mrp.production",
                Collections.singleton(manufacturingOrderId),
                MrpProducation.fields(MrpProducation.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!response.getResult().isEmpty()) {
                            mrpProducation = new MrpProducation(response.getResult().get(0));
                            setTitle();
                            loadIStockMoves();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // Both failure paths pass true to stopLoading, unlike the plain call in
                        // onFinish.
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFinish() {
                        mLoadingView.stopLoading();
                    }
                });
    }

    private void loadIStockMoves() {
        // Null until the request succeeds; onSuccess assigns the converted records and displayData
        // turns a null into an empty list.
        mData = null;
        ErpDataService dataService = ErpService.getInstance().getDataService();
        // One stock.move query with an id-in filter over the order's move ids, so getMoveId must
        // not be null.
        Object[] domain = OEDomain.create(OEDomain.in("id", mrpProducation.getMoveId().toArray()));
        // No limit and no sort, so all moves arrive in one page in server order; reverseSort only
        // flips that order.
        ErpPageController pagingController = ErpPageController.unlimitedUnsorted();

        dataService.loadData("stock.move",
                new HashSet<>(Arrays.asList(StockMove.getFields())), null,
                domain, pagingController, new JsonResponseHandler<ErpDataResponse>() {

                    // On success displayData also stops the loading and refresh indicators.
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ErpRecord> records = response.getResult().getRecords();
                        mData = ValueHelper.convertRecords(records, StockMove.converter());
                        displayData();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mLoadingView.stopLoading(true);
                        // Failure never reaches displayData, so the pull-to-refresh spinner is
                        // stopped here.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        mLoadingView.stopLoading(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void processScanResult(String scanResult, int code, ErpRecord record) {
        // Only product scans are handled. Each listed move's product is compared with the scanned
        // record; the first match opens the move lines screen for the whole order and returns, and
        // with no match nothing happens.
        if (code == REQUEST_CODE_SCAN_PRODUCT) {
            for (StockMove stockMove : mAdapter.getItems()) {
                if (ValueHelper.eq(stockMove.getProduct(), record)) {
                    requireActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.id_content,
                                    StockMoveLinesFragment.newInstance(mrpProducation),
                                    "com.bririzo.merp.ui.warehouse.framents.InfoFragment")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    return;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only below API 23 and only when non-null; the list is cast to Serializable for the
        // bundle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mData != null) {
                outState.putSerializable(STATE_DATA, (Serializable) mData);
            }
        }
    }

    @Override
    public void sortIncrease() {
        // nothing by default
    }

    @Override
    public void reverseSort() {
        // Reverses mData in place and asks mAdapter to redraw; when there is no data, a toast
        // appears instead.
        if (!ValueHelper.isEmpty(mData)) {
            Collections.reverse(mData);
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
    public void onClick(View view) {
        // The menu closes before any action, so its state and animation reset even when the action
        // fails.
        closeFABMenu();
        switch (view.getId()) {
            case R.id.fabLayout1:
                // On success returnToManufacturingList finishes the activity, so
                // actionMrpProduction's isFinishing check skips the reload for this step.
                actionMrpProduction(erpId, "button_mark_done", this::returnToManufacturingList);
                break;
            case R.id.fabLayout2:
                // action_assign is sent as the step for the mrp.production model.
                actionMrpProduction(erpId, "action_assign", () -> loadManufacturingOrder(erpId));
                break;
            case R.id.fabLayout3:
                // button_plan is sent whether the entry is labelled create work orders or plan.
                actionMrpProduction(erpId, "button_plan", () -> loadManufacturingOrder(erpId));
                break;
            case R.id.fabLayout4:
                openManufacturingProduce();
                break;
            case R.id.fabLayout5:
                openWorkOrderFragment();
                break;
            default:
                break;
        }
    }

    private void returnToManufacturingList() {
        Toast.makeText(mActivity, getString(R.string.mo_has_been_validated, mrpProducation.getName()), Toast.LENGTH_SHORT).show();
        // Hands RESULT_OK to the activity's result and closes the whole activity, not just this
        // fragment.
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    private void openManufacturingProduce() {

        // Passes only erpId; the tag is the class name, unlike the fixed tag used by the other
        // transactions.
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content,
                        ManufacturingProduceFragment.newInstance(erpId),
                        ManufacturingProduceFragment.class.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.manufacturing_details_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            mrpProductionDialog();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    private void mrpProductionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        View inputView = getActivity().getLayoutInflater().inflate(R.layout.manufacturing_detail_dialog, null);
        dialogBuilder.setView(inputView);
        // The variable names don't match what they show: the source view gets the order reference
        // and the destination view gets the product name.
        TextView sourceLocationTextView = inputView.findViewById(R.id.manufacturing_name_text_view);
        TextView destinationLocationTextView = inputView.findViewById(R.id.product_text_view);
        TextView qtyTextView = inputView.findViewById(R.id.qty_count_text_view);
        TextView dateTextView = inputView.findViewById(R.id.date_text_view);
        TextView materialTextView = inputView.findViewById(R.id.material_text_view);
        TextView materialTitleTextView = inputView.findViewById(R.id.material_title_text_view);
        TextView stateTextView = inputView.findViewById(R.id.state_text_view);

        sourceLocationTextView.setText(mrpProducation.getReference());
        destinationLocationTextView.setText(mrpProducation.getProductId().getValue());
        qtyTextView.setText(ValueHelper.floatToString(mrpProducation.getProductQty()));
        Date dateDone = mrpProducation.getDatePlanned();
        if (dateDone != null) {
            // applyDateTimeTranslation may return a String, used as is, or a Date, which is
            // formatted. Any other result, or no planned date, leaves the field empty.
            Object date = ValueHelper.applyDateTimeTranslation(mActivity, dateDone, ErpFieldType.DATE_TIME);
            if (date instanceof String) {
                dateTextView.setText((String) date);
            } else if (date instanceof Date) {
                dateTextView.setText(ValueHelper.formatDate((Date) date));
            }
        }
        stateTextView.setText(mrpProducation.getState().getResource());
        // Material availability is hidden for done orders or when its value is empty; otherwise
        // its resource label is shown. getMaterialAvailabity must not return null.
        if (mrpProducation.getState().equals(MrpProductionState.DONE) || ValueHelper.isEmpty(mrpProducation.getMaterialAvailabity().getValue())) {
            materialTextView.setVisibility(View.GONE);
            materialTitleTextView.setVisibility(View.GONE);
        } else {
            materialTextView.setText(mrpProducation.getMaterialAvailabity().getResource());
        }

        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setCancelable(true);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        DialogUtil.showDialog(alertDialog);
    }

    /**
     * Shows a progress dialog, then calls workOrderAction on mrp.production with the given step
     * and pId. Each failure callback keeps the superclass handling and then hides the dialog; the
     * reload on success uses the erpId field rather than pId.
     */
    public void actionMrpProduction(final ErpId pId, final String step, Runnable runnable) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_action, mActivity);
        WarehouseService.shared().workOrderAction("mrp.production", step, pId, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable t) {
                super.onFailure(statusCode, headers, errorResponse, t);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFail(ErpBaseResponse baseResponse) {
                super.onFail(baseResponse);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onSuccess(ErpBaseResponse response) {
                // On success the caller's runnable runs first, then, unless the activity is
                // finishing, the order is reloaded from erpId, so the assign and plan actions
                // load it twice.
                DialogUtil.hideDialog(dialog);
                runnable.run();
                if (!mActivity.isFinishing()) {
                    loadManufacturingOrder(erpId);
                }
            }
        });
    }

    /**
     * The name is prefilled when given, and a non-null id locks it so an existing lot's name
     * cannot be edited. The quantity starts at the order's full product quantity.
     */
    private void inputNewLot(String name, ErpId id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        View inputView = getActivity().getLayoutInflater().inflate(R.layout.new_lot_dialog, null);
        dialogBuilder.setView(inputView);
        EditText nameEditText = inputView.findViewById(R.id.lot_name_text_view);
        if (name != null) {
            nameEditText.setText(name);
        }
        if (id != null) {
            nameEditText.setEnabled(false);
        }
        EditText qtyEditText = inputView.findViewById(R.id.lot_quantity_text_view);
        qtyEditText.setText(String.valueOf(mrpProducation.getProductQty()));
        dialogBuilder.setTitle(getString(R.string.enter_lot_data));
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // an unparsable quantity is treated as invalid input
                float qty;
                try {
                    qty = Float.valueOf(qtyEditText.getText().toString());
                } catch (NumberFormatException e) {
                    qty = Float.NaN;
                }
                // Accepts a non-empty name with 0 < qty <= product quantity. With a product
                // quantity of 10, an entry of 4 passes, 0 or 12 fail, and text that is not a
                // number becomes NaN and fails, since every comparison with NaN is false.
                if (!ValueHelper.isEmpty(nameEditText.getText()) && qty > 0 && qty <= mrpProducation.getProductQty()) {
                    dialog.dismiss();
                } else {
                    Snackbar snackbar = Snackbar.make(mListView, R.string.correct_data, Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    // snackbar_text is the Material snackbar's message view, recoloured white
                    // here.
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Neither back nor an outside touch closes the dialog, so only its two buttons do.
        dialogBuilder.setCancelable(false);

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(alertDialog);
    }


    @Override
    public void pickedSingleModel(ErpIdPair pair) {
        // An existing lot: its display value becomes the name and its key is passed as the id,
        // which locks the name field.
        inputNewLot(pair.getValue(), pair.getKey());

    }

    @Override
    public void createNewRecord(String name) {
        // A new lot: the typed name is prefilled, and the null id keeps the name editable.
        inputNewLot(name, null);
    }
}
