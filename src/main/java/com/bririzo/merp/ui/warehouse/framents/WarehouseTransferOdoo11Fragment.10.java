package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.ScrapFunctionality;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment
        implements NumPadComponent.CountChangedCallback {

    // Pack Operations initial data
    private ArrayList<ErpId> mPackOperationIds;
    /**
     * Set only by the date picker. It stays null until a date is chosen.
     */
    private Date bestExpirationDate;

    private ErpRecord mProductData;
    private StockPackageLevel mPackageLevel;
    private PackOperation mPackOperation;
    private Customer mCustomer;
    private Warehouse mWarehouse;
    private StockQuantPackage mSourcePackage;
    private ErpIdPair erpLotPair;

    private ErpRecord mSourceLocation;
    private WHTransferSettings mSettings;

    private StockPicking mPicking;
    /**
     * Serial-number lines collected so far. Entries marked confirm_lot are the ones used for
     * scrapping.
     */
    private ArrayList<PackOperation> mCollectedSerialNumber = new ArrayList<>();
    private InventoryNumPadComponent mInvNumPad;

    private Button mConfirmButton;
    private boolean isAddNewItem;
    private boolean needPutInPack = false;

    private boolean mTodoMode;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each visibility rule is applied item by item. Later checks such as isAddNewItem run
        // after the general rule, so they override it and hide the item.
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.menu_wh_create_change_lot)
                menuItem.setVisible(false);

            if (menuItem.getItemId() == R.id.menu_receive_line) {
                if(ErpPreference.getIsVentorBaseModuleInstalled(mActivity)){
                    // With the base module installed, receiving a whole line also depends on the
                    // apply-all-quantity setting.
                    menuItem.setVisible(
                            isAllowApplyingAllQtyOfProduct() && (mTodoMode || mProductData != null) && (
                                    !isProductTracking() ||
                                            isApplyDefaultLots() ||
                                            (
                                                    isLotTracking() && erpLotPair != null &&
                                                            isApplyDefaultLots()
                                            )));
                }
                else{
                    menuItem.setVisible((mTodoMode || mProductData != null) && (!isProductTracking() ||
                            isApplyDefaultLots() || (isLotTracking() && erpLotPair != null &&
                            isApplyDefaultLots())));
                }
                if (isAddNewItem)
                    menuItem.setVisible(false);
            }


            if (menuItem.getItemId() == R.id.menu_utires_attachment)
                menuItem.setVisible(false);

            if (menuItem.getItemId() == R.id.menu_scrap)
                menuItem.setVisible(!isAddNewItem);



            if (menuItem.getItemId() == R.id.menu_action_skip) {
                menuItem.setVisible(mTodoMode || mPackageLevel != null);
                if (isAddNewItem)
                    menuItem.setVisible(false);
            }
            if (menuItem.getItemId() == R.id.menu_utires_previous_document)
                menuItem.setVisible(false);

            // The unit of measure item is left untouched for the KENCOVE custom behavior.
            if (menuItem.getItemId() == R.id.menu_unit_of_measure
                    && !ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE))
                menuItem.setVisible(mProductData != null && !isAddNewItem);
            if (menuItem.getItemId() == R.id.menu_put_in_pack) {
                menuItem.setVisible(mPackageLevel == null && ErpPreference.isTrackingPackage(getActivity()));
                // The toolbar placement of put-in-pack follows the transfer settings. Visibility
                // requires package tracking and no package level.
                if (mSettings.isShowPutInPackInToolbar())
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                else
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (menuItem.getItemId() == R.id.menu_packages)
                menuItem.setVisible(false);
            // The same item means "change destination" in input and internal zones and "change
            // source" elsewhere. It is visible only once a product is scanned.
            if (menuItem.getItemId() == R.id.menu_putaway) {
                if (isInputZone()) {
                    menuItem.setTitle(R.string.change_destination);
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else if (isInternalZone()) {
                    menuItem.setIcon(R.drawable.ic_directions_white);
                    menuItem.setTitle(R.string.change_destination);
                } else
                    menuItem.setTitle(R.string.change_source);
                menuItem.setVisible(mProductData != null);
            }
            if (menuItem.getItemId() == R.id.menu_info) {
                if (isInputZone())
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setVisible(mProductData != null || (mPackOperation != null && mPackOperation.getProduct() != null));
            }
            if (menuItem.getItemId() == R.id.menu_moves_history)
                menuItem.setVisible(mProductData != null);
            if (menuItem.getItemId() == R.id.menu_set_date) {
                if (mProductData != null && isLotTracking()) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(false);
                }
            }
            if (menuItem.getItemId() == R.id.menu_keyboard) {
                if (isOutputZone() && ErpPreference.isKeyboardSetting(mActivity)) {
                    menuItem.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                    menuItem.setVisible(true);
                } else if (ErpPreference.isKeyboardSetting(mActivity)) {
                    menuItem.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                    menuItem.setVisible(true);
                }
            }
            if (menuItem.getItemId() == R.id.warehouse_settings_menu)
                menuItem.setVisible(false);

            if (menuItem.getItemId() == R.id.menu_mark_as_received)
                menuItem.setVisible(false);

            // Notes and colli details are offered only for the ONLEVEL custom behavior, and only
            // once a picking is loaded.
            if (menuItem.getItemId() == R.id.menu_note)
                menuItem.setVisible(mPicking != null && ErpService.getInstance().isCustomBehavior(CustomBehavior.ONLEVEL));

            if (menuItem.getItemId() == R.id.menu_colli_details)
                menuItem.setVisible(mPicking != null && ErpService.getInstance().isCustomBehavior(CustomBehavior.ONLEVEL));

        }
    }

    private boolean isAllowApplyingAllQtyOfProduct() {
        return ErpPreference.isAllowApplyingAllQtyOfProductSetting(mActivity);
    }

    private boolean isGroupStockUser() {
        return WarehouseService.shared().isGroupStockUser(mActivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_skip:
                Events.eventPickingTransfer("skip");
                skipTransfer();
                break;
            case R.id.menu_info:
                Events.eventPickingTransfer("product_info");
                openProductInfo();
                break;
            case R.id.menu_putaway:
                Events.eventPickingTransfer("putaway");
                searchAvailableFromQuants();
                break;
            case R.id.menu_scrap:
                Events.eventPickingTransfer("scrap");
                // For serial-tracked products, exactly one serial number must be confirmed before
                // scrapping. With zero or several, getLotFoScrap would call back zero or several
                // times.
                if (isSerialTracking()) {
                    int countSNExist = 0;
                    for (PackOperation item1 : mCollectedSerialNumber){
                        if (item1.getBooleanValue("confirm_lot"))
                            countSNExist++;
                    }
                    if (countSNExist != 1) {
                        showWrongScan(R.string.scrap_error_for_sn);
                        break;
                    }
                }
                createScrapOrder();
                break;
            case R.id.menu_set_date:
                Events.eventPickingTransfer("set_date");
                showSetDateDialog(this::updateDateForLot);
                break;
            case R.id.menu_put_in_pack:
                Events.eventPickingTransfer("put_in_pack");
                putInPack();
                break;
            case R.id.menu_keyboard:
                // The menu is invalidated so the keyboard icon reflects the new numpad visibility.
                mInvNumPad.openHideKeyboard();
                mActivity.invalidateOptionsMenu();
                Events.eventPickingTransfer(Events.getKeyboardEvent(mInvNumPad.isVisibility()));
                break;
            case R.id.menu_receive_line:
                Events.eventPickingTransfer("receive_line");
                receiveLine();
                break;
            case R.id.menu_attach_photo:
                Events.eventPickingTransfer("attach_images");
                attachImageDialog();
                break;
            case R.id.menu_view_attach:
                Events.eventPickingTransfer("view_attach");
                viewAttachDialog();
                break;
            case R.id.menu_moves_history:
                Events.eventPickingTransfer("history");
                openProductHistory();
                break;
            case R.id.menu_unit_of_measure:
                Events.eventPickingTransfer("uom_top");
                loadUnitsOfMeasure();
                break;
            case R.id.menu_mark_as_received:
                markAsReceived();
                break;
            case R.id.menu_note:
                showSetNoteDialog(s -> mPicking.put("note", s));
                break;
            case R.id.menu_colli_details:
                openColliDetails();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Any item handled above reports true, so the superclass never also handles it.
        return true;
    }

    private void viewAttachDialog() {
        ViewAttachDialogFragment viewAttachDialogFragment = ViewAttachDialogFragment.newInstance(mPicking.getId());
        viewAttachDialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    private void markAsReceived() {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);
        WarehouseService.shared().markAsReceived(mPicking.getId(), progressDialog, () -> {
            reLoadPicking(this::refreshUI);
            showConfirmSnackbar(R.string.message_state_changed);
        });
    }

    /**
     * Hands the consumer the lot to scrap. Untracked products get null, and a scanned lot wins.
     * Otherwise the consumer runs once for each collected operation that has a lot and is marked
     * confirm_lot. If collected operations exist but none qualifies, the consumer never runs and
     * no scrap starts. With serial tracking, the scrap menu handler has already required exactly
     * one confirmed entry.
     */
    private void getLotFoScrap(Consumer<ErpIdPair> consumer) {
        if(!isProductTracking())
            consumer.accept(null);
        else if (erpLotPair != null) {
            consumer.accept(erpLotPair);
        } else {
            if (!ValueHelper.isEmpty(mCollectedSerialNumber))
            {
                for (PackOperation item : mCollectedSerialNumber) {
                    if (item.getLot() != null && item.getBooleanValue("confirm_lot"))
                        consumer.accept(item.getLot());
                }
            }
            else {
                consumer.accept(null);
            }
        }
    }

    private void createScrapOrder() {
        if (mPackOperation == null) {
            showConfirmSnackbar(R.string.select_product);
            return;
        }
        // Lot-tracked products need a scanned lot first. Serial numbers are resolved later from
        // the collected list.
        if (isLotTracking() && erpLotPair == null) {
            showWrongScan(R.string.yellow_field_warning);
            return;
        }

        // A chosen source location takes precedence. The operation's own location is the fallback,
        // and without either the scrap is refused.
        ErpRecord sourceLocation = mSourceLocation;
        if (sourceLocation == null && mPackOperation.getLocation() != null)
            sourceLocation = new ErpRecord(mPackOperation.getLocation());
        if (sourceLocation == null) {
            showConfirmSnackbar(R.string.select_location);
            return;
        }
        final ErpRecord sourceLoc = sourceLocation;
        getLotFoScrap(pair -> {
            // The product record may not be loaded yet, for example when the line came from a pack
            // operation without a scan. In that case it is fetched before the scrap runs.
            if (mProductData == null) {
                loadProduct(mPackOperation.getProduct().getKey(),
                        productVariant -> runScrap(productVariant, sourceLoc, pair));
            } else {
                runScrap(new ProductVariant(mProductData), sourceLoc, pair);
            }
        });
    }

    private void runScrap(ProductVariant productVariant, ErpRecord sourceLoc, ErpIdPair pair) {
        // A scanned customer takes precedence over the owner stored on the pack operation. The
        // package is sent only when a source package was scanned.
        ErpIdPair owner = mCustomer != null ? new ErpIdPair(mCustomer) : mPackOperation.getOwner();
        ErpIdPair pack = mSourcePackage != null ? new ErpIdPair(mSourcePackage) : null;
        // A serial number identifies a single unit, so serial-tracked scraps always use quantity
        // 1.
        float qty = isSerialTracking() ? 1 : getCurrentQuantity();
        new ScrapFunctionality(getActivity(), productVariant, sourceLoc, qty,
                pair, owner, pack, () -> {
            // After the scrap, the whole list is reloaded if the initial operation ids are known.
            // Otherwise only the current operation is re-read and processed again.
            if (!ValueHelper.isEmpty(mPackOperationIds))
                loadPackOperation(mPackOperationIds);
            else {
                ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
                reloadPackOperation(mPackOperation.getId(), progressDialog,
                        operation -> processPackOperations(Collections.singletonList(mPackOperation), productVariant, progressDialog));
            }
        });
    }

    private void attachImageDialog() {
        AttachPhotoDialogFragment viewAttachDialogFragment = AttachPhotoDialogFragment.newInstance(mPicking.getId());
        viewAttachDialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    public void showSetDateDialog(Runnable onDateSet) {
        // When expiration dates are not used, the callback runs at once and bestExpirationDate
        // stays as it was, which may be null.
        if (!isUseExpirationDate()) {
            onDateSet.run();
            return;
        }
        final GregorianCalendar calendar = new GregorianCalendar();
        // The chosen day is stored as 23:59:59 so the expiration covers the whole selected day
        // rather than ending at midnight.
        final DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            bestExpirationDate = calendar.getTime();
            onDateSet.run();
        };
        DatePickerDialog dialog = new DatePickerDialog(mActivity, dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum date is the current moment, so past days cannot be picked.
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        dialog.show();
    }

    private void updateDateForLot() {
        // All three are needed: no request is sent without a lot, a loaded product and a picked
        // date.
        if (!ValueHelper.isEmpty(erpLotPair) && mProductData != null && bestExpirationDate != null) {
            ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
            ErpRecord values = new ErpRecord();
            values.put("life_date", ValueHelper.getConvertedDateTimeToString(bestExpirationDate));
            ErpService.getInstance().getDataService().updateModel(values, erpLotPair.getKey(), StockProductionLot.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse response) {
                    refreshUI();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    DialogUtil.hideDialog(dialog);
                }
            });
        }
    }

    private void showSetNoteDialog(Consumer<String> onCreatedNote) {
        // Notes are stored as HTML and converted to trimmed plain text for editing.
        String note = mPicking.getNote();
        if (!ValueHelper.isEmpty(note))
            note = Html.fromHtml(note).toString().trim();

        DialogUtil.showCreateNewItemDialog(mActivity, note)
                .setTitle(getString(R.string.add_note))
                .setEditTextHint(getString(R.string.contact_mime_note))
                .setOkAction(string -> updateStockNote(string, () -> onCreatedNote.accept(string)))
                .show();
    }

    /**
     * An unchanged note is not sent again. A null note is always sent.
     */
    private void updateStockNote(String note, Runnable updateDone) {
        if (note != null && mPicking.getNote() != null && mPicking.getNote().equals(note))
            return;

        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpRecord record = new ErpRecord();
        record.put("note", note);
        updatePackOperation(record, mPicking.getId(), dialog, updateDone);
    }




    /**
     * The scanned product takes precedence over the pack operation's product. If neither exists,
     * nothing opens.
     */
    private void openProductInfo() {
        ErpId productId = null;
        if (mProductData != null)
            productId = mProductData.getId();
        else if (mPackOperation != null)
            productId = mPackOperation.getProduct().getKey();

        if (productId != null) {
            Intent infoActivity = new Intent(getActivity(), InfoActivity.class);
            infoActivity.putExtra("InfoActivity.PRODUCT_ID_EXTRA", productId);
            startActivity(infoActivity);
        }
    }



    private void putInPack() {
        if (!checkCorrectData(true))
            return;
        // An item being added counts as 0. Otherwise the typed quantity is converted by the line's
        // unit of measure type before it is compared with the available quantity.
        float qty = isAddNewItem ? 0 : convertValue(mPackOperation.getUoM().getUoMType(), getCurrentQuantity());
        if (qty <= getAvailableQty()) {
            // The flag is set before the confirm button's click is triggered, so it is already
            // true while that click runs. If the quantity exceeds what is available, nothing
            // happens.
            needPutInPack = true;
            mConfirmButton.callOnClick();
        }
    }

    public void searchAvailableFromQuants() {
        if (mProductData == null) {
            showConfirmSnackbar(R.string.putaway_scan_product_first);
            return;
        }
        // Internal transfers need a source location before searching, because putaway there works
        // from a known source.
        if (isInternalZone() && mSourceLocation == null) {
            showConfirmSnackbar(R.string.toast_transfer_no_source);
            return;
        }
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_locations_search);
        loadQuants(mProductData.getId(), mPicking.getCompanyId().getKey(), quantList ->
        {
            // Only quants that carry a lot contribute ids. Duplicates are removed so each lot is
            // requested once.
            List<ErpId> lotIds = Stream.of(quantList).map(StockQuantity::getLot)
                    .withoutNulls().map(ErpIdPair::getKey).distinct().toList();
            loadLots(lotIds, lotList -> {
                        // Each lot's expiration date is copied onto every quant of that lot, so
                        // later location processing can see it without another request.
                        Stream.of(lotList).forEach(l ->
                        {
                            Stream.of(quantList).filter(q -> ValueHelper.eq(q.getLot(), l))
                                    .forEach(qq -> qq.setExpirationDate(l.getDateValue(StockProductionLot.getLifeExpirationDateField())));
                        });
                        // Putaway rules are fetched only on V13 servers. Older servers get an
                        // empty rule list.
                        if (ErpService.getInstance().isV13()) {
                            loadPutawayRules(quantList, progressDialog);
                        } else
                            processQuantsForLocation(quantList, new ArrayList<>(), progressDialog);
                    },
                    () -> DialogUtil.hideDialog(progressDialog));

        }, () -> {
            DialogUtil.hideDialog(progressDialog);
        });
    }

    private void loadQuants(ErpId productId, ErpId companyId, Consumer<List<StockQuantity>> callback, Runnable onFail) {
        // Quants are limited to this product and company, to locations under the warehouse view
        // location, and to the configured location types. All pages are loaded unsorted.
        Object[] domain = new Object[]{
                OEDomain.eq("product_id", productId),
                OEDomain.eq("company_id", companyId),
                OEDomain.childOf("location_id", mWarehouse.getErpIdPair("view_location_id").getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()};
        ErpService.getInstance().getDataService().loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()),
                null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockQuantity> quants = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockQuantity.converter());
                        callback.accept(quants);
                    }

                    // Both kinds of failure run the same fail callback, which closes the progress
                    // dialog.
                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        onFail.run();
                    }
                });
    }

    private void loadPutawayRules(final List<StockQuantity> quants, final ProgressDialog progressDialog) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        Object[] pDomain = new Object[]{
                OEDomain.eq("product_id", mProductData.getId()),
                OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey()),
                OEDomain.childOf("location_in_id", mWarehouse.getErpIdPair("view_location_id").getKey())};
        dataService.loadData("stock.putaway.rule",
                StockPutawayRule.fields(StockPutawayRule.FIELDS), null, pDomain,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockPutawayRule> rules = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockPutawayRule.converter());
                        processQuantsForLocation(quants, rules, progressDialog);
                    }

                    // The progress dialog closes when the request finishes, whether or not it
                    // succeeded.
                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                });
    }

    private void loadLots(List<ErpId> lotIds, Consumer<List<StockProductionLot>> callback, Runnable onDone) {
        ErpService.getInstance().getDataService().loadModelData(StockProductionLot.getModel(), lotIds,
                StockProductionLot.fields(StockProductionLot.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // An empty or missing result is passed on as an empty list, so callers
                        // never receive null.
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            List<StockProductionLot> lots = ValueHelper.convertRecords(response.getResult(), StockProductionLot.converter());
                            callback.accept(lots);
                        } else {
                            callback.accept(Collections.emptyList());
                        }
                    }

                    // On failure the lot callback is skipped entirely, and only onDone runs to
                    // close the dialog.
                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onDone.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        onDone.run();
                    }
                });
    }
}
