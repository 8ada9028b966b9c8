/*
 * Shows and edits the lines of one sales or purchase order held in mOrder, backed by a
 * RecyclerView adapter over the shared mOrderLines list and a tax-id-to-name map. Products arrive
 * from a barcode scan, the camera scanner or a product picker, then pass through a chain of server
 * calls (unit of measure, taxes, price onchange, stock quants) that ends in a quantity dialog,
 * after which the product is merged into a matching line or added as a new draft line. Any adapter
 * change triggers a server onchange that recomputes the order total shown by the host activity.
 * Swiping a line queues a delayed server delete that the Snackbar undo can cancel, and applyLines
 * writes every line back in one update before returning to the order list. The adapter exists only
 * after onActivityCreated has loaded or restored the lines, so methods that read mAdapter depend
 * on that order.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.bririzo.merp.ui.warehouse.SaleOrderInfoActivity;
import com.bririzo.merp.ui.warehouse.SaleOrderLinesActivity;
import com.bririzo.merp.ui.warehouse.SalesOrdersListActivity;
import com.bririzo.merp.ui.warehouse.adapters.RecyclerItemTouchHelper;
import com.bririzo.merp.ui.warehouse.adapters.SaleLinesRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderLine;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrderLine;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrderLine;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.http.Header;

/**
 * Fragment that lists an order's lines and lets the user add, edit, merge and swipe-delete them;
 * it is also the picker listener for manual product choice and the swipe listener for the list.
 */
