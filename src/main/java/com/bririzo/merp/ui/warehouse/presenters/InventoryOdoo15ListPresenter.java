/*
 * Presents a paged list of stock quants for inventory counting. Each query's domain combines a
 * quick state filter or a custom filter, a scanned location, search text and a restriction to
 * internal and transit locations. Scanning a product or lot runs a separate search whose results
 * are placed at the head of the list. searchProductQuants records how many rows that search added,
 * so later pages shift their offset, and the main query excludes the scanned product or lot. Row
 * actions and item clicks write counted quantities back to stock.quant and then refetch only that
 * row through reloadItem, which keeps it focused.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.views.InventoryFilter;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class InventoryOdoo15ListPresenter extends ListPresenter<StockQuantity> {
    /**
     * Number of rows at the head of data that came from the last scan search; it goes back to 0
     * when a refreshing load clears the list.
     */
    private int searchProductQuants = 0;
    /**
     * Last scanned product; while set, getDomain excludes it from the regular query, and
     * resetFilter or resetAllFilter clears it.
     */
    private ProductVariant product;
    private InventoryFilter inventoryFilter;
    /**
     * Scanned location; unlike product and lot, it narrows both the regular query and the scan
     * search to an equal location_id.
     */
    private StockLocation location;
    private StockProductionLot lot;
    /**
     * Quick filter domain picked from the state popup; while set, it takes precedence over
     * inventoryFilter in both domain builders.
     */
    private Object[] shortFilter;

    public InventoryOdoo15ListPresenter(BaseListView view, InternalTransferRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public List<Object> getDomain() {
        // The base domain is the quick filter as a single term, or otherwise the custom filter's
        // own term list, which the adds below extend.
        List<Object> domain = new ArrayList<>();
        if (shortFilter != null) {
            domain.add(shortFilter);
        } else if (inventoryFilter != null) {
            domain = inventoryFilter.getDomain();
        }
        // Quants of the scanned product or lot are already loaded by the scan search
        if (product != null) {
            domain.add(OEDomain.neq("product_id", product.getId()));
        }
        if (location != null) {
            domain.add(OEDomain.eq("location_id", location.getId()));
        }
        if (lot != null) {
            domain.add(OEDomain.neq("lot_id", lot.getId()));
        }
        // Prefix notation: the four "|" operators join the five iLike terms that follow into one
        // OR, so text matching any of product, location, lot, owner or package keeps a quant, and
        // that OR is ANDed with the other terms.
        if (!ValueHelper.isEmpty(searchText)) {
            domain.add("|");
            domain.add("|");
            domain.add("|");
            domain.add("|");
            domain.add(OEDomain.iLike("product_id", searchText));
            domain.add(OEDomain.iLike("location_id", searchText));
            domain.add(OEDomain.iLike("lot_id", searchText));
            domain.add(OEDomain.iLike("owner_id", searchText));
            domain.add(OEDomain.iLike("package_id", searchText));
        }
        // Appended on every call, so each query returns only quants in locations whose usage is
        // internal or transit.
        domain.add(OEDomain.in("location_id.usage", Arrays.asList("internal", "transit")));
        return domain;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        view.setInventoryProfiles();
        view.setVisibilityFabMenu(View.VISIBLE);
        initStateFilter();
    }

    private void initStateFilter() {
        view.setTextFilterView(R.string.all_lines);
        view.initStateFilter(getStateFilter());
        view.setVisibilityStateLayout(View.VISIBLE);
    }

    private List<String> getStateFilter() {
        List<String> stateList = new ArrayList<>();
        stateList.add(view.getFormatString(R.string.all_lines));
        stateList.add(view.getFormatString(R.string.count_me));
        stateList.add(view.getFormatString(R.string.to_do_today));
        return stateList;
    }

    @Override
    public void onPopUpStateClick(int position) {
        int stringResource = 0;
        switch (position) {
            case 0:
                stringResource = R.string.all_lines;
                // All lines drops the custom filter, the quick filter and every scanned filter.
                inventoryFilter = null;
                resetAllFilter();
                break;
            case 1:
                // Quick filters replace only shortFilter; the scanned product, lot and location
                // stay in effect, and the custom filter is kept but ignored while shortFilter is
                // set.
                stringResource = R.string.count_me;
                shortFilter = InventoryFilter.getCountMeFilterDomain();
                break;
            case 2:
                stringResource = R.string.to_do_today;
                shortFilter = InventoryFilter.getToDoTodayFilterDomain();
                break;
        }

        changeState(stringResource);
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_search;
    }

    @Override
    public int getActionBarTitle() {
        return R.string.title_inventory_adjustments;
    }

    private void changeState(int stateResource) {
        view.setTextFilterView(stateResource);
        reloadData();
    }

    public void resetFilter() {
        location = null;
        product = null;
        reloadData();
    }

    public void resetAllFilter() {
        location = null;
        shortFilter = null;
        lot = null;
        product = null;
        reloadData();
    }

    @Override
    public void onClickFilter() {
        view.openFilter(getInventoryFilter());
    }

    private InventoryFilter getInventoryFilter() {
        // Created lazily for the session's company and kept, so reopening the filter screen shows
        // the previous choices, and from then on getDomain uses its domain unless a quick filter
        // is set.
        if (inventoryFilter == null) {
            inventoryFilter = new InventoryFilter(ErpService.getInstance().getSession().getCompanyId());
        }
        return inventoryFilter;
    }

    @Override
    public void onClickFab() {
        view.openInventoryDetailsScreen(null);
    }

    @Override
    public boolean isHandleScan() {
        return false;
    }

    @Override
    public void onResume() {
        // The header is shown only while no quant is loaded.
        if (ValueHelper.isEmpty(data)) {
            view.setVisibilityHeader(View.VISIBLE);
        } else {
            view.setVisibilityHeader(View.GONE);
        }
    }

    @Override
    public void loadData(int offset, int limit, boolean internalRefresh) {
        super.loadData(offset, limit, internalRefresh);
        // The first entries of the list come from the scan search, not from this query
        offset = offset >= searchProductQuants ? offset - searchProductQuants : offset;
        // The limit argument is not used, so each request asks for 20 records. Example: with 3
        // scanned rows at the top, offset 23 becomes server offset 20, and an offset below 3 is
        // sent unchanged.
        ErpPageController pageController = new ErpPageController(offset, 20, "location_id ASC, product_id ASC, package_id ASC, lot_id ASC, owner_id ASC");
        repository.loadQuants(getDomain(), pageController, quantsData -> {
            // An empty result while searching stops the loading and refresh indicators right away.
            if (ValueHelper.isEmpty(quantsData) && !ValueHelper.isEmpty(searchText)) {
                view.hideLoading();
                view.setRefreshing(false);
            }

            // A refreshing load replaces the whole list, so the scanned rows are gone and the
            // offset shift no longer applies.
            if (internalRefresh) {
                searchProductQuants = 0;
                data.clear();
            }
            // Only a non-empty page is appended, and it also hides the empty-list header.
            if (quantsData.size() > 0) {
                data.addAll(quantsData);
                view.setLoading(true);
                view.setVisibilityHeader(View.GONE);
            }
            displayData();
        }, view::hideLoading);
    }

    /**
     * Loads the quants matching the scan domain in one request with offset and limit 0, and makes
     * them the new head of the list.
     */
    private void searchProduct(List<Object> domain) {
        ErpPageController pageController = new ErpPageController(0, 0, "location_id ASC, product_id ASC, package_id ASC, lot_id ASC, owner_id ASC");
        // Existing focus is cleared first, so no old row stays focused, including when the search
        // finds nothing.
        data.stream().filter(StockQuantity::isFocus).forEach(quantity -> quantity.setFocus(false));
        repository.loadQuants(domain, pageController, quantsData -> {
            if (ValueHelper.isEmpty(quantsData)) {
                view.showToast(R.string.search_result_empty);
                view.hideLoading();
                view.setRefreshing(false);
                return;
            }
            if (quantsData.size() > 0) {
                // The old list is dropped and the scan results become the whole list; duplicates
                // are removed by equals before the rows are counted into searchProductQuants.
                data.clear();
                data.addAll(0, quantsData);
                view.setLoading(true);

                view.setVisibilityHeader(View.GONE);
                data = data.stream()
                        .distinct()
                        .collect(Collectors.toList());
                searchProductQuants = data.size();
                data.get(0).setFocus(true);
                // With fewer than 4 results, the regular query's first page is appended after
                // them. loadData() passes offset 0 without reset, and 0 is below
                // searchProductQuants, so 0 is sent; getDomain's neq term keeps the scanned
                // product or lot from appearing twice.
                if (quantsData.size() < 4) {
                    loadData();
                }
            }
            displayData();
            // Brings the focused first row into view.
            view.scrollToTop();
        }, view::hideLoading);
    }

    /**
     * Builds the scan search domain from the same base filter and location as getDomain, plus
     * fieldName equal to id, without search text and without the scanned exclusions.
     */
    private List<Object> getSearchDomain(final String fieldName, final ErpId id) {
        List<Object> domain = new ArrayList<>();
        if (shortFilter != null) {
            domain.add(shortFilter);
        } else if (inventoryFilter != null) {
            domain = inventoryFilter.getDomain();
        }
        if (id != null) {
            domain.add(OEDomain.eq(fieldName, id));
        }
        domain.add(OEDomain.in("location_id.usage", Arrays.asList("internal", "transit")));
        if (location != null) {
            domain.add(OEDomain.eq("location_id", location.getId()));
        }
        return domain;
    }

    public void applyProduct(ErpRecord product) {
        // A repeated scan of the focused row's product counts one more unit on that row instead of
        // searching again.
        Optional<StockQuantity> quantityOptional = data.stream().filter(StockQuantity::isFocus).findFirst();
        if (quantityOptional.isPresent() && ValueHelper.eq(quantityOptional.get().getProduct(), product)) {
            incrementLine(quantityOptional.get());
        } else {
            // Otherwise the product becomes the scan filter; it stays until a reset, so getDomain
            // keeps excluding it from later pages.
            this.product = new ProductVariant(product);
            searchProduct(getSearchDomain("product_id", this.product.getId()));
        }
    }

    private void incrementLine(StockQuantity quantity) {
        // Adds exactly 1 to the counted quantity and saves it through updateLine.
        quantity.setInventoryQty(quantity.getInventoryQty() + 1.0F);
        updateLine(quantity);
    }

    public void applyLocation(ErpRecord location) {
        // A scanned location only filters: the regular list reloads from offset 0 with reset,
        // which also drops any scan results at the top.
        view.setScannedFilter(location);
        this.location = new StockLocation(location);
        reloadData();
    }

    public void applyLot(ErpRecord lot) {
        Optional<StockQuantity> quantityOptional = data.stream().filter(StockQuantity::isFocus).findFirst();
        // Works like applyProduct, but matches on the focused row's lot.
        if (quantityOptional.isPresent() && ValueHelper.eq(quantityOptional.get().getLot(), lot)) {
            incrementLine(quantityOptional.get());
        } else {
            this.lot = new StockProductionLot(lot);
            searchProduct(getSearchDomain("lot_id", this.lot.getId()));
        }
    }

    private void reloadItem(ErpId erpId) {
        // Refetches one quant, swaps it into data at the first equal position, focuses it and
        // refreshes the adapter; a failed load, or a quant no longer in data, leaves the list
        // unchanged.
        repository.loadQuant(erpId, result -> {
            for (int i = 0; i < data.size(); i++) {
                if (ValueHelper.eq(data.get(i), result)) {
                    result.setFocus(true);
                    data.set(i, result);
                    view.notifyDataSetChanged();
                    break;
                }
            }
        }, () -> {
        });
    }

    @Override
    public void processScanResult(String barcode, int codeTypeFlag, ErpRecord erpRecord) {
        // A scan that resolved to no record only shows a toast with the barcode.
        if (erpRecord == null) {
            view.showToast(R.string.toast_format_no_items_found_for_barcode, barcode);
            return;
        }
        // Scan types other than product, lot and source location are ignored.
        switch (codeTypeFlag) {
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(erpRecord);
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                applyLot(erpRecord);
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applyLocation(erpRecord);
                break;
        }
    }

    private void resetFocus() {
        // Clears focus on every row, then refreshes the adapter.
        data.stream().filter(StockQuantity::isFocus).forEach(quantity -> quantity.setFocus(false));
        view.notifyDataSetChanged();
    }


    @Override
    public void onPerformAction(StockQuantity object, int actionCode) {
        // Opening the history (3) keeps the current focus
        if (!object.isFocus() && actionCode != 3) {
            resetFocus();
            object.setFocus(true);
        }

        // Action codes: 1 calls clearInventory, 2 calls setInventory, 3 opens history, 4 applies
        // the count, and 5 and 6 save the line. Each write refetches only this row, except apply,
        // which reloads the whole list.
        switch (actionCode) {
            case 1:
                repository.clearInventory(object.getId(), () -> reloadItem(object.getId()),
                        () -> {
                        });
                break;
            case 2:
                repository.setInventory(object.getId(), () -> reloadItem(object.getId()),
                        () -> {
                        });
                break;
            case 3:
                view.openInventoryHistory(new ErpRecord(object.getProduct()),
                        object.getCompany().getKey(), object.getLocation().getKey(), object.getLot());
                break;
            case 4:
                repository.applyInventory(object.getId(), this::reloadData,
                        () -> {
                        }, action -> {
                            // This callback receives a wizard action returned by apply. A
                            // stock.inventory.conflict model offers to keep either the counted
                            // quantity or the difference; any other model gets the
                            // tracked-products confirmation.
                            if (action.getResourceModel().equals("stock.inventory.conflict")) {
                                view.showCustomConfirmDialog(R.string.conflict_in_inventory_adjustments,
                                        view.getString(R.string.conflict_in_inventory_adjustments_message),
                                        R.string.keep_counted_quantity,
                                        () -> repository.createStockInventoryConflictConfirmation(action,
                                                "action_keep_counted_quantity", this::reloadData, () -> {
                                                }),
                                        R.string.keep_difference,
                                        () -> repository.createStockInventoryConflictConfirmation(action,
                                                "action_keep_difference", this::reloadData, () -> {
                                                }),
                                        R.string.discard,
                                        () -> {
                                        });
                            } else {
                                view.showConfirmDialog(R.string.tracked_products_dialog_title,
                                        view.getFormatString(R.string.tracked_products_dialog_message, object.getProduct().getValue()),
                                        () -> repository.createStockTrackConfirmation(action, this::reloadData, () -> {
                                        }),
                                        () -> {
                                        });
                            }

                        });
                break;
            case 5:
            case 6:
                updateLine(object);
                break;
            default:
                break;
        }
    }

    private void updateLine(StockQuantity object) {
        ErpRecord record = new ErpRecord();
        record.put("inventory_quantity", object.getInventoryQty());
        // A line whose count was never set is saved with inventory_quantity_set true and the
        // theoretical quantity, which overwrites the count put above. For example, a quant with
        // theoretical 5 whose count was raised from 0 to 1 sends 5.
        if (!object.isInventorySet()) {
            record.put("inventory_quantity_set", true);
            record.put("inventory_quantity", object.getTheoreticalQty());
        }
        repository.updateModel("stock.quant", object.getId(), record, () -> reloadItem(object.getId()), () -> {
        });
    }

    @Override
    public void onItemClick(StockQuantity object, boolean isCheckboxClick) {
        // A tap marks the shown count as set and saves it unchanged, without the theoretical
        // fallback used by updateLine.
        ErpRecord record = new ErpRecord();
        record.put("inventory_quantity", object.getInventoryQty());
        record.put("inventory_quantity_set", true);
        repository.updateModel("stock.quant", object.getId(), record, () -> reloadItem(object.getId()), () -> {
        });
    }

    public void setPickingFilter(InventoryFilter filter) {
        // A null filter leaves the current filter and label unchanged; no reload is started here.
        if (filter != null) {
            inventoryFilter = filter;
            view.setTextFilterView(R.string.label_custom_filter);
        }
    }
}
