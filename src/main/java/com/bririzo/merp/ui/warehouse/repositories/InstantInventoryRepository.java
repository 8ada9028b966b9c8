/*
 * Declares the callback-based operations behind instant inventory: reading user and company
 * settings, creating, starting, applying, validating and cancelling an inventory, editing its
 * lines, creating lots, and reading quants, units, products and locations. Results arrive through
 * a Consumer on success and through Runnables for failure or empty data. Methods that create
 * records return the new ErpId through the success consumer. Several operations have variants
 * whose names end in a server-version suffix alongside their generic forms.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;

import java.util.List;

public interface InstantInventoryRepository {
    void checkSetting(@Nullable Consumer<ErpId> onSuccess, @Nullable Runnable onFailure);

    void createStockTrackConfirmation(WindowAction action, Runnable onConfirmation, Runnable onFailure);

    void getDefaultName(@NonNull String inventory, @NonNull Consumer<String> onSuccess,  @Nullable Runnable onFailure);

    void checkUserSetting(@NonNull Consumer<List<ErpRecord>> onSuccess,  @Nullable Runnable onFailure);

    void checkCompanySettings(ErpId id, @NonNull Consumer<ErpRecord> onSuccess,  @Nullable Runnable onFailure);

    /**
     * productId is the only Nullable identifier here, while location and packageId are passed as
     * strings rather than ErpIds.
     */
    void createInventory(String name, ErpId id, @Nullable ErpId productId, String location, String packageId, ErpRecord values, @NonNull Consumer<ErpId> onSuccess,  @Nullable Runnable onFailure);

    /**
     * Declares two separate non-failure outcomes: a WindowAction handed to the NonNull
     * onConfirmation, or a plain onSuccess.
     */
    void applyInventory(ErpId inventoryId, @NonNull Consumer<WindowAction> onConfirmation, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

    /**
     * The domain is a list of Object-array terms; loadQuantsGroup below takes the same domain
     * shape.
     */
    void loadQuants(List<Object[]> domain, @NonNull Consumer<List<StockQuantity>> onSuccess,  @Nullable Runnable onNoData);

    void loadQuantsGroup(List<Object[]> domain, @NonNull Consumer<List<StockQuantity>> onSuccess,  @Nullable Runnable onNoData);

    void startInventory(ErpId id, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

    /**
     * Declares no callbacks, so the caller learns nothing about whether the cancellation
     * succeeded.
     */
    void cancelInventory(ErpId id);

    void deletePackage(ErpId id, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

    void createNewLot(String value, ErpId id, String locationId, @NonNull Consumer<ErpId> onSuccess,  @Nullable Runnable onFailure);
    void createInventoryAdjustmentWizardValidation(ErpId id, WindowAction windowAction, Runnable onSuccess, Runnable onFailure);

    /**
     * The WindowAction consumer comes last here and, like the other callbacks, has no nullability
     * annotation.
     */
    void validateInventory(ErpId id, Runnable onSuccess, Runnable onFailure, Consumer<WindowAction> windowAction);

    void updateInventoryLine(ErpRecord record, ErpId id, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

    void loadUnitOfMeasure(ErpId uomId, @NonNull Consumer<UnitOfMeasure> onSuccess, @Nullable Runnable onFailure);

    /**
     * Returns a raw ErpRecord instead of the typed models that BaseRepository returns for the same
     * kind of lookup.
     */
    void loadProduct(ErpId id, @NonNull Consumer<ErpRecord> onSuccess,  @Nullable Runnable onFailure);

    void loadLocation(ErpId id, @NonNull Consumer<ErpRecord> onSuccess, @Nullable Runnable onFailure);

    void loadScrapLocations(ErpId id, @NonNull Consumer<List<ErpRecord>> onSuccess,  @Nullable Runnable onFailure);

    void createInventoryOdoo15(ErpRecord record, @NonNull Consumer<ErpId> onSuccess,  @Nullable Runnable onFailure);

    void updateModel(String model, ErpId id, ErpRecord record, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);

    /**
     * Like cancelInventory, this variant declares no callbacks.
     */
    void cancelInventoryOdoo15(ErpId id);

    void updateInventoryLineOdoo13(InventoryLine inventoryLine, ErpId value, @Nullable Runnable onSuccess, @Nullable Runnable onFailure);
}
