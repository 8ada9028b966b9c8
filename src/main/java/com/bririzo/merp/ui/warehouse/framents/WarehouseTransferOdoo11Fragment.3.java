package com.bririzo.merp.ui.warehouse.framents;
import static android.app.Activity.RESULT_OK;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {
    private StockPickingType mStockPickingType;
    private boolean mTodoMode;
    private boolean isReceivingWave;
    private ArrayList<ErpId> mCompletePackOperationIds;
    private boolean isClusterPicking;
    private WHTransferSettings mSettings;
    private boolean isAddNewItem;

    private StockPicking mPicking;
    private ErpRecord mSourceLocation;
    private ErpRecord mProductData;
    private StockQuantPackage mDestinationPackage;
    private PackOperation mPackOperation;
    private StockQuantPackage mSourcePackage;
    private StockPackageLevel mPackageLevel;
    private List<PackOperation> mPackOperations = new ArrayList<>();
    private List<PackOperation> mCompletePackOperations = new ArrayList<>();

    private ErpDataService mDataService;
    private InventoryNumPadComponent mInvNumPad;
    private TextView mQTYLabel;
    private Button mUomButton;
    private Button mConfirmButton;
    private ScanButtonLocationView mDestinationButton;

    private ArrayList<PackOperation> mCollectedSerialNumber = new ArrayList<>();
    private boolean needPutInPack = false;
    private boolean isApplyDefaultLot = false;
    private ErpIdPair erpLotPair;

    private LinearLayout mMainLayout;
    private TextView mTextAddition;
    private TextView mInfoLabel;
    private TextView mPackagingLabel;
    private LinearLayout additionLayout;
    private TextView tvProductNotes;
    private TextView tvCustomerNotes;
    private TextView tvShippingNotes;
    private ProductPackaging productPackaging;

    private ScanButtonProductView mProductButton;
    private ScanButtonLocationView mSourceButton;
    private Date bestExpirationDate;

    private void loadPackOperation(List<ErpId> mCompletePackOperationIds) {
        if (!isAdded()) { //Assert the fragment is attached
            return;
        }

        final Runnable retryAction = () -> {
            loadPackOperation(mCompletePackOperationIds);
        };

        final ProgressDialog progress = DialogUtil.showProgress(R.string.progress_load_pack_operation, mActivity);
        JsonResponseHandler<FormDataResponse> handler = new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse queryResult) {
                if (!queryResult.getResult().isEmpty()) {
                    float qtyDone = 0;
                    // The first record becomes the current operation and supplies the source and
                    // destination packages. All records go into mPackOperations.
                    mPackOperation = new PackOperation(queryResult.getResult().get(0));
                    if (mPackOperation.getSourcePackage() != null) {
                        mSourcePackage = new StockQuantPackage(mPackOperation.getSourcePackage());
                    }
                    if (mPackOperation.getDestinationPackage() != null) {
                        mDestinationPackage = new StockQuantPackage(mPackOperation.getDestinationPackage());
                    }
                    mPackOperations = new ArrayList<>();
                    for (ErpRecord record : queryResult.getResult()) {
                        PackOperation po = new PackOperation(record);
                        mPackOperations.add(po);
                        qtyDone += po.getProductUomQTY();
                    }
                    if (mPackOperation.getProduct() != null) {
                        ErpRecord erpRecord = new ErpRecord(mPackOperation.getProduct());
                        setProductIcon(erpRecord);
                    }
                    // Must run after mPackOperations is rebuilt, since the serial list is taken
                    // from it.
                    setSerialList();
                    // The parameter hides the field of the same name, so the field is qualified to
                    // check the separately stored complete ids.
                    if (WarehouseTransferOdoo11Fragment.this.mCompletePackOperationIds != null) {
                        loadCompletePackOperations();
                    }
                    if (mTodoMode && isReceivingWave) {
                        setInitialNumPadValue(qtyDone);
                        mInvNumPad.setClearEnabled();
                    }
                    // The progress dialog is not hidden here; it is handed on to loadStockMove.
                    loadStockMove(progress);
                } else {
                    // No matching lines means there is nothing to work on, so the screen is
                    // closed.
                    mActivity.finish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Retrying reloads with the same ids.
                DialogUtil.showRetry(R.string.dialog_retry_load_pack_operation, retryAction);
                DialogUtil.hideDialog(progress);
            }
        };

        mDataService.loadModelData(PackOperation.getModel(), mCompletePackOperationIds,
                PackOperation.fields(PackOperation.getFields()), handler, true);
    }

    private void loadCompletePackOperations() {
        mDataService.loadModelData(PackOperation.getModel(), this.mCompletePackOperationIds,
                PackOperation.fields(PackOperation.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse queryResult) {
                        // On an empty result the previously loaded list is kept.
                        if (!queryResult.getResult().isEmpty()) {
                            mCompletePackOperations = new ArrayList<>();
                            for (ErpRecord record : queryResult.getResult()) {
                                mCompletePackOperations.add(new PackOperation(record));
                            }
                        }
                    }
                });
    }

    private void reloadPackOperation(ErpId packOperationId, ProgressDialog progress, final Consumer<PackOperation> callable) {
        mDataService.loadModelData(PackOperation.getModel(), Collections.singleton(packOperationId),
                PackOperation.fields(PackOperation.getFields()), new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // On success the progress dialog stays open; only the failure path hides
                        // it.
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            // This local hides the field, so the reloaded line goes only to the
                            // callback and the field is not changed.
                            PackOperation mPackOperation = new PackOperation(response.getResult().get(0));
                            callable.accept(mPackOperation);
                        } else {
                            mActivity.finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        showConfirmSnackbar(getString(R.string.message_failed_to_load));
                        DialogUtil.hideDialog(progress);
                        mActivity.finish();
                    }
                }, true);
    }

    private void setSerialList() {
        // Only used with serial tracking; otherwise the collected list is left as it is. Lines
        // without a lot are skipped.
        if (isSerialTracking()) {
            mCollectedSerialNumber = new ArrayList<>();
            for (PackOperation po : mPackOperations) {
                if (po.getLot() != null) {
                    PackOperation poLot = new PackOperation(po);
                    poLot.put("confirm_lot", isApplyDefaultLots());
                    mCollectedSerialNumber.add(poLot);
                }
            }
        }
    }

    @Override
    protected void initButtons(View v) {
        // The count is read from the old numpad before mInvNumPad is replaced below and is written
        // back at the end. This keeps the entered quantity when the view is built again.
        float qtyValue = 0f;
        if (mInvNumPad != null) {
            qtyValue = mInvNumPad.getQty();
        }
        mMainLayout = (LinearLayout) v.findViewById(R.id.main_layout);
        mTextAddition = (TextView) v.findViewById(R.id.textViewAddition);
        mInvNumPad = (InventoryNumPadComponent) v.findViewById(R.id.num_pad);
        mQTYLabel = mInvNumPad.getQtyLabel();
        mInfoLabel = mInvNumPad.getInfoLabel();
        mPackagingLabel = mInvNumPad.getPackagingLabel();
        mProductButton = (ScanButtonProductView) v.findViewById(R.id.btn_product);
        mDestinationButton = (ScanButtonLocationView) v.findViewById(R.id.btn_destination);
        if (isClusterPicking) {
            mDestinationButton.setTitleLabel(getString(R.string.destination_box));
        }
        mSourceButton = (ScanButtonLocationView) v.findViewById(R.id.btn_source);
        if (isInputZone()) {
            mSourceButton.setVisibilityPackage(false);
        }

        if (mStockPickingType != null && StockPickingCode.INCOMING.equals(mStockPickingType.getPickingTypeCode())) {
            if (ErpService.getInstance().isV11AndHigher()) {
                if (isBlindReception()) {
                    mQTYLabel.setVisibility(View.GONE);
                    mInfoLabel.setVisibility(View.GONE);
                    mPackagingLabel.setVisibility(View.GONE);
                }
            }
        }

        mProductButton.setSearchProfile(mPackagingTypeProfile, mPackagingTypeOdoo15Profile, mProductProfile);
        mProductButton.setManualSearchProfile(mProductProfile);
        // In the output zone with the next-product option for drop, hardware scans are not routed
        // to the product button. The same applies to the destination button.
        mProductButton.setSoftListener(isOutZoneAndShowNextProductOnForDropp() ? null : this);
        mProductButton.setManualSearchListener(record -> {
            applyProduct(record);
            Events.eventPickingTransfer("manual_product");
        }, false, false);

        mSourceButton.setSearchProfile(mSourceProfile);
        mSourceButton.setSoftListener(this);
        mSourceButton.setManualSearchListener(sourceLocation -> {
            applySource(sourceLocation);
            Events.eventPickingTransfer("manual_source");
        });
        mSourceButton.setDomainSupplier(this::getDomainForSourceLocation);

        //owner
        mProductButton.setSearchProfileOwner(mProductOwnerProfile);
        mProductButton.setSoftListenerOwner(this);
        mProductButton.setManualSearchListenerOwner(record -> {
            applyCustomer(record);
            Events.eventPickingTransfer("manual_owner");
        });
        //lot
        mProductButton.setSearchProfileLot(mLotProfile);
        mProductButton.setSoftListenerLot(this);
        mProductButton.setManualSearchListenerLot(record -> {
            applyProductLot(record, true);
            Events.eventPickingTransfer("manual_lot");
        }, isAllowLotCreate() ? this::inputNewLot : null);
        mProductButton.setDomainSupplierLot(this::getDomainForLot);
        mProductButton.setVisibilityLot(false);
        //destination location
        mDestinationButton.setSearchProfile(mDestinationProfile);
        mDestinationButton.setSoftListener(isOutZoneAndShowNextProductOnForDropp() ? null : this);
        mDestinationButton.setManualSearchListener(destinationLocation -> {
            applyDestination(destinationLocation);
            Events.eventPickingTransfer("manual_dest");
        }, null, false, false, false, true);
        //package
        mSourceButton.setSearchProfilePackage(mSourcePackageProfile);
        mSourceButton.setSoftListenerPackage(this);
        mSourceButton.setManualSearchListenerPackage(package1 -> {
            applySourcePackage(package1);
            Events.eventPickingTransfer("manual_src_pack");
        }, isAllowCreatePackage() ? (s -> buildCreatePackageDialog(s, true)) : null);
        mSourceButton.setDomainSupplierPackage(this::getDomainForSourcePackage);
        mDestinationButton.setSearchProfilePackage(mDestinationPackageProfile);
        mDestinationButton.setSoftListenerPackage(this);
        mDestinationButton.setManualSearchListenerPackage(package1 -> {
            applyDestinationPackage(package1);
            Events.eventPickingTransfer("manual_dest_pack");
        }, isAllowCreatePackage() ? (s -> buildCreatePackageDialog(s, false)) : null);
        mDestinationButton.setDomainSupplierPackage(this::getDomainForDestinationPackage);
        mDestinationButton.setDomainSupplier(this::getDomainForLocation);
        mDestinationButton.setDomainSupplierQuant(this::getDomainForQuantDestinationLocation);

        mInvNumPad.setCountChangedCallback(this);
        mInvNumPad.disableConfirm();
        mInvNumPad.setConfirmTitle(R.string.apply_quantity);

        mUomButton = (Button) v.findViewById(R.id.pad_decimal);
        // When the decimal key is visible it opens the units of measure. Otherwise the quantity
        // label does, unless the KENCOVE behavior is active.
        if (mUomButton != null && mUomButton.getVisibility() == View.VISIBLE) {
            mUomButton.setOnClickListener(profileView -> loadUnitsOfMeasure());
            mUomButton.setEnabled(true);
        } else if (!ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            if (isInternalZone() || isPickZone() || isPackZone() || isOutputZone() || isInputZone()) {
                mInfoLabel.setOnClickListener(profileView -> showQuantsInfoSourceLoaction());
            }
            mQTYLabel.setOnClickListener(profileView -> {
                Events.eventPickingTransfer("uom");
                loadUnitsOfMeasure();
            });
        }
        mConfirmButton = (Button) v.findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(v2 -> {
            // With default lots on, a lot-tracked product and lot creation allowed, an expiration
            // date is asked for first, except on the delivery step. The lot checks run after that.
            if (isApplyDefaultLots() && bestExpirationDate == null && isLotTracking() && !isDeliveryStep() && isAllowLotCreate()) {
                showSetDateDialog(this::checkGenerateLot);
            } else {
                checkGenerateLot();
            }
        });
        mInvNumPad.setCount(qtyValue);

        tvProductNotes = v.findViewById(R.id.tvProductNotes);
        tvCustomerNotes = v.findViewById(R.id.tvCustomerNotes);
        tvShippingNotes = v.findViewById(R.id.tvShippingNotes);
        additionLayout = v.findViewById(R.id.additionLayout);
        initInputLot();

    }

    private void confirmAddNewProduct() {
        // When the settings require a destination package and package tracking is on, adding is
        // blocked until one is scanned.
        if (mSettings.isConfirmDestinationPackage() && ErpPreference.isTrackingPackage(mActivity) && mDestinationPackage == null) {
            showWrongScan(R.string.toast_scan_destination_package);
            return;
        }
        // Outside incoming operations, a serial-tracked product with default lots applied cannot
        // be added here. The message depends on whether a default lot was already applied.
        if (isProductTracking() && isProductSerial() && isApplyDefaultLots() && mStockPickingType != null && !mStockPickingType.getPickingTypeCode().equals(StockPickingCode.INCOMING)) {
            showWrongScan(isSerialTracking() && isApplyDefaultLot ?
                    R.string.unable_to_create_sn :
                    R.string.yellow_field_warning);
            return;
        }
        ErpRecord values = new ErpRecord();
        List<Object> opsList = new ArrayList<>();
        // Serial tracking creates one line of quantity 1 per collected serial, e.g. three serials
        // give three lines. Otherwise a single line takes the numpad quantity.
        if (isSerialTracking()) {
            for (PackOperation collectedSerial : mCollectedSerialNumber) {
                opsList.add(new OE2ManyCreateOperation(getCurrentPackOperation(1, collectedSerial.getLot().getKey())));
            }
        } else {
            // A lot is attached only for lot tracking with a chosen lot; otherwise the line is
            // created without one.
            ErpId lotId = isLotTracking() && erpLotPair != null ? erpLotPair.getKey() : null;
            opsList.add(new OE2ManyCreateOperation(getCurrentPackOperation(mInvNumPad.getQty(), lotId)));
        }
        values.put("move_line_ids_without_package", opsList);
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        // The activity finishes with RESULT_OK only after the update succeeds. When packing is
        // needed, that waits until putInPack also finishes, and the progress dialog is shown again
        // while it runs.
        updatePackOperation(values, mPicking.getId(), progressDialog, () -> {
            if (needPutInPack) {
                DialogUtil.showDialog(progressDialog);
                WarehouseService.shared().putInPack(mActivity, mPicking.getId(), productPackaging, progressDialog,
                        () -> {
                            DialogUtil.hideDialog(progressDialog);
                            mActivity.setResult(RESULT_OK);
                            mActivity.finish();
                        });
            } else {
                mActivity.setResult(RESULT_OK);
                mActivity.finish();
            }
        });
    }

    /**
     * Falls back from the scanned source, to the line's location, to the package level's source;
     * with none of them it asks for a source scan.
     */
    private void showQuantsInfoSourceLoaction() {
        if (mSourceLocation != null) {
            loadQuantsFromLocation(mSourceLocation.getId());
        } else if (mPackOperation != null && mPackOperation.getLocation() != null) {
            loadQuantsFromLocation(mPackOperation.getLocation().getKey());
        } else if (mPackageLevel != null && mPackageLevel.getSource() != null) {
            loadQuantsFromLocation(mPackageLevel.getSource().getKey());
        } else {
            showConfirmSnackbar(R.string.scan_source_location_barcode);
        }
    }

    private void checkGenerateLot() {
        // The line already carries a lot name but no lot record, so the transfer goes ahead before
        // any of the default-lot generation below can run.
        if ((mPackOperation != null && mPackOperation.getLot() == null && mPackOperation.getLotName() != null)) {
            performTransfer();
            return;
        }

        // Every "break lotChecks" lands on the final branch below, which either performs the
        // transfer or adds the new item. A "return" inside the block means the lot or serial step
        // calls that action itself once it completes.
        lotChecks:
        {
            // Applies only when default lots are on and there is either an existing line without a
            // lot or a new item being added.
            if (isApplyDefaultLot && ((mPackOperation != null && mPackOperation.getLot() == null) || isAddNewItem)) {
                // Only a missing lot triggers generation; a lot that is already chosen falls
                // through to the serial and unsaved-name checks.
                if (isLotTracking() && erpLotPair == null) {
                    // if has "input lot" and "create lot" settings on operation type
                    if (isAllowLotCreate()) {
                        if (isAddNewItem)
                            generateLotName(this::confirmAddNewProduct);
                        else
                            generateLotName(this::performTransfer);
                        return;
                    } else if (isAllowUseExist()) {
                        showWrongScan(R.string.input_lot);
                        return;
                    }
                    // neither setting is enabled: skip the remaining lot checks
                    break lotChecks;
                }
            }
            // For a new serial-tracked item with no collected serials, one name is generated per
            // unit. The list is then rebuilt from the generated lots and passed to
            // confirmAddNewProduct.
            if (isApplyDefaultLot && isSerialTracking() && mCollectedSerialNumber.isEmpty()
                    && isAddNewItem) {
                // generate serial number names for the new item
                ProgressDialog progress = DialogUtil.showProgress(R.string.progress_recompute_pack_ops, mActivity);
                // The cast truncates toward zero, so a count of 2.7 asks for only 2 serial
                // numbers, and anything below 1 asks for none.
                int qty = (int) getCurrentQuantity();
                WarehouseService.shared().generateSerialNumberName(mActivity, qty, mProductData.getId(), this.mPicking, prodLots -> {
                    DialogUtil.hideDialog(progress); // Hide progress.
                    mCollectedSerialNumber = new ArrayList<>(); // refresh Serial Number list
                    for (StockProductionLot productionLot : prodLots) {
                        PackOperation po = new PackOperation(new ErpRecord());
                        po.put("confirm_lot", true);
                        po.put("need_matching", false);
                        po.put("lot_id", new ErpIdPair(productionLot));
                        mCollectedSerialNumber.add(po);
                    }
                    confirmAddNewProduct();
                });
                return;
            }
            // A lot that has a name but no id has not been created on the server yet, so it is
            // created before the transfer.
            if (erpLotPair != null && erpLotPair.getValue() != null && erpLotPair.getKey() == null) {
                generateLot(erpLotPair.getValue(), this::performTransfer);
                return;
            }
        }
        if (!isAddNewItem) {
            performTransfer();
        } else {
            confirmAddNewProduct();
        }
    }

    /**
     * These settings read mStockPickingType and require it to be set.
     */
    private boolean isAllowLotCreate() {
        return mStockPickingType.getCreateLotSetting();
    }

    private boolean isAllowUseExist() {
        return mStockPickingType.getExistLotSetting();
    }

    private boolean isTrackingOptionsEnable() {
        return mStockPickingType.getCreateLotSetting() || mStockPickingType.getExistLotSetting();
    }

    private void initInputLot() {
        mProductButton.setOnClickListenerLot(v -> {
            // Serial tracking opens the serial chooser. Otherwise manual lot input needs a known
            // product, manual input enabled, and either default lots off or no lot on the line
            // yet.
            if (isSerialTracking()) {
                callChooiseSerial();
            } else if (mPackOperation != null && mPackOperation.getProduct() != null
                    && (!isApplyDefaultLot || mPackOperation.getLot() == null)
                    && ErpPreference.getManualInput(mActivity)) {
                // If only creating lots is allowed, the user goes straight to entering a new lot
                // name instead of searching.
                if (!isAllowUseExist() && isAllowLotCreate()) {
                    inputNewLot(null);
                } else {
                    mProductButton.findViewById(R.id.manual_search_button_lot).callOnClick();
                }
            }
        });
        if (!isAllowUseExist() && isAllowLotCreate()) {
            mProductButton.setManualClickListenerLot(v -> {
                inputNewLot(null);
            });
        }
        // A long press clears the chosen lot and consumes the event.
        mProductButton.setOnLongClickListenerLot(view -> {
            erpLotPair = null;
            refreshUI();
            return true;
        });
    }

    /**
     * The flag decides whether the new package is used as the source package or the destination
     * package.
     */
    private void buildCreatePackageDialog(String name, boolean mIsSourcePackageSearch) {
        DialogUtil.showCreateNewItemDialog(mActivity, name)
                .setTitle(R.string.package_name)
                .setOkAction(packageName -> createNewPackage(packageName, mIsSourcePackageSearch))
                .show();
    }
}
