package com.bririzo.merp.ui.warehouse;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.Claim;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.views.InventoryFilter;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;

import java.util.List;

/**
 * View contract for warehouse list screens. A presenter drives the screen only through these
 * calls, so every implementing screen must provide each method, even as a no-op.
 */
public interface BaseListView {

    void showToast(int messageRes);

    /**
     * Varargs overload. A call with just a resource id binds to the single-int overload above, not
     * to this one.
     */
    void showToast(int messageRes, Object ... args);

    void showToast(String message);

    void setScannedFilter(ErpRecord record);

    void changeStockPickingItemDisplayState(ErpId pickingId);

    void initList();

    void initFABMenu(int pick, int transfer);

    void setVisibilityFabMenu(int visibility);

    void setVisibilityFabTitle(int visibility);

    void showFABMenu();

    void closeFABMenu();

    void setVisibilityFilterLayout(int visibility);

    void setVisibilityStateLayout(int visibility);

    void setVisibilityHeaderLayout(int visibility);

    void initStateFilter(List<String> states);

    void print(StockPicking pickingType);

    void printPicking(ErpRecord erpRecord);

    void invalidateOptionsMenu();

    String getFormatString(int textResForm, Object ... params);

    void setTitle(String title);

    void setSubtitle(String text);

    void transferToDetailsScreen(ErpId id, StockPickingType record, boolean isManufacturing);

    void setListVisibility(int visibility);

    void transferToCreationClaimScreen(Claim claim);

    void transferToPackagesScreen(StockPicking pickingType);

    /**
     * Two transferToSettingsScreen overloads exist: this one takes a zone, and the other takes a
     * picking type plus a warehouse.
     */
    void transferToSettingsScreen(StockPickingZone stockPickingZone);

    void scrollToTop();

    void eventPickingList(String code);

    /**
     * The three openFilter overloads differ in arity (two, three and one argument), so each call
     * site picks its filter kind by the arguments it passes.
     */
    void openFilter(StockPickingFilter already, boolean mrp);

    void openFilter(List<StockPickingType> pickingTypes, StockPickingType selectedPT, StockPickingFilter currentFilter);

    void openFilter(InventoryFilter currentFilter);

    void refreshTextSearch();

    void showFreightServiceDialog(Consumer<ErpIdPair> onApply);

    void setTextFilterView(int visibility);

    /**
     * setLoading/isLoading and showLoading/hideLoading are separate methods. An implementation
     * decides whether they share state.
     */
    void setLoading(boolean loading);

    boolean isLoading();

    void showLoading();

    void hideLoading();

    void transferToDetailsBatch(long id);

    void buildDialogValidateTransfer(String message, Runnable onApply);

    void buildDialogCloseBatch(String message, Runnable onApply);

    void buildDialogCancelTransfer(String message, Runnable onApply);

    void showCancelMrpDialog(String message, Runnable onApply);
    String getString(int res);

    void transferToSettingsScreen(StockPickingType stockPickingType, Warehouse wHouse);

    void showConfirmDialog(int i, String message, Runnable ok, Runnable cancel);

    void transferToCreationBatchScreen(int i);

    void transferToManufacturingScreen(ErpId id, boolean b);

    /**
     * The refresh state is kept apart from the loading state above, and setEnableRefreshing can
     * turn the gesture off entirely.
     */
    void setRefreshing(boolean loading);

    boolean isRefreshing();

    void setEnableRefreshing(boolean enable);

    void notifyDataSetChanged();

    void setVisibilityHeader(int visibility);

    void setData(List<? extends ErpRecord> data);

    void setEmptyDataMessage(int messageRes);

    void openInventoryDetailsScreen(StockQuantity quantity);

    /**
     * Each callback is followed by its own text resource: positive then textResPositive, neutral
     * then textResNeutral. positiveButtonRes and textResPositive are adjacent ints, so swapping
     * them still compiles.
     */
    void showCustomConfirmDialog(int messageRes, String message, int positiveButtonRes, Runnable onPositiveClick, int textResPositive,
                                 Runnable onNeutralClick, int textResNeutral, Runnable onCancelClick);

    void setInventoryProfiles();

    void transferToExternalTransfersMenu(final Warehouse wHouse, final StockPickingCode code);

    void openInventoryHistory(ErpRecord product, ErpId partnerId, ErpId orderId, ErpIdPair lotId);

    void startBatch(long id);

    void transferToBatchPickingDetailsScreen(long id);

    void transferToPickingWaveListActivity();
}
