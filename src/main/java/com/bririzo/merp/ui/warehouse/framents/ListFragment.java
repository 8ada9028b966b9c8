/*
 * Shows one paged, searchable list of warehouse records: stock pickings, manufacturing orders,
 * cluster or batch picking waves, returns claims, transfers of a batch, or Odoo 15 inventory
 * quants. It hands almost all behaviour to a presenter that it picks from the list type. onCreate
 * reads the fragment arguments and builds the presenter. onCreateView binds the views and then
 * calls presenter.onCreateView, and from then on the presenter drives the screen through the
 * BaseListView callbacks below (initList, setData, setLoading, showLoading, dialogs, navigation).
 * Search text is debounced through a main-thread Handler, and scrolling near the end asks for the
 * next page, guarded by the shared loading flag. Scans, menu events and the results of screens
 * started with request code 1 are all forwarded to the presenter.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.annimon.stream.function.Consumer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.scan.ElementStrings;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.AstirPackagesActivity;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.ClaimCreationActivity;
import com.bririzo.merp.ui.warehouse.ExternalTransferActivity;
import com.bririzo.merp.ui.warehouse.InstantInventoryActivity;
import com.bririzo.merp.ui.warehouse.ListActivity;
import com.bririzo.merp.ui.warehouse.ManufacturingActivity;
import com.bririzo.merp.ui.warehouse.PickingWaveCreationActivity;
import com.bririzo.merp.ui.warehouse.PickingWavesDetailActivity;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.adapters.BaseListAdapter;
import com.bririzo.merp.ui.warehouse.adapters.ClaimsRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.InventoryOdoo15Adapter;
import com.bririzo.merp.ui.warehouse.adapters.ManufacturingRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockPickingNewRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.UtiresWaveListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Claim;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.BatchPickingListPresenter;
import com.bririzo.merp.ui.warehouse.presenters.ClaimListPresenter;
import com.bririzo.merp.ui.warehouse.presenters.InventoryOdoo15ListPresenter;
import com.bririzo.merp.ui.warehouse.presenters.ListPresenter;
import com.bririzo.merp.ui.warehouse.presenters.ManufacturingListPresenter;
import com.bririzo.merp.ui.warehouse.presenters.StockPickingListPresenter;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.views.InventoryFilter;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.PrintHelper;
import com.bririzo.merp.util.ReviewManagerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the BaseListView for every list presenter, and as the click listener for the two
 * expandable FAB sub-items.
 */
public class ListFragment extends BaseScannerFragment implements BaseListView, View.OnClickListener {

    /**
     * Extra key for the creation mode passed to PickingWaveCreationActivity in
     * transferToCreationBatchScreen.
     */
    public static final String SET_MODE = "mode";

    // the fragment initialization parameters
    private static final String ARG_PICKING_TYPE = "OperationListFragment.ARG_PICKING_TYPE";
    /**
     * Read in onCreate and handed to StockPickingListPresenter as its search code. It is only set
     * by the four-argument newInstance.
     */
    private static final String ARG_SEARCH_CODE = "OperationListFragment.ARG_SEARCH_CODE";
    private static final String ARG_PICKING_TYPE_LIST = "ListFragment.ARG_PICKING_TYPE_LIST";
    /**
     * Holds the ErpId list that onCreate passes to the BATCH_TRANSFERS presenter as waveIds.
     */
    private static final String ARG_PICKING_IDS = "ListFragment.ARG_PICKING_IDS";
    /**
     * Holds the ListType that decides both the presenter built in onCreate and the adapter built
     * in setAdapter.
     */
    protected static final String TYPE_EXTRA = "ListFragment.TYPE_EXTRA";
    /**
     * Request code used when this fragment itself starts the batch creation screen and the instant
     * inventory screen.
     */
    public static final int RELOAD_CODE = 27;

    /**
     * Built in onCreate from the list type. It stays null when the fragment has no arguments, yet
     * almost every callback below dereferences it.
     */
    private ListPresenter presenter;

