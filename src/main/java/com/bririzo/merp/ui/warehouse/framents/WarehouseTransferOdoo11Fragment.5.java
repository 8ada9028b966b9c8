package com.bririzo.merp.ui.warehouse.framents;
import android.app.ProgressDialog;
import android.widget.Button;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {
    //region - Class variables
    private InventoryNumPadComponent mInvNumPad;

    private ScanButtonLocationView mSourceButton;
    private ScanButtonLocationView mDestinationButton;
    private Button mConfirmButton;

    private PackOperation mPackOperation;
    private StockPackageLevel mPackageLevel;
    private StockMove mStockMove;
    private ErpRecord mSourceLocation;
    private ErpRecord mProductData;
    private ErpRecord mDestinationLocation;
    private WHTransferSettings mSettings;
    private StockPicking mPicking;
    private Customer mCustomer;
    private StockQuantPackage mSourcePackage;
    private StockQuantPackage mDestinationPackage;
    private StockPickingType mStockPickingType;
    private ProductPackaging productPackaging;

    private List<PackOperation> mPackOperations = new ArrayList<>();
    private ArrayList<StockProductionLot> mLots;
    private ErpIdPair erpLotPair;

    private ArrayList<PackOperation> mCollectedSerialNumber = new ArrayList<>();
    private boolean isReceivingWave;
    private boolean isClusterPicking;
    private boolean isApplyDefaultLot = false;
    private boolean isAddNewItem;

    private ErpDataService mDataService;

    private boolean srcLocationWasConfirmed = true;
    private boolean destLocationWasConfirmed = true;
    //endregion

    private void changePackageForOperationsWithSerialNumbers(ProgressDialog dialog, Runnable finishCallback) {
        if (isApplyDefaultLots() && mStockPickingType != null && mStockPickingType.getPickingTypeCode().equals(StockPickingCode.INCOMING)) {
            // The count is cast to int, so a fractional count such as 2.7 asks for 2 serial names.
            WarehouseService.shared().generateSerialNumberName(mActivity, (int) getCurrentQuantity(), mPackOperation.getProduct().getKey(), mPicking, serialList -> {
                applyDefaultSerails(serialList, finishCallback, dialog);
            });
        } else {
            updateStockMoveLine(finishCallback, dialog);
        }
    }

    /**
     * finishCallback runs only on success, and onFinish hides the dialog on both success and
     * failure.
     */
    private void updatePackOperation(ErpRecord record, ErpId id, ProgressDialog dialog, Runnable finishCallback) {
        ErpService.getInstance().getDataService().updateModel(
                record,
                id,
                "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        finishCallback.run();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    /**
     * Sends one update per collected serial line in a single write to the picking. With no
     * collected serials, the dialog is hidden and a warning is shown without any request.
     */
    private void updateStockMoveLine(Runnable finishCallback, ProgressDialog dialog) {
        List<OE2ManyUpdateOperation> lines = new ArrayList<>();
        int resMessage;
        if (ValueHelper.isEmpty(mCollectedSerialNumber)) {
            DialogUtil.hideDialog(dialog);
            resMessage = R.string.yellow_field_warning;
            // With default lots applied under serial tracking, an empty collection means no serial
            // could be created.
            if (isSerialTracking() && isApplyDefaultLot) {
                resMessage = R.string.snack_unable_to_create_sn;
            }
            showWrongScan(resMessage);
            return;
        }
        int i = 0;
        for (PackOperation operation : mCollectedSerialNumber) {
            ErpRecord recordData = new ErpRecord();
            // Lines explicitly marked confirm_lot false get qty_done 1 only when tracking options
            // are off, and they do not count against the quantity limit below.
            if (operation.contains("confirm_lot") && !operation.getBooleanValue("confirm_lot")) {
                if (!isTrackingOptionsEnable()) {
                    recordData.put("qty_done", 1);
                    lines.add(new OE2ManyUpdateOperation(operation.getId(), setDataToRecord(recordData)));
                }
            } else {
                // Only the first getCurrentQuantity() confirmable lines get written, each with
                // qty_done 1. With 5 collected serials and a count of 3, the last two stay
                // untouched.
                if (i < (int) getCurrentQuantity()) {
                    if (operation.contains("need_matching") && operation.getLot() != null) {
                        recordData.put("lot_id", operation.getLot().getKey());
                    } else if (operation.getLot() == null && operation.getLotName() != null) {
                        recordData.put("lot_name", operation.getLotName());
                    }
                    recordData.put("qty_done", 1);
                    recordData.put("location_id", mSourceLocation.getId());
                    recordData.put("location_dest_id", mDestinationLocation.getId());
                    operation.get("scan_date");
                    recordData.put("location_dest_id", mDestinationLocation.getId());
                    lines.add(new OE2ManyUpdateOperation(operation.getId(), setDataToRecord(recordData)));
                    i++;
                }
            }
        }

        // Every line can be skipped, for example all unconfirmed with tracking options on, or a
        // count of zero; nothing is sent then.
        if (ValueHelper.isEmpty(lines)) {
            DialogUtil.hideDialog(dialog);
            resMessage = R.string.yellow_field_warning;
            showWrongScan(resMessage);
            return;
        }
        ErpRecord recordLines = new ErpRecord();
        recordLines.put(StockPicking.getLinesIDField(), lines);
        updatePackOperation(recordLines, mPicking.getId(), dialog, finishCallback);

    }

    /**
     * Spreads the current count over mPackOperations in list order, filling each line up to its
     * demand before moving to the next. With nothing done yet, a count of 7 over demands of 5 and
     * 4 writes qty_done 5 and then 2. A count left over after the last line is not written
     * anywhere, and a zero count still sends an empty update.
     */
    private void updateQtyStockMoveLine(Runnable finishCallback) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        List<OE2ManyUpdateOperation> lines = new ArrayList<>();
        float quantity = getCurrentQuantity();

        for (PackOperation operation : mPackOperations) {
            if (quantity > 0) {
                float newDoneQuantity = quantity;
                ErpRecord recordData = new ErpRecord();
                if (scale(mPackOperation.getDoneQTY() + quantity) > operation.getProductUomQTY()) {
                    newDoneQuantity = operation.getProductUomQTY();
                    quantity = quantity - newDoneQuantity;
                } else {
                    newDoneQuantity += mPackOperation.getDoneQTY();
                    quantity = 0;
                }
                recordData.put("qty_done", newDoneQuantity);

                lines.add(new OE2ManyUpdateOperation(operation.getId(), setDataToRecord(recordData)));
            } else {
                break;
            }
        }
        ErpRecord recordLines = new ErpRecord();
        recordLines.put(StockPicking.getLinesIDField(), lines);
        updatePackOperation(recordLines, mPicking.getId(), dialog, finishCallback);
    }

    /**
     * Packages are always written, and false clears a package on the Odoo side rather than leaving
     * a stale one. The owner is only set when a customer is chosen. The destination is only set
     * when it differs from the operation's.
     */
    private ErpRecord setDataToRecord(ErpRecord recordData) {
        if (mSourcePackage != null) {
            recordData.put("package_id", mSourcePackage.getId());
        } else {
            recordData.put("package_id", false);
        }
        if (mDestinationPackage != null) {
            recordData.put("result_package_id", mDestinationPackage.getId());
        } else {
            recordData.put("result_package_id", false);
        }
        if (mCustomer != null) {
            recordData.put("owner_id", mCustomer.getId());
        }
        if (mDestinationLocation != null && !mDestinationLocation.getId().equals(mPackOperation.getDestination().getKey())) {
            recordData.put("location_dest_id", mDestinationLocation.getId());
        }
        return recordData;
    }

    /**
     * For each pack operation and each lot in mLots, writes qty_done and destination to the move
     * lines of mStockMove. A line with a matching lot is updated, in a receiving wave only when
     * the lot belongs to that operation. A line with no lot receives the lot id. A null mLots
     * sends an empty list.
     */
    private void moveLess() {
        List<OE2ManyUpdateOperation> lines = new ArrayList<>();
        for (PackOperation move : mPackOperations) {
            if (mLots != null) {
                for (StockProductionLot dealLot : mLots) {
                    ErpRecord recordData = new ErpRecord();
                    if (move.getLot() != null && move.getLot().getKey().equals(dealLot.getId())) {
                        if (isReceivingWave) {
                            if (ValueHelper.eq(move, dealLot.getPackOperationId())) {
                                recordData.put("qty_done", dealLot.getQuantity());
                                recordData.put("location_dest_id", mDestinationLocation.getId().longValue());

                                lines.add(new OE2ManyUpdateOperation(move.getId(), recordData));
                            }
                        } else {
                            recordData.put("qty_done", dealLot.getQuantity());
                            recordData.put("location_dest_id", mDestinationLocation.getId().longValue());

                            lines.add(new OE2ManyUpdateOperation(move.getId(), recordData));
                        }
                    } else {
                        if (move.getLot() == null) {
                            recordData.put("qty_done", dealLot.getQuantity());
                            recordData.put("lot_id", dealLot.getId().longValue());
                            recordData.put("location_dest_id", mDestinationLocation.getId().longValue());

                            lines.add(new OE2ManyUpdateOperation(move.getId(), recordData));
                        }
                    }

                }
            }
        }

        ErpRecord record = new ErpRecord();
        record.put("move_line_ids", lines);

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_making_transfer, mActivity);
        mDataService.updateModel(
                record,
                mStockMove.getId(),
                "stock.move",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        DialogUtil.setMessage(mActivity, dialog, R.string.progress_transfering_item);
                        DialogUtil.hideDialog(dialog);
                        finishTransfer();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        DialogUtil.hideDialog(dialog);
                    }
                },
                true
        );
    }

    protected void applyDestination(ErpRecord destinationLocation) {
        if (isClusterPicking && !mSettings.isMultipleBoxesForOneTransfer()) {
            // Passes when the scan matches the picking or operation destination, or when those two
            // are equal.
            if (!ValueHelper.eq(mPicking.getDestination(), destinationLocation)
                    && !ValueHelper.eq(mPackOperation.getDestination(), destinationLocation) && !ValueHelper.eq(mPackOperation.getDestination(), mPicking.getDestination())) {
                if (mDestinationLocation == null) {
                    showWrongScan(getString(R.string.scan_correct_dest_box_msg, mPackOperation.getDestination().getValue()));
                } else {
                    showWrongScan(R.string.you_cant_change_dest_box_msg);
                }
                return;
            }
        }

        if (!mDestinationButton.isEnabled()) {
            return;
        }
        // Once a destination is set in an output zone outside cluster picking, further destination
        // scans are ignored.
        if (mDestinationLocation != null && isOutputZone() && !isClusterPicking) {
            return;
        }
        // A location unlike the current, the operation's and the package level's destination is
        // accepted only if changing the destination is allowed.
        if (!ValueHelper.equals(mDestinationLocation, destinationLocation)) {
            if (mPackOperation == null || !ValueHelper.equals(mPackOperation.getDestination(), destinationLocation)) {
                if (mPackageLevel == null || !ValueHelper.equals(mPackageLevel.getDestination(), destinationLocation)) {
                    if (!mSettings.isAllowChangeOfDestination()) {
                        showWrongScan(R.string.toast_invalid_location);
                        return;
                    }
                }
            }
        }

        // True for the first cluster scan that matches the operation's own destination when boxes
        // are not added beforehand. The destination is then assigned further down without the
        // confirmed flag.
        boolean packageConfirmationCondition = isClusterPicking && mDestinationLocation == null && ValueHelper.eq(mPackOperation.getDestination(), destinationLocation)
                && !mSettings.isAddBoxesBeforeCluster();
        boolean destinationApplied = false;
        if (packageConfirmationCondition) {
            destinationApplied = true;
        } else {
            // Outside cluster picking the scan is always applied here. Inside it, the scan applies
            // only when replacing an existing destination in single-box mode, or when it matches
            // the operation or picking destination. Other cluster scans are handled by the block
            // below.
            if (!isClusterPicking || (mDestinationLocation != null && !mSettings.isMultipleBoxesForOneTransfer())
                    || ValueHelper.eq(mPackOperation.getDestination(), destinationLocation)
                    || ValueHelper.eq(mPicking.getDestination(), destinationLocation)) {
                mDestinationLocation = destinationLocation;
                destLocationWasConfirmed = true;
                refreshUI();
            }
        }
        // Auto-receive presses confirm right after the scan. A disabled confirm button means zero
        // items, which is reported instead.
        if (mSettings.isAutomaticallyReceiveLine() && mConfirmButton.isEnabled()) {
            mConfirmButton.callOnClick();
        } else if (mSettings.isAutomaticallyReceiveLine() && !mConfirmButton.isEnabled()) {
            showConfirmSnackbar(R.string.cannot_apply_zero_items);
        }

        // Precedence reads as (KENCOVE and receiving wave) or (cluster picking without boxes added
        // before the cluster).
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE) && isReceivingWave
                || (isClusterPicking && !mSettings.isAddBoxesBeforeCluster())) {
            if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
                loadNotCompletePackOperations();
            } else {

                if (!destinationApplied) {
                    // In multi-box mode a new box needs confirmation because all following
                    // products go into it; cancelling leaves the destination unchanged.
                    if (mSettings.isMultipleBoxesForOneTransfer()) {
                        DialogUtil.confirmDialog(mActivity)
                                .setMessage(getString(R.string.all_next_products_will_be_added, destinationLocation.getName()))
                                .setOkAction(() -> {
                                    mDestinationLocation = destinationLocation;
                                    destLocationWasConfirmed = true;
                                    refreshUI();
                                    loadNotCompletePackOperations();
                                })
                                .show();

                    } else {
                        mDestinationLocation = destinationLocation;
                        refreshUI();
                        loadNotCompletePackOperations();

                    }
                } else {
                    mDestinationLocation = destinationLocation;
                    refreshUI();
                }

            }

        }
    }

    protected void applySource(ErpRecord sourceLocation) {
        if (!mSourceButton.isEnabled()) {
            return;
        }
        ErpId scannedLocationId;
        if (mPackOperation != null) {
            scannedLocationId = mPackOperation.getLocation().getKey();
        } else {
            scannedLocationId = mSourceLocation != null ? mSourceLocation.getId() : null;
        }
        // When changing the source is allowed, a different location is checked against stock
        // rather than rejected.
        if ((mPackOperation != null && mPackOperation.getLocation() != null || isAddNewItem) && mSettings.isChangeSourceLocation()
                && !sourceLocation.getId().equals(scannedLocationId)) {
            searchQuantsForLocation(sourceLocation, R.string.snack_there_are_not_enough_items_of_product);
            return;
        }
        // The current source is kept when adding a new item because it serves as the expected
        // location below.
        if (!isAddNewItem) {
            mSourceLocation = null;
        }
        if (sourceLocation != null) {
            ErpId validSrcLocation;
            // Expected source precedence: operation location, then package level location, then
            // the current source for a new item.
            if (mPackOperation != null && mPackOperation.getLocation() != null) {
                validSrcLocation = mPackOperation.getLocation().getKey();
            } else {
                if (mPackageLevel != null && mPackageLevel.getLocation() != null) {
                    validSrcLocation = mPackageLevel.getLocation().getKey();
                } else if (isAddNewItem) {
                    validSrcLocation = mSourceLocation.getId();
                } else {
                    validSrcLocation = null;
                }
            }
            if (!ValueHelper.eq(sourceLocation, validSrcLocation)) {
                showWrongScan(R.string.toast_invalid_location);
                return;
            }
            mSourceLocation = sourceLocation;
            srcLocationWasConfirmed = true;
        }
        refreshUI();
    }

    /**
     * Accepts the location only if its quants hold positive unreserved stock, summed as quantity
     * minus reserved. Quants 10/4 and 3/3 give 6, so the location is accepted. An empty or null
     * result gives 0 and is rejected.
     */
    private void searchQuantsForLocation(ErpRecord location, int errMessage) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        ErpIdPair productIdPair;
        if (mPackOperation != null) {
            productIdPair = mPackOperation.getProduct();
        } else {
            productIdPair = new ErpIdPair(mProductData);
        }
        Object[] domain = {
                OEDomain.eq("location_id", location.getId()), OEDomain.eq("product_id", productIdPair.getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        };
        final ErpIdPair finalProductIdPair = productIdPair;
        Set<String> fields = new HashSet<>(Arrays.asList(StockQuantity.getFields()));
        ErpService.getInstance().getDataService().loadData(
                "stock.quant",
                fields,
                null,
                domain,
                ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        float totalQtyReserved = 0;
                        if (response.getResult() != null && response.getResult().getRecords() != null) {
                            List<StockQuantity> quantities = ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter());
                            for (StockQuantity quantity : quantities) {
                                totalQtyReserved += (quantity.getQuantity() - quantity.getReservedQuantity());
                            }
                        }
                        if (totalQtyReserved > 0) {
                            mSourceLocation = location;
                            srcLocationWasConfirmed = true;
                            refreshUI();
                        } else {
                            showWrongScan(getString(errMessage, finalProductIdPair.getValue(), location.getDisplayName()));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    /**
     * A packaging without a product is taken as a box and goes to putInPack. For the loaded
     * product the count grows by the packaging qty, e.g. 6 + 12 = 18. For another product an error
     * is shown and the count is unchanged.
     */
    public void applyProductPackage(ProductPackaging packaging, String packagStr) {
        if (packaging.getProduct() == null) {
            productPackaging = packaging;
            putInPack();
            return;
        }
        if (mProductData != null && mProductData.getId().equals(packaging.getProduct().getKey())) {
            mInvNumPad.setCount(getCurrentQuantity() + packaging.getFloatValue("qty"));
        } else if (mProductData != null) {
            showWrongScan(getString(R.string.packaging_type_not_found, packagStr));
        }
        // With no product yet, the product is loaded and flagged as incremented by package.
        // Decimals are enabled for a fractional qty such as 2.5, and the qty is added only if the
        // product was accepted.
        if (mProductData == null) {
            loadProduct(packaging.getProduct().getKey(), product -> {
                product.put("INCREMENTED_BY_PACKAGE", true);
                applyProduct(product);
                final float qty = packaging.getFloatValue("qty");
                if (qty % 1 != 0) {
                    mInvNumPad.setDecimalEnable();
                }
                if (mProductData != null) {
                    mInvNumPad.setCount(getCurrentQuantity() + qty);
                }
            });

        }
    }

    private void dialogChangeLot(String oldLots, String newLot, Runnable accept) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.change_lot)
                .setMessage(getString(R.string.change_lot_mess, oldLots, newLot))
                .setOkAction(R.string.confirm, accept)
                .setNegativeAction(R.string.cancel, () -> {
                })
                .show();
    }

    /**
     * Replacing an already set, different lot needs confirmation; cancelling keeps the old lot. A
     * lot of another product leads to an attempt to create a lot with that name.
     */
    private void applyLot(StockProductionLot result, String lotStr) {
        final Runnable accept = () -> {
            if (mProductData != null && result.getProduct() != null && !ValueHelper.eq(mProductData, result.getProduct())) {
                if (!ValueHelper.eq(mProductData, result.getProduct())) {
                    tryCreateLotSerial(result.getName());
                } else {
                    showWrongScan(getString(R.string.lot_not_found_for_product, lotStr));
                }
            } else {
                applyProductLot(result);
            }
        };
        if (!ValueHelper.isEmpty(erpLotPair) && !ValueHelper.eq(erpLotPair.getKey(), result.getId())) {
            dialogChangeLot(erpLotPair.getValue(), result.getName(), accept);
        } else {
            accept.run();
        }
    }

    /**
     * Asks only when confirm is true and the lot differs from the current one; otherwise the lot
     * is applied directly.
     */
    private void applyProductLot(ErpRecord result, boolean confirm) {
        if (confirm && !ValueHelper.isEmpty(erpLotPair) && !ValueHelper.eq(result.getId(), erpLotPair.getKey())) {
            dialogChangeLot(erpLotPair.getValue(), result.getName(), () -> applyProductLot(result));
        } else {
            applyProductLot(result);
        }
    }

}
