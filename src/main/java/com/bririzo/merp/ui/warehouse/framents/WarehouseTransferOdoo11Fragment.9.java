package com.bririzo.merp.ui.warehouse.framents;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.ValueHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    private WHTransferSettings mSettings;

    private PackOperation mPackOperation;
    private StockPackageLevel mPackageLevel;
    private List<PackOperation> mPackOperations = new ArrayList<>();
    private ArrayList<PackOperation> mCollectedSerialNumber = new ArrayList<>();
    private boolean isAddNewItem;
    private ErpRecord initialSourceLocation;
    private ErpRecord mSourceLocation;
    private ErpIdPair erpLotPair;
    private Button mConfirmButton;
    private ScanButtonProductView mProductButton;
    private ErpRecord mDestinationLocation;
    private ScanButtonLocationView mDestinationButton;
    private ErpRecord mProductData;
    // Source package
    private StockQuantPackage mSourcePackage;
    // Destination package
    private StockQuantPackage mDestinationPackage;
    private InventoryNumPadComponent mInvNumPad;
    private UnitOfMeasure currentUoM;
    private Date bestExpirationDate;
    private Date bestBeforeDate;
    private StockProductionLot currentLot;
    private boolean isClusterPicking;
    private boolean isApplyDefaultLot = false;
    private boolean isLotConfirmed = false;
    private StockPicking mPicking;
    private boolean srcPackageWasConfirmed = true;
    private boolean srcLocationWasConfirmed = true;
    private boolean destLocationWasConfirmed = true;
    private boolean sourceLocationWasChanged = false;

    private void refreshDestinationLocation() {

        ErpRecord destinationLocation = null;
        if (mPackOperation != null) {
            destinationLocation = new ErpRecord(mPackOperation.getDestination());
        } else if (mPackageLevel != null) {
            destinationLocation = new ErpRecord(mPackageLevel.getDestination());
        }

        if (mDestinationLocation != null) {
            mDestinationButton.setTitle(mDestinationLocation.getDisplayName(), destLocationWasConfirmed);
        } else {
            mDestinationButton.reset();
            if (destinationLocation != null) {
                // When the destination must be confirmed, the suggestion is only shown as
                // unconfirmed and mDestinationLocation stays null until a scan sets it.
                if (isConfirmDestinationLocation()) {
                    mDestinationButton.setTitle(destinationLocation.getDisplayName(), false);
                } else {
                    mDestinationLocation = destinationLocation;
                    mDestinationButton.setTitle(destinationLocation.getDisplayName());
                }
            }
        }

        // Replaces whatever title was set above, so the box prompt always wins when it applies.
        if (isNeedScanBox()) {
            mDestinationButton.setTitle(getString(R.string.scan_box), false);
        }

        // The button stays editable while changes are allowed, while a required destination is
        // still unscanned, or while a set destination awaits confirmation.
        boolean isEnable = mSettings.isAllowChangeOfDestination() ||
                (mDestinationLocation == null && isConfirmDestinationLocation()) ||
                (mDestinationLocation != null && !destLocationWasConfirmed);

        if (isOutZoneAndShowNextProductOnForDropp()) {
            mDestinationButton.setVisibilityPackage(isPackageEnable());
            mDestinationButton.setEnabledPackageOnly(mSourceLocation != null && mProductData != null);
            mDestinationButton.setEnabled(mSourceLocation != null && mProductData != null && mDestinationPackage != null && isEnable);

            if (mDestinationButton.isEnabled() && mDestinationPackage != null) {
                mDestinationButton.setSoftListener(this);
            }
        } else {
            mDestinationButton.setEnabled(mSourceLocation != null && isEnable);
        }

    }

    /**
     * && binds tighter than ||, so the null check only guards the second case: either the chosen
     * destination is the picking's destination, or none is chosen and the operation suggests the
     * picking's destination.
     */
    private boolean isNeedScanBox() {
        return isClusterPicking && !mSettings.isAddBoxesBeforeCluster() &&
                mPackOperation != null &&
                (ValueHelper.eq(mPicking.getDestination(), mDestinationLocation) ||
                        (ValueHelper.eq(mPicking.getDestination(), mPackOperation.getDestination())) && mDestinationLocation == null);
    }

    private void refreshProductButton() {
        ErpRecord product = null;
        if (mPackOperation != null) {
            product = new ErpRecord(mPackOperation.getProduct());
        } else {
            // A package level has no single product, so the product and lot controls are hidden
            // instead of filled.
            if (mPackageLevel != null) {
                //It is possible only for the package level. Just reseting should be enough
                mProductButton.reset(getString(R.string.title_item_product_or_lot));
                mProductButton.setEnabled(false);
                mProductButton.setVisibility(View.GONE);
                mProductButton.setEnabledLot(false);
                mProductButton.setVisibilityLot(false);
                return;
            }
        }

        if (mProductData != null) {
            mProductButton.setTitle(mProductData.getDisplayName());
            if (isLotTracking()) {
                mProductButton.setVisibilityLot(true);
            }
        } else {
            mProductButton.reset(getString(R.string.title_item_product_or_lot));
            if (product != null) {
                // Same rule as the destination: a product that needs confirming is shown
                // unconfirmed and mProductData stays null.
                if (isConfirmProduct()) {
                    mProductButton.setTitle(product.getDisplayName(), false);
                } else {
                    mProductData = new ErpRecord(product);
                    mProductButton.setTitle(mProductData.getDisplayName());
                }

                setProductIcon(product);
            }
        }

        if (isOutZoneAndShowNextProductOnForDropp()) {
            mProductButton.setEnabled(mSourceLocation != null);
            if (mProductButton.isEnabled()) {
                mProductButton.setSoftListener(this);
            }
        }
    }

    private void refreshLotButton() {

        if (!isAddNewItem && mPackOperation == null) {
            mProductButton.setEnabledLot(true);
            return;
        }

        if (isLotTracking() && mPackOperation != null) {
            // Locations are compared by display name. Updating initialSourceLocation makes the
            // reset happen once per change, and the return keeps the old lot from being shown
            // again.
            if (mSourceLocation != null && initialSourceLocation != null && !initialSourceLocation.getDisplayName().equals(mSourceLocation.getDisplayName())) {
                initialSourceLocation = mSourceLocation;
                //Reset Lot button because every location can content it's own lots.
                sourceLocationWasChanged = true;
                resetLotButton();
                return;
            }

            if (isTrackingOptionsEnable()) {
                mProductButton.setVisibilityLot(true);
            }
            if (mPackOperation.getLot() != null && mPackOperation.getLot().getValue() != null) {
                //Make checkbox uncheked if confirm lot not addresses to this lot / Make checkbox checked if confirm lot addresses to this lot
                if (!isApplyDefaultLot)
                    mProductButton.setTitleLot(getLotName(mPackOperation.getLot().getValue()), false);
                else
                    mProductButton.setTitleLot(getLotName(mPackOperation.getLot().getValue()));
            }

            if (!isApplyDefaultLot) {
                mProductButton.setEnabledLot(true);
            }

            if (!ValueHelper.isEmpty(mPackOperation.getLotName()) && mPackOperation.getLot() == null) {
                mProductButton.setTitleLot(getLotName(mPackOperation.getLotName()));
            } else if (mPackOperation.getLot() == null) {
                setLotHint();
            }
            setLotValue();
        } else if (isLotTracking() && isAddNewItem && mProductData != null) {
            mProductButton.setVisibilityLot(true);
            setLotHint();
            setLotValue();
        } else {
            mProductButton.setVisibilityLot(false);
        }
    }

    private void setLotValue() {
        if (erpLotPair != null && erpLotPair.getValue() != null) {
            String lotName = getLotName(erpLotPair != null ? erpLotPair.getValue() : "");
            if (!isLotConfirmed) {
                mProductButton.setTitleLot(lotName, false);
            } else {
                mProductButton.setTitleLot(lotName);
            }
        }
    }

    private void setLotHint() {
        // The default lot is offered only if lots may be created and the source location has not
        // changed since the screen was filled.
        if (isApplyDefaultLot && isAllowLotCreate() && !sourceLocationWasChanged) {
            mProductButton.setEnabledLot(false);
            mProductButton.setTitleLot(getString(R.string.lot_applied_default));
        } else {
            mProductButton.setEnabledLot(true);
            mProductButton.setTitleLot(getString(R.string.scan_lot_of_the_product), false);
        }
    }

    private void resetLotButton() {
        // The lot and the counted quantity belong to the old location, so both are cleared.
        mPackOperation.put("lot_id", null);
        erpLotPair = null;
        mInvNumPad.setQty(String.valueOf(0));
        mProductButton.setEnabledLot(true);
        mProductButton.setTitleLot(getString(R.string.scan_lot_of_the_product), false);
    }

    private String getLotName(StockProductionLot lot) {
        // Side effect: the String overload falls back to this lot's life date when no best
        // expiration date is set.
        currentLot = lot;
        return getLotName(lot.getName());
    }

    private String getLotName(String lotName) {
        // The label wording depends on the server version: V14 uses the best-before format, older
        // ones the end-of-life format.
        int textResourceId = R.string.end_of_life_format;

        if(ErpService.getInstance().isV14()){
            textResourceId = R.string.best_before_format;
        }

        // An explicit best expiration date takes precedence over the date stored on the lot. Only
        // one of the two is appended, as a second line.
        if (bestExpirationDate != null) {
            lotName = lotName + "\n"+ getString(textResourceId, ValueHelper.applyDateTimeTranslation(mActivity, bestExpirationDate, ErpFieldType.DATE));
        } else {
            if (currentLot != null) {
                Date lifeDate = currentLot.getDateValue(StockProductionLot.getLifeExpirationDateField());
                if (lifeDate != null) {
                    lotName = lotName + "\n"+ getString(textResourceId, ValueHelper.applyDateTimeTranslation(mActivity, lifeDate, ErpFieldType.DATE));
                }
            }
        }

        // Added as its own line, in addition to any expiration line above.
        if (bestBeforeDate != null) {
            lotName = lotName +
                    "\nBest before date " + ValueHelper.applyDateTimeTranslation(mActivity, bestBeforeDate, ErpFieldType.DATE);
        }
        return lotName;
    }

    private void refreshSerialButton() {
        if (!isAddNewItem && mPackOperation == null) {
            mProductButton.setEnabledLot(true);
            return;
        }

        if (isSerialTracking() && mPackOperation != null) {

            mProductButton.setVisibilityLot(true);
            mProductButton.setEnabledLot(true);

            if (mSourceLocation != null && initialSourceLocation != null && !initialSourceLocation.getDisplayName().equals(mSourceLocation.getDisplayName())) {
                initialSourceLocation = mSourceLocation;
                //Reset Lot button because every location can content it's own lots.
                resetSerialButton();
                sourceLocationWasChanged = true;
                return;
            }
            // With default serials, the title lists the collected confirmed serials, or else all
            // serials of the operations, or else a placeholder.
            if (isApplyDefaultLots() && !sourceLocationWasChanged) {
                if (ValueHelper.isEmpty(mCollectedSerialNumber)) {
                    if (!ValueHelper.isEmpty(getAllSerialNumberString())) {
                        mProductButton.setTitleLot(getAllSerialNumberString());
                    } else {
                        mProductButton.setTitleLot(getString(R.string.serial_applied_default));
                    }
                } else {
                    mProductButton.setTitleLot(getProcessedSerialNumberString());
                }
            } else if (ValueHelper.isEmpty(mCollectedSerialNumber) || ValueHelper.isEmpty(getProcessedSerialNumberString())) {
                mProductButton.setEnabledLot(true);
                mProductButton.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
            } else {
                // The serial title appears confirmed only when the counted quantity equals the
                // available quantity.
                mProductButton.setTitleLot(getProcessedSerialNumberString(), getAvailableQty() == mInvNumPad.getQty());
                mProductButton.setEnabledLot(true);
            }
        } else if (isSerialTracking() && isAddNewItem && mProductData != null) {
            mProductButton.setVisibilityLot(true);
            if (isApplyDefaultLots()) {
                if (ValueHelper.isEmpty(mCollectedSerialNumber)) {
                    if (!ValueHelper.isEmpty(getAllSerialNumberString())) {
                        mProductButton.setTitleLot(getAllSerialNumberString());
                    } else {
                        mProductButton.setTitleLot(getString(R.string.serial_applied_default));
                    }
                } else {
                    mProductButton.setTitleLot(getProcessedSerialNumberString());
                }
            } else if (ValueHelper.isEmpty(mCollectedSerialNumber) || ValueHelper.isEmpty(getProcessedSerialNumberString())) {
                mProductButton.setEnabledLot(true);
                mProductButton.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
            } else {
                mProductButton.setTitleLot(getProcessedSerialNumberString(), getAvailableQty() == mInvNumPad.getQty());
                mProductButton.setEnabledLot(true);
            }
        }
    }

    private void resetSerialButton() {
        // Collected serials are unconfirmed, not removed, so they can still be picked again in the
        // dialog.
        for (PackOperation serial : mCollectedSerialNumber) {
            if (Boolean.TRUE.equals(serial.get("confirm_lot"))) {
                serial.put("confirm_lot", false);
            }
        }

        mProductButton.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
        mInvNumPad.setQty(String.valueOf(0));
    }

    private String getProcessedSerialNumberString() {
        StringBuilder res = new StringBuilder();
        int i = mCollectedSerialNumber.size();
        int count = 0;
        // Shows at most the last three confirmed serial numbers
        for (; i > 0; i--) {
            PackOperation serial = mCollectedSerialNumber.get(i - 1);
            // A line without the "confirm_lot" key counts as confirmed. Lines without a lot name
            // are skipped and not counted.
            if (serial.contains("confirm_lot") && !serial.getBooleanValue("confirm_lot")) {
                continue;
            }
            if (serial.getLotName() != null) {
                String lot = serial.getLotName();

                if (res.length() > 0) {
                    res.append("\n");
                }

                res.append(lot);
                if (++count > 2) {
                    break;
                }
            }
        }

        return res.toString();
    }

    /**
     * Joins the lot names of all operations, for example "S1, S2". Operations without a lot name
     * are left out.
     */
    private String getAllSerialNumberString() {
        StringBuilder res = new StringBuilder();
        for (PackOperation serial : mPackOperations) {
            if (serial.getLotName() != null) {
                if (res.length() > 0) {
                    res.append(", ");
                }
                res.append(serial.getLotName());
            }
        }

        return res.toString();
    }

    private List<String> getAllSerialNumbersList() {
        List<String> res = new ArrayList<>();
        for (PackOperation serial : mPackOperations) {
            if (serial.getLotName() != null) {
                res.add(serial.getLotName());
            }
        }

        return res;
    }

    private void callChooiseSerial() {
        if (ValueHelper.isEmpty(getSerialNumbersList())) {
            return;
        }

        // With default serials the list is read-only: it is shown, but nothing can be selected.
        if (isApplyDefaultLots()) {
            if (ValueHelper.isEmpty(getAllSerialNumbersList())) {
                return;
            }
            DialogUtil.showListDialog(mActivity, R.string.serial_number_label, getAllSerialNumbersList());

            return;
        }

        ModelMultiDialogFragment fragment = ModelMultiDialogFragment.newInstance(null, getString(
                R.string.serial_number_label), true);
        fragment.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> selectedSerialNumbers) {
                // Iterates over a copy because lines are removed from mCollectedSerialNumber
                // inside the loop.
                for (PackOperation line : new ArrayList<>(mCollectedSerialNumber)) {
                    boolean isFound = false;
                    for (ErpIdPair serial : selectedSerialNumbers) {
                        if (line.getLotName() != null && line.getLotName().equals(serial.getValue())) {
                            isFound = true;
                        }
                    }
                    // A line not picked is dropped if it still needs matching in the input zone,
                    // or if a new item is being added. Otherwise its confirm flag follows the
                    // selection.
                    if (!isFound && line.contains("need_matching") && line.getBooleanValue("need_matching") && isInputZone()) {
                        // Remove line we cannot match for input operation
                        mCollectedSerialNumber.remove(line);
                    } else if(!isFound && isAddNewItem){
                        mCollectedSerialNumber.remove(line);
                    } else {
                        line.put("confirm_lot", isFound);
                    }
                }
                // The count is set to the number of serials picked.
                setInitialNumPadValue(selectedSerialNumbers.size());
                refreshUI();
            }

            @Override
            public void pickedSingleModel(ErpIdPair model) {
            }
        });
        fragment.setData(getSerialNumbersList());
        fragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    private ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> getSerialNumbersList() {
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> res =
                new ArrayList<>();
        for (PackOperation serial : mCollectedSerialNumber) {
            boolean isSelected = false;
            if (serial.contains("confirm_lot")) {
                isSelected = serial.getBooleanValue("confirm_lot");
            }

            // The lot pair is preferred. Otherwise only the name is known, so the id is null.
            // Lines with neither are not listed.
            if(serial.getLot() != null) {
                res.add(new ModelMultiDialogFragment.MuitiSelectionModel(serial.getLot(), isSelected));
            } else if(serial.getLotName() != null){
                res.add(new ModelMultiDialogFragment.MuitiSelectionModel(new ErpIdPair(null, serial.getLotName()), isSelected));
            }

        }
        return res;
    }

    private void refreshConfirmButton() {
        //If isLotTracking -> mProductButton.isDoneLot will be used in all form of logic

        boolean completedWithoutQty = mSourceLocation != null &
                mDestinationLocation != null;

        // For lot tracking the lot must also be done. A package level can complete the form
        // without a product.
        if(isLotTracking()){
            completedWithoutQty = completedWithoutQty & mProductButton.isDoneLot();
        }

        completedWithoutQty = completedWithoutQty &
                (mProductData != null || mPackageLevel != null);

        float qty = getCurrentQuantity();

        float _availableQty;
        // The available quantity is converted to the current unit before it is compared with the
        // count.
        if (currentUoM != null) {
            _availableQty = convertValue(currentUoM.getUoMType(), getAvailableQty());
        } else {
            _availableQty = getAvailableQty();
        }

        // With overflow, any positive count passes. Otherwise the count must be within 0 < qty <=
        // available. Example: available 5 and count 6 fails. A package level always passes.
        boolean isValidQty = isEnableOverFlow() ? qty > 0 || mPackageLevel != null : qty > 0 && qty <= _availableQty || mPackageLevel != null;

        boolean isConfirmEnableWithoutPackageLevel = completedWithoutQty & isValidQty;
        // Adding a new item ignores the available quantity but needs confirmed source and
        // destination locations and a positive count.
        boolean isAddNewItemPossible = (mProductData != null && mSourceLocation != null && mDestinationLocation != null)
                & (srcLocationWasConfirmed && destLocationWasConfirmed) & qty > 0;

        boolean isSpecialConfirmEnabled = isAddNewItem
                ? isAddNewItemPossible
                : isConfirmEnableWithoutPackageLevel;

        // A source package, when present, must be confirmed, and no box scan may be pending.
        boolean isConfirmEnable = isSpecialConfirmEnabled & (mSourcePackage == null || srcPackageWasConfirmed) & !isNeedScanBox();
        mInvNumPad.setConfirmEnabled(isConfirmEnable);
        mConfirmButton.setEnabled(isConfirmEnable);
    }

    /**
     * Returns false and shows the given scan error when value is null.
     */
    private boolean validate(Object value, int msgRes) {
        if (value == null) {
            showWrongScan(msgRes);
            return false;
        }
        return true;
    }


    @Override
    public void countChanged() {
        // The confirm state depends on the count, so every count change refreshes the whole
        // screen.
        refreshUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wh_transfer, menu);
    }

}
