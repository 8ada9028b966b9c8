/*
 * Issues warehouse-related remote calls through the ErpService data service and drives the chain
 * of dialogs that can follow a transfer validation. Most public methods build a positional
 * argument list, wrap the caller's JsonResponseHandler in a ResponseHandlerDecorator that parses
 * the reply with Gson, and call a server method on a named model; search helpers build a domain
 * list and a page controller instead. Validation runs as a chain: validateTransferStatus loads a
 * picking's pack operations, and a TransferStatusListener from createTransferListener starts the
 * transfer. getValidateTransferHandler then passes the reply to checkingAdditionalAction, which
 * opens the matching wizard dialog and checks again until finishAction or cancelAction runs. The
 * only shared state is the lazily created instance from shared() and the ErpService it holds.
 */
package com.bririzo.merp.ui.warehouse.remote;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.annimon.stream.function.Consumer;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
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
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.WarehouseOperationsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseOperationsEMDKActivity;
import com.bririzo.merp.ui.warehouse.WarehouseTransferActivity;
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter;
import com.bririzo.merp.ui.warehouse.framents.ChoicePackageDialogFragment;
import com.bririzo.merp.ui.warehouse.framents.QualityCheckDialogFragment;
import com.bririzo.merp.ui.warehouse.model.CompositeLocalPackOperation;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductTemplate;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Provides a convenient way to call warehouse-related server actions.
 */

public class WarehouseService {
    /**
     * Request codes passed to startActivityForResult so a result can be matched to the screen that
     * produced it; startTransfer below launches with REQUEST_CODE_START_TRANSFER.
     */
    public static final int REQUEST_CODE_IGNORE = 1;
    public static final int REQUEST_CODE_START_TRANSFER = 2;
    public static final int REQUEST_CODE_SCAN_PICKING = 3;
    public static final int REQUEST_CODE_SCAN_LOCATION = 4;
    public static final int REQUEST_CODE_SUGGEST_TRANSFER = 8;
    public static final int REQUEST_CODE_SCAN_WAVE = 9;
    public static final int REQUEST_CODE_COLLI_DETAILS = 10;
    public static final int REQUEST_CODE_START_ONE_ITEM = 11;

    /**
     * Result codes describing how a transfer screen ended. They share numbers with the request
     * codes above (1 and 2 appear in both sets), so they only mean something when compared with a
     * result code, not with a request code.
     */
    public static final int CODE_PICKING_TRANSFER_COMPLETE = 1;
    public static final int CODE_ITEM_TRANSFER_COMPLETE = 2;
    public static final int CODE_ITEM_TRANSFER_PARTIAL = 6;
    public static final int CODE_ITEM_TRANSFER_SKIPPED = 5;

    /**
     * Single instance handed out by shared(); null until the first call creates it.
     */
    private static WarehouseService INSTANCE;


    /**
     * Captured once in the constructor; methods ask it for the data service on each call instead
     * of keeping their own reference, though some paths call ErpService.getInstance() directly.
     */
    private final ErpService mService;

    private WarehouseService() {
        mService = ErpService.getInstance();
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static WarehouseService shared() {
        if(INSTANCE == null) {
            INSTANCE = new WarehouseService();
        }

        return INSTANCE;
    }



    /**
     * Asks stock.picking's get_next_picking_for_ui for the pickings to show for one picking type.
     * The only positional argument is a one-entry map with default_picking_type_id set to storeId,
     * kwargs are null, the reply is parsed into a list of ErpId, and a progress indicator is
     * requested.
     */
    public void loadStorePickings(ErpId storeId, JsonResponseHandler<ErpGenericResponse<ArrayList<ErpId>>> handler) {



        ErpDataService dataService = mService.getDataService();

        Map kwContext = Collections.singletonMap("default_picking_type_id", storeId);

        dataService.callKW("stock.picking", "get_next_picking_for_ui", Collections.singletonList(kwContext),
                null, new ResponseHandlerDecorator<ErpGenericResponse<ArrayList<ErpId>>>(handler) {
                    @Override
                    public ErpGenericResponse<ArrayList<ErpId>> parseResponse(JsonReader jsonReader) {
                        // The anonymous TypeToken subclass keeps the full generic type that
                        // erasure would otherwise drop, so Gson can build
                        // ErpGenericResponse<ArrayList<ErpId>> rather than a raw map. Parsing here
                        // uses the data service's own Gson, while the other decorators in this
                        // class use GsonHelper.
                        Type type = new TypeToken<ErpGenericResponse<ArrayList<ErpId>>>() {
                        }.getType();
                        return dataService.getGson().fromJson(jsonReader, type);
                    }
                }, true);
    }
    /**
     * Loads one page of stock.picking records for a picking type, sorted by origin and then name.
     * The parameter named dataService is the response handler that receives the page; the real
     * data service is fetched inside.
     */
    public void paramLoadStockPickings(StockPickingDomain fixedDomain, ErpId storeId, int offset, int pageSize,
                                  JsonResponseHandler<ErpDataResponse> dataService, boolean isProgress) {
        ArrayList<Object> domain = new ArrayList<>();
        // getDomain may return null, in which case only the picking type condition is sent;
        // otherwise its terms come first, so the domain reads as the fixed terms followed by
        // picking_type_id = storeId.
        Object[] fixedDomainValue = fixedDomain.getDomain();
        if (fixedDomainValue != null) {
            Collections.addAll(domain, fixedDomainValue);
        }
        domain.add(OEDomain.eq("picking_type_id", storeId));



        ErpDataService dataService1 = mService.getDataService();
        // Offset and page size go straight through; for example offset 40 with pageSize 20 asks
        // for records 41 to 60 in origin, name order.
        ErpPageController pageController = new ErpPageController(offset, pageSize, "origin ASC, name ASC");
        dataService1.loadData("stock.picking",
                StockPicking.fields(StockPicking.getFields()),
                null, domain,
                pageController,
                dataService,
                isProgress);
    }

    /**
     * Calls the server method `name` on the model named by `id`, with pickingId as the single
     * positional argument and empty kwargs, and parses the reply as an action the caller can
     * inspect. Unlike most calls in this class, the id is not wrapped in an array.
     */
    public void callAction(String id, ErpId pickingId, String name, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler) {
        ErpDataService dataService = mService.getDataService();
        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(JsonReader jsonReader) {
                Type type = new TypeToken<ErpGenericResponse<BaseAction>>() {
                }.getType();
                return GsonHelper.getGson().fromJson(jsonReader, type);
            }
        };
        dataService.callKW(id, name, Collections.singletonList(pickingId), new HashMap<>(), responseHandlerDecorator, true);
    }

    /**
     * Loads a page of pickings for the list screens. The domain is assembled in a fixed order: the
     * fixed domain terms, then the picking type condition when a type is given, then tag_ids !=
     * excludedTagId unless it is -1, then the caller's extra terms. Manufacturing types query
     * mrp.production instead of stock.picking, still asking for the StockPicking field list.
     */
    public void loadStockPickings(StockPickingDomain fixedDomain, StockPickingType pickingType, long excludedTagId,
                                  ArrayList<Object> domain, JsonResponseHandler<ErpDataResponse> handler, final int offset, final int batchSize, String orderBy, boolean isProgress) {
        ArrayList<Object> domain2 = new ArrayList<>();

        Object[] fixedDomainValue = fixedDomain.getDomain();
        if (fixedDomainValue != null) {
            Collections.addAll(domain2, fixedDomainValue);
        }
        if(pickingType != null) {
            domain2.add(OEDomain.eq("picking_type_id", pickingType.getId()));
        }

        // -1 is the sentinel for no excluded tag; any other value, including 0, adds the
        // condition.
        if (excludedTagId != -1) {
            domain2.add(OEDomain.neq("tag_ids", excludedTagId));
        }

        if (domain != null) {
            domain2.addAll(domain);
        }

        ErpDataService dataService = mService.getDataService();
        if(!ValueHelper.isEmpty(orderBy)) {
            // Results are ordered by mgt descending first, and orderBy only sets the direction of
            // the secondary name key. For example "ASC" gives " mgt DESC , name ASC", while an
            // empty value gives " mgt DESC " with no name key at all.
            orderBy = " mgt DESC , name " + orderBy;
        } else {
            orderBy = " mgt DESC ";
        }
        ErpPageController pageController = new ErpPageController(offset, batchSize, orderBy);

        // Only a non-null type whose isManufacture() is true switches the model; a null type falls
        // back to stock.picking.
        String model = pickingType != null && pickingType.isManufacture() ? "mrp.production" : "stock.picking";


        dataService.loadData(model,
                StockPicking.fields(StockPicking.getFields()),
                null, domain2,
                pageController,
                handler,
                isProgress);

    }
    /**
     * Same loading as above without tag exclusion or extra terms, but with a different sort:
     * priority in the requested direction and name in the opposite one.
     */
    public void loadStockPickings(StockPickingDomain fixedDomain, StockPickingType pickingType,
                                  JsonResponseHandler<ErpDataResponse> dataService, final int offset, final int pageSize, String sortOrder, boolean isProgress) {
        ArrayList<Object> domain = new ArrayList<>();
        Object[] fixedDomainValue = fixedDomain.getDomain();
        if (fixedDomainValue != null) {
            Collections.addAll(domain, fixedDomainValue);
        }
        if (pickingType != null) {
            domain.add(OEDomain.eq("picking_type_id", pickingType.getId()));
        }

        ErpDataService dataService1 = mService.getDataService();
        if (!ValueHelper.isEmpty(sortOrder)) {
            // Worked cases: "ASC" becomes "priority ASC,name DESC" and "DESC" becomes "priority
            // DESC,name ASC". The comparison is case-sensitive, so "asc" becomes "priority
            // asc,name ASC". A value ValueHelper reports as empty sends an empty sort string.
            sortOrder = "priority " + sortOrder + "," + "name" + " " + (sortOrder.equals("ASC") ? "DESC" : "ASC");
        } else {
            sortOrder = "";
        }

        ErpPageController pageController = new ErpPageController(offset, pageSize, sortOrder);

        // A non-null manufacturing type sends the same field list and domain to mrp.production.
        String tempStockPickingModel = pickingType != null && pickingType.isManufacture() ? "mrp.production" : "stock.picking";

        dataService1.loadData(tempStockPickingModel,
                StockPicking.fields(StockPicking.getFields()),
                null, domain,
                pageController,
                dataService,
                isProgress);
    }

    /**
     * Loads stock.picking with a domain supplied entirely by the caller and the same priority and
     * name sort rule as the overload above; there is no manufacturing switch here.
     */
    public void loadStockPickings(ArrayList<Object> domain, JsonResponseHandler<ErpDataResponse> dataService, final int offset, final int pageSize,  String sortOrder, boolean isProgress) {

        ErpDataService dataService1 = mService.getDataService();
        if(!ValueHelper.isEmpty(sortOrder)) {
            sortOrder = "priority " + sortOrder + "," + "name" + " " + (sortOrder.equals("ASC")?"DESC":"ASC");
        } else {
            sortOrder = "";
        }

        ErpPageController pageController = new ErpPageController(offset, pageSize, sortOrder);
        dataService1.loadData("stock.picking",
                StockPicking.fields(StockPicking.getFields()),
                null, domain,
                pageController,
                dataService,
                isProgress);
    }

    /**
     * Delegates with a null domain, so the search has no condition.
     */
    public void loadStockTypes(JsonResponseHandler<ErpDataResponse> dataService, boolean isProgress) {
        loadStockTypes(null, dataService, isProgress);
    }

