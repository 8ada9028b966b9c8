package com.bririzo.merp.ui.warehouse.framents;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.ColliDetailsActivity;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    private InternalTransferRepository repository = new InternalTransferRepositoryImp(getActivity());
    private StockPicking mPicking;
    private PackOperation mPackOperation;
    private ErpRecord mSourceLocation;
    private ErpRecord mDestinationLocation;
    private ErpRecord mProductData;
    private ProductVariant productVariant;
    private WHTransferSettings mSettings;


    private ErpIdPair erpLotPair;
    private StockProductionLot currentLot;
    private Customer mCustomer;
    private InventoryNumPadComponent mInvNumPad;
    private ScanButtonLocationView mDestinationButton;


    private boolean mTodoMode;
    private boolean toConfirmProduct = false;
    private boolean isLotConfirmed = false;
    private boolean isGS1Code;
    private Date bestBeforeDate;
    private Date bestExpirationDate;
    private Consumer<Integer> gs1EventHandler = eventCode -> {
        //do nothing, just skip it
    };


    private void processQuantsForLocation(List<StockQuantity> quants, List<StockPutawayRule> putaways, ProgressDialog loader) {
        // The loader is hidden on both paths before any snackbar or dialog is shown.
        if (quants.size() == 0 && putaways.isEmpty()) {
            DialogUtil.hideDialog(loader);
            showConfirmSnackbar(
                    getString(R.string.no_quants_product, mProductData.getName()));
        } else {
            // Optionally show only the last part of location names
            DialogUtil.hideDialog(loader);
            // Location names are shortened in place, before sorting and grouping, so both use the
            // shortened names.
            if (ErpPreference.showShortLocationName(mActivity)) {
                for (StockQuantity quant : quants) {
                    ErpIdPair location = quant.getLocation();
                    if (!ValueHelper.isEmpty(location)) {
                        quant.put("location_id", new ErpIdPair(location.getKey(),
                                ValueHelper.substringAfterLast(location.getValue(), '/')));
                    }
                }
                for (StockPutawayRule putaway : putaways) {
                    ErpIdPair location = putaway.getOutLocation();
                    if (!ValueHelper.isEmpty(location)) {
                        putaway.put("location_out_id", new ErpIdPair(location.getKey(),
                                ValueHelper.substringAfterLast(location.getValue(), '/')));
                    }
                }
            }
            // These two lists stay parallel: entry i of the display list describes quant i. Every
            // add, remove or move must touch both at the same index.
            List<StockQuantity> filteredQuantList = new ArrayList<>();
            List<String> quantsListToDisplay = new ArrayList<>();

            // Sorting by location name groups equal locations together and orders the list shown
            // to the user.
            List<StockQuantity> sortedList = Stream.of(quants).sortBy(quant -> {
                return quant.getLocation().getValue();
            }).toList();
            //exclude duplicates
            if (!sortedList.isEmpty()) {
                // The first quant is added up front. The loop below then skips it, because it
                // matches itself.
                collectQuantPutaway(sortedList, putaways, filteredQuantList, quantsListToDisplay, sortedList.get(0));
                for (StockQuantity quant : sortedList) {
                    // Two quants count as one line when location, owner and package match and they
                    // have the same lot, or neither is lot-tracked. Non-tracked quants are summed
                    // per group in collectQuantPutaway, so one line covers all of them.
                    if (!filteredQuantList.stream().anyMatch(it -> ValueHelper.eq(it.getLocation(),
                            quant.getLocation()) && ValueHelper.eq(quant.getOwner(), it.getOwner())
                            && ValueHelper.eq(quant.getPackage(), it.getPackage()) && (ValueHelper.eq(quant.getLot(), it.getLot())
                            || (!quant.isLotTracking() && !it.isLotTracking())))) {
                        collectQuantPutaway(sortedList, putaways, filteredQuantList, quantsListToDisplay, quant);
                    }
                }
            }

            //fill filteredQuantList with putaway locations values
            putaways.stream()
                    .map(StockPutawayRule::getOutLocation)
                    .sorted((o1, o2) -> o2.getValue().compareTo(o1.getValue()))// sort in reverse order
                    .forEach(putawayLocation -> {
                        List<IntPair<StockQuantity>> collected =
                                Stream.of(filteredQuantList)
                                        .indexed()
                                        .filter(pair -> ValueHelper.eq(putawayLocation, pair.getSecond().getLocation()))
                                        .toList();

                        if (collected.isEmpty()) {
                            // The placeholder carries only a location, so picking it applies that
                            // location without quantity data.
                            StockQuantity quantReserved = new StockQuantity();
                            quantReserved.put("location_id", putawayLocation);

                            String putawayMessage = getString(R.string.qty_putaway_rule, putawayLocation.getValue());
                            // Put putaways on top position
                            if (isInputZone() || isInternalZone()) {
                                filteredQuantList.add(0, quantReserved);
                                quantsListToDisplay.add(0, putawayMessage);
                            } else {
                                filteredQuantList.add(quantReserved);
                                quantsListToDisplay.add(putawayMessage);
                            }
                        } else if (isInputZone() || isInternalZone()) {
                            // Moves each matching quant and its display line to the top together,
                            // so a dialog index still picks the same quant.
                            for (IntPair<StockQuantity> pair : collected) {
                                int index = pair.getFirst();
                                String message = quantsListToDisplay.get(index);
                                quantsListToDisplay.remove(index);
                                quantsListToDisplay.add(0, message);
                                filteredQuantList.remove(pair.getSecond());
                                filteredQuantList.add(0, pair.getSecond());
                            }
                        }
                    });

            // Built from filteredQuantList after all reordering, so a dialog index maps to the
            // same location as the display line.
            List<ErpIdPair> quantsForChoose = (List) filteredQuantList.stream()
                    .map(StockQuantity::getLocation).collect(Collectors.toList());

            if (quantsListToDisplay.size() == 0) {
                showConfirmSnackbar(getString(R.string.all_quants_reserved, mProductData.getName()));
            } else {
                DialogUtil.showChooseRecordDialog(mActivity,
                        (ArrayList<String>) quantsListToDisplay, integer -> {
                    ErpIdPair currentQuant = quantsForChoose.get(integer);
                    // Input or internal zones pick a destination. Other zones pick a new source,
                    // and only when the settings allow changing the source.
                    if (isInputZone() || isInternalZone()) {
                        applyDestination(new ErpRecord(currentQuant));
                    } else if (mSettings.isChangeSourceLocation()) {
                        searchQuantsForLocation(new ErpRecord(currentQuant),
                                R.string.snack_there_are_not_enough_items_of_product);
                    } else {
                        showConfirmSnackbar(R.string.you_cannot_change_src_location);
                    }
                }).setTitle(getString(
                        (isInputZone() || isInternalZone()) ? R.string.locations_product_placed : R.string.label_on_hand))
                        .show();
            }
        }
    }

    private void processQuantsForLocation3(List<StockQuantity> quants) {
        if (quants.size() == 0) {
            showConfirmSnackbar(
                    getString(R.string.no_quants_product, mProductData.getName()));
        } else {
            List<StockQuantity> filteredQuantList = new ArrayList<>();
            List<String> quantsListToDisplay = new ArrayList<>();

            collectQuant(quants, filteredQuantList, quantsListToDisplay, quants.get(0));
            for (StockQuantity quant : quants) {
                // Compares locations with equals directly, so every quant here needs a non-null
                // location. Later quants with no positive quantity are skipped, but the first
                // quant is always listed.
                if (!filteredQuantList.stream().anyMatch(it -> it.getLocation().equals(quant.getLocation()) && compare(quant.getOwner(), it.getOwner()))) {
                    if (quant.getQuantity() > 0) {
                        collectQuant(quants, filteredQuantList, quantsListToDisplay, quant);
                    }
                }
            }

            if (quantsListToDisplay.size() == 0) {
                showConfirmSnackbar(getString(R.string.all_quants_reserved, mProductData.getName()));
            } else {
                DialogUtil.showChooseRecordDialog(mActivity,
                        (ArrayList<String>) quantsListToDisplay, integer -> {
                    if (isInputZone()) {
                        // With destination confirmation on, the choice only updates the button
                        // title and does not apply the destination.
                        if (isConfirmDestinationLocation()) {
                            mDestinationButton.setTitle(filteredQuantList.get(integer)
                                    .getLocation().getValue(), false);
                        } else {
                            applyDestination(new ErpRecord(filteredQuantList.get(integer)
                                    .getLocation()));
                        }

                    }
                }).setTitle(getString(
                        isInputZone() ? R.string.locations_product_placed : R.string.label_on_hand))
                        .show();
            }
        }
    }

    private void collectQuantPutaway(List<StockQuantity> quants, List<StockPutawayRule> putaways, List<StockQuantity> filteredQuantList, List<String> quantsListToDisplay, StockQuantity quant) {
        // For a lot-tracked quant, only that quant counts. On v14 and higher the reserved amount
        // is quantity minus available, so quantity 10 with 4 available shows 6 reserved.
        // Non-tracked quants use the reserved sum of the whole location, owner and package group.
        float reservedQty = quant.isLotTracking()
                ? ErpService.getInstance().isV14AndHigher() ? quant.getQuantity() - quant.getAvailableQty() : quant.getReservedQuantity()
                : calculateAllReservationQty(quants, quant.getLocation(), quant.getOwner(), quant.getPackage());
        float allQty = quant.isLotTracking()
                ? quant.getQuantity()
                : calculateAllQty(quants, quant.getLocation(), quant.getOwner(), quant.getPackage());
        quant.setAllQuantForLocation(allQty);

        ValueHelper.RecordBuilder quantInformation = new ValueHelper.RecordBuilder(mActivity);
        // The putaway wording is used only when a putaway rule sends stock to this quant's
        // location. With no rules, the plain reserved wording is used.
        quantInformation.append(
                ValueHelper.isEmpty(putaways)
                        ? R.string.qty_all_reserved_in_location
                        : putaways.stream().anyMatch(it -> ValueHelper.eq(it.getOutLocation(), quant.getLocation()))
                        ? R.string.qty_all_in_location_putaway : R.string.qty_all_reserved_in_location,
                quant.getLocation().getValue(),
                String.valueOf(reservedQty),
                String.valueOf(allQty));

        if (quant.isLotTracking() && !ValueHelper.isEmpty(quant.getLot()) && !ValueHelper.isEmpty(quant.getLot().getValue())) {
            quantInformation.append(R.string.format_lot_number, quant.getLot().getValue());
        }

        if (ErpService.getInstance().isV13AndHigher() && quant.getExpirationDate() != null) {
            quantInformation.append(
                    ErpService.getInstance().isV14AndHigher() ? R.string.expiration_date_format : R.string.best_before_format_3,
                    ValueHelper.applyDateTimeTranslation(mActivity, quant.getExpirationDate(), ErpFieldType.DATE_TIME));
        }

        if (!ValueHelper.isEmpty(quant.getPackage()) && !ValueHelper.isEmpty(quant.getPackage().getValue())) {
            quantInformation.setPackage(quant.getPackage());
        }
        if (!ValueHelper.isEmpty(quant.getOwner()) && !ValueHelper.isEmpty(quant.getOwner().getValue())) {
            quantInformation.setOwner(quant.getOwner());
        }

        quantsListToDisplay.add(quantInformation.format());
        filteredQuantList.add(quant);
    }

    private void collectQuant(List<StockQuantity> quants, List<StockQuantity> filteredQuantList, List<String> quantsListToDisplay, StockQuantity quant) {
        float allQty = calculateAllQty(quants, quant.getLocation(), quant.getOwner(), quant.getPackage());
        float reservedQty = calculateAllReservationQty(quants, quant.getLocation(), quant.getOwner(), quant.getPackage());
        quant.setAllQuantForLocation(allQty);
        ErpIdPair location = (quant.getLocation());
        quantsListToDisplay.add(
                new ValueHelper.RecordBuilder(mActivity).setAny(location)
                        .setOwner(quant.getOwner())
                        .setPackage(quant.getPackage())
                        .append(R.string.qty_in_location,
                                ValueHelper.floatToString(allQty), ValueHelper.floatToString(reservedQty))
                        .setAny(null)
                        .format());
        filteredQuantList.add(quant);
    }

    /**
     * Sums quantity over all quants that share the location, owner and package. Returns 0 when
     * none match.
     */
    private float calculateAllQty(List<StockQuantity> quants, ErpIdPair location, ErpIdPair owner, ErpIdPair pkg) {
        float qty = 0f;
        for (StockQuantity quant : quants) {
            if (ValueHelper.eq(quant.getLocation(), location) && ValueHelper.eq(quant.getOwner(), owner) && ValueHelper.eq(quant.getPackage(), pkg)) {
                qty += quant.getQuantity();
            }
        }
        return qty;
    }

    /**
     * Same grouping as calculateAllQty, summing reserved quantity instead.
     */
    private float calculateAllReservationQty(List<StockQuantity> quants, ErpIdPair location, ErpIdPair owner, ErpIdPair pkg) {
        float qty = 0f;
        for (StockQuantity quant : quants) {
            if (ValueHelper.eq(quant.getLocation(), location) && ValueHelper.eq(quant.getOwner(), owner) && ValueHelper.eq(quant.getPackage(), pkg)) {
                qty += quant.getReservedQuantity();
            }
        }
        return qty;
    }

    /**
     * Null-safe equality. Two nulls are equal, and null against a value is not.
     */
    private boolean compare(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        } else if (o1 != null) {
            return o1.equals(o2);
        }
        return false;
    }

    private void openColliDetails() {
        if (mPicking != null) {
            Intent intent = ColliDetailsActivity.newInstance(mActivity, mPicking);
            // The result comes back to the activity under request code 24.
            mActivity.startActivityForResult(intent, 24);
        }
    }

    private void openProductHistory() {
        if (mProductData != null) {
            ProductHistoryFragment<StockMove> fragment = ProductHistoryFragment.newInstance(mProductData);
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            showConfirmSnackbar(R.string.toast_transfer_no_product);
        }
    }

    private void receiveLine() {
        if (mPackOperation == null) {
            showConfirmSnackbar(R.string.no_target_operation);
            return;
        }
        loadProduct(mPackOperation.getProduct().getKey(), product -> {
            mProductData = product;
            setProductIcon();
            mInvNumPad.setQty(String.valueOf(mPackOperation.getProductUomQTY()));
            mSourceLocation = new ErpRecord(mPackOperation.getLocation());
            // Keeps a destination that is already set, and falls back to the operation's
            // destination only when none is set.
            if (mDestinationLocation == null) {
                mDestinationLocation = new ErpRecord(mPackOperation.getDestination());
            }
            // Serial-tracked products take the available quantity and receive every serial. Others
            // may first ask for dates, then check lot generation.
            if (isSerialTracking()) {
                mInvNumPad.setQty(String.valueOf(getAvailableQty()));
                receiveAllTrackingSerialProduct();
            } else {
                if (isUseExpirationDate()) {
                    showSetDateDialog(this::checkGenerateLot);
                } else {
                    checkGenerateLot();
                }
            }
        });
    }

    private void autoFillProduct(ProgressDialog dialog) {
        if (mTodoMode && mPackOperation != null) {
            loadProduct(mPackOperation.getProduct().getKey(), product -> {
                mProductData = product;
                productVariant = product;
                setProductIcon();
                if (ErpService.getInstance().isV11()) {
                    setSerialList();
                }
                // The quantity is pre-filled only when autocomplete is on, the scan was not GS1
                // and the product is not serial-tracked.
                if (mSettings.isAutocompleteQty() && !isGS1Code && !mPackOperation.isSerialTracking()) {
                    setInitialNumPadValue(getReservedQty());
                } else {
                    refreshUI();
                }
            }, dialog);
            return;
        }
        showConfirmSnackbar(R.string.no_target_operation);
        refreshUI();
    }

    private void loadLot(Runnable runnable) {
        // The lot is loaded only when one is set and the operation is lot-tracked. If loading
        // fails, the continuation is never run.
        if (mPackOperation.getLot() != null && mPackOperation.isLotTracking()) {
            repository.loadLot(mPackOperation.getLot().getKey(),
                    stockProductionLot -> {
                        this.currentLot = stockProductionLot;
                        erpLotPair = new ErpIdPair(stockProductionLot);
                        runnable.run();
                    }, () -> {
                    }, () -> {
                    });
        } else {
            runnable.run();
        }
    }

    private void incrementCount() {
        // GS1 scans set the quantity themselves, so a plain increment is ignored for them.
        if (!isGS1Code) {
            incrementCount(1);
        }
    }

    private void setInitialNumPadValue(float qty) {
        if (!isGS1Code) {
            mInvNumPad.setInitialValue(qty);
        }
    }

    private void incrementCountWithConfirm() {
        // When the product still needs confirming under autocomplete or GS1, the scan only
        // refreshes and does not count. The flag is cleared either way.
        if ((mSettings.isAutocompleteQty() || isGS1Code) && toConfirmProduct) {
            refreshUI();
        } else {
            incrementCount();
        }
        toConfirmProduct = false;
    }

    private void incrementCount(int step) {
        setInitialNumPadValue(getCurrentQuantity() + step);
        mInvNumPad.setClearEnabled();
        refreshUI();
    }

    private void incrementQty(int qty) {
        // Unlike incrementCount, this changes the value even for GS1 scans.
        mInvNumPad.setInitialValue(getCurrentQuantity() + qty);
        mInvNumPad.setClearEnabled();
        refreshUI();
    }


    private void generateLotName(Runnable runnable) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        HashSet<String> values = new HashSet<>();
        values.add("name");
        // The lot name is taken from the server's default value for the lot model, in the context
        // of the current picking.
        dataService.getDefaultValues(StockProductionLot.getModel(), values,
                null, mPicking, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        String name = (String) response.result.get("name");
                        generateLot(name, runnable);
                    }
                });
    }

    public String formatDate(Date date) {
        return ValueHelper.formatDate(date, false);
    }


    private void generateLot(String name, Runnable runnable) {
        // The flag stays set while the lot is being created. It is cleared on success, on an empty
        // result and on failure.
        isSearchThreadBusy = true;
        ErpDataService dataService = ErpService.getInstance().getDataService();

        StockProductionLot lot = new StockProductionLot(new ErpRecord());
        lot.put("name", name);
        // The pack operation's product takes priority over the loaded product data.
        if (mPackOperation != null) {
            lot.put("product_id", mPackOperation.getProduct().getKey());
        } else if (mProductData != null) {
            lot.put("product_id", mProductData.getId());
        }
        if (bestBeforeDate != null) {
            lot.put("use_date",
                    ValueHelper.getConvertedDateTimeToString(bestBeforeDate));
        }
        if (bestExpirationDate != null) {
            // The expiration field name depends on the server version: expiration_date on v14,
            // life_date otherwise.
            if (ErpService.getInstance().isV14()) {
                lot.put("expiration_date",
                        ValueHelper.getConvertedDateTimeToString(bestExpirationDate));
            } else {
                lot.put("life_date",
                        ValueHelper.getConvertedDateTimeToString(bestExpirationDate));
            }
            if (mProductData != null) {
                Map<String, String> fields = new HashMap<>();
                //Fields Of Dates
                fields.put("removal_date", "removal_time");
                fields.put("alert_date", "alert_time");
                // use_date is derived only when no best-before date was entered, so an entered
                // date is never overwritten.
                if (bestBeforeDate == null) {
                    fields.put("use_date", "use_time");
                }
                ProductVariant productData = new ProductVariant(mProductData);
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    // A field whose time is 0 is left unset on the lot.
                    if (productData.getIntValue(field.getValue()) != 0) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(bestExpirationDate);
                        // The derived date is the expiration date, minus the product's expiration
                        // or life time, plus this field's time. With expiration on day 30, a life
                        // time of 10 and an alert time of 7, the alert date is day 27.
                        calendar.add(Calendar.DAY_OF_MONTH,
                                -productData.getIntValue(ErpService.getInstance().isV14() ?
                                        "expiration_time"
                                        : "life_time"));
                        calendar.add(Calendar.DAY_OF_MONTH, productData.getIntValue(field.getValue()));
                        lot.put(field.getKey(),
                                ValueHelper.getConvertedDateTimeToString(calendar.getTime()));
                    }
                }
            }
        }

        lot.put("product_qty", getCurrentQuantity());
        // company_id is sent only on v13, and only when the picking has a company.
        if (ErpService.getInstance().isV13() && mPicking != null
                && mPicking.getCompanyId() != null) {
            lot.put("company_id", mPicking.getCompanyId().getKey());
        }
        Map<String, Object> context = null;
        if (mPicking != null) {
            context = new HashMap<>();
            // Passes the current picking as context for lot creation.
            context.put("active_picking_id", mPicking.getId());
        }
        dataService.createModel(lot, StockProductionLot.getModel(), context,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        isSearchThreadBusy = false;
                        if (response.getResult() != null) {
                            // The new lot is paired with the name that was sent, not with a name
                            // read back from the server.
                            erpLotPair = new ErpIdPair(response.getResult(), name);
                            isLotConfirmed = true;
                            runnable.run();
                            // Runs after the caller's continuation. The default handler ignores
                            // the event.
                            gs1EventHandler.accept(2);
                        } else {
                            showConfirmSnackbar(R.string.lot_creating_error);
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        super.onFail(errorResponse);
                        isSearchThreadBusy = false;
                    }
                });
    }

    public void applyCustomer(ErpRecord customerRecord) {
        mCustomer = new Customer(customerRecord);
        refreshUI();
    }

    @Override
    public void showConfirmSnackbar(String message) {
        super.showConfirmSnackbar(message);
    }

    @Override
    public void showConfirmSnackbar(int msgId) {
        super.showConfirmSnackbar(msgId);
    }

    @Override
    public void showWrongScan(int msgId) {
        showWrongScan(getString(msgId));
    }

    @Override
    public void showWrongScan(String msg) {
        wrongScan();
        showConfirmSnackbar(msg);
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        // With no numpad, the key event is reported as not handled.
        if (mInvNumPad != null) {
            return mInvNumPad.handleKeyDown(event);
        }
        return false;
    }
}
