package com.bririzo.merp.ui.warehouse.framents;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.annimon.stream.Stream;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.LotManagementActivity;
import com.bririzo.merp.ui.warehouse.PackagesTransferActivity;
import com.bririzo.merp.ui.warehouse.SerialNumberManagementActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockConfigSettings;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.DownloadManagerUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

/**
 * Implements NumPadComponent.CountChangedCallback so that every count change on the num pad calls
 * countChanged, which reruns refreshUI and keeps the quantity colour and the confirm button in
 * step with the typed value.
 */
public class WarehouseTransferFragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {
    public static final String TAG = "com.bririzo.merp.ui.warehouse.WarehouseTransferFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate; ARG_TODO_MODE is not passed
     * in directly but derived from whether a pack operation id was given.
     */
    protected static final String ARG_STOCK_PICKING_TYPE = "WarehouseTransferFragment.ARG_STOCK_PICKING_TYPE";
    protected static final String ARG_TODO_MODE = "WarehouseTransferFragment.ARG_TODO_MODE";
    protected static final String ARG_PACK_OPERATION_ID = "WarehouseTransferFragment.ARG_PACK_OPERATION_ID";
    protected static final String ARG_PICKING = "WarehouseTransferFragment.ARG_PICKING";
    protected static final String ARG_WAREHOUSE_STOCK = "WarehouseTransferFragment.ARG_WAREHOUSE_STOCK";
    private static final String ARG_CLUSTER_PICKING = "WarehouseTransferFragment.ARG_CLUSTER_PICKING";

    /**
     * Server model names passed to the data service when loading products and when choosing the
     * search profile model for locations.
     */
    protected static final String MODEL_PRODUCT = "product.product";
    protected static final String MODEL_LOCATION = "stock.location";
    /**
     * Compared with the product record's "tracking" value to decide between the serial path
     * (whole-number quantities, lot id taken from getLotId) and the lot path (fractional
     * quantities, lot id taken from the lot line itself).
     */
    private static final String SERIAL_TYPE = "serial";
    private static final String LOT_TYPE = "lot";

    /**
     * The picking being worked; onCreate reads its wave colour and getActionBarTitle its
     * reference, so it must be present in the arguments.
     */
    protected StockPicking mPicking;

    protected Warehouse mWarehouse;
    protected StockPickingType mStockPickingType;

    /**
     * True when the fragment was created with a pack operation id. In this mode a scanned product
     * must match that operation's product, and the skip menu item is shown. onCreate clears it for
     * a cluster picking that suggests the next product.
     */
    protected boolean mTodoMode;
    protected ErpId mPackOperationId;
    /**
     * Stock location taken from the warehouse in onCreate.
     */
    protected ErpIdPair mStock;

    protected ScanButtonLocationView mSourceButton;
    protected ScanButtonLocationView mDestinationButton;
    protected ScanButtonProductView mProductButton;
    /**
     * Confirmed source, destination and product records; null means not yet confirmed. When the
     * settings do not require confirmation, refreshUI fills source and destination from the pack
     * operation.
     */
    protected ErpRecord mSourceData;
    protected ErpRecord mDestinationData;
    protected ErpRecord mProductData;
    private LinearLayout mMainLayout;
    private TextView mQTYLabel;
    private TextView mItemsCountView;
    protected InventoryNumPadComponent mInvNumPad;

    protected static final String IS_DECIMAL_ENABLED = "WarehouseTransferFragment.IS_DECIMAL_ENABLED";
    protected static final String LOT_DATA = "WarehouseTransferFragment.LOT_DATA";
    public static final String IS_SOLO_TRANSFER = "WarehouseTransferFragment.IS_SOLO_TRANSFER";
    public static final String RECEIVING_WAVE = "WarehouseTransferActivity.EXTRA_RECEIVING_WAVE";
    /**
     * The line being transferred. While it is null, refreshUI disables the location buttons and
     * onPrepareOptionsMenu hides every menu item.
     */
    protected PackOperation mPackOperation;
    /**
     * Set by processUnitOfMeasure when the unit's rounding is below 1. It switches the quantity
     * checks and the label formatter to fractional values and is kept across recreation through
     * onSaveInstanceState.
     */
    protected boolean isDecimalEnabled;
    /**
     * Lot or serial lines returned by the lot or serial screen; null until that screen returns
     * RESULT_OK. For a tracked product it blocks the transfer and turns the confirm button into an
     * "add lot/serial" action.
     */
    protected List<StockPackOperationLot> mLotsArray;
    protected boolean mLotEnabled;
    protected ErpId mLotId;
    /**
     * Unit the count was expressed in before the latest unit change. convertValue converts from
     * this unit to the one given by its type argument, using mUoM's ratio on the other side; once
     * a change settles, the two fields are set to the same unit.
     */
    protected UnitOfMeasure mPackOperationUoM;
    /**
     * Unit currently shown on the quantity label; set by processUnitOfMeasure and replaced when
     * the user picks a new unit in loadUnitsOfMeasure.
     */
    private UnitOfMeasure mUoM;
    private Button mUomButton;
    /**
     * While false, performTransfer attaches the lot line commands to the update it sends.
     */
    private boolean isSerialUpdateComplete = false;
    /**
     * Available quantity of the current operation. It starts from getDynamicQTY and refreshUI
     * rewrites it into the unit currently shown each time it runs.
     */
    private double mCurrentAvailableValue;
    protected Button mManualInputButton;
    protected Button mManualLocationButton;
    protected Button mManualProductButton;
    /**
     * Decides whether the transfer is performed automatically after the last attached file prints,
     * or after fetching the file list fails.
     */
    private boolean isPrintConfirmed;
    protected boolean isSolo;
    protected boolean isReceivingWave;
    /**
     * Result of the lot-tracking group setting fetched in checkBoxTracking; shows or hides the
     * packages menu item.
     */
    private boolean isBoxEnabled;
    protected ErpDataService mDataService;
    /**
     * Request codes for the lot/serial screens and the packages screen, matched in
     * onActivityResult alongside the scan codes inherited from the base class.
     */
    private static final int REQUEST_CODE_LOT_MANAGEMENT = 31;
    private static final int REQUEST_CODE_PACKAGE_MANAGEMENT = 23;
    public static final String EXTRA_PICKING = "WarehouseTransferFragment.EXTRA_PICKING";
    public static final String EXTRA_PACK_ID = "WarehouseTransferFragment.EXTRA_PACK_ID";
    public static final String EXTRA_NEED_SPLIT = "WarehouseTransferFragment.EXTRA_NEED_SPLIT";
    public static final String RESULT_EXTRA_LOTS_ARRAY = "RESULT_EXTRA_LOTS_ARRAY";
    /**
     * Settings for the current zone. onCreate resolves them and loadWarehouse may resolve them
     * again; they decide confirmation of locations and product, over-counting, destination and
     * source changes, and the split prompt.
     */
    private WHTransferSettings mSettings;
    /**
     * Product ids passed in by the caller. They are loaded as id/name pairs into the product
     * picker, and their presence also makes loadPackOperation preset the location and lot pickers.
     */
    private List<Long> mInitialStockPickingItems;
    /**
     * Id returned by the download manager for the file being fetched. The receiver uses it to
     * recognise its own completion, and printing uses it to open and then delete the file.
     */
    private long mDownloadReference;
    /**
     * Id of the attached file currently printing; its position in mFileIdsList decides whether
     * another file follows or the sequence has ended.
     */
    private int mUtiresCurrentFileId;
    private ProgressDialog mProgressDialog;
    private ArrayList mFileIdsList;
    private TextView backOrders;
    private TextView textRefrigerator, textDrugSchedule;
    private LinearLayout astirRefrigeratorContent;
    private String mEANValue;
    protected boolean isLocationSearch;
    private String waveInfoColorHex;
    private View waveColorView;
    protected boolean isClusterPicking;

    /**
     * Listens for download-complete broadcasts for the label-printing flow. It is registered in
     * onCreate and unregistered in onDestroy, so it only acts while the fragment exists.
     * Completions whose id is not mDownloadReference are ignored.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // check if the broadcast message is for our enqueued download
            if (mDownloadReference == reference) {
                DialogUtil.hideDialog(mProgressDialog);
                // The download manager status is read back as a string. Only "STATUS_SUCCESSFUL"
                // continues to printing; any other status opens the retry/skip-print dialog.
                String fileStatus = DownloadManagerUtil.getInstance().checkFileStatus(mDownloadReference);
                if (fileStatus.equals("STATUS_SUCCESSFUL")) {
                    Toast.makeText(mActivity, "Download complete", Toast.LENGTH_LONG).show();
                    // Any exception while reading or sending the file becomes an error dialog, so
                    // a bad file never stops the screen and the user can retry or skip printing.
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

    public static WarehouseTransferFragment newInstance(Warehouse warehouse,
                                                        StockPickingType stockPickingType,
                                                        StockPicking picking,
                                                        ErpId todoPackOperation,
                                                        boolean isSolo,
                                                        boolean isReceivingWave,
                                                        boolean isClusterPicking,
                                                        List<Long> initialStockPickingItems) {
        WarehouseTransferFragment fragment = new WarehouseTransferFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_STOCK_PICKING_TYPE, stockPickingType);
        arguments.putSerializable(ARG_PICKING, picking);
        arguments.putBoolean(ARG_TODO_MODE, todoPackOperation != null);
        arguments.putBoolean(IS_SOLO_TRANSFER, isSolo);
        arguments.putBoolean(RECEIVING_WAVE, isReceivingWave);
        // Stored under the activity's extra key, not a fragment key; onCreate reads it back with
        // the same literal string, so the two must stay identical.
        arguments.putSerializable("WarehouseTransferActivity.EXTRA_STOCK_PICKING_ITEMS", (Serializable) initialStockPickingItems);
        arguments.putBoolean(ARG_CLUSTER_PICKING, isClusterPicking);
        if (warehouse != null) {
            arguments.putSerializable(ARG_WAREHOUSE_STOCK, warehouse);
        }
        if (todoPackOperation != null) {
            arguments.putSerializable(ARG_PACK_OPERATION_ID, todoPackOperation);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getActionBarTitle() {
        // Falls back to the dots string when the picking has no reference, so the title is never
        // blank.
        String reference = mPicking.getReference();
        return ValueHelper.isEmpty(reference) ? getString(R.string.dots) : reference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy; moving either call to another lifecycle
        // method would leave the two unbalanced.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        mStockPickingType = (StockPickingType) getArguments().getSerializable(ARG_STOCK_PICKING_TYPE);
        mInitialStockPickingItems = (ArrayList<Long>) getArguments().getSerializable("WarehouseTransferActivity.EXTRA_STOCK_PICKING_ITEMS");
        mPicking = (StockPicking) getArguments().getSerializable(ARG_PICKING);

        mTodoMode = getArguments().getBoolean(ARG_TODO_MODE);
        mPackOperationId = (ErpId) getArguments().getSerializable(ARG_PACK_OPERATION_ID);
        mWarehouse = (Warehouse) getArguments().getSerializable(ARG_WAREHOUSE_STOCK);
        // Dereferences the warehouse argument, so the fragment needs a non-null warehouse even
        // though newInstance only stores one when given.
        mStock = mWarehouse.getStockLocation();
        isClusterPicking = getArguments().getBoolean(ARG_CLUSTER_PICKING, false);
        isSolo = getArguments().getBoolean(IS_SOLO_TRANSFER, false);
        isReceivingWave = getArguments().getBoolean(RECEIVING_WAVE, false);

        // Chooses settings by context. A receiving wave uses cluster-picking settings when cluster
        // picking is on and picking-wave settings otherwise; every other transfer uses settings
        // for the warehouse and picking type.
        if (isReceivingWave) {
            if (isClusterPicking) {
                mSettings = WHTransferSettings.getInstance(getActivity(), StockPickingZone.CLUSTER_PICKING).getClusterPickingSettings(mActivity);
            } else {
                mSettings = WHTransferSettings.getInstance(getActivity(), StockPickingZone.PICKING_WAVE);
            }
        } else {
            mSettings = WHTransferSettings.getInstance(getActivity(), mWarehouse, mStockPickingType);
        }
        // Must stay after the settings assignment because isSuggestNextProdForCP reads mSettings.
        // When the picking's note marks a created cluster picking and the cluster settings suggest
        // the next product, the fragment drops the given operation and starts in free scan mode.
        if (isSuggestNextProdForCP() && (mPicking != null && isClusterPickingCreated())) {
            mPackOperationId = null;
            mTodoMode = false;
        }
        mDataService = ErpService.getInstance().getDataService();
        // After recreation, the decimal flag and the lot lines come back from the saved state
        // instead of being reloaded from the server.
        if (savedInstanceState != null) {
            isDecimalEnabled = savedInstanceState.getBoolean(IS_DECIMAL_ENABLED);
            mLotsArray = (List<StockPackOperationLot>) savedInstanceState.getSerializable(LOT_DATA);
        }

        waveInfoColorHex = mPicking.getWaveInfoColor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the transfer layout and wires every button and the num pad before any data
        // arrives; refreshUI later fills titles once data is loaded.
        View view = null;
        view = inflater.inflate(R.layout.fragment_picking_transfer_odoo11, container, false);
        initButtons(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!ValueHelper.isEmpty(mInitialStockPickingItems)) {
            loadInitialStockPickingItems();
        }

        // Skipped when mPackOperation is already set, for example when the view is rebuilt while
        // the fragment instance is kept, so the operation is not loaded twice.
        if (mPackOperation == null && !ValueHelper.isEmpty(mPackOperationId)) {
            loadPackOperation(mPackOperationId);
        }
        refreshUI();
        // Read after the first refreshUI, so that refresh sees the field's previous value; later
        // refreshes use the preference.
        mLotEnabled = ErpPreference.isTrackingLot(mActivity);
    }

    /**
     * Loads id and display name for each preset product id and hands them to the product picker as
     * id/name pairs. An empty result leaves the picker unchanged, and onFinish hides the progress
     * dialog on success or failure alike.
     */
    private void loadInitialStockPickingItems() {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);

