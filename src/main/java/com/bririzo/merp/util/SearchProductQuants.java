/*
 * Finds where a pack operation's product is stocked and reports the result to the callback given
 * at construction, as parallel lists of locations and display lines. Construction starts the
 * search at once. It loads matching stock.quant records, may fill in lot expiration dates, loads
 * putaway rules when the server reports isV13, and then builds the lines in
 * processQuantsForLocation. A progress dialog shown at the start is hidden when the chain ends,
 * and if the quant or lot load fails it is hidden without the callback being called. The location
 * texts without putaway entries are also stored on the operation through setLocations.
 */
package com.bririzo.merp.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class SearchProductQuants {

    private final Context context;
    /**
     * Receives the location pairs and their display lines, matched index for index. It is called
     * once per completed search, from processQuantsForLocation.
     */
    private final BiConsumer<List<ErpIdPair>, List<String>> biConsumer;
    /**
     * Only its company key is read, and only to filter putaway rules; quants are filtered by the
     * operation's company instead.
     */
    private Warehouse warehouse;

    /**
     * Starts the search immediately, so context, callback and warehouse are assigned before
     * searchAvailableFromQuants runs. Results arrive later through the callback.
     */
    public SearchProductQuants(Context context, PackOperation operation, Warehouse warehouse,
                               BiConsumer<List<ErpIdPair>, List<String>> biConsumer) {
        this.context = context;
        this.biConsumer = biConsumer;
        this.warehouse = warehouse;
        searchAvailableFromQuants(operation);
    }

    /**
     * Loads all putaway rules for the operation's product and the warehouse company without
     * paging, then passes them with the quants to processQuantsForLocation. The dialog is hidden
     * in onFinish rather than in onSuccess, so closing it does not depend on the success branch.
     */
    private void loadPutawayRules(List<StockQuantity> records, PackOperation packOperation,
                                  ProgressDialog dialog) {
        ErpDataService dataService = ErpService.getInstance().getDataService();

        Object[] domain = {
                OEDomain.eq("product_id", packOperation.getProduct().getKey()),
                OEDomain.eq("company_id", warehouse.getCompanyId().getKey())
        };

        dataService.loadData("stock.putaway.rule", StockPutawayRule.fields(StockPutawayRule.FIELDS),
                null, domain, ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockPutawayRule> rules = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockPutawayRule.converter());
                        processQuantsForLocation(records, rules, packOperation);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Does nothing when there is no product. Otherwise it builds the quant domain from the
     * product, the company when one is set, and the configured location-type filter, then chains
     * the loads. Every failure callback in the chain hides the dialog.
     */
    public void searchAvailableFromQuants(PackOperation operation) {
        if (operation.getProduct() == null) {
            return;
        }
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_locations_search);
        List<Object> domain = new ArrayList<>();
        if (!ValueHelper.isEmpty(operation.getProduct())) {
            domain.add(OEDomain.eq("product_id", operation.getProduct().getKey()));
        }
        if (!ValueHelper.isEmpty(operation.getCompany())) {
            domain.add(OEDomain.eq("company_id", operation.getCompany().getKey()));
        }

        // The location-type condition from DefaultWarehouseConfig is always added, even when the
        // product or company conditions were left out.
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        loadQuants(domain, quants -> {
            // Final step, kept in one place so the direct path and the path after lot dates both
            // reach it the same way. Without isV13 no rules are loaded and an empty rule list is
            // passed, so the dialog is hidden here instead of in loadPutawayRules.
            Runnable runnable = () -> {
                if (ErpService.getInstance().isV13()) {
                    loadPutawayRules(quants, operation, dialog);
                } else {
                    processQuantsForLocation(quants, new ArrayList<>(), operation);
                    DialogUtil.hideDialog(dialog);
                }
            };

            // Expiration dates are requested only when FieldsProvider knows the lot model and that
            // model lists the life-expiration field; otherwise the lot request is skipped
            // entirely.
            if (FieldsProvider.getInstance().isContains(StockProductionLot.getModel()) &&
                    Stream.of(FieldsProvider.getInstance().getFields(StockProductionLot.getModel()))
                            .anyMatch(s -> s.equals(StockProductionLot.getLifeExpirationDateField()))) {
                // Collects each distinct lot id referenced by the quants, skipping quants that
                // have no lot.
                List<ErpId> ids = Stream.of(quants)
                        .map(StockQuantity::getLot)
                        .withoutNulls()
                        .map(ErpIdPair::getKey)
                        .distinct()
                        .toList();
                loadLotsExpirationDate(ids,
                        lots -> {
                            // Copies each returned lot's expiration date onto every quant whose
                            // lot equals it. Quants whose lot is missing from the response are
                            // left unchanged.
                            Stream.of(lots).forEach(lot ->
                                    Stream.of(quants)
                                            .filter(quantity -> ValueHelper.eq(quantity.getLot(), lot))
                                            .forEach(quantity -> {
                                                quantity.setExpirationDate(lot.getDateValue(StockProductionLot.getLifeExpirationDateField()));
                                            }));
                            runnable.run();
                        },
                        () -> DialogUtil.hideDialog(dialog)
                );
            } else {
                runnable.run();
            }
        }, () -> DialogUtil.hideDialog(dialog));
    }

    /**
     * Loads every matching stock.quant record unpaged and converts it. Both handler failure
     * callbacks route to onFailure, so the caller has a single error path.
     */
    private void loadQuants(List<Object> domain, Consumer<List<StockQuantity>> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().loadData("stock.quant",
                StockQuantity.fields(StockQuantity.getFields()),
                null, domain, ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockQuantity> quants = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockQuantity.converter());
                        onSuccess.accept(quants);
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
    }

    /**
     * Reads only the expiration field of the given lots. An empty result is passed on as an empty
     * list rather than treated as a failure, so the search continues without dates.
     */
    private void loadLotsExpirationDate(List<ErpId> ids,
                                        Consumer<List<StockProductionLot>> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().loadModelData(StockProductionLot.getModel(), ids,
                StockProductionLot.fields(new String[]{StockProductionLot.getLifeExpirationDateField()}),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            List<StockProductionLot> records = ValueHelper.convertRecords(response.getResult(),
                                    StockProductionLot.converter());
                            onSuccess.accept(records);
                        } else {
                            onSuccess.accept(Collections.emptyList());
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
    }

    /**
     * Builds the display lines. mainString and otherQuants stay parallel index for index, and the
     * locations given to the callback are read from otherQuants in their final order. With no
     * quants and no rules, the callback receives two empty lists at once.
     */
    private void processQuantsForLocation(List<StockQuantity> quants, List<StockPutawayRule> rules,
                                          PackOperation operation) {
        if (quants.size() == 0 && rules.isEmpty()) {
            biConsumer.accept(new ArrayList<>(), new ArrayList<>());
            return;
        }
        // With the short-name preference set, location names on quants and on rule out-locations
        // are replaced, keeping their keys, by the text after the last '/' as
        // ValueHelper.substringAfterLast returns it. This runs before sorting and before any text
        // is formatted.
        if (ErpPreference.showShortLocationName(context)) {
            for (StockQuantity quant : quants) {
                ErpIdPair location = quant.getLocation();
                if (!ValueHelper.isEmpty(location)) {
                    String value = ValueHelper.substringAfterLast(location.getValue(), '/');
                    quant.put("location_id", new ErpIdPair(location.getKey(), value));
                }
            }
            for (StockPutawayRule rule : rules) {
                ErpIdPair location = rule.getOutLocation();
                if (!ValueHelper.isEmpty(location)) {
                    String value = ValueHelper.substringAfterLast(location.getValue(), '/');
                    rule.put("location_out_id", new ErpIdPair(location.getKey(), value));
                }
            }
        }
        List<StockQuantity> otherQuants = new ArrayList<>();
        List<String> mainString = new ArrayList<>();
        List<String> otherStrings = new ArrayList<>();

        // Orders the quant lines alphabetically by location name.
        List<StockQuantity> sortedQuants = Stream.of(quants)
                .sortBy(quantity -> quantity.getLocation().getValue())
                .toList();

        if (!sortedQuants.isEmpty()) {
            // The first sorted quant is collected unconditionally. The loop below meets it again
            // and skips it, because it is already in otherQuants.
            collectQuant(sortedQuants, rules, otherQuants, mainString, otherStrings,
                    sortedQuants.get(0));

            for (StockQuantity quant : sortedQuants) {
                // Skip quants already represented by a collected quant
                boolean contains = false;
                // A quant counts as represented when a collected quant shares its location, owner
                // and package and either has the same lot or neither is lot-tracked. Untracked
                // stock therefore yields one line per location, owner and package, while tracked
                // stock yields one line per lot.
                for (StockQuantity other : otherQuants) {
                    contains = ValueHelper.eq(other.getLocation(), quant.getLocation()) &&
                            ValueHelper.eq(quant.getOwner(), other.getOwner()) &&
                            ValueHelper.eq(quant.getPackage(), other.getPackage()) &&
                            (ValueHelper.eq(quant.getLot(), other.getLot()) ||
                                    (!quant.isLotTracking() && !other.isLotTracking()));

                    if (contains) {
                        break;
                    }
                }

                if (!contains) {
                    collectQuant(sortedQuants, rules, otherQuants, mainString,
                            otherStrings, quant);
                }
            }
        }
        // Rule out-locations are visited in descending name order and each is moved or inserted at
        // index 0, so they end up at the top in ascending order. For example, out-locations A and
        // B are visited as B then A, leaving A first and B second.
        rules.stream()
                .map(StockPutawayRule::getOutLocation)
                .sorted((p1, p2) -> p2.getValue().compareTo(p1.getValue()))
                .forEach(location -> {
                    List<IntPair<StockQuantity>> matchedQuants = Stream.of(otherQuants)
                            .indexed()
                            .filter(pair -> ValueHelper.eq(location, pair.getSecond().getLocation()))
                            .toList();
                    // Existing quant lines at a rule location are moved to the front together with
                    // their text, so otherQuants and mainString stay aligned.
                    if (!matchedQuants.isEmpty()) {
                        for (IntPair<StockQuantity> pair : matchedQuants) {
                            String string = mainString.get(pair.getFirst());
                            mainString.remove(string);
                            mainString.add(0, string);

                            otherQuants.remove(pair.getSecond());
                            otherQuants.add(0, pair.getSecond());
                        }
                    } else {
                        // When nothing is stocked at a rule location, a placeholder quant holding
                        // only that location is inserted with putaway-rule text, so the location
                        // is still offered.
                        StockQuantity quantity = new StockQuantity();
                        quantity.put("location_id", location);

                        otherQuants.add(0, quantity);
                        mainString.add(0, context.getString(R.string.qty_putaway_rule, location.getValue()));
                    }
                });
        // These locations mirror otherQuants, so locations.get(i) belongs to mainString.get(i).
        List<ErpIdPair> locations = otherQuants.stream()
                .map(StockQuantity::getLocation)
                .collect(Collectors.toList());

        // otherStrings keeps the collection order and has no entries for putaway placeholders,
        // unlike mainString.
        operation.setLocations(otherStrings);

        biConsumer.accept(locations, mainString);
    }

    /**
     * Appends one entry each to mainString, otherStrings and otherQuants, and stores the computed
     * total on the quant. A lot-tracked quant uses its own figures; any other quant's figures are
     * summed over all quants with the same location, owner and package. Example: two untracked
     * quants at one location with quantities 5 and 3 and reserved 1 and 2 give allQuant 8 and
     * notAvailable 3. String.valueOf shows these as "8.0" and "3.0".
     */
    private void collectQuant(List<StockQuantity> quants, List<StockPutawayRule> rules,
                              List<StockQuantity> otherQuants, List<String> mainString,
                              List<String> otherStrings, StockQuantity quant) {
        float allQuant;
        if (quant.isLotTracking()) {
            allQuant = quant.getQuantity();
        } else {
            allQuant = calculateAllQty(quants, quant.getLocation(), quant.getOwner(), quant.getPackage());
        }
        float notAvailable;
        if (quant.isLotTracking()) {
            // On isV14AndHigher the unavailable part is quantity minus available quantity; older
            // servers use the reserved quantity directly.
            if (ErpService.getInstance().isV14AndHigher()) {
                notAvailable = quant.getQuantity() - quant.getAvailableQty();
            } else {
                notAvailable = quant.getReservedQuantity();
            }
        } else {
            notAvailable = calculateAllReservationQty(
                    quants,
                    quant.getLocation(),
                    quant.getOwner(),
                    quant.getPackage());
        }
        quant.setAllQuantForLocation(allQuant);
        ValueHelper.RecordBuilder sb = new ValueHelper.RecordBuilder(context);
        boolean areRulesFilled = !ValueHelper.isEmpty(rules);

        int resId = R.string.qty_all_reserved_in_location;
        // The putaway wording replaces the reserved wording when any loaded rule has this quant's
        // location as its out-location.
        boolean isInLocationForRules = areRulesFilled && rules.stream().anyMatch(rule ->
                ValueHelper.eq(rule.getOutLocation(), quant.getLocation()));
        if (isInLocationForRules) {
            resId = R.string.qty_all_in_location_putaway;
        }
        sb.append(resId, quant.getLocation().getValue(), String.valueOf(notAvailable), String.valueOf(allQuant));
        if (quant.isLotTracking() && !ValueHelper.isEmpty(quant.getLot())
                && !ValueHelper.isEmpty(quant.getLot().getValue())) {
            sb.append(R.string.format_lot_number, quant.getLot().getValue());
        }

        // Dates are shown only on isV13AndHigher. v14 and above use the expiration label,
        // otherwise the best-before label is used.
        if (ErpService.getInstance().isV13AndHigher() && quant.getExpirationDate() != null) {
            int dateResId = ErpService.getInstance().isV14AndHigher() ?
                    R.string.expiration_date_format : R.string.best_before_format_3;
            sb.append(dateResId, ValueHelper.applyDateTimeTranslation(context,
                    quant.getExpirationDate(), ErpFieldType.DATE_TIME));
        }

        if (!ValueHelper.isEmpty(quant.getPackage()) && !ValueHelper.isEmpty(quant.getPackage().getValue())) {
            sb.setPackage(quant.getPackage());
        }

        if (!ValueHelper.isEmpty(quant.getOwner()) && !ValueHelper.isEmpty(quant.getOwner().getValue())) {
            sb.setOwner(quant.getOwner());
        }

        mainString.add(sb.format());
        // The location pair itself is the format argument, so its text comes from ErpIdPair's
        // string conversion; the quantity is formatted by ValueHelper.floatToString.
        otherStrings.add(context.getString(R.string.format_location_with_lot,
                quant.getLocation(), ValueHelper.floatToString(allQuant)));
        otherQuants.add(quant);
    }

    /**
     * Sums quantity over the quants whose location, owner and package all equal the given ones
     * according to ValueHelper.eq. Returns 0 when none match.
     */
    private float calculateAllQty(List<StockQuantity> quantities, ErpIdPair foundLocation,
                                  ErpIdPair foundOwner, ErpIdPair foundPackage) {
        float allQty = 0;
        for (StockQuantity locationQuant : quantities) {
            if (ValueHelper.eq(locationQuant.getLocation(), foundLocation)
                    && ValueHelper.eq(locationQuant.getOwner(), foundOwner)
                    && ValueHelper.eq(locationQuant.getPackage(), foundPackage)) {
                allQty += locationQuant.getQuantity();
            }
        }
        return allQty;
    }

    /**
     * Uses the same matching as calculateAllQty but sums the reserved quantity instead.
     */
    private float calculateAllReservationQty(List<StockQuantity> quantities, ErpIdPair foundLocation,
                                             ErpIdPair foundOwner, ErpIdPair foundPackage) {
        float allQty = 0;
        for (StockQuantity locationQuant : quantities) {
            if (ValueHelper.eq(locationQuant.getLocation(), foundLocation)
                    && ValueHelper.eq(locationQuant.getOwner(), foundOwner)
                    && ValueHelper.eq(locationQuant.getPackage(), foundPackage)) {
                allQty += locationQuant.getReservedQuantity();
            }
        }
        return allQty;
    }
}
