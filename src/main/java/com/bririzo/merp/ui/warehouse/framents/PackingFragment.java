/*
 * Drives a packing screen that first lists or scans for stock pickings, then opens one picking,
 * lets the user count its products into move lines and puts those lines into packages on the ERP
 * server. Scanner input enters through onScan, which either hands the code to an open dialog
 * through passScan or sets search profiles so the base class calls processScanResult, and that
 * routes products, packaging types, locations and pickings to their apply methods. Opening a
 * picking chains loadPackOperations, loadStockMoves, loadProducts and loadQuants, each enriching
 * the same PackOperation list before setAdapter builds the grouped rows kept in packingItems.
 * Putting in pack and validating from the validate dialog first send every line's done quantity
 * through updateStockMoveLine, and most server steps end in reloadPicking, which restarts that
 * load chain. The fields stockPicking, packingItems and lineRecyclerAdapter are shared state that
 * the scan, menu and write paths expect the load chain to have set.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.ElementStrings;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockPickingNewRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.TransferPickingListener;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.ShippingMethods;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.BaseRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.PrintHelper;
import com.bririzo.merp.util.SantKamHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Packing management screen: find pickings, scan products and put lines into packages
 */

public class PackingFragment extends BaseScannerFragment {

    private RecyclerView recyclerView;
    private TextView titleFilter;
    private TextView detailsPicking;
    private View filterView;
    private StockPickingFilter stockPickingFilter;
    private PackingLineRecyclerAdapter lineRecyclerAdapter;
    private Button validateButton;
    private Button manualInput;
    private Button manualProductInput;
    /**
     * Currently opened picking, null while the search list is shown; set by applyStockPicking and
     * cleared by clearData. The write, reload and validate paths read its id directly, so they may
     * only run once a picking has been applied.
     */
    private StockPicking stockPicking;
    /**
     * Packaging type from the last packaging scan; putInPack sends it to the server, and it is
     * reset to null when the carrier check rejects it.
     */
    private ProductPackaging packaging;
    private Button mBtnRedjepacket;
    private Button mBtnReserve;
    private ConstraintLayout relativeLayout;
    /**
     * When non-null, onScan hands each scanned code to this consumer instead of searching records;
     * createPackage sets it while the package name dialog is open and dismiss listeners clear it.
     */
    private Consumer<String> passScan;
    /**
     * Flat rows built by preparePackOperations: package header rows interleaved with line rows. A
     * row's index in this list is the position that the scan search and incrementQty pass to the
     * adapter, so header rows count toward it.
     */
    private List<PackingLineRecyclerAdapter.PackingItem> packingItems;
    protected boolean isSearchThreadBusy = false;
    protected ItemSearchTask mSearchTask;
    private BaseRepositoryImp repository = new BaseRepositoryImp();
    /**
     * Name typed or scanned for the next package; a non-empty value makes the quant step at the
     * end of the load chain call renamePackage, which empties it again on success.
     */
    private String newNameForPackage = "";
    /**
     * Starts empty so the filter dialog and the domain builders can run before loadPickingTypes
     * answers; replaced wholesale by that response.
     */
    private List<StockPickingType> pickingTypes = new ArrayList<>();
    /**
     * Product restriction for the picking list, set by a product pick or a product or packaging
     * scan while no picking is open, and cleared by clearData.
     */
    private ErpId selectedProductId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_packing, container, false);
        // Needed so the fragment receives onCreateOptionsMenu and onPrepareOptionsMenu for the
        // packing menu.
        setHasOptionsMenu(true);

        recyclerView = parentView.findViewById(R.id.packing_list);
        detailsPicking = parentView.findViewById(R.id.details_picking);
        manualInput = parentView.findViewById(R.id.btn_search_picking);
        manualProductInput = parentView.findViewById(R.id.btn_search_product);
        validateButton = parentView.findViewById(R.id.btn_validate_picking);
        filterView = parentView.findViewById(R.id.linearFilter);
        titleFilter = parentView.findViewById(R.id.title_filter);

        manualInput.setOnClickListener(v -> callManualInputSearch());
        manualInput.setVisibility(View.VISIBLE);

        manualProductInput.setOnClickListener(v -> callManualProductSearch());
        manualProductInput.setVisibility(View.VISIBLE);

        validateButton.setOnClickListener(v -> dialogValidate());

        filterView.setOnClickListener(v -> {
            // Builds a filter over all picking types only when none was restored from preferences
            // or created by loadPickingTypes; pickingTypes may still be empty at this point if the
            // types request has not returned.
            if (stockPickingFilter == null) {
                stockPickingFilter = new StockPickingFilter(pickingTypes);
            }

            StockPickingFilterDialogFragment dialog = StockPickingFilterDialogFragment.newInstance(
                    true,
                    !ValueHelper.isEmpty(pickingTypes) ? pickingTypes : new ArrayList<>()
            );
            dialog.setStockPickingFilter(stockPickingFilter);
            // Applying the filter re-runs setPickings so the list is reloaded with the new domain.
            dialog.setUpdateStockPickingListener(this::setPickings);
            // A saved favourite filter is shown with the custom label in the confirm colour,
            // otherwise with the default label in the theme's darkBlue100 colour;
            // onActivityCreated applies the same rule for the initial state.
            dialog.setDismissListener(() -> {
                if (ErpPreference.getFavoriteFilterPackaging(mActivity) != null) {
                    titleFilter.setText(R.string.label_custom_filter);
                    titleFilter.setTextColor(getResources().getColor(R.color.confirm_button));
                } else {
                    titleFilter.setText(R.string.label_filter);
                    TypedValue typedValue = new TypedValue();
                    // resolveAttribute with resolveRefs true follows attribute references, so
                    // typedValue.data holds the final colour value.
                    mActivity.getTheme().resolveAttribute(R.attr.darkBlue100, typedValue, true);
                    titleFilter.setTextColor(typedValue.data);
                }
            });
            dialog.show(mActivity.getSupportFragmentManager(), "dialog");
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setFocusable(false);

        relativeLayout = parentView.findViewById(R.id.relativeLayout);
        ImageView imageView;
        // With the EMDK scanner, scans arrive from the hardware and the button is only shown; on
        // other devices the camera button starts scanWithCamera.
        if (MerpEMDKProvider.isEMDKSupported()) {
            imageView = parentView.findViewById(R.id.zebra_scanner_button);
        } else {
            imageView = parentView.findViewById(R.id.scan_button);
            imageView.setOnClickListener(v -> scanWithCamera());
        }
        imageView.setVisibility(View.VISIBLE);
        mBtnRedjepacket = parentView.findViewById(R.id.btn_redjepacket);
        // Writes all done quantities first; only after that write succeeds is the progress closed
        // and the number-of-packages flow started, whose callback reloads the picking with a fresh
        // progress and runs the label print check.
        mBtnRedjepacket.setOnClickListener(view -> updateStockMoveLine(progressDialog -> {
            DialogUtil.hideDialog(progressDialog);
            new SantKamHelper(getActivity(), stockPicking).setNumberOfPackages(() -> {
                reloadPicking(null);
                PrintHelper printHelper = new PrintHelper(mActivity);
                printHelper.checkPrintLabel(stockPicking);
            });
        }));
        mBtnReserve = parentView.findViewById(R.id.btn_reserve);
        // The helper's callback reloads the picking with a fresh progress dialog so the assigned
        // lines appear.
        mBtnReserve.setOnClickListener(view -> new SantKamHelper(getActivity(), stockPicking).assignPackOperation(() -> reloadPicking(null)));

        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Before a picking is chosen only these three profiles are searched; onScan widens the set
        // on each scan and applyStockPicking narrows it to products.
        setSearchProfile(mStockPickingProfileByName, mStockPickingProfile, mSourceProfile);

        StockPickingFilter favoriteFilterPackaging = ErpPreference.getFavoriteFilterPackaging(mActivity);

        // A favourite filter set here survives the asynchronous types load, because
        // loadPickingTypes only builds its default filter while stockPickingFilter is still null.
        if (favoriteFilterPackaging != null) {
            titleFilter.setText(R.string.label_custom_filter);
            titleFilter.setTextColor(getResources().getColor(R.color.confirm_button));
            stockPickingFilter = favoriteFilterPackaging;
        }

        // Starts in search mode: scan panel and manual search buttons visible, list and validate
        // button hidden.
        setListVisibility(false);
        loadPickingTypes();
    }

    private void callManualInputSearch() {
        // The picker rebuilds its domain for each typed text through getDomainForPickingSearch,
        // and choosing a record opens it directly as the current picking.
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance("stock.picking");
        dialog.setSinglePickerListener(this::applyStockPicking);
        dialog.setSearchRead(true);
        dialog.setDomainFunction(this::getDomainForPickingSearch);

        dialog.show(mActivity.getSupportFragmentManager(), null);
    }

    private void callManualProductSearch() {
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance("product.product");
        // Choosing a product opens nothing; it only restricts the picking list to that product and
        // reloads it.
        dialog.setSinglePickerListener(productDummy -> searchPickingsByProduct(productDummy.getId()));
        dialog.show(mActivity.getSupportFragmentManager(), null);
    }

    private void searchPickingsByProduct(ErpId productId) {
        this.selectedProductId = productId;
        setPickings();
    }

    private void loadPickingTypes() {
        List<ErpId> companiesId = ErpService.getInstance().getSession().getAllowedCompaniesIds();
        // On V13 servers with allowed companies the types are limited to those companies with a
        // single in term; otherwise the domain is empty and all types are requested.
        List<List> domain = ErpService.getInstance().isV13() && !ValueHelper.isEmpty(companiesId)
                ? Collections.singletonList(Arrays.asList(OEDomain.in("company_id", companiesId)))
                : Collections.emptyList();

        ErpService.getInstance().getDataService().loadData("stock.picking.type",
                StockPickingType.fields(StockPickingType.getFields()), null,
                domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        pickingTypes = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockPickingType.converter());

                        // Default filter when none exists yet: every type whose code is not
                        // INCOMING, and only the ASSIGNED state.
                        if (stockPickingFilter == null) {
                            stockPickingFilter = new StockPickingFilter(Stream.of(pickingTypes)
                                    .filter(type -> !StockPickingCode.INCOMING.equals(type.getPickingTypeCode())).toList());
                            stockPickingFilter.addOneState(StockPickingState.ASSIGNED);
                        }
                    }
                });
    }

    private void setPickings() {
        // Shows pickings matching the filter and product restriction; the progress is closed on
        // success inside the consumer, or by the close callback on the failures loadPickings
        // handles.
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
        loadPickings(
                getDomainForPickings(),
                pickings -> {
                    DialogUtil.hideDialog(dialog);
                    recyclerView.setAdapter(
                            new StockPickingNewRecyclerAdapter(ListType.PACKAGE_MANAGEMENT, mActivity, pickings, new TransferPickingListener<StockPicking>() {
                                @Override
                                public void onItemClick(StockPicking selected, boolean isLongClick) {
                                    applyStockPicking(selected);
                                }

                                @Override
                                public void onPerformAction(StockPicking selected, int actionItemId) {
                                }
                            })
                    );
                    filterView.setVisibility(View.VISIBLE);
                    setListVisibility(true);
                    // setListVisibility(true) shows the validate button whenever no done picking
                    // is open, so it is hidden again for the plain picking list.
                    validateButton.setVisibility(View.GONE);
                },
                () -> DialogUtil.hideDialog(dialog)
        );
    }

    private Object[] getDomainForPickings() {
        // Terms in an Odoo domain list are joined by AND, e.g. product 7 plus filter terms A and B
        // gives [product_id = 7, A, B]; with neither set the domain is empty.
        List<Object> domain = new ArrayList<>();
        if (selectedProductId != null) {
            domain.add(OEDomain.eq("product_id", selectedProductId));
        }
        if (stockPickingFilter != null) {
            domain.addAll(stockPickingFilter.getDomain(pickingTypes));
        }

        return domain.toArray();
    }

    /**
     * Converts the records to StockPicking and passes them to the consumer, which is then
     * responsible for closing the progress; the overridden failure callbacks run closeDialog
     * instead.
     */
    private void loadPickings(Object[] domain, Consumer<List<StockPicking>> pickingConsumer, Runnable closeDialog) {
        ErpService.getInstance().getDataService().loadData("stock.picking",
                StockPicking.fields(StockPicking.getFields()), null,
                domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        pickingConsumer.accept(ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockPicking.converter()));
                    }

                    @Override
                    public void onFailure(Throwable e, String responseString) {
                        closeDialog.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        closeDialog.run();
                    }
                });
    }

    private Object[] getDomainForPickingSearch(String constraint) {
        // Filter terms first, then a prefix OR so the typed text matches origin or name
        // case-insensitively, e.g. "OUT" gives [filter terms..., "|", origin ilike OUT, name ilike
        // OUT].
        ArrayList<Object> domain = new ArrayList<>();

        if (stockPickingFilter != null) {
            domain.addAll(stockPickingFilter.getDomain(pickingTypes));
        }

        domain.add("|");
        domain.add(OEDomain.iLike("origin", constraint));
        domain.add(OEDomain.iLike("name", constraint));

        return domain.toArray();
    }

    /**
     * Shows picking name and source document in the toolbar
     *
     * @param stockPicking - stock picking record
     */
    final void setPackData(StockPicking stockPicking) {
        // With a null picking (for example in onResume before any selection) the toolbar is left
        // as is, but the details view is still hidden.
        if (getActivity() instanceof ErpBaseUserActivity && stockPicking != null) {
            ((ErpBaseUserActivity) getActivity()).getToolBar().setSubtitle(stockPicking.getName());
            ((ErpBaseUserActivity) getActivity()).getToolBar().setTitle(stockPicking.getSourceDocument()
                    != null ? stockPicking.getSourceDocument() : "");
        }
        detailsPicking.setVisibility(View.GONE);
    }

    /**
     * When receive scanned product - try to find it in the lines
     * - First search a line which still needs quantity
     * - If over-processing is allowed, search any line with this product
     * - Otherwise show 'product not part of the order'
     */
    private void searchProductInOperation(ErpRecord record) {
        // id follows the row index in packingItems, header rows included, so it matches the
        // adapter position. Example: product P on two lines, 3 of 3 and 1 of 2 done; the first
        // pass skips the full line and raises the second to 2 of 2.
        int id = 0;
        for (PackingLineRecyclerAdapter.PackingItem object : packingItems) {
            if (!object.isHeader()) {
                PackOperation op = object.getPackOperation();
                if (ValueHelper.eq(op.getProduct(), record.getId())) {
                    if (op.getDoneQTY() < op.getProductQTY()) {
                        incrementQty(op, id);
                        return;
                    }
                }
            }
            id++;
        }
        // The second pass takes the first line of the product even when it is already full, so
        // over-counting always lands on the earliest such line.
        if (isMoveMore()) {
            id = 0;
            for (PackingLineRecyclerAdapter.PackingItem object : packingItems) {
                if (!object.isHeader()) {
                    PackOperation op = object.getPackOperation();
                    if (ValueHelper.eq(op.getProduct(), record.getId())) {
                        incrementQty(object.getPackOperation(), id);
                        return;
                    }
                }
                id++;
            }
        }
        showWrongScan(getString(R.string.product_not_part_order));
    }

    /**
     * Put lines in pack and reload the picking
     *
     * @param loadingDialog - show progress circle
     */
    private void putInPack(ProgressDialog loadingDialog) {
        // Sends the picking id and the scanned packaging, which is null when no packaging was
        // scanned; on completion reloadPicking reuses the same progress dialog instead of opening
        // another.
        WarehouseService.shared().putInPack(mActivity, stockPicking.getId(),
                packaging, loadingDialog, () -> {
                    reloadPicking(loadingDialog);
                });
    }

    /**
     * Sets the done quantity of the line to the given value
     *
     * @param op - pack operation
     * @param id - value stored as done quantity
     */
    private void setPackOperationQty(PackOperation op, int id) {
        // Changes only the local record; the server sees the value the next time
        // updateStockMoveLine writes all lines.
        op.put("qty_done", id);
        lineRecyclerAdapter.resetFocusOperation();
    }

    /**
     * When click Submit product quantity in Dialog edit product - update it here
     *
     * @param op - pack operation
     * @param id - list position
     */
    private void setPackOperationQty(PackOperation op, float val, int id) {
        // Called from the edit dialog with the typed value or, from the neutral button, with the
        // demand quantity; like the other overload it changes only the local record.
        op.put("qty_done", val);
        lineRecyclerAdapter.resetFocusOperation();
    }

    /**
     * When receive product - increment it here
     * Do not allow increment if it is more than ordered, unless over-processing is allowed
     * Then display Toast 'Cannot scan more goods than declared'
     *
     * @param op - pack operation
     * @param id - list position
     */
    private void incrementQty(PackOperation op, int id) {
        // Example: demand 5 and done 5 with overflow off shows the toast; with overflow on, done
        // becomes 6.
        if (op.getDoneQTY() < op.getProductQTY() || isMoveMore()) {
            op.put("qty_done", (double) (op.getDoneQTY() + 1.0F));

            //Send product to top position
            lineRecyclerAdapter.setFocusOperation(op, id);
            recyclerView.scrollToPosition(0);
        } else
            showToast(getString(R.string.cannot_ship_more_items));
        // Checked after every scan, even a refused one, so a fully counted picking re-offers
        // validation; the check needs exact equality, so any over-counted line stops this
        // automatic prompt.
        if (checkAllIsProcessed())
            dialogValidate();
    }

    /**
     * Check if all pack operations moved to pack qty
     *
     * @return boolean validation
     */
    private boolean checkAllIsProcessed() {
        // Exact float comparison of done and demand on every line row: done 2.0 against demand 2.0
        // passes, 2.5 against 2.0 fails. With no line rows the result is true.
        boolean status = true;
        for (PackingLineRecyclerAdapter.PackingItem object : packingItems) {
            if (!object.isHeader()) {
                PackOperation op = object.getPackOperation();
                if (op.getDoneQTY() != op.getProductQTY())
                    status = false;
            }
        }
        return status;
    }

    /**
     * True as soon as one line row has more done than its demand.
     */
    private boolean isScannedMoreProducts() {
        for (PackingLineRecyclerAdapter.PackingItem object : packingItems) {
            if (!object.isHeader()) {
                PackOperation op = object.getPackOperation();
                if (op.getDoneQTY() > op.getProductQTY())
                    return true;
            }
        }

        return false;
    }

    /**
     * Validate TRANSFER by button in dialog
     */
    private void dialogValidate() {
        final String message = getString(R.string.dialog_mess_do_you_want_validate_picking);
        // When counts differ: if any line exceeds its demand only the overflow setting decides;
        // otherwise, with only shortfalls, only the validate-less setting decides. Exact matches
        // skip both checks.
        if (!checkAllIsProcessed()) {
            if (isScannedMoreProducts()) {
                if (!isMoveMore()) {
                    showToast(getString(R.string.cannot_ship_more_items));
                    return;
                }
            } else if (!isValidateLess()) {
                showToast(getString(R.string.you_cannot_validate_if_less));
                return;
            }
        }

        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.validate_picking)
                .setMessage(message)
                .setOkAction(R.string.validate, () -> {
                    // Done quantities are written first so the server validates what the screen
                    // shows; skipFinish false makes a successful validation show the validated
                    // toast before reloading.
                    updateStockMoveLine(progress -> checkingValidate(stockPicking, progress, false));
                })
                .show();
    }

    /**
     * Show dialog when click by product in quantity list
     *
     * @param op - pack operation
     * @param id - list position
     */
    private void enterNumberDialog(final PackOperation op, int id) {
        // Quantities can only be edited on ready pickings and only when the manual editing setting
        // allows it.
        if (!StockPicking.isReady(stockPicking))
            return;

        if (!isManualEditing()) {
            showToast(getString(R.string.you_cannot_change_qty_manually));
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        View alertDialogView = LayoutInflater.from(requireContext()).inflate(R.layout.edit_packing_item_dialog, null);
        alert.setView(alertDialogView);

        TextView productView = alertDialogView.findViewById(R.id.tv_title);
        EditText editText = alertDialogView.findViewById(R.id.et_qty);
        EditText editPackage = alertDialogView.findViewById(R.id.et_package);
        View packageLayout = alertDialogView.findViewById(R.id.package_layout);
        // The package field is hidden when the list has no package titles to choose from or the
        // line already has a destination package.
        if (getPackageNames().isEmpty() || op.getDestinationPackage() != null) {
            packageLayout.setVisibility(View.GONE);
        }

        productView.setText(op.getProduct().getValue());
        // The hint shows the demand, while the text is filled later with the current done
        // quantity.
        editText.setHint(ValueHelper.floatToString(op.getProductQTY()));

        alert.setPositiveButton(R.string.ok, (dialog, whichButton) -> {
            if (!ValueHelper.isEmpty(editText.getText())) {
                // Must run before splitOperation, which copies the done quantity from op, so the
                // new line receives the typed value.
                setPackOperationQty(op, ValueHelper.dataToFloat(editText.getText().toString()), id);
                // With a matching package name the line is split in one write: the existing line's
                // reserved quantity becomes its product UoM quantity minus the typed value, and a
                // copy takes the typed done quantity into that package. Example: UoM quantity 10,
                // typed 4, gives reserved 6 on the old line and done 4 on the new one. An
                // unmatched name writes nothing.
                if (!editPackage.getText().toString().isEmpty()) {
                    ErpIdPair reservedId = getPackageIdByName(editPackage.getText().toString());
                    ErpRecord record = new ErpRecord();
                    if (reservedId != null) {
                        List<Object> operations = new ArrayList<>();
                        PackOperation packOperation = new PackOperation(new ErpRecord());
                        packOperation.put(PackOperation.getReservedQtyField(), op.getProductUomQTY() - ValueHelper.dataToFloat(editText.getText().toString()));
                        operations.add(new OE2ManyUpdateOperation(op.getId(), packOperation));
                        operations.add(splitOperation(op, reservedId.getKey()));
                        record.put(StockPicking.getLinesIDField(), operations);
                        // After the write the picking is reloaded and re-applied, which rebuilds
                        // all lines from the server.
                        writePicking(record, (progressDialog) -> loadPicking(stockPicking.getId(), progressDialog, this::applyStockPicking));
                    }
                }
            } else {
                Toast.makeText(mActivity, getString(R.string.please_input_correct_qty), Toast.LENGTH_SHORT).show();
            }
        });

        alert.setNeutralButton(R.string.initial_qty, (dialog, whichButton) ->
                setPackOperationQty(op, op.getProductQTY(), id)
        );

        // Any scan redirection is dropped when this dialog closes.
        alert.setOnDismissListener(dialog -> passScan = null);

        AlertDialog dialog = alert.create();
        // Asks the window to show the soft keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // Fields are filled after show(); the quantity field starts with the current done quantity
        // and takes focus.
        editText.setText(ValueHelper.floatToString(op.getDoneQTY()));
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelectAllOnFocus(true);
        // Tapping the package field opens a chooser of the package titles currently in the list.
        editPackage.setOnClickListener(v -> showChoosePackageDialog(editPackage));
    }

    /**
     * Write done quantities of all lines to the picking
     *
     * @param progressDialog - receives the progress dialog after writing
     */
    private void updateStockMoveLine(Consumer<ProgressDialog> progressDialog) {
        updateStockMoveLine(null, progressDialog);
    }

    /**
     * Write done quantities of all lines to the picking,
     * lines without package and with done quantity get the package of the record
     *
     * @param progressDialog - receives the progress dialog after writing
     */
    private void updateStockMoveLine(ErpRecord record, Consumer<ProgressDialog> progressDialog) {
        // One update command per line row, headers skipped, each carrying qty_done. A line also
        // gets result_package_id only when a record with an id was given, the line has no
        // destination package and done is above 0. Example: line A done 2 without package and line
        // B done 0, with package 9, gives A qty 2 in package 9 and B only qty 0.
        List<Object> commands = new ArrayList<>();

        for (PackingLineRecyclerAdapter.PackingItem item : packingItems) {
            if (item.isHeader())
                continue;
            ErpRecord erpRecord = new ErpRecord();
            PackOperation op = item.getPackOperation();
            erpRecord.put("qty_done", op.getDoneQTY());
            if (record != null && record.getId() != null && op.getDestinationPackage() == null
                    && op.getDoneQTY() > 0) {
                erpRecord.put("result_package_id", record.getId());
            }
            commands.add(new OE2ManyUpdateOperation(op.getId(), erpRecord));
        }

        ErpRecord pickingRecord = new ErpRecord();
        // All commands go as one write of the picking's lines field, so the quantities of every
        // line are sent in a single request.
        pickingRecord.put(StockPicking.getLinesIDField(), commands);
        writePicking(pickingRecord, progressDialog);
    }

    private OE2ManyCreateOperation splitOperation(PackOperation op, ErpId resultPackageId) {
        // Builds a create command for a new line with the same picking, product, unit and
        // locations; owner, source package and lot are copied only when set. qty_done comes from
        // op's current done quantity, so callers set it first.
        PackOperation packOperation = new PackOperation(new ErpRecord());
        packOperation.put("picking_id", op.getPicking().getKey());
        packOperation.put("product_id", op.getProduct().getKey());
        packOperation.put("product_uom_id", op.getProductUOM().getKey());
        if (op.getOwner() != null) {
            packOperation.put("owner_id", op.getOwner().getKey());
        }
        if (op.getSourcePackage() != null) {
            packOperation.put("package_id", op.getSourcePackage().getKey());
        }
        if (op.getLot() != null) {
            packOperation.put("lot_id", op.getLot().getKey());
        }
        packOperation.put("location_dest_id", op.getDestination().getKey());
        packOperation.put("location_id", op.getLocation().getKey());
        packOperation.put("result_package_id", resultPackageId);
        packOperation.put("qty_done", op.getDoneQTY());
        return new OE2ManyCreateOperation(packOperation);
    }

    /**
     * Write stock picking result
     *
     * @param progressDialog - lent progress 'loading'
     */
    private void writePicking(ErpRecord data, Consumer<ProgressDialog> progressDialog) {
        // On success the consumer receives the still open progress dialog and must close it or
        // pass it on; each of the three overridden failure callbacks closes it here after the base
        // handler runs.
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpService.getInstance().getDataService().updateModel(
                data, stockPicking.getId(), "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        progressDialog.accept(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String responseString) {
                        super.onFailure(throwable, responseString);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    /**
     * Validate TRANSFER
     * @param skipFinish - reload instead of finishing validation
     */
    private void performValidateForCheck(StockPicking stockPicking, ProgressDialog dialog, boolean skipFinish) {
        // Forwards unchanged to performValidate, as checkingValidate does.
        performValidate(stockPicking, dialog, skipFinish);
    }

    /**
     * Reload current picking
     */
    private void reloadPickingForCheck(ProgressDialog dialog) {
        // Forwards unchanged to reloadPicking.
        reloadPicking(dialog);
    }

    private void checkingValidate(StockPicking stockPicking, ProgressDialog dialog, boolean skipFinish) {
        performValidate(stockPicking, dialog, skipFinish);
    }

    /**
     * Validate TRANSFER
     */
    private void performValidate(StockPicking stockPicking, ProgressDialog dialog, boolean skipFinish) {
        // The progress is hidden before the service runs its own validation flow, and the same
        // dialog object is then passed to reloadPicking; a null dialog makes reloadPicking open a
        // new one.
        DialogUtil.hideDialog(dialog);
        // First callback: with skipFinish the picking is reloaded quietly, otherwise
        // finishValidate shows a toast and reloads; the second callback also reloads.
        WarehouseService.shared().validateTransferStatus(mActivity, stockPicking, skipFinish ?
                        () -> reloadPicking(dialog) : () -> finishValidate(dialog),
                () -> reloadPicking(dialog));
    }

    /**
     * Show validated message and reload the picking
     */
    private void finishValidate(ProgressDialog dialog) {
        // Reads the name from the field stockPicking, which is the opened picking, not necessarily
        // the one that was validated.
        Toast.makeText(mActivity, getString(R.string.transfer_has_been_validated, stockPicking.getName()), Toast.LENGTH_SHORT).show();
        reloadPicking(dialog);
    }

    /**
     * Reload current picking
     */
    private void reloadPicking(ProgressDialog loadingDialog) {
        // Reuses a passed progress dialog or opens one; the loaded record goes through
        // applyStockPicking, which restarts the whole load chain and replaces the line adapter.
        ProgressDialog dialog = loadingDialog == null
                ? DialogUtil.showProgress(R.string.progress_loading, getActivity())
                : loadingDialog;
        loadPicking(stockPicking.getId(), dialog, this::applyStockPicking);
    }

    /**
     * clear all data and going back for search
     */
    private void clearData() {
        // Returns to search mode: default toolbar title, only picking profiles active, picking and
        // product restriction dropped.
        if (getActivity() instanceof ErpBaseUserActivity) {
            ((ErpBaseUserActivity) getActivity()).getToolBar().setTitle(R.string.title_package_management);
            ((ErpBaseUserActivity) getActivity()).getToolBar().setSubtitle("");
        }

        setSearchProfile(mStockPickingProfileByName, mStockPickingProfile, mSourceProfile);
        stockPicking = null;
        selectedProductId = null;
        detailsPicking.setText("");
        // The list is hidden right after, so this adapter only stays until a new search or picking
        // replaces it.
        recyclerView.setAdapter(lineRecyclerAdapter);
        setListVisibility(false);

        // Rebuilds the menu so print and put-in-pack are hidden now that no picking is open.
        mActivity.invalidateOptionsMenu();
    }

    /**
     * When picking scanned - it changes list visibility to 'detail info'
     *
     * @param isVisible - detail picking info view
     */
    private void setListVisibility(boolean isVisible) {
        // True shows the picking detail list and hides the scan panel and manual search buttons;
        // false reverses that and always hides the validate button.
        if (isVisible) {
            relativeLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A done picking cannot be validated again, so the button is hidden for it.
            validateButton.setVisibility(stockPicking != null && stockPicking.isDone() ? View.GONE : View.VISIBLE);
            manualInput.setVisibility(View.GONE);
            manualProductInput.setVisibility(View.GONE);
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            validateButton.setVisibility(View.GONE);
            manualInput.setVisibility(View.VISIBLE);
            manualProductInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show pack operations grouped by package
     *
     * @param records - pack operations list
     */
    final void setAdapter(List<PackOperation> records) {
        // preparePackOperations also stores its rows in packingItems, so the adapter and the scan
        // logic work from that list; clicking a line opens enterNumberDialog with its row
        // position.
        lineRecyclerAdapter = new PackingLineRecyclerAdapter(mActivity, stockPicking,
                preparePackOperations(records),
                this::enterNumberDialog);
        recyclerView.setAdapter(lineRecyclerAdapter);
        setListVisibility(true);
    }

    private void sort(List<PackOperation> records) {
        // Lines that both have a destination package are ordered by package name; any pair where
        // either side lacks a package compares as 1.
        Collections.sort(records, new Comparator<PackOperation>() {
            @Override
            public int compare(PackOperation ops1, PackOperation ops2) {
                if (ops1.getDestinationPackage() != null && ops2.getDestinationPackage() != null) {
                    String name1 = ops1.getDestinationPackage().getValue();
                    String name2 = ops2.getDestinationPackage().getValue();
                    return name1.compareTo(name2);
                }

                return 1;
            }
        });
    }

    /**
     * Add headers (packages) to list for header
     */
    private List<PackingLineRecyclerAdapter.PackingItem> preparePackOperations(List<PackOperation> records) {
        // Relies on the result_package_id DESC order from loadPackOperations so lines of one
        // package are adjacent. A header is added each time the package changes to a non-null one;
        // the waiting title is added only when an unpacked line is the very first row. Example:
        // [P1, P1, none] gives [P1, line, line, line]; [none, P1] gives [waiting, line, P1, line].
        List<PackingLineRecyclerAdapter.PackingItem> result = new ArrayList<>();

        ErpIdPair packId = null;

        for (PackOperation operation : records) {
            ErpIdPair destinationPackageId = operation.getDestinationPackage();

            if (!ValueHelper.eq(packId, destinationPackageId)) {
                if (destinationPackageId != null) {
                    result.add(new PackingLineRecyclerAdapter.PackingItem(destinationPackageId.getValue(), true));
                }

                packId = destinationPackageId;
            } else if (packId == null && result.size() == 0) {
                result.add(new PackingLineRecyclerAdapter.PackingItem(getString(R.string.waiting_to_put_in_pack), false));
            }

            result.add(new PackingLineRecyclerAdapter.PackingItem(operation));
        }

        packingItems = result;
        return result;
    }

    /**
     * Appends a header for each line with a destination package unless the list already contains
     * an item that equals it.
     */
    private void addTitles(List<PackingLineRecyclerAdapter.PackingItem> linePackingItems, List<PackOperation> records) {
        for (PackOperation op : records) {
            if (op.getDestinationPackage() != null) {
                PackingLineRecyclerAdapter.PackingItem item = new PackingLineRecyclerAdapter.PackingItem(op.getDestinationPackage().getValue(), true);
                if (!linePackingItems.contains(item)) {
                    linePackingItems.add(item);
                }
            }
        }
    }

    /**
     * For each line, the first stock move that ValueHelper.eq matches with the line's move id
     * supplies the initial demand and contact; lines without a matching move keep their values.
     */
    private void matchOperationsWithMoves(List<PackOperation> packOperations, List<StockMove> stockMoves) {
        if (packOperations == null || stockMoves == null) {
            return;
        }

        for (PackOperation operation : packOperations) {
            ErpIdPair move = operation.getMoveId();

            for (StockMove stockMove : stockMoves) {
                if (ValueHelper.eq(stockMove, move)) {
                    operation.setInitialDemandOfMove(stockMove.getProductUomQty());
                    operation.setContact(stockMove.getPartner());
                    break;
                }
            }
        }
    }

    /**
     * For each line, the first product that ValueHelper.eq matches with the line's product
     * supplies the on-hand quantity, which loadQuants later uses to compute availability.
     */
    private void matchOperationsWithProduct(List<ProductVariant> products, List<PackOperation> packOperations) {
        if (packOperations == null || products == null) {
            return;
        }

        for (PackOperation operation : packOperations) {
            for (ProductVariant product : products) {
                if (ValueHelper.eq(product, operation.getProduct())) {
                    operation.setQtyProductOnHand(product.getQTYAvailable());
                    break;
                }
            }
        }
    }

    @Override
    public void handleScannedCode(String code) {
        super.handleScannedCode(code);
    }

    @Override
    public void onScan(String code) {
        // While a dialog owns passScan the scan is consumed here and never searched; a GS1 code
        // carrying an SSCC is reduced to that SSCC, any other code passes unchanged.
        if (passScan != null) {
            if (isGS1Barcode(code)) {
                ElementStrings.ParseResult result = ElementStrings.parse(code);
                if (result.contains(ApplicationIdentifier.SSCC)) {
                    passScan.accept(result.getString(ApplicationIdentifier.SSCC));
                } else {
                    passScan.accept(code);
                }
            } else {
                passScan.accept(code);
            }
            return;
        }
        // Profiles are set again on every scan; V15 and higher servers also search the newer
        // packaging type profile, and packaging settings are read from the warehouse config each
        // time.
        if (ErpService.getInstance().isV15AndHigher()) {
            setSearchProfile(mProductProfile, mPackagingTypeOdoo15Profile, mPackagingTypeProfile,
                    mStockPickingProfile, mStockPickingProfileByName, mSourceProfile);
            mPackagingTypeOdoo15Profile.scannerSettings = Config.Warehouse.configFactory.config(getActivity()).getPackagingType();
            mPackagingTypeProfile.scannerSettings = Config.Warehouse.configFactory.config(getActivity()).getPackagingType();
        } else {
            setSearchProfile(mProductProfile, mPackagingTypeProfile, mStockPickingProfile, mStockPickingProfileByName, mSourceProfile);
            mPackagingTypeProfile.scannerSettings = Config.Warehouse.configFactory.config(getActivity()).getPackagingType();
        }
        // Picking scans use the same filter and product domain as the list, so only pickings the
        // list could show are found; it is rebuilt per scan because the filter may have changed.
        mStockPickingProfile.scannerSettings.setDomain(getDomainForPickings());
        mStockPickingProfileByName.scannerSettings.setDomain(getDomainForPickings());
        super.onScan(code);
    }

    @Override
    protected void processScanResult(String code, int type, ErpRecord record) {
        // The search answers asynchronously and may arrive after the fragment is detached, so
        // nothing is touched then.
        if (!isAdded())
            return;

        if (record == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
            return;
        }
        // profile types: 10 product, 11 source location, 18 and 181 packaging, 20 stock picking
        switch (type) {
            case REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(record);
                break;
            case REQUEST_CODE_SCAN_PACKAGING_TYPE:
            case REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15:
                applyProductPackage(new ProductPackaging(record));
                break;
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                // A location scan first searches lines leaving that location and falls back to
                // lines arriving there.
                callSearchPackOperation(record, true);
                break;
            case REQUEST_CODE_SCAN_STOCK_PICKING:
                applyStockPicking(record);
                break;
        }
    }

    @Override
    protected void processGS1BarcodeResult(String code, GS1BarcodeWrapper result) {
        GS1BarcodeResult productResult = result.getProduct();
        GS1BarcodeResult packagingResult = result.getPackaging();

        // A product match takes precedence over a packaging match in the same GS1 code.
        if (productResult != null) {
            applyProduct(productResult.record);
        } else if (packagingResult != null) {
            applyProductPackage(new ProductPackaging(packagingResult.record));
        } else {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.packing_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem putInPackMenu = menu.findItem(R.id.menu_put_in_pack);
        if (putInPackMenu != null) {
            // Put in pack is hidden without an open picking, for a done picking, or when package
            // tracking is off; clear is always hidden and print only shows with an open picking.
            if ((stockPicking != null && stockPicking.isDone()) ||
                    !ErpPreference.isTrackingPackage(getActivity()) || stockPicking == null) {
                putInPackMenu.setVisible(false);
            }
        }

        MenuItem clearMenu = menu.findItem(R.id.menu_clear);
        if (clearMenu != null) {
            clearMenu.setVisible(false);
        }

        MenuItem printMenu = menu.findItem(R.id.menu_print);
        if (printMenu != null) {
            printMenu.setVisible(stockPicking != null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_clear:
                clearData();
                return true;
            case R.id.menu_print:
                PrintHelper printHelper = new PrintHelper(mActivity);
                printHelper.choosePrintDialog(stockPicking);
                return true;
            case R.id.menu_put_in_pack:
                // Ignored until a picking with loaded lines exists.
                if (stockPicking != null && !ValueHelper.isEmpty(packingItems)) {
                    createPackage();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void applyProductPackage(ProductPackaging packing) {
        // Without an open picking a packaging scan only filters the picking list by its product;
        // with one, the packaging is stored before the asynchronous carrier check because
        // createPackage and putInPack read it from the field.
        if (stockPicking == null) {
            if (!ValueHelper.isEmpty(packing.getProduct()))
                searchPickingsByProduct(packing.getProduct().getKey());
        } else {
            this.packaging = packing;
            isPackageTypeRelatedToCarrier(isValid -> {
                if (isValid) {
                    createPackage();
                } else {
                    this.packaging = null;
                    Toast.makeText(mActivity, getString(R.string.error_package_type_message,
                            stockPicking.getCarrier().getValue()), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void isPackageTypeRelatedToCarrier(Consumer<Boolean> result) {
        // With no carrier every packaging type is accepted. Otherwise the type is accepted when
        // its carrier type equals the carrier's provider, or when it equals the lowercased
        // title_state_none string and the provider equals the fixed or base_on_rule string.
        // Example: provider X with packaging type Y is rejected.
        if (stockPicking.getCarrier() != null) {
            getDeliveryCarrier(carrier ->
                    getCarrierPackageTypes(carrier, types -> {
                        if (!(packaging.getFieldPackageCarrierType().equals(carrier.getProvider()))
                                && !(packaging.getFieldPackageCarrierType().equals(getString(R.string.title_state_none).toLowerCase(Locale.ROOT))
                                && (carrier.getProvider().equals(getString(R.string.fixed)) || carrier.getProvider().equals(getString(R.string.base_on_rule))))) {
                            result.accept(false);
                        } else {
                            result.accept(true);
                        }
                    }));
        } else {
            result.accept(true);
        }
    }

    private void getCarrierPackageTypes(ShippingMethods shippingMethods, Consumer<List<ErpIdPair>> packageTypes) {
        // Name search with empty text over the delivery packaging model, limited to types whose
        // package_carrier_type equals the carrier's provider; only the success callback is
        // handled.
        Object[] domain = new Object[]{OEDomain.eq(
                "package_carrier_type", shippingMethods.getProvider())
        };
        ErpService.getInstance().getDataService().nameSearch("",
                ProductPackaging.getModelForDeliveryPackage(), domain, null,
                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        packageTypes.accept(response.result);
                    }
                }, true);
    }

    private void getDeliveryCarrier(Consumer<ShippingMethods> carrierId) {
        // Loads the picking's carrier record and wraps the first result; only the success callback
        // is handled.
        ErpService.getInstance().getDataService().loadModelData(
                "delivery.carrier",
                Collections.singleton(stockPicking.getCarrier().getKey()), ShippingMethods.fields(ShippingMethods.FIELDS),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        carrierId.accept(new ShippingMethods(response.getResult().get(0)));
                    }
                });
    }

    private void createPackage() {
        // With the default package name setting, quantities are written and the lines are packed
        // at once; otherwise a name dialog opens and scans go to its scan listener through
        // passScan until it is dismissed.
        if (isUseDefaultPackage()) {
            updateStockMoveLine(this::putInPack);
        } else {
            DialogUtil.DialogBuilder builder = DialogUtil.showEditTextDialog(mActivity)
                    .setTitle(R.string.package_name)
                    .setOkAction(this::createNewPackage)
                    .useTextWatcher()
                    .setOnDismissListener(() -> passScan = null);
            passScan = builder.getScanListener();
            builder.show();
        }
    }

    private void showChoosePackageDialog(EditText editPackage) {
        List<String> packages = getPackageNames();
        DialogUtil.showChooseRecordDialog(requireContext(), packages, integer -> {
            // The chosen index refers to the same list shown, so the name copied into the field is
            // the one picked.
            editPackage.setText(packages.get(integer));
        }).setTitle(R.string.put_in_pack_message)
                .show();
    }

    private List<String> getPackageNames() {
        // Reads the adapter's items and counts only rows flagged as package titles, so the waiting
        // title is included only if it carries that flag.
        List<PackingLineRecyclerAdapter.PackingItem> packingItems = lineRecyclerAdapter.getItems();
        List<String> packaging = new ArrayList<>();
        for (PackingLineRecyclerAdapter.PackingItem twoPackage : packingItems) {
            if (twoPackage.isPackageTitle()) {
                packaging.add(twoPackage.getTitle());
            }
        }
        return packaging;
    }

    private ErpIdPair getPackageIdByName(String name) {
        // Returns the destination package of the first line whose package display name equals the
        // text exactly, or null, in which case enterNumberDialog writes no split.
        List<PackingLineRecyclerAdapter.PackingItem> packingItems = lineRecyclerAdapter.getItems();
        for (PackingLineRecyclerAdapter.PackingItem threePackage : packingItems) {
            PackOperation packOperation = threePackage.getPackOperation();
            if (packOperation != null && packOperation.getDestinationPackage() != null && packOperation.getDestinationPackage().getValue().equals(name)) {
                return packOperation.getDestinationPackage();
            }
        }
        return null;
    }

    private void createNewPackage(String name) {
        // An empty name packs without a later rename. Otherwise the name, reduced to its SSCC when
        // it is a GS1 code that carries one, is stored and applied by renamePackage once the
        // reload after packing reaches loadQuants.
        if (name.equals("")) {
            updateStockMoveLine(this::putInPack);
        } else if (isGS1Barcode(name)) {
            ElementStrings.ParseResult result = ElementStrings.parse(name);
            if (result.contains(ApplicationIdentifier.SSCC)) {
                name = result.getString(ApplicationIdentifier.SSCC);
                this.newNameForPackage = name;
            } else {
                this.newNameForPackage = name;
            }
            updateStockMoveLine(this::putInPack);
        } else {
            this.newNameForPackage = name;
            updateStockMoveLine(this::putInPack);
        }
    }

    private void applyProduct(ErpRecord product) {
        // A product scan with no open picking filters the picking list; with a picking it counts
        // the product on a line.
        if (stockPicking == null) {
            searchPickingsByProduct(product.getId());
        } else {
            searchProductInOperation(product);
        }
    }

    /**
     * Apply stock picking data and loading values
     *
     * @param record - stock picking record
     */
    private void applyStockPicking(ErpRecord record) {
        // The picking replaces the current one whatever its state. Ready, done and waiting
        // pickings load with only the product profile active, so further scans count products;
        // failing those, a WAITING state looks up sibling pickings of its procurement group, and
        // any other state only shows a toast.
        filterView.setVisibility(View.GONE);
        stockPicking = new StockPicking(record);
        if (StockPicking.isReady(stockPicking) || stockPicking.isDone() || stockPicking.isWaiting()) {
            setSearchProfile(mProductProfile);
            loadSalesOrder(stockPicking);
        } else if (stockPicking.getState().equals(StockPickingState.WAITING)) {
            loadPickingsByGroupId();
        } else {
            showToast(getString(R.string.search_picking_state,
                    stockPicking.getName(), getString(stockPicking.getState().getResource())));
        }
        // The menu is re-evaluated because print and put-in-pack depend on the picking and its
        // state.
        mActivity.invalidateOptionsMenu();
    }

    private void loadSalesOrder(StockPicking stockPicking) {
        stockPicking.getSaleOrder();

        // Sets the toolbar, then starts the chain pack operations, stock moves, products, quants
        // and adapter.
        setPackData(stockPicking);
        loadPackOperations(stockPicking.getId(), this::loadStockMoves);
    }

    private void loadStockMoves(List<PackOperation> packOperations) {
        // Moves are requested by the ids the picking lists; with no moves or on failure the lines
        // are still shown, only without move demand and contact.
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpService.getInstance().getDataService().loadModelData(
                "stock.move", stockPicking.getMoveLinesIds(),
                StockMove.fields(StockMove.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            List<StockMove> stockMoves = ValueHelper.convertRecords(response.getResult(),
                                    StockMove.converter());
                            matchOperationsWithMoves(packOperations, stockMoves);
                            // The progress dialog is handed on, and loadProducts closes it.
                            loadProducts(stockMoves, packOperations, dialog);
                        } else {
                            setAdapter(packOperations);
                            DialogUtil.hideDialog(dialog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseString,
                                          Throwable throwable) {
                        setAdapter(packOperations);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        setAdapter(packOperations);
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    private void loadProducts(final List<StockMove> stockMoves, final List<PackOperation> packOperations,
                              final ProgressDialog dialog) {
        // One product id per move, so a product on several moves is requested more than once.
        List<ErpId> productsIds = new ArrayList<>();
        for (StockMove stockMove : stockMoves) {
            productsIds.add(stockMove.getProduct().getKey());
        }
        ErpService.getInstance().getDataService().loadModelData("product.product",
                productsIds, ProductVariant.fields(ProductVariant.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            List<ProductVariant> products = ValueHelper.convertRecords(response.getResult(),
                                    ProductVariant.converter());
                            matchOperationsWithProduct(products, packOperations);
                            loadQuants(packOperations, products);
                        }
                        // Runs right after the quant request is sent and before its answer, so
                        // lineRecyclerAdapter exists when the quant callback calls
                        // notifyDataSetChanged on these same lines.
                        setAdapter(packOperations);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseString,
                                          Throwable throwable) {
                        setAdapter(packOperations);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        setAdapter(packOperations);
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    private void loadQuants(List<PackOperation> list, List<ProductVariant> products) {
        // Domain: an OR of product_id terms for every product, then the location type term from
        // the default config.
        List<Object> productEqList = new ArrayList<>();
        for (ProductVariant product : products) {
            productEqList.add(OEDomain.eq("product_id", product.getId()));
        }
        List<Object> condition = new ArrayList<>(Arrays.asList(OEDomain.or(productEqList)));
        condition.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        repository.loadQuants(condition, ErpPageController.unlimitedUnsorted(),
                (response) -> {
                    // Sums only positive reserved quantities per product, then sets available to
                    // on hand minus that sum on each matching line. Example: on hand 10 with
                    // quants reserving 3 and 2 gives 5.
                    for (ProductVariant productDummy : products) {
                        float reserved = 0;
                        for (StockQuantity quant : response) {
                            if (ValueHelper.eq(productDummy, quant.getProduct())) {
                                if (quant.getReservedQuantity() > 0) {
                                    reserved += quant.getReservedQuantity();
                                }
                            }
                        }
                        for (PackOperation operation : list) {
                            if (ValueHelper.eq(operation.getProduct(), productDummy)) {
                                operation.setAvailableQty(operation.getQtyProductOnHand() - reserved);
                            }
                        }
                    }
                    lineRecyclerAdapter.notifyDataSetChanged();
                    // A pending package name is applied once the reload chain has finished;
                    // renamePackage empties it before reloading, so the rename runs once.
                    if (!newNameForPackage.isEmpty()) {
                        renamePackage();
                    }
                },
                () -> {
                }
        );
    }

    /**
     * Load picking pack operations
     *
     * @param stockPickingId - picking id
     */
    final void loadPackOperations(ErpId stockPickingId, Consumer<List<PackOperation>> packOperations) {
        // The consumer only runs when lines exist; an empty result shows a toast and returns to
        // search mode. The progress is closed in onFinish.
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("picking_id", stockPickingId));

        ErpPageController pageController = ErpPageController.unlimitedUnsorted();
        // Descending package order keeps lines of the same package next to each other, which
        // preparePackOperations needs for its headers.
        pageController.setSort("result_package_id DESC");
        ErpService.getInstance().getDataService().loadData(PackOperation.getModel(),
                PackOperation.fields(PackOperation.getFields()),
                null, domain.toArray(), pageController,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                            packOperations.accept(ValueHelper.convertRecords(response.getResult().getRecords(),
                                    PackOperation.converter()));
                        } else {
                            showToast(getString(R.string.toast_no_operations_found));
                            setListVisibility(false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    /**
     * Load current stock picking
     *
     * @param stockPickingId - picking id
     */
    private void loadPicking(ErpId stockPickingId, ProgressDialog progressDialog, Consumer<StockPicking> stockPickingConsumer) {
        // The given dialog is hidden in onSuccess whether or not a record came back.
        ErpService.getInstance().getDataService().loadModelData(
                "stock.picking", Collections.singleton(stockPickingId),
                StockPicking.fields(StockPicking.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            stockPickingConsumer.accept(new StockPicking(response.getResult().get(0)));
                        }
                        DialogUtil.hideDialog(progressDialog);
                    }
                },
                true
        );
    }

    private void renamePackage() {
        // Expects at least one package level on the picking and treats the last id as the newest
        // package; the destination package of the last line linked to that level is renamed. On
        // success the pending name is emptied and the picking reloaded so the header shows the new
        // name.
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ErpIdPair packageId = null;
        if (stockPicking != null) {
            List<ErpId> packageLevelIds = stockPicking.getPackageLevelIds();
            ErpId level = packageLevelIds.get(packageLevelIds.size() - 1);
            for (PackingLineRecyclerAdapter.PackingItem item : packingItems) {
                if (item.isHeader()) {
                    continue;
                }
                PackOperation op = item.getPackOperation();
                if (ValueHelper.eq(op.getPackageLevel(), level)) {
                    packageId = op.getDestinationPackage();
                }
            }
        }
        if (packageId != null) {
            ErpRecord record = new ErpRecord();
            record.put("name", newNameForPackage);
            dataService.updateModel(record, packageId.getKey(), "stock.quant.package", new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse response) {
                    newNameForPackage = "";
                    ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
                    reloadPicking(progressDialog);
                }
            }, true);
        }
    }

    /**
     * Search pack operation/ move line by scanned location
     *
     * @param location - scanned location record
     * @param isSource - search by source location, otherwise by destination location
     */
    public void callSearchPackOperation(ErpRecord location, boolean isSource) {
        // A source search with no hits hides its progress and retries once as a destination
        // search; a destination search with no hits shows a toast. The dialog is passed on to
        // getStockPicking when lines are found.
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        // find all operation (move lines) where location == LOCATION or LOCATION_DEST == Location
        Object[] domainLocation = new Object[]{OEDomain.eq("location_id", location.getId())};
        Object[] domainLocationDest = new Object[]{OEDomain.eq("location_dest_id", location.getId())};
        // on success collect the pickings of the found operations
        ErpService.getInstance().getDataService().loadSearchData(
                PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()),
                null, isSource ? domainLocation : domainLocationDest,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                            List<PackOperation> packOperations
                                    = ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                            getStockPicking(isSource, packOperations, location, dialog);
                        } else {
                            DialogUtil.hideDialog(dialog);
                            if (isSource) {
                                callSearchPackOperation(location, false);
                            } else {
                                showToast(getString(R.string.format_not_found_operation_for_location,
                                        location.getDisplayName()));
                            }
                        }
                    }
                }, true);
    }

    private void getStockPicking(boolean isSource, List<PackOperation> ops, ErpRecord location, ProgressDialog dialog) {
        // Distinct picking ids in first-seen order; lines without a picking are skipped.
        ArrayList<ErpId> stockPickingIds = new ArrayList<>();
        for (PackOperation op : ops) {
            if (op.getPicking() != null && !stockPickingIds.contains(op.getPicking().getKey())) {
                stockPickingIds.add(op.getPicking().getKey());
            }
        }
        loadStockPickingByIds(isSource, stockPickingIds, location, dialog);
    }

    private void loadStockPickingByIds(boolean isSource, ArrayList<ErpId> ids, ErpRecord location, ProgressDialog dialog) {
        // The ids are added to the list's filter and product domain, so pickings the list would
        // not show are not found.
        List<Object> domain = new ArrayList<>(Arrays.asList(getDomainForPickings()));
        domain.add(OEDomain.in("id", ids));

        ErpService.getInstance().getDataService().loadData(
                "stock.picking", StockPicking.fields(StockPicking.getFields()), null,
                domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                            List<StockPicking> pickings
                                    = ValueHelper.convertRecords(response.getResult().getRecords(), StockPicking.converter());
                            // A destination search checks the first ready picking among the
                            // results; a source search opens a single hit directly or lets the
                            // user choose among several, and cancelling returns to search mode.
                            if (!isSource) {
                                processAnotherPacking(pickings);
                            } else {
                                List<String> pickingNames = new ArrayList<>();
                                List<ErpRecord> subPickings = new ArrayList<>();
                                for (StockPicking picking : pickings) {
                                    pickingNames.add(picking.getName());
                                    subPickings.add(picking);
                                }
                                if (subPickings.size() == 1) {
                                    applyStockPicking(subPickings.get(0));
                                } else if (subPickings.size() > 1) {
                                    DialogUtil.showChooseOneDialog(getContext(),
                                            getString(R.string.found_few_transfer_records),
                                            pickingNames,
                                            (selected) -> applyStockPicking(subPickings.get(selected)),
                                            // on cancel clear all data to return to search screen
                                            () -> clearData());
                                } else {
                                    // need to search by group_id = procurement_group_id
                                    for (StockPicking picking : pickings) {
                                        if (picking.getState().equals(StockPickingState.WAITING)) {
                                            loadPickingsByGroupId();
                                            return;
                                        }
                                    }
                                    callSearchPackOperation(location, false);
                                }
                            }

                        } else {
                            showWrongScan(getString(R.string.search_result_empty));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the progress passed from callSearchPackOperation for every
                        // outcome.
                        DialogUtil.hideDialog(dialog);
                        super.onFinish();
                    }
                });
    }

    private void processAnotherPacking(List<StockPicking> pickings) {
        for (StockPicking picking : pickings) {
            // Only the first ready picking has its lines checked.
            if (StockPicking.isReady(picking)) {
                loadPackOperations(picking.getId(), packOperations -> checkOperation(packOperations, picking));
                break;
            }
        }
    }

    /**
     * Find other stock pickings of same procurement group
     */
    private void loadPickingsByGroupId() {
        List<Object> domain = new ArrayList<>();
        // Uses the current picking's procurement group; only the first ready picking found is
        // checked, and with none ready nothing happens.
        domain.add(OEDomain.eq("group_id", stockPicking.getProcurements().getKey()));

        ErpService.getInstance().getDataService().loadSearchData(
                "stock.picking", StockPicking.fields(StockPicking.getFields()), null, domain.toArray(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockPicking> result
                                = ValueHelper.convertRecords(response.getResult().getRecords(), StockPicking.converter());
                        for (final StockPicking picking : result) {
                            if (StockPicking.isReady(picking)) {
                                loadPackOperations(picking.getId(), packOperations -> checkOperation(packOperations, picking));
                                break;
                            }
                        }

                    }
                }, true);
    }

    /**
     * Check all pack operation status processed
     *
     * @param ops - pack operations
     */
    private void checkOperation(List<PackOperation> ops, final StockPicking stockPicking) {
        // When every line is processed the user may validate that picking with skipFinish true, so
        // success reloads the opened picking without the validated toast; a null dialog makes
        // reloadPicking open its own progress. Otherwise the user is only told the picking is
        // incomplete.
        boolean allProcessed = true;
        for (PackOperation op : ops) {
            if (!op.isProcessed()) {
                allProcessed = false;
            }
        }
        if (allProcessed) {
            DialogUtil.confirmDialog(mActivity)
                    .setMessage(getString(R.string.picking_not_validated, stockPicking.getName()))
                    .setOkAction(R.string.validate_transfer, () -> {
                        checkingValidate(stockPicking, null, true);
                    })
                    .show();
        } else {
            DialogUtil.confirmDialog(mActivity)
                    .setMessage(getString(R.string.picking_not_complete, stockPicking.getName()))
                    .show();
        }
    }

    @Override
    public boolean shouldRewriteTitle() {
        // The toolbar title and subtitle are managed by setPackData and clearData.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the picking name and source document in the toolbar after returning to the
        // screen.
        setPackData(stockPicking);
    }

    private void showToast(String message) {
        // Every message from this screen uses the wrong-scan toast style.
        DialogUtil.showWrongToast(mActivity, message);
    }

    private boolean isMoveMore() {
        // Packing-zone package management settings are read on each call; this one allows counting
        // beyond the demand.
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING)
                .getPackageManagementSettings(getActivity()).isEnableOverFlow();
    }

    /**
     * Allows validation when some lines were counted short.
     */
    private boolean isValidateLess() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING)
                .getPackageManagementSettings(getActivity()).isAllowValidateLess();
    }

    /**
     * Allows editing quantities through enterNumberDialog.
     */
    private boolean isManualEditing() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING)
                .getPackageManagementSettings(getActivity()).isAllowManualEditing();
    }

    /**
     * Packs without asking for a package name.
     */
    private boolean isUseDefaultPackage() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING)
                .getPackageManagementSettings(getActivity()).getUseDefaultPackageName();
    }

    @Override
    protected boolean handleValidateAction() {
        // Hardware or base class validate action, handled like the menu path.
        dialogValidate();
        return true;
    }

    @Override
    protected boolean handleCancelAction() {
        // Cancel action returns to search mode.
        clearData();
        return true;
    }

    @Override
    protected boolean handlePutInPackAction() {
        // Same guard as the put-in-pack menu item.
        if (stockPicking != null && !ValueHelper.isEmpty(packingItems)) {
            createPackage();
        }
        return true;
    }
}