        ErpService.getInstance().getDataService().loadModelData(MODEL_PRODUCT,
                Stream.of(mInitialStockPickingItems).map(ErpId::erpIdWithData).toList(),
                ProductVariant.fields(new String[]{"id", "display_name"}),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if (ValueHelper.isEmpty(result.getResult())) {
                            return;
                        }
                        List<ErpIdPair> productPairs = Stream.of(result.getResult()).map(product -> new ErpIdPair(product.getId(), product.getDisplayName())).toList();
                        mProductButton.setInitialStockPickingItems(productPairs);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Asks the server for default values of two config groups: lot tracking, which enables package
     * handling, and unit of measure. Every failure callback still calls refreshUI so the screen is
     * redrawn even without the settings.
     */
    private void checkBoxTracking() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_check_settings, mActivity);
        dataService.getDefaultValues(StockConfigSettings.getModel(),
                new HashSet<>(Arrays.asList("group_stock_tracking_lot", "group_uom")),
                null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        refreshUI();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                        refreshUI();
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        super.onFail(errorResponse);
                        refreshUI();
                    }

                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> result) {
                        // Ignores a late response once the fragment is detached, since the code
                        // below touches views and may start another request.
                        if (!isAdded()) return;
                        isBoxEnabled = ValueHelper.dataToBoolean(result.result.get("group_stock_tracking_lot"));
                        // With lot tracking on, searchBoxData takes over and refreshes when it
                        // finishes; otherwise the screen refreshes here.
                        if (isBoxEnabled) {
                            searchBoxData();
                        } else {
                            refreshUI();
                        }
                        // With the unit-of-measure group off, the quantity label stops opening the
                        // unit picker and the unit button is hidden.
                        boolean mUomEnable = ValueHelper.dataToBoolean(result.result.get("group_uom"));
                        if (!mUomEnable) {
                            mQTYLabel.setClickable(false);
                            if (mUomButton != null) {
                                mUomButton.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Opens a picker limited to units in the same category as the operation's unit. Does nothing
     * until a unit has been loaded, because the domain needs that category id.
     */
    private void loadUnitsOfMeasure() {
        if (mPackOperationUoM == null) {
            return;
        }
        ModelPickerDialogFragment dialogFragment = ModelPickerDialogFragment.newInstance(
                UnitOfMeasure.getModel(), new Object[]{OEDomain.eq("category_id", mPackOperationUoM.getCategoryId().getKey())});
        dialogFragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair selected) {
                // The order matters. mUoM becomes the picked unit first, the current count is
                // converted from the previous unit (still in mPackOperationUoM) into it, and only
                // then is mPackOperationUoM moved forward. For example, 24 in a reference unit
                // becomes 2 when a BIGGER unit with ratio 12 is picked.
                ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
                mDataService.loadModelData(UnitOfMeasure.getModel(), Collections.singleton(selected.getKey()), null,
                        new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(FormDataResponse result) {
                                DialogUtil.hideDialog(dialog);
                                mUoM = new UnitOfMeasure(result.getResult().get(0));
                                mInvNumPad.setInitialValue(Float.valueOf(convertValue(mUoM.getUoMType(), getQtyValue()).toString()));
                                refreshUI();
                                mPackOperationUoM = mUoM;
                            }
                        });
            }

            @Override
            public void pickedMultiple(List<ErpIdPair> selected) {

            }

        });
        dialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Converts qtyValue between units by comparing UoM types and ratios. mPackOperationUoM's type
     * and ratio describe the source unit, and uomType with mUoM's ratio describes the target.
     * Zero, or a missing unit on either side, returns the value unchanged; every other result is
     * rounded by scale to three decimals.
     */
    private Double convertValue(UnitOfMeasure.UomType uomType, Double qtyValue) {
        if (mUoM == null || mPackOperationUoM == null || qtyValue == 0) {
            return qtyValue;
        }
        Double val = 0.0;
        if (uomType == UnitOfMeasure.UomType.REFERENCE && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.REFERENCE) {
            val = qtyValue;
        } else if (uomType == UnitOfMeasure.UomType.BIGGER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.REFERENCE) {
            val = qtyValue / mUoM.getRation();
        } else if (uomType == UnitOfMeasure.UomType.REFERENCE && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.BIGGER) {
            val = qtyValue * mPackOperationUoM.getRation();
        } else if (uomType == UnitOfMeasure.UomType.BIGGER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.BIGGER) {
            // Between two bigger units the count is scaled by the ratio quotient: from ratio 6 to
            // ratio 12, 4 becomes 4 / (12 / 6) = 2; from 12 to 6, 2 becomes 4.
            if (mUoM.getRation() > mPackOperationUoM.getRation()) {
                val = qtyValue / (mUoM.getRation() / mPackOperationUoM.getRation());
            } else if (mUoM.getRation() < mPackOperationUoM.getRation()) {
                val = qtyValue * (mPackOperationUoM.getRation() / mUoM.getRation());
            } else {
                //Rations are equal
                val = qtyValue;
            }
        } else if (uomType == UnitOfMeasure.UomType.SMALLER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.REFERENCE) {
            // Reference to smaller multiplies by the smaller unit's ratio: 3 with ratio 1000 gives
            // 3000.
            val = qtyValue * mUoM.getRation();
        } else if (uomType == UnitOfMeasure.UomType.REFERENCE && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.SMALLER) {
            // Smaller to reference divides by the source ratio: 3000 with ratio 1000 gives 3.
            val = qtyValue / mPackOperationUoM.getRation();
        } else if (uomType == UnitOfMeasure.UomType.SMALLER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.SMALLER) {
            // Between two smaller units the larger ratio side gets the larger count: from ratio 10
            // to ratio 1000, 5 becomes (1000 / 10) * 5 = 500.
            if (mUoM.getRation() > mPackOperationUoM.getRation()) {
                val = (mUoM.getRation() / mPackOperationUoM.getRation()) * qtyValue;
            } else if (mUoM.getRation() < mPackOperationUoM.getRation()) {
                val = qtyValue / (mPackOperationUoM.getRation() / mUoM.getRation());
            } else {
                //Rations are equal
                val = qtyValue;
            }
        } else if (uomType == UnitOfMeasure.UomType.BIGGER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.SMALLER) {
            // Across the reference unit, both ratios combine: 12000 from a smaller unit with ratio
            // 1000 to a bigger unit with ratio 12 gives 12000 / (1000 * 12) = 1.
            val = qtyValue / (mPackOperationUoM.getRation() * mUoM.getRation());
        } else if (uomType == UnitOfMeasure.UomType.SMALLER && mPackOperationUoM.getUoMType() == UnitOfMeasure.UomType.BIGGER) {
            // The reverse crossing multiplies by both ratios: 1 from a bigger unit with ratio 12
            // to a smaller unit with ratio 1000 gives 12000.
            val = qtyValue * (mPackOperationUoM.getRation() * mUoM.getRation());
        }
        return scale(val);
    }

    /**
     * Looks up packagings of the current product's template. Exactly one packaging switches the
     * num pad to box mode with that package size. Several packagings open a chooser. None, or no
     * product yet, only refreshes.
     */
    private void searchBoxData() {
        if (mProductData != null) {
            ErpDataService dataService = ErpService.getInstance().getDataService();
            Object[] domain = new Object[]{OEDomain.eq("product_tmpl_id", new ProductVariant(mProductData).getProductTemplate().getKey())};
            dataService.loadData("product.packaging",
                    new HashSet<>(Arrays.asList(ProductPackaging.getFields("product.packaging"))), null, domain,
                    ErpPageController.unlimitedUnsorted(),
                    new JsonResponseHandler<ErpDataResponse>() {
                        @Override
                        public void onSuccess(ErpDataResponse box) {
                            if (box != null) {
                                if (!ValueHelper.isEmpty(box.getResult().getRecords())) {
                                    if (box.getResult().getRecords().size() == 1) {
                                        ProductPackaging packaging = new ProductPackaging(box.getResult().getRecords().get(0));
                                        // A package size of 1, zero or a negative size is not
                                        // applied, because stepping by one unit already happens
                                        // without box mode.
                                        if (packaging.getQuantityByPackage() != 1 && packaging.getQuantityByPackage() > 0) {
                                            applyBoxSettingsButton(packaging.getQuantityByPackage());
                                        }
                                    } else {
                                        buildBoxDialog(box.getResult().getRecords());
                                    }
                                }
                            }
                            // Refreshes whether or not a packaging applied; when the chooser
                            // opened, its selection refreshes again later.
                            refreshUI();
                        }
                    }, true);
        } else {
            refreshUI();
        }
    }

    protected void applyBoxSettingsButton(float qty) {
        mInvNumPad.setBoxModeEnable(qty);

    }

    /**
     * Lists each packaging as its product name, a space and its per-package quantity, for example
     * "Carton 12.0" for a float size of 12. The chosen entry goes through the same size filter as
     * the single-packaging case.
     */
    public void buildBoxDialog(final List<ErpRecord> boxList) {
        List<String> boxTitles = new ArrayList<>();
        for (ErpRecord i : boxList) {
            String box;
            ProductPackaging boxValue = new ProductPackaging(i);
            box = boxValue.getProduct().getValue() + ' ' + boxValue.getQuantityByPackage();
            boxTitles.add(box);
        }
        DialogUtil.showChooseOneDialog(mActivity, getString(R.string.choose_package), boxTitles,
                selectedIndex -> {
                    ProductPackaging packaging = new ProductPackaging(boxList.get(selectedIndex));
                    if (packaging.getQuantityByPackage() != 1 && packaging.getQuantityByPackage() > 0) {
                        applyBoxSettingsButton(packaging.getQuantityByPackage());
                    }
                    refreshUI();
                },
                () -> {
                });

    }

    /**
     * Leaves the line untouched and returns to the caller through finishTransfer without asking
     * for a split.
     */
    private void skipTransfer() {
        finishTransfer(false);
    }

    /**
     * Hands the picking, the solo flag, the operation id and the split choice back to the calling
     * activity with result code 2, then closes it. It reads mPackOperation, so it can only run
     * once an operation is loaded.
     */
    private void finishTransfer(boolean needSplit) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_PICKING, mPicking);
        resultIntent.putExtra(IS_SOLO_TRANSFER, isSolo);
        resultIntent.putExtra(EXTRA_PACK_ID, mPackOperation.getId());
        resultIntent.putExtra(EXTRA_NEED_SPLIT, needSplit);
        mActivity.setResult(2, resultIntent);
        mActivity.finish();
    }

    /**
     * Loads one pack operation by id and makes it current. On failure, a retry dialog reruns this
     * same method with the same id through the retry runnable. On success the flow continues into
     * verifyDecimal, which loads the unit and then the settings and product.
     */
    private void loadPackOperation(final ErpId packOperationId) {
        // Skips the load when the fragment is detached, which also stops a retry that fires after
        // the screen has closed.
        if (!isAdded()) {
            return;
        }
        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                loadPackOperation(packOperationId);
            }
        };
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_pack_operation, mActivity);
        JsonResponseHandler<FormDataResponse> packOpHandler = new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                if (!result.getResult().isEmpty()) {
                    mPackOperation = new PackOperation(result.getResult().get(0));
                    // The available quantity starts from the operation's dynamic quantity and is
                    // later rewritten into the displayed unit by refreshUI.
                    mCurrentAvailableValue = mPackOperation.getDynamicQTY();
                    // With preset product items, the pickers are seeded from the operation itself:
                    // its product icon, its location as the only source choice, its destination as
                    // the only destination choice, and its lot when it has one.
                    if (mPackOperation.getProduct() != null && !ValueHelper.isEmpty(mInitialStockPickingItems)) {
                        setProductIcon(new ErpRecord(mPackOperation.getProduct()));
                        mSourceButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getLocation()));
                        mDestinationButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getDestination()));
                        if (mPackOperation.getLot()!=null){
                            mProductButton.setMInitialStockPickingItems(Collections.singletonList(mPackOperation.getLot()));
                        }
                    }
                    verifyDecimal();
                    updateAstirBackOrdersField();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                DialogUtil.showRetry(R.string.dialog_retry_load_pack_operation, retry);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        };
        ErpService.getInstance().getDataService()
                .loadFormData(PackOperation.getModel(), packOperationId,
                        PackOperation.fields(PackOperation.getFields()),
                        packOpHandler, true);

    }

    /**
     * Binds views and wires the three scan buttons. Each manual pick goes to the matching apply
     * method and logs an analytics event. The product button searches packagings before products,
     * so a package barcode is tried first.
     */
    protected void initButtons(View view) {
        mQTYLabel = (TextView) view.findViewById(R.id.id_qty_label);
        mItemsCountView = (TextView) view.findViewById(R.id.items_count);
        String mfilterColor = waveInfoColorHex;
        ((TextView) view.findViewById(R.id.astir_bin_layout)).setVisibility(View.GONE);
        mMainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        mProductButton = (ScanButtonProductView) view.findViewById(R.id.btn_product);
        mDestinationButton = (ScanButtonLocationView) view.findViewById(R.id.btn_destination);
        mSourceButton = (ScanButtonLocationView) view.findViewById(R.id.btn_source);
        mProductButton.setSearchProfile(mPackagingTypeProfile, mProductProfile);
        mProductButton.setManualSearchProfile(mProductProfile);
        mProductButton.setSoftListener(this);
        mProductButton.setManualSearchListener(item -> {
            applyProduct(item);
            Events.eventPickingTransfer("manual_product");
        });

        mSourceButton.setSearchProfile(mSourceProfile);
        mSourceButton.setSoftListener(this);
        mSourceButton.setManualSearchListener(item -> {
            applySource(item);
            Events.eventPickingTransfer("manual_source");
        });

        mDestinationButton.setSearchProfile(mDestinationProfile);
        mDestinationButton.setSoftListener(this);
        mDestinationButton.setManualSearchListener(item -> {
            applyDestination(item);
            Events.eventPickingTransfer("manual_dest");
        });

        // Reads the count from the previous num pad before the field is rebound, so a rebuilt view
        // keeps a quantity the user had already entered.
        float qty = 0;
        if (mInvNumPad != null) {
            qty = mInvNumPad.getQty();
        }

        mInvNumPad = (InventoryNumPadComponent) view.findViewById(R.id.num_pad);
        mInvNumPad.setNumberView(mItemsCountView);
        mInvNumPad.setCountChangedCallback(this);
        mInvNumPad.setConfirmTitle(R.string.apply_quantity);
        mInvNumPad.setInventoryConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performTransfer();
            }
        });

        mInvNumPad.requestConfirmFocus();

        // in case the view was recreated but still had set quantity selected
        if (qty > 0) {
            mInvNumPad.setCount(qty);
        }
        // When the layout shows a visible unit button it opens the unit picker; otherwise tapping
        // the quantity label does, and that tap also logs the "uom" event.
        mUomButton = (Button) view.findViewById(R.id.pad_decimal);
        if (mUomButton != null && mUomButton.getVisibility() == View.VISIBLE) {
            mUomButton.setOnClickListener(v -> loadUnitsOfMeasure());
        } else {
            mQTYLabel.setOnClickListener(v -> {
                Events.eventPickingTransfer("uom");
                loadUnitsOfMeasure();
            });
        }
    }

    private void initAstirBlock(View view) {
        astirRefrigeratorContent = (LinearLayout) view.findViewById(R.id.refrigerator_content);
        textRefrigerator = (TextView) view.findViewById(R.id.field_refrigerator);
        textDrugSchedule = (TextView) view.findViewById(R.id.field_drug_schedule);
        backOrders = (TextView) view.findViewById(R.id.field_back_orders);
    }

    /**
     * Validates that source, destination and product are confirmed and that the quantity is
     * positive, then writes the line to the server. Lot lines are attached for tracked products.
     * What happens after the write depends on the server version flags: finish, propose a split,
     * or put the line in the cart.
     */
    private void performTransfer() {
        if (!validate(mSourceData, R.string.toast_transfer_no_source)) {
            return;
        }

        if (!validate(mDestinationData, R.string.toast_transfer_no_destination)) {
            return;
        }

        if (!validate(mProductData, R.string.toast_transfer_no_product)) {
            return;
        }

        // check quantity
        Double qty = convertValue(mPackOperation.getUoM().getUoMType(), getQtyValue());

        // Whole-unit mode rejects anything below 1, so 0.5 is refused; decimal mode only rejects
        // exactly 0, so 0.5 passes.
        if (qty < 1 && !isDecimalEnabled) {
            Toast.makeText(mActivity, R.string.toast_transfer_zero_quantity, Toast.LENGTH_SHORT).show();
            return;
        }
        if (qty == 0 && isDecimalEnabled) {
            Toast.makeText(mActivity, R.string.toast_transfer_zero_quantity, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
            return;
        }

        Events.eventPickingTransfer("confirm");

        // qty_done holds the total on the line, so the newly counted amount is added to what was
        // already done: 3 done plus 2 counted sends 5.
        final ErpRecord transferData = new ErpRecord();

        // product was actually processed
        transferData.put("qty_done", qty + mPackOperation.getDoneQTY());

        transferData.put("location_id", mSourceData.getId());
        transferData.put("location_dest_id", mDestinationData.getId());
        transferData.put("product_id", mProductData.getId());
        transferData.put("product_uom_id", ValueHelper.getToOneKey(mPackOperation.getUnitOfMeasure()));
        // For tracked products the lot lines must have come back from the lot or serial screen.
        // Without them the user gets a version- and zone-specific hint and nothing is sent.
        if (productIsTrackingByLotOrSerialNumber()) {
            // Request biding lot to pack operation
            if (mLotsArray == null) {
                generateLotErrorNotification();
                return;
            }
            if (!isSerialUpdateComplete) {
                ErpRecord draft = new ErpRecord();
                draft.put("lot_name", false);
                draft.put("plus_visible", true);
                draft.put("qty", qty);
                draft.put("qty_todo", 0);
                draft.put("lot_id", mLotId);

                // Turns each lot line into a command list for the operation's lots field according
                // to its status. Existing serials send 4, id, false. Existing lots send 1, id and
                // the done quantity. New and create-now lines go through
                // paramsForBindLotAndProduct. Unlinked lines send 2, id, false. Performed lines
                // add nothing and are skipped.
                List<List<Object>> lotIdsList = new ArrayList<List<Object>>();
                for (StockPackOperationLot lot : mLotsArray) {
                    ArrayList<Object> lotParams = new ArrayList<>();
                    ErpRecord newData = new ErpRecord();
                    switch (lot.getStatus()) {
                        case SerialNumbersManagementFragment.STATUS_EXISTING://don't touch
                            if (mProductData.get("tracking").equals(SERIAL_TYPE)) {
                                lotParams.add(4);
                                lotParams.add(lot.getId());
                                lotParams.add(false);
                            } else {
                                lotParams.add(1);
                                lotParams.add(lot.getId());
                                newData.put("qty", lot.getQTYDone());
                                lotParams.add(newData);
                            }
                            break;
                        case SerialNumbersManagementFragment.STATUS_NEW:
                            paramsForBindLotAndProduct(lotParams, newData, lot);
                            break;
                        case SerialNumbersManagementFragment.STATUS_UNLINK://unwind
                            lotParams.add(2);
                            lotParams.add(lot.getId());
                            lotParams.add(false);
                            break;
                        case SerialNumbersManagementFragment.STATUS_PERFORMED://remove this line from unwind
                            //NOP we don't need to process this lines
                            break;
                        case SerialNumbersManagementFragment.STATUS_CREATE_NOW://bind product and lot
                            paramsForBindLotAndProduct(lotParams, newData, lot);
                            break;
                    }
                    if (lotParams.size() == 0) {
                        continue;
                    }
                    lotIdsList.add(lotParams);

                }
                transferData.put(PackOperation.getLotsField(), lotIdsList);
            }
        }

        // One progress dialog covers the whole chain. Each branch below either hides it directly
        // or hides it in a later callback.
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_making_transfer, mActivity);

        mDataService.updateModel(transferData, mPackOperation.getId(), PackOperation.getModel(),
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse data) {
                        DialogUtil.setMessage(mActivity, dialog, R.string.progress_transfering_item);
                        // After the write, isV9Warehouse with isV11 finishes straight away.
                        // isV9Warehouse without isV11 checks whether fewer items than planned were
                        // moved. Otherwise the line is put in the cart and the screen finishes
                        // from that call's success.
                        if (ErpService.getInstance().isV9Warehouse()) {
                            if (ErpService.getInstance().isV11()) {
                                DialogUtil.hideDialog(dialog);
                                finishTransfer(false);
                            } else {
                                // Compares the converted count with the planned quantity rounded
                                // to three decimals. Planned 10 and counted 4 calls the split
                                // service and then lets proposeSplitPackOperation pick
                                // finishTransfer(true) or (false); counted 10 finishes without a
                                // split.
                                if (qty < scale(mPackOperation.getProductQTY())) {
                                    WarehouseService.shared().splitPackOperation(mPackOperation.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                                        @Override
                                        public void onSuccess(ErpBaseResponse response) {
                                            DialogUtil.hideDialog(dialog);
                                            proposeSplitPackOperation(() -> {
                                                finishTransfer(true);
                                            }, () -> {
                                                finishTransfer(false);
                                            });
                                        }
                                    });
                                } else {
                                    DialogUtil.hideDialog(dialog);
                                    finishTransfer(false);
                                }
                            }
                        } else {
                            // V8 logic
                            WarehouseService.shared().putInCart(mPackOperation.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                                @Override
                                public void onSuccess(ErpBaseResponse data) {
                                    finishTransfer(false);
                                }

                                @Override
                                public void onFinish() {
                                    DialogUtil.hideDialog(dialog);
                                }
                            });
                        }
                    }

                    // On a server error the dialog is closed and the fragment stays open, so the
                    // user can correct the data and confirm again.
                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        super.onFail(errorResponse);
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    private boolean isAllowApplyingAllQtyOfProduct() {
        return ErpPreference.isAllowApplyingAllQtyOfProductSetting(mActivity);
    }

    /**
     * A product counts as lot- or serial-tracked only when all of these hold: a product is
     * confirmed, isV9Warehouse is true, its tracking is serial or lot, lot tracking is enabled in
     * preferences, and the picking type allows creating or using existing lots.
     */
    private boolean productIsTrackingByLotOrSerialNumber() {
        return mProductData != null
                && ErpService.getInstance().isV9Warehouse()
                && (mProductData.get("tracking").toString().equals(SERIAL_TYPE)
                || mProductData.get("tracking").toString().equals(LOT_TYPE))
                && mLotEnabled
                && (mStockPickingType.getCreateLotSetting() || mStockPickingType.getExistLotSetting());
    }

    /**
     * True when the current picking type is the warehouse's input type; this decides whether a
     * short move prompts for a split.
     */
    private boolean isInputZone() {
        return mStockPickingType != null && mWarehouse != null && mStockPickingType.getId().equals(mWarehouse.getInputType().getKey());
    }

    /**
     * For input zone
     */
    private void proposeSplitPackOperation(Runnable split, Runnable takeLess) {
        // Outside the input zone, a short move always takes fewer items without asking. Inside it,
        // the askSplitOperation setting "split" or "move less" decides silently, and any other
        // value, or missing settings, shows a dialog with both choices.
        if (isInputZone()) {
            if (mSettings != null) {
                String logic = mSettings.askSplitOperation();
                switch (logic) {
                    case "split":
                        split.run();
                        return;
                    case "move less":
                        takeLess.run();
                        return;
                }
            }
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(R.string.split_operation)
                    .setMessage(R.string.move_less_items)
                    .setOkAction(R.string.split, split)
                    .setNegativeAction(R.string.take_less_items, takeLess)
                    .show();
        } else {
            takeLess.run();
        }
    }

    /**
     * For lot serial binding
     */
    private void paramsForBindLotAndProduct(ArrayList<Object> lotParams, ErpRecord newData, StockPackOperationLot lot) {
        // Adds a lot line command built from the leading 0 and false followed by the line's data.
        // Serial lines send the done quantity cast to int, so 1.0 goes as 1, and take lot_id from
        // getLotId. Lot lines keep the fractional quantity and send the line's own id as lot_id.
        lotParams.add(0);
        lotParams.add(false);
        newData.put("qty_todo", lot.getQTYTodo());
        newData.put("lot_name", false);
        if (mProductData.get("tracking").equals(SERIAL_TYPE)) {
            newData.put("qty", (int) lot.getQTYDone());
            newData.put("lot_id", lot.getLotId().getKey());
        } else {
            newData.put("qty", lot.getQTYDone());
            newData.put("lot_id", lot.getId());
        }
        newData.put("plus_visible", lot.getPlusVisible());
        lotParams.add(newData);
    }

    /**
     * Chooses the hint for a missing lot or serial. With isV9Warehouse true, the input type asks
     * to create lots and any other type asks to manage them; otherwise a generic insert-lot
     * message is shown.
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

    // completes all done moves within picking
    private WarehouseService.TransferStatusListener createTransferListener() {
        // Builds a listener for the whole picking. When no operations remain to process, it
        // performs the picking transfer on the server before reporting success; otherwise it
        // reports success straight away.
        return new WarehouseService.TransferStatusListener() {
            @Override
            public void transferStatusChecked(final List<PackOperation> opsToProcess) {
                if (ValueHelper.isEmpty(opsToProcess)) {
                    final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_transfering, mActivity);

                    WarehouseService.shared().performTransfer(mPicking,
                            new JsonResponseHandler<ErpBaseResponse>() {
                                @Override
                                public void onSuccess(ErpBaseResponse data) {
                                    showTransferSuccessMessage(opsToProcess);
                                }

                                @Override
                                public void onFinish() {
                                    DialogUtil.hideDialog(dialog);
                                }
                            });
                } else {
                    showTransferSuccessMessage(opsToProcess);
                }
            }
        };
    }

    /**
     * Reports success and closes the activity with result code 1 when no operations remain and 2
     * otherwise. The pack id sent back is the id from the arguments, not mPackOperation's id.
     */
    private void showTransferSuccessMessage(List<PackOperation> opsToProcess) {
        Toast.makeText(mActivity, R.string.message_item_successfully_transfered, Toast.LENGTH_SHORT).show();

        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_PICKING, mPicking);
        resultIntent.putExtra(EXTRA_PACK_ID, mPackOperationId);

        mActivity.setResult(
                ValueHelper.isEmpty(opsToProcess)
                        ? 1
                        : 2,
                resultIntent);
        mActivity.finish();
    }

    /**
     * Only RESULT_OK results are handled. A cancelled scan, lot, serial or packages screen leaves
     * the state unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // Every branch reads this extra, but only the scan branches use it; the lot, package and
        // barcode results carry their own extras.
        ErpRecord erpRecord = (ErpRecord) data.getSerializableExtra("com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD");

        switch (requestCode) {
            case REQUEST_CODE_SCAN_PRODUCT:
                // A scanned record with a product_id field is a production lot, so the product it
                // belongs to is loaded and applied instead of the lot record.
                if (erpRecord.contains("product_id")) {
                    boolean isOpenProduct = mWarehouse.getInputLocation().getKey().equals(mStockPickingType.getId());
                    manualProductSearch(new StockProductionLot(erpRecord).getProduct());
                } else {
                    applyProduct(erpRecord);
                }
                break;
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applySource(erpRecord);
                break;
            case REQUEST_CODE_SCAN_DEST_LOCATION:
                applyDestination(erpRecord);
                break;
            // An empty lot list only shows a toast and keeps the previous count. A non-empty list
            // sets the count from the lots and then refreshes.
            case REQUEST_CODE_LOT_MANAGEMENT: {
                mLotsArray = (List<StockPackOperationLot>) data.getSerializableExtra(RESULT_EXTRA_LOTS_ARRAY);
                if (ValueHelper.isEmpty(mLotsArray)) {
                    Toast.makeText(mActivity, R.string.lot_empty, Toast.LENGTH_SHORT).show();
                } else {
                    if (mProductData.get("tracking").equals(SERIAL_TYPE)) {
                        // Temporarily sets the source unit to the operation's unit so convertValue
                        // turns the collected amount into the displayed unit, then restores the
                        // pair to equality. For example, 3 serials in units shown in a BIGGER unit
                        // with ratio 3 set the count to 1.
                        mPackOperationUoM = mPackOperation.getUoM();
                        mInvNumPad.setInitialValue(Float.valueOf(convertValue(mUoM.getUoMType(), (double) getCollectedAmount()).toString()));
                        mPackOperationUoM = mUoM;
                        // Existing serials are pushed to the server only when the operation
                        // already has lot lines.
                        if (!ValueHelper.isEmpty(mPackOperation.getLotsOdoo9())) {
                            callSerialNumberUpdate();
                        }
                    } else {
                        // Lot quantities are summed as floats and converted like the serial case.
                        // Each line's lot id pair is flattened to its key under lot_id so later
                        // commands send a plain id.
                        float qty = 0;
                        for (StockPackOperationLot lot : mLotsArray) {
                            qty += lot.getQTYDone();
                            if (lot.getLotId() != null) {
                                if (lot.getLotId().getKey() != null) {
                                    lot.put("lot_id", lot.getLotId().getKey());
                                }
                            }
                        }
                        mPackOperationUoM = mPackOperation.getUoM();
                        mInvNumPad.setInitialValue(Float.valueOf(convertValue(mUoM.getUoMType(), (double) qty).toString()));
                        mPackOperationUoM = mUoM;
                    }
                    refreshUI();
                }
                break;
            }
            case REQUEST_CODE_PACKAGE_MANAGEMENT:
                // The packages screen returns an updated operation that replaces the current one;
                // the available quantity is reset from it.
                this.mPackOperation = (PackOperation) data.getSerializableExtra("PackagesTransferActivity.RESULT_PACK_OPERATION");
                mCurrentAvailableValue = mPackOperation.getDynamicQTY();
                refreshUI();
                break;
            case REQUEST_CODE_SCAN:
                String barcode = data.getStringExtra("SCAN_RESULT");
                onScan(barcode);
                break;
        }
    }

    /**
     * Orders the search profiles before handing the barcode to the base scanner. Source location
     * comes first while no source is set and the source button is enabled, otherwise destination.
     * Packaging type and product follow, and product owner is added only when owner tracking is
     * on.
     */
    @Override
    public void onScan(String entry) {
        List<ItemSearchTask.SearchProfile> searchProfiles = new ArrayList();
        //change priority for search destination or source
        if (mSourceData == null && mSourceButton.isEnabled()) {
            searchProfiles.add(mSourceProfile);
        } else {
            searchProfiles.add(mDestinationProfile);
        }
        searchProfiles.add(mPackagingTypeProfile);
        searchProfiles.add(mProductProfile);
        if (ErpPreference.isTrackingOwner(mActivity)) {
            searchProfiles.add(mProductOwnerProfile);
        }
        setSearchProfile(Stream.of(searchProfiles).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(entry);
    }

    /**
     * Routes a resolved scan to the matching apply method and logs an analytics event; no match
     * only shows a wrong-scan message naming the barcode.
     */
    @Override
    protected void processScanResult(String entry, int requestCode, ErpRecord result) {
        if (result == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, entry));
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(result);
                Events.eventPickingTransfer("scan_product");
                break;

            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applySource(result);
                Events.eventPickingTransfer("scan_source");
                break;

            case REQUEST_CODE_SCAN_DEST_LOCATION:
                applyDestination(result);
                Events.eventPickingTransfer("scan_dest");
                break;

            case REQUEST_CODE_SCAN_PACKAGING_TYPE:
                applyProductPackage(new ProductPackaging(result));
                Events.eventPickingTransfer("scan_packaging");
                break;

            default:
                break;
        }
    }

    /**
     * Sums done quantities as whole numbers, truncating each line first: lines of 1.7 and 2.9 give
     * 1 + 2 = 3. It reads mLotsArray, so it needs the lot lines to be present.
     */
    public int getCollectedAmount() {
        int collectedAmount = 0;
        for (StockPackOperationLot lot : mLotsArray) {
            collectedAmount += (int) lot.getQTYDone();
        }
        return collectedAmount;
    }

    private void showToast(String message) {
        DialogUtil.showWrongToast(mActivity, message);
    }

    /**
     * Sends only lines with the existing status to the lot update service and skips the call
     * entirely when there are none. The response is not used.
     */
    private void callSerialNumberUpdate() {
        List<StockPackOperationLot> draftLots = new ArrayList<>();
        for (StockPackOperationLot item : mLotsArray) {
            if (item.getStatus() == SerialNumbersManagementFragment.STATUS_EXISTING) {
                draftLots.add(item);
            }
        }
        if (draftLots.size() == 0) {
            return;
        }
        WarehouseService.shared().performLotUpdate(draftLots, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse response) {
            }
        });
    }

    protected void applyDestination(ErpRecord destination) {
        // When the app name contains the marker string checked here, any non-null destination is
        // accepted. A different destination from the operation's is written to the server through
        // applyNewDestination; the same one only refreshes.
        if ((mActivity.getResources().getString(R.string.app_name).toUpperCase().contains("BELEAN")  ) && destination != null) {
            this.mDestinationData = destination;
            if (destination.getId().equals(mPackOperation.getDestination().getKey())) {
                refreshUI();
            } else {
                applyNewDestination();
            }
        } else {
            // In the other case a disabled destination button ignores the scan.
            if (!mDestinationButton.isEnabled()) {
                return;
            }

            // A new destination that matches neither the current one nor the operation's
            // destination needs the allow-change setting. Without it the scan is refused and the
            // old destination is kept.
            if (!ValueHelper.equals(mDestinationData, destination)) {
                if (mPackOperation == null || !ValueHelper.equals(mPackOperation.getDestination(), destination)) {
                    if (!mSettings.isAllowChangeOfDestination()) {
                        Toast.makeText(mActivity, R.string.toast_invalid_location, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(mActivity, "location changed", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            this.mDestinationData = destination;
            refreshUI();
        }
    }

    // search for quants for location if there available items
    private void searchQuantsForLocation(final ErpRecord source) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        // Looks for quants of the operation's product at the scanned location, within the location
        // type filter from the default warehouse config.
        Object[] searchDomain = {
                OEDomain.eq("location_id", source.getId()),
                OEDomain.eq("product_id", mPackOperation.getProduct().getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        };

        Set<String> quantFields = new HashSet<>(Arrays.asList(StockQuantity.getFields()));
        JsonResponseHandler<ErpDataResponse> quantListener = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse data) {
                // Counts only unreserved quants: 5 free plus 3 reserved at the location gives 5.
                // Any positive total accepts the location as source.
                float quantity = 0;
                if (data.getResult() != null && data.getResult().getRecords() != null) {
                    List<StockQuantity> quants = ValueHelper.convertRecords(data.getResult().getRecords(), StockQuantity.converter());
                    for (StockQuantity quant : quants) {
                        if (quant.getReservationId() == null) {
                            quantity += quant.getQuantity();
                        }
                    }
                }
                if (quantity > 0) {
                    mSourceData = source;
                    refreshUI();
                } else {
                    // When nothing is free, the warning is shown only when the picking carries a
                    // product id; otherwise the scan is dropped silently.
                    if (mPicking != null && mPicking.getProductId() != null) {
                        showToast(getString(R.string.there_are_not_enough_items_of_product, mPackOperation.getProduct().getValue(), source.getDisplayName()));
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(dialog);
            }
        };
        ErpService.getInstance().getDataService().loadData("stock.quant", quantFields, null, searchDomain, ErpPageController.unlimitedUnsorted(), quantListener, true);

    }

    /**
     * Source scans are ignored while the button is disabled. The old source is cleared and the
     * screen refreshed first, so a rejected scan leaves the source unconfirmed rather than stale.
     */
    protected void applySource(ErpRecord source) {
        if (!mSourceButton.isEnabled()) {
            return;
        }
        mSourceData = null;
        refreshUI();
        if (source != null) {
            // A location other than the operation's needs the change-source setting plus free
            // stock there. The operation's own location is accepted after its display name is
            // fetched, and the first name in the result is used.
            if (!ValueHelper.eq(source, mPackOperation.getLocation().getKey())) {
                if (mSettings.isChangeSourceLocation()) {
                    searchQuantsForLocation(source);
                } else {
                    showWrongScan(R.string.toast_invalid_location);
                }
            } else {
                ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_location, mActivity);
                mDataService.getModelName(mSourceProfile.modelName, source.getId(),
                        new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                            @Override
                            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> result) {
                                // we have a list of result so we take first
                                mSourceData = new ErpRecord(result.result.get(0));
                                refreshUI();
                            }

                            @Override
                            public void onFinish() {
                                DialogUtil.hideDialog(dialog);
                            }
                        });
            }
        }
    }

    private void setProductIcon() {
        setProductIcon(mProductData);
    }

    /**
     * Draws the product image only when the show-image preference is on; otherwise the button
     * keeps its default look.
     */
    private void setProductIcon(ErpRecord record) {
        if (ErpPreference.isShowImageSetting(mActivity)) {
            mProductButton.setImage(new ProductVariant(record));
        }
    }

    /**
     * Adds one to the current count: a scan while the count shows 4 sets it to 5.
     */
    private void incrementQuantityValue() {
        mInvNumPad.setInitialValue(Float.valueOf(getQtyValue().toString()) + 1);
    }

    /**
     * Reads the count from the text view and drops a trailing comma left while typing a decimal,
     * so "12," parses as 12.
     */
    private Double getQtyValue() {
        String result = mItemsCountView.getText().toString();
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return ValueHelper.dataToDouble(result);
    }

    /**
     * A package of the confirmed product adds its quantity to the count: 3 plus a package of 12
     * gives 15. A package of a different product, while one is confirmed, changes nothing.
     */
    public void applyProductPackage(ProductPackaging productPackaging) {
        if (mProductData != null && mProductData.getId().equals(productPackaging.getProduct().getKey())) {
            mInvNumPad.setInitialValue((float) (getQtyValue() + productPackaging.getDoubleValue("qty")));
        } else if (mProductData == null) {
            // With no product chosen yet, the package's product is loaded first, and that load adds
            // 1 by itself. The callback therefore adds the package size minus one. With a count of 0
            // and a package of 12, it sets 11 and the product load brings it to 12.
            manualProductSearch(productPackaging.getProduct(), () -> {
                mInvNumPad.setInitialValue((float) (getQtyValue() + productPackaging.getDoubleValue("qty") - 1));
            });
        }
    }

    public void applyProduct(ErpRecord product) {
        if (product == null) {
            return;
        }
        if (mProductData != null) {
            if (mProductData.getId().equals(product.getId())) {
                incrementQuantityValue();
                mInvNumPad.setClearEnabled();
                refreshUI();
            }
            return;
        } else {
            if (mTodoMode) {
                mProductData = null;
                // invalidate pack operation to hide action panel
                refreshUI();

                // store product to indicate that we determined the product
                if (product.getId().equals(mPackOperation.getProduct().getKey())) {
                    Set<String> fields = new HashSet<>();
                    fields.add("name");
                    fields.add("uom_id");
                    fields.add("product_tmpl_id");
                    fields.add("display_name");
                    fields.add("tracking");
                    fields.add("packaging_ids");
                    fields.add("ean13");

                    ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
                    mDataService.loadFormData(MODEL_PRODUCT, product.getId(), fields, new JsonResponseHandler<FormDataResponse>() {
                        @Override
                        public void onSuccess(FormDataResponse data) {
                            // increment if same product was scanned
                            incrementQuantityValue();
                            if (mTodoMode) {
                                mProductData = data.getResult().get(0);
                                setProductIcon();
                                if (ErpService.getInstance().isV11()) {
                                    refreshUI();
                                } else {
                                    checkBoxTracking();
                                }
                                setAdditionText(new ProductVariant(mProductData));
                            }
                        }

                        @Override
                        public void onFinish() {
                            DialogUtil.hideDialog(dialog);
                        }
                    });
                } else {
                    showWrongScan(R.string.toast_invalid_product_scanned);
                }
            } else {
                // Free mode forgets the previous line, locations and product before searching, so
                // a refresh here hides the action panel until a matching line loads.
                mProductData = null;
                mPackOperation = null;
                mSourceData = null;
                mDestinationData = null;
                // invalidate pack operation to hide action panel
                refreshUI();

                // Searches the picking for lines of this product that still need work: processed
                // equal to "false" when isV10 is false, or remaining_qty above 0 when it is true.
                Object[] searchDomain = {
                        !ErpService.getInstance().isV10()
                                ? OEDomain.eq(PackOperation.getFieldProcessed(), "false")
                                : new Object[]{"remaining_qty", ">", 0},

                        OEDomain.eq("product_id", product.getId()),
                        OEDomain.eq("picking_id", mPicking.getId())
                };
                ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);

                JsonResponseHandler<ErpDataResponse> responseListener = new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse result) {
                        List<ErpRecord> records = result.getResult().getRecords();
                        // No matching line leads to a second search of the picking for a message
                        // naming the product.
                        if (records.isEmpty()) {
                            // could not find any operations
                            showNoOperationsMessage(product);
                        } else {

                            // With isV9Warehouse the first unprocessed line becomes current. A
                            // single line whose done quantity equals its planned quantity also
                            // shows a "product already moved" hint. If every line is processed,
                            // nothing is selected.
                            if (ErpService.getInstance().isV9Warehouse()) {
                                List<PackOperation> packOperationList = new ArrayList<>();
                                for (ErpRecord r : records) {
                                    // The field is set only below, from the first unprocessed entry.
                                    PackOperation operation = new PackOperation(r);
                                    if (!operation.isProcessed()) {
                                        packOperationList.add(operation);
                                    }
                                    if (records.size() == 1 && (operation.getDoneQTY() == operation.getProductQTY())) {
                                        showWrongScan(R.string.toast_product_already_moved);
                                    }
                                }
                                if (!packOperationList.isEmpty()) {
                                    mPackOperation = packOperationList.get(0);
                                    mCurrentAvailableValue = mPackOperation.getDynamicQTY();
                                } else {
                                    return;
                                }
                            } else {
                                // Without isV9Warehouse the first returned line is used as it is.
                                mPackOperation = new PackOperation(records.get(0));
                                mCurrentAvailableValue = mPackOperation.getDynamicQTY();
                            }

                            // pre-initialize location and destination picker
                            mSourceButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getLocation()));
                            mDestinationButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getDestination()));

                            Set<String> fields = new HashSet<>();
                            fields.add("name");
                            fields.add("uom_id");
                            fields.add("tracking");
                            fields.add("product_tmpl_id");
                            fields.add("display_name");
                            fields.add("packaging_ids");
                            fields.add("ean13");
                            ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
                            // The product load then confirms the product, adds one to the count
                            // and runs verifyDecimal again, so the unit and settings chain runs
                            // both now and after the product arrives.
                            mDataService.loadFormData(MODEL_PRODUCT, product.getId(), fields, new JsonResponseHandler<FormDataResponse>() {
                                @Override
                                public void onSuccess(FormDataResponse data) {
                                    mProductData = data.getResult().get(0);
                                    setProductIcon();
                                    incrementQuantityValue();
                                    verifyDecimal();
                                }

                                @Override
                                public void onFinish() {
                                    DialogUtil.hideDialog(dialog);
                                }
                            });
                            verifyDecimal();
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                };
                mDataService.loadSearchData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()), null, searchDomain, responseListener, true);
            }
        }
    }

    /**
     * Writes the new destination to the operation on the server, then copies it into the local
     * operation so later comparisons in applyDestination and the refresh titles match.
     */
    private void applyNewDestination() {
        ErpRecord update = new ErpRecord();
        update.put("location_dest_id", mDestinationData.getId());
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_recompute_pack_ops, mActivity);
        mDataService.updateModel(update, mPackOperation.getId(), PackOperation.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse data) {
                DialogUtil.hideDialog(dialog);
                mPackOperation.put("location_dest_id", new ErpIdPair(mDestinationData.getId(), mDestinationData.getName()));
                refreshUI();
            }
        }, true);
    }

    public void searchAvailableFromQuants() {
        if (!mTodoMode) {
            return;
        }
        ErpDataService erpDataService = ErpService.getInstance().getDataService();
        Object[] searchDomain = {
                OEDomain.eq("product_id", mProductData != null ? mProductData.getId() : mPackOperation.getProduct().getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        };

        Set<String> quantFields = new HashSet<>(Arrays.asList(StockQuantity.getFields()));
        JsonResponseHandler<ErpDataResponse> quantListener = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse data) {
                List<StockQuantity> quants = ValueHelper.convertRecords(data.getResult().getRecords(), StockQuantity.converter());
                processQuantsForLocation(quants);
            }
        };

        erpDataService.loadData("stock.quant", quantFields, null, searchDomain, ErpPageController.unlimitedUnsorted(), quantListener, true);
    }

    /**
     * Groups quants by location and labels each with its whole-number total, truncating each
     * quant: A 3.0, B 2.0 and A 4.5 give "A 7" and "B 2". Several locations open a chooser, and
     * one location is applied directly, both through applyDestination. None shows a toast with the
     * product name.
     */
    private void processQuantsForLocation(List<StockQuantity> quants) {
        if (quants.size() == 0) {
            Toast.makeText(mActivity, getString(R.string.no_quants) + mProductData.getName(), Toast.LENGTH_LONG).show();
        } else {
            List<ErpIdPair> idMap = new ArrayList<>();
            List<String> nameMap = new ArrayList<>();
            for (StockQuantity stockQuant : quants) {
                if (idMap.contains(stockQuant.getLocation())) {
                    continue;
                }
                idMap.add(stockQuant.getLocation());
                nameMap.add(stockQuant.getLocation().getValue());
            }
            for (int i = 0; i < idMap.size(); i++) {
                int quantity = 0;
                for (StockQuantity stockQuant : quants) {
                    if (stockQuant.getLocation().equals(idMap.get(i))) {
                        quantity += (int) stockQuant.getQuantity();
                    }
                }
                nameMap.set(i, nameMap.get(i) + " " + quantity);
            }
            if (nameMap.size() > 1) {
                DialogUtil.showChooseOneDialog(mActivity, getString(R.string.many_places), nameMap,
                        selectedIndex -> {
                            double quantity = 0;
                            for (StockQuantity stockQuant : quants) {
                                if (stockQuant.getLocation().equals(idMap.get(selectedIndex))) {
                                    quantity += stockQuant.getQuantity();
                                }
                            }
                            applyDestination(new ErpRecord(idMap.get(selectedIndex)));

                        },
                        () -> {
                            // nothing picked - do nothing
                        });
            } else {
                double quantity = 0;
                for (StockQuantity stockQuant : quants) {
                    if (stockQuant.getLocation().equals(idMap.get(0))) {
                        quantity += stockQuant.getQuantity();
                    }
                }
                applyDestination(new ErpRecord(idMap.get(0)));
            }
        }
    }

    /**
     * Saves the decimal flag and the lot lines; everything else is rebuilt from the arguments and
     * the server.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_DECIMAL_ENABLED, isDecimalEnabled);
        outState.putSerializable(LOT_DATA, (Serializable) mLotsArray);
    }

    /**
     * Loads the operation's unit record, applies it, and then continues with loadWarehouse, so
     * settings and product loading always follow the unit.
     */
    private void verifyDecimal() {
        final ErpId UOMId = mPackOperation.getUnitOfMeasure().getKey();

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        mDataService.loadModelData(UnitOfMeasure.getModel(), Collections.singleton(UOMId), null,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        processUnitOfMeasure(new UnitOfMeasure(result.getResult().get(0)));
                        loadWarehouse();
                        DialogUtil.hideDialog(dialog);
                    }
                });

    }

    /**
     * A rounding of 0.01 enables fractional counts; a rounding of 1 keeps whole units. The unit is
     * then stored on the operation and in both unit fields, so conversions pass values through
     * unchanged until the user picks another unit.
     */
    protected void processUnitOfMeasure(UnitOfMeasure value) {
        if (value.getRounding() < 1) {
            mInvNumPad.setDecimalEnable();
            isDecimalEnabled = true;
        }
        mPackOperation.setUnitOfMeasure(value);
        mPackOperationUoM = value;
        setUnitOfMeasure(value);
    }

    protected void setUnitOfMeasure(UnitOfMeasure uom) {
        mUoM = uom;
    }

    private void loadWarehouse() {
        //if we are redirect from receiving wave screen loads other variation of settings.
        if (isReceivingWave) {
            if (!isClusterPicking) {
                mSettings = WHTransferSettings.getInstance(getActivity(), StockPickingZone.PICKING_WAVE);
            }
        } else {
            mSettings = WHTransferSettings.getInstance(getActivity(), mWarehouse, mStockPickingType);
        }
        if (!mSettings.isShowAvailableCount()) {
            if (mUomButton != null) {
                mUomButton.setVisibility(View.GONE);
            }
            mQTYLabel.setClickable(false);
        }
        if (mTodoMode && !mSettings.isConfirmProduct()) {
            autoFillProduct();
        } else {
            if (ErpService.getInstance().isV11()) {
                refreshUI();
            } else {
                checkBoxTracking();
            }
            setImageProduct();
        }
    }

    /**
     * Counts the open lines left in the picking and shows a toast naming the scanned product. A
     * failed search shows a different message without a count.
     */
    private void showNoOperationsMessage(final ErpRecord product) {
        Set<String> fields = new HashSet<>();
        fields.add("id");
        ErpDataService dataService = ErpService.getInstance().getDataService();
        Object[] searchDomain = {
                !ErpService.getInstance().isV10()
                        ? OEDomain.eq(PackOperation.FIELD_PROCESSED, "false")
                        : new Object[]{"remaining_qty", ">", 0},

                OEDomain.eq("picking_id", mPicking.getId())
        };

        JsonResponseHandler<ErpDataResponse> responseListener = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse result) {
                if (!isAdded()) {
                    return;
                }
                int length = result.getResult().getLength();
                String message = getString((length > 0) ? R.string.toast_invalid_product : R.string.toast_invalid_product, product.getName());
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (!isAdded()) {
                    return;
                }
                String message = getString(R.string.toast_no_operations_with_product_no_count, product.getName());
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        };
        dataService.loadSearchData(PackOperation.getModel(), fields, null, searchDomain, responseListener, true);
    }

    /**
     * Recomputes the whole screen from the current fields: button titles, enabled states, the
     * coloured available-quantity label, the confirm action and its enabled state. It ends by
     * invalidating the options menu so onPrepareOptionsMenu sees the same state. The num pad's
     * count callback and most loaders call it.
     */
    protected synchronized void refreshUI() {
        if (mMainLayout.getVisibility() != View.VISIBLE) {
            mMainLayout.setVisibility(View.VISIBLE);
        }

        boolean hasAllInfo = true;
        // stays enabled while a lot or serial number still has to be added
        boolean confirmEnabled = true;

        // Picking type defaults stand in for the operation's own locations when comparing. With no
        // default, the operation's own value is used, so the comparison holds.
        ErpIdPair defaultSrc = mStockPickingType.getDefaultSource();
        ErpIdPair defaultDest = mStockPickingType.getDefaultDestination();

        ErpIdPair stockDestination = null;
        ErpIdPair stockPickingTypeDest = null;
        ErpIdPair stockOrigin = null;
        ErpIdPair stockPickingTypeOrigin = null;
        ErpIdPair product = null;

        if (mPackOperation != null) {
            stockDestination = mPackOperation.getDestination();
            stockPickingTypeDest = defaultDest != null ? defaultDest : stockDestination;

            stockOrigin = mPackOperation.getLocation();
            stockPickingTypeOrigin = defaultSrc != null ? defaultSrc : stockOrigin;

            stockOrigin = mPackOperation.getLocation();
            // With source confirmation on, a missing source makes completeness depend on the
            // default source matching the operation's location. With it off, the operation's
            // location is taken as the source on every refresh.
            if (mSettings.isConfirmSourceLocation()) {
                if (mSourceData == null) {
                    hasAllInfo = ValueHelper.eq(stockPickingTypeOrigin, stockOrigin);
                }
            } else {
                mSourceData = new ErpRecord(mPackOperation.getLocation());
            }

            stockDestination = mPackOperation.getDestination();
            // With destination confirmation on, a missing destination marks the screen incomplete
            // and shows the operation's destination as a hint. With it off, the operation's
            // destination fills in once and is kept.
            if (mSettings.isConfirmDestinationLocation()) {
                if (mDestinationData == null) {
                    hasAllInfo = false;
                    mDestinationButton.setTitle(stockDestination.getValue(), false);
                } else {
                    mDestinationButton.setTitle(mDestinationData.getName());
                }
            } else {
                if (mDestinationData == null) {
                    mDestinationData = new ErpRecord(stockDestination);
                }
                mDestinationButton.setTitle(mDestinationData.getName());
            }
            product = mPackOperation.getProduct();
        } else {
            hasAllInfo = false;
        }

        if (mSourceData != null) {
            hasAllInfo &= true;
            // When the operation moves a package, the source title names both the package and the
            // location.
            String sourceTitle = (mPackOperation != null && mPackOperation.getErpIdPair("package_id") != null) ?
                    getString(R.string.format_location_with_package,
                            mPackOperation.getErpIdPair("package_id").getValue(),
                            mSourceData.getName()) :
                    mSourceData.getDisplayName();
            mSourceButton.setTitle(sourceTitle);
        } else {
            mSourceButton.reset();
            if (stockOrigin != null) {
                mSourceButton.setTitle(stockOrigin.getValue(), false);
            }
            hasAllInfo = false;
        }

        if (mProductData != null) {
            hasAllInfo &= true;
            if (mProductData.getDisplayName() != null) {
                mProductButton.setTitle(mProductData.getDisplayName());
            } else {
                mProductButton.setTitle(mProductData.getName());
            }
        } else {
            mProductButton.reset();
            if (mTodoMode && product != null) {
                mProductButton.setTitle(product.getValue(), false);
                setProductIcon(new ErpRecord(product));
            }
            hasAllInfo = false;
        }

        if (mDestinationData != null) {
            hasAllInfo &= true;
            // When the operation has a result package, the destination title names that package
            // with the location.
            String destinationTitle = (mPackOperation != null && mPackOperation.getErpIdPair("result_package_id") != null) ?
                    getString(R.string.format_location_with_package,
                            mPackOperation.getErpIdPair("result_package_id").getValue(),
                            mDestinationData.getName()) :
                    mDestinationData.getName();
            mDestinationButton.setTitle(destinationTitle);
        } else {
            mDestinationButton.reset();
            if (stockDestination != null) {
                mDestinationButton.setTitle(stockDestination.getValue(), false);
            }
            hasAllInfo = false;
        }

        if (mPackOperation != null) {
            mSourceButton.setEnabled(true);
            mDestinationButton.setEnabled(true);
            String textToSubString = mItemsCountView.getText().toString();
            if (textToSubString.endsWith(",")) {
                textToSubString = textToSubString.substring(0, textToSubString.length() - 1);
            }
            // The typed count is rounded to three decimals before checking. With overflow off, it
            // must be above 0 and at most the available quantity: available 5 and count 6 is
            // incomplete; with overflow on, 6 passes.
            double qty = scale(ValueHelper.dataToDouble(textToSubString));
            boolean isOverflow = mSettings.isEnableOverFlow();
            if (mSettings.isShowAvailableCount()) {
                double dynamicOPQuantity = scale(mPackOperation.getDynamicQTY());
                hasAllInfo &= isOverflow ? (qty > 0) : (qty > 0 && qty <= dynamicOPQuantity);
                Double entered = ValueHelper.dataToDouble(getQtyValue());
                // Rewrites the available quantity into the displayed unit on each refresh, so the
                // label and colour compare like with like.
                Double dynamicOPQuantityConverted = (mUoM == null) ? mCurrentAvailableValue : convertValue(mUoM.getUoMType(), mCurrentAvailableValue);
                mCurrentAvailableValue = dynamicOPQuantityConverted;
                // Colour rule against the available amount: with 10 available, 4 is yellow, 10 is
                // green, and 12 or 0 is red.
                int accentColor = (entered.doubleValue() > 0 && entered < dynamicOPQuantityConverted) ? R.color.yellow
                        : (entered.equals(dynamicOPQuantityConverted) ? R.color.green : R.color.red);
                accentColor = getResources().getColor(accentColor);

                // Decimal mode shows up to three decimals, so 1234.5678 appears as "1,234.568".
                // Whole mode rounds down, so 7.9 appears as "7".
                DecimalFormat formatter = null;
                if (isDecimalEnabled) {
                    formatter = new DecimalFormat("#,###,###.###");
                } else {
                    formatter = new DecimalFormat("#,###,###,###");
                    formatter.setRoundingMode(RoundingMode.DOWN);
                }
                String formattedQty = formatter.format(dynamicOPQuantityConverted);

                // The unit name falls back from the loaded unit, to the operation's unit name, to
                // the literal "Unit(s)".
                String uomValue = mUoM != null ? mUoM.getDisplayName() : (mPackOperation.getUnitOfMeasure() != null ? mPackOperation.getUnitOfMeasure().getValue() : "Unit(s)");

                // Drops the alpha byte from the colour for the HTML text: an opaque colour
                // 0xFF33AA00 becomes "33aa00".
                mQTYLabel.setText(Html.fromHtml(getString(R.string.format_qty_wo, Integer.toHexString(accentColor).substring(2), formattedQty, uomValue)));
            }
        } else {
            mSourceButton.setEnabled(false);
            mDestinationButton.setEnabled(false);
            mQTYLabel.setText(R.string.label_qty);
            hasAllInfo = false;
        }

        // A tracked product is complete only after lot lines exist.
        if (productIsTrackingByLotOrSerialNumber()) {
            hasAllInfo &= (mLotsArray != null);
        }

        // While those lines are missing, the confirm button opens the lot or serial screen and
        // keeps its default enabled state. After that it performs the transfer and is enabled only
        // when everything is complete.
        if (productIsTrackingByLotOrSerialNumber() && mLotsArray == null) {
            mInvNumPad.setInventoryConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    askToCreateOrChangeLot();
                }
            });
            if (mProductData.get("tracking").toString().equals(SERIAL_TYPE)) {
                mInvNumPad.setConfirmTitle(R.string.add_serial);
            } else {
                mInvNumPad.setConfirmTitle(R.string.add_lot);
            }
        } else {
            mInvNumPad.setInventoryConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performTransfer();
                }
            });
            mInvNumPad.setConfirmTitle(R.string.apply_quantity);
            confirmEnabled = hasAllInfo;
        }

        mInvNumPad.setConfirmEnabled(confirmEnabled);

        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Only cluster picking consults the suggest-next-product setting; every other mode returns
     * false.
     */
    private boolean isSuggestNextProdForCP() {
        if (isClusterPicking) {
            return mSettings.isSuggestNextProductForCluster();
        }
        return false;
    }

    /**
     * Matches the note text ignoring case, first as it is and then with HTML removed and trimmed,
     * so "<p>Cluster picking was created</p>" also matches.
     */
    private boolean isClusterPickingCreated() {
        if (mPicking == null || ValueHelper.isEmpty(mPicking.getNote())) {
            return false;
        } else if ("cluster picking was created".equalsIgnoreCase(mPicking.getNote())) {
            return true;
        } else {
            String note = Html.fromHtml(mPicking.getNote()).toString();
            if (!ValueHelper.isEmpty(note) && "cluster picking was created".equalsIgnoreCase(note.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds half up to three decimals through the value's decimal string: 1.23456 becomes 1.235.
     * Quantities are compared after this rounding.
     */
    private double scale(double value) {
        return BigDecimal.valueOf(value)
                .setScale(3, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * Shows the given message and returns false for a null value; used to stop performTransfer at
     * the first missing input.
     */
    private boolean validate(Object givenObject, int messageId) {
        if (givenObject == null) {
            Toast.makeText(mActivity, messageId, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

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
    public void onResume() {
        super.onResume();
        mActivity.setActionBarSubTitle("");
    }

    /**
     * Paired with the registration in onCreate so the broadcast receiver is released with the
     * fragment.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem;
        boolean productIsNotNull;
        for (int i = 0; i < menu.size(); i++) {
            menuItem = menu.getItem(i);
            if (mPackOperation == null) {
                menuItem.setVisible(false);
            } else {
                if (menuItem.getItemId() == R.id.menu_wh_create_change_lot) {
                    menuItem.setVisible(mLotEnabled);
                    menuItem.setTitle(R.string.label_create_change_lot);
                }
                if (menuItem.getItemId() == R.id.menu_receive_line) {
                    if (ErpPreference.getIsVentorBaseModuleInstalled(mActivity)) {
                        menuItem.setVisible(isAllowApplyingAllQtyOfProduct() && (mTodoMode || mProductData != null) && !productIsTrackingByLotOrSerialNumber());
                    } else {
                        menuItem.setVisible((mTodoMode || mProductData != null) && !productIsTrackingByLotOrSerialNumber());
                    }
                }
                // The attachment item appears only when the app name contains the marker checked
                // here.
                if (menuItem.getItemId() == R.id.menu_utires_attachment) {
                    if (mActivity.getResources().getString(R.string.app_name).toUpperCase().contains("UTIRES")) {
                        menuItem.setVisible(true);
                    } else {
                        menuItem.setVisible(false);
                    }
                }
                if (menuItem.getItemId() == R.id.menu_action_skip) {
                    menuItem.setVisible(!mTodoMode ? false : true);
                }
                if (menuItem.getItemId() == R.id.menu_utires_previous_document) {
                    menuItem.setVisible(false);
                }
                // Product info is available when a product is confirmed or the operation names
                // one.
                if (menuItem.getItemId() == R.id.menu_info) {
                    productIsNotNull = true;
                    if (mProductData == null) {
                        productIsNotNull = (mPackOperation != null && mPackOperation.getProduct() != null);
                    }
                    menuItem.setVisible(productIsNotNull);
                }
                if (menuItem.getItemId() == R.id.menu_unit_of_measure) {
                    menuItem.setVisible(true);
                }
                if (menuItem.getItemId() == R.id.menu_put_in_pack) {
                    menuItem.setVisible(false);
                }
                if (menuItem.getItemId() == R.id.menu_packages) {
                    menuItem.setVisible(isBoxEnabled);
                }
                if (menuItem.getItemId() == R.id.menu_keyboard && ErpPreference.isKeyboardSetting(mActivity)) {
                    menuItem.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                    menuItem.setVisible(true);
                }
                if (menuItem.getItemId() == R.id.menu_scrap) {
                    menuItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Maps each menu item to its action and logs an analytics event for most of them; unknown ids
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_info) {
            Events.eventPickingTransfer("product_info");
            openProductInfo();
            return true;
        } else if (i == R.id.menu_unit_of_measure) {
            Events.eventPickingTransfer("uom_top");
            loadUnitsOfMeasure();
            return true;
        } else if (i == R.id.menu_moves_history) {
            Events.eventPickingTransfer("history");
            openProductHistory();
            return true;
        } else if (i == R.id.menu_action_skip) {
            Events.eventPickingTransfer("skip");
            skipTransfer();

            return true;
        } else if (i == R.id.menu_wh_create_change_lot) {
            Events.eventPickingTransfer("manage_serials");
            askToCreateOrChangeLot();
            return true;
        } else if (i == R.id.menu_packages) {
            Events.eventPickingTransfer("packages");
            transferToPackagesScreen();
            return true;
        } else if (i == R.id.menu_receive_line) {
            Events.eventPickingTransfer("receive_line");
            receiveLine();
            return true;
        } else if (i == R.id.menu_keyboard) {
            // Toggles the keyboard first, then invalidates the menu so the icon flips between hide
            // and show, and logs the new visibility.
            mInvNumPad.openHideKeyboard();
            mActivity.invalidateOptionsMenu();
            Events.eventPickingTransfer(Events.getKeyboardEvent(mInvNumPad.isVisibility()));
            return true;
        } else if (i == R.id.menu_utires_attachment) {
            requestUtiresFilesIds();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens product info for the confirmed product, or the operation's product when none is
     * confirmed yet.
     */
    private void openProductInfo() {
        if (mPackOperation != null) {
            ErpId productId = mProductData != null ? mProductData.getId() : mPackOperation.getProduct().getKey();
            Intent intent = new Intent(getActivity(), InfoActivity.class);
            intent.putExtra("InfoActivity.PRODUCT_ID_EXTRA", productId);
            startActivity(intent);
        }
    }

    /**
     * Opens the packages screen for the current operation and zone; its returned operation is
     * handled under REQUEST_CODE_PACKAGE_MANAGEMENT.
     */
    private void transferToPackagesScreen() {
        if (mPackOperation != null) {
            StockPickingZone stockPickingZone = WHTransferSettings.getTypeOfWarehouseZone(mWarehouse, mStockPickingType);
            Intent intent = PackagesTransferActivity.getInstance(getActivity(), mPackOperation, stockPickingZone);
            startActivityForResult(intent, REQUEST_CODE_PACKAGE_MANAGEMENT);
        }
    }

    /**
     * Replaces the content with the move history of the confirmed product and adds the change to
     * the back stack. commitAllowingStateLoss lets this run even after the activity state has been
     * saved.
     */
    private void openProductHistory() {
        if (mProductData != null) {
            ProductHistoryFragment<StockMove> productHistoryFragment = ProductHistoryFragment.newInstance(mProductData);
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.id_content, productHistoryFragment, "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            Toast.makeText(mActivity, R.string.toast_transfer_no_product, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the whole line in one step: it loads the product, sets the count text to the planned
     * quantity, takes the operation's locations as confirmed, and calls performTransfer, which
     * adds any quantity already done.
     */
    private void receiveLine() {
        if (mPackOperation == null) {
            Toast.makeText(mActivity, R.string.no_target_operation, Toast.LENGTH_SHORT).show();
            return;
        }

        Set<String> fields = new HashSet<>();
        fields.add("name");
        fields.add("uom_id");
        fields.add("tracking");
        fields.add("product_tmpl_id");
        fields.add("display_name");
        fields.add("packaging_ids");
        fields.add("ean13");

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
        mDataService.loadFormData(MODEL_PRODUCT, mPackOperation.getProduct().getKey(), fields, new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse data) {
                mProductData = data.getResult().get(0);
                mItemsCountView.setText(String.valueOf(mPackOperation.getProductQTY()));

                // save values from pack operation
                mSourceData = new ErpRecord(mPackOperation.getLocation());
                mDestinationData = new ErpRecord(mPackOperation.getDestination());
                performTransfer();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Confirms the operation's product without a scan, then refreshes or checks packaging as after
     * a manual confirmation.
     */
    private void autoFillProduct() {
        if (mTodoMode && mPackOperation != null) {
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
            mDataService.loadFormData(MODEL_PRODUCT, mPackOperation.getProduct().getKey(), ProductVariant.fields(ProductVariant.getFields()), new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse data) {
                    mProductData = data.getResult().get(0);
                    setProductIcon();
                    if (ErpService.getInstance().isV11()) {
                        refreshUI();
                    } else {
                        checkBoxTracking();
                    }
                    setAdditionText(new ProductVariant(mProductData));
                    updateAstirBlock(mProductData);
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(dialog);
                }
            });
        } else {
            Toast.makeText(mActivity, R.string.no_target_operation, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the operation's product only to draw its image and extra text; it does not confirm the
     * product.
     */
    private void setImageProduct() {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
        mDataService.loadFormData(MODEL_PRODUCT, mPackOperation.getProduct().getKey(), ProductVariant.fields(ProductVariant.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse data) {
                ErpRecord prod = data.getResult().get(0);
                updateAstirBlock(prod);
                setProductIcon(prod);
                setAdditionText(new ProductVariant(prod));
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Applies only under the custom behavior checked here. When the picking type's name contains
     * the fixed substring, one custom product field becomes the button's extra text, and otherwise
     * the other; a picking without a type uses the general field.
     */
    private void setAdditionText(ProductVariant prd) {
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.MINISCHOGGI)) {
            if (prd != null && !ValueHelper.isEmpty(prd.getCustomMinisch())) {
                if (mPicking.getPickingType() != null) {
                    if (mPicking.getPickingType().getValue().contains("Adl")) {
                        mProductButton.setAdditionText(prd.getCustomMinischAdliswil());
                    } else {
                        mProductButton.setAdditionText(prd.getCustomMinischSteinhausen());
                    }
                } else {
                    mProductButton.setAdditionText(prd.getCustomMinisch());
                }
            }
        }
    }

    /**
     * Starts the label-printing flow: it asks the server which files are attached to the picking.
     * The first id is downloaded and later ones follow after each successful print. An empty
     * answer shows the retry/skip-print dialog.
     */
    private void requestUtiresFilesIds() {
        DownloadManagerUtil.getInstance().getFileIds(mActivity, mPicking.getId(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // When the id request fails, the transfer still runs if printing was confirmed.
                if (isPrintConfirmed) {
                    performTransfer();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!ValueHelper.isEmpty(responseString)) {
                    mFileIdsList = DownloadManagerUtil.getInstance().parseFileIdResponse(responseString);
                    if (!ValueHelper.isEmpty(mFileIdsList)) {
                        loadDocument((Integer) mFileIdsList.get(0));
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
     * Records which file is printing, enqueues its download from the account's server address, and
     * keeps the returned reference for the receiver; the progress dialog stays up until the
     * receiver fires.
     */
    private void loadDocument(int utiresId) {
        mUtiresCurrentFileId = utiresId;
        Uri resource = Uri.parse(UserService.getUserAccount(mActivity).getServerUri() +
                DownloadManagerUtil.UTIRES_MODULE_PATH + utiresId);
        mDownloadReference = DownloadManagerUtil.getInstance().loadDocument(resource, "utires_file_" + utiresId);
        mProgressDialog = DialogUtil.showProgress(R.string.download_progress, mActivity);
    }

    /**
     * Error dialog for the printing flow: retry restarts from fetching the file ids, and skip
     * print goes straight to the transfer.
     */
    private void buildErrorDialog(int title, int message) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setOkAction(R.string.retry, this::requestUtiresFilesIds)
                .setNeutralAction(R.string.skip_print, this::performTransfer)
                .show();

    }

    /**
     * Needs read access to external storage. It reads the downloaded file as text, encodes it as
     * UTF-8 and starts the print service named by an explicit component, passing the bytes and a
     * result receiver.
     */
    private void sendDecodedFile() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String zpl = "";
            try {
                zpl = parseDownloadedFile();
            } catch (IOException e) {
                buildErrorDialog(R.string.download_fail, R.string.file_error);
                Log.d("mERP", "File error " + e.getMessage());
                return;
            }
            byte[] byteFile = null;
            try {
                byteFile = zpl.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                buildErrorDialog(R.string.download_fail, R.string.unsuported_encoding);
                byteFile = null;
                Log.d("mERP", "UnsupportedEncodingException " + e.getMessage());
            }

            Intent printIntent = new Intent();
            printIntent.setComponent(new ComponentName("com.zebra.printconnect", "com.zebra.printconnect.print.TemplatePrintWithContentService"));
            printIntent.putExtra("com.zebra.printconnect.PrintService.TEMPLATE_DATA", byteFile);
            // The receiver runs its callbacks off the main thread, so each branch posts its dialog
            // or notification work back with runOnUiThread.
            printIntent.putExtra("com.zebra.printconnect.PrintService.RESULT_RECEIVER", buildIPCSafeReceiver(new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 0) { // Print Success
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildSuccessNotification(R.string.utires_success_print);
                                // After a good print the downloaded file is removed from the
                                // download manager.
                                if (mDownloadReference >= 0) {//remove a file from the Download folder
                                    DownloadManager manager = (DownloadManager) ErpService.getInstance().getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
                                    manager.remove(mDownloadReference);
                                }
                                // Moves through the ids in order: with ids 5, 8 and 9, finishing 8
                                // downloads 9, and finishing 9 ends the sequence and transfers if
                                // printing was confirmed.
                                int fileIndex = mFileIdsList.indexOf(mUtiresCurrentFileId);
                                if (fileIndex == mFileIdsList.size() - 1) {
                                    if (isPrintConfirmed) {
                                        performTransfer();
                                    }
                                } else {
                                    loadDocument((Integer) mFileIdsList.get(fileIndex + 1));
                                }
                            }

                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildErrorDialog(R.string.print_error, R.string.utires_bad_print_result);
                                String error = resultData.getString("com.zebra.printconnect.PrintService.ERROR_MESSAGE");
                                if (error != null) {
                                    Log.d("mERP", "Bad result received " + error);
                                }
                            }
                        });

                    }
                }
            }));
            mActivity.startService(printIntent);
        } else {
            buildErrorDialog(R.string.download_fail, R.string.storage_permission_error);
        }
    }

    /**
     * Shows the message in a snackbar anchored to the num pad with white text.
     */
    private void buildSuccessNotification(int message) {
        Snackbar snackBar = Snackbar.make(mInvNumPad, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackBar.getView();
        TextView text = snackbarView.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackBar.show();
    }

    /**
     * Writes the receiver into a parcel and reads it back through ResultReceiver.CREATOR. The
     * print service then gets a plain ResultReceiver that forwards results through the original's
     * binder, so the anonymous subclass never has to be loaded by the other process.
     */
    private ResultReceiver buildIPCSafeReceiver(ResultReceiver deviceReceiver) {
        Parcel parcel = Parcel.obtain();
        deviceReceiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver safeReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return safeReceiver;
    }

    /**
     * Reads the downloaded file line by line and joins the lines with "\n", including one after
     * the last line. File and read errors are printed and whatever was read so far, possibly
     * empty, is returned.
     */
    private String parseDownloadedFile() throws IOException {
        DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        StringBuilder resultString = new StringBuilder();
        try {
            ParcelFileDescriptor file = manager.openDownloadedFile(mDownloadReference);
            FileInputStream instream = new ParcelFileDescriptor.AutoCloseInputStream(file);
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(instream));

            String line;
            while ((line = buffReader.readLine()) != null) {
                resultString.append(line).append("\n");
            }
            buffReader.close();
            instream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultString.toString();
    }

    /**
     * Opens a PDF named PackingSlip.pdf in the public Downloads folder with the system viewer,
     * without keeping the viewer in the task history.
     */
    private void showAttachedDocument() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/PackingSlip.pdf");
        Intent target = new Intent(Intent.ACTION_VIEW);

        target.setDataAndType(Uri.fromFile(file), "application/pdf");
        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(target);
    }

    /**
     * Requires a loaded operation, a confirmed source, a picking type and a confirmed product
     * before lot handling can start.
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
        // When isV8 is true, a single-line dialog asks for a lot name. An empty entry is sent as
        // false, and after the lot is created the operation is reloaded so its lot shows up.
        if (ErpService.getInstance().isV8()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(null);
            final EditText input = new EditText(mActivity);
            input.setHint(R.string.hint_create_lot);
            input.setSingleLine(true);
            input.setBackgroundColor(getResources().getColor(R.color.transparent));
            input.setImeActionLabel(getString(R.string.create), EditorInfo.IME_ACTION_DONE);

            final Runnable positiveCallback = new Runnable() {
                @Override
                public void run() {
                    String lotText = input.getText().toString();
                    // don't send empty lot names
                    Object lotName = ValueHelper.isEmpty(lotText) ? Boolean.valueOf(false) : lotText;

                    final ErpId packOperationId = mPackOperation.getId();

                    WarehouseService.shared().createLot(mActivity, packOperationId, lotName, new Runnable() {
                        @Override
                        public void run() {
                            // reload the TODO pack operation
                            loadPackOperation(packOperationId);
                        }
                    });
                }
            };

            builder.setView(input);
            builder.setPositiveButton(R.string.dialog_create_lot, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveCallback.run();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            final AlertDialog dialog = builder.create();

            // The Done key or Enter creates the lot just like the positive button and closes the
            // dialog. Returning false lets the editor also run its default action.
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        positiveCallback.run();
                        DialogUtil.hideDialog(dialog);
                    }
                    return false;
                }
            });

            DialogUtil.showDialog(dialog);
        } else {
            if ((mStockPickingType.getCreateLotSetting()
                    || mStockPickingType.getExistLotSetting())) {
                // Encodes the picking type's lot options as a mode for the lot screens: existing
                // lots only gives 2, creation only gives 1, both give 3.
                int createMode = 0;
                if (mStockPickingType.getExistLotSetting() && !mStockPickingType.getCreateLotSetting()) {

                    createMode = 2;
                }
                if (!mStockPickingType.getExistLotSetting() && mStockPickingType.getCreateLotSetting()) {

                    createMode = 1;

                }
                if (mStockPickingType.getExistLotSetting() && mStockPickingType.getCreateLotSetting()) {

                    createMode = 3;
                }
                // Lot products open the lot screen and serial products open the serial screen with
                // the remaining quantity. Both are started through the host activity, not the
                // fragment, with the lot request code.
                boolean isInputType = mWarehouse.getInputType().getKey().equals(mStockPickingType.getId());
                if (mProductData.get("tracking").equals(LOT_TYPE)) {
                    Intent lotIntent = LotManagementActivity.newInstance(mActivity, mPackOperation.getLotsOdoo9(), createMode, mPackOperation, isInputType);
                    mActivity.startActivityForResult(lotIntent, REQUEST_CODE_LOT_MANAGEMENT);
                } else if (mProductData.get("tracking").equals(SERIAL_TYPE)) {
                    Intent serialIntent = SerialNumberManagementActivity.newInstance(mActivity, mPackOperation.getLotsOdoo9(), createMode, mPackOperation, mPackOperation.getRemainingQTY(), isInputType);
                    mActivity.startActivityForResult(serialIntent, REQUEST_CODE_LOT_MANAGEMENT);
                }
            } else {
                Toast.makeText(mActivity, "Product or Stock type not allowed manage lots", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles a lot chosen or named elsewhere. An existing lot id is stored for the next transfer.
     * Otherwise a lot is created: with isV8 it is bound to the operation, which is then reloaded.
     * With isV9Warehouse the new id is kept in mLotId. The two version checks are separate, so
     * each runs when its flag holds.
     */
    public void onCreateLotCallback(String lotName, Object pickerValue, ErpId lotId) {
        if (lotId != null) {
            mLotId = lotId;
            return;
        }
        ErpDataService mErpDataService = ErpService.getInstance().getDataService();
        // don't send empty lot names
        Object lotValue = ValueHelper.isEmpty(lotName) ? Boolean.valueOf(false) : lotName;
        final ErpId packOperationId = mPackOperation.getId();
        if (ErpService.getInstance().isV8()) {
            // With a picked value the lot is created first and then written into the operation's
            // lot_id; without one the service creates it from the name alone.
            if (pickerValue != null) {
                WarehouseService.shared().createNewLot(lotName, pickerValue, mPackOperation.getProduct().getKey(),
                        new JsonResponseHandler<ErpNewRecordResponse>() {
                            @Override
                            public void onSuccess(final ErpNewRecordResponse result) {
                                ErpRecord updatePickerValue = new ErpRecord();
                                updatePickerValue.put("lot_id", result.getResult());
                                mErpDataService.updateModel(updatePickerValue, packOperationId, PackOperation.getModel(),
                                        new JsonResponseHandler<ErpBooleanResponse>() {
                                            @Override
                                            public void onSuccess(final ErpBooleanResponse data) {
                                                Toast.makeText(mActivity, R.string.lot_bind_complete, Toast.LENGTH_SHORT).show();
                                                loadPackOperation(packOperationId);

                                            }
                                        }, true);
                            }
                        });
            } else {
                WarehouseService.shared().createLot(mActivity, packOperationId, lotValue, new Runnable() {
                    @Override
                    public void run() {
                        // reload the TODO pack operation
                        loadPackOperation(packOperationId);
                    }
                });
            }
        }
        if (ErpService.getInstance().isV9Warehouse()) {
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
            // An empty name is replaced by the server's suggested default name for a new lot,
            // which is shown in a toast before the lot is created.
            if (ValueHelper.isEmpty(lotName)) {
                Set<String> fieldss = Collections.singleton("name");
                mErpDataService.getDefaultValues(StockProductionLot.getModel(),
                        fieldss, null, null,
                        new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                            @Override
                            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> result) {
                                // Use name from Odoo serial name suggestion
                                String name = ValueHelper.dataToString(result.result.get("name"));
                                Toast.makeText(mActivity, "Apply name: " + name, Toast.LENGTH_SHORT).show();
                                WarehouseService.shared().createNewLot(name, pickerValue, mPackOperation.getProduct().getKey(),
                                        new JsonResponseHandler<ErpNewRecordResponse>() {
                                            @Override
                                            public void onSuccess(ErpNewRecordResponse data) {
                                                mLotId = data.getResult();
                                                DialogUtil.hideDialog(dialog);
                                            }

                                        });
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
            } else {
                WarehouseService.shared().createNewLot(lotName, pickerValue, mPackOperation.getProduct().getKey(),
                        new JsonResponseHandler<ErpNewRecordResponse>() {
                            @Override
                            public void onSuccess(ErpNewRecordResponse data) {
                                mLotId = data.getResult();
                                DialogUtil.hideDialog(dialog);
                            }

                            @Override
                            public void onFail(ErpBaseResponse errorResponse) {
                                super.onFail(errorResponse);
                                DialogUtil.hideDialog(dialog);
                            }

                            @Override
                            public void onFailure(Throwable e, String errorResponse) {
                                super.onFailure(e, errorResponse);
                                DialogUtil.hideDialog(dialog);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                super.onFailure(statusCode, headers, errorResponse, e);
                                DialogUtil.hideDialog(dialog);
                            }
                        });
            }
        }
    }

    /**
     * Builds an update for the operation's lots field holding one command: 0, false and a draft
     * line with zero quantities and the given lot id.
     */
    private ErpRecord generateDraftRecord(ErpId pickerValue) {
        ErpRecord updatePickerValue = new ErpRecord();
        ErpRecord draft = new ErpRecord();
        draft.put("lot_name", false);
        draft.put("plus_visible", true);
        draft.put("qty", 0);
        draft.put("qty_todo", 0);
        draft.put("lot_id", pickerValue);

        ArrayList<Object> lotParams = new ArrayList<Object>();
        lotParams.add(0);
        lotParams.add(false);
        lotParams.add(draft);
        updatePickerValue.put(PackOperation.getLotsField(), Collections.singleton(lotParams));
        return updatePickerValue;
    }

    /**
     * Asks the user to confirm, then performs the picking transfer on the server, closes the
     * activity with result code 1 on success, and hides the progress dialog when the request ends.
     */
    private void askToCreateBackOrder() {
        Runnable create = new Runnable() {
            @Override
            public void run() {
                final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_create_backorder, mActivity);
                WarehouseService.shared().performTransfer(mPicking, new JsonResponseHandler<ErpBaseResponse>() {
                    @Override
                    public void onSuccess(ErpBaseResponse data) {
                        // should now move to next
                        mActivity.setResult(1);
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
                .setOkAction(create)
                .show();
    }

    public ErpRecord getmProductData() {
        return mProductData;
    }

    public void setmProductData(ErpRecord mProductData) {
        this.mProductData = mProductData;
    }

    /**
     * Same product load with no follow-up action.
     */
    private void manualProductSearch(ErpIdPair productId) {
        manualProductSearch(productId, () -> {
        });
    }

    /**
     * Passes hardware key presses to the num pad so a physical keypad can type the count; without
     * a num pad the key is left unhandled.
     */
    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        if (this.mInvNumPad != null) {
            return mInvNumPad.handleKeyDown(event);
        }
        return false;
    }

    /**
     * Loads the full product record by id and applies it like a scan. The callback runs right
     * after applyProduct returns, before any server call that applyProduct started has completed.
     */
    private void manualProductSearch(ErpIdPair productId, final Runnable callback) {
        ErpService.getInstance().getDataService().loadModelData(MODEL_PRODUCT,
                Collections.singleton(productId.getKey()),
                ProductVariant.fields(ProductVariant.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        applyProduct(result.getResult().get(0));
                        callback.run();
                    }
                }, true);
    }

    private void updateAstirBackOrdersField() {
    }

    private void updateAstirBlock(ErpRecord product) {
    }
}
