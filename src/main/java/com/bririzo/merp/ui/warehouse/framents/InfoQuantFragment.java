/*
 * Shows a product's general information on one screen and lets the user edit it, optionally
 * alongside a stock quant's or a lot's details, and writes the edits back through ErpDataService.
 * onCreate reads the arguments set by either newInstance factory. onCreateView fills the views and
 * starts a chained load of routes, categories and extra barcodes that all share one progress
 * dialog. onViewCreated then attaches text watchers, so the prefilled values count as each field's
 * starting state, and each watcher raises isDataChanged and a product, lot or package flag. The
 * menu's apply item runs refreshData, which updates product, lot and package in that order, posts
 * a fragment result and then pops the back stack.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.adapters.AdditionalBarcodesAdapter;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocationRoute;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Back presses from the hosting activity and the toolbar's close icon both reach onBackPressed,
 * which routes them through dismiss so unsaved edits can be confirmed before leaving.
 */
public class InfoQuantFragment extends BaseScannerFragment implements InfoActivity.IOBackPressed {

    /**
     * These three keys are read only by onCreate and written only by the two newInstance
     * factories. The quant key and the lot key are never set together.
     */
    private final static String ARG_STOCK_QUANTITY = "InfoQuantFragment.STOCK_QUANTITY";
    private final static String ARG_PRODUCT = "InfoQuantFragment.PRODUCT";
    private final static String ARG_LOT = "InfoQuantFragment.LOT";
    public final static String ARG_IS_LOT_DETAILS = "InfoQuantFragment.IS_LOT_DETAILS";
    /**
     * This is the request key that reloadDataOnInfoFragment passes to setFragmentResult. The keys
     * around it name the entries of that result bundle.
     */
    public static final String ARG_REQUEST_TO_REFRESH_ADAPTER = "REQUEST_TO_REFRESH_ADAPTER";
    public static final String ARG_ON_FRAGMENT_RESULT_KEY_QUANT = "ON_FRAGMENT_RESULT_KEY_QUANT";
    public static final String ARG_ON_FRAGMENT_RESULT_KEY_PRODUCT = "ON_FRAGMENT_RESULT_KEY_PRODUCT";
    public static final String ARG_NEW_PRODUCT_TITLE = "InfoQuantFragment.NEW_PRODUCT_TITLE";
    /**
     * productVariant must be supplied: onCreateView, initFields and the init methods read it
     * without a null check, while stockQuant and mLot may be null and choose which detail block
     * initFields shows.
     */
    private StockQuantity stockQuant;
    private ProductVariant productVariant;
    private StockProductionLot mLot;
    /**
     * The adapter is created only when the module flag is true. Every path that reads it is gated
     * on that same flag, either directly or through the barcode widgets that only exist in that
     * case.
     */
    private AdditionalBarcodesAdapter mAdapter;

    private Toolbar toolbar;
    private TextInputLayout productNameTextLayout;
    private TextInputEditText productNameText, internalReferenceText, barcodeText, packageText, volumeText, weightText;
    private ImageView clearProductName, clearInternalReference, clearBarcode, clearPackage, clearVolume, clearWeight,
            scanBarcode, clearExpirationDate, clearBestBeforeDate;
    private RecyclerView additionalBarcodesRecycler;
    private SimpleTextField expirationDateText, bestBeforeDateField, routesField;
    private LinearLayout additionalBarcodesContent, routesContent, expirationDateContent, bestBeforeDateContent, packageContent;
    /**
     * Holds the last picked date as a converted string, or the empty string once a date field is
     * cleared. refreshStockProductionLotModel sends nothing to the lot while this is still null.
     */
    private Object mDate;
    private final ErpDataService erpDataService = ErpService.getInstance().getDataService();
    /**
     * productId comes from the variant, lotId from the quant's lot or else from mLot, and
     * packageId only from the quant's package. A null packageId or lotId leaves that model out of
     * the save.
     */
    private ErpId productId, lotId, packageId;

    private List<ErpIdPair> productCategoryList;
    /**
     * additionalBarcodes holds the rows as loaded and is the old side of the delete-all,
     * create-all barcode update. initialAdditionalBarcodes holds new ErpRecord objects built from
     * the same rows, which the per-row comparison in getBarcodesToSendToOdoo13 uses.
     */
    private List<ErpRecord> additionalBarcodes;
    private List<ErpRecord> initialAdditionalBarcodes = new ArrayList<>();
    private List<ErpIdPair> routes;
    /**
     * Set only when the user picks a category from the popup. While it stays null,
     * refreshProductModel leaves categ_id out of the update.
     */
    private ErpIdPair chosenCategory;

    private String productBarcode;
    private String productName;
    private String internalReference;