    private FloatingActionButton mCreateButton;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BaseListAdapter adapter;
    private LoadingView loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View filterLayout;
    private View stateLayout;
    private TextView textViewState;

    private View headerLayout;

    private Toolbar toolbar;

    private TextView emptyDataMessage;
    private SearchView mSearchView;

    /**
     * Also forwarded as an extra to the picking wave screens so they know which list opened them.
     */
    private ListType type;
    /**
     * True while another page may be requested. The scroll listener sets it to false before asking
     * for a page, and the presenter reopens paging through setLoading(true).
     */
    private boolean loading = true;
    private LinearLayout fabLayoutBatch;
    private LinearLayout fabLayoutPicking;
    private TextView fab1Text;
    private TextView fab2Text;
    private View shadowView;
    private View headerView;

    private TextView fabLeftText;

    public static long start;
    public static long end;

    @Override
    protected String getActionBarTitle() {
        // The presenter supplies a string resource id, so the title follows the list type.
        return getString(presenter.getActionBarTitle());
    }

    @Override
    public boolean shouldRewriteTitle() {
        // A BATCH_TRANSFERS list never lets the base class rewrite its title. Every other type
        // defers to the base class. type must be set by this point.
        if (type.equals(ListType.BATCH_TRANSFERS)) {
            return false;
        }
        return super.shouldRewriteTitle();
    }

