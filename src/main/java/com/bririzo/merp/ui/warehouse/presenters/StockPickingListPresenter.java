/*
 * Presents a paged list of warehouse transfers (stock pickings) and lets the user search, filter,
 * sort, scan, open, validate, cancel and print them. Normal loading builds a server domain from
 * the picking type, a filter or a preset domain, and on servers reported as version 13 (unless a
 * custom-behavior flag is set) it loads the current user's pickings first and then everyone
 * else's. A scanned or typed code runs a chain of lookups: product packaging by barcode, then
 * pickings, then pack operations, and opens the picking directly when exactly one ready match is
 * found. The isWaitResponse flag keeps a second scan from starting another search while a picking
 * or pack-operation query is pending, and results are kept in the inherited data list that
 * displayData renders.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.app.ProgressDialog;
import android.view.MenuItem;
import android.view.View;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.adapters.TransferPickingListener;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@SuppressWarnings("rawtypes")
public class StockPickingListPresenter extends ListPresenter<StockPicking> implements TransferPickingListener<StockPicking> {

    /**
     * Sort direction for the priority field, toggled between "DESC" and "ASC" by performSort;
     * getPageController uses the opposite direction for scheduled date and name.
     */
    private String mSorting = "DESC";
    private boolean isFilterCustom;

    private boolean isAssignedToMe = true;
    private boolean isOutgoingType;

    private StockPickingDomain mStockPickingDomain;

    private StockPicking mActivePicking;
    private StockPickingFilter pickingFilter;
    private StockPickingType pickingType;

    /**
     * Current session user, compared against each picking's user_id to split "mine" from "others";
     * only the constructor that takes a picking type sets it.
     */
    private ErpId assignedUser;
    /**
     * Code to search on open; when not null the screen runs callSearchPicking instead of the
     * normal paged load, and it is cleared to "" after the first search result.
     */
    private String searchCode;
    /**
     * When set, the list shows exactly these pickings and hides search, sort, settings and the
     * state filter.
     */
    private List<ErpId> pickingIds;

    private Warehouse mWarehouse;

    /**
     * Extra domain from a packaging barcode lookup for the current searchText; getDomain uses it
     * instead of the plain text OR clauses when it is not null.
     */
    private Object[] packagingDomain;

    private long handoverTag = -1L;

    private List<StockPickingType> pickingTypes;
    /**
     * Number of rows at the head of data that came from the current-user query; loadData subtracts
     * it from later page offsets.
     */
    private int pickingWithUser = 0;
    /**
     * Domain of the last scan search; while it is non-empty, loadData ignores requests for further
     * pages, because scan results are loaded in one request.
     */
    private List<Object> searchDomainList;
    /**
     * Set while a scan search is waiting on the server, so that callSearchPicking and
     * callSearchPackOperation return at once instead of running in parallel.
     */
    private boolean isWaitResponse;

    public StockPickingListPresenter(BaseListView view, InternalTransferRepository repository,
                                     StockPickingType pickingType,
                                     List<StockPickingType> pickingTypes,
                                     StockPickingDomain stockPickingDomain, String code) {
        this.view = view;
        this.repository = repository;
        this.pickingType = pickingType;
        this.mStockPickingDomain = stockPickingDomain;
        this.searchCode = code;
        this.pickingTypes = pickingTypes;
        // Reads the user id from the shared session, so a session must exist before this presenter
        // is built.
        assignedUser = ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId());
        if (pickingType != null) {
            pickingType.getPickingTypeCode();
        }
    }

    /**
     * Id-list mode: picking type, filter, preset domain and assignedUser stay null, and every
     * query goes through getDomainWithoutUser's id clause.
     */
    public StockPickingListPresenter(BaseListView view, InternalTransferRepository repository, List<ErpId> pickingIds) {
        this.view = view;
        this.repository = repository;
        this.pickingIds = pickingIds;
    }

    public StockPickingListPresenter(BaseListView view, InternalTransferRepository repository, StockPickingType pickingType,
                                     List<StockPickingType> pickingTypes, StockPickingDomain stockPickingDomain,
                                     String pickingListName, long handoverTag) {
        this(view, repository, pickingType, pickingTypes, stockPickingDomain, pickingListName);
        this.handoverTag = handoverTag;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        view.initStateFilter(getStateFilter());
        view.setVisibilityHeader(View.GONE);
        // A screen opened for a search code shows fixed results, so pull-to-refresh is turned off.
        if (searchCode != null) {
            view.setEnableRefreshing(false);
        }
        view.setTextFilterView(StockPickingState.ASSIGNED.getResource());
        view.setVisibilityFabMenu(View.GONE);

        // In id-list mode the state selector and header are hidden and refresh is off, because the
        // id set does not change.
        if (pickingIds != null) {
            view.setVisibilityStateLayout(View.GONE);
            view.setVisibilityHeaderLayout(View.GONE);
            view.setEnableRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated() {
        // With a search code the normal paged load is skipped, and callSearchPicking fills the
        // list instead; the warehouse is loaded in both cases.
        if (searchCode != null) {
            view.setLoading(false);
            callSearchPicking(searchCode);
        } else {
            super.onActivityCreated();
        }
        loadWarehouse();
    }

    public void setPickingFilter(StockPickingFilter filter) {
        // A filter is kept only if its picking-type names include this screen's type name; any
        // other filter, or a null one, is ignored and the previous filter stays.
        if (filter != null && pickingType != null && !ValueHelper.isEmpty(filter.getStockPickingTypes()) && filter.getStockPickingTypes().contains(pickingType.getName())) {
            pickingFilter = filter;
        }
    }

    @Override
    public void onResume() {
        setTitle();
    }

    @Override
    public void handleScannedCode(String code) {
        callSearchPicking(code);
    }

    @Override
    public void handleScannedGS1Code( BaseScannerFragment.GS1BarcodeWrapper wrapper ) {
        // Only the product field of a GS1 barcode is searched; a barcode without it just shows the
        // "empty result" toast.
        String internalCode = wrapper.getProductField();
        if(internalCode != null) {
            callSearchPicking( internalCode );
        } else {
            view.showToast( R.string.search_result_empty );
        }
    }

    private void loadWarehouse() {
        // The options menu is rebuilt after the warehouse arrives, because the settings item is
        // shown only once mWarehouse is set; failures leave mWarehouse null.
        if (pickingType != null && pickingType.getWarehouse() != null) {
            repository.loadWarehouse(pickingType.getWarehouse().getKey(), res -> {
                mWarehouse = res;
                view.invalidateOptionsMenu();
            }, () -> {}, () -> {});
        } else {
            view.invalidateOptionsMenu();
        }

    }

    @SuppressWarnings("unchecked")
    private void loadProductPackaging(String code, Consumer<Object[]> result, Runnable error) {
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.iLike("barcode", code));
        repository.loadProductPackaging(domain, res -> {
                    List<Object> packagingDomain = new ArrayList<>();
                    List<ErpId> productIds = res.stream()
                            .filter(packaging -> ValueHelper.notNull(packaging.getProduct()))
                            .map(packaging -> packaging.getProduct().getKey())
                            .distinct()
                            .collect(Collectors.toList());
                    for (ErpId productId : productIds) {
                        packagingDomain.add(OEDomain.eq("product_id", productId));
                    }
                    result.accept(OEDomain.or(packagingDomain));
                },
                error);
    }

    @SuppressWarnings("unchecked")
    public void callSearchPicking(String code) {
        if (isWaitResponse) return;
        Consumer<Object[]> cons = packDomain -> {
            isWaitResponse = true;
            List<Object> domains = new ArrayList<>();
            domains.add(OEDomain.eq("product_id", code));
            domains.add(OEDomain.eq("name", code));
            domains.add(OEDomain.iLike("origin", code));
            view.showLoading();

            // No packaging matched (or the lookup failed and passed an empty array), so the code
            // itself is matched against product, exact name or origin.
            if (ValueHelper.isEmpty(packDomain)) {
                packDomain = OEDomain.or(domains);
            }

            // Scans search ready pickings unless the filter names exactly one other state.
            StockPickingState state = StockPickingState.ASSIGNED;
            if (pickingFilter != null && pickingFilter.getOneState() != null) {
                state = pickingFilter.getOneState();
            }
            if (StockPickingFilter.getStateDomain(state) != null) {
                packDomain = OEDomain.join(packDomain, OEDomain.create(StockPickingFilter.getStateDomain(state)));
            }

            if (pickingType != null) {
                packDomain = OEDomain.join(packDomain, OEDomain.create(OEDomain.eq("picking_type_id", pickingType.getId())));
            }
            // Stored so that loadData will not append more pages on top of these search results.
            searchDomainList = Arrays.asList(packDomain);
            repository.loadStockPicking(searchDomainList, new ErpPageController(),
                    data -> {
                        if (data.size() == 1) {
                            pickingSelected(data.get(0), true);
                            view.hideLoading();
                            view.eventPickingList("scan_start");
                        } else if (data.size() == 0) {
                            // The flag is cleared before the fallback call, because
                            // callSearchPackOperation returns at once while it is still set.
                            isWaitResponse = false;
                            callSearchPackOperation(code);
                        } else {
                            this.data = data;
                            this.data = sortPickings(this.data, code);
                            checkingReadyTransfer();
                            view.hideLoading();
                        }

                        searchCode = "";
                        isWaitResponse = false;
                    }, () -> {
                        view.hideLoading();
                        isWaitResponse = false;
                    });
        };

        // A packaging lookup failure is handled like "no packaging found", so the picking search
        // still runs.
        loadProductPackaging(code, cons, () -> cons.accept(new Object[0]));
    }


    /**
     * Second stage of a scan search: finds pack operations whose location (and, on servers
     * reported as version 8 or 11 and higher, lot) matches the code, then loads the pickings that
     * own them. An empty result shows a toast and logs "scan_empty".
     */
    public void callSearchPackOperation(String code) {
        if (isWaitResponse) return;
        isWaitResponse = true;
        Object[] domain;
        if (ErpService.getInstance().isV11AndHigher() || ErpService.getInstance().isV8()) {
            domain = OEDomain.or(OEDomain.iLike("location_id", code), OEDomain.iLike("lot_id", code));
        } else {
            domain = OEDomain.create(OEDomain.iLike("location_id", code));
        }
        repository.loadPackOperationsByDomain(domain, data -> {
            if (data.isEmpty()) {
                view.hideLoading();
                view.showToast(R.string.search_result_empty);
                view.eventPickingList("scan_empty");
            } else {
                getStockPicking(data);
            }
            isWaitResponse = false;
        }, () -> {
            view.hideLoading();
            isWaitResponse = false;
        });
    }

    /**
     * Collects the distinct picking keys of the pack operations, skipping operations with no
     * picking, so each picking is requested only once.
     */
    private void getStockPicking(List<PackOperation> data) {
        List<ErpId> ids = new ArrayList<>();

        for (PackOperation operation : data) {
            if (operation.getPicking() != null && ! ids.contains(operation.getPicking().getKey())){
                ids.add(operation.getPicking().getKey());
            }
        }
        loadStockPickingByIds(ids);
    }

    /**
     * Builds a domain of state, picking type and id-in clauses, in that order, and loads all
     * matching pickings without paging into data before checking for a single ready one.
     */
    private void loadStockPickingByIds(List<ErpId> ids) {
        // Starts empty so the first join adds only the state clause when there is one.
        Object[] domain = {};
        StockPickingState state = StockPickingState.ASSIGNED;
        if (pickingFilter != null && pickingFilter.getOneState() != null) {
            state = pickingFilter.getOneState();
        }
        if (StockPickingFilter.getStateDomain(state) != null) {
            domain = OEDomain.join(domain, OEDomain.create(StockPickingFilter.getStateDomain(state)));
        }
        if (pickingType != null) {
            domain = OEDomain.join(domain, OEDomain.create(OEDomain.eq("picking_type_id", pickingType.getId())));
        }
        domain = OEDomain.join(domain, OEDomain.create(OEDomain.in("id", ids)));

        repository.loadStockPicking(Arrays.asList(domain), ErpPageController.unlimitedUnsorted(), res -> {
            data = res;
            checkingReadyTransfer();
        }, () -> {
        });
    }

    /**
     * Shows the current data, then opens a picking automatically only when exactly one of them is
     * ASSIGNED or PARTIALLY_AVAILABLE. For states [DONE, ASSIGNED, CANCELLED] the ASSIGNED one
     * opens; for [ASSIGNED, PARTIALLY_AVAILABLE] the loop stops at the second match and only
     * "scan_multiple" is logged.
     */
    private void checkingReadyTransfer() {
        StockPicking pickingForOpen = null;
        boolean onlyOne = true;

        for (StockPicking pick : data) {
            if (pick.getState().equals(StockPickingState.ASSIGNED) ||
                    pick.getState().equals(StockPickingState.PARTIALLY_AVAILABLE)) {
                if (pickingForOpen != null) {
                    onlyOne = false;
                    break;
                }
                pickingForOpen = pick;
            }
        }
        setTitle();
        displayData();

        if (onlyOne && pickingForOpen != null) {
            view.eventPickingList("scan_start");
            pickingSelected(pickingForOpen, true);
        } else {
            view.eventPickingList("scan_multiple");
        }
    }

    /**
     * Before opening a ready, confirmed or partially available picking that has no pack
     * operations, asks the server to recompute them, so the details screen has lines to show;
     * other pickings open straight away.
     */
    private void pickingSelected(StockPicking item, boolean inView) {
        if ((!item.packOperationExist()) &&
                (item.getState().equals(StockPickingState.ASSIGNED) ||
                        item.getState().equals(StockPickingState.CONFIRMED) ||
                        item.getState().equals(StockPickingState.PARTIALLY_AVAILABLE))) {
            view.showLoading();
            repository.recomputePackOperations(item.getId(),
                    () -> loadPackOperationType(item, inView),
                    view::hideLoading);
        } else {
            loadPackOperationType(item, inView);
        }
    }

    /**
     * The details screen needs a picking type, so one is fetched from the picking when this screen
     * was opened without a type.
     */
    private void loadPackOperationType(StockPicking item, boolean inView) {
        if (pickingType == null) {
            loadPickingType(item, inView);
        } else {
            openPickingDetails(item, inView);
        }
    }

    private void loadPickingType(StockPicking item, boolean inView) {
        view.showLoading();
        repository.loadPickingType(item.getPickingType().getKey(), pickingType -> {
            // The loaded type is kept in the field, so later domains, titles and menu checks on
            // this screen also use it.
            this.pickingType = pickingType;
            openPickingDetails(item, inView);
        }, view::hideLoading);
    }

    private void openPickingDetails(StockPicking item, boolean inView) {
        // With the custom-behavior flag, a picking on hold for delivery always opens outside the
        // in-view mode.
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE) && item.getState().equals(StockPickingState.HOLD_DELIVERY)) {
            inView = false;
        }
        view.transferToDetailsScreen(item.getId(), pickingType, inView);
    }

    /**
     * Builds the state popup labels, with counts from the picking type for ready, waiting and
     * draft. The order must match the positions in onPopUpStateClick: 0 ready, 1 waiting, 2 done,
     * 3 draft, 4 cancelled, and 5 hold delivery only when the custom-behavior flag is on.
     */
    private List<String> getStateFilter() {
        List<String> filter = new ArrayList<>();
        filter.add(getFilterText(StockPickingState.ASSIGNED.getResource(), pickingType == null ? 0 : pickingType.getReadyCount()));
        filter.add(getFilterText(StockPickingState.CONFIRMED.getResource(), pickingType == null ? 0 : pickingType.getWaitingCount()));
        filter.add(view.getFormatString(StockPickingState.DONE.getResource()));
        filter.add(getFilterText(StockPickingState.DRAFT.getResource(), pickingType == null ? 0 :pickingType.getDraftCount()));
        filter.add(view.getFormatString(StockPickingState.CANCELLED.getResource()));
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            filter.add(getFilterText(StockPickingState.HOLD_DELIVERY.getResource(), 0));
        }
        return filter;
    }

    /**
     * A positive count is added to the label through the format_text_num string; zero or a
     * negative count shows the bare label.
     */
    private String getFilterText(int stringResource, float num) {
        if (num > 0) {
            return view.getFormatString(R.string.format_text_num, view.getFormatString(stringResource), ValueHelper.floatToString(num));
        } else {
            return view.getFormatString(stringResource);
        }
    }

    @Override
    public void onPopUpStateClick(int position) {
        // Maps a popup position to a state; any position outside 0 to 5 leaves state null and
        // nothing changes.
        StockPickingState state = null;
        switch (position) {
            case 0:
                state = StockPickingState.ASSIGNED;
                break;
            case 1:
                state = StockPickingState.CONFIRMED;
                break;
            case 2:
                state = StockPickingState.DONE;
                break;
            case 3:
                state = StockPickingState.DRAFT;
                break;
            case 4:
                state = StockPickingState.CANCELLED;
                break;
            case 5:
                state = StockPickingState.HOLD_DELIVERY;
                break;
        }

        if (state != null) {
            changeState(state);
        }
    }

    /**
     * Creates a filter for this picking type on first use, then sets its single state, updates the
     * label and reloads from the first page.
     */
    private void changeState(StockPickingState state) {
        if (pickingFilter == null) {
            pickingFilter = new StockPickingFilter(pickingType);
        }
        pickingFilter.addOneState(state);
        view.setTextFilterView(state.getResource());
        reloadData();
    }
    private void cancelValidate() {
        reloadData();
    }

    /**
     * Sets title and subtitle.
     */
    private void setTitle() {
        // A filter supplies its own title, falling back to the "custom filter" label, and an empty
        // subtitle when it has none.
        if (pickingFilter != null) {
            String title = pickingFilter.getTitle();
            view.setTitle(title == null ? view.getFormatString(R.string.label_custom_filter) : title);
            String subTitle = pickingFilter.getSubTitle();
            view.setSubtitle(subTitle == null ? "" : subTitle);
        } else {
            if (pickingType == null) return;
            if (pickingType.getDisplayName() != null) {
                if (pickingType.getDisplayName().contains(":")) {
                    // The "+ 2" skips the colon and the space after it, so a display name "WH:
                    // Receipts" shows as "Receipts"; a name with nothing after the colon would
                    // make substring throw.
                    view.setTitle(pickingType.getDisplayName().substring(pickingType.getDisplayName().indexOf(":") + 2));
                } else {
                    view.setTitle(pickingType.getDisplayName());
                }

                if (pickingType.getWarehouse() != null) {
                    view.setSubtitle(pickingType.getWarehouse().getValue());
                }
            }
            // A pending search code replaces the warehouse name in the subtitle.
            if (!ValueHelper.isEmpty(searchCode)) {
                view.setSubtitle(searchCode);
            }
        }
    }

    @Override
    public void loadData(int offset, int limit, boolean reset) {
        // Scan search results are not paged, so requests for later pages are ignored while
        // searchDomainList holds a search domain; a load from offset 0 clears it.
        if (offset > 0 && !ValueHelper.isEmpty(searchDomainList)) return;
        if (offset == 0) {
            searchDomainList = null;
        }
        super.loadData(offset, limit, reset);
        // The current-user rows already in data are not part of the "others" query, so its offset
        // is reduced by their count. For example, with pickingWithUser = 3 and offset = 23 the
        // server is asked from 20; offsets up to 3 are left as they are.
        if (offset > pickingWithUser) {
            offset -= pickingWithUser;
        }
        if (pickingIds != null) {
            loadPickingsById(reset);
        } else {
            int finalOffset = offset;
            // Runs the current-user query first when it applies, then loads the remaining pickings
            // with the adjusted offset and appends them; isReset is false after the user query so
            // its rows are not cleared.
            Runnable run = () -> loadCurrentUserData(reset, isReset -> repository.loadStockPicking(getDomainWithoutUser(), getPageController(finalOffset, limit),
                    list -> {
                        if (list.size() > 0) {
                            view.setLoading(true);
                        }
                        setTitle();
                        if (isReset) {
                            data.clear();
                        }
                        List<StockPicking> existItems = new ArrayList<>(data);
                        existItems.addAll(list);
                        data = existItems;
                        // On servers reported as version 14 and higher the server order is
                        // replaced by sortForOdooV14AndHigher's grouping, and a text search then
                        // regroups by match quality.
                        if (ErpService.getInstance().isV14AndHigher()) {
                            sortForOdooV14AndHigher();
                        }
                        if (!ValueHelper.isEmpty(searchText)) {
                            data = sortPickings(data, searchText);
                        }
                        displayData();
                    }, view::hideLoading));

            // For a text search, a packaging barcode lookup runs first so getDomain can search by
            // product; both success and failure go on to the same load.
            if (!ValueHelper.isEmpty(searchText)) {
                // Cleared before the lookup so a domain from an earlier search is not reused when
                // nothing matches now.
                packagingDomain = null;
                loadProductPackaging(searchText, domain -> {
                    if (!ValueHelper.isEmpty(domain)) {
                        packagingDomain = domain;
                    }
                    run.run();
                }, run);
            } else {
                run.run();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<StockPicking> sortPickings(List<StockPicking> data, String searchCode) {
        List<StockPicking> exactMatchBatch = new ArrayList<>();
        List<StockPicking> exactMatchSourceDocument = new ArrayList<>();
        List<StockPicking> exactMatchProduct = new ArrayList<>();
        List<StockPicking> otherPickings = new ArrayList<>();
        for (StockPicking picking : data) {
            if (!ValueHelper.isEmpty(picking.getReference()) &&
                    picking.getReference().contains(searchCode)) {
                exactMatchBatch.add(picking);
            } else if (!ValueHelper.isEmpty(picking.getProductId()) &&
                    picking.getProductId().getValue().contains(searchCode)) {
                exactMatchProduct.add(picking);
            } else if (!ValueHelper.isEmpty(picking.getSourceDocument()) &&
                    picking.getSourceDocument().contains(searchCode)) {
                exactMatchSourceDocument.add(picking);
            } else {
                otherPickings.add(picking);
            }
        }
        return Stream.of(
                exactMatchBatch,
                exactMatchProduct,
                exactMatchSourceDocument,
                otherPickings)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Reorders data into four groups, each sorted by scheduled date: the current user's NORMAL
     * priority, others' NORMAL, the current user's NOT_URGENT, then others' NOT_URGENT. A picking
     * with any other priority value fits no group and is not kept in data.
     */
    private void sortForOdooV14AndHigher() {
        List<StockPicking> myUrgent = new ArrayList<>();
        List<StockPicking> othersUrgent = new ArrayList<>();
        List<StockPicking> myNotUrgent = new ArrayList<>();
        List<StockPicking> othersNotUrgent = new ArrayList<>();
        for (StockPicking s : data) {
            if (ValueHelper.eq(s.getResponsibleUser(), assignedUser) &&
                    s.getPriority().equals(StockPicking.Priority.NORMAL)) {
                myUrgent.add(s);
            } else if (!ValueHelper.eq(s.getResponsibleUser(), assignedUser) &&
                    s.getPriority().equals(StockPicking.Priority.NORMAL)) {
                othersUrgent.add(s);
            } else if (ValueHelper.eq(s.getResponsibleUser(), assignedUser) &&
                    s.getPriority().equals(StockPicking.Priority.NOT_URGENT)) {
                myNotUrgent.add(s);
            } else if (!ValueHelper.eq(s.getResponsibleUser(), assignedUser) &&
                    s.getPriority().equals(StockPicking.Priority.NOT_URGENT)) {
                othersNotUrgent.add(s);
            }
        }
        Collections.sort(myUrgent, scheduledDateComparator());
        Collections.sort(othersUrgent, scheduledDateComparator());
        Collections.sort(myNotUrgent, scheduledDateComparator());
        Collections.sort(othersNotUrgent, scheduledDateComparator());
        data = Stream.of(myUrgent, othersUrgent, myNotUrgent, othersNotUrgent)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Orders pickings by scheduled date, earliest first, using the dates' own compareTo.
     */
    private Comparator<StockPicking> scheduledDateComparator() {
        return new Comparator<StockPicking>() {
            @Override
            public int compare(StockPicking o1, StockPicking o2) {
                return o1.getScheduledDatePicking().compareTo(o2.getScheduledDatePicking());
            }
        };
    }

    /**
     * Id-list mode loads every listed picking in one unpaged request and titles the screen with
     * the batch name of the first picking, when it has one.
     */
    private void loadPickingsById(boolean reset) {
        repository.loadStockPicking(getDomainWithoutUser(), ErpPageController.unlimitedUnsorted(), list -> {
            if (list.size() > 0) {
                view.setLoading(true);
                if (list.get(0).getBatchId() != null) {
                    view.setTitle(list.get(0).getBatchId().getValue());
                }
            }
            view.setSubtitle(view.getFormatString(R.string.pickings));
            if (reset) {
                data = new ArrayList<>();
            }
            List<StockPicking> existItems = new ArrayList<>(data);
            existItems.addAll(list);
            data = existItems;
            view.setLoading(false);
            displayData();
        }, view::hideLoading);
    }

    /**
     * On a reset, for servers reported as version 13 without the custom-behavior flag, loads the
     * current user's pickings into data, records their count in pickingWithUser and then calls
     * customer with false so the next query appends rather than clears. In every other case
     * customer gets the caller's reset value unchanged.
     */
    public void loadCurrentUserData(boolean reset, Consumer<Boolean> customer) {
        if (reset && ErpService.getInstance().isV13() &&
                !ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            repository.loadStockPicking(getUserDomain(), getPageController(0, 0),
                    list -> {
                        if (list.size() > 0) {
                            view.setLoading(true);
                        }
                        if (reset) {
                            data.clear();
                            view.notifyDataSetChanged();
                            pickingWithUser = 0;
                        }
                        data.addAll(list);
                        pickingWithUser = data.size();
                        customer.accept(false);
                    }, view::hideLoading);
        } else {
            customer.accept(reset);
        }
    }

    /**
     * Base domain plus user_id equal to the current user; together with getDomainWithoutUser's
     * "not equal" clause the two queries cover every picking exactly once.
     */
    public List<Object> getUserDomain() {
        List<Object> domain = getDomain();

        if (ErpService.getInstance().isV13() &&
                !ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            domain.add(OEDomain.eq("user_id", assignedUser));
        }
        return domain;
    }

    /**
     * In id-list mode the base domain is dropped and replaced by a single id-in clause.
     */
    public List<Object> getDomainWithoutUser() {
        List<Object> domain = getDomain();

        if (pickingIds != null && !pickingIds.isEmpty()) {
            domain = new ArrayList<>();
            domain.add(OEDomain.in("id", pickingIds));
        } else if (ErpService.getInstance().isV13() &&
                !ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            domain.add(OEDomain.neq("user_id", assignedUser));
        }
        return domain;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Object> getDomain() {
        List<Object> domain = new ArrayList<>();

        if (pickingType != null) {
            domain.add(OEDomain.eq("picking_type_id", pickingType.getId()));
        }

        if (pickingFilter != null) {
            domain = pickingFilter.getDomain(pickingTypes);
        } else if (mStockPickingDomain != null) {
            if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
                Object[] domainWithoutUser = OEDomain.eq("user_id", false);
                List<Object> domainForMyId = OEDomain.orList(OEDomain.eq("user_id", assignedUser), domainWithoutUser);
                domain.addAll(domainForMyId);
            }
            Object[] customDomain = mStockPickingDomain.getDomain();
            if (customDomain != null) {
                Collections.addAll(domain, customDomain);
            }
        } else {
            view.setRefreshing(false);
            return null;
        }

        if (!ValueHelper.isEmpty(searchText)) {
            if (packagingDomain != null) {
                Object[] newDomainList = OEDomain.join(domain.toArray(), packagingDomain);
                domain = new ArrayList<>(Arrays.asList(newDomainList));
            } else {
                // Five "|" operators join the six text clauses below; when the user_id clause is
                // added, a sixth "|" joins the seventh clause.
                domain.addAll(Arrays.asList("|", "|", "|", "|", "|"));
                if (ErpService.getInstance().isV13AndHigher()) {
                    domain.add("|");
                    domain.add(OEDomain.iLike("user_id", searchText));
                }
                domain.add(OEDomain.iLike("name", searchText));
                domain.add(OEDomain.iLike("partner_id", searchText));
                domain.add(OEDomain.iLike("location_dest_id", searchText));
                domain.add(OEDomain.iLike("name", searchText));
                domain.add(OEDomain.iLike("origin", searchText));
                domain.add(OEDomain.iLike("product_id", searchText));
            }
        }

        return domain;
    }

    @Override
    public ErpPageController getPageController(int page, int limit) {
        // The scheduled date and name run opposite to priority: with mSorting "DESC" the order is
        // "priority DESC, <scheduled date> ASC, name ASC".
        String sort = mSorting.equals("ASC") ? "DESC" : "ASC";
        String sortByField = "priority " + mSorting + "," + StockPicking.getScheduledDate() + " " + sort + "," + "name " + sort;
        return new ErpPageController(page, limit, sortByField);
    }

    @Override
    public void prepareMenu(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_search:
                // Id-list mode hides search, settings and sort, because the list is fixed.
                if (pickingIds != null) {
                    menuItem.setVisible(false);
                }
                break;
            case R.id.settings:
                // Settings are hidden while a filter is active and shown only once both the
                // warehouse and the picking type are known.
                if (pickingFilter != null) {
                    menuItem.setVisible(false);
                } else if (mWarehouse != null && pickingType != null) {
                    menuItem.setVisible(true);
                }
                if (pickingIds != null) {
                    menuItem.setVisible(false);
                }
                break;
            case R.id.menu_create_new_transfer:
                // New transfers can be created only from incoming or outgoing picking types; this
                // visibility rule is what keeps the handler from reading a null pickingType.
                menuItem.setVisible(pickingType != null &&
                        (pickingType.getPickingTypeCode().equals(StockPickingCode.INCOMING) ||
                                pickingType.getPickingTypeCode().equals(StockPickingCode.OUTGOING)));
                break;
            case R.id.id_menu_sort:
                // Manual sort is hidden on servers reported as version 14 and higher, whose list
                // order comes from sortForOdooV14AndHigher.
                menuItem.setVisible(!ErpService.getInstance().isV14AndHigher());
                if (mSorting.equals("DESC")) {
                    menuItem.setIcon(R.drawable.ic_sort2);
                } else {
                    menuItem.setIcon(R.drawable.ic_sort);
                }
                if (pickingIds != null) {
                    menuItem.setVisible(false);
                }
                break;
            case R.id.id_menu_scan:
                menuItem.setIcon(R.drawable.ic_scan);
                break;
        }
    }

    @Override
    public void loadSearchData(String query) {
        reloadData();
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        // Returns true for items handled here, false otherwise; the create-transfer item also
        // returns false after opening its screen.
        boolean isOption = true;
        switch (itemId) {
            case R.id.id_menu_sort:
                view.eventPickingList("sort");
                performSort();
                view.invalidateOptionsMenu();
                break;
            case R.id.action_filter:
                addCustomFilter();
                break;
            case R.id.id_menu_assing_me:
                assingedToMe();
                break;
            case R.id.menu_create_new_transfer:
                transferToExternalTransfersMenu(mWarehouse, pickingType.getPickingTypeCode());
                isOption = false;
                break;
            case R.id.settings:
                view.eventPickingList("setting_zone");
                if (mWarehouse != null) {
                    view.transferToSettingsScreen(pickingType, mWarehouse);
                }
                break;
            default:
                isOption = false;
                break;
        }
        return isOption;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode) {

    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_search;
    }

    private void transferToExternalTransfersMenu(Warehouse warehouse, StockPickingCode pickingTypeCode) {
        view.transferToExternalTransfersMenu(warehouse, pickingTypeCode);
    }

    /**
     * Flips the priority direction and reloads from the first page; the menu is then rebuilt to
     * swap the sort icon.
     */
    private void performSort() {
        if (mSorting.equals("DESC")) {
            mSorting = "ASC";
        } else {
            mSorting = "DESC";
        }

        view.showLoading();
        reloadData();
    }

    private void addCustomFilter() {
        isFilterCustom = !isFilterCustom;
        view.showLoading();
        reloadData();
        view.invalidateOptionsMenu();
    }

    private void assingedToMe() {
        isAssignedToMe = !isAssignedToMe;
        view.showLoading();
        reloadData();
        view.invalidateOptionsMenu();
    }

    @Override
    public void onClickFilter() {
        if (pickingFilter == null) {
            pickingFilter = new StockPickingFilter(pickingType);
        }
        view.openFilter(pickingTypes, pickingType, pickingFilter);
    }

    @Override
    public void onItemClick(StockPicking picking, boolean expanded) {
        pickingSelected(picking, expanded);
    }

    @Override
    public void onPerformAction(StockPicking stockPicking, int type) {
        switch (type) {
            case 3:
                view.eventPickingList("details");
                pickingSelected(stockPicking, false);
                break;
            case 0:
                view.eventPickingList("validate");
               // Remembered so finishValidate can name the picking in its success toast.
               mActivePicking = stockPicking;
               view.buildDialogValidateTransfer(stockPicking.getReference(), () -> validateTransferAction(stockPicking));
                break;
            case 2:
                view.eventPickingList("cancel");
                view.buildDialogCancelTransfer(stockPicking.getReference(), () -> cancelTransfer(stockPicking));
                break;
            case 1:
                view.eventPickingList("print");
                view.print(stockPicking);
                break;
            case 4:
                view.transferToPackagesScreen(stockPicking);
                break;
            case 5:
                view.eventPickingList("freight_service(Astir custom)");
                view.showFreightServiceDialog((tuple) -> applyFreightService(tuple.getKey(), stockPicking));
                break;
            case 6:
                view.eventPickingList("mark_as_received(Scaleway custom)");
                markAsReceived(stockPicking);
                break;
        }
    }

    private void markAsReceived(StockPicking stockPicking) {
        // The progress dialog is handed to the service call; on success only this item's display
        // state is refreshed, not the whole list.
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
        WarehouseService.shared().markAsReceived(stockPicking.getId(), dialog,
                () -> view.changeStockPickingItemDisplayState(stockPicking.getId()));
    }

    private void applyFreightService(ErpId freightServiceId, StockPicking picking) {
        // Sends a partial update that sets only the shipping-service field on the picking, then
        // reloads the list on success.
        ErpRecord update = new ErpRecord();
        update.put("starshipit_shipping_id", freightServiceId);
        repository.updateModel("stock.picking", picking.getId(), update,
                this::reloadData, () -> view.hideLoading());
    }

    private void validateTransferAction(StockPicking picking) {
        performValidate(picking);
    }

    public void validateTransfer(StockPicking picking) {
        performValidate(picking);
    }
    /**
     * Reads mActivePicking, so it must have been set by the validate action before validation
     * succeeds.
     */
    private void finishValidate() {
        view.showToast(view.getFormatString(R.string.transfer_has_been_validated, mActivePicking.getName()));
        reloadData();
    }
    public void performValidate(StockPicking picking) {
        // The warehouse-zone type comes from the loaded warehouse and picking type; success shows
        // a toast and reloads, failure just reloads.
        repository.validateTransferStatus(picking, WHTransferSettings.getTypeOfWarehouseZone(mWarehouse, pickingType),
                this::finishValidate,
                this::cancelValidate);

    }

    private void cancelTransfer(StockPicking picking) {
        view.showLoading();
        // Three callbacks follow: success shows a toast and reloads, failure shows an error toast,
        // and the third hides the loading indicator.
        repository.cancelValidate(picking.getId(),
                () -> {
                    view.showToast(view.getFormatString(R.string.transfer_has_been_canceled, picking.getName()));
                    reloadData();
                },
                () -> {
                    view.showToast(R.string.toast_error);
                },
                () -> {
                    view.hideLoading();
                });
    }

}
