/*
 * Declares the data-access contract for warehouse screens. Each method returns nothing and reports
 * its outcome through caller-supplied callbacks: a Consumer receives loaded records, and Runnables
 * cover the empty-result and failure branches. Lookups take one of three shapes: a single ErpId, a
 * list of ids, or a domain filter that is often paged through an ErpPageController. Callbacks
 * marked Nullable may be passed as null so the caller can ignore that outcome, while NonNull
 * success consumers must always be supplied.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.Claim;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponse;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponseV16;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.Print;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public interface BaseRepository {
    /**
     * Unlike the next overload, this one has no separate empty-result callback, so a caller using
     * it cannot tell an empty list apart from a failure.
     */
    void loadWarehouse(@NonNull Consumer<List<Warehouse>> onSuccess, @Nullable Runnable onFailure);

    void loadWarehouse(@NonNull Consumer<List<Warehouse>> onSuccess, @Nullable Runnable onNoData, @Nullable Runnable onFailure);

    /**
     * Single-record lookup by id, with separate callbacks for a missing record and for a failed
     * request.
     */
    void loadWarehouse(ErpId id, @NonNull Consumer<Warehouse> onSuccess,  @Nullable Runnable onNoData,  @Nullable Runnable onFailure);

    void loadPickingType(ErpId id, @NonNull Consumer<StockPickingType> onSuccess,  @Nullable Runnable onFailure);

    /**
     * Here the domain is a list of lists, one inner list per filter term, whereas most other
     * domain-based loaders take a flat List of Object; the refresh flag travels with the page
     * controller.
     */
    void loadPickingTypes(List<List<Object>> domain, ErpPageController pageController, @NonNull Consumer<List<StockPickingType>> onSuccess, @Nullable Runnable onNoData, boolean refresh);

    void loadLocation(ErpId id, @NonNull Consumer<StockLocation> onSuccess,  @Nullable Runnable onFailure);

    void loadProduct(ErpId id, @NonNull Consumer<ProductVariant> onSuccess,  @Nullable Runnable onFailure);

    void loadUnitOfMeasure(ErpId id, @NonNull Consumer<UnitOfMeasure> onSuccess,  @Nullable Runnable onFailure);

    /**
     * Fetches pack operations by explicit ids, while the next method selects them with a domain
     * object instead.
     */
    void loadPackOperations(List<ErpId> packOperationIds, @NonNull Consumer<List<PackOperation>> onSuccess,  @Nullable Runnable onFailure);

    void loadPackOperationsByDomain(Object domain, @NonNull Consumer<List<PackOperation>> onSuccess,  @Nullable Runnable onFailure);

    void updateResponsible(ErpRecord record, ErpId userId, @NonNull Runnable onSuccess,  @Nullable Runnable onFailure);

    /**
     * Looks lots up by a free-text value and delivers a single lot; only an empty-result callback
     * is declared, with no failure branch.
     */
    void findLots(String value, @NonNull Consumer<StockProductionLot> onSuccess, @Nullable Runnable onNoData);

    /**
     * Overload of loadProduct that adds an onNoData branch for an id that resolves to no record.
     */
    void loadProduct(ErpId id, @NonNull Consumer<ProductVariant> onSuccess,  @Nullable Runnable onNoData, @Nullable Runnable onFailure);

    void loadLot(ErpId id, @NonNull Consumer<StockProductionLot> onSuccess,  @Nullable Runnable onNoData, @Nullable Runnable onFailure);

    void loadBatchPickings(List<Object> domain, ErpPageController pageController, @NonNull Consumer<List<StockPickingWave>> onSuccess,  @Nullable Runnable onNoData);

    void loadProductPackaging(List<Object> domain, @NonNull Consumer<List<ProductPackaging>> onSuccess, @Nullable Runnable onFailure);

    /**
     * Neither callback carries a nullability annotation, unlike most siblings.
     */
    void validateBatchPicking(ErpId id, Runnable onFinish, Runnable onFailure);

    /**
     * The work-order operation is chosen by the action string and applied to the record with this
     * id.
     */
    void workOrderAction(String action, ErpId id, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

    void recomputePackOperations(ErpId id, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

    void cancelPicking(ErpId id, @NonNull Runnable onSuccess,  @Nullable Runnable onFailure);

    /**
     * Besides success and failure there is a third outcome, onUnpack, so callers must handle three
     * separate branches.
     */
    void cancelValidate(ErpId id, @Nullable Runnable onSuccess, @Nullable Runnable onFailure, @Nullable Runnable onUnpack);

    void loadManufacturingOrders(List<Object> domain, ErpPageController pageController, @NonNull Consumer<List<MrpProducation>> onSuccess,  @Nullable Runnable onNoData);


    /**
     * Takes the whole StockPicking rather than its id, together with a zone filter.
     */
    void validateTransferStatus(StockPicking stockPicking, StockPickingZone zoneFilterId, @Nullable Runnable onFinish, @Nullable Runnable onFailure);

    /**
     * Declares only an empty-result callback; nothing is called back on success.
     */
    void assignedBeforeValidate(StockPicking stockPicking, @Nullable Runnable onNoData);

    /**
     * Builds a confirmation from a WindowAction; the type string selects the confirmation variant.
     */
    void createStockInventoryConflictConfirmation(WindowAction windowAction, String type, @Nullable Runnable onConfirmation, @Nullable Runnable onFailure);

    void createStockTrackConfirmation(WindowAction windowAction, @Nullable Runnable onConfirmation, @Nullable Runnable onFailure);

    void confirmEmptyLotAction(ErpId stockProductionLot, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

    <T extends ErpRecord> void loadTransfers(List<Object> domain, String model, String[] fields, ErpPageController pageController, ValueHelper.ErpRecordConverter<T> converter, @NonNull Consumer<List<T>> onSuccess,  @Nullable Runnable onNoData);

    /**
     * Quant overloads: this one takes filter terms as Object arrays and is unpaged; the next is
     * paged with a flat domain; loadQuants2 is paged with Object-array terms.
     */
    void loadQuants(List<Object[]> domain, @NonNull Consumer<List<StockQuantity>> onFinish, @Nullable Runnable onFailure);

    void loadQuants(List<Object> domain, ErpPageController pageController, @NonNull Consumer<List<StockQuantity>> onSuccess, @Nullable Runnable onNoData);

    void loadQuants2(List<Object[]> domain, ErpPageController pageController, @NonNull Consumer<List<StockQuantity>> onSuccess, @Nullable Runnable onNoData);

    void loadQuant(ErpId id, @NonNull Consumer<StockQuantity> onSuccess, @Nullable Runnable onFailure);

    /**
     * The view loaders declare only a completion consumer, so they have no failure or empty
     * branch.
     */
    void loadView(String model, @NonNull Consumer<List<Print>> onFinish);

    void loadViews(String model, @NonNull Consumer<FieldsViewsResponse.Result> onFinish);

    /**
     * Separate from loadViews because it returns a different response type,
     * FieldsViewsResponseV16.Result.
     */
    void loadViewsV16(String model, @NonNull Consumer<FieldsViewsResponseV16.Result> onFinish);

    /**
     * Loads pickings by their ids, whereas loadStockPicking selects them by a paged domain.
     */
    void loadStockPickings(List<ErpId> stockPickingsIds, @NonNull Consumer<List<StockPicking>> onSuccess, @Nullable Runnable onNoData);

    void loadStockPicking(List<Object> domain, ErpPageController pageController, @NonNull Consumer<List<StockPicking>> onSuccess, @Nullable Runnable onNoData);

    /**
     * Unlike the other paged loaders, this one takes a failure callback rather than an
     * empty-result callback.
     */
    void loadClaims(List<Object> domain, ErpPageController pageController, @NonNull Consumer<List<Claim>> onSuccess, @Nullable Runnable onFailure);
}
