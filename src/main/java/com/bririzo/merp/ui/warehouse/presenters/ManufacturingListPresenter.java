/*
 * Shows a paged, searchable list of manufacturing orders and lets the user open or cancel one.
 * loadData builds an Odoo-style domain (a list of conditions) and a sort order, both chosen by
 * server version and custom behavior, and passes them with an ErpPageController to
 * repository.loadManufacturingOrders; the success callback merges the returned orders into the
 * inherited data list and calls displayData. The step loaders chain asynchronous loads through
 * Consumer callbacks, and each one extends the shared data list before passing control to the
 * next. The filter and the search text shape every domain this class builds.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class ManufacturingListPresenter extends ListPresenter<MrpProducation> {

    /**
     * Base conditions for every domain, taken from pickingDomain.getDomain().
     */
    private StockPickingDomain pickingDomain = StockPickingDomain.READY_MANUFACTURING;
    /**
     * Stays null until onClickFilter creates one or setPickingFilter supplies one;
     * getManufacturingDomainForOdoo14AndHigher builds a different domain once it is set.
     */
    private StockPickingFilter pickingFilter;
    private long mPriority = 1;
    /**
     * Read from the session while the presenter is being constructed, so a session must already
     * exist; the id is narrowed with intValue and then widened to long.
     */
    private long mUserId = ErpService.getInstance().getSession().getUserId().intValue();
    /**
     * The three flags below are set together in fixed combinations by resetSorting,
     * setSortingForNonStarredOrders and the step loaders.
     */
    private boolean myStarred = true;
    private boolean otherStarred = false;
    private boolean myNonStarred = false;

    public ManufacturingListPresenter(BaseListView view, InternalTransferRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public List<Object> getDomain() {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the add
        // calls below would throw UnsupportedOperationException on it.
        List<Object> domain = new ArrayList<>(Arrays.asList(pickingDomain.getDomain()));
        if (!ValueHelper.isEmpty(searchText)) {
            // Odoo domains use prefix notation, so "|" ORs the next two conditions: a record
            // matches if its name or its product_id equals searchText, and it must still meet the
            // base conditions.
            domain.add("|");
            domain.add(OEDomain.eq("name", searchText));
            domain.add(OEDomain.eq("product_id", searchText));
        }

        return domain;
    }

    /**
     * Builds the domain for Odoo 14 and higher and always starts with an active picking type. With
     * no filter it adds the base domain. With a filter, a non-empty filter domain takes the base
     * domain's place. If the filter domain is empty, the base domain comes back only when the
     * filter has one state set. For example, an empty filter domain with a null oneState yields
     * only the active condition plus any search terms.
     */
    private List<Object> getManufacturingDomainForOdoo14AndHigher() {
        List<Object> domain = new ArrayList<>();

        domain.add(OEDomain.eq("picking_type_id.active", true));
        if (pickingFilter == null) {
            domain.addAll(Arrays.asList(pickingDomain.getDomain()));
        }
        if (!ValueHelper.isEmpty(searchText)) {
            domain.add("|");
            domain.add(OEDomain.eq("name", searchText));
            domain.add(OEDomain.eq("product_id", searchText));
        }
        if (pickingFilter != null) {
            if (pickingFilter.getDomainForManufacturing().size() > 0) {
                domain.addAll(pickingFilter.getDomainForManufacturing());
            } else {
                if (pickingFilter.getOneState() != null) {
                    domain.addAll(Arrays.asList(pickingDomain.getDomain()));
                }
            }
        }
        return domain;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();

        view.initStateFilter(null);
        view.setVisibilityFabMenu(View.GONE);

        if (ErpService.getInstance().isV14AndHigher()) {
            view.setVisibilityFilterLayout(View.VISIBLE);
            view.setVisibilityHeaderLayout(View.VISIBLE);
            view.setVisibilityStateLayout(View.GONE);
        } else {
            view.setVisibilityHeaderLayout(View.GONE);
        }
    }

    @Override
    public void onClickFilter() {
        // Created lazily and then reused, so the filter keeps its earlier selections each time it
        // is opened again.
        if (pickingFilter == null) {
            pickingFilter = new StockPickingFilter(true);
        }
        view.openFilter(pickingFilter, true);
    }

    public void setPickingFilter(StockPickingFilter pickingFilter) {
        // A null argument keeps the current filter rather than clearing it.
        if (pickingFilter != null) {
            this.pickingFilter = pickingFilter;
        }
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_search;
    }

    @Override
    public void onItemClick(MrpProducation item, boolean isWorkCenterItem) {

        // Opens the order with false; action 1 in onPerformAction opens it with true.
        view.transferToManufacturingScreen(item.getId(), false);
    }

    @Override
    public void loadData(int offset, int limit, boolean append) {
        super.loadData(offset, limit, append);

        // Version 8 servers get an empty sort string; other servers sort by planned start
        // ascending, then by priority descending.
        String sortingField = ErpService.getInstance().isV8() ? "" : "date_planned_start ASC, priority DESC";

        // This override applies on every version, including 8, and puts priority first with the
        // latest start dates first.
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE))
            sortingField = "priority DESC,date_planned_start DESC";

        // Each request asks for 20 records starting at offset.
        ErpPageController pageController = new ErpPageController(offset, 20, sortingField);

        repository.loadManufacturingOrders(
                ErpService.getInstance().isV14AndHigher() ?
                        getManufacturingDomainForOdoo14AndHigher() : getDomain()
                ,
                pageController, moList -> {
                    // Only an empty search with nothing already loaded stops here: the user gets a
                    // toast, both loading indicators stop, and data is left as it is. An empty
                    // result without search text falls through and displays the empty list.
                    if (ValueHelper.isEmpty(data) && ValueHelper.isEmpty(moList)
                            && !ValueHelper.isEmpty(searchText)) {
                        view.showToast(R.string.search_result_empty);
                        view.hideLoading();
                        view.setRefreshing(false);
                        return;
                    }
                    // When append is true, the list is cleared before the new page is added, so
                    // this page replaces the earlier records.
                    if (append) {
                        data.clear();
                    }
                    // Check if there is more data for pagination
                    if (moList.size() > 0) {
                        this.data.addAll(moList);
                        // Called only for a non-empty page, which marks that more records may
                        // follow; an empty page leaves this flag unchanged.
                        view.setLoading(true);
                        view.setVisibilityHeader(View.GONE);
                    }

                    displayData();
                },
                view::hideLoading
        );
    }

    /**
     * Runs the other-users loader, then the current-user loader, then clears all flags. When
     * isAppend is false, each loader calls back at once without a request, so the chain only hides
     * the loading indicator. When it is true, one more request is made and its results are
     * appended and displayed.
     */
    private void loadOrdersInSteps(boolean isAppend, Boolean responseResult) {
        myStarred = false;
        otherStarred = true;

        loadNotCurrentUserStarredOrders(isAppend, notCurrentUserOrdersLoaded -> {
            loadCurrentUserNonStarredOrders(isAppend, currentUserNonStarredLoaded -> {
                setSortingForNonStarredOrders();
                if (!isAppend) {
                    view.hideLoading();
                } else {
                    repository.loadManufacturingOrders(getDomainForRMOManufacturing(), getPageController(0, 0), moList -> {
                        // Check if there is more data for pagination
                        if (moList.size() > 0) {
                            view.setLoading(true);
                        }

                        // A new list replaces data instead of growing it in place, so any earlier
                        // reference to data still holds the old contents.
                        List<MrpProducation> internalToLoad = new ArrayList<>(data);
                        internalToLoad.addAll(moList);
                        data = internalToLoad;

                        if (!ValueHelper.isEmpty(data)) {
                            view.setVisibilityHeader(View.GONE);
                        }

                        // The toast appears only when data is empty and there is search text; an
                        // empty list without search text still reaches displayData.
                        if (ValueHelper.isEmpty(data)) {
                            if (!ValueHelper.isEmpty(searchText)) {
                                view.showToast(R.string.search_result_empty);
                                view.hideLoading();
                                view.setRefreshing(false);
                                return;
                            }
                        }

                        displayData();
                    }, view::hideLoading);
                }
            });
        });
    }

    private void resetSorting() {
        myStarred = true;
        myNonStarred = false;
        otherStarred = false;
    }

    private void setSortingForNonStarredOrders() {
        myStarred = false;
        myNonStarred = false;
        otherStarred = false;
    }

    /**
     * With append false, the callback runs at once with false and no request is made. Otherwise
     * data is replaced by a fresh list, the loaded orders are added, and the callback always
     * receives false.
     */
    private void loadCurrentUserStarredOrders(boolean append, Consumer<Boolean> callback) {
        if (!append) {
            callback.accept(append);
            return;
        }
        repository.loadManufacturingOrders(getDomainForRMOManufacturing(), getPageController(0, 0), moList -> {
            // Check if there is more data for pagination
            if (moList.size() > 0) {
                view.setLoading(true);
            }
            if (append) {
                data = new ArrayList<>();
            }

            data.addAll(moList);
            callback.accept(false);
        }, view::hideLoading);
    }

    private void loadNotCurrentUserStarredOrders(boolean append, Consumer<Boolean> callback) {
        if (!append) {
            callback.accept(append);
            return;
        }
        repository.loadManufacturingOrders(getDomainForRMOManufacturing(), getPageController(0, 0), moList -> {
            // Check if there is more data for pagination
            if (moList.size() > 0) {
                view.setLoading(true);
            }
            List<MrpProducation> internalToLoad = new ArrayList<>(data);
            internalToLoad.addAll(moList);
            data = internalToLoad;
            // Sets the flags for the next step, the current user's non-starred orders.
            myNonStarred = true;
            otherStarred = false;

            callback.accept(false);
        }, view::hideLoading);
    }

    private void loadCurrentUserNonStarredOrders(boolean append, Consumer<Boolean> callback) {
        if (!append) {
            callback.accept(append);
            return;
        }
        repository.loadManufacturingOrders(getDomainForRMOManufacturing(), getPageController(0, 0), moList -> {
            // Check if there is more data for pagination
            if (moList.size() > 0) {
                view.setLoading(true);
            }
            List<MrpProducation> internalToLoad = new ArrayList<>(data);
            internalToLoad.addAll(moList);
            data = internalToLoad;

            callback.accept(false);
        }, view::hideLoading);
    }


    @Override
    public ErpPageController getPageController(int offset, int pageSize) {
        // The sort has priority first, then the latest planned start; version 8 gets an empty sort
        // string.
        String sortingField = ErpService.getInstance().isV8() ?
                "" : "priority DESC,date_planned_start DESC";
        return new ErpPageController(offset, pageSize, sortingField);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.title_mo_and_work_orders;
    }

    @Override
    public void onPerformAction(MrpProducation order, int action) {
        // Action 0 asks for confirmation before cancelling and action 1 opens the order with true;
        // any other value does nothing.
        if (action == 0) {
            view.showCancelMrpDialog(view.
                            getFormatString(R.string.ask_cancel_manufacturing, order.getName()),
                    () -> actionMrpProduction(order.getId(), "action_cancel"));
        } else if (action == 1) {
            view.transferToManufacturingScreen(order.getId(), true);
        }
    }

    private void actionMrpProduction(ErpId id, String action) {
        view.showLoading();
        // Sends the named action for this order; the first callback reloads the list and the
        // second hides the loading indicator.
        repository.workOrderAction(action, id, this::reloadData, view::hideLoading);
    }

    public List<Object> getDomainForRMOManufacturing() {
        return null;
    }


}
