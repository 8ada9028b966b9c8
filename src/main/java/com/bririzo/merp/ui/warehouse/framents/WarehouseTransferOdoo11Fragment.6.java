package com.bririzo.merp.ui.warehouse.framents;
import android.app.ProgressDialog;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.dao.cache.CachedActionDao;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scanner fragment that matches scanned products, lots and serial numbers to the transfer's
 * operations and feeds counts from the numeric pad.
 */
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    private ErpIdPair erpLotPair;
    private StockProductionLot currentLot;

    private boolean batchHasRepeatedProducts;

    private ErpId mWaveId;
    private InventoryNumPadComponent mInvNumPad;
    private ErpDataService mDataService;
    private boolean mTodoMode;
    private PackOperation mPackOperation;
    private StockPicking mPicking;
    private ScanButtonProductView mProductButton;
    private ErpRecord mProductData;
    private boolean toConfirmProduct = false;
    private boolean isLotConfirmed = false;
    private boolean isAddNewItem;
    private ErpRecord mSourceLocation;
    private ErpRecord mDestinationLocation;
    private StockQuantPackage mSourcePackage;
    private StockQuantPackage mDestinationPackage;
    private Customer mCustomer;

    private List<PackOperation> mPackOperations = new ArrayList<>();
    private List<PackOperation> mCompletePackOperations = new ArrayList<>();
    private ArrayList<PackOperation> mCollectedSerialNumber = new ArrayList<>();

    private boolean sourceLocationWasChanged = false;
    /**
     * Starts as a no-op so the accept calls need no null check.
     */
    private Consumer<Integer> gs1EventHandler = integer -> {};

    private void applyProductLot(ErpRecord lot) {

        StockProductionLot lotModel = new StockProductionLot(lot);
        // In add-new-item mode serials are collected locally as new confirmed entries. A duplicate
        // is rejected without changing the count.
        if (isAddNewItem && isSerialTracking()) {
            PackOperation op = new PackOperation(new ErpRecord());
            op.put("confirm_lot", true);
            op.put("need_matching", false);
            op.put("lot_id", lot);
            if (mCollectedSerialNumber.contains(op)) {
                showWrongScan(R.string.serial_exist);
            } else {
                mCollectedSerialNumber.add(op);
                incrementCount();
            }
            refreshUI();
            return;
        }

        if (lotModel.getProduct() == null) {
            showWrongScan(getString(R.string.label_reference_not_found));
            return;
        }

        if (isSerialTracking()) {
            // While default lots apply and the source location has not been changed, a serial scan
            // only shows a confirmation prompt and is not recorded.
            if (isApplyDefaultLots() && !sourceLocationWasChanged) {
                showConfirmSnackbar(getString(R.string.serial_apply_default));
                return;
            }
            //Check if lot id is the same as previously added lot
            for (PackOperation packOperation : mCollectedSerialNumber) {
                if (ValueHelper.eq(lot, packOperation.getLot())) {
                    // A collected entry with no confirm_lot key counts as already confirmed, so
                    // scanning it again is rejected. Only an entry with confirm_lot explicitly
                    // false gets confirmed here and adds one to the quantity.
                    if (!packOperation.contains("confirm_lot") || packOperation.getBooleanValue("confirm_lot")) {
                        wrongScan();
                        showSnackbar(getString(R.string.serial_number_has_been, lot.getName()));
                        refreshUI();
                        return;
                    } else {
                        packOperation.put("confirm_lot", true);
                        incrementQty(1);
                        showSnackbar(getString(R.string.serial_number_has_confirmed, lot.getName()));
                        return;
                    }
                }
            }

            //Check if lot is already assigned to product
            for (PackOperation packOperation : mCompletePackOperations) {
                if (ValueHelper.eq(lot, packOperation.getLot())) {
                    //Wrong scan message
                    showWrongScan(getString(R.string.serial_number_has_been, lot.getName()));
                    return;
                }
            }
            //check serial number form other pick-pack
            for (PackOperation pack : mPackOperations) {
                if (ValueHelper.eq(lot, pack.getLot())) {
                    if (lot.get("confirm_lot") != null && !pack.getBooleanValue("confirm_lot")) {
                        //Wrong scan message
                        showWrongScan(getString(R.string.serial_number_has_been, lot.getName()));
                        return;
                    }
                }
                // The serial is handed to the first open operation that still has demand, has no
                // lot and is not yet collected. Later operations are not considered.
                if (pack.getProductUomQTY() > 0){
                    if (pack.getLot() == null && !isContains(mCollectedSerialNumber, pack)) {
                        addNewSerial(new ErpIdPair(lot), pack);
                        return;
                    }
                }
            }
            // As a last resort, the serial fills the first collected placeholder still waiting for
            // confirmation. need_matching is set to true here, whereas entries created in
            // add-new-item mode set it to false.
            for (PackOperation packOperation : mCollectedSerialNumber) {
                if (packOperation.contains("confirm_lot") && !packOperation.getBooleanValue("confirm_lot")) {
                    packOperation.put("lot_id", new ErpIdPair(lot));
                    packOperation.put("confirm_lot", true);
                    packOperation.put("need_matching", true);
                    incrementQty(1);
                    showSnackbar(getString(R.string.serial_number_has_confirmed, lot.getName()));
                    return;
                }
            }
            //show wrong scan message
            showWrongScan(getString(R.string.serial_not_found));
            refreshUI();
        } else {
            // For lot tracking, the lot is applied only when it belongs to the product already
            // scanned.
            boolean foundMatchProduct = mProductData != null && ValueHelper.eq(mProductData, lotModel.getProduct());
            if (foundMatchProduct) {
                setLot(lotModel);
            }
            // Without a current product, the lot's product is loaded first. In add-new-item mode
            // the lot is then re-applied, so it goes through the serial branch above.
            if (mProductData == null) {
                loadProduct(lotModel.getProduct().getKey(), (data) -> {
                    applyProduct(data);
                    if (mProductData != null) {
                        if(isAddNewItem){
                            applyProductLot(lotModel);
                            return;
                        }
                        currentLot = new StockProductionLot(lotModel);
                        erpLotPair = new ErpIdPair(lotModel.getId(), lotModel.getName());
                        mProductButton.setTitleLot(lotModel.getDisplayName());
                        isLotConfirmed = true;
                        refreshUI();
                    }
                });
            }
        }
    }

    /**
     * Builds an additional draft move whose done quantity equals its demand. lot_ids is set only
     * for lot tracking once a lot is chosen.
     */
    private StockMove getCurrentStockMove(float qty) {

        StockMove stockMove = new StockMove(new ErpRecord());

        stockMove.put("product_id", mProductData.getId());
        stockMove.put("product_uom_qty", qty);
        stockMove.put("product_uom", mProductData.getErpIdPair("uom_id").getKey());
        stockMove.put("name", mProductData.getDisplayName());
        stockMove.put("location_id", mSourceLocation.getId());
        stockMove.put("location_dest_id", mDestinationLocation.getId());
        if (isLotTracking() && erpLotPair != null) {
            stockMove.put("lot_ids", Collections.singletonList(erpLotPair.getKey()));
        }
        stockMove.put("quantity_done", qty);
        stockMove.put("additional", true);
        stockMove.put("state", "draft");
        return stockMove;
    }

    /**
     * Requires mProductData, both locations and the product's uom_id to be set. Package, result
     * package, owner and lot are added only when present.
     */
    private ErpRecord getCurrentPackOperation(float qty, ErpId lot) {

        ErpRecord packOperation = new ErpRecord();

        packOperation.put("product_id", mProductData.getId());
        packOperation.put("product_uom_id", mProductData.getErpIdPair("uom_id").getKey());
        packOperation.put("location_id", mSourceLocation.getId());
        packOperation.put("location_dest_id", mDestinationLocation.getId());
        if (lot != null) {
            packOperation.put("lot_id", lot);
        }
        if (mSourcePackage != null) {
            packOperation.put("package_id", mSourcePackage.getId());
        }
        if (mDestinationPackage != null) {
            packOperation.put("result_package_id", mDestinationPackage.getId());
        }
        if (mCustomer != null) {
            packOperation.put("owner_id", mCustomer.getId());
        }
        packOperation.put("qty_done", qty);
        packOperation.put("is_initial_demand_editable", false);

        // location_processed is sent only when the model's known field list contains it.
        if(FieldsProvider.getInstance().isContains(PackOperation.getModel()) &&
                Stream.of(FieldsProvider.getInstance().getFields(PackOperation.getModel()))
                        .anyMatch(f -> f.equals("location_processed"))){
            packOperation.put("location_processed", false);
        }

        return packOperation;
    }

    private void setLot(StockProductionLot lotModel) {
        mProductButton.setTitleLot(getLotName(lotModel));
        erpLotPair = new ErpIdPair(lotModel.getId(), lotModel.getName());
        isLotConfirmed = true;
        refreshUI();
        gs1EventHandler.accept(2);
    }

    public void applyProduct(ErpRecord data) {
        if (isAddNewItem) {
            mProductData = data;
            mSourceLocation = new ErpRecord(mPicking.getLocation());
            mDestinationLocation = new ErpRecord(mPicking.getDestination());
            refreshUI();
            setProductIcon();
            return;
        } else if (this.mProductData != null) {
            if (ValueHelper.equals(this.mProductData, data)) {
                // For serial-tracked products the count rises on serial scans, not on repeated
                // product scans.
                if (!isSerialTracking()) {
                    incrementCount();
                }
            } else {
                showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, data.getDisplayName()));
            }
            // 1 signals the product step of a GS1 scan. setLot sends 2 for the lot step.
            gs1EventHandler.accept(1);
            return;
        } else if (mTodoMode) {
            if (mPackOperation == null ||
                    !ValueHelper.eq(data, mPackOperation.getProduct())) {
                showWrongScan(R.string.toast_invalid_product_scanned);
                return;
            }
            toConfirmProduct = mProductData == null;
            mProductData = data;
            setProductIcon();
            if (isSerialTracking()) {
                setConfirmListenerForTrackingProducts();
            }
            // Products counted by package and serial-tracked products are not auto-incremented on
            // the product scan.
            if (data.getBooleanValue("INCREMENTED_BY_PACKAGE") || isSerialTracking()) {
                refreshUI();
            } else {
                incrementCountWithConfirm();
            }
            gs1EventHandler.accept(1);
        } else if (batchHasRepeatedProducts && mWaveId != null ) {
            // The dialog is hidden through onFailure on success too, so every path through the
            // three loads dismisses it exactly once.
            ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);

            Runnable onFailure = () -> DialogUtil.hideDialog(progressDialog);

            loadWave(mWaveId, wave -> loadPickings(wave, pickings -> loadPackOperations(wave, pack -> {
                onFailure.run();
                // Only operations with done below demand are candidates, and the first one for
                // this product picks the picking that mPicking switches to. If the product exists
                // but every operation is finished, the message is "already moved" rather than "not
                // in transfer".
                Stream.of(pack)
                        .filter(pop -> pop.getDoneQTY() < pop.getProductUomQTY())
                        .findIndexed((i, pickpack) -> ValueHelper.eq(pickpack.getProduct(), data.getId()))
                        .map(IntPair::getSecond)
                        .ifPresentOrElse(pickpack -> Stream.of(pickings)
                                        .findIndexed((i, p) -> ValueHelper.eq(pickpack.getPicking(), p.getId()))
                                        .map(IntPair::getSecond)
                                        .ifPresent(picking -> {
                                            mPicking = picking;
                                            mActivity.setActionBarTitle(getActionBarTitle());
                                            processProduct(data);
                                        }), () -> Stream.of(pack)
                                        .findIndexed((i, pickpack) -> ValueHelper.eq(pickpack.getProduct(), data.getId()))
                                        .map(IntPair::getSecond)
                                        .ifPresentOrElse(pickpack -> showWrongScan(R.string.snack_product_already_moved),
                                                () -> showWrongScan(R.string.snack_no_such_product_in_transfer)));
            }, onFailure), onFailure), onFailure);
        } else {
            processProduct(data);
        }
    }

    private void processProduct(ErpRecord data) {
        // Cleared before the request so the UI does not keep showing the previous operation's
        // locations while loading.
        mPackOperation = null;
        mSourceLocation = null;
        mDestinationLocation = null;
        refreshUI();
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("product_id", data.getId()));
        // On version 12 and higher, operations that have the package field set are excluded.
        if(ErpService.getInstance().isV12AndHigher()) {
            domain.add(OEDomain.eq(PackOperation.getFieldPackage(), false));
        }

        // In suggest-next mode the search spans the whole batch and skips done pickings and done
        // operations. Otherwise it is limited to the current picking.
        if (isSuggestNextProdForCP()){
            domain.add(OEDomain.eq("picking_id.batch_id", mPicking.getBatchId().getKey()));
            domain.add(OEDomain.neq("picking_id.state", StockPickingState.DONE.getValue()));
            domain.add(OEDomain.neq("state", StockPickingState.DONE.getValue()));
        }
        else
            domain.add(OEDomain.eq("picking_id", mPicking.getId()));

        // Set before the request completes. It is reset to null when the search returns nothing.
        mProductData = data;
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
        mDataService.loadSearchData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()),
                null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse object) {
                        List<ErpRecord> packOperations = object.getResult().getRecords();
                        if (packOperations.isEmpty()) {
                            mProductData = null;
                            erpLotPair = null;
                            showNoOperationsMessage(data, progressDialog);
                            mInvNumPad.setInitialValue(0f);
                            return;
                        }
                        if (isSuggestNextProdForCP()) {
                            if (packOperations.size() > 1) {
                                List<ErpRecord> finalPickOperations = new ArrayList<>();
                                List<String> titles = new ArrayList<>();
                                for (ErpRecord packOperation : packOperations) {
                                    PackOperation packO = new PackOperation(packOperation);
                                    float qty = packO.getDoneQTY();
                                    float initQty = packO.getProductUomQTY();
                                    // Operations whose done quantity equals their demand are left
                                    // out of the choice list.
                                    if (qty == initQty) {
                                        continue;
                                    }
                                    // Titles and finalPickOperations are filled in the same loop,
                                    // so a dialog index maps straight back to its operation. With
                                    // done 2 and demand 5 the last part reads "Quantity: 2.0/5.0".
                                    String destinationName = packO.getDestination().getValue();
                                    String title = new ValueHelper.RecordBuilder(mActivity)
                                            .append(packO.getOrigin())
                                            .append(R.string.format_src_document, packO.getPicking())
                                            .append(R.string.format_location_with_qty, destinationName)
                                            .append("Quantity: " + qty + "/" + initQty)
                                            .format();
                                    titles.add(title);
                                    finalPickOperations.add(packOperation);
                                }
                                if (finalPickOperations.size() == 1) {
                                    processPackOperations(packOperations, data, progressDialog);
                                } else if (finalPickOperations.size() > 1) {
                                    showChooseOperationDialog(titles, num -> {
                                        PackOperation packOperation = new PackOperation(finalPickOperations.get(num));
                                        // Processing waits until the chosen operation's picking
                                        // has been loaded.
                                        loadPicking(packOperation.getPicking().getKey(), () -> {
                                            List<ErpRecord> singlePackOperations = Collections.singletonList(packOperation);
                                            processPackOperations(singlePackOperations, data, progressDialog);
                                        });
                                    });
                                } else {
                                    mProductData = null;
                                    showNoOperationsMessage(data, progressDialog);
                                }
                            } else {
                                PackOperation packOperation = new PackOperation(packOperations.get(0));
                                loadPicking(packOperation.getPicking().getKey(), () -> processPackOperations(packOperations, data, progressDialog));
                            }
                        } else {
                            processPackOperations(packOperations, data, progressDialog);
                        }
                    }
                }, true);
    }

    /**
     * The cache is tried first. An empty form result is treated like a failed request.
     */
    private void loadWave(ErpId id, Consumer<StockPickingWave> onSuccess, Runnable onFailure) {
        getCachedWave(wave -> {
            if (wave != null) {
                onSuccess.accept(wave);
            } else {
                mDataService.loadFormData(StockPickingWave.getModel(), id,
                        StockPickingWave.fields(StockPickingWave.getFields()),
                        new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(FormDataResponse response) {
                                if (!ValueHelper.isEmpty(response.getResult())) {
                                    onSuccess.accept(new StockPickingWave((ErpRecord) response.getResult().get(0)));
                                } else {
                                    onFailure.run();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                onFailure.run();
                            }

                            @Override
                            public void onFail(ErpBaseResponse errorResponse) {
                                onFailure.run();
                            }
                        });
            }
        });
    }

    /**
     * A wave with no pickings succeeds at once with an empty list and makes no request. Cached
     * pickings are used only when non-empty.
     */
    private void loadPickings(StockPickingWave wave, Consumer<List<StockPicking>> onSuccess, Runnable onFailure) {
        if (!ValueHelper.isEmpty(wave.getFieldPickings())) {
            getCachedPickings(wave, pickings -> {
                if (!ValueHelper.isEmpty(pickings)) {
                    onSuccess.accept(pickings);
                } else {
                    mDataService.loadModelData("stock.picking", wave.getFieldPickings(),
                            StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {
                                @Override
                                public void onSuccess(FormDataResponse object) {
                                    List<StockPicking> result =
                                            ValueHelper.convertRecords(object.getResult(), StockPicking.converter());
                                    onSuccess.accept(result);
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    onFailure.run();
                                }

                                @Override
                                public void onFail(ErpBaseResponse errorResponse) {
                                    onFailure.run();
                                }
                            });
                }
            });

        } else {
            onSuccess.accept(Collections.emptyList());
        }
    }

    /**
     * Operations come from the wave's operations-to-pick ids when present. On version 13 with the
     * new routing module, they come from the outgoing records call instead. Otherwise they are
     * fetched by picking. If the wave has neither, the call fails.
     */
    private void loadPackOperations(StockPickingWave wave, Consumer<List<PackOperation>> onSuccess,
                                    Runnable onFailure) {
        if (!ValueHelper.isEmpty(wave.getOperationsToPick())) {
            JsonResponseHandler<FormDataResponse> responseHandler = new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse object) {
                    onSuccess.accept(ValueHelper.convertRecords(object.getResult(), PackOperation.converter()));
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onFailure.run();
                }

                @Override
                public void onFail(ErpBaseResponse errorResponse) {
                    onFailure.run();
                }
            };
            if (ErpService.getInstance().isV13() && wave.isNewRoutingModule()) {
                mDataService.getOutgoingRecords(wave.getId(), true, responseHandler);
            } else {
                mDataService.loadModelData(PackOperation.getModel(), wave.getOperationsToPick(),
                        PackOperation.fields(PackOperation.getFields()), responseHandler);
            }
        } else if (!ValueHelper.isEmpty(wave.getFieldPickings())) {
            getCachedPackOperations(wave, records -> {
                if (!ValueHelper.isEmpty(records)) {
                    onSuccess.accept(ValueHelper.convertRecords(records, PackOperation.converter()));
                    return;
                }
                // Pickings 7 and 9 give an OR of picking_id = 7 and picking_id = 9, fetched
                // without a page limit.
                List<Object> querries = Stream.of(wave.getFieldPickings())
                        .map(f -> OEDomain.eq("picking_id", f))
                        .toList();
                Object[] domain = OEDomain.or(querries);
                mDataService.loadSearchData(PackOperation.getModel(),
                        PackOperation.fields(PackOperation.getFields()), null, ErpPageController.unlimitedUnsorted(),
                        domain, new JsonResponseHandler<ErpDataResponse>() {
                            @Override
                            public void onSuccess(ErpDataResponse object) {
                                // An empty search result is reported as a failure, not as an empty
                                // list.
                                if (!ValueHelper.isEmpty(object.getResult().getRecords())) {
                                    onSuccess.accept(ValueHelper.convertRecords(object.getResult().getRecords(),
                                            PackOperation.converter()));
                                } else {
                                    onFailure.run();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                onFailure.run();
                            }

                            @Override
                            public void onFail(ErpBaseResponse errorResponse) {
                                onFailure.run();
                            }
                        }, true);
            });
        } else {
            onFailure.run();
        }
    }

    /**
     * The database lookup runs on a new thread, and the callback always runs on the UI thread. It
     * receives null when nothing is cached or the cached JSON is empty.
     */
    private void getCachedWave(Consumer<StockPickingWave> callback) {

        new Thread(() -> {

            CachedActionDao dao = OpenHelperManager.getHelper(mActivity,
                    DatabaseHelper.class).getCachedActionDao();
            Gson gson = GsonHelper.getGson();
            ErpBaseRequest request = new ErpBaseRequest();

            request.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            request.getParams().put("model", StockPickingWave.getModel());
            // The lookup key is this serialized request together with the current session id.
            String criteria = gson.toJson(request);

            CachedJsonData data =
                    dao.findRecord(ErpService.getInstance().getSession().getSessionId(), CachedDataType.DATASET, criteria);

            if (data != null) {
                String jData = data.getJsonData();
                if (!ValueHelper.isEmpty(jData)) {
                    mActivity.runOnUiThread(() -> {
                        // JSON parsing happens inside the UI-thread runnable.
                        ErpRecord erpRecord = gson.fromJson(jData, ErpRecord.class);
                        callback.accept(new StockPickingWave(erpRecord));
                    });
                    return;
                }
            }

            mActivity.runOnUiThread(() -> callback.accept(null));
        }).start();
    }
}
