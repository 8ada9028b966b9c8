/*
 * Turns warehouse and transfer operations into asynchronous ERP calls. Each method wraps a
 * JsonResponseHandler whose callbacks forward to the caller's Consumer or Runnable, so results
 * arrive only through callbacks. Record reads, writes and button calls go through an ERP data
 * service. Picking workflow steps (recompute, assign, confirm, validate, transfer) go through the
 * shared WarehouseService instead, and onchange calls cast the data service to the v8 type. Some
 * methods pass one Runnable to the handler's onFinish hook, while others route success and failure
 * to separate callbacks.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import android.content.Context;

import com.annimon.stream.function.Consumer;
import com.google.gson.JsonSyntaxException;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.util.ValueHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Implements InternalTransferRepository. Besides the data service field, its only state is the
 * mContext inherited from BaseRepositoryImp, which only the validateTransfer overloads read.
 */
public class InternalTransferRepositoryImp extends BaseRepositoryImp implements InternalTransferRepository {

    /**
     * Fetched from the ErpService singleton once, when the instance is created.
     * loadPackOperations, getLocation and onChange instead ask the singleton again on each call,
     * so they use whatever data service it holds at that moment.
     */
    private final ErpDataService mService = ErpService.getInstance().getDataService();

    /**
     * Stores the context in the inherited field so that validateTransfer can later hand it to
     * WarehouseService.validateTransferStatus.
     */
    public InternalTransferRepositoryImp(Context context) {
        mContext = context;

    }

