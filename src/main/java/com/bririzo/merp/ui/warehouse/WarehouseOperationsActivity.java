/*
 * Loads the picking types through WarehouseService and groups them by warehouse into header rows
 * and type rows for WarehouseOperationAdapter. It also answers taps and scanned codes.
 * mPickingTypes is the shared state: loadPickingTypes replaces it on each success, and displayData
 * builds the rows from it. onItemClick passes one warehouse's slice of it to ListActivity, and
 * handleScannedCode searches it for a scanned picking's type. A swipe and the loading view's
 * reload button both rerun the same load.
 */
package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ActivityWarehouseOperationsBinding;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.adapters.WarehouseOperationAdapter;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The picking types of every warehouse, each warehouse under its own header. A type opens its
 * list of pickings; a scanned picking reference opens that picking.
 */
public class WarehouseOperationsActivity extends WarehouseBaseActivity implements WarehouseOperationAdapter.OperationListener {

    private ActivityWarehouseOperationsBinding binding;
    /**
     * Starts empty, so a scan before the first load finds no type. Each successful load replaces
     * the list rather than merging into it.
     */
    private List<StockPickingType> mPickingTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWarehouseOperationsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.label_warehouse_main_menu);

        binding.pickingTypesList.setLayoutManager(new LinearLayoutManager(this));
        binding.swipeContainer.setOnRefreshListener(this::loadPickingTypes);
        binding.loadingView.setOnReloadClickListener(view -> loadPickingTypes());
        loadPickingTypes();
    }

    private void loadPickingTypes() {
        binding.loadingView.startLoading();
        WarehouseService.shared().loadStockTypes(new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                binding.loadingView.stopLoading();
                // Records become StockPickingType objects through ValueHelper.convertRecords. The
                // new list fully replaces the old one before the rows are rebuilt.
                mPickingTypes = ValueHelper.convertRecords(response.getResult().getRecords(), StockPickingType::new);
                displayData();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                // Both failure paths call stopLoading(true), while success calls the plain
                // stopLoading().
                binding.loadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                binding.loadingView.stopLoading(true);
            }

            @Override
            public void onFinish() {
                // The swipe indicator is cleared here, once, rather than in each outcome callback.
                binding.swipeContainer.setRefreshing(false);
            }
        }, true);
    }

    /**
     * Types keep the server's order inside their warehouse; the warehouses follow the order in
     * which their first type came.
     */
    private void displayData() {
        List<OperationItemData> items = new ArrayList<>();
        // Warehouses are collected in first-seen order. withoutNulls drops types with no
        // warehouse, so those types never appear as rows, and distinct relies on ErpIdPair
        // equality. Example: types A(W1), B(W2), C(W1) give warehouses [W1, W2] and the rows W1
        // header, A, C, W2 header, B.
        List<ErpIdPair> warehouses = Stream.of(mPickingTypes).map(StockPickingType::getWarehouse).withoutNulls().distinct().toList();
        for (ErpIdPair warehouse : warehouses) {
            items.add(new OperationItemData(warehouse, null));
            for (StockPickingType type : mPickingTypes) {
                // Each warehouse rescans the whole type list, so the work is the number of
                // warehouses times the number of types.
                if (ValueHelper.eq(type.getWarehouse(), warehouse)) {
                    items.add(new OperationItemData(warehouse, type));
                }
            }
        }
        // The empty message shows only when no type has a warehouse, because every warehouse adds
        // at least its header row.
        binding.warehouseEmptyMessage.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is set on every load instead of updating the previous one.
        binding.pickingTypesList.setAdapter(new WarehouseOperationAdapter(this, items, this));
    }

    /**
     * The list opens on the tapped type, with the other types of its warehouse to switch to.
     */
    @Override
    public void onItemClick(OperationItemData item) {
        StockPickingType type = item.getPickingType();
        // Header rows carry no type, so tapping one does nothing.
        if (type == null) {
            return;
        }
        // The slice keeps the server's order and includes the tapped type itself.
        ArrayList<StockPickingType> warehouseTypes = new ArrayList<>(Stream.of(mPickingTypes)
                .filter(other -> ValueHelper.eq(other.getWarehouse(), type.getWarehouse()))
                .toList());
        startActivity(ListActivity.newInstance(this, ListType.STOCK_PICKING, warehouseTypes, type));
    }

    /**
     * Looks the code up as a picking reference and opens that picking ready to transfer.
     */
    protected void handleScannedCode(String code) {
        // The equality condition matches the picking name exactly, unlike the iLike condition of
        // the global search.
        Object[] domain = OEDomain.create(OEDomain.eq("name", code));
        ErpService.getInstance().getDataService().loadSearchData("stock.picking",
                StockPicking.fields(StockPicking.getFields()), null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // With no matching record, only a short toast is shown and nothing opens.
                        if (ValueHelper.isEmpty(response.getResult().getRecords())) {
                            Toast.makeText(mContext, R.string.toast_not_fount_transfer, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // If several pickings share the name, only the first record returned is
                        // opened.
                        StockPicking picking = new StockPicking(response.getResult().getRecords().get(0));
                        // The type is looked up among the loaded types. If it is not there, or the
                        // types have not loaded yet, null is passed on to the details screen.
                        StockPickingType type = Stream.of(mPickingTypes)
                                .filter(item -> ValueHelper.eq(picking.getPickingType(), item.getId()))
                                .findFirst().orElse(null);
                        // The final true asks for the ready-to-transfer mode;
                        // GlobalSearchListFragment passes false instead.
                        startActivity(StockPickingDetailsActivity.newInstance(WarehouseOperationsActivity.this, type, picking.getId(), true));
                    }
                }, true);
    }

    /**
     * One row of the list: a warehouse header when there is no picking type, else a zone row.
     */
    public static class OperationItemData {
        private final ErpIdPair warehouse;
        private final StockPickingType pickingType;

        public OperationItemData(ErpIdPair warehouse, StockPickingType pickingType) {
            this.warehouse = warehouse;
            this.pickingType = pickingType;
        }

        /**
         * Header rows are exactly the ones displayData builds with a null type.
         */
        public boolean isHeader() {
            return pickingType == null;
        }

        public ErpIdPair getWarehouse() {
            return warehouse;
        }

        public StockPickingType getPickingType() {
            return pickingType;
        }
    }
}
