/*
 * Loads warehouse data from the ERP server through the shared data service and passes the results
 * to callbacks supplied by the caller. Each request builds an anonymous JsonResponseHandler that
 * turns the returned records into model objects and sends success, failure or completion to the
 * given Consumer or Runnable. Static maps hold products, units of measure, warehouses, picking
 * types, picking-type lists and report actions for every instance until cleanCache swaps in empty
 * maps. Some operations chain two server calls: they create a wizard record and then press a
 * button on the new record's id. Two validation methods pass mContext unchanged to
 * WarehouseService.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import android.content.Context;

import com.annimon.stream.function.Consumer;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.Claim;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponse;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponseV16;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.Print;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Every method here is asynchronous. Results arrive only through the callbacks, and a cache hit
 * calls them synchronously before the method returns, so callers must not rely on callbacks
 * running later.
 */
public class BaseRepositoryImp implements BaseRepository {
    private static final boolean CACHE_ENABLED = true;

    /**
     * The caches are static, so all repository instances share them for the life of the process
     * until cleanCache. Cached objects are handed out as they are, and a caller that mutates one
     * changes what later callers receive.
     */
    private static Map<ErpId, UnitOfMeasure> uomCache = new HashMap<>();
    private static Map<ErpId, Warehouse> CACHE_WAREHOUSE = new HashMap<>();
    private static Map<ErpId, StockPickingType> CACHE_PICKING_TYPE = new HashMap<>();
    private static Map<ErpId, ProductVariant> CACHE_PRODUCT = new HashMap<>();
    private static Map<String, List<Print>> CACHE_ViEW = new HashMap<>();
    /**
     * Keyed by the domain list itself, so a later call hits only when its domain equals a cached
     * one element by element under List.equals.
     */
    private static Map<List<List<Object>>, List<StockPickingType>> CACHE_PICKING_TYPE_LIST = new HashMap<>();