    @Override
    public void loadWarehouse(Consumer<List<Warehouse>> onSuccess, Runnable onFinished) {
        // Searches stock.warehouse using the Warehouse field list and no domain. Every returned
        // record is converted with Warehouse.converter() into the list given to the consumer.
        mService.loadSearchData("stock.warehouse", Warehouse.fields(Warehouse.getFields()), null, null, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse result) {
                onSuccess.accept(ValueHelper.convertRecords(result.getResult().getRecords(), Warehouse.converter()));
            }

            @Override
            public void onFinish() {
                onFinished.run();
            }

        }, true);
    }

    @Override
    public void loadWarehouse(ErpId warehouseId, Consumer<Warehouse> onSuccess, Runnable onFinished) {
        // Reads one warehouse by id. Only element 0 of the result is wrapped, so the caller must
        // pass an id the server returns. With an empty result, get(0) throws before the consumer
        // is called.
        mService.loadModelData("stock.warehouse", Collections.singleton(warehouseId), Warehouse.fields(Warehouse.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                onSuccess.accept(new Warehouse(result.getResult().get(0)));
            }

            @Override
            public void onFinish() {
                onFinished.run();
            }

        });
    }

    @Override
    public void loadPutawayRules(Object domain, Consumer<List<StockPutawayRule>> onSuccess, Runnable onFinish) {
        // Passes the caller's domain through unchanged. The unlimitedUnsorted page controller asks
        // for no page limit and no sort order, so rules come back in server order.
        mService.loadData("stock.putaway.rule", StockPutawayRule.fields(StockPutawayRule.FIELDS), null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse erpDataResponse) {
                List<StockPutawayRule> list = ValueHelper.convertRecords(erpDataResponse.getResult().getRecords(), StockPutawayRule.converter());
                onSuccess.accept(list);
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }

        }, true);
    }

    @Override
    public void loadPackOperations(ErpId productId, List<ErpId> lotIds, Consumer<List<PackOperation>> onSuccess, Runnable onFailure) {
        // Two domain terms: product equal to productId and lot_id among lotIds. In an Odoo domain,
        // terms listed without an operator are combined with AND.
        Object domain = new Object[]{
                OEDomain.eq("product_id", productId),
                OEDomain.in("lot_id", lotIds),
        };
        // Only failure hooks are overridden, so the caller gets onSuccess with the converted list
        // or onFailure. Both the transport-level and server-level failure hooks map to that same
        // Runnable.
        ErpService.getInstance().getDataService().loadData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()), null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse erpDataResponse) {
                List<PackOperation> list = ValueHelper.convertRecords(erpDataResponse.getResult().getRecords(), PackOperation.converter());
                onSuccess.accept(list);
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                onFailure.run();
            }

            @Override
            public void onFail(ErpBaseResponse erpDataResponse) {
                onFailure.run();
            }
        });
    }

    @Override
    public void loadLots(List<ErpId> ids, Consumer<List<StockProductionLot>> onSuccess, Runnable onFinish) {
        mService.loadModelData(StockProductionLot.getModel(), ids, StockProductionLot.fields(StockProductionLot.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse formDataResponse) {
                // A null or empty read result still reaches the consumer, as an empty list.
                // loadStockMove treats the same case as a failure.
                if (!ValueHelper.isEmpty(formDataResponse.getResult())) {
                    List<StockProductionLot> list = ValueHelper.convertRecords(formDataResponse.getResult(), StockProductionLot.converter());
                    onSuccess.accept(list);
                } else {
                    onSuccess.accept(Collections.emptyList());
                }
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        }, true);
    }

    @Override
    public void createPicking(ErpRecord value, Consumer<ErpId> onSuccess, Runnable onFail) {
        // Creates a stock.picking from the given field values. The response result is the new
        // record's id, which is passed straight to the consumer.
        mService.createModel(value, "stock.picking", null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                onSuccess.accept(response.getResult());
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFail.run();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                onFail.run();
            }

        });
    }

    @Override
    public void loadStockPicking(ErpId id, Consumer<StockPicking> onSuccess, Runnable onFailure) {
        // Wraps the id in a one-element list and hands the consumer element 0 of whatever
        // loadStockPickings returns. onFailure is passed through unchanged.
        loadStockPickings(Collections.singletonList(id), list -> onSuccess.accept(list.get(0)), onFailure);
    }

    @Override
    public void loadStockMove(List<ErpId> stockMoveIds, Consumer<List<StockMove>> onSuccess, Runnable onFailure) {
        mService.loadModelData("stock.move", stockMoveIds, StockMove.fields(StockMove.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse formDataResponse) {
                // An empty read is routed to onFailure, so a success callback always carries at
                // least one StockMove.
                if (!ValueHelper.isEmpty(formDataResponse.getResult())) {
                    List<StockMove> list = ValueHelper.convertRecords(formDataResponse.getResult(), StockMove.converter());
                    onSuccess.accept(list);
                } else {
                    onFailure.run();
                }
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onFailure.run();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                onFailure.run();
            }
        });
    }

    @Override
    public void recomputePackOperations(ErpId transferId, Runnable onSuccess, Runnable onFailure) {
        // Asks the server to recompute the pack operations of the given transfer. The response
        // body is ignored and only success or failure is reported.
        WarehouseService.shared().recomputePackOperations(transferId, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFailure.run();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                onFailure.run();
            }
        });
    }

    @Override
    public void assignPackOperation(ErpId transferId, Runnable onSuccess, Runnable onFailure) {
        // Same success and failure mapping as recomputePackOperations. The extra true flag is
        // forwarded to assignPackOperations as is.
        WarehouseService.shared().assignPackOperations(transferId, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFailure.run();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                onFailure.run();
            }
        }, true);
    }

    @Override
    public void forceAvailability(ErpId id, Runnable onSuccess, Runnable onFailure) {
        // Presses the force_assign button on the single picking. Any action the button returns is
        // discarded and only completion is signalled.
        mService.callButton("stock.picking", Collections.singletonList(id), "force_assign", null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> result) {
                onSuccess.run();
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFailure.run();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                onFailure.run();
            }
        });
    }

    @Override
    public void updateStockPicking(ErpId id, ErpRecord value, Runnable onSuccess, Runnable onFailure) {
        // Writes the given values to the picking. ErpBooleanResponse expects the write to answer
        // with a boolean.
        mService.updateModel(value, id, "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFailure.run();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                // If Gson fails to parse the write result as a boolean, it throws
                // JsonSyntaxException with "Expected a boolean" in its message. That case means
                // the request itself completed, so it counts as success. Any other throwable goes
                // to onFailure.
                if (throwable instanceof JsonSyntaxException &&
                        throwable.getMessage().contains("Expected a boolean")) {
                    // A non-boolean write result is still treated as a successful update
                    onSuccess.run();
                } else {
                    onFailure.run();
                }
            }

        });
    }

    @Override
    public void validateTransfer(ErpId pickingId, ErpId pickingTypeId, Runnable onSuccess, Runnable onFailure) {
        // Supplies a no-op Runnable as onPartialSuccess, so a partial outcome produces no callback
        // from this overload.
        validateTransfer(pickingId, pickingTypeId, onSuccess, onFailure, () -> {});
    }

    @Override
    public void validateTransfer(ErpId pickingId, ErpId pickingTypeId, Runnable onSuccess, Runnable onFailure, Runnable onPartialSuccess) {
        // Builds a picking that holds only id and picking_type_id. These two fields are all that
        // validateTransferStatus receives on this path, together with the stored context.
        StockPicking stockPicking = new StockPicking(new ErpRecord());
        stockPicking.put("id", pickingId);
        stockPicking.put("picking_type_id", pickingTypeId);

        WarehouseService.shared().validateTransferStatus(mContext, stockPicking, onSuccess, onFailure, onPartialSuccess);
    }

    @Override
    public void validateTransferOdoo8(StockPicking stockPicking, Runnable onSuccess, Runnable onFailure) {
        // Sends the full picking supplied by the caller. This handler overrides the four-argument
        // onFailure (status code, headers, body, error) rather than the (Throwable, String) form
        // used elsewhere in this class.
        WarehouseService.shared().performTransfer(stockPicking, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onFailure.run();
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFailure.run();
            }
        });
    }

    @Override
    public void confirmTransfer(ErpId id, Runnable onSuccess, Runnable onFailure) {
        // Confirms the stock.picking with the given id. Server-level and transport-level failures
        // both run onFailure.
        WarehouseService.shared().confirmTransfer("stock.picking",
                id, new JsonResponseHandler<ErpBaseResponse>() {
                    @Override
                    public void onSuccess(ErpBaseResponse result) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        onFailure.run();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorResponse) {
                        onFailure.run();
                    }
                });
    }

    @Override
    public void updateModel(String modelName, ErpId recordId, ErpRecord value, Runnable onSuccess, Runnable onFail) {
        // Generic write on any model. Unlike updateStockPicking, a result that fails to parse as a
        // boolean is reported through onFail, not treated as success.
        mService.updateModel(value, recordId, modelName, new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFail.run();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                onFail.run();
            }
        });
    }

    @Override
    public void getDefaultStockPicking(ErpId id, Consumer<Long> onSuccess, Runnable onFinish) {
        // Passes the picking type as default_picking_type_id, so the server computes stock.picking
        // defaults for that operation type.
        Map<String, Object> param = Collections.singletonMap("default_picking_type_id", id);
        mService.getDefaultValues("stock.picking", StockPicking.fields(StockPicking.getFields()), param, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> result) {
                // Only location_id is kept, converted by ValueHelper.dataToLong. All other
                // defaults are dropped.
                Long locationId = ValueHelper.dataToLong(result.result.get("location_id"));
                onSuccess.accept(locationId);
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        });
    }


    @Override
    public void getDefaultData(ErpId id, Consumer<StockPickingType> onSuccess, Runnable onFinished) {
        // Reloads the picking type and wraps the first returned record. The consumer therefore
        // relies on the server returning that type.
        WarehouseService.shared().refreshPickingType(id, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse erpRecordResponse) {
                onSuccess.accept(new StockPickingType(erpRecordResponse.getResult().getRecords().get(0)));
            }

            @Override
            public void onFinish() {
                onFinished.run();
            }
        });
    }

    @Override
    public void unpackAction(ErpId packId, Runnable onSuccess, Runnable onFinished) {
        // Presses unpack on the single package. The returned action is ignored and onFinished goes
        // to the handler's finish hook.
        mService.callButton("stock.quant.package", Collections.singletonList(packId), "unpack", null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> erpDataResponse) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                onFinished.run();
            }
        });
    }

    @Override
    public void getLocation(String method, ErpRecord value, Object id, HashMap<String, String> contextParam, Consumer<ErpRecord> onSuccess, Runnable onFailure) {
        // The cast requires the active data service to be an ErpV8DataService; any other
        // implementation makes it throw ClassCastException. On success only the onchange value map
        // is passed on, wrapped in a new ErpRecord.
        ErpV8DataService v8Service = (ErpV8DataService) ErpService.getInstance().getDataService();
        v8Service.callOnChangeFunction(method, value, id, contextParam, ErpService.getInstance().getSession().getUserContext(), new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                onSuccess.accept(new ErpRecord(result.result.getValue()));
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFailure.run();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                onFailure.run();
            }
        });
    }

    @Override
    public void onChange(String method, ErpRecord value, Object id, HashMap<String, String> contextParam, Consumer<ErpOnChangeResult> onSuccess, Runnable onFinished) {
        ErpV8DataService v8Service = (ErpV8DataService) ErpService.getInstance().getDataService();
        // Same onchange call as getLocation, but the consumer receives the whole ErpOnChangeResult
        // rather than just its value map.
        v8Service.callOnChangeFunction(method, value, id, contextParam, ErpService.getInstance().getSession().getUserContext(), new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                onSuccess.accept(result.result);
            }

            @Override
            public void onFinish() {
                onFinished.run();
            }
        });
    }

    /**
     * Passes null as onFormAction, so any successful result runs onSuccess, even a window action.
     */
    private void callInventoryAction(String method, ErpId recordId, Runnable onSuccess, Runnable onFail) {
        callInventoryAction(method, recordId, onSuccess, onFail, null);
    }

    private void callInventoryAction(String method, ErpId recordId, Runnable onSuccess, Runnable onFail, Consumer<WindowAction> onFormAction) {
        HashMap<String, Object> kwargs = new HashMap<>();
        // Each stock.quant button in this class is called with inventory_mode set to true in its
        // keyword arguments.
        kwargs.put("inventory_mode", true);

        mService.callButton("stock.quant", Collections.singletonList(recordId), method, kwargs, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> result) {
                // onSuccess runs when there is no form-action consumer or the result is not a
                // WindowAction (a null result also counts as not a WindowAction). A WindowAction
                // of type ir.actions.act_window goes to onFormAction. A WindowAction of any other
                // type runs neither callback.
                if (onFormAction == null || !(result.result instanceof WindowAction)) {
                    onSuccess.run();
                } else if (result.result.getType().equals("ir.actions.act_window")) {
                    onFormAction.accept((WindowAction) result.result);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                onFail.run();
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFail.run();
            }
        });
    }

    @Override
    public void setInventory(ErpId id, Runnable onSuccess, Runnable onFail) {
        // Sets the quant's inventory quantity through action_set_inventory_quantity. Any returned
        // window action is treated as plain success.
        callInventoryAction("action_set_inventory_quantity", id, onSuccess, onFail);
    }

    @Override
    public void clearInventory(ErpId id, Runnable onSuccess, Runnable onFail) {
        // Same path as setInventory, but calls action_set_inventory_quantity_to_zero.
        callInventoryAction("action_set_inventory_quantity_to_zero", id, onSuccess, onFail);
    }

    @Override
    public void deletePackage(ErpId packId, Runnable onSuccess, Runnable onFail) {
        // Deletes the package record. The boolean response is not inspected; any successful reply
        // runs onSuccess.
        mService.unlinkModel(packId, "stock.quant.package", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse erpBooleanResponse) {
                onSuccess.run();
            }

            @Override
            public void onFailure(Throwable t, String errorResponse) {
                onFail.run();
            }

            @Override
            public void onFail(ErpBaseResponse error) {
                onFail.run();
            }
        });
    }

    @Override
    public void historyInventory(ErpId id, Runnable onSuccess, Runnable onFail) {

    }

    @Override
    public void applyInventory(ErpId id, Runnable onSuccess, Runnable onFail, Consumer<WindowAction> onFormAction) {
        // The only inventory action that forwards a consumer, so an ir.actions.act_window result
        // from action_apply_inventory reaches the caller instead of onSuccess.
        callInventoryAction("action_apply_inventory", id, onSuccess, onFail, onFormAction);
    }

    @Override
    public void getDefaultLotName(Consumer<String> onSuccess, Runnable onFailure) {
        // Asks for the default of just the name field of the lot model, with no context.
        mService.getDefaultValues(StockProductionLot.getModel(), Collections.singleton("name"), null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> result) {
                // When the defaults map is empty, onFailure runs instead.
                if (!ValueHelper.isEmpty(result.result)) {
                    // The value is cast to String, so the server is expected to answer with a text
                    // name.
                    onSuccess.accept((String) result.result.get("name"));
                } else {
                    onFailure.run();
                }
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFailure.run();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                onFailure.run();
            }
        });
    }

    @Override
    public void getDefaultPackageName(Consumer<String> onSuccess, Runnable onFailure) {
        // Unlike getDefaultLotName there is no emptiness check. If name is absent from the map,
        // the consumer receives null instead of onFailure running.
        mService.getDefaultValues("stock.quant.package", Collections.singleton("name"), null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> hashMapErpGenericResponse) {
                onSuccess.accept((String) hashMapErpGenericResponse.result.get("name"));
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFailure.run();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                onFailure.run();
            }
        });
    }

}