    /**
     * Searches stock.picking.type with the field set from StockPickingType.getFields(). The domain
     * object, possibly null, is passed through untouched, and no page controller is given.
     */
    public void loadStockTypes(Object domain, JsonResponseHandler<ErpDataResponse> dataService, boolean isProgress) {
        ErpDataService dataService1 = mService.getDataService();
        HashSet<String> fields = new HashSet<>();
        Collections.addAll(fields, StockPickingType.getFields());
        dataService1.loadSearchData("stock.picking.type",
                fields,
                null, domain,
                dataService,
                isProgress);
    }

    /**
     * Calls action_drop_down on the pack operation model for one operation. The id goes inside an
     * Object[] so the first positional argument serializes as a one-element id list, [[id]]
     * overall; only the base response is parsed, so the handler sees success or error but no typed
     * result.
     */
    public void putInCart(ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{erpId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        dataService1.callKW(PackOperation.getModel(), "action_drop_down", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Calls copy on the model named by orederId, which is a model name rather than a record id,
     * for record erpId. Here the id is sent bare as the first positional argument, not wrapped in
     * an array.
     */
    public void duplicateSaleOrder(String orederId, ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(erpId);

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        dataService1.callKW(orederId, "copy", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Runs an arbitrary method `action` on model orrderId for one record. Servers where
     * isV12AndBelow() is true also get a second positional argument, an active-action context
     * built from the record id, the model name and the session's user context; newer servers get
     * only the id list.
     */
    public void workOrderAction(String orrderId, String action, ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        ActiveActionContext activeActionContext = new ActiveActionContext(erpId, orrderId, mService.getSession().getUserContext());
        List arguments = new ArrayList();
        arguments.add(new Object[]{erpId});
        if(ErpService.getInstance().isV12AndBelow()) {
            arguments.add(activeActionContext.createContext());
        }
        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        dataService1.callKW(orrderId, action, arguments, new HashMap(), responseHandlerDecorator, true);

    }

    public void cancelOrder(String saleOrderId, ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{erpId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        // The method name depends on the model: exactly "sale.order" uses action_cancel, and any
        // other model string uses button_cancel. saleOrderId must be non-null because equals is
        // called on it.
        dataService1.callKW(saleOrderId, saleOrderId.equals("sale.order") ? "action_cancel" : "button_cancel", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    public void deleteOrder(String saleOrderId, ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{erpId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        // Calls unlink on the named model for the single wrapped id.
        dataService1.callKW(saleOrderId, "unlink", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    public void confirmOrder(String id, ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{erpId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        // Same split as cancelOrder: "sale.order" calls action_confirm, every other model string
        // calls button_confirm.
        dataService1.callKW(id, id.equals("sale.order") ? "action_confirm" : "button_confirm", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Calls action_confirm on whatever model transferModel names, with no per-model switch.
     */
    public void confirmTransfer(String transferModel, ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{erpId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        dataService1.callKW(transferModel, "action_confirm", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Creates a lot record with name, product and an integer product_qty, and no context. The
     * handler receives the new record's id.
     */
    public void createNewLot(String lotName, ErpId productId, int quantity, JsonResponseHandler<ErpNewRecordResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();
        StockProductionLot stockProductionLot = new StockProductionLot(new ErpRecord());
        stockProductionLot.put("name", lotName);
        stockProductionLot.put("product_id", productId);
        stockProductionLot.put("product_qty", quantity);
        dataService1.createModel(stockProductionLot, StockProductionLot.getModel(), null, dataService);
    }

    /**
     * Sends only name and product_id, with no context.
     */
    public void createNewLot(String newText, ErpId productId, JsonResponseHandler<ErpNewRecordResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();
        StockProductionLot stockProductionLot = new StockProductionLot(new ErpRecord());
        stockProductionLot.put("name", newText);
        stockProductionLot.put("product_id", productId);
        dataService1.createModel(stockProductionLot, StockProductionLot.getModel(), null, dataService);
    }

    /**
     * Null dates are left out of the record rather than sent as empty values. Both dates are
     * formatted by ValueHelper.getConvertedDateTimeToString, and the expiration key is whatever
     * StockProductionLot.getLifeExpirationDateField() returns, so only use_date has a fixed key
     * here.
     */
    public void createNewLot(String newText, ErpId productId, Date useDate, Date expirationDate, JsonResponseHandler<ErpNewRecordResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();
        StockProductionLot stockProductionLot = new StockProductionLot(new ErpRecord());
        stockProductionLot.put("name", newText);
        stockProductionLot.put("product_id", productId);
        if (useDate != null) {
            stockProductionLot.put("use_date", ValueHelper.getConvertedDateTimeToString(useDate));
        }
        if (expirationDate != null) {
            stockProductionLot.put(StockProductionLot.getLifeExpirationDateField(), ValueHelper.getConvertedDateTimeToString(expirationDate));
        }
        dataService1.createModel(stockProductionLot, StockProductionLot.getModel(), null, dataService);
    }

    /**
     * Same as the two-field create, but a non-null useDate object is stored under use_date as
     * given, with no formatting applied here.
     */
    public void createNewLot(String newText, Object useDate, ErpId productId, JsonResponseHandler<ErpNewRecordResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();
        StockProductionLot stockProductionLot = new StockProductionLot(new ErpRecord());
        stockProductionLot.put("name", newText);
        stockProductionLot.put("product_id", productId);
        if (useDate != null) {
            stockProductionLot.put("use_date", useDate);
        }
        dataService1.createModel(stockProductionLot, StockProductionLot.getModel(), null, dataService);
    }


    /**
     * Lot creation is started on a background thread, one generateLot call per requested number.
     * The list reaches the callback on the UI thread once every lot is created. A number of zero or
     * less delivers an empty list.
     */
    public void generateSerialNumberName(Activity context, int number, ErpId productId, StockPicking pickingStock, final Consumer<List<StockProductionLot>> callback) {
        new Thread(() -> {
            final List<StockProductionLot> list = new ArrayList<>();
            if (number <= 0) {
                context.runOnUiThread(() -> callback.accept(list));
            }
            for (int i = 0; i < number; i++) {
                // Each result is added on the UI thread, so list.add and the size check never run
                // at the same time. The list holds lots in arrival order, which need not match
                // request order, and callback fires when the count first equals number.
                generateLot(productId, pickingStock, lot -> context.runOnUiThread(() -> {
                    list.add(lot);
                    if (list.size() == number) {
                        callback.accept(list);
                    }
                }));
            }
        }).start();
    }

    /**
     * Requests defaults for the lot model limited to the name field, sending pickingStock with the
     * request and showing no progress indicator. Only onSuccess is overridden, so a failed lookup
     * never reaches the consumer.
     */
    private void generateLot(final ErpId productId, StockPicking pickingStock, final Consumer<StockProductionLot> consumer) {
        final ErpDataService erpDataService = ErpService.getInstance().getDataService();
        final HashSet<String> fields = new HashSet<>();
        fields.add("name");
        erpDataService.getDefaultValues(StockProductionLot.getModel(), fields, null, pickingStock, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                // Two steps per lot: the server's default lot name is fetched first and then used
                // to create the lot. The created lot is handed to the consumer.
                generateLot((String) response.result.get("name"), productId, pickingStock, consumer);
            }
        }, false);
    }

    /**
     * Second step of a lot: creates it from the fetched name. On servers where isV13() is true,
     * the picking's company key is added when the picking has a company, and active_picking_id is
     * passed as context; other versions send a null context.
     */
    private void generateLot(String lotName, final ErpId productId, StockPicking pickingStock, final Consumer<StockProductionLot> consumer) {
        final ErpDataService erpDataService = ErpService.getInstance().getDataService();
        final StockProductionLot stockProductionLot = new StockProductionLot(new ErpRecord());
        stockProductionLot.put("name", lotName);
        stockProductionLot.put("product_id", productId);
        if (ErpService.getInstance().isV13() && pickingStock != null && pickingStock.getCompanyId() != null) {
            stockProductionLot.put("company_id", pickingStock.getCompanyId().getKey());
        }
        Map<String, Object> contextMap = null;
        if (ErpService.getInstance().isV13() && pickingStock != null) {
            contextMap = new HashMap<>();
            contextMap.put("active_picking_id", pickingStock.getId());
        }
        erpDataService.createModel(stockProductionLot, StockProductionLot.getModel(), contextMap, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                // The server returns only the new id, so it is stored on the local record before
                // the consumer receives it; without this the lot would reach the caller with no
                // id.
                stockProductionLot.setId(response.getResult());
                consumer.accept(stockProductionLot);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }, false);
    }

    /**
     * Calls split_quantities on the pack operation model for one operation id, wrapped as [[id]].
     */
    public void splitPackOperation(ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{erpId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        dataService1.callKW(PackOperation.getModel(), "split_quantities", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Validates a picking with a button call: button_validate when isV11AndHigher(), otherwise
     * do_new_transfer. The reply may be a wizard action, which is why the validate handler passes
     * it on to checkingAdditionalAction.
     */
    public void doNewTransfer(ErpId erpId, JsonResponseHandler<ErpGenericResponse<BaseAction>> dataService) {
        mService.getDataService().callButton("stock.picking", Collections.singleton(erpId),
                mService.isV11AndHigher() ? "button_validate" : "do_new_transfer",
                new HashMap<String, Object>(),
                dataService, true);


    }

    /**
     * Calls update_packages on stock.picking for one picking and parses the reply as a possible
     * follow-up action.
     */
    public void updatePackage(ErpId erpId, JsonResponseHandler<ErpGenericResponse<BaseAction>> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{erpId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(dataService) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(JsonReader jsonReader) {
                Type type = new TypeToken<ErpGenericResponse<BaseAction>>() {
                }.getType();
                return GsonHelper.getGson().fromJson(jsonReader, type);
            }
        };
        dataService1.callKW("stock.picking", "update_packages", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Calls action_assign on stock.picking for one wrapped picking id, passing true as the
     * progress flag to callKW.
     */
    public void assignPackOperations(ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService, boolean isPregress) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{erpId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        dataService1.callKW("stock.picking", "action_assign", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    public void recomputePackOperations(ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService) {
        // Defaults: progress indicator shown and isOld false.
        recomputePackOperations(erpId, dataService, true, false);
    }

    public void recomputePackOperations(ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService, boolean isOld) {
        // Keeps the progress indicator and lets the caller choose the isOld branch, which only
        // matters on servers where isV10() holds.
        recomputePackOperations(erpId, dataService, true, isOld);
    }

    public void recomputePackOperations(ErpId erpId, JsonResponseHandler<ErpBaseResponse> dataService, boolean isPregress, boolean isOld) {

        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{erpId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        // Method choice by server: when isV10() holds, isOld picks do_prepare_partial and
        // otherwise action_assign; when isV11AndHigher() holds, action_assign; any server for
        // which both checks fail gets do_prepare_partial. For example a call on a V10 server with
        // isOld false sends action_assign.
        String method = ErpService.getInstance().isV10() ? isOld ? "do_prepare_partial" : "action_assign" : ErpService.getInstance().isV11AndHigher() ? "action_assign" : "do_prepare_partial";

        dataService1.callKW("stock.picking", method, arguments, new HashMap(), responseHandlerDecorator, isPregress);

    }

    /**
     * Generic single-record call: runs `action` on the given model with [[packId]] and lets the
     * caller decide whether a progress indicator shows.
     */
    public void performAction(String stockPickingModel, ErpId packId, String action, JsonResponseHandler<ErpBaseResponse> dataService, boolean isPregress) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{packId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        dataService1.callKW(stockPickingModel, action, arguments, new HashMap(), responseHandlerDecorator, isPregress);

    }

    /**
     * Joins each pack operation with its product variant (operation product key equal to variant
     * id) and that variant's template (variant template key equal to template id), then sorts by
     * CompositeLocalPackOperation's own ordering. An operation with no matching variant or
     * template is left out, and when several combinations match, only the first one found for an
     * operation id is kept.
     */
    public List<CompositeLocalPackOperation> sortOperationsByProductPlace(List<PackOperation> packOperations,
                                                                          List<ProductTemplate> productList,
                                                                          List<ProductVariant> productVariantList) {
        List<CompositeLocalPackOperation> compositePacks = new ArrayList<>();

        for (PackOperation packOperation : packOperations) {
            for (ProductVariant productVariant : productVariantList) {
                if (packOperation.getProduct().getKey().equals(productVariant.getId())) {
                    for (ProductTemplate productTemplate : productList) {

                        if (productVariant.getProductTemplate().getKey().equals(productTemplate.getId())) {
                            CompositeLocalPackOperation compositePack = new CompositeLocalPackOperation(
                                    productVariant,
                                    productTemplate,
                                    packOperation);
                            // checkNewModel looks at the list built so far, so duplicates are
                            // dropped by operation id, not by the variant or template they
                            // matched.
                            if (!checkNewModel(compositePacks, compositePack)) {
                                compositePacks.add(compositePack);
                            }
                        }
                    }
                }
            }
        }

        // Collections.sort relies on CompositeLocalPackOperation being Comparable; an empty input
        // returns an empty list.
        Collections.sort(compositePacks);
        return compositePacks;
    }

    /**
     * Returns true when an entry with the same operation id is already in the list, found by a
     * linear scan over every entry.
     */
    private boolean checkNewModel(List<CompositeLocalPackOperation> compositePacks, CompositeLocalPackOperation
            compositePackItem) {
        boolean exist = false;
        for (CompositeLocalPackOperation compositePack : compositePacks) {
            if (compositePackItem.getOperation().getId().equals(compositePack.getOperation().getId())) {
                exist = true;
            }
        }
        return exist;
    }

    private StockPickingType findType(ErpId erpId, List<StockPickingType> m2ONames) {
        StockPickingType stockPickingType = null;
        for (StockPickingType stockPickingType1 : m2ONames) {
            if (stockPickingType1.getId().equals(erpId)) {
                stockPickingType = stockPickingType1;
            }
        }

        return stockPickingType;
    }

    /**
     * Batch variant for several pickings: the collection itself is the first positional argument,
     * and do_prepare_partial is sent on every server version, unlike the single-id overload that
     * chooses by version.
     */
    public void recomputePackOperations(Collection<ErpId> pickupErpId, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(pickupErpId);

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        dataService1.callKW("stock.picking", "do_prepare_partial", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Calls has_group on res.users with the group name as the only positional argument, shows no
     * progress indicator, and parses the answer as a boolean response.
     */
    public void checkPermissionGroup(String warehouseGroup, JsonResponseHandler<ErpBooleanResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(warehouseGroup);

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBooleanResponse>(dataService) {
            @Override
            public ErpBooleanResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBooleanResponse.class);
            }
        };
        dataService1.callKW("res.users", "has_group", arguments, new HashMap(), responseHandlerDecorator, false);

    }

    /**
     * Collects the ids of the given lot lines and sends them as one list, the single positional
     * argument of do_plus on stock.pack.operation.lot. An empty input still makes the call, with
     * an empty id list.
     */
    public void performLotUpdate(List<StockPackOperationLot> packOperationLots, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();


        List<Object> ids = new ArrayList<>();
        for (StockPackOperationLot stockPackOperationLot : packOperationLots) {
            ids.add(stockPackOperationLot.getId());
        }

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };

        dataService1.callKW("stock.pack.operation.lot", "do_plus", Collections.singletonList(ids), new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Calls do_detailed_transfer on stock.transfer_details with the id as a bare positional
     * argument.
     */
    public void detailedTransferV8(ErpId id, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(id);

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };

        dataService1.callKW("stock.transfer_details", "do_detailed_transfer", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    public void doTransferV8(ErpId id, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(id);

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };

        // arguments already holds the id and singletonList wraps it again, so the positional
        // arguments are [[id]]. The method is action_done when isV11AndHigher(), otherwise
        // do_transfer.
        dataService1.callKW("stock.picking", mService.isV11AndHigher() ?  "action_done": "do_transfer", Collections.singletonList(arguments), new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Cancels one picking through action_cancel with [[id]]; the reply is parsed as a possible
     * action.
     */
    public void cancelTransfer(ErpId id, JsonResponseHandler<ErpGenericResponse<BaseAction>> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(id);

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(dataService) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(JsonReader jsonReader) {
                Type type = new TypeToken<ErpGenericResponse<BaseAction>>() {
                }.getType();
                return GsonHelper.getGson().fromJson(jsonReader, type);
            }
        };

        dataService1.callKW("stock.picking", "action_cancel", Collections.singletonList(arguments), new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Calls do_enter_transfer_details on stock.picking with [[id]].
     */
    public void enterDetailedTransferV8(ErpId id, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(id);

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };

        dataService1.callKW("stock.picking", "do_enter_transfer_details", Collections.singletonList(arguments), new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Finishes a picking with action_done_from_ui. The positional arguments are the picking id
     * and, when the picking has a type, a map with default_picking_type_id set to that type's key.
     */
    public void performTransfer(final StockPicking stockPicking, JsonResponseHandler<ErpBaseResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();
        List arguments = new ArrayList();
        arguments.add(stockPicking.getId());

        ErpIdPair pickingTypeId = stockPicking.getPickingType();
        if (pickingTypeId != null) {
            Map inContext = Collections.singletonMap("default_picking_type_id", pickingTypeId.getKey());
            arguments.add(inContext);
        } else {
            // Without a picking type the context argument is dropped, an analytics event carrying
            // the serialized picking is logged, and the call still goes ahead with the id alone.
            AnalyticsUtil.shared().logEvent("API_ERROR", "Transfer. Empty picking type.", GsonHelper.getGson().toJson(stockPicking));
        }

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(dataService) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        dataService1.callKW("stock.picking", "action_done_from_ui", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    /**
     * Generic call that parses the reply into the caller's response class; the V14 wizard flows
     * below use it to create and process wizard records. A progress indicator is requested on
     * every call.
     */
    public <T extends ErpBaseResponse> void performAdditionAction(String model, List<Object> args, String actionFunction, Map<String, Object> kwargs, final Class<T> action, JsonResponseHandler<T> responseHandler) {
        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<T>(responseHandler) {
            @Override
            public T parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, action);
            }
        };
        mService.getDataService().callKW(model, actionFunction, args, kwargs, responseHandlerDecorator, true);
    }

    /**
     * Transfers a whole picking. When isV9Warehouse() is true it goes through the pack-operation
     * check and the transfer listener chain. On other servers it calls doTransferV8 directly under
     * its own progress dialog, and only finishAction is wired on that branch, run after a
     * successful reply.
     */
    public void receiveAllItem(@NonNull Context context, @NonNull StockPicking picking, @NonNull Runnable finishAction, @NonNull Runnable cancelAction) {
        if (ErpService.getInstance().isV9Warehouse()) {
            validateTransferStatus(context, picking, createTransferListener(context, picking, finishAction, cancelAction));
        } else {
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_transfering, context);
            doTransferV8(picking.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                @Override
                public void onSuccess(ErpBaseResponse response) {
                    // The dialog is hidden before finishAction runs, as well as in onFinish, so
                    // nothing finishAction shows sits under it.
                    DialogUtil.hideDialog(dialog);
                    finishAction.run();
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(dialog);
                }
            });
        }
    }

    /**
     * Records the session user on the picking before validation: outgoing pickings get
     * checker_user_id_1, any other picking code gets picker_user_id_1. After the write succeeds,
     * applyUserForDelivery may also stamp the related delivery, and then validate runs.
     */
    public void assingUserBeforeValidate(@NonNull Context context, @NonNull StockPicking picking, @Nullable Runnable validate) {
        ErpRecord value = new ErpRecord();
        if (picking.getPickingCode().equals(StockPickingCode.OUTGOING)) {
            value.put("checker_user_id_1", ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId()));
        } else {
            value.put("picker_user_id_1", ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId()));
        }

        applyUser(context, picking, value, () -> applyUserForDelivery(context, picking, validate));
    }

    /**
     * Only pickings whose op move type is "pic" trigger the extra delivery lookup; for any other
     * value validate runs at once when it is given.
     */
    private void applyUserForDelivery(Context context, StockPicking picking, Runnable validate) {
        if (picking.getOpMoveType().equals("pic")) {
            loadDeliveryByProcurementGroup(context, picking, validate);
        } else if (validate != null) {
            validate.run();
        }
    }

    /**
     * Finds pickings in the same procurement group whose op_move_type is "out" and writes the
     * session user as picker_user_id_1 on the first one found before running validate. When none
     * exist, validate runs directly; matches past the first are not touched.
     */
    private void loadDeliveryByProcurementGroup(Context context, StockPicking picking, Runnable validate) {
        final List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("group_id", picking.getProcurements().getKey()));
        domain.add(OEDomain.eq("op_move_type", "out"));

        ErpService.getInstance().getDataService().loadSearchData("stock.picking",
                StockPicking.fields(StockPicking.getFields()),
                null,
                domain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                            StockPicking delivery = new StockPicking(response.getResult().getRecords().get(0));
                            ErpRecord deliveryValue = new ErpRecord();
                            deliveryValue.put("picker_user_id_1", ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId()));
                            applyUser(context, delivery, deliveryValue, validate);
                        } else if (validate != null) {
                            validate.run();
                        }
                    }
                }, true);
    }

    /**
     * Writes value onto the picking with updateModel under its own progress dialog. validate runs
     * only after a successful write and before the dialog is hidden, so the next step starts while
     * this dialog is still up; after a failed write validate does not run.
     */
    public void applyUser(@NonNull Context context,
                          @NonNull StockPicking picking,
                          @NonNull ErpRecord value,
                          @Nullable Runnable validate) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.assign_user, context);
        ErpService.getInstance().getDataService().updateModel(value, picking.getId(),
                "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        if (validate != null) {
                            validate.run();
                        }
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    public void validateTransferStatus(Context context, StockPicking picking, Runnable finishAction, Runnable cancelAction, Runnable validationError) {
        // Progress dialogs are off for both the status check and the transfer, and validationError
        // runs when the server reports a validation error.
        final TransferStatusListener l = createTransferListener(context, picking, finishAction, cancelAction, validationError, false, null);
        validateTransferStatus(context, picking, l, false);
    }

    public void validateTransferStatus(Context context, StockPicking picking, Runnable finishAction, Runnable cancelAction, boolean progress) {
        // One progress flag controls both the status-check dialog and the transfer dialog; no
        // validation-error hook is set.
        final TransferStatusListener l = createTransferListener(context, picking, finishAction, cancelAction, () -> {
        }, progress, null);
        validateTransferStatus(context, picking, l, progress);
    }

    public void validateTransferStatus(Context context, final StockPicking picking, final Runnable finishAction, final Runnable cancelAction) {
        // Shows progress dialogs for both steps and passes no transfer settings, so a backorder
        // wizard is answered through a dialog.
        final TransferStatusListener l = createTransferListener(context, picking, finishAction, cancelAction);
        validateTransferStatus(context, picking, l);
    }

    public void validateTransferStatus(Context context, final StockPicking picking, WHTransferSettings settings, final Runnable finishAction, final Runnable cancelAction) {
        // With settings, a backorder wizard can be answered by WHTransferSettings.askBackorder()
        // without asking the user.
        final TransferStatusListener l = createTransferListener(context, picking, finishAction, cancelAction, settings);
        validateTransferStatus(context, picking, l);
    }

    public void validateTransferStatus(Context context, final StockPicking picking, StockPickingZone pickingZone, final Runnable finishAction, final Runnable cancelAction) {
        // Settings come from WHTransferSettings.getInstance for the given picking zone, looked up
        // with the application from ErpService.
        final TransferStatusListener l = createTransferListener(context, picking, finishAction, cancelAction, WHTransferSettings.getInstance(mService.getApplication(), pickingZone));
        validateTransferStatus(context, picking, l);
    }

    /**
     * Validates a manufacturing order through button_mark_done on mrp.production. The reply goes
     * through the transfer handler, so backorder, consumption and other wizards are handled as for
     * pickings, and cancelAction runs on any failure.
     */
    public void validateManufacturingOrder(Context context, MrpProducation picking, Runnable finishAction, Runnable cancelAction) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_transfering, context);

        mService.getDataService().callButton("mrp.production", Collections.singleton(picking.getId()), "button_mark_done", new HashMap<String, Object>(), getValidateTransferHandler(context, finishAction, cancelAction, dialog), true);
    }


    public JsonResponseHandler<ErpGenericResponse<BaseAction>> getValidateTransferHandler(Context context,
                                                                                          Runnable finishAction,
                                                                                          Runnable cancelAction,
                                                                                          ProgressDialog dialog) {
        // Overload with a no-op validationError and no settings.
        return getValidateTransferHandler(context, finishAction, cancelAction, () -> {
        }, dialog, null);
    }

    public JsonResponseHandler<ErpGenericResponse<BaseAction>> getValidateTransferHandler(Context context,
                                                                                          Runnable finishAction,
                                                                                          Runnable cancelAction,
                                                                                          ProgressDialog dialog,
                                                                                          WHTransferSettings settings) {
        // Overload with a no-op validationError and the given settings.
        return getValidateTransferHandler(context, finishAction, cancelAction, () -> {
        }, dialog, settings);
    }

    /**
     * Builds the handler in which each transfer validation here ends. A successful reply goes to
     * checkingAdditionalAction; a transport failure or a server error runs cancelAction; onFinish
     * hides the dialog, which is null when progress was off.
     */
    public JsonResponseHandler<ErpGenericResponse<BaseAction>> getValidateTransferHandler(Context context,
                                                                                          Runnable finishAction,
                                                                                          Runnable cancelAction,
                                                                                          Runnable validationError,
                                                                                          ProgressDialog dialog,
                                                                                          WHTransferSettings settings) {
        return new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                checkingAdditionalAction(response, context, finishAction, cancelAction, settings);
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                // Transport failures only cancel; validationError is reserved for errors the
                // server reports.
                cancelAction.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                cancelAction.run();
                // validationError runs after cancelAction, and only when the error data names the
                // server's ValidationError exception class exactly; any other server error only
                // cancels.
                if (response.getError() != null && response.getError().getData() != null
                        && "odoo.exceptions.ValidationError".equals(response.getError().getData().getName())) {
                    validationError.run();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        };
    }

    private void checkingAdditionalAction(ErpGenericResponse<BaseAction> response, Context context, Runnable finishAction, Runnable cancelAction) {
        // Passes null settings, so a backorder wizard reached from here is always asked about in a
        // dialog.
        checkingAdditionalAction(response, context, finishAction, cancelAction, null);
    }

    /**
     * Dispatches a validation reply. A window action is routed by its resource model to the
     * matching wizard dialog, with two model names each leading to the backorder, immediate
     * transfer and quality check paths. A reply that is not a window action, or a model not
     * listed, counts as a finished transfer and runs finishAction. For example a reply opening
     * stock.backorder.confirmation leads to askBackOrder.
     */
    private void checkingAdditionalAction(ErpGenericResponse<BaseAction> response, Context context,
                                          Runnable finishAction, Runnable cancelAction,
                                          WHTransferSettings settings) {
        if (response.result instanceof WindowAction) {
            WindowAction result = (WindowAction) response.result;
            switch (result.getResourceModel()) {
                case "mrp.production.backorder":
                case "stock.backorder.confirmation":
                    askBackOrder(result, context, finishAction, cancelAction, settings);
                    break;
                case "mrp.immediate.production":
                case "stock.immediate.transfer":
                    askImmediateTransfer(result, context, finishAction, cancelAction);
                    break;
                case "mrp.consumption.warning":
                    askConsumptionTransfer(result, context, finishAction, cancelAction);
                    break;
                case "expiry.picking.confirmation":
                    askExpiryTransfer(result, context, finishAction, cancelAction);
                    break;
                case "stock.overprocessed.transfer":
                    askProcessedMoreItems(result, context, finishAction, cancelAction);
                    break;
                case "confirm.stock.sms":
                    showConfirmSmsDialog(result, context, finishAction, cancelAction);
                    break;
                case "popup.message.wizard":
                    // The replenish message has no cancel path: finishAction runs when the user
                    // closes the warning.
                    showReplenishDialog(result, context, finishAction);
                    break;
                case "quality.check":
                    askQualityCheck(result, settings, context, finishAction, cancelAction);
                    break;
                case "quality.check.wizard":
                    askQualityCheck(result, settings, context, finishAction, cancelAction);
                    break;
                default:
                    finishAction.run();
            }
        } else {
            finishAction.run();
        }
    }

    /**
     * Three choices: confirm calls send_sms, the neutral button calls dont_send_sms, and the
     * negative button runs cancelAction. Either SMS call runs finishAction on success without
     * checking its reply for further wizards.
     */
    private void showConfirmSmsDialog(WindowAction windowAction, Context context, Runnable finishAction, Runnable cancelAction) {
        DialogUtil.confirmDialog(context)
                .setTitle(R.string.sms_title)
                .setMessage(R.string.sms_confirm_description)
                .setOkAction(R.string.confirm, () -> callSmsAction(windowAction, "send_sms", finishAction))
                .setNeutralAction(R.string.sms_disable, () -> callSmsAction(windowAction, "dont_send_sms", finishAction))
                .setNegativeAction(cancelAction)
                .show();

    }

    /**
     * Runs the chosen button on the confirm.stock.sms record identified by the window action's
     * res_id, with null kwargs. The progress dialog comes from the DialogUtil overload that takes
     * no context.
     */
    private void callSmsAction(WindowAction windowAction, String methodId, Runnable finishAction) {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);
        mService.getDataService().callButton("confirm.stock.sms", Collections.singleton(windowAction.getResId()), methodId, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                finishAction.run();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    private void showReplenishDialog(WindowAction windowAction, Context context, Runnable finishAction) {
        loadPopUpWizard(windowAction.getResId(), context, finishAction);
    }

    /**
     * Reads message_text and display_name from the wizard record and shows message_text in a
     * warning whose OK button runs finishAction. If the read returns no record, no dialog appears
     * and finishAction does not run.
     */
    private void loadPopUpWizard(ErpId pickingId, Context context, Runnable finishAction) {
        mService.getDataService().loadModelData("popup.message.wizard", Collections.singletonList(pickingId), ErpRecord.fields(new String[]{"message_text", "display_name"}),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            ErpRecord record = response.getResult().get(0);
                            DialogUtil.confirmDialog(context)
                                    .setTitle(R.string.warning)
                                    .setMessage(record.getStringValue("message_text"))
                                    .setNegativeAction(R.string.ok, finishAction)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Opens the quality check dialog for the first picking id listed under
     * button_validate_picking_ids in the action's context. Nothing happens unless the context is a
     * Map holding a List there. The list must be non-empty, and context must be an
     * AppCompatActivity because the fragment is shown through its support fragment manager.
     */
    private void askQualityCheck(WindowAction action, WHTransferSettings settings, Context context, Runnable finishAction, Runnable cancelAction) {
        if (action.getContext() instanceof Map) {
            Map contexts = (Map) action.getContext();
            if (contexts.get("button_validate_picking_ids") != null && contexts.get("button_validate_picking_ids") instanceof List) {
                List<Long> ids = (List<Long>) contexts.get("button_validate_picking_ids");
                QualityCheckDialogFragment qualityCheckDialogFragment = QualityCheckDialogFragment.newInstance(new ErpId(ids.get(0)));
                qualityCheckDialogFragment.setCallback(new QualityCheckDialogFragment.CalbackListener() {
                    @Override
                    public void onUpdatePicking(boolean isFailed) {
                        // A check reported as failed ends the flow with finishAction; a passed
                        // check, or an error reported through onFail, validates the picking again.
                        if (isFailed) {
                            finishAction.run();
                        } else {
                            transfer();
                        }
                    }

                    @Override
                    public void onFail() {
                        transfer();
                    }

                    @Override
                    public void onCancelAction() {
                        // Closing the quality dialog without a result cancels the whole
                        // validation.
                        cancelAction.run();
                    }

                    private void transfer() {
                        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_transfering, context);
                        // Revalidation reuses doNewTransfer with the same settings, so its reply
                        // runs through checkingAdditionalAction again and can open a backorder or
                        // another wizard.
                        doNewTransfer(new ErpId(ids.get(0)), getValidateTransferHandler(context, finishAction, cancelAction, dialog, settings));
                    }
                });

                qualityCheckDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
            }
        }
    }

    private TransferStatusListener createTransferListener(Context context, StockPicking
            picking, Runnable finishAction, Runnable cancelAction,
                                                          WHTransferSettings settings) {
        // Transfer listener with progress dialogs on, a no-op validationError and the given
        // settings.
        return createTransferListener(context, picking, finishAction, cancelAction, () -> {
        }, true, settings);
    }

    private TransferStatusListener createTransferListener(Context context, StockPicking
            picking, Runnable finishAction, Runnable cancelAction) {
        // Transfer listener with progress dialogs on, a no-op validationError and no settings.
        return createTransferListener(context, picking, finishAction, cancelAction, () -> {
        }, true, null);
    }

    /**
     * Builds the step that runs once the unprocessed pack operations are known. On isV9Warehouse()
     * servers the list is not used: the picking is validated with doNewTransfer and the server's
     * wizards handle partial transfers. On other servers an empty list transfers directly with
     * performTransfer, and a non-empty one first asks about a backorder.
     */
    private TransferStatusListener createTransferListener(Context context, StockPicking
            picking, Runnable finishAction, Runnable cancelAction,
                                                          Runnable validationError,
                                                          boolean progress,
                                                          WHTransferSettings settings) {
        return packOperations -> {
            // dialog is null when progress is false, and that same reference is handed to
            // whichever handler runs below.
            final ProgressDialog dialog = progress ? DialogUtil.showProgress(R.string.progress_transfering, context) : null;
            if (ErpService.getInstance().isV9Warehouse()) {
                // The validate handler takes over the dialog and hides it when the call ends.
                shared().doNewTransfer(picking.getId(), getValidateTransferHandler(context, finishAction, cancelAction, validationError, dialog, settings));
            } else if (ValueHelper.isEmpty(packOperations)) {
                // Direct transfer when nothing is left unprocessed; failures run cancelAction and
                // hide the dialog, which is hidden again when the call ends.
                shared().performTransfer(picking, new JsonResponseHandler<ErpBaseResponse>() {
                    @Override
                    public void onSuccess(ErpBaseResponse response) {
                        finishAction.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        cancelAction.run();
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String message) {
                        cancelAction.run();
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
            } else {
                // The progress dialog closes before the backorder question opens, since no request
                // is running at that point.
                DialogUtil.hideDialog(dialog);
                askBackOrderV8(picking, context, finishAction, cancelAction);
            }
        };
    }

    /**
     * Backorder question on servers without the wizard flow. Confirming runs createBackorder,
     * which issues the same action_done_from_ui call as a full transfer; the negative button runs
     * cancelAction.
     */
    private void askBackOrderV8(final StockPicking picking, final Context context, final Runnable finishAction,
                                final Runnable cancelAction) {

        DialogUtil.confirmDialog(context)
                .setTitle(R.string.backorder_options)
                .setMessage(R.string.backorder_confirm_dialog_message)
                .setOkAction(R.string.confirm, () -> createBackorder(picking, context, finishAction))
                .setNegativeAction(cancelAction)
                .show();
    }

    /**
     * Runs performTransfer under a backorder progress dialog; finishAction runs only on a
     * successful reply.
     */
    private void createBackorder(StockPicking picking, Context context, Runnable finishAction) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_create_backorder, context);
        shared().performTransfer(picking, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                finishAction.run();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Backorder decision for the server's wizard. A settings value of "no" processes without a
     * backorder and "yes" creates one, both without asking. Null settings or any other value show
     * a dialog whose OK creates a backorder, whose neutral button skips it and whose negative
     * button runs cancelAction.
     */
    private void askBackOrder(WindowAction action, final Context context, final Runnable finishAction,
                              final Runnable cancelAction, WHTransferSettings settings) {
        if (settings != null) {
            switch (settings.askBackorder()) {
                case "no":
                    createBackorder(action, context, finishAction, false);
                    return;
                case "yes":
                    createBackorder(action, context, finishAction, true);
                    return;
            }
        }

        DialogUtil.confirmDialog(context)
                .setTitle(R.string.backorder_options)
                .setMessage(R.string.backorder_confirm_dialog_message_odoo9)
                .setOkAction(() -> createBackorder(action, context, finishAction, true))
                .setNeutralAction(R.string.no_backorder, () -> createBackorder(action, context, finishAction, false))
                .setNegativeAction(cancelAction)
                .show();
    }

    /**
     * Processes a backorder wizard. When isV14() holds, the wizard record is first created from
     * onchange defaults by createBackorderV14; otherwise the wizard the server already opened,
     * identified by res_id, is processed directly with an empty kwargs map. The progress text
     * depends on whether a backorder is made.
     */
    private void createBackorder(final WindowAction windowAction, Context context, final Runnable finishAction, boolean isBackorder) {
        final ProgressDialog dialog = DialogUtil.showProgress(isBackorder ? R.string.progress_create_backorder : R.string.progress_transfering, context);
        if (ErpService.getInstance().isV14()) {
            createBackorderV14(windowAction, context, finishAction, isBackorder, dialog);
        } else {
            // isMO comes from the action's resource model, so a manufacturing backorder gets the
            // MO method pair in processBackorder.
            processBackorder(windowAction.getResId(), new HashMap<>(), context, finishAction, "mrp.production.backorder".equals(windowAction.getResourceModel()), isBackorder, dialog);
        }
    }

    /**
     * Calls the processing method on a backorder wizard record with the given map as kwargs. The
     * method depends on the wizard: stock.backorder.confirmation uses process or
     * process_cancel_backorder, mrp.production.backorder uses action_backorder or action_close_mo.
     * For example isMO true with isBackorder false calls action_close_mo.
     */
    private void processBackorder(@Nullable ErpId attachmentId, Map<String, Object> context, Context contextProgresDialog, Runnable finishAction, boolean isMO, boolean isBackorder, Dialog dialog) {
        String action = isBackorder ? "process" : "process_cancel_backorder";
        String modelName = "stock.backorder.confirmation";
        if (isMO) {
            modelName = "mrp.production.backorder";
            action = isBackorder ? "action_backorder" : "action_close_mo";
        }

        List<Object> args = new ArrayList<>();
        // The wizard id is wrapped so the first positional argument is a one-element id list.
        args.add(new Object[]{attachmentId});

        JsonResponseHandler jsonResponseHandler = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                // On isV14AndHigher() servers the reply can open another wizard, so it is checked
                // again with a no-op cancel and no settings; older servers finish right away.
                if (ErpService.getInstance().isV14AndHigher()) {
                    checkingAdditionalAction(response, contextProgresDialog, finishAction, () -> {
                    });
                } else {
                    finishAction.run();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        };


        // The raw handler is wrapped so the reply is parsed as ErpGenericResponse<BaseAction>,
        // which the recheck above needs in order to see a window action.
        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(jsonResponseHandler) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(JsonReader jsonReader) {
                Type type = new TypeToken<ErpGenericResponse<BaseAction>>() {
                }.getType();
                return GsonHelper.getGson().fromJson(jsonReader, type);
            }
        };

        mService.getDataService().callKW(modelName, action, args, context, responseHandlerDecorator, true);
    }

    /**
     * Confirms a created consumption warning wizard through action_confirm, passing the kwargs map
     * as context; the reply goes through the transfer handler so later wizards are handled too.
     */
    private void processConsumption(@Nullable ErpId attachmentId, Context contextProgresDialog, Map<String, Object> context, Runnable finishAction, Runnable cancelAction, ProgressDialog dialog) {
        mService.getDataService().callButton("mrp.consumption.warning", Collections.singletonList(attachmentId), "action_confirm", context,
                getValidateTransferHandler(contextProgresDialog, finishAction, cancelAction, dialog));
    }

    /**
     * Runs process on a created expiry confirmation wizard, passing the action's context object;
     * the reply goes through the transfer handler.
     */
    private void processExpiryPicking(ErpId objectId, Context contextProgresDialog, Object context, Runnable finishAction, Runnable cancelAction, ProgressDialog dialog) {
        mService.getDataService().callButton("expiry.picking.confirmation", Collections.singletonList(objectId), "process", context,
                getValidateTransferHandler(contextProgresDialog, finishAction, cancelAction, dialog));
    }

    /**
     * Builds and confirms a consumption warning wizard; the data service must be an
     * ErpV8DataService for the cast to succeed. An onchange call on the wizard model with an empty
     * record and the action's context returns default values. List entries with fewer than two
     * elements are dropped from the warning lines, the wizard is created with those values, and
     * processConsumption confirms the new record.
     */
    private void createConsumptionV14(final WindowAction action, Context contextProgress, final Runnable finishAction, final Runnable cancelAction, ProgressDialog dialog) {
        final ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord emptyRecord = new ErpRecord();
        // Field names for the onchange request are the map keys, with the values passed as
        // written; dotted keys name fields of the warning lines.
        HashMap<String, String> relations = new HashMap<>();
        relations.put("mrp_production_ids", "1");
        relations.put("consumption", "");
        relations.put("mrp_production_count", "");
        relations.put("mrp_consumption_warning_line_ids", "1");
        relations.put("mrp_consumption_warning_line_ids.mrp_production_id", "1");
        relations.put("mrp_consumption_warning_line_ids.consumption", "1");
        relations.put("mrp_consumption_warning_line_ids.product_id", "1");
        relations.put("mrp_consumption_warning_line_ids.product_uom_id", "");
        relations.put("mrp_consumption_warning_line_ids.product_expected_qty_uom", "");
        relations.put("mrp_consumption_warning_line_ids.product_consumed_qty_uom", "");

        dataService.callOnChangeFunction(action.getResourceModel(), emptyRecord, new Object[]{},
                relations, action.getContext(), new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        // The progress dialog is dismissed as soon as the defaults arrive; the
                        // create call that follows requests its own progress indicator.
                        DialogUtil.hideDialog(dialog);
                        ErpRecord record = new ErpRecord();
                        record.putAll(response.result.getValue());
                        ValueHelper.clearRecordValue(record);
                        Object consumptionLines = record.get("mrp_consumption_warning_line_ids");
                        // Any line entry that is itself a list with fewer than two elements is
                        // removed in place. For example entries [a] and [a, b, c] leave only [a,
                        // b, c]; entries that are not lists stay.
                        if (consumptionLines instanceof ArrayList) {
                            Collection<Object> forRemove = new ArrayList<>();
                            ArrayList array = (ArrayList) consumptionLines;
                            for (Object item : array) {
                                if (item instanceof ArrayList && ((ArrayList) item).size() < 2) {
                                    forRemove.add(item);
                                }
                            }
                            array.removeAll(forRemove);
                        }

                        // The action context is sent under the context kwarg of create, and the
                        // same map is reused as kwargs when the wizard is confirmed.
                        Map<String, Object> context = new HashMap<>();
                        context.put("context", action.getContext());

                        List<Object> args = new ArrayList<>();
                        // record.mModel is the underlying value map, used as the create call's
                        // only positional argument.
                        args.add(record.mModel);
                        performAdditionAction("mrp.consumption.warning", args, "create",
                                context, ErpNewRecordResponse.class, new JsonResponseHandler<ErpNewRecordResponse>() {

                                    @Override
                                    public void onSuccess(ErpNewRecordResponse response) {
                                        // An empty id result stops the flow with neither
                                        // finishAction nor cancelAction run.
                                        if (!ValueHelper.isEmpty(response.getResult())) {
                                            processConsumption(response.getResult(), contextProgress, context, finishAction, cancelAction, dialog);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Filter used by the expiry flow: removes, in place, list entries that are lists shorter than
     * two; a value that is not an ArrayList is left alone.
     */
    private void remove(Object consumptionLines) {
        if (consumptionLines instanceof ArrayList) {
            Collection<Object> forRemove = new ArrayList<>();
            ArrayList array = (ArrayList) consumptionLines;
            for (Object item : array) {
                if (item instanceof ArrayList && ((ArrayList) item).size() < 2) {
                    forRemove.add(item);
                }
            }
            array.removeAll(forRemove);
        }
    }

    /**
     * Builds and processes an expiry confirmation wizard. Defaults come from an onchange call with
     * the action's context and the lot and picking lists are filtered, as in the consumption flow.
     * The wizard is then created and processExpiryPicking runs process on it with the action's
     * context.
     */
    private void createExpiryPickingV14(final WindowAction action, final Context contextProgress, final Runnable finishAction, final Runnable cancelAction, ProgressDialog dialog) {
        final ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord emptyRecord = new ErpRecord();
        HashMap<String, String> relations = new HashMap<>();
        relations.put("description", "");
        relations.put("picking_ids", "");
        relations.put("production_ids", "");
        relations.put("workorder_id", "");
        relations.put("show_lots", "");
        relations.put("lot_ids", "1");
        relations.put("lot_ids.product_id", "1");
        relations.put("lot_ids.name", "");


        dataService.callOnChangeFunction(action.getResourceModel(), emptyRecord, new Object[]{},
                relations, action.getContext(), new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        DialogUtil.hideDialog(dialog);
                        ErpRecord record = new ErpRecord();
                        record.putAll(response.result.getValue());
                        ValueHelper.clearRecordValue(record);
                        Object lotLines = record.get("lot_ids");
                        Object pickingLines = record.get("picking_ids");
                        // Both lists are filtered in place inside record.
                        remove(lotLines);
                        remove(pickingLines);
                        Map<String, Object> context = new HashMap<>();
                        context.put("context", action.getContext());

                        List<Object> args = new ArrayList<>();
                        // create receives an empty value map, with the action context under the
                        // context kwarg.
                        args.add(new HashMap());
                        performAdditionAction("expiry.picking.confirmation", args, "create",
                                context, ErpNewRecordResponse.class, new JsonResponseHandler<ErpNewRecordResponse>() {

                                    @Override
                                    public void onSuccess(ErpNewRecordResponse response) {
                                        if (!ValueHelper.isEmpty(response.getResult())) {
                                            // process is passed the raw action context, not the
                                            // kwargs map used for create.
                                            processExpiryPicking(response.getResult(), contextProgress, action.getContext(), finishAction, cancelAction, dialog);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Builds and processes a backorder wizard when isV14() holds. The onchange field set depends
     * on whether the action is mrp.production.backorder or stock.backorder.confirmation. The
     * returned line list is filtered, the wizard is created with those values and the action
     * context, and processBackorder runs on the new id with the same kwargs. Here the progress
     * dialog stays up until processing finishes or a step fails.
     */
    private void createBackorderV14(final WindowAction action, final Context context, final Runnable finishAction, final boolean isBackorder, ProgressDialog dialog) {
        final ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord emptyRecord = new ErpRecord();
        HashMap<String, String> relations = new HashMap<>();
        boolean isMO = action.getResourceModel().equals("mrp.production.backorder");
        if (isMO) {
            relations.put("show_backorder_lines", "");
            relations.put("mrp_production_backorder_line_ids", "");
            relations.put("mrp_production_backorder_line_ids.mrp_production_id", "");
            relations.put("mrp_production_backorder_line_ids.to_backorder", "");
        } else {
            relations.put("pick_ids", "");
            relations.put("show_transfers", "");
            relations.put("backorder_confirmation_line_ids", "");
            relations.put("backorder_confirmation_line_ids.picking_id", "");
            relations.put("backorder_confirmation_line_ids.to_backorder", "");
        }

        dataService.callOnChangeFunction(action.getResourceModel(), emptyRecord, new Object[]{},
                relations, action.getContext(), new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        ErpRecord record = new ErpRecord();
                        record.putAll(response.result.getValue());
                        ValueHelper.clearRecordValue(record);
                        // The line field differs by wizard, so the MO key replaces the picking key
                        // when isMO is true.
                        Object backorderLines = record.get("backorder_confirmation_line_ids");
                        if (isMO) {
                            backorderLines = record.get("mrp_production_backorder_line_ids");
                        }

                        if (backorderLines instanceof ArrayList) {
                            Collection<Object> forRemove = new ArrayList<>();
                            ArrayList array = (ArrayList) backorderLines;
                            for (Object item : array) {
                                if (item instanceof ArrayList && ((ArrayList) item).size() < 2) {
                                    forRemove.add(item);
                                }
                            }
                            array.removeAll(forRemove);
                        }
                        // kwArguments holds the action context under the "context" key and is
                        // passed on to processBackorder unchanged, so processing sees the same
                        // context as creation.
                        Map<String, Object> kwArguments = new HashMap<>();
                        kwArguments.put("context", action.getContext());

                        List<Object> args = new ArrayList<>();
                        args.add(record.mModel);
                        // The wizard is created on the same model as the action's resource model,
                        // chosen by isMO.
                        String modelName = isMO ? "mrp.production.backorder" : "stock.backorder.confirmation";
                        performAdditionAction(modelName, args, "create",
                                kwArguments, ErpNewRecordResponse.class, new JsonResponseHandler<ErpNewRecordResponse>() {
                                    @Override
                                    public void onSuccess(ErpNewRecordResponse response) {
                                        if (!ValueHelper.isEmpty(response.getResult())) {
                                            processBackorder(response.getResult(), kwArguments, context, finishAction, isMO, isBackorder, dialog);
                                        } else {
                                            // No id came back, so nothing more runs; the dialog is
                                            // closed here because processBackorder is not reached
                                            // to close it.
                                            DialogUtil.hideDialog(dialog);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable, String message) {
                                        DialogUtil.hideDialog(dialog);
                                    }

                                    @Override
                                    public void onFail(ErpBaseResponse response) {
                                        DialogUtil.hideDialog(dialog);

                                    }
                                });
                    }

                    @Override
                    public void onFailure(Throwable throwable, String message) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);

                    }
                });
    }

    /**
     * Builds and processes an immediate transfer wizard for a picking or a manufacturing order:
     * onchange defaults with the action context, a filtered line list, create under the matching
     * model, then processImmediateTransfer on the new record.
     */
    private void immediateTransferV14(final WindowAction action, Context contextProgress, final Runnable finishAction, ProgressDialog dialog) {
        final ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord emptyRecord = new ErpRecord();
        HashMap<String, String> relations = new HashMap<>();
        boolean isMO = action.getResourceModel().equals("mrp.immediate.production");
        if (isMO) {
            relations.put("show_productions", "");
            relations.put("immediate_production_line_ids", "1");
            relations.put("immediate_production_line_ids.production_id", "");
            relations.put("immediate_production_line_ids.to_immediate", "");
        } else {
            relations.put("pick_ids", "");
            relations.put("show_transfers", "");
            relations.put("immediate_transfer_line_ids", "");
            relations.put("immediate_transfer_line_ids.picking_id", "");
            relations.put("immediate_transfer_line_ids.to_immediate", "");
        }

        dataService.callOnChangeFunction(action.getResourceModel(), emptyRecord, new Object[]{},
                relations, action.getContext(), new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        // The dialog is dismissed once the defaults arrive, as in the consumption
                        // flow.
                        DialogUtil.hideDialog(dialog);
                        ErpRecord record = new ErpRecord();
                        record.putAll(response.result.getValue());
                        ValueHelper.clearRecordValue(record);
                        // The line field differs by wizard, so the production line key replaces
                        // the transfer line key when isMO is true.
                        Object pickLines = record.get("immediate_transfer_line_ids");
                        if (isMO) {
                            pickLines = record.get("immediate_production_line_ids");
                        }
                        if (pickLines instanceof ArrayList) {
                            Collection<Object> forRemove = new ArrayList<>();
                            ArrayList array = (ArrayList) pickLines;
                            for (Object item : array) {
                                if (item instanceof ArrayList && ((ArrayList) item).size() < 2) {
                                    forRemove.add(item);
                                }
                            }
                            array.removeAll(forRemove);
                        }

                        Map<String, Object> context = new HashMap<>();
                        context.put("context", action.getContext());

                        List<Object> args = new ArrayList<>();
                        args.add(record.mModel);
                        String modelName = isMO ? "mrp.immediate.production" : "stock.immediate.transfer";
                        performAdditionAction(modelName, args, "create",
                                context, ErpNewRecordResponse.class, new JsonResponseHandler<ErpNewRecordResponse>() {

                                    @Override
                                    public void onSuccess(ErpNewRecordResponse response) {
                                        if (!ValueHelper.isEmpty(response.getResult())) {
                                            // An empty id ends the flow without finishAction or
                                            // cancelAction.
                                            processImmediateTransfer(response.getResult(), context, isMO, finishAction, dialog);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Calls process on the created immediate wizard with [[id]] and the context kwarg. The reply
     * is parsed only as a base response and finishAction runs on success, without looking for a
     * further wizard in it.
     */
    private void processImmediateTransfer(ErpId attachmentId, Map<String, Object> context, boolean isMO, Runnable finishAction, Dialog dialog) {
        List<Object> args2 = new ArrayList<>();
        args2.add(new Object[]{attachmentId});
        String modelName = isMO ? "mrp.immediate.production" : "stock.immediate.transfer";
        performAdditionAction(modelName, args2, "process", context, ErpBaseResponse.class, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                finishAction.run();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    private void loadBackOrder(ErpId erpId) {
        ErpService.getInstance().getDataService().loadModelData("stock.backorder.confirmation", Collections.singleton(erpId),
                Order.fields(new String[]{"pick_ids", "show_transfers", "backorder_confirmation_line_ids", "display_name"}),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        ValueHelper.isEmpty(response.getResult());
                    }
                }, true);
    }

    /**
     * Shows the transfer progress dialog and hands it to createConsumptionV14, which dismisses it;
     * there is no server version check on this path.
     */
    private void processConsumptionTransfer(final Context context, WindowAction action, final Runnable finishAction, final Runnable cancelAction) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_transfering, context);
        createConsumptionV14(action, context, finishAction, cancelAction, dialog);
    }

    /**
     * Same pattern for the expiry confirmation wizard, handing the dialog to
     * createExpiryPickingV14.
     */
    private void processExpiryTransfer(final Context context, WindowAction action, final Runnable finishAction, final Runnable cancelAction) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_transfering, context);
        createExpiryPickingV14(action, context, finishAction, cancelAction, dialog);
    }

    /**
     * Warning for an immediate transfer wizard: apply processes the wizard, the negative button
     * runs cancelAction.
     */
    private void askImmediateTransfer(WindowAction action, final Context context, final Runnable finishAction,
                                      final Runnable cancelAction) {
        DialogUtil.confirmDialog(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.immediate_transfer_message)
                .setOkAction(R.string.apply, () -> processWindowAction(context, action, finishAction, cancelAction))
                .setNegativeAction(cancelAction)
                .show();
    }

    /**
     * Consumption warning: confirm builds and confirms the wizard; the review button runs
     * cancelAction.
     */
    private void askConsumptionTransfer(WindowAction action, final Context context, final Runnable finishAction,
                                        final Runnable cancelAction) {
        DialogUtil.confirmDialog(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.consumption_transfer_message)
                .setOkAction(R.string.confirm, () -> processConsumptionTransfer(context, action, finishAction, cancelAction))
                .setNegativeAction(R.string.review_consumption, cancelAction)
                .show();
    }

    /**
     * Expiry warning: confirm processes the expiry wizard; discard runs cancelAction.
     */
    private void askExpiryTransfer(WindowAction action, final Context context, final Runnable finishAction,
                                   final Runnable cancelAction) {
        DialogUtil.confirmDialog(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.expiry_transfer_message)
                .setOkAction(R.string.confirm, () -> processExpiryTransfer(context, action, finishAction, cancelAction))
                .setNegativeAction(R.string.discard, cancelAction)
                .show();
    }

    /**
     * Shown when more was processed than planned: confirm calls action_confirm on the wizard, the
     * negative button runs cancelAction.
     */
    private void askProcessedMoreItems(WindowAction action, final Context context, final Runnable finishAction,
                                       final Runnable cancelAction) {
        DialogUtil.confirmDialog(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.more_than_what_was_initially_planned_message)
                .setOkAction(R.string.confirm, () -> actionConfirmWindowAction(context, action, finishAction, cancelAction))
                .setNegativeAction(cancelAction)
                .show();

    }

    /**
     * Processes an immediate transfer wizard. Only when isV14() holds is the wizard rebuilt
     * through immediateTransferV14; otherwise the wizard record the server opened is processed by
     * id and its reply is checked again for further wizards, without settings.
     */
    private void processWindowAction(Context context, WindowAction action, Runnable finishAction, Runnable cancelAction) {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.validate_transfer, context);
        if (ErpService.getInstance().isV14()) {
            immediateTransferV14(action, context, finishAction, progressDialog);
        } else {
            // res_id identifies the wizard record the server opened; kwargs are null.
            mService.getDataService().callButton(action.getResourceModel(), Collections.singleton(action.getResId()), "process", null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                @Override
                public void onSuccess(ErpGenericResponse<BaseAction> response) {
                    checkingAdditionalAction(response, context, finishAction, cancelAction);
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(progressDialog);
                }
            });
        }
    }

    /**
     * Confirms the overprocessed-transfer wizard by id, then checks the reply for further wizards
     * such as a backorder question.
     */
    private void actionConfirmWindowAction(Context context, WindowAction action, Runnable finishAction, Runnable cancelAction) {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.validate_transfer, context);
        mService.getDataService().callButton(action.getResourceModel(), Collections.singleton(action.getResId()), "action_confirm", null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                checkingAdditionalAction(response, context, finishAction, cancelAction);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Calls process on the given model for one id wrapped as [[pickingId]].
     */
    public void processModel(ErpId pickingId, String stockPickingModel, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();

        List arguments = new ArrayList();

        arguments.add(new Object[]{pickingId});

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        dataService.callKW(stockPickingModel, "process", arguments, new HashMap(), responseHandlerDecorator, true);

    }

    public void validateTransferStatus(Context context, final StockPicking
            picking, final TransferStatusListener listener) {
        // Default: the status check shows its progress dialog.
        validateTransferStatus(context, picking, listener, true);
    }

    /**
     * Loads every pack operation of the picking, using an unlimited unsorted page, and passes the
     * unprocessed ones to the listener. Example: three operations of which one is processed give
     * the listener a list of two; a picking whose operations are all processed gives an empty
     * list, which createTransferListener treats as ready for a direct transfer.
     */
    public void validateTransferStatus(Context context, final StockPicking
            picking, final TransferStatusListener listener, boolean progress) {
        final ProgressDialog dialog = progress ? DialogUtil.showProgress(R.string.progress_validating_transfer_status, context) : null;
        JsonResponseHandler<ErpDataResponse> dataHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<ErpRecord> packOperations = response.getResult().getRecords();
                List<PackOperation> unprocessedOperations = new ArrayList<>();

                for (ErpRecord packOperationRecord : packOperations) {
                    final PackOperation packOperation = new PackOperation(packOperationRecord);
                    // isProcessed() decides membership; processed operations are not passed on at
                    // all.
                    if (!packOperation.isProcessed()) {
                        unprocessedOperations.add(packOperation);
                    }
                }

                // A null listener leaves only the request and the dialog.
                if (listener != null)
                    listener.transferStatusChecked(unprocessedOperations);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        };

        ErpDataService dataService = ErpService.getInstance().getDataService();
        // The only condition is picking_id equal to the picking's id.
        Object[] domain = OEDomain.create(OEDomain.eq("picking_id", picking.getId()));
        dataService.loadData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()),
                null, domain, ErpPageController.unlimitedUnsorted(), dataHandler);
    }

    private List<PackOperation> getNotProcessedPackOperations(List<ErpRecord> packOperations) {
        List<PackOperation> unprocessedOperations = new ArrayList<>();
        List<PackOperation> allOperations = new ArrayList<>();
        for (ErpRecord packOperationRecord : packOperations) {
            final PackOperation packOperation = new PackOperation(packOperationRecord);
            allOperations.add(packOperation);
            if (!packOperation.isProcessed()) {
                unprocessedOperations.add(packOperation);
            }
        }

        return checkForBackOrdersOperations(unprocessedOperations, allOperations);
    }

    private List<PackOperation> checkForBackOrdersOperations(List<PackOperation> unprocessedOperations, List<PackOperation> allOperations) {
        List<PackOperation> remove = new ArrayList<>();
        for (PackOperation operation : unprocessedOperations) {
            for (PackOperation operationToCheck : allOperations) {
                if (operation.getLinkedMoves().equals(operationToCheck.getLinkedMoves()) && operation.getProduct().equals(operationToCheck.getProduct())) {
                    if (operationToCheck.isProcessed()) {
                        remove.add(operation);
                    }
                }
            }
        }

        unprocessedOperations.removeAll(remove);
        return unprocessedOperations;
    }

    /**
     * Re-reads a single picking type by id with a progress indicator.
     */
    public void refreshPickingType(ErpId id, JsonResponseHandler<ErpDataResponse> dataService) {
        ErpDataService dataService1 = mService.getDataService();
        HashSet<String> fields = new HashSet<>();
        Collections.addAll(fields, StockPickingType.getFields());
        dataService1.loadSearchData("stock.picking.type",
                fields,
                null, new Object[]{OEDomain.eq("id", id)},
                dataService,
                true);
    }


    /**
     * Loads one warehouse and reports it through the listener. A result with no records, a server
     * error and a transport failure each call fail(), and a null listener is tolerated on every
     * path.
     */
    public void loadWarehouse(ErpId warehouseId, final WarehouseLoadListener listener, boolean progress) {
        ErpDataService dataService = mService.getDataService();
        HashSet<String> fields = new HashSet<>();
        Collections.addAll(fields, Warehouse.getFields());

        JsonResponseHandler<ErpDataResponse> warehouseHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                // getLength() below 1 counts as not found.
                if (response.getResult().getLength() < 1) {
                    if (listener != null) {
                        listener.fail();
                    }
                    return;
                }

                // Only the first record is used; with a null warehouseId this is the first
                // warehouse the search returns.
                Warehouse warehouse = new Warehouse(response.getResult().getRecords().get(0));
                if (listener != null) {
                    listener.warehouseLoaded(warehouse);
                }
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                if (listener != null) {
                    listener.fail();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                if (listener != null) {
                    listener.fail();
                }
            }
        };

        // A null id yields an empty domain, so the search has no condition.
        Object[] domain = warehouseId != null ? new Object[]{OEDomain.eq("id", warehouseId)} : new Object[]{};

        dataService.loadSearchData("stock.warehouse",
                fields, null, domain, warehouseHandler, progress);
    }

    public void loadWarehouse(ErpId warehouseId, final WarehouseLoadListener listener) {
        // Default: progress indicator shown.
        loadWarehouse(warehouseId, listener, true);
    }

    private void loadWarehouseLocations(final Warehouse warehouse, final WarehouseLoadListener listener) {
        ErpDataService dataService = mService.getDataService();
        HashSet<String> fields = new HashSet<>();
        Collections.addAll(fields, StockPickingType.getFields());

        final ErpId inId = warehouse.getInputType().getKey();
        final ErpId outId = warehouse.getOutputType().getKey();

        Object[] domain = new Object[]{OEDomain.in("id", new Object[]{inId, outId})};

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_warehouse_locations);
        JsonResponseHandler<ErpDataResponse> warehouseHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                StockPickingType input = null;
                StockPickingType output = null;

                for (ErpRecord record : response.getResult().getRecords()) {
                    if (inId.equals(record.getId())) {
                        input = new StockPickingType(record);
                    } else if (outId.equals(record.getId())) {
                        output = new StockPickingType(record);
                    }
                }

                if (input == null || output == null) {
                    if (listener != null) {
                        listener.fail();
                    }
                    return;
                }

                if (listener != null) {
                    listener.warehouseLoaded(warehouse);
                }
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                if (listener != null) {
                    listener.fail();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                if (listener != null) {
                    listener.fail();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        };

        dataService.loadSearchData("stock.picking.type",
                fields, null, domain, warehouseHandler, true);
    }

    /**
     * Opens the transfer screen for a picking, launched with REQUEST_CODE_START_TRANSFER so the
     * caller can match the result. The intent is built first, but the activity starts only when
     * the picking is neither canceled nor done; otherwise the call has no visible effect.
     */
    public static void startTransfer(final Activity context, final StockPickingType type,
                                     @NonNull final StockPicking picking,
                                     final List<ErpId> preferredLocationsIds) {
        final Intent intent = WarehouseTransferActivity.newInstance(context, type, picking, null,
                false, preferredLocationsIds);
        if (!picking.isCanceled() && !picking.isDone()) {
            context.startActivityForResult(intent, REQUEST_CODE_START_TRANSFER);
        }
    }

    /**
     * Picks the EMDK-enabled operations screen when MerpEMDKProvider reports support, and the
     * plain one otherwise.
     */
    public static Intent createWarehouseOperationsActivity(Context context) {
        if (MerpEMDKProvider.isEMDKSupported()) {
            return new Intent(context, WarehouseOperationsEMDKActivity.class);
        } else {
            return new Intent(context, WarehouseOperationsActivity.class);
        }
    }

    /**
     * Calls create_and_assign_lot on the pack operation model with the operation id and the lot
     * name as positional arguments; lotName is sent as whatever object the caller passes. callback
     * is optional and runs only on success.
     */
    public void createLot(Context context, ErpId pickOperationId, Object lotName, Runnable callback) {
        ErpDataService erpService = ErpService.getInstance().getDataService();

        final List<Object> args = new ArrayList<>();
        args.add(pickOperationId);
        args.add(lotName);
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_create_lot, context);
        JsonResponseHandler handler = new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        };

        ResponseHandlerDecorator responseHandlerDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return GsonHelper.getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        };
        erpService.callKW(PackOperation.getModel(), "create_and_assign_lot", args, new HashMap<>(), responseHandlerDecorator, true);
    }

    /**
     * Starts a chain that moves the next step's source location to this picking's destination.
     * Pickings of the same procurement group in an assigned, partially available, confirmed or
     * waiting state are loaded, then this picking's type, then its warehouse, and
     * verifyWarehouseZones decides which of those pickings to update.
     */
    public void syncWithNextZoneSourceDestination(StockPicking stockPicking) {
        loadPickingGroupByProcurement(stockPicking);
    }

    private void loadPickingGroupByProcurement(StockPicking stockPicking) {
        final List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("group_id", stockPicking.getProcurements().getKey()));

        final List<Object> stateList = new ArrayList<>();
        stateList.add(OEDomain.eq("state", StockPickingState.ASSIGNED.getValue()));
        stateList.add(OEDomain.eq("state", StockPickingState.PARTIALLY_AVAILABLE.getValue()));
        stateList.add(OEDomain.eq("state", StockPickingState.CONFIRMED.getValue()));
        stateList.add(OEDomain.eq("state", StockPickingState.WAITING.getValue()));

        // The or-combined state terms are appended after the group condition.
        Collections.addAll(domain, OEDomain.or(stateList));

        ErpService.getInstance().getDataService().loadSearchData("stock.picking",
                StockPicking.fields(StockPicking.getFields()),
                null,
                domain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ErpRecord> pickingRecords = response.getResult().getRecords();
                        // An empty result ends the chain with no updates.
                        if (!ValueHelper.isEmpty(pickingRecords)) {
                            List<StockPicking> stockPickingList = new ArrayList<>();
                            for (ErpRecord erpRecord : pickingRecords) {
                                stockPickingList.add(new StockPicking(erpRecord));
                            }
                            loadTargetStockType(stockPickingList, stockPicking);
                        }
                    }
                }, true);
    }

    /**
     * Reads the finished picking's own type by id; the first returned record is used, so the type
     * must exist.
     */
    private void loadTargetStockType(final List<StockPicking> pickingsList, StockPicking stockPicking) {
        final List<Object> targetPickingType = new ArrayList<>();
        targetPickingType.add(stockPicking.getPickingType().getKey());

        ErpService.getInstance().getDataService().loadModelData("stock.picking.type", targetPickingType, StockPickingType.fields(StockPickingType.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                List<ErpRecord> result = response.getResult();
                StockPickingType pickingType = new StockPickingType(result.get(0));
                verifyWarehouseZones(pickingType, pickingsList, stockPicking);
            }
        }, true);
    }

    /**
     * Chooses which pickings of the group follow this one. With outgoing shipping "pick_ship",
     * each picking of the warehouse's output type is updated. With "pick_pack_ship", a finished
     * pack-type picking updates output pickings, and any other finished type updates pack
     * pickings. Other modes change nothing. Example: finishing a pick in a pick_pack_ship
     * warehouse makes the pack picking's move lines start at the pick's destination.
     */
    private void verifyWarehouseZones(StockPickingType targetPickingType, final List<StockPicking> stockPickingList, StockPicking stockPicking) {
        ErpId warehouseId = targetPickingType.getWarehouse().getKey();
        WarehouseService.shared().loadWarehouse(warehouseId, new WarehouseLoadListener() {
            @Override
            public void warehouseLoaded(Warehouse warehouse) {
                warehouse.getInputType();
                ErpIdPair outputType = warehouse.getOutputType();
                ErpIdPair packType = warehouse.getPackType();
                warehouse.getPickType();
                warehouse.getInternalType();


                String outgoingShippings = warehouse.getOutgoingShippings();

                if (outgoingShippings.equals("pick_ship")) {
                    for (StockPicking pickingItem : stockPickingList) {
                        if (pickingItem.getPickingType().equals(outputType)) {
                            updateNextZonePickingLocation(pickingItem, stockPicking.getDestination());
                        }
                    }
                }

                if (outgoingShippings.equals("pick_pack_ship")) {
                    // The finished picking's type id is compared with the warehouse pack type key
                    // to tell which step just ended.
                    if (targetPickingType.getId().equals(packType.getKey())) {
                        for (StockPicking pickingItem : stockPickingList) {
                            if (pickingItem.getPickingType().equals(outputType)) {
                                updateNextZonePickingLocation(pickingItem, stockPicking.getDestination());
                            }
                        }
                    }else{
                        for (StockPicking pickingItem : stockPickingList) {
                            if (pickingItem.getPickingType().equals(packType)) {
                                updateNextZonePickingLocation(pickingItem, stockPicking.getDestination());
                            }
                        }
                    }
                }
            }

            // A failed warehouse load stops the chain without updates.
            @Override
            public void fail() {

            }
        });
    }

    /**
     * Collects the ids of list items that carry a pack operation, in list order, as long values.
     * For example items [op 7, an item without an operation, op 9] give [7, 9]; a null or empty
     * list returns null rather than an empty list.
     */
    public ArrayList<Long> getCompletePackOperationIds(List<StockMoveAdapter.ListItem> listItems) {
        if (listItems != null && listItems.size() > 0) {
            ArrayList<Long> selectedIds = new ArrayList<>();
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getPackOperation() != null) {
                    selectedIds.add(listItems.get(i).getPackOperation().getId().longValue());
                }
            }
            return selectedIds;
        }
        return null;
    }

    /**
     * Removes a package level from its picking by writing a one-to-many delete operation for the
     * level id into the picking's package_level_ids_details field. callback runs only on a
     * successful write.
     */
    public void unpackPackage(StockPackageLevel stockPackLevelId, Runnable callback) {
        ErpDataService erpService = ErpService.getInstance().getDataService();
        ErpRecord erpRecord = new ErpRecord();
        // The level's picking, not the level itself, is the record being written.
        erpRecord.put("package_level_ids_details", getPackageIdToSendToOdoo(stockPackLevelId.getId()));
        erpService.updateModel(erpRecord, stockPackLevelId.getPicking().getKey(), "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        callback.run();
                    }
                });
    }

    /**
     * Wraps one OE2ManyDeleteOperation for the given id in a list, the list form written into the
     * field.
     */
    private Object getPackageIdToSendToOdoo(ErpId packageId) {
        ArrayList<OE2ManyDeleteOperation> packageIds = new ArrayList<>();
        packageIds.add(new OE2ManyDeleteOperation(packageId));

        return new ArrayList<Object>(packageIds);
    }

    public void putInPack(AppCompatActivity context, @NonNull ErpId stockPickingId, @Nullable ProductPackaging productPackaging, ProgressDialog dialog, @NonNull Runnable callback) {
        // Overload without a cancel hook.
        putInPack(context, stockPickingId, productPackaging, dialog, callback, null);
    }

    /**
     * Runs the picking's put-in-pack button, whose name comes from
     * StockPicking.getActionPutInPack(). The reply goes to checkNeedSetPackageDetails; on
     * isV15AndHigher() servers the given packaging is dropped so the package dialog receives none.
     * dialog may be null and is hidden when the call ends.
     */
    public void putInPack(AppCompatActivity context, @NonNull ErpId stockPickingId, @Nullable ProductPackaging productPackaging, ProgressDialog dialog, @NonNull Runnable callback, Consumer<ErpId> onCancel) {
        mService.getDataService().callButton("stock.picking", Arrays.asList(stockPickingId), StockPicking.getActionPutInPack(), null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                ProductPackaging currentProductPackaging = ErpService.getInstance().isV15AndHigher() ? null : productPackaging;
                checkNeedSetPackageDetails(context, currentProductPackaging, stockPickingId, response, callback, onCancel, dialog);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
                super.onFinish();
            }
        });
    }

    public void putInPack(AppCompatActivity context, @NonNull ErpId stockPickingId, @NonNull Runnable callback) {
        // Overload with no packaging and no dialog.
        putInPack(context, stockPickingId, null, null, callback);
    }

    /**
     * Handles the put-in-pack reply. A reply that is not a window action means the pack was made:
     * a toast confirms it and callback runs. A window action of type ir.actions.act_window for
     * choose.delivery.package opens the package choice dialog; any other window action ends the
     * flow without a callback.
     */
    private void checkNeedSetPackageDetails(AppCompatActivity
                                                    context,
                                            @Nullable ProductPackaging
                                                    productPackaging, @NonNull ErpId stockPickingId, ErpGenericResponse<BaseAction> action, @NonNull Runnable callback, Consumer<ErpId> onCancel, ProgressDialog dialog) {

        if (action.result instanceof WindowAction) {
            WindowAction windowAction = (WindowAction) action.result;
            if (((WindowAction) action.result).getType().equals("ir.actions.act_window") && "choose.delivery.package".equals(windowAction.getResourceModel())) {
                // The progress dialog closes here, before the package dialog opens, rather than
                // waiting for onFinish.
                DialogUtil.hideDialog(dialog);
                Object contextWindowAction = windowAction.getContext();
                // On isV11() servers the picking id is added as active_id to the action's context
                // map, the same map handed to the dialog below.
                if (ErpService.getInstance().isV11() && contextWindowAction instanceof Map) {
                    ((Map) contextWindowAction).put("active_id", stockPickingId);
                }

                ChoicePackageDialogFragment choicePackageDialogFragment = ChoicePackageDialogFragment
                        .newInstance(windowAction.getContext());
                choicePackageDialogFragment.setUpdateStockPickingListener(new ChoicePackageDialogFragment.UpdateStockPickingListener() {
                    @Override
                    public void update() {
                        callback.run();
                    }

                    @Override
                    public void onCancel() {
                        // onCancel receives the package id from default_stock_quant_package_id
                        // when that value is a Long, otherwise null; without an onCancel hook,
                        // cancelling does nothing here.
                        if (onCancel != null) {
                            Object contextWindowAction = ((WindowAction) action.result).getContext();
                            if (contextWindowAction instanceof Map) {
                                Object idPackage = ((Map) contextWindowAction).get("default_stock_quant_package_id");
                                if (idPackage instanceof Long) {
                                    onCancel.accept(new ErpId((Long)idPackage));
                                } else {
                                    onCancel.accept(null);
                                }
                            } else {
                                onCancel.accept(null);
                            }
                        }
                    }
                });
                // Packaging may be null, as it always is on isV15AndHigher() servers.
                choicePackageDialogFragment.setProductPackaging(productPackaging);
                choicePackageDialogFragment.show(context.getSupportFragmentManager(), "dialog");
            }
        } else {
            Toast.makeText(context, context.getString(R.string.put_in_pack_successfully), Toast.LENGTH_SHORT).show();
            callback.run();
        }
    }

    /**
     * Creates a stock.quant.package record with only a name; the handler receives the new id.
     */
    public void createPackage(String packageName, JsonResponseHandler<ErpNewRecordResponse> responseHandler) {
        ErpDataService erpService = ErpService.getInstance().getDataService();
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put("name", packageName);
        erpService.createModel(erpRecord, "stock.quant.package", null, responseHandler);
    }


    /**
     * Runs mark_as_received on one picking; callback runs on success and the dialog, which may be
     * null, is hidden when the call ends.
     */
    public void markAsReceived(ErpId stockPickingId, ProgressDialog dialog, @NonNull Runnable callback) {
        ErpService.getInstance().getDataService().callButton("stock.picking", Collections.singleton(stockPickingId), "mark_as_received", null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                callback.run();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * True only for the stored warehouse roles group_stock_user and group_stock_manager; a missing
     * role gives false.
     */
    public boolean isGroupStockUser(Context context) {
        String warehouseRole = ErpPreference.getWarehouseRole(context);
        return warehouseRole != null && (warehouseRole.equals("group_stock_user") || warehouseRole.equals("group_stock_manager"));
    }

    /**
     * Points each move line of the next-zone picking at the given location by writing location_id,
     * one updateModel call per line on stock.move. Replies are ignored, and a picking with no move
     * lines sends nothing.
     */
    private void updateNextZonePickingLocation(StockPicking nextZonePicking, ErpIdPair targetPickingLocation) {
        final ErpDataService erpService = ErpService.getInstance().getDataService();
        List<ErpId> moveLinesIds = nextZonePicking.getMoveLinesIds();
        List<ErpRecord> stockMoveRecords = new ArrayList<>();

        // Each record carries its own id so updateModel can target it, and the location written is
        // the key of the target pair.
        for (ErpId stockMoveId : moveLinesIds) {
            ErpRecord erpRecord = new ErpRecord();
            erpRecord.put("id", stockMoveId);
            erpRecord.put("location_id", targetPickingLocation.getKey());
            stockMoveRecords.add(erpRecord);
        }

        for (ErpRecord updateStockMove : stockMoveRecords) {
            erpService.updateModel(updateStockMove, updateStockMove.getId(), "stock.move",
                    new JsonResponseHandler<ErpBooleanResponse>() {
                        @Override
                        public void onSuccess(ErpBooleanResponse response) {
                        }
                    }
                    , true);
        }
    }

    /**
     * Callback for loadWarehouse: warehouseLoaded with the first matching warehouse, or fail() for
     * an empty result or any error.
     */
    public interface WarehouseLoadListener {
        void warehouseLoaded(Warehouse warehouse);

        void fail();
    }

    /**
     * Receives the pack operations still unprocessed after validateTransferStatus loads a
     * picking's operations; the list may be empty.
     */
    public interface TransferStatusListener {
        void transferStatusChecked(List<PackOperation> unprocessedOperations);
    }
}
