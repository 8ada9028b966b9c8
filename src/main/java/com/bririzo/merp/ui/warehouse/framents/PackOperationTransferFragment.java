package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKHandle;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.orm.UserService;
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
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.LotManagementActivity;
import com.bririzo.merp.ui.warehouse.SerialNumberManagementActivity;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.ScanButtonView;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.DownloadManagerUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * Acts as the num pad's count listener, the manual model picker's listener and the hardware
 * scanner's listener, so counts, picked records and scanned codes all arrive through this one
 * object.
 */
public class PackOperationTransferFragment extends BaseFragment implements NumPadComponent.CountChangedCallback,
        ModelPickerDialogFragment.ModelPickerListener, MerpEMDKHandle.HandleListener {

    public static final String TAG = "com.bririzo.merp.ui.warehouse.PackOperationTransferFragment";

    /**
     * Argument keys that newInstance writes and onCreate reads; the rack, row and case values
     * instead travel under literal "ARG_EXTRA_*" keys.
     */
    protected static final String ARG_STOCK_PICKING_TYPE = "PackOperationTransferFragment.ARG_STOCK_PICKING_TYPE";
    protected static final String ARG_PICKING = "PackOperationTransferFragment.ARG_PICKING";
    protected static final String ARG_TODO_MODE = "PackOperationTransferFragment.ARG_TODO_MODE";
    protected static final String ARG_WAREHOUSE_STOCK = "PackOperationTransferFragment.ARG_WAREHOUSE_STOCK";
    protected static final String ARG_PACK_OPERATION_ID = "PackOperationTransferFragment.ARG_PACK_OPERATION_ID";
    protected static final String IS_DECIMAL_ENABLED = "PackOperationTransferFragment.IS_DECIMAL_ENABLED";
    protected static final String LOT_DATA = "PackOperationTransferFragment.LOT_DATA";

    /**
     * EXTRA_PACK_ID is filled in finishTransfer so the caller can tell which pack operation was
     * handled.
     */
    public static final String EXTRA_PACK_ID = "PackOperationTransferFragment.EXTRA_PACK_ID";
    public static final String EXTRA_PICKING = "PackOperationTransferFragment.EXTRA_PICKING";

    /**
     * These codes do two jobs: they are the request codes of the scan activities launched by the
     * buttons, and they are the profile codes that ItemSearchTask reports back in
     * SearchResult.code. Both onActivityResult and processScanResult switch on them, so each value
     * must stay distinct.
     */
    protected static final int REQUEST_CODE_SCAN_PRODUCT = 1;
    protected static final int REQUEST_CODE_SCAN_SOURCE = 2;
    protected static final int REQUEST_CODE_SCAN_DESTINATION = 3;
    protected static final int REQUEST_CODE_LOT_MANAGEMENT = 8;
    protected static final int REQUEST_CODE_SCAN_LOT = 5;
    protected static final int REQUEST_CODE_SCAN_PACKAGING_TYPE = 6;

    /**
     * Server model names used both for searching by barcode and for the manual picker dialog.
     */
    protected static final String MODEL_PRODUCT = "product.product";
    protected static final String MODEL_LOCATION = "stock.location";

    // States
    private static final String STATE_ARG_SOURCE_COMPLETE = "STATE_ARG_SOURCE_COMPLETE";
    /**
     * Keys for the scan flags saved in onSaveInstanceState and restored in onCreate.
     */
    private static final String STATE_ARG_PRODUCT_COMPLETE = "STATE_ARG_PRODUCT_COMPLETE";
    private static final String STATE_ARG_DESTINATION_COMPLETE = "STATE_ARG_DESTINATION_COMPLETE";

    /**
     * Values of the product's "tracking" field; performTransfer, onActivityResult and
     * askToCreateOrChangeLot branch on them.
     */
    private static final String LOT_TYPE = "lot";
    private static final String SERIAL_TYPE = "serial";

    /**
     * Extra that the lot and serial management screens use to return the edited lot list to
     * onActivityResult.
     */
    public static final String RESULT_EXTRA_LOTS_ARRAY = "RESULT_EXTRA_LOTS_ARRAY";
    public static final String ARG_UTIRES_PREV_PICKING = "ARG_UTIRES_PREV_PICKING";

    protected StockPickingType mStockPickingType;
    protected ErpDataService mDataService;
    protected ErpIdPair mStock;

    protected StockPicking mPicking;

    /**
     * Non-null only while a barcode search runs; onScan drops codes in that window, and onStop
     * cancels and clears it.
     */
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    protected Warehouse mWarehouse;

    protected ScanButtonView mProductButton;
    protected Button mManualProductButton;
    protected Button mManualLocationButton;

    protected ScanButtonView mSourceButton;
    protected ScanButtonView mDestinationButton;
    protected InventoryNumPadComponent mInvNumPad;

    /**
     * A null record means the field is not yet confirmed. refreshUI counts only non-null fields as
     * done, and performTransfer refuses to send while any of the three is null.
     */
    protected ErpRecord mProductData;
    protected ErpRecord mSourceData;
    protected ErpRecord mDestinationData;

    /**
     * Each profile pairs a request code with a model and its search settings; handleScannedCode
     * orders them into the array ItemSearchTask tries.
     */
    protected ItemSearchTask.SearchProfile mProductProfile;
    protected ItemSearchTask.SearchProfile mSourceProfile;
    protected ItemSearchTask.SearchProfile mDestinationProfile;
    protected ItemSearchTask.SearchProfile mLotProfile;

    /**
     * When set, the next scan searches only this profile, and an empty result clears the matching
     * field; handleScannedCode resets it after every search.
     */
    protected ItemSearchTask.SearchProfile mSoftSearchProfile;

    protected boolean mProductScanResult;
    protected boolean mSourceScanResult;
    protected boolean mDestinationScanResult;

    protected PackOperation mPackOperation;
    /**
     * True when the fragment was opened for a known pack operation id; scanned products must then
     * match that operation rather than being used to look one up.
     */
    protected boolean mTodoMode;
    protected ErpId mPackOperationId;
    protected ErpId mLotId;

    /**
     * Lots returned from lot or serial management. For tracked products a null list blocks
     * performTransfer with a lot error notice.
     */
    protected List<StockPackOperationLot> mLotsArray;
    /**
     * Set by the two manual input buttons; it chooses the model the picker lists and whether
     * pickedSingleModel applies the result as a destination or as a product.
     */
    protected boolean isLocationSearch;
    protected ItemSearchTask.SearchProfile mPackagingTypeProfile;

    private TextView mItemsCountView;
    private TextView mQTYLabel;

    private ProgressDialog mProgressDialog;
    /**
     * Id of the download this fragment started; -1 means none, and downloadReceiver ignores every
     * other id.
     */
    private long mDownloadReference = -1;
    private ErpId mUtiresPreviosPickingForPrint;

    private boolean isPrintConfirm;
    private boolean isReprintCall;
    protected boolean mLotEnabled;

    private boolean isSerialUpdateComplete;
    protected boolean isDecimalEnabled;
    protected String mRack;
    protected String mRow;
    protected String mLocationCase;

    private boolean isLotUpdated = false;

    // Sends the downloaded document to the printer once its download has finished
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the finished download's id; only the download started by
            // loadDocument is handled here, so other downloads in the system are ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (mDownloadReference == downloadId) {
                DialogUtil.hideDialog(mProgressDialog);
                // A successful status leads to printing. Any other status, or an exception while
                // reading or printing, opens the retry dialog from buildErrorDialog instead.
                if (DownloadManagerUtil.getInstance().checkFileStatus(mDownloadReference).equals("STATUS_SUCCESSFUL")) {
                    Toast.makeText(mActivity, "Download complete", Toast.LENGTH_LONG).show();
                    try {
                        sendDecodedFile();
                    } catch (Exception e) {
                        buildErrorDialog(R.string.download_fail, R.string.utires_parse_error);
                        Log.d("mERP", "Parse file error " + e.getMessage());
                    }
                } else {
                    buildErrorDialog(R.string.download_fail, R.string.utires_download_error_message);
                    Log.d("mERP", "Cursor status of downloaded file failed");
                }
            }
        }
    };

    public static PackOperationTransferFragment newInstance(Warehouse stock,
                                                            StockPickingType stockPickingType,
                                                            StockPicking picking,
                                                            ErpId packOperationId,
                                                            String rack,
                                                            String row,
                                                            String locationCase) {
        PackOperationTransferFragment fragment = new PackOperationTransferFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_STOCK_PICKING_TYPE, stockPickingType);
        arguments.putSerializable(ARG_PICKING, picking);
        arguments.putBoolean(ARG_TODO_MODE, packOperationId != null);
        if (stock != null) {
            // Only the warehouse's stock location pair is stored; onCreate reads it back as an
            // ErpIdPair.
            arguments.putSerializable(ARG_WAREHOUSE_STOCK, stock.getStockLocation());
        }

        if (packOperationId != null) {
            arguments.putSerializable(ARG_PACK_OPERATION_ID, packOperationId);
        }

        // Rack, row and case are stored under literal keys that onCreate reads back with
        // getString, so the key strings in both places must match.
        arguments.putSerializable("ARG_EXTRA_RACK", rack);
        arguments.putSerializable("ARG_EXTRA_ROW", row);
        arguments.putSerializable("ARG_EXTRA_CASE", locationCase);


        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getActionBarTitle() {
        // Until the picking has a reference, the title shows the placeholder dots string.
        String reference = mPicking.getReference();

        return ValueHelper.isEmpty(reference) ? getString(R.string.dots) : reference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu inflates the wh_transfer menu for this fragment.
        setHasOptionsMenu(true);

        FragmentActivity activity = getActivity();
        // The warehouse config supplies separate search settings for product, source, destination,
        // lot and packaging lookups.
        IWarehouseConfig warehouseConfig = Config.Warehouse.configFactory.config(activity);

        mProductProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_PRODUCT, MODEL_PRODUCT, warehouseConfig.getWarehouseProductSettings());
        mSourceProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_SOURCE, MODEL_LOCATION, warehouseConfig.getWarehouseSourceSettings());
        mDestinationProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_DESTINATION, MODEL_LOCATION, warehouseConfig.getWarehouseDestinationSettings());

        // Lot and packaging profiles carry an explicit field list, so their search results have
        // the fields that StockProductionLot and ProductPackaging expect.
        mLotProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_LOT, "stock.production.lot", StockProductionLot.FIELDS,
                warehouseConfig.getLotSettings());
        mPackagingTypeProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_PACKAGING_TYPE, "product.packaging",
                ProductPackaging.FIELDS, warehouseConfig.getWarehousePackagingTypeSettings());


        // Picking type and picking are required later without null checks, in refreshUI and in
        // getActionBarTitle.
        mStockPickingType = (StockPickingType) getArguments().getSerializable(ARG_STOCK_PICKING_TYPE);
        mPicking = (StockPicking) getArguments().getSerializable(ARG_PICKING);
        mTodoMode = getArguments().getBoolean(ARG_TODO_MODE);
        mPackOperationId = (ErpId) getArguments().getSerializable(ARG_PACK_OPERATION_ID);
        mStock = (ErpIdPair) getArguments().getSerializable(ARG_WAREHOUSE_STOCK);
        mRack = getArguments().getString("ARG_EXTRA_RACK");
        mRow = getArguments().getString("ARG_EXTRA_ROW");
        mLocationCase = getArguments().getString("ARG_EXTRA_CASE");

        mDataService = ErpService.getInstance().getDataService();

        // After recreation the scan flags, decimal mode and collected lots are restored; the
        // records themselves are not and are rebuilt by the load chain in onActivityCreated.
        if (savedInstanceState != null) {
            mSourceScanResult = (Boolean) savedInstanceState.get(STATE_ARG_SOURCE_COMPLETE);
            mProductScanResult = (Boolean) savedInstanceState.get(STATE_ARG_PRODUCT_COMPLETE);
            mDestinationScanResult = (Boolean) savedInstanceState.get(STATE_ARG_DESTINATION_COMPLETE);
            isDecimalEnabled = savedInstanceState.getBoolean(IS_DECIMAL_ENABLED);
            // Unchecked cast of the list that onSaveInstanceState stored; it may be null when no
            // lots had been collected.
            mLotsArray = (List<StockPackOperationLot>) savedInstanceState.getSerializable(LOT_DATA);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops onPostExecute from applying a result to a stopped fragment, and
        // clearing the field lets the next scan start a new search.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    @Override
    public void onScan(final String barcode) {
        // Scans that arrive while a search is running are dropped instead of queued.
        if (mSearchTask != null) {
            return;
        }
        // The handling touches views and shows dialogs, so it is moved onto the UI thread whatever
        // thread the scanner callback uses.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleScannedCode(barcode);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putBoolean(STATE_ARG_SOURCE_COMPLETE, mSourceScanResult);
        state.putBoolean(STATE_ARG_DESTINATION_COMPLETE, mDestinationScanResult);
        state.putBoolean(STATE_ARG_PRODUCT_COMPLETE, mProductScanResult);
        state.putBoolean(IS_DECIMAL_ENABLED, isDecimalEnabled);
        // The cast requires the list instance to be serializable, such as an ArrayList; a null
        // list is stored as null.
        state.putSerializable(LOT_DATA, (Serializable) mLotsArray);
        super.onSaveInstanceState(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initButtons runs here because it needs the inflated view; the search profiles it hands
        // to the buttons were built earlier in onCreate.
        View view = inflater.inflate(R.layout.fragment_picking_transfer, container, false);
        initButtons(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when nothing is loaded yet and an id exists, so search-by-product mode starts
        // empty and a reattached fragment with an operation does not fetch it again.
        if (mPackOperation == null && !ValueHelper.isEmpty(mPackOperationId)) {
            loadPackOperation(mPackOperationId);
        }

        refreshUI();
        // The lot preference is read after the first refreshUI; it controls the lot menu item and
        // the lot branch of performTransfer.
        mLotEnabled = ErpPreference.isTrackingLot(mActivity);
    }

    /**
     * Fetches the pack operation by id and, on success, starts the chain verifyDecimal, then
     * loadWarehouse, then autoFillProduct or refreshUI.
     */
    private void loadPackOperation(final ErpId packOperationId) {
        // Only for a build whose app_name contains a fixed marker is the picking first synced with
        // the next zone. Sync errors are reported by toast and do not stop the load.
        if (mActivity.getResources().getString(R.string.app_name).toUpperCase().contains("MERP WAREHOUSE MBS")) {
            try {
                WarehouseService.shared().syncWithNextZoneSourceDestination(mPicking);
            } catch (Throwable e) {
                Toast.makeText(mActivity, R.string.next_picking_zone_sync_error, Toast.LENGTH_LONG).show();
            } finally {
                Toast.makeText(mActivity, "Sync with sibling picking at next zone complete", Toast.LENGTH_SHORT).show();
            }
        }
        // The sync step can take time, so the load is skipped if the fragment was detached
        // meanwhile.
        if (!isAdded()) return;
        // Retry calls this method again with the same id, which repeats the sync step as well.
        final Runnable retry = () -> loadPackOperation(packOperationId);
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_pack_operation, mActivity);
        JsonResponseHandler loadHandler = new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                // An empty result leaves mPackOperation as it was; only the progress dialog is
                // hidden.
                if (!response.getResult().isEmpty()) {
                    mPackOperation = new PackOperation(response.getResult().get(0));
                    verifyDecimal();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                DialogUtil.showRetry(R.string.dialog_retry_load_pack_operation, retry);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        };
        ErpService.getInstance().getDataService().loadFormData(
                PackOperation.getModel(), packOperationId, PackOperation.fields(PackOperation.getFields()), loadHandler, true
        );
    }

    /**
     * Loads the operation's unit of measure by key and uses the first record returned; the decimal
     * mode is settled before loadWarehouse runs.
     */
    private void verifyDecimal() {
        ErpId uomId = mPackOperation.getUnitOfMeasure().getKey();
        mDataService.loadModelData(UnitOfMeasure.getModel(), Collections.singleton(uomId), null, new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        UnitOfMeasure unitOfMeasure = new UnitOfMeasure(response.getResult().get(0));
                        processUnitOfMeasure(unitOfMeasure);
                        loadWarehouse();
                    }
                }
        );
    }

    /**
     * A rounding below 1, for example 0.01, means fractional quantities are valid, so the num pad
     * accepts decimals and performTransfer and refreshUI switch to their decimal rules; a rounding
     * of 1 leaves whole-number entry.
     */
    protected void processUnitOfMeasure(UnitOfMeasure mUnitOfMeasure) {
        if (mUnitOfMeasure.getRounding() < 1) {
            mInvNumPad.setDecimalEnable();
            isDecimalEnabled = true;
        }
    }

    /**
     * Loads the warehouse of the picking type; generateLotErrorNotification and
     * askToCreateOrChangeLot later read mWarehouse's input type from it.
     */
    private void loadWarehouse() {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        WarehouseService.shared().loadWarehouse(mStockPickingType.getWarehouse().getKey(),
                new WarehouseService.WarehouseLoadListener() {
                    @Override
                    public void warehouseLoaded(Warehouse warehouse) {
                        DialogUtil.hideDialog(dialog);
                        mWarehouse = warehouse;
                        if (mTodoMode) {
                            if (WHTransferSettings.getInstance(getActivity(), StockPickingZone.PICKING_WAVE).isConfirmProduct()) {
                                refreshUI();
                            } else {
                                autoFillProduct();
                            }
                        } else {
                            refreshUI();
                        }
                    }

                    @Override
                    public void fail() {
                        // On failure mWarehouse stays null and the product is not auto-filled.
                        Toast.makeText(mActivity, "Cant verify warehouse zones", Toast.LENGTH_SHORT).show();
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Wires the three scan buttons, the optional manual input buttons and the num pad to this
     * fragment's profiles and callbacks.
     */
    protected void initButtons(View view) {

        mQTYLabel = view.findViewById(R.id.id_qty_label);
        mItemsCountView = view.findViewById(R.id.items_count);

        mProductButton = view.findViewById(R.id.btn_product);

        mProductButton.setActivity(mActivity);
        mProductButton.setActivityCode(REQUEST_CODE_SCAN_PRODUCT);
        // The product button can find either a product or a lot, so both profiles are given to it.
        mProductButton.setSearchProfile(new ItemSearchTask.SearchProfile[]{mProductProfile, mLotProfile});

        // The manual buttons are only made visible and given listeners when the user's warehouse
        // settings allow it; otherwise they keep their layout defaults.
        boolean isManualEnabled = UserService.getUserAccount(mActivity).getWHSettings().ismAllowManualInput();
        boolean isManualLocation = UserService.getUserAccount(mActivity).getWHSettings().ismAllowManualLocation();
        mManualProductButton = view.findViewById(R.id.manualInputButton);
        mManualLocationButton = view.findViewById(R.id.manualLocationInputButton);
        if (isManualEnabled) {
            mManualProductButton.setVisibility(View.VISIBLE);
            mManualProductButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isLocationSearch = false;
                    callManualInputSearch();
                }
            });
        }

        if (isManualLocation) {
            mManualLocationButton.setVisibility(View.VISIBLE);
            mManualLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isLocationSearch = true;
                    callManualInputSearch();
                }
            });
        }

        mSourceButton = view.findViewById(R.id.btn_source);

        mSourceButton.setActivity(mActivity);
        mSourceButton.setActivityCode(REQUEST_CODE_SCAN_SOURCE);
        mSourceButton.setSearchProfile(mSourceProfile);

        mDestinationButton = view.findViewById(R.id.btn_destination);

        mDestinationButton.setActivity(mActivity);
        mDestinationButton.setActivityCode(REQUEST_CODE_SCAN_DESTINATION);
        mDestinationButton.setSearchProfile(mDestinationProfile);

        mInvNumPad = view.findViewById(R.id.num_pad);
        mInvNumPad.setNumberView(mItemsCountView);
        mInvNumPad.setCountChangedCallback(this);

        // The num pad's confirm key starts the transfer; refreshUI enables that key only when
        // every field is complete.
        mInvNumPad.setInventoryConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performTransfer();
            }
        });
        mInvNumPad.requestConfirmFocus();
    }

    private void autoFillProduct() {
        if (!mTodoMode || mPackOperation == null) {
            Toast.makeText(mActivity, R.string.no_target_operation, Toast.LENGTH_SHORT).show();
            return;
        }
        // These fields are later read from mProductData: "uom_id" in performTransfer and
        // "tracking" in the lot logic.
        Set<String> fields = new HashSet<>();
        fields.add("name");
        fields.add("uom_id");
        fields.add("tracking");
        fields.add("product_tmpl_id");

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
        mDataService.loadFormData(
                MODEL_PRODUCT,
                mPackOperation.getProduct().getKey(),
                fields,
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        mProductData = response.getResult().get(0);
                        refreshUI();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    /**
     * Opens the picker for locations or products, depending on which manual button set
     * isLocationSearch.
     */
    private void callManualInputSearch() {
        ModelPickerDialogFragment dialogFragment;
        if (isLocationSearch) {
            dialogFragment = ModelPickerDialogFragment.newInstance("stock.location");
        } else {
            dialogFragment = ModelPickerDialogFragment.newInstance("product.product");
        }
        dialogFragment.setModelPickerListener(this);
        dialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Leaves the screen without writing anything for this operation.
     */
    private void skipTransfer() {
        finishTransfer();
    }

    private void performTransfer() {
        // validate
        if (!validate(mSourceData, R.string.toast_transfer_no_source)) {
            return;
        }
        // Validation runs in the order source, destination, product, so the toast names the first
        // missing field.
        if (!validate(mDestinationData, R.string.toast_transfer_no_destination)) {
            return;
        }
        if (!validate(mProductData, R.string.toast_transfer_no_product)) {
            return;
        }

        // The quantity comes from the displayed count text rather than from a stored field, so it
        // always matches what the user sees.
        final float mQuantity = getCurrentQuantity();

        // Without decimals any value below 1 is rejected, for example 0.5; with decimals only
        // exactly 0 is rejected, so 0.25 passes.
        if (mQuantity < 1 && !isDecimalEnabled) {
            Toast.makeText(mActivity, R.string.toast_transfer_zero_quantity, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mQuantity == 0 && isDecimalEnabled) {
            Toast.makeText(mActivity, R.string.toast_transfer_zero_quantity, Toast.LENGTH_SHORT).show();
            return;
        }

        // The network check comes after validation, so input errors are reported even while
        // offline.
        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
            return;
        }

        ErpRecord setLotRecord = new ErpRecord();
        ErpRecord oeRecord = new ErpRecord();

        // The update sets the done quantity, both locations, the product and the product's unit on
        // the pack operation record.
        oeRecord.put("qty_done", mQuantity);
        oeRecord.put("location_id", mSourceData.getId());
        oeRecord.put("location_dest_id", mDestinationData.getId());
        oeRecord.put("product_id", mProductData.getId());
        // "uom_id" holds a to-one value, so only its key is sent.
        oeRecord.put("product_uom_id", ValueHelper.getToOneKey(mProductData.get("uom_id")));

        // Lot data is attached only on v9-style warehouses, for lot- or serial-tracked products,
        // with lot tracking enabled, and when the picking type allows creating or using existing
        // lots.
        if (ErpService.getInstance().isV9Warehouse()) {
            if ((String.valueOf(mProductData.get("tracking")).equals(SERIAL_TYPE) ||
                    String.valueOf(mProductData.get("tracking")).equals(LOT_TYPE)) && mLotEnabled) {
                if (mStockPickingType.getCreateLotSetting() || mStockPickingType.getExistLotSetting()) {
                    // With no collected lots the transfer stops with a lot notice instead of being
                    // sent without lots.
                    if (mLotsArray != null) {
                        if (!isSerialUpdateComplete) {
                            setLotRecord.put("lot_name", false);
                            setLotRecord.put("plus_visible", true);
                            setLotRecord.put("qty", mQuantity);
                            setLotRecord.put("qty_todo", 0);
                            setLotRecord.put("lot_id", mLotId);

                            List lots = new ArrayList();
                            for (StockPackOperationLot lot : mLotsArray) {
                                // On v11 and higher, a lot-tracked product has qty_done set to 0
                                // for each lot, and a serial-tracked product has the lots field
                                // set to the lot's id, one lot per loop pass.
                                if (ErpService.getInstance().isV11AndHigher()) {
                                    if (mProductData.get("tracking").toString().equals(LOT_TYPE)) {
                                        oeRecord.put("qty_done", 0);
                                    } else {
                                        oeRecord.put(PackOperation.getLotsField(), lot.getId());
                                    }
                                } else {
                                    // Below v11 each lot becomes a triple of a command code, an id
                                    // or false, and a value record or false, chosen by the lot's
                                    // status; the triples are gathered into the lots field.
                                    ArrayList<Object> lotData = new ArrayList<>();
                                    ErpRecord packOperationRecord = new ErpRecord();
                                    switch (lot.getStatus()) {
                                        case SerialNumbersManagementFragment.STATUS_EXISTING:
                                            if (mProductData.get("tracking").equals(SERIAL_TYPE)) { // version for serial
                                                packOperationRecord.put("qty", lot.getQTYDone());
                                                lotData.add(1);
                                                lotData.add(lot.getId());
                                                lotData.add(packOperationRecord);
                                            } else {
                                                lotData.add(1);
                                                lotData.add(lot.getId());
                                                packOperationRecord.put("qty", lot.getQTYDone());
                                                lotData.add(packOperationRecord);
                                            }
                                            break;
                                        case SerialNumbersManagementFragment.STATUS_NEW:
                                            paramsForBindLotAndProduct(lotData, packOperationRecord, lot); // unification for lot and serial operation
                                            break;
                                        case SerialNumbersManagementFragment.STATUS_UNLINK:
                                            lotData.add(2);
                                            lotData.add(lot.getId());
                                            lotData.add(false);
                                            break;
                                        case SerialNumbersManagementFragment.STATUS_CREATE_NOW:
                                            paramsForBindLotAndProduct(lotData, packOperationRecord, lot); // unification for lot and serial operation
                                            break;
                                    }
                                    // A status that matches no case leaves the triple empty, and
                                    // such triples are not sent.
                                    if (lotData.size() != 0) {
                                        lots.add(lotData);
                                    }
                                    // The same list object is stored on every pass, so the record
                                    // ends up holding all the triples collected.
                                    oeRecord.put(PackOperation.getLotsField(), lots);
                                }
                            }
                        }
                    } else {
                        generateLotErrorNotification();
                        return;
                    }
                }
            }
        }

        // The update is sent to the operation that is loaded, not to mPackOperationId, which in
        // search mode is null.
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_making_transfer, mActivity);
        mDataService.updateModel(oeRecord, mPackOperation.getId(), PackOperation.getModel(),
                new JsonResponseHandler<ErpBooleanResponse>() {

                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        DialogUtil.setMessage(mActivity, dialog, R.string.progress_transfering_item);

                        if (ErpService.getInstance().isV9Warehouse()) {
                            // A partial pick follows a version-specific path. For example, with 10
                            // to do, 3 already done and 4 entered, a v10 server gets a second
                            // write setting qty_done to 7.
                            if (mQuantity < mPackOperation.getProductQTY()) {
                                Map<String, Object> packOperationRecord = new HashMap<>();
                                packOperationRecord.put("qty_done", mPackOperation.getDoneQTY() + mQuantity);
                                if (ErpService.getInstance().isV10AndHigher()) {
                                    // On v11 and higher the first write is all that is sent, and
                                    // the screen closes.
                                    if (ErpService.getInstance().isV11AndHigher()) {
                                        DialogUtil.hideDialog(dialog);
                                        finishTransfer();
                                    } else {
                                        ErpService.getInstance().getDataService().updateModel(new ErpRecord(packOperationRecord), mPackOperation.getId(), PackOperation.getModel(),
                                                new JsonResponseHandler<ErpBooleanResponse>() {
                                                    @Override
                                                    public void onSuccess(ErpBooleanResponse response) {
                                                        DialogUtil.hideDialog(dialog);
                                                        finishTransfer();
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        DialogUtil.hideDialog(dialog);
                                                    }
                                                });
                                    }
                                } else {
                                    // On warehouses below v10 a partial pick ends with putInCart
                                    // on the operation before the screen closes.
                                    WarehouseService.shared().putInCart(mPackOperation.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                                        @Override
                                        public void onSuccess(ErpBaseResponse response) {
                                            DialogUtil.hideDialog(dialog);
                                            finishTransfer();
                                        }

                                        @Override
                                        public void onFinish() {
                                            DialogUtil.hideDialog(dialog);
                                        }
                                    });
                                }
                            } else {
                                // When the entered quantity reaches the operation's quantity, no
                                // follow-up call is made.
                                DialogUtil.hideDialog(dialog);
                                finishTransfer();
                            }
                        } else {
                            // Warehouses that are not v9-style always finish through putInCart;
                            // the dialog is hidden in onFinish.
                            WarehouseService.shared().
                                    putInCart(mPackOperation.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                                        @Override
                                        public void onSuccess(ErpBaseResponse response) {
                                            finishTransfer();
                                        }

                                        @Override
                                        public void onFinish() {
                                            DialogUtil.hideDialog(dialog);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // A server-side failure only hides the progress dialog, so the user stays
                        // on the screen and can retry.
                        super.onFail(response);
                        DialogUtil.hideDialog(dialog);
                    }
                }
        );
    }

    /**
     * Builds a new move line that copies the operation's picking, product, locations and unit,
     * with the given done quantity and, when present, the lot and the source and result packages.
     * It then adds that line to the operation's stock move through a create entry in
     * move_line_ids.
     */
    private void sendSplitProductRequest(float mQuantity, StockPackOperationLot lot) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        // StockPicking serves here only as a record container for the "move_line_ids" value; the
        // write goes to the "stock.move" model.
        StockPicking stockPicking = new StockPicking(new ErpRecord());
        Map<String, Object> stockMoveLineRecord = new HashMap<>();
        stockMoveLineRecord.put("picking_id", mPackOperation.getPicking().getKey().longValue());
        stockMoveLineRecord.put("product_id", mPackOperation.getProduct().getKey().longValue());
        stockMoveLineRecord.put("location_id", mPackOperation.getLocation().getKey().longValue());
        stockMoveLineRecord.put("location_dest_id", mPackOperation.getDestination().getKey().longValue());
        stockMoveLineRecord.put("product_uom_id", mPackOperation.getUnitOfMeasure().getKey().longValue());
        stockMoveLineRecord.put("qty_done", mQuantity);
        if (lot != null) {
            stockMoveLineRecord.put("lot_id", lot.getId());
        }
        if (mPackOperation.getSourcePackage() != null) {
            stockMoveLineRecord.put("package_id", mPackOperation.getSourcePackage().getKey());
        }

        if (mPackOperation.getDestinationPackage() != null) {
            stockMoveLineRecord.put("result_package_id", mPackOperation.getDestinationPackage().getKey());
        }
        stockPicking.put("move_line_ids", Arrays.asList(new OE2ManyCreateOperation(new ErpRecord(stockMoveLineRecord))));

        // Only the failure callbacks hide the progress dialog.
        ErpService.getInstance().getDataService().updateModel(stockPicking, mPackOperation.getMoveId().getKey(), "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onSuccess(ErpBooleanResponse response) {

            }
        });
    }

    /**
     * Fills a create triple for a new lot: code 0, false, then a record with the to-do and done
     * quantities, the lot id and the plus flag. lot_name is sent as false.
     */
    private void paramsForBindLotAndProduct(ArrayList<Object> lotData, ErpRecord packOperationRecord, StockPackOperationLot lot) {
        // bind to product-->create to issue
        lotData.add(0);
        lotData.add(false);
        packOperationRecord.put("qty_todo", lot.getQTYTodo());
        packOperationRecord.put("lot_name", false);
        // For serials the quantity is cut to an int, so 1.0 becomes 1, and the id comes from the
        // lot's lot pair; for lots the float quantity and the lot's own id are used.
        if (mProductData.get("tracking").equals(SERIAL_TYPE)) {
            packOperationRecord.put("qty", (int) lot.getQTYDone());
            packOperationRecord.put("lot_id", lot.getLotId().getKey());
        } else {
            packOperationRecord.put("qty", lot.getQTYDone());
            packOperationRecord.put("lot_id", lot.getId());
        }
        packOperationRecord.put("plus_visible", lot.getPlusVisible());
        lotData.add(packOperationRecord);
    }


    /**
     * On v9-style warehouses the message depends on whether the picking type is the warehouse's
     * receipt type (create serial or lot) or another type (manage serial or lot). It needs
     * mWarehouse to have loaded.
     */
    private void generateLotErrorNotification() {
        if (ErpService.getInstance().isV9Warehouse()) {
            if (mStockPickingType.getId().equals(mWarehouse.getInputType().getKey())) {
                Toast.makeText(mActivity, R.string.create_serial_lot, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mActivity, R.string.manage_serial_lot, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mActivity, R.string.insert_lot, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Closes the host activity with result code 2; skipTransfer and each successful
     * performTransfer path end here.
     */
    private void finishTransfer() {
        Intent data = new Intent();
        mActivity.setResult(2, data);
        data.putExtra(EXTRA_PACK_ID, mPackOperationId);
        mActivity.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mInvNumPad != null && mInvNumPad.handleKeyDown(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed sub-activities are ignored, so earlier state stays as it was.
        if (resultCode != Activity.RESULT_OK) return;

        // The record is null for lot management results, which return their data under
        // RESULT_EXTRA_LOTS_ARRAY.
        ErpRecord record = (ErpRecord) data.getSerializableExtra("com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD");
        switch (requestCode) {
            case REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(record);
                break;
            case REQUEST_CODE_SCAN_SOURCE:
                applySource(record);
                break;
            case REQUEST_CODE_SCAN_DESTINATION:
                applyDestination(record);
                break;
            case REQUEST_CODE_LOT_MANAGEMENT:
                // The returned list replaces any earlier lots, and the count is set from it.
                mLotsArray = (List<StockPackOperationLot>) data.getSerializableExtra(RESULT_EXTRA_LOTS_ARRAY);
                if (!ValueHelper.isEmpty(mLotsArray)) {
                    // For serials the count is the sum of whole units from getCollectedAmount.
                    if (mProductData.get("tracking").equals(SERIAL_TYPE)) {
                        mInvNumPad.setCount(getCollectedAmount());
                    } else {
                        // For lots the done quantities are added up; for example 1.25 and 2.5 give
                        // 3.75. Each lot's "lot_id" is set to the bare key of its lot pair for
                        // later writes.
                        float qtyCount = 0;
                        for (StockPackOperationLot lot : mLotsArray) {
                            qtyCount += lot.getQTYDone();
                            lot.put("lot_id", lot.getLotId().getKey());
                        }

                        mInvNumPad.setCount(qtyCount);
                        // The second call sets the display to the total rounded half-up to three
                        // places without trailing zeros, so 3.75 shows as "3.75" and 2.0 as "2".
                        mInvNumPad.setCount(BigDecimal.valueOf(qtyCount).setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
                    }
                } else {
                    Toast.makeText(mActivity, R.string.lot_empty, Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Each lot's done quantity is cut to an int before adding, so 1.0 and 1.0 give 2, and 1.9
     * would count as 1.
     */
    public int getCollectedAmount() {
        int summaryCount = 0;

        for (StockPackOperationLot lot : mLotsArray) {
            summaryCount += (int) lot.getQTYDone();
        }
        return summaryCount;
    }

    /**
     * Pushes the collected lots to the server and sets isLotUpdated once the server confirms.
     */
    private void callSerialNumberUpdate() {
        WarehouseService.shared().performLotUpdate(mLotsArray, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
                isLotUpdated = true;
            }
        });
    }

    /**
     * Confirms a destination only if it equals the operation's destination. The field is cleared
     * and refreshed first, so a wrong scan leaves it empty.
     */
    protected void applyDestination(ErpRecord destinationRecord) {
        // refreshUI enables the location buttons only while a pack operation is loaded, which also
        // guards the mPackOperation access below.
        if (!mDestinationButton.isEnabled()) return;
        mDestinationData = null;
        // If destination confirmation is turned off, this refreshUI fills mDestinationData from
        // the operation again right away.
        refreshUI();
        if (destinationRecord != null) {
            // check destination
            if (!mPackOperation.getDestination().getKey().equals(destinationRecord.getId())) {
                // The toast tells the user the scanned location belongs to another operation;
                // nothing is stored.
                Toast.makeText(mActivity, R.string.toast_invalid_location, Toast.LENGTH_SHORT).show();
                return;
            }
            mDestinationScanResult = true;
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_location, mActivity);
            // Only the display name is fetched, and the first id-name pair becomes the confirmed
            // destination record.
            mDataService.getModelName(
                    mDestinationProfile.modelName,
                    destinationRecord.getId(),
                    new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {

                        @Override
                        public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                            ErpIdPair firstResult = response.result.get(0);
                            mDestinationData = new ErpRecord(firstResult);
                            refreshUI();
                        }

                        @Override
                        public void onFinish() {
                            DialogUtil.hideDialog(dialog);
                        }
                    }
            );

        }
    }

    /**
     * Same flow as applyDestination, checked against the operation's source location; with source
     * confirmation off, refreshUI fills mSourceData again at once.
     */
    protected void applySource(ErpRecord source) {
        if (!mSourceButton.isEnabled()) return;
        mSourceData = null;
        refreshUI();
        if (source != null) {
            // check source
            if (!mPackOperation.getLocation().getKey().equals(source.getId())) {
                Toast.makeText(mActivity, R.string.toast_invalid_location, Toast.LENGTH_SHORT).show();
                return;
            }
            mSourceScanResult = true;
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_location, mActivity);
            mDataService.getModelName(
                    mSourceProfile.modelName,
                    source.getId(),
                    new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {

                        @Override
                        public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                            ErpIdPair firstResult = response.result.get(0);
                            mSourceData = new ErpRecord(firstResult);
                            refreshUI();
                        }

                        @Override
                        public void onFinish() {
                            DialogUtil.hideDialog(dialog);
                        }
                    }
            );

        }
    }

    /**
     * A trailing comma, left while typing a decimal, is removed before parsing, so "12," reads as
     * 12.0.
     */
    private float getCurrentQuantity() {
        String stringQty = mItemsCountView.getText().toString();
        String preparedQty = stringQty.endsWith(",") ? stringQty.substring(0, stringQty.length() - 1) : stringQty;
        return ValueHelper.dataToFloat(preparedQty);
    }

    /**
     * A packaging barcode adds the package quantity to the current count, but only when it belongs
     * to the confirmed product; for example 4 plus a package of 12 gives 16.
     */
    public void applyProductPackage(ProductPackaging productPackaging, String packagingBarcode) {
        if (mProductData != null && mProductData.getId().equals(productPackaging.getProduct().getKey())) {
            float packagingQTY = productPackaging.getFloatValue("qty");
            mInvNumPad.setInitialValue(getCurrentQuantity() + packagingQTY);
        } else {
            Toast.makeText(getActivity(), getString(R.string.packaging_type_not_found, packagingBarcode), Toast.LENGTH_SHORT).show();
        }
    }

    public void applyProduct(final ErpRecord product) {
        if (product == null) return;

        // add product
        if (mProductData != null) {
            // Each extra scan of the same product adds one, for example 3 becomes 4.
            if (mProductData.getId().equals(product.getId())) {
                mInvNumPad.setInitialValue(getCurrentQuantity() + 1f);
                mInvNumPad.setClearEnabled();
                refreshUI();
            } else {
                // A different product while one is confirmed is ignored without a message.
                return;
            }
        }
        // change product
        else if (mTodoMode) {
            // Clearing first makes the product field show as unconfirmed until the load below
            // completes.
            mProductData = null;
            refreshUI();
            if (product.getId().equals(mPackOperation.getProduct().getKey())) {
                mProductScanResult = true;
                Set<String> fields = new HashSet<>();
                fields.add("name");
                fields.add("uom_id");
                fields.add("tracking");
                // Confirming the product starts the count at 1.
                mInvNumPad.setInitialValue(1f);
                mInvNumPad.setClearEnabled();
                final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
                mDataService.loadFormData(
                        MODEL_PRODUCT,
                        product.getId(),
                        fields,
                        new JsonResponseHandler<FormDataResponse>() {

                            @Override
                            public void onSuccess(FormDataResponse response) {
                                // race condition check
                                if (mTodoMode) {
                                    mProductData = response.getResult().get(0);
                                    refreshUI();
                                }
                            }

                            @Override
                            public void onFinish() {
                                DialogUtil.hideDialog(dialog);
                            }
                        }
                );

            } else {
                // A product that differs from the operation's product is rejected with a toast.
                Toast.makeText(mActivity, R.string.toast_invalid_product_scanned, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // look up the operation for the scanned product
        else {
            // A new product search resets the operation and every confirmed field, so nothing from
            // the previous operation carries over.
            mProductData = null;
            mPackOperation = null;
            mSourceData = null;
            mDestinationData = null;
            refreshUI();
            // Only unprocessed operations are matched; v10 servers filter on remaining_qty above 0
            // instead.
            Object processedField = OEDomain.eq(PackOperation.FIELD_PROCESSED, "false");
            if (ErpService.getInstance().isV10()) {
                processedField = new Object[]{"remaining_qty", ">", 0};
            }
            Object[] domain = new Object[]{
                    processedField,
                    OEDomain.eq("product_id", product.getId()),
                    OEDomain.eq("picking_id", mPicking.getId()),
            };
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
            mDataService.loadSearchData(
                    PackOperation.getModel(),
                    PackOperation.fields(PackOperation.getFields()),
                    null,
                    domain,
                    new JsonResponseHandler<ErpDataResponse>() {

                        @Override
                        public void onSuccess(ErpDataResponse response) {
                            List<ErpRecord> result = response.getResult().getRecords();
                            // no operations
                            if (result.isEmpty()) {
                                // No match leads to a toast showing how many open operations the
                                // picking has.
                                showNoOperationsMessage(product);
                            }
                            // found
                            else {
                                // On v9-style warehouses records flagged as processed are also
                                // dropped here, and the first remaining operation is used.
                                if (ErpService.getInstance().isV9Warehouse()) {
                                    List<PackOperation> processedOperations = new ArrayList<>();
                                    for (ErpRecord record : result) {
                                        PackOperation operation = new PackOperation(record);
                                        if (operation.isProcessed()) {
                                            continue;
                                        }
                                        processedOperations.add(operation);
                                    }
                                    if (processedOperations.isEmpty()) {
                                        showNoOperationsMessage(product);
                                        return;
                                    }
                                    mPackOperation = processedOperations.get(0);
                                } else {
                                    mPackOperation = new PackOperation(result.get(0));
                                }
                                // The product record is built from the operation's product pair
                                // plus its unit, so performTransfer can read "uom_id";
                                // verifyDecimal then continues the load chain.
                                mProductData = new ErpRecord(mPackOperation.getProduct());
                                mProductData.put("uom_id", mPackOperation.getProductUOM());
                                verifyDecimal();
                            }
                        }

                        @Override
                        public void onFinish() {
                            DialogUtil.hideDialog(dialog);
                        }
                    },
                    true
            );
        }
    }

    /**
     * These four read picking-wave settings, which the settings screen opened from the menu can
     * change, and refreshUI reads them on every call.
     */
    private boolean getSourceRequired() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.PICKING_WAVE).isConfirmSourceLocation();
    }

    private boolean getDestinationRequired() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.PICKING_WAVE).isConfirmDestinationLocation();
    }

    private boolean getShowAvailable() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.PICKING_WAVE).isShowAvailableCount();
    }

    private boolean getOverLimit() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.PICKING_WAVE).isEnableOverFlow();
    }

    /**
     * Used when the scanned product has no open operation: it counts the picking's open operations
     * for any product and shows that count, or a message without a count if the query fails.
     */
    private void showNoOperationsMessage(final ErpRecord product) {
        Set<String> fields = new HashSet<>();
        fields.add("id");
        Object processedField = OEDomain.eq(PackOperation.FIELD_PROCESSED, "false");
        if (ErpService.getInstance().isV10()) {
            processedField = new Object[]{"remaining_qty", ">", 0};
        }
        Object[] domain = new Object[]{
                processedField,
                OEDomain.eq("picking_id", mPicking.getId()),
        };

        JsonResponseHandler responseHandler = new JsonResponseHandler<ErpDataResponse>() {

            @Override
            public void onSuccess(ErpDataResponse response) {
                // The response can arrive after the fragment is detached, and getString needs an
                // attached fragment.
                if (!isAdded()) return;
                int count = response.getResult().getLength();
                String format = getString(R.string.toast_no_operations_with_product, product.getName(), count);
                Toast.makeText(mActivity, format, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                if (!isAdded()) return;
                String format = getString(R.string.toast_no_operations_with_product_no_count, product.getName());
                Toast.makeText(mActivity, format, Toast.LENGTH_SHORT).show();
            }
        };
        ErpService.getInstance().getDataService().loadSearchData(PackOperation.getModel(), fields, null, domain, responseHandler, true);
    }

    /**
     * Recomputes the whole screen from the current fields: titles and colours of the three scan
     * buttons, whether the location buttons are enabled, the quantity label and whether confirm is
     * enabled. Every apply method and every count change calls it.
     */
    protected synchronized void refreshUI() {
        ErpIdPair defaultSource = mStockPickingType.getDefaultSource();
        ErpIdPair defaultDestination = mStockPickingType.getDefaultDestination();

        ErpIdPair sourceLocationReference = null;
        ErpIdPair destinationLocationReference = null;
        ErpIdPair productReference = null;

        // Defaults from the picking type are replaced by the operation's own locations when the
        // type has none.
        if (mPackOperation != null) {
            if (defaultDestination == null) {
                defaultDestination = mPackOperation.getDestination();
            }
            if (defaultSource == null) {
                defaultSource = mPackOperation.getLocation();
            }
            sourceLocationReference = mPackOperation.getLocation();
            if (getSourceRequired()) {
                if (mSourceData == null) {
                    defaultSource.getKey().equals(sourceLocationReference.getKey());
                }
            } else {
                // When confirming a location is turned off, the operation's location is taken as
                // confirmed, so that field always counts as done.
                mSourceData = new ErpRecord(mPackOperation.getLocation());
            }
            destinationLocationReference = mPackOperation.getDestination();
            if (getDestinationRequired()) {
                if (mDestinationData == null) {
                    defaultDestination.getKey().equals(destinationLocationReference.getKey());
                }
            } else {
                mDestinationData = new ErpRecord(mPackOperation.getDestination());
            }
            productReference = mPackOperation.getProduct();
        }

        // isDone starts true and is cleared by every missing field and by a quantity outside the
        // allowed range.
        boolean isDone = true;

        if (mSourceData != null) {
            String locationName = mSourceData.getName();
            mSourceButton.setTitle(locationName);
        } else {
            isDone = false;
            mSourceButton.reset();
            if (sourceLocationReference != null) {
                mSourceButton.setTitle(sourceLocationReference.getValue(), false);
                verifyColor(mSourceButton, false);
            }
        }

        // The product counts as done only with both a loaded product and an operation, and its
        // title comes from the operation.
        if (mProductData != null && productReference != null) {
            mProductButton.setTitle(productReference.getValue());
        } else {
            isDone = false;
            mProductButton.reset();
            if (mTodoMode && productReference != null) {
                mProductButton.setTitle(productReference.getValue(), false);
                verifyColor(mProductButton, false);
            }
        }

        if (mDestinationData != null) {
            mDestinationButton.setTitle(mDestinationData.getName());
        } else {
            isDone = false;
            mDestinationButton.reset();
            if (destinationLocationReference != null) {
                mDestinationButton.setTitle(destinationLocationReference.getValue(), false);
                verifyColor(mDestinationButton, false);
            }
        }

        if (mPackOperation != null) {
            mSourceButton.setEnabled(true);
            mDestinationButton.setEnabled(true);
            // The count is checked against the operation's dynamic quantity; the over-limit
            // setting allows any positive count.
            float currentQuantity = getCurrentQuantity();
            boolean overflow = getOverLimit();
            boolean availableCount = getShowAvailable();
            String unit;
            if (mPackOperation.getUnitOfMeasure() != null) {
                unit = mPackOperation.getUnitOfMeasure().getValue();
            } else {
                unit = "Unit(s)";
            }
            if (isDecimalEnabled) {
                float opQty = mPackOperation.getDynamicQTY();
                // In decimal mode the limit has a small tolerance: with 2.5 to do, 2.50001 still
                // passes, while 2.6 fails unless over-limit is allowed.
                isDone &= overflow ? currentQuantity > 0 : currentQuantity > 0 && currentQuantity <= opQty + 1e-05F;
                if (availableCount) {
                    int color;
                    // The label colour is yellow below the target, green when equal and red
                    // otherwise, which includes 0 and any excess.
                    if (currentQuantity > 0 && currentQuantity < opQty) {
                        color = R.color.yellow;
                    } else if (currentQuantity == opQty) {
                        color = R.color.green;
                    } else {
                        color = R.color.red;
                    }
                    // drop the alpha channel from the ARGB hex value
                    String requireTask = Integer.toHexString(getResources().getColor(color)).substring(2);
                    String taskColor = getString(R.string.format_qty_wo, requireTask, opQty, unit);
                    mQTYLabel.setText(Html.fromHtml(taskColor));
                }

            } else {
                // In whole-number mode the target is cut to a long, so a dynamic quantity of 5.7
                // is checked as 5; for example, a count of 3 is done and yellow, 5 is green and 6
                // is red.
                long opQty = (long) mPackOperation.getDynamicQTY();
                isDone &= overflow ? currentQuantity > 0 : currentQuantity > 0 && currentQuantity <= opQty;
                if (availableCount) {
                    int color;
                    if (currentQuantity > 0 && currentQuantity < opQty) {
                        color = R.color.yellow;
                    } else if (currentQuantity == opQty) {
                        color = R.color.green;
                    } else {
                        color = R.color.red;
                    }
                    // drop the alpha channel from the ARGB hex value
                    String requireTask = Integer.toHexString(getResources().getColor(color)).substring(2);
                    String taskColor = getString(R.string.format_qty_wo, requireTask, opQty, unit);
                    mQTYLabel.setText(Html.fromHtml(taskColor));
                }
            }
        } else {
            mSourceButton.setEnabled(false);
            mDestinationButton.setEnabled(false);
            mQTYLabel.setText(R.string.label_qty);
            isDone = false;
        }

        // For a build whose app_name contains a fixed marker, the transfer starts automatically as
        // soon as every field is complete, from any refreshUI call, including count changes.
        if (mActivity.getResources().getString(R.string.app_name).toUpperCase().contains("BELEAN")
                && isDone) {
            performTransfer();
        }

        mInvNumPad.setConfirmEnabled(isDone);
        // The options menu is rebuilt because lot visibility and the previous-document item depend
        // on the current state.
        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * A false status marks the button yellow, meaning not yet confirmed; a true status uses the
     * done background.
     */
    private void verifyColor(ScanButtonView view, boolean status) {
        if (status) {
            view.setBackgroundResource(R.drawable.sel_wh_scan_item_done);
        } else {
            view.setBackgroundResource(R.drawable.sel_wh_scan_item_yellow);
        }
    }

    /**
     * Shows the given error and returns false for a null value.
     */
    private boolean validate(Object data, int errorResId) {
        if (data == null) {
            Toast.makeText(mActivity, errorResId, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Called by the num pad when the count changes, so the label colour and confirm state follow
     * each key press.
     */
    @Override
    public void countChanged() {
        refreshUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wh_transfer, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menu_wh_create_change_lot) {
                item.setVisible(mLotEnabled);
            }
            if (item.getItemId() == R.id.menu_utires_attachment) {
                item.setVisible(false);
            }

            if (item.getItemId() == R.id.menu_utires_previous_document) {
                if (mUtiresPreviosPickingForPrint != null) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }

            if (item.getItemId() == R.id.menu_moves_history) {
                item.setVisible(false);
            }

            if (!ErpService.getInstance().isV11AndHigher()) {
                if (menu.findItem(R.id.menu_put_in_pack) != null) {
                    menu.findItem(R.id.menu_put_in_pack).setVisible(false);
                }
                if (menu.findItem(R.id.menu_packages) != null) {
                    menu.findItem(R.id.menu_packages).setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_skip:
                skipTransfer();
                return true;
            case R.id.menu_utires_attachment:
                requestUtiresFilesIds(mPicking.getId());
                return true;
            case R.id.menu_wh_create_change_lot:
                askToCreateOrChangeLot();
                return true;
            case R.id.menu_utires_previous_document:
                // The reprint flag makes the download and print path skip the transfer afterwards;
                // buildErrorDialog and a successful print reset it.
                isReprintCall = true;
                requestUtiresFilesIds(mUtiresPreviosPickingForPrint);
                return true;

            case R.id.warehouse_settings_menu:
                openSettingsDialog();
                return true;
        }
        return true;
    }

    protected void openSettingsDialog() {
        startActivity(WarehouseSettingsActivity.newInstance(getActivity(), StockPickingZone.PICKING_WAVE));
    }

    /**
     * Asks the server for the attachment file ids of a picking and downloads the first one. If the
     * request fails during a normal print confirmation, the transfer goes ahead without printing.
     */
    private void requestUtiresFilesIds(ErpId mPickingId) {
        DownloadManagerUtil.getInstance().getFileIds(mActivity, mPickingId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (!isReprintCall && isPrintConfirm) {
                    performTransfer();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!ValueHelper.isEmpty(responseString)) {
                    List<Integer> fileIds = DownloadManagerUtil.getInstance().parseFileIdResponse(responseString);
                    if (!ValueHelper.isEmpty(fileIds)) {
                        // Only the first id is used; an empty list or an empty reply shows a toast
                        // plus the retry dialog.
                        loadDocument(ErpId.erpIdWithData(fileIds.get(0)));
                    } else {
                        Toast.makeText(mActivity, R.string.cant_verify_zpl, Toast.LENGTH_SHORT).show();
                        buildErrorDialog(R.string.fail_check_attacked_file, R.string.bad_server_response);
                    }
                } else {
                    Toast.makeText(mActivity, R.string.cant_verify_zpl, Toast.LENGTH_SHORT).show();
                    buildErrorDialog(R.string.fail_check_attacked_file, R.string.bad_server_response);
                }
            }
        });
    }

    /**
     * The download URL is the server URI, the module path and the file id; the returned reference
     * is what downloadReceiver matches, and it hides the progress dialog shown here.
     */
    private void loadDocument(ErpId mFileId) {
        Uri uri = Uri.parse(UserService.getUserAccount(mActivity).getServerUri() + DownloadManagerUtil.UTIRES_MODULE_PATH + mFileId.longValue());
        mDownloadReference = DownloadManagerUtil.getInstance().loadDocument(uri, "utires_picking_" + mFileId.longValue());
        mProgressDialog = DialogUtil.showProgress(R.string.download_progress, mActivity);
    }

    /**
     * The Retry action fetches the file ids again, for the previous picking on a reprint and for
     * the current picking otherwise. Only a normal print gets the skip-print action, which runs
     * the transfer anyway.
     */
    private void buildErrorDialog(int titleId, int messageId) {
        DialogUtil.DialogBuilder builder = DialogUtil.confirmDialog(mActivity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setOkAction(R.string.retry, () -> {
                    if (isReprintCall) {
                        requestUtiresFilesIds(mUtiresPreviosPickingForPrint);
                    } else {
                        requestUtiresFilesIds(mPicking.getId());
                    }
                });
        if (!isReprintCall) {
            builder.setNeutralAction(R.string.skip_print, () -> performTransfer());
        }
        if (isReprintCall) {
            isReprintCall = false;
        }
        builder.show();
    }

    private void sendDecodedFile() {
        // 0 is the platform's PERMISSION_GRANTED value; without read permission the retry dialog
        // is shown instead of reading the file.
        if (ContextCompat.checkSelfPermission(mActivity, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            String fileData = "";
            try {
                fileData = parseDownloadedFile();
            } catch (IOException e) {
                buildErrorDialog(R.string.download_fail, R.string.file_error);
                Log.d("mERP", "File error " + e.getMessage());
                return;
            }

            byte[] content = null;
            try {
                // The document text is sent as UTF-8 bytes for the print template.
                content = fileData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                buildErrorDialog(R.string.download_fail, R.string.unsuported_encoding);
                Log.d("mERP", "UnsupportedEncodingException " + e.getMessage());
            }

            Intent intent = new Intent();
            // The intent is explicit, naming an external print service's package and class, so it
            // is started with startService.
            intent.setComponent(new ComponentName("com.zebra.printconnect", "com.zebra.printconnect.print.TemplatePrintWithContentService"));
            intent.putExtra("com.zebra.printconnect.PrintService.TEMPLATE_DATA", content);

            // Result code 0 is handled as a successful print; any other code shows the retry
            // dialog and logs the message the service returned.
            ResultReceiver receiver = buildIPCSafeReceiver(new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, final Bundle resultData) {
                    if (resultCode == 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildSuccessNotification(R.string.utires_success_print);
                                // After a successful print the downloaded file is removed through
                                // DownloadManager.
                                if (mDownloadReference >= 0) {
                                    DownloadManager downloadManager = (DownloadManager) ErpService.getInstance().getApplication()
                                            .getSystemService(Context.DOWNLOAD_SERVICE);
                                    downloadManager.remove(mDownloadReference);
                                }
                                // A normal print confirmation goes on to the transfer, while a
                                // reprint only clears its flag.
                                if (isPrintConfirm && !isReprintCall) {
                                    performTransfer();
                                }

                                if (isReprintCall) {
                                    isReprintCall = false;
                                }
                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildErrorDialog(R.string.print_error, R.string.utires_bad_print_result);
                                String message = resultData.getString("com.zebra.printconnect.PrintService.ERROR_MESSAGE");
                                if (message != null) {
                                    Log.d("mERP", "Bad result received " + message);
                                }
                            }
                        });

                    }
                }
            });

            intent.putExtra("com.zebra.printconnect.PrintService.RESULT_RECEIVER", receiver);
            mActivity.startService(intent);

        } else {
            buildErrorDialog(R.string.download_fail, R.string.storage_permission_error);
        }
    }

    private void buildSuccessNotification(int message) {
        Snackbar snackbar = Snackbar.make(mInvNumPad, message, Snackbar.LENGTH_LONG);
        // Changing message text color
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Writing the receiver to a parcel and reading it back gives a plain ResultReceiver backed by
     * the same binder. Another process can unmarshal that object, which it could not do with the
     * anonymous subclass, and results still reach the original receiver.
     */
    private ResultReceiver buildIPCSafeReceiver(ResultReceiver realReceiver) {
        Parcel parcel = Parcel.obtain();
        realReceiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return receiverForSending;
    }

    /**
     * Reads the downloaded file line by line and adds a newline after each line, so "A\r\nB"
     * becomes "A\nB\n". Errors are only printed, and whatever was read by then, possibly nothing,
     * is returned.
     */
    private String parseDownloadedFile() throws IOException {

        DownloadManager dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        BufferedReader r = null;
        FileInputStream in = null;
        StringBuilder sb = new StringBuilder();
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = dm.openDownloadedFile(mDownloadReference);
            in = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
            r = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = r.readLine()) != null) {
                sb.append(line).append("\n");
            }
            r.close();
            in.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Lots can be managed only once an operation, a source, a picking type and a product are in
     * place.
     */
    private void askToCreateOrChangeLot() {
        if (mPackOperation == null || mSourceData == null) {
            Toast.makeText(mActivity, R.string.toast_lot_find_product_first, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mStockPickingType == null || mProductData == null) {
            Toast.makeText(mActivity, R.string.toast_lot_find_product_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // v8 servers create a lot by name in a simple text dialog, then reload the operation to
        // pick up the new lot.
        if (ErpService.getInstance().isV8()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(null);
            final EditText editText = new EditText(mActivity);
            editText.setHint(R.string.hint_create_lot);
            editText.setSingleLine(true);
            editText.setBackgroundColor(getResources().getColor(R.color.transparent));
            editText.setImeActionLabel(getString(R.string.create), EditorInfo.IME_ACTION_DONE);

            final Runnable creation = new Runnable() {
                @Override
                public void run() {
                    Object lotName = editText.getText().toString();
                    // An empty name is sent as false rather than as an empty string.
                    if (ValueHelper.isEmpty((String) lotName)) lotName = false;
                    final ErpId operationId = mPackOperation.getId();
                    WarehouseService.shared().createLot(mActivity, operationId, lotName, new Runnable() {
                        @Override
                        public void run() {
                            loadPackOperation(operationId);
                        }
                    });
                }
            };

            builder.setView(editText);
            builder.setPositiveButton(R.string.dialog_create_lot, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    creation.run();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            final AlertDialog dialog = builder.create();

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Both the keyboard's Done action and the Enter key create the lot and close
                    // the dialog.
                    if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        creation.run();
                        DialogUtil.hideDialog(dialog);
                    }
                    return false;
                }
            });

            DialogUtil.showDialog(dialog);
        } else {
            // On later versions the picking type must allow creating new lots or using existing
            // ones.
            if (!mStockPickingType.getCreateLotSetting() && !mStockPickingType.getExistLotSetting()) {
                Toast.makeText(mActivity, R.string.lots_not_allowed, Toast.LENGTH_SHORT).show();
            } else {
                // The mode passed to the lot screens comes from the picking type: create only
                // gives 1, existing only gives 2, and both give 3.
                int mAllowLotType = 1;
                if (mStockPickingType.getExistLotSetting() || !mStockPickingType.getCreateLotSetting()) {
                    mAllowLotType = 0;
                }
                if (mStockPickingType.getExistLotSetting() && !mStockPickingType.getCreateLotSetting()) {
                    mAllowLotType = 2;
                }
                if (mStockPickingType.getExistLotSetting() && mStockPickingType.getCreateLotSetting()) {
                    mAllowLotType = 3;
                }

                // isReceipt is true when the picking type is the warehouse's receipt type; this
                // needs mWarehouse to have loaded.
                boolean isReceipt = mWarehouse.getInputType().getKey().equals(mStockPickingType.getId());
                if (mProductData.get("tracking").equals(LOT_TYPE)) {
                    // Lot-tracked products open lot management and serial-tracked ones open serial
                    // management with the remaining quantity; both return to onActivityResult
                    // under REQUEST_CODE_LOT_MANAGEMENT.
                    Intent intent = LotManagementActivity.newInstance(mActivity, mPackOperation.getLotsOdoo9(), mAllowLotType, mPackOperation, isReceipt);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_LOT_MANAGEMENT);
                } else {
                    if (mProductData.get("tracking").equals(SERIAL_TYPE)) {
                        Intent intent = SerialNumberManagementActivity.newInstance(mActivity, mPackOperation.getLotsOdoo9(), mAllowLotType, mPackOperation, mPackOperation.getRemainingQTY(), isReceipt);
                        mActivity.startActivityForResult(intent, REQUEST_CODE_LOT_MANAGEMENT);
                    } else {
                        Toast.makeText(mActivity, "Product or Stock type not allowed manage lots", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * After the user confirms, validates the whole picking through WarehouseService and closes the
     * activity with RESULT_FIRST_USER on success.
     */
    private void askToCreateBackOrder() {
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_create_backorder, mActivity);
                WarehouseService.shared().performTransfer(mPicking, new JsonResponseHandler<ErpBaseResponse>() {

                    @Override
                    public void onSuccess(ErpBaseResponse response) {
                        mActivity.setResult(Activity.RESULT_FIRST_USER);
                        mActivity.finish();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
            }
        };

        DialogUtil.confirmDialog(mActivity)
                .setMessage(R.string.confirm_create_backorder)
                .setOkAction(action)
                .show();
    }

    @Override
    public void pickedSingleModel(final ErpIdPair model) {
        if (isLocationSearch) {
            applyDestination(new ErpRecord(model));
        } else {
            applyProduct(new ErpRecord(model));
        }
    }

    @Override
    public void pickedMultiple(List<ErpIdPair> records) {

    }

    /**
     * Chooses which search profiles a scanned code is tried against from the current state, runs
     * ItemSearchTask and hands the result to processScanResult.
     */
    protected void handleScannedCode(final String code) {
        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
            return;
        }

        Log.d("mERP", "Scanned code: " + code);

        // checking for soft search code
        ItemSearchTask.SearchProfile profile = null;
        // A soft search profile, when set, replaces the whole list.
        ItemSearchTask.SearchProfile[] profileArray;

        if (mSoftSearchProfile != null) {
            profileArray = new ItemSearchTask.SearchProfile[1];
            profileArray[0] = mSoftSearchProfile;
        } else {
            //fetch separate profiles
            if (mSourceData == null && mDestinationData == null && mSourceButton.isEnabled()) {
                // While the source is empty and its button is enabled, the source profile comes
                // first whatever the destination holds; once the source is set, the destination
                // comes first.
                profile = mSourceProfile;
            } else if (mSourceData == null && mDestinationData != null && mSourceButton.isEnabled()) {
                profile = mSourceProfile;
            } else if (mSourceData != null && mDestinationData == null && mDestinationButton.isEnabled()) {
                profile = mDestinationProfile;
            }
            //search for product if not found predetermined profile
            if (profile != null) {
                // The chosen location is tried first, then packaging and then product, so a code
                // that matches several models resolves to the location.
                profileArray = new ItemSearchTask.SearchProfile[3];
                profileArray[0] = profile;
                profileArray[1] = mPackagingTypeProfile;
                profileArray[2] = mProductProfile;
            } else {
                if (mTodoMode && mProductData == null) {
                    profileArray = new ItemSearchTask.SearchProfile[2];
                    profileArray[0] = mPackagingTypeProfile;
                    profileArray[1] = mProductProfile;
                } else {
                    // Otherwise all four profiles are tried, in this order.
                    profileArray = new ItemSearchTask.SearchProfile[4];
                    profileArray[0] = mSourceProfile;
                    profileArray[1] = mDestinationProfile;
                    profileArray[2] = mPackagingTypeProfile;
                    profileArray[3] = mProductProfile;
                }
            }
        }

        // The soft profile is captured now because the field is cleared before the result is
        // processed.
        final ItemSearchTask.SearchProfile searchProfile = mSoftSearchProfile;

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        mSearchTask = new ItemSearchTask(mActivity, code, profileArray) {
            @Override
            protected void onPostExecute(ItemSearchTask.SearchResult result) {
                DialogUtil.hideDialog(dialog);
                // A result from a task that is no longer current, because of cancelling or
                // replacement, is dropped without touching mSearchTask.
                if (mSearchTask != this) return;
                mSearchTask = null;
                if (searchProfile != null) {
                    // clean entity
                    if (result == null) {
                        // An empty soft search clears the field that the soft profile stands for.
                        cleanSoftSearchField(searchProfile);
                    }
                }
                mSoftSearchProfile = null;
                processScanResult(code, result);
            }

            @Override
            protected void onCancelled() {
                DialogUtil.hideDialog(dialog);
            }
        }.execute();
    }

    /**
     * Sends one found record to the handler for the profile that matched it; a packaging record is
     * wrapped as ProductPackaging and checked against the confirmed product.
     */
    protected void processScanResult(String code, ErpRecord record, int code_profile) {
        switch (code_profile) {
            case REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(record);
                break;
            case REQUEST_CODE_SCAN_SOURCE:
                applySource(record);
                break;
            case REQUEST_CODE_SCAN_DESTINATION:
                applyDestination(record);
                break;
            case REQUEST_CODE_SCAN_PACKAGING_TYPE:
                applyProductPackage(new ProductPackaging(record), code);
        }
    }

    /**
     * A null result shows a not-found toast. More than one record opens a chooser, and exactly one
     * record is applied directly.
     */
    protected void processScanResult(String code, ItemSearchTask.SearchResult result) {
        if (!isAdded()) {
            return;
        } else {
            if (result == null) {
                Toast.makeText(mActivity, getString(R.string.toast_format_no_items_found_for_barcode, code), Toast.LENGTH_SHORT).show();
            } else {
                if (result.records.size() > 1) {
                    buildDialog(result.records, code, result.code);
                } else {
                    ErpRecord res = result.records.get(0);
                    processScanResult(code, res, result.code);

                }
            }
        }
    }

    /**
     * Clears only the product, source or destination field; any other profile code returns without
     * refreshing.
     */
    private void cleanSoftSearchField(ItemSearchTask.SearchProfile searchProfile) {
        switch (searchProfile.code) {
            case REQUEST_CODE_SCAN_PRODUCT:
                mProductData = null;
                break;
            case REQUEST_CODE_SCAN_SOURCE:
                mSourceData = null;
                break;
            case REQUEST_CODE_SCAN_DESTINATION:
                mDestinationData = null;
                break;
            default:
                return;
        }
        refreshUI();
    }

    /**
     * Lists the records found for the barcode; choosing one applies it with the profile code of
     * the search, and dismissing the list does nothing.
     */
    public void buildDialog(final List<ErpRecord> skuNumbers, String code, final int code_profile) {
        DialogUtil.showChooseRecordDialog(mActivity,
                    getString(R.string.format_found_records_for_barcode, code), skuNumbers,
                    pos -> processScanResult(code, skuNumbers.get(pos), code_profile), () -> {});


    }
}
