/*
 * Hosts a stock transfer screen. The static factories pack a picking type, picking, pack operation
 * ids or a package level, mode flags and scanned item ids into intent extras, and onCreate unpacks
 * them into fields. The activity then loads the picking type's warehouse through the repository
 * and, once it arrives, places a transfer fragment chosen by server version (v11 and higher or
 * older) and by which extras were given. The loaded warehouse is kept for opening the settings
 * screen, activity results and key events are forwarded to the fragment in the content container,
 * and back pops that fragment's back stack before finishing.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.framents.WarehouseTransferFragment;
import com.bririzo.merp.ui.warehouse.framents.WarehouseTransferOdoo11Fragment;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WarehouseTransferActivity extends WarehouseBaseActivity {

    private static final String EXTRA_STOCK_PICKING_TYPE =
            "WarehouseTransferActivity.EXTRA_STOCK_PICKING_TYPE";
    private static final String EXTRA_PICKING =
            "WarehouseTransferActivity.EXTRA_PICKING";
    private static final String EXTRA_PACK_OPERATION_ID =
            "WarehouseTransferActivity.EXTRA_PACK_OPERATION_ID";
    private static final String EXTRA_COMPLETE_PACK_OPERATION_IDS =
            "WarehouseTransferActivity.EXTRA_COMPLETE_PACK_OPERATION_IDS";
    private static final String EXTRA_SOLO_TRANSFER = "WarehouseTransferActivity.EXTRA_SOLO_TRANSFER";
    public static final String EXTRA_STOCK_PICKING_ITEMS = "WarehouseTransferActivity.EXTRA_STOCK_PICKING_ITEMS";
    private static final String EXTRA_RECEIVING_WAVE = "WarehouseTransferActivity.EXTRA_RECEIVING_WAVE";
    private static final String EXTRA_BATCH_HAS_REPEATED_PRODUCTS = "WarehouseTransferActivity.EXTRA_BATCH_HAS_REPEATED_PRODUCTS";
    private static final String EXTRA_WAVE_ID = "WarehouseTransferActivity.EXTRA_WAVE_ID";
    private static final String EXTRA_PACKAGE_LEVEL = "WarehouseTransferActivity.EXTRA_PACKAGE_LEVEL";
    private static final String EXTRA_IS_ADD_NEW_ITEM = "WarehouseTransferActivity.EXTRA_IS_ADD_NEW_ITEM";
    private static final String EXTRA_IS_CLUSTER_PICKING = "WarehouseTransferActivity.EXTRA_IS_CLUSTER_PICKING";
    private static final String EXTRA_PACK_OPERATION_IDS = "WarehouseTransferActivity.EXTRA_PACK_OPERATION_IDS";

    /**
     * Built with this activity at construction; it serves both the first warehouse load and the
     * reload after recreation.
     */
    private InternalTransferRepository repository = new InternalTransferRepositoryImp(this);

    private StockPickingType mStockPickingType;
    private StockPicking mPicking;
    /**
     * v11-and-higher list of pack operation ids, built in onCreate from the long array extra or,
     * without one, from the single id; stays null when neither is given.
     */
    private List<ErpId> mPackOperationIds;
    /**
     * Set only when the complete ids extra holds at least one element, so an empty list leaves it
     * null.
     */
    private List<ErpId> mCompletePackOperationIds;
    private ErpId mPackOperationId;
    private StockPackageLevel mPackageLevel;
    private boolean isSoloTransfer;
    private boolean isReceivingWave;
    private boolean isClusterPicking;
    /**
     * Set only once a warehouse load succeeds, so it is null until then.
     */
    private Warehouse warehouse;
    /**
     * Scanned item ids as plain Long values, because every factory converts ErpId to long before
     * putting the list into the intent.
     */
    private List<Long> initialStockPickingItems;
    private boolean batchHasRepeatedProducts;
    private ErpId waveId;
    private boolean isAddNewItem;

    /**
     * Factory for the single pack operation flow. The pack operation id extra is put only when
     * non-null, so onCreate then reads null for it. Scanned items are mapped to their long values
     * and the resulting list is cast to Serializable for the intent.
     */
    public static Intent newInstance(
            Context context,
            StockPickingType stockPickingType,
            StockPicking picking,
            ErpId packOperationId,
            boolean isSoleTransfer,
            boolean isReceivingWave,
            boolean isClusterPicking,
            List<ErpId> scannedStockPickingItems) {
        Intent intent = new Intent(context, WarehouseTransferActivity.class);
        intent.putExtra(WarehouseTransferActivity.EXTRA_STOCK_PICKING_TYPE, stockPickingType);
        intent.putExtra(WarehouseTransferActivity.EXTRA_PICKING, picking);
        intent.putExtra(WarehouseTransferActivity.EXTRA_SOLO_TRANSFER, isSoleTransfer);
        intent.putExtra(WarehouseTransferActivity.EXTRA_RECEIVING_WAVE, isReceivingWave);
        intent.putExtra(WarehouseTransferActivity.EXTRA_STOCK_PICKING_ITEMS, (Serializable) Stream.of(scannedStockPickingItems)
                .map(ErpId::longValue)
                .toList());
        intent.putExtra(WarehouseTransferActivity.EXTRA_IS_CLUSTER_PICKING, isClusterPicking);
        if (packOperationId != null) {
            intent.putExtra(WarehouseTransferActivity.EXTRA_PACK_OPERATION_ID, packOperationId);
        }
        return intent;
    }

    public static Intent newInstance(
            Context context,
            StockPickingType stockPickingType,
            StockPicking picking,
            ErpId packOperationId,
            boolean isSoleTransfer,
            List<ErpId> scannedStockPickingItems) {
        // Same intent with receiving-wave and cluster picking both false.
        return newInstance(context, stockPickingType, picking, packOperationId, isSoleTransfer, false, false, scannedStockPickingItems);
    }


    /**
     * Base v11 factory: pack operation ids go in as a long array and complete ids as a list of
     * Long, each only when non-null, so onCreate finds them absent otherwise. Receiving-wave and
     * cluster flags are not set here; the overloads below add them on top.
     */
    public static Intent newInstance11(Context context,
                                       StockPickingType stockPickingType,
                                       StockPicking picking,
                                       long[] packOperationIds,
                                       ArrayList<Long> completePackOperationIds,
                                       boolean isSoleTransfer,
                                       List<ErpId> scannedStockPickingItems) {
        Intent intent = new Intent(context, WarehouseTransferActivity.class);
        intent.putExtra(WarehouseTransferActivity.EXTRA_STOCK_PICKING_TYPE, stockPickingType);
        intent.putExtra(WarehouseTransferActivity.EXTRA_PICKING, picking);
        intent.putExtra(WarehouseTransferActivity.EXTRA_SOLO_TRANSFER, isSoleTransfer);
        if (packOperationIds != null) {
            intent.putExtra(WarehouseTransferActivity.EXTRA_PACK_OPERATION_IDS, packOperationIds);
        }
        if (completePackOperationIds != null) {
            intent.putExtra(WarehouseTransferActivity.EXTRA_COMPLETE_PACK_OPERATION_IDS, completePackOperationIds);
        }
        intent.putExtra(WarehouseTransferActivity.EXTRA_STOCK_PICKING_ITEMS, (Serializable) Stream.of(scannedStockPickingItems)
                .map(ErpId::longValue)
                .toList());
        return intent;
    }

    /**
     * Adds the receiving-wave and add-new-item flags to the base intent; complete ids are passed
     * as null, so they are left out.
     */
    public static Intent newInstance11(Context context,
                                       StockPickingType stockPickingType,
                                       StockPicking picking,
                                       long[] packOperationIds,
                                       boolean isSoleTransfer,
                                       boolean isReceivingWave,
                                       List<ErpId> scannedStockPickingItems, boolean isOpenItemSelection) {
        Intent intent = newInstance11(context, stockPickingType, picking, packOperationIds, null, isSoleTransfer, scannedStockPickingItems);
        intent.putExtra(WarehouseTransferActivity.EXTRA_RECEIVING_WAVE, isReceivingWave);
        intent.putExtra(WarehouseTransferActivity.EXTRA_IS_ADD_NEW_ITEM, isOpenItemSelection);
        return intent;
    }

    /**
     * Wave-level entry with no picking and no pack operation ids. Under v11 and higher,
     * displayTransferLayout picks its first branch only when batchHasRepeatedProducts is true and
     * waveId is non-null.
     */
    public static Intent newInstance11(Context context,
                                       StockPickingType stockPickingType,
                                       boolean isSoleTransfer,
                                       boolean isReceivingWave,
                                       boolean isClusterPicking,
                                       boolean batchHasRepeatedProducts,
                                       ErpId waveId,
                                       List<ErpId> scannedStockPickingItems) {
        Intent intent = newInstance11(context, stockPickingType, null, null, null, isSoleTransfer, scannedStockPickingItems);
        intent.putExtra(WarehouseTransferActivity.EXTRA_RECEIVING_WAVE, isReceivingWave);
        intent.putExtra(WarehouseTransferActivity.EXTRA_BATCH_HAS_REPEATED_PRODUCTS, batchHasRepeatedProducts);
        intent.putExtra(WarehouseTransferActivity.EXTRA_WAVE_ID, waveId);
        intent.putExtra(WarehouseTransferActivity.EXTRA_IS_CLUSTER_PICKING, isClusterPicking);
        return intent;
    }


    public static Intent newInstance11(Context context,
                                       StockPickingType stockPickingType,
                                       StockPicking picking,
                                       long[] packOperationIds,
                                       boolean isSoleTransfer,
                                       boolean isReceivingWave,
                                       boolean isClusterPicking,
                                       List<ErpId> scannedStockPickingItems) {
        // Base intent plus receiving-wave and cluster flags; complete ids are left out.
        Intent intent = newInstance11(context, stockPickingType, picking, packOperationIds, null, isSoleTransfer, scannedStockPickingItems);
        intent.putExtra(WarehouseTransferActivity.EXTRA_RECEIVING_WAVE, isReceivingWave);
        intent.putExtra(WarehouseTransferActivity.EXTRA_IS_CLUSTER_PICKING, isClusterPicking);
        return intent;
    }

    /**
     * Package-level entry built directly rather than through the base factory. Pack operation ids,
     * wave id and repeated-products flag are not set, so under v11 and higher
     * displayTransferLayout reaches its package-level branch.
     */
    public static Intent newInstance11(Context context,
                                       StockPickingType stockPickingType,
                                       StockPicking picking,
                                       StockPackageLevel packageLevel,
                                       boolean isSoleTransfer,
                                       boolean isReceivingWave,
                                       boolean isClusterPicking,
                                       List<ErpId> scannedStockPickingItems) {
        Intent intent = new Intent(context, WarehouseTransferActivity.class);
        intent.putExtra(WarehouseTransferActivity.EXTRA_STOCK_PICKING_TYPE, stockPickingType);
        intent.putExtra(WarehouseTransferActivity.EXTRA_PICKING, picking);
        intent.putExtra(WarehouseTransferActivity.EXTRA_SOLO_TRANSFER, isSoleTransfer);
        intent.putExtra(WarehouseTransferActivity.EXTRA_RECEIVING_WAVE, isReceivingWave);
        intent.putExtra(WarehouseTransferActivity.EXTRA_IS_CLUSTER_PICKING, isClusterPicking);
        intent.putExtra(WarehouseTransferActivity.EXTRA_PACKAGE_LEVEL, packageLevel);
        intent.putExtra(WarehouseTransferActivity.EXTRA_STOCK_PICKING_ITEMS, (Serializable) Stream.of(scannedStockPickingItems)
                .map(ErpId::longValue)
                .toList());
        return intent;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Whatever the menu holds is removed, and returning true still shows it, with no items.
        menu.clear();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mStockPickingType = (StockPickingType) getIntent().getSerializableExtra(WarehouseTransferActivity.EXTRA_STOCK_PICKING_TYPE);
        mPicking = (StockPicking) getIntent().getSerializableExtra(WarehouseTransferActivity.EXTRA_PICKING);
        mPackOperationId = (ErpId) getIntent().getSerializableExtra(WarehouseTransferActivity.EXTRA_PACK_OPERATION_ID);
        mPackageLevel = (StockPackageLevel) getIntent().getSerializableExtra(WarehouseTransferActivity.EXTRA_PACKAGE_LEVEL);
        // Unchecked cast; the factories store a list of Long values under this key.
        initialStockPickingItems = (List<Long>) getIntent().getSerializableExtra(WarehouseTransferActivity.EXTRA_STOCK_PICKING_ITEMS);
        batchHasRepeatedProducts = getIntent().getBooleanExtra(WarehouseTransferActivity.EXTRA_BATCH_HAS_REPEATED_PRODUCTS, false);
        waveId = (ErpId) getIntent().getSerializableExtra(WarehouseTransferActivity.EXTRA_WAVE_ID);
        isAddNewItem = getIntent().getBooleanExtra(WarehouseTransferActivity.EXTRA_IS_ADD_NEW_ITEM, false);
        // On v11 and higher the ids become a list: a long array {5, 7} gives [ErpId(5), ErpId(7)];
        // with no array but a single id, the list holds just that id; with neither, the list stays
        // null.
        if (ErpService.getInstance().isV11AndHigher()) {
            long[] packOperationIds = getIntent().getLongArrayExtra(WarehouseTransferActivity.EXTRA_PACK_OPERATION_IDS);
            if (packOperationIds != null) {
                mPackOperationIds = new ArrayList<>();
                for (long packOpId: packOperationIds) {
                    mPackOperationIds.add(new ErpId(packOpId));
                }
            }
            if (mPackOperationIds == null && mPackOperationId != null) {
                mPackOperationIds = new ArrayList<>();
                mPackOperationIds.add(mPackOperationId);
            }
            // Converted to ErpId values only when non-empty, so both null and an empty list leave
            // mCompletePackOperationIds null.
            ArrayList<Long> completePackOperationIds = (ArrayList<Long>) getIntent().getSerializableExtra(WarehouseTransferActivity.EXTRA_COMPLETE_PACK_OPERATION_IDS);
            if (completePackOperationIds != null && completePackOperationIds.size() > 0) {
                mCompletePackOperationIds = new ArrayList<ErpId>();
                for (long packOpId : completePackOperationIds) {
                    mCompletePackOperationIds.add(new ErpId(packOpId));
                }
            }

        } else {
            // Older servers work with the single pack operation id only.
            mPackOperationId = (ErpId) getIntent().getSerializableExtra(WarehouseTransferActivity.EXTRA_PACK_OPERATION_ID);
        }
        isSoloTransfer = getIntent().getBooleanExtra(WarehouseTransferActivity.EXTRA_SOLO_TRANSFER, false);
        isReceivingWave = getIntent().getBooleanExtra(WarehouseTransferActivity.EXTRA_RECEIVING_WAVE,false);
        isClusterPicking = getIntent().getBooleanExtra(WarehouseTransferActivity.EXTRA_IS_CLUSTER_PICKING, false);

        // The picking type is handed to the base activity before the layout is set.
        setmStockType(mStockPickingType);
        setContentView(R.layout.activity_warehouse_transfer);
        View loadingView = findViewById(R.id.loading_view);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // After recreation the fragment manager restores the existing fragment. Showing it again
        // would replace it, so after recreation the warehouse is only reloaded into the field.
        if (savedInstanceState == null) {
            loadWarehouse();
        } else {
            // On recreation a successful load only stores the warehouse; the failure and third
            // callbacks do nothing, so no retry dialog is shown in this path.
            repository.loadWarehouse(
                    mStockPickingType.getWarehouse().getKey(),
                    loaded -> this.warehouse = loaded,
                    () -> {
                    },
                    () -> {
                    });
        }

        if (UserService.getUserAccount(this) != null) {
            UserService.getUserAccount(this).getWHSettings();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = this.getSupportFragmentManager();

        // Back first pops fragment back stack entries; only at the root does it leave the
        // activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (isReceivingWave) {
            super.onBackPressed();
        } else {
            // Otherwise the caller always receives RESULT_OK when the screen is left with back.
            this.setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * On success the transfer layout is shown; on failure a retry dialog calls this method again
     * on retry and finishes the activity on cancel, so retries can repeat any number of times. The
     * third callback is ignored.
     */
    private void loadWarehouse() {
        repository.loadWarehouse(
                mStockPickingType.getWarehouse().getKey(),
                this::displayTransferLayout,
                () -> DialogUtil.showRetry(mContext, R.string.retry_unable_to_load_warehouse, this::loadWarehouse, this::finish),
                () -> {
                });
    }

    private void displayTransferLayout(Warehouse warehouse) {
        this.warehouse = warehouse;

        // The title comes from the picking reference only when a picking was given, as with the
        // wave-level factory where it is null.
        if (mPicking != null) {
            setTitle(mPicking.getReference());
        }
        setActionBarSubTitle("");

        BaseScannerFragment fragment;
        // On v11 and higher the branches are tried in order: repeated products with a wave id,
        // then package level, then the general pack operation case. For example, an intent from
        // the package-level factory has no wave id, so it skips the first branch and takes the
        // second.
        if (ErpService.getInstance().isV11AndHigher()) {
            if (batchHasRepeatedProducts && waveId != null) {
                fragment = WarehouseTransferOdoo11Fragment.newInstance(warehouse,
                        mStockPickingType,
                        mPicking,
                        mPackOperationIds,
                        mCompletePackOperationIds,
                        isSoloTransfer,
                        isReceivingWave,
                        initialStockPickingItems,
                        isAddNewItem,
                        true, waveId, isClusterPicking);
            } else if (mPackageLevel != null) {
                fragment = WarehouseTransferOdoo11Fragment.newInstance(warehouse,
                        mStockPickingType,
                        mPicking,
                        isSoloTransfer,
                        isReceivingWave,
                        mPackageLevel,
                        initialStockPickingItems,
                        isClusterPicking);
            } else {
                fragment = WarehouseTransferOdoo11Fragment.newInstance(warehouse,
                        mStockPickingType,
                        mPicking,
                        mPackOperationIds,
                        mCompletePackOperationIds,
                        isSoloTransfer,
                        isReceivingWave,
                        initialStockPickingItems,
                        isAddNewItem,
                        isClusterPicking);
            }

        } else {
            // Older servers always get WarehouseTransferFragment with the single pack operation
            // id.
            fragment = WarehouseTransferFragment.newInstance(warehouse,
                    mStockPickingType,
                    mPicking,
                    mPackOperationId,
                    isSoloTransfer,
                    isReceivingWave,
                    isClusterPicking,
                    initialStockPickingItems);
        }
        // The fragment goes into id_content, the container that onActivityResult and
        // dispatchKeyEvent look up by id.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.WarehouseTransferFragment")
                .commitAllowingStateLoss();
    }

    @Override
    protected void openSettingsDialog() {
        // The settings screen derives its zone from the loaded warehouse and the picking type, so
        // what it shows depends on the warehouse load having finished.
        this.startActivity(WarehouseSettingsActivity.newInstance(this, warehouse, mStockPickingType));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the screens the transfer opens through this activity (lots, colli details,
        // camera) are forwarded to whichever transfer screen is shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
        // Results are passed on only to the two transfer fragment types; any other fragment in the
        // container does not see them.
        if (fragment instanceof WarehouseTransferFragment || fragment instanceof WarehouseTransferOdoo11Fragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);

        // BaseScannerFragment is tested before BaseFragment, so a fragment that is both gets the
        // scanner handling. A true return consumes the key; otherwise default dispatch runs.
        if (fragment instanceof BaseScannerFragment) {
            if (((BaseScannerFragment) fragment).dispatchKeyEvent(event)) {
                return true;
            }
        } else if (fragment instanceof BaseFragment) {
            if (((BaseFragment) fragment).dispatchKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
