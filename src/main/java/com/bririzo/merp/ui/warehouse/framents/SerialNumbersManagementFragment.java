/*
 * Collects lot or serial numbers for one pack operation, up to the operation's product quantity,
 * and hands them back to the hosting activity as a result extra. Rows arrive from camera scans, a
 * manual entry dialog, a picker dialog, or auto-generation from server default names. When lot ids
 * are passed in, the matching stock.pack.operation.lot records are loaded first and scans are
 * matched against them; otherwise each scan is searched on the server and either added or created
 * as a new lot. A shared busy flag blocks new scans while a search, lot creation or load is
 * running. The adapter must be built in onActivityCreated before the toolbar, finish and scan
 * handlers touch it.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.bririzo.merp.ui.warehouse.adapters.SerialNumbersListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

/**
 * The picker dialog reports back through pickedSingleModel and createNewRecord, which feed
 * verifyLocalLots and inputNewLot.
 */
public class SerialNumbersManagementFragment extends BaseFragment implements
        SerialNumberPickerDialogFragment.ModelPickerListener {

    public static final String TAG = SerialNumbersManagementFragment.class.getName();
    /**
     * Preference key in the activity's private preferences; only its presence is checked, so the
     * explanation dialog appears once and later menu presses generate numbers at once.
     */
    private static final String DIALOG_LOT_PREFERENCE = "AUTOGENERATE_LOT_AND_SERIAL_PREFERENCE";

    /**
     * Request code for the camera scanner; onActivityResult handles only this code.
     */
    protected static final int REQUEST_CODE_SCAN = 0x01;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    protected static final String ARG_LOT_LIST = "SerialNumbersManagementFragment.ARG_LOT_LIST";
    protected static final String ARG_INPUT_OPTION = "SerialNumbersManagementFragment.ARG_INPUT_OPTION";
    protected static final String ARG_OPERATION = "SerialNumbersManagementFragment.ARG_OPERATION";
    protected static final String ARG_TOTAL_QTY  = "SerialNumbersManagementFragment.ARG_TOTAL_QTY";

    /**
     * Keys for the barcode and the two lot lists kept across recreation.
     */
    private static final String STATE_BARCODE = "SerialNumbersManagementFragment.STATE_BARCODE";
    private static final String SAVE_STATE_CONFIRM_DATA = "SAVE_STATE_CONFIRM_DATA";
    private static final String SAVE_STATE_LOTS_DATA = "SAVE_STATE_LOTS_DATA";

    /**
     * Input options decide the manual button's behaviour and the search outcome: NEW rejects a
     * code that matches an existing lot, EXISTING rejects one that matches nothing, BOTH accepts
     * either.
     */
    public static final int NEW_SN_OPTION  = 1;
    public static final int EXISTING_SN_OPTION = 2;
    public static final int BOTH_SN_OPTION = 3;

    /**
     * Row statuses stored on each StockPackOperationLot: PERFORMED marks loaded rows with a done
     * quantity, NEW marks lots found on the server or picked, CREATE_NOW marks lots created here
     * or typed in.
     */
    public static final int STATUS_EXISTING  = 0;
    public static final int STATUS_NEW       = 1;
    public static final int STATUS_UNLINK    = 2;
    public static final int STATUS_PERFORMED = 3;
    public static final int STATUS_CREATE_NOW = 4;

    protected ItemSearchTask.SearchProfile mLotProfile;
    protected PackOperation mPackOperation;
    protected RecyclerView mList;
    protected List<ErpId> mLotIdList;
    protected Button mFinishButton, mScanButton;
    protected Button mManualButton;
    protected LoadingView mLoadingView;
    /**
     * The search currently in flight; its callbacks compare themselves with this field so that a
     * replaced task cannot clear a newer one.
     */
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    protected float mTotalQTY;
    protected int mInputOption;
    /**
     * Set while a lot search, lot creation or confirm-list load runs; the scan button refuses to
     * start the camera while it is true.
     */
    protected boolean isSearchThreadBusy;

    protected static final int REQUEST_CODE_SCAN_LOT = 0X05;
    private SerialNumbersListRecyclerAdapter mAdapter;
    /**
     * True when a non-empty lot id list was passed in; scans are then matched against the loaded
     * rows before any server search.
     */
    protected boolean isConfirmState;
    private String mBarcode;
    /**
     * mLotsData is the list given to the adapter; mLotsToConfirm collects the loaded records and
     * becomes mLotsData once loading ends.
     */
    private List<StockPackOperationLot> mLotsData, mLotsToConfirm;

    /**
     * The lot id list and the operation go into the bundle as Serializable, so the list's runtime
     * type must be serializable or the cast fails; the int argument is one of the input options.
     */
    public static SerialNumbersManagementFragment newInstance(List<ErpId> lotIds, int completeProductListSerialNumbers,
                                                              PackOperation mPackOperation, float totalQTY){

        SerialNumbersManagementFragment fragment = new SerialNumbersManagementFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LOT_LIST, (Serializable) lotIds);
        args.putInt(ARG_INPUT_OPTION, completeProductListSerialNumbers);
        args.putSerializable(ARG_OPERATION, mPackOperation);
        args.putFloat(ARG_TOTAL_QTY, totalQTY);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the lists, the pack operation and the running search task
        // across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        mLotsData = new ArrayList<>();
        // Unchecked cast of the list stored by newInstance.
        mLotIdList = (List<ErpId>) getArguments().getSerializable(ARG_LOT_LIST);
        mInputOption = getArguments().getInt(ARG_INPUT_OPTION);
        // A non-empty id list switches to confirm mode, which leaves mLotsData empty so
        // onActivityCreated loads the records.
        if(!ValueHelper.isEmpty(mLotIdList)) {
            isConfirmState = true;
            mLotsToConfirm = new ArrayList<>();
        }else {
            isConfirmState = false;
            mLotsData = new ArrayList<>();
        }
        mPackOperation = (PackOperation) getArguments().getSerializable(ARG_OPERATION);
        setLotSearchProfile();
        mTotalQTY = getArguments().getFloat(ARG_TOTAL_QTY);
        // The count starts at zero and the quantity is cast to int, so a quantity of 5.0 gives a
        // title like "(0/5)" followed by the product name; this needs the operation and its
        // product to be present.
        mActivity.setActionBarTitle("(" + 0 + "/" + (int)mPackOperation.getProductQTY() + ") "+ " " + mPackOperation.getProduct().getValue());
    }

    /**
     * Builds the search profile for lot lookups on the StockProductionLot model; when the
     * operation has a product, the domain limits matches to lots whose product_id equals that
     * product's key.
     */
    private void setLotSearchProfile() {
        final BarcodeSettings lotSettings = Config.Warehouse.configFactory.config(mActivity)
                .getLotSettings();
        if(mPackOperation != null && mPackOperation.getProduct() != null) {
            lotSettings.setDomain(OEDomain.create(
                    OEDomain.eq("product_id", mPackOperation.getProduct().getKey())));
        }

        mLotProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_LOT,
                StockProductionLot.getModel(),
                StockProductionLot.getFields(),
                lotSettings);
    }

    /**
     * Refreshes the title with collected versus required amounts and colours the finish button:
     * with 2 of 5 collected it shows "(2 / 5)" and yellow, with 5 of 5 it turns green. It needs
     * mAdapter, so it is only reached from setupAdapter and its observer.
     */
    public void  updateToolbarStatus() {
        mActivity.setActionBarTitle("(" + mAdapter.getCollectedAmount() + " / " +
                        (int) mPackOperation.getProductQTY() + ") " + " " +
                        mPackOperation.getProduct().getValue());

        if(mAdapter.getCollectedAmount() < (int) mPackOperation.getProductQTY()) {
            mFinishButton.setBackgroundResource(R.drawable.sel_wh_scan_item_yellow);
        }else {
            mFinishButton.setBackgroundResource(R.drawable.green_wh_button);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_lot_management, container, false);
        mList = (RecyclerView) view.findViewById(R.id.lots_recycler_view);
        mScanButton = (Button) view.findViewById(R.id.scan_serial_button);
        mFinishButton = (Button) view.findViewById(R.id.finish_button);

        // Finishing with fewer rows collected than the quantity asks for confirmation first;
        // otherwise the lots are applied straight away, with a toast naming the lot when exactly
        // one row is listed.
        mFinishButton.setOnClickListener(v -> {
            if (mPackOperation.getProductQTY() > mAdapter.getCollectedAmount()) {
                buildConfirmDialog();
            } else {
                if (mPackOperation != null && mPackOperation.getProduct() != null) {
                    if (mAdapter != null && mAdapter.getItems().size() == 1) {
                        Toast.makeText(mActivity, getString(R.string.the_lot_was_applied_toast,
                                        mAdapter.getItems().get(0).getLotName(),
                                        mPackOperation.getProduct().getValue()),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                applyLots();
            }
        });

        Button inputManuallyButton = view.findViewById(R.id.manual_lot_input);
        inputManuallyButton.setVisibility(View.VISIBLE);
        // No default branch, so an option outside the three constants leaves the button visible
        // with its layout text and no click listener.
        switch (mInputOption) {
            case NEW_SN_OPTION:
                inputManuallyButton.setText(R.string.insert_new_sn_manually);
                inputManuallyButton.setOnClickListener(v -> inputNewLot(null, null));
                break;
            case EXISTING_SN_OPTION:
                inputManuallyButton.setText(R.string.insert_sn_manually);
                inputManuallyButton.setOnClickListener(v -> {
                    // The EXISTING and BOTH branches open the same picker and differ only in the
                    // boolean passed to it; picks come back through pickedSingleModel.
                    SerialNumberPickerDialogFragment fragment = SerialNumberPickerDialogFragment.newInstance(
                            StockProductionLot.getModel(),
                            false,
                            mPackOperation.getProduct().getKey());
                    fragment.setModelPickerListener(this);
                    fragment.show(mActivity.getSupportFragmentManager(), "dialog");
                });
                break;
            case BOTH_SN_OPTION:
                inputManuallyButton.setText(R.string.insert_new_sn_manually_or_exist);
                inputManuallyButton.setOnClickListener(v -> {
                    SerialNumberPickerDialogFragment fragment = SerialNumberPickerDialogFragment.newInstance(
                            StockProductionLot.getModel(),
                            true,
                            mPackOperation.getProduct().getKey());
                    fragment.setModelPickerListener(this);
                    fragment.show(mActivity.getSupportFragmentManager(), "dialog");
                });
        }

        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The auto-creation menu item goes through showTutorialDialog, which decides whether to
        // explain first or generate at once; the call still falls through to super.
        if(item.getItemId() == R.id.autocreation_of_serials){
            showTutorialDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void autoGenerateSerialNumbers(){
        // Runs only while there are fewer rows than the quantity. The loop then counts from the
        // number of listed rows, so a quantity of 3 with one row listed sends two name requests.
        if(mAdapter != null && mPackOperation != null && mAdapter.getItemCount() < mPackOperation.getProductQTY()){
            for (int i = mAdapter.getItemCount(); i < mPackOperation.getProductQTY(); i++){
                // Each call is asynchronous; its row only appears when generateLot's server call
                // succeeds.
                generateSerialNumberName();
            }
        }
    }

    /**
     * Asks the server for the default value of the "name" field of the lot model and passes that
     * name to generateLot, which creates the lot and adds a row. Only success is handled here; a
     * failed request adds nothing.
     */
    private void generateSerialNumberName(){
        final ErpDataService dataService = ErpService.getInstance().getDataService();

        HashSet<String> name = new HashSet<>();
        name.add("name");

        dataService.getDefaultValues(
                StockProductionLot.getModel(),
                name,
                null,
                null,
                new JsonResponseHandler<ErpGenericResponse<HashMap<String,Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        generateLot((String) response.result.get("name"));
                    }
                });
    }

    /**
     * Shown when finishing short of the quantity; OK applies whatever has been collected.
     */
    private void buildConfirmDialog() {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.serial_management)
                .setMessage(R.string.scanned_less_serial_than_operation_contain)
                .setOkAction(this::applyLots)
                .show();
    }

    /**
     * With rows present, the adapter's confirmed lots are returned under "RESULT_EXTRA_LOTS_ARRAY"
     * with RESULT_OK and the activity closes; with no rows it behaves like a back press and
     * returns nothing.
     */
    private void applyLots(){
        if (!ValueHelper.isEmpty(mAdapter.getItems())){
            Intent intent = new Intent();
            intent.putExtra("RESULT_EXTRA_LOTS_ARRAY", (Serializable) mAdapter.getConfirmedLot());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            mActivity.onBackPressed();
        }
    }

    /**
     * Loads the operation's stock.pack.operation.lot records by id and marks rows that already
     * have a done quantity as PERFORMED, so later scans of those serials are reported as already
     * existing.
     */
    private void loadConfirmList(){
        isSearchThreadBusy = true;
        ErpDataService dataService = ErpService.getInstance().getDataService();
        dataService.loadModelData(
                "stock.pack.operation.lot",
                mLotIdList,
                StockPackOperationLot.fields(StockPackOperationLot.FIELDS),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse formDataResponse) {
                        // Every successful response clears the busy flag, stops the loading view
                        // and builds the adapter; only a non-empty result adds rows.
                        if(!ValueHelper.isEmpty(formDataResponse.getResult())) {
                            for (ErpRecord record : formDataResponse.getResult()) {
                                StockPackOperationLot lot = new StockPackOperationLot(record);
                                if(lot.getQTYDone() > 0){
                                    lot.setStatus(STATUS_PERFORMED);
                                }
                                mLotsToConfirm.add(lot);
                            }
                        }
                        // Both fields now point at the same list, and it becomes the adapter's
                        // data.
                        mLotsData = mLotsToConfirm;
                        isSearchThreadBusy = false;
                        mLoadingView.stopLoading();
                        setupAdapter();
                    }
                },
                true);
    }

    /**
     * Creates the adapter over mLotsData with the confirm flag and input option, then listens to
     * every kind of data change so the title and finish button follow each insert, removal or
     * edit.
     */
    private void setupAdapter(){
        mAdapter = new SerialNumbersListRecyclerAdapter(
                mActivity,
                mLotsData,
                isConfirmState,
                mInputOption);
        mList.setAdapter(mAdapter);

        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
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

        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        // Sets the initial title, including restored or loaded rows.
        updateToolbarStatus();
    }

    /**
     * New rows go to the top and the list scrolls there, so the newest entry stays visible.
     */
    private void addItem(final StockPackOperationLot item){
        mAdapter.addItem(item, 0);
        mList.scrollToPosition(0);
    }

    /**
     * The scan listener is wired here because mScanButton only exists after onCreateView. Saved
     * state replaces the lists; after that, empty data with ids triggers the server load, and
     * anything else builds the adapter straight away.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initSoftScanListener();

        if (savedInstanceState != null) {
            mBarcode = savedInstanceState.getString(STATE_BARCODE, null);
            mLotsData = (List<StockPackOperationLot>) savedInstanceState.getSerializable(SAVE_STATE_LOTS_DATA);
            mLotsToConfirm = (List<StockPackOperationLot>) savedInstanceState.getSerializable(SAVE_STATE_CONFIRM_DATA);
        }

        if (ValueHelper.isEmpty(mLotsData)) {
            if(!ValueHelper.isEmpty(mLotIdList)){
                loadConfirmList();
            }else {
                setupAdapter();
            }
        }else {
            setupAdapter();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The confirm list is saved as is; it can be null when no lot ids were passed.
        outState.putSerializable(SAVE_STATE_CONFIRM_DATA, (Serializable) mLotsToConfirm);
        // The adapter's current items are saved once it exists, so rows added after setup survive
        // recreation.
        outState.putSerializable(SAVE_STATE_LOTS_DATA,
                (Serializable) (mAdapter != null ? mAdapter.getItems() : mLotsData));
        outState.putString(STATE_BARCODE, mBarcode);
    }

    /**
     * The fragment sets its own title in onCreate and updateToolbarStatus.
     */
    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    /**
     * The camera opens only when nothing runs in the background and fewer rows are collected than
     * the quantity; otherwise a snackbar tells the user to wait or that the list is full.
     */
    protected void initSoftScanListener() {
        mScanButton.setOnClickListener(view -> {
            if (!isSearchThreadBusy) {
                if (mPackOperation.getProductQTY() > mAdapter.getCollectedAmount()) {
                    startActivityForResult(CameraScannerActivity.newInstance(mActivity), REQUEST_CODE_SCAN);
                } else {
                    Snackbar mySnackbar = Snackbar.make(mList, R.string.list_is_full, Snackbar.LENGTH_LONG);
                    TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    mySnackbar.show();
                }
            } else {
                Snackbar mySnackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_LONG);
                TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                mySnackbar.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanned text arrives in the "SCAN_RESULT" extra. In confirm mode it is matched
        // against the loaded rows first; otherwise it goes straight to the server search, and a
        // lot that search finds is checked against the listed rows in verifyLocalLots.
        if(requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null){
            if (isConfirmState) {
                searchInData(data.getStringExtra("SCAN_RESULT"));
            } else {
                searchItems(data.getStringExtra("SCAN_RESULT"));
            }
        }
    }

    /**
     * Matches the scanned code against each row's lot id text. A matching row with no done
     * quantity gets qty 1 and the code as lot_name and is re-added at the top; a matching row
     * already done only shows a snackbar.
     */
    protected void searchInData(final String code){
        boolean isExisted = false;
        StockPackOperationLot liner = null;

        for(StockPackOperationLot item: mAdapter.getItems()){
            if(item.getLotId().getValue().equals(code)){
                if(item.getQTYDone() == 0) {
                    item.put("qty", 1);
                    item.put("lot_name", code);
                    liner = item;
                }else {
                    Snackbar mySnackbar = Snackbar.make(mList, R.string.serial_exist, Snackbar.LENGTH_LONG);
                    TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    mySnackbar.show();
                }
                isExisted = true;
            }
        }

        // With no match, a server search runs only while the row count is below the quantity: with
        // quantity 3 and three rows loaded, an unknown code reports "serial not found".
        if(liner == null && !isExisted){
            if(((int)mPackOperation.getProductQTY()) > mAdapter.getItemCount()) {
                searchItems(code);
            }else {
                Snackbar mySnackbar = Snackbar.make(mList, R.string.serial_not_found, Snackbar.LENGTH_LONG);
                TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                mySnackbar.show();
            }
        }

        if(liner != null){
            addItem(liner);
        }
    }

    /**
     * Creates a lot with the given name for the operation's product on the server and, on success,
     * adds it locally as a CREATE_NOW row. Every failure callback clears the busy flag and stops
     * the loading view; on success createDraftpackLot stops the loading view.
     */
    private void generateLot(final String lot){
        isSearchThreadBusy = true;
        mLoadingView.startLoading();
        WarehouseService.shared().createNewLot(
                lot,
                mPackOperation.getProduct().getKey(),
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                        isSearchThreadBusy = false;
                        super.onFailure(statusCode, headers, responseBody, throwable);
                        mLoadingView.stopLoading();
                    }

                    @Override
                    public void onFailure(Throwable t, String content) {
                        isSearchThreadBusy = false;
                        super.onFailure(t, content);
                        mLoadingView.stopLoading();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        isSearchThreadBusy = false;
                        super.onFail(response);
                        mLoadingView.stopLoading();
                    }

                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        isSearchThreadBusy = false;
                        ErpId id = response.getResult();
                        createDraftpackLot(id, lot, STATUS_CREATE_NOW);
                    }
                });
    }

    /**
     * Builds a local row for an existing lot id: quantity 1, nothing to do, and a lot_id pair of
     * the id and name. It is only added to the adapter here, not sent to the server.
     */
    private void createDraftpackLot(final ErpId id, final String lot, int status) {
        ErpRecord record = new ErpRecord();
        record.setId(id);
        record.put("lot_name", lot);
        record.put("plus_visible", true);
        record.put("qty", 1);
        record.put("qty_todo", 0);
        record.put("lot_id", new ErpIdPair(ErpId.erpIdWithData(id), lot));

        StockPackOperationLot item = new StockPackOperationLot(record);
        item.setStatus(status);

        mLoadingView.stopLoading();
        addItem(item);
    }

    /**
     * Returns early when the fragment is detached, because the dialog and task need the activity.
     */
    protected void searchItems(final String code) {
        if (!isAdded()) return;
        isSearchThreadBusy = true;

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        // Searches lots of this product for the code. No match creates a new lot unless only
        // existing serials are allowed; a match is rejected when only new serials are allowed,
        // otherwise the first record's id goes through verifyLocalLots as a NEW row.
        mSearchTask = new ItemSearchTask(mActivity, code, mLotProfile) {
            @Override
            protected void onPostExecute(SearchResult result) {
                // The busy flag is cleared before the ownership check, so a replaced task still
                // unblocks scanning.
                isSearchThreadBusy = false;
                // A result from a task that has been replaced is dropped.
                if (mSearchTask != this) return;
                mSearchTask = null;
                DialogUtil.hideDialog(dialog);
                if ((result == null || ValueHelper.isEmpty(result.records))) {
                    if(mInputOption == EXISTING_SN_OPTION){
                        Snackbar mySnackbar = Snackbar.make(mList, R.string.lot_only_exist, Snackbar.LENGTH_LONG);
                        TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        mySnackbar.show();
                    }else {
                        generateLot(code);
                    }
                } else {
                    if (mInputOption == NEW_SN_OPTION) {
                        Snackbar mySnackbar = Snackbar.make(mList, R.string.lot_only_new, Snackbar.LENGTH_LONG);
                        TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        mySnackbar.show();
                    }else {
                        verifyLocalLots(code, result.records.get(0).getId(), STATUS_NEW);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                isSearchThreadBusy = false;
                // Each task hides its own progress dialog; the same ownership check as in
                // onPostExecute lets only the current task clear the field.
                DialogUtil.hideDialog(dialog);
                if (mSearchTask != this) return;
                mSearchTask = null;
            }
        };
        mSearchTask.execute();
    }

    /**
     * The first press stores the flag before showing the explanation, so it is marked as seen even
     * if the user cancels; OK, or any later press, runs the generation.
     */
    private void showTutorialDialog(){
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        if(preferences.contains(DIALOG_LOT_PREFERENCE)){
            autoGenerateSerialNumbers();
        }else {
            preferences.edit().putBoolean(DIALOG_LOT_PREFERENCE, true).apply();
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(R.string.autocreation_of_serials)
                    .setMessage(R.string.apply_default_lot_serials_message)
                    .setOkAction(this::autoGenerateSerialNumbers)
                    .show();
        }
    }

    /**
     * Dialog for typing a lot name with the quantity fixed at 1 and not editable. A non-null val
     * pre-fills the name and a non-null id locks it; every caller in this class passes a null id.
     */
    private void inputNewLot(final String val, final ErpId id){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.new_lot_dialog, null);
        builder.setView(view);

        final EditText nameText = view.findViewById(R.id.lot_name_text_view);
        if(val != null){
            nameText.setText(val);
        }
        if(id != null){
            nameText.setEnabled(false);
        }
        final EditText quantity = view.findViewById(R.id.lot_quantity_text_view);
        quantity.setText("1");
        quantity.setEnabled(false);

        builder.setTitle(getString(R.string.enter_sn_data));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK needs a non-empty name and a quantity between 1 and the remaining amount:
                // with quantity 5 and 4 collected the remaining amount is 1 and the entry passes,
                // with 5 collected it is 0 and the entry is rejected.
                if(ValueHelper.isEmpty(nameText.getText()) ||
                        Integer.valueOf(quantity.getText().toString()) <= 0 ||
                            (Integer.valueOf(quantity.getText().toString()) >
                                ((int) mPackOperation.getProductQTY() - mAdapter.getCollectedAmount()))){

                    Snackbar mySnackbar = Snackbar.make(mList, R.string.correct_data, Snackbar.LENGTH_LONG);
                    TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    mySnackbar.show();

                } else {
                    // The trimmed name goes through the duplicate check with CREATE_NOW status.
                    verifyLocalLots(nameText.getText().toString().trim(), id, STATUS_CREATE_NOW);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(R.string.form_btn_label_next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // "Next" skips the remaining-amount test, since verifyLocalLots still refuses a
                // full list, passes the name untrimmed, and then reopens an empty dialog for the
                // next serial.
                if(ValueHelper.isEmpty(nameText.getText()) || Integer.valueOf(quantity.getText().toString()) <= 0){
                    Snackbar mySnackbar = Snackbar.make(mList, R.string.correct_data, Snackbar.LENGTH_LONG);
                    TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    mySnackbar.show();

                }else {
                    verifyLocalLots(nameText.getText().toString(), id, STATUS_CREATE_NOW);
                    inputNewLot("", null);
                }
            }
        });
        // Only the buttons can close the dialog; back and outside touches are ignored.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(dialog);
    }

    /**
     * Refuses when the collected amount equals the quantity cast to int. Then it compares the code
     * with each row's lot_name: a listed row with no done quantity is re-added, one already done
     * shows "lot exists".
     */
    protected void verifyLocalLots(final String code, final ErpId pickedId, final int status){
        if((int)mPackOperation.getProductQTY() == mAdapter.getCollectedAmount()){
            Snackbar mySnackbar = Snackbar.make(mList, R.string.list_is_full, Snackbar.LENGTH_LONG);
            TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            mySnackbar.show();

            return;
        }

        boolean isExisted = false;
        for(StockPackOperationLot item: mAdapter.getItems()) {
            if (item.mModel.get("lot_name").equals(code)) {
                if(item.getQTYDone() == 0) {
                    addItem(item);
                }else {
                    Snackbar mySnackbar = Snackbar.make(mList, R.string.lot_exist, Snackbar.LENGTH_LONG);
                    TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    mySnackbar.show();
                }
                isExisted = true;
            }
        }

        // An unlisted code with a known id becomes a local row at once; without an id it is
        // searched. For example, typed "A1" not listed goes to searchItems; a found record with id
        // 7 comes back here with that id and becomes a NEW row, so the second pass does not search
        // again.
        if(!isExisted){
            if(pickedId != null){
                createDraftpackLot(pickedId, code, status);
            }else {
                searchItems(code);
            }
        }
    }

    /**
     * Cancelling the task runs its onCancelled, which hides its progress dialog and clears the
     * busy flag; the field is cleared here so no later callback treats that task as current.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    /**
     * A picked lot uses its display value as the name and its key as the id, so after the
     * duplicate check it becomes a local NEW row without a server search.
     */
    @Override
    public void pickedSingleModel(ErpIdPair modelItem) {
        verifyLocalLots(modelItem.getValue(), modelItem.getKey(), STATUS_NEW);
    }

    /**
     * A new name typed in the picker opens the manual entry dialog pre-filled with that name.
     */
    @Override
    public void createNewRecord(String name) {
        inputNewLot(name, null);
    }
}
