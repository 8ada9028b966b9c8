/*
 * A dialog that gathers and submits a product replenishment request to the ERP server. The product
 * id travels from newInstance through the arguments into onCreate. onActivityCreated then fetches
 * the model's default values, runs an onchange call to build productReplenish, loads the company's
 * warehouses to decide whether the warehouse row shows, and fetches any missing display names one
 * at a time before filling the views. The pickers edit productReplenish in place. The Replenish
 * button creates the record, reads it back and calls the server-side replenishment action, then
 * closes the dialog.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.ProductReplenish;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocationRoute;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import static com.bririzo.merp.util.ValueHelper.applyDateTimeOdooFormat;
import static com.bririzo.merp.util.ValueHelper.applyDateTimeTranslation;
import static com.bririzo.merp.util.ValueHelper.convertDateTimeToOdooRequest;
import static com.bririzo.merp.util.ValueHelper.convertRecords;
import static com.bririzo.merp.util.ValueHelper.isEmpty;

/**
 * Reacts to its own Cancel and Replenish buttons through onClick. Each other view gets its own
 * lambda listener.
 */
public class ReplenishDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key shared by newInstance, which writes the product id, and onCreate, which reads
     * it back.
     */
    private static final String PRODUCT_ID = "picking_id";

    /**
     * Id of the product being replenished. It stays null when the fragment was created without
     * arguments.
     */
    private ErpId productErpId;
    /**
     * Product template id taken from the server defaults. createReplenish sends it as
     * product_tmpl_id, and on v12 and later also as the default template in the context. It stays
     * null when the defaults lack that key.
     */
    private Long productTmpl;
    /**
     * Default values from the server, set before onChange runs. They fill gaps in the onchange
     * answer and supply the ids that checkingAllField resolves into names.
     */
    private HashMap<String, Object> defaultData;

    private TextView productTextView;
    private EditText qtyTextView;
    private TextView unitTextView;
    private TextView warehouseTextView;
    private TextView dateTextView;
    private TextView routesTextView;

    private TextView routesTitle;
    private TextView warehouseTitle;

    private Button btnCancel;
    private Button btnReplenish;

    private LoadingView loadingView;
    /**
     * Working replenish record. It is null until the onchange answer arrives and is replaced each
     * time that call succeeds. The pickers and updateUI read and change it.
     */
    private ProductReplenish productReplenish;

    /**
     * Stores the id as a Serializable argument so the fragment can be rebuilt by the framework
     * with the same product.
     */
    public static ReplenishDialogFragment newInstance(ErpId erpId) {
        ReplenishDialogFragment fragment = new ReplenishDialogFragment();
        Bundle args = new Bundle();

        args.putSerializable(PRODUCT_ID, erpId);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.replenish_dialog, container, false);
        productTextView = view.findViewById(R.id.productTextView);
        qtyTextView = view.findViewById(R.id.qtyTextView);
        unitTextView = view.findViewById(R.id.unitTextView);
        dateTextView = view.findViewById(R.id.dateTextView);
        warehouseTextView = view.findViewById(R.id.warehouseTextView);
        warehouseTitle = view.findViewById(R.id.warehouseTitle);
        routesTextView = view.findViewById(R.id.routesTextView);
        routesTitle = view.findViewById(R.id.routesTitle);
        loadingView = view.findViewById(R.id.loading_view);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnReplenish = view.findViewById(R.id.btn_replenish);

        // The date, unit, warehouse and route views open pickers instead of taking typed input.
        // The route title opens the same picker as the route text.
        dateTextView.setOnClickListener(v -> showDatePickerDialog());

        unitTextView.setOnClickListener(v -> showUnitPickerDialog());

        warehouseTextView.setOnClickListener(v -> showWarehousePickerDialog());

        routesTextView.setOnClickListener(v -> showRoutePickerDialog());

        routesTitle.setOnClickListener(v -> showRoutePickerDialog());

        btnCancel.setOnClickListener(this);
        btnReplenish.setOnClickListener(this);
        return view;
    }

    /**
     * Shows or hides the warehouse title and value together, so the row never appears half
     * visible.
     */
    private void setWarehouseVisibility(boolean isVisible) {
        warehouseTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        warehouseTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments productErpId stays null, and getDefaultReplenish then dereferences it.
        if (getArguments() != null) {
            productErpId = (ErpId) getArguments().getSerializable(PRODUCT_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the asynchronous load chain once the activity exists, so the pickers and Toasts
        // in the callbacks have a context.
        getDefaultReplenish();
    }

    /**
     * Searches the company's warehouses only to decide visibility, then runs success. With one
     * warehouse, or none, the row is hidden. With two or more it is shown. Only the success path
     * runs success, so the rest of the chain waits on this answer.
     */
    public void loadWarehouse(long company, Runnable success) {
        ErpService service = ErpService.getInstance();
        service.getSession().getCompanyId();
        Object[] domain = new Object[]{OEDomain.eq("company_id", company)};
        service.getDataService().loadSearchData("stock.warehouse", Warehouse.fields(Warehouse.getFields()), null, domain, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<Warehouse> warehouses = convertRecords(response.getResult().getRecords(), Warehouse.converter());
                setWarehouseVisibility(!isEmpty(warehouses) && warehouses.size() > 1);
                success.run();
            }
        }, true);

    }

    /**
     * Shows the loading view, which stays up until a later step or failure hides it. The context
     * makes the defaults look as if the wizard was opened from this product: active_ids is a
     * one-element array with the same id.
     */
    private void getDefaultReplenish() {
        loadingView.setVisibility(View.VISIBLE);

        HashMap<String, Object> context = new HashMap<>();
        context.put("default_product_id", productErpId);
        context.put("active_id", productErpId);
        context.put("active_model", "product.product");
        context.put("active_ids", new long[]{productErpId.longValue()});

        ErpService erpService = ErpService.getInstance();
        erpService.getDataService().getDefaultValues(ProductReplenish.getModel(),
                ProductReplenish.fields(ProductReplenish.FIELDS), context, null,
                new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        defaultData = response.result;

                        // The template id is read only when the key exists. Otherwise productTmpl
                        // keeps its previous value.
                        if (defaultData.containsKey("product_tmpl_id"))
                            productTmpl = (Long) defaultData.get("product_tmpl_id");

                        // onChange is called only after defaultData is assigned, because its
                        // handler reads defaultData for fallbacks.
                        onChange();
                    }
                });
    }

    /**
     * Fetches the product's display pair and stores it under product_id, then continues with
     * success. An empty answer hides the loader and closes the dialog without running success.
     */
    private void getProductName(long productErpId, Runnable success) {
        ErpService erpService = ErpService.getInstance();
        erpService.getDataService().getModelName("product.product", productErpId, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                if (!isEmpty(response.result)) {

                    productReplenish.put("product_id", response.result.get(0));
                    success.run();
                } else {
                    loadingView.setVisibility(View.GONE);
                    dismiss();
                }
            }
        });
    }

    /**
     * Works like getProductName for the warehouse, but also shows a no-warehouse Toast before
     * closing when the answer is empty.
     */
    private void getWarehouseName(long warehouseErpId, Runnable success) {
        ErpService erpService = ErpService.getInstance();
        erpService.getDataService().getModelName("stock.warehouse", warehouseErpId, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                if (!isEmpty(response.result)) {

                    productReplenish.put("warehouse_id", response.result.get(0));
                    success.run();
                } else {
                    Toast.makeText(getActivity(), R.string.no_warehouse_found, Toast.LENGTH_SHORT).show();
                    loadingView.setVisibility(View.GONE);
                    dismiss();
                }
            }
        });
    }

    /**
     * Resolves the unit id to its display pair under the unit field name. An empty answer ends the
     * dialog.
     */
    private void getUomName(long uomErpId, Runnable success) {
        ErpService erpService = ErpService.getInstance();
        erpService.getDataService().getModelName(UnitOfMeasure.getModel(), uomErpId, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                if (!isEmpty(response.result)) {

                    productReplenish.put(ProductReplenish.getFieldProductUom(), response.result.get(0));
                    success.run();
                } else {
                    loadingView.setVisibility(View.GONE);
                    dismiss();
                }
            }
        });
    }

    /**
     * Asks the server's onchange for an empty record and a field list in which product_id carries
     * "1" and the other fields carry empty strings. The default product in the context gives it
     * its starting point. The call goes through the ErpV8DataService type, which provides
     * callOnChangeFunction.
     */
    private void onChange() {
        Map<String, Object> context = Collections.singletonMap("default_product_id", this.productErpId);
        ErpRecord replenish = new ErpRecord();
        HashMap<String, String> fieldsName = new HashMap<>();
        fieldsName.put("product_id", "1");
        fieldsName.put("date_planned", "");
        fieldsName.put(ProductReplenish.getFieldProductUom(), "");
        fieldsName.put(ProductReplenish.geFieldQty(), "");
        fieldsName.put("route_ids", "");
        fieldsName.put("warehouse_id", "");
        fieldsName.put("product_uom_category_id", "");
        fieldsName.put("company_id", "");
        ((ErpV8DataService) ErpService.getInstance().getDataService()).callOnChangeFunction(ProductReplenish.getModel(),
                replenish, new HashMap<>(), fieldsName, context,
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        // Starts from an empty record so productReplenish is never null after
                        // success, even when the server returns no values.
                        productReplenish = new ProductReplenish(new ErpRecord());
                        if (response.result.getValue() != null && !response.result.getValue().isEmpty()) {
                            HashMap<String, Object> values = response.result.getValue();

                            productReplenish = new ProductReplenish(new ErpRecord(values));
                        }

                        // A quantity of zero or below from onchange is replaced by the default
                        // quantity.
                        if (productReplenish.getQty() <= 0) {
                            productReplenish.put(ProductReplenish.geFieldQty(), defaultData.get(ProductReplenish.geFieldQty()));
                        }
                        // A missing planned date falls back to the default date.
                        if (productReplenish.getDate() == null) {
                            productReplenish.put("date_planned", defaultData.get("date_planned"));
                        }
                        // With no company from either source, the warehouse lookup is skipped and
                        // the warehouse row keeps its layout visibility. Otherwise the lookup sets
                        // visibility first.
                        if ((productReplenish.getCompany() == null && defaultData.get("company_id") == null)) {
                            checkingAllField();
                        } else {

                            // The onchange company wins over the default. For example, an onchange
                            // company pair with key 3 loads the warehouses of company 3 even when
                            // the default says 1.
                            long company = productReplenish.getCompany() != null ? productReplenish.getCompany().getKey().longValue() : (long) defaultData.get("company_id");
                            loadWarehouse(company, () -> checkingAllField());
                        }

                    }

                    // All three failure paths only hide the loader. The dialog stays open with
                    // empty fields.
                    @Override
                    public void onFail(ErpBaseResponse response) {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    // Loads missing names one at a time, re-checking after each, then shows the form.
    private void checkingAllField() {
        // Checks unit, then product, then warehouse. Each lookup re-enters this method from its
        // callback, so only one request is in flight at a time. If onchange already gave the
        // product and warehouse but no unit, one unit lookup runs, and the next pass reaches the
        // final branch.
        if (productReplenish.getProductUom() == null) {
            getUomName((long) defaultData.get(ProductReplenish.getFieldProductUom()), () -> {
                checkingAllField();
            });
        } else if (productReplenish.getProduct() == null) {
            getProductName((long) defaultData.get("product_id"), () -> {
                checkingAllField();
            });
        } else if (productReplenish.getWarehouse() == null) {
            // Unboxing a missing default warehouse_id throws a NullPointerException, and a value
            // that is not a Long throws a ClassCastException. Either is caught here, and the
            // dialog closes with the no-warehouse message.
            try {
                getWarehouseName((long) defaultData.get("warehouse_id"), () -> {
                    checkingAllField();
                });
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.no_warehouse_found, Toast.LENGTH_SHORT).show();
                this.dismiss();
                loadingView.setVisibility(View.GONE);
                updateUI();
            }

        } else {
            // The only place the chain ends normally. The loader hides and the views fill.
            loadingView.setVisibility(View.GONE);
            updateUI();
        }
    }

    /**
     * Writes only the values that are present. A quantity of zero or below leaves the field empty,
     * and the date is formatted for display as a date-time.
     */
    private void updateUI() {
        if (productReplenish != null) {
            if (productReplenish.getProduct() != null) {
                productTextView.setText(productReplenish.getProduct().getValue());
            }
            if (productReplenish.getWarehouse() != null) {
                warehouseTextView.setText(productReplenish.getWarehouse().getValue());
            }
            if (productReplenish.getProductUom() != null) {
                unitTextView.setText(productReplenish.getProductUom().getValue());
            }
            if (productReplenish.getQty() > 0) {
                qtyTextView.setText(ValueHelper.floatToString(productReplenish.getQty()));
            }

            if (productReplenish.getDate() != null) {
                Object date = applyDateTimeTranslation(getContext(), productReplenish.getDate(), ErpFieldType.DATE_TIME);
                dateTextView.setText(date.toString());
            }
        }
    }

    /**
     * Requires typed quantity text. The typed quantity, not the record's, is parsed and sent. The
     * date, unit and warehouse come from productReplenish as set by the load chain or the pickers.
     */
    protected void createReplenish() {
        if (isEmpty(qtyTextView.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.please_input_qty), Toast.LENGTH_SHORT).show();
            return;
        }

        ErpRecord replenishData = new ErpRecord();
        replenishData.put("product_tmpl_id", productTmpl);
        replenishData.put("date_planned", convertDateTimeToOdooRequest(productReplenish.getDate()));
        replenishData.put(ProductReplenish.getFieldProductUom(), productReplenish.getProductUom().getKey());
        replenishData.put(ProductReplenish.geFieldQty(), ValueHelper.dataToFloat(qtyTextView.getText().toString()));

       // A picked or resolved warehouse is an ErpIdPair whose key is sent. Otherwise the raw long
       // stored under warehouse_id is used.
       replenishData.put("warehouse_id", productReplenish.getWarehouse() instanceof ErpIdPair ?
               productReplenish.getWarehouse().getKey()
               : productReplenish.getLongValue("warehouse_id"));

        // Collects only the route keys. Having no routes yields an empty list.
        List<ErpId> routeIds = new ArrayList<>();
        if (!isEmpty(productReplenish.getRoutes())) {
            for (ErpIdPair route : productReplenish.getRoutes()) {
                routeIds.add(route.getKey());
            }
        }

        Map<String, Object> context = new HashMap<>();
        // Version check: v12 and later get the template as the default. Older servers get the
        // product as the active record, with active_ids as strings.
        if (ErpService.getInstance().isV12AndHigher()) {
            context.put("default_product_tmpl_id", productTmpl);
        } else {
            context.put("default_product_id", productErpId);
            context.put("active_id", productErpId);
            context.put("active_model", "product.product");
            context.put("active_ids", new String[]{productErpId.toString()});
        }


        // Sends the routes as one replace-links command, so the record's routes become exactly the
        // picked set.
        replenishData.put("route_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(routeIds)));

        ErpService.getInstance().getDataService().createModel(replenishData, ProductReplenish.getModel(), context,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        ErpId id = response.getResult();

                        // Continues only for a positive new id. Otherwise nothing further happens
                        // and the dialog stays open.
                        if (id.longValue() > 0L) {
                            readReplenish(id);
                        }
                    }
                });
    }

    /**
     * Reads the created record back using the replenish field list, and passes only its first
     * result on.
     */
    private void readReplenish(ErpId id) {
        ErpService.getInstance().getDataService().loadModelData(ProductReplenish.getModel(), Collections.singleton(id),
                ProductVariant.fields(ProductReplenish.FIELDS), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!isEmpty(response.getResult())) {
                            ProductReplenish productReplenish = new ProductReplenish(response.getResult().get(0));
                            launchReplenish(productReplenish);
                        }
                    }
                }, true);
    }

    /**
     * Builds the action context from the product on the read-back record. The method name depends
     * on the server version: v10 calls make_procurement, and other versions call
     * launch_replenishment.
     */
    private void launchReplenish(ProductReplenish productReplenish) {
        Map<String, Object> context = new HashMap<>();
        context.put("default_product_id", productReplenish.getProduct().getKey());
        context.put("active_model", "product.product");
        context.put("active_id", productReplenish.getProduct().getKey());
        context.put("active_ids", new long[]{productReplenish.getProduct().getKey().longValue()});

        String action = "launch_replenishment";
        if (ErpService.getInstance().isV10()) {
            action = "make_procurement";
        }

        ErpService.getInstance().getDataService().callButton(ProductReplenish.getModel(),
                Collections.singletonList(productReplenish.getId()), action,
                context, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        // The parameter shadows the field, so ReplenishDialogFragment.this picks
                        // the dialog's own record for the product name in the message.
                        Toast.makeText(getActivity(),
                                getString(R.string.replenish_created, ReplenishDialogFragment.this.productReplenish.getProduct().getValue()),
                                Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                });
    }

    /**
     * Clearing focus first keeps the quantity editor from holding focus under the picker. When the
     * unit category is known, the choice is limited to units of that category.
     */
    public void showUnitPickerDialog() {
        qtyTextView.clearFocus();
        ModelPickerDialogFragment pickerDialogFragment = ModelPickerDialogFragment.newInstance(
                UnitOfMeasure.getModel(), true);

        pickerDialogFragment.setSinglePickerListener(pickedData -> {
            unitTextView.setText(pickedData.getDisplayName());
            // Stores the pick as an ErpIdPair so createReplenish can send its key.
            productReplenish.put(ProductReplenish.getFieldProductUom(), new ErpIdPair(pickedData));
        });

        if (productReplenish != null && productReplenish.getProductUomCategory() != null)
            pickerDialogFragment.setDomain(new Object[]{OEDomain.eq("category_id",
                    productReplenish.getProductUomCategory().getKey())});

        pickerDialogFragment.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    /**
     * Returns until the onchange answer exists. When a company is known, only that company's
     * warehouses are offered.
     */
    public void showWarehousePickerDialog() {
        if (productReplenish == null) {
            return;
        }
        qtyTextView.clearFocus();
        ModelPickerDialogFragment pickerDialogFragment = ModelPickerDialogFragment.newInstance(
                "stock.warehouse", true);

        pickerDialogFragment.setSinglePickerListener(pickedData -> {
            warehouseTextView.setText(pickedData.getName());
            productReplenish.put("warehouse_id", new ErpIdPair(pickedData));
        });

        if (productReplenish.getCompany() != null)
            pickerDialogFragment.setDomain(new Object[]{OEDomain.eq("company_id", productReplenish.getCompany().getKey())});

        pickerDialogFragment.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    /**
     * Lists routes that belong to the record's company or to no company. Without a company, every
     * route is offered.
     */
    private void showRoutePickerDialog() {
        if (productReplenish == null) {
            return;
        }
        qtyTextView.clearFocus();
        ModelMultiDialogFragment pickerDialogFragment = ModelMultiDialogFragment.newInstance(StockLocationRoute.getModel(),
                getString(R.string.preferred_routes), true);

        pickerDialogFragment.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> pickedData) {
                // The chosen routes replace the previous set. Their names are joined one per line,
                // so routes A and B show as "A" and "B" on two lines.
                productReplenish.setRoutes(pickedData);
                String route = "";
                for (ErpIdPair erpId : pickedData) {
                    if (!isEmpty(route)) {
                        route = route + "\n";
                    }
                    route = route + erpId.getValue();
                }
                routesTextView.setText(route);
            }

            @Override
            public void pickedSingleModel(ErpIdPair pickedData) {

            }
        });


        if (productReplenish.getCompany() != null)
            pickerDialogFragment.setDomain(OEDomain.or(OEDomain.eq("company_id", productReplenish.getCompany().getKey()),
                    OEDomain.eq("company_id", false)));

        // Preselects the current routes so the picker opens with the existing choice.
        pickerDialogFragment.setSelectedData(productReplenish.getRoutes());

        pickerDialogFragment.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    /**
     * The picker opens at today's date, not at the current planned date. After a date is set, the
     * time picker follows.
     */
    private void showDatePickerDialog() {
        qtyTextView.clearFocus();
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                final Calendar c = Calendar.getInstance();
                // set(year, month, day) keeps the current clock time. If the time dialog is
                // dismissed, date_planned holds the picked day at the time the date was chosen.
                c.set(year, monthOfYear, dayOfMonth);

                Object date = applyDateTimeTranslation(getActivity(), c.getTime(), ErpFieldType.DATE_TIME);
                dateTextView.setText(date.toString());

                productReplenish.put("date_planned", c.getTime());
                timePicker(c);
            }


        }, year, month, day);
        dpd.show();
    }

    /**
     * Reuses the calendar from the date step so the chosen time is combined with the chosen day.
     * The false flag opens the picker in 12-hour mode.
     */
    private void timePicker(Calendar c) {
        if (c == null) {
            c = Calendar.getInstance();
        }
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        final Calendar finalC = c;
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                finalC.set(Calendar.HOUR_OF_DAY, hourOfDay);
                finalC.set(Calendar.MINUTE, minute);

                // After a time is picked, the text is formatted with applyDateTimeOdooFormat,
                // while the date step used applyDateTimeTranslation.
                Object time = applyDateTimeOdooFormat(getActivity(), finalC.getTime());

                productReplenish.put("date_planned", finalC.getTime());
                dateTextView.setText(time.toString());
            }
        }, hour, minute,
                false);
        timePickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id between the two buttons registered with this listener. Any other
        // id does nothing.
        switch (view.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_replenish:
                createReplenish();
                break;
        }
    }
}
