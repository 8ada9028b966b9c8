package com.bririzo.merp.ui.warehouse.framents;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Scanner screen for one transfer line of a picking. It picks the settings for the flow, tracks
 * which source package and locations still need a scan, and writes quantity splits back as move
 * lines of the stock move.
 */
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {
    public static final String     TAG = "com.bririzo.merp.ui.warehouse.WarehouseTransferFragment";
    private static final String    NEED_MATCH = "need_matching";
    private static final String    CONFIRM_LOT = "confirm_lot";

    public static final String LOT_TYPE = "lot";
    public static final String SERIAL_TYPE = "serial";

    public static final String EXTRA_PICKING = "WarehouseTransferFragment.EXTRA_PICKING";

    public static final String EXTRA_PACKAGE_ID = "WarehouseTransferFragment.EXTRA_PACKAGE_ID";

    private static final String ARG_STOCK_PICKING_TYPE = "WarehouseTransferFragment.ARG_STOCK_PICKING_TYPE";
    private static final String ARG_WAREHOUSE = "WarehouseTransferFragment.ARG_WAREHOUSE";
    private static final String ARG_PICKING = "WarehouseTransferFragment.ARG_PICKING";
    private static final String ARG_PACK_OPERATION_ID = "WarehouseTransferFragment.ARG_PACK_OPERATION_ID";
    private static final String ARG_COMPLETE_PACK_OPERATION_ID = "WarehouseTransferFragment.ARG_COMPLETE_PACK_OPERATION_ID";
    private static final String ARG_WAVE_ID = "WarehouseTransferFragment.ARG_WAVE_ID";
    private static final String ARG_BATCH_HAS_REPEATED_PRODUCTS = "WarehouseTransferFragment.ARG_BATCH_HAS_REPEATED_PRODUCTS";
    private static final String ARG_TODO_MODE = "WarehouseTransferFragment.ARG_TODO_MODE";
    private static final String ARG_IS_ADD_NEW_ITEM = "WarehouseTransferFragment.ARG_IS_ADD_NEW_ITEM";
    private static final String ARG_PACKAGE_LEVEL = "WarehouseTransferFragment.ARG_PACKAGE_LEVEL";
    private static final String EXTRA_PACK_ID = "WarehouseTransferFragment.EXTRA_PACK_ID";
    private static final String IS_CLUSTER_PICKING_ARG = "WarehouseTransferActivity.IS_CLUSTER_PICKING_ARG";
    private static final String IS_SOLO_TRANSFER = "WarehouseTransferFragment.IS_SOLO_TRANSFER";
    private static final String IS_DECIMAL_ENABLED = "WarehouseTransferFragment.IS_DECIMAL_ENABLED";
    private static final String RECEIVING_WAVE = "WarehouseTransferActivity.EXTRA_RECEIVING_WAVE";

    private static final int REQUEST_CODE_PACKAGE_MANAGEMENT = 23;
    private static final int REQUEST_CODE_COLLI_DETAILS = 24;

    private static final int GS1_FINISH_HANDLE_PRODUCT = 1;
    private static final int GS1_FINISH_HANDLE_LOT = 2;

    private static final String INCREMENTED_BY_PACKAGE = "INCREMENTED_BY_PACKAGE";

    public static final String EXTRA_PRODUCT = "WarehouseTransferFragment.EXTRA_PRODUCT";
    public static final String EXTRA_PICKING_WAS_CHANGED = "WarehouseTransferFragment.PICKING_WAS_CHANGED";

    private static final String EXTRA_QTY = "WarehouseTransferFragment.EXTRA_QTY";

    public static final String CLUSTER_PICKING_WAS_CREATED = "cluster picking was created";

    private ArrayList<ErpId> mPackOperationIds;
    private Warehouse mWarehouse;
    private StockPicking mPicking;
    private boolean mTodoMode;
    private boolean batchHasRepeatedProducts;
    private List<PackOperation> mPackOperations = new ArrayList<>();
    private List<PackOperation> mCompletePackOperations = new ArrayList<>();
    private ArrayList<PackOperation> mCollectedSerialNumber = new ArrayList<>();
    private ErpDataService mDataService;
    private PackOperation mPackOperation;
    private ArrayList<ErpId> mCompletePackOperationIds;
    private StockProductionLot currentLot;
    private Date bestBeforeDate;
    private Date bestExpirationDate;
    private ArrayList<StockProductionLot> mLots;
    private boolean isLotConfirmed = false;
    private boolean isGS1CodeWithQty;
    private boolean isClusterPicking;
    private boolean isGS1Code;
    private Customer mCustomer;
    private ErpRecord initialSourceLocation;
    private UnitOfMeasure mPackOperationUoM;
    private UnitOfMeasure currentUoM;
    private boolean isReceivingWave;
    private ErpId mWaveId;
    private StockQuantPackage mSourcePackage;
    private StockQuantPackage mDestinationPackage;
    private boolean isSolo;
    private boolean isDecimalEnabled;
    private boolean isAddNewItem;
    private boolean needToProcessQty = false;
    private boolean needPutInPack = false;
    private boolean isApplyDefaultLot = false;
    private boolean toConfirmProduct = false;
    private boolean srcPackageWasConfirmed = true;
    private boolean srcLocationWasConfirmed = true;
    private boolean destLocationWasConfirmed = true;
    private boolean sourceLocationWasChanged = false;
    private boolean pickingWasChanged;
    private boolean mIsSplitted;
    private ErpIdPair erpLotPair;
    private StockPickingType mStockPickingType;
    private StockPackageLevel mPackageLevel;
    private WHTransferSettings mSettings;
    private ErpRecord mSourceLocation;
    private ErpRecord mDestinationLocation;
    private ErpRecord mProductData;
    private float mInitialDemandUoM;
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

    private Consumer<Integer> gs1EventHandler = integer -> {};
    private InternalTransferRepository repository = new InternalTransferRepositoryImp(getActivity());

    private StockMove mStockMove;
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
        // This key is read back in onCreate as the same literal, so the two strings must stay
        // identical.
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
     * Builds on the basic factory and adds the batch flag and wave id to the same bundle. Either
     * can be left out, and onCreate then reads false or null.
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

    @Override
    protected String getActionBarTitle() {
        String title = mPicking != null ? mPicking.getReference() : "";

        // An empty or missing picking reference shows the dots placeholder instead.
        if(ValueHelper.isEmpty(title)) {
            title = getString(R.string.dots);
        }

        // In cluster picking with next-product suggestion, the waves title is shown until a
        // product is chosen. After that the picking reference is shown.
        if(isSuggestNextProdForCP() && mPicking != null && isClusterPickingCreated()) {
            if(mProductData == null) {
                title = getString(R.string.title_picking_waves_button);
            } else {
                title = mPicking != null ? mPicking.getReference() : "";
            }
        }

        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so only isDecimalEnabled is restored
        // from saved state below.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        ArrayList<Long> stockPickingItems = (ArrayList<Long>) getArguments().getSerializable(
                "WarehouseTransferActivity.EXTRA_STOCK_PICKING_ITEMS");

        // A missing list stays null rather than becoming empty, so callers can tell "no items
        // given" apart from "no items".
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

        // Must run after isReceivingWave, isClusterPicking, mWarehouse and mStockPickingType are
        // read, since it branches on them. It must also run before the confirmation flags below
        // use mSettings.
        initSettings();

        mPackageLevel = (StockPackageLevel) getArguments().getSerializable(ARG_PACKAGE_LEVEL);

        mDataService = ErpService.getInstance().getDataService();
        if(savedInstanceState != null) {
            isDecimalEnabled = savedInstanceState.getBoolean(IS_DECIMAL_ENABLED);
        }

        // a picking created from cluster picking drops the todo mode and its operation ids
        if(isSuggestNextProdForCP() && mPicking != null && isClusterPickingCreated()) {
            mTodoMode = false;
            mPackOperationIds = null;
        }

        isAddNewItem = getArguments().getBoolean(ARG_IS_ADD_NEW_ITEM, false);

        isApplyDefaultLot = isApplyDefaultLots();
        toConfirmProduct = isConfirmProduct();
        // When default lots are applied, the lot counts as already confirmed.
        isLotConfirmed = isApplyDefaultLots();
        // The source package needs a scan only when the setting is on, package tracking is enabled
        // and no new item is being added.
        srcPackageWasConfirmed = !mSettings.isConfirmSourcePackage() || !ErpPreference.isTrackingPackage(mActivity) || isAddNewItem;
        // Source and destination locations need a scan only when their setting is on and a new
        // item is being added.
        srcLocationWasConfirmed = !mSettings.isConfirmSourceLocation() || !isAddNewItem;
        destLocationWasConfirmed = !mSettings.isConfirmDestinationLocation() || !isAddNewItem;
    }

    /**
     * Receiving waves take zone-wide settings, for cluster picking or for batch picking. Every
     * other flow takes settings for its warehouse and picking type.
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
     * Splits the current line in one write to its stock move. It creates a new line with qty done
     * and lowers the reserved qty of the existing line by the same amount. For example, 10
     * reserved with qty 4 gives a new line done 4 and the old line reserved 6.
     */
    private void sendSplitProductRequest(float qty, long locationDest, ErpId lotId) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        StockPicking recordData = new StockPicking(new ErpRecord());

        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> moveData2 = new HashMap<>();

        // The scanned source location wins, and the line's own location is the fallback.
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

        if (erpLotPair != null)
            data.put("lot_id", erpLotPair.getKey());
        // A lot id passed in replaces the one from erpLotPair, because it is put later under the
        // same key.
        if (lotId != null)
            data.put("lot_id", lotId.longValue());

        // A lot name is sent only for input-zone pickings, and only when it is not empty.
        if (!ValueHelper.isEmpty(mPackOperation.getLotName()) && isInputZone()) {
            data.put("lot_name", mPackOperation.getLotName());
        }
        if(bestExpirationDate != null) {
            // The expiration date is sent only to servers at v14 or higher. Older servers never
            // receive it.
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

        // A selected customer replaces the owner already on the line.
        if(mCustomer != null) {
            data.put("owner_id", mCustomer.getId());
        } else if(mPackOperation.getOwner() != null){
            data.put("owner_id", mPackOperation.getOwner().getKey());
        }


        moveData2.put(PackOperation.getReservedQtyField(), scale(mPackOperation.getProductUomQTY() - qty));
        // The local line's quantity is lowered right away, before the server answers.
        mPackOperation.put(PackOperation.getFieldQty(), mPackOperation.getProductUomQTY() - qty);

        // Both operations go in one request. The create comes first, then the update of the
        // existing line.
        recordData.put("move_line_nosuggest_ids", Arrays.<OE2ManyOperation>asList(
                new OE2ManyCreateOperation(new ErpRecord(data)),
                new OE2ManyUpdateOperation(mPackOperation.getId(), new ErpRecord(moveData2))));

        ErpService.getInstance().getDataService().updateModel(recordData, mPackOperation.getMoveId().getKey(),
                "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        // The pad is reset and the split flag is set before finishTransfer runs,
                        // so that call sees the line as split.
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
     * Adds a new move line from a different source location with the given qty done. Only a create
     * operation is sent, so the current line's lowered quantity exists only in the local record.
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

        mPackOperation.put(PackOperation.getFieldQty(), mPackOperation.getProductUomQTY() - qty);

        recordData.put("move_line_ids", Collections.singletonList(new OE2ManyCreateOperation(data)));

        ErpService.getInstance().getDataService().updateModel(recordData, mPackOperation.getMoveId().getKey(),
                "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
                    // Each callback closes the dialog itself. Only success goes on to
                    // finishTransfer.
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

}
