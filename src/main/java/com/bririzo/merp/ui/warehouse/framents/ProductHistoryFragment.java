/*
 * Shows a paged, searchable history for one product: either done stock moves (set up through
 * newInstance) or, after setData turns on inventory mode, done inventory lines for a company,
 * location and optional lot. searchData picks the query by mode and asks ErpService for the page
 * that starts at the current list size. Each success handler appends to mStockMoves, the list the
 * adapter was built with. Scrolling near the end and a search with too few matches both fetch the
 * next page, gated by the loading flag. Typing in the SearchView is debounced through a
 * main-looper Handler that runs AsyncSearch over a snapshot of the loaded records.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.ProductHistoryListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@SuppressLint("ValidFragment")
public class ProductHistoryFragment<T extends ErpRecord> extends BaseFragment {

    public static final String TAG = ProductHistoryFragment.class.getCanonicalName();

    public static final String PRODUCT = "product";
    private static final int MESSAGE_REFRESH = 1;

    /**
     * Holds every record loaded so far, in server order, and is recreated empty in onCreateView;
     * it is the list handed to the adapter and the base for the next page offset.
     */
    private List<T> mStockMoves;
    /**
     * Copy of mStockMoves taken on the main thread before each search, so the background filter
     * reads a snapshot rather than the list the load handlers append to.
     */
    private List<T> mSearchSource = new ArrayList<>();
    private ErpRecord mProductData;
    private LoadingView mLoadingView;

    private ProductHistoryListRecyclerAdapter mAdapter;

    RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    /**
     * True while another page may be requested. It starts true, is cleared just before each
     * follow-up request, and is set again only when a page returns at least one record, so an
     * empty page ends paging.
     */
    private boolean loading = true;
    /**
     * While true, the load handlers rerun the filter on new pages instead of showing the full
     * list.
     */
    private boolean isSearch = false;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Lowercased query with leading spaces removed; read when the debounced message fires, so the
     * latest text is the one searched.
     */
    private String searchText;

    // for new inventory info data
    private ErpId companyId;
    private ErpId locationId;
    private ErpIdPair lotId;
    /**
     * Switches both the title and the query between stock moves and inventory lines.
     */
    private boolean isInventory;

    /**
     * Bound to the main looper so AsyncSearch is created and executed on the UI thread. Every
     * keystroke removes the pending MESSAGE_REFRESH, so only the last text within the delay is
     * searched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    new AsyncSearch().execute(searchText);
                    break;
            }
        }
    };

    private class AsyncSearch extends AsyncTask<String, Void, List<T>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Snapshot taken here, on the UI thread, before doInBackground starts filtering.
            mSearchSource = new ArrayList<>(mStockMoves);
            mLoadingView.startLoading();
        }

        @Override
        protected List<T> doInBackground(String... strings) {
            return search(strings[0]);
        }

        @Override
        protected void onPostExecute(List<T> filteredData) {
            // Example: 20 records loaded, 2 match and loading is true, so the next page is
            // requested at offset 20 with the spinner still on. When that page arrives, isSearch
            // makes the handler call refreshTextSearch(0), which filters all 40 again. This
            // repeats until 3 or more match or an empty page leaves loading false.
            if (filteredData.size() < 3 && loading) { // if after filtering we have 2 or less records on page - load more..
                loading = false;
                searchData(mStockMoves.size());
            }  else {
                mLoadingView.stopLoading();
            }
            // The partial matches are shown at once, even while another page is still loading.
            mAdapter.setStockMovesList(filteredData);
        }
    }

    /**
     * Creates a fragment in stock-move mode with the product in its arguments; inventory mode
     * needs a following call to setData.
     */
    public static ProductHistoryFragment<StockMove> newInstance(final ErpRecord productData) {
        final ProductHistoryFragment instance = new ProductHistoryFragment();
        // Bundle arguments
        final Bundle args = new Bundle();
        // Put data to params
        args.putSerializable(PRODUCT, productData);
        // Pass params to fragment
        instance.setArguments(args);

        return instance;
    }

    /**
     * Must be called before the view is created, because onCreateView starts the first query. If
     * arguments are present, onCreate later replaces mProductData with the bundled product.
     */
    public void setData(final ErpRecord productData, ErpId companyId, ErpId locationId, ErpIdPair lotId) {
        this.mProductData = productData;
        this.companyId = companyId;
        this.locationId = locationId;
        this.lotId = lotId;
        isInventory = true;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProductData = (ErpRecord)getArguments().getSerializable(PRODUCT);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    @Override
    protected String getActionBarTitle() {
        if (isInventory) {
            return getString(R.string.history);
        } else {
            return getString(R.string.product_moves);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_product_history,
                container, false);

        updateToolbar();

        mStockMoves = new ArrayList<>();

        init(root);

        // Both queries use mProductData.getId(), so nothing is requested without a product.
        if (mProductData != null) {
            searchData(0);
        }
        return root;
    }

    private void updateToolbar() {

        mActivity.setActionBarTitle(getActionBarTitle());

        if (mProductData != null) {
            // The subtitle uses the display name when present and otherwise falls back to the
            // plain name.
            mActivity.setActionBarSubTitle(mProductData.getDisplayName() != null ?
                    mProductData.getDisplayName() : mProductData.getName());
        }
        if(mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Inventory mode hides the warehouse settings entry that other menus may have added.
        if (isInventory) {
            MenuItem item = menu.findItem(R.id.warehouse_settings_menu);
            if (item != null) {
                item.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_moves_menu, menu);

        final SearchView mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                isSearch = true;
                // Blank or whitespace-only text cancels any pending search and restores the full
                // list to the adapter.
                if (query == null || query.trim().isEmpty()) {
                    mHandler.removeMessages(MESSAGE_REFRESH);
                    resetSearch();
                    searchText = "";
                    return false;
                }
                searchText = removeSpaces(query.toLowerCase());

                // Waits 800 ms after the last change before filtering.
                refreshTextSearch(800);

                return false;
            }

        });
        mSearchView.setQueryHint(getString(R.string.search_title));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Strips leading spaces one per recursive call, for example "  abc " gives "abc " with the
     * trailing space kept. Precondition: the text holds a character other than a space, which the
     * trim check in onQueryTextChange ensures.
     */
    private String removeSpaces(String text) {
        if (text.substring(0, 1).equals(" ")) {
            text = removeSpaces(text.replaceFirst(" ", ""));
        }
        return text;
    }

    /**
     * Each record is tested against its fields in order and added at most once, on the first
     * match. Text fields match by lowercase substring, while the formatted stock-move date is
     * compared without lowercasing.
     */
    private List<T> search(String searchText) {
        List<T> filtered = new ArrayList<>();
        for (T oper : mSearchSource) {
            if (oper instanceof StockMove) {
                StockMove stockMove = (StockMove) oper;
                if (stockMove.getPartner() != null &&
                        stockMove.getPartner().getValue().toLowerCase().contains(searchText)) {
                    filtered.add(oper);
                } else if (stockMove.getSourceDocument() != null &&
                        stockMove.getSourceDocument().toLowerCase().contains(searchText)) {
                    filtered.add(oper);
                } else if (Float.toString(stockMove.getProductUomQty()).toLowerCase().equals(searchText)) {
                    filtered.add(oper);
                } else if (stockMove.getTransferRef() != null &&
                        stockMove.getTransferRef().getValue().toLowerCase().contains(searchText)) {
                    filtered.add(oper);
                } else if (stockMove.getDate() != null &&
                        ValueHelper.applyDateTimeTranslation(getContext(), stockMove.getDate(), ErpFieldType.DATE_TIME)
                                .toString().contains(searchText)) {
                    filtered.add(oper);
                } else if (stockMove.getStatus() != null &&
                        getString(stockMove.getStatus().getTitle()).toLowerCase().contains(searchText)) {
                    filtered.add(oper);
                } else if (stockMove.getSourceLocation() != null && stockMove.getSourceLocation().getValue()
                        .toLowerCase().contains(searchText))
                    filtered.add(oper);

                else if (stockMove.getDestinationLocation() != null && stockMove.getDestinationLocation().getValue()
                        .toLowerCase().contains(searchText)) {
                    filtered.add(oper);
                }
            } else if (oper instanceof PackOperation) {
                // Inventory lines match on source location, destination, formatted date or
                // reference.
                PackOperation packOperation = (PackOperation) oper;
                if (packOperation.getLocation() != null &&
                        packOperation.getLocation().getValue().toLowerCase().contains(searchText)) {
                    filtered.add(oper);
                } else if (packOperation.getDestination() != null &&
                        packOperation.getDestination().getValue().toLowerCase().contains(searchText)) {
                    filtered.add(oper);
                } else if (packOperation.getDate() != null &&
                        ValueHelper.dataToString(ValueHelper.applyDateTimeTranslation(mActivity,
                                packOperation.getDate(), ErpFieldType.DATE_TIME)).contains(searchText)) {
                    filtered.add(oper);
                } else if (packOperation.getReference() != null &&
                        packOperation.getReference().toLowerCase().contains(searchText)) {
                    filtered.add(oper);
                }
            }
        }
        return filtered;
    }

    /**
     * Replaces any pending search with one after the given delay; the load handlers pass 0 to
     * refilter as soon as a page lands.
     */
    private void refreshTextSearch(long delay) {
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delay);
    }

    // If Erase search request
    public void resetSearch() {
        // Shows every loaded record again and stops the load handlers from refiltering.
        isSearch = false;
        mAdapter.setStockMovesList(mStockMoves);
    }

    private void init(View root) {
        mLoadingView = root.findViewById(R.id.loading_view);

        // get the reference of RecyclerView
        mRecyclerView = root.findViewById(R.id.history_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // set a LinearLayoutManager with default vertical orientation
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // call the constructor of ProductHistoryListRecyclerAdapter to send the reference and data to Adapter
        mAdapter = new ProductHistoryListRecyclerAdapter(mActivity, mStockMoves);
        // Attach the adapter to the recyclerview to populate items
        mRecyclerView.setAdapter(mAdapter);

        // Requests the next page when scrolling down brings the end of the list into view,
        // provided no request is already running.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 20 items, first visible at position 12, 7 children visible
                        // gives 19 >= 19, so the page at offset 20 is fetched.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 1) {
                            mLoadingView.startLoading();
                            loading = false;
                            searchData(mStockMoves.size());
                        }
                    }
                }
            }
        });
    }

    /**
     * The offset is the number of records already loaded, so pages are appended in order.
     */
    private void searchData(int offset) {
        if (isInventory) {
            searchDataLine(offset, companyId, locationId, lotId);
        } else {
            searchStockMove(offset);
        }
    }

    private void searchStockMove(int offset) {
        mLoadingView.startLoading();

        // Done moves of this product only, fetched 20 per page, newest first.
        Object[] domain = new Object[] {
                OEDomain.eq("product_id", mProductData.getId()),
                OEDomain.eq("state", "done")
        };

        ErpService.getInstance().getDataService().loadData("stock.move",
                new HashSet<>(Arrays.asList(StockMove.getFields())), null, domain,
                new ErpPageController(offset, 20, "date DESC"),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse result) {
                        List<StockMove> records = ValueHelper.convertRecords(
                                result.getResult().getRecords(),
                                StockMove.<StockMove>converter());

                        // An empty page leaves loading false, which stops scroll and search from
                        // asking again.
                        if (records.size() > 0) {
                            loading = true;
                        }

                        //noinspection unchecked
                        mStockMoves.addAll((List<T>) records);
                        // When a search is active, the new records reach the screen through a
                        // fresh filter rather than the full list.
                        if (!isSearch) {
                            mAdapter.notifyDataSetChanged();
                            mLoadingView.stopLoading();
                        } else {
                            refreshTextSearch(0);
                        }
                    }
                }, true
        );
    }

    private void searchDataLine(int offset, ErpId companyId, ErpId locationId, ErpIdPair lotId) {
        mLoadingView.startLoading();

        List<Object> domain = new ArrayList<>();

        // Done inventory lines of this product and company, fetched 50 per page, oldest first.
        domain.add(OEDomain.eq("product_id", mProductData.getId()));
        domain.add(OEDomain.eq("company_id", companyId));
        // The "|" entry joins the next two conditions with OR, so a line matches whether the
        // location is its source or its destination.
        domain.add("|");
        domain.add(OEDomain.eq("location_id", locationId));
        domain.add(OEDomain.eq("location_dest_id", locationId));
        domain.add(OEDomain.eq("state", "done"));
        domain.add(OEDomain.eq("is_inventory", "true"));
        // Narrows to one lot only when a lot was given to setData.
        if (lotId != null) {
            domain.add(OEDomain.eq("lot_id", lotId.getKey()));
        }

        ErpService.getInstance().getDataService().loadData(PackOperation.getModel(),
                new HashSet<>(Arrays.asList(PackOperation.getFields())), null, domain,
                new ErpPageController(offset, 50, "date ASC"),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse result) {
                        List<PackOperation> records = ValueHelper.convertRecords(
                                result.getResult().getRecords(),
                                PackOperation.<PackOperation>converter());

                        if (records.size() > 0) {
                            loading = true;
                        }

                        //noinspection unchecked
                        mStockMoves.addAll((List<T>) records);
                        if (!isSearch) {
                            mAdapter.notifyDataSetChanged();
                            // Re-applies the title and subtitle after each inventory page.
                            updateToolbar();
                            mLoadingView.stopLoading();
                        } else {
                            refreshTextSearch(0);
                        }
                    }
                }, true
        );
    }

    /**
     * Fetches the pickings named by the loaded moves' transfer references and copies each
     * picking's analytic account onto its moves.
     */
    public void loadPicking() {
        List<ErpId> transferRefs = new ArrayList<>();
        for (T moving : mStockMoves) {
            if (moving instanceof StockMove) {
                StockMove stockMove = (StockMove) moving;
                if (stockMove.getTransferRef() != null) { // some history lines don't have Transfer Ref
                    transferRefs.add(stockMove.getTransferRef().getKey());
                }
            }
        }
        ErpService.getInstance().getDataService().loadModelData("stock.picking", transferRefs,
                StockPicking.fields("analytic_account_id"), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if (!result.getResult().isEmpty()) {
                            List<StockPicking> pickings = ValueHelper.convertRecords(result.getResult(),
                                    StockPicking.converter());
                            // Each record takes the value from the first picking that has
                            // analytic_account_id and whose id equals the record's transfer
                            // reference; the inner loop stops there.
                            for (T moving: mStockMoves) {
                                for (StockPicking picking : pickings) {
                                    if (picking.contains("analytic_account_id") &&
                                            ValueHelper.eq(((StockMove) moving).getTransferRef(), picking.getId())) {
                                        moving.put("analytic_account_id", picking.get("analytic_account_id"));
                                        break;
                                    }
                                }
                            }
                        }
                        // The list is refreshed and the spinner stopped even when no pickings come
                        // back.
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.stopLoading();
                    }
                });
    }
}
