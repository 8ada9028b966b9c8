/*
 * Builds a new sale order or purchase order on the ERP server from a customer or vendor that is
 * picked by hand or scanned, or edits an existing order passed in the arguments. When a customer
 * is chosen, getDefaultOrderData starts a new salesOrder record holding partner_id. It fetches
 * defaults (a warehouse onchange on v14 and higher, otherwise default values) and then
 * onchangeOrder, which adds the customer-dependent ids. Without an existing order, that callback
 * creates a draft order at once and opens the order lines screen. With one, the extra field layout
 * is shown and the button sends only the changed fields through updateOrder. The form choices
 * (warehouse, shipping policy, delivery date, addresses, customer reference) sit in fields shared
 * by all these steps and are merged into the request just before it is sent.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.SaleOrderInfoActivity;
import com.bririzo.merp.ui.warehouse.SaleOrderLinesActivity;
import com.bririzo.merp.ui.warehouse.SalesOrderCreationActivity;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.bririzo.merp.util.ValueHelper.dataToLong;
import static com.bririzo.merp.util.ValueHelper.eq;
import static com.bririzo.merp.util.ValueHelper.isEmpty;

public class SalesOrderCreationFragment extends BaseScannerFragment implements CustomerPickerDialogFragment.ModelPickerListener {

    protected static final String ARG_PACK_OPERATION_ID = "ReceivingWaveFragment.ARG_PACK_OPERATION_ID";

    protected static final String ARG_STOCK_PICKING_TYPE = "ReceivingWaveFragment.ARG_STOCK_PICKING_TYPE";
    protected static final String ARG_PICKING = "ReceivingWaveFragment.ARG_PICKING";
    public static final String TAG = "SalesOrderCreationFragment";
    /**
     * Menu item id that onCreateOptionsMenu adds only for sales orders and onOptionsItemSelected
     * matches to open the order info screen.
     */
    private static final int MENU_DELIVERY = 25;

    private LoadingView mLoadingView;
    protected Button mManualPickButton;
    private TextView mTextView;
    private View scanButton;
    /**
     * Passed through unchanged to SaleOrderLinesActivity when the lines screen is opened; it is 0
     * when the argument is missing.
     */
    protected int mFilterState;
    private OrderType mTypeOrder;
    /**
     * Request record for the order being built; each new customer pick replaces it, and server
     * callbacks and createOrder add keys to it before it is sent.
     */
    private ErpRecord salesOrder;
    /**
     * Addresses picked by hand; onchangeOrder resets both to null so that the server's addresses
     * for a newly chosen customer win until the user picks again.
     */
    private ErpRecord invAddressPair;
    private ErpRecord delAddressPair;
    /**
     * Either "direct" or "one", as set by the shipping policy dialog or copied from the existing
     * order; null means no choice.
     */
    private String shippingPolicy;
    private Date deliveryDate;
    private Warehouse warehouse;
    private Order existingSalesOrder;

    private LinearLayout fieldsLayout;
    private EditText etCustomer;
    private EditText etInvAddress;
    private EditText etDelAddress;
    private EditText etCustomerRef;
    private EditText etWarehouse;
    private EditText etShippingPolicy;
    private EditText etDeliveryDate;
    /**
     * Warehouses loaded once by loadWarehouse and reused on later clicks while the list is not
     * empty.
     */
    private List<Warehouse> mWarehouses;

    protected boolean isScanEnabled = true;

    /**
     * Create mode: no existing order, so the plain customer pick screen is shown.
     */
    public static SalesOrderCreationFragment newInstance(int filterStateSelection, final OrderType orderType) {
        return newInstance(filterStateSelection, orderType, null);
    }

    /**
     * A null order means create mode and a non-null one means edit mode; onCreate reads the three
     * values back under the same keys.
     */
    public static SalesOrderCreationFragment newInstance(int filterStateSelection, final OrderType orderType, Order order)
    {
        SalesOrderCreationFragment fragment = new SalesOrderCreationFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("SalesOrdersListActivity.EXTRA_STATE_SELECTION", filterStateSelection);
        arguments.putSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE", orderType);
        arguments.putSerializable("SalesOrdersListActivity.EXTRA_ORDER", order);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the menu item is never added.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        mFilterState = getArguments().getInt("SalesOrdersListActivity.EXTRA_STATE_SELECTION", 0);
        mTypeOrder = (OrderType) getArguments().getSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE");
        existingSalesOrder = (Order) getArguments().getSerializable("SalesOrdersListActivity.EXTRA_ORDER");

        setSearchProfile(mProductOwnerProfile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sales_order_creation, container, false);
        mLoadingView = view.findViewById(R.id.loading_view);
        mLoadingView.stopLoading();
        mTextView = view.findViewById(R.id.choose_customer_text_view);
        mManualPickButton = view.findViewById(R.id.customer_manual_input_button);

        // Handle manual pick button click
        mManualPickButton.setOnClickListener(v -> {
            // The picked customer comes back to pickedSingleModel on this fragment, which leaves
            // etCustomer's text unchanged.
            CustomerPickerDialogFragment dialogFragment = CustomerPickerDialogFragment.newInstance("res.partner", mTypeOrder);
            dialogFragment.setModelPickerListener(SalesOrderCreationFragment.this);
            dialogFragment.setOnCreateClickListener(listener -> transferToCreateCustomerScreen());
            dialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
        });

        // For purchase orders only the labels change, and the same partner picker lists vendors.
        if (mTypeOrder.equals(OrderType.PURCHASE)) {
            mTextView.setText(R.string.choose_customer_for_po);
            mManualPickButton.setText(R.string.choose_vendor_manually);
        }

        // With EMDK support the scanner button gets no click listener here; otherwise the camera
        // button starts scanWithCamera.
        if (MerpEMDKProvider.isEMDKSupported()) {
            scanButton = view.findViewById(R.id.zebra_scanner_button);
        } else {
            scanButton = view.findViewById(R.id.scan_button);
            scanButton.setOnClickListener(scanVIew -> scanWithCamera());
        }
        scanButton.setVisibility(View.VISIBLE);

        // Must run before setEditSalesOrder, which uses fieldsLayout, and before fillFields, which
        // writes into these views.
        initAdditionFields(view);
        if (existingSalesOrder != null) {
            setEditSalesOrder();
            fillFields(existingSalesOrder);
        }

        return view;
    }

    /**
     * Looks up the extra order fields and wires each one to its picker; the layout holding them
     * stays hidden unless setEditSalesOrder shows it.
     */
    private void initAdditionFields(View view){
        fieldsLayout = view.findViewById(R.id.fields_layout);
        etCustomer = view.findViewById(R.id.et_customer);
        etInvAddress = view.findViewById(R.id.et_inv_address);
        etDelAddress = view.findViewById(R.id.et_del_address);
        etCustomerRef = view.findViewById(R.id.et_customer_ref);
        etWarehouse = view.findViewById(R.id.et_warehouse);
        etShippingPolicy = view.findViewById(R.id.et_shipping_policy);
        etDeliveryDate = view.findViewById(R.id.et_delivery_date);

        etWarehouse.setOnClickListener(v -> loadWarehouse());
        etShippingPolicy.setOnClickListener(v -> setShippingPolicy(etShippingPolicy::setText));
        // showSetDateDialog calls the consumer only when a date is set, so the null check guards
        // the stored date and the text alike.
        etDeliveryDate.setOnClickListener(v -> showSetDateDialog(date -> {
            if (date != null){
                deliveryDate = date;
                applyDateTranslation(etDeliveryDate, date);
            }
        }));

        // Unlike the main pick button, this picker also writes the customer name into the field
        // before it fetches the order defaults.
        etCustomer.setOnClickListener(v -> {
            CustomerPickerDialogFragment dialogFragment = CustomerPickerDialogFragment.newInstance("res.partner", mTypeOrder);
            dialogFragment.setModelPickerListener(new CustomerPickerDialogFragment.ModelPickerListener() {
                @Override
                public void pickedSingleModel(ErpRecord record) {
                    etCustomer.setText(record.getName());
                    getDefaultOrderData(record.getId());
                }

                @Override
                public void pickedMultiple(List<ErpRecord> list) {}
            });
            dialogFragment.setOnCreateClickListener(listener -> transferToCreateCustomerScreen());
            dialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
        });

        etInvAddress.setOnClickListener(v -> {
            ModelPickerDialogFragment dialogFragment = ModelPickerDialogFragment.newInstance("res.partner", true);
            dialogFragment.setButtonText(getString(R.string.clear_field));
            // The chosen record is kept whole so its id can go into partner_invoice_id when the
            // order is sent.
            dialogFragment.setSinglePickerListener(pair -> {
                etInvAddress.setText(pair.getName());
                invAddressPair = pair;
            });
            dialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
        });

        etDelAddress.setOnClickListener(v -> {
            ModelPickerDialogFragment dialogFragment = ModelPickerDialogFragment.newInstance("res.partner", true);
            dialogFragment.setButtonText(getString(R.string.clear_field));
            // Same as the invoice address, but stored for partner_shipping_id.
            dialogFragment.setSinglePickerListener(pair -> {
                etDelAddress.setText(pair.getName());
                delAddressPair = pair;
            });
            dialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
        });
    }

    /**
     * Switches to edit mode: the extra fields are shown, scanning is hidden, and the pick button
     * becomes a save button; for an order in DONE state that button is hidden, so it cannot be
     * saved from here.
     */
    private void setEditSalesOrder(){
        if (existingSalesOrder != null && SaleOrderState.DONE.getValue().equals(existingSalesOrder.getState())) {
            mManualPickButton.setVisibility(View.GONE);
        }

        fieldsLayout.setVisibility(View.VISIBLE);
        mManualPickButton.setText(R.string.add_products);
        mManualPickButton.setOnClickListener(v -> {
            // A customer name is required; with an empty field nothing is sent.
            if (isEmpty(etCustomer.getText())){
                Toast.makeText(getContext(), R.string.please_choose_customer, Toast.LENGTH_SHORT).show();
            }else if (existingSalesOrder != null){
                updateOrder();
            }else {
                createOrder();
            }
        });
        scanButton.setVisibility(View.GONE);
        mTextView.setVisibility(View.GONE);
    }

    /**
     * Merges the form choices into salesOrder and sends it as a new order. Each optional key is
     * put when set and otherwise removed, including any value an earlier server callback stored
     * under it.
     */
    private void createOrder(){
        if (!isEmpty(shippingPolicy))
            salesOrder.put("picking_policy", shippingPolicy);
        else
            salesOrder.remove("picking_policy");

        if (!isEmpty(etCustomerRef.getText()))
            salesOrder.put("client_order_ref", etCustomerRef.getText().toString());
        else
            salesOrder.remove("client_order_ref");

        if (warehouse != null)
            salesOrder.put("warehouse_id", warehouse.getId());
        else
            salesOrder.remove("warehouse_id");

        if (deliveryDate != null)
            salesOrder.put("commitment_date", ValueHelper.convertDateTimeToOdooRequest(deliveryDate).toString());
        else
            salesOrder.remove("commitment_date");

        // The address keys are never removed, so without a manual pick the ids filled in by
        // onchangeOrder are kept.
        if (invAddressPair != null)
            salesOrder.put("partner_invoice_id", invAddressPair.getId());

        if (delAddressPair != null)
            salesOrder.put("partner_shipping_id", delAddressPair.getId());

        createOrder(salesOrder);
    }

    /**
     * Sends only what differs from existingSalesOrder. salesOrder is null unless a customer was
     * picked again in this screen; if one was, its partner_id and onchange ids are sent as well.
     */
    private void updateOrder(){
        if (salesOrder == null) salesOrder = new ErpRecord();

        // An address is sent only when it was picked by hand and does not match the order's
        // current one.
        if (invAddressPair != null && !eq(existingSalesOrder.getPartnerInvoiceId(), invAddressPair))
            salesOrder.put("partner_invoice_id", invAddressPair.getId());

        if (delAddressPair != null && !eq(existingSalesOrder.getPartnerShippingId(), delAddressPair))
            salesOrder.put("partner_shipping_id", delAddressPair.getId());

        // The customer reference and delivery date are sent whenever they are set, even when they
        // are unchanged.
        if (!isEmpty(etCustomerRef.getText()))
            salesOrder.put("client_order_ref", etCustomerRef.getText().toString());

        if (warehouse != null && !eq(warehouse, existingSalesOrder.getWarehouse()))
            salesOrder.put("warehouse_id", warehouse.getId());

        if (deliveryDate != null)
                salesOrder.put("commitment_date", ValueHelper.convertDateTimeToOdooRequest(deliveryDate).toString());

        // The policy is sent when one is chosen and the order had none or a different value; for
        // example, "one" against an existing "direct" is sent.
        if (!isEmpty(shippingPolicy) && (existingSalesOrder.getShippingPolicy() == null
            || !eq(shippingPolicy, existingSalesOrder.getShippingPolicy().getValue())))
            salesOrder.put("picking_policy", shippingPolicy);

        updateOrder(existingSalesOrder.getId(), salesOrder);
    }

    /**
     * Seeds the form and the shared state from the existing order; updateFields then shows the
     * warehouse, policy and date that were stored.
     */
    private void fillFields(final Order salesOrder){
        if (salesOrder.getCustomer() != null)
            etCustomer.setText(salesOrder.getCustomer().getValue());

        if (!isEmpty(salesOrder.getCustomerRef()))
            etCustomerRef.setText(salesOrder.getCustomerRef());

        if (salesOrder.getWarehouse() != null)
            warehouse = new Warehouse(salesOrder.getWarehouse());

        // Kept as the raw policy value, so updateOrder can compare it with the order's own.
        shippingPolicy = salesOrder.getShippingPolicy() != null ? salesOrder.getShippingPolicy().getValue() : null;

        if (salesOrder.getDeliveryDate() != null)
            deliveryDate = salesOrder.getDeliveryDate();

        updateFields(salesOrder);
    }

    /**
     * Called with the existing order in edit mode and with an onchange result after a customer
     * pick. Addresses come from the record, while the warehouse, policy and date come from the
     * fragment's state.
     */
    private void updateFields(ErpRecord erpRecord){
        if (erpRecord.getErpIdPair("partner_invoice_id") != null)
            etInvAddress.setText(erpRecord.getErpIdPair("partner_invoice_id").getValue());

        if (erpRecord.getErpIdPair("partner_shipping_id") != null)
            etDelAddress.setText(erpRecord.getErpIdPair("partner_shipping_id").getValue());

        if (warehouse != null)
            etWarehouse.setText(warehouse.getName());

        if (shippingPolicy != null)
            etShippingPolicy.setText(getString(shippingPolicy.equals("direct") ?
                    R.string.soon_as_possible : R.string.all_products_ready));

        if (deliveryDate != null)
            applyDateTranslation(etDeliveryDate, deliveryDate);
    }

    /**
     * The translated value may be a String or a Date; for any other type the view text is left as
     * it was.
     */
    private void applyDateTranslation(TextView view, Date date){
        Object obj = ValueHelper.applyDateTimeTranslation(mActivity, date, ErpFieldType.DATE_TIME);
        if (obj instanceof String)
            view.setText((String) obj);
        else if (obj instanceof Date)
            view.setText(ValueHelper.formatDate((Date) obj));
    }


    /**
     * Does nothing unless the host is SalesOrderCreationActivity.
     */
    private void transferToCreateCustomerScreen(){
        if (getActivity() instanceof SalesOrderCreationActivity)
            ((SalesOrderCreationActivity) getActivity()).transferToCreateCustomerFragment();
    }

    private void transferToSaleOrderInfoScreen(){
        if (getActivity() instanceof SalesOrderCreationActivity)
            ((SalesOrderCreationActivity) getActivity()).transferToSaleOrderInfoFragment(salesOrder);
    }


    @Override
    protected String getActionBarTitle() {
        // Edit mode shows the order's name; create mode shows a sales or purchase creation title
        // by order type.
        return existingSalesOrder != null ? existingSalesOrder.getName() :
                getString(mTypeOrder.equals(OrderType.SALES) ? R.string.so_creation_title : R.string.po_creation_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Like code 2, RESULT_OK returns before scanning is turned back on.
        if (resultCode == Activity.RESULT_OK || resultCode == 2) return;
        // Only an updated order with data creates an order from the returned map. It needs a customer;
        // without one nothing is sent.
        if (resultCode == SaleOrderInfoActivity.RESULT_ORDER_UPDATED && data != null) {
            // Rebuilds an order from the returned map and keeps it as salesOrder, so a later info
            // screen call passes it on.
            Map map = (Map) data.getSerializableExtra(SaleOrderInfoActivity.EXTRA_ORDER);
            if (!isEmpty(map)){
                SaleOrder order = new SaleOrder(new ErpRecord(map));
                salesOrder = order;
                if (!isEmpty(order.getCustomer())){
                    // Before creating, every value except order_line that reads as an id pair is
                    // replaced by its key; for example, a pair with key 7 is sent as 7. Other
                    // values pass through unchanged.
                    Map<String, Object>  recordMap = Stream.of(order.toMap())
                            .map(entry -> {
                                if (!entry.getKey().equals("order_line")){
                                    ErpIdPair pair = ValueHelper.dataToErpIdPair(entry.getValue());
                                    if (!isEmpty(pair))
                                        entry.setValue(pair.getKey());
                                }
                                return entry;
                            })
                            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                    createOrder(new ErpRecord(recordMap));
                }
            }
        } else {
            // Any other result turns scanning back on.
            isScanEnabled = true;
        }
    }

    @Override
    public void pickedSingleModel(ErpRecord customer) {
        getDefaultOrderData(customer.getId());
    }

    /**
     * Multiple selection is ignored.
     */
    @Override
    public void pickedMultiple(List<ErpRecord> customers) {

    }

    /**
     * Posts the record to sale.order or purchase.order by order type. On success it shows a toast
     * and opens the lines screen for the id the server returned.
     */
    private void createOrder(ErpRecord record) {
        ErpService.getInstance().getDataService()
                .createModel(record, mTypeOrder.equals(OrderType.SALES) ? "sale.order" : "purchase.order", null,
                new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                Toast.makeText(getContext(), "Draft order created", Toast.LENGTH_SHORT).show();
                startAddProductScreen(response.getResult());
            }
        });
    }

    /**
     * The boolean result is not checked; any success response opens the lines screen for the same
     * order id.
     */
    private void updateOrder(ErpId orderId, ErpRecord record) {
        ErpService.getInstance().getDataService()
                .updateModel(record, orderId, mTypeOrder.equals(OrderType.SALES) ? "sale.order" : "purchase.order",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        startAddProductScreen(orderId);
                    }
                });
    }

    /**
     * The order id, filter state and order type are all handed to the lines screen.
     */
    private void startAddProductScreen(ErpId id){
        Intent saleOrderIntent = SaleOrderLinesActivity.newInstance(getActivity(), id, mFilterState, mTypeOrder);
        mActivity.startActivity(saleOrderIntent);
    }

    /**
     * v14 and higher: an onchange with an empty record and no changed field asks the server for
     * the default warehouse, then chains to onchangeOrder with the same salesOrder.
     */
    private void callOnChangeOrderDataOdoo14AndHigher(final ErpId customer){
        ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord erpRecord = new ErpRecord();
        HashMap<String, String> erpOnChangeFields = new HashMap<>();
        erpOnChangeFields.put("company_id", "1");
        erpOnChangeFields.put("warehouse_id", "1");
        dataService.callOnChangeFunction(mTypeOrder.equals(OrderType.SALES) ? "sale.order" : "purchase.order",
                erpRecord, null, erpOnChangeFields,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        SaleOrder result = new SaleOrder(new ErpRecord(response.result.getValue()));
                        // Keeps only the id of the returned warehouse pair.
                        salesOrder.put("warehouse_id", result.getIdFromIdPair("warehouse_id"));

                        onchangeOrder(customer, salesOrder);
                    }
                });
    }

    /**
     * Starts a fresh request record holding partner_id, so any earlier picks stored in salesOrder
     * are dropped. Both server branches end in onchangeOrder.
     */
    public void getDefaultOrderData(final ErpId customer) {
        salesOrder = new ErpRecord();
        salesOrder.put("partner_id", customer);

        if (ErpService.getInstance().isV14AndHigher()) {
            callOnChangeOrderDataOdoo14AndHigher(customer);
        } else {
            ErpService.getInstance().getDataService()
                    .getDefaultValues(mTypeOrder.equals(OrderType.SALES) ? "sale.order" : "purchase.order",
                            StockPicking.fields(Order.FIELDS), new HashMap<>(), null,
                            new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                                @Override
                                public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                                    // user_id is copied only when the defaults contain it, and it
                                    // is converted to a long id.
                                    if (response.result.containsKey("user_id"))
                                        salesOrder.put("user_id", dataToLong(response.result.get("user_id")));

                                    onchangeOrder(customer, salesOrder);
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
        }
    }

    /**
     * Runs the partner_id onchange for the customer and copies the returned payment term,
     * pricelist and address ids into result. Form choices are added on top, so a chosen warehouse
     * replaces the server default.
     */
    public void onchangeOrder(ErpId customer, final ErpRecord result){
        ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put("partner_id", customer);
        HashMap<String, String> erpOnChangeFields = new HashMap<>();
        erpOnChangeFields.put("partner_id", "1");
        erpOnChangeFields.put("payment_term_id", "");
        erpOnChangeFields.put("pricelist_id", "");
        erpOnChangeFields.put("partner_invoice_id", "");
        erpOnChangeFields.put("partner_shipping_id", "1");
        erpOnChangeFields.put("currency_id", "1");
        dataService.callOnChangeFunction(mTypeOrder.equals(OrderType.SALES) ? "sale.order" : "purchase.order",
                erpRecord, "partner_id", erpOnChangeFields,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                @Override
                public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                    SaleOrder orderData = new SaleOrder(new ErpRecord(response.result.getValue()));
                    result.put("payment_term_id", orderData.getIdFromIdPair("payment_term_id"));
                    result.put("pricelist_id", orderData.getIdFromIdPair("pricelist_id"));
                    result.put("partner_shipping_id", orderData.getIdFromIdPair("partner_shipping_id"));
                    result.put("partner_invoice_id", orderData.getIdFromIdPair("partner_invoice_id"));

                    // The server's addresses for this customer are now in result, so earlier
                    // manual picks are dropped.
                    invAddressPair = null;
                    delAddressPair = null;
                    if (!isEmpty(shippingPolicy))
                        result.put("picking_policy", shippingPolicy);
                    if (!isEmpty(etCustomerRef.getText()))
                        result.put("client_order_ref", etCustomerRef.getText().toString());
                    if (warehouse != null)
                        result.put("warehouse_id", warehouse.getId());
                    if (deliveryDate != null)
                        result.put("commitment_date", ValueHelper.convertDateTimeToOdooRequest(deliveryDate).toString());

                    // A visible field layout means edit mode: the returned addresses are only
                    // shown in the form. Otherwise the draft order is created right away.
                    if (fieldsLayout.getVisibility() == View.VISIBLE)
                        updateFields(orderData);
                    else
                        createOrder(result);
                }
            });
    }

    @Override
    protected void processScanResult(String barcode, int type, ErpRecord selectedRecord) {
        if (selectedRecord != null) {
            etCustomer.setText(selectedRecord.getName());
            getDefaultOrderData(selectedRecord.getId());
        } else {
            showWrongScan(R.string.emty_result);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Purchase orders get no info menu entry.
        if (mTypeOrder.equals(OrderType.SALES))
            menu.add(0, MENU_DELIVERY, 0, R.string.title_edit_sale_order);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After the transfer it still defers to super, and super's result is returned.
        if (item.getItemId() == MENU_DELIVERY)
            transferToSaleOrderInfoScreen();

        return super.onOptionsItemSelected(item);
    }

    /**
     * The first call loads the warehouses of the session's company and caches them, and later
     * calls reuse the cache; after either path the choice dialog is shown.
     */
    public void loadWarehouse(){
        if (!isEmpty(mWarehouses)){
            setWarehouse(mWarehouses, warehouses -> {
                warehouse = warehouses;
                etWarehouse.setText(warehouses.getName());
            });
        }else {
            Object[] domain = {
                OEDomain.eq("company_id", ErpService.getInstance().getSession().getCompanyId())};

                ErpService.getInstance().getDataService().loadSearchData("stock.warehouse",
                        Warehouse.fields(Warehouse.getFields()), null, domain,
                        new JsonResponseHandler<ErpDataResponse>() {
                            @Override
                            public void onSuccess(ErpDataResponse response) {
                                List<ErpRecord> records = response.getResult().getRecords();
                                mWarehouses = ValueHelper.convertRecords(records, Warehouse.converter());
                                setWarehouse(mWarehouses, warehouses -> {
                                    warehouse = warehouses;
                                    etWarehouse.setText(warehouse.getName());
                                });
                            }
                        }, true);
        }
    }

    /**
     * Names are added in list order, so the index chosen in the dialog picks the warehouse at the
     * same position. The cancel action does nothing.
     */
    private void setWarehouse(final List<Warehouse> warehouseList, Consumer<Warehouse> consumer){
        List<String> warehouses = new ArrayList<>();
        for (Warehouse warehouse : warehouseList) {
            warehouses.add(warehouse.getName());
        }
        DialogUtil.showChooseOneDialog(getContext(), getString(R.string.title_warehouses), warehouses,
                integer -> consumer.accept(warehouseList.get(integer)), () -> {});
    }

    /**
     * Index 0 stores "direct" and any other index stores "one"; the consumer gets the matching
     * label text.
     */
    private void setShippingPolicy(Consumer<String> consumer){
        List<String> pickingPolicies = new ArrayList<>();
        pickingPolicies.add(getString(R.string.soon_as_possible));
        pickingPolicies.add(getString(R.string.all_products_ready));
        DialogUtil.showChooseOneDialog(getContext(), getString(R.string.shipping_policy), pickingPolicies,
                integer -> {
                    if (integer == 0) shippingPolicy = "direct";
                    else shippingPolicy = "one";
                    consumer.accept(getString(shippingPolicy.equals("direct") ?
                            R.string.soon_as_possible : R.string.all_products_ready));
                }, () -> {});
    }

    /**
     * The dialog opens on today's date. Only the year, month and day are replaced, so the returned
     * Date keeps the current time of day; for example, picking a date at 14:30 gives that date at
     * 14:30. Cancelling never calls the consumer.
     */
    public void showSetDateDialog(Consumer<Date> consumer) {
        final GregorianCalendar calendar = new GregorianCalendar();

        DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, day) -> {
            // DatePicker and Calendar both count months from 0, so the month passes through
            // without change.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            consumer.accept(calendar.getTime());
        };

        DatePickerDialog dialog = new DatePickerDialog(mActivity, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnCancelListener(dialog1 -> {});
        dialog.show();
    }
}
