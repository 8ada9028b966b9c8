/*
 * Runs one warehouse transfer on a handheld with an RFID reader. First the user picks a transfer
 * by scanning a transfer, product or location code, or by choosing one in a picker.
 * applyStockPicking checks that the transfer has operations, then swaps in a new instance that
 * carries it. That instance loads the operations, their stock moves, the products and the reserved
 * quants. It shows the operations as a list grouped under package headers. Batches of RFID tags
 * raise the done quantities in that list, and validation writes every done quantity back to the
 * server before the transfer is validated.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.ProcessingRFIDActivity;
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.BaseRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

/**
 * Works in one of two modes: with stockPicking null it only searches for a transfer, and once
 * stockPicking is set it enables RFID and product scanning against the loaded operation rows.
 */
public class ProcessingRFIDFragment extends BaseScannerFragment {
    private static final String ARG_PICKING = "arg_picking";
    protected ItemSearchTask mSearchTask;
    protected boolean isSearchThreadBusy = false;
    private PackingLineRecyclerAdapter lineRecyclerAdapter;
    private RecyclerView recyclerView;
    private Button validateButton;
    private Button manualInput;
    private TextView detailsPicking;
    private ConstraintLayout relativeLayout;
    private StockPicking stockPicking;
    private Toolbar toolbar;
    private ArrayList<ProductVariant> productVariants;
    /**
     * Flat list of package headers and operation rows in display order. preparePackOperations
     * builds it, and the row indexes passed to the adapter are positions in this list, headers
     * included.
     */
    private List<PackingLineRecyclerAdapter.PackingItem> packingItems;
    /**
     * While set, every scanned code goes to this consumer instead of the normal search.
     * createPackage sets it to the package-name dialog, and dismissing that dialog clears it.
     */
    private Consumer<String> passScan;
    private final BaseRepositoryImp repository = new BaseRepositoryImp();
    /**
     * Collects tags from every RFID batch since the last clearData. The whole collection is
     * applied again after each batch.
     */
    private ArrayList<String> tagDataList;
    /**
     * Debounces tag batches: messages use what = 1, so each new batch cancels the pending apply
     * and schedules a new one 200 ms later.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(getContext() != null){
                // Passes a copy, so that batches arriving while the tags are applied do not change
                // the list being walked.
                applyTagsToProduct(new ArrayList<>(tagDataList));
            } else {
                //add postponed request if Fragment has still null Context
               mHandler.removeMessages(1);
               // Retries every 200 ms until the fragment has a context again, instead of dropping
               // the collected tags.
               mHandler.sendEmptyMessageDelayed(1, 200);
            }
        }
    };
    public ProcessingRFIDFragment() {}

    /**
     * The transfer is stored as a serializable argument, so it is still available when the
     * fragment is recreated from its arguments.
     */
    public static ProcessingRFIDFragment newInstance(StockPicking stockPicking) {
        ProcessingRFIDFragment fragment = new ProcessingRFIDFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PICKING, stockPicking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read before super.onCreate, so stockPicking is already set when onActivityCreated
            // decides whether to load the transfer.
            stockPicking = (StockPicking) getArguments().getSerializable(ARG_PICKING);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_packing, container, false);
        setHasOptionsMenu(true);

        recyclerView = view.findViewById(R.id.packing_list);
        detailsPicking = view.findViewById(R.id.details_picking);
        manualInput = view.findViewById(R.id.btn_search_picking);
        validateButton = view.findViewById(R.id.btn_validate_picking);

        // The filter row of the shared packing layout is not used here.
        view.findViewById(R.id.linearFilter).setVisibility(View.GONE);

        manualInput.setOnClickListener(view1 -> callManualInputSearch());
        manualInput.setVisibility(View.VISIBLE);

        validateButton.setOnClickListener(view1 -> dialogValidate());
        LinearLayoutManager  mLayoutManager  = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setFocusable(false);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        ImageView action_button = null;
        // Devices with the Zebra EMDK use the hardware scanner button, which gets no click
        // listener here; other devices get the camera scan button.
        if(MerpEMDKProvider.isEMDKSupported()){
            action_button = view.findViewById(R.id.zebra_scanner_button);
        } else {
            action_button = view.findViewById(R.id.scan_button);
            action_button.setOnClickListener(view1 -> scanWithCamera());
        }
        TextView label_button = view.findViewById(R.id.scan_label);
        label_button.setText(R.string.pls_scam_src_doc_or_int_ref);
        action_button.setVisibility(View.VISIBLE);

