/*
 * Extends BaseRepository with the operations an internal-transfer flow needs. These cover building
 * a picking from defaults, creating and loading it along with its moves and pack operations,
 * editing it and running onchange, then confirming, validating, applying or clearing inventory on
 * it. As in the base contract, each method returns nothing and reports through callbacks.
 * Picking-scoped actions identify their target by the picking's ErpId.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

import java.util.HashMap;
import java.util.List;

public interface InternalTransferRepository extends BaseRepository {
    /**
     * Delivers the default as a Long rather than as an ErpId.
     */
    void getDefaultStockPicking(ErpId pickingTypeId, @NonNull Consumer<Long> onSuccess, @Nullable Runnable onFailure);

    void createPicking(ErpRecord erpRecord, @NonNull Consumer<ErpId> onSuccess,  @Nullable Runnable onFailure);

    /**
     * Single-picking lookup by id, declared alongside the inherited domain-based loadStockPicking
     * that returns a list.
     */
    void loadStockPicking(ErpId pickingId, @NonNull Consumer<StockPicking> onSuccess,  @Nullable Runnable onFailure);

    /**
     * Overloads the inherited id-list loader by also taking the picking id, and it signals an
     * empty result instead of a failure.
     */
    void loadPackOperations(ErpId stockPickingId, List<ErpId> lines, @NonNull Consumer<List<PackOperation>> onSuccess,  @Nullable Runnable onNoData);

    void loadStockMove(List<ErpId> moveLines, @NonNull Consumer<List<StockMove>> onSuccess, @Nullable Runnable onFailure);

    void updateStockPicking(ErpId id, ErpRecord updatedFields, @Nullable Runnable onFinish, @Nullable Runnable onFailure);

    void getDefaultLotName(@NonNull Consumer<String> onSuccess,  @Nullable Runnable onFailure);

    /**
     * trackedLines is a list of ErpIds used to select the lots to load.
     */
    void loadLots(List<ErpId> trackedLines, @NonNull Consumer<List<StockProductionLot>> onSuccess, @Nullable Runnable onFailure);

    void assignPackOperation(ErpId packOperationId, Runnable onFinish, Runnable onFailure);

    void getDefaultPackageName(@NonNull Consumer<String> onSuccess,  @Nullable Runnable onFailure);

    void clearInventory(ErpId pickingId, @Nullable Runnable onFinish, @Nullable Runnable onFailure);

    /**
     * This validateTransfer overload adds an onNoData branch; the one declared further down has
     * only finish and failure callbacks.
     */
    void validateTransfer(ErpId pickingId, ErpId stockPickingTypeByIdPickingTypeId, @Nullable Runnable onFinish, @Nullable Runnable onNoData, @Nullable Runnable onFailure);

    void deletePackage(ErpId packOperationId, Runnable onSuccess, Runnable onFailure);

    /**
     * onConfirmation is Nullable here, whereas the instant-inventory applyInventory requires it.
     */
    void applyInventory(ErpId pickingId, Runnable onFinish, @Nullable Runnable onFailure, @Nullable Consumer<WindowAction> onConfirmation);

    void confirmTransfer(ErpId pickingId, Runnable onSuccess, Runnable onFailure);

    /**
     * Sends the current values, the changed field name and a string context map, and returns the
     * server's ErpOnChangeResult.
     */
    void onChange(String model, ErpRecord values, Object fieldName, HashMap<String, String> context, Consumer<ErpOnChangeResult> onSuccess,  @Nullable Runnable onFailure);

    void loadPutawayRules(Object domain, @NonNull Consumer<List<StockPutawayRule>> onSuccess, @Nullable Runnable onFailure);

    void getDefaultData(ErpId stockPickingTypeByIdPickingTypeId, @NonNull Consumer<StockPickingType> onSuccess, @Nullable Runnable onFailure);

    void forceAvailability(ErpId pickingId, Runnable onFinish, Runnable onFailure);

    void setInventory(ErpId pickingId, Runnable onFinish, Runnable onFailure);

    void historyInventory(ErpId pickingId, Runnable onFinish, Runnable onFailure);

    /**
     * Takes the whole StockPicking instead of ids; the name carries a version suffix.
     */
    void validateTransferOdoo8(StockPicking stockPicking, Runnable onFinish, Runnable onFailure);

    void validateTransfer(ErpId pickingId, ErpId pickingTypeId, Runnable onFinish, Runnable onFailure);

    /**
     * Takes the same inputs as onChange but delivers a plain ErpRecord.
     */
    void getLocation(String model, ErpRecord updatedFields, Object locationDestId, HashMap<String, String> context, @NonNull Consumer<ErpRecord> onSuccess, @Nullable Runnable onFailure);

    void updateModel(String model, ErpId id, ErpRecord record, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

    /**
     * Redeclares the inherited method with an identical signature.
     */
    @Override
    void recomputePackOperations(ErpId id, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

    void unpackAction(ErpId pickingId, Runnable onFinish, Runnable onFailure);

    /**
     * Adds a by-id warehouse overload without onNoData beside the inherited one that has it.
     */
    void loadWarehouse(ErpId id, @NonNull Consumer<Warehouse> onSuccess, @Nullable Runnable onFailure);

    /**
     * Redeclares the inherited two-callback warehouse-list loader unchanged.
     */
    @Override
    void loadWarehouse(@NonNull Consumer<List<Warehouse>> onSuccess, @Nullable Runnable onFailure);

}