    /**
     * Factory for a stock picking list filtered by one picking type, a list of picking types and
     * an optional search code. All four values are stored as arguments so they survive recreation.
     */
    public static ListFragment newInstance(ListType type,
                                           StockPickingType pickingType,
                                           ArrayList<StockPickingType> stockPickingTypes,
                                           String searchCode) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_EXTRA, type);
        args.putSerializable(ARG_PICKING_TYPE, pickingType);
        args.putString(ARG_SEARCH_CODE, searchCode);
        args.putSerializable(ARG_PICKING_TYPE_LIST, stockPickingTypes);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for list types that need no extra arguments, such as manufacturing, picking waves,
     * returns or inventory.
     */
    public static ListFragment newInstance(ListType type) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_EXTRA, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for a BATCH_TRANSFERS list. The ids are stored under ARG_PICKING_IDS and read back
     * as waveIds.
     */
    public static ListFragment newInstance(ListType type, ArrayList<ErpId> pickingIds) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_EXTRA, type);
        args.putSerializable(ARG_PICKING_IDS, pickingIds);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main looper, so the search it starts is dispatched on the UI thread. Only
     * message 1 is handled, and refreshTextSearch is what posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // Load stock picking
                    // The text is read from the presenter when the message arrives, not when it
                    // was posted, so the search uses the latest query.
                    String textSearch = presenter.getSearchText();
                    presenter.loadSearchData(textSearch);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the whole lifetime of the fragment. Many later calls use it as the Context
        // and as the host for dialogs and navigation.
        mActivity = (ErpBaseActivity) getActivity();
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            type = (ListType) getArguments().getSerializable(TYPE_EXTRA);

            StockPickingType pickingType = (StockPickingType) getArguments().getSerializable(ARG_PICKING_TYPE);
            // Every stock picking list starts on the READY domain. No argument overrides it.
            StockPickingDomain domain = StockPickingDomain.READY;

            String code = getArguments().getString(ARG_SEARCH_CODE);
            // These are unchecked casts of Serializable extras. A missing key yields null, which
            // is passed through to the presenter as is.
            List<StockPickingType> typeList = (List<StockPickingType>) getArguments().getSerializable(ARG_PICKING_TYPE_LIST);

            List<ErpId> waveIds = (List<ErpId>) getArguments().getSerializable(ARG_PICKING_IDS);
            // Switching on a null enum throws NullPointerException, so TYPE_EXTRA must always be
            // present in the arguments. A type with no case here leaves presenter null.
            switch (type) {
                case STOCK_PICKING:
                    // The saved favourite filter is applied right after construction, before any
                    // view exists, so the first load can use it.
                    presenter = new StockPickingListPresenter(this, new InternalTransferRepositoryImp((mActivity)), pickingType, typeList, domain, code);
                    ((StockPickingListPresenter) presenter).setPickingFilter(ErpPreference.getFavoriteFilter(mActivity));
                    break;
                case MANUFACTURING:
                    presenter = new ManufacturingListPresenter(this, new InternalTransferRepositoryImp(mActivity));
                    ((ManufacturingListPresenter) presenter).setPickingFilter(ErpPreference.getFavoriteFilterManufacturing(mActivity));
                    break;
                case CLUSTER_PICKING:
                    // Cluster and batch picking share one presenter class and are told apart by
                    // the type passed in.
                    presenter = new BatchPickingListPresenter(type, this, new InternalTransferRepositoryImp(mActivity));
                    break;
                case BATCH_PICKING:
                    presenter = new BatchPickingListPresenter(type, this, new InternalTransferRepositoryImp(mActivity));
                    break;
                case RETURNS:
                    presenter = new ClaimListPresenter(this, new InternalTransferRepositoryImp(mActivity));
                    break;
                case BATCH_TRANSFERS:
                    // Transfers of a batch reuse the stock picking presenter, but constructed from
                    // the wave ids instead of a picking type and domain.
                    presenter = new StockPickingListPresenter(this, new InternalTransferRepositoryImp(mActivity), waveIds);
                    break;
                case INVENTORY_ODOO_15:
                    presenter = new InventoryOdoo15ListPresenter(this, new InternalTransferRepositoryImp(mActivity));
                    break;
            }
        }
    }

    protected InventoryOdoo15ListPresenter getInventoryOdoo15ListPresenter() {
        // Lets callers reach inventory-only presenter methods. For every other list type it
        // returns null, so the result must be null-checked.
        if (this.presenter instanceof InventoryOdoo15ListPresenter) {
            return (InventoryOdoo15ListPresenter) this.presenter;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        // The layout may have no toolbar. In that case the activity keeps its current action bar,
        // and setTitle or setSubtitle would fail.
        if (toolbar != null) {
            mActivity.setSupportActionBar(toolbar);
        }
        recyclerView = view.findViewById(R.id.list);
        filterLayout = view.findViewById(R.id.linearFilter);
        stateLayout = view.findViewById(R.id.linearState);
        headerLayout = view.findViewById(R.id.header_layout);
        textViewState = view.findViewById(R.id.textViewState);
        emptyDataMessage = view.findViewById(R.id.empty_data_message);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // A pull-to-refresh gesture reloads the whole list through the presenter.
        swipeRefreshLayout.setOnRefreshListener(() -> presenter.reloadData());

        loadingView = view.findViewById(R.id.loading_view);

        fabLayoutBatch = view.findViewById(R.id.fabLayoutBatch);
        fabLayoutPicking = view.findViewById(R.id.fabLayoutPicking);
        shadowView = view.findViewById(R.id.shadowView);
        headerView = view.findViewById(R.id.header_view);
        // Both FAB sub-items route through onClick below, which closes the menu and then calls the
        // matching presenter method.
        fabLayoutBatch.setOnClickListener(this);
        fabLayoutPicking.setOnClickListener(this);

        mCreateButton = view.findViewById(R.id.create_fab);

        fab1Text = view.findViewById(R.id.fab_1_text);
        fab2Text = view.findViewById(R.id.fab_2_text);
        fabLeftText = view.findViewById(R.id.fab_title);

        // The main FAB does not open the sub-menu itself. The presenter decides, for example by
        // calling showFABMenu or a navigation callback.
        mCreateButton.setOnClickListener(fabView -> {
            presenter.onClickFab();
        });

        ImageView mButtonScan;

        // On devices with EMDK support the Zebra scanner button is shown, otherwise the generic
        // scan button. Only the chosen one is made visible here.
        if (MerpEMDKProvider.isEMDKSupported()) {
            mButtonScan = view.findViewById(R.id.zebra_scanner_button);
        } else {
            mButtonScan = view.findViewById(R.id.scan_button);
        }
        mButtonScan.setVisibility(View.VISIBLE);
        // Called only after every view field above is assigned, so any BaseListView callback it
        // triggers, such as initList, finds the views bound.
        presenter.onCreateView();

        // Unlike the stock picking and manufacturing filters, which are set in onCreate, the
        // inventory favourite filter is applied only after the presenter's view setup has run.
        if (type == ListType.INVENTORY_ODOO_15) {
            ((InventoryOdoo15ListPresenter) presenter).setPickingFilter(ErpPreference.getFavoriteFilterInventory(mActivity));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.onActivityCreated();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the search box is expanded when the screen returns, the options menu is rebuilt
        // before the presenter resumes.
        if (mSearchView != null && !(mSearchView.isIconified())) {
            invalidateOptionsMenu();
        }

        presenter.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Request code 1 is the one used when opening picking details, claim creation and
        // manufacturing screens. Any result on it reloads the list.
        if (requestCode == 1) {
            presenter.reloadData();

            // A validated transfer also triggers the review prompt.
            if(resultCode == StockPickingDetailsFragment.RESULT_CODE_TRANSFER_VALIDATED) {
                ReviewManagerHelper.askReview(mActivity);
            }
        }
    }


    @Override
    public String getFormatString(int stringRes, Object... args) {
        return getString(stringRes, args);
    }

    @Override
    public void initStateFilter(List<String> states) {
        // With a null state list no popup is built, but the filter row still gets its click
        // handler.
        if (states != null) {
            final PopupMenu filterMenu = new PopupMenu(mActivity, stateLayout, Gravity.END);
            for (int i = 0; i < states.size(); i++) {
                // The menu item id is the index in the list, so tapping the third state passes 2
                // to onPopUpStateClick.
                filterMenu.getMenu().add(Menu.NONE, i, Menu.NONE, states.get(i));
            }
            filterMenu.setOnMenuItemClickListener(item -> {
                presenter.onPopUpStateClick(item.getItemId());
                return true;
            });
            stateLayout.setOnClickListener(v -> filterMenu.show());
        }
        filterLayout.setOnClickListener(v -> presenter.onClickFilter());
    }

    @Override
    public void setTextFilterView(int stringRes) {
        textViewState.setText(stringRes);
    }

    @Override
    public void initList() {
        // Called by the presenter. The layout manager must exist before the scroll listener below
        // uses it, and setAdapter needs both type and recyclerView to be set.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);

        setAdapter();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging. Upward scrolls and layout passes with
                // dy of 0 are ignored.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    // One is subtracted so that loading starts while the second-to-last row is
                    // visible. For example, with 20 items (total 19), a first visible position of
                    // 11 and 8 visible rows, 11 + 8 >= 19 requests the next page.
                    int totalItemCount = layoutManager.getItemCount() - 1;
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // Clearing loading before the request stops repeated scroll events from asking
                    // for the same page twice. The current adapter size is passed as the offset.
                    if (loading && (visibleItemCount + pastVisiblesItems >= totalItemCount)) {
                        loading = false;
                        presenter.loadData(adapter.getItems().size(), false);
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so rebuilding it never duplicates items. Every
        // menu resource the presenter returns must contain action_search, or the lookup below
        // fails.
        menu.clear();
        inflater.inflate(presenter.getMenuResource(), menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_title));
        searchView.setIconified(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Search runs as the text changes, through the presenter and the debounced
                // handler. Submitting only consumes the event.
                return presenter.onQueryTextChange(newText);
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }
        });
        // Kept so that onResume can check whether the search box is expanded.
        mSearchView = searchView;

        super.onCreateOptionsMenu(menu, inflater);

        // An analytics event is logged each time the search icon is opened.
        searchView.setOnSearchClickListener(v -> Events.eventPickingList("search"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter is notified first, but the value returned comes from the base class.
        presenter.onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each menu item is handed to the presenter, which can change it for the current list
        // type.
        for (int i = 0; i < menu.size(); i++) {
            presenter.prepareMenu(menu.getItem(i));
        }
    }

    @Override
    public void refreshTextSearch() {
        // Debounces search. Each call drops any pending message and reschedules it 800 ms later,
        // so quickly typing "a" and then "b" produces a single search 800 ms after the "b".
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 800);
    }

    @Override
    public void transferToDetailsScreen(ErpId pickingId,
                                        StockPickingType pickingType,
                                        boolean isReceipt) {
        // Started through the activity with request code 1, which matches the reload check in
        // onActivityResult.
        mActivity.startActivityForResult(
                StockPickingDetailsActivity.newInstance(mActivity, pickingType, pickingId, isReceipt),
                1);
    }

    @Override
    public void onScan(final String scanValue) {
        // The handling runs on the UI thread, because it calls into the presenter and may touch
        // views.
        mActivity.runOnUiThread(() -> handleScannedCode(scanValue));
    }

    @Override
    protected void handleScannedCode(String scanValue) {
        // When the presenter takes scans, GS1 barcodes are parsed into element strings and wrapped
        // first, and any other value is passed on raw. Otherwise the base scanner fragment handles
        // the scan.
        if (presenter.isHandleScan()) {
            if (isGS1Barcode(scanValue)) {
                ElementStrings.ParseResult gs1Data = ElementStrings.parse(scanValue);
                presenter.handleScannedGS1Code(new GS1BarcodeWrapper(gs1Data));
            } else {
                presenter.handleScannedCode(scanValue);
            }
        } else {
            super.handleScannedCode(scanValue);
        }
    }

    /**
     * Each list type gets its own adapter, starting from an empty list and sharing the presenter.
     * A type with no case here leaves adapter null.
     */
    private void setAdapter() {
        switch (type) {
            case STOCK_PICKING:
            case BATCH_TRANSFERS:
                // Stock pickings and transfers of a batch share one adapter, which receives the
                // type so it can tell them apart.
                adapter = new StockPickingNewRecyclerAdapter(type, mActivity, new ArrayList<>(), presenter);

                break;
            case MANUFACTURING:
                adapter = new ManufacturingRecyclerAdapter(mActivity, new ArrayList<>(), presenter);
                break;
            case CLUSTER_PICKING:
            case BATCH_PICKING:
                adapter = new UtiresWaveListRecyclerAdapter(mActivity, new ArrayList<>(), presenter);
                break;
            case RETURNS:
                adapter = new ClaimsRecyclerAdapter(mActivity, new ArrayList<>(), presenter);
                break;
            case INVENTORY_ODOO_15:
                adapter = new InventoryOdoo15Adapter(mActivity, new ArrayList<>(), presenter);
                break;
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void changeStockPickingItemDisplayState(ErpId pickingId) {
        // The cast holds only for STOCK_PICKING and BATCH_TRANSFERS lists. Any other type throws
        // ClassCastException.
        StockPickingNewRecyclerAdapter pickingNewRecyclerAdapter = (StockPickingNewRecyclerAdapter) adapter;
        pickingNewRecyclerAdapter.changeItemDisplayStatus(pickingId);
    }

    @Override
    public void showConfirmDialog(int title, String offlineDateMessage, Runnable confirmCallback, Runnable cancelCallback) {
        // Both callbacks come from the presenter, so it decides what confirm and cancel do.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(offlineDateMessage)
                .setOkAction(R.string.confirm, confirmCallback)
                .setNegativeAction(cancelCallback)
                .show();
    }

    @Override
    public void transferToExternalTransfersMenu(Warehouse warehouse, StockPickingCode pickingCode) {
        startActivity(ExternalTransferActivity.newInstance(mActivity, warehouse, pickingCode));
    }

    @Override
    public void openFilter(List<StockPickingType> allPickingTypes, StockPickingType favoritePickingType, StockPickingFilter savedFilter) {
        // This overload builds the dialog from every picking type plus the favourite one. The
        // other overload uses only the favourite flag. Both reload through updateData when the
        // filter is applied.
        eventPickingList("filter");
        StockPickingFilterDialogFragment stockPickingFilterDialogFragment = StockPickingFilterDialogFragment.newInstance(favoritePickingType, allPickingTypes);
        stockPickingFilterDialogFragment.setStockPickingFilter(savedFilter);
        stockPickingFilterDialogFragment.setUpdateStockPickingListener(this::updateData);
        stockPickingFilterDialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public void openFilter(StockPickingFilter stockPickingFilter, boolean isFavoriteFilterEnabled) {
        eventPickingList("filter");
        StockPickingFilterDialogFragment stockPickingFilterDialogFragment = StockPickingFilterDialogFragment.newInstance(isFavoriteFilterEnabled);
        stockPickingFilterDialogFragment.setStockPickingFilter(stockPickingFilter);
        stockPickingFilterDialogFragment.setUpdateStockPickingListener(this::updateData);
        stockPickingFilterDialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    protected void updateData() {
        // The menu is rebuilt before the reload, so menu items that show the filter state are
        // refreshed along with the list.
        mActivity.invalidateOptionsMenu();
        presenter.reloadData();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    @Override
    public void invalidateOptionsMenu() {
        mActivity.invalidateOptionsMenu();
    }

    @Override
    protected void processScanResult(String barcode, int source, ErpRecord barcodeEntity) {
        presenter.processScanResult(barcode, source, barcodeEntity);
    }

    @Override
    public void eventPickingList(String filter) {
        Events.eventPickingList(filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showToast(int stringRes) {
        // A debug line is logged on every call, whatever the message.
        Log.d("toast", "empty result");
        // An empty search result also plays the base class's wrong-scan feedback before the toast
        // is shown.
        if (stringRes == R.string.search_result_empty) {
            wrongScan();
        }
        Toast.makeText(mActivity, stringRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int stringRes, Object... args) {
        Toast.makeText(mActivity, getFormatString(stringRes, args), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setData(List<? extends ErpRecord> result) {
        adapter.setData(result);
    }

    @Override
    public void setLoading(boolean loading) {
        // The presenter sets this to true after a page arrives to allow the next scroll-triggered
        // load, or keeps it false once nothing more is expected.
        this.loading = loading;
    }

    @Override
    public void setEnableRefreshing(boolean enable) {
        // Lets the presenter switch off pull-to-refresh for lists where it does not apply.
        swipeRefreshLayout.setEnabled(enable);
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        return super.handleNumPadKeyEvent(event);
    }

    @Override
    public void transferToSettingsScreen(StockPickingType pickingType, Warehouse warehouse) {
        startActivity(WarehouseSettingsActivity.newInstance(mActivity, warehouse, pickingType));
    }

    @Override
    public void printPicking(ErpRecord pickingId) {
        // Servers that report isV10 go through PrintHelper's choice dialog, with the record
        // wrapped as a StockPickingWave. Other servers send the print request through the data
        // service.
        if (ErpService.getInstance().isV10()) {
            new PrintHelper((AppCompatActivity) requireActivity()).choosePrintDialogBatch(new StockPickingWave(pickingId));
        } else {
            ErpService.getInstance().getDataService().printBatchPicking(pickingId, getContext());
        }
    }

    @Override
    public void buildDialogCancelTransfer(String title, Runnable yesCallback) {
        // Choosing "no" only closes the dialog. The cancel happens only through yesCallback.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(R.string.dialog_mess_do_you_want_cancel_transfer)
                .setOkAction(R.string.toggle_yes, yesCallback)
                .setNegativeAction(R.string.toggle_no, () -> {
                })
                .show();
    }

    @Override
    public void buildDialogValidateTransfer(String title, Runnable confirmCallback) {
        // Only an OK action is set here, so the transfer is validated only when the user confirms.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(R.string.dialog_mess_do_you_want_validate_transfer)
                .setOkAction(confirmCallback)
                .show();
    }

    @Override
    public void setVisibilityFabMenu(int visibility) {
        mCreateButton.setVisibility(visibility);
    }

    @Override
    public void setVisibilityFabTitle(int visibility) {
        fabLeftText.setVisibility(visibility);
    }

    @Override
    public void setEmptyDataMessage(int stringRes) {
        emptyDataMessage.setText(stringRes);
    }

    @Override
    public void initFABMenu(int fab1, int fab2) {
        // Both arguments are string resource ids for the labels of the two sub-items.
        fab1Text.setText(fab1);
        fab2Text.setText(fab2);
    }

    @Override
    public void showFABMenu() {
        // The shadow and both sub-items are made visible, then the items fade in and slide up by
        // two different dimensions so they stack above the FAB.
        shadowView.setVisibility(View.VISIBLE);
        fabLayoutBatch.setVisibility(View.VISIBLE);
        fabLayoutPicking.setVisibility(View.VISIBLE);

        // rotationBy is relative, so every showFABMenu must be paired with one closeFABMenu. Two
        // shows in a row would leave the icon rotated 270 degrees.
        mCreateButton.animate().rotationBy(135);
        fabLayoutBatch.animate().alpha(1);
        fabLayoutBatch.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabLayoutPicking.animate().alpha(1);
        fabLayoutPicking.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
    }

    @Override
    public void closeFABMenu() {
        shadowView.setVisibility(View.GONE);
        // This reverses the show animation: it turns back by 135 degrees and moves both items to
        // their starting offset while they fade out.
        mCreateButton.animate().rotationBy(-135);
        fabLayoutBatch.animate().translationY(0);
        fabLayoutPicking.animate().translationY(0);
        fabLayoutBatch.animate().alpha(0);
        fabLayoutPicking.animate().alpha(0);
    }

    @Override
    public void onClick(View view) {
        // The menu is closed before the presenter acts, so tapping a sub-item always resets the
        // FAB before navigation.
        closeFABMenu();

        switch (view.getId()) {
            case R.id.fabLayoutBatch:
                presenter.onClickFirstFab();
                break;
            case R.id.fabLayoutPicking:
                presenter.onClickSecondFab();
                break;

        }
    }

    @Override
    public void setListVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    @Override
    public void setVisibilityHeader(int visibility) {
        headerView.setVisibility(visibility);
    }

    @Override
    public void setVisibilityHeaderLayout(int visibility) {
        headerLayout.setVisibility(visibility);
    }

    @Override
    public void setVisibilityStateLayout(int visibility) {
        stateLayout.setVisibility(visibility);
    }

    @Override
    public void setVisibilityFilterLayout(int visibility) {
        filterLayout.setVisibility(visibility);
    }

    @Override
    public void buildDialogCloseBatch(String title, Runnable onOk) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(R.string.close_batch_message)
                .setOkAction(onOk)
                .show();
    }

    @Override
    public void startBatch(long id) {
        // Same extras as transferToDetailsBatch, plus the START flag set to true, which opens the
        // wave ready to start.
        Intent intent = new Intent(mActivity, PickingWavesDetailActivity.class);
        intent.putExtra("EXTRA_PICKING_WAVE_ID_PARAM", id);
        intent.putExtra("EXTRA_PICKING_WAVE_ID_START", true);
        intent.putExtra("PickingWavesDetailActivity.LIST_TYPE", type);
        startActivity(intent);
    }

    @Override
    public void transferToDetailsBatch(long batchId) {
        // The wave id and list type are passed under the keys PickingWavesDetailActivity reads.
        // transferToBatchPickingDetailsScreen builds the same intent.
        Intent intent = new Intent(mActivity, PickingWavesDetailActivity.class);
        intent.putExtra("EXTRA_PICKING_WAVE_ID_PARAM", batchId);
        intent.putExtra("PickingWavesDetailActivity.LIST_TYPE", type);
        startActivity(intent);

    }

    @Override
    public void transferToBatchPickingDetailsScreen(long pickingWaveId) {
        Intent intent = new Intent(mActivity, PickingWavesDetailActivity.class);
        intent.putExtra("EXTRA_PICKING_WAVE_ID_PARAM", pickingWaveId);
        intent.putExtra("PickingWavesDetailActivity.LIST_TYPE", type);
        startActivity(intent);
    }

    @Override
    public void transferToPickingWaveListActivity() {
        Intent intent = new Intent(mActivity, ListActivity.class);
        // CLEAR_TOP brings an existing ListActivity to the front and finishes the activities above
        // it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void transferToCreationBatchScreen(int mode) {
        Intent intent = new Intent(mActivity, PickingWaveCreationActivity.class);
        intent.putExtra(SET_MODE, mode);
        intent.putExtra("PickingWaveCreationActivity.ARGS_LIST_TYPE", type);
        // Started from the fragment with RELOAD_CODE, passing both the creation mode and the
        // current list type.
        startActivityForResult(intent, RELOAD_CODE);
    }

    @Override
    public void transferToCreationClaimScreen(Claim claim) {
        // Goes through the activity with request code 1, the same path used for picking details.
        mActivity.startActivityForResult(ClaimCreationActivity.newInstance(requireActivity(), claim), 1);
    }

    @Override
    public void transferToSettingsScreen(StockPickingZone individualTransfer) {
        startActivity(WarehouseSettingsActivity.newInstance(mActivity, individualTransfer));
    }

    @Override
    public void transferToManufacturingScreen(ErpId manufacturingId, boolean editable) {
        // Started from the fragment with request code 1, so the result comes back to
        // onActivityResult above and reloads the list.
        startActivityForResult(ManufacturingActivity.newInstance(getActivity(), manufacturingId, editable), 1);
    }

    @Override
    public void showCancelMrpDialog(String formattedString, Runnable onConfirm) {
        DialogUtil.confirmDialog(mActivity).setMessage(formattedString)
                .setOkAction(onConfirm)
                .show();
    }

    @Override
    public void print(StockPicking updateStockPicking) {
        new PrintHelper(mActivity).choosePrintDialog(updateStockPicking);
    }

    @Override
    public void transferToPackagesScreen(StockPicking picking) {
        startActivity(AstirPackagesActivity.newInstance(mActivity, picking));
    }

    @Override
    public void showFreightServiceDialog(Consumer<ErpIdPair> listener) {
        // Opens a picker on the "starshipit.shipping" model. Only a single pick is forwarded to
        // the listener, and a multiple pick is ignored.
        ModelPickerDialogFragment pickerDialogFragment = ModelPickerDialogFragment.newInstance("starshipit.shipping");
        pickerDialogFragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair freight) {
                listener.accept(freight);
            }

            @Override
            public void pickedMultiple(List<ErpIdPair> erpIdPairList) {

            }
        });
        pickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void setInventoryProfiles() {
        // Switches the scanner to the inherited product, source and lot profiles used for
        // inventory lookups.
        setSearchProfile(mProductProfile, mSourceProfile, mLotProfile);
    }

    @Override
    public void openInventoryDetailsScreen(StockQuantity item) {
        // Only a null item opens a new instant inventory screen, flagged for Odoo 15 and started
        // with RELOAD_CODE. A non-null item does nothing here.
        if (item == null) {
            Intent intent = new Intent(requireActivity(), InstantInventoryActivity.class);
            intent.putExtra("InstantInventoryActivity.INVENTORY_ODOO_15", true);
            startActivityForResult(intent, RELOAD_CODE);
        }
    }

    @Override
    public void openInventoryHistory(ErpRecord barcodeEntity, ErpId productId, ErpId lotId, ErpIdPair locationId) {

    }

    @Override
    public void openFilter(InventoryFilter inventoryFilter) {

    }

    @Override
    public void setScannedFilter(ErpRecord erpRecord) {

    }

    @Override
    public void showCustomConfirmDialog(int title, String message, int yesRes, Runnable onYesPressed, int noRes, Runnable onNoPressed, int optionThirdName, Runnable onNeutralPressed) {

    }
}