        if (getActivity() instanceof ErpBaseUserActivity) {
            final ErpBaseUserActivity activity = (ErpBaseUserActivity) getActivity();

            toolbar = activity.getToolBar();
            if (toolbar != null) {
                toolbar.setTitle(R.string.title_rfid);
            }
        }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with the transfer search profiles (by name, by reference and by source location);
        // onScan switches to the product profile once a transfer is loaded.
        setSearchProfile(mStockPickingProfileByName, mStockPickingProfile, mSourceProfile);
        setListVisibility(false);
        // stockPicking is only present when the fragment was made by newInstance, which
        // applyStockPicking does after finding operations.
        if(stockPicking != null) {
            setStockPicking(stockPicking);
        }
    }


    private void callManualInputSearch() {
        // Opens a picker limited to ready transfers; the chosen record goes through the same
        // applyStockPicking path as a scanned transfer.
        ModelPickerDialogFragment fragment =  ModelPickerDialogFragment.newInstance("stock.picking", getDomainForPickingSearch(), false, true);
        fragment.setSinglePickerListener(this::applyStockPicking);
        fragment.show(mActivity.getSupportFragmentManager(), null);
    }

    private Object[] getDomainForPickingSearch() {
        // Copies the READY domain terms into a new array each call, because the same array is also
        // handed to the scanner settings in onScan.
        return new ArrayList<>(Arrays.asList(StockPickingDomain.READY.getDomain())).toArray();
    }

    /**
     * Treats a tag as a package name. It adds one unit to the first operation row whose
     * destination package has that display value and whose done quantity is still below demand.
     * index counts headers too, so it stays equal to the row's position in packingItems: in
     * [header P1, row A, row B], row B is at 2.
     */
    private void searchPackageInOperation(String packName) {
        int index = 0;
        for (PackingLineRecyclerAdapter.PackingItem item : packingItems) {
            if (item.isHeader()) {
                index += 1;
                continue;
            }
            PackOperation operation = item.getPackOperation();
            if (operation != null
                    && operation.getDestinationPackage()!= null
                    && ValueHelper
                    .eq(operation.getDestinationPackage().getValue(), packName)
                    && (operation.getDoneQTY() < operation.getProductQTY())) {
                // Only one unit per call, so a package tag read twice fills two units.
                incrementQty(operation, index);
                break;
            }
            index++;
        }
    }

    /**
     * Adds one unit to the first row of the product that is not yet complete. Rows already at
     * their demand are skipped, so when every row of the product is full the scan changes nothing.
     */
    private void searchProductInOperation(ErpRecord erpRecord) {
        int index = 0;

        for (PackingLineRecyclerAdapter.PackingItem item : packingItems) {
            if (item.isHeader()) {
                index += 1;
                continue;
            }
            PackOperation operation = item.getPackOperation();
            if (ValueHelper.eq(operation.getProduct(), erpRecord.getId())
                    && operation.getDoneQTY() < operation.getProductQTY()) {

                incrementQty(operation, index);
                break;
            }
            index += 1;
        }
    }

    /**
     * Runs after updateStockMoveLine has saved done quantities: asks the server to put the
     * transfer in a pack, then reloads the transfer with the same progress dialog.
     */
    private void putInPack(ProgressDialog dialog) {
        WarehouseService.shared().putInPack(mActivity, stockPicking.getId(), () -> reloadPicking(dialog));
    }

    /**
     * Raises qty_done by one in the operation's record, stored as a double. It then marks the row
     * at index as focused and scrolls to the top. The else branch only shows a toast when the row
     * is complete and overflow is off in the packing settings.
     */
    private void incrementQty(PackOperation operation, int index) {
        if (operation.getDoneQTY() < operation.getProductQTY() || isMoveMore()) {
            Float qty = operation.getDoneQTY() + 1f;
            operation.put("qty_done", (double) qty);
            lineRecyclerAdapter.setFocusOperation(operation, index);
            recyclerView.scrollToPosition(0);
        } else {
            showToast(getString(R.string.cannot_ship_more_items));
        }
    }

    /**
     * True only when every operation row's done quantity exactly equals its demand; an empty list
     * counts as processed.
     */
    private boolean checkAllIsProcessed(){
        for(PackingLineRecyclerAdapter.PackingItem item : packingItems)
        {
            if(!item.isHeader() && item.getPackOperation().getDoneQTY()!= item.getPackOperation().getProductQTY()){
                return false;
            }
        }
        return true;
    }

    /**
     * Counts rows whose done quantity reached or passed demand; it feeds the "processed" number in
     * the subtitle.
     */
    private int checkItemProcessedCount(){
        int cnt = 0;
        if(!ValueHelper.isEmpty(packingItems)){
            for(PackingLineRecyclerAdapter.PackingItem item : packingItems)
            {
                if(!item.isHeader() && item.getPackOperation().getDoneQTY()>=  item.getPackOperation()
                        .getProductQTY()){
                    cnt++;
                }
            }
        }
        return cnt;
    }

    /**
     * Counts operation rows, skipping headers; it is the total in the subtitle.
     */
    private int checkAllItemCount(){
        int cnt = 0;
        if(!ValueHelper.isEmpty(packingItems)){
            for(PackingLineRecyclerAdapter.PackingItem item : packingItems)
            {
                if(!item.isHeader()){
                    cnt++;
                }
            }
        }
        return cnt;
    }

    /**
     * True when at least one row has more done than demanded.
     */
    private boolean isScannedMoreProducts(){
        for(PackingLineRecyclerAdapter.PackingItem item : packingItems)
        {
            if (!item.isHeader() && item.getPackOperation().getDoneQTY()> item.getPackOperation().getProductQTY()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether validation may be offered. If every row matches exactly, it goes straight to
     * the confirm dialog. If any row is over demand, the overflow setting must be on. Otherwise
     * some row is short, and the validate-less setting must be on. When rows are both over and
     * short, only the overflow setting is checked.
     */
    private void dialogValidate() {

        String mess = getString(R.string.dialog_mess_do_you_want_validate_picking);
        if(!checkAllIsProcessed()){
            if(isScannedMoreProducts()){
                if(!isMoveMore()) {
                    showToast(getString(R.string.cannot_ship_more_items));
                    return;
                }
            }else{
                if(!isValidateLess()) {
                    showToast(getString(R.string.you_cannot_validate_if_less));
                    return;
                }
            }
        }

        DialogUtil.confirmDialog(mActivity)
                .setMessage(mess)
                .setOkAction(R.string.validate, () -> {
                    // Done quantities are written to the server first, so that the validation
                    // works on what was scanned on this device.
                    updateStockMoveLine(dialog -> checkingValidate(stockPicking, dialog, false));
                }).show();
    }
    private void updateStockMoveLine(Consumer<ProgressDialog> action){
        updateStockMoveLine(null, action);
    }

    /**
     * Sends every operation row's qty_done in one write on the transfer's lines field, one update
     * operation per row. When resultPackage is given, only rows with no destination package and a
     * positive done quantity also get result_package_id. On success, action receives the progress
     * dialog still open; on any failure the dialog is hidden and action is never called.
     */
    private void updateStockMoveLine(ErpRecord resultPackage, Consumer<ProgressDialog> action){
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());

        ErpDataService service = ErpService.getInstance().getDataService();
        List<OE2ManyUpdateOperation> ops = new ArrayList<>();
        for(PackingLineRecyclerAdapter.PackingItem item : packingItems) {
            if (item.isHeader()) continue;
            ErpRecord record = new ErpRecord();
            PackOperation operation  = item.getPackOperation();
            record.put("qty_done", operation.getDoneQTY());
            // Example: with a new package, a row with done 2 and no package is moved into it,
            // while a row already in a package or with done 0 keeps its package field unchanged.
            if(resultPackage != null && resultPackage.getId() != null
                    && operation.getDestinationPackage() == null
                    && operation.getDoneQTY()>0){
                record.put("result_package_id", resultPackage.getId());
            }
            ops.add(new OE2ManyUpdateOperation(operation.getId(), record));
        }
        ErpRecord update = new ErpRecord();
        update.put(StockPicking.getLinesIDField(), ops);
        service.updateModel(update, stockPicking.getId(), "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
               action.accept(dialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFailure(Throwable exception, String message) {
                super.onFailure(exception, message);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFail(ErpBaseResponse data) {
                super.onFail(data);
                DialogUtil.hideDialog(dialog);
            }

        }, true);


    }


    private void checkingValidate(StockPicking stockPicking ,ProgressDialog dialog ,boolean isPutInPackEnabled) {
        performValidate(stockPicking, dialog, isPutInPackEnabled);
    }

    /**
     * Hides the progress dialog before the validation flow, which runs its own UI. The dialog
     * passed on to reloadPicking is that same non-null dialog, so reloadPicking does not open a
     * second one.
     */
    private void performValidate(StockPicking stockPicking, ProgressDialog dialog, boolean isPutInPackageEnabled) {
        DialogUtil.hideDialog(dialog);
        if (isPutInPackageEnabled) {
            // With put-in-pack the transfer is reloaded on success, so the user can keep working
            // on it.
            WarehouseService.shared().validateTransferStatus(mActivity, stockPicking, () -> reloadPicking(dialog),() -> reloadPicking(dialog));
        } else {
            // Without put-in-pack, success ends the transfer through finishValidate, while the
            // second callback reloads the transfer.
            WarehouseService.shared().validateTransferStatus(mActivity, stockPicking, () -> finishValidate(dialog),() -> reloadPicking(dialog));
        }
    }

    private void finishValidate(ProgressDialog dialog) {
        Toast.makeText(mActivity, getString(R.string.transfer_has_been_validated, this.stockPicking.getName()), Toast.LENGTH_SHORT).show();
        // Passing true makes clearData close this activity and start a fresh
        // ProcessingRFIDActivity for the next transfer.
        clearData(true);
    }


    /**
     * Opens a progress dialog only when the caller has none. The reloaded transfer goes through
     * applyStockPicking, which rebuilds the screen in a new fragment instance.
     */
    private void reloadPicking(ProgressDialog dialog) {
        dialog = dialog == null?DialogUtil.showProgress(R.string.progress_loading, getActivity()):dialog;
        loadPicking(stockPicking.getId(), dialog, this::applyStockPicking);
    }

    private void clearData() {
        clearData(false);
    }

    /**
     * Resets the title, search profiles, transfer, rows and collected tags, then always finishes
     * the activity. toCurrent only decides whether a new ProcessingRFIDActivity is started after
     * that.
     */
    private void clearData(boolean toCurrent) {
        if(toolbar!= null){
            toolbar.setTitle(R.string.title_rfid);
            toolbar.setSubtitle("");
        }
        setSearchProfile(mStockPickingProfileByName, mStockPickingProfile, mSourceProfile);
        stockPicking = null;
        packingItems = new ArrayList<>();
        detailsPicking.setText("");
        tagDataList = new ArrayList<>();
        recyclerView.setAdapter(lineRecyclerAdapter);
        setListVisibility(false);
        mActivity.invalidateOptionsMenu();
        mActivity.finish();
        if(toCurrent) {
            startActivity(new Intent(mActivity, ProcessingRFIDActivity.class));
        }
    }

    private void setSubTitle(String subTitle){
        if(toolbar!= null){
            toolbar.setSubtitle(subTitle);
        }
    }

    private void setTitle(String title){
        if(toolbar!= null){
            toolbar.setTitle(title);
        }
    }

    /**
     * true shows the operation list and hides the empty-state layout and the manual search button.
     * The validate button stays hidden for a transfer that is already done.
     */
    private void setListVisibility(boolean isVisibility){
        if(isVisibility){
            relativeLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            this.validateButton.setVisibility(stockPicking != null && stockPicking.isDone() ? View.GONE : View.VISIBLE);
            manualInput.setVisibility(View.GONE);
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            this.validateButton.setVisibility(View.GONE);
            manualInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the camera scan result; the code is fed into onScan like a hardware scan.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SCAN: {
                if (data != null) {
                    onScan(data.getStringExtra("com.bririzo.merp.ui.scan.RESULT_EXTRA_BARCODE"));
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Builds a new adapter over the grouped rows each time operations are loaded, then refreshes
     * the processed/total subtitle. The number-picker callback does nothing.
     */
    private void setAdapter(List<PackOperation> operations){
        lineRecyclerAdapter = new PackingLineRecyclerAdapter(
                mActivity,
                stockPicking,
                preparePackOperations(operations),
                this::numberPickerDialog,
                true);
        recyclerView.setAdapter(lineRecyclerAdapter);
        setListVisibility(true);
        getItemSize();
    }

    /**
     * Orders operations by destination package name when both have a package; any pair missing a
     * package compares as 1.
     */
    private void sort(List<PackOperation> operations){
         Collections.sort(operations, new Comparator<PackOperation>() {
             @Override
             public int compare(PackOperation o1, PackOperation o2) {
                 if (o1.getDestinationPackage() != null && o2.getDestinationPackage() != null) {
                     return o1.getDestinationPackage().getValue().compareTo(o2.getDestinationPackage().getValue());
                 }
                 return 1;
             }
         });
    }


    /**
     * Puts a header before each run of rows with the same non-null destination package. The input
     * arrives sorted by result_package_id, so each package's rows are adjacent. Example: A(P1),
     * B(P1), C(none), D(P2) becomes [P1, A, B, C, P2, D]; rows without a package get no header.
     */
    private List<PackingLineRecyclerAdapter.PackingItem> preparePackOperations(List<PackOperation> operations) {
        List<PackingLineRecyclerAdapter.PackingItem> result = new ArrayList<>();

        ErpIdPair lastPack = null;
        for (PackOperation operation : operations) {
            ErpIdPair operationPack = operation.getDestinationPackage();

            if (!ValueHelper.eq(lastPack, operationPack)) {
                if (operationPack != null) {
                    PackingLineRecyclerAdapter.PackingItem item = new PackingLineRecyclerAdapter.PackingItem(operationPack.getValue(), true);
                    result.add(item);
                }
                lastPack = operationPack;
            }

            // Saves the done quantity as loaded, which applyTagsToProduct restores before it
            // applies tags.
            operation.setInitialDoneQty(operation.getDoneQTY());
            PackingLineRecyclerAdapter.PackingItem item = new PackingLineRecyclerAdapter.PackingItem(operation);
            result.add(item);
        }
        // Side effect: this becomes the list that scans, counts and validation all read.
        packingItems = result;
        return result;
    }

    private void numberPickerDialog(PackOperation packOperation, int i) {
    }

    /**
     * Gives each operation the product_uom_qty of the stock move it belongs to, found by its move
     * id; operations with no match keep their current value.
     */
    private void matchOperationsWithMoves(List<PackOperation> operations, List<StockMove> moves){
        if (operations == null || moves == null) {
            return;
        }
        for (PackOperation operation : operations) {
            ErpIdPair key = operation.getMoveId();

            for (StockMove move : moves) {
                if (ValueHelper.eq(move, key)) {
                    operation.setInitialDemandOfMove(move.getProductUomQty());
                    break;
                }
            }
        }
    }

    /**
     * Gives each operation the available quantity of its product variant as its on-hand quantity,
     * which loadQuants later reduces by reserved stock.
     */
    private void matchOperationsWithProduct(List<ProductVariant> products, List<PackOperation> operations) {
        if (operations == null || products == null) {
            return;
        }

        for (PackOperation operation : operations) {

            for (ProductVariant variant : products) {
                if (ValueHelper.eq(variant, operation.getProduct())) {
                    operation.setQtyProductOnHand(variant.getQTYAvailable());
                    break;
                }
            }
        }
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    /**
     * Scanned codes go to passScan while the package-name dialog is open. Otherwise the profile
     * depends on whether a transfer is loaded: with none, codes are searched as transfers or
     * locations; with one, as products. The transfer domains are set again to READY on every scan
     * before the base class starts the lookup.
     */
    @Override
    public void onScan(String code) {
        if (code == null) return;
        if(passScan != null){
            passScan.accept(code);
        } else {
            if (stockPicking == null) {
                setSearchProfile(mStockPickingProfileByName, mStockPickingProfile, mSourceProfile);
            } else {
                setSearchProfile(mProductProfile);
            }
            mStockPickingProfile.scannerSettings.setDomain(getDomainForPickingSearch());
            mStockPickingProfileByName.scannerSettings.setDomain(getDomainForPickingSearch());
            super.onScan(code);
        }
    }

    @Override
    public void handleScannedCode(String code) {
       super.handleScannedCode(code);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.packing_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Put-in-pack, clear and print are hidden each time the menu is prepared.
        menu.findItem(R.id.menu_put_in_pack).setVisible(false);
        menu.findItem(R.id.menu_clear).setVisible(false);

        final MenuItem itemPrint = menu.findItem(R.id.menu_print);
        if (itemPrint != null) {
            itemPrint.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_put_in_pack) {
            // Put-in-pack needs a loaded transfer with at least one row.
            if(stockPicking != null && !ValueHelper.isEmpty(packingItems)){
                createPackage();
            }
            return true;
        } else if (itemId == R.id.menu_clear) {
            clearData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If the packing settings use a default package, done quantities are saved and the server
     * put-in-pack runs. Otherwise a name dialog opens. While it is open, scans fill its text field
     * through passScan.
     */
    private void createPackage() {
        if (isUseDefaultPackage()) {
            updateStockMoveLine(this::putInPack);
        } else {
            DialogUtil.DialogBuilder dialogBuilder = DialogUtil.showEditTextDialog(mActivity)
                    .setTitle(R.string.package_name)
                    .setOkAction(this::createNewPackage)
                    .useTextWatcher()
                    .setOnDismissListener(() -> this.passScan = null);
            this.passScan = dialogBuilder.getScanListener();
            dialogBuilder.show();
        }
    }

    private void createNewPackage(String name) {
        // An empty name falls back to the default put-in-pack path.
        if (name.equals("")) {
            updateStockMoveLine(this::putInPack);
        } else {
            WarehouseService.shared().createPackage(name, new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                   // The new package id from the response is paired with the typed name. It is
                   // assigned to unpacked rows with done quantities, and the transfer is then
                   // reloaded.
                   updateStockMoveLine(new ErpRecord(new ErpIdPair(response.getResult(), name)),
                           dialog -> reloadPicking(dialog));
                }
            });
        }
    }

    /**
     * Adds the batch to tagDataList and restarts the 200 ms timer. Example: batches at 0, 100 and
     * 250 ms cancel each other's messages, so only one apply runs, at about 450 ms, over all three
     * batches.
     */
    @Override
    public void onRfidResult(List<String> tagList) {
        Log.d("onRfidResult", "Tag count: " + tagList.size());
        if (tagDataList == null) {
            tagDataList = new ArrayList<>();
        }
        tagDataList.addAll(tagList);
        Log.d("onRfidResult", "Tag list count: " + tagDataList.size());
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Rebuilds the done quantities from scratch each time it runs: first every row goes back to
     * its loaded value, then the whole tag list is applied. Because of this reset, applying the
     * growing tag list again counts each list entry once instead of adding it again. It returns
     * early until the product variants have loaded.
     */
    private void applyTagsToProduct(List<String> tagList) {
        Log.d("applyTagsToProduct", "Start");
        if (productVariants == null) {
            return;
        }
        // reset "QTY Done" to the initial values
        if(lineRecyclerAdapter != null && !ValueHelper.isEmpty(lineRecyclerAdapter.getItems())) {
            // Header items have no operation, so po is null for them and they are skipped.
            for(PackingLineRecyclerAdapter.PackingItem item : lineRecyclerAdapter.getItems()) {
               PackOperation po = item.getPackOperation();
               if(po != null) {
                   po.put("qty_done", po.getInitialDoneQty());
               }
            }
        }
        // products matched by tag, used to fill "QTY Done"
        ArrayList<ProductVariant> selectedVariants = new ArrayList<>();
        Log.d("applyTagsToProduct", "Products:" + productVariants.size());
        StringBuilder sbTagList = new StringBuilder();
        // Each tag is matched to the first variant whose name, barcode, EAN-13 or internal
        // reference equals it. A variant is added once per matching tag, so three tags with the
        // same barcode add three units.
        for (String tag : tagList) {
            for (ProductVariant variant : productVariants) {
                if (searchTagInProduct(variant, tag)) {
                    selectedVariants.add(variant);
                    break;
                }
            }
            sbTagList.append(tag).append("\n");
        }

        // Each entry gives one unit, filling the product's rows in list order as each reaches its
        // demand.
        for(ProductVariant variant : selectedVariants){
            searchProductInOperation(variant);
        }
        // Every tag is also tried as a package name, including tags that already matched a
        // product.
        for (String tag : tagList) {
            searchPackageInOperation(tag);
        }
        Log.d("applyTagsToProduct", "Stop products: " + productVariants.size());
        Log.d("applyTagsToProduct", "Tags list: " + sbTagList.toString());
        getItemSize();
        // Sorting after the increments moves rows, so the focus index set in incrementQty refers
        // to the order before this sort.
        sortLine(packingItems);
        lineRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts each run of adjacent operation rows that share a destination package by ascending done
     * quantity. Headers stay in place and run boundaries are kept. Example: [P1, A(2), B(0), C(1)]
     * becomes [P1, B(0), C(1), A(2)], so rows with the least done rise to the top of their group.
     */
    private void sortLine(List<PackingLineRecyclerAdapter.PackingItem> items){
        int start = 0;
        for (int i = 1; i <= items.size(); i++) {
            // i == items.size() closes the last run; a header at i or at i - 1 also ends a run, so
            // a header forms a one-item run that is never compared.
            if (i == items.size() || items.get(i).isHeader() || items.get(i - 1).isHeader()
                    || !ValueHelper.eq(items.get(i).getPackOperation().getDestinationPackage(),
                    items.get(i - 1).getPackOperation().getDestinationPackage())) {
                Collections.sort(items.subList(start, i), (obj1, obj2) ->
                        Float.compare(obj1.getPackOperation().getDoneQTY(), obj2.getPackOperation().getDoneQTY()));
                start = i;
            }
        }
    }

    /**
     * Example: 5 operation rows, 3 of them at or above demand, give a subtitle built from 3 and 5.
     */
    private void getItemSize(){
        int cnt = checkItemProcessedCount();
        int total = checkAllItemCount();
        String subTitle = getString(R.string.processed_item_count,  cnt, total);
        setSubTitle(subTitle);
    }

    /**
     * Exact, case-sensitive string match; an empty or null tag never matches.
     */
    private boolean searchTagInProduct(ProductVariant variant, String tag) {
        return !ValueHelper.isEmpty(tag)
                && (tag.equals(variant.getName())
                || tag.equals(variant.getBarcode())
                || tag.equals(variant.getEan13())
                || tag.equals(variant.getInternalReference()));
    }

    /**
     * The lookup answers asynchronously, so the fragment may already be detached; getString would
     * fail without a context.
     */
    @Override
    protected void processScanResult(String barcode, int requestCode, ErpRecord record) {
        // This result may be returned when the Fragment is already detached and has a null context
        if(!isAdded()) return;

        if (record == null) {
            String mess = getString(R.string.toast_format_no_items_found_for_barcode, barcode);
            showToast(mess);
            return;
        }
        switch (requestCode) {
            // location barcode
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                // A location scan first looks for operations that leave that location;
                // callSearchPackOperation falls back to operations arriving there.
                callSearchPackOperation(record, true);
                break;
            // product barcode
            case REQUEST_CODE_SCAN_PRODUCT:
                searchProductInOperation(record);
                break;
            // picking barcode
            case REQUEST_CODE_SCAN_STOCK_PICKING:
                applyStockPicking(record);
                break;
        }
    }

    /**
     * Loads the transfer's stock moves to fill each operation's initial demand, then continues
     * with products. When no moves come back, or the request fails, the list is still shown with
     * the operations alone.
     */
    private void loadStockMoves(final List<PackOperation> operations) {

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpService.getInstance().getDataService().loadModelData("stock.move", stockPicking.getMoveLinesIds(),
                StockMove.fields(StockMove.getFields()), new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {

                        if (!ValueHelper.isEmpty(response.getResult())) {
                            List<StockMove> moves = ValueHelper.convertRecords(response.getResult(), StockMove.converter());
                            matchOperationsWithMoves(operations, moves);
                            loadProducts(moves, operations, dialog);
                        } else {
                            setAdapter(operations);
                            DialogUtil.hideDialog(dialog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        setAdapter(operations);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse data) {
                        setAdapter(operations);
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Collects the product of each move (duplicates are kept) and loads those variants.
     */
    private void loadProducts(List<StockMove> moves, final List<PackOperation> operations, final ProgressDialog dialog){
        List<ErpId> prodIds = new ArrayList<>();
        for (StockMove move : moves) {
            prodIds.add(move.getProduct().getKey());
        }

        ErpService.getInstance().getDataService().loadModelData("product.product", prodIds, ProductVariant.fields(ProductVariant.getFields()), new JsonResponseHandler<FormDataResponse>() {

            @Override
            public void onSuccess(FormDataResponse response) {

                if (!ValueHelper.isEmpty(response.getResult())) {
                    // productVariants must be set before tags can be applied; until then
                    // applyTagsToProduct returns early.
                    productVariants = new ArrayList<>(ValueHelper.convertRecords(response.getResult(), ProductVariant.converter()));
                    matchOperationsWithProduct(productVariants, operations);
                    loadQuants(operations, productVariants);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // In onFinish, so the list is built and the dialog closed whether or not the
                // product request succeeded.
                setAdapter(operations);
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Builds one OR domain over the product ids plus the location-type term from the warehouse
     * config, and loads all matching quants unpaged. For each product it sums the positive
     * reserved quantities and sets available = on hand minus reserved on its operations. Example:
     * on hand 10 with reservations 3 and 2 gives 5.
     */
    private void loadQuants(final List<PackOperation> operations, List<ProductVariant> products) {

        List<Object> domains = new ArrayList<>();
        for(ProductVariant p : products){
            domains.add(OEDomain.eq("product_id", p.getId()));
        }

        List<Object> records = new ArrayList<>(Arrays.asList(OEDomain.or(domains)));
        records.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());

        repository.loadQuants(records, ErpPageController.unlimitedUnsorted(), quants -> {
            for (ProductVariant product : products) {
                float soldQty = 0;
                for (StockQuantity quant : quants) {
                    if (ValueHelper.eq(product, quant.getProduct()) && quant.getReservedQuantity() > 0) {
                        soldQty += quant.getReservedQuantity();
                    }
                }
                for (PackOperation operation : operations) {
                    if (ValueHelper.eq(operation.getProduct(), product)) {
                        operation.setAvailableQty(operation.getQtyProductOnHand() - soldQty);
                    }
                }
            }
            lineRecyclerAdapter.notifyDataSetChanged();
        }, () -> {});
    }


    /**
     * Loads all operations of the transfer in one unpaged request. Sorting by result_package_id
     * keeps rows of one package together, which the header grouping relies on. An empty result is
     * passed on as an empty list so the caller can react.
     */
    private void loadPackOperations(ErpId stockPickingId, final Consumer<List<PackOperation>> action) {

        if(stockPicking != null) {
             setTitle(stockPicking.getName());
        }

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        List<Object> domains = new ArrayList<>();
        domains.add(OEDomain.eq("picking_id", stockPickingId));

        ErpPageController controller = ErpPageController.unlimitedUnsorted();
        controller.setSort("result_package_id DESC");


        ErpService.getInstance().getDataService()
                .loadData(PackOperation.getModel(),
                        PackOperation.fields(PackOperation.getFields()),
                        null, domains.toArray(), controller, new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                            List<PackOperation> operations = ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                            action.accept(operations);
                        } else {
                            action.accept(Collections.emptyList());
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Loads a single transfer by id and passes on the first record; an empty result calls nothing,
     * but the dialog is still closed.
     */
    private void loadPicking(ErpId pickingId, final ProgressDialog dialog, Consumer<StockPicking> onLoad) {
        ErpService.getInstance().getDataService().loadModelData("stock.picking", Collections.singleton(pickingId),
                StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            StockPicking p = new StockPicking(response.getResult().get(0));
                            onLoad.accept(p);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    /**
     * isFirst true searches operations by source location. If nothing is found, it searches again
     * once with isFirst false, by destination location, before showing a not-found toast.
     */
    public void callSearchPackOperation(ErpRecord location, boolean isFirst) {

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        List<Object> domains = new ArrayList<>();
        if (isFirst) {
            domains.add(OEDomain.eq("location_id", location.getId()));
        } else {
            domains.add(OEDomain.eq("location_dest_id", location.getId()));
        }

        ErpService.getInstance().getDataService().loadSearchData(PackOperation.getModel(),
                PackOperation.fields(PackOperation.getFields()),
                null, domains.toArray(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                            List<PackOperation> operations = ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                            getStockPicking(isFirst, operations, location, dialog);
                        } else {
                            DialogUtil.hideDialog(dialog);
                            if (isFirst) {
                                callSearchPackOperation(location, false);
                            } else {
                                showToast(getString(R.string.format_not_found_operation_for_location, location.getDisplayName()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable exception, String message) {
                        super.onFailure(exception, message);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse data) {
                        super.onFail(data);
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    /**
     * Collects distinct transfer ids from the found operations, in first-seen order, skipping
     * operations with no transfer.
     */
    private void getStockPicking(boolean isFirst, List<PackOperation> operations, ErpRecord location, final ProgressDialog dialog) {
        ArrayList<ErpId> pickingIds = new ArrayList<>();
        for (PackOperation operation : operations) {
            if (operation.getPicking() != null
                    && !pickingIds.contains(operation.getPicking().getKey())) {
                pickingIds.add(operation.getPicking().getKey());
            }
        }
        loadStockPickingByIds(isFirst, pickingIds, location, dialog);
    }

    /**
     * Keeps only ready transfers. Exactly one is opened directly. Several are offered in a choice
     * dialog, and cancelling it calls clearData, which closes the activity. None falls back to the
     * destination-location search or the not-found toast.
     */
    private void loadStockPickingByIds(boolean isFirst, ArrayList<ErpId> ids, ErpRecord location, final ProgressDialog dialog) {
        ErpService.getInstance().getDataService().
                loadModelData("stock.picking", ids,
                        StockPicking.fields(StockPicking.getFields()),
                        new JsonResponseHandler<FormDataResponse>() {

                            @Override
                            public void onSuccess(FormDataResponse response) {
                                if (!ValueHelper.isEmpty(response.getResult())) {
                                    List<StockPicking> pickings = ValueHelper.convertRecords(response.getResult(), StockPicking.converter());
                                    List<String> titles = new ArrayList<>();
                                    final List<StockPicking> readyPickings = new ArrayList<>();
                                    for (StockPicking item : pickings) {
                                        if (StockPicking.isReady(item)) {
                                            titles.add(item.getName());
                                            readyPickings.add(item);
                                        }
                                    }

                                    if (readyPickings.size() == 1) {
                                        applyStockPicking(readyPickings.get(0));
                                    } else if (readyPickings.size() > 1) {
                                        DialogUtil.showChooseOneDialog(getContext(), getString(R.string.found_few_transfer_records), titles, integer -> {
                                            applyStockPicking(readyPickings.get(integer));
                                        }, () -> clearData());
                                    } else if (isFirst) {
                                        callSearchPackOperation(location, false);
                                    } else {
                                        showToast(getString(R.string.format_not_found_operation_for_location, location.getDisplayName()));
                                    }
                                } else {
                                    showToast(getString(R.string.search_result_empty));
                                }
                            }

                            @Override
                            public void onFinish() {
                                DialogUtil.hideDialog(dialog);
                                super.onFinish();
                            }
                        }, true);
    }

    /**
     * The RFID reader is only active once a transfer is loaded, so tags are never applied in
     * search mode.
     */
    @Override
    protected boolean isRfidEnabled() {
        return stockPicking != null;
    }

    private void showToast(String message) {
        DialogUtil.showWrongToast(mActivity, message);
    }

    /**
     * Overflow permission from the packing-zone transfer settings; it gates both single increments
     * past demand and validation with extra items.
     */
    private boolean isMoveMore() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING).isEnableOverFlow();
    }

    private boolean isValidateLess() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING).isAllowValidateLess();
    }

    private boolean isUseDefaultPackage() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING).getUseDefaultPackageName();
    }

    /**
     * Only ready, done or waiting transfers are loaded. Any other state shows a toast with the
     * state name and finishes the activity. A done transfer is shown without the validate button.
     */
    private void setStockPicking(ErpRecord pickingRecord) {
        stockPicking = new StockPicking(pickingRecord);
        if(StockPicking.isReady(stockPicking) || stockPicking.isDone() || stockPicking.isWaiting()) {
            setSearchProfile(mProductProfile);
            // Starts the load chain: operations, then moves, then products, then quants.
            loadPackOperations(stockPicking.getId(), this::loadStockMoves);
        } else {
            showToast(getString(
                    R.string.search_picking_state,
                    stockPicking.getName(),
                    getString(stockPicking.getState().getResource())));
            mActivity.finish();
        }
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Loads the operations only to check that the transfer has any. The scanner is released before
     * a new instance carrying the transfer replaces this one; that instance loads the operations
     * again in setStockPicking. commitAllowingStateLoss lets the swap run from a network callback
     * even after the state is saved.
     */
    private void applyStockPicking(ErpRecord pickingRecord) {
        loadPackOperations(pickingRecord.getId(), r -> {
            if(!ValueHelper.isEmpty(r)) {
                destroyScanner();
                mActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.id_content, ProcessingRFIDFragment.newInstance(new StockPicking(pickingRecord)))
                        .commitAllowingStateLoss();
            } else {
                showToast(getString(R.string.toast_no_operations_found));
                setListVisibility(false);
            }
        });
    }

}