public class SaleOrderLinesFragment extends BaseScannerFragment  implements ModelPickerDialogFragment.ModelPickerListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Arguments key for the OrderType passed by newInstance and read back in onCreate.
     */
    private static final String EXTRA_ORDER_TYPE = "SaleOrderLinesFragment.EXTRA_ORDER_TYPE";
    private static final String ARG_SALE_ORDER = "SaleOrderLinesFragment.ARG_SALE_ORDER";

    public static final String TAG = "com.bririzo.merp.ui.warehouse.framents.SaleOrderLinesFragment";

    /**
     * Keys under which onSaveInstanceState stores the order and the current lines, restored in
     * onActivityCreated.
     */
    private static final String SAVE_STATE_ORDER = "SAVE_STATE_ORDER";
    private static final String SAVE_STATE_CURRENT_ITEMS = "SAVE_STATE_CURRENT_ITEMS";

    private static final String STATE_BARCODE = "SaleOrderLinesFragment.STATE_BARCODE";

    /**
     * Request code used when the camera scanner is started again after a "Next" entry that came
     * from a camera scan.
     */
    protected static final int REQUEST_CODE_SCAN = 1;

    /**
     * Maps tax ids to display names for the adapter; filled by loadLines from the server and by
     * createDraftLine whenever a new line gets a tax. The same map instance is handed to the
     * adapter, so later puts are visible to it.
     */
    private HashMap<Long, String> mTaxesIds = new HashMap<>();

    private OrderType mOrderType;
    /**
     * The list the adapter wraps; loadLines clears and refills it, and the adapter adds and
     * removes rows in it.
     */
    private List<OrderLine> mOrderLines;

    private Button mScanButton;
    private Button mManualButton;
    private SaleLinesRecyclerAdapter mAdapter;
    protected RecyclerView mList;
    private Order mOrder;

    private RelativeLayout startLayout;


    /**
     * Unit price returned by the last product onchange in verifyDecimal; createDraftLine uses it
     * for sales lines when the onchange line has no price_unit.
     */
    private float mPrice;

    private View mLayout;
    protected LoadingView mLoadingView;

    /**
     * Set by the dialog's "Next" button so that createDraftLine opens the next product input right
     * after adding a line; "Add" and "Cancel" clear it.
     */
    private boolean isNewInputRequire;
    /**
     * Records whether the last product came from the manual picker (true) or the camera scan
     * button (false), deciding which input createDraftLine reopens after "Next".
     */
    private boolean isManualInputLast;

    /**
     * Becomes true in setupAdapter, whichever path led there, including a failed load.
     */
    private boolean isDataLoaded;

    protected boolean isSearchThreadBusy;
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;

    /**
     * Line ids the order arrived with; onActivityCreated loads lines from the server only when
     * this is non-empty and nothing was restored.
     */
    private List<ErpId> mInitialLines;

    // State selection in sales order list
    private int mFilterState;

    /**
     * Runs on the main looper; each message carries a line to delete on the server.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message inputMessage) {
            // The message object is the swiped OrderLine, so its server id is what gets deleted
            // once the delay expires.
            removeLine(((OrderLine) inputMessage.obj).getId());
        }
    };


    /**
     * Receives the order edited in SaleOrderInfoActivity; only result code 101 with extra data
     * counts, and the returned map replaces mOrder before being written to the server.
     */
    private final ActivityResultLauncher<Intent> editSaleOrderResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == 101
                        && result.getData() != null) {
                    Map<String, Object> mapData = (Map<String, Object>) result.getData()
                            .getSerializableExtra("SaleOrderInfoActivity.EXTRA_ORDER");
                    if (!ValueHelper.isEmpty(mapData)) {
                        SaleOrder order = new SaleOrder(new ErpRecord(mapData));
                        mOrder = order;
                        if (!ValueHelper.isEmpty(order.getCustomer())) {
                            // Turns every value except order_line that parses as an id pair into
                            // just its id, so a value such as [7, "X"] is sent as 7 in the write.
                            Map<String, Object> paramToUpdate = Stream.of(order.toMap())
                                    .map(entry -> {
                                        if (!entry.getKey().equals("order_line")) {
                                            ErpIdPair pair = ValueHelper.dataToErpIdPair(entry.getValue());
                                            if (!ValueHelper.isEmpty(pair)) {
                                                entry.setValue(pair.getKey());
                                            }
                                        }
                                        return entry;
                                    })
                                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                            // Saving reloads the order and then its lines, so the list is rebuilt
                            // from the server after an edit.
                            updateSaleOrder(new ErpRecord(paramToUpdate));
                        }
                    }
                }
            }
    );

    /**
     * Packs the order, the list filter state and the order type into arguments, so onCreate can
     * rebuild them after the system recreates the fragment.
     */
    public static SaleOrderLinesFragment newInstance(@NonNull final Order mOrder, final int state, OrderType orderType) {
        SaleOrderLinesFragment fragment = new SaleOrderLinesFragment();

        Bundle mArgs = new Bundle();
        mArgs.putSerializable(ARG_SALE_ORDER, mOrder);
        mArgs.putSerializable("SalesOrdersListActivity.EXTRA_STATE_SELECTION", state);
        mArgs.putSerializable(EXTRA_ORDER_TYPE, orderType);
        fragment.setArguments(mArgs);
        return fragment;
    }

    public boolean isLoadComplete() {
        return isDataLoaded;
    }

    public int getTotalLines() {
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    /**
     * Reports whether any row is new (no id) or marked changed; it reads mAdapter, so it must only
     * be called after setupAdapter has run.
     */
    public boolean haveNotSavedLine() {
        for (OrderLine line : mAdapter.getItems()) {
            if (line.getId() == null || line.isChanged()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Keeps this instance across configuration changes, so the fields, adapter and pending
        // handler messages survive a rotation.
        setRetainInstance(true);
        // Passes the two search profiles from the base scanner class, which decide how scanned
        // codes are resolved to records.
        setSearchProfile(mPackagingTypeProfile, mProductProfile);

        mOrder = (Order) getArguments().getSerializable(ARG_SALE_ORDER);
        mOrderType = (OrderType) getArguments().getSerializable(EXTRA_ORDER_TYPE);
        mFilterState = getArguments().getInt("SalesOrdersListActivity.EXTRA_STATE_SELECTION", 0);

        // An order without line ids starts with an empty list, which later makes onActivityCreated
        // skip loadLines.
        if (ValueHelper.isEmpty(mOrder.getOrderLinesIds())) {
            mInitialLines = new ArrayList<>();
        } else {
            mInitialLines = mOrder.getOrderLinesIds();
        }
    }

    /**
     * Loads the order's line records and then the names of their taxes; the success and failure
     * callbacks shown all end by calling setupAdapter and dismissing the progress dialog, so the
     * list is built even when loading fails.
     */
    private void loadLines() {

        final ErpDataService service = ErpService.getInstance().getDataService();

        final ProgressDialog loadingDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        // The line model and field list follow the order kind: sale.order.line with sale fields or
        // purchase.order.line with purchase fields.
        service.loadModelData(mOrder.isSalesOrder() ? "sale.order.line" : "purchase.order.line",
                mOrder.getOrderLinesIds(),
                OrderLine.fields(mOrder.isSalesOrder() ?
                        SaleOrderLine.getFields() : PurchaseOrderLine.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {

                ArrayList<Long> taxesIds = new ArrayList<>();

                if(!ValueHelper.isEmpty(response.getResult())) {

                    // Cleared only when the server returned records, so an empty reply leaves
                    // whatever lines were already there.
                    mOrderLines.clear();

                    for (ErpRecord record : response.getResult()) {

                        OrderLine line = mOrder.isSalesOrder() ? new SaleOrderLine(record) : new PurchaseOrderLine(record);

                        // Records without a product are dropped from the list, and only kept lines
                        // contribute tax ids.
                        if (line.getProduct() != null) {
                            mOrderLines.add(line);
                            line.getTaxId().ifPresent(taxesIds::add);
                        }
                    }

                    // Resolves the collected tax ids to names in one call so the adapter can show
                    // tax labels instead of ids.
                    service.getModelName("account.tax",
                            taxesIds, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                        @Override
                        public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                            // Lines are now loaded, so the scanner search flag from the base class
                            // is released before the list is built.
                            isSearchThreadBusy = false;
                            for (ErpIdPair pair : response.result) {
                                mTaxesIds.put(pair.getKey().longValue(), pair.getValue());
                            }
                            setupAdapter();
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable e, String response) {
                            setupAdapter();
                            loadingDialog.dismiss();
                        }
                    });
                } else {
                    setupAdapter();
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                setupAdapter();
                loadingDialog.dismiss();
            }
        }, true);
    }


    /**
     * Asks the server to recompute the totals for the current rows and passes the result to
     * SaleOrderLinesActivity's toolbar; in other hosts the request still runs but the result is
     * ignored.
     */
    private void updateToolbarStatus() {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        updateSubtotal(new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                DialogUtil.hideDialog(dialog);

                if (getActivity() instanceof SaleOrderLinesActivity) {
                    Double result = 0.0;

                    // When the reply carries order_line, the total is the sum of price_total over
                    // every map nested in its inner lists, e.g. two lines with 10.0 and 5.5 give
                    // 15.5; non-Double values are skipped.
                    if (response.result.getValue().containsKey("order_line")) {
                        Object orderLines = response.result.getValue().get("order_line");
                        if (orderLines instanceof List) {
                            for (Object orderLineValue : (List) orderLines) {
                                if (orderLineValue instanceof List) {
                                    for (Object listElement : (List) orderLineValue) {
                                        if (listElement instanceof Map) {
                                            Map<String, Object> orderLinesMap = (Map<String, Object>) listElement;
                                            if (orderLinesMap.containsKey("price_total")) {
                                                Object priceTotalValue = orderLinesMap.get("price_total");
                                                if (priceTotalValue instanceof Double) {
                                                    result += (Double) priceTotalValue;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (response.result.getValue().containsKey("amount_total")) {
                        // Without order_line the server's amount_total is used directly; a null
                        // there becomes 0 below.
                        result = (Double)response.result.getValue().get("amount_total");
                    }
                    ((SaleOrderLinesActivity) getActivity())
                            .updateTotal(result == null ? 0.0f : result.floatValue());
                }
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Builds an onchange request on the order model in which every adapter row is sent as a new
     * line, so the server computes totals from the rows as shown, including unsaved ones.
     */
    private void updateSubtotal(JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> callback) {
        final ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ArrayList<OE2ManyCreateOperation> lines = new ArrayList<>();
        for (OrderLine line: mAdapter.getItems()) {
            ErpRecord lineFromChange = new ErpRecord();
            // Sales lines carry the quantity in product_uom_qty and purchase lines in product_qty;
            // the same switch recurs wherever line quantities are written.
            lineFromChange.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", line.getQuantity());
            lineFromChange.put("price_unit",line.getPriceUnit());
            // Servers reported as V14 also get the per-line totals the client already holds.
            if (ErpService.getInstance().isV14()) {
                lineFromChange.put("price_total",line.getPriceTotal());
                lineFromChange.put("price_subtotal", line.getPriceSubtotal());
            }
            if (mOrder.isSalesOrder()) {
                lineFromChange.put("tax_id", line.get("tax_id"));
            } else {
                lineFromChange.put("taxes_id", line.get("taxes_id"));
            }
            lines.add(new OE2ManyCreateOperation(lineFromChange));
        }
        // The totals start at zero so the server fills them in; currency comes from the order,
        // which must therefore have one.
        ErpRecord formValues = new ErpRecord();
        formValues.put("currency_id", mOrder.getCurrency().getKey());
        formValues.put("amount_total", 0);
        formValues.put("amount_tax", 0);
        formValues.put("amount_untaxed", 0);
        formValues.put("order_line", lines);
        HashMap<String, String> fields = new HashMap<>();
        fields.put("amount_total", "");
        // Servers reported as V13 are also asked for the per-line price_total that
        // updateToolbarStatus sums.
        if (ErpService.getInstance().isV13()) {
            fields.put("order_line.price_total", "1");
        }
        dataService.callOnChangeFunction(mOrder.getModel(), formValues, "order_line",
                fields, ErpService.getInstance().getSession().getUserContext(), callback);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Besides inflating the layout, wires the manual product button and hides inputs that do
        // not apply to this order or device.
        View mView = inflater.inflate(R.layout.fragment_so_lines, container, false);
        mList = mView.findViewById(R.id.lots_recycler_view);
        mScanButton = mView.findViewById(R.id.scan_serial_button);
        mManualButton = mView.findViewById(R.id.manual_product_input);
        startLayout = mView.findViewById(R.id.start_layout);
        // The manual picker lists only products allowed for this order kind, via getDomain, and
        // reports back through pickedSingleModel.
        mManualButton.setOnClickListener(v -> {
            isManualInputLast = true;
            final ModelPickerDialogFragment mFragment = ModelPickerDialogFragment.newInstance("product.product");
            mFragment.setDomain(getDomain());
            mFragment.setModelPickerListener(this);
            mFragment.show(mActivity.getSupportFragmentManager(), "dialog");
        });

        // Orders in the done state cannot get new lines, so both the manual and the scan buttons
        // are hidden.
        boolean isDone = SaleOrderState.DONE.getValue().equals(mOrder.getState());
        if (!isDone) {
            mManualButton.setVisibility(View.VISIBLE);
        } else {
            mManualButton.setVisibility(View.GONE);
        }

        // The camera scan button is hidden on devices with a hardware scanner, since scans arrive
        // through handleScannedCode there.
        if (DeviceUtil.isHaveScanner(mActivity) || isDone) {
            mScanButton.setVisibility(View.GONE);
        }

        mLoadingView = mView.findViewById(R.id.loading_view);
        mLayout = mView.findViewById(R.id.main_layout);
        return mView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Editing the order header is offered only for sales orders; for purchase orders the menu
        // item stays hidden.
        menu.findItem(R.id.id_menu_edit).setVisible(mOrder != null && mOrder.isSalesOrder());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sale_order_lines_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.id_menu_edit) {
            // The order is passed as a record map; the edited copy comes back through
            // editSaleOrderResult.
            editSaleOrderResult.launch(SaleOrderInfoActivity.newInstance(mActivity,
                    mOrder != null ? new ErpRecord(mOrder) : null));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restricts product choice to products flagged sellable for sales orders or purchasable for
     * purchase orders.
     */
    private Object[] getDomain() {
        return mOrder.isSalesOrder() ? new Object[]{OEDomain.eq("sale_ok", true)} : new Object[]{OEDomain.eq("purchase_ok", true)};
    }

    /**
     * Shows the quantity and tax dialog for one product; lineToIncrement is the line returned by
     * the product onchange and supplies price, name, discount and subtotal for the new line. taxes
     * may be null or empty, in which case no tax spinner is shown.
     */
    private void inputCountDialog(final ErpRecord productVariant, final boolean isDecimal,
                                  @Nullable final ArrayList<ErpIdPair> taxes,
                                  final Optional<Long> defID, final OrderLine lineToIncrement) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.order_line_add_product_dialog, null);
        mAlertDialog.setView(view);
        final List<String> spinnerArray =  new ArrayList<String>();
        final Spinner mSpinner = view.findViewById(R.id.taxes_spinner);
        // A header entry labelled "Taxes" with an id-less key is inserted at index 0 of the tax
        // list and of the spinner labels alike, so a spinner position always indexes the same tax
        // in taxes; picking the header yields that id-less pair.
        if (!ValueHelper.isEmpty(taxes)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
            taxes.add(0, new ErpIdPair(new ErpId(), "Taxes"));
            for (ErpIdPair tax : taxes) {
                spinnerArray.add(tax.getValue());
            }
            mSpinner.setAdapter(adapter);
            // Preselects the onchange's default tax by finding its pair in taxes and then
            // selecting the spinner row with that label.
            defID.ifPresent(defaultId -> {
                Stream.of(taxes)
                        .findIndexed((i, value) -> defID.get().equals(value.getKey().longValue()))
                        .ifPresent(pair -> {
                            int pos = adapter.getPosition(pair.getSecond().getValue());
                            mSpinner.setSelection(pos);
                        });
            });
        } else {
            mSpinner.setVisibility(View.GONE);
        }
        EditText mProductName = view.findViewById(R.id.product_name_text_view);
        mProductName.setText(productVariant.getDisplayName());
        final EditText mProductQTY = view.findViewById(R.id.product_quantity_text_view);
        TextInputLayout mQtyLayout = view.findViewById(R.id.product_qty_layout);
        // A quantity carried over from a packaging scan prefills the field, e.g. a package of 12
        // shows 12; otherwise the field starts at 1.
        if (productVariant.contains("quantity")) {
            mProductQTY.setText(String.valueOf(productVariant.getFloatValue("quantity")));
        } else {
            mProductQTY.setText("1");
        }
        // Decimal input is allowed only when processUnitOfMeasure found a fractional unit
        // rounding.
        if (isDecimal) {
            mProductQTY.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            mProductQTY.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Servers reported as V11 or higher show both the quant-based available quantity and the
        // on-hand quantity in the hint; older ones show only on-hand.
        if (ErpService.getInstance().isV11AndHigher()) {
            ProductVariant variant = (ProductVariant) productVariant;
            mQtyLayout.setHint(getString(R.string.SO_PO_available_on_hand_quantity_format,
                    getStringBeautyFormat(variant.getAvailableQty()),
                    getStringBeautyFormat(variant.getQTYAvailable())));
        } else {
            mQtyLayout.setHint(getString(R.string.SO_PO_on_hand_quantity_format,
                    getStringBeautyFormat(((ProductVariant) productVariant).getQTYAvailable())));
        }

        mAlertDialog.setPositiveButton(R.string.add, (dialog, which) -> {
            hideKeyboard(mProductQTY);
            // Text that does not parse to a quantity above zero falls through to the error
            // Snackbar below, and the dialog adds nothing.
            final float qty = ValueHelper.dataToFloat(mProductQTY.getText().toString());
            if (qty > 0){
                // Clearing the flag means createDraftLine will not reopen a product input after
                // this entry.
                isNewInputRequire = false;
                // Shared final step: take the chosen tax, then either add qty to a line with the
                // same product and tax or create a new draft line from the given onchange line.
                Consumer<OrderLine> acceptAction = lineIncremented -> {
                    ErpIdPair taxesPair;
                    if (ValueHelper.isEmpty(taxes)) {
                        taxesPair = new ErpIdPair(new ErpId(), "Taxes");
                    } else {
                        taxesPair = taxes.get(mSpinner.getSelectedItemPosition());
                    }
                    // When an existing line absorbs the quantity, no draft line is created.
                    if (!mergeItems(productVariant, qty, taxesPair))
                        createDraftLine(productVariant, qty, taxesPair, lineIncremented);
                };

                // For sales orders the line is priced again by the server for the entered quantity
                // before it is added, so quantity-dependent prices apply; the dialog is hidden on
                // both success and failure.
                if (mOrder.isSalesOrder()) {
                    ProgressDialog dialog1 = DialogUtil.showProgress(R.string.progress_loading);

                    // The onchange reads the product from this line, so it is set from the chosen
                    // product first.
                    lineToIncrement.put("product_id",
                            new ErpIdPair(productVariant.getId(), productVariant.getName()));

                    updateLineQuantity(lineToIncrement, qty, onchangeResult -> {
                        DialogUtil.hideDialog(dialog1);
                        if (!ValueHelper.isEmpty(onchangeResult.getValue())) {
                            acceptAction.accept(new SaleOrderLine(new ErpRecord(onchangeResult.getValue())));

                        }
                    },
                            () -> DialogUtil.hideDialog(dialog1));
                } else {
                    // Purchase lines skip the second onchange and use the line from verifyDecimal
                    // as it is.
                    acceptAction.accept(lineToIncrement);
                }

            } else {
                final Snackbar snackbar = Snackbar.make(mList,
                        R.string.correct_data,
                        Snackbar.LENGTH_LONG);
                ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.show();
            }
        });
        mAlertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            hideKeyboard(mProductQTY);
            isNewInputRequire = false;
            dialog.dismiss();
        });

        // "Next" is offered only without a hardware scanner; it adds the product without a second
        // onchange and sets isNewInputRequire so the next product input opens straight after a new
        // line is created.
        if (!DeviceUtil.isHaveScanner(mActivity)) {
            mAlertDialog.setNeutralButton(R.string.form_btn_label_next, (dialog, which) -> {
                hideKeyboard(mProductQTY);
                final float qty = ValueHelper.dataToFloat(mProductQTY.getText().toString());
                if (qty > 0) {
                    isNewInputRequire = true;
                    ErpIdPair taxesPair = ValueHelper.isEmpty(taxes)
                            ? new ErpIdPair(new ErpId(), "Taxes")
                            : taxes.get(mSpinner.getSelectedItemPosition());
                    // If the quantity merges into an existing line, createDraftLine is not
                    // reached, so the next input is not opened for that entry.
                    if (!mergeItems(productVariant, qty, taxesPair)) {
                        createDraftLine(productVariant, qty, taxesPair, lineToIncrement);
                    }
                } else {
                    final Snackbar snackbar = Snackbar.make(mList,
                            R.string.correct_data,
                            Snackbar.LENGTH_LONG);
                    ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            });
        }
        // The dialog can be closed only through its buttons, so the flag and keyboard handling
        // above always run.
        mAlertDialog.setCancelable(false);
        final AlertDialog dialog = mAlertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(dialog);
        mProductQTY.selectAll();
        mProductQTY.requestFocus();
        openKeyBoard();
        // The "Add" button is disabled while the quantity field is empty; "Next" stays enabled and
        // relies on its own qty check.
        mProductQTY.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
                        !s.toString().equals("")
                );
            }
        });
    }

    /**
     * Shows whole numbers without decimals and others with two, e.g. 3.0 gives "3" and 2.5 gives
     * "2.50".
     */
    private String getStringBeautyFormat(final float value) {
        if (value % 1 != 0){
            return String.format("%.2f", value);
        } else {
            return String.format("%.0f", value);
        }
    }

    /**
     * Runs the product onchange for a sales order line at the given quantity, using the order's
     * customer, date, price list, payment term and company as the parent record. onSuccess
     * receives the result only when the response carries one; transport failures and server errors
     * both call onFailure.
     */
    private void updateLineQuantity(final OrderLine line, float qty,
                                    Consumer<ErpOnChangeResult> onSuccess, Runnable onFailure) {

        ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord formValues = new ErpRecord();
        LinkedHashMap<String, Object> sOrderRecord = new LinkedHashMap<>();
        HashMap<String, String> fieldsFunction = new HashMap<>();
        // Requires the order to have a customer; the date is sent in yyyy-MM-dd HH:mm:ss using the
        // device's default locale.
        sOrderRecord.put("partner_id", mOrder.getCustomer().getKey().longValue());
        sOrderRecord.put("date_order", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()).format(mOrder.getCreateDate()));
        if (mOrder.isSalesOrder()) {
            sOrderRecord.put("pricelist_id", mOrder.getPriceList().getKey().longValue());
            sOrderRecord.put("payment_term_id", mOrder.getIdFromIdPair("payment_term_id"));
        }
        if (ErpService.getInstance().getSession() != null) {
            sOrderRecord.put("company_id", ErpService.getInstance().getSession().getCompanyId());
        }
        // The onchange is always sent to sale.order.line with product_uom_qty, so this method
        // serves sales orders only, which is how its two callers use it.
        formValues.put("product_id", line.getProduct().getKey());
        formValues.put("product_uom_qty", qty);
        formValues.put("order_id", sOrderRecord);
        formValues.put("name", true);
        formValues.put("tax_id", line.get("tax_id"));
        fieldsFunction.put("product_id", "1");
        fieldsFunction.put("price_unit","1");
        fieldsFunction.put("price_subtotal", "");
        fieldsFunction.put("name", "1");
        fieldsFunction.put("discount", "1");
        fieldsFunction.put("tax_id", "1");
        // product_id is named as the changed field, so the server returns the price, name,
        // discount and taxes derived from the product and quantity.
        dataService.callOnChangeFunction("sale.order.line", formValues,
                "product_id",
                fieldsFunction,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        if (response.result != null) {
                            onSuccess.accept(response.result);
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
                });
    }

    /**
     * Adds a planned date of now for purchase lines, in the same date format as the onchange
     * requests, before building the line itself.
     */
    private void createDraftLine(final ErpRecord mProductVariant, final float qty,
                                 final ErpIdPair taxes, final OrderLine lineToIncrement) {
        final ProductVariant mProduct = new ProductVariant(mProductVariant);
        ErpRecord lineValues = new ErpRecord();
        if (mOrderType.equals(OrderType.PURCHASE)) {
            lineValues.put("date_planned", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()).format(new Date()));
        }
        createDraftLine(mProduct, lineValues, qty, taxes, lineToIncrement);
    }

    /**
     * Builds a new unsaved line from the product, the entered quantity, the chosen tax and values
     * from the onchange line, adds it at the top of the list and, after a "Next" entry, reopens
     * the matching product input.
     */
    private void createDraftLine(ProductVariant mProduct, ErpRecord lineValues, final float qty,
                                 final ErpIdPair taxes, final OrderLine lineToIncrement) {

        // Quantity goes to product_uom_qty for OrderType.SALES and to product_qty otherwise.
        lineValues.put("product_id", new ErpIdPair(mProduct.getId(), mProduct.getDisplayName()));
        lineValues.put(mOrderType.equals(OrderType.SALES) ? "product_uom_qty" : "product_qty", qty);
        lineValues.put("name", mProduct.getName());
        // The onchange description, when present, overrides the product name as the line name.
        if (lineToIncrement.contains("name")) {
            lineValues.put("name", lineToIncrement.getStringValue("name"));
        }

        // Sales lines default to the price from verifyDecimal's onchange and purchase lines to 0;
        // an onchange price_unit below replaces either.
        lineValues.put("price_unit", mOrderType.equals(OrderType.SALES) ? mPrice : 0f);

        if (lineToIncrement.contains("price_unit")) {
            lineValues.put("price_unit", lineToIncrement.getStringValue("price_unit"));
        }

        // The unit set on the line is the product's purchase unit for both order kinds.
        lineValues.put("product_uom", mProduct.getUnitOfMeasurePO());

        float subTotal = 0f;
        if (lineToIncrement.contains("price_subtotal")) {
            subTotal = lineToIncrement.getFloatValue("price_subtotal");
        }
        // For purchase orders the onchange subtotal is treated as a per-unit amount and multiplied
        // by qty, rounded half-up to two places, e.g. 0.125 times 3 gives 0.38; sales orders keep
        // the onchange subtotal unchanged.
        lineValues.put("price_subtotal", !mOrder.isSalesOrder()
                ? BigDecimal.valueOf(subTotal * qty).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()
                : subTotal);

        if (lineToIncrement.contains("discount")) {
            lineValues.put("discount", lineToIncrement.getFloatValue("discount"));
        }

        // A tax is stored only when the chosen pair has a real id, as a one-element list under
        // tax_id for sales or taxes_id for purchases; the header choice leaves the line without
        // tax.
        if (taxes.getKey().getData() != null) {
            ArrayList<Object> taxList = new ArrayList<>();
            if (!mOrder.isSalesOrder()) {
                taxList.add(taxes.getKey().longValue());
                lineValues.put("taxes_id", taxList);
            } else {
                taxList.add(taxes.getKey().longValue());
                lineValues.put("tax_id", taxList);
            }

            // Registers the tax label so the adapter can name the tax on the new row.
            mTaxesIds.put(taxes.getKey().longValue(), taxes.getValue());
        }

        // addItem marks the line changed, so applyLines and haveNotSavedLine treat it as unsaved.
        OrderLine line = mOrderType.equals(OrderType.SALES) ? new SaleOrderLine(lineValues) : new PurchaseOrderLine(lineValues);

        mLoadingView.stopLoading();
        addItem(line);
        // Reopens the input the user last used: the product picker after a manual choice, the
        // camera scanner after a camera scan.
        if (isNewInputRequire) {
            if (isManualInputLast) {
                final ModelPickerDialogFragment mFragment = ModelPickerDialogFragment.newInstance("product.product");
                mFragment.setModelPickerListener(this);
                mFragment.show(mActivity.getSupportFragmentManager(), "dialog");
            } else {
                startActivityForResult(CameraScannerActivity.newInstance(mActivity), REQUEST_CODE_SCAN);
            }
        }
    }

    /**
     * Prepares the quantity dialog for a product through a chain of calls: load its purchase unit,
     * load the taxes for this order kind, run the product onchange at quantity 1, then load stock
     * quants. Each reply starts the next step, and an existing progress dialog is reused when one
     * is passed.
     */
    private void verifyDecimal(final ErpRecord productVariant, ProgressDialog dialog) {
        final ProductVariant mProduct = new ProductVariant(productVariant);
        final ProgressDialog finalDialog;
        // A dialog passed in by loadProduct is reused so only one progress indicator shows during
        // the whole chain.
        if (dialog == null) {
            finalDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        } else {
            finalDialog = dialog;
        }
        // The unit's rounding later decides whether decimal quantities are allowed.
        ErpService.getInstance().getDataService()
                .loadModelData(UnitOfMeasure.getModel(),
                        Collections.singleton(mProduct.getUnitOfMeasurePO().getKey()),
                        null, new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // Only the first unit record returned is used.
                        final UnitOfMeasure uom = new UnitOfMeasure(response.getResult().get(0));

                        // The tax list fetched here fills the dialog's tax spinner.
                        getTaxes(new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                            @Override
                            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> taxesResponse) {
                                final ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
                                ErpRecord record = new ErpRecord();
                                LinkedHashMap<String, Object> sOrderRecord = new LinkedHashMap<>();
                                HashMap<String, String> fieldsFunction = new HashMap<>();
                                sOrderRecord.put("partner_id", mOrder.getCustomer().getKey().longValue());
                                sOrderRecord.put("date_order", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                        Locale.getDefault()).format(mOrder.getCreateDate()));
                                if (mOrder.isSalesOrder()) {
                                    sOrderRecord.put("pricelist_id", mOrder.getPriceList().getKey().longValue());
                                    sOrderRecord.put("payment_term_id", mOrder.getIdFromIdPair("payment_term_id"));
                                }
                                if (ErpService.getInstance().getSession() != null) {
                                    sOrderRecord.put("company_id", ErpService.getInstance().getSession().getCompanyId());
                                }
                                // The onchange runs at quantity 1 with zero prices and tax so the
                                // server supplies the product's default price, description and
                                // taxes.
                                record.put("product_id", productVariant.getId());
                                record.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", 1);
                                record.put("price_subtotal", 0);
                                record.put("price_unit",0);
                                record.put("order_id", sOrderRecord);
                                record.put("name", true);
                                record.put(mOrder.isSalesOrder() ? "tax_id" : "taxes_id", 0);
                                fieldsFunction.put("product_id", "1");
                                fieldsFunction.put("price_unit","1");
                                fieldsFunction.put("price_subtotal", "1");
                                fieldsFunction.put("name", "1");
                                fieldsFunction.put("discount", "1");
                                fieldsFunction.put(!mOrder.isSalesOrder() ? "taxes_id" : "tax_id", "1");
                                // The line model matches the order kind, unlike
                                // updateLineQuantity, which is always sale.order.line.
                                dataService.callOnChangeFunction(mOrder.isSalesOrder() ?
                                                "sale.order.line" : "purchase.order.line", record, "product_id",
                                        fieldsFunction,
                                        ErpService.getInstance().getSession().getUserContext(),
                                        new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {

                                            @Override
                                            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                                                OrderLine line = mOrder.isSalesOrder() ?
                                                        new SaleOrderLine(new ErpRecord(response.result.getValue())) :
                                                        new PurchaseOrderLine(new ErpRecord(response.result.getValue()));
                                                // The price from this onchange is kept in mPrice for
                                                // createDraftLine.
                                                mPrice = line.getPriceUnit();
                                                // The default tax id is read as element 1 of element
                                                // 1 of the tax field value when that field is
                                                // present; otherwise no tax is preselected.
                                                Optional<Long> defID = line.get(line.getTaxField()) != null ?
                                                        Optional.ofNullable((Long) ((ArrayList) ((ArrayList) line.get(line.getTaxField())).get(1)).get(1)) :
                                                        Optional.empty();

                                                // Available stock is computed before the dialog
                                                // opens so its hint can show it.
                                                loadProductQuants(productVariant, availableQty -> {
                                                    DialogUtil.hideDialog(finalDialog);
                                                    ((ProductVariant) productVariant).setAvailableQty(
                                                            availableQty);
                                                    processUnitOfMeasure(productVariant, uom,
                                                            taxesResponse.result, defID, line);
                                                });
                                            }

                                            @Override
                                            public void onFail(ErpBaseResponse errorResponse) {
                                                DialogUtil.hideDialog(finalDialog);
                                            }
                                        });
                                // The progress dialog is hidden here as soon as the onchange
                                // request is issued, without waiting for its reply.
                                DialogUtil.hideDialog(finalDialog);
                            }

                            @Override
                            public void onFail(ErpBaseResponse errorResponse) {
                                DialogUtil.hideDialog(finalDialog);
                            }
                        });
                    }
                });
    }

    /**
     * Computes the product's available quantity as its on-hand quantity minus the reserved
     * quantity of every quant found in the configured location type, and passes it to the
     * consumer.
     */
    private void loadProductQuants(ErpRecord productVariant, Consumer<Float> availableQty) {
        final ProductVariant mProduct = new ProductVariant(productVariant);
        // Quants are filtered by product and by the location condition from
        // DefaultWarehouseConfig.
        Object[] domain = new Object[] {
                OEDomain.eq("product_id", mProduct.getId()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()};
        ErpService.getInstance().getDataService().loadSearchData("stock.quant",
                StockQuantity.fields(StockQuantity.getFields()),
                null,
                domain,
                new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        float availableQTY = 0;
                        ErpDataResponse.ErpData result = response.getResult();

                        if (result != null) {
                            // When no quants match, availability is 0 rather than the on-hand
                            // figure; e.g. on-hand 10 with quants reserving 2 and 3 gives 5.
                            availableQTY = response.getResult()
                                    .getRecords()
                                    .size() > 0 ? mProduct.getQTYAvailable() : 0;

                            for (ErpRecord record : response.getResult().getRecords()) {
                                StockQuantity quantity = new StockQuantity(record);
                                availableQTY -= quantity.getReservedQuantity();
                            }
                        }

                        availableQty.accept(availableQTY);
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        // A failed search reports 0 available, so the dialog still opens.
                        availableQty.accept(0f);
                    }
                }, true);
    }

    protected void processUnitOfMeasure(final ErpRecord var,
                                        final UnitOfMeasure uom,
                                        @Nullable final ArrayList<ErpIdPair> taxes,
                                        final Optional<Long> defID,
                                        final OrderLine lineToIncrement){
        //rounding 0.01 means a decimal
        if (uom.getRounding() < 1){
            // A rounding such as 0.01 allows decimal quantities, while 1.0 or above restricts
            // input to whole numbers.
            inputCountDialog(var, true, taxes, defID, lineToIncrement);
        } else {
            inputCountDialog(var, false, taxes, defID, lineToIncrement);
        }
    }

    /**
     * Writes all rows back to the order in one update and, on success, shows a saved message and
     * returns to the order list.
     */
    public void applyLines() {

        // Product and unit pairs are reduced to their ids, as the write expects, and every row
        // with a product is marked changed.
        for (OrderLine line:  mAdapter.getItems()) {

            if (line.getProduct() != null) {
                line.put("product_id", line.getProduct().getKey());
                line.put("product_uom", line.getProductUOM().getKey());
                line.setChanged(true);
            }
        }

        // Each row becomes one entry of the order_line write list, built by the loop below.
        final List<Object> templates = new ArrayList<>();

        for (OrderLine line: mAdapter.getItems()) {

            // New rows (no id) go as [0, false, values] with the full line values.
            if (line.getId() == null) {
                List<Object> create = new ArrayList<>();
                create.add(0);
                create.add(false);
                OrderLine orderLine = mOrder.isSalesOrder() ? new SaleOrderLine(line) : new PurchaseOrderLine(line);
                // The tax field is replaced by a single replace-links operation holding the line's
                // tax id, or an empty list when it has none.
                orderLine.getTaxId().ifPresentOrElse(
                        id -> orderLine.put(orderLine.getTaxField(),
                                Collections.singletonList(new OE2ManyReplaceLinksOperation(Collections.singletonList(new ErpId(id))))),
                        () -> orderLine.put(orderLine.getTaxField(),
                                Collections.singletonList(new OE2ManyReplaceLinksOperation(Collections.emptyList())))
                );
                create.add(orderLine.mModel);
                templates.add(create);
            } else {

                // Rows already saved go as [1, id, values] carrying only the quantity, so other
                // changes to saved rows are not written by this method.
                List<Object> update = new ArrayList<>();
                update.add(1);
                update.add(line.getId());

                ErpRecord fields = new ErpRecord();
                fields.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", line.getQuantity());
                update.add(fields);
                templates.add(update);
            }
        }

        final ErpRecord rec = new ErpRecord();
        rec.put("order_line", templates);

        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_updating_line, mActivity);
        // Missing or failing writes only hide the progress dialog; the fragment stays open with
        // its rows.
        ErpService.getInstance().getDataService()
                .updateModel(rec, mOrder.getId(), mOrder.getModel(),
                        new JsonResponseHandler<ErpBooleanResponse>(){
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                DialogUtil.hideDialog(dialog);
                if (mOrderType.equals(OrderType.PURCHASE)) {
                    Toast.makeText(getActivity(), R.string.purchase_order_saved, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.order_saved, Toast.LENGTH_SHORT).show();
                }

                // Navigating away is the last step, so the list screen reloads with the saved
                // order.
                navigateToMainList();
            }

            @Override
            public void onFail(final ErpBaseResponse errorResponse) {
                super.onFail(errorResponse);
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    private void navigateToMainList() {
        Intent orders = SalesOrdersListActivity.newInstance(mActivity, mFilterState, mOrderType);
        // CLEAR_TOP removes activities above an existing order list so back navigation does not
        // return to this screen.
        orders.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(orders);
    }

    /**
     * Lets the user edit a row's quantity in a text dialog; an empty value shows a toast and
     * changes nothing.
     */
    private void onItemClick(OrderLine orderLine) {
        DialogUtil
                .showCreateNewItemDialog(requireActivity(), ValueHelper.floatToString(orderLine.getQuantity()))
                .setTitle(orderLine.getName())
                .setEditTextHint(R.string.quantity)
                .setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER)
                .setSelectAllOnFocus()
                .setOkAction(R.string.ok, value -> {
                            if (!ValueHelper.isEmpty(value)) {
                                // Sales rows are updated only when the new value differs from
                                // product_uom_qty; purchase rows are updated whatever the value.
                                if ((mOrder.isSalesOrder() && !(ValueHelper.dataToFloat(value) ==
                                        orderLine.getFloatValue("product_uom_qty"))) || !mOrder.isSalesOrder()) {
                                    // Setting the quantity through the adapter fires the observer,
                                    // which recomputes the order total.
                                    mAdapter.setQty(mAdapter.getItems().indexOf(orderLine), ValueHelper.dataToFloat(value));
                                    callOnChangeLine(orderLine);
                                }
                            } else {
                                Toast.makeText(mActivity, getString(R.string.please_input_correct_qty), Toast.LENGTH_SHORT).show();
                            }
                        })
                .show();
    }

    /**
     * Re-runs the price onchange for a sales row after its quantity changed and writes the new
     * unit price into the adapter; purchase rows are left as they are.
     */
    private void callOnChangeLine(final OrderLine line) {
        if (mOrder.isSalesOrder()) {
            ProgressDialog dialog1 = DialogUtil.showProgress(R.string.progress_loading);
            updateLineQuantity(line, line.getQuantity(), onchangeResult -> {
                DialogUtil.hideDialog(dialog1);
                // Server warnings, such as those about the new quantity, are shown before the
                // price is applied.
                if (onchangeResult.haveWarning()) {
                    DialogUtil.showWarning(onchangeResult.getWarning());
                }
                if (!ValueHelper.isEmpty(onchangeResult.getValue())) {
                    SaleOrderLine updatedLine = new SaleOrderLine(new ErpRecord(onchangeResult.getValue()));
                    // The row is found again by identity, so a row removed meanwhile yields index
                    // -1.
                    mAdapter.setPriceUnit(
                            mAdapter.getItems().indexOf(line),
                            updatedLine.getPriceUnit()
                    );
                }
            },
                    () -> DialogUtil.hideDialog(dialog1));
        }
    }


    /**
     * Builds the adapter over mOrderLines, attaches it to the list and wires totals and
     * swipe-to-delete; it runs after every load path, successful or not.
     */
    private void setupAdapter() {
        isDataLoaded = true;
        // Guarantees a non-null list for the adapter even when restoring or loading left none.
        if (ValueHelper.isEmpty(mOrderLines)) {
            mOrderLines = new ArrayList<>();
        }
        // The adapter gets this fragment as its swipe listener and onItemClick for row taps.
        mAdapter = new SaleLinesRecyclerAdapter(mActivity, mOrderLines, mOrder, mTaxesIds, this, this::onItemClick);
        setListVisibility();
        mList.setAdapter(mAdapter);

        // The first total is computed only inside SaleOrderLinesActivity, the host that shows it.
        if (getActivity() instanceof SaleOrderLinesActivity) {
            updateToolbarStatus();
        }

        // Every kind of adapter change recomputes the total through a server onchange, so each
        // add, merge, quantity edit or swipe costs one request.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onChanged() {
                super.onChanged();
                updateToolbarStatus();
            }
        });

        // Lines are laid out vertically, with the default animations for insertions and removals.
        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        mList.setItemAnimator(new DefaultItemAnimator());

        // Only left swipes are enabled and no drag directions, so a left swipe is the single
        // gesture that reaches onSwiped.
        RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0,
                ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mList);
    }

    /**
     * Shows the empty-state layout when there are no lines and the list otherwise; addItem calls
     * it again after each insertion.
     */
    private void setListVisibility() {
        if (ValueHelper.isEmpty(mOrderLines)){
            startLayout.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        } else {
            mList.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.GONE);
        }
    }

    /**
     * New lines go to the top, position 0, and the list scrolls there so the addition is visible.
     */
    private void addItem(OrderLine line) {
        line.setChanged(true);
        mAdapter.addItem(line, 0);
        setListVisibility();
        mList.scrollToPosition(0);
    }

    /**
     * Searches taxes with an empty name filter, restricted to sale or purchase use; sales orders
     * are also limited to the session's company.
     */
    private void getTaxes(JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler) {
        List<Object> domains = new ArrayList<>();

        domains.add(OEDomain.eq("type_tax_use", mOrder.isSalesOrder() ? "sale" : "purchase"));

        if (mOrder.isSalesOrder())
            domains.add(OEDomain.eq("company_id", ErpService.getInstance().getSession().getCompanyId()));

        ErpService.getInstance().getDataService()
                .nameSearch( "","account.tax",
                        domains, null,
                        handler, true);
    }

    /**
     * Binds the camera scan button, then restores or loads the lines; this must follow
     * onCreateView because it uses the inflated views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        initSoftScanListener();

        // A restored bundle brings back both the order and the rows as they were, including
        // unsaved ones.
        if (savedInstanceState != null) {
            mOrder = (Order) savedInstanceState.getSerializable(SAVE_STATE_ORDER);
            mOrderLines = (List<OrderLine>) savedInstanceState.getSerializable(SAVE_STATE_CURRENT_ITEMS);
        } else {
            mOrderLines = new ArrayList<>();
        }

        // Lines are fetched from the server only for an order that had lines and when nothing was
        // restored; otherwise the adapter is built from what is in memory.
        if (!ValueHelper.isEmpty(mInitialLines) && ValueHelper.isEmpty(mOrderLines)) {
            loadLines();
        } else {
            setupAdapter();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_STATE_ORDER, mOrder);
        // Uses the adapter once setupAdapter has run, otherwise the lines loaded so far.
        outState.putSerializable(SAVE_STATE_CURRENT_ITEMS,
                (Serializable) (mAdapter != null ? mAdapter.getItems() : mOrderLines));
    }

    /**
     * Re-reads the sale order after an edit and replaces mOrder, then reloads the lines, which
     * rebuilds the adapter through setupAdapter.
     */
    private void loadSaleOrder(ErpId orderId, ProgressDialog progressDialog) {
        ErpService.getInstance().getDataService().loadModelData("sale.order", Collections.singleton(orderId),
                Order.fields(SaleOrder.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        DialogUtil.hideDialog(progressDialog);
                        // Only the first returned record is used.
                        mOrder = new SaleOrder(response.getResult().get(0));
                        loadLines();
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        DialogUtil.hideDialog(progressDialog);
                    }
                });
    }

    /**
     * Writes the edited header fields to sale.order under the record's own id and, on success,
     * hands the still-open progress dialog to loadSaleOrder, which hides it.
     */
    private void updateSaleOrder(ErpRecord values) {
        final ProgressDialog mDialog = DialogUtil.showProgress(R.string.progress_loading);
        ErpService.getInstance().getDataService().updateModel(values, values.getId(), "sale.order",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        loadSaleOrder(values.getId(), mDialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        DialogUtil.hideDialog(mDialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        DialogUtil.hideDialog(mDialog);
                    }
                });
    }

    /**
     * Tapping the camera button records the camera as the last input source, so a "Next" entry
     * later reopens the camera scanner.
     */
    protected void initSoftScanListener() {
        mScanButton.setOnClickListener(v -> {
            isManualInputLast = false;
            scanWithCamera();
        });
    }

    /**
     * Routes a scanned record: a packaging record is converted to its product with the package
     * quantity, an existing row for that product is incremented, and an unknown product goes
     * through verifyDecimal or loadProduct.
     */
    private void processScanResult(ErpRecord product) {
        float qty = 1f;
        ErpRecord data = new ErpRecord();
        // A record with product_id is treated as packaging; its product id, name, unit and
        // per-package quantity form a product-shaped record, and qty becomes the package quantity.
        if (product.contains("product_id")) {
            ProductPackaging pack = new ProductPackaging(product);
            qty = pack.getQuantityByPackage();
            data.put("id", pack.getProduct().getKey());
            data.put("display_name", pack.getProduct().getValue());
            data.put("name", pack.getProduct().getValue());
            data.put("uom_id", pack.getUoM());
            data.put("quantity", pack.getQuantityByPackage());
            product = data;
        }

        // Scans add to the first row with the same product regardless of its tax, e.g. scanning a
        // package of 12 raises that row by 12.
        for (OrderLine line:  mAdapter.getItems()) {
            if(line.getProduct() != null && line.getProduct().getKey().equals(product.getId())) {

                incrementLineCount(line, qty);
                return;
            }
        }
        // A record that already has a purchase unit goes straight to verifyDecimal; otherwise the
        // full product is loaded first.
        ProductVariant mProduct = new ProductVariant(product);
        if (mProduct.getUnitOfMeasurePO() != null){
            verifyDecimal(mProduct, null);
        } else {
            loadProduct(product);
        }
    }

    /**
     * Adds qty to the first row whose product id matches, ignoring tax; returns false when none
     * matches.
     */
    private boolean mergeItems(ErpRecord productVariant, float qty) {
        for (OrderLine line : mAdapter.getItems()) {
            if (line.getProduct().getKey().equals(productVariant.getId())) {
                incrementLineCount(line, qty);
                return true;
            }
        }
        return false;
    }

    /**
     * The adapter increments by position, so the row must still be in its list.
     */
    private void incrementLineCount(OrderLine line, float amount) {
        mAdapter.incrementLine(mAdapter.getItems().indexOf(line), amount);
        mList.scrollToPosition(0);
    }

    /**
     * Loads the full product record, then continues with verifyDecimal using the same progress
     * dialog; an empty result only hides the dialog.
     */
    private void loadProduct(ErpRecord data) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
        ErpService.getInstance().getDataService().loadFormData("product.product", data.getId(),
                ProductVariant.fields(ProductVariant.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())){
                            ProductVariant product = new ProductVariant(response.getResult().get(0));
                            // A package quantity from a scan is carried onto the loaded product so
                            // the dialog prefills it.
                            if(data.contains("quantity")){
                                product.put("quantity", data.get("quantity"));
                            }
                            verifyDecimal(product, dialog);
                        } else {
                            DialogUtil.hideDialog(dialog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        super.onFailure(statusCode, headers, response, e);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        super.onFailure(e, response);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        super.onFail(errorResponse);
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Adds qty to a row with the same product and the same tax, or to a row with no tax when the
     * header entry was chosen; a same-product row with another tax does not match, so a separate
     * line is created.
     */
    private boolean mergeItems(ErpRecord productVariant, float qty, ErpIdPair taxes) {
        for (OrderLine line : mAdapter.getItems()) {
            if(line.getProduct() != null && line.getProduct().getKey().equals(productVariant.getId())) {
                // Returns true after the increment, so only the first matching row grows.
                if (line.getTaxId().isPresent() && line.getTaxId().get().longValue() == taxes.getKey().longValue()) {
                    line.getTaxId().
                            filter(id -> id.equals(taxes.getKey().longValue()))
                            .ifPresent(id -> incrementLineCount(line, qty));
                    return true;
                } else if (taxes.getKey().isEmptyId() && !line.getTaxId().isPresent()) {
                    incrementLineCount(line, qty);

                return true;
            }
        }
        }
        // No row matched product and tax, so the caller creates a new draft line.
        return false;
    }

    @Override
    public void pickedSingleModel(final ErpIdPair object) {
        // The picked product is loaded in full, which then leads through verifyDecimal to the
        // quantity dialog.
        loadProduct(new ErpRecord(object));
    }

    @Override
    public void pickedMultiple(List<ErpIdPair> objects) {

    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    /**
     * Hardware scans are ignored for done orders, matching the hidden buttons in onCreateView.
     */
    @Override
    protected void handleScannedCode(final String barcode) {
        if (!SaleOrderState.DONE.getValue().equals(mOrder.getState())) {
            super.handleScannedCode(barcode);
        }
    }

    /**
     * A scan that resolved to no record shows an error instead of opening the dialog.
     */
    @Override
    protected void processScanResult(String value, int format, ErpRecord result) {
        if (result == null) {
            showWrongScan(R.string.empty_result);
        } else {
            processScanResult(result);
        }
    }

    /**
     * Sends a write holding one delete operation for the line; no response handler is given.
     */
    private void removeLine(ErpId id) {
        ErpRecord rec = new ErpRecord();
        rec.put("order_line", new Object[]{new OE2ManyDeleteOperation(id)});
        ErpService.getInstance().getDataService().updateModel(rec, mOrder.getId(), mOrder.getModel(), null);
    }

    /**
     * Reinserts the line at the position it was swiped from, which matches the position the queued
     * message was keyed by.
     */
    private void undoItem(int index, OrderLine line) {
        mAdapter.getItems().add(index, line);
        mAdapter.notifyItemInserted(index);
        // Cancels the pending delete queued for this line, so undo restores the server
        // line as well as the row.
        mHandler.removeMessages(index, line);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        // The line is captured before removal so the undo action and the delayed delete both still
        // have it.
        final OrderLine item = mAdapter.getItems().get(position);
        mAdapter.getItems().remove(position);
        mAdapter.notifyItemRemoved(position);

        Message removeMessage = new Message();

        // The delete is held back 3.5 seconds so the Snackbar's undo can still cancel it. The
        // message is keyed by list position and carries the line. A delete is queued only when
        // the order already has saved line ids; otherwise the row is just dropped from the
        // adapter.
        if(!ValueHelper.isEmpty(mOrder.getOrderLinesIds())) {
            removeMessage.what = position;
            removeMessage.obj = item;
            mHandler.sendMessageDelayed(removeMessage,3500);
        }

        // The undo action reinserts the row at its old position and cancels the queued delete.
        Snackbar snackbar = Snackbar.make(mLayout, R.string.toast_inventory_line_removed, Snackbar.LENGTH_LONG);
        snackbar.setAction("UNDO", view -> undoItem(position, item));
        snackbar.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Cancels any product search still running, so its result is not delivered after the fragment
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }
}