    /**
     * Decides whether leaving asks for confirmation and whether apply saves anything. Each text
     * watcher overwrites it with whether its own field differs from its starting text.
     */
    private boolean isDataChanged = false;
    /**
     * These per-model flags let refreshData skip the server call for any model whose fields were
     * not touched. They are set on change and are never reset inside this class.
     */
    private boolean isProductModelChanged = false;
    private boolean isLotModelChanged = false;
    private boolean isPackageModelChanged = false;
    /**
     * The barcode list starts expanded, matching the wrap-content height it is inflated with, and
     * each header tap flips this flag.
     */
    private boolean isAdditionalBarcodesExpanded = true;
    private boolean isVentorBaseModuleInstalled = false;
    /**
     * When set, the next camera result becomes a new additional barcode instead of replacing the
     * main barcode text. onScan resets it after use.
     */
    private boolean scanAdditionalBarcode = false;
    /**
     * Both dates are set by the date dialog's consumer and nulled when their field is cleared. A
     * non-null value is what decides that a date is written to the lot.
     */
    private Date bestExpirationDate;
    private Date bestBeforeDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            stockQuant = (StockQuantity) getArguments().getSerializable(ARG_STOCK_QUANTITY);
            productVariant = (ProductVariant) getArguments().getSerializable(ARG_PRODUCT);
            mLot = (StockProductionLot) getArguments().getSerializable(ARG_LOT);
        }

        if (productVariant != null) {
            productBarcode = productVariant.getBarcode();
            internalReference = productVariant.getInternalReference();
            productName = productVariant.getName();
            productId = productVariant.getId();
        }

        // A quant's own lot takes priority. The lot passed through the second factory is used only
        // when there is no quant, or when the quant has no lot.
        if (stockQuant != null && stockQuant.getLot() != null) {
            lotId = stockQuant.getLot().getKey();
        } else if (mLot != null) {
            lotId = mLot.getId();
        }

        if (stockQuant != null && stockQuant.getPackage() != null) {
            packageId = stockQuant.getPackage().getKey();
        }

        // The module flag is true when the field list that FieldsProvider knows for the
        // ProductBarcodeMulti model contains "name". It gates the whole additional-barcode
        // feature.
        isVentorBaseModuleInstalled = FieldsProvider.getInstance().isContainsField(ProductBarcodeMulti.getModel(), "name");
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setActionBarTitle(R.string.title_general_information);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This restores the title and removes the close icon that initToolbar put on the
        // activity's shared toolbar. toolbar is assigned in onCreateView, so it must have run
        // before the fragment is destroyed.
        mActivity.setActionBarTitle(R.string.title_quick_info);
        toolbar.setNavigationIcon(null);
    }

    @Override
    public boolean onBackPressed() {
        // The event is always consumed, even when dismiss only shows a confirmation dialog and
        // does not leave.
        dismiss();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_quant, container, false);
        // Fields are filled here, before onViewCreated attaches the watchers, so these initial
        // setText calls do not mark the data as changed.
        initFields(view);
        initToolbar();
        // The three loads run one after another. Each step hands the same progress dialog to the
        // next one on success and on failure alike, so the chain always reaches
        // loadAdditionalBarcodes, which hides the dialog.
        loadRoutesById(productVariant.getRoutes(), progressDialog ->
                loadProductCategories(progressDialog, dialog ->
                        loadAdditionalBarcodes(dialog, productVariant.getFieldBarcodeIds())));
        return view;
    }

    /**
     * Resolves the variant's route ids to id/name pairs, limited to routes that are
     * product_selectable. The list is rebuilt from scratch, so callChooseRoutes later edits this
     * same instance.
     */
    private void loadRoutesById(List<ErpId> routeIds, Consumer<ProgressDialog> progressDialog) {
        routes = new ArrayList<>();
        ProgressDialog queryDialog = DialogUtil.showProgress(R.string.progress_loading);

        List domains = new ArrayList<>();
        domains.add(OEDomain.eq("product_selectable", "true"));
        domains.add(OEDomain.eq("id", routeIds));

        erpDataService.nameSearch(null, StockLocationRoute.getModel(), domains, null, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                routes.addAll(response.result);
                setRoutes(routes);
                // Handing on the dialog instead of hiding it keeps a single progress indicator on
                // screen for the whole load chain.
                progressDialog.accept(queryDialog);
            }

            @Override
            public void onFailure(Throwable exception, String message) {
                super.onFailure(exception, message);
                progressDialog.accept(queryDialog);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                progressDialog.accept(queryDialog);
            }
        }, true);
    }

    /**
     * An empty name and no domain ask for every product category. An empty result leaves the list
     * empty, and the category popup then has no items.
     */
    private void loadProductCategories(ProgressDialog progressDialog, Consumer<ProgressDialog> progressDialogConsumer) {
        productCategoryList = new ArrayList<>();
        erpDataService.nameSearch("", "product.category", null, null, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                if (!ValueHelper.isEmpty(response.result)) {
                    productCategoryList.addAll(response.result);
                }
                progressDialogConsumer.accept(progressDialog);
            }

            @Override
            public void onFailure(Throwable exception, String message) {
                super.onFailure(exception, message);
                progressDialogConsumer.accept(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                progressDialogConsumer.accept(progressDialog);
            }
        }, true);
    }

    private void initToolbar() {
        // The cast requires the host activity to be an ErpBaseUserActivity. The toolbar belongs to
        // the activity, which is why onDestroy has to undo these changes.
        toolbar = ((ErpBaseUserActivity)mActivity).getToolBar();
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void dismiss() {
        // With unsaved edits, the back stack is popped only from the dialog's OK action;
        // cancelling the dialog keeps the fragment open.
        if (isDataChanged) {
            DialogUtil
                    .confirmDialog(mActivity)
                    .setTitle(R.string.title_unsaved_cnanges)
                    .setMessage(R.string.message_unsaved_cnanges)
                    .setOkAction(() -> mActivity.getSupportFragmentManager().popBackStack()).show();
        } else {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items the activity or earlier fragments inflated, so only the
        // apply item from menu_filter remains.
        menu.clear();
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Apply needs a non-empty product name. With a name and changes, it saves and then pops;
        // with a name and no changes, it just pops; with no name, it returns false and the screen
        // stays put.
        if (item.getItemId() == R.id.id_menu_apply) {
            if (isDataChanged && !ValueHelper.isEmpty(productNameText.getText())) {
                refreshData(() -> mActivity.getSupportFragmentManager().popBackStack());
            } else if (!ValueHelper.isEmpty(productNameText.getText())) {
                mActivity.getSupportFragmentManager().popBackStack();
            } else {
                return false;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clearInternalReference.setOnClickListener(v -> clearField(internalReferenceText));
        clearProductName.setOnClickListener(v -> clearField(productNameText));
        clearBarcode.setOnClickListener(v -> clearField(barcodeText));
        scanBarcode.setOnClickListener(v -> scanWithCamera());
        // The consumer stores the picked Date in bestExpirationDate; showSetDateDialog itself
        // writes the formatted text and mDate.
        expirationDateText.setOnClickListener(v -> showSetDateDialog(expirationDateText, date -> this.bestExpirationDate = date));
        clearExpirationDate.setOnClickListener(v -> clearField(expirationDateText));
        clearPackage.setOnClickListener(v -> clearField(packageText));
        clearWeight.setOnClickListener(v -> clearField(weightText));
        clearVolume.setOnClickListener(v -> clearField(volumeText));
        internalReferenceText.addTextChangedListener(getTextListener(internalReferenceText, clearInternalReference));
        productNameText.addTextChangedListener(getTextListener(productNameText, clearProductName));
        barcodeText.addTextChangedListener(getTextListener(barcodeText, clearBarcode));
        packageText.addTextChangedListener(getTextListener(packageText, clearPackage));
        // The date fields are watched through their inner value views, and checkForModelChanged
        // compares against these same views to tell lot edits apart from product edits.
        expirationDateText.getValueView().addTextChangedListener(getTextListener(expirationDateText.getValueView(), clearExpirationDate));
        bestBeforeDateField.getValueView().addTextChangedListener(getTextListener(bestBeforeDateField.getValueView(), clearBestBeforeDate));
        weightText.addTextChangedListener(getTextListener(weightText, clearWeight));
        volumeText.addTextChangedListener(getTextListener(volumeText, clearVolume));
    }

    @Override
    protected void processScanResult(String scanResult, int barcodeType, ErpRecord barcodeExt) {

    }

    @Override
    public void onScan(String scanResult) {
        if (!ValueHelper.isEmpty(scanResult)) {
            if (!scanAdditionalBarcode) {
                barcodeText.setText(scanResult);
            } else {
                scanAdditionalBarcode = false;
                ErpRecord newRecord = new ErpRecord();
                newRecord.put("name", scanResult);
                // The new row goes on a copy of the adapter's list at index 0, so it shows at the
                // top. The flags are set by hand because adding a row fires no text watcher.
                List<ErpRecord> rows = new ArrayList<>(mAdapter.getAdditionalBarcodes());
                rows.add(0, newRecord);
                mAdapter.setBarcodes(rows);
                mAdapter.notifyDataSetChanged();
                isDataChanged = true;
                isProductModelChanged = true;
            }
        }
    }

    /**
     * This factory opens the quant view: the quant supplies location, lot, dates, package, owner
     * and quantities.
     */
    public static InfoQuantFragment newInstance(StockQuantity stockQuant, ProductVariant productVariant) {
        InfoQuantFragment fragment = new InfoQuantFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STOCK_QUANTITY, stockQuant);
        args.putSerializable(ARG_PRODUCT, productVariant);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This factory opens the lot view: quant-only fields are hidden and the lot supplies its
     * serial name and dates.
     */
    public static InfoQuantFragment newInstance(ProductVariant productVariant, StockProductionLot lot) {
        InfoQuantFragment fragment = new InfoQuantFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, productVariant);
        args.putSerializable(ARG_LOT, lot);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds and fills every view, then picks one of three layouts: with a quant, with a lot, or
     * product only.
     */
    private void initFields(View view) {
        initProductField(view);
        initInternalReferenceField(view);
        initBarcodeField(view);
        initAdditionalBarcodesField(view);
        initExpirationDateField(view);
        initBestBeforeDateField(view);
        initPackageFields(view);
        initProductWeight(view);
        initProductVolume(view);
        initProductCategory(view);
        initRoutesContent(view);
        SimpleTextField lotSerialNumber = view.findViewById(R.id.text_lot_serial_number);
        SimpleTextField alertDate = view.findViewById(R.id.text_alert_date);
        SimpleTextField owner = view.findViewById(R.id.text_owner);
        SimpleTextField quantityOnHand = view.findViewById(R.id.text_quantity_on_hand);
        SimpleTextField unitOfMeasure = view.findViewById(R.id.text_unit_of_measure);
        SimpleTextField location = view.findViewById(R.id.text_location);
        SimpleTextField quantityReserved = view.findViewById(R.id.text_quantity_reserved);
        SimpleTextField incomingDate = view.findViewById(R.id.text_incoming_date);
        SimpleTextField tracking = view.findViewById(R.id.text_tracking);
        SimpleTextField responsible = view.findViewById(R.id.text_responsible);
        SimpleTextField manufacturingLeadTime = view.findViewById(R.id.text_manufacturing_lead_time);
        SimpleTextField customerLeadTime = view.findViewById(R.id.text_customer_lead_time);
        SimpleTextField hsCode = view.findViewById(R.id.text_hs_code);
        SimpleTextField purchaseUOM = view.findViewById(R.id.text_uom_purchase);
        // Long-pressing any of these read-only fields copies its value, while the editable fields
        // keep their normal text selection.
        setCopyToClipBoardListener(
                lotSerialNumber,
                alertDate,
                owner,
                quantityOnHand,
                unitOfMeasure,
                location,
                quantityReserved,
                incomingDate,
                tracking,
                responsible,
                manufacturingLeadTime,
                customerLeadTime,
                hsCode,
                purchaseUOM
        );
        // These fields are not yet watched, so setting them here does not mark the data as
        // changed.
        productNameText.setText(productName);
        internalReferenceText.setText(internalReference);
        barcodeText.setText(productBarcode);
        weightText.setText(ValueHelper.floatToString(productVariant.getProductWeight()));
        volumeText.setText(ValueHelper.floatToString(productVariant.getProductVolume()));
        // The tracking value must be the name of a TrackingState constant, because Enum.valueOf
        // throws for any other string.
        tracking.setValue(ProductVariant.TrackingState.valueOf(productVariant.getTracking()).getTrackingState());
        purchaseUOM.setValue(productVariant.getUnitOfMeasurePO().getValue());
        // The responsible value is a pair whose element at index 1 is shown; the field is hidden
        // when it is null or has fewer than two elements.
        if (productVariant.getResponsible() == null || productVariant.getResponsible().size() < 2) {
            responsible.setVisibility(View.GONE);
        } else {
            responsible.setValue(productVariant.getResponsible().get(1).stringValue());
        }
        if (!ValueHelper.isEmpty(productVariant.getUnitOfMeasure())) {
            unitOfMeasure.setValue(productVariant.getUnitOfMeasure().getValue());
            setVisibility(unitOfMeasure, true);
        } else {
            setVisibility(unitOfMeasure, false);
        }
        // The lead times are shown as the formatted number plus " days", for example 7 becomes "7
        // days" if floatToString drops the fraction.
        manufacturingLeadTime.setValue(ValueHelper.floatToString(productVariant.getManufacturingLeadTime()) + " days");
        customerLeadTime.setValue(ValueHelper.floatToString(productVariant.getCustomerLeadTime()) + " days");
        if (!ValueHelper.isEmpty(productVariant.getHsCode())) {
            hsCode.setValue(productVariant.getHsCode());
        } else {
            hsCode.setVisibility(View.GONE);
        }
        // Quant mode. Each optional field is shown only when the quant carries a value for it,
        // except the expiration block, which is treated separately.
        if (stockQuant != null) {
            // Actually in this case we are working on StockQuantity model
            if (stockQuant.getLocation() != null) {
                location.setValue(stockQuant.getLocation().getValue());
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }

            if (stockQuant.getLot() != null) {
                lotSerialNumber.setValue(stockQuant.getLot().getValue());
                lotSerialNumber.setVisibility(View.VISIBLE);
            } else {
                lotSerialNumber.setVisibility(View.GONE);
            }

            // Without a date, the expiration block is hidden only when the quant has no lot
            // either. With a lot, it keeps the visibility set by initExpirationDateField so a date
            // can still be picked.
            if (stockQuant.getExpirationDate() != null) {
                Object expirationDate = ValueHelper.applyDateTimeTranslation(mActivity, stockQuant.getExpirationDate(), ErpFieldType.DATE_TIME);
                expirationDateText.setValue(expirationDate.toString());
                expirationDateContent.setVisibility(View.VISIBLE);
            } else if (stockQuant.getLot() == null) {
                expirationDateContent.setVisibility(View.GONE);
            }

            if (stockQuant.getBestBeforeDate() != null) {
                Object expirationDate = ValueHelper.applyDateTimeTranslation(mActivity, stockQuant.getBestBeforeDate(), ErpFieldType.DATE_TIME);
                bestBeforeDateField.setValue(expirationDate.toString());
                bestBeforeDateContent.setVisibility(View.VISIBLE);
            } else {
                bestBeforeDateContent.setVisibility(View.GONE);
            }

            if (stockQuant.getAlertDate() != null) {
                alertDate.setValue(ValueHelper.applyDateTimeTranslation(mActivity, stockQuant.getAlertDate(), ErpFieldType.DATE_TIME).toString());
                alertDate.setVisibility(View.VISIBLE);
            } else {
                alertDate.setVisibility(View.GONE);
            }

            if (stockQuant.getPackage() != null) {
                packageText.setText(stockQuant.getPackage().getValue());
                packageContent.setVisibility(View.VISIBLE);
            } else {
                packageContent.setVisibility(View.GONE);
            }

            if (stockQuant.getOwner() != null) {
                owner.setValue(stockQuant.getOwner().getValue());
                owner.setVisibility(View.VISIBLE);
            } else {
                owner.setVisibility(View.GONE);
            }

            quantityOnHand.setValue(ValueHelper.dataToString(stockQuant.getQuantity()));
            quantityReserved.setValue(ValueHelper.dataToString(stockQuant.getReservedQuantity()));
            if (stockQuant.getIncomingDate() != null) {
                incomingDate.setValue(ValueHelper.applyDateTimeTranslation(mActivity, stockQuant.getIncomingDate(), ErpFieldType.DATE_TIME).toString());
                incomingDate.setVisibility(View.VISIBLE);
            } else {
                incomingDate.setVisibility(View.GONE);
            }
        } else if (mLot != null) {
            if (mLot.getDisplayName() != null) {
                lotSerialNumber.setValue(mLot.getDisplayName());
                lotSerialNumber.setVisibility(View.VISIBLE);
            } else {
                lotSerialNumber.setVisibility(View.GONE);
            }

            // The expiration block is forced visible when the product uses expiration dates, or on
            // the server version ranges checked here. An empty value leaves the field blank so
            // that it can be picked.
            if (productVariant.getBooleanValue("use_expiration_date") || ErpService.getInstance().isV12AndBelow() || ErpService.getInstance().isV13Only()) {
                expirationDateContent.setVisibility(View.VISIBLE);

                if (mLot.getLifeDate() != null) {
                    Object expirationDate = ValueHelper.applyDateTimeTranslation(mActivity, mLot.getLifeDate(), ErpFieldType.DATE_TIME);
                    expirationDateText.setValue(expirationDate.toString());
                } else {
                    expirationDateText.setValue("");
                }
            }

            if (mLot.getBestBeforeDate() != null) {
                Object expirationDate = ValueHelper.applyDateTimeTranslation(mActivity, mLot.getBestBeforeDate(), ErpFieldType.DATE_TIME);
                bestBeforeDateField.setValue(expirationDate.toString());
                bestBeforeDateContent.setVisibility(View.VISIBLE);
            } else {
                bestBeforeDateContent.setVisibility(View.GONE);
            }

            if (mLot.getAlertDate() != null) {
                alertDate.setValue(ValueHelper.applyDateTimeTranslation(mActivity, mLot.getAlertDate(), ErpFieldType.DATE_TIME).toString());
                alertDate.setVisibility(View.VISIBLE);
            } else {
                alertDate.setVisibility(View.GONE);
            }

            setVisibility(location, false);
            setVisibility(quantityReserved, false);
            setVisibility(incomingDate, false);
            setVisibility(owner, false);
            setVisibility(quantityOnHand, false);
            setVisibility(packageContent, false);
        } else {
            setVisibility(lotSerialNumber, false);
            setVisibility(location, false);
            setVisibility(alertDate, false);
            setVisibility(quantityReserved, false);
            setVisibility(incomingDate, false);
            setVisibility(expirationDateContent, false);
            setVisibility(bestBeforeDateContent, false);
            setVisibility(owner, false);
            setVisibility(quantityOnHand, false);
            setVisibility(packageContent, false);
        }
    }

    private void setVisibility(View view, boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        view.setVisibility(visibility);
    }

    /**
     * Joins the route names with ", " after every name except the last; for example A, B, C
     * becomes "A, B, C". An empty list shows the set-routes hint instead.
     */
    private void setRoutes(List<ErpIdPair> idPairList) {
        List<String> routeNames = new ArrayList<>();
        for (ErpIdPair routeName : idPairList) {
            routeNames.add(routeName.getValue());
        }
        StringBuilder routes = new StringBuilder();
        for (String route : routeNames) {
            if (routeNames.size() > 1 && !route.equals(routeNames.get(routeNames.size() - 1))) {
                routes.append(route);
                routes.append(", ");
            } else {
                routes.append(route);
            }
        }
        routesField.setValue(!ValueHelper.isEmpty(routes.toString()) ? routes.toString() : getString(R.string.hint_set_routes));
        // With no clear icon, this watcher only feeds the change flags, and its starting text is
        // the value set just above.
        routesField.getValueView().addTextChangedListener(getTextListener(routesField.getValueView(), null));
    }

    /**
     * Opens a multi-select picker over product_selectable routes with the current routes
     * preselected. The picked list replaces the contents of routes in place and redraws the field.
     */
    private void callChooseRoutes() {
        ModelMultiDialogFragment fragment =
                ModelMultiDialogFragment.newInstance(StockLocationRoute.getModel(), "Routes");
        fragment.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair id) {

            }

            @Override
            public void pickedMultiple(List<ErpIdPair> list) {
                routes.clear();
                routes.addAll(list);
                setRoutes(routes);
                // The product flag is set here directly because checkForModelChanged's product
                // list holds the routes list, not the routes field's view.
                isProductModelChanged = true;
            }
        });
        fragment.setDomain(OEDomain.create(OEDomain.eq("product_selectable", true)));
        fragment.setSelectedData(routes);
        fragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Clearing an edit text also focuses it. Clearing a SimpleTextField fires its watcher, which
     * for the date fields resets mDate and the stored date. Any other view type is left untouched.
     */
    private void clearField(View fieldView) {
        if (fieldView instanceof TextInputEditText) {
            ((TextInputEditText) fieldView).setText("");
            fieldView.requestFocus();
        } else if (fieldView instanceof SimpleTextField) {
            ((SimpleTextField) fieldView).setValue("");
        }
    }

    /**
     * The starting text is taken when the watcher is created, trimmed, and also sets the clear
     * icon's first visibility. Later changes compare against that snapshot, so editing a field
     * back to its loaded value sets isDataChanged false again.
     */
    private TextWatcher getTextListener(TextView view, ImageView clearTextImage) {
        String initialText = view.getText().toString().trim();
        if (clearTextImage != null) {
            clearTextImage.setVisibility(initialText.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (clearTextImage != null) {
                    if (view.getText().length() == 0) {
                        clearTextImage.setVisibility(View.GONE);
                    } else {
                        clearTextImage.setVisibility(View.VISIBLE);
                    }
                }
                // Here the raw editable is compared with the trimmed snapshot, so text that
                // differs only by surrounding spaces counts as changed.
                isDataChanged = !initialText.equals(editable.toString());
                checkForModelChanged(view, isDataChanged);
            }
        };
    }

    /**
     * Maps the edited view to the model that must be saved. Product fields also enforce a
     * non-empty name by showing an error on the name layout. Unchanged edits set no flag.
     */
    private void checkForModelChanged(View view, boolean isDataChanged) {
        if (isDataChanged) {
            List<Object> productModelFields = Arrays.asList(
                    productNameText,
                    internalReferenceText,
                    barcodeText,
                    weightText,
                    volumeText,
                    routes);
            if (productModelFields.contains(view)) {
                isProductModelChanged = true;
                if (ValueHelper.isEmpty(productNameText.getText())) {
                    productNameTextLayout.setErrorEnabled(true);
                    productNameTextLayout.setError("Error: Product name can not be empty!");
                } else {
                    productNameTextLayout.setErrorEnabled(false);
                }
            } else if (view.equals(expirationDateText.getValueView())) {
                isLotModelChanged = true;
                if (ValueHelper.isEmpty(expirationDateText.getValue())) {
                    mDate = "";
                    bestExpirationDate = null;
                    isLotModelChanged = true;
                }
            } else if (view.equals(bestBeforeDateField.getValueView())) {
                isLotModelChanged = true;
                if (ValueHelper.isEmpty(bestBeforeDateField.getValue())) {
                    mDate = "";
                    bestBeforeDate = null;
                    isLotModelChanged = true;
                }
            } else if (view.equals(packageText)) {
                isPackageModelChanged = true;
            }
        }
    }

    /**
     * Skips the server call when no product field changed. Otherwise it builds one product.product
     * update and calls runnable only after the server confirms it.
     */
    private void refreshProductModel(Runnable runnable) {
        if (isProductModelChanged) {
            ErpRecord dataMap = new ErpRecord();
            String inputBarcode = barcodeText.getText().toString().trim();
            // An empty barcode is sent as false rather than as an empty string, while an empty
            // internal reference is sent as an empty string.
            dataMap.put("barcode", inputBarcode.isEmpty() ? false : inputBarcode);
            dataMap.put("default_code", internalReferenceText.getText().toString().trim());
            dataMap.put("name", productNameText.getText().toString().trim());
            // Routes are always sent as one replace-links operation over the current route ids, so
            // the product ends up linked to exactly the shown routes.
            dataMap.put("route_ids", getRoutesToSendToOdoo(ValueHelper.getErpIdFromData(routes)));
            if (chosenCategory != null) {
                dataMap.put("categ_id", chosenCategory.getKey());
            }
            // An empty weight or volume is sent as 0; other text goes through
            // ValueHelper.dataToFloat.
            if (!ValueHelper.isEmpty(weightText.getText())) {
                dataMap.put("weight", ValueHelper.dataToFloat(weightText.getText().toString().trim()));
            } else {
                dataMap.put("weight", 0f);
            }
            if (!ValueHelper.isEmpty(volumeText.getText())) {
                dataMap.put("volume", ValueHelper.dataToFloat(volumeText.getText().toString().trim()));
            } else {
                dataMap.put("volume", 0f);
            }

            // Outside the v13-only case, the barcodes travel in the same write as the other
            // fields. In the v13-only case they are sent in a second write that runs after the
            // first succeeds.
            if (isVentorBaseModuleInstalled && !ErpService.getInstance().isV13Only()) {
                dataMap.put("barcode_ids", getBarcodesToSendToOdoo(additionalBarcodes, mAdapter.getAdditionalBarcodes()));
            }

            updateProduct(dataMap, () -> {
                if (ErpService.getInstance().isV13Only() && isVentorBaseModuleInstalled) {
                    ErpRecord dataMap2 = new ErpRecord();
                    dataMap2.put("barcode_ids", getBarcodesToSendToOdoo13());
                    updateProduct(dataMap2, runnable);
                } else {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Writes the given fields to the product record. runnable runs only on success, so a failed
     * write ends the save chain and the fragment stays open.
     */
    private void updateProduct(ErpRecord dataMap, Runnable runnable) {
        erpDataService.updateModel(dataMap, productId, "product.product",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse dataResult) {
                        runnable.run();
                    }

                    @Override
                    public void onFailure(Throwable exception, String message) {
                        super.onFailure(exception, message);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                    }
                });
    }

    /**
     * Builds per-row commands for the barcode list from three sources: the adapter rows, the
     * initial copies and the product's barcode ids. For example, with initial {5:"A", 6:"B"},
     * field ids [5, 6] and rows {5:"A", 6:"C", new:"D"}, it yields a code-4 command for 5, a
     * code-0 command for "D" and an update operation for 6, and no code-2 command.
     */
    private List<Object> getBarcodesToSendToOdoo13() {
        List<ErpRecord> finalBarcodesList = Stream
                .of(mAdapter.getAdditionalBarcodes())
                .filter(barcode -> !ValueHelper.isEmpty(barcode.getName()))
                .map(barcode -> {
                    // Trimming writes into the adapter's own record objects. Blank rows are
                    // dropped first, and for duplicate names only the first row is kept.
                    barcode.put("name", barcode.getName().trim());
                    return barcode;
                })
                .distinctBy(ErpRecord::getName)
                .toList();
        // The ids here come from every adapter row that has an id, before the blank and duplicate
        // filtering above.
        List<ErpId> finalBarcodesIdList = Stream
                .of(mAdapter.getAdditionalBarcodes())
                .filter(barcode -> !ValueHelper.isEmpty(barcode.getId()))
                .map(ErpRecord::getId)
                .toList();
        List<ErpId> fieldBarcodeIds = productVariant.getFieldBarcodeIds();
        // A row goes into this list only when it has an id, that id is among the product's barcode
        // ids, and its name matches some initial barcode's name.
        List<ErpId> needToUpdate = Stream
            .of(finalBarcodesList)
            .filter(barcode -> !ValueHelper.isEmpty(barcode.getId()) &&
                    fieldBarcodeIds.contains(barcode.getId()) &&
                    Stream.of(initialAdditionalBarcodes).anyMatch(initBarcode -> initBarcode.getName().equals(barcode.getName())))
            .map(ErpRecord::getId)
            .toList();
        // These are the product's barcode ids that no longer appear on any adapter row.
        List<ErpId> needToUnlink = Stream
                .of(fieldBarcodeIds)
                .filter(id -> !finalBarcodesIdList.contains(id))
                .toList();
        List<ErpRecord> barcodesWithoutId = Stream
                .of(finalBarcodesList)
                .filter(barcode -> ValueHelper.isEmpty(barcode.getId()))
                .toList();
        // These are rows whose initial record with the same id had a different name; they are sent
        // as update operations carrying the whole record.
        List<ErpRecord> newBarcodes = Stream
                .of(finalBarcodesList)
                .filter(barcode -> !ValueHelper.isEmpty(barcode.getId()) &&
                        Stream.of(initialAdditionalBarcodes)
                                .anyMatch(initBarcode -> ValueHelper.eq(initBarcode.getId(), barcode.getId()) &&
                                        !initBarcode.getName().equals(barcode.getName())))
                .toList();
        // Commands are appended in a fixed order: code 4, then code 2, then code 0, then the
        // update operations. An empty group adds nothing.
        List<Object> dataMap = new ArrayList<>();
        if (!ValueHelper.isEmpty(needToUpdate)) {
            dataMap.addAll(Stream
                            .of(needToUpdate)
                            .map(id -> new Object[] {4, id, false})
                            .toList());
        }
        if (!ValueHelper.isEmpty(needToUnlink)) {
            dataMap.addAll(Stream
                    .of(needToUnlink)
                    .map(id -> new Object[] {2, id, false})
                    .toList());
        }
        if (!ValueHelper.isEmpty(barcodesWithoutId)) {
            dataMap.addAll(Stream
                    .of(barcodesWithoutId)
                    .map(barcode -> new Object[] {0, barcode.getName(), barcode})
                    .toList());
        }
        if (!ValueHelper.isEmpty(newBarcodes)) {
            dataMap.addAll(Stream
                    .of(newBarcodes)
                    .map(barcode -> new OE2ManyUpdateOperation(barcode.getId(), barcode))
                    .toList());
        }
        return dataMap;
    }

    /**
     * Replaces the whole barcode list: a create operation for every new row with a non-empty name,
     * then a delete operation for every old row's id. For example, two old rows and three new rows
     * with one blank give two creates and then two deletes.
     */
    private List<Object> getBarcodesToSendToOdoo(List<ErpRecord> oldValues, List<ErpRecord> newValues) {
        List<Object> finalBarcodesToSave = new ArrayList<>();
        List<OE2ManyDeleteOperation> toDeleteBarcodes = new ArrayList<>();

        for (ErpRecord oldValue : oldValues) {
            toDeleteBarcodes.add(new OE2ManyDeleteOperation(oldValue.getId()));
        }
        for (ErpRecord newValue : newValues) {
            if (!ValueHelper.isEmpty(newValue.getName())) {
                finalBarcodesToSave.add(new OE2ManyCreateOperation(newValue));
            }
        }
        finalBarcodesToSave.addAll(toDeleteBarcodes);
        return finalBarcodesToSave;
    }

    /**
     * The single operation is wrapped in a mutable list because the field value is sent as a list
     * of operations.
     */
    private Object getRoutesToSendToOdoo(List<ErpId> routes) {
        OE2ManyReplaceLinksOperation finalValues = new OE2ManyReplaceLinksOperation(routes);
        return new ArrayList<>(Collections.singletonList(finalValues));
    }

    /**
     * Runs only when a lot field changed and a date was picked or cleared at least once. Otherwise
     * it passes straight on to runnable.
     */
    private void refreshStockProductionLotModel(Runnable runnable) {
        if (mDate != null && isLotModelChanged) {
            ErpRecord dataMap = new ErpRecord();
            Map<String, String> dateFields = new HashMap<>();

            if (bestExpirationDate != null) {
                dateFields.put("removal_date", "removal_time");
                dateFields.put("alert_date", "alert_time");
                dateFields.put("use_date", "use_time");

                // The derived dates are computed from a ProductVariant built from the current one
                // and read through getIntValue.
                ProductVariant source = new ProductVariant(productVariant);

                for (Map.Entry<String, String> map : dateFields.entrySet()) {
                    // Each derived date is written only when its product day offset is non-zero.
                    // It is the expiration date minus the product's life span plus that offset:
                    // with a 30-day life span and a 25-day alert time, the alert date falls 5 days
                    // before expiration.
                    if (source.getIntValue(map.getValue()) != 0) {
                        Calendar calendar = Calendar.getInstance();
                        String lifeTimeField;
                        // From v14 on the product's life span is read from expiration_time; earlier
                        // versions read life_time.
                        if (ErpService.getInstance().isV14AndHigher()) {
                            lifeTimeField = "expiration_time";
                        } else {
                            lifeTimeField = "life_time";
                        }

                        calendar.setTime(bestExpirationDate);
                        calendar.add(Calendar.DAY_OF_MONTH, -source.getIntValue(lifeTimeField));
                        calendar.add(Calendar.DAY_OF_MONTH, source.getIntValue(map.getValue()));

                        dataMap.put(map.getKey(), ValueHelper.getConvertedDateTimeToString(calendar.getTime()));
                    }
                }
                // The picked expiration date itself is sent; mDate may hold a best-before date
                // picked or cleared after it.
                dataMap.put(StockProductionLot.getLifeExpirationDateField(), ValueHelper.getConvertedDateTimeToString(bestExpirationDate));
            } else if (ValueHelper.isEmpty(expirationDateText.getValue())) {
                // A cleared expiration date is written as false; an untouched one is left as is.
                dataMap.put(StockProductionLot.getLifeExpirationDateField(), false);
            }

            // A picked best-before date is written last, so it replaces any use_date derived from
            // the expiration date above.
            if (bestBeforeDate != null) {
                dataMap.put("use_date", ValueHelper.getConvertedDateTimeToString(bestBeforeDate));
            } else if (bestBeforeDateContent.getVisibility() == View.VISIBLE && ValueHelper.isEmpty(bestBeforeDateField.getValue())) {
                // The field is shown only for a lot that had a best-before date, so empty means
                // cleared.
                dataMap.put("use_date", false);
            }

            // runnable runs only on success, so a failed lot write stops the package save and the
            // final pop.
            erpDataService.updateModel(dataMap, lotId, StockProductionLot.getModel(),
                    new JsonResponseHandler<ErpBooleanResponse>() {
                        @Override
                        public void onSuccess(ErpBooleanResponse dataResult) {
                            runnable.run();
                        }

                        @Override
                        public void onFailure(Throwable exception, String message) {
                            super.onFailure(exception, message);
                        }

                        @Override
                        public void onFail(ErpBaseResponse response) {
                            super.onFail(response);
                        }
                    });
        } else {
            runnable.run();
        }
    }

    /**
     * Only the package name can be edited. The write needs both a package from the quant and an
     * edit to its field.
     */
    private void refreshStockPackageModel(Runnable runnable) {
        if (packageId != null && isPackageModelChanged) {
            ErpRecord dataMap = new ErpRecord();
            dataMap.put("name", packageText.getText().toString().trim());

            erpDataService.updateModel(dataMap, packageId, "stock.quant.package",
                    new JsonResponseHandler<ErpBooleanResponse>() {
                        @Override
                        public void onSuccess(ErpBooleanResponse dataResult) {
                            runnable.run();
                        }

                        @Override
                        public void onFailure(Throwable exception, String message) {
                            super.onFailure(exception, message);
                        }

                        @Override
                        public void onFail(ErpBaseResponse response) {
                            super.onFail(response);
                        }
                    });
        } else {
            runnable.run();
        }
    }

    /**
     * The picker opens on the field's current date when it parses, and on today otherwise.
     */
    private void showSetDateDialog(SimpleTextField dateField, Consumer<Date> saveDate) {
        GregorianCalendar calendar = new GregorianCalendar();
        // The minimum is taken before the calendar is moved to the saved date, so days before
        // today cannot be picked even when the stored date is earlier.
        long minDate = calendar.getTimeInMillis();
        if (!ValueHelper.isEmpty(dateField.getValue())) {
            Date savedDate = ValueHelper.getConvertedDateTimeToDate(dateField.getValue());
            if (savedDate != null) {
                calendar.setTime(savedDate);
            }
        }
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, dayOfMonth) -> {

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The stored time is set to 23:59:59 on the picked day, so the saved value covers the
            // end of that day.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            saveDate.accept(calendar.getTime());
            // mDate is set before the field text changes, so the watcher that fires next finds a
            // non-empty date and does not reset it.
            mDate = ValueHelper.getConvertedDateTimeToString(calendar.getTime());
            dateField.setValue(ValueHelper.applyDateTimeTranslation(mActivity, calendar.getTime(), ErpFieldType.DATE_TIME).toString());
        };

        DatePickerDialog dialog = new DatePickerDialog(
                mActivity, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dialog.getDatePicker().setMinDate(minDate);
        dialog.show();
    }

    /**
     * Posts the edited title and identifiers to the parent fragment manager under the refresh
     * request key. The title is the internal reference and the name joined by a space, for example
     * "R1 Chair", or " Chair" when there is no reference.
     */
    private void reloadDataOnInfoFragment(Runnable runnable) {
        Bundle fragmentResult = new Bundle();
        String fullProductName = internalReferenceText.getText().toString().trim() + " " + productNameText.getText().toString().trim();
        fragmentResult.putSerializable(InfoQuantFragment.ARG_ON_FRAGMENT_RESULT_KEY_QUANT, stockQuant);
        fragmentResult.putSerializable(InfoQuantFragment.ARG_ON_FRAGMENT_RESULT_KEY_PRODUCT, productId);
        fragmentResult.putString(InfoQuantFragment.ARG_NEW_PRODUCT_TITLE, fullProductName);
        fragmentResult.putBoolean(InfoQuantFragment.ARG_IS_LOT_DETAILS, mLot != null);
        getParentFragmentManager().setFragmentResult(InfoQuantFragment.ARG_REQUEST_TO_REFRESH_ADAPTER, fragmentResult);
        runnable.run();
    }

    /**
     * The saves run one after another and each step starts only after the previous one succeeds,
     * so the back-stack pop in runnable happens only when every needed write went through.
     */
    private void refreshData(Runnable runnable) {
        refreshProductModel(() ->
                refreshStockProductionLotModel(() ->
                        refreshStockPackageModel(() ->
                                reloadDataOnInfoFragment(runnable))));
    }

    /**
     * Each long press is consumed. Only SimpleTextField values are copied; the text is used as
     * both the clip label and the clip content, and a toast shows it.
     */
    private void setCopyToClipBoardListener(View ... views) {
        for (View view : views) {
            view.setOnLongClickListener(v -> {
                if (v instanceof SimpleTextField) {
                    SimpleTextField selectedView = (SimpleTextField) v;
                    String copiedName = selectedView.getValue();
                    ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(copiedName, copiedName);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(v.getContext(), getString(R.string.copied, selectedView.getValue()), Toast.LENGTH_SHORT).show();
                }
                return true;
            });
        }
    }

    /**
     * Each editable field lives in a shared layout that repeats the same child ids, so every
     * lookup is made inside that field's own root view.
     */
    private void initProductField(View view) {
        LinearLayout root = view.findViewById(R.id.content_product_name);
        productNameTextLayout = root.findViewById(R.id.editable_text_content);
        productNameTextLayout.setPlaceholderText(getString(R.string.input_product_name));
        productNameText = root.findViewById(R.id.editable_text);
        productNameTextLayout.setHint(getString(R.string.title_product_name).toUpperCase(Locale.ROOT));
        clearProductName = root.findViewById(R.id.iv_clear_field);
    }

    private void initInternalReferenceField(View view) {
        LinearLayout root = view.findViewById(R.id.content_internal_reference);
        TextInputLayout textLayout = root.findViewById(R.id.editable_text_content);
        textLayout.setHint(getString(R.string.title_internal_reference).toUpperCase(Locale.ROOT));
        textLayout.setPlaceholderText(getString(R.string.input_internal_reference));
        internalReferenceText = root.findViewById(R.id.editable_text);
        clearInternalReference = root.findViewById(R.id.iv_clear_field);
    }

    private void initBarcodeField(View view) {
        LinearLayout root = view.findViewById(R.id.content_barcode);
        TextInputLayout textLayout = root.findViewById(R.id.editable_text_content);
        textLayout.setHint(getString(R.string.label_barcode).toUpperCase(Locale.ROOT));
        textLayout.setPlaceholderText(getString(R.string.input_product_barcode));
        barcodeText = root.findViewById(R.id.editable_text);
        clearBarcode = root.findViewById(R.id.iv_clear_field);
        scanBarcode = root.findViewById(R.id.iv_scan_with_camera);
        // The camera icon is hidden when DeviceUtil reports a built-in scanner, because the
        // hardware scanner then supplies results through onScan.
        scanBarcode.setVisibility(DeviceUtil.isHaveScanner(mActivity) ? View.GONE : View.VISIBLE);
    }

    /**
     * Without the module flag the whole barcode section is hidden and no adapter exists. With it,
     * a tap on the title adds an empty row, and the camera icon adds a scanned row through onScan.
     */
    private void initAdditionalBarcodesField(View view) {
        additionalBarcodesContent = view.findViewById(R.id.additional_barcodes_content);
        LinearLayout addNewBarcode = view.findViewById(R.id.add_new_barcode_line);
        TextView newBarcodeText = addNewBarcode.findViewById(R.id.text_view_title);
        ImageView scanNewBarcode = addNewBarcode.findViewById(R.id.iv_scan_with_camera);
        scanNewBarcode.setVisibility(DeviceUtil.isHaveScanner(mActivity) ? View.GONE : View.VISIBLE);
        LinearLayout additionalBarcodesDrop = additionalBarcodesContent.findViewById(R.id.additional_barcodes_drop_down);
        ImageView barcodesDrop = additionalBarcodesContent.findViewById(R.id.iv_drop_down_barcodes);
        additionalBarcodesDrop.setOnClickListener(v -> changeAdditionalBarcodesContentHeight(barcodesDrop));
        additionalBarcodesRecycler = view.findViewById(R.id.additional_barcodes_list);

        if (isVentorBaseModuleInstalled) {
            // A true callback marks the product as changed and scrolls the list to the top, where
            // a new row appears.
            mAdapter = new AdditionalBarcodesAdapter(additionalBarcodes, scrollToTop -> {
                if (scrollToTop) {
                    isDataChanged = true;
                    isProductModelChanged = true;
                    additionalBarcodesRecycler.scrollToPosition(0);
                }
            });
            additionalBarcodesRecycler.setAdapter(mAdapter);
            newBarcodeText.setOnClickListener(v -> mAdapter.insertNewItem());
            scanNewBarcode.setOnClickListener(v -> {
                scanAdditionalBarcode = true;
                scanWithCamera();
            });
            // Nested scrolling is turned off so the list scrolls together with the rest of the
            // page.
            additionalBarcodesRecycler.setNestedScrollingEnabled(false);
            RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity,
                    DividerItemDecoration.VERTICAL);
            additionalBarcodesRecycler.addItemDecoration(dividerItemDecoration);
        } else {
            additionalBarcodesContent.setVisibility(View.GONE);
        }
    }

    private void initRoutesContent(View view) {
        routesContent = view.findViewById(R.id.routes_content);
        routesField = view.findViewById(R.id.routes);
        routesContent.setOnClickListener(v -> callChooseRoutes());
    }

    private void initExpirationDateField(View view) {
        expirationDateContent = view.findViewById(R.id.expiration_date_content);
        expirationDateText = view.findViewById(R.id.text_expiration_date);
        expirationDateText.getValueView().setHint(getString(R.string.input_lot_expiration_date));
        clearExpirationDate = view.findViewById(R.id.iv_clear_expiration_date);
        // Java precedence makes this (v14 or higher and the product uses expiration dates) or v12
        // and below or v13 only. initFields may override this afterwards for a quant or a lot.
        expirationDateContent.setVisibility(ErpService.getInstance().isV14AndHigher() &&
                productVariant.getBooleanValue("use_expiration_date") ||
                ErpService.getInstance().isV12AndBelow() || ErpService.getInstance().isV13Only() ? View.VISIBLE : View.GONE);
    }

    private void initBestBeforeDateField(View view) {
        bestBeforeDateContent = view.findViewById(R.id.best_before_date_content);
        bestBeforeDateField = view.findViewById(R.id.text_best_before_date);
        bestBeforeDateField.getValueView().setHint(getString(R.string.input_lot_best_before_date));
        clearBestBeforeDate = view.findViewById(R.id.iv_clear_best_before_date);
        clearBestBeforeDate.setOnClickListener(v -> clearField(bestBeforeDateField));
        bestBeforeDateField.setOnClickListener(this::onBestBeforeDateClicked);
        // The icon starts hidden, but the watcher that onViewCreated attaches resets it from the
        // field's loaded text.
        clearBestBeforeDate.setVisibility(View.GONE);
    }

    private void onBestBeforeDateClicked(View view) {
        showSetDateDialog(bestBeforeDateField, bestBeforeDate -> this.bestBeforeDate = bestBeforeDate);
    }

    private void initPackageFields(View view) {
        packageContent = view.findViewById(R.id.content_package);
        TextInputLayout textLayout = packageContent.findViewById(R.id.editable_text_content);
        textLayout.setHint(getString(R.string.label_package).toUpperCase(Locale.ROOT));
        packageText = packageContent.findViewById(R.id.editable_text);
        clearPackage = packageContent.findViewById(R.id.iv_clear_field);
    }

    private void initProductWeight(View view) {
        LinearLayout root = view.findViewById(R.id.weight_content);
        TextInputLayout textLayout = root.findViewById(R.id.editable_text_content);
        // The hint carries the unit when the variant has one, for example "WEIGHT, kg", and the
        // plain upper-cased label otherwise. Input is limited to decimal numbers of at most 30
        // characters.
        textLayout.setHint((!ValueHelper.isEmpty(productVariant.getProductWeightUnits())) ?
                getString(R.string.weight).toUpperCase(Locale.ROOT) + ", " + productVariant.getProductWeightUnits() :
                getString(R.string.weight).toUpperCase(Locale.ROOT));
        textLayout.setPlaceholderText(getString(R.string.input_product_weight));
        weightText = root.findViewById(R.id.editable_text);
        weightText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        weightText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30) });
        clearWeight = root.findViewById(R.id.iv_clear_field);
    }

    private void initProductVolume(View view) {
        LinearLayout root = view.findViewById(R.id.volume_content);
        TextInputLayout textLayout = root.findViewById(R.id.editable_text_content);
        textLayout.setHint((!ValueHelper.isEmpty(productVariant.getProductVolumeUnits())) ?
                getString(R.string.label_product_volume).toUpperCase(Locale.ROOT) + ", " + productVariant.getProductVolumeUnits() :
                getString(R.string.label_product_volume).toUpperCase(Locale.ROOT));
        textLayout.setPlaceholderText(getString(R.string.input_product_volume));
        volumeText = root.findViewById(R.id.editable_text);
        volumeText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        volumeText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30) });
        clearVolume = root.findViewById(R.id.iv_clear_field);
    }

    private void initProductCategory(View view) {
        LinearLayout productCategoryLayout = view.findViewById(R.id.product_category_layout);
        SimpleTextField productCategoryField = view.findViewById(R.id.product_category_content);
        ImageView productCategoryIcon = view.findViewById(R.id.iv_choose_category);
        productCategoryField.setValue(productVariant.getProductCategoryId().getValue());
        // The popup is built from productCategoryList at the moment of the tap, so it shows
        // nothing until the category load has succeeded.
        productCategoryLayout.setOnClickListener(v -> showDropDownMenu(productCategoryField.getValueView(), productCategoryList, productCategoryIcon));
    }

    /**
     * Collapsing fixes the list at 32dp and expanding returns it to wrap content. The arrow's
     * rotation follows the state, and the new params only take effect once they are set back on
     * the view.
     */
    private void changeAdditionalBarcodesContentHeight(ImageView barcodesIcon) {
        ViewGroup.LayoutParams params = additionalBarcodesRecycler.getLayoutParams();
        if (isAdditionalBarcodesExpanded) {
            params.height = (int) getResources().getDimension(R.dimen.dimen_32dp);
            isAdditionalBarcodesExpanded = false;
            barcodesIcon.animate().rotation(0).start();
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            isAdditionalBarcodesExpanded = true;
            barcodesIcon.animate().rotation(180).start();
        }
        additionalBarcodesRecycler.setLayoutParams(params);
    }

    /**
     * Fills a popup with the pair names and writes the chosen name into the field. If it differs
     * from the text when the popup opened, the first pair with that name becomes chosenCategory.
     * The arrow turns while the popup is open and turns back when it closes.
     */
    private void showDropDownMenu(TextView valueView, List<ErpIdPair> list, ImageView productCategoryIcon) {
        String oldValue = valueView.getText().toString();

        PopupMenu popup = new PopupMenu(mActivity, valueView);
        for(ErpIdPair item : list) {
            popup.getMenu().add(item.getValue());
        }

        popup.setOnMenuItemClickListener(menuItem -> {
            valueView.setText(menuItem.getTitle());
            // This compares with the text captured when the popup opened, so picking the same
            // category again sets isDataChanged false.
            isDataChanged = !oldValue.equals(valueView.getText().toString());
            if (isDataChanged) {
                isProductModelChanged = true;
                for (ErpIdPair value : list) {
                    if (ValueHelper.eq(value.getValue(), valueView.getText().toString())) {
                        chosenCategory = value;
                        return false;
                    }
                }
            }
            return false;
        });
        popup.setOnDismissListener(menu -> productCategoryIcon.animate().rotation(0).start());
        popup.show();
        productCategoryIcon.animate().rotation(180).start();
    }

    /**
     * Loads the product's barcode records only when the module flag is true. This is the last step
     * of the load chain, so every path through it hides the shared progress dialog.
     */
    private void loadAdditionalBarcodes(ProgressDialog dialog, List<ErpId> barcodeIds) {
        if (isVentorBaseModuleInstalled) {
            additionalBarcodes = new ArrayList<>();
            initialAdditionalBarcodes = new ArrayList<>();
            erpDataService.loadModelData(ProductBarcodeMulti.getModel(), barcodeIds,
                    ProductBarcodeMulti.fields(ProductBarcodeMulti.getFields()),
                    new JsonResponseHandler<FormDataResponse>() {
                        @Override
                        public void onSuccess(FormDataResponse dataResult) {
                            additionalBarcodes.addAll(dataResult.getResult());
                            // The initial list gets new ErpRecord objects built from the loaded
                            // ones, so later in-place edits to the adapter's records do not
                            // replace these entries.
                            initialAdditionalBarcodes.addAll(Stream.of(dataResult.getResult()).map(ErpRecord::new).toList());
                            mAdapter.setBarcodes(dataResult.getResult());
                            mAdapter.notifyDataSetChanged();
                            DialogUtil.hideDialog(dialog);
                        }

                        @Override
                        public void onFailure(Throwable exception, String message) {
                            super.onFailure(exception, message);
                            DialogUtil.hideDialog(dialog);
                        }

                        @Override
                        public void onFail(ErpBaseResponse response) {
                            super.onFail(response);
                            DialogUtil.hideDialog(dialog);
                        }
                    });
        } else {
            DialogUtil.hideDialog(dialog);
        }


    }
}
