/*
 * Lists stock.inventory records of one chosen state in a paged list, lets the user filter them by
 * text and act on each one, and starts a new inventory from a scanned record. Every load goes
 * through loadData, which combines the state held in mInventoryState with the optional text-search
 * domain and asks for 20 records at an offset; offset 0 replaces the list, and any other offset
 * appends to it. The first page is reloaded on start, on pull-to-refresh, on a state change from
 * the popup, on a search change and after validate, finish or cancel. Scrolling near the end
 * fetches the next page. Scan results arrive through processScanResult and end in a confirmation
 * dialog that either saves an inventory or opens the creation screen.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.InventoryAdjustmentsCreationActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoriesActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoryDetailsActivity;
import com.bririzo.merp.ui.warehouse.adapters.InventoryAdapter;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.remote.InventoryService;
import com.bririzo.merp.ui.warehouse.util.InventoryState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class OneLocationInventoriesFragment extends BaseScannerFragment {

    public static final String TAG = "OneLocationInventoriesFragment";
    /**
     * Passed unchanged as the first argument to InventoryService.saveInventory when a source
     * location is scanned.
     */
    private static final String INVENTORY_LOCATION_FILTER = "none";

    /**
     * Request code for the details and creation screens; they are started through the host
     * activity, so the result is delivered there and not to this fragment.
     */
    public static final int UPDATE_DATA = 1;
    /**
     * Message code that mHandler reacts to by running the delayed search.
     */
    public static final int MESSAGE_MAKE_SEARCH = 1;

    private RecyclerView mList;
    private LoadingView mLoadingView;
    private TextView labelStatus;
    private View headerView;
    private InventoryAdapter mAdapter;
    private List<Inventory> mData = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared by every load: refresh, paging, search and the item actions all reload with this
     * state, and only the popup menu changes it.
     */
    private InventoryState mInventoryState = InventoryState.IN_PROGRESS;
    /**
     * Null means no text filter; makeSearch fills it and resetSearch clears it.
     */
    private List<Object> mSearchDomain;
    private String mSearchText;
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    /**
     * Guards scroll paging. It is set false when a next-page load is triggered and set true again
     * only when a load returns at least one record. After an empty page, scrolling requests no
     * more pages until a later load returns records.
     */
    private boolean loading = true;

    /**
     * Bound to the main looper, so the delayed search and the UI updates it causes run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_MAKE_SEARCH) {
                makeSearch(getSearchText());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.setSearchProfile(this.mSourceProfile, this.mProductProfile, this.mPackagingTypeProfile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_inventories, container, false);
        mLoadingView = root.findViewById(R.id.loading_view);
        labelStatus = root.findViewById(R.id.label_status);
        headerView = root.findViewById(R.id.header_view);
        mSwipeRefreshLayout = root.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // Pull-to-refresh reloads the first page and replaces the list.
        mSwipeRefreshLayout.setOnRefreshListener(() -> loadData(mInventoryState, 0, true));

        initList(root);
        final TextView textViewState = root.findViewById(R.id.textViewState);
        textViewState.setText(mInventoryState.getTitle());

        PopupMenu popupMenu = new PopupMenu(this.mActivity, textViewState, Gravity.END);
        Menu menu = popupMenu.getMenu();

        menu.add(0, 0, 1, R.string.title_inventory_state_confirm);
        menu.add(0, 1, 1, R.string.title_inventory_state_draft);
        menu.add(0, 2, 1, R.string.title_inventory_state_done);

        // The fourth state, waiting, is offered only when the service reports this custom
        // behavior.
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            menu.add(0, 3, 1, R.string.waiting_for_validations);
        }

        // Picking an item switches the state, reloads from offset 0 and updates the label. An
        // unrecognised id keeps the current state but still reloads.
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    mInventoryState = InventoryState.IN_PROGRESS;
                    break;
                case 1:
                    mInventoryState = InventoryState.DRAFT;
                    break;
                case 2:
                    mInventoryState = InventoryState.VALIDATED;
                    break;
                case 3:
                    mInventoryState = InventoryState.WAITING;
                    break;
            }
            loadData(mInventoryState, 0, true);
            textViewState.setText(mInventoryState.getTitle());
            return true;
        });
        textViewState.setOnClickListener(v -> popupMenu.show());

        ImageView scanButton;
        // On devices with EMDK support, the hardware-scanner button is only made visible here.
        // Otherwise the camera button is used and starts a camera scan when clicked.
        if (MerpEMDKProvider.isEMDKSupported()) {
            scanButton = root.findViewById(R.id.zebra_scanner_button);
        } else {
            scanButton = root.findViewById(R.id.scan_button);
            scanButton.setOnClickListener(v -> scanWithCamera());
        }
        scanButton.setVisibility(View.VISIBLE);

        return root;
    }

    private void initList(View root) {
        mList = root.findViewById(R.id.list);
        mList.setFocusable(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(layoutManager);
        setAdapter();
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    // With 21 loaded items, totalItemCount is 20. If the first visible position is
                    // 15 and 5 rows are visible, 15 + 5 = 20 reaches it, and the next page is
                    // requested at the adapter's item count, 21.
                    int totalItemCount = layoutManager.getItemCount() - 1;
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                            loading = false;
                            loadData(mInventoryState, mAdapter.getItemCount(), false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(true);
        final SearchView mSearchView = (SearchView) item.getActionView();

        mSearchView.setQueryHint(getString(R.string.search_title));
        mSearchView.setIconified(true);
        // Text changes drive the search. Submit only returns true, since the search already runs
        // while the user types.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                return getOnQueryTextChange(newText);
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns false in both branches. Non-empty text is normalised and searched after a delay,
     * while empty text clears the filter and reloads at once.
     */
    private boolean getOnQueryTextChange(String newText) {
        if (!ValueHelper.isEmpty(newText)) {
            this.mSearchText = this.removeSpaces(newText);
            this.refreshSearchText();
        } else {
            this.resetSearch();
        }
        return false;
    }

    private void resetSearch() {
        this.mSearchText = "";
        this.mSearchDomain = null;
        loadData(mInventoryState, 0, true);
    }

    /**
     * Lowercases with Locale.ROOT and trims the ends; spaces inside the text are kept.
     */
    private String removeSpaces(String newText) {
        return newText.toLowerCase(Locale.ROOT).trim();
    }

    private void refreshSearchText() {
        // Each change drops the pending search and schedules a new one 800 ms later. Typing "ab"
        // quickly therefore yields a single search for "ab", 800 ms after the last key.
        this.mHandler.removeMessages(OneLocationInventoriesFragment.MESSAGE_MAKE_SEARCH);
        this.mHandler.sendEmptyMessageDelayed(OneLocationInventoriesFragment.MESSAGE_MAKE_SEARCH, 800);
    }

    /**
     * Builds four ilike terms over name, products, line products and locations, which loadData
     * combines with OEDomain.or. Servers at V13 and higher use the plural field names product_ids
     * and location_ids.
     */
    private void makeSearch(String searchText) {
        this.mSearchDomain = new ArrayList<>();
        this.mSearchDomain.add(OEDomain.iLike("name", searchText));
        if (ErpService.getInstance().isV13AndHigher()) {
            this.mSearchDomain.add(OEDomain.iLike("product_ids", searchText));
        } else {
            this.mSearchDomain.add(OEDomain.iLike("product_id", searchText));
        }
        this.mSearchDomain.add(OEDomain.iLike("line_ids.product_id", searchText));
        this.mSearchDomain.add(OEDomain.iLike(ErpService.getInstance()
                .isV13AndHigher() ? "location_ids" : "location_id", searchText));

        loadData(mInventoryState, 0, true);
    }

    private String getSearchText() {
        return this.mSearchText;
    }

    private void setAdapter() {
        if (!isAdded()) return;

        // Each action callback reloads the first page in the current state once the service
        // invokes it.
        mAdapter = new InventoryAdapter(mActivity, mData, new InventoryAdapter.OrderClickListener() {
            @Override
            public void validate(final Inventory inventory) {
                // Validate and cancel ask for confirmation first; finishInventory calls the
                // service directly.
                DialogUtil.confirmDialog(mActivity)
                        .setTitle(R.string.label_validate_inventory)
                        .setMessage(R.string.validate_inventory_mess)
                        .setOkAction(() -> InventoryService.validateInventory(getActivity(), inventory, () -> loadData(mInventoryState, 0, true)))
                        .show();
            }

            @Override
            public void finishInventory(final Inventory inventory) {
                InventoryService.finishInventory(mActivity, inventory, () -> loadData(mInventoryState, 0, true));
            }

            @Override
            public void cancel(final Inventory inventory) {
                DialogUtil.confirmDialog(mActivity)
                        .setTitle(R.string.label_cancel_inventory)
                        .setMessage(R.string.cancel_inventory_mess)
                        .setOkAction(() -> InventoryService.cancelInventory(getActivity(), inventory, () -> loadData(mInventoryState, 0, true)))
                        .show();
            }

            @Override
            public void onClick(Inventory inventory) {
                // A draft inventory must be started, after confirmation, before its details screen
                // opens. Inventories in other states open directly.
                if (inventory.getState().equals(InventoryState.DRAFT)) {
                    startInventory(inventory);
                } else {
                    openInventory(inventory);
                }
            }
        });
        mList.setAdapter(mAdapter);
    }

    private void displayData() {
        mSwipeRefreshLayout.setRefreshing(false);
        setListVisibility();

        mAdapter.setData(mData);
        // The check is on the whole list, so the toast shows only when nothing at all is loaded,
        // not when an appended page comes back empty.
        if (mData.size() == 0) {
            Toast.makeText(mActivity, R.string.search_result_empty, Toast.LENGTH_SHORT).show();
        }
    }

    private void startInventory(final Inventory inventory) {
        // The details screen opens only from the service's completion callback, after the start
        // request.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.label_start_inventory)
                .setMessage(R.string.start_inventory_mess)
                .setOkAction(R.string.label_ls_start,
                        () -> InventoryService.startInventory(getActivity(), inventory, () -> openInventory(inventory)))
                .show();
    }

    private void openInventory(Inventory inventory) {
        Intent intent = OneLocationInventoryDetailsActivity.newInstance(mActivity, inventory);
        // Started from the host activity, so the activity gets the result under UPDATE_DATA;
        // onStart also reloads the list when the fragment returns.
        mActivity.startActivityForResult(intent, UPDATE_DATA);
    }

    /**
     * With no data, the list is hidden, the empty header is shown and the host's FAB title is made
     * visible. With data, the reverse happens and labelStatus shows a hint. The FAB call is made
     * only when the host is OneLocationInventoriesActivity.
     */
    private void setListVisibility() {
        int pChoose = View.GONE;
        if (ValueHelper.isEmpty(mData)) {
            mList.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
            pChoose = View.VISIBLE;
        } else {
            mList.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            labelStatus.setText(R.string.create_inventory_adjustment_mess);
        }
        if (getActivity() instanceof OneLocationInventoriesActivity) {
            ((OneLocationInventoriesActivity) getActivity()).setVisibilityFabTitle(pChoose);
        }
    }

    private void loadData(final InventoryState state, int offset, final boolean isNewLoadedData) {
        mLoadingView.startLoading();

        ErpDataService service = ErpService.getInstance().getDataService();

        List<Object> domain = new ArrayList<>();

        // Any search terms go in before the state filter, and the state filter is appended on
        // every call.
        if (mSearchDomain != null) {
            Collections.addAll(domain, OEDomain.or(mSearchDomain));
        }

        domain.add(OEDomain.in("state", new Object[]{state.getValue()}));

        // Each page holds 20 records starting at the given offset.
        ErpPageController controller = new ErpPageController(offset, 20, "");
        service.loadData("stock.inventory", new HashSet<>(Arrays.asList(Inventory.getFields())), null, domain, controller, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse result) {
                ArrayList<Inventory> newData;
                // Only a non-empty page re-enables scroll paging.
                if (result.getResult().getRecords().size() > 0) {
                    loading = true;
                }
                // A new load starts from an empty list; a paging load keeps the current items and
                // appends.
                if (isNewLoadedData) {
                    mData = new ArrayList<>();
                }
                // A new list is built instead of mutating mData, so the adapter receives a fresh
                // list through setData.
                newData = new ArrayList<>(mData);
                newData.addAll(ValueHelper.convertRecords(result.getResult().getRecords(), Inventory.converter()));
                mData = newData;
                mLoadingView.stopLoading(false);
                displayData();
            }

            @Override
            public void onFailure(Throwable t, String content) {
                super.onFailure(t, content);
                // Failures stop the loading view with true, unlike success, which passes false;
                // mData and the adapter are left unchanged.
                mLoadingView.stopLoading(true);

            }

            @Override
            public void onFail(ErpBaseResponse res) {
                super.onFail(res);
                mLoadingView.stopLoading(true);
            }
        });
    }

    private void setSubTitle(int resTitle) {
        if (getActivity() != null && ((ErpBaseUserActivity) getActivity()).getToolBar() != null)
            ((ErpBaseUserActivity) getActivity()).getToolBar().setSubtitle(resTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the first page every time the fragment starts, for example on return from the
        // details or creation screen.
        loadData(mInventoryState, 0, true);
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    /**
     * Reads the inventory-adjustment settings; the result selects the mode string "zero" or
     * "counted" that is passed to saveInventory.
     */
    private boolean isSetQtyToZero() {
        return WHTransferSettings.getInstance(getContext(),
                StockPickingZone.INVENTORY_ADJUSTMENT).getInventoryAdjustmnetsSettings(mActivity).isSetQtyToZero();
    }

    private void askToSaveInventory(ErpRecord record, int scanType) {
        // The message includes the scanned record's display name; only the OK action saves or
        // navigates.
        DialogUtil.confirmDialog(mActivity)
                .setMessage(getString(R.string.create_inventory_of_location, record.getDisplayName()))
                .setOkAction(() -> {
                    // scan type 11 saves the inventory directly, others open the creation screen
                    if (scanType == REQUEST_CODE_SCAN_SOURCE_LOCATION) {
                        // A scanned source location is saved as a new inventory immediately, with
                        // the mode taken from the settings.
                        InventoryService.saveInventory(INVENTORY_LOCATION_FILTER, record, null,
                                mActivity, isSetQtyToZero() ? "zero" : "counted");
                    } else {
                        // Any other scan opens the creation screen with the record as an extra.
                        // CLEAR_TOP and NO_HISTORY keep that screen out of the back stack once the
                        // user leaves it.
                        Intent intent = new Intent(mActivity, InventoryAdjustmentsCreationActivity.class);
                        intent.putExtra("InventoryAdjustmentsCreationActivity.ARG_INVENTORY_PRODUCT", record);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        mActivity.startActivityForResult(intent, UPDATE_DATA);
                    }
                })
                .show();
    }

    @Override
    protected void processScanResult(String barcode, int type, ErpRecord object) {
        // A barcode with no matching record shows the wrong-scan message, which includes the
        // barcode.
        if (object != null) {
            // scan type 18 is a packaging; use its product instead
            if (type == REQUEST_CODE_SCAN_PACKAGING_TYPE) {
                ProductPackaging packaging = new ProductPackaging(object);
                // A packaging without a product ends the scan silently, with no dialog or message.
                if (packaging.getProduct() == null) return;

                object = new ErpRecord(packaging.getProduct());
            }
            // The scan type is passed unchanged, so a packaging scan is still handled by its
            // packaging type even though the record is now its product.
            askToSaveInventory(object, type);
        } else {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
        }
    }

}
