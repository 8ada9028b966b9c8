package com.bririzo.merp.ui.warehouse.repositories;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockConfigSettings;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.util.ValueHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class InstantInventoryRepositoryImpl implements InstantInventoryRepository {
    /**
     * Key looked up in the default-values map in checkSetting; a Boolean value under this key is
     * treated as no location set.
     */
    private final static String DEFAULT_LOCATION = "default_inventory_location";

    /**
     * Data service read once from the ErpService singleton; most requests go through it, while
     * loadScrapLocations and stockTrackConfirmationForOdoo15AndHigher fetch the data service from
     * the singleton again at call time.
     */
    private final ErpDataService mService;

    /**
     * Because the field is final and filled here, an instance keeps whatever data service the
     * singleton held when it was built.
     */
    public InstantInventoryRepositoryImpl() {
        mService = ErpService.getInstance().getDataService();
    }

    /**
     * Looks up one product.product by id with the ProductVariant fields; the first record goes to
     * onSuccess, while an empty result or any failure runs onCancel. Unlike most methods below,
     * onCancel is not run after a successful load.
     */
    @Override
    public void loadProduct(ErpId productId, Consumer<ErpRecord> onSuccess, Runnable onCancel) {
        // The domain holds a single id condition, so the result is expected to hold at most one
        // record.
        Object[] domain = new Object[]{OEDomain.eq("id", productId)};

        mService.loadData("product.product", ProductVariant.fields(ProductVariant.getFields()), null,
                domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // An id that matches no record ends the same way as a failed request,
                        // through onCancel.
                        if (response.getResult().getRecords().isEmpty()) {
                            onCancel.run();
                        } else {
                            onSuccess.accept(response.getResult().getRecords().get(0));
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Loads stock.quant records matching the caller's domain and converts each with the
     * StockQuantity converter. onCancel runs after onSuccess too, so callers receive it as a
     * finish signal on success and failure alike.
     */
    @Override
    public void loadQuants(List<Object[]> domain, Consumer<List<StockQuantity>> onSuccess, Runnable onCancel) {
        mService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()), null,
                domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter()));
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Same callback pattern as loadQuants, but through callReadGroup grouped by location_id, so
     * each returned entry is an aggregate for one location rather than a single quant; the entries
     * still pass through the StockQuantity converter.
     */
    @Override
    public void loadQuantsGroup(List<Object[]> domain, Consumer<List<StockQuantity>> onSuccess, Runnable onCancel) {
        mService.callReadGroup("stock.quant", domain, "location_id",
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult(), StockQuantity.converter()));
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Reads a single unit of measure by id and wraps the first result in UnitOfMeasure; onCancel
     * follows onSuccess as a finish signal and also covers both failure paths.
     */
    @Override
    public void loadUnitOfMeasure(ErpId unitId, Consumer<UnitOfMeasure> onSuccess, Runnable onCancel) {
        mService.loadModelData(UnitOfMeasure.getModel(), Collections.singleton(unitId),
                null, new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        onSuccess.accept(new UnitOfMeasure(response.getResult().get(0)));
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Writes the given record onto the stock.inventory with id inventoryId, not onto a line, so
     * line changes have to be expressed as to-many operations inside the record, as
     * updateInventoryLineOdoo13 does with line_ids.
     */
    @Override
    public void updateInventoryLine(ErpRecord line, ErpId inventoryId, Runnable onSuccess, Runnable onCancel) {
        mService.updateModel(line, inventoryId, "stock.inventory", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                onCancel.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onCancel.run();
            }
        });
    }

    /**
     * Finds the line on this inventory with the same product, location, lot, package and partner
     * as inventoryLine. Two or more matches run onFail; exactly one match gets its product_qty
     * overwritten; no match creates the line through a create operation written to the inventory.
     */
    @Override
    public void updateInventoryLineOdoo13(InventoryLine inventoryLine, ErpId inventoryId, Runnable onSuccess, Runnable onFail) {
        // Missing optional keys are matched as equal to false, so a line without a lot only
        // matches lines without a lot. Example: product P at location L with no lot, package or
        // partner gives inventory_id=I, product_id=P, location_id=L, prod_lot_id=false,
        // package_id=false, partner_id=false.
        List<Object[]> giveDomainValue = new ArrayList<>();
        giveDomainValue.add(OEDomain.eq("inventory_id", inventoryId));
        giveDomainValue.add(OEDomain.eq("product_id", inventoryLine.getErpIdValue("product_id")));
        giveDomainValue.add(OEDomain.eq("location_id", inventoryLine.getErpIdValue("location_id")));
        if (inventoryLine.contains("prod_lot_id"))
            giveDomainValue.add(OEDomain.eq("prod_lot_id", inventoryLine.getErpIdValue("prod_lot_id")));
        else
            giveDomainValue.add(OEDomain.eq("prod_lot_id", false));
        if (inventoryLine.contains("package_id"))
            giveDomainValue.add(OEDomain.eq("package_id", inventoryLine.getErpIdValue("package_id")));
        else
            giveDomainValue.add(OEDomain.eq("package_id", false));
        // Same pattern as lot and package: the partner is either matched exactly or required to be
        // empty.
        if (inventoryLine.contains("partner_id"))
            giveDomainValue.add(OEDomain.eq("partner_id", inventoryLine.getErpIdValue("partner_id")));
        else
            giveDomainValue.add(OEDomain.eq("partner_id", false));
        mService.loadData("stock.inventory.line", InventoryLine.fields(InventoryLine.getFields()),
                null, giveDomainValue, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // The match count comes from the response's length field, not from
                        // counting the returned records.
                        int length = response.getResult().getLength();
                        // More than one match means the key does not pick out a single line, so
                        // nothing is written and the caller gets onFail.
                        if (length > 1)
                            onFail.run();
                        else if (length == 1) {
                            // The real quantity replaces the stored count rather than adding to
                            // it: a line holding 3 with a real quantity of 5 ends with product_qty
                            // 5.
                            float qty = inventoryLine.getRealQty();
                            ErpRecord newLine = new ErpRecord();
                            newLine.put("product_qty", qty);
                            // Only product_qty is written to the existing line, so any other
                            // values in inventoryLine are not sent. A failed write runs onFail.
                            mService.updateModel(newLine, response.getResult().getRecords().get(0).getId(), "stock.inventory.line", new JsonResponseHandler<ErpBooleanResponse>() {
                                @Override
                                public void onSuccess(ErpBooleanResponse response) {
                                    onSuccess.run();
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    onFail.run();
                                }

                                @Override
                                public void onFail(ErpBaseResponse response) {
                                    onFail.run();
                                }
                            });
                        } else {
                            // No line matches, so the whole inventoryLine goes as one create
                            // operation under line_ids, and updateInventoryLine reports to the
                            // same onSuccess and onFail.
                            ErpRecord newLine = new ErpRecord();
                            newLine.put("line_ids", Collections.singletonList(new OE2ManyCreateOperation(inventoryLine)));
                            updateInventoryLine(newLine, inventoryId, onSuccess, onFail);
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onFail.run();
                    }
                });
    }

    /**
     * Builds a stock.inventory whose shape depends on the server version, names it with the given
     * name, today's date and an optional lot, and creates it, passing the new id to onSuccess. The
     * inventory is only created here; startInventory has to be called to start it.
     */
    @Override
    public void createInventory(String name, ErpId locationId, ErpId productId, String accountingDate, String lotNumber, ErpRecord lineData, Consumer<ErpId> onSuccess, Runnable onCancel) {
        // The leading " - " in the pattern is the separator, so a name "Count" becomes "Count -
        // dd/MM/yyyy" filled with today's day, month and year in the device locale.
        SimpleDateFormat format = new SimpleDateFormat(" - dd/MM/yyyy", Locale.getDefault());
        String currentDate = format.format(new Date());

        ErpRecord data = new ErpRecord();

        // v13 takes to-many location_ids and product_ids, each replaced by the single given id,
        // and asks for counted quantities to be prefilled; older versions use a partial filter on
        // one location_id and do not send productId at all.
        if (ErpService.getInstance().isV13()) {
            data.put("location_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(Collections.singletonList(locationId))));
            data.put("product_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(Collections.singletonList(productId))));
            data.put("prefill_counted_quantity", "counted");
            if (Inventory.accountingModuleEnable()) {
                // Starts the field as false when accounting is enabled; a non-empty accountingDate
                // below overwrites it.
                data.put("accounting_date", false);
            }
        } else {
            data.put("filter", "partial");
            data.put("location_id", locationId);
        }

        // Only the part before the first space is kept, so a value shaped "yyyy-MM-dd HH:mm:ss" is
        // sent as "yyyy-MM-dd".
        if (!ValueHelper.isEmpty(accountingDate) && Inventory.accountingModuleEnable()) {
            data.put("accounting_date", accountingDate.split(" ")[0]);
        }

        // Example: name "Shelf A" with lot "L1" gives "Shelf A - dd/MM/yyyy [L1]"; an empty lot
        // adds nothing after the date.
        String n = name + currentDate;
        if (!ValueHelper.isEmpty(lotNumber))
            n += " [" + lotNumber + "]";
        data.put("name", n);

        mService.createModel(data, "stock.inventory", null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                onSuccess.accept(response.getResult());
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onCancel.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onCancel.run();
            }
        });
    }

    /**
     * Reads the inventory with the Inventory fields and, if it has line ids, removes all of them
     * through deleteLines; an inventory with no lines succeeds at once without a second request.
     */
    private void loadInventoryLines(ErpId inventoryId, Runnable onSuccess, Runnable onCancel) {
        mService.loadModelData("stock.inventory", Collections.singletonList(inventoryId),
                Inventory.fields(Inventory.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        Inventory inventory = new Inventory(response.getResult().get(0));
                        if (!ValueHelper.isEmpty(inventory.getInventoryLines())) {
                            deleteLines(inventoryId, inventory.getInventoryLines(), onSuccess, onCancel);
                        } else {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Turns every line id into a delete operation and sends them all as line_ids in one write on
     * the inventory, so the caller gets a single callback for the whole batch rather than one per
     * line.
     */
    private void deleteLines(ErpId inventoryId, List<ErpId> inventoryLines, Runnable onSuccess, Runnable onCancel) {
        ErpRecord newInventory = new ErpRecord();
        List<OE2ManyDeleteOperation> lines = new ArrayList<>();
        for (ErpId id : inventoryLines) {
            lines.add(new OE2ManyDeleteOperation(id));
        }

        newInventory.put("line_ids", lines);

        mService.updateModel(newInventory, inventoryId, "stock.inventory", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                onCancel.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onCancel.run();
            }
        });
    }

    /**
     * v8 and v9 start an inventory with prepare_inventory and later versions with action_start;
     * onSuccess runs whatever action the server returns, and that action is not passed on.
     */
    @Override
    public void startInventory(ErpId inventoryId, Runnable onSuccess, Runnable onCancel) {
        String buttonName = ErpService.getInstance().isV9() || ErpService.getInstance().isV8()
                ? "prepare_inventory" : "action_start";
        mService.callButton("stock.inventory", Collections.singletonList(inventoryId),
                buttonName, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        if (ErpService.getInstance().isV13())
                            onSuccess.run();
                        else
                            onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                        onCancel.run();
                    }
                });
    }

    /**
     * v12 and later validate with action_validate, older versions with action_done;
     * callInventoryMethod decides whether the reply counts as done or needs a form.
     */
    @Override
    public void validateInventory(ErpId inventoryId, Runnable onSuccess, Runnable onCancel, Consumer<WindowAction> onFormAction) {
        String buttonName = ErpService.getInstance().isV12AndHigher() ? "action_validate" : "action_done";
        callInventoryMethod(inventoryId, buttonName, onSuccess, onCancel, onFormAction);
    }

    /**
     * Acts on a stock.quant rather than a stock.inventory, pressing
     * action_set_inventory_quantity_to_zero on it. No callbacks are taken, so the caller is not
     * told whether the reset worked.
     */
    @Override
    public void cancelInventoryOdoo15(ErpId quantId){
        mService.callButton("stock.quant", Collections.singleton(quantId),
                "action_set_inventory_quantity_to_zero", null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                    }
                });
    }

    /**
     * Versions below v9 use action_cancel_inventory, later ones action_cancel_draft; the call
     * passes no-op callbacks, so the result is not reported.
     */
    @Override
    public void cancelInventory(ErpId inventoryId) {
        String buttonName = ErpService.getInstance().isBelowV9() ? "action_cancel_inventory" : "action_cancel_draft";
        callInventoryMethod(inventoryId, buttonName, () -> {}, () -> {}, action -> {});
    }

    /**
     * Presses a button on one stock.inventory and routes the reply. A WindowAction of type
     * ir.actions.act_window goes to onFormAction so the caller can open the form the server asks
     * for; a WindowAction of another type runs no callback; any other result, including a null
     * one, runs onSuccess.
     */
    private void callInventoryMethod(ErpId inventoryId, String buttonName, Runnable onSuccess,
                                     Runnable onCancel, Consumer<WindowAction> onFormAction) {
        mService.callButton("stock.inventory", Collections.singleton(inventoryId), buttonName,
                null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        if(response.result instanceof WindowAction) {
                            if(response.result.getType().equals("ir.actions.act_window")) {
                                onFormAction.accept((WindowAction)response.result);
                            }
                        } else {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Creates a production lot for the product and passes its id to onSuccess; onCancel follows as
     * a finish signal and also covers both failure paths.
     */
    @Override
    public void createNewLot(String name, ErpId productId, String date, Consumer<ErpId> onSuccess, Runnable onCancel) {
        StockProductionLot newLot = new StockProductionLot(new ErpRecord());
        newLot.put("name", name);
        newLot.put("product_id", productId);
        // A null date leaves the lot without an expiry field. v14 and later use expiration_date;
        // older versions get life_date.
        if (date != null) {
            if (ErpService.getInstance().isV14AndHigher())
                newLot.put("expiration_date", date);
            else
                newLot.put("life_date", date);
        }

        mService.createModel(newLot, StockProductionLot.getModel(), null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                onSuccess.accept(response.getResult());
                onCancel.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onCancel.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onCancel.run();
            }
        });
    }

    /**
     * Asks the server for default values of the stock settings fields and passes the default
     * inventory location to locationId when one is set. onCancel runs on every path, after
     * locationId when a location was found. Example: a value 12 under the key gives ErpId 12; a
     * value false gives only onCancel.
     */
    @Override
    public void checkSetting(Consumer<ErpId> locationId, Runnable onCancel) {
        mService.getDefaultValues(StockConfigSettings.getModel(), StockConfigSettings.fields(StockConfigSettings.FIELDS),
                null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        if (!ValueHelper.isEmpty(response.result) && response.result.containsKey(DEFAULT_LOCATION)
                                && !(response.result.get(DEFAULT_LOCATION) instanceof Boolean)) {
                            // The raw value is converted to a long before wrapping; a value that
                            // yields no id is dropped without calling locationId.
                            ErpId inventoryLocationId = ErpId.erpIdWithData(ValueHelper.dataToLong(
                                    response.result.get(DEFAULT_LOCATION)));
                            if (inventoryLocationId != null) {
                                locationId.accept(inventoryLocationId);
                            }
                        }
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Reads the current user's res.users record with the User fields and passes the result list to
     * settingInfo, then runs onCancel as a finish signal.
     */
    @Override
    public void checkUserSetting(Consumer<List<ErpRecord>> settingInfo, Runnable onCancel) {
        ErpSession session = ErpService.getInstance().getSession();
        ErpId userId = ErpId.erpIdWithData(session == null ? null : session.getUserId());
        // No session or no user id ends the call here without any request, so onCancel runs at
        // once.
        if (ValueHelper.isEmpty(userId)) {
            onCancel.run();
            return;
        }

        mService.loadModelData("res.users", Collections.singleton(userId), User.fields(User.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        settingInfo.accept(response.getResult());
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Reads only stock_inventory_location of the given company and passes the first record to
     * compRecord when the result is not empty. Here onCancel runs only on the two failure paths,
     * not after success.
     */
    @Override
    public void checkCompanySettings(ErpId companyId, Consumer<ErpRecord> compRecord, Runnable onCancel) {
        Set<String> fields = new HashSet<>();
        fields.add("stock_inventory_location");
        mService.loadModelData("res.company",
                Collections.singleton(companyId), fields, new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            compRecord.accept(response.getResult().get(0));
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Reads one stock.location with the StockLocation fields; an empty result skips location, but
     * onCancel still runs, as it does after success and on failure.
     */
    @Override
    public void loadLocation(ErpId locationId, Consumer<ErpRecord> location, Runnable onCancel) {
        mService.loadModelData("stock.location", Collections.singleton(locationId),
                StockLocation.fields(StockLocation.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            location.accept(response.getResult().get(0));
                        }
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Searches stock.location for scrap locations limited by company. A given companyId matches
     * that company or no company; otherwise the session's allowed companies plus no company are
     * used, and with no allowed companies the search has no company condition at all. Example:
     * allowed ids [1, 3] give company_id in [1, 3, false].
     */
    @Override
    public void loadScrapLocations(ErpId companyId, Consumer<List<ErpRecord>> scrapLocations, Runnable onCancel) {
        List<Object[]> domainParams = new ArrayList<>();
        domainParams.add(OEDomain.eq("scrap_location", true));
        if (!ValueHelper.isEmpty(companyId)) {
            // false in the list is what lets locations without a company match next to the given
            // one.
            domainParams.add(OEDomain.in("company_id", Arrays.asList(companyId, false)));
        } else {
            List<ErpId> allowedCompanyId = ErpService.getInstance().getSession().getAllowedCompaniesIds();
            if (!ValueHelper.isEmpty(allowedCompanyId)) {
                // Records without a company are matched as well
                List<Object> finalIds = new ArrayList<>(allowedCompanyId);
                finalIds.add(false);
                domainParams.add(OEDomain.in("company_id", finalIds));
            }
        }
        ErpService.getInstance().getDataService().loadSearchData("stock.location",
                StockLocation.fields(StockLocation.getFields()), null, domainParams, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        scrapLocations.accept(response.getResult().getRecords());
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                }, true);
    }

    /**
     * Asks for the default value of the name field of any model and passes it on as a String;
     * onCancel is tied to the handler's onFinish hook rather than to separate failure handlers.
     */
    @Override
    public void getDefaultName(String model, Consumer<String> getValue, Runnable onCancel) {
        mService.getDefaultValues(model, Collections.singleton("name"), null, null,
                new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        getValue.accept((String) response.result.get("name"));
                    }

                    @Override
                    public void onFinish() {
                        onCancel.run();
                    }
                });
    }

    /**
     * Generic write of a record to any model by id; onSuccess runs on a successful reply, and
     * onFinish is forwarded from the handler's onFinish hook.
     */
    @Override
    public void updateModel(String modelName, ErpId id, ErpRecord record, Runnable onSuccess, Runnable onFinish) {
        mService.updateModel(record, id, modelName, new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        });
    }

    /**
     * Presses action_apply_inventory on a stock.quant with the same context as
     * createInventoryOdoo15. A window-type WindowAction goes to onFormAction, any other result
     * runs onSuccess, and onFinish runs only on a failed reply.
     */
    @Override
    public void applyInventory(ErpId id, Consumer<WindowAction> onFormAction, Runnable onSuccess, Runnable onFinish) {
        Map<String, Object> context = new HashMap<>();
        context.put("mail_notify_force_send", false);
        context.put("inventory_mode", true);
        context.put("no_at_date", true);

        mService.callButton("stock.quant", Collections.singletonList(id), "action_apply_inventory", context,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        if(response.result instanceof WindowAction) {
                            // A WindowAction of another type runs no callback, so the caller is
                            // left waiting on that path.
                            if(response.result.getType().equals("ir.actions.act_window")) {
                                onFormAction.accept((WindowAction)response.result);
                            }
                        } else {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFinish.run();
                    }
                });
    }

    /**
     * Creates a stock.quant with the counted quantity marked as set, and passes its id to
     * idInventory; that quant id is the kind of id applyInventory and cancelInventoryOdoo15 take.
     * onFinish runs only on failure.
     */
    @Override
    public void createInventoryOdoo15(ErpRecord newInventory, Consumer<ErpId> idInventory, Runnable onFinish) {
        // The caller's record is changed in place, so it still holds this key after the call.
        newInventory.put("inventory_quantity_set", true);

        Map<String, Object> context = new HashMap<>();
        context.put("mail_notify_force_send", false);
        context.put("inventory_mode", true);
        context.put("no_at_date", true);
        mService.createModel(newInventory, "stock.quant", context, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                idInventory.accept(response.getResult());
            }
            @Override
            public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                onFinish.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFinish.run();
            }
        }, true);
    }

    /**
     * Presses action_confirm on an existing stock.track.confirmation record; onSuccess on success,
     * onFail on either failure path.
     */
    private void confirmEmptyLotAction(ErpId confirmationId, Runnable onSuccess, Runnable onFail){
        mService.callButton("stock.track.confirmation",
                Collections.singleton(confirmationId), "action_confirm", null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }

    /**
     * Handles the confirmation form returned by validation or apply. v15 and later build a new
     * confirmation record from the action's context and then confirm it; earlier versions confirm
     * the record the action's res id points to.
     */
    @Override
    public void createStockTrackConfirmation(WindowAction action, Runnable onSuccess, Runnable onFinish){
        if (ErpService.getInstance().isV15AndHigher()){
            stockTrackConfirmationForOdoo15AndHigher(action, onSuccess, onFinish);
        } else {
            confirmEmptyLotAction(action.getResId(), onSuccess, onFinish);
        }
    }

    /**
     * Builds a stock.track.confirmation from the default_product_ids and default_quant_ids in the
     * action context, creates it with that same context, and confirms the new record through
     * confirmEmptyLotAction.
     */
    private void stockTrackConfirmationForOdoo15AndHigher(WindowAction action, Runnable onSuccess, Runnable onFinish){
        ErpDataService service = ErpService.getInstance().getDataService();
        List<ErpId> productIds = new ArrayList<>();
        List<ErpId> quantIds = new ArrayList<>();
        // A context that is not a Map leaves both lists empty, so the record is created with empty
        // product and quant links.
        if (action.getContext() instanceof Map){
            ErpRecord actionContext = new ErpRecord((Map) action.getContext());
            productIds = actionContext.getToManyData("default_product_ids");
            quantIds = actionContext.getToManyData("default_quant_ids");
        }
        ErpRecord values = new ErpRecord();
        values.put("product_ids", Collections.singletonList(
                new OE2ManyReplaceLinksOperation(productIds)));
        values.put("quant_ids", Collections.singletonList(
                new OE2ManyReplaceLinksOperation(quantIds)));
        service.createModel(
                values,
                "stock.track.confirmation",
                action.getContext(),
                new JsonResponseHandler<ErpNewRecordResponse>(){
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        // A missing reply or id leaves nothing to confirm, so onFinish ends the
                        // chain without onSuccess.
                        if (response != null && response.getResult() != null){
                            confirmEmptyLotAction(response.getResult(), onSuccess, onFinish);
                        } else {
                            onFinish.run();
                        }
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                        // Each failure override keeps the base handler's behaviour first and then
                        // runs onFinish.
                        super.onFailure(status, headers, responseBody, error);
                        onFinish.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        onFinish.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        onFinish.run();
                    }
                }
        );
    }

    /**
     * Presses action_validate_wizard on the wizard record named by the action's res id, passing
     * the inventory id as active_id in the context. onSuccess runs on success and onCancel only on
     * a failed reply.
     */
    @Override
    public void createInventoryAdjustmentWizardValidation(ErpId inventoryId, WindowAction wizardAction,
                                                          Runnable onSuccess, Runnable onCancel) {
        HashMap<String, Object> context = new HashMap<>();
        context.put("active_id", inventoryId);

        mService.callButton("validate.inventory.adjustment.wizard",
                Collections.singleton(wizardAction.getResId()), "action_validate_wizard",
                context, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    /**
     * Deletes one stock.quant.package by id through unlink; onSuccess on success and onFailure on
     * either failure path.
     */
    @Override
    public void deletePackage(ErpId packageId, Runnable onSuccess, Runnable onFailure) {
        mService.unlinkModel(packageId, "stock.quant.package", new JsonResponseHandler<ErpBooleanResponse>(){
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onFailure.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFailure.run();
            }
        });
    }
}
