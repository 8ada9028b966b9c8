package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.ValueHelper;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Transfer screen for one pack operation or package level. It returns its result to the hosting
 * activity through extras, with result code 2.
 */
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    private InventoryNumPadComponent mInvNumPad;
    private ScanButtonLocationView mSourceButton;
    private ScanButtonLocationView mDestinationButton;
    private ScanButtonProductView mProductButton;

    private ErpDataService mDataService;
    private StockPickingType mStockPickingType;

    private StockPicking mPicking;
    private PackOperation mPackOperation;
    private ArrayList<ErpId> mPackOperationIds;
    private StockPackageLevel mPackageLevel;
    private ErpRecord mProductData;
    private ProductVariant productVariant;

    private boolean isSolo;
    private boolean pickingWasChanged;
    private boolean mIsSplitted;
    private boolean batchHasRepeatedProducts = false;

    private List<ErpId> mInitialStockPickingItems;

    private boolean isAddNewItem;

    private boolean needPutInPack = false;
    private ProductPackaging productPackaging;

    private float mInitialDemandUoM;
    private StockMove mStockMove;

    private List<PackOperation> mPackOperations = new ArrayList<>();

    private UnitOfMeasure mPackOperationUoM;
    private UnitOfMeasure currentUoM;
    private ErpRecord initialSourceLocation;
    private WHTransferSettings mSettings;


    private boolean isReceivingWave;

    private void loadUnitsOfMeasure() {
        // Without the operation's unit there is no category to filter by, so no picker is shown.
        if (mPackOperationUoM == null) return;

        ErpId currentUoMCategoryID = mPackOperationUoM.getCategoryId().getKey();

        // Only units from the same category are offered, so converting between the old and the new
        // unit stays meaningful.
        Object[] dialogParams = new Object[]{
                OEDomain.eq("category_id", currentUoMCategoryID)};

        ModelPickerDialogFragment.newInstance(UnitOfMeasure.getModel(), dialogParams)
                .setSinglePickerListener(selected -> {
                    // The old unit is kept before it is overwritten because convertUoM needs both
                    // ends to re-express the current numpad quantity.
                    UnitOfMeasure oldValue = currentUoM;
                    currentUoM = new UnitOfMeasure(selected);
                    float value = ValueHelper.convertUoM(currentUoM.getUoMType(), oldValue, currentUoM, getCurrentQuantity());

                    setInitialNumPadValue(value);
                })
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Converts a value from the pack operation's own unit into the unit the user currently has
     * selected.
     */
    private float convertValue(UnitOfMeasure.UomType uomTypeResult, float value) {
        return ValueHelper.convertUoM(uomTypeResult, mPackOperationUoM, currentUoM, value);
    }

    /**
     * Runs positive to split and negative to move fewer items. When move lines are hidden it
     * always splits. A stored setting of "split" or "move less" answers without asking, and any
     * other value falls through to the dialog.
     */
    private void proposeSplitPackOperation(Runnable positive, Runnable negative) {
        // do not show dialog when move lines are not used
        if (!mStockPickingType.isMoveLineVisible()) {
            positive.run();
            return;
        }

        if (mSettings != null) {
            String value = mSettings.askSplitOperation();
            switch (value) {
                case "split":
                    positive.run();
                    return;
                case "move less":
                    negative.run();
                    return;
            }
        }

        // Cancel runs neither action, so the operation is left as it is.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.split_operation)
                .setMessage(R.string.move_less_items)
                .setOkAction(R.string.split, positive)
                .setNeutralAction(R.string.cancel, () -> {
                })
                .setNegativeAction(R.string.take_less_items, negative)
                .show();
    }

    private void showInfoQtyDialog(String loadedQty) {
        String qtyPlan = mActivity.getString(R.string.info_qty_format,
                String.valueOf(getReservedQty()), String.valueOf(mInitialDemandUoM), loadedQty)
                .replaceAll("\n", "<br>");
        // Falls back to the pack operation's product name, so mPackOperation must be set when the
        // variant has no display name.
        String title = (productVariant != null && productVariant.getDisplayName() != null) ?
                productVariant.getDisplayName() : mPackOperation.getProductName();
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(qtyPlan)
                .setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .show();
    }

    private void loadQuantsFromLocation(ErpId location) {
        // A scanned product takes precedence over the operation's product. With neither, the user
        // is asked to scan a product first.
        ErpId product = mProductData != null ? mProductData.getId() :
                mPackOperation != null ? mPackOperation.getProduct().getKey() : null;
        if (product == null) {
            showConfirmSnackbar(R.string.scan_product_firstly);
            return;
        }

        List<Object> domain = new ArrayList<>();
        // The on_hand filter is only sent to v13 and higher. Older servers filter by location and
        // product alone.
        if (ErpService.getInstance().isV13AndHigher()) {
            domain.add(OEDomain.eq("on_hand", true));
        }
        domain.add(OEDomain.eq("location_id", location));
        domain.add(OEDomain.eq("product_id", product));
        mDataService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()), null, domain
                , new ErpPageController(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // Sums every matching quant, so quants of 2 and 3.5 show "5.5", and an
                        // empty result shows "0.0".
                        float qty = 0;
                        List<StockQuantity> quants = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockQuantity.converter());
                        for (StockQuantity quant : quants) {
                            qty += quant.getQuantity();
                        }

                        showInfoQtyDialog(String.valueOf(qty));
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        showConfirmSnackbar(R.string.toast_error);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String status) {
                        showConfirmSnackbar(R.string.toast_error);
                    }
                });
    }

    /**
     * Loads the move behind the current operation to get the initial demand. It starts both units
     * at the operation's unit and remembers the original source location. mPackOperation and its
     * move id must be set.
     */
    private void loadStockMove(ProgressDialog dialog) {
        ErpService.getInstance().getDataService().loadFormData("stock.move", mPackOperation.getMoveId().getKey(),
                StockMove.fields(StockMove.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        mStockMove = new StockMove(response.getResult().get(0));
                        mInitialDemandUoM = mStockMove.getProductUomQty();
                        mPackOperationUoM = mPackOperation.getUoM();
                        currentUoM = mPackOperation.getUoM();
                        initialSourceLocation = new ErpRecord(mPackOperation.getLocation());
                        // In a receiving wave, counting starts from zero instead of any preset
                        // value.
                        if (isReceivingWave) {
                            mInvNumPad.setInitialValue(0);
                        }
                        verifyDecimal(dialog);
                        mSourceButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getLocation()));
                        mDestinationButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getDestination()));

                        // Lot tracking suggests the operation's own lot. Serial tracking suggests
                        // the serials of all loaded operations, but only when at least one exists.
                        if (mPackOperation.getLot() != null) {
                            if (mPackOperation.getTracking().equals("lot")) {
                                mProductButton.setMInitialStockPickingItems(Collections.singletonList(mPackOperation.getLot()));
                            } else if (mPackOperation.getTracking().equals("serial")) {
                                List<ErpIdPair> list = getTransferSerialNumberList();
                                if (!ValueHelper.isEmpty(list)) {
                                    mProductButton.setMInitialStockPickingItems(list);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Collects the lot of every serial-tracked operation that has one. The list may be empty.
     */
    private List<ErpIdPair> getTransferSerialNumberList() {
        List<ErpIdPair> list = new ArrayList<>();
        for (PackOperation packOperation : mPackOperations) {
            if (packOperation.getTracking().equals("serial") && packOperation.getLot() != null) {
                list.add(packOperation.getLot());
            }
        }
        return list;
    }

    /**
     * In receiving waves and serial cases, availability spans all loaded operations; otherwise
     * only the current one counts. For example, reserved 10 minus done 4 gives 6. Since && binds
     * tighter than ||, the serial case reads isSerialTracking() || (isProductSerial() &&
     * !isTrackingOptionsEnable()).
     */
    private float getAvailableQty() {
        if (isReceivingWave) {
            return scale(getReservedQty() - getDoneQty());
        }
        if (mPackOperation != null) {
            if (isSerialTracking() || isProductSerial() && !isTrackingOptionsEnable()) {
                return scale(getReservedQty() - getDoneQty());
            }
            return scale(mPackOperation.getProductUomQTY() - mPackOperation.getDoneQTY());
        } else {
            return 0;
        }
    }

    /**
     * Checks whether the picking note marks the picking as created by cluster picking,
     * either as plain text or as HTML.
     */
    private boolean isClusterPickingCreated() {
        if (mPicking == null || ValueHelper.isEmpty(mPicking.getNote())) {
            return false;
        }
        if ("cluster picking was created".equalsIgnoreCase(mPicking.getNote())) {
            return true;
        }
        // Stripping markup lets a note stored as HTML, such as inside a paragraph tag, still match
        // after trimming.
        String text = Html.fromHtml(mPicking.getNote()).toString();
        return !ValueHelper.isEmpty(text) && "cluster picking was created".equalsIgnoreCase(text.trim());
    }

    /**
     * Three alternatives apply: the operation's serial tracking, the move's serial tracking, or
     * the product's serial tracking. The first and last count only with tracking options enabled.
     */
    private boolean isSerialTracking() {
        return mPackOperation != null && mPackOperation.isSerialTracking() && isTrackingOptionsEnable()
                || isStockMoveSerial() || isProductSerial() && isTrackingOptionsEnable();
    }

    private boolean isStockMoveSerial() {
        return isTrackingOptionsEnable() && mStockMove != null
                && mStockMove.getProductTracking() != null && mStockMove.getProductTracking().equals("serial");
    }

    private boolean isProductSerial() {
        return mProductData != null && mProductData.get("tracking") != null &&
                mProductData.get("tracking").equals("serial");
    }

    private boolean isLotTracking() {
        // The operation's own lot tracking counts even when tracking options are disabled. The
        // product's lot tracking counts only when they are enabled.
        if (mPackOperation != null && mPackOperation.isLotTracking()) {
            return true;
        } else if (isTrackingOptionsEnable() && mProductData != null &&
                mProductData.get("tracking") != null &&
                mProductData.get("tracking").equals("lot")) {
            return true;
        }
        return false;
    }

    private boolean isProductTracking() {
        return isSerialTracking() || isLotTracking();
    }

    private float getReservedQty() {
        float qty = 0;
        for (PackOperation operation : mPackOperations) {
            qty += operation.getProductUomQTY();
        }
        return scale(qty);
    }

    private float getDoneQty() {
        float qty = 0;
        for (PackOperation operation : mPackOperations) {
            qty += operation.getDoneQTY();
        }
        return scale(qty);
    }

    /**
     * Rounds half up to the unit's digits, which also absorbs float noise from the widening in
     * BigDecimal.valueOf. For example, 2.3456 at 3 digits gives 2.346.
     */
    private float scale(float value) {
        return BigDecimal.valueOf(value).setScale(getCountOfDigits(), BigDecimal.ROUND_HALF_UP).floatValue();
    }

    private int getCountOfDigits() {
        if (mPackOperationUoM != null) {
            return mPackOperationUoM.getCountOfDigits();
        }
        // Three digits are used until loadStockMove has set the operation's unit.
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mFragmentView = inflater.inflate(R.layout.fragment_picking_transfer_odoo11, container, false);

        initButtons(mFragmentView);

        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Product suggestions are fetched only when editing an existing item that was given
        // product ids.
        if (!isAddNewItem && !ValueHelper.isEmpty(mInitialStockPickingItems)) {
            loadInitialStockPickingItems();
        }

        // If the operation is still to be fetched, it is loaded from its ids. Otherwise, existing
        // items get package-level defaults before the UI refresh.
        if (mPackOperation == null && !ValueHelper.isEmpty(mPackOperationIds)) {
            loadPackOperation(mPackOperationIds);
        } else {
            if (!isAddNewItem) {
                // getting initial package items only for previously created PickOperations
                initPackageInitialItems(this::refreshUI);
            }
        }
    }

    /**
     * fill Product button with initial values if passed required objects from previous screen
     */
    private void loadInitialStockPickingItems() {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);

        ErpService.getInstance().getDataService().loadModelData("product.product", mInitialStockPickingItems,
                ProductVariant.fields(new String[]{"id", "display_name"}), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                if (!ValueHelper.isEmpty(response.getResult())) {
                    List<ErpIdPair> pairs = Stream.of(response.getResult())
                            .map(r -> new ErpIdPair(r.getId(), r.getDisplayName()))
                            .toList();
                    mProductButton.setInitialStockPickingItems(pairs);
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    private void initPackageInitialItems(Runnable onFinish) {
        // Package level locations become the single suggestions. onFinish runs synchronously
        // whether or not a package level exists.
        if (mPackageLevel != null) {
            mDestinationButton.setInitialStockPickingItems(Collections.singletonList(mPackageLevel.getDestination()));
            mSourceButton.setInitialStockPickingItems(Collections.singletonList(mPackageLevel.getLocation()));
        }
        onFinish.run();
    }

    /**
     * Finish this fragment the same way as a completed transfer.
     */
    private void skipTransfer() {
        finishTransfer();
    }

    /**
     * Returns the transfer result to the calling activity and finishes it,
     * putting the items in a pack first when needed.
     */
    private void finishTransfer() {
        Intent finishIntent = new Intent();

        finishIntent.putExtra("WarehouseTransferFragment.EXTRA_PICKING", mPicking);
        finishIntent.putExtra("WarehouseTransferFragment.IS_SOLO_TRANSFER", isSolo);
        finishIntent.putExtra("WarehouseTransferFragment.PICKING_WAS_CHANGED", pickingWasChanged);

        // An operation id takes precedence, so at most one of the pack and package ids is sent.
        if (mPackOperation != null) {
            finishIntent.putExtra("WarehouseTransferFragment.EXTRA_PACK_ID", mPackOperation.getId());
        } else if (mPackageLevel != null) {
            finishIntent.putExtra("WarehouseTransferFragment.EXTRA_PACKAGE_ID", mPackageLevel.getId());
        }
        // The product is returned only when the batch repeats products and a product was scanned.
        if (batchHasRepeatedProducts && mProductData != null) {
            finishIntent.putExtra("WarehouseTransferFragment.EXTRA_PRODUCT", mProductData);
        }
        mActivity.setResult(2, finishIntent);
        if (mIsSplitted) {
            finishIntent.putExtra("WarehouseTransferFragment.EXTRA_NEED_SPLIT", true);
        }

        // The activity finishes only through the first callback. The second callback keeps the
        // screen open, clears the flag and resets done to 0. On V12 this happens only after
        // unpacking the found package level, and nothing happens when no ids come back.
        if (needPutInPack) {
            final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
            WarehouseService.shared().putInPack(mActivity, mPicking.getId(), productPackaging, progressDialog, () -> {
                DialogUtil.hideDialog(progressDialog);
                mActivity.finish();
            }, packageLevelsId -> {
                DialogUtil.hideDialog(progressDialog);
                needPutInPack = false;

                if (mPackOperation != null) {
                    if (ErpService.getInstance().isV12()) {
                        if (packageLevelsId != null) {
                            searchStockPackageLevel(packageLevelsId,
                                    stockPackageLevel -> unpackPackage(stockPackageLevel, () -> resetQty(mPackOperation, 0)),
                                    () -> {
                                    });
                        }
                    } else {
                        resetQty(mPackOperation, 0);
                    }
                }
            });
        } else {
            mActivity.finish();
        }
    }

    private void unpackPackage(StockPackageLevel packageLevel, Runnable onFinish) {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);
        WarehouseService.shared().unpackPackage(packageLevel, () -> {
            DialogUtil.hideDialog(progressDialog);
            onFinish.run();
        });
    }

    /**
     * Writes c as the done quantity and clears the lot when the operation has none. On V11 the
     * write goes through the parent stock.move as one move_line_ids update. Otherwise the move
     * line is written directly. Both completion callbacks do nothing.
     */
    private void resetQty(PackOperation operation, int c) {
        ErpRecord values = new ErpRecord();
        values.put("qty_done", c);
        if (ValueHelper.isEmpty(operation.getLot())) {
            values.put("lot_id", false);
        }

        if (ErpService.getInstance().isV11()) {
            ErpRecord move = new ErpRecord();
            List<OE2ManyUpdateOperation> line = new ArrayList<>();
            line.add(new OE2ManyUpdateOperation(operation.getId(), values));
            move.put("move_line_ids", line);
            updateModel(move, operation.getMoveId().getKey(), "stock.move", () -> {
            });
        } else {
            updateModel(values, operation.getId(), PackOperation.getModel(), () -> {
            });
        }
    }

    private void checkNeedSetPackageDetails(ErpGenericResponse<BaseAction> response, ProgressDialog progressDialog) {
        // Only a window action opening choose.delivery.package shows the package dialog, and the
        // activity then finishes after its update. Any other window action just hides the progress
        // and keeps the screen, while a non-window result finishes at once.
        if (response.result instanceof WindowAction) {
            WindowAction action = (WindowAction) response.result;
            if (action.getType().equals("ir.actions.act_window") && "choose.delivery.package".equals(action.getResourceModel())) {
                ChoicePackageDialogFragment dialog = ChoicePackageDialogFragment.newInstance(action.getContext());
                dialog.setUpdateStockPickingListener(new ChoicePackageDialogFragment.UpdateStockPickingListener() {
                    @Override
                    public void update() {
                        mActivity.finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(mActivity.getSupportFragmentManager(), "dialog");
            }
            DialogUtil.hideDialog(progressDialog);
        } else {
            mActivity.finish();
        }
    }
}
