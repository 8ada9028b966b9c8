/*
 * Screen for moving one product line of a stock picking: the user confirms a source location, the
 * product with its lot or serial numbers, a quantity on the num pad and a destination, and the
 * result is written to the ERP server. newInstance packs the arguments that onCreate reads.
 * onActivityCreated then either loads the given move lines by id or waits for a scan; scans reach
 * onScan, processScanResult and processGS1BarcodeResult, which hand the found records to the apply
 * methods. Those handlers set shared fields such as mPackOperation, mProductData, mSourceLocation,
 * mDestinationLocation, erpLotPair and mCollectedSerialNumber, then call refreshUI, which rebuilds
 * the buttons and the confirm state from those fields. The confirm button runs checkGenerateLot
 * and then performTransfer or confirmAddNewProduct; they send asynchronous updates that end in
 * finishTransfer, which returns a result intent to the host activity.
 */
package com.bririzo.merp.ui.warehouse.framents;
import static android.app.Activity.RESULT_OK;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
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
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.dao.cache.CachedActionDao;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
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
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.ColliDetailsActivity;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.ScrapFunctionality;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.http.Header;

/**
 * Implements the num pad count callback, so every quantity change on the pad runs refreshUI
 * through countChanged and the confirm button state follows the typed value.
 */
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {
    public static final String     TAG = "com.bririzo.merp.ui.warehouse.WarehouseTransferFragment";
    /**
     * Keys of the flags stored on collected serial lines; the methods below write and read the
     * same keys as string literals rather than through these constants.
     */
    private static final String    NEED_MATCH = "need_matching";
    private static final String    CONFIRM_LOT = "confirm_lot";

    /**
     * Tracking values compared against PackOperation.getTracking; loadStockMove compares with the
     * literals "lot" and "serial", which equal these.
     */
    public static final String LOT_TYPE = "lot";
    public static final String SERIAL_TYPE = "serial";

    /**
     * Result extra keys for the host activity; finishTransfer writes the same strings as literals,
     * so a change here must be made there too.
     */
    public static final String EXTRA_PICKING = "WarehouseTransferFragment.EXTRA_PICKING";

    public static final String EXTRA_PACKAGE_ID = "WarehouseTransferFragment.EXTRA_PACKAGE_ID";

    private static final String ARG_STOCK_PICKING_TYPE = "WarehouseTransferFragment.ARG_STOCK_PICKING_TYPE";
    private static final String ARG_WAREHOUSE = "WarehouseTransferFragment.ARG_WAREHOUSE";
    private static final String ARG_PICKING = "WarehouseTransferFragment.ARG_PICKING";
    private static final String ARG_PACK_OPERATION_ID = "WarehouseTransferFragment.ARG_PACK_OPERATION_ID";
    private static final String ARG_COMPLETE_PACK_OPERATION_ID = "WarehouseTransferFragment.ARG_COMPLETE_PACK_OPERATION_ID";
    private static final String ARG_WAVE_ID = "WarehouseTransferFragment.ARG_WAVE_ID";
    /**
     * Set only by the wave overload of newInstance; when true together with a wave id,
     * applyProduct searches the whole wave for a picking that still needs the scanned product.
     */
    private static final String ARG_BATCH_HAS_REPEATED_PRODUCTS = "WarehouseTransferFragment.ARG_BATCH_HAS_REPEATED_PRODUCTS";
    private static final String ARG_TODO_MODE = "WarehouseTransferFragment.ARG_TODO_MODE";
    private static final String ARG_IS_ADD_NEW_ITEM = "WarehouseTransferFragment.ARG_IS_ADD_NEW_ITEM";
    private static final String ARG_PACKAGE_LEVEL = "WarehouseTransferFragment.ARG_PACKAGE_LEVEL";
    private static final String EXTRA_PACK_ID = "WarehouseTransferFragment.EXTRA_PACK_ID";
    private static final String IS_CLUSTER_PICKING_ARG = "WarehouseTransferActivity.IS_CLUSTER_PICKING_ARG";
    private static final String IS_SOLO_TRANSFER = "WarehouseTransferFragment.IS_SOLO_TRANSFER";
    private static final String IS_DECIMAL_ENABLED = "WarehouseTransferFragment.IS_DECIMAL_ENABLED";
    private static final String RECEIVING_WAVE = "WarehouseTransferActivity.EXTRA_RECEIVING_WAVE";

    /**
     * Request code used when opening the colli details screen; onActivityResult reloads the
     * picking when it returns with RESULT_OK.
     */
    private static final int REQUEST_CODE_PACKAGE_MANAGEMENT = 23;
    private static final int REQUEST_CODE_COLLI_DETAILS = 24;

    /**
     * Values passed to gs1EventHandler: 1 after a product has been applied, 2 after a lot has been
     * set or created; the code passes the bare numbers 1 and 2.
     */
    private static final int GS1_FINISH_HANDLE_PRODUCT = 1;
    private static final int GS1_FINISH_HANDLE_LOT = 2;

    /**
     * Flag put on a product record loaded through a packaging scan, so applyProduct and
     * processPackOperations do not add the usual one unit on top of the packaging quantity.
     */
    private static final String INCREMENTED_BY_PACKAGE = "INCREMENTED_BY_PACKAGE";

    public static final String EXTRA_PRODUCT = "WarehouseTransferFragment.EXTRA_PRODUCT";
    public static final String EXTRA_PICKING_WAS_CHANGED = "WarehouseTransferFragment.PICKING_WAS_CHANGED";

    /**
     * Key under which onSaveInstanceState stores the current pad quantity; it is written with the
     * literal string.
     */
    private static final String EXTRA_QTY = "WarehouseTransferFragment.EXTRA_QTY";

    /**
     * Note text that isClusterPickingCreated compares against, in plain or HTML form, to tell that
     * a picking was created by cluster picking.
     */
    public static final String CLUSTER_PICKING_WAS_CREATED = "cluster picking was created";

    private ArrayList<ErpId> mPackOperationIds;
    private Warehouse mWarehouse;
    private StockPicking mPicking;
    /**
     * True when newInstance received move line ids; applyProduct then only accepts the product of
     * the loaded line.
     */
    private boolean mTodoMode;
    private boolean batchHasRepeatedProducts;
    /**
     * Not-done lines of the current product at one location; getReservedQty, getDoneQty and the
     * serial logic sum and scan over this list.
     */
    private List<PackOperation> mPackOperations = new ArrayList<>();
    /**
     * Lines already completed for this transfer, loaded from mCompletePackOperationIds;
     * applyProductLot rejects a serial that one of them already carries.
     */
    private List<PackOperation> mCompletePackOperations = new ArrayList<>();
    /**
     * Copies of lines that carry a serial number, each with confirm_lot and need_matching flags;
     * updateStockMoveLine turns the confirmed ones into line updates.
     */
    private ArrayList<PackOperation> mCollectedSerialNumber = new ArrayList<>();
    private ErpDataService mDataService;
    /**
     * The move line being worked on; most refresh methods take their expected product, locations,
     * lot and packages from it when it is set.
     */
    private PackOperation mPackOperation;
    private ArrayList<ErpId> mCompletePackOperationIds;
    /**
     * Lot whose stored expiration date getLotName shows when no date has been entered;
     * getLotName(StockProductionLot) also updates it.
     */
    private StockProductionLot currentLot;
    /**
     * Best-before date taken from a GS1 scan; generateLot sends it as use_date and getLotName
     * appends it to the lot title.
     */
    private Date bestBeforeDate;
    private Date bestExpirationDate;
    private ArrayList<StockProductionLot> mLots;
    /**
     * Decides whether setLotValue shows the lot title as confirmed; set by setLot, generateLot and
     * the default-lot setting.
     */
    private boolean isLotConfirmed = false;
    /**
     * Reset on every scan in onScan; nothing in the shown code sets it to true.
     */
    private boolean isGS1CodeWithQty;
    private boolean isClusterPicking;
    /**
     * True while a GS1 barcode is being handled; it suppresses the one-unit pad increments and
     * default lots so quantities come from the barcode.
     */
    private boolean isGS1Code;
    private Customer mCustomer;
    /**
     * Source location of the line when it was loaded; the lot and serial refreshes compare it by
     * display name to the chosen source to detect a changed location.
     */
    private ErpRecord initialSourceLocation;
    /**
     * Unit of the move line; quantities sent to the server are in this unit, while the pad shows
     * currentUoM, and ValueHelper.convertUoM converts between the two.
     */
    private UnitOfMeasure mPackOperationUoM;
    /**
     * Unit shown on the pad; the UoM picker in loadUnitsOfMeasure replaces it and converts the pad
     * value to it.
     */
    private UnitOfMeasure currentUoM;
    private boolean isReceivingWave;
    private ErpId mWaveId;
    private StockQuantPackage mSourcePackage;
    private StockQuantPackage mDestinationPackage;
    private boolean isSolo;
    private boolean isDecimalEnabled;
    private boolean isAddNewItem;
    private boolean needToProcessQty = false;
    /**
     * Set by putInPack; finishTransfer and confirmAddNewProduct then call the put-in-pack service
     * before closing the screen.
     */
    private boolean needPutInPack = false;
    /**
     * Default-lot setting captured once in onCreate, unlike isApplyDefaultLots(), which reads the
     * settings again and returns false while a GS1 code is handled.
     */
    private boolean isApplyDefaultLot = false;
    /**
     * True until the first product scan confirms the product; incrementCountWithConfirm then may
     * skip the one-unit increment for that first scan.
     */
    private boolean toConfirmProduct = false;
    /**
     * Confirmation flags start true and are set in onCreate from the settings; a false flag shows
     * the matching button as unconfirmed and keeps it enabled for a scan.
     */
    private boolean srcPackageWasConfirmed = true;
    private boolean srcLocationWasConfirmed = true;
    private boolean destLocationWasConfirmed = true;
    /**
     * Set when the lot or serial refresh sees the source location differ from
     * initialSourceLocation; default lots are then no longer applied and lots must be scanned.
     */
    private boolean sourceLocationWasChanged = false;
    /**
     * Set when another picking is loaded into mPicking; finishTransfer reports it so the caller
     * can refresh.
     */
    private boolean pickingWasChanged;
    /**
     * Set when the line was split; finishTransfer adds the EXTRA_NEED_SPLIT extra when it is true.
     */
    private boolean mIsSplitted;
    /**
     * Lot chosen for the line; a pair with a name and a null key means a typed or scanned lot that
     * checkGenerateLot still has to create.
     */
    private ErpIdPair erpLotPair;
    private StockPickingType mStockPickingType;
    private StockPackageLevel mPackageLevel;
    private WHTransferSettings mSettings;
    private ErpRecord mSourceLocation;
    private ErpRecord mDestinationLocation;
    private ErpRecord mProductData;
    /**
     * Initial demand of the stock move in the line unit, shown beside the reserved and available
     * quantities.
     */
    private float mInitialDemandUoM;
    /**
     * Packaging of the stock move, or a scanned packaging without product used for put in pack;
     * refreshPackagingInfo shows the demand in packages.
     */
    private ProductPackaging productPackaging;
    private ProductVariant productVariant;

    private LinearLayout additionLayout;
    private LinearLayout mMainLayout;
    private Button mConfirmButton;
    private Button mUomButton;
    private ScanButtonLocationView mSourceButton;
    private ScanButtonLocationView mDestinationButton;
    private ScanButtonProductView mProductButton;
    private InventoryNumPadComponent mInvNumPad;
    private TextView mInfoLabel;
    private TextView mPackagingLabel;
    private TextView mQTYLabel;
    private TextView mTextAddition;
    private TextView tvCustomerNotes;
    private TextView tvProductNotes;
    private TextView tvShippingNotes;

    /**
     * Starts as a no-op; processGS1BarcodeResult replaces it per GS1 scan, and it is called with 1
     * after a product is applied and with 2 after a lot is set.
     */
    private Consumer<Integer> gs1EventHandler = integer -> {};
    private InternalTransferRepository repository = new InternalTransferRepositoryImp(getActivity());

    /**
     * Stock move of the current line, loaded by loadStockMove; confirmProduct on server version 11
     * and moveLess write through its id.
     */
    private StockMove mStockMove;
    /**
     * Product ids passed by the caller; they are only offered as suggestions on the product
     * button.
     */
    private List<ErpId> mInitialStockPickingItems;


    public static WarehouseTransferOdoo11Fragment newInstance(Warehouse warehouse, StockPickingType
            type, StockPicking picking, List<ErpId> packOperationIds, List<ErpId> completePackOperationIds, boolean isSolo, boolean isReceivingWave, List<Long> stockPickingItems, boolean isAddingNewItem, boolean isClusterPicking) {
        WarehouseTransferOdoo11Fragment fragment = new WarehouseTransferOdoo11Fragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STOCK_PICKING_TYPE, type);
        args.putSerializable(ARG_PICKING, picking);
        args.putBoolean(ARG_TODO_MODE, packOperationIds != null);
        args.putBoolean(IS_SOLO_TRANSFER, isSolo);
        args.putBoolean(RECEIVING_WAVE, isReceivingWave);
        args.putBoolean(IS_CLUSTER_PICKING_ARG, isClusterPicking);
        args.putSerializable(ARG_WAREHOUSE, warehouse);
        args.putSerializable(ARG_IS_ADD_NEW_ITEM, isAddingNewItem);
        // Stored under a literal key that onCreate reads back with the same string.
        args.putSerializable("WarehouseTransferActivity.EXTRA_STOCK_PICKING_ITEMS", (Serializable)
                stockPickingItems);
        if(packOperationIds != null) {
            args.putSerializable(ARG_PACK_OPERATION_ID, (Serializable) packOperationIds);
        }
        if(completePackOperationIds != null) {
            args.putSerializable(ARG_COMPLETE_PACK_OPERATION_ID, (Serializable)
                    completePackOperationIds);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wave variant: builds the base arguments first, then adds the repeated-products flag and the
     * wave id to the same bundle.
     */
    public static WarehouseTransferOdoo11Fragment newInstance(Warehouse warehouse, StockPickingType
            type, StockPicking picking, List<ErpId> packOperationIds, List<ErpId> completePackOperationIds, boolean isSolo, boolean isReceivingWave, List<Long> stockPickingItems, boolean isAddingNewItem, boolean batchHasRepeatedProducts, ErpId waveId, boolean isClusterPicking) {
        WarehouseTransferOdoo11Fragment fragment = newInstance(warehouse, type, picking,
                packOperationIds, completePackOperationIds, isSolo, isReceivingWave,
                stockPickingItems, isAddingNewItem, isClusterPicking);

        Bundle args = fragment.getArguments();
        args.putBoolean(ARG_BATCH_HAS_REPEATED_PRODUCTS, batchHasRepeatedProducts);
        args.putSerializable(ARG_WAVE_ID, waveId);

        fragment.setArguments(args);
        return fragment;
    }

    public static WarehouseTransferOdoo11Fragment newInstance(Warehouse warehouse, StockPickingType type, StockPicking mPicking, boolean isSolo, boolean isReceivingWave, StockPackageLevel mStockPackageLevel, List<Long> stockPickingItems, boolean isClusterPicking) {
        WarehouseTransferOdoo11Fragment fragment = newInstance(warehouse, type, mPicking,
                null, null, isSolo, isReceivingWave, stockPickingItems,
                false, isClusterPicking);

        Bundle args = fragment.getArguments();

        args.putSerializable(ARG_PACKAGE_LEVEL, mStockPackageLevel);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the picking reference, or the dots string when it is empty; for a cluster-created
     * picking in suggest mode the wave title is shown until a product is chosen.
     */
    @Override
    protected String getActionBarTitle() {
        String title = mPicking != null ? mPicking.getReference() : "";

        if(ValueHelper.isEmpty(title)) {
            title = getString(R.string.dots);
        }

        if(isSuggestNextProdForCP() && mPicking != null && isClusterPickingCreated()) {
            if(mProductData == null) {
                title = getString(R.string.title_picking_waves_button);
            } else {
                title = mPicking != null ? mPicking.getReference() : "";
            }
        }

        return title;
    }

    /**
     * Reads the arguments into fields and derives the confirmation flags; it does no network work,
     * which starts in onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes preserves all loaded state, and
        // initButtons then restores the old pad value into the new view.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        ArrayList<Long> stockPickingItems = (ArrayList<Long>) getArguments().getSerializable(
                "WarehouseTransferActivity.EXTRA_STOCK_PICKING_ITEMS");

        // Wraps each raw product id in an ErpId so loadInitialStockPickingItems can pass the list
        // to the server.
        mInitialStockPickingItems = stockPickingItems != null ? Stream.of(stockPickingItems)
                .map(itemId -> ErpId.erpIdWithData(itemId))
                .toList() : null;

        mStockPickingType = (StockPickingType) getArguments().getSerializable(ARG_STOCK_PICKING_TYPE);
        mWarehouse = (Warehouse) getArguments().getSerializable(ARG_WAREHOUSE);
        mPicking = (StockPicking) getArguments().getSerializable(ARG_PICKING);
        mTodoMode = getArguments().getBoolean(ARG_TODO_MODE);
        mPackOperationIds = (ArrayList<ErpId>) getArguments().getSerializable(ARG_PACK_OPERATION_ID);
        mCompletePackOperationIds = (ArrayList<ErpId>) getArguments().getSerializable(ARG_COMPLETE_PACK_OPERATION_ID);
        isSolo = getArguments().getBoolean(IS_SOLO_TRANSFER, false);
        isReceivingWave = getArguments().getBoolean(RECEIVING_WAVE, false);
        isClusterPicking = getArguments().getBoolean(IS_CLUSTER_PICKING_ARG, false);
        mWaveId = (ErpId) getArguments().getSerializable(ARG_WAVE_ID);
        batchHasRepeatedProducts = getArguments().getBoolean(ARG_BATCH_HAS_REPEATED_PRODUCTS);

        // Must run after the warehouse, picking type and wave flags are read, because initSettings
        // picks the settings scope from them.
        initSettings();

        mPackageLevel = (StockPackageLevel) getArguments().getSerializable(ARG_PACKAGE_LEVEL);

        mDataService = ErpService.getInstance().getDataService();
        // Only the decimal flag is restored here; the pad quantity saved in onSaveInstanceState is
        // not read in this method.
        if(savedInstanceState != null) {
            isDecimalEnabled = savedInstanceState.getBoolean(IS_DECIMAL_ENABLED);
        }

        // a picking created from cluster picking drops the todo mode and its operation ids
        if(isSuggestNextProdForCP() && mPicking != null && isClusterPickingCreated()) {
            mTodoMode = false;
            mPackOperationIds = null;
        }

        isAddNewItem = getArguments().getBoolean(ARG_IS_ADD_NEW_ITEM, false);

        // With the settings read, the lot flags follow the default-lot setting, and the lot counts
        // as confirmed when default lots are applied.
        isApplyDefaultLot = isApplyDefaultLots();
        toConfirmProduct = isConfirmProduct();
        isLotConfirmed = isApplyDefaultLots();
        // The source package needs a scan only when the confirm setting is on, package tracking is
        // on and the screen is not adding a new item.
        srcPackageWasConfirmed = !mSettings.isConfirmSourcePackage() || !ErpPreference.isTrackingPackage(mActivity) || isAddNewItem;
        // The location flags are false only when the confirm setting is on and the screen adds a
        // new item; for example setting on and adding false gives true, so no confirmation is
        // asked.
        srcLocationWasConfirmed = !mSettings.isConfirmSourceLocation() || !isAddNewItem;
        destLocationWasConfirmed = !mSettings.isConfirmDestinationLocation() || !isAddNewItem;
    }

    /**
     * Chooses the settings scope: for a receiving wave the cluster or batch picking settings,
     * otherwise the settings of the warehouse and picking type; onResume calls it again to pick up
     * changed settings.
     */
    private void initSettings() {
        if (isReceivingWave) {
            if (isClusterPicking) {
                mSettings = WHTransferSettings
                        .getInstance(getActivity(), StockPickingZone.CLUSTER_PICKING)
                        .getClusterPickingSettings(mActivity);
            } else {
                mSettings = WHTransferSettings
                        .getInstance(getActivity(), StockPickingZone.PICKING_WAVE)
                        .getBatchPickingSettings(mActivity);
            }
        } else {
            mSettings = WHTransferSettings.getInstance(getActivity(), mWarehouse, mStockPickingType);
        }
    }

    /**
     * Writes one update on the stock move: a new line with done quantity qty and an update that
     * lowers the current line's reserved quantity by qty, e.g. reserved 10 and qty 4 give a new
     * line of 4 and 6 left reserved; success resets the pad and finishes.
     */
    private void sendSplitProductRequest(float qty, long locationDest, ErpId lotId) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        StockPicking recordData = new StockPicking(new ErpRecord());

        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> moveData2 = new HashMap<>();

        // Uses the scanned source location when there is one, otherwise the line's own location.
        ErpId locationId = mSourceLocation != null? mSourceLocation.getId() : mPackOperation.getLocation().getKey();

        data.put("picking_id", mPackOperation.getPicking().getKey());
        data.put("product_id", mPackOperation.getProduct().getKey());
        data.put("location_id", locationId);
        data.put("location_dest_id", locationDest);
        data.put("product_uom_id", mPackOperation.getUnitOfMeasure().getKey());
        data.put("qty_done", qty);
        //if update for warehouse that show operations list
        if (isInputZone() && mStockPickingType.isMoveLineVisible()) {
            data.put(PackOperation.getReservedQtyField(), qty);
        }

        // A lotId argument is put after erpLotPair, so it replaces the scanned lot when both are
        // present.
        if (erpLotPair != null)
            data.put("lot_id", erpLotPair.getKey());
        if (lotId != null)
            data.put("lot_id", lotId.longValue());

        if (!ValueHelper.isEmpty(mPackOperation.getLotName()) && isInputZone()) {
            data.put("lot_name", mPackOperation.getLotName());
        }
        // The expiration date field is sent only to server version 14 or later.
        if(bestExpirationDate != null) {
            if (ErpService.getInstance().isV14AndHigher())
                data.put("expiration_date",
                        ValueHelper.getConvertedDateTimeToString(bestExpirationDate));
        }

        if (mSourcePackage != null) {
            data.put("package_id", mSourcePackage.getId());
        }

        if (mDestinationPackage != null) {
            data.put("result_package_id", mDestinationPackage.getId());
        }

        // A chosen owner wins over the owner already on the line.
        if(mCustomer != null) {
            data.put("owner_id", mCustomer.getId());
        } else if(mPackOperation.getOwner() != null){
            data.put("owner_id", mPackOperation.getOwner().getKey());
        }


        // The reserved remainder is rounded with scale to the unit's digits; the local line record
        // gets the same reduced quantity without rounding.
        moveData2.put(PackOperation.getReservedQtyField(), scale(mPackOperation.getProductUomQTY() - qty));
        mPackOperation.put(PackOperation.getFieldQty(), mPackOperation.getProductUomQTY() - qty);

        // The two entries form one write, so the new line and the reduced remainder are saved
        // together in a single request.
        recordData.put("move_line_nosuggest_ids", Arrays.<OE2ManyOperation>asList(
                new OE2ManyCreateOperation(new ErpRecord(data)),
                new OE2ManyUpdateOperation(mPackOperation.getId(), new ErpRecord(moveData2))));

        ErpService.getInstance().getDataService().updateModel(recordData, mPackOperation.getMoveId().getKey(),
                "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        // A zero pad after success keeps the quantity from being applied again
                        // before finishTransfer closes the screen.
                        mInvNumPad.setInitialValue(0f);
                        mIsSplitted = true;
                        finishTransfer();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Like the split request but on move_line_ids with an explicit source location id and no
     * reserved-quantity update on the existing line; the dialog is hidden on success, failure and
     * fail.
     */
    private void createLineWithNewSourceLocation(float qty, long locationDest, long locationId) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        StockPicking recordData = new StockPicking(new ErpRecord());

        ErpRecord data = new ErpRecord();

        data.put("picking_id", mPackOperation.getPicking().getKey().longValue());
        data.put("product_id", mPackOperation.getProduct().getKey().longValue());
        data.put("location_id", locationId);
        data.put("location_dest_id", locationDest);
        data.put("product_uom_id", mPackOperation.getUnitOfMeasure().getKey().longValue());
        data.put("qty_done", qty);

        if (mSourcePackage != null) {
            data.put("package_id", mSourcePackage.getId());
        }

        if (mDestinationPackage != null) {
            data.put("result_package_id", mDestinationPackage.getId());
        }

        // Only the local record is lowered by qty; the server copy of the existing line is not
        // changed by this request.
        mPackOperation.put(PackOperation.getFieldQty(), mPackOperation.getProductUomQTY() - qty);

        recordData.put("move_line_ids", Collections.singletonList(new OE2ManyCreateOperation(data)));

        ErpService.getInstance().getDataService().updateModel(recordData, mPackOperation.getMoveId().getKey(),
                "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        DialogUtil.hideDialog(dialog);
                        finishTransfer();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Does nothing until the line unit is loaded, because the picker is limited to units of the
     * same category as that unit.
     */
    private void loadUnitsOfMeasure() {
        if (mPackOperationUoM == null) return;

        ErpId currentUoMCategoryID = mPackOperationUoM.getCategoryId().getKey();

        Object[] dialogParams = new Object[]{
                OEDomain.eq("category_id", currentUoMCategoryID)};

        ModelPickerDialogFragment.newInstance(UnitOfMeasure.getModel(), dialogParams)
                .setSinglePickerListener(selected -> {
                    UnitOfMeasure oldValue = currentUoM;
                    currentUoM = new UnitOfMeasure(selected);
                    // Converts the pad value from the previous unit to the picked one, e.g. 2 in a
                    // unit of 12 becomes 24 in single units if the units are set up that way.
                    float value = ValueHelper.convertUoM(currentUoM.getUoMType(), oldValue, currentUoM, getCurrentQuantity());

                    setInitialNumPadValue(value);
                })
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Converts a value in the line unit into the displayed unit of the given type.
     */
    private float convertValue(UnitOfMeasure.UomType uomTypeResult, float value) {
        return ValueHelper.convertUoM(uomTypeResult, mPackOperationUoM, currentUoM, value);
    }

    /**
     * Runs positive for a split and negative for taking fewer items; a saved setting of "split" or
     * "move less" skips the dialog, and cancel in the dialog does nothing.
     */
    private void proposeSplitPackOperation(Runnable positive, Runnable negative) {
        // do not show dialog when move lines are not used
        if (!mStockPickingType.isMoveLineVisible()) {
            positive.run();
            return;
        }

        // Any other setting value falls through to the dialog below.
        if (mSettings != null) {
            String value = mSettings.askSplitOperation();
            switch (value) {
                case "split":
                    positive.run();
                    return;
                case "move less":
                    negative.run();
                    return;
            }
        }

        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.split_operation)
                .setMessage(R.string.move_less_items)
                .setOkAction(R.string.split, positive)
                .setNeutralAction(R.string.cancel, () -> {
                })
                .setNegativeAction(R.string.take_less_items, negative)
                .show();
    }

    /**
     * Shows reserved total, initial demand and the quantity on hand at the source; the newlines of
     * the format string become <br> line breaks for the dialog message.
     */
    private void showInfoQtyDialog(String loadedQty) {
        String qtyPlan = mActivity.getString(R.string.info_qty_format,
                String.valueOf(getReservedQty()), String.valueOf(mInitialDemandUoM), loadedQty)
                .replaceAll("\n", "<br>");
        String title = (productVariant != null && productVariant.getDisplayName() != null) ?
                productVariant.getDisplayName() : mPackOperation.getProductName();
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(qtyPlan)
                .setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .show();
    }

    private void loadQuantsFromLocation(ErpId location) {
        // The product comes from the scanned product first and the line second; without either the
        // user is asked to scan a product.
        ErpId product = mProductData != null ? mProductData.getId() :
                mPackOperation != null ? mPackOperation.getProduct().getKey() : null;
        if (product == null) {
            showConfirmSnackbar(R.string.scan_product_firstly);
            return;
        }

        List<Object> domain = new ArrayList<>();
        // Server version 13 and later also filter on on_hand quants.
        if (ErpService.getInstance().isV13AndHigher()) {
            domain.add(OEDomain.eq("on_hand", true));
        }
        domain.add(OEDomain.eq("location_id", location));
        domain.add(OEDomain.eq("product_id", product));
        mDataService.loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()), null, domain
                , new ErpPageController(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        float qty = 0;
                        List<StockQuantity> quants = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockQuantity.converter());
                        // Sums the quantity of every quant of the product at that location, e.g.
                        // quants of 3 and 4.5 give 7.5 on hand.
                        for (StockQuantity quant : quants) {
                            qty += quant.getQuantity();
                        }

                        showInfoQtyDialog(String.valueOf(qty));
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        showConfirmSnackbar(R.string.toast_error);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String status) {
                        showConfirmSnackbar(R.string.toast_error);
                    }
                });
    }

    /**
     * Loads the move of the current line, then stores its demand, resets both units to the line
     * unit and records the initial source; verifyDecimal continues the load chain and hides the
     * dialog.
     */
    private void loadStockMove(ProgressDialog dialog) {
        ErpService.getInstance().getDataService().loadFormData("stock.move", mPackOperation.getMoveId().getKey(),
                StockMove.fields(StockMove.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        mStockMove = new StockMove(response.getResult().get(0));
                        mInitialDemandUoM = mStockMove.getProductUomQty();
                        mPackOperationUoM = mPackOperation.getUoM();
                        currentUoM = mPackOperation.getUoM();
                        initialSourceLocation = new ErpRecord(mPackOperation.getLocation());
                        // A receiving wave starts counting from zero instead of from a preset
                        // quantity.
                        if (isReceivingWave) {
                            mInvNumPad.setInitialValue(0);
                        }
                        verifyDecimal(dialog);
                        // Offers the line's locations as suggestions on the buttons.
                        mSourceButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getLocation()));
                        mDestinationButton.setInitialStockPickingItems(Collections.singletonList(mPackOperation.getDestination()));

                        // A lot-tracked line suggests its lot; a serial-tracked line suggests all
                        // serials found on the loaded lines.
                        if (mPackOperation.getLot() != null) {
                            if (mPackOperation.getTracking().equals("lot")) {
                                mProductButton.setMInitialStockPickingItems(Collections.singletonList(mPackOperation.getLot()));
                            } else if (mPackOperation.getTracking().equals("serial")) {
                                List<ErpIdPair> list = getTransferSerialNumberList();
                                if (!ValueHelper.isEmpty(list)) {
                                    mProductButton.setMInitialStockPickingItems(list);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Collects the lots of serial-tracked lines in mPackOperations that already have one.
     */
    private List<ErpIdPair> getTransferSerialNumberList() {
        List<ErpIdPair> list = new ArrayList<>();
        for (PackOperation packOperation : mPackOperations) {
            if (packOperation.getTracking().equals("serial") && packOperation.getLot() != null) {
                list.add(packOperation.getLot());
            }
        }
        return list;
    }

    /**
     * For a receiving wave or serial tracking the result is over all lines: reserved 3 and 2 with
     * 1 done gives 4; otherwise only the current line counts, and without a line it is 0.
     */
    private float getAvailableQty() {
        if (isReceivingWave) {
            return scale(getReservedQty() - getDoneQty());
        }
        if (mPackOperation != null) {
            // && binds tighter than ||: serial tracking, or a serial product when the picking type
            // has no lot options.
            if (isSerialTracking() || isProductSerial() && !isTrackingOptionsEnable()) {
                return scale(getReservedQty() - getDoneQty());
            }
            return scale(mPackOperation.getProductUomQTY() - mPackOperation.getDoneQTY());
        } else {
            return 0;
        }
    }

    /**
     * Checks whether the picking note marks the picking as created by cluster picking,
     * either as plain text or as HTML.
     */
    private boolean isClusterPickingCreated() {
        if (mPicking == null || ValueHelper.isEmpty(mPicking.getNote())) {
            return false;
        }
        if ("cluster picking was created".equalsIgnoreCase(mPicking.getNote())) {
            return true;
        }
        // Strips HTML tags so a note stored as HTML still matches the marker text.
        String text = Html.fromHtml(mPicking.getNote()).toString();
        return !ValueHelper.isEmpty(text) && "cluster picking was created".equalsIgnoreCase(text.trim());
    }

    /**
     * Every branch needs the picking type's lot options (create or use existing), so with both off
     * this is false even for a serial product.
     */
    private boolean isSerialTracking() {
        return mPackOperation != null && mPackOperation.isSerialTracking() && isTrackingOptionsEnable()
                || isStockMoveSerial() || isProductSerial() && isTrackingOptionsEnable();
    }

    private boolean isStockMoveSerial() {
        return isTrackingOptionsEnable() && mStockMove != null
                && mStockMove.getProductTracking() != null && mStockMove.getProductTracking().equals("serial");
    }

    /**
     * Reads the product's own tracking field without looking at the picking type options.
     */
    private boolean isProductSerial() {
        return mProductData != null && mProductData.get("tracking") != null &&
                mProductData.get("tracking").equals("serial");
    }

    /**
     * A lot-tracked line counts regardless of options; a lot-tracked scanned product counts only
     * when the picking type has lot options.
     */
    private boolean isLotTracking() {
        if (mPackOperation != null && mPackOperation.isLotTracking()) {
            return true;
        } else if (isTrackingOptionsEnable() && mProductData != null &&
                mProductData.get("tracking") != null &&
                mProductData.get("tracking").equals("lot")) {
            return true;
        }
        return false;
    }

    /**
     * True for either serial or lot tracking as decided by the two checks above.
     */
    private boolean isProductTracking() {
        return isSerialTracking() || isLotTracking();
    }

    /**
     * Sums the reserved quantities of all lines in mPackOperations and rounds the total with
     * scale.
     */
    private float getReservedQty() {
        float qty = 0;
        for (PackOperation operation : mPackOperations) {
            qty += operation.getProductUomQTY();
        }
        return scale(qty);
    }

    /**
     * Sums the done quantities of all lines in mPackOperations and rounds the total with scale.
     */
    private float getDoneQty() {
        float qty = 0;
        for (PackOperation operation : mPackOperations) {
            qty += operation.getDoneQTY();
        }
        return scale(qty);
    }

    /**
     * Rounds half up to the unit's digit count, e.g. 1.23456 with 3 digits becomes 1.235.
     */
    private float scale(float value) {
        return BigDecimal.valueOf(value).setScale(getCountOfDigits(), BigDecimal.ROUND_HALF_UP).floatValue();
    }

    private int getCountOfDigits() {
        if (mPackOperationUoM != null) {
            return mPackOperationUoM.getCountOfDigits();
        }
        // Without a loaded unit three decimal digits are used.
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mFragmentView = inflater.inflate(R.layout.fragment_picking_transfer_odoo11, container, false);

        // initButtons reads the old pad value before replacing the views, so a retained instance
        // keeps its quantity.
        initButtons(mFragmentView);

        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Product suggestions are loaded only for an existing transfer that received product ids.
        if (!isAddNewItem && !ValueHelper.isEmpty(mInitialStockPickingItems)) {
            loadInitialStockPickingItems();
        }

        // A retained instance that already has a line does not reload; otherwise the given line
        // ids are loaded.
        if (mPackOperation == null && !ValueHelper.isEmpty(mPackOperationIds)) {
            loadPackOperation(mPackOperationIds);
        } else {
            if (!isAddNewItem) {
                // getting initial package items only for previously created PickOperations
                initPackageInitialItems(this::refreshUI);
            }
        }
    }

    /**
     * fill Product button with initial values if passed required objects from previous screen
     */
    private void loadInitialStockPickingItems() {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);

        // Only id and display name are requested, as the button needs just the suggestion titles.
        ErpService.getInstance().getDataService().loadModelData("product.product", mInitialStockPickingItems,
                ProductVariant.fields(new String[]{"id", "display_name"}), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                if (!ValueHelper.isEmpty(response.getResult())) {
                    List<ErpIdPair> pairs = Stream.of(response.getResult())
                            .map(r -> new ErpIdPair(r.getId(), r.getDisplayName()))
                            .toList();
                    mProductButton.setInitialStockPickingItems(pairs);
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Suggests the package level's locations on the buttons and then always runs onFinish, with or
     * without a package level.
     */
    private void initPackageInitialItems(Runnable onFinish) {
        if (mPackageLevel != null) {
            mDestinationButton.setInitialStockPickingItems(Collections.singletonList(mPackageLevel.getDestination()));
            mSourceButton.setInitialStockPickingItems(Collections.singletonList(mPackageLevel.getLocation()));
        }
        onFinish.run();
    }

    /**
     * Finish this fragment the same way as a completed transfer.
     */
    private void skipTransfer() {
        finishTransfer();
    }

    /**
     * Returns the transfer result to the calling activity and finishes it,
     * putting the items in a pack first when needed.
     */
    private void finishTransfer() {
        // The host activity reads the picking, the solo flag and the changed flag from this
        // intent.
        Intent finishIntent = new Intent();

        finishIntent.putExtra("WarehouseTransferFragment.EXTRA_PICKING", mPicking);
        finishIntent.putExtra("WarehouseTransferFragment.IS_SOLO_TRANSFER", isSolo);
        finishIntent.putExtra("WarehouseTransferFragment.PICKING_WAS_CHANGED", pickingWasChanged);

        // A single line reports its id, a package level reports the package id.
        if (mPackOperation != null) {
            finishIntent.putExtra("WarehouseTransferFragment.EXTRA_PACK_ID", mPackOperation.getId());
        } else if (mPackageLevel != null) {
            finishIntent.putExtra("WarehouseTransferFragment.EXTRA_PACKAGE_ID", mPackageLevel.getId());
        }
        // With repeated products in a batch, the product is returned so the caller can continue
        // with it.
        if (batchHasRepeatedProducts && mProductData != null) {
            finishIntent.putExtra("WarehouseTransferFragment.EXTRA_PRODUCT", mProductData);
        }
        // Result code 2 marks a finished transfer for the host activity.
        mActivity.setResult(2, finishIntent);
        if (mIsSplitted) {
            finishIntent.putExtra("WarehouseTransferFragment.EXTRA_NEED_SPLIT", true);
        }

        // When put in pack was requested, the screen closes only after the service reports back.
        if (needPutInPack) {
            final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
            // The service takes two callbacks; the second receives package level ids, clears the
            // flag and resets the line's done quantity to zero.
            WarehouseService.shared().putInPack(mActivity, mPicking.getId(), productPackaging, progressDialog, () -> {
                DialogUtil.hideDialog(progressDialog);
                mActivity.finish();
            }, packageLevelsId -> {
                DialogUtil.hideDialog(progressDialog);
                needPutInPack = false;

                if (mPackOperation != null) {
                    // On server version 12 the found package level is unpacked before the reset;
                    // other versions reset directly.
                    if (ErpService.getInstance().isV12()) {
                        if (packageLevelsId != null) {
                            searchStockPackageLevel(packageLevelsId,
                                    stockPackageLevel -> unpackPackage(stockPackageLevel, () -> resetQty(mPackOperation, 0)),
                                    () -> {
                                    });
                        }
                    } else {
                        resetQty(mPackOperation, 0);
                    }
                }
            });
        } else {
            mActivity.finish();
        }
    }

    /**
     * Shows a progress dialog during the unpack and runs onFinish after the service calls back.
     */
    private void unpackPackage(StockPackageLevel packageLevel, Runnable onFinish) {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);
        WarehouseService.shared().unpackPackage(packageLevel, () -> {
            DialogUtil.hideDialog(progressDialog);
            onFinish.run();
        });
    }

    /**
     * Sets the done quantity to c and clears lot_id when the line has no lot; version 11 writes
     * through the stock move's line list, other versions write the line model directly.
     */
    private void resetQty(PackOperation operation, int c) {
        ErpRecord values = new ErpRecord();
        values.put("qty_done", c);
        if (ValueHelper.isEmpty(operation.getLot())) {
            values.put("lot_id", false);
        }

        if (ErpService.getInstance().isV11()) {
            ErpRecord move = new ErpRecord();
            List<OE2ManyUpdateOperation> line = new ArrayList<>();
            line.add(new OE2ManyUpdateOperation(operation.getId(), values));
            move.put("move_line_ids", line);
            updateModel(move, operation.getMoveId().getKey(), "stock.move", () -> {
            });
        } else {
            updateModel(values, operation.getId(), PackOperation.getModel(), () -> {
            });
        }
    }

    /**
     * A window action for choose.delivery.package opens the package choice dialog, whose update
     * finishes the activity; any other response finishes it at once.
     */
    private void checkNeedSetPackageDetails(ErpGenericResponse<BaseAction> response, ProgressDialog progressDialog) {
        if (response.result instanceof WindowAction) {
            WindowAction action = (WindowAction) response.result;
            if (action.getType().equals("ir.actions.act_window") && "choose.delivery.package".equals(action.getResourceModel())) {
                ChoicePackageDialogFragment dialog = ChoicePackageDialogFragment.newInstance(action.getContext());
                dialog.setUpdateStockPickingListener(new ChoicePackageDialogFragment.UpdateStockPickingListener() {
                    @Override
                    public void update() {
                        mActivity.finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(mActivity.getSupportFragmentManager(), "dialog");
            }
            DialogUtil.hideDialog(progressDialog);
        } else {
            mActivity.finish();
        }
    }

    /**
     * The isAdded guard matters because the retry dialog can call this again after the fragment is
     * gone.
     */
    private void loadPackOperation(List<ErpId> packOperationIds) {
        if (!isAdded()) { //Assert the fragment is attached
            return;
        }

        // Retrying reloads the same ids with a new progress dialog.
        final Runnable retryAction = () -> {
            loadPackOperation(packOperationIds);
        };

        final ProgressDialog progress = DialogUtil.showProgress(R.string.progress_load_pack_operation, mActivity);
        JsonResponseHandler<FormDataResponse> handler = new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse queryResult) {
                // An empty result closes the activity, since there is nothing to transfer.
                if (!queryResult.getResult().isEmpty()) {
                    float qtyDone = 0;
                    // The first loaded record becomes the current line; its packages become the
                    // expected source and destination packages.
                    mPackOperation = new PackOperation(queryResult.getResult().get(0));
                    if (mPackOperation.getSourcePackage() != null) {
                        mSourcePackage = new StockQuantPackage(mPackOperation.getSourcePackage());
                    }
                    if (mPackOperation.getDestinationPackage() != null) {
                        mDestinationPackage = new StockQuantPackage(mPackOperation.getDestinationPackage());
                    }
                    mPackOperations = new ArrayList<>();
                    for (ErpRecord record : queryResult.getResult()) {
                        PackOperation po = new PackOperation(record);
                        mPackOperations.add(po);
                        qtyDone += po.getProductUomQTY();
                    }
                    if (mPackOperation.getProduct() != null) {
                        ErpRecord erpRecord = new ErpRecord(mPackOperation.getProduct());
                        setProductIcon(erpRecord);
                    }
                    setSerialList();
                    // The field holds the separately stored complete ids, not the ids loaded here.
                    if (WarehouseTransferOdoo11Fragment.this.mCompletePackOperationIds != null) {
                        loadCompletePackOperations();
                    }
                    if (mTodoMode && isReceivingWave) {
                        setInitialNumPadValue(qtyDone);
                        mInvNumPad.setClearEnabled();
                    }
                    // loadStockMove continues the load and hides the progress dialog at the end of
                    // its chain.
                    loadStockMove(progress);
                } else {
                    mActivity.finish();
                }
            }

            // Shows a retry dialog and hides the progress dialog.
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtil.showRetry(R.string.dialog_retry_load_pack_operation, retryAction);
                DialogUtil.hideDialog(progress);
            }
        };

        mDataService.loadModelData(PackOperation.getModel(), packOperationIds,
                PackOperation.fields(PackOperation.getFields()), handler, true);
    }

    /**
     * Loads the completed lines by id; an empty result leaves the previous list unchanged.
     */
    private void loadCompletePackOperations() {
        mDataService.loadModelData(PackOperation.getModel(), this.mCompletePackOperationIds,
                PackOperation.fields(PackOperation.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse queryResult) {
                        if (!queryResult.getResult().isEmpty()) {
                            mCompletePackOperations = new ArrayList<>();
                            for (ErpRecord record : queryResult.getResult()) {
                                mCompletePackOperations.add(new PackOperation(record));
                            }
                        }
                    }
                });
    }

    private void reloadPackOperation(ErpId packOperationId, ProgressDialog progress, final Consumer<PackOperation> callable) {
        mDataService.loadModelData(PackOperation.getModel(), Collections.singleton(packOperationId),
                PackOperation.fields(PackOperation.getFields()), new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            // The reloaded line goes only to the callback; the field is not
                            // changed.
                            PackOperation reloadedOperation = new PackOperation(response.getResult().get(0));
                            callable.accept(reloadedOperation);
                        } else {
                            // An empty reload closes the activity because the line no longer
                            // exists.
                            mActivity.finish();
                        }
                    }

                    // A failed reload shows a message and closes the activity.
                    @Override
                    public void onFailure(Throwable error, String content) {
                        showConfirmSnackbar(getString(R.string.message_failed_to_load));
                        DialogUtil.hideDialog(progress);
                        mActivity.finish();
                    }
                }, true);
    }

    /**
     * Rebuilds the collected serials from lines that already carry a lot; with default lots they
     * start confirmed, otherwise each must be scanned to confirm it.
     */
    private void setSerialList() {
        if (isSerialTracking()) {
            mCollectedSerialNumber = new ArrayList<>();
            for (PackOperation po : mPackOperations) {
                if (po.getLot() != null) {
                    PackOperation poLot = new PackOperation(po);
                    // Stores whether the serial is confirmed on the copy, not on the original
                    // line.
                    poLot.put("confirm_lot", isApplyDefaultLots());
                    mCollectedSerialNumber.add(poLot);
                }
            }
        }
    }

    /**
     * Wires the views and their scan and manual search listeners; called from onCreateView, so a
     * retained instance rebuilds them on each view creation.
     */
    protected void initButtons(View v) {
        // Reads the old pad value before the new view replaces mInvNumPad; it is restored at the
        // end.
        float qtyValue = 0f;
        if (mInvNumPad != null) {
            qtyValue = mInvNumPad.getQty();
        }
        mMainLayout = (LinearLayout) v.findViewById(R.id.main_layout);
        mTextAddition = (TextView) v.findViewById(R.id.textViewAddition);
        mInvNumPad = (InventoryNumPadComponent) v.findViewById(R.id.num_pad);
        mQTYLabel = mInvNumPad.getQtyLabel();
        mInfoLabel = mInvNumPad.getInfoLabel();
        mPackagingLabel = mInvNumPad.getPackagingLabel();
        mProductButton = (ScanButtonProductView) v.findViewById(R.id.btn_product);
        mDestinationButton = (ScanButtonLocationView) v.findViewById(R.id.btn_destination);
        // In cluster picking the destination is a box.
        if (isClusterPicking) {
            mDestinationButton.setTitleLabel(getString(R.string.destination_box));
        }
        mSourceButton = (ScanButtonLocationView) v.findViewById(R.id.btn_source);
        // Input operations hide the source package part.
        if (isInputZone()) {
            mSourceButton.setVisibilityPackage(false);
        }

        // Blind reception on incoming pickings hides all quantity labels, so the user does not see
        // the expected counts.
        if (mStockPickingType != null && StockPickingCode.INCOMING.equals(mStockPickingType.getPickingTypeCode())) {
            if (ErpService.getInstance().isV11AndHigher()) {
                if (isBlindReception()) {
                    mQTYLabel.setVisibility(View.GONE);
                    mInfoLabel.setVisibility(View.GONE);
                    mPackagingLabel.setVisibility(View.GONE);
                }
            }
        }

        mProductButton.setSearchProfile(mPackagingTypeProfile, mPackagingTypeOdoo15Profile, mProductProfile);
        mProductButton.setManualSearchProfile(mProductProfile);
        mProductButton.setSoftListener(isOutZoneAndShowNextProductOnForDropp() ? null : this);
        mProductButton.setManualSearchListener(record -> {
            applyProduct(record);
            Events.eventPickingTransfer("manual_product");
        }, false, false);

        mSourceButton.setSearchProfile(mSourceProfile);
        mSourceButton.setSoftListener(this);
        mSourceButton.setManualSearchListener(sourceLocation -> {
            applySource(sourceLocation);
            Events.eventPickingTransfer("manual_source");
        });
        // Domain suppliers are method references, so the domain is built from current fields at
        // search time.
        mSourceButton.setDomainSupplier(this::getDomainForSourceLocation);

        //owner
        mProductButton.setSearchProfileOwner(mProductOwnerProfile);
        mProductButton.setSoftListenerOwner(this);
        mProductButton.setManualSearchListenerOwner(record -> {
            applyCustomer(record);
            Events.eventPickingTransfer("manual_owner");
        });
        //lot
        mProductButton.setSearchProfileLot(mLotProfile);
        mProductButton.setSoftListenerLot(this);
        mProductButton.setManualSearchListenerLot(record -> {
            applyProductLot(record, true);
            Events.eventPickingTransfer("manual_lot");
        }, isAllowLotCreate() ? this::inputNewLot : null);
        mProductButton.setDomainSupplierLot(this::getDomainForLot);
        // The lot part stays hidden until refreshLotButton decides the product is lot tracked.
        mProductButton.setVisibilityLot(false);
        //destination location
        mDestinationButton.setSearchProfile(mDestinationProfile);
        mDestinationButton.setSoftListener(isOutZoneAndShowNextProductOnForDropp() ? null : this);
        mDestinationButton.setManualSearchListener(destinationLocation -> {
            applyDestination(destinationLocation);
            Events.eventPickingTransfer("manual_dest");
        }, null, false, false, false, true);
        //package
        mSourceButton.setSearchProfilePackage(mSourcePackageProfile);
        mSourceButton.setSoftListenerPackage(this);
        mSourceButton.setManualSearchListenerPackage(package1 -> {
            applySourcePackage(package1);
            Events.eventPickingTransfer("manual_src_pack");
        }, isAllowCreatePackage() ? (s -> buildCreatePackageDialog(s, true)) : null);
        mSourceButton.setDomainSupplierPackage(this::getDomainForSourcePackage);
        mDestinationButton.setSearchProfilePackage(mDestinationPackageProfile);
        mDestinationButton.setSoftListenerPackage(this);
        mDestinationButton.setManualSearchListenerPackage(package1 -> {
            applyDestinationPackage(package1);
            Events.eventPickingTransfer("manual_dest_pack");
        }, isAllowCreatePackage() ? (s -> buildCreatePackageDialog(s, false)) : null);
        mDestinationButton.setDomainSupplierPackage(this::getDomainForDestinationPackage);
        mDestinationButton.setDomainSupplier(this::getDomainForLocation);
        mDestinationButton.setDomainSupplierQuant(this::getDomainForQuantDestinationLocation);

        mInvNumPad.setCountChangedCallback(this);
        // Confirm stays disabled until refreshConfirmButton finds complete data.
        mInvNumPad.disableConfirm();
        mInvNumPad.setConfirmTitle(R.string.apply_quantity);

        mUomButton = (Button) v.findViewById(R.id.pad_decimal);
        // A visible unit button opens the unit picker; otherwise, unless the custom-behavior flag
        // is set, the labels on the pad open the quants info and the unit picker.
        if (mUomButton != null && mUomButton.getVisibility() == View.VISIBLE) {
            mUomButton.setOnClickListener(profileView -> loadUnitsOfMeasure());
            mUomButton.setEnabled(true);
        } else if (!ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            if (isInternalZone() || isPickZone() || isPackZone() || isOutputZone() || isInputZone()) {
                mInfoLabel.setOnClickListener(profileView -> showQuantsInfoSourceLoaction());
            }
            mQTYLabel.setOnClickListener(profileView -> {
                Events.eventPickingTransfer("uom");
                loadUnitsOfMeasure();
            });
        }
        mConfirmButton = (Button) v.findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(v2 -> {
            // An expiration date is asked first when default lots are created for a lot-tracked
            // product outside delivery steps and no date is set yet.
            if (isApplyDefaultLots() && bestExpirationDate == null && isLotTracking() && !isDeliveryStep() && isAllowLotCreate()) {
                showSetDateDialog(this::checkGenerateLot);
            } else {
                checkGenerateLot();
            }
        });
        // Restores the pad value read before the views were replaced.
        mInvNumPad.setCount(qtyValue);

        tvProductNotes = v.findViewById(R.id.tvProductNotes);
        tvCustomerNotes = v.findViewById(R.id.tvCustomerNotes);
        tvShippingNotes = v.findViewById(R.id.tvShippingNotes);
        additionLayout = v.findViewById(R.id.additionLayout);
        initInputLot();

    }

    /**
     * Add-new-item mode: creates new move lines on the picking, one per collected serial with
     * quantity 1 or one line with the pad quantity and lot, then puts in pack if asked and closes
     * with RESULT_OK.
     */
    private void confirmAddNewProduct() {
        // A required destination package must be scanned before any line is created.
        if (mSettings.isConfirmDestinationPackage() && ErpPreference.isTrackingPackage(mActivity) && mDestinationPackage == null) {
            showWrongScan(R.string.toast_scan_destination_package);
            return;
        }
        // A serial product with default lots cannot be added this way except in incoming pickings,
        // so the user gets a warning.
        if (isProductTracking() && isProductSerial() && isApplyDefaultLots() && mStockPickingType != null && !mStockPickingType.getPickingTypeCode().equals(StockPickingCode.INCOMING)) {
            showWrongScan(isSerialTracking() && isApplyDefaultLot ?
                    R.string.unable_to_create_sn :
                    R.string.yellow_field_warning);
            return;
        }
        ErpRecord values = new ErpRecord();
        List<Object> opsList = new ArrayList<>();
        if (isSerialTracking()) {
            for (PackOperation collectedSerial : mCollectedSerialNumber) {
                opsList.add(new OE2ManyCreateOperation(getCurrentPackOperation(1, collectedSerial.getLot().getKey())));
            }
        } else {
            // A lot id is sent only for lot tracking with a chosen lot.
            ErpId lotId = isLotTracking() && erpLotPair != null ? erpLotPair.getKey() : null;
            opsList.add(new OE2ManyCreateOperation(getCurrentPackOperation(mInvNumPad.getQty(), lotId)));
        }
        // Creates the lines through the picking's move_line_ids_without_package field.
        values.put("move_line_ids_without_package", opsList);
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        // The progress dialog is hidden by updatePackOperation, then shown again for put in pack.
        updatePackOperation(values, mPicking.getId(), progressDialog, () -> {
            if (needPutInPack) {
                DialogUtil.showDialog(progressDialog);
                WarehouseService.shared().putInPack(mActivity, mPicking.getId(), productPackaging, progressDialog,
                        () -> {
                            DialogUtil.hideDialog(progressDialog);
                            mActivity.setResult(RESULT_OK);
                            mActivity.finish();
                        });
            } else {
                mActivity.setResult(RESULT_OK);
                mActivity.finish();
            }
        });
    }

    /**
     * Chooses the location for the quants info: scanned source, then the line's location, then the
     * package level's source; without one the user is asked to scan.
     */
    private void showQuantsInfoSourceLoaction() {
        if (mSourceLocation != null) {
            loadQuantsFromLocation(mSourceLocation.getId());
        } else if (mPackOperation != null && mPackOperation.getLocation() != null) {
            loadQuantsFromLocation(mPackOperation.getLocation().getKey());
        } else if (mPackageLevel != null && mPackageLevel.getSource() != null) {
            loadQuantsFromLocation(mPackageLevel.getSource().getKey());
        } else {
            showConfirmSnackbar(R.string.scan_source_location_barcode);
        }
    }

    /**
     * Makes sure a lot exists before the transfer: it may take the server's default lot name,
     * generate serial names or create a typed lot, then continues with performTransfer or
     * confirmAddNewProduct.
     */
    private void checkGenerateLot() {
        // A line with only a lot name and no lot id goes straight to the transfer.
        if ((mPackOperation != null && mPackOperation.getLot() == null && mPackOperation.getLotName() != null)) {
            performTransfer();
            return;
        }

        // Leaving the block with break lotChecks skips the remaining lot steps and goes to the
        // final dispatch.
        lotChecks:
        {
            // Default lots apply to a line without a lot, or to a new item, when no lot has been
            // chosen.
            if (isApplyDefaultLot && ((mPackOperation != null && mPackOperation.getLot() == null) || isAddNewItem)) {
                if (isLotTracking() && erpLotPair == null) {
                    // if has "input lot" and "create lot" settings on operation type
                    if (isAllowLotCreate()) {
                        if (isAddNewItem)
                            generateLotName(this::confirmAddNewProduct);
                        else
                            generateLotName(this::performTransfer);
                        return;
                    } else if (isAllowUseExist()) {
                        showWrongScan(R.string.input_lot);
                        return;
                    }
                    // neither setting is enabled: skip the remaining lot checks
                    break lotChecks;
                }
            }
            // In add mode with default serials and none collected, the pad quantity is truncated
            // to a count of serial names, e.g. 3.0 gives 3.
            if (isApplyDefaultLot && isSerialTracking() && mCollectedSerialNumber.isEmpty()
                    && isAddNewItem) {
                // generate serial number names for the new item
                ProgressDialog progress = DialogUtil.showProgress(R.string.progress_recompute_pack_ops, mActivity);
                int qty = (int) getCurrentQuantity();
                // The generated lots become confirmed collected serials that need no matching,
                // then the new item is created.
                WarehouseService.shared().generateSerialNumberName(mActivity, qty, mProductData.getId(), this.mPicking, prodLots -> {
                    DialogUtil.hideDialog(progress); // Hide progress.
                    mCollectedSerialNumber = new ArrayList<>(); // refresh Serial Number list
                    for (StockProductionLot productionLot : prodLots) {
                        PackOperation po = new PackOperation(new ErpRecord());
                        po.put("confirm_lot", true);
                        po.put("need_matching", false);
                        po.put("lot_id", new ErpIdPair(productionLot));
                        mCollectedSerialNumber.add(po);
                    }
                    confirmAddNewProduct();
                });
                return;
            }
            // A lot known only by name is created first, and the transfer runs after the server
            // returns its id.
            if (erpLotPair != null && erpLotPair.getValue() != null && erpLotPair.getKey() == null) {
                generateLot(erpLotPair.getValue(), this::performTransfer);
                return;
            }
        }
        // Without lot work left, the usual transfer or the add-new-item creation runs.
        if (!isAddNewItem) {
            performTransfer();
        } else {
            confirmAddNewProduct();
        }
    }

    /**
     * Reads the picking type's create-lot option; the next method reads its use-existing option.
     */
    private boolean isAllowLotCreate() {
        return mStockPickingType.getCreateLotSetting();
    }

    private boolean isAllowUseExist() {
        return mStockPickingType.getExistLotSetting();
    }

    /**
     * True when the picking type allows creating or using lots; the tracking checks above depend
     * on it.
     */
    private boolean isTrackingOptionsEnable() {
        return mStockPickingType.getCreateLotSetting() || mStockPickingType.getExistLotSetting();
    }

    /**
     * Lot click opens the serial chooser for serial tracking; for lots it opens manual input only
     * with the manual-input preference and when the lot can be changed.
     */
    private void initInputLot() {
        // A lot-only type opens the new-lot dialog; other types run the manual lot search.
        mProductButton.setOnClickListenerLot(v -> {
            if (isSerialTracking()) {
                callChooiseSerial();
            } else if (mPackOperation != null && mPackOperation.getProduct() != null
                    && (!isApplyDefaultLot || mPackOperation.getLot() == null)
                    && ErpPreference.getManualInput(mActivity)) {
                if (!isAllowUseExist() && isAllowLotCreate()) {
                    inputNewLot(null);
                } else {
                    mProductButton.findViewById(R.id.manual_search_button_lot).callOnClick();
                }
            }
        });
        // When only lot creation is allowed, the manual button also opens the new-lot dialog.
        if (!isAllowUseExist() && isAllowLotCreate()) {
            mProductButton.setManualClickListenerLot(v -> {
                inputNewLot(null);
            });
        }
        // A long press clears the chosen lot.
        mProductButton.setOnLongClickListenerLot(view -> {
            erpLotPair = null;
            refreshUI();
            return true;
        });
    }

    /**
     * Opens a name dialog; its OK creates the package as a source or a destination package.
     */
    private void buildCreatePackageDialog(String name, boolean mIsSourcePackageSearch) {
        DialogUtil.showCreateNewItemDialog(mActivity, name)
                .setTitle(R.string.package_name)
                .setOkAction(packageName -> createNewPackage(packageName, mIsSourcePackageSearch))
                .show();
    }

    /**
     * Reloads settings and sets package and owner visibility; package parts stay visible when a
     * package is already set and package tracking is on.
     */
    @Override
    public void onResume() {
        super.onResume();
        initSettings();

        if (mDestinationPackage != null
                || (mPackOperation != null && mPackOperation.getDestinationPackage() != null)) {
            mDestinationButton.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else if (isOutZoneAndShowNextProductOnForDropp()) {
            mDestinationButton.setVisibilityPackage(isPackageEnable());
        } else {
            mDestinationButton.setVisibilityPackage(mDestinationButton.isEnabledPackage() && isPackageEnable());
        }

        if (mSourcePackage != null
                || (mPackOperation != null && mPackOperation.getSourcePackage() != null)
                || mPackageLevel != null) {
            mSourceButton.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            mSourceButton.setVisibilityPackage(mSourceButton.isEnabledPackage() && isPackageEnable());
        }

        mProductButton.setVisibilityOwner(mSettings.isOwnerEnable(mActivity));

        // On server version 14 and later, a NORMAL priority shows the priority label in the red
        // text color as subtitle; otherwise the subtitle is cleared.
        if (mPicking != null && ErpService.getInstance().isV14AndHigher()
                && mPicking.getPriority().equals(StockPicking.Priority.NORMAL)) {
            requireView().post(() -> {
                // Integer.toHexString gives the ARGB value, e.g. ffcc0000, and the substring keeps
                // cc0000 for the HTML color.
                String colorHex = Integer.toHexString(getResources().getColor(R.color.red_text));
                // Drop the alpha channel of the ARGB color
                String rgbHex = !ValueHelper.isEmpty(colorHex) && colorHex.length() > 2
                        ? colorHex.substring(2) : colorHex;
                mActivity.setActionBarSubTitle(Html.fromHtml(getString(R.string.urgent_color_format, rgbHex,
                        getString(mPicking.getPriority().getResource()))));
            });
        } else {
            mActivity.setActionBarSubTitle("");
        }
    }

    /**
     * An empty name asks the server for the default package name, and this method runs again with
     * it.
     */
    private void createNewPackage(String name, boolean isSourcePackageSearch) {
        // An empty name means the server default package name is requested first
        if (name.equals("")) {
            getDefaultPackageName(isSourcePackageSearch);
        } else {
            // The new package is built locally from the returned id and the typed name, then
            // applied as source or destination package.
            WarehouseService.shared().createPackage(name, new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    ErpRecord packageRecord = new ErpRecord(new ErpIdPair(response.getResult(), name));
                    if (isSourcePackageSearch) {
                        applySourcePackage(packageRecord);
                    } else {
                        applyDestinationPackage(packageRecord);
                    }
                }
            });
        }
    }

    /**
     * Asks the server for the default name of a new stock.quant.package and creates the package
     * with it.
     */
    private void getDefaultPackageName(boolean isSourcePackageSearch) {
        ErpService.getInstance().getDataService()
                .getDefaultValues("stock.quant.package", Collections.singleton("name"), null, null,
                        new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                            @Override
                            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                                createNewPackage((String) response.result.get("name"), isSourcePackageSearch);
                            }
                        });
    }

    /**
     * Needs a scanned product; lot tracking with the expiration preference opens the full lot
     * dialog, otherwise a name dialog creates a lot or a serial.
     */
    private void inputNewLot(String barcode) {
        if (mProductData == null) {
            showWrongScan(R.string.scan_product_first);
            return;
        }
        if (isLotTracking() && ErpPreference.expireDateEnable(requireContext())) {
            enterLotDialog(barcode);
            return;
        }
        // After creation a lot only refreshes, while a serial is also added to the collected
        // serials.
        DialogUtil.showCreateNewItemDialog(mActivity, barcode)
                .setTitle(isLotTracking() ? R.string.enter_lot_data : R.string.enter_sn_data)
                .setOkAction(lotName -> {
                    if (ValueHelper.isEmpty(lotName)) {
                        showConfirmSnackbar(R.string.correct_data);
                    } else if (isLotTracking()) {
                        generateLot(lotName, this::refreshUI);
                    } else {
                        generateLot(lotName, this::addNewSerial);
                    }
                }).show();
    }

    /**
     * Expiration dates are used only with the preference on, outside delivery steps and with a
     * product; version 14 reads the product flag, other versions use lot tracking.
     */
    private boolean isUseExpirationDate() {
        if (!ErpPreference.expireDateEnable(requireContext()) || isDeliveryStep() || mProductData == null) {
            return false;
        }
        if (ErpService.getInstance().isV14()) {
            return mProductData.getBooleanValue("use_expiration_date");
        } else {
            return isLotTracking();
        }
    }

    /**
     * Dialog for a lot name with an optional expiration date; OK creates the lot and refreshes the
     * screen.
     */
    private void enterLotDialog(String barcode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.edit_lot_item_dialog, null);
        builder.setView(dialogView);

        EditText lotEditText = dialogView.findViewById(R.id.et_lot);
        EditText expireDateEditText = dialogView.findViewById(R.id.et_expire_date);
        TextInputLayout expireDateLayout = dialogView.findViewById(R.id.expire_date_layout);

        // Before version 14 the date field shows the end-of-life hint.
        if (!ErpService.getInstance().isV14()) {
            expireDateLayout.setHint(getString(R.string.end_of_life_date));
        }
        if (bestExpirationDate != null) {
            applyDateTranslation(expireDateEditText, bestExpirationDate);
        }
        // Tapping the date field opens the date picker and writes the chosen date into the field.
        expireDateEditText.setOnClickListener(v -> showSetDateDialog(() -> {
            if (bestExpirationDate != null) {
                applyDateTranslation(expireDateEditText, bestExpirationDate);
            }
        }));

        // A scanned code fills the name; a GS1 code that already gave an expiration date creates
        // the lot without showing the dialog.
        if (barcode != null && !barcode.isEmpty()) {
            lotEditText.setText(barcode);
            // GS1 code already carries the expiration date, so the lot is created without the dialog
            if (isGS1Code && bestExpirationDate != null) {
                generateLot(barcode, this::refreshUI);
                return;
            }
        }

        // An empty name shows the input-lot warning instead of creating a lot.
        builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> {
            if (ValueHelper.isEmpty(lotEditText.getText())) {
                showWrongScan(R.string.input_lot);
            } else {
                generateLot(lotEditText.getText().toString(), this::refreshUI);
            }
        });
        AlertDialog dialog = builder.show();

        // When expiration is used, the watcher is added before the text is set below, so setting
        // the text also sets the button's enabled state and alpha.
        if (isUseExpirationDate()) {
            expireDateLayout.setVisibility(View.VISIBLE);
            // OK is only available once an expiration date is set
            expireDateEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    if (text.toString().isEmpty()) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(0.2F);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1.0F);
                    }
                }
            });
            if (bestExpirationDate != null) {
                applyDateTranslation(expireDateEditText, bestExpirationDate);
            } else {
                expireDateEditText.setText("");
            }
        } else {
            expireDateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The translation helper may return a string or a date; a date is formatted before it is
     * shown.
     */
    private void applyDateTranslation(TextView textView, Date date) {
        Object object = ValueHelper.applyDateTimeTranslation(mActivity, date, ErpFieldType.DATE_TIME);
        if (object instanceof String) {
            textView.setText((String) object);
        } else if (object instanceof Date) {
            textView.setText(ValueHelper.formatDate((Date) object));
        }
    }

    /**
     * The pad value is in currentUoM, not necessarily the line unit.
     */
    private float getCurrentQuantity() {
        return mInvNumPad.getQty();
    }

    /**
     * Returns false after showing a message for the first missing item; in add-new-item mode it
     * only mirrors the confirm button state.
     */
    private boolean checkCorrectData(boolean checkProduct) {
        if (isAddNewItem) {
            return mConfirmButton.isEnabled();
        }

        // Each missing value shows its own toast and stops the check.
        if (!validate(mSourceLocation, R.string.toast_transfer_no_source)) {
            return false;
        }

        if (checkProduct) {
            if (!validate(mProductData, R.string.toast_transfer_no_product)) {
                return false;
            }
        }

        if (!validate(mDestinationLocation, R.string.toast_transfer_no_destination)) {
            return false;
        }
        // Line checks need mPackOperation set, since they read its unit; package levels skip them.
        if (mPackageLevel == null) {
            if (!validate(mProductData, R.string.toast_transfer_no_product)) {
                return false;
            }
            // The pad value is converted to the line unit before the zero checks.
            float currentQty = ValueHelper.convertUoM(mPackOperation.getUoM().getUoMType(),
                    currentUoM, mPackOperationUoM, getCurrentQuantity());

            // Without decimals anything under 1 is rejected, e.g. 0.5; with decimals only exactly
            // 0 is rejected.
            if (currentQty < 1 && !isDecimalEnabled) {
                showWrongScan(R.string.toast_transfer_zero_quantity);
                return false;
            } else if (currentQty == 0 && isDecimalEnabled) {
                showWrongScan(R.string.toast_transfer_zero_quantity);
                return false;
            }

            // A required destination package must be scanned first.
            if (mSettings.isConfirmDestinationPackage() && ErpPreference.isTrackingPackage(mActivity)
                    && mDestinationPackage == null) {
                showWrongScan(R.string.toast_scan_destination_package);
                return false;
            }
        }
        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
            return false;
        }

        // For lot tracking without default lots, a lot or at least a lot name must be given.
        if (!isApplyDefaultLot && isLotTracking() && isTrackingOptionsEnable()
                && erpLotPair == null && ValueHelper.isEmpty(mPackOperation.getLotName())) {
            showWrongScan(R.string.yellow_field_warning);
            return false;
        } else {
            // Even with a lot name, the lot part must be done or a lot pair must exist.
            if (!isApplyDefaultLot && isLotTracking() && isTrackingOptionsEnable()
                    && !mProductButton.isDoneLot() && erpLotPair == null) {
                showWrongScan(R.string.yellow_field_warning);
                return false;
            }
        }
        return true;
    }

    /**
     * Validates, then confirms a package level, or compares the converted pad quantity with the
     * available quantity to decide between split, take less and full confirm.
     */
    private void performTransfer() {

        if (!checkCorrectData(false)) {
            return;
        }

        if (mPackageLevel != null) {
            confirmPackage();
        } else {

            // Quantity selected in quantity selector
            float currentQty = ValueHelper.convertUoM(mPackOperation.getUoM().getUoMType(),
                    currentUoM, mPackOperationUoM, getCurrentQuantity());

            // Serial products on a type without lot options fill the lines by quantity instead.
            if (isProductSerial() && !isTrackingOptionsEnable()) {
                confirmTrackingProductWihtoutSerial();
                return;
            }

            // Fewer than available, e.g. 4 of 10, means only part of the line is moved.
            if (currentQty < getAvailableQty()) {
                // With put in pack pending, no question is asked: the split happens through
                // confirmProduct or the split request.
                if (needPutInPack) {
                    mIsSplitted = true;

                    if (mStockPickingType.isMoveLineVisible()) {
                        confirmProduct();
                    } else {
                        sendSplitProductRequest(currentQty,
                                (Long) mDestinationLocation.getId().getData(), null);
                    }
                } else {
                    // Split creates a new line of 4 and keeps 6 reserved; take less writes 4 as
                    // done on the line.
                    proposeSplitPackOperation(() -> {
                        mIsSplitted = true;
                        sendSplitProductRequest(currentQty,
                                (Long) mDestinationLocation.getId().getData(), null);
                    }, this::confirmProduct);
                }
            } else {
                // With visible move lines the line is written directly; otherwise the split
                // request records the full quantity on a new line.
                if (mStockPickingType.isMoveLineVisible()) {
                    confirmProduct();
                } else {
                    sendSplitProductRequest(currentQty,
                            (Long) mDestinationLocation.getId().getData(), null);
                }
            }
        }
    }

    /**
     * Distributes the pad quantity over the lines and finishes.
     */
    private void confirmTrackingProductWihtoutSerial() {
        updateQtyStockMoveLine(this::finishTransfer);
    }

    /**
     * Marks the package level done with the chosen destination and finishes.
     */
    private void confirmPackage() {
        Events.eventPickingTransfer("confirm_package");

        ErpRecord record = new ErpRecord();
        record.put("is_done", true);
        record.put("location_dest_id", mDestinationLocation.getId());

        updateModel(record, mPackageLevel.getId(), StockPackageLevel.getModel(), this::finishTransfer);
    }

    /**
     * Writes the line's new done quantity, locations, lot, owner and packages, then finishes; the
     * unit and product are sent only when no expiration date goes to version 14 or later.
     */
    private void confirmProduct() {
        Events.eventPickingTransfer("confirm");

        ErpRecord record = new ErpRecord();

        // Obtain current quantity
        float quantity = ValueHelper.convertUoM(
                mPackOperationUoM.getUoMType(),
                currentUoM,
                mPackOperationUoM,
                getCurrentQuantity());

        // Adds to what is already done, e.g. 2 done plus 3 on the pad gives 5.
        record.put("qty_done", scale(quantity + mPackOperation.getDoneQTY()));
        record.put("location_id", mSourceLocation.getId());
        record.put("location_dest_id", mDestinationLocation.getId());

        // If expiration date is set
        if (bestExpirationDate != null && ErpService.getInstance().isV14AndHigher()) {
            // Insert in list of fields
            record.put("expiration_date", ValueHelper.getConvertedDateTimeToString(bestExpirationDate));
        } else {
            record.put("product_uom_id", mPackOperation.getUnitOfMeasure().getKey().longValue());
            record.put("product_id", mProductData.getId());
        }

        // Add owner to record if set
        if (mCustomer != null) {
            record.put("owner_id", mCustomer.getId());
        }
        // Add lot if entered
        if (erpLotPair != null) {
            // Only a chosen lot is sent; without one the line keeps its lot.
            record.put("lot_id", erpLotPair.getKey());
        }
        if (mSourcePackage != null) {
            record.put("package_id", mSourcePackage.getId());
        }
        if (mDestinationPackage != null) {
            record.put("result_package_id", mDestinationPackage.getId());
        }

        // Version 11 writes the line through the stock move's move_line_ids, so mStockMove must be
        // loaded; other versions write the line directly.
        if (ErpService.getInstance().isV11()) {
            ErpRecord fullRecord = new ErpRecord();
            ArrayList<OE2ManyUpdateOperation> list2Many = new ArrayList<>();
            list2Many.add(new OE2ManyUpdateOperation(mPackOperation.getId(), record));
            fullRecord.put("move_line_ids", list2Many);

            updateModel(fullRecord, mStockMove.getId(), "stock.move", this::finishTransfer);
        } else {
            updateModel(record, mPackOperation.getId(), PackOperation.getModel(),
                    this::finishTransfer);
        }
    }

    /**
     * Shared update helper: onSuccess runs only on success, while the progress dialog is hidden in
     * onFinish in every case.
     */
    private void updateModel(ErpRecord data, ErpId id, String modelName, Runnable onSuccess) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        mDataService.updateModel(data, id, modelName, new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * The zone checks compare the picking type with the types set on the warehouse; they are false
     * without a type or warehouse.
     */
    private boolean isInputZone() {
        return mStockPickingType != null && mWarehouse != null && mStockPickingType.getId().equals(mWarehouse.getInputType().getKey());
    }

    private boolean isInternalZone() {
        return mStockPickingType != null && mWarehouse != null && mStockPickingType.getId().equals(mWarehouse.getInternalType().getKey());
    }

    private boolean isOutputZone() {
        return mStockPickingType != null && mWarehouse != null && mStockPickingType.getId().equals(mWarehouse.getOutputType().getKey());
    }

    private boolean isPickZone() {
        return mStockPickingType != null && mWarehouse != null && mStockPickingType.getId().equals(mWarehouse.getPickType().getKey());
    }

    /**
     * The pack type is optional on a warehouse, so it is null-checked before comparing.
     */
    private boolean isPackZone() {
        return (mStockPickingType != null && mWarehouse != null && mWarehouse.getPackType() != null &&
                mStockPickingType.getId().equals(mWarehouse.getPackType().getKey()));
    }

    /**
     * Output, pick and pack operations count as delivery steps; expiration dates are not asked
     * there.
     */
    private boolean isDeliveryStep() {
        return isOutputZone() || isPickZone() || isPackZone();
    }

    /**
     * Handles returns from scan screens and subscreens; the colli details return reloads the
     * picking, the others need RESULT_OK with data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Colli details are checked first because this case does not depend on data.
        if (requestCode == REQUEST_CODE_COLLI_DETAILS && resultCode == Activity.RESULT_OK) {
            ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
            reLoadPicking(() -> {
                DialogUtil.hideDialog(progressDialog);
                refreshUI();
            });
            return;
        }

        if (data == null) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The scan screens return the found record under this extra.
        ErpRecord erpRecord = (ErpRecord) data.getSerializableExtra("com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD");

        switch (requestCode) {
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applySource(erpRecord);
                break;
            case REQUEST_CODE_SCAN_DEST_LOCATION:
                applyDestination(erpRecord);
                break;
            case REQUEST_CODE_SCAN_PRODUCT:
                // A scan that found a lot carries a product_id; the lot's product is loaded and
                // applied.
                if (erpRecord.contains("product_id")) {
                    StockProductionLot lot = new StockProductionLot(erpRecord);
                    loadProduct(lot.getProduct().getKey(), this::applyProduct);
                } else {
                    applyProduct(erpRecord);
                }
                break;
            // The package screen returns the updated line, which replaces the current one.
            case REQUEST_CODE_PACKAGE_MANAGEMENT:
                mPackOperation = (PackOperation) data.getSerializableExtra(
                        "PackagesTransferActivity.RESULT_PACK_OPERATION");
                refreshUI();
                break;
            case REQUEST_CODE_SCAN:
                onScan(data.getStringExtra("SCAN_RESULT"));
                break;
            default:
                break;
        }
    }

    private void receiveAllTrackingSerialProduct() {
        performTransferForTrackingProducts();
    }

    /**
     * Transfer path for tracked products: lot quantities below available go to moveLess or a
     * split, full lots to moveLess, and serials to the serial line update.
     */
    private void performTransferForTrackingProducts() {
        float currentQty = getCurrentQuantity();

        // A receiving wave moves less without asking.
        if (isReceivingWave && isLotTracking() && currentQty < getAvailableQty()) {
            moveLess();
        } else if (isLotTracking() && currentQty < getAvailableQty()) {

            if (needPutInPack) {
                mIsSplitted = true;
                confirmProduct();
            } else {
                // The split uses the first lot in mLots for the new line.
                proposeSplitPackOperation(
                        () -> sendSplitProductRequest(currentQty, mDestinationLocation.getId().longValue(),
                                mLots.get(0).getId()), this::moveLess);
            }

        } else if (isLotTracking()) {
            moveLess();
        } else {
            // changePackage and write to OP
            ProgressDialog pDialog = DialogUtil.showProgress(R.string.progress_recompute_pack_ops, mActivity);
            changePackageForOperationsWithSerialNumbers(pDialog, this::finishTransfer);
        }
    }

    /**
     * Replaces the listener set in initButtons, so for tracked products confirm runs
     * performTransferForTrackingProducts instead of checkGenerateLot; in add-new-item mode the
     * click does nothing.
     */
    private void setConfirmListenerForTrackingProducts() {
        mConfirmButton.setEnabled(true);
        mConfirmButton.setOnClickListener(v -> {
            if (isAddNewItem) {
                return;
            }
            performTransferForTrackingProducts();
        });
    }

    /**
     * Gives the generated serials in order to lines without a lot, one each, and consumes the
     * list, e.g. three free lines and two serials fill the first two.
     */
    private void applyDefaultSerails(List<StockProductionLot> parsedSerialNumbers,
                                     Runnable finishTransfer, ProgressDialog pDialog) {
        if (mCollectedSerialNumber == null) {
            mCollectedSerialNumber = new ArrayList<>();
        }

        for (PackOperation packOperation : mPackOperations) {
            if (packOperation.getLot() == null) {
                if (parsedSerialNumbers != null && parsedSerialNumbers.size() > 0) {
                    PackOperation newPackOp = new PackOperation(packOperation);
                    newPackOp.put("confirm_lot", true);
                    newPackOp.put("need_matching", true);
                    newPackOp.put("lot_id", parsedSerialNumbers.get(0));
                    mCollectedSerialNumber.add(newPackOp);
                    parsedSerialNumbers.remove(0);
                }
            }
        }

        // Writes the collected serials and runs finishTransfer when done.
        updateStockMoveLine(finishTransfer, pDialog);
    }

    private void changePackageForOperationsWithSerialNumbers(ProgressDialog dialog, Runnable finishCallback) {
        // Incoming pickings with default lots generate serial names, one per pad unit with the
        // quantity truncated to an integer.
        if (isApplyDefaultLots() && mStockPickingType != null && mStockPickingType.getPickingTypeCode().equals(StockPickingCode.INCOMING)) {
            WarehouseService.shared().generateSerialNumberName(mActivity, (int) getCurrentQuantity(), mPackOperation.getProduct().getKey(), mPicking, serialList -> {
                applyDefaultSerails(serialList, finishCallback, dialog);
            });
        } else {
            updateStockMoveLine(finishCallback, dialog);
        }
    }

    /**
     * Writes the values on the stock.picking record; line changes go through the picking's line
     * fields and the progress dialog is hidden in onFinish.
     */
    private void updatePackOperation(ErpRecord record, ErpId id, ProgressDialog dialog, Runnable finishCallback) {
        ErpService.getInstance().getDataService().updateModel(
                record,
                id,
                "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        finishCallback.run();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    /**
     * Turns collected serials into line updates on the picking; without serials or updates it
     * shows a warning and sends nothing.
     */
    private void updateStockMoveLine(Runnable finishCallback, ProgressDialog dialog) {
        List<OE2ManyUpdateOperation> lines = new ArrayList<>();
        int resMessage;
        // With no serials collected, default serials get their own message.
        if (ValueHelper.isEmpty(mCollectedSerialNumber)) {
            DialogUtil.hideDialog(dialog);
            resMessage = R.string.yellow_field_warning;
            if (isSerialTracking() && isApplyDefaultLot) {
                resMessage = R.string.snack_unable_to_create_sn;
            }
            showWrongScan(resMessage);
            return;
        }
        int i = 0;
        for (PackOperation operation : mCollectedSerialNumber) {
            ErpRecord recordData = new ErpRecord();
            // Unconfirmed serials are written with quantity 1 only when the type has no lot
            // options.
            if (operation.contains("confirm_lot") && !operation.getBooleanValue("confirm_lot")) {
                if (!isTrackingOptionsEnable()) {
                    recordData.put("qty_done", 1);
                    lines.add(new OE2ManyUpdateOperation(operation.getId(), setDataToRecord(recordData)));
                }
            } else {
                // Confirmed serials are written up to the pad quantity, e.g. pad 2 with three
                // confirmed writes the first two.
                if (i < (int) getCurrentQuantity()) {
                    // Matched serials send their lot id; lines with only a name send lot_name so
                    // the server can create the lot.
                    if (operation.contains("need_matching") && operation.getLot() != null) {
                        recordData.put("lot_id", operation.getLot().getKey());
                    } else if (operation.getLot() == null && operation.getLotName() != null) {
                        recordData.put("lot_name", operation.getLotName());
                    }
                    recordData.put("qty_done", 1);
                    recordData.put("location_id", mSourceLocation.getId());
                    recordData.put("location_dest_id", mDestinationLocation.getId());
                    operation.get("scan_date");
                    recordData.put("location_dest_id", mDestinationLocation.getId());
                    lines.add(new OE2ManyUpdateOperation(operation.getId(), setDataToRecord(recordData)));
                    i++;
                }
            }
        }

        // If every serial was skipped, nothing is sent.
        if (ValueHelper.isEmpty(lines)) {
            DialogUtil.hideDialog(dialog);
            resMessage = R.string.yellow_field_warning;
            showWrongScan(resMessage);
            return;
        }
        ErpRecord recordLines = new ErpRecord();
        recordLines.put(StockPicking.getLinesIDField(), lines);
        updatePackOperation(recordLines, mPicking.getId(), dialog, finishCallback);

    }

    /**
     * Fills lines in order up to their reserved quantity, e.g. 4 over lines reserved 3 (1 done)
     * and 5 gives done 3 and 2; anything left after the last line is not written.
     */
    private void updateQtyStockMoveLine(Runnable finishCallback) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        List<OE2ManyUpdateOperation> lines = new ArrayList<>();
        float quantity = getCurrentQuantity();

        for (PackOperation operation : mPackOperations) {
            if (quantity > 0) {
                float newDoneQuantity = quantity;
                ErpRecord recordData = new ErpRecord();
                // The remainder is what did not fit, here 4 minus the 2 missing on the first line.
                if (scale(operation.getDoneQTY() + quantity) > operation.getProductUomQTY()) {
                    newDoneQuantity = operation.getProductUomQTY();
                    quantity = scale(quantity - (newDoneQuantity - operation.getDoneQTY()));
                } else {
                    newDoneQuantity += operation.getDoneQTY();
                    quantity = 0;
                }
                recordData.put("qty_done", newDoneQuantity);

                lines.add(new OE2ManyUpdateOperation(operation.getId(), setDataToRecord(recordData)));
            } else {
                break;
            }
        }
        // All updates go out in one write on the picking.
        ErpRecord recordLines = new ErpRecord();
        recordLines.put(StockPicking.getLinesIDField(), lines);
        updatePackOperation(recordLines, mPicking.getId(), dialog, finishCallback);
    }

    /**
     * Adds package, owner and destination to a line update; missing packages are sent as false to
     * clear them, and mPackOperation must be set.
     */
    private ErpRecord setDataToRecord(ErpRecord recordData) {
        if (mSourcePackage != null) {
            recordData.put("package_id", mSourcePackage.getId());
        } else {
            recordData.put("package_id", false);
        }
        if (mDestinationPackage != null) {
            recordData.put("result_package_id", mDestinationPackage.getId());
        } else {
            recordData.put("result_package_id", false);
        }
        if (mCustomer != null) {
            recordData.put("owner_id", mCustomer.getId());
        }
        // The destination is written only when it differs from the line's own destination.
        if (mDestinationLocation != null && !mDestinationLocation.getId().equals(mPackOperation.getDestination().getKey())) {
            recordData.put("location_dest_id", mDestinationLocation.getId());
        }
        return recordData;
    }

    /**
     * Writes done quantities from mLots: a line with the same lot gets that lot's quantity, and a
     * line without lot gets the lot and its quantity, all with the chosen destination.
     */
    private void moveLess() {
        List<OE2ManyUpdateOperation> lines = new ArrayList<>();
        for (PackOperation move : mPackOperations) {
            if (mLots != null) {
                for (StockProductionLot dealLot : mLots) {
                    ErpRecord recordData = new ErpRecord();
                    if (move.getLot() != null && move.getLot().getKey().equals(dealLot.getId())) {
                        if (isReceivingWave) {
                            // In a receiving wave the lot must also belong to this line.
                            if (ValueHelper.eq(move, dealLot.getPackOperationId())) {
                                recordData.put("qty_done", dealLot.getQuantity());
                                recordData.put("location_dest_id", mDestinationLocation.getId().longValue());

                                lines.add(new OE2ManyUpdateOperation(move.getId(), recordData));
                            }
                        } else {
                            recordData.put("qty_done", dealLot.getQuantity());
                            recordData.put("location_dest_id", mDestinationLocation.getId().longValue());

                            lines.add(new OE2ManyUpdateOperation(move.getId(), recordData));
                        }
                    } else {
                        if (move.getLot() == null) {
                            recordData.put("qty_done", dealLot.getQuantity());
                            recordData.put("lot_id", dealLot.getId().longValue());
                            recordData.put("location_dest_id", mDestinationLocation.getId().longValue());

                            lines.add(new OE2ManyUpdateOperation(move.getId(), recordData));
                        }
                    }

                }
            }
        }

        // All updates go through the stock move in one write.
        ErpRecord record = new ErpRecord();
        record.put("move_line_ids", lines);

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_making_transfer, mActivity);
        mDataService.updateModel(
                record,
                mStockMove.getId(),
                "stock.move",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        DialogUtil.setMessage(mActivity, dialog, R.string.progress_transfering_item);
                        DialogUtil.hideDialog(dialog);
                        finishTransfer();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        DialogUtil.hideDialog(dialog);
                    }
                },
                true
        );
    }

    /**
     * Applies a scanned or picked destination after the cluster, output and change-of-destination
     * rules, may auto-confirm, and in cluster or wave modes moves the remaining lines to the
     * chosen box.
     */
    protected void applyDestination(ErpRecord destinationLocation) {
        if (isClusterPicking && !mSettings.isMultipleBoxesForOneTransfer()) {
            // Rejected only when the line's destination differs from the picking's and the scan
            // matches neither; the message depends on whether a box is set yet.
            if (!ValueHelper.eq(mPicking.getDestination(), destinationLocation)
                    && !ValueHelper.eq(mPackOperation.getDestination(), destinationLocation) && !ValueHelper.eq(mPackOperation.getDestination(), mPicking.getDestination())) {
                if (mDestinationLocation == null) {
                    showWrongScan(getString(R.string.scan_correct_dest_box_msg, mPackOperation.getDestination().getValue()));
                } else {
                    showWrongScan(R.string.you_cant_change_dest_box_msg);
                }
                return;
            }
        }

        // A disabled destination button ignores scans.
        if (!mDestinationButton.isEnabled()) {
            return;
        }
        // Outside cluster picking, an output operation keeps its first destination.
        if (mDestinationLocation != null && isOutputZone() && !isClusterPicking) {
            return;
        }
        // A destination that differs from the current one, the line's and the package level's
        // needs the allow-change setting.
        if (!ValueHelper.equals(mDestinationLocation, destinationLocation)) {
            if (mPackOperation == null || !ValueHelper.equals(mPackOperation.getDestination(), destinationLocation)) {
                if (mPackageLevel == null || !ValueHelper.equals(mPackageLevel.getDestination(), destinationLocation)) {
                    if (!mSettings.isAllowChangeOfDestination()) {
                        showWrongScan(R.string.toast_invalid_location);
                        return;
                    }
                }
            }
        }

        // First box scan in cluster mode that matches the line's destination, without boxes added
        // beforehand; it is stored in the branch further down.
        boolean packageConfirmationCondition = isClusterPicking && mDestinationLocation == null && ValueHelper.eq(mPackOperation.getDestination(), destinationLocation)
                && !mSettings.isAddBoxesBeforeCluster();
        boolean destinationApplied = false;
        if (packageConfirmationCondition) {
            destinationApplied = true;
        } else {
            // Applied at once outside cluster mode, when a box exists and one box per transfer is
            // used, or when it matches the line or picking destination.
            if (!isClusterPicking || (mDestinationLocation != null && !mSettings.isMultipleBoxesForOneTransfer())
                    || ValueHelper.eq(mPackOperation.getDestination(), destinationLocation)
                    || ValueHelper.eq(mPicking.getDestination(), destinationLocation)) {
                mDestinationLocation = destinationLocation;
                destLocationWasConfirmed = true;
                refreshUI();
            }
        }
        // Auto-receive presses confirm when it is enabled and otherwise tells the user zero items
        // cannot be applied.
        if (mSettings.isAutomaticallyReceiveLine() && mConfirmButton.isEnabled()) {
            mConfirmButton.callOnClick();
        } else if (mSettings.isAutomaticallyReceiveLine() && !mConfirmButton.isEnabled()) {
            showConfirmSnackbar(R.string.cannot_apply_zero_items);
        }

        // Applies for a receiving wave under the custom-behavior flag, or for cluster picking
        // without pre-added boxes.
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE) && isReceivingWave
                || (isClusterPicking && !mSettings.isAddBoxesBeforeCluster())) {
            if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
                loadNotCompletePackOperations();
            } else {

                if (!destinationApplied) {
                    // With several boxes per transfer the user confirms before the box is used for
                    // all next products.
                    if (mSettings.isMultipleBoxesForOneTransfer()) {
                        DialogUtil.confirmDialog(mActivity)
                                .setMessage(getString(R.string.all_next_products_will_be_added, destinationLocation.getName()))
                                .setOkAction(() -> {
                                    mDestinationLocation = destinationLocation;
                                    destLocationWasConfirmed = true;
                                    refreshUI();
                                    loadNotCompletePackOperations();
                                })
                                .show();

                    } else {
                        mDestinationLocation = destinationLocation;
                        refreshUI();
                        loadNotCompletePackOperations();

                    }
                } else {
                    // A box already confirmed by the first-scan rule is only stored and shown.
                    mDestinationLocation = destinationLocation;
                    refreshUI();
                }

            }

        }
    }

    /**
     * Accepts a source location only if it matches the expected one; with the change-source
     * setting a different location is accepted when stock is available there.
     */
    protected void applySource(ErpRecord sourceLocation) {
        if (!mSourceButton.isEnabled()) {
            return;
        }
        // With a line, the reference is the line's location, otherwise the current source.
        ErpId scannedLocationId;
        if (mPackOperation != null) {
            scannedLocationId = mPackOperation.getLocation().getKey();
        } else {
            scannedLocationId = mSourceLocation != null ? mSourceLocation.getId() : null;
        }
        // A different location with the change-source setting is checked for stock instead of
        // being rejected.
        if ((mPackOperation != null && mPackOperation.getLocation() != null || isAddNewItem) && mSettings.isChangeSourceLocation()
                && !sourceLocation.getId().equals(scannedLocationId)) {
            searchQuantsForLocation(sourceLocation, R.string.snack_there_are_not_enough_items_of_product);
            return;
        }
        // Clearing first means an invalid scan leaves no source location, except in add mode.
        if (!isAddNewItem) {
            mSourceLocation = null;
        }
        if (sourceLocation != null) {
            ErpId validSrcLocation;
            // The expected location is the line's, then the package level's, then in add mode the
            // picking location stored by applyProduct.
            if (mPackOperation != null && mPackOperation.getLocation() != null) {
                validSrcLocation = mPackOperation.getLocation().getKey();
            } else {
                if (mPackageLevel != null && mPackageLevel.getLocation() != null) {
                    validSrcLocation = mPackageLevel.getLocation().getKey();
                } else if (isAddNewItem) {
                    validSrcLocation = mSourceLocation.getId();
                } else {
                    validSrcLocation = null;
                }
            }
            // Only the expected location is accepted; anything else is an invalid scan.
            if (!ValueHelper.eq(sourceLocation, validSrcLocation)) {
                showWrongScan(R.string.toast_invalid_location);
                return;
            }
            mSourceLocation = sourceLocation;
            srcLocationWasConfirmed = true;
        }
        refreshUI();
    }

    /**
     * Accepts the location as source only if the product has unreserved stock there; otherwise
     * shows errMessage with the product and location names.
     */
    private void searchQuantsForLocation(ErpRecord location, int errMessage) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        ErpIdPair productIdPair;
        if (mPackOperation != null) {
            productIdPair = mPackOperation.getProduct();
        } else {
            productIdPair = new ErpIdPair(mProductData);
        }
        // The domain adds the configured location type condition for quant searches.
        Object[] domain = {
                OEDomain.eq("location_id", location.getId()), OEDomain.eq("product_id", productIdPair.getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        };
        final ErpIdPair finalProductIdPair = productIdPair;
        Set<String> fields = new HashSet<>(Arrays.asList(StockQuantity.getFields()));
        ErpService.getInstance().getDataService().loadData(
                "stock.quant",
                fields,
                null,
                domain,
                ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // Sums quantity minus reserved, e.g. 5 with 2 reserved and 1 with 1
                        // reserved gives 3, which is accepted.
                        float totalQtyReserved = 0;
                        if (response.getResult() != null && response.getResult().getRecords() != null) {
                            List<StockQuantity> quantities = ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter());
                            for (StockQuantity quantity : quantities) {
                                totalQtyReserved += (quantity.getQuantity() - quantity.getReservedQuantity());
                            }
                        }
                        if (totalQtyReserved > 0) {
                            mSourceLocation = location;
                            srcLocationWasConfirmed = true;
                            refreshUI();
                        } else {
                            showWrongScan(getString(errMessage, finalProductIdPair.getValue(), location.getDisplayName()));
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
     * A packaging without product is treated as a package for put in pack; a packaging of the
     * current product adds its quantity; one of another product is an error.
     */
    public void applyProductPackage(ProductPackaging packaging, String packagStr) {
        if (packaging.getProduct() == null) {
            productPackaging = packaging;
            putInPack();
            return;
        }
        // Adds the packaging quantity, e.g. 2 on the pad and a packaging of 12 give 14.
        if (mProductData != null && mProductData.getId().equals(packaging.getProduct().getKey())) {
            mInvNumPad.setCount(getCurrentQuantity() + packaging.getFloatValue("qty"));
        } else if (mProductData != null) {
            showWrongScan(getString(R.string.packaging_type_not_found, packagStr));
        }
        if (mProductData == null) {
            // Without a product, the packaging's product is loaded and flagged so applyProduct
            // does not add its own unit.
            loadProduct(packaging.getProduct().getKey(), product -> {
                product.put("INCREMENTED_BY_PACKAGE", true);
                applyProduct(product);
                final float qty = packaging.getFloatValue("qty");
                // A fractional packaging, e.g. 2.5, switches the pad to decimals.
                if (qty % 1 != 0) {
                    mInvNumPad.setDecimalEnable();
                }
                if (mProductData != null) {
                    mInvNumPad.setCount(getCurrentQuantity() + qty);
                }
            });

        }
    }

    /**
     * Asks before replacing the current lot; cancel keeps it.
     */
    private void dialogChangeLot(String oldLots, String newLot, Runnable accept) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.change_lot)
                .setMessage(getString(R.string.change_lot_mess, oldLots, newLot))
                .setOkAction(R.string.confirm, accept)
                .setNegativeAction(R.string.cancel, () -> {
                })
                .show();
    }

    /**
     * Applies a found lot; a lot of another product is handled as a new lot name through
     * tryCreateLotSerial, and replacing a different chosen lot asks first.
     */
    private void applyLot(StockProductionLot result, String lotStr) {
        final Runnable accept = () -> {
            if (mProductData != null && result.getProduct() != null && !ValueHelper.eq(mProductData, result.getProduct())) {
                if (!ValueHelper.eq(mProductData, result.getProduct())) {
                    tryCreateLotSerial(result.getName());
                } else {
                    showWrongScan(getString(R.string.lot_not_found_for_product, lotStr));
                }
            } else {
                applyProductLot(result);
            }
        };
        // Changing an existing lot needs confirmation.
        if (!ValueHelper.isEmpty(erpLotPair) && !ValueHelper.eq(erpLotPair.getKey(), result.getId())) {
            dialogChangeLot(erpLotPair.getValue(), result.getName(), accept);
        } else {
            accept.run();
        }
    }

    /**
     * With confirm set and another lot already chosen, the user confirms before the lot is
     * replaced.
     */
    private void applyProductLot(ErpRecord result, boolean confirm) {
        if (confirm && !ValueHelper.isEmpty(erpLotPair) && !ValueHelper.eq(result.getId(), erpLotPair.getKey())) {
            dialogChangeLot(erpLotPair.getValue(), result.getName(), () -> applyProductLot(result));
        } else {
            applyProductLot(result);
        }
    }

    /**
     * Applies a lot record: in add mode as a new serial, for serial tracking by matching or
     * confirming collected serials, and for lot tracking by setting the lot or loading its product
     * first.
     */
    private void applyProductLot(ErpRecord lot) {

        StockProductionLot lotModel = new StockProductionLot(lot);
        // Add-new serials go straight into the collected list; a duplicate is reported instead.
        if (isAddNewItem && isSerialTracking()) {
            PackOperation op = new PackOperation(new ErpRecord());
            op.put("confirm_lot", true);
            op.put("need_matching", false);
            op.put("lot_id", lot);
            if (mCollectedSerialNumber.contains(op)) {
                showWrongScan(R.string.serial_exist);
            } else {
                mCollectedSerialNumber.add(op);
                incrementCount();
            }
            refreshUI();
            return;
        }

        // A lot without product cannot be matched.
        if (lotModel.getProduct() == null) {
            showWrongScan(getString(R.string.label_reference_not_found));
            return;
        }

        if (isSerialTracking()) {
            // With default serials at the original location, scanned serials are refused.
            if (isApplyDefaultLots() && !sourceLocationWasChanged) {
                showConfirmSnackbar(getString(R.string.serial_apply_default));
                return;
            }
            //Check if lot id is the same as previously added lot
            for (PackOperation packOperation : mCollectedSerialNumber) {
                // A serial scanned again is an error if confirmed, or gets confirmed and counted
                // if not.
                if (ValueHelper.eq(lot, packOperation.getLot())) {
                    if (!packOperation.contains("confirm_lot") || packOperation.getBooleanValue("confirm_lot")) {
                        wrongScan();
                        showSnackbar(getString(R.string.serial_number_has_been, lot.getName()));
                        refreshUI();
                        return;
                    } else {
                        packOperation.put("confirm_lot", true);
                        incrementQty(1);
                        showSnackbar(getString(R.string.serial_number_has_confirmed, lot.getName()));
                        return;
                    }
                }
            }

            //Check if lot is already assigned to product
            for (PackOperation packOperation : mCompletePackOperations) {
                // A serial used on a completed line cannot be used again.
                if (ValueHelper.eq(lot, packOperation.getLot())) {
                    //Wrong scan message
                    showWrongScan(getString(R.string.serial_number_has_been, lot.getName()));
                    return;
                }
            }
            //check serial number form other pick-pack
            for (PackOperation pack : mPackOperations) {
                if (ValueHelper.eq(lot, pack.getLot())) {
                    if (lot.get("confirm_lot") != null && !pack.getBooleanValue("confirm_lot")) {
                        //Wrong scan message
                        showWrongScan(getString(R.string.serial_number_has_been, lot.getName()));
                        return;
                    }
                }
                // The serial goes to the first line with a reserved quantity, no lot and no
                // collected copy.
                if (pack.getProductUomQTY() > 0){
                    if (pack.getLot() == null && !isContains(mCollectedSerialNumber, pack)) {
                        addNewSerial(new ErpIdPair(lot), pack);
                        return;
                    }
                }
            }
            // Otherwise the first unconfirmed collected serial takes this lot and is counted.
            for (PackOperation packOperation : mCollectedSerialNumber) {
                if (packOperation.contains("confirm_lot") && !packOperation.getBooleanValue("confirm_lot")) {
                    packOperation.put("lot_id", new ErpIdPair(lot));
                    packOperation.put("confirm_lot", true);
                    packOperation.put("need_matching", true);
                    incrementQty(1);
                    showSnackbar(getString(R.string.serial_number_has_confirmed, lot.getName()));
                    return;
                }
            }
            //show wrong scan message
            showWrongScan(getString(R.string.serial_not_found));
            refreshUI();
        } else {
            // A lot of another product, while a product is set, changes nothing in this branch.
            boolean foundMatchProduct = mProductData != null && ValueHelper.eq(mProductData, lotModel.getProduct());
            if (foundMatchProduct) {
                setLot(lotModel);
            }
            // Without a product, the lot's product is loaded and applied before the lot is stored.
            if (mProductData == null) {
                loadProduct(lotModel.getProduct().getKey(), (data) -> {
                    applyProduct(data);
                    if (mProductData != null) {
                        // In add mode the lot is applied again now that the product is known.
                        if(isAddNewItem){
                            applyProductLot(lotModel);
                            return;
                        }
                        currentLot = new StockProductionLot(lotModel);
                        erpLotPair = new ErpIdPair(lotModel.getId(), lotModel.getName());
                        mProductButton.setTitleLot(lotModel.getDisplayName());
                        isLotConfirmed = true;
                        refreshUI();
                    }
                });
            }
        }
    }

    /**
     * Builds a draft additional stock move with the pad quantity; product, source and destination
     * must be set.
     */
    private StockMove getCurrentStockMove(float qty) {

        StockMove stockMove = new StockMove(new ErpRecord());

        stockMove.put("product_id", mProductData.getId());
        stockMove.put("product_uom_qty", qty);
        stockMove.put("product_uom", mProductData.getErpIdPair("uom_id").getKey());
        stockMove.put("name", mProductData.getDisplayName());
        stockMove.put("location_id", mSourceLocation.getId());
        stockMove.put("location_dest_id", mDestinationLocation.getId());
        if (isLotTracking() && erpLotPair != null) {
            stockMove.put("lot_ids", Collections.singletonList(erpLotPair.getKey()));
        }
        stockMove.put("quantity_done", qty);
        stockMove.put("additional", true);
        stockMove.put("state", "draft");
        return stockMove;
    }

    /**
     * Builds values for a new move line; location_processed is sent only when the server model
     * lists that field.
     */
    private ErpRecord getCurrentPackOperation(float qty, ErpId lot) {

        ErpRecord packOperation = new ErpRecord();

        packOperation.put("product_id", mProductData.getId());
        packOperation.put("product_uom_id", mProductData.getErpIdPair("uom_id").getKey());
        packOperation.put("location_id", mSourceLocation.getId());
        packOperation.put("location_dest_id", mDestinationLocation.getId());
        if (lot != null) {
            packOperation.put("lot_id", lot);
        }
        if (mSourcePackage != null) {
            packOperation.put("package_id", mSourcePackage.getId());
        }
        if (mDestinationPackage != null) {
            packOperation.put("result_package_id", mDestinationPackage.getId());
        }
        if (mCustomer != null) {
            packOperation.put("owner_id", mCustomer.getId());
        }
        packOperation.put("qty_done", qty);
        packOperation.put("is_initial_demand_editable", false);

        // The field check uses the model field list held by FieldsProvider.
        if(FieldsProvider.getInstance().isContains(PackOperation.getModel()) &&
                Stream.of(FieldsProvider.getInstance().getFields(PackOperation.getModel()))
                        .anyMatch(f -> f.equals("location_processed"))){
            packOperation.put("location_processed", false);
        }

        return packOperation;
    }

    /**
     * Sets the lot title and pair, marks it confirmed and sends event 2 so a waiting GS1 handler
     * can add its quantity.
     */
    private void setLot(StockProductionLot lotModel) {
        mProductButton.setTitleLot(getLotName(lotModel));
        erpLotPair = new ErpIdPair(lotModel.getId(), lotModel.getName());
        isLotConfirmed = true;
        refreshUI();
        gs1EventHandler.accept(2);
    }

    public void applyProduct(ErpRecord data) {
        // In add mode the product is taken as is and the locations come from the picking.
        if (isAddNewItem) {
            mProductData = data;
            mSourceLocation = new ErpRecord(mPicking.getLocation());
            mDestinationLocation = new ErpRecord(mPicking.getDestination());
            refreshUI();
            setProductIcon();
            return;
        } else if (this.mProductData != null) {
            // The same product again adds one unit unless it is serial tracked; another product is
            // an error.
            if (ValueHelper.equals(this.mProductData, data)) {
                if (!isSerialTracking()) {
                    incrementCount();
                }
            } else {
                showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, data.getDisplayName()));
            }
            // Event 1 lets a GS1 handler process the rest of its barcode.
            gs1EventHandler.accept(1);
            return;
        } else if (mTodoMode) {
            if (mPackOperation == null ||
                    !ValueHelper.eq(data, mPackOperation.getProduct())) {
                showWrongScan(R.string.toast_invalid_product_scanned);
                return;
            }
            // Marks the first confirmation, so incrementCountWithConfirm may skip the unit.
            toConfirmProduct = mProductData == null;
            mProductData = data;
            setProductIcon();
            if (isSerialTracking()) {
                setConfirmListenerForTrackingProducts();
            }
            // Packaging and serial scans set their own quantity, so they only refresh.
            if (data.getBooleanValue("INCREMENTED_BY_PACKAGE") || isSerialTracking()) {
                refreshUI();
            } else {
                incrementCountWithConfirm();
            }
            gs1EventHandler.accept(1);
        } else if (batchHasRepeatedProducts && mWaveId != null ) {
            ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);

            Runnable onFailure = () -> DialogUtil.hideDialog(progressDialog);

            // onFailure only hides the dialog, so it also runs on success.
            loadWave(mWaveId, wave -> loadPickings(wave, pickings -> loadPackOperations(wave, pack -> {
                onFailure.run();
                // The first unfinished line for the product selects its picking; otherwise the
                // message says whether the product is already moved or absent.
                Stream.of(pack)
                        .filter(pop -> pop.getDoneQTY() < pop.getProductUomQTY())
                        .findIndexed((i, pickpack) -> ValueHelper.eq(pickpack.getProduct(), data.getId()))
                        .map(IntPair::getSecond)
                        .ifPresentOrElse(pickpack -> Stream.of(pickings)
                                        .findIndexed((i, p) -> ValueHelper.eq(pickpack.getPicking(), p.getId()))
                                        .map(IntPair::getSecond)
                                        .ifPresent(picking -> {
                                            mPicking = picking;
                                            mActivity.setActionBarTitle(getActionBarTitle());
                                            processProduct(data);
                                        }), () -> Stream.of(pack)
                                        .findIndexed((i, pickpack) -> ValueHelper.eq(pickpack.getProduct(), data.getId()))
                                        .map(IntPair::getSecond)
                                        .ifPresentOrElse(pickpack -> showWrongScan(R.string.snack_product_already_moved),
                                                () -> showWrongScan(R.string.snack_no_such_product_in_transfer)));
            }, onFailure), onFailure), onFailure);
        } else {
            // Without a special mode the lines are searched in the server.
            processProduct(data);
        }
    }

    /**
     * Clears the current line and locations, then searches lines for the product in this picking,
     * or in the batch in cluster suggest mode.
     */
    private void processProduct(ErpRecord data) {
        mPackOperation = null;
        mSourceLocation = null;
        mDestinationLocation = null;
        refreshUI();
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("product_id", data.getId()));
        // Version 12 and later exclude lines whose package field is set.
        if(ErpService.getInstance().isV12AndHigher()) {
            domain.add(OEDomain.eq(PackOperation.getFieldPackage(), false));
        }

        // Cluster suggest mode searches the whole batch, without done pickings or lines.
        if (isSuggestNextProdForCP()){
            domain.add(OEDomain.eq("picking_id.batch_id", mPicking.getBatchId().getKey()));
            domain.add(OEDomain.neq("picking_id.state", StockPickingState.DONE.getValue()));
            domain.add(OEDomain.neq("state", StockPickingState.DONE.getValue()));
        }
        else
            domain.add(OEDomain.eq("picking_id", mPicking.getId()));

        // The product is set before the search so its callbacks can check it.
        mProductData = data;
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
        mDataService.loadSearchData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()),
                null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse object) {
                        List<ErpRecord> packOperations = object.getResult().getRecords();
                        // No lines: the product and lot are cleared, the pad goes to zero and a
                        // message is shown.
                        if (packOperations.isEmpty()) {
                            mProductData = null;
                            erpLotPair = null;
                            showNoOperationsMessage(data, progressDialog);
                            mInvNumPad.setInitialValue(0f);
                            return;
                        }
                        // In cluster suggest mode a choice among several open lines is offered and
                        // the selected picking is loaded.
                        if (isSuggestNextProdForCP()) {
                            if (packOperations.size() > 1) {
                                List<ErpRecord> finalPickOperations = new ArrayList<>();
                                List<String> titles = new ArrayList<>();
                                for (ErpRecord packOperation : packOperations) {
                                    PackOperation packO = new PackOperation(packOperation);
                                    float qty = packO.getDoneQTY();
                                    float initQty = packO.getProductUomQTY();
                                    // Fully done lines are not offered.
                                    if (qty == initQty) {
                                        continue;
                                    }
                                    String destinationName = packO.getDestination().getValue();
                                    String title = new ValueHelper.RecordBuilder(mActivity)
                                            .append(packO.getOrigin())
                                            .append(R.string.format_src_document, packO.getPicking())
                                            .append(R.string.format_location_with_qty, destinationName)
                                            .append("Quantity: " + qty + "/" + initQty)
                                            .format();
                                    titles.add(title);
                                    finalPickOperations.add(packOperation);
                                }
                                // One open line processes all results, and processPackOperations
                                // drops the done ones.
                                if (finalPickOperations.size() == 1) {
                                    processPackOperations(packOperations, data, progressDialog);
                                } else if (finalPickOperations.size() > 1) {
                                    // The chosen line's picking is loaded, then only that line is
                                    // processed.
                                    showChooseOperationDialog(titles, num -> {
                                        PackOperation packOperation = new PackOperation(finalPickOperations.get(num));
                                        loadPicking(packOperation.getPicking().getKey(), () -> {
                                            List<ErpRecord> singlePackOperations = Collections.singletonList(packOperation);
                                            processPackOperations(singlePackOperations, data, progressDialog);
                                        });
                                    });
                                } else {
                                    mProductData = null;
                                    showNoOperationsMessage(data, progressDialog);
                                }
                            } else {
                                // With one result its picking is loaded first.
                                PackOperation packOperation = new PackOperation(packOperations.get(0));
                                loadPicking(packOperation.getPicking().getKey(), () -> processPackOperations(packOperations, data, progressDialog));
                            }
                        } else {
                            processPackOperations(packOperations, data, progressDialog);
                        }
                    }
                }, true);
    }

    /**
     * Tries the cached wave first and asks the server only when the cache has none.
     */
    private void loadWave(ErpId id, Consumer<StockPickingWave> onSuccess, Runnable onFailure) {
        getCachedWave(wave -> {
            if (wave != null) {
                onSuccess.accept(wave);
            } else {
                mDataService.loadFormData(StockPickingWave.getModel(), id,
                        StockPickingWave.fields(StockPickingWave.getFields()),
                        new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(FormDataResponse response) {
                                if (!ValueHelper.isEmpty(response.getResult())) {
                                    onSuccess.accept(new StockPickingWave(response.getResult().get(0)));
                                } else {
                                    onFailure.run();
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
        });
    }

    /**
     * Loads the wave's pickings from the cache or the server; a wave without pickings yields an
     * empty list.
     */
    private void loadPickings(StockPickingWave wave, Consumer<List<StockPicking>> onSuccess, Runnable onFailure) {
        if (!ValueHelper.isEmpty(wave.getFieldPickings())) {
            getCachedPickings(wave, pickings -> {
                if (!ValueHelper.isEmpty(pickings)) {
                    onSuccess.accept(pickings);
                } else {
                    mDataService.loadModelData("stock.picking", wave.getFieldPickings(),
                            StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {
                                @Override
                                public void onSuccess(FormDataResponse object) {
                                    List<StockPicking> result =
                                            ValueHelper.convertRecords(object.getResult(), StockPicking.converter());
                                    onSuccess.accept(result);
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
            });

        } else {
            onSuccess.accept(Collections.emptyList());
        }
    }

    /**
     * Loads the wave's lines by their ids, or searches the lines of its pickings when only
     * pickings are known; neither calls onFailure.
     */
    private void loadPackOperations(StockPickingWave wave, Consumer<List<PackOperation>> onSuccess,
                                    Runnable onFailure) {
        if (!ValueHelper.isEmpty(wave.getOperationsToPick())) {
            JsonResponseHandler<FormDataResponse> responseHandler = new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse object) {
                    onSuccess.accept(ValueHelper.convertRecords(object.getResult(), PackOperation.converter()));
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onFailure.run();
                }

                @Override
                public void onFail(ErpBaseResponse errorResponse) {
                    onFailure.run();
                }
            };
            // Version 13 with the new routing module reads the outgoing records.
            if (ErpService.getInstance().isV13() && wave.isNewRoutingModule()) {
                mDataService.getOutgoingRecords(wave.getId(), true, responseHandler);
            } else {
                mDataService.loadModelData(PackOperation.getModel(), wave.getOperationsToPick(),
                        PackOperation.fields(PackOperation.getFields()), responseHandler);
            }
        } else if (!ValueHelper.isEmpty(wave.getFieldPickings())) {
            getCachedPackOperations(wave, records -> {
                if (!ValueHelper.isEmpty(records)) {
                    onSuccess.accept(ValueHelper.convertRecords(records, PackOperation.converter()));
                    return;
                }
                // Builds an OR over the picking ids.
                List<Object[]> querries = Stream.of(wave.getFieldPickings())
                        .map(f -> OEDomain.eq("picking_id", f))
                        .toList();
                Object[] domain = OEDomain.or(querries);
                mDataService.loadSearchData(PackOperation.getModel(),
                        PackOperation.fields(PackOperation.getFields()), null, ErpPageController.unlimitedUnsorted(),
                        domain, new JsonResponseHandler<ErpDataResponse>() {
                            @Override
                            public void onSuccess(ErpDataResponse object) {
                                if (!ValueHelper.isEmpty(object.getResult().getRecords())) {
                                    onSuccess.accept(ValueHelper.convertRecords(object.getResult().getRecords(),
                                            PackOperation.converter()));
                                } else {
                                    onFailure.run();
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
                        }, true);
            });
        } else {
            onFailure.run();
        }
    }

    /**
     * Reads a cached wave on a background thread and delivers it, or null, on the UI thread.
     */
    private void getCachedWave(Consumer<StockPickingWave> callback) {

        new Thread(() -> {

            CachedActionDao dao = OpenHelperManager.getHelper(mActivity,
                    DatabaseHelper.class).getCachedActionDao();
            Gson gson = GsonHelper.getGson();
            ErpBaseRequest request = new ErpBaseRequest();

            // The lookup needs the same criteria string the cache was stored with, built from
            // batch id and model.
            request.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            request.getParams().put("model", StockPickingWave.getModel());
            String criteria = gson.toJson(request);

            // Entries are keyed by session id and data type.
            CachedJsonData data =
                    dao.findRecord(ErpService.getInstance().getSession().getSessionId(), CachedDataType.DATASET, criteria);

            if (data != null) {
                String jData = data.getJsonData();
                if (!ValueHelper.isEmpty(jData)) {
                    mActivity.runOnUiThread(() -> {
                        ErpRecord erpRecord = gson.fromJson(jData, ErpRecord.class);
                        callback.accept(new StockPickingWave(erpRecord));
                    });
                    return;
                }
            }

            mActivity.runOnUiThread(() -> callback.accept(null));
        }).start();
    }

    /**
     * Same cache lookup as getCachedWave, for the wave's pickings; the result or null is delivered
     * on the UI thread.
     */
    private void getCachedPickings(StockPickingWave wave, Consumer<List<StockPicking>> consumer) {
        new Thread(() -> {
            DatabaseHelper helper = OpenHelperManager.getHelper(mActivity, DatabaseHelper.class);
            CachedActionDao cachedActionDao = helper.getCachedActionDao();
            Gson gson = GsonHelper.getGson();

            ErpBaseRequest baseRequest = new ErpBaseRequest();
            baseRequest.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            baseRequest.getParams().put("model", "stock.picking");

            String requestData = gson.toJson(baseRequest);
            CachedJsonData jsonData = cachedActionDao.findRecord(ErpService.getInstance()
                            .getSession().getSessionId(),
                    CachedDataType.DATASET, requestData);
            if (jsonData != null) {
                String data = jsonData.getJsonData();
                if (!ValueHelper.isEmpty(data)) {
                    mActivity.runOnUiThread(() -> {
                        List<StockPicking> pickings = ValueHelper.convertRecords(
                                gson.fromJson(data, new TypeToken<List<ErpRecord>>(){}.getType()),
                                StockPicking.converter());
                        consumer.accept(pickings);
                    });
                    return;
                }
            }
            mActivity.runOnUiThread(() -> consumer.accept(null));
        }).start();
    }

    /**
     * Same cache lookup for the wave's lines, with the picking ids added to the key.
     */
    private void getCachedPackOperations(StockPickingWave wave, Consumer<List<ErpRecord>> consumer) {
        new Thread(() -> {
            DatabaseHelper helper = OpenHelperManager.getHelper(mActivity, DatabaseHelper.class);
            CachedActionDao cachedActionDao = helper.getCachedActionDao();
            Gson gson = GsonHelper.getGson();

            ErpBaseRequest baseRequest = new ErpBaseRequest();
            baseRequest.getParams().put("batch_id", ErpId.erpIdWithData(mWaveId));
            baseRequest.getParams().put("model", PackOperation.getModel());

            // Sorting makes the key independent of the order of the wave's picking ids.
            if (!ValueHelper.isEmpty(wave.getFieldPickings())) {
                baseRequest.getParams().put("picking_id", Stream.of(wave.getFieldPickings()).sorted().toList());
            }

            String requestData = gson.toJson(baseRequest);

            CachedJsonData jsonData = cachedActionDao.findRecord(ErpService.getInstance().getSession()
                            .getSessionId(), CachedDataType.DATASET, requestData);
            if (jsonData != null) {
                String data = jsonData.getJsonData();
                if (!ValueHelper.isEmpty(data)) {
                    mActivity.runOnUiThread(() -> {
                        List<ErpRecord> pickings = gson.fromJson(data, new TypeToken<List<ErpRecord>>(){}.getType());
                        consumer.accept(pickings);
                    });
                    return;
                }
            }
            mActivity.runOnUiThread(() -> consumer.accept(null));
        }).start();
    }

    /**
     * Loads another picking only when the id differs from the current one, and flags the change
     * for finishTransfer.
     */
    private void loadPicking(ErpId pickingId, final Runnable pickingLoaded) {
        if (!ValueHelper.eq(pickingId, mPicking)) {
            mDataService.loadModelData("stock.picking", Collections.singleton(pickingId),
                    StockPicking.fields(StockPicking.getFields()),
                    new JsonResponseHandler<FormDataResponse>() {

                @Override
                public void onSuccess(FormDataResponse response) {
                    mPicking = new StockPicking(response.getResult().get(0));
                    pickingWasChanged = true;
                    mActivity.setActionBarTitle(getActionBarTitle());
                    pickingLoaded.run();
                }
            });
        } else {
            pickingLoaded.run();
        }
    }

    /**
     * Reloads the current picking from the server, updates the title and runs pickingLoaded.
     */
    private void reLoadPicking(final Runnable pickingLoaded) {
        mDataService.loadModelData("stock.picking", Collections.singleton(mPicking.getId()),
                StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {

            @Override
            public void onSuccess(FormDataResponse response) {
                mPicking = new StockPicking(response.getResult().get(0));
                pickingWasChanged = true;
                mActivity.setActionBarTitle(getActionBarTitle());
                pickingLoaded.run();
            }
        });
    }

    /**
     * Keeps the not-done lines at the location of the first kept line, picks the one with the
     * scanned lot or the first, then loads the move and counts the scan.
     */
    private void processPackOperations(List<ErpRecord> result, ErpRecord product, ProgressDialog progress) {
        mPackOperations = new ArrayList<>();
        List<PackOperation> stockNotDonePO = new ArrayList<>();
        mPackOperationIds = new ArrayList<>();
        //Filter pack operations for only this product
        for (ErpRecord record : result) {
            PackOperation operation = new PackOperation(record);

            // If we have a location attended for the product, skip products that are located in a different one.
            if (!ValueHelper.isEmpty(mPackOperations) &&
                    (mPackOperations.get(0).getLocation() != null &&
                            !mPackOperations.get(0).getLocation().equals(operation.getLocation()))) {
                // E.g. lines at A, B, A keep the two A lines and skip B.
                continue;
            }

            if (operation.getDoneQTY() < operation.getProductUomQTY()) {
                stockNotDonePO.add(operation);
                mPackOperations.add(operation);
                mPackOperationIds.add(record.getId());
            }
        }

        // If every line is done, the product is already moved.
        if (stockNotDonePO.isEmpty()) {
            mProductData = null;
            showWrongScan(getString(R.string.snack_product_already_moved));
            DialogUtil.hideDialog(progress);
            return;
        }

        // user scan lot
        if (erpLotPair != null) {
            // The lot chosen earlier selects its line when one matches.
            for (PackOperation operation : stockNotDonePO) {
                if (operation.getLot() != null && operation.getLot().getKey().equals(erpLotPair.getKey())) {
                    mPackOperation = operation;
                    break;
                }
            }
        }

        if (mPackOperation == null) {
            mPackOperation = stockNotDonePO.get(0);
        }

        if (mPackOperation.getSourcePackage() != null) {
            mSourcePackage = new StockQuantPackage(mPackOperation.getSourcePackage());
        }

        if (mPackOperation.getDestinationPackage() != null) {
            mDestinationPackage  = new StockQuantPackage(mPackOperation.getDestinationPackage());
        }

        // The line unit is set before the asynchronous move load uses it.
        mPackOperationUoM = mPackOperation.getUoM();

        loadStockMove(progress);

        // The product is set after loadStockMove starts; its callbacks run later.
        mProductData = product;
        setProductIcon();

        setSerialList();

        // Packaging scans already set the pad.
        if (!isSerialTracking() && !mProductData.getBooleanValue("INCREMENTED_BY_PACKAGE")) {
            incrementCount();
        }

        // A lot chosen before the product goes to a free line as serial.
        if (erpLotPair != null) {
            addNewSerial();
            refreshUI();
        }
    }

    /**
     * Lists the options for one choice without a negative button.
     */
    private void showChooseOperationDialog(List<String> options, Consumer<Integer> consumer) {
        DialogUtil.showChooseRecordDialog(mActivity, options, consumer).hideNegativeBtn().show();
    }

    /**
     * Source packages at the scanned location, otherwise any package with a location.
     */
    private Object[] getDomainForSourcePackage() {
        if (mSourceLocation != null) {
            return new Object[]{OEDomain.eq("location_id", mSourceLocation.getId())};
        }
        return new Object[]{OEDomain.neq("location_id", false)};
    }

    /**
     * Returns null when no product is set.
     */
    private Object[] getDomainForLot() {
        Object[] cond = null;
        if (mProductData !=null){
            cond = new Object[]{OEDomain.eq("product_id", mProductData.getId())};
        }
        return cond;
    }

    /**
     * Quants of the product with the configured location type condition.
     */
    public Object[] getDomainForQuantDestinationLocation(){
        List<Object> cond = new ArrayList<>();
        if (mProductData !=null){
            cond.add(OEDomain.eq("product_id", mProductData.getId()));
        }
        cond.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return cond.toArray();
    }

    /**
     * Locations of the warehouse company or of no company, inside the warehouse view location
     * unless the external-search preference is on.
     */
    public Object[] getDomainForLocation() {
        List<Object> cond = new ArrayList<>();
        if (mWarehouse.getCompanyId() != null) {
            cond.add(OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), false)));
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ErpService.getInstance().getApplication());
        if(!defaultSharedPreferences.getBoolean("activate_search_in_external_location_key", false)){
            cond.add(OEDomain.childOf("id", mWarehouse.getErpIdPair("view_location_id").getKey()));
        }
        return cond.toArray();
    }

    /**
     * Same rules as getDomainForLocation, used for the source button.
     */
    public Object[] getDomainForSourceLocation() {
        List<Object> cond = new ArrayList<>();
        if (mWarehouse.getCompanyId() != null) {
            cond.add(OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), false)));
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ErpService.getInstance().getApplication());
        if(!defaultSharedPreferences.getBoolean("activate_search_in_external_location_key", false)){
            cond.add(OEDomain.childOf("id", mWarehouse.getErpIdPair("view_location_id").getKey()));
        }
        return cond.toArray();
    }

    private Object[] getDomainForDestinationPackage() {
        return getDomainForDestinationPackage(false);
    }

    /**
     * Prefix domains where each | ORs the next two terms: the any-location form matches packages
     * without a location, at the destination, or by the location type condition.
     */
    private Object[] getDomainForDestinationPackage(boolean isAnyLocation) {
        if (isAnyLocation) {
            return new Object[]{
                    "|",
                    "|", OEDomain.eq("location_id", false), OEDomain.eq("location_id", mDestinationLocation != null ? mDestinationLocation.getId() : false),
                    DefaultWarehouseConfig.getLocationTypeForSearchQuants()
            };
        }
        return new Object[]{
                "|",
                "|", OEDomain.eq("location_id", false), OEDomain.eq("location_id", mDestinationLocation != null ? mDestinationLocation.getId() : false)
        };
    }

    /**
     * Without a line, the package may select a package level of this picking; otherwise it is
     * checked against the expected source package.
     */
    public void applySourcePackage(ErpRecord package_) {
        if (mPackOperation == null) {
            searchStockPackageLevel(package_.getId(), mPackageLevel -> {
                // An open package level switches to package mode with its locations; a done one
                // only shows a message.
                if (!mPackageLevel.isDone()) {
                    this.mPackageLevel = mPackageLevel;
                    mSourcePackage = new StockQuantPackage(package_);
                    srcPackageWasConfirmed = true;
                    mSourceLocation = new ErpRecord(mPackageLevel.getLocation());

                    // The destination is preset only when it needs no confirmation.
                    if (!mSettings.isConfirmDestinationLocation()) {
                        mDestinationLocation = new ErpRecord(mPackageLevel.getDestination());
                    }
                    refreshUI();
                } else {
                    showConfirmSnackbar(R.string.no_operations_error_message);
                }
            }, () -> {
                // Without a level the package is accepted if it matches the expected one or when
                // no confirmation is required.
                if (mSettings.isConfirmSourcePackage() && ValueHelper.eq(mSourcePackage, package_)) {
                    mSourcePackage = new StockQuantPackage(package_);
                    srcPackageWasConfirmed = true;
                } else if (!mSettings.isConfirmSourcePackage()) {
                    mSourcePackage = new StockQuantPackage(package_);
                    srcPackageWasConfirmed = true;
                } else {
                    wrongScan();
                    showConfirmSnackbar(R.string.toast_invalid_package);
                }

                refreshUI();
            });

        } else {
            // With the confirm setting, only the expected package is accepted.
            if (mSettings.isConfirmSourcePackage() && !ValueHelper.eq(mSourcePackage, package_)) {
                wrongScan();
                showConfirmSnackbar(R.string.toast_invalid_package);
            } else {
                mSourcePackage = new StockQuantPackage(package_);
                srcPackageWasConfirmed = true;
            }
            refreshUI();
        }
    }

    /**
     * Any destination package is accepted without checks.
     */
    public void applyDestinationPackage(ErpRecord package_) {
        mDestinationPackage = new StockQuantPackage(package_);
        refreshUI();
    }

    /**
     * Finds the picking's package level for a package; add mode never looks one up.
     */
    private void searchStockPackageLevel(ErpId packageId, Consumer<StockPackageLevel> onComplete, Runnable onEmpty) {
        if (isAddNewItem) {
            onEmpty.run();
            return;
        }
        Object[] domain = new Object[]{
                OEDomain.eq("picking_id", mPicking.getId()),
                OEDomain.eq("package_id", packageId)
        };
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);

        mDataService.loadSearchData(StockPackageLevel.getModel(), StockPackageLevel.fields(StockPackageLevel.getFields()),
                null, domain, new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ErpRecord> result = response.getResult().getRecords();
                        if (!result.isEmpty()) {
                            onComplete.accept(new StockPackageLevel(result.get(0)));
                        } else {
                            onEmpty.run();
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progress);
                    }
                }, true);
    }

    /**
     * Shows a product progress dialog and loads the product.
     */
    private void loadProduct(ErpId pId, Consumer<ProductVariant> consumer) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);

        loadProduct(pId, consumer, progress);
    }

    /**
     * Load failures are ignored; the dialog is hidden when the repository finishes.
     */
    private void loadProduct(ErpId pId, Consumer<ProductVariant> consumer, ProgressDialog progress) {
        repository.loadProduct(pId, consumer, () -> {}, () -> DialogUtil.hideDialog(progress));

    }

    /**
     * Saves the decimal flag and pad value; onCreate restores the decimal flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("WarehouseTransferFragment.IS_DECIMAL_ENABLED", isDecimalEnabled);
        outState.putFloat("WarehouseTransferFragment.EXTRA_QTY", getCurrentQuantity());
    }

    /**
     * Continues the line load: lot, then packaging, then unit, where the dialog is hidden.
     */
    private void verifyDecimal(ProgressDialog progress){
        loadLot(() -> processPackaging(progress, () -> loadOperationUnitOfMeasure(progress)));
    }

    /**
     * Shows the picking's product, customer and shipping notes and the container when any is set.
     */
    private void setPikingNotes() {
        String productNotes = mPicking.getProductNotes();
        String customerNotes = mPicking.geCustomerNotes();
        String shippingNotes = mPicking.getShippingNotes();

        if (!ValueHelper.isEmpty(productNotes)) {
            tvProductNotes.append(Html.fromHtml(getString(R.string.product_notes, productNotes)));
            tvProductNotes.setVisibility(View.VISIBLE);
        }
        if (!ValueHelper.isEmpty(customerNotes)) {
            tvCustomerNotes.setText(Html.fromHtml(getString(R.string.customer_notes, customerNotes)));
            tvCustomerNotes.setVisibility(View.VISIBLE);
        }
        if (!ValueHelper.isEmpty(shippingNotes)) {
            tvShippingNotes.setText(Html.fromHtml(getString(R.string.order_notes, shippingNotes)));
            tvShippingNotes.setVisibility(View.VISIBLE);
        }
        if (!ValueHelper.isEmpty(shippingNotes) ||
                !ValueHelper.isEmpty(customerNotes) ||
                !ValueHelper.isEmpty(productNotes)) {
            additionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadOperationUnitOfMeasure(ProgressDialog progress) {
        ErpId uomId = mPackOperation.getUnitOfMeasure().getKey();
        // Marks a finished load so the completion callback does not refresh twice.
        AtomicBoolean loaded = new AtomicBoolean();

        repository.loadUnitOfMeasure(uomId, uom -> {
            loaded.set(true);
            processUnitOfMeasure(uom);

            // Without the available-count setting the unit button is hidden.
            if (!isShowAvailableCount() && mUomButton != null) {
                mUomButton.setVisibility(View.GONE);
            }

            if (mTodoMode && !isConfirmProduct()) {
                autoFillProduct(progress);
            } else {
                // With product confirmation or serials the pad starts at 0, otherwise at 1 unless
                // a packaging set it.
                if (isConfirmProduct() || isSerialTracking()) {
                    mInvNumPad.setInitialValue(0f);
                }  else if (mProductData != null && !mProductData.getBooleanValue("INCREMENTED_BY_PACKAGE")) {
                    setInitialNumPadValue(1f);
                }
                // The autocomplete setting fills the reserved total, except for serials and GS1
                // scans.
                if (mSettings.isAutocompleteQty() && !mPackOperation.isSerialTracking() && !isGS1Code) {
                    setInitialNumPadValue(getReservedQty());
                }
                refreshUI();
                DialogUtil.hideDialog(progress);
            }
            // Event 1 lets a GS1 handler continue after loading.
            gs1EventHandler.accept(1);
            if(ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)){
                setPikingNotes();
            }
        }, () -> {
            // The repository runs this after a load too; only a failed load is handled here.
            if (loaded.get()) return;
            DialogUtil.hideDialog(progress);
            refreshUI();
        });
    }

    private void setProductVariant(ProductVariant variant){
        this.productVariant = variant;
        refreshUI();
    }

    /**
     * Loads the move's packaging when it has one, otherwise continues at once.
     */
    private void processPackaging(ProgressDialog progress, Runnable packagingLoaded) {
        if (mStockMove.getProductPackagingId() != null ) {
            loadProductPackaging(mStockMove.getProductPackagingId().getKey(), progress, packagingLoaded);
        } else {
            packagingLoaded.run();
        }
    }

    /**
     * An empty result ends the chain and hides the dialog.
     */
    private void loadProductPackaging(ErpId packagingId, ProgressDialog progress, Runnable onComplete){
        ErpService.getInstance().getDataService().loadFormData("product.packaging", packagingId, ProductPackaging.fields(ProductPackaging.getFields("product.packaging")), new JsonResponseHandler<FormDataResponse>() {

            @Override
            public void onSuccess(FormDataResponse response) {
                if (!ValueHelper.isEmpty(response.getResult())) {
                    productPackaging = new ProductPackaging(response.getResult().get(0));
                    onComplete.run();
                } else {
                    DialogUtil.hideDialog(progress);
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progress);
            }
        });
    }

    /**
     * A rounding below 1, e.g. 0.01, enables decimal input; 1.0 keeps whole numbers.
     */
    protected void processUnitOfMeasure(UnitOfMeasure uom) {
        if (uom.getRounding() < 1.0f) {
            mInvNumPad.setDecimalEnable();
            isDecimalEnabled = true;
        }

        mPackOperation.setUnitOfMeasure(uom);
        mPackOperationUoM = uom;

        setUnitOfMeasure(uom);
    }

    protected void setUnitOfMeasure(UnitOfMeasure uom) {
        currentUoM = uom;
    }


    /**
     * Checks the picking's lines and shows that the product is not in the transfer, or another
     * message if the check fails.
     */
    private void showNoOperationsMessage(ErpRecord product, ProgressDialog progressDialog) {
        Set<String> fields = new HashSet<>();
        fields.add("id");

        Object[] domain = new Object[]{
                OEDomain.eq("picking_id", mPicking.getId()),
        };

        // The isAdded checks avoid getString on a detached fragment.
        JsonResponseHandler<ErpDataResponse> responseHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                if (!isAdded()) {
                    return;
                }

                showWrongScan(getString(R.string.snack_no_such_product_in_transfer));
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFailure(Throwable t, String errMsg) {
                if (!isAdded()) {
                    return;
                }

                String message = getString(R.string.toast_no_operations_with_product_no_count, product.getName());
                showConfirmSnackbar(message);
                DialogUtil.hideDialog(progressDialog);

            }
        };

        mDataService.loadSearchData(PackOperation.getModel(), fields, null, domain, responseHandler, true);
    }

    /**
     * Loads batch lines to move the unstarted lines of this picking to the chosen box.
     */
    private void loadNotCompletePackOperations() {
        // Condition to load Pack Operations

        Object[] domain;
        // Under the custom-behavior flag only batch lines with nothing done are loaded.
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            domain = new Object[]{
                    OEDomain.eq("picking_id.batch_id", mPicking.getBatchId().getKey()),
                    OEDomain.eq("qty_done", 0)
            };
        } else {
            domain = new Object[]{
                    OEDomain.eq("picking_id." + StockPicking.getBatchField(), mPicking.getBatchId().getKey())
            };
        }

        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        JsonResponseHandler<ErpDataResponse> responseHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                    List<PackOperation> packOperations = ValueHelper
                            .convertRecords(
                                    response.getResult().getRecords(),
                                    PackOperation.converter()
                            );

                    // Keeps unstarted lines of the current picking.
                    List<PackOperation> notCompletePackOperations = new ArrayList<>();
                    for (PackOperation packOperation : packOperations) {
                        if (packOperation.getDoneQTY() == 0
                                && ValueHelper.eq(packOperation.getPicking(), mPicking)) {

                            notCompletePackOperations.add(packOperation);
                        }
                    }


                    // With several boxes, a box already used by another line is refused and the
                    // line's destination restored.
                    if (mSettings.isMultipleBoxesForOneTransfer()) {
                        for (PackOperation packOperation : packOperations) {
                            if (ValueHelper.eq(packOperation.getDestination(), mDestinationLocation)) {
                                DialogUtil.hideDialog(progressDialog);
                                mDestinationLocation = new StockLocation(mPackOperation.getDestination());
                                refreshUI();

                                showWrongScan(getString(R.string.the_box_is_already_taken,  mDestinationLocation.getName()));
                                return;
                            }
                        }
                    }

                    // Any unstarted lines are moved to the box.
                    if (!notCompletePackOperations.isEmpty()) {
                        changeDestinationLocation(notCompletePackOperations, progressDialog);
                    } else {
                        DialogUtil.hideDialog(progressDialog);
                    }
                } else {
                    DialogUtil.hideDialog(progressDialog);
                }
            }

            @Override
            public void onFailure(Throwable t, String errMsg) {
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                DialogUtil.hideDialog(progressDialog);
            }
        };

        mDataService.loadSearchData(
                PackOperation.getModel(),
                PackOperation.fields(PackOperation.getFields()),
                null,
                domain,
                responseHandler,
                true
        );
    }

    /**
     * Writes the box as destination of each given line, through the wave under the custom-behavior
     * flag or through the picking otherwise.
     */
    private void changeDestinationLocation(List<PackOperation> notCompletePackOperations, final ProgressDialog progressDialog) {
        // Without several boxes per transfer, only lines whose destination is the picking's are
        // moved.
        if (!(mSettings.isMultipleBoxesForOneTransfer()) && !(ValueHelper.eq(mPicking.getDestination(), mPackOperation.getDestination()))) {
            DialogUtil.hideDialog(progressDialog);
            return;
        }

        ErpRecord data = new ErpRecord();

        List<OE2ManyUpdateOperation> move_line_ids = new ArrayList<>();
        for(PackOperation notCompletePackOperation : notCompletePackOperations) {
            ErpRecord record = new ErpRecord();
            record.put("location_dest_id", mDestinationLocation.getId());
            move_line_ids.add(new OE2ManyUpdateOperation(notCompletePackOperation.getId(), record));
        }

        ErpId updatingId;
        String modelName;
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            updatingId = mPicking.getBatchId().getKey();
            modelName = StockPickingWave.getModel();
        } else {
            updatingId = mPicking.getId();
            modelName = "stock.picking";
        }
        data.put("move_line_ids", move_line_ids);

        mDataService.updateModel(
                data,
                updatingId,
                modelName,
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                    }
            }
        );
    }

    private boolean isConfirmDestinationLocation() {
        return mSettings.isConfirmDestinationLocation();
    }

    /**
     * GS1 scans never apply default lots, since the barcode carries the lot.
     */
    private boolean isApplyDefaultLots() {
        if (isGS1Code) {
                return false;
        }

        return mSettings.isApplyDefaultLots();
    }

    private boolean isBlindReception() {
        return mSettings.isBlindReception();
    }

    private boolean isEnableOverFlow() {
        return mSettings.isEnableOverFlow();
    }

    private boolean isConfirmProduct() {
        return mSettings.isConfirmProduct();
    }

    /**
     * Suggesting the next product applies only to cluster picking.
     */
    private boolean isSuggestNextProdForCP() {
        if (isClusterPicking) {
            return mSettings.isSuggestNextProductForCluster();
        } else {
            return false;
        }
    }

    private boolean isShowAvailableCount() {
        return mSettings.isShowAvailableCount();
    }

    private boolean isPackageEnable() {
        return mSettings.isPackageEnable(mActivity);
    }

    private boolean isAllowCreatePackage() {
        return mSettings.isAllowCreatingPackages(mActivity);
    }

    /**
     * Rebuilds every button, label and the confirm state from the fields; nearly every change ends
     * here.
     */
    protected synchronized void refreshUI() {
        if (mMainLayout.getVisibility() != View.VISIBLE) {
            mMainLayout.setVisibility(View.VISIBLE);
        }

        // The serial refresh runs after the lot refresh, so for serials its lot title wins.
        refreshSourceLocationButton();
        refreshProductButton();
        refreshLotButton();
        refreshSerialButton();

        refreshDestinationLocation();

        // Quantity labels are shown only for a line.
        if (mPackOperation != null) {
            if (isSerialTracking()) {
                setConfirmListenerForTrackingProducts();
            }
            if (isShowAvailableCount()) {
                float currentQuantity = getCurrentQuantity();
                // Shows available and demand in the displayed unit, colored by the pad value.
                currentQuantity = ValueHelper.dataToFloat(currentQuantity);
                float availableQty = getAvailableQty();
                float deliveryQty = mInitialDemandUoM;
                if (mPackOperations != null && currentUoM != null) {
                        availableQty = convertValue(currentUoM.getUoMType(), getAvailableQty());
                        deliveryQty = convertValue(currentUoM.getUoMType(), mInitialDemandUoM);
                }

                // For available 10, 4 is yellow, 10 green, 0 or 12 red.
                int countColor = R.color.green;
                if (currentQuantity > 0 && currentQuantity < availableQty) {
                    countColor = R.color.yellow;
                } else if (currentQuantity == availableQty) {
                    countColor = R.color.green;
                } else {
                    countColor = R.color.red;
                }

                if (isInputZone() || isInternalZone() || isPickZone() || isPackZone() || isOutputZone()) {
                    if (mInfoLabel.getBackground() != null) {
                        int color;
                        int drawable;
                        // Orange when availability differs from demand, e.g. 6 of 10.
                        if (availableQty != deliveryQty) {
                            drawable = R.drawable.circle_info_orange;
                            color = ContextCompat.getColor(mActivity, R.color.orange);
                        } else {
                            drawable = R.drawable.circle_info;
                            TypedValue value = new TypedValue();
                            mActivity.getTheme().resolveAttribute(R.attr.textColorMain, value, true);
                            color = value.data;
                        }

                        Drawable backgroundDrawable = ContextCompat.getDrawable(mActivity,drawable);
                        mInfoLabel.setBackground(backgroundDrawable);
                        mInfoLabel.setTextColor(color);

                        if (!isBlindReception()) {
                            mInfoLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }

                int countColorInt = getResources().getColor(countColor);
                DecimalFormat df;
                // Decimals show up to five digits; whole numbers round down, e.g. 2.9 shows 2.
                if (isDecimalEnabled) {
                    df = new DecimalFormat("#,###,###.#####");
                } else {
                    df = new DecimalFormat("#,###,###,###");
                    df.setRoundingMode(RoundingMode.DOWN);
                }
                String availableFormat = df.format(availableQty);
                String demandFormat = df.format(deliveryQty);
                String uomName;
                if (currentUoM != null) {
                    uomName = currentUoM.getDisplayName();
                } else if (mPackOperation.getUnitOfMeasure() != null) {
                    uomName = mPackOperation.getUnitOfMeasure().getValue();
                } else {
                    uomName = "Unit(s)";
                }

                String format;

                // Drops the alpha part of the color for the HTML format.
                if (isInputZone()) {
                    format = getString(
                            R.string.format_qty_receipt,
                            Integer.toHexString(countColorInt).substring(2),
                            availableFormat,
                            uomName
                    );
                } else if (isInternalZone() || isPickZone() || isOutputZone() || isPackZone()) {
                    format = getString(
                            R.string.format_qty_pick,
                            Integer.toHexString(countColorInt).substring(2),
                            availableFormat,
                            uomName
                    );
                } else {
                    format = getString(
                            R.string.format_qty_wo11,
                            Integer.toHexString(countColorInt).substring(2),
                            availableFormat,
                            demandFormat,
                            uomName
                    );
                }
                mInvNumPad.setQtyLabel(Html.fromHtml(format));
            } else {
                String uomName;
                if (currentUoM != null) {
                    uomName = currentUoM.getDisplayName();
                } else if (mPackOperation.getUnitOfMeasure() != null) {
                    uomName = mPackOperation.getUnitOfMeasure().getValue();
                } else {
                    uomName = "Unit(s)";
                }
                mInvNumPad.setQtyLabel(Html.fromHtml(uomName));
            }
        } else {
            mInfoLabel.setVisibility(View.GONE);
            mInvNumPad.setQtyLabel("");
        }

        updateSourcePackageButton();
        updateDestinationPackageButton();

        refreshCustomerButton();
        refreshConfirmButton();

        // A package moves as one unit, so the pad is fixed at 1.
        if (mPackageLevel != null) {
            mInvNumPad.setQty("1");
            mInvNumPad.setEnableInput(false);
            mInvNumPad.setConfirmTitle(R.string.move_package);
            mInfoLabel.setVisibility(View.GONE);
            mInvNumPad.setQtyLabel(getString(R.string.package_qty));
        }

        refreshPackagingInfo();

        // Menu visibility depends on the state, so the menu is rebuilt.
        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Shows demand in packages, e.g. 24 with 12 per package gives 2 and the name.
     */
    private void refreshPackagingInfo() {
        if (productPackaging != null) {
            String text = ValueHelper.getStringBeautyFormat(mStockMove.getProductUomQty() / productPackaging.getQuantityByPackage()) + " " + productPackaging.getDisplayName();
            mInvNumPad.setPackagingLabelText(text);
            if (!isBlindReception()) {
                mPackagingLabel.setVisibility(View.VISIBLE);
            }
        } else {
            mPackagingLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets title, enabled state and visibility of the source package part; it also takes the
     * package from the line or level when none is set.
     */
    private void updateSourcePackageButton() {
        mSourceButton.setManualSearchListenerPackage(
                result -> {
                    applySourcePackage(result);
                    Events.eventPickingTransfer("manual_src_pack");
                },
                isAllowCreatePackage() ? ((value) -> buildCreatePackageDialog(value, true)) : null
        );

        if (mSourcePackage != null) {
            mSourceButton.setTitlePackage(mSourcePackage.getDisplayName(), srcPackageWasConfirmed);
        } else {
            mSourceButton.resetPackage();

            if (mPackOperation != null) {
                if (mPackOperation.getSourcePackage() != null) {
                    mSourcePackage = new StockQuantPackage(mPackOperation.getSourcePackage());
                    mSourceButton.setTitlePackage(mSourcePackage.getDisplayName());
                }
            } else if (mPackageLevel != null) {
                mSourcePackage = new StockQuantPackage(mPackageLevel.getPackage());
                mSourceButton.setTitlePackage(mSourcePackage.getDisplayName(), srcPackageWasConfirmed);
            }
        }

        // Enabled without line or level or while unconfirmed, disabled for levels, otherwise until
        // a source is chosen.
        if (mPackOperation == null && mPackageLevel == null) {
            mSourceButton.setEnabledPackage(true);
        } else if (!srcPackageWasConfirmed) {
            mSourceButton.setEnabledPackage(true);
        } else if (mPackageLevel != null) {
            mSourceButton.setEnabledPackage(false);
        } else {
            mSourceButton.setEnabledPackage(mSourceLocation == null);
        }

        // Set package section visibility
        if (mSourcePackage != null || (mPackOperation != null && mPackOperation.getSourcePackage() != null)
                || mPackageLevel != null) {
            mSourceButton.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            mSourceButton.setVisibilityPackage(mSourceButton.isEnabledPackage() && isPackageEnable());
        }
    }

    /**
     * A set destination package opens the manage dialog; without one the button searches packages.
     */
    private void updateDestinationPackageButton() {
        if (mDestinationPackage != null) {
            mDestinationButton.setManualClickListenerPackage(v -> showEditDestPackageDialog());
            mDestinationButton.setSoftListenerPackage(v -> showEditDestPackageDialog());
            mDestinationButton.setTitlePackage(mDestinationPackage.getDisplayName());
        } else {
            mDestinationButton.setManualSearchListenerPackage(
                    result -> {
                        applyDestinationPackage(result);
                        Events.eventPickingTransfer("manual_dest_pack");
                    },
                    isAllowCreatePackage() ? ((value) -> buildCreatePackageDialog(value, false)) : null
            );
            mDestinationButton.setSoftListenerPackage(this);
            mDestinationButton.resetPackage();
        }

        if (isOutZoneAndShowNextProductOnForDropp()) {
            mDestinationButton.setEnabledPackageOnly(mPackOperation != null &&
                    mSourceLocation != null && mProductData != null);
        } else {
            // Enabled for a line, or a new item with product, after the source is confirmed.
            mDestinationButton.setEnabledPackage(
                    (mPackOperation != null ||
                            isAddNewItem &&
                                    mProductData != null) && mSourceLocation != null && srcLocationWasConfirmed);
        }

        if (mDestinationPackage != null || (mPackOperation != null && mPackOperation.getDestinationPackage() != null)) {
            mDestinationButton.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            if (isOutZoneAndShowNextProductOnForDropp()) {
                mDestinationButton.setVisibilityPackage(isPackageEnable());
                return;
            }
            mDestinationButton.setVisibilityPackage(mDestinationButton.isEnabledPackage() && isPackageEnable());
        }
    }

    /**
     * Offers clearing the package locally or deleting it on the server.
     */
    private void showEditDestPackageDialog() {
        if (mDestinationPackage != null) {
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(getString(R.string.manage_package, mDestinationPackage.getName()))
                    .setMessage(R.string.manage_package_message)
                    .setOkAction(R.string.title_clear, () -> {
                        mDestinationPackage = null;
                        refreshUI();
                    })
                    .setNegativeAction(R.string.delete, () -> {
                        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
                        deletePackage(
                                mDestinationPackage.getId(),
                                () -> {
                                    DialogUtil.hideDialog(dialog);
                                    mDestinationPackage = null;
                                    refreshUI();
                                },
                                () -> DialogUtil.hideDialog(dialog)
                        );
                    })
                    .setNeutralAction(R.string.cancel, () -> {
                        // do nothing
                    })
                    .show();
        }
    }

    /**
     * Deletes the stock.quant.package record and reports success or failure.
     */
    private void deletePackage(ErpId id, Runnable onSuccess, Runnable onFailure) {
        ErpService
                .getInstance()
                .getDataService()
                .unlinkModel(
                        mDestinationPackage.getId(),
                        "stock.quant.package",
                        new JsonResponseHandler<ErpBooleanResponse>() {
                            @Override
                            public void onSuccess(ErpBooleanResponse response) {
                                onSuccess.run();
                            }

                            @Override
                            public void onFailure(Throwable t, String errMsg) {
                                onFailure.run();
                            }

                            @Override
                            public void onFail(ErpBaseResponse response) {
                                onFailure.run();
                            }
                        }
                );
    }

    /**
     * Shows the line's owner or the chosen customer; owner input needs a product.
     */
    private void refreshCustomerButton() {
        mProductButton.resetOwner();

        if (mPackOperation != null && mPackOperation.getOwner() != null) {
            mProductButton.setTitleOwner(mPackOperation.getOwner().getValue());
        } else if (mProductData == null) {
            mProductButton.setEnabledOwner(false);
        } else {
            mProductButton.setEnabledOwner(true);
        }

        if (mCustomer != null) {
            mProductButton.setTitleOwner(mCustomer.getDisplayName());
        }

        // Without any owner, visibility follows the owner setting; otherwise the owner-tracking
        // preference.
        if (mCustomer == null && (mPackOperation == null || mPackOperation.getOwner() == null)) {
            // no owner selected = fall back to the owner setting
            mProductButton.setVisibilityOwner(mSettings.isOwnerEnable(mActivity));
        } else {
            mProductButton.setVisibilityOwner(ErpPreference.isTrackingOwner(mActivity));
        }
    }

    /**
     * Shows the chosen source or the expected one; without confirmation the line's location is
     * adopted.
     */
    private void refreshSourceLocationButton() {
        ErpRecord actualStockMoveSource = null;
        if (mPackOperation != null) {
            actualStockMoveSource = new ErpRecord(mPackOperation.getLocation());
        } else if (mPackageLevel != null && mPackageLevel.getSource() != null) {
            actualStockMoveSource = new ErpRecord(mPackageLevel.getSource());
        }

        mSourceButton.setDomainSupplier(this::getDomainForSourceLocation);
        // The button stays enabled until the source is confirmed, or while its package is
        // unconfirmed.
        if (mSourceLocation != null) {
            mSourceButton.setTitle(mSourceLocation.getDisplayName(), srcLocationWasConfirmed);
            if (!srcPackageWasConfirmed) {
                mSourceButton.setEnabled(true);
                mSourceButton.setEnabledPackageOnly(true);
            } else {
                mSourceButton.setEnabled(!srcLocationWasConfirmed);
            }
        } else {
            mSourceButton.reset();

            if (actualStockMoveSource != null) {
                // With confirmation the expected location is shown unconfirmed.
                if (mSettings.isConfirmSourceLocation()) {
                    mSourceButton.setTitle(actualStockMoveSource.getDisplayName(), false);
                } else {
                    mSourceLocation = actualStockMoveSource;
                    mSourceButton.setTitle(mSourceLocation.getDisplayName());
                    mSourceButton.setEnabled(false);
                }
            } else {
                mSourceButton.setEnabled(false);
            }
        }
    }

    /**
     * Shows the chosen or expected destination and enables it by the change and confirmation
     * rules.
     */
    private void refreshDestinationLocation() {

        ErpRecord destinationLocation = null;
        if (mPackOperation != null) {
            destinationLocation = new ErpRecord(mPackOperation.getDestination());
        } else if (mPackageLevel != null) {
            destinationLocation = new ErpRecord(mPackageLevel.getDestination());
        }

        if (mDestinationLocation != null) {
            mDestinationButton.setTitle(mDestinationLocation.getDisplayName(), destLocationWasConfirmed);
        } else {
            mDestinationButton.reset();
            if (destinationLocation != null) {
                if (isConfirmDestinationLocation()) {
                    mDestinationButton.setTitle(destinationLocation.getDisplayName(), false);
                } else {
                    mDestinationLocation = destinationLocation;
                    mDestinationButton.setTitle(destinationLocation.getDisplayName());
                }
            }
        }

        // In cluster mode the user must still scan a box.
        if (isNeedScanBox()) {
            mDestinationButton.setTitle(getString(R.string.scan_box), false);
        }

        // Enabled if changing is allowed, a confirmation is pending, or the set destination is
        // unconfirmed.
        boolean isEnable = mSettings.isAllowChangeOfDestination() ||
                (mDestinationLocation == null && isConfirmDestinationLocation()) ||
                (mDestinationLocation != null && !destLocationWasConfirmed);

        if (isOutZoneAndShowNextProductOnForDropp()) {
            mDestinationButton.setVisibilityPackage(isPackageEnable());
            mDestinationButton.setEnabledPackageOnly(mSourceLocation != null && mProductData != null);
            mDestinationButton.setEnabled(mSourceLocation != null && mProductData != null && mDestinationPackage != null && isEnable);

            if (mDestinationButton.isEnabled() && mDestinationPackage != null) {
                mDestinationButton.setSoftListener(this);
            }
        } else {
            mDestinationButton.setEnabled(mSourceLocation != null && isEnable);
        }

    }

    /**
     * && binds tighter than ||: the destination equals the picking's, or the line goes there and
     * none is chosen; confirm stays blocked meanwhile.
     */
    private boolean isNeedScanBox() {
        return isClusterPicking && !mSettings.isAddBoxesBeforeCluster() &&
                mPackOperation != null &&
                (ValueHelper.eq(mPicking.getDestination(), mDestinationLocation) ||
                        (ValueHelper.eq(mPicking.getDestination(), mPackOperation.getDestination())) && mDestinationLocation == null);
    }

    /**
     * Shows the product, hides it for package levels, and adopts the line's product when no
     * confirmation is needed.
     */
    private void refreshProductButton() {
        ErpRecord product = null;
        if (mPackOperation != null) {
            product = new ErpRecord(mPackOperation.getProduct());
        } else {
            if (mPackageLevel != null) {
                //It is possible only for the package level. Just reseting should be enough
                mProductButton.reset(getString(R.string.title_item_product_or_lot));
                mProductButton.setEnabled(false);
                mProductButton.setVisibility(View.GONE);
                mProductButton.setEnabledLot(false);
                mProductButton.setVisibilityLot(false);
                return;
            }
        }

        if (mProductData != null) {
            mProductButton.setTitle(mProductData.getDisplayName());
            if (isLotTracking()) {
                mProductButton.setVisibilityLot(true);
            }
        } else {
            mProductButton.reset(getString(R.string.title_item_product_or_lot));
            if (product != null) {
                if (isConfirmProduct()) {
                    mProductButton.setTitle(product.getDisplayName(), false);
                } else {
                    mProductData = new ErpRecord(product);
                    mProductButton.setTitle(mProductData.getDisplayName());
                }

                setProductIcon(product);
            }
        }

        if (isOutZoneAndShowNextProductOnForDropp()) {
            mProductButton.setEnabled(mSourceLocation != null);
            if (mProductButton.isEnabled()) {
                mProductButton.setSoftListener(this);
            }
        }
    }

    /**
     * Shows the lot part for lot tracking; without line or add mode the lot button is only
     * enabled.
     */
    private void refreshLotButton() {

        if (!isAddNewItem && mPackOperation == null) {
            mProductButton.setEnabledLot(true);
            return;
        }

        if (isLotTracking() && mPackOperation != null) {
            // A new location may hold other lots, so the line's lot, the pair and the pad are
            // reset.
            if (mSourceLocation != null && initialSourceLocation != null && !initialSourceLocation.getDisplayName().equals(mSourceLocation.getDisplayName())) {
                initialSourceLocation = mSourceLocation;
                //Reset Lot button because every location can content it's own lots.
                sourceLocationWasChanged = true;
                resetLotButton();
                return;
            }

            if (isTrackingOptionsEnable()) {
                mProductButton.setVisibilityLot(true);
            }
            // With default lots the line lot is shown confirmed, otherwise it must be scanned.
            if (mPackOperation.getLot() != null && mPackOperation.getLot().getValue() != null) {
                //Make checkbox uncheked if confirm lot not addresses to this lot / Make checkbox checked if confirm lot addresses to this lot
                if (!isApplyDefaultLot)
                    mProductButton.setTitleLot(getLotName(mPackOperation.getLot().getValue()), false);
                else
                    mProductButton.setTitleLot(getLotName(mPackOperation.getLot().getValue()));
            }

            if (!isApplyDefaultLot) {
                mProductButton.setEnabledLot(true);
            }

            // A lot name without lot is shown as is; no lot shows the hint.
            if (!ValueHelper.isEmpty(mPackOperation.getLotName()) && mPackOperation.getLot() == null) {
                mProductButton.setTitleLot(getLotName(mPackOperation.getLotName()));
            } else if (mPackOperation.getLot() == null) {
                setLotHint();
            }
            setLotValue();
        } else if (isLotTracking() && isAddNewItem && mProductData != null) {
            mProductButton.setVisibilityLot(true);
            setLotHint();
            setLotValue();
        } else {
            mProductButton.setVisibilityLot(false);
        }
    }

    /**
     * Shows the chosen lot, confirmed or not.
     */
    private void setLotValue() {
        if (erpLotPair != null && erpLotPair.getValue() != null) {
            String lotName = getLotName(erpLotPair != null ? erpLotPair.getValue() : "");
            if (!isLotConfirmed) {
                mProductButton.setTitleLot(lotName, false);
            } else {
                mProductButton.setTitleLot(lotName);
            }
        }
    }

    /**
     * Default lots disable the button when lots may be created and the location is unchanged.
     */
    private void setLotHint() {
        if (isApplyDefaultLot && isAllowLotCreate() && !sourceLocationWasChanged) {
            mProductButton.setEnabledLot(false);
            mProductButton.setTitleLot(getString(R.string.lot_applied_default));
        } else {
            mProductButton.setEnabledLot(true);
            mProductButton.setTitleLot(getString(R.string.scan_lot_of_the_product), false);
        }
    }

    /**
     * Clears the lot on the local line and on the screen and sets the pad to 0.
     */
    private void resetLotButton() {
        mPackOperation.put("lot_id", null);
        erpLotPair = null;
        mInvNumPad.setQty(String.valueOf(0));
        mProductButton.setEnabledLot(true);
        mProductButton.setTitleLot(getString(R.string.scan_lot_of_the_product), false);
    }

    /**
     * Also records the lot so getLotName can use its expiration date.
     */
    private String getLotName(StockProductionLot lot) {
        currentLot = lot;
        return getLotName(lot.getName());
    }

    /**
     * Appends the expiration date, or the lot's stored date, and the best-before date.
     */
    private String getLotName(String lotName) {
        int textResourceId = R.string.end_of_life_format;

        // Version 14 labels the date as best before.
        if(ErpService.getInstance().isV14()){
            textResourceId = R.string.best_before_format;
        }

        if (bestExpirationDate != null) {
            lotName = lotName + "\n"+ getString(textResourceId, ValueHelper.applyDateTimeTranslation(mActivity, bestExpirationDate, ErpFieldType.DATE));
        } else {
            if (currentLot != null) {
                Date lifeDate = currentLot.getDateValue(StockProductionLot.getLifeExpirationDateField());
                if (lifeDate != null) {
                    lotName = lotName + "\n"+ getString(textResourceId, ValueHelper.applyDateTimeTranslation(mActivity, lifeDate, ErpFieldType.DATE));
                }
            }
        }

        if (bestBeforeDate != null) {
            lotName = lotName +
                    "\nBest before date " + ValueHelper.applyDateTimeTranslation(mActivity, bestBeforeDate, ErpFieldType.DATE);
        }
        return lotName;
    }

    /**
     * Shows serials for a line or a new item; a changed location resets them.
     */
    private void refreshSerialButton() {
        if (!isAddNewItem && mPackOperation == null) {
            mProductButton.setEnabledLot(true);
            return;
        }

        if (isSerialTracking() && mPackOperation != null) {

            mProductButton.setVisibilityLot(true);
            mProductButton.setEnabledLot(true);

            // A new location may hold other serials, so all are unconfirmed.
            if (mSourceLocation != null && initialSourceLocation != null && !initialSourceLocation.getDisplayName().equals(mSourceLocation.getDisplayName())) {
                initialSourceLocation = mSourceLocation;
                //Reset Lot button because every location can content it's own lots.
                resetSerialButton();
                sourceLocationWasChanged = true;
                return;
            }
            // Default serials show their names, or a default note.
            if (isApplyDefaultLots() && !sourceLocationWasChanged) {
                if (ValueHelper.isEmpty(mCollectedSerialNumber)) {
                    if (!ValueHelper.isEmpty(getAllSerialNumberString())) {
                        mProductButton.setTitleLot(getAllSerialNumberString());
                    } else {
                        mProductButton.setTitleLot(getString(R.string.serial_applied_default));
                    }
                } else {
                    mProductButton.setTitleLot(getProcessedSerialNumberString());
                }
            } else if (ValueHelper.isEmpty(mCollectedSerialNumber) || ValueHelper.isEmpty(getProcessedSerialNumberString())) {
                mProductButton.setEnabledLot(true);
                mProductButton.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
            } else {
                // The title counts as confirmed when the pad equals the available quantity.
                mProductButton.setTitleLot(getProcessedSerialNumberString(), getAvailableQty() == mInvNumPad.getQty());
                mProductButton.setEnabledLot(true);
            }
        } else if (isSerialTracking() && isAddNewItem && mProductData != null) {
            mProductButton.setVisibilityLot(true);
            if (isApplyDefaultLots()) {
                if (ValueHelper.isEmpty(mCollectedSerialNumber)) {
                    if (!ValueHelper.isEmpty(getAllSerialNumberString())) {
                        mProductButton.setTitleLot(getAllSerialNumberString());
                    } else {
                        mProductButton.setTitleLot(getString(R.string.serial_applied_default));
                    }
                } else {
                    mProductButton.setTitleLot(getProcessedSerialNumberString());
                }
            } else if (ValueHelper.isEmpty(mCollectedSerialNumber) || ValueHelper.isEmpty(getProcessedSerialNumberString())) {
                mProductButton.setEnabledLot(true);
                mProductButton.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
            } else {
                mProductButton.setTitleLot(getProcessedSerialNumberString(), getAvailableQty() == mInvNumPad.getQty());
                mProductButton.setEnabledLot(true);
            }
        }
    }

    /**
     * Unconfirms all collected serials and sets the pad to 0, so they must be scanned again.
     */
    private void resetSerialButton() {
        for (PackOperation serial : mCollectedSerialNumber) {
            if (Boolean.TRUE.equals(serial.get("confirm_lot"))) {
                serial.put("confirm_lot", false);
            }
        }

        mProductButton.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
        mInvNumPad.setQty(String.valueOf(0));
    }

    /**
     * Lists up to three newest confirmed names, one per line.
     */
    private String getProcessedSerialNumberString() {
        StringBuilder res = new StringBuilder();
        int i = mCollectedSerialNumber.size();
        int count = 0;
        // Shows at most the last three confirmed serial numbers
        for (; i > 0; i--) {
            PackOperation serial = mCollectedSerialNumber.get(i - 1);
            if (serial.contains("confirm_lot") && !serial.getBooleanValue("confirm_lot")) {
                continue;
            }
            if (serial.getLotName() != null) {
                String lot = serial.getLotName();

                if (res.length() > 0) {
                    res.append("\n");
                }

                res.append(lot);
                // Stops after the third name.
                if (++count > 2) {
                    break;
                }
            }
        }

        return res.toString();
    }

    /**
     * Lists all lot names of the lines, comma separated.
     */
    private String getAllSerialNumberString() {
        StringBuilder res = new StringBuilder();
        for (PackOperation serial : mPackOperations) {
            if (serial.getLotName() != null) {
                if (res.length() > 0) {
                    res.append(", ");
                }
                res.append(serial.getLotName());
            }
        }

        return res.toString();
    }

    private List<String> getAllSerialNumbersList() {
        List<String> res = new ArrayList<>();
        for (PackOperation serial : mPackOperations) {
            if (serial.getLotName() != null) {
                res.add(serial.getLotName());
            }
        }

        return res;
    }

    /**
     * Default serials show a read-only list; otherwise a multi-select sets which collected serials
     * are confirmed.
     */
    private void callChooiseSerial() {
        if (ValueHelper.isEmpty(getSerialNumbersList())) {
            return;
        }

        if (isApplyDefaultLots()) {
            if (ValueHelper.isEmpty(getAllSerialNumbersList())) {
                return;
            }
            DialogUtil.showListDialog(mActivity, R.string.serial_number_label, getAllSerialNumbersList());

            return;
        }

        ModelMultiDialogFragment fragment = ModelMultiDialogFragment.newInstance(null, getString(
                R.string.serial_number_label), true);
        fragment.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> selectedSerialNumbers) {
                // Iterates a copy because lines are removed.
                for (PackOperation line : new ArrayList<>(mCollectedSerialNumber)) {
                    boolean isFound = false;
                    for (ErpIdPair serial : selectedSerialNumbers) {
                        if (line.getLotName() != null && line.getLotName().equals(serial.getValue())) {
                            isFound = true;
                        }
                    }
                    // Unselected matched serials are removed in input operations and add mode;
                    // others just get the flag.
                    if (!isFound && line.contains("need_matching") && line.getBooleanValue("need_matching") && isInputZone()) {
                        // Remove line we cannot match for input operation
                        mCollectedSerialNumber.remove(line);
                    } else if(!isFound && isAddNewItem){
                        mCollectedSerialNumber.remove(line);
                    } else {
                        line.put("confirm_lot", isFound);
                    }
                }
                // The pad shows how many are selected.
                setInitialNumPadValue(selectedSerialNumbers.size());
                refreshUI();
            }

            @Override
            public void pickedSingleModel(ErpIdPair model) {
            }
        });
        fragment.setData(getSerialNumbersList());
        fragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Items built from lots or, when only a name exists, a pair with null id.
     */
    private ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> getSerialNumbersList() {
        ArrayList<ModelMultiDialogFragment.MuitiSelectionModel> res =
                new ArrayList<>();
        for (PackOperation serial : mCollectedSerialNumber) {
            boolean isSelected = false;
            if (serial.contains("confirm_lot")) {
                isSelected = serial.getBooleanValue("confirm_lot");
            }

            if(serial.getLot() != null) {
                res.add(new ModelMultiDialogFragment.MuitiSelectionModel(serial.getLot(), isSelected));
            } else if(serial.getLotName() != null){
                res.add(new ModelMultiDialogFragment.MuitiSelectionModel(new ErpIdPair(null, serial.getLotName()), isSelected));
            }

        }
        return res;
    }

    /**
     * Enables confirm when locations, product or package, quantity and confirmations are complete.
     */
    private void refreshConfirmButton() {
        //If isLotTracking -> mProductButton.isDoneLot will be used in all form of logic

        boolean completedWithoutQty = mSourceLocation != null &
                mDestinationLocation != null;

        // Lot tracking also needs the lot part done.
        if(isLotTracking()){
            completedWithoutQty = completedWithoutQty & mProductButton.isDoneLot();
        }

        completedWithoutQty = completedWithoutQty &
                (mProductData != null || mPackageLevel != null);

        float qty = getCurrentQuantity();

        float _availableQty;
        if (currentUoM != null) {
            _availableQty = convertValue(currentUoM.getUoMType(), getAvailableQty());
        } else {
            _availableQty = getAvailableQty();
        }

        // With overflow any positive pad works; otherwise 0 < qty ≤ available, e.g. 5 of 5 passes
        // and 6 fails.
        boolean isValidQty = isEnableOverFlow() ? qty > 0 || mPackageLevel != null : qty > 0 && qty <= _availableQty || mPackageLevel != null;

        boolean isConfirmEnableWithoutPackageLevel = completedWithoutQty & isValidQty;
        // Add mode needs product, confirmed locations and a positive pad.
        boolean isAddNewItemPossible = (mProductData != null && mSourceLocation != null && mDestinationLocation != null)
                & (srcLocationWasConfirmed && destLocationWasConfirmed) & qty > 0;

        boolean isSpecialConfirmEnabled = isAddNewItem
                ? isAddNewItemPossible
                : isConfirmEnableWithoutPackageLevel;

        // An unconfirmed source package or a missing box blocks confirm.
        boolean isConfirmEnable = isSpecialConfirmEnabled & (mSourcePackage == null || srcPackageWasConfirmed) & !isNeedScanBox();
        mInvNumPad.setConfirmEnabled(isConfirmEnable);
        mConfirmButton.setEnabled(isConfirmEnable);
    }

    /**
     * Shows msgRes and returns false when value is null.
     */
    private boolean validate(Object value, int msgRes) {
        if (value == null) {
            showWrongScan(msgRes);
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

    /**
     * Sets menu visibility from the state; several items are always hidden here.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.menu_wh_create_change_lot)
                menuItem.setVisible(false);

            if (menuItem.getItemId() == R.id.menu_receive_line) {
                // With the base module, receive line also needs the apply-all-quantity preference.
                if(ErpPreference.getIsVentorBaseModuleInstalled(mActivity)){
                    menuItem.setVisible(
                            isAllowApplyingAllQtyOfProduct() && (mTodoMode || mProductData != null) && (
                                    !isProductTracking() ||
                                            isApplyDefaultLots() ||
                                            (
                                                    isLotTracking() && erpLotPair != null &&
                                                            isApplyDefaultLots()
                                            )));
                }
                else{
                    menuItem.setVisible((mTodoMode || mProductData != null) && (!isProductTracking() ||
                            isApplyDefaultLots() || (isLotTracking() && erpLotPair != null &&
                            isApplyDefaultLots())));
                }
                if (isAddNewItem)
                    menuItem.setVisible(false);
            }


            if (menuItem.getItemId() == R.id.menu_utires_attachment)
                menuItem.setVisible(false);

            if (menuItem.getItemId() == R.id.menu_scrap)
                menuItem.setVisible(!isAddNewItem);



            if (menuItem.getItemId() == R.id.menu_action_skip) {
                menuItem.setVisible(mTodoMode || mPackageLevel != null);
                if (isAddNewItem)
                    menuItem.setVisible(false);
            }
            if (menuItem.getItemId() == R.id.menu_utires_previous_document)
                menuItem.setVisible(false);

            // The unit item is not changed under the custom-behavior flag.
            if (menuItem.getItemId() == R.id.menu_unit_of_measure
                    && !ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE))
                menuItem.setVisible(mProductData != null && !isAddNewItem);
            if (menuItem.getItemId() == R.id.menu_put_in_pack) {
                menuItem.setVisible(mPackageLevel == null && ErpPreference.isTrackingPackage(getActivity()));
                // The put-in-pack setting decides toolbar or overflow placement.
                if (mSettings.isShowPutInPackInToolbar())
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                else
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (menuItem.getItemId() == R.id.menu_packages)
                menuItem.setVisible(false);
            // Input and internal moves change destination, others change source.
            if (menuItem.getItemId() == R.id.menu_putaway) {
                if (isInputZone()) {
                    menuItem.setTitle(R.string.change_destination);
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else if (isInternalZone()) {
                    menuItem.setIcon(R.drawable.ic_directions_white);
                    menuItem.setTitle(R.string.change_destination);
                } else
                    menuItem.setTitle(R.string.change_source);
                menuItem.setVisible(mProductData != null);
            }
            if (menuItem.getItemId() == R.id.menu_info) {
                if (isInputZone())
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setVisible(mProductData != null || (mPackOperation != null && mPackOperation.getProduct() != null));
            }
            if (menuItem.getItemId() == R.id.menu_moves_history)
                menuItem.setVisible(mProductData != null);
            if (menuItem.getItemId() == R.id.menu_set_date) {
                if (mProductData != null && isLotTracking()) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(false);
                }
            }
            if (menuItem.getItemId() == R.id.menu_keyboard) {
                if (isOutputZone() && ErpPreference.isKeyboardSetting(mActivity)) {
                    menuItem.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                    menuItem.setVisible(true);
                } else if (ErpPreference.isKeyboardSetting(mActivity)) {
                    menuItem.setIcon(mInvNumPad.isVisibility() ? R.drawable.ic_keyboard_hide : R.drawable.ic_keyboard);
                    menuItem.setVisible(true);
                }
            }
            if (menuItem.getItemId() == R.id.warehouse_settings_menu)
                menuItem.setVisible(false);

            if (menuItem.getItemId() == R.id.menu_mark_as_received)
                menuItem.setVisible(false);

            // Note and colli items are shown only under the other custom-behavior flag.
            if (menuItem.getItemId() == R.id.menu_note)
                menuItem.setVisible(mPicking != null && ErpService.getInstance().isCustomBehavior(CustomBehavior.ONLEVEL));

            if (menuItem.getItemId() == R.id.menu_colli_details)
                menuItem.setVisible(mPicking != null && ErpService.getInstance().isCustomBehavior(CustomBehavior.ONLEVEL));

        }
    }

    private boolean isAllowApplyingAllQtyOfProduct() {
        return ErpPreference.isAllowApplyingAllQtyOfProductSetting(mActivity);
    }

    private boolean isGroupStockUser() {
        return WarehouseService.shared().isGroupStockUser(mActivity);
    }

    /**
     * Runs the chosen menu action and reports an event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_skip:
                Events.eventPickingTransfer("skip");
                skipTransfer();
                break;
            case R.id.menu_info:
                Events.eventPickingTransfer("product_info");
                openProductInfo();
                break;
            case R.id.menu_putaway:
                Events.eventPickingTransfer("putaway");
                searchAvailableFromQuants();
                break;
            case R.id.menu_scrap:
                Events.eventPickingTransfer("scrap");
                // Scrapping a serial needs exactly one confirmed serial, e.g. 0 or 2 fails.
                if (isSerialTracking()) {
                    int countSNExist = 0;
                    for (PackOperation item1 : mCollectedSerialNumber){
                        if (item1.getBooleanValue("confirm_lot"))
                            countSNExist++;
                    }
                    if (countSNExist != 1) {
                        showWrongScan(R.string.scrap_error_for_sn);
                        break;
                    }
                }
                createScrapOrder();
                break;
            case R.id.menu_set_date:
                Events.eventPickingTransfer("set_date");
                showSetDateDialog(this::updateDateForLot);
                break;
            case R.id.menu_put_in_pack:
                Events.eventPickingTransfer("put_in_pack");
                putInPack();
                break;
            case R.id.menu_keyboard:
                mInvNumPad.openHideKeyboard();
                mActivity.invalidateOptionsMenu();
                Events.eventPickingTransfer(Events.getKeyboardEvent(mInvNumPad.isVisibility()));
                break;
            case R.id.menu_receive_line:
                Events.eventPickingTransfer("receive_line");
                receiveLine();
                break;
            case R.id.menu_attach_photo:
                Events.eventPickingTransfer("attach_images");
                attachImageDialog();
                break;
            case R.id.menu_view_attach:
                Events.eventPickingTransfer("view_attach");
                viewAttachDialog();
                break;
            case R.id.menu_moves_history:
                Events.eventPickingTransfer("history");
                openProductHistory();
                break;
            case R.id.menu_unit_of_measure:
                Events.eventPickingTransfer("uom_top");
                loadUnitsOfMeasure();
                break;
            case R.id.menu_mark_as_received:
                markAsReceived();
                break;
            case R.id.menu_note:
                // The note is stored locally after the server update.
                showSetNoteDialog(s -> mPicking.put("note", s));
                break;
            case R.id.menu_colli_details:
                openColliDetails();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void viewAttachDialog() {
        ViewAttachDialogFragment viewAttachDialogFragment = ViewAttachDialogFragment.newInstance(mPicking.getId());
        viewAttachDialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Marks the picking received, then reloads and refreshes.
     */
    private void markAsReceived() {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);
        WarehouseService.shared().markAsReceived(mPicking.getId(), progressDialog, () -> {
            reLoadPicking(this::refreshUI);
            showConfirmSnackbar(R.string.message_state_changed);
        });
    }

    /**
     * Gives the lot for scrap: none, the chosen lot, or confirmed serials.
     */
    private void getLotFoScrap(Consumer<ErpIdPair> consumer) {
        if(!isProductTracking())
            consumer.accept(null);
        else if (erpLotPair != null) {
            consumer.accept(erpLotPair);
        } else {
            // If none are confirmed, the consumer never runs and no scrap starts.
            if (!ValueHelper.isEmpty(mCollectedSerialNumber))
            {
                for (PackOperation item : mCollectedSerialNumber) {
                    if (item.getLot() != null && item.getBooleanValue("confirm_lot"))
                        consumer.accept(item.getLot());
                }
            }
            else {
                consumer.accept(null);
            }
        }
    }

    /**
     * Needs a line, a lot for lot tracking and a source location; the line's location is the
     * fallback.
     */
    private void createScrapOrder() {
        if (mPackOperation == null) {
            showConfirmSnackbar(R.string.select_product);
            return;
        }
        if (isLotTracking() && erpLotPair == null) {
            showWrongScan(R.string.yellow_field_warning);
            return;
        }

        ErpRecord sourceLocation = mSourceLocation;
        if (sourceLocation == null && mPackOperation.getLocation() != null)
            sourceLocation = new ErpRecord(mPackOperation.getLocation());
        if (sourceLocation == null) {
            showConfirmSnackbar(R.string.select_location);
            return;
        }
        final ErpRecord sourceLoc = sourceLocation;
        // The product is loaded first when not yet set.
        getLotFoScrap(pair -> {
            if (mProductData == null) {
                loadProduct(mPackOperation.getProduct().getKey(),
                        productVariant -> runScrap(productVariant, sourceLoc, pair));
            } else {
                runScrap(new ProductVariant(mProductData), sourceLoc, pair);
            }
        });
    }

    /**
     * Starts the scrap with the owner, source package and quantity, 1 for serials; then the lines
     * are reloaded.
     */
    private void runScrap(ProductVariant productVariant, ErpRecord sourceLoc, ErpIdPair pair) {
        ErpIdPair owner = mCustomer != null ? new ErpIdPair(mCustomer) : mPackOperation.getOwner();
        ErpIdPair pack = mSourcePackage != null ? new ErpIdPair(mSourcePackage) : null;
        float qty = isSerialTracking() ? 1 : getCurrentQuantity();
        new ScrapFunctionality(getActivity(), productVariant, sourceLoc, qty,
                pair, owner, pack, () -> {
            // Reloads the given lines, or reloads and reprocesses the current one.
            if (!ValueHelper.isEmpty(mPackOperationIds))
                loadPackOperation(mPackOperationIds);
            else {
                ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading_product, mActivity);
                reloadPackOperation(mPackOperation.getId(), progressDialog,
                        operation -> {
                            mPackOperation = operation;
                            processPackOperations(Collections.singletonList(operation), productVariant, progressDialog);
                        });
            }
        });
    }

    /**
     * Opens the photo dialog for the picking.
     */
    private void attachImageDialog() {
        AttachPhotoDialogFragment viewAttachDialogFragment = AttachPhotoDialogFragment.newInstance(mPicking.getId());
        viewAttachDialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Asks an expiration date only when used; it is set to 23:59:59 and cannot be before today.
     */
    public void showSetDateDialog(Runnable onDateSet) {
        if (!isUseExpirationDate()) {
            onDateSet.run();
            return;
        }
        final GregorianCalendar calendar = new GregorianCalendar();
        final DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            bestExpirationDate = calendar.getTime();
            onDateSet.run();
        };
        DatePickerDialog dialog = new DatePickerDialog(mActivity, dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        dialog.show();
    }

    /**
     * Writes the date to the lot's life_date when lot, product and date exist.
     */
    private void updateDateForLot() {
        if (!ValueHelper.isEmpty(erpLotPair) && mProductData != null && bestExpirationDate != null) {
            ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
            ErpRecord values = new ErpRecord();
            values.put("life_date", ValueHelper.getConvertedDateTimeToString(bestExpirationDate));
            ErpService.getInstance().getDataService().updateModel(values, erpLotPair.getKey(), StockProductionLot.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse response) {
                    refreshUI();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    DialogUtil.hideDialog(dialog);
                }
            });
        }
    }

    /**
     * Edits the note as plain text.
     */
    private void showSetNoteDialog(Consumer<String> onCreatedNote) {
        String note = mPicking.getNote();
        if (!ValueHelper.isEmpty(note))
            note = Html.fromHtml(note).toString().trim();

        DialogUtil.showCreateNewItemDialog(mActivity, note)
                .setTitle(getString(R.string.add_note))
                .setEditTextHint(getString(R.string.contact_mime_note))
                .setOkAction(string -> updateStockNote(string, () -> onCreatedNote.accept(string)))
                .show();
    }

    /**
     * An unchanged note is not sent and the callback does not run.
     */
    private void updateStockNote(String note, Runnable updateDone) {
        if (note != null && mPicking.getNote() != null && mPicking.getNote().equals(note))
            return;

        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpRecord record = new ErpRecord();
        record.put("note", note);
        updatePackOperation(record, mPicking.getId(), dialog, updateDone);
    }




    /**
     * Opens product info for the scanned or line product.
     */
    private void openProductInfo() {
        ErpId productId = null;
        if (mProductData != null)
            productId = mProductData.getId();
        else if (mPackOperation != null)
            productId = mPackOperation.getProduct().getKey();

        if (productId != null) {
            Intent infoActivity = new Intent(getActivity(), InfoActivity.class);
            infoActivity.putExtra("InfoActivity.PRODUCT_ID_EXTRA", productId);
            startActivity(infoActivity);
        }
    }



    /**
     * Requests put in pack through confirm; it runs only when the pad does not exceed
     * availability, and in add mode the pad is not checked.
     */
    private void putInPack() {
        if (!checkCorrectData(true))
            return;
        float qty = isAddNewItem ? 0 : ValueHelper.convertUoM(mPackOperation.getUoM().getUoMType(),
                currentUoM, mPackOperationUoM, getCurrentQuantity());
        if (qty <= getAvailableQty()) {
            needPutInPack = true;
            mConfirmButton.callOnClick();
        }
    }

    /**
     * Lists where the product is, with lots, dates and putaway rules, to pick a location.
     */
    public void searchAvailableFromQuants() {
        if (mProductData == null) {
            showConfirmSnackbar(R.string.putaway_scan_product_first);
            return;
        }
        if (isInternalZone() && mSourceLocation == null) {
            showConfirmSnackbar(R.string.toast_transfer_no_source);
            return;
        }
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_locations_search);
        loadQuants(mProductData.getId(), mPicking.getCompanyId().getKey(), quantList ->
        {
            // Lots of the quants are loaded to add their dates.
            List<ErpId> lotIds = Stream.of(quantList).map(StockQuantity::getLot)
                    .withoutNulls().map(ErpIdPair::getKey).distinct().toList();
            loadLots(lotIds, lotList -> {
                        Stream.of(lotList).forEach(l ->
                        {
                            Stream.of(quantList).filter(q -> ValueHelper.eq(q.getLot(), l))
                                    .forEach(qq -> qq.setExpirationDate(l.getDateValue(StockProductionLot.getLifeExpirationDateField())));
                        });
                        // Putaway rules are loaded on version 13.
                        if (ErpService.getInstance().isV13()) {
                            loadPutawayRules(quantList, progressDialog);
                        } else
                            processQuantsForLocation(quantList, new ArrayList<>(), progressDialog);
                    },
                    () -> DialogUtil.hideDialog(progressDialog));

        }, () -> {
            DialogUtil.hideDialog(progressDialog);
        });
    }

    /**
     * Quants of the product in the company and warehouse.
     */
    private void loadQuants(ErpId productId, ErpId companyId, Consumer<List<StockQuantity>> callback, Runnable onFail) {
        Object[] domain = new Object[]{
                OEDomain.eq("product_id", productId),
                OEDomain.eq("company_id", companyId),
                OEDomain.childOf("location_id", mWarehouse.getErpIdPair("view_location_id").getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()};
        ErpService.getInstance().getDataService().loadData("stock.quant", StockQuantity.fields(StockQuantity.getFields()),
                null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockQuantity> quants = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockQuantity.converter());
                        callback.accept(quants);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        onFail.run();
                    }
                });
    }

    /**
     * Loads putaway rules for the product in the warehouse.
     */
    private void loadPutawayRules(final List<StockQuantity> quants, final ProgressDialog progressDialog) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        Object[] pDomain = new Object[]{
                OEDomain.eq("product_id", mProductData.getId()),
                OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey()),
                OEDomain.childOf("location_in_id", mWarehouse.getErpIdPair("view_location_id").getKey())};
        dataService.loadData("stock.putaway.rule",
                StockPutawayRule.fields(StockPutawayRule.FIELDS), null, pDomain,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockPutawayRule> rules = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockPutawayRule.converter());
                        processQuantsForLocation(quants, rules, progressDialog);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                });
    }

    /**
     * Returns the lots, or an empty list; failures run onDone.
     */
    private void loadLots(List<ErpId> lotIds, Consumer<List<StockProductionLot>> callback, Runnable onDone) {
        ErpService.getInstance().getDataService().loadModelData(StockProductionLot.getModel(), lotIds,
                StockProductionLot.fields(StockProductionLot.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            List<StockProductionLot> lots = ValueHelper.convertRecords(response.getResult(), StockProductionLot.converter());
                            callback.accept(lots);
                        } else {
                            callback.accept(Collections.emptyList());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onDone.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        onDone.run();
                    }
                });
    }


    /**
     * Builds a deduplicated list of quant locations with putaway rules and applies the chosen one.
     */
    private void processQuantsForLocation(List<StockQuantity> quants, List<StockPutawayRule> putaways, ProgressDialog loader) {
        if (quants.size() == 0 && putaways.isEmpty()) {
            DialogUtil.hideDialog(loader);
            showConfirmSnackbar(
                    getString(R.string.no_quants_product, mProductData.getName()));
        } else {
            // Optionally show only the last part of location names
            DialogUtil.hideDialog(loader);
            // Short names keep the part after the last slash, e.g. Shelf 1 from WH/Stock/Shelf 1.
            if (ErpPreference.showShortLocationName(mActivity)) {
                for (StockQuantity quant : quants) {
                    ErpIdPair location = quant.getLocation();
                    if (!ValueHelper.isEmpty(location)) {
                        quant.put("location_id", new ErpIdPair(location.getKey(),
                                ValueHelper.substringAfterLast(location.getValue(), '/')));
                    }
                }
                for (StockPutawayRule putaway : putaways) {
                    ErpIdPair location = putaway.getOutLocation();
                    if (!ValueHelper.isEmpty(location)) {
                        putaway.put("location_out_id", new ErpIdPair(location.getKey(),
                                ValueHelper.substringAfterLast(location.getValue(), '/')));
                    }
                }
            }
            List<StockQuantity> filteredQuantList = new ArrayList<>();
            List<String> quantsListToDisplay = new ArrayList<>();

            List<StockQuantity> sortedList = Stream.of(quants).sortBy(quant -> {
                return quant.getLocation().getValue();
            }).toList();
            //exclude duplicates
            if (!sortedList.isEmpty()) {
                // The first quant is added before the loop, which then skips it as a duplicate.
                collectQuantPutaway(sortedList, putaways, filteredQuantList, quantsListToDisplay, sortedList.get(0));
                for (StockQuantity quant : sortedList) {
                    // Duplicates share location, owner, package and lot, or are both untracked.
                    if (!filteredQuantList.stream().anyMatch(it -> ValueHelper.eq(it.getLocation(),
                            quant.getLocation()) && ValueHelper.eq(quant.getOwner(), it.getOwner())
                            && ValueHelper.eq(quant.getPackage(), it.getPackage()) && (ValueHelper.eq(quant.getLot(), it.getLot())
                            || (!quant.isLotTracking() && !it.isLotTracking())))) {
                        collectQuantPutaway(sortedList, putaways, filteredQuantList, quantsListToDisplay, quant);
                    }
                }
            }

            //fill filteredQuantList with putaway locations values
            putaways.stream()
                    .map(StockPutawayRule::getOutLocation)
                    .sorted((o1, o2) -> o2.getValue().compareTo(o1.getValue()))// sort in reverse order
                    .forEach(putawayLocation -> {
                        // Rules are processed in reverse name order.
                        List<IntPair<StockQuantity>> collected =
                                Stream.of(filteredQuantList)
                                        .indexed()
                                        .filter(pair -> ValueHelper.eq(putawayLocation, pair.getSecond().getLocation()))
                                        .toList();

                        if (collected.isEmpty()) {
                            StockQuantity quantReserved = new StockQuantity();
                            quantReserved.put("location_id", putawayLocation);

                            String putawayMessage = getString(R.string.qty_putaway_rule, putawayLocation.getValue());
                            // Put putaways on top position
                            if (isInputZone() || isInternalZone()) {
                                // Each new rule goes on top, so the rules end in ascending order.
                                filteredQuantList.add(0, quantReserved);
                                quantsListToDisplay.add(0, putawayMessage);
                            } else {
                                filteredQuantList.add(quantReserved);
                                quantsListToDisplay.add(putawayMessage);
                            }
                        } else if (isInputZone() || isInternalZone()) {
                            // Quants at rule locations move to the top.
                            for (IntPair<StockQuantity> pair : collected) {
                                int index = pair.getFirst();
                                String message = quantsListToDisplay.get(index);
                                quantsListToDisplay.remove(index);
                                quantsListToDisplay.add(0, message);
                                filteredQuantList.remove(pair.getSecond());
                                filteredQuantList.add(0, pair.getSecond());
                            }
                        }
                    });

            List<ErpIdPair> quantsForChoose = (List) filteredQuantList.stream()
                    .map(StockQuantity::getLocation).collect(Collectors.toList());

            if (quantsListToDisplay.size() == 0) {
                showConfirmSnackbar(getString(R.string.all_quants_reserved, mProductData.getName()));
            } else {
                DialogUtil.showChooseRecordDialog(mActivity,
                        (ArrayList<String>) quantsListToDisplay, integer -> {
                    ErpIdPair currentQuant = quantsForChoose.get(integer);
                    // Input and internal set the destination; others change source when allowed.
                    if (isInputZone() || isInternalZone()) {
                        applyDestination(new ErpRecord(currentQuant));
                    } else if (mSettings.isChangeSourceLocation()) {
                        searchQuantsForLocation(new ErpRecord(currentQuant),
                                R.string.snack_there_are_not_enough_items_of_product);
                    } else {
                        showConfirmSnackbar(R.string.you_cannot_change_src_location);
                    }
                }).setTitle(getString(
                        (isInputZone() || isInternalZone()) ? R.string.locations_product_placed : R.string.label_on_hand))
                        .show();
            }
        }
    }

    /**
     * Lists each location with quantities and lets input operations set a destination.
     */
    private void processQuantsForLocation3(List<StockQuantity> quants) {
        if (quants.size() == 0) {
            showConfirmSnackbar(
                    getString(R.string.no_quants_product, mProductData.getName()));
        } else {
            List<StockQuantity> filteredQuantList = new ArrayList<>();
            List<String> quantsListToDisplay = new ArrayList<>();

            collectQuant(quants, filteredQuantList, quantsListToDisplay, quants.get(0));
            for (StockQuantity quant : quants) {
                // The first quant is always added; later ones must have stock.
                if (!filteredQuantList.stream().anyMatch(it -> it.getLocation().equals(quant.getLocation()) && compare(quant.getOwner(), it.getOwner()))) {
                    if (quant.getQuantity() > 0) {
                        collectQuant(quants, filteredQuantList, quantsListToDisplay, quant);
                    }
                }
            }

            if (quantsListToDisplay.size() == 0) {
                showConfirmSnackbar(getString(R.string.all_quants_reserved, mProductData.getName()));
            } else {
                DialogUtil.showChooseRecordDialog(mActivity,
                        (ArrayList<String>) quantsListToDisplay, integer -> {
                    if (isInputZone()) {
                        if (isConfirmDestinationLocation()) {
                            mDestinationButton.setTitle(filteredQuantList.get(integer)
                                    .getLocation().getValue(), false);
                        } else {
                            applyDestination(new ErpRecord(filteredQuantList.get(integer)
                                    .getLocation()));
                        }

                    }
                }).setTitle(getString(
                        isInputZone() ? R.string.locations_product_placed : R.string.label_on_hand))
                        .show();
            }
        }
    }

    /**
     * Adds one line of location, reserved and total quantity with lot, date, package and owner.
     */
    private void collectQuantPutaway(List<StockQuantity> quants, List<StockPutawayRule> putaways, List<StockQuantity> filteredQuantList, List<String> quantsListToDisplay, StockQuantity quant) {
        // Lot-tracked quants use their own values, on version 14 quantity minus available; others
        // sum over location, owner and package.
        float reservedQty = quant.isLotTracking()
                ? ErpService.getInstance().isV14AndHigher() ? quant.getQuantity() - quant.getAvailableQty() : quant.getReservedQuantity()
                : calculateAllReservationQty(quants, quant.getLocation(), quant.getOwner(), quant.getPackage());
        float allQty = quant.isLotTracking()
                ? quant.getQuantity()
                : calculateAllQty(quants, quant.getLocation(), quant.getOwner(), quant.getPackage());
        quant.setAllQuantForLocation(allQty);

        ValueHelper.RecordBuilder quantInformation = new ValueHelper.RecordBuilder(mActivity);
        quantInformation.append(
                ValueHelper.isEmpty(putaways)
                        ? R.string.qty_all_reserved_in_location
                        : putaways.stream().anyMatch(it -> ValueHelper.eq(it.getOutLocation(), quant.getLocation()))
                        ? R.string.qty_all_in_location_putaway : R.string.qty_all_reserved_in_location,
                quant.getLocation().getValue(),
                String.valueOf(reservedQty),
                String.valueOf(allQty));

        if (quant.isLotTracking() && !ValueHelper.isEmpty(quant.getLot()) && !ValueHelper.isEmpty(quant.getLot().getValue())) {
            quantInformation.append(R.string.format_lot_number, quant.getLot().getValue());
        }

        if (ErpService.getInstance().isV13AndHigher() && quant.getExpirationDate() != null) {
            quantInformation.append(
                    ErpService.getInstance().isV14AndHigher() ? R.string.expiration_date_format : R.string.best_before_format_3,
                    ValueHelper.applyDateTimeTranslation(mActivity, quant.getExpirationDate(), ErpFieldType.DATE_TIME));
        }

        if (!ValueHelper.isEmpty(quant.getPackage()) && !ValueHelper.isEmpty(quant.getPackage().getValue())) {
            quantInformation.setPackage(quant.getPackage());
        }
        if (!ValueHelper.isEmpty(quant.getOwner()) && !ValueHelper.isEmpty(quant.getOwner().getValue())) {
            quantInformation.setOwner(quant.getOwner());
        }

        quantsListToDisplay.add(quantInformation.format());
        filteredQuantList.add(quant);
    }

    /**
     * Adds one location line with total and reserved quantity.
     */
    private void collectQuant(List<StockQuantity> quants, List<StockQuantity> filteredQuantList, List<String> quantsListToDisplay, StockQuantity quant) {
        float allQty = calculateAllQty(quants, quant.getLocation(), quant.getOwner(), quant.getPackage());
        float reservedQty = calculateAllReservationQty(quants, quant.getLocation(), quant.getOwner(), quant.getPackage());
        quant.setAllQuantForLocation(allQty);
        ErpIdPair location = (quant.getLocation());
        quantsListToDisplay.add(
                new ValueHelper.RecordBuilder(mActivity).setAny(location)
                        .setOwner(quant.getOwner())
                        .setPackage(quant.getPackage())
                        .append(R.string.qty_in_location,
                                ValueHelper.floatToString(allQty), ValueHelper.floatToString(reservedQty))
                        .setAny(null)
                        .format());
        filteredQuantList.add(quant);
    }

    /**
     * Sums quantities for location, owner and package.
     */
    private float calculateAllQty(List<StockQuantity> quants, ErpIdPair location, ErpIdPair owner, ErpIdPair pkg) {
        float qty = 0f;
        for (StockQuantity quant : quants) {
            if (ValueHelper.eq(quant.getLocation(), location) && ValueHelper.eq(quant.getOwner(), owner) && ValueHelper.eq(quant.getPackage(), pkg)) {
                qty += quant.getQuantity();
            }
        }
        return qty;
    }

    /**
     * Sums reserved quantities the same way.
     */
    private float calculateAllReservationQty(List<StockQuantity> quants, ErpIdPair location, ErpIdPair owner, ErpIdPair pkg) {
        float qty = 0f;
        for (StockQuantity quant : quants) {
            if (ValueHelper.eq(quant.getLocation(), location) && ValueHelper.eq(quant.getOwner(), owner) && ValueHelper.eq(quant.getPackage(), pkg)) {
                qty += quant.getReservedQuantity();
            }
        }
        return qty;
    }

    /**
     * True for the same reference or equal objects; null equals only null.
     */
    private boolean compare(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        } else if (o1 != null) {
            return o1.equals(o2);
        }
        return false;
    }

    /**
     * Opens colli details; its return reloads the picking.
     */
    private void openColliDetails() {
        if (mPicking != null) {
            Intent intent = ColliDetailsActivity.newInstance(mActivity, mPicking);
            mActivity.startActivityForResult(intent, REQUEST_CODE_COLLI_DETAILS);
        }
    }

    /**
     * Opens product history and adds it to the back stack.
     */
    private void openProductHistory() {
        if (mProductData != null) {
            ProductHistoryFragment<StockMove> fragment = ProductHistoryFragment.newInstance(mProductData);
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            showConfirmSnackbar(R.string.toast_transfer_no_product);
        }
    }

    /**
     * Receives the whole line: the pad gets its reserved quantity, the line's locations are used,
     * and the lot or serial steps continue.
     */
    private void receiveLine() {
        if (mPackOperation == null) {
            showConfirmSnackbar(R.string.no_target_operation);
            return;
        }
        loadProduct(mPackOperation.getProduct().getKey(), product -> {
            mProductData = product;
            setProductIcon();
            mInvNumPad.setQty(String.valueOf(mPackOperation.getProductUomQTY()));
            mSourceLocation = new ErpRecord(mPackOperation.getLocation());
            if (mDestinationLocation == null) {
                mDestinationLocation = new ErpRecord(mPackOperation.getDestination());
            }
            // Serials set the available quantity and use their own path.
            if (isSerialTracking()) {
                mInvNumPad.setQty(String.valueOf(getAvailableQty()));
                receiveAllTrackingSerialProduct();
            } else {
                if (isUseExpirationDate()) {
                    showSetDateDialog(this::checkGenerateLot);
                } else {
                    checkGenerateLot();
                }
            }
        });
    }

    private void autoFillProduct(ProgressDialog dialog) {
        if (mTodoMode && mPackOperation != null) {
            loadProduct(mPackOperation.getProduct().getKey(), product -> {
                mProductData = product;
                productVariant = product;
                setProductIcon();
                // Version 11 rebuilds the serials now that the product is known.
                if (ErpService.getInstance().isV11()) {
                    setSerialList();
                }
                if (mSettings.isAutocompleteQty() && !isGS1Code && !mPackOperation.isSerialTracking()) {
                    setInitialNumPadValue(getReservedQty());
                } else {
                    refreshUI();
                }
            }, dialog);
            return;
        }
        showConfirmSnackbar(R.string.no_target_operation);
        refreshUI();
    }

    private void loadLot(Runnable runnable) {
        // The lot is loaded only when one is set and the operation is lot-tracked. If loading
        // fails, the continuation still runs without the lot.
        if (mPackOperation.getLot() != null && mPackOperation.isLotTracking()) {
            repository.loadLot(mPackOperation.getLot().getKey(),
                    stockProductionLot -> {
                        this.currentLot = stockProductionLot;
                        erpLotPair = new ErpIdPair(stockProductionLot);
                        runnable.run();
                    }, () -> runnable.run(), () -> {
                    });
        } else {
            runnable.run();
        }
    }

    /**
     * GS1 scans set their own quantity, so no unit is added.
     */
    private void incrementCount() {
        if (!isGS1Code) {
            incrementCount(1);
        }
    }

    /**
     * GS1 scans keep their quantity instead of this value.
     */
    private void setInitialNumPadValue(float qty) {
        if (!isGS1Code) {
            mInvNumPad.setInitialValue(qty);
        }
    }

    /**
     * The first confirming scan adds nothing with autocomplete or GS1.
     */
    private void incrementCountWithConfirm() {
        if ((mSettings.isAutocompleteQty() || isGS1Code) && toConfirmProduct) {
            refreshUI();
        } else {
            incrementCount();
        }
        toConfirmProduct = false;
    }

    private void incrementCount(int step) {
        setInitialNumPadValue(getCurrentQuantity() + step);
        mInvNumPad.setClearEnabled();
        refreshUI();
    }

    /**
     * Unlike incrementCount, this also runs for GS1 scans.
     */
    private void incrementQty(int qty) {
        mInvNumPad.setInitialValue(getCurrentQuantity() + qty);
        mInvNumPad.setClearEnabled();
        refreshUI();
    }


    /**
     * Creates a lot with the server's default name for this picking.
     */
    private void generateLotName(Runnable runnable) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        HashSet<String> values = new HashSet<>();
        values.add("name");
        dataService.getDefaultValues(StockProductionLot.getModel(), values,
                null, mPicking, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        String name = (String) response.result.get("name");
                        generateLot(name, runnable);
                    }
                });
    }

    public String formatDate(Date date) {
        return ValueHelper.formatDate(date, false);
    }


    /**
     * Creates a lot with dates, quantity and company, then stores it and runs runnable and event
     * 2.
     */
    private void generateLot(String name, Runnable runnable) {
        isSearchThreadBusy = true;
        ErpDataService dataService = ErpService.getInstance().getDataService();

        StockProductionLot lot = new StockProductionLot(new ErpRecord());
        lot.put("name", name);
        // The product comes from the line, otherwise from the scan.
        if (mPackOperation != null) {
            lot.put("product_id", mPackOperation.getProduct().getKey());
        } else if (mProductData != null) {
            lot.put("product_id", mProductData.getId());
        }
        if (bestBeforeDate != null) {
            lot.put("use_date",
                    ValueHelper.getConvertedDateTimeToString(bestBeforeDate));
        }
        if (bestExpirationDate != null) {
            // The expiration field name depends on the server version: expiration_date on v14
            // and later, life_date before.
            if (ErpService.getInstance().isV14AndHigher()) {
                lot.put("expiration_date",
                        ValueHelper.getConvertedDateTimeToString(bestExpirationDate));
            } else {
                lot.put("life_date",
                        ValueHelper.getConvertedDateTimeToString(bestExpirationDate));
            }
            // Product time fields give dates relative to the expiration date.
            if (mProductData != null) {
                Map<String, String> fields = new HashMap<>();
                //Fields Of Dates
                fields.put("removal_date", "removal_time");
                fields.put("alert_date", "alert_time");
                // use_date is derived only without a GS1 best-before date.
                if (bestBeforeDate == null) {
                    fields.put("use_date", "use_time");
                }
                ProductVariant productData = new ProductVariant(mProductData);
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    if (productData.getIntValue(field.getValue()) != 0) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(bestExpirationDate);
                        // E.g. expiration day D, life time 30 and alert time 20 give alert date D
                        // minus 10.
                        calendar.add(Calendar.DAY_OF_MONTH,
                                -productData.getIntValue(ErpService.getInstance().isV14() ?
                                        "expiration_time"
                                        : "life_time"));
                        calendar.add(Calendar.DAY_OF_MONTH, productData.getIntValue(field.getValue()));
                        lot.put(field.getKey(),
                                ValueHelper.getConvertedDateTimeToString(calendar.getTime()));
                    }
                }
            }
        }

        // The lot quantity is the pad value.
        lot.put("product_qty", getCurrentQuantity());
        if (ErpService.getInstance().isV13() && mPicking != null
                && mPicking.getCompanyId() != null) {
            lot.put("company_id", mPicking.getCompanyId().getKey());
        }
        Map<String, Object> context = null;
        if (mPicking != null) {
            context = new HashMap<>();
            context.put("active_picking_id", mPicking.getId());
        }
        dataService.createModel(lot, StockProductionLot.getModel(), context,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        isSearchThreadBusy = false;
                        // Without an id the lot is not set and runnable does not run.
                        if (response.getResult() != null) {
                            erpLotPair = new ErpIdPair(response.getResult(), name);
                            isLotConfirmed = true;
                            runnable.run();
                            gs1EventHandler.accept(2);
                        } else {
                            showConfirmSnackbar(R.string.lot_creating_error);
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        super.onFail(errorResponse);
                        isSearchThreadBusy = false;
                    }
                });
    }

    /**
     * Stores the owner and refreshes.
     */
    public void applyCustomer(ErpRecord customerRecord) {
        mCustomer = new Customer(customerRecord);
        refreshUI();
    }

    @Override
    public void showConfirmSnackbar(String message) {
        super.showConfirmSnackbar(message);
    }

    @Override
    public void showConfirmSnackbar(int msgId) {
        super.showConfirmSnackbar(msgId);
    }

    @Override
    public void showWrongScan(int msgId) {
        showWrongScan(getString(msgId));
    }

    /**
     * Signals a wrong scan and shows the message.
     */
    @Override
    public void showWrongScan(String msg) {
        wrongScan();
        showConfirmSnackbar(msg);
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        if (mInvNumPad != null) {
            return mInvNumPad.handleKeyDown(event);
        }
        return false;
    }

    /**
     * Builds search profiles for the next scan from the state and passes them to the base scanner.
     */
    @Override
    public void onScan(String text) {
        dismissSnackbar();
        // Each scan starts as a non-GS1 scan.
        isGS1Code = false;
        isGS1CodeWithQty = false;
        List<ItemSearchTask.SearchProfile> searchProfiles = new ArrayList<>();
        IWarehouseConfig settings = Config.Warehouse.configFactory.config(mActivity);
        BarcodeSettings warehouseDestinationSettings =
                settings.getWarehouseDestinationSettings();
        warehouseDestinationSettings.setDomain(getDomainForLocation());
        mDestinationProfile.scannerSettings = warehouseDestinationSettings;
        mSourcePackageProfile.scannerSettings =
                new BarcodeSettings(BarcodeType.UNKNOWN, "name", getDomainForSourcePackage());

        mDestinationPackageProfile.scannerSettings =
                new BarcodeSettings(BarcodeType.UNKNOWN, "name",
                        getDomainForDestinationPackage(true));

        if (isOutZoneAndShowNextProductOnForDropp() && mSourceLocation == null && mSourceButton.isEnabled()) {
            searchProfiles.add(mSourceProfile);
        } else if (isOutZoneAndShowNextProductOnForDropp() && mProductData == null) {
            searchProfiles.add(mProductProfile);
        } else if (isOutZoneAndShowNextProductOnForDropp() && mDestinationPackage == null && isPackageEnable()) {
            searchProfiles.add(mDestinationPackageProfile);
        } else {
            BarcodeSettings warehouseSourceSettings = settings.getWarehouseSourceSettings();
            warehouseSourceSettings.setDomain(getDomainForSourceLocation());
            mSourceProfile.scannerSettings = warehouseSourceSettings;
            // A missing or unconfirmed source searches source locations first; otherwise
            // destinations.
            if (mSourceLocation == null && mSourceButton.isEnabled() || !srcLocationWasConfirmed) {
                    searchProfiles.add(mSourceProfile);
                    if(isPackageEnable()) {
                        searchProfiles.add(mSourcePackageProfile);
                    }
            } else {
                searchProfiles.add(mDestinationProfile);
            }

            if (mProductData != null) {
                mPackagingTypeProfile.scannerSettings =
                        Config.Warehouse.configFactory.config(getActivity()).getPackagingType();
                if (ErpService.getInstance().isV15AndHigher()) {
                    mPackagingTypeOdoo15Profile.scannerSettings =
                            Config.Warehouse.configFactory.config(getActivity()).getPackagingType();
                }
            }

            if (ErpService.getInstance().isV15AndHigher()) {
                searchProfiles.add(mPackagingTypeOdoo15Profile);
            }

            searchProfiles.add(mPackagingTypeProfile);
            searchProfiles.add(mProductProfile);
            // Lots are searched without a line or for tracked products.
            if ((mPackOperation == null) || isLotTracking() || (isSerialTracking())) {
                searchProfiles.add(mLotProfile);
            }

            // The lot search is limited to the product.
            if (mProductData != null || mPackOperation != null) {
                ErpId id = (mProductData != null ? mProductData.getId() : mPackOperation.getProduct().getKey());
                BarcodeSettings lotSettings =
                        Config.Warehouse.configFactory.config(getActivity()).getLotSettings();
                lotSettings.setDomain(OEDomain.create(OEDomain.eq("product_id", id)));
                mLotProfile.scannerSettings = lotSettings;
            }

            if (ErpPreference.isTrackingOwner(mActivity)) {
                searchProfiles.add(mProductOwnerProfile);
            }

            // One package search chosen by zone and state.
            if (isPackageEnable()) {
                if (isInputZone()) {
                    searchProfiles.add(mDestinationPackageProfile);
                } else if (!srcPackageWasConfirmed && mSourcePackage != null) {
                    searchProfiles.add(mSourcePackageProfile);
                } else if (mPackOperation == null && !isAddNewItem) {
                    searchProfiles.add(mSourcePackageProfile);
                } else {
                    searchProfiles.add(mDestinationPackageProfile);
                }
            }
        }
        setSearchProfile(Stream.of(searchProfiles).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(text);
    }

    /**
     * A product's own barcode or code adds a unit without searching; in serial-only mode other
     * codes become new serials.
     */
    @Override
    protected void handleScannedCode(String code) {
        if(mProductData != null && (code.equals(mProductData.getStringValue("barcode"))
                        || code.equals(mProductData.getStringValue("default_code")))) {
            incrementCount();
        } else if (isWaitScanNewSerialNumber() && !isGS1Barcode(code)){
            addNewSerial(code);
        } else {
            super.handleScannedCode(code);
        }
    }

    /**
     * Create-only serials for a set product and locations while serials are missing, e.g. 2 of 3.
     */
    private boolean isWaitScanNewSerialNumber() {
        return
                !isApplyDefaultLots() &&
                isSerialTracking() &&
                mSourceLocation != null &&
                mDestinationLocation != null &&
                mProductData != null &&
                isAllowLotCreate() &&
                !isAllowUseExist() &&
                (mCollectedSerialNumber == null || mCollectedSerialNumber.size() < mPackOperations.size());
    }

    /**
     * Handles an unknown code as a new lot name, stored until checkGenerateLot creates it.
     */
    private void tryCreatingNewLot(String code) {

        if(isOutZoneAndShowNextProductOnForDropp()) {
            checkPickingStepOrderDropp();
        }

        else if(toConfirmProduct && mProductData == null){
            showConfirmSnackbar(R.string.scan_product_firstly);
        }
        else if (isLotTracking() &&
                !isApplyDefaultLot &&
                ((mPackOperation != null && mPackOperation.getLot() == null) || isAddNewItem) &&
                isAllowLotCreate()) {

            if (ErpPreference.expireDateEnable(requireContext()) && ErpService.getInstance().isV14()) {
                enterLotDialog(code);
            } else {
                erpLotPair = new ErpIdPair();
                erpLotPair.setValue(code);
                gs1EventHandler.accept(2);
            }
            refreshUI();
        } else if (!isAllowLotCreate() && isAllowUseExist()) {
            showWrongScan(getString(R.string.not_possible_create_new_lot));
        } else {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
        }
    }

    /**
     * Creates the code as serial if a line still lacks one.
     */
    private void creatingNewSerial(String code) {
        if (!isApplyDefaultLot &&
                ((mPackOperation != null && isHaveOperationWithoutLot()) || isAddNewItem) &&
                isAllowLotCreate()) {
            generateLot(code, this::addNewSerial);
        } else {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
        }
    }

    /**
     * True if a line without lot has no collected copy.
     */
    private boolean isHaveOperationWithoutLot() {
        for (PackOperation pack : mPackOperations) {
            if (pack.getLot() == null && !isContains(mCollectedSerialNumber, pack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the chosen lot as serial to a free line, or in add mode as new entry.
     */
    private void addNewSerial() {
        if (isSerialTracking()) {
            if (!isAddNewItem) {
                for (PackOperation pack : mPackOperations) {
                    if (pack.getLot() == null && !isContains(mCollectedSerialNumber, pack)) {
                        addNewSerial(erpLotPair, pack);
                        break;
                    }
                }
            } else {
                PackOperation packOperation = new PackOperation(new ErpRecord());
                packOperation.put("confirm_lot", true);
                packOperation.put("need_matching", false);
                packOperation.put("lot_id", erpLotPair);
                if (!mCollectedSerialNumber.contains(packOperation)) {
                    mCollectedSerialNumber.add(packOperation);
                    incrementCount();
                    refreshUI();
                } else {
                    showWrongScan(getString(R.string.serial_number_has_been_added, erpLotPair.getValue()));
                }
            }
        }
    }

    /**
     * Refuses known names, else gives the code to a free line.
     */
    private void addNewSerial(String code) {
        for (PackOperation pack : mCollectedSerialNumber) {
            if (ValueHelper.eq(pack.getLotName(), code)) {
                showWrongScan(getString(R.string.serial_number_has_been_added, code));
                return;
            }
        }
        for (PackOperation pack : mPackOperations) {
            if (pack.getLot() == null && !isContains(mCollectedSerialNumber, pack)) {
                addNewSerial(code, pack);
                break;
            }
        }
    }

    /**
     * True if a collected entry equals the record by ValueHelper.equals.
     */
    private boolean isContains(List<PackOperation> collectedSerial, ErpRecord operation) {
        for (ErpRecord pack : collectedSerial) {
            if (ValueHelper.equals(pack, operation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the lot to a copy of the line; the pad counts confirmed serials.
     */
    private void addNewSerial(ErpIdPair code, PackOperation packOperation) {
        if (isContains(mCollectedSerialNumber, packOperation)) {
            showWrongScan(getString(R.string.serial_number_has_been, code.getValue()));
        } else {
            PackOperation newPack = new PackOperation(packOperation);
            newPack.put("lot_id", code);
            newPack.put("confirm_lot", true);
            newPack.put("need_matching", true);
            mCollectedSerialNumber.add(newPack);
            int counter = 0;
            for (PackOperation pack : mCollectedSerialNumber) {
                if (pack.contains("confirm_lot") && pack.getBooleanValue("confirm_lot")) {
                    counter++;
                }
            }
            mInvNumPad.setInitialValue(counter);
            refreshUI();
        }
    }

    /**
     * Adds a name-only serial; the pad counts all collected entries.
     */
    private void addNewSerial(String code, PackOperation packOperation) {
        if (isContains(mCollectedSerialNumber, packOperation)) {
            showWrongScan(getString(R.string.serial_number_has_been, code));
        } else {
            PackOperation newPack = new PackOperation(packOperation);
            newPack.put("lot_id", null);
            newPack.put("lot_name", code);
            newPack.put("confirm_lot", true);
            newPack.put("need_matching", true);
            mCollectedSerialNumber.add(newPack);
            int counter = mCollectedSerialNumber.size();
            mInvNumPad.setInitialValue(counter);
            refreshUI();
        }
    }

    /**
     * Returns true when the code was handled as a new lot or serial.
     */
    private boolean tryCreateLotSerial(String code) {
        if (mPackOperation == null && !isAddNewItem) {
            showConfirmSnackbar(R.string.scan_product_firstly);
            return false;
        } else {
            if (isLotTracking()) {
                tryCreatingNewLot(code);
                return true;
            } else if (isSerialTracking()) {
                creatingNewSerial(code);
                return true;
            }
            return false;
        }
    }

    /**
     * Shows the product image when the preference is on.
     */
    private void setProductIcon() {
        setProductIcon(mProductData);
    }

    private void setProductIcon(ErpRecord productData) {
        if (ErpPreference.isShowImageSetting(mActivity)) {
            mProductButton.setImage(new ProductVariant(productData));
        }
    }

    /**
     * Makes an unknown code a destination package when creation is allowed and product, source and
     * lot data are set.
     */
    private boolean tryCreatePackage(String code) {
        if ((mDestinationPackage != null ||
                (mPackOperation != null && mPackOperation.getDestinationPackage() != null)) &&
                !ErpPreference.isTrackingPackage(mActivity)) {
            return false;
        } else {
            if((!isOutZoneAndShowNextProductOnForDropp() || isPackageEnable()) && mDestinationButton.isEnabledPackage() && isPackageEnable()) {
                if (isAllowCreatePackage() &&
                        !ValueHelper.isEmpty(code) &&
                        mSourceLocation != null &&
                        mProductData != null &&
                    (isOutZoneAndShowNextProductOnForDropp() || (!isLotTracking() && !isSerialTracking()) ||
                        (isLotTracking() && !ValueHelper.isEmpty(erpLotPair)) ||
                        (isSerialTracking() && !ValueHelper.isEmpty(getProcessedSerialNumberString())))) {
                    createNewPackage(code, false);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Handles a scan result; unknown codes become packages first, then lots or serials.
     */
    @Override
    protected void processScanResult(
            String text,
            int requestCode,
            ErpRecord data
    ) {
        if (data == null && tryCreatePackage(text)) {
            return;
        }

        if (data == null && tryCreateLotSerial(text)) {
            return;
        }

        if (data == null) {
            if(isOutZoneAndShowNextProductOnForDropp()) {
                checkPickingStepOrderDropp();
            } else {
                showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, text));
            }
            return;
        }

        // Dispatches a found record to its handler.
        switch (requestCode) {
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applySource(data);
                Events.eventPickingTransfer("scan_source");
                break;
            case REQUEST_CODE_SCAN_DEST_LOCATION:
                applyDestination(data);
                Events.eventPickingTransfer("scan_dest");

                break;
            case REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(data);
                Events.eventPickingTransfer("scan_product");

                break;
            case REQUEST_CODE_SCAN_SOURCE_PACKAGE:
                applySourcePackage(data);
                Events.eventPickingTransfer("scan_src_pack");

                break;
            case REQUEST_CODE_SCAN_DESTINATION_PACKAGE:
                applyDestinationPackage(data);
                Events.eventPickingTransfer("scan_dest_pack");

                break;
            case REQUEST_CODE_SCAN_LOT:
                applyLot(new StockProductionLot(data), text);
                Events.eventPickingTransfer("scan_lot");

                break;
            case REQUEST_CODE_SCAN_PRODUCT_OWNER:
                applyCustomer(new Customer(data));
                Events.eventPickingTransfer("scan_owner");
                break;
            case REQUEST_CODE_SCAN_PACKAGING_TYPE:
            case REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15:
                applyProductPackage(new ProductPackaging(data), text);
                Events.eventPickingTransfer("scan_packaging");
                break;
        }
    }

    /**
     * Applies GS1 lot or serial data and dates; returns false if there is none.
     */
    private boolean processGS1LotSN(BaseScannerFragment.GS1BarcodeWrapper wrapper) {
        BaseScannerFragment.GS1BarcodeResult lotResult = wrapper.getLot();
        BaseScannerFragment.GS1BarcodeResult serialNumberResult = wrapper.getSerialNumber();
        String lot = wrapper.getLotField();
        String serial = wrapper.getSerialNumberField();
        if (wrapper.getExpirationDate() != null) {
            bestExpirationDate = wrapper.getExpirationDate();
        }
        if (wrapper.getBestBeforeDate() != null) {
            bestBeforeDate = wrapper.getBestBeforeDate();
        }
        refreshUI();
        // Only lots add the GS1 quantity; serials count themselves.
        if (lotResult != null) {
            applyLot(new StockProductionLot(lotResult.record), lotResult.barcode);
            processGS1Qty(wrapper);
        } else if (serialNumberResult != null) {
            applyLot(new StockProductionLot(serialNumberResult.record), serialNumberResult.barcode);
        } else if (lot != null) {
            if (wrapper.getExpirationDate() != null) {
                bestExpirationDate = wrapper.getExpirationDate();
            }
            if (wrapper.getBestBeforeDate() != null) {
                bestBeforeDate = wrapper.getBestBeforeDate();
            }
            tryCreateLotSerial(lot);
            processGS1Qty(wrapper);
        } else if (serial != null) {
            tryCreateLotSerial(serial);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Applies a GS1 package, or creates one for an unknown SSCC.
     */
    private void processGS1Package(GS1BarcodeWrapper wrapper) {
        BaseScannerFragment.GS1BarcodeResult packageResult = wrapper.getPackage();
        if (packageResult != null && mSettings.isPackageEnable(mActivity)) {
            StockQuantPackage sqp = new StockQuantPackage(packageResult.record);
            if (isInputZone()) {
                mDestinationPackage = sqp;
            } else if (packageResult.requestCode == REQUEST_CODE_SCAN_SOURCE_PACKAGE) {
                applySourcePackage(sqp);
            } else if (packageResult.requestCode == REQUEST_CODE_SCAN_DESTINATION_PACKAGE) {
                mDestinationPackage = sqp;
            }
            refreshUI();
        } else if (wrapper.parseResult.contains(ApplicationIdentifier.SSCC) && packageResult == null
                && mSettings.isPackageEnable(mActivity) && isAllowCreatePackage()) {
            createNewPackage(wrapper.getPackageField(), false);
        }
    }

    /**
     * Adds a GS1 quantity or weight to the pad.
     */
    private void processGS1Qty(GS1BarcodeWrapper wrapper) {
        BaseScannerFragment.GS1BarcodeResult qtyResult = wrapper.getQty();
        BigDecimal weightResult = wrapper.getWeight();
        if (qtyResult != null) {
            mInvNumPad.setInitialValue(mInvNumPad.getQty() + qtyResult.qty);
        } else if (weightResult != null) {
            mInvNumPad.setInitialValue(mInvNumPad.getQty() + weightResult.floatValue());
        }
    }

    /**
     * Adds count for unit products, weight for others.
     */
    private void processWeightAndQtyForFreshFoods(GS1BarcodeResult qtyResult, BigDecimal weightResult) {
        if (qtyResult != null && currentUoM != null &&
                currentUoM.getCategoryId().getKey().equals(UnitOfMeasure.UomCategory.UNIT.getValue())) {
            mInvNumPad.setInitialValue(mInvNumPad.getQty() + qtyResult.qty);
        } else if (weightResult != null && currentUoM != null &&
                !currentUoM.getCategoryId().getKey().equals(UnitOfMeasure.UomCategory.UNIT.getValue())) {
            mInvNumPad.setInitialValue(mInvNumPad.getQty() + weightResult.floatValue());
        }
    }

    /**
     * Handles a GS1 barcode: product or packaging first, with lot, quantity and package after
     * event 1.
     */
    @Override
    protected void processGS1BarcodeResult(
            String code,
            BaseScannerFragment.GS1BarcodeWrapper wrapper
    ) {
        this.isGS1Code = true;
        // A quantity without product resets the pad first.
        if ((wrapper.getQty() != null || wrapper.getWeight() != null)
                && this.mProductData == null) {
            setInitialNumPadValue(0.0F);
        }
        gs1EventHandler = integer -> {
            // Initiate empty consumer
        };
        BaseScannerFragment.GS1BarcodeResult productResult = wrapper.getProduct();
        BaseScannerFragment.GS1BarcodeResult packagingResult = wrapper.getPackaging();
        BaseScannerFragment.GS1BarcodeResult ownerResult = wrapper.getOwner();
        BaseScannerFragment.GS1BarcodeResult lotResult = wrapper.getLot();
        BaseScannerFragment.GS1BarcodeResult serialNumberResult = wrapper.getSerialNumber();
        String lot = wrapper.getLotField();
        String serial = wrapper.getSerialNumberField();
        // Assigned to the field only for products and packaging.
        Consumer<Integer> gs1EventHandler = integer -> {
            if (integer == 1) {
                if (!processGS1LotSN(wrapper)) {
                    processGS1Qty(wrapper);
                }
                processGS1Package(wrapper);
            }
        };
        if (productResult != null) {
            this.gs1EventHandler = gs1EventHandler;
            applyProduct(productResult.record);
        } else if (packagingResult != null) {
            this.gs1EventHandler = gs1EventHandler;
            applyProductPackage(new ProductPackaging(packagingResult.record), packagingResult.barcode);
        } else if (wrapper.parseResult.contains(ApplicationIdentifier.GTIN)) {
            // A GTIN without a product ends the scan.
            showWrongScan(getString(R.string.no_product_found_for_barcode, wrapper.parseResult
                    .getString(ApplicationIdentifier.GTIN)));
            return;
        } else if (lotResult != null && serialNumberResult != null && lot != null && serial != null) {
            // With lot and serial both known, only the package is applied.
            processGS1Package(wrapper);
        } else  {
            // Otherwise the lot comes first and the quantity follows after event 2 or 1.
            this.gs1EventHandler = integer -> {
                    if (integer == 2) {
                        processGS1Qty(wrapper);
                    } else if (integer == 1) {
                        processGS1Qty(wrapper);
                        needToProcessQty = false;
                    }
            };
            processGS1LotSN(wrapper);
            processGS1Package(wrapper);
        }
        // An owner applies in any case.
        if (ownerResult != null) {
            applyCustomer(ownerResult.record);
        }
    }

    /**
     * Hardware put-in-pack action.
     */
    @Override
    protected boolean handlePutInPackAction() {
        Events.eventPickingTransfer("put_in_pack");
        putInPack();
        return true;
    }

    /**
     * Hardware validate presses confirm.
     */
    @Override
    protected boolean handleValidateAction() {
        mConfirmButton.callOnClick();
        return true;
    }


    /**
     * Asks for source, product or destination package in that order.
     */
    private void checkPickingStepOrderDropp() {
        if(mSourceLocation == null){
            showConfirmSnackbar(R.string.scan_source_location_first);
        }
        else if (mProductData == null) {
            showConfirmSnackbar(R.string.scan_product_first);
        }
        else if(mDestinationPackage == null){
            showConfirmSnackbar(R.string.scan_destination_package_first);
        }
    }

    /**
     * Returns a constant false, so every check on it takes the other path.
     */
    private boolean isOutZoneAndShowNextProductOnForDropp() {
        return false;
    }

}
