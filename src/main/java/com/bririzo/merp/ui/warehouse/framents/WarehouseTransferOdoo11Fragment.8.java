package com.bririzo.merp.ui.warehouse.framents;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Transfer screen for one picking: scanned source, product, destination and packages drive the
 * buttons and the quantity pad, which reports count changes back through CountChangedCallback.
 */
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    private ErpDataService mDataService;

    private StockPicking mPicking;

    private ProductPackaging productPackaging;

    private List<PackOperation> mPackOperations = new ArrayList<>();

    // Data

    private ErpRecord mProductData;

    private boolean isGS1Code;

    private ErpRecord mDestinationLocation;

    private ErpRecord mSourceLocation;

    private float mInitialDemandUoM;

    private PackOperation mPackOperation;

    private StockMove mStockMove;

    private StockPackageLevel mPackageLevel;

    /**
     * Starts true, so a package counts as confirmed until something clears this flag; while false,
     * the source button stays enabled for package input.
     */
    private boolean srcPackageWasConfirmed = true;
    private StockQuantPackage mSourcePackage;

    private boolean srcLocationWasConfirmed = true;

    private StockQuantPackage mDestinationPackage;
    private Customer mCustomer;
    private boolean isClusterPicking;

    private InventoryNumPadComponent mInvNumPad;

    // UI

    private LinearLayout mMainLayout;

    private ScanButtonProductView mProductButton;

    private ScanButtonLocationView mSourceButton;

    private ScanButtonLocationView mDestinationButton;

    private TextView mInfoLabel;

    private TextView mPackagingLabel;

    private WHTransferSettings mSettings;

    private boolean isDecimalEnabled;

    private UnitOfMeasure currentUoM;

    private boolean isAddNewItem;


    /**
     * Loads only the ids of this picking's move lines; the records returned are not read, only
     * which callback runs decides the message.
     */
    private void showNoOperationsMessage(ErpRecord product, ProgressDialog progressDialog) {
        Set<String> fields = new HashSet<>();
        fields.add("id");

        Object[] domain = new Object[]{
                OEDomain.eq("picking_id", mPicking.getId()),
        };

        JsonResponseHandler<ErpDataResponse> responseHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                // The reply can arrive after the fragment is detached, and getString would then
                // throw, so the callback stops here.
                if (!isAdded()) {
                    return;
                }

                showWrongScan(getString(R.string.snack_no_such_product_in_transfer));
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFailure(Throwable t, String errMsg) {
                if (!isAdded()) {
                    return;
                }

                // A failed lookup still tells the user, naming the scanned product, and the
                // progress dialog is closed on this path too.
                String message = getString(R.string.toast_no_operations_with_product_no_count, product.getName());
                showConfirmSnackbar(message);
                DialogUtil.hideDialog(progressDialog);

            }
        };

        mDataService.loadSearchData(PackOperation.getModel(), fields, null, domain, responseHandler, true);
    }

    private void loadNotCompletePackOperations() {
        // Condition to load Pack Operations

        Object[] domain;
        // For this custom behavior the server already returns only batch lines with nothing done
        // yet; otherwise every line of the batch comes back and is filtered below.
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            domain = new Object[]{
                    OEDomain.eq("picking_id.batch_id", mPicking.getBatchId().getKey()),
                    OEDomain.eq("qty_done", 0)
            };
        } else {
            domain = new Object[]{
                    OEDomain.eq("picking_id." + StockPicking.getBatchField(), mPicking.getBatchId().getKey())
            };
        }

        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        JsonResponseHandler<ErpDataResponse> responseHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                    List<PackOperation> packOperations = ValueHelper
                            .convertRecords(
                                    response.getResult().getRecords(),
                                    PackOperation.converter()
                            );

                    // Keeps lines with zero done quantity that belong to this picking, since the
                    // batch query can return lines of other pickings.
                    List<PackOperation> notCompletePackOperations = new ArrayList<>();
                    for (PackOperation packOperation : packOperations) {
                        if (packOperation.getDoneQTY() == 0
                                && ValueHelper.eq(packOperation.getPicking(), mPicking)) {

                            notCompletePackOperations.add(packOperation);
                        }
                    }


                    // A destination used by any line in the batch counts as an occupied box, done
                    // or not; the scanned destination is dropped in favour of the current
                    // operation's destination before the UI is refreshed.
                    if (mSettings.isMultipleBoxesForOneTransfer()) {
                        for (PackOperation packOperation : packOperations) {
                            if (ValueHelper.eq(packOperation.getDestination(), mDestinationLocation)) {
                                DialogUtil.hideDialog(progressDialog);
                                mDestinationLocation = new StockLocation(mPackOperation.getDestination());
                                refreshUI();

                                showWrongScan(getString(R.string.the_box_is_already_taken,  mDestinationLocation.getName()));
                                return;
                            }
                        }
                    }

                    // The progress dialog is closed on every path; when lines remain,
                    // changeDestinationLocation becomes responsible for closing it.
                    if (!notCompletePackOperations.isEmpty()) {
                        changeDestinationLocation(notCompletePackOperations, progressDialog);
                    } else {
                        DialogUtil.hideDialog(progressDialog);
                    }
                } else {
                    DialogUtil.hideDialog(progressDialog);
                }
            }

            @Override
            public void onFailure(Throwable t, String errMsg) {
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                DialogUtil.hideDialog(progressDialog);
            }
        };

        mDataService.loadSearchData(
                PackOperation.getModel(),
                PackOperation.fields(PackOperation.getFields()),
                null,
                domain,
                responseHandler,
                true
        );
    }

    private void changeDestinationLocation(List<PackOperation> notCompletePackOperations, final ProgressDialog progressDialog) {
        // Nothing is written unless multiple boxes per transfer is on, or the picking and the
        // current operation already share a destination.
        if (!(mSettings.isMultipleBoxesForOneTransfer()) && !(ValueHelper.eq(mPicking.getDestination(), mPackOperation.getDestination()))) {
            DialogUtil.hideDialog(progressDialog);
            return;
        }

        ErpRecord data = new ErpRecord();

        List<OE2ManyUpdateOperation> move_line_ids = new ArrayList<>();
        // One update operation per open line, all setting location_dest_id to the scanned
        // destination, sent together in a single write.
        for(PackOperation notCompletePackOperation : notCompletePackOperations) {
            ErpRecord record = new ErpRecord();
            record.put("location_dest_id", mDestinationLocation.getId());
            move_line_ids.add(new OE2ManyUpdateOperation(notCompletePackOperation.getId(), record));
        }

        ErpId updatingId;
        String modelName;
        // For this custom behavior the lines are written through the batch record, otherwise
        // through the picking itself.
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            updatingId = mPicking.getBatchId().getKey();
            modelName = StockPickingWave.getModel();
        } else {
            updatingId = mPicking.getId();
            modelName = "stock.picking";
        }
        data.put("move_line_ids", move_line_ids);

        mDataService.updateModel(
                data,
                updatingId,
                modelName,
                new JsonResponseHandler<ErpBooleanResponse>() {
                    // Closing the dialog in onFinish covers success and failure alike; the local
                    // lines and UI are not refreshed after the write.
                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                    }
            }
        );
    }

    private boolean isConfirmDestinationLocation() {
        return mSettings.isConfirmDestinationLocation();
    }

    private boolean isApplyDefaultLots() {
        // GS1 scans never apply default lots, whatever the setting says.
        if (isGS1Code) {
                return false;
        }

        return mSettings.isApplyDefaultLots();
    }

    private boolean isBlindReception() {
        return mSettings.isBlindReception();
    }

    private boolean isEnableOverFlow() {
        return mSettings.isEnableOverFlow();
    }

    private boolean isConfirmProduct() {
        return mSettings.isConfirmProduct();
    }

    private boolean isSuggestNextProdForCP() {
        // Next-product suggestion applies only in cluster picking; elsewhere it is always off.
        if (isClusterPicking) {
            return mSettings.isSuggestNextProductForCluster();
        } else {
            return false;
        }
    }

    private boolean isShowAvailableCount() {
        return mSettings.isShowAvailableCount();
    }

    private boolean isPackageEnable() {
        return mSettings.isPackageEnable(mActivity);
    }

    private boolean isAllowCreatePackage() {
        return mSettings.isAllowCreatingPackages(mActivity);
    }

    /**
     * Order matters: buttons are rebuilt first, then the quantity label, and a package level at
     * the end overrides the pad's quantity, input and labels.
     */
    protected synchronized void refreshUI() {
        if (mMainLayout.getVisibility() != View.VISIBLE) {
            mMainLayout.setVisibility(View.VISIBLE);
        }

        refreshSourceLocationButton();
        refreshProductButton();
        refreshLotButton();
        refreshSerialButton();

        refreshDestinationLocation();

        if (mPackOperation != null) {
            if (isSerialTracking()) {
                setConfirmListenerForTrackingProducts();
            }
            if (isShowAvailableCount()) {
                float currentQuantity = getCurrentQuantity();
                currentQuantity = ValueHelper.dataToFloat(currentQuantity);
                float availableQty = getAvailableQty();
                float deliveryQty = mInitialDemandUoM;
                // Quantities are converted only when a unit of measure has been picked; otherwise
                // the raw values are shown.
                if (mPackOperations != null && currentUoM != null) {
                        availableQty = convertValue(currentUoM.getUoMType(), getAvailableQty());
                        deliveryQty = convertValue(currentUoM.getUoMType(), mInitialDemandUoM);
                }

                int countColor = R.color.green;
                // Below the available amount is yellow, exactly equal is green, anything else is
                // red, including zero when some is available and any overcount. Zero of zero is
                // green.
                if (currentQuantity > 0 && currentQuantity < availableQty) {
                    countColor = R.color.yellow;
                } else if (currentQuantity == availableQty) {
                    countColor = R.color.green;
                } else {
                    countColor = R.color.red;
                }

                if (isInputZone() || isInternalZone() || isPickZone() || isPackZone() || isOutputZone()) {
                    if (mInfoLabel.getBackground() != null) {
                        int color;
                        int drawable;
                        // Orange marks lines where the available amount differs from the demand,
                        // for example 3 available against 5 demanded.
                        if (availableQty != deliveryQty) {
                            drawable = R.drawable.circle_info_orange;
                            color = ContextCompat.getColor(mActivity, R.color.orange);
                        } else {
                            drawable = R.drawable.circle_info;
                            TypedValue value = new TypedValue();
                            mActivity.getTheme().resolveAttribute(R.attr.textColorMain, value, true);
                            color = value.data;
                        }

                        Drawable backgroundDrawable = ContextCompat.getDrawable(mActivity,drawable);
                        mInfoLabel.setBackground(backgroundDrawable);
                        mInfoLabel.setTextColor(color);

                        // In blind reception the label is restyled but never made visible here, so
                        // expected amounts stay hidden.
                        if (!isBlindReception()) {
                            mInfoLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }

                int countColorInt = getResources().getColor(countColor);
                DecimalFormat df;
                if (isDecimalEnabled) {
                    // Up to five decimals with thousands grouping: 1234.5 shows as "1,234.5".
                    df = new DecimalFormat("#,###,###.#####");
                } else {
                    df = new DecimalFormat("#,###,###,###");
                    // Truncates instead of rounding, so 2.9 shows as "2" and never as more than is
                    // really there.
                    df.setRoundingMode(RoundingMode.DOWN);
                }
                String availableFormat = df.format(availableQty);
                String demandFormat = df.format(deliveryQty);
                String uomName;
                if (currentUoM != null) {
                    uomName = currentUoM.getDisplayName();
                } else if (mPackOperation.getUnitOfMeasure() != null) {
                    uomName = mPackOperation.getUnitOfMeasure().getValue();
                } else {
                    // Fallback label when neither a picked unit nor the operation's unit is known.
                    uomName = "Unit(s)";
                }

                String format;

                if (isInputZone()) {
                    // The color resource is ARGB; dropping the first two hex digits leaves RRGGBB
                    // for the HTML markup, e.g. "ff4caf50" becomes "4caf50". This assumes an alpha
                    // of at least 0x10 so the hex string keeps eight digits.
                    format = getString(
                            R.string.format_qty_receipt,
                            Integer.toHexString(countColorInt).substring(2),
                            availableFormat,
                            uomName
                    );
                } else if (isInternalZone() || isPickZone() || isOutputZone() || isPackZone()) {
                    format = getString(
                            R.string.format_qty_pick,
                            Integer.toHexString(countColorInt).substring(2),
                            availableFormat,
                            uomName
                    );
                } else {
                    // Outside the listed zones the label shows both the available amount and the
                    // demand.
                    format = getString(
                            R.string.format_qty_wo11,
                            Integer.toHexString(countColorInt).substring(2),
                            availableFormat,
                            demandFormat,
                            uomName
                    );
                }
                // The format strings carry HTML color markup, so they are parsed rather than set
                // as plain text.
                mInvNumPad.setQtyLabel(Html.fromHtml(format));
            } else {
                String uomName;
                if (currentUoM != null) {
                    uomName = currentUoM.getDisplayName();
                } else if (mPackOperation.getUnitOfMeasure() != null) {
                    uomName = mPackOperation.getUnitOfMeasure().getValue();
                } else {
                    uomName = "Unit(s)";
                }
                mInvNumPad.setQtyLabel(Html.fromHtml(uomName));
            }
        } else {
            mInfoLabel.setVisibility(View.GONE);
            mInvNumPad.setQtyLabel("");
        }

        updateSourcePackageButton();
        updateDestinationPackageButton();

        refreshCustomerButton();
        refreshConfirmButton();

        // A whole package moves as one unit: quantity fixed at 1 and manual input disabled.
        if (mPackageLevel != null) {
            mInvNumPad.setQty("1");
            mInvNumPad.setEnableInput(false);
            mInvNumPad.setConfirmTitle(R.string.move_package);
            mInfoLabel.setVisibility(View.GONE);
            mInvNumPad.setQtyLabel(getString(R.string.package_qty));
        }

        refreshPackagingInfo();

        mActivity.supportInvalidateOptionsMenu();
    }

    private void refreshPackagingInfo() {
        if (productPackaging != null) {
            // Number of packages for the move's demand, e.g. 24 units at 6 per package gives 4.
            String text = ValueHelper.getStringBeautyFormat(mStockMove.getProductUomQty() / productPackaging.getQuantityByPackage()) + " " + productPackaging.getDisplayName();
            mInvNumPad.setPackagingLabelText(text);
            if (!isBlindReception()) {
                mPackagingLabel.setVisibility(View.VISIBLE);
            }
        } else {
            mPackagingLabel.setVisibility(View.GONE);
        }
    }

    private void updateSourcePackageButton() {
        mSourceButton.setManualSearchListenerPackage(
                result -> {
                    applySourcePackage(result);
                    Events.eventPickingTransfer("manual_src_pack");
                },
                isAllowCreatePackage() ? ((value) -> buildCreatePackageDialog(value, true)) : null
        );

        // When no source package has been chosen yet, the current operation's or package level's
        // package is adopted.
        if (mSourcePackage != null) {
            mSourceButton.setTitlePackage(mSourcePackage.getDisplayName(), srcPackageWasConfirmed);
        } else {
            mSourceButton.resetPackage();

            if (mPackOperation != null) {
                if (mPackOperation.getSourcePackage() != null) {
                    mSourcePackage = new StockQuantPackage(mPackOperation.getSourcePackage());
                    mSourceButton.setTitlePackage(mSourcePackage.getDisplayName());
                }
            } else if (mPackageLevel != null) {
                mSourcePackage = new StockQuantPackage(mPackageLevel.getPackage());
                mSourceButton.setTitlePackage(mSourcePackage.getDisplayName(), srcPackageWasConfirmed);
            }
        }

        // With no operation or package level, or an unconfirmed package, the package field stays
        // editable; a package level locks it; otherwise it stays editable only until a source
        // location is set.
        if (mPackOperation == null && mPackageLevel == null) {
            mSourceButton.setEnabledPackage(true);
        } else if (!srcPackageWasConfirmed) {
            mSourceButton.setEnabledPackage(true);
        } else if (mPackageLevel != null) {
            mSourceButton.setEnabledPackage(false);
        } else {
            mSourceButton.setEnabledPackage(mSourceLocation == null);
        }

        // Set package section visibility
        if (mSourcePackage != null || (mPackOperation != null && mPackOperation.getSourcePackage() != null)
                || mPackageLevel != null) {
            mSourceButton.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            mSourceButton.setVisibilityPackage(mSourceButton.isEnabledPackage() && isPackageEnable());
        }
    }

    private void updateDestinationPackageButton() {
        if (mDestinationPackage != null) {
            // With a destination package set, both taps open the clear/delete dialog instead of a
            // search.
            mDestinationButton.setManualClickListenerPackage(v -> showEditDestPackageDialog());
            mDestinationButton.setSoftListenerPackage(v -> showEditDestPackageDialog());
            mDestinationButton.setTitlePackage(mDestinationPackage.getDisplayName());
        } else {
            mDestinationButton.setManualSearchListenerPackage(
                    result -> {
                        applyDestinationPackage(result);
                        Events.eventPickingTransfer("manual_dest_pack");
                    },
                    isAllowCreatePackage() ? ((value) -> buildCreatePackageDialog(value, false)) : null
            );
            mDestinationButton.setSoftListenerPackage(this);
            mDestinationButton.resetPackage();
        }

        if (isOutZoneAndShowNextProductOnForDropp()) {
            mDestinationButton.setEnabledPackageOnly(mPackOperation != null &&
                    mSourceLocation != null && mProductData != null);
        } else {
            // A destination package can only be entered after the source location is confirmed and
            // there is an operation, or a new item with a product.
            mDestinationButton.setEnabledPackage(
                    (mPackOperation != null ||
                            isAddNewItem &&
                                    mProductData != null) && mSourceLocation != null && srcLocationWasConfirmed);
        }

        if (mDestinationPackage != null || (mPackOperation != null && mPackOperation.getDestinationPackage() != null)) {
            mDestinationButton.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            // In this mode visibility follows the package setting alone, and the method returns
            // early.
            if (isOutZoneAndShowNextProductOnForDropp()) {
                mDestinationButton.setVisibilityPackage(isPackageEnable());
                return;
            }
            mDestinationButton.setVisibilityPackage(mDestinationButton.isEnabledPackage() && isPackageEnable());
        }
    }

    private void showEditDestPackageDialog() {
        if (mDestinationPackage != null) {
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(getString(R.string.manage_package, mDestinationPackage.getName()))
                    .setMessage(R.string.manage_package_message)
                    .setOkAction(R.string.title_clear, () -> {
                        // Clear only drops the local choice; Delete also removes the package
                        // record on the server and clears it only after the call succeeds.
                        mDestinationPackage = null;
                        refreshUI();
                    })
                    .setNegativeAction(R.string.delete, () -> {
                        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
                        deletePackage(
                                mDestinationPackage.getId(),
                                () -> {
                                    DialogUtil.hideDialog(dialog);
                                    mDestinationPackage = null;
                                    refreshUI();
                                },
                                () -> DialogUtil.hideDialog(dialog)
                        );
                    })
                    .setNeutralAction(R.string.cancel, () -> {
                        // do nothing
                    })
                    .show();
        }
    }

    /**
     * Removes the stock.quant.package record; both failure callbacks run onFailure, so the
     * caller's dialog is closed either way.
     */
    private void deletePackage(ErpId id, Runnable onSuccess, Runnable onFailure) {
        ErpService
                .getInstance()
                .getDataService()
                .unlinkModel(
                        mDestinationPackage.getId(),
                        "stock.quant.package",
                        new JsonResponseHandler<ErpBooleanResponse>() {
                            @Override
                            public void onSuccess(ErpBooleanResponse response) {
                                onSuccess.run();
                            }

                            @Override
                            public void onFailure(Throwable t, String errMsg) {
                                onFailure.run();
                            }

                            @Override
                            public void onFail(ErpBaseResponse response) {
                                onFailure.run();
                            }
                        }
                );
    }

    private void refreshCustomerButton() {
        mProductButton.resetOwner();

        if (mPackOperation != null && mPackOperation.getOwner() != null) {
            mProductButton.setTitleOwner(mPackOperation.getOwner().getValue());
        } else if (mProductData == null) {
            mProductButton.setEnabledOwner(false);
        } else {
            mProductButton.setEnabledOwner(true);
        }

        // A selected customer replaces any owner title taken from the operation, since it is set
        // afterwards.
        if (mCustomer != null) {
            mProductButton.setTitleOwner(mCustomer.getDisplayName());
        }

        if (mCustomer == null && (mPackOperation == null || mPackOperation.getOwner() == null)) {
            // no owner selected = fall back to the owner setting
            mProductButton.setVisibilityOwner(mSettings.isOwnerEnable(mActivity));
        } else {
            mProductButton.setVisibilityOwner(ErpPreference.isTrackingOwner(mActivity));
        }
    }

    private void refreshSourceLocationButton() {
        // Suggested source comes from the operation, or else from the package level's source.
        ErpRecord actualStockMoveSource = null;
        if (mPackOperation != null) {
            actualStockMoveSource = new ErpRecord(mPackOperation.getLocation());
        } else if (mPackageLevel != null && mPackageLevel.getSource() != null) {
            actualStockMoveSource = new ErpRecord(mPackageLevel.getSource());
        }

        mSourceButton.setDomainSupplier(this::getDomainForSourceLocation);
        if (mSourceLocation != null) {
            mSourceButton.setTitle(mSourceLocation.getDisplayName(), srcLocationWasConfirmed);
            // Source set but package not confirmed: the button stays enabled for package input
            // only.
            if (!srcPackageWasConfirmed) {
                mSourceButton.setEnabled(true);
                mSourceButton.setEnabledPackageOnly(true);
            } else {
                mSourceButton.setEnabled(!srcLocationWasConfirmed);
            }
        } else {
            mSourceButton.reset();

            if (actualStockMoveSource != null) {
                // When source confirmation is required, the suggestion is shown as unconfirmed and
                // not stored, so the user still has to scan it; otherwise it is adopted and the
                // button locked.
                if (mSettings.isConfirmSourceLocation()) {
                    mSourceButton.setTitle(actualStockMoveSource.getDisplayName(), false);
                } else {
                    mSourceLocation = actualStockMoveSource;
                    mSourceButton.setTitle(mSourceLocation.getDisplayName());
                    mSourceButton.setEnabled(false);
                }
            } else {
                mSourceButton.setEnabled(false);
            }
        }
    }
}
