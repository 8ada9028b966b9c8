package com.bririzo.merp.ui.warehouse.framents;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A transfer screen that takes a source, product and destination by scanning and writes the done
 * quantity back to the picking's operation or package level.
 */
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements
                                                    NumPadComponent.CountChangedCallback {

    private ArrayList<StockProductionLot> mLots;
    private Date bestExpirationDate;
    private boolean isDecimalEnabled;
    private boolean isGS1Code;

    private List<PackOperation> mPackOperations = new ArrayList<>();

    private ScanButtonLocationView mSourceButton;
    private ScanButtonProductView mProductButton;
    private ScanButtonLocationView mDestinationButton;
    private Button mConfirmButton;
    private InventoryNumPadComponent mInvNumPad;

    private boolean isReceivingWave;

    private ErpRecord mDestinationLocation;

    private PackOperation mPackOperation;
    private StockMove mStockMove;
    private ErpRecord mSourceLocation;
    private ErpRecord mProductData;

    private WHTransferSettings mSettings;
    private StockPackageLevel mPackageLevel;

    private boolean isAddNewItem;

    private ErpDataService mDataService;
    private UnitOfMeasure mPackOperationUoM;
    private UnitOfMeasure currentUoM;

    private ErpIdPair erpLotPair;

    private StockQuantPackage mSourcePackage;
    private StockQuantPackage mDestinationPackage;

    private StockPicking mPicking;

    private StockPickingType mStockPickingType;
    private Warehouse mWarehouse;
    private Customer mCustomer;

    private boolean mIsSplitted;
    private ArrayList<PackOperation> mCollectedSerialNumber = new ArrayList<>();

    private boolean needPutInPack = false;

    private boolean isApplyDefaultLot = false;

    @Override
    public void onResume() {
        super.onResume();
        initSettings();

        // A package already chosen, on the fragment or the operation, keeps the package button
        // tied to the tracking preference. Otherwise the button's current state and package
        // support decide.
        if (mDestinationPackage != null
                || (mPackOperation != null && mPackOperation.getDestinationPackage() != null)) {
            mDestinationButton.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else if (isOutZoneAndShowNextProductOnForDropp()) {
            mDestinationButton.setVisibilityPackage(isPackageEnable());
        } else {
            mDestinationButton.setVisibilityPackage(mDestinationButton.isEnabledPackage() && isPackageEnable());
        }

        if (mSourcePackage != null
                || (mPackOperation != null && mPackOperation.getSourcePackage() != null)
                || mPackageLevel != null) {
            mSourceButton.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            mSourceButton.setVisibilityPackage(mSourceButton.isEnabledPackage() && isPackageEnable());
        }

        mProductButton.setVisibilityOwner(mSettings.isOwnerEnable(mActivity));

        if (mPicking != null && ErpService.getInstance().isV14AndHigher()
                && mPicking.getPriority().equals(StockPicking.Priority.NORMAL)) {
            requireView().post(() -> {
                // toHexString gives ARGB digits, e.g. 0xFFE53935 becomes "ffe53935", and the first
                // two are stripped to get "e53935".
                String colorHex = Integer.toHexString(getResources().getColor(R.color.red_text));
                // Drop the alpha channel of the ARGB color
                String rgbHex = !ValueHelper.isEmpty(colorHex) && colorHex.length() > 2
                        ? colorHex.substring(2) : colorHex;
                mActivity.setActionBarSubTitle(Html.fromHtml(getString(R.string.urgent_color_format, rgbHex,
                        getString(mPicking.getPriority().getResource()))));
            });
        } else {
            mActivity.setActionBarSubTitle("");
        }
    }

    private void createNewPackage(String name, boolean isSourcePackageSearch) {
        // An empty name means the server default package name is requested first
        if (name.equals("")) {
            getDefaultPackageName(isSourcePackageSearch);
        } else {
            WarehouseService.shared().createPackage(name, new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    // The new package record pairs the returned id with the requested name.
                    ErpRecord packageRecord = new ErpRecord(new ErpIdPair(response.getResult(), name));
                    if (isSourcePackageSearch) {
                        applySourcePackage(packageRecord);
                    } else {
                        applyDestinationPackage(packageRecord);
                    }
                }
            });
        }
    }

    private void getDefaultPackageName(boolean isSourcePackageSearch) {
        ErpService.getInstance().getDataService()
                .getDefaultValues("stock.quant.package", Collections.singleton("name"), null, null,
                        new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                            @Override
                            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                                createNewPackage((String) response.result.get("name"), isSourcePackageSearch);
                            }
                        });
    }

    private void inputNewLot(String barcode) {
        if (mProductData == null) {
            showWrongScan(R.string.scan_product_first);
            return;
        }
        // A lot-tracked product with expiry dates enabled uses the full lot dialog. Otherwise only
        // a name is asked for. Lots refresh the screen, while serials are added to the collected
        // list.
        if (isLotTracking() && ErpPreference.expireDateEnable(requireContext())) {
            enterLotDialog(barcode);
            return;
        }
        DialogUtil.showCreateNewItemDialog(mActivity, barcode)
                .setTitle(isLotTracking() ? R.string.enter_lot_data : R.string.enter_sn_data)
                .setOkAction(lotName -> {
                    if (ValueHelper.isEmpty(lotName)) {
                        showConfirmSnackbar(R.string.correct_data);
                    } else if (isLotTracking()) {
                        generateLot(lotName, this::refreshUI);
                    } else {
                        generateLot(lotName, this::addNewSerial);
                    }
                }).show();
    }

    private boolean isUseExpirationDate() {
        // Expiration dates are never asked for on output, pick or pack steps, or before a product
        // is chosen.
        if (!ErpPreference.expireDateEnable(requireContext()) || isDeliveryStep() || mProductData == null) {
            return false;
        }
        // V14 reads the product's own use_expiration_date flag. Older servers use the date for
        // every lot-tracked product.
        if (ErpService.getInstance().isV14()) {
            return mProductData.getBooleanValue("use_expiration_date");
        } else {
            return isLotTracking();
        }
    }

    private void enterLotDialog(String barcode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.edit_lot_item_dialog, null);
        builder.setView(dialogView);

        EditText lotEditText = dialogView.findViewById(R.id.et_lot);
        EditText expireDateEditText = dialogView.findViewById(R.id.et_expire_date);
        TextInputLayout expireDateLayout = dialogView.findViewById(R.id.expire_date_layout);

        // Servers other than V14 label this date as end of life.
        if (!ErpService.getInstance().isV14()) {
            expireDateLayout.setHint(getString(R.string.end_of_life_date));
        }
        if (bestExpirationDate != null) {
            applyDateTranslation(expireDateEditText, bestExpirationDate);
        }
        expireDateEditText.setOnClickListener(v -> showSetDateDialog(() -> {
            if (bestExpirationDate != null) {
                applyDateTranslation(expireDateEditText, bestExpirationDate);
            }
        }));

        if (barcode != null && !barcode.isEmpty()) {
            lotEditText.setText(barcode);
            // GS1 code already carries the expiration date, so the lot is created without the dialog
            if (isGS1Code && bestExpirationDate != null) {
                generateLot(barcode, this::refreshUI);
                return;
            }
        }

        builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> {
            if (ValueHelper.isEmpty(lotEditText.getText())) {
                showWrongScan(R.string.input_lot);
            } else {
                generateLot(lotEditText.getText().toString(), this::refreshUI);
            }
        });
        AlertDialog dialog = builder.show();

        // The watcher is attached after show() because the dialog's buttons exist only once it is
        // shown. OK stays disabled while the expiration date is empty.
        if (isUseExpirationDate()) {
            expireDateLayout.setVisibility(View.VISIBLE);
            // OK is only available once an expiration date is set
            expireDateEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    if (text.toString().isEmpty()) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(0.2F);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1.0F);
                    }
                }
            });
            // The text is set after the watcher is attached, so the OK state matches the initial
            // date.
            if (bestExpirationDate != null) {
                applyDateTranslation(expireDateEditText, bestExpirationDate);
            } else {
                expireDateEditText.setText("");
            }
        } else {
            expireDateLayout.setVisibility(View.GONE);
        }
    }

    private void applyDateTranslation(TextView textView, Date date) {
        Object object = ValueHelper.applyDateTimeTranslation(mActivity, date, ErpFieldType.DATE_TIME);
        // The translation may return text or a Date. Any other result leaves the view's text
        // unchanged.
        if (object instanceof String) {
            textView.setText((String) object);
        } else if (object instanceof Date) {
            textView.setText(ValueHelper.formatDate((Date) object));
        }
    }

    private float getCurrentQuantity() {
        return mInvNumPad.getQty();
    }

    private boolean checkCorrectData(boolean checkProduct) {
        // While a new item is being added, validity follows the confirm button's enabled state and
        // all other checks are skipped.
        if (isAddNewItem) {
            return mConfirmButton.isEnabled();
        }

        if (!validate(mSourceLocation, R.string.toast_transfer_no_source)) {
            return false;
        }

        if (checkProduct) {
            if (!validate(mProductData, R.string.toast_transfer_no_product)) {
                return false;
            }
        }

        if (!validate(mDestinationLocation, R.string.toast_transfer_no_destination)) {
            return false;
        }
        if (mPackageLevel == null) {
            if (!validate(mProductData, R.string.toast_transfer_no_product)) {
                return false;
            }
            // The entered quantity is converted from the selected unit to the pack operation's
            // unit before the zero checks, so the rules apply to the converted value.
            float currentQty = ValueHelper.convertUoM(mPackOperation.getUoM().getUoMType(),
                    currentUoM, mPackOperationUoM, getCurrentQuantity());

            // Without decimals, anything below one unit is rejected, e.g. 0.5. With decimals, only
            // exactly 0 is rejected.
            if (currentQty < 1 && !isDecimalEnabled) {
                showWrongScan(R.string.toast_transfer_zero_quantity);
                return false;
            } else if (currentQty == 0 && isDecimalEnabled) {
                showWrongScan(R.string.toast_transfer_zero_quantity);
                return false;
            }

            // A destination package is required only when the settings ask to confirm it and
            // package tracking is on.
            if (mSettings.isConfirmDestinationPackage() && ErpPreference.isTrackingPackage(mActivity)
                    && mDestinationPackage == null) {
                showWrongScan(R.string.toast_scan_destination_package);
                return false;
            }
        }
        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
            return false;
        }

        // A lot-tracked product needs a lot before confirming, unless the default lot is applied.
        // With no lot pair and no lot name this fails. With a lot name but the product button's
        // lot not marked done, it also fails.
        if (!isApplyDefaultLot && isLotTracking() && isTrackingOptionsEnable()
                && erpLotPair == null && ValueHelper.isEmpty(mPackOperation.getLotName())) {
            showWrongScan(R.string.yellow_field_warning);
            return false;
        } else {
            if (!isApplyDefaultLot && isLotTracking() && isTrackingOptionsEnable()
                    && !mProductButton.isDoneLot() && erpLotPair == null) {
                showWrongScan(R.string.yellow_field_warning);
                return false;
            }
        }
        return true;
    }

    private void performTransfer() {

        if (!checkCorrectData(false)) {
            return;
        }

        // With a package level selected, the whole package is confirmed. The product, quantity and
        // unit checks do not apply.
        if (mPackageLevel != null) {
            confirmPackage();
        } else {

            // Quantity selected in quantity selector
            float currentQty = ValueHelper.convertUoM(mPackOperation.getUoM().getUoMType(),
                    currentUoM, mPackOperationUoM, getCurrentQuantity());

            // Serial-tracked products without tracking options only get their move line quantity
            // updated before finishing.
            if (isProductSerial() && !isTrackingOptionsEnable()) {
                confirmTrackingProductWihtoutSerial();
                return;
            }

            // A quantity below what is available leads to a split. With needPutInPack set, the
            // split is marked at once. Otherwise the user chooses between splitting and confirming
            // the whole line.
            if (currentQty < getAvailableQty()) {
                if (needPutInPack) {
                    mIsSplitted = true;

                    // When move lines are visible the line is confirmed in place. Otherwise the
                    // quantity goes out as a split request to the destination.
                    if (mStockPickingType.isMoveLineVisible()) {
                        confirmProduct();
                    } else {
                        sendSplitProductRequest(currentQty,
                                (Long) mDestinationLocation.getId().getData(), null);
                    }
                } else {
                    proposeSplitPackOperation(() -> {
                        mIsSplitted = true;
                        sendSplitProductRequest(currentQty,
                                (Long) mDestinationLocation.getId().getData(), null);
                    }, this::confirmProduct);
                }
            } else {
                if (mStockPickingType.isMoveLineVisible()) {
                    confirmProduct();
                } else {
                    sendSplitProductRequest(currentQty,
                            (Long) mDestinationLocation.getId().getData(), null);
                }
            }
        }
    }

    private void confirmTrackingProductWihtoutSerial() {
        updateQtyStockMoveLine(this::finishTransfer);
    }

    private void confirmPackage() {
        Events.eventPickingTransfer("confirm_package");

        ErpRecord record = new ErpRecord();
        record.put("is_done", true);
        record.put("location_dest_id", mDestinationLocation.getId());

        updateModel(record, mPackageLevel.getId(), StockPackageLevel.getModel(), this::finishTransfer);
    }

    private void confirmProduct() {
        Events.eventPickingTransfer("confirm");

        ErpRecord record = new ErpRecord();

        // Obtain current quantity
        float quantity = ValueHelper.convertUoM(
                mPackOperationUoM.getUoMType(),
                currentUoM,
                mPackOperationUoM,
                getCurrentQuantity());

        // The new done quantity is the entered amount, converted to the pack operation's unit,
        // added to what is already done. For example, 3 already done plus 2 entered writes 5.
        record.put("qty_done", scale(quantity + mPackOperation.getDoneQTY()));
        record.put("location_id", mSourceLocation.getId());
        record.put("location_dest_id", mDestinationLocation.getId());

        // If expiration date is set
        if (bestExpirationDate != null && ErpService.getInstance().isV14AndHigher()) {
            // Insert in list of fields
            record.put("expiration_date", ValueHelper.getConvertedDateTimeToString(bestExpirationDate));
        } else {
            record.put("product_uom_id", mPackOperation.getUnitOfMeasure().getKey().longValue());
            record.put("product_id", mProductData.getId());
        }

        // Add owner to record if set
        if (mCustomer != null) {
            record.put("owner_id", mCustomer.getId());
        }
        // Add lot if entered
        if (erpLotPair != null) {
            record.put("lot_id", erpLotPair.getKey());
        }
        if (mSourcePackage != null) {
            record.put("package_id", mSourcePackage.getId());
        }
        if (mDestinationPackage != null) {
            record.put("result_package_id", mDestinationPackage.getId());
        }

        // V11 servers take the line update through the parent stock.move's move_line_ids as a
        // one-to-many update. Other versions write the pack operation model directly.
        if (ErpService.getInstance().isV11()) {
            ErpRecord fullRecord = new ErpRecord();
            ArrayList<OE2ManyUpdateOperation> list2Many = new ArrayList<>();
            list2Many.add(new OE2ManyUpdateOperation(mPackOperation.getId(), record));
            fullRecord.put("move_line_ids", list2Many);

            updateModel(fullRecord, mStockMove.getId(), "stock.move", this::finishTransfer);
        } else {
            updateModel(record, mPackOperation.getId(), PackOperation.getModel(),
                    this::finishTransfer);
        }
    }

    private void updateModel(ErpRecord data, ErpId id, String modelName, Runnable onSuccess) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        mDataService.updateModel(data, id, modelName, new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                // The progress dialog is closed in onFinish whether the update succeeds or fails.
                // onSuccess runs only on success.
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    private boolean isInputZone() {
        return mStockPickingType != null && mWarehouse != null && mStockPickingType.getId().equals(mWarehouse.getInputType().getKey());
    }

    private boolean isInternalZone() {
        return mStockPickingType != null && mWarehouse != null && mStockPickingType.getId().equals(mWarehouse.getInternalType().getKey());
    }

    private boolean isOutputZone() {
        return mStockPickingType != null && mWarehouse != null && mStockPickingType.getId().equals(mWarehouse.getOutputType().getKey());
    }

    private boolean isPickZone() {
        return mStockPickingType != null && mWarehouse != null && mStockPickingType.getId().equals(mWarehouse.getPickType().getKey());
    }

    /**
     * Unlike the other zone checks, this one tolerates a warehouse without a pack type.
     */
    private boolean isPackZone() {
        return (mStockPickingType != null && mWarehouse != null && mWarehouse.getPackType() != null &&
                mStockPickingType.getId().equals(mWarehouse.getPackType().getKey()));
    }

    /**
     * Output, pick and pack picking types count as delivery steps.
     */
    private boolean isDeliveryStep() {
        return isOutputZone() || isPickZone() || isPackZone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 24 is handled before the null-data and result checks. A successful return
        // reloads the picking and refreshes the screen even without extras.
        if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
            reLoadPicking(() -> {
                DialogUtil.hideDialog(progressDialog);
                refreshUI();
            });
            return;
        }

        if (data == null) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        ErpRecord erpRecord = (ErpRecord) data.getSerializableExtra("com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD");

        // 11 sets the source, 12 the destination and 10 the product. 23 takes back a pack
        // operation, and 25 feeds a raw scan string back into onScan.
        switch (requestCode) {
            case 11:
                applySource(erpRecord);
                break;
            case 12:
                applyDestination(erpRecord);
                break;
            case 10:
                // A record carrying product_id is a lot. Its product is loaded and applied instead
                // of the record itself.
                if (erpRecord.contains("product_id")) {
                    StockProductionLot lot = new StockProductionLot(erpRecord);
                    loadProduct(lot.getProduct().getKey(), this::applyProduct);
                } else {
                    applyProduct(erpRecord);
                }
                break;
            case 23:
                mPackOperation = (PackOperation) data.getSerializableExtra(
                        "PackagesTransferActivity.RESULT_PACK_OPERATION");
                refreshUI();
                break;
            case 25:
                onScan(data.getStringExtra("SCAN_RESULT"));
                break;
            default:
                break;
        }
    }

    private void receiveAllTrackingSerialProduct() {
        performTransferForTrackingProducts();
    }

    private void performTransferForTrackingProducts() {
        float currentQty = getCurrentQuantity();

        // During a receiving wave, a partial lot quantity is moved directly with no split offered.
        if (isReceivingWave && isLotTracking() && currentQty < getAvailableQty()) {
            moveLess();
        } else if (isLotTracking() && currentQty < getAvailableQty()) {

            if (needPutInPack) {
                mIsSplitted = true;
                confirmProduct();
            } else {
                // The split request uses the first loaded lot's id.
                proposeSplitPackOperation(
                        () -> sendSplitProductRequest(currentQty, mDestinationLocation.getId().longValue(),
                                mLots.get(0).getId()), this::moveLess);
            }

        } else if (isLotTracking()) {
            moveLess();
        } else {
            // changePackage and write to OP
            ProgressDialog pDialog = DialogUtil.showProgress(R.string.progress_recompute_pack_ops, mActivity);
            changePackageForOperationsWithSerialNumbers(pDialog, this::finishTransfer);
        }
    }

    private void setConfirmListenerForTrackingProducts() {
        mConfirmButton.setEnabled(true);
        mConfirmButton.setOnClickListener(v -> {
            // Clicks are ignored while a new item is being added.
            if (isAddNewItem) {
                return;
            }
            performTransferForTrackingProducts();
        });
    }

    private void applyDefaultSerails(List<StockProductionLot> parsedSerialNumbers,
                                     Runnable finishTransfer, ProgressDialog pDialog) {
        // The list is recreated if null so the collected operations can be added below.
        if (mCollectedSerialNumber == null) {
            mCollectedSerialNumber = new ArrayList<>();
        }

        // Each operation without a lot takes the next parsed serial, which is removed from the
        // caller's list. Extra serials are left in the list, and operations beyond the serial
        // count are skipped.
        for (PackOperation packOperation : mPackOperations) {
            if (packOperation.getLot() == null) {
                if (parsedSerialNumbers != null && parsedSerialNumbers.size() > 0) {
                    PackOperation newPackOp = new PackOperation(packOperation);
                    newPackOp.put("confirm_lot", true);
                    newPackOp.put("need_matching", true);
                    newPackOp.put("lot_id", parsedSerialNumbers.get(0));
                    mCollectedSerialNumber.add(newPackOp);
                    parsedSerialNumbers.remove(0);
                }
            }
        }

        updateStockMoveLine(finishTransfer, pDialog);
    }

}