    /**
     * Taken from the ErpService singleton once, when the instance is created, and used by nearly
     * every request below.
     */
    protected final ErpDataService mService = ErpService.getInstance().getDataService();
    /**
     * Not assigned in this class; validateTransferStatus and assignedBeforeValidate pass it to
     * WarehouseService exactly as it stands.
     */
    protected Context mContext;
    @Override
    public void loadProduct(final ErpId productID, Consumer<ProductVariant> onSuccess, Runnable onFail) {
        // Delegates with a no-op finish callback, so callers that need no completion signal can
        // omit it.
        loadProduct(productID, onSuccess, onFail,() -> {});
    }
    @Override
    public void loadProduct(final ErpId productID, Consumer<ProductVariant> onSuccess, Runnable onFail, Runnable onFinish) {
        // check if product already exists in cache
        if (!CACHE_PRODUCT.isEmpty() && CACHE_PRODUCT.get(productID) != null) {
            // A cache hit finishes without any server call: onSuccess and then onFinish run at
            // once, in that order.
            onSuccess.accept(CACHE_PRODUCT.get(productID));
            onFinish.run();
        } else {
            // it's not cached, so now it will call service to get remote data
            mService.loadModelData("product.product",
                Collections.singleton(productID),
                ProductVariant.fields(ProductVariant.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // Builds one ProductVariant for the cache and a second one for the caller,
                        // both from the first result record. get(0) expects at least one record;
                        // an empty result throws IndexOutOfBoundsException inside the handler.
                        CACHE_PRODUCT.put(productID, new ProductVariant(response.getResult().get(0)));
                        onSuccess.accept(new ProductVariant(response.getResult().get(0)));
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // Both failure paths, an error reply and a transport failure, run the same
                        // onFail. Completion is reported separately through the handler's
                        // onFinish.
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorResponse) {
                        onFail.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
        }
    }
    @Override
    public void loadLot(ErpId lotId, Consumer<StockProductionLot> onSuccess, Runnable onFail, Runnable onFinish) {
        // Unlike products, lots are not cached, so every call makes a server request for the
        // single id.
        mService.loadModelData(StockProductionLot.getModel(),
                Collections.singleton(lotId),
                StockProductionLot.fields(StockProductionLot.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        onSuccess.accept(new StockProductionLot(response.getResult().get(0)));
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorResponse) {
                        onFail.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }
    @Override
    public void loadLocation(ErpId locationID, Consumer<StockLocation> onSuccess, Runnable onCancel) {
        // The location is fetched uncached. onCancel also runs after a successful reply, so it
        // acts as a completion signal on every path.
        mService.loadModelData("stock.location",
                Collections.singleton(locationID),
                StockLocation.fields(StockLocation.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // An empty result skips onSuccess entirely; the caller then sees only
                        // onCancel.
                        if (!ValueHelper.isEmpty(response.getResult())) onSuccess.accept(new StockLocation(response.getResult().get(0)));
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorResponse) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void findLots(String query, Consumer<StockProductionLot> onSuccess, Runnable onCancel) {

        // The domain is a single exact-match condition on the lot name. A query of "LOT1" matches
        // only lots named exactly "LOT1".
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("name", query));

        mService.loadSearchData(StockProductionLot.getModel(),
                StockPicking.fields(StockProductionLot.getFields()),
                null,
                domain,
                new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ErpRecord> records = response.getResult().getRecords();

                        // Only the first matching lot is used. No match still counts as success
                        // and delivers null, so the consumer must handle null. Failures go to
                        // onCancel instead.
                        if (!ValueHelper.isEmpty(records) )
                            onSuccess.accept(new StockProductionLot(records.get(0)));
                        else onSuccess.accept(null);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();

                    }
                }, true);
    }

    @Override
    public void loadQuants(List<Object[]> domain, Consumer<List<StockQuantity>> onSuccess, Runnable onCancel) {
        // Uses an unlimited, unsorted page, so every quant matching the domain comes back in a
        // single response.
        ErpPageController controller = ErpPageController.unlimitedUnsorted();

        mService.loadData("stock.quant",
                StockQuantity.fields(StockQuantity.getFields()),
                null,
                domain,
                controller,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // Records are mapped one to one through StockQuantity.converter().
                        // onCancel then runs after the consumer, which makes it the completion
                        // callback here as well.
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter()));
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void loadQuants2(List<Object[]> domain, ErpPageController controller, Consumer<List<StockQuantity>> onSuccess, Runnable onCancel) {
        // Same as loadQuants, except that the caller's controller decides paging and ordering.
        mService.loadData("stock.quant",
                StockQuantity.fields(StockQuantity.getFields()),
                null,
                domain,
                controller,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter()));
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }

    @Override
    public void loadQuants(List<Object> domain, ErpPageController controller, Consumer<List<StockQuantity>> onSuccess, Runnable onCancel) {
        // Overload taking a plain List<Object> domain, which allows operator strings such as "|"
        // to sit between the condition arrays.
        mService.loadData("stock.quant",
                StockQuantity.fields(StockQuantity.getFields()),
                null,
                domain,
                controller,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter()));
                        onCancel.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onCancel.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onCancel.run();
                    }
                });
    }
    @Override
    public void loadQuant(ErpId id, Consumer<StockQuantity> onSuccess, Runnable onFinish) {
        // Reads one quant by id as form data. No failure hook is overridden, so a failure surfaces
        // to the caller only through onFinish.
        mService.loadFormData("stock.quant",
                id,
                StockQuantity.fields(StockQuantity.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // Assumes the reply holds at least one record and uses the first.
                        onSuccess.accept(new StockQuantity(response.getResult().get(0)));
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    @Override
    public void loadUnitOfMeasure(final ErpId id, Consumer<UnitOfMeasure> onSuccess, Runnable onFinish) {
        // check if unit of measure already exists in cache
        if (!uomCache.isEmpty() && uomCache.get(id) != null) {
            onSuccess.accept(uomCache.get(id));
            onFinish.run();
        } else {

            // Passes null instead of a field list, so the server chooses which fields to return.
            mService.loadModelData(UnitOfMeasure.getModel(),
                Collections.singleton(id), null,
                    new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    UnitOfMeasure uom = new UnitOfMeasure(response.getResult().get(0));
                    // The unit is stored under the id read from the returned record, not under the
                    // requested id. A later cache hit therefore depends on the two being equal.
                    uomCache.put(uom.getId(), uom);
                    onSuccess.accept(uom);
                    // onFinish is called explicitly on the success path and on both failure paths,
                    // because this handler does not override onFinish.
                    onFinish.run();
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    onFinish.run();
                }

                @Override
                public void onFailure(Throwable throwable, String errorResponse) {
                    onFinish.run();
                }
            });
        }
    }


    /**
     * Fetches a single stock.warehouse record directly. It neither reads nor fills
     * CACHE_WAREHOUSE.
     */
    private void loadWarehouseWithoutCache(ErpId id, Consumer<Warehouse> onSuccess, Runnable onFail,
                                                 Runnable onFinish) {
        mService.loadModelData("stock.warehouse",
                Collections.singleton(id),
                Warehouse.fields(Warehouse.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        onSuccess.accept(new Warehouse(response.getResult().get(0)));
                        onFinish.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String json) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    @Override
    public void loadWarehouse(ErpId id, Consumer<Warehouse> onSuccess, Runnable onFail, Runnable onFinish) {
        // When the warehouse is cached, it is returned at once.
        if (!CACHE_WAREHOUSE.isEmpty() && CACHE_WAREHOUSE.get(id) != null) {
            onSuccess.accept(CACHE_WAREHOUSE.get(id));
            onFinish.run();
        } else {
            // already cached warehouse does not exist, so it will force warehouse search
            loadWarehouse(warehouses -> {
                if (CACHE_WAREHOUSE.get(id) != null) {
                    onSuccess.accept(CACHE_WAREHOUSE.get(id));
                } else {
                    onFail.run();
                }
            }, onFail, onFinish);
        }
    }

    @Override
    public void loadWarehouse(Consumer<List<Warehouse>> onSuccess, Runnable onFinish) {
        // Delegates with a no-op onFail.
        loadWarehouse(onSuccess, () -> {}, onFinish);
    }

    @Override
    public void loadWarehouse(Consumer<List<Warehouse>> onSuccess, Runnable onFail, Runnable onFinish) {
        // Any cached warehouse counts as a full cache. All cached values are returned in a new
        // ArrayList, and no request is made.
        if (!CACHE_WAREHOUSE.isEmpty()) {
            onSuccess.accept(new ArrayList<>(CACHE_WAREHOUSE.values()));
            onFinish.run();
        } else {
            // Neither an order nor a domain is given, so the search returns every warehouse the
            // server makes available to this user. The trailing true flag is passed to
            // loadSearchData as is.
            mService.loadSearchData("stock.warehouse",
                Warehouse.fields(Warehouse.getFields()),
                null, null,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // load cache
                        List<Warehouse> warehouses = ValueHelper.convertRecords(response.getResult().getRecords(), Warehouse.converter());
                        // Each warehouse is stored by its id; a repeated id overwrites the earlier
                        // entry.
                        for (Warehouse warehouse : warehouses)
                            CACHE_WAREHOUSE.put(warehouse.getId(), warehouse);
                        onSuccess.accept(warehouses);
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                },true);
        }
    }

    @Override
    public void loadPickingTypes(List<List<Object>> domain, ErpPageController controller,
                                        Consumer<List<StockPickingType>> onSuccess, Runnable onFail, boolean force){

        // force skips only the cache read; the reply is still stored, which refreshes the entry.
        // The controller is not part of the key, so two calls with the same domain but different
        // pages share one entry unless force is set.
        if (!force && !CACHE_PICKING_TYPE_LIST.isEmpty() && CACHE_PICKING_TYPE_LIST.get(domain) != null)
            onSuccess.accept(CACHE_PICKING_TYPE_LIST.get(domain));
        else {
            mService.loadData("stock.picking.type",
                StockPickingType.fields(StockPickingType.getFields()),
                null, domain, controller,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockPickingType> result =
                                ValueHelper.convertRecords(response.getResult().getRecords(), StockPickingType.converter());
                        onSuccess.accept(result);
                        // The cache stores the same list object the consumer just received, so
                        // later cache hits return that instance.
                        CACHE_PICKING_TYPE_LIST.put(domain, result);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onFail.run();
                    }
                });
        }
    }
    @Override
    public void loadPickingType(ErpId id, Consumer<StockPickingType> onSuccess, Runnable onFail) {
        // The id filter is built before the cache check, but only a miss uses it.
        Object[] domain = new Object[] {OEDomain.eq("id", id)};

        if (!CACHE_PICKING_TYPE.isEmpty() && CACHE_PICKING_TYPE.get(id) != null)
            onSuccess.accept(CACHE_PICKING_TYPE.get(id));
        else {
            mService.loadData("stock.picking.type",
                    StockPickingType.fields(StockPickingType.getFields()),
                    null, domain, ErpPageController.unlimitedUnsorted(),
                    new JsonResponseHandler<ErpDataResponse>() {
                        @Override
                        public void onSuccess(ErpDataResponse response) {
                            // The first record is assumed to be the requested type. It is cached
                            // under its own id and stored after the consumer has run.
                            StockPickingType result = new StockPickingType(response.getResult().getRecords().get(0));
                            onSuccess.accept(result);

                            CACHE_PICKING_TYPE.put(result.getId(), result);
                        }

                        @Override
                        public void onFail(ErpBaseResponse response) {
                            onFail.run();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            onFail.run();
                        }
                    });
        }
    }

    @Override
    public void loadStockPicking(List<Object> domain, ErpPageController controller,
                                 Consumer<List<StockPicking>> onSuccess, Runnable onFail) {
        // Passes the field set from StockPicking.getFields(true) and the StockPicking constructor
        // as the record converter.
        loadTransfers(domain, "stock.picking", StockPicking.getFields(true), controller, StockPicking::new,
            onSuccess, onFail);
    }

    @Override
    public void loadBatchPickings(List<Object> domain, ErpPageController controller,
                                  Consumer<List<StockPickingWave>> onSuccess, Runnable onFail) {

        // Loads batch pickings through the same generic path, using the model name and fields from
        // StockPickingWave.
        loadTransfers(domain, StockPickingWave.getModel(), StockPickingWave.getFields(), controller,
            StockPickingWave::new, onSuccess, onFail);
    }

    @Override
    public void loadClaims(List<Object> domain, ErpPageController controller, Consumer<List<Claim>> onSuccess, Runnable onFail) {

        // Loads crm.claim records, using the fixed Claim.FIELDS list.
        loadTransfers(domain, "crm.claim", Claim.FIELDS, controller, Claim::new, onSuccess, onFail);
    }
    @Override
    public void loadManufacturingOrders(List<Object> domain, ErpPageController controller,
                                        Consumer<List<MrpProducation>> onSuccess, Runnable onFail) {
        // Loads mrp.production records as MrpProducation objects.
        loadTransfers(domain, "mrp.production", MrpProducation.getFields(), controller, MrpProducation::new,
                onSuccess, onFail);
    }

    @Override
    public <T extends ErpRecord> void loadTransfers(List<Object> domain, String model, String[] fields,
                                 ErpPageController controller,
                                 ValueHelper.ErpRecordConverter<T> converter,
                                 Consumer<List<T>> onSuccess, Runnable onFail) {

        mService.loadData(model,
                ErpRecord.fields(fields), null,
                domain,
                controller,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<T> transfers =
                                ValueHelper.convertRecords(response.getResult().getRecords(), converter);
                        onSuccess.accept(transfers);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void validateBatchPicking(ErpId batchPicking, Runnable finishValidate, Runnable cancelValidate) {
        // The button method on the batch model is called with a one-element id list.
        List<ErpId> pickingIds = Collections.singletonList(batchPicking);

        JsonResponseHandler<ErpBaseResponse> handler = new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                finishValidate.run();
            }

            @Override
            public void onFinish() {
                // cancelValidate is tied to the handler's onFinish, not to a failure hook, so it
                // follows the request whether or not it succeeded.
                cancelValidate.run();
            }
        };

        // The decorator replaces the response parsing: the raw JSON is read with the shared Gson
        // instance straight into ErpBaseResponse. The call passes empty keyword arguments.
        mService.callKW(StockPickingWave.getModel(), StockPickingWave.getActionDone(), pickingIds,
                new HashMap<>(), new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
                    @Override
                    public ErpBaseResponse parseResponse(JsonReader json) {
                        return GsonHelper.getGson().fromJson(json, ErpBaseResponse.class);
                    }
                }, true);
    }

    @Override
    public void recomputePackOperations(ErpId stockPickingId, Runnable onSuccess, Runnable onFinish) {
        // Delegates to WarehouseService. onSuccess runs only on a successful reply, while onFinish
        // follows the request either way.
        WarehouseService.shared().recomputePackOperations(stockPickingId, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        });
    }

    @Override
    public void loadView(String model, Consumer<List<Print>> onSuccess) {

        // Cached report lists are keyed by model name. An empty cached list is still a hit,
        // because only null counts as a miss.
        if (!CACHE_ViEW.isEmpty() && CACHE_ViEW.get(model) != null) {
            onSuccess.accept(CACHE_ViEW.get(model));
        } else {
            // The domain uses prefix notation: "&" joins the "|" group of the two report types
            // with the model condition that follows. Read as: (report_type = qweb-text OR
            // report_type = qweb-pdf) AND model matches.
            List<Object> domain = new ArrayList<>();
            domain.add("&");
            domain.add("|");
            domain.add(OEDomain.eq("report_type", "qweb-text"));
            domain.add(OEDomain.eq("report_type", "qweb-pdf"));

            // The field that names the target model depends on the server: model_id from version
            // 12, otherwise model.
            String field = ErpService.getInstance().isV12AndHigher() ? "model_id" : "model";
            domain.add(OEDomain.eq(field, model));

            // The report action model is ir.actions.report from version 11 and
            // ir.actions.report.xml before that.
            String reportModel = ErpService.getInstance().isV11AndHigher() ? "ir.actions.report" : "ir.actions.report.xml";

            mService.loadSearchData(reportModel, Print.FIELDS, null, domain, new JsonResponseHandler<ErpDataResponse>() {
                @Override
                public void onSuccess(ErpDataResponse response) {
                    // With no records at all, nothing is cached and onSuccess is never called, so
                    // the caller receives no callback.
                    if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                        List<Print> result = new ArrayList<>();
                        for (ErpRecord data : response.getResult().getRecords()) {
                            Print print = new Print(data);
                            // Reports missing either a name or a type are dropped. If every record
                            // is dropped, the empty list is cached and returned.
                            if (!ValueHelper.isEmpty(print.getReportName()) && !ValueHelper.isEmpty(print.getReportType()))
                                result.add(print);
                        }
                        CACHE_ViEW.put(model, result);
                        onSuccess.accept(result);
                    }
                }
            }, true);
        }
    }

    @Override
    public void loadViews(String model, Consumer<FieldsViewsResponse.Result> onSuccess) {
        // Returns the server's field and view description for the model. Only success is handled,
        // so on failure onSuccess never runs.
        mService.loadViews(model, new JsonResponseHandler<FieldsViewsResponse>() {
            @Override
            public void onSuccess(FieldsViewsResponse response) {
                    onSuccess.accept(response.getResult());
            }
        });
    }

    @Override
    public void loadViewsV16(String model, Consumer<FieldsViewsResponseV16.Result> onSuccess) {
        // The same as loadViews, using the version 16 request and response types.
        mService.loadViewsV16(model, new JsonResponseHandler<FieldsViewsResponseV16>() {
            @Override
            public void onSuccess(FieldsViewsResponseV16 response) {
                onSuccess.accept(response.getResult());
            }
        });
    }

    @Override
    public void loadPackOperations(List<ErpId> ids, Consumer<List<PackOperation>> onSuccess, Runnable onError) {
        // Reads the given pack operation ids in a single request.
        mService.loadModelData(PackOperation.getModel(), ids, PackOperation.fields(PackOperation.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                // An empty result is reported through onError instead of as an empty list.
                if (!ValueHelper.isEmpty(response.getResult()))
                    onSuccess.accept(ValueHelper.convertRecords(response.getResult(), PackOperation.converter()));
                else
                    onError.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onError.run();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                onError.run();
            }
        });
    }

    @Override
    public void loadPackOperationsByDomain(Object domain, Consumer<List<PackOperation>> onSuccess, Runnable onFinish) {

        // The domain object is passed through unchanged. Unlike loadPackOperations, an empty
        // result reaches onSuccess as an empty list.
        mService.loadSearchData(PackOperation.getModel(),
            PackOperation.fields(PackOperation.getFields()),
            null, domain, new JsonResponseHandler<ErpDataResponse>() {
                @Override
                public void onSuccess(ErpDataResponse response) {
                    List<PackOperation> packOperations =
                            ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                    onSuccess.accept(packOperations);
                }

                @Override
                public void onFinish() {
                    onFinish.run();
                }
            },true);
    }

    @Override
    public void loadStockPickings(List<ErpId> ids, Consumer<List<StockPicking>> onSuccess, Runnable onError) {
        // Reads pickings by id. An empty result goes to onError, just as in loadPackOperations.
        mService.loadModelData("stock.picking",
                ids, StockPicking.fields(StockPicking.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult()))
                            onSuccess.accept(ValueHelper.convertRecords(response.getResult(),
                                    StockPicking.converter()));
                        else
                            onError.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onError.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onError.run();
                    }
                });
    }

    @Override
    public void validateTransferStatus(StockPicking picking, StockPickingZone zone, Runnable onSuccess, Runnable onFail) {
        // The validation logic is in WarehouseService; this method supplies mContext and the zone.
        WarehouseService.shared().validateTransferStatus(mContext, picking, zone, onSuccess, onFail);
    }

    @Override
    public void assignedBeforeValidate(StockPicking picking, Runnable onSuccess) {
        // Delegates to WarehouseService.assingUserBeforeValidate with mContext.
        WarehouseService.shared().assingUserBeforeValidate(mContext, picking, onSuccess);
    }
    @Override
    public void cancelValidate(ErpId id, Runnable onSuccess, Runnable onFail,
                               Runnable onFinish) {
        // A WindowAction result means the server returned a window to open instead of completing
        // the cancel; here that counts as failure. cancelPicking handles the same case through the
        // cancel-reason wizard.
        WarehouseService.shared().cancelTransfer(id, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                if(response.result instanceof WindowAction) {
                    onFail.run();
                } else {
                    onSuccess.run();
                }
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        });
    }

    @Override
    public void workOrderAction(String path, ErpId id, Runnable onSuccess, Runnable onFinish) {
        // The model is always mrp.production; path selects the action WarehouseService performs on
        // record id.
        WarehouseService.shared().workOrderAction("mrp.production", path, id, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        });
    }


    @Override
    public void cancelPicking(ErpId pickingId, Runnable onSuccess, Runnable onCancel) {
        // First step of cancelling a picking. A plain result counts as success, and a WindowAction
        // result leads to creating the cancel.confirm wizard.
        WarehouseService.shared().cancelTransfer(pickingId, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                if(response.result instanceof WindowAction) {
                    WindowAction windowAction = (WindowAction) response.result;
                    // The window's context is passed on to both the wizard creation and the
                    // confirm call.
                    createCancelReason(windowAction.getContext(), onSuccess, onCancel);
                } else {
                    onSuccess.run();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onCancel.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onCancel.run();
            }
        });
    }

    private void confirmCancel(ErpId id, Object context, Runnable onSuccess, Runnable onFinish) {
        // Last step of the cancel chain: it presses confirm_cancel on the new wizard record. In
        // this chain, the onCancel that createCancelReason received arrives here as onFinish, so
        // it runs once the confirm request finishes.
        mService.callButton("cancel.confirm",
                Collections.singletonList(id),
                "confirm_cancel",
                context,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    private void createCancelReason(Object context, Runnable onSuccess, Runnable onCancel) {
        // The wizard values are fixed: a set cancel reason text with has_cancel_reason set to
        // "optional".
        ErpRecord values = new ErpRecord();
        values.put("cancel_reason", "auto-cancel from Ventor");
        values.put("has_cancel_reason", "optional");

        // The context must be a Gson LinkedTreeMap, which is what Gson produces for an untyped
        // JSON object; any other type throws ClassCastException here. The copy goes to
        // createModel, while confirmCancel later receives the original object.
        LinkedTreeMap<String, Object> context1 = (LinkedTreeMap) context;
        HashMap<String, Object> cntx = new HashMap<>(context1);
        mService.createModel(values, "cancel.confirm", cntx, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                ErpId id = response.getResult();
                // The id of the new wizard record feeds the confirm step. Creation failures stop
                // the chain and run onCancel.
                confirmCancel(id, context, onSuccess, onCancel);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                onCancel.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onCancel.run();
            }
        });
    }

    @Override
    public void updateResponsible(ErpRecord values, ErpId id, Runnable onSuccess, Runnable onFinish) {
        // Writes the given values to one batch picking record. onFinish follows the request
        // whether or not the write succeeded.
        ErpService.getInstance().getDataService().updateModel(values, id,
                StockPickingWave.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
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

    @Override
    public void confirmEmptyLotAction(ErpId id, Runnable onSuccess, Runnable onFail) {
        // Presses action_confirm on a stock.track.confirmation wizard, with no context.
        mService.callButton("stock.track.confirmation",
                Collections.singleton(id),
                "action_confirm",
                null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void createStockTrackConfirmation(WindowAction windowAction, Runnable onSuccess, Runnable onFinish) {
        ErpDataService service = ErpService.getInstance().getDataService();

        List<ErpId> productIds = new ArrayList<>();
        List<ErpId> quantIds = new ArrayList<>();

        // Product and quant ids are read from the action's context only when it is a Map; any
        // other context leaves both lists empty.
        if(windowAction.getContext() instanceof Map) {
            ErpRecord context = new ErpRecord((Map) windowAction.getContext());
            productIds = context.getToManyData("default_product_ids");
            quantIds = context.getToManyData("default_quant_ids");
        }

        ErpRecord values = new ErpRecord();
        // Each many-to-many field gets a one-element command list that replaces its links with the
        // given ids. With empty lists, the fields are sent with no links.
        values.put("product_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(productIds)));
        values.put("quant_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(quantIds)));

        // The wizard is created with the window action's own context, not with a copy.
        service.createModel(values, "stock.track.confirmation", windowAction.getContext(), new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                if (response != null && response.getResult() != null) {
                    // Chains into confirmEmptyLotAction, passing onFinish as its failure callback.
                    // Create and confirm both succeeding gives onSuccess only; a confirm failure
                    // gives onFinish; a missing id gives onFinish with no confirm call.
                    confirmEmptyLotAction(response.getResult(), onSuccess, onFinish);
                } else
                    onFinish.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Each failure override first calls the base handler's behaviour and then runs
                // onFinish.
                super.onFailure(statusCode, headers, responseBody, error);
                onFinish.run();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                onFinish.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                onFinish.run();
            }
        });
    }

    @Override
    public void createStockInventoryConflictConfirmation(WindowAction windowAction, String buttonName,
                                                         Runnable onSuccess, Runnable onFail) {

        // Only quant ids are taken from the context; a non-Map context leaves the list empty.
        List<ErpId> quantIds = new ArrayList<>();

        if(windowAction.getContext() instanceof Map) {
            ErpRecord context = new ErpRecord((Map) windowAction.getContext());
            quantIds = context.getToManyData("default_quant_ids");
        }

        ErpRecord values = new ErpRecord();
        values.put("quant_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(quantIds)));
        // Creates the conflict wizard with the action's context and then presses buttonName on it.
        // Only error replies are hooked for the create step.
        mService.createModel(values, "stock.inventory.conflict", windowAction.getContext(),
            new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    if (response != null && response.getResult() != null) {
                        // buttonName becomes the method that confirmConflictInventoryWizard calls
                        // on the new record.
                        confirmConflictInventoryWizard(buttonName, response.getResult(), onSuccess, onFail);
                    } else {
                        onFail.run();
                    }
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    onFail.run();
                }
            });
    }

    private void confirmConflictInventoryWizard(String method, ErpId id, Runnable onSuccess, Runnable onFail) {
        // Calls the given method on the conflict wizard, with no context. Only success and error
        // replies are hooked.
        mService.callButton("stock.inventory.conflict",
                Collections.singleton(id),
                method,
                null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void loadProductPackaging(List<Object> domain, Consumer<List<ProductPackaging>> onSuccess,
                                     Runnable onCancel) {
        // Unlike the other list loaders, this one uses a default-constructed ErpPageController.
        // The model name is passed to getFields.
        loadTransfers(domain, "product.packaging", ProductPackaging.getFields("product.packaging"),
                new ErpPageController(), ProductPackaging::new, onSuccess, onCancel);
    }

    /**
     * Reassigns all six static maps to new empty ones instead of clearing them, so the next load
     * of each kind goes to the server.
     */
    public static void cleanCache() {
        uomCache = new HashMap<>();
        CACHE_WAREHOUSE = new HashMap<>();
        CACHE_PICKING_TYPE = new HashMap<>();
        CACHE_PRODUCT = new HashMap<>();
        CACHE_PICKING_TYPE_LIST = new HashMap<>();
        CACHE_ViEW = new HashMap<>();
    }
}
