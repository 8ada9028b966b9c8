/*
 * Lets the user build the list of lots for one pack operation's product until their quantity
 * reaches the operation's total, then hands the list back to the host activity as its result. When
 * lot ids come in the arguments, the fragment is in confirm state: it loads those pack-operation
 * lot records from the server, and a scan marks the matching record as counted. Otherwise, lots
 * come from camera scans, the manual dialog, the lot picker or a server-generated name; new ones
 * pass through a name check and an optional server search or creation, and end in
 * createDraftpackLot, which adds a local record to the adapter. An observer on the adapter keeps
 * the toolbar count and the finish button colour in step with the list, and the shared
 * isSearchThreadBusy flag blocks scanning while a server lookup or creation runs. onCreate reads
 * the arguments, onCreateView builds the buttons, and onActivityCreated restores saved lists,
 * builds the adapter or starts the confirm load, and loads the unit of measure.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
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
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.bririzo.merp.ui.warehouse.adapters.LotsListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

public class LotManagementFragment extends BaseFragment implements LotPickerDialogFragment.ModelPickerListener {

    /**
     * Key in the activity's private preferences that records that the auto-creation explanation
     * was shown; showTutorialDialog only checks whether the key exists, never its stored value.
     */
    private static final String DIALOG_LOT_PREFERENCE = "AUTOGENERATE_LOT_AND_SERIAL_PREFERENCE";
    //Default Constant
    public static final int NEW_LOT_OPTION = 1;
    /**
     * Existing-only mode: the manual button opens the picker with its flag set to false, and
     * searchItems rejects any name the server does not find.
     */
    public static final int EXISTING_LOT_OPTION = 2;
    /**
     * Either mode: the picker gets its flag set to true, and searchItems uses a found lot or
     * creates a new one on the server when none is found.
     */
    public static final int BOTH_LOT_OPTION = 3;

    /**
     * Saved-state key for mBarcode, which is read back in onActivityCreated.
     */
    private static final String STATE_BARCODE = "LotManagementFragment.STATE_BARCODE";

    /**
     * Nullable list of pack-operation lot ids; a non-empty list puts the fragment into confirm
     * state in onCreate.
     */
    protected static final String ARG_LOT_LIST = "LotManagementFragment.ARG_LOT_LIST";
    protected static final String ARG_INPUT_OPTION ="LotManagementFragment.ARG_INPUT_OPTION";
    protected static final String ARG_OPERATION = "LotManagementFragment.ARG_OPERATION";
    protected static final String ARG_TOTAL_QTY = "LotManagementFragment.ARG_TOTAL_QTY";

    /**
     * Saved-state keys for the confirm list and for the adapter's current items, which are read
     * back in onActivityCreated.
     */
    private static final String SAVE_STATE_CONFIRM_DATA = "SAVE_STATE_CONFIRM_DATA";
    private static final String SAVE_STATE_LOTS_DATA = "SAVE_STATE_LOTS_DATA";


    /**
     * Request code for the camera scanner; onActivityResult acts only on results that carry this
     * code.
     */
    protected static final int REQUEST_CODE_SCAN = 1;
    protected static final int REQUEST_CODE_SCAN_LOT = 5;

    public static final String TAG = "com.bririzo.merp.ui.warehouse.framents.LotManagementFragment";

    /**
     * One of NEW_LOT_OPTION, EXISTING_LOT_OPTION or BOTH_LOT_OPTION, read from the arguments in
     * onCreate.
     */
    protected int mInputOption;
    protected PackOperation mPackOperation;

    /**
     * Ids of existing pack-operation lots to confirm; loadConfirmList fetches them when no lots
     * were restored.
     */
    protected List<ErpId> mLotIdList;
    /**
     * True when lot ids were passed in; hides the scan button, sends scans to searchInData instead
     * of verifyScanLocalLots, and is passed to the adapter.
     */
    protected boolean isConfirmState = false;
    /**
     * Set while loadConfirmList, searchItems or generateLot waits for a reply; the scan button
     * shows a wait message instead of opening the camera while it is true.
     */
    protected boolean isSearchThreadBusy;

    /**
     * Set by processUnitOfMeasure and read only by checkDecimal, so it changes only how the total
     * quantity is printed in the title.
     */
    private boolean mIsDecimalEnabled;
    /**
     * List handed to the adapter by setupAdapter; after loadConfirmList it is the same list object
     * as mLotsToConfirm, and loadLotDate writes dates into its entries.
     */
    private List<StockPackOperationLot> mLotsData;
    /**
     * Starts as an empty list outside confirm state; in confirm state it is created in
     * loadConfirmList and filled with the loaded records.
     */
    private List<StockPackOperationLot> mLotsToConfirm;

    /**
     * The search currently running; its callbacks compare themselves with this field to ignore a
     * task that has been replaced, and onStop cancels it.
     */
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    /**
     * Search settings for the production lot model, built once in onCreate from the warehouse
     * config's lot settings.
     */
    protected ItemSearchTask.SearchProfile mLotProfile;

    private String mBarcode;
    protected Button mScanButton;
    protected Button mFinishButton;
    protected Button mManualButton;
    protected RecyclerView mList;

    /**
     * Owns the displayed lots and the collected amount; it stays null until setupAdapter runs,
     * which in confirm state waits for the server load, so updateToolbarStatus and generateLotName
     * check for null first.
     */
    private LotsListRecyclerAdapter mAdapter;
    protected LoadingView mLoadingView;
    /**
     * Quantity given to the next draft lot and shown by default in the new-lot dialog; starts at
     * 1, takes each accepted dialog entry, and generateLotName sets it to the remaining amount.
     */
    private float lastQTY = 1;
    /**
     * Set by the dialog's Next button so that createDraftpackLot reopens the dialog after adding
     * the lot; OK and Cancel clear it.
     */
    private boolean isNewInputRequire;

    /**
     * The lot id list is cast to Serializable for the bundle, so a caller must pass null or a
     * serializable list implementation such as ArrayList, or the cast throws ClassCastException.
     */
    public static LotManagementFragment newInstance(@Nullable List<ErpId> lotIdList, int inputOption, PackOperation operation) {
        LotManagementFragment fragment = new LotManagementFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_LOT_LIST, (Serializable) lotIdList);
        bundle.putInt(ARG_INPUT_OPTION, inputOption);
        bundle.putSerializable(ARG_OPERATION, operation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as mAdapter and the lot lists when the activity
        // is recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // The warehouse config supplies the lot settings that searchItems uses through
        // mLotProfile.
        IWarehouseConfig hwConfig = Config.Warehouse.configFactory.config(mActivity);
        mLotProfile = new ItemSearchTask.SearchProfile(5, StockProductionLot.getModel(),
                StockProductionLot.getFields(), hwConfig.getLotSettings());
        mLotsData = new ArrayList<>();
        mLotIdList = (List<ErpId>) getArguments().getSerializable(ARG_LOT_LIST);
        mInputOption = getArguments().getInt(ARG_INPUT_OPTION);
        mPackOperation = (PackOperation) getArguments().getSerializable(ARG_OPERATION);
        // Confirm state is decided once, from the arguments alone.
        if (!ValueHelper.isEmpty(mLotIdList)) {
            isConfirmState = true;
        }
        // In confirm state the list is instead created by loadConfirmList when the records arrive.
        if (!isConfirmState) {
            mLotsToConfirm = new ArrayList<>();
        }
        if (mPackOperation != null) {
            // First title before the adapter exists; the total is cast to int, so a total of 12.5
            // shows as "(0/12)" until updateToolbarStatus replaces it.
            mActivity.setActionBarTitle("(" + "0/" + (int) mPackOperation.getProductQTY() + ")"
                    + "  " + mPackOperation.getProduct().getValue());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The auto-creation menu item goes through showTutorialDialog, which may ask for
        // confirmation before a lot name is generated; the method still returns the superclass
        // result.
        if (item.getItemId() == R.id.autocreation_of_serials) {
            showTutorialDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing without an adapter or operation, or once the collected amount reaches the
     * total; otherwise it asks the server for the default "name" of a new production lot and hands
     * it to generateLot. Only onSuccess is overridden, so failures fall to the handler's defaults.
     */
    private void generateLotName() {
        if(mAdapter == null || mPackOperation == null || mAdapter.getCollectedAmount()>=mPackOperation.getProductQTY()){
            return;
        }
        ErpDataService service = ErpService.getInstance().getDataService();
        HashSet<String> keys = new HashSet<>();
        keys.add("name");

        service.getDefaultValues(StockProductionLot.getModel(), keys, null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                // The generated lot takes the whole remaining amount: with a total of 10 and 4
                // collected, lastQTY becomes 6 and the draft lot gets quantity 6.
                lastQTY = mPackOperation.getProductQTY() - mAdapter.getCollectedAmount();
                generateLot((String) response.result.get("name"));
            }

        });


    }

    /**
     * Called by the adapter observer on every list change and after the unit of measure loads; it
     * returns early before the adapter exists.
     */
    public void updateToolbarStatus() {
        if (mAdapter == null) {
            return;
        }
        // The collected amount is rounded half up to three decimals with trailing zeros stripped,
        // so 2.50049 prints as "2.5", while an amount of exactly zero prints as plain 0; the total
        // goes through checkDecimal.
        mActivity.setActionBarTitle("(" + (mAdapter.getCollectedAmount() == 0 ? 0 : BigDecimal.valueOf(mAdapter.getCollectedAmount()).setScale(3, 4).stripTrailingZeros().toPlainString()) + " / "
                + checkDecimal(mPackOperation.getProductQTY()) + ")" + "  " + mPackOperation.getProduct().getValue());

        // Yellow while the collected amount is short of the total, green once it reaches or passes
        // it.
        if (mAdapter.getCollectedAmount() < mPackOperation.getProductQTY()) {
            mFinishButton.setBackgroundResource(R.drawable.sel_wh_scan_item_yellow);
        } else {
            mFinishButton.setBackgroundResource(R.drawable.green_wh_button);
        }
    }

    /**
     * With decimals disabled, a total of 12.5 prints as "12"; with them enabled it prints "12.5",
     * and 12.0 prints "12.0".
     */
    private String checkDecimal(float value) {
        // Show as integer unless the unit of measure allows decimals
        return mIsDecimalEnabled ? String.valueOf(value) : String.valueOf((int) value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lot_management, container, false);

        mList = (RecyclerView) view.findViewById(R.id.lots_recycler_view);
        mScanButton = (Button) view.findViewById(R.id.scan_serial_button);
        mManualButton = (Button) view.findViewById(R.id.manual_lot_input);
        // The manual button is always shown, while the scan button is hidden in confirm state.
        mManualButton.setVisibility(View.VISIBLE);
        if (isConfirmState) {
            mScanButton.setVisibility(View.GONE);
        }
        // Change button for a certain mode, 1 = NEW LOT, 2 = EXISTING LOT, 3 = BOTH
        switch (mInputOption) {
            case NEW_LOT_OPTION:
                mManualButton.setText(R.string.insert_new_lot_manually);
                mManualButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputNewLot(null, null, null, SerialNumbersManagementFragment.STATUS_CREATE_NOW);
                    }
                });
                break;
            case EXISTING_LOT_OPTION:
                mManualButton.setText(R.string.insert_lot_manually);
                mManualButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LotPickerDialogFragment frag = LotPickerDialogFragment.newInstance(StockProductionLot.getModel(), false, mPackOperation.getProduct().getKey());
                        frag.setModelPickerListener(LotManagementFragment.this);
                        frag.show(mActivity.getSupportFragmentManager(), "dialog");
                    }

                });
                break;
            // Matches the existing-lot branch except for the true flag passed to the picker; an
            // input option outside 1 to 3 leaves the manual button without text change or
            // listener.
            case BOTH_LOT_OPTION:
                mManualButton.setText(R.string.insert_new_lot_manually_or_exist);
                mManualButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LotPickerDialogFragment frag = LotPickerDialogFragment.newInstance(StockProductionLot.getModel(), true, mPackOperation.getProduct().getKey());
                        frag.setModelPickerListener(LotManagementFragment.this);
                        frag.show(mActivity.getSupportFragmentManager(), "dialog");
                    }
                });
                break;
        }


        mFinishButton = (Button) view.findViewById(R.id.finish_button);
        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short count asks for confirmation through buildConfirmDialog; a full count
                // applies at once, first toasting the lot name when the list holds exactly one
                // lot.
                if (mPackOperation.getProductQTY() > mAdapter.getCollectedAmount()) {
                    buildConfirmDialog();
                } else {
                    if (mPackOperation != null && mPackOperation.getProduct() != null) {
                        if (mAdapter != null && mAdapter.getItems().size() == 1) {
                            Toast.makeText(mActivity, getString(R.string.the_lot_was_applied_toast, mAdapter.getItems().get(0).getLotName(), mPackOperation.getProduct().getValue()), Toast.LENGTH_SHORT).show();
                        }
                    }
                    applyLots();
                }
            }
        });

        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        return view;
    }

    /**
     * Opens the lot entry dialog. text pre-fills the name, qty pre-fills the quantity (otherwise
     * lastQTY is used), a non-null model marks a lot picked from the picker and locks the name
     * field, and state becomes the draft lot's status.
     */
    private void inputNewLot(@Nullable String text, @Nullable String qty, @Nullable ErpId model, final int state) {
        isNewInputRequire = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View root = inflater.inflate(R.layout.new_lot_dialog,null);
            builder.setView(root);
        final EditText lotNameText = (EditText) root.findViewById(R.id.lot_name_text_view);
        if (text != null) {
            lotNameText.setText(text);
        }
        if (model != null) {
            lotNameText.setEnabled(false);
        }
        final EditText lostQtyText = (EditText) root.findViewById(R.id.lot_quantity_text_view);
        if (qty != null) {
            lostQtyText.setText(qty);
        } else {
            lostQtyText.setText(String.valueOf(lastQTY));
        }
        // When a name is already filled in, the quantity is selected and focused so the user can
        // type over it at once.
        if (!ValueHelper.isEmpty(text)) {
            lostQtyText.selectAll();
            lostQtyText.requestFocus();
        }
        builder.setTitle(getString(R.string.enter_lot_data));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepts a non-empty name and a quantity above zero and at most the remaining
                // amount plus 0.00001, so rounding in float subtraction does not reject an exact
                // fill: with a total of 10 and 7.5 collected, 2.5 passes and 2.6 fails. Builder
                // buttons close the dialog anyway, so bad input closes it with only a snackbar.
                if (ValueHelper.isEmpty(lotNameText.getText()) || ValueHelper.isEmpty(lostQtyText.getText()) || Float.valueOf(lostQtyText.getText().toString()) <= 0
                        || Float.valueOf(lostQtyText.getText().toString()) > mPackOperation.getProductQTY() - mAdapter.getCollectedAmount() + 0.00001f) {
                    Snackbar snackbar = Snackbar.make(mList, R.string.correct_data, Snackbar.LENGTH_SHORT);
                    TextView textSnackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textSnackbar.setTextColor(Color.WHITE);
                    snackbar.show();
                    return;
                }
                lastQTY = Float.valueOf(lostQtyText.getText().toString());
                isNewInputRequire = false;
                // OK trims the name before the duplicate check, while Next passes it exactly as
                // typed.
                verifyManualLocalLots(lotNameText.getText().toString().trim(), model, state);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isNewInputRequire = false;
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.form_btn_label_next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the same limits as OK, but sets isNewInputRequire so that once the draft
                // lot is added, createDraftpackLot opens the dialog again with the same name and
                // quantity. If the lot is rejected along the way, the dialog does not come back.
                if (!ValueHelper.isEmpty(lotNameText.getText()) && !ValueHelper.isEmpty(lostQtyText.getText()) && Float.valueOf(lostQtyText.getText().toString()) > 0
                        && Float.valueOf(lostQtyText.getText().toString()) <= mPackOperation.getProductQTY() - mAdapter.getCollectedAmount() + 0.00001f) {
                    lastQTY = Float.valueOf(lostQtyText.getText().toString());
                    isNewInputRequire = true;
                    verifyManualLocalLots(lotNameText.getText().toString(), model, state);
                } else {
                    Snackbar snackbar = Snackbar.make(mList, R.string.correct_data, Snackbar.LENGTH_SHORT);
                    TextView textSnackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textSnackbar.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });
        // Neither back nor a touch outside closes the dialog; only its three buttons do.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(alertDialog);
    }

    /**
     * Shown only when the collected amount is below the operation total; OK applies the lots
     * anyway.
     */
    private void buildConfirmDialog() {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.lot_management)
                .setMessage(R.string.scanned_less_lots_than_operation_contain)
                .setOkAction(this::applyLots)
                .show();
    }

    /**
     * With an empty list the activity just goes back with no result set; otherwise the adapter's
     * confirmed lots are returned under "RESULT_EXTRA_LOTS_ARRAY" with RESULT_OK, and the activity
     * finishes.
     */
    private void applyLots() {
        if(ValueHelper.isEmpty(mAdapter.getItems())){
            mActivity.onBackPressed();
        }else {
            Intent resultData = new Intent();
            resultData.putExtra("RESULT_EXTRA_LOTS_ARRAY", (Serializable) mAdapter.getConfirmedLot());
            mActivity.setResult(Activity.RESULT_OK, resultData);
            mActivity.finish();
        }
    }

    /**
     * Confirm-state load of the pack-operation lot records in mLotIdList. Records that already
     * have a done quantity above zero are marked as performed, so a later scan of them reports
     * that the lot exists.
     */
    private void loadConfirmList() {
        isSearchThreadBusy = true;
        ErpService.getInstance().getDataService()
                .loadModelData("stock.pack.operation.lot",
                        mLotIdList,
                        StockPackOperationLot.fields(StockPackOperationLot.FIELDS),
                        new JsonResponseHandler<FormDataResponse>() {

                            @Override
                            public void onSuccess(FormDataResponse response) {
                                if (!ValueHelper.isEmpty(response.getResult())) {
                                    if (mLotsToConfirm == null) {
                                        mLotsToConfirm = new ArrayList<>();
                                    }
                                    for (ErpRecord obj : response.getResult()) {
                                        StockPackOperationLot pol = new StockPackOperationLot(obj);
                                        if (pol.getQTYDone() > 0) {
                                            pol.setStatus(SerialNumbersManagementFragment.STATUS_PERFORMED);
                                        }
                                        mLotsToConfirm.add(pol);
                                    }
                                    // mLotsData and mLotsToConfirm now point to the same list, so
                                    // later changes to one show in the other.
                                    mLotsData = mLotsToConfirm;

                                    if (mLotsData.size() > 0) {
                                        // The date request starts before setupAdapter runs below;
                                        // its reply, which calls mAdapter, comes back in a later
                                        // callback after the adapter has been set.
                                        loadLotDate(mLotsData);
                                    }
                                }
                                // The busy flag and the loading view are cleared here, on success,
                                // even when the result is empty.
                                isSearchThreadBusy = false;
                                mLoadingView.stopLoading();
                                setupAdapter();
                            }


                        }, true);
    }

    /**
     * Loads the operation's unit of measure to decide whether decimal totals are shown, then
     * refreshes the title. The progress dialog is hidden on success and in each of the three
     * failure callbacks.
     */
    private void verifyDecimal() {
        if (mPackOperation == null || mPackOperation.getUnitOfMeasure() == null)
            return;

        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());

        ErpService.getInstance().getDataService().loadModelData(
                UnitOfMeasure.getModel(), Collections.singleton(mPackOperation.getUnitOfMeasure().getKey()), null,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        DialogUtil.hideDialog(dialog);

                        // Only the first returned record is used, since one key was asked for.
                        UnitOfMeasure uom = new UnitOfMeasure(response.getResult().get(0));
                        processUnitOfMeasure(uom);
                        updateToolbarStatus();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseBytes, throwable);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String responseString) {
                        super.onFailure(throwable, responseString);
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
     * A rounding below 1, such as 0.01, means the unit allows fractional quantities; a rounding of
     * 1 leaves decimals off. The flag is never turned back off once set.
     */
    protected void processUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
        if (unitOfMeasure.getRounding() < 1) {
            mIsDecimalEnabled = true;
        }
    }

    /**
     * Fetches the production lot records behind the given lots and copies each one's best-before
     * date into "use_date" of every mLotsData entry whose lot id string matches. Matching runs
     * over mLotsData, not the lotList argument, so only entries held there get the date.
     */
    private void loadLotDate(List<StockPackOperationLot> lotList) {
        List<ErpId> lotIdList = new ArrayList<>();
        for (StockPackOperationLot lot : lotList) {
            lotIdList.add(lot.getLotId().getKey());
        }
        ErpService.getInstance().getDataService()
                .loadModelData(StockProductionLot.getModel(),
                        lotIdList,
                        StockPackOperationLot.fields(StockProductionLot.getFields()),
                        new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(FormDataResponse response) {
                                if (!ValueHelper.isEmpty(response.getResult())) {
                                    for (ErpRecord obj : response.getResult()) {
                                        StockProductionLot spl = new StockProductionLot(obj);
                                        for (StockPackOperationLot lot : mLotsData) {
                                            if (lot.getLotId().getKey().toString().equals(spl.getId().toString())) {
                                                lot.put("use_date",
                                                        spl.getBestBeforeDate());
                                            }
                                        }
                                    }
                                    // The refresh also reaches the adapter observer, which updates
                                    // the title again.
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }, true);
    }

    /**
     * Each call builds a new adapter over mLotsData. The observer covers every change callback, so
     * the title and the finish button follow any insert, removal, move or update; the direct call
     * at the end sets them for the starting list.
     */
    private void setupAdapter() {
        mAdapter = new LotsListRecyclerAdapter(mActivity, mLotsData, isConfirmState, mPackOperation);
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
        updateToolbarStatus();

    }

    /**
     * New lots go to the top of the list and are scrolled into view, and then only that lot's
     * best-before date is fetched.
     */
    private void addItem(StockPackOperationLot lot) {
        mAdapter.addItem(lot, 0);
        mList.scrollToPosition(0);


        List<StockPackOperationLot> listItems = new ArrayList<>();
        listItems.add(lot);
        loadLotDate(listItems);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Depends on mScanButton, which onCreateView has already set.
        initSoftScanListener();

        // Saved lists replace the ones kept by the retained instance; mLotsData gets back what the
        // adapter held when state was saved.
        if (savedInstanceState != null) {
            mBarcode = savedInstanceState.getString(STATE_BARCODE, null);
            mLotsData = (List<StockPackOperationLot>) savedInstanceState.getSerializable(SAVE_STATE_LOTS_DATA);
            mLotsToConfirm = (List<StockPackOperationLot>) savedInstanceState.getSerializable(SAVE_STATE_CONFIRM_DATA);
        }

        // Server loading runs only when nothing was restored and ids were passed in; otherwise the
        // adapter is built over whatever list is present, even an empty one.
        if (ValueHelper.isEmpty(mLotsData)) {
            if(!ValueHelper.isEmpty(mLotIdList)){
                loadConfirmList();
            }else setupAdapter();
        } else {
            setupAdapter();
        }

        verifyDecimal();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_STATE_CONFIRM_DATA, (Serializable) mLotsToConfirm);
        // The adapter's items are saved rather than mLotsData, so lots added through the adapter
        // come back after recreation.
        outState.putSerializable(SAVE_STATE_LOTS_DATA, (Serializable) mAdapter.getItems());
        outState.putString(STATE_BARCODE, mBarcode);
    }

    protected void initSoftScanListener() {
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks scanning while a server call is pending, and also once the collected
                // amount reaches the total.
                if (isSearchThreadBusy) {
                    Snackbar snackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_SHORT);
                    TextView textSnackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textSnackbar.setTextColor(Color.WHITE);
                    snackbar.show();
                    return;
                }
                if (mPackOperation.getProductQTY() > mAdapter.getCollectedAmount()) {
                    startActivityForResult(CameraScannerActivity.newInstance(mActivity), REQUEST_CODE_SCAN);
                } else {
                    Snackbar snackbar = Snackbar.make(mList, R.string.list_is_full, Snackbar.LENGTH_SHORT);
                    TextView textSnackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textSnackbar.setTextColor(Color.WHITE);
                    snackbar.show();
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The barcode comes from the "SCAN_RESULT" extra; confirm state looks it up among the
        // loaded lots, otherwise it is checked against the lots already listed.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            if (isConfirmState) {
                searchInData(data.getStringExtra("SCAN_RESULT"));
            } else {
                verifyScanLocalLots(data.getStringExtra("SCAN_RESULT"));
            }
        }
    }

    /**
     * A scanned name already in the list adds one unit to that lot, or just the remainder when
     * less than one is left. With a total of 5 and 4.6 collected, the lot grows by 0.4; with 3
     * collected, it grows by 1. An unknown name opens the dialog with the name filled in.
     */
    protected void verifyScanLocalLots(String barcode) {
        boolean exist = false;
        for (StockPackOperationLot lot : mAdapter.getItems()) {
            if (lot.getLotId().getValue().equals(barcode)) {
                exist = true;
                if (mPackOperation.getProductQTY() > mAdapter.getCollectedAmount()) {
                    float temp = mPackOperation.getProductQTY() - mAdapter.getCollectedAmount();
                    if (temp < 1) {
                        mAdapter.updateItem((mAdapter.getItems().indexOf(lot)), lot.getQTYDone() + temp);
                    } else
                        mAdapter.updateItem(mAdapter.getItems().indexOf(lot), lot.getQTYDone() + 1);

                } else {
                    Snackbar snackbar = Snackbar.make(mList, R.string.list_is_full, Snackbar.LENGTH_SHORT);
                    TextView textSnackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textSnackbar.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        }
        if (!exist) {
            inputNewLot(barcode, null, null, SerialNumbersManagementFragment.STATUS_CREATE_NOW);
        }
    }

    /**
     * Rejects a name already in the list. Otherwise a lot without a known id goes to the server
     * search, and one picked from the picker becomes a draft at once with that id.
     */
    protected void verifyManualLocalLots(String barcode, ErpId model, int state) {
        boolean exist = false;
        for (StockPackOperationLot lot : mAdapter.getItems()) {
            if (lot.getLotId().getValue().equals(barcode)) {
                exist = true;
                Snackbar snackbar = Snackbar.make(mList, R.string.lot_exist, Snackbar.LENGTH_SHORT);
                TextView textSnackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textSnackbar.setTextColor(Color.WHITE);
                snackbar.show();

            }
        }
        if (!exist) {
            if (model == null) {
                searchItems(barcode);
            } else
                createDraftpackLot(model, barcode, state);
        }
    }

    /**
     * Confirm-state scan: a loaded lot with a matching name and zero done quantity gets quantity 1
     * and its name, then goes through addItem. A lot already counted shows a "lot exists" message,
     * and a name with no match shows "not found".
     */
    protected void searchInData(String barcode) {
        StockPackOperationLot matchedLot = null;
        boolean lotExist = false;
        for (StockPackOperationLot lot : mAdapter.getItems()) {
            if (lot.getLotId().getValue().equals(barcode)) {
                lotExist = true;
                if (lot.getQTYDone() == 0) {
                    lot.put("qty", 1);
                    lot.put("lot_name", barcode);
                    // If several lots match with zero done quantity, only the last one in the list
                    // is added.
                    matchedLot = lot;
                } else {
                    Snackbar snackbar = Snackbar.make(mList, R.string.lot_exist, Snackbar.LENGTH_SHORT);
                    TextView textSnackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textSnackbar.setTextColor(Color.WHITE);
                    snackbar.show();
                }

            }
        }
        if (matchedLot == null & !lotExist) {
            Snackbar snackbar = Snackbar.make(mList, R.string.lot_not_found, Snackbar.LENGTH_SHORT);
            TextView textSnackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textSnackbar.setTextColor(Color.WHITE);
            snackbar.show();
        }
        if (matchedLot != null) {
            addItem(matchedLot);
        }
    }

    /**
     * Creates a production lot on the server with this name for the operation's product, then
     * turns the new id into a draft lot. Each failure callback clears the busy flag and stops the
     * loading view; on success createDraftpackLot stops the loading view.
     */
    private void generateLot(final String barcode) {
        isSearchThreadBusy = true;
        mLoadingView.startLoading();
        WarehouseService.shared().createNewLot(barcode, mPackOperation.getProduct().getKey(), new JsonResponseHandler<ErpNewRecordResponse>() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                isSearchThreadBusy = false;
                super.onFailure(statusCode, headers, responseBytes, throwable);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                isSearchThreadBusy = false;
                super.onFailure(throwable, responseString);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                isSearchThreadBusy = false;
                super.onFail(errorResponse);
                mLoadingView.stopLoading();
            }

            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                isSearchThreadBusy = false;
                ErpId newRecordId = response.getResult();
                createDraftpackLot(newRecordId, barcode, SerialNumbersManagementFragment.STATUS_CREATE_NOW);
            }
        });
    }

    /**
     * The first call shows an explanation and generates a lot only if the user presses OK; every
     * later call generates one at once. The key is stored before the dialog shows, so cancelling
     * it still counts as seen.
     */
    private void showTutorialDialog() {
        SharedPreferences mPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        if (!mPreferences.contains(DIALOG_LOT_PREFERENCE)) {
            mPreferences.edit().putBoolean(DIALOG_LOT_PREFERENCE, true).apply();
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(R.string.autocreation_of_lots)
                    .setMessage(R.string.apply_default_lot_serials_message)
                    .setOkAction(this::generateLotName)
                    .show();
        } else {
            generateLotName();
        }

    }

    /**
     * Builds a local lot record around the given id and name. It takes its quantity from lastQTY,
     * sets qty_todo to 0 and sets lot_id to the id paired with the name, and state becomes its
     * status. The record is added to the list, and the entry dialog opens again if Next was used.
     */
    private void createDraftpackLot(ErpId record, String barcode, int state) {
        ErpRecord draftRecord = new ErpRecord();
        draftRecord.setId(record);
        draftRecord.put("lot_name", barcode);
        draftRecord.put("plus_visible", true);
        draftRecord.put("qty", lastQTY);
        draftRecord.put("qty_todo", 0);
        draftRecord.put("lot_id", new ErpIdPair(ErpId.erpIdWithData(record), barcode));
        StockPackOperationLot lot = new StockPackOperationLot(draftRecord);
        lot.setStatus(state);
        mLoadingView.stopLoading();
        addItem(lot);
        if (isNewInputRequire) {
            inputNewLot(barcode, String.valueOf(lastQTY), null, state);
        }

    }

    protected void searchItems(final String text) {
        // Skips the search when the fragment is no longer attached, since the progress dialog and
        // snackbars need its views.
        if (!isAdded()) {
            return;
        }
        isSearchThreadBusy = true;
        final ProgressDialog progress = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        mSearchTask = new ItemSearchTask(mActivity, text, mLotProfile) {
            @Override
            protected void onPostExecute(SearchResult res) {
                // The busy flag is cleared before the identity check, so even a replaced task
                // releases it.
                isSearchThreadBusy = false;
                if (mSearchTask != this) return;
                mSearchTask = null;

                DialogUtil.hideDialog(progress);

                // Found and new-only mode: rejected. Found in other modes: the first record's id
                // becomes a draft with STATUS_NEW. Not found and existing-only mode: rejected. Not
                // found in other modes: generateLot creates the lot on the server.
                if (res != null && !ValueHelper.isEmpty(res.records)) {
                    if (mInputOption == NEW_LOT_OPTION) {
                        Snackbar snackbar = Snackbar.make(mList, R.string.lot_only_new, Snackbar.LENGTH_SHORT);
                        TextView textSnackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        textSnackbar.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else {
                        createDraftpackLot(res.records.get(0).getId(), text, SerialNumbersManagementFragment.STATUS_NEW);
                    }
                } else if (mInputOption == EXISTING_LOT_OPTION) {
                    Snackbar snackbar = Snackbar.make(mList, R.string.lot_only_exist, Snackbar.LENGTH_SHORT);
                    TextView textSnackbar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textSnackbar.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    generateLot(text);
                }

            }

            @Override
            protected void onCancelled() {
                // Unlike onPostExecute, this hides the progress dialog before the identity check,
                // so a cancelled task always removes its own dialog.
                isSearchThreadBusy = false;
                DialogUtil.hideDialog(progress);
                if (mSearchTask != this) {
                    return;
                }
                mSearchTask = null;
            }
        };
        mSearchTask.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSearchTask != null) {
            // Cancelling the task makes AsyncTask run onCancelled instead of onPostExecute, which
            // clears the busy flag and hides the progress dialog.
            mSearchTask.cancel(true);
            mSearchTask = null;
        }

    }

    // Lot picker dialog callbacks
    @Override
    public void pickedSingleModel(ErpIdPair pair) {
        // A lot picked in the picker opens the dialog with its name locked and its id passed as
        // model, so after OK it becomes a draft with STATUS_NEW without a server search.
        inputNewLot(pair.getValue(), null, pair.getKey(), SerialNumbersManagementFragment.STATUS_NEW);
    }

    @Override
    public void createNewRecord(String name) {
        // A name entered in the picker opens the dialog with the name left editable, and after OK
        // it goes through the duplicate check and searchItems.
        inputNewLot(name, null, null, SerialNumbersManagementFragment.STATUS_CREATE_NOW);
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }


}
