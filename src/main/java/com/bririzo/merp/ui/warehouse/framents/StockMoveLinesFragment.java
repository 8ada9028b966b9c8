/*
 * Shows the component move lines of one manufacturing order and lets the user record consumption
 * by scanning barcodes or typing quantities, then confirm, reserve or finish the order. Data loads
 * in a chain: loadData fetches the move lines into the adapter, loadBillOfMaterials then fetches
 * the BOM lines, and loadMoves compares done quantities on the order's stock moves with the BOM to
 * show how many finished units are covered. Every write goes through the remote data service
 * asynchronously, and the success handlers refresh the list, the subtitle or the whole order. The
 * order field is shared state: the menu and the finishing path read it, and it is replaced
 * whenever the order is reloaded.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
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
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.adapters.ManufacturingProductProduceLineAdapter;
import com.bririzo.merp.ui.warehouse.model.MrpBomLine;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduceLine;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Fragment to display list of MO product lines
 */

public class StockMoveLinesFragment extends BaseScannerFragment {

    /**
     * Argument key for the serialized order; newInstance writes it and onCreate reads it back.
     */
    private static final String MO_ARG = "StockMoveLinesFragment.MO_ARG";

    private static final String STOCK_MOVE_ARG = "StockMoveLinesFragment.STOCK_MOVE_ARG";

    private RecyclerView list;
    private ManufacturingProductProduceLineAdapter adapter;
    private LoadingView mLoadingView;

    private ErpDataService service;

    /**
     * Set from the arguments in onCreate and replaced by loadManufacturingOrder after confirm or
     * reserve; the menu, the title and every server call read its state and id.
     */
    private MrpProducation order;

    /**
     * Starts empty so loadMoves sees no BOM before one loads; it is replaced only when the BOM
     * query returns at least one line.
     */
    private List<MrpBomLine> bomLines = new ArrayList<>();
    /**
     * Remembered on each product scan; only handleIncorrectLastScannedProduct reads it.
     */
    private ErpRecord lastScannedProduct;

    /**
     * onCreate reads the order back with requireArguments, so the fragment must be built here or
     * be given the same MO_ARG argument.
     */
    public static StockMoveLinesFragment newInstance(MrpProducation mrpProducation) {
        StockMoveLinesFragment fragment = new StockMoveLinesFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(MO_ARG, mrpProducation);
        fragment.setArguments(bundle);

        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the stock_move_lines_menu actions are never inflated.
        setHasOptionsMenu(true);
        setSearchProfile(mLotProfile, mProductProfile);

        service = ErpService.getInstance().getDataService();
        order = (MrpProducation) requireArguments().getSerializable(MO_ARG);
    }
    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_stock_move_lines, container, false);
        list = layout.findViewById(R.id.list);
        mLoadingView = layout.findViewById(R.id.loading_view);

        // The first listener opens a lot picker for tracked lines, limited to the line's product,
        // and writes the picked lot through updateLot; taps on untracked lines are ignored. The
        // second listener opens the quantity dialog. The adapter starts empty and loadData fills
        // it.
        list.setAdapter(adapter = new ManufacturingProductProduceLineAdapter(requireContext(), new ArrayList<>(), (position, obj) -> {
            if (obj.getProductTracking().equals("none")) return;

            ModelPickerDialogFragment.newInstance(StockProductionLot.getModel())
                    .setDomain(getDomainForLot(obj.getPackOperation()))
                    .setSinglePickerListener(record -> {
                        updateLot(obj, new ErpIdPair(record));
                    })
                    .show(getParentFragmentManager(), "Dialog");
        }, (position, obj) -> enterNumberDialog(obj, position)));
        return layout;
    }




    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subtitle shows 0 produced until loadMoves computes the real count; loadData starts
        // the load chain.
        setTitle(0);
        loadData();
    }

    public void createSerialDialog(String message, Consumer<String> consumer, String product, Runnable runnable) {
        DialogUtil.showCreateNewItemDialog(mActivity, product)
                .setTitle(R.string.input_lot_serial)
                .setEditTextHint(R.string.lot_serial_number_label)
                .setMessage(message)
                .setOkAction(R.string.apply, consumer)
                .show();
    }

    @Override
    protected void processScanResult(String scannedData, int requestCode, ErpRecord record) {
        // A null record means the scanned barcode resolved to nothing.
        if (record == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, scannedData));
            return;
        }

        // A record equal to the lot already on a line takes precedence over the request code: that
        // line's quantity is incremented and the scan ends there.
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            MrpProductProduceLine line = adapter.getItems().get(i);

            if (line.getLot() != null && ValueHelper.eq(record, line.getLot())) {
                updateItem(i, line);
                return;
            }
        }

        // 10: product barcode
        if (requestCode == REQUEST_CODE_SCAN_PRODUCT) {
            lastScannedProduct = record;
            processScanProduct(record);
        }

        // 19: lot barcode
        if (requestCode == REQUEST_CODE_SCAN_LOT) {
            StockProductionLot lot = new StockProductionLot(record);

            // A lot of the order's own finished product is not a component. After the user
            // confirms, it becomes the order's producing lot and the order is finished.
            if (ValueHelper.eq(order.getProductId(), lot.getProduct())) {
                DialogUtil.confirmDialog(requireActivity())
                        .setTitle(R.string.warning)
                        .setMessage(getString(R.string.assign_lot_to_order_message,  lot.getDisplayName()))
                        .setOkAction(() -> assignLot(new ErpIdPair(lot)))
                        .show();
                return;

            }

            // Only the first line with the lot's product gets the new move line.
            for (MrpProductProduceLine line : adapter.getItems()) {
                if (ValueHelper.eq(line.getProduct(), lot.getProduct())){
                    createMoveLine(lot.getId(), line);
                    return;
                }
            }

            // Reached when the lot's product is neither the finished product nor the product of
            // any listed line.
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, scannedData));
        }
    }

    /**
     * Picks the toast text by whether any product has been scanned yet.
     */
    private void handleIncorrectLastScannedProduct() {
        int message;
        if (lastScannedProduct == null) {
            message = R.string.scan_product_firstly;
        } else {
            message = R.string.incompatible_with_product;
        }
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void enterNumberDialog(MrpProductProduceLine item, int position) {

        DialogUtil.showCreateNewItemDialog(getActivity(), ValueHelper.floatToString(item.getQtyDone()))
                .setTitle(item.getProduct().getValue())
                .setEditTextHint(ValueHelper.floatToString(item.getQtyDone()))
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setSelectAllOnFocus()
                .setOkAction(R.string.ok, value -> {
                    if (!ValueHelper.isEmpty(value)) {
                        // The value is stored minus one because updateItem adds one before
                        // writing, so entering 5 writes 5. For a serial-tracked line updateItem
                        // first resets any quantity of 1 or more to 0, so entering 5 there writes
                        // 1.
                        item.put("qty_done", ValueHelper.dataToFloat(value) - 1);
                        adapter.notifyDataSetChanged();

                        updateItem(position, item);
                    } else {
                        Toast.makeText(mActivity, getString(R.string.please_input_correct_qty), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.stock_move_lines_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.check_availability) {
            checkAvailability();
            return true;
        }
        if (item.getItemId() == R.id.mark_as_done) {
            validate();
            return true;
        }
        if (item.getItemId() == R.id.action_confirm) {
            confirm();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem reserve = menu.findItem(R.id.check_availability);
        if (reserve != null) {
            reserve.setVisible(order.isReserveVisible());
        }

        MenuItem confirm = menu.findItem(R.id.action_confirm);
        if (confirm != null) {
            // Confirm is offered only while the order is a draft.
            confirm.setVisible(order.getState().equals(MrpProductionState.DRAFT));
        }

        MenuItem done = menu.findItem(R.id.mark_as_done);
        if (done != null) {
            // This item is only ever hidden here, never shown: outside the confirmed, in-progress
            // and to-close states it disappears, otherwise it keeps the visibility given by the
            // menu resource.
            if (!order.getState().equals(MrpProductionState.CONFIRMED) && !order.getState().equals(MrpProductionState.PROGRESS) &&
                    !order.getState().equals(MrpProductionState.TO_CLOSE)) {
                done.setVisible(false);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every matching untracked line is incremented, not just the first; tracked lines of the same
     * product are left for a lot scan.
     */
    private void processScanProduct(ErpRecord record) {
        List<MrpProductProduceLine> lines = adapter.getItems();

        for (int i = 0; i < lines.size(); ++i) {
            MrpProductProduceLine line = lines.get(i);

            if (ValueHelper.eq(record, line.getProduct()) && "none".equals(line.getProductTracking())) {
                updateItem(i, line);
            }
        }
    }

    /**
     * Runs the order's action_assign button on the server. On success the order is reloaded before
     * the menu is invalidated, so onPrepareOptionsMenu reads the new state, and then the lines are
     * reloaded. Failures only stop the loading view.
     */
    private void checkAvailability() {
        service.callButton("mrp.production", Collections.singletonList(order.getId()), "action_assign", new HashMap<>(),
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        loadManufacturingOrder(order.getId(), () -> {
                            requireActivity().invalidateOptionsMenu();
                            loadData();
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        mLoadingView.stopLoading();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mLoadingView.stopLoading();
                    }
                });
    }

    /**
     * Writes the lot to the order's lot_producing_id, mirrors it on the local order, then finishes
     * the order. Nothing is finished if the write fails.
     */
    private void assignLot(ErpIdPair lot) {
        ErpRecord fields = new ErpRecord();
        fields.put("lot_producing_id", lot.getKey());

        service.updateModel(fields, order.getId(), "mrp.production", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                order.put("lot_producing_id", lot);
                actionMarkAdDone();
            }
        });
    }
    /**
     * Asks the server to generate a serial with action_generate_serial. Locally the order gets a
     * pair with a new ErpId and an empty name, then the order is finished.
     */
    private void actionAssignLot() {
        ErpService.getInstance().getDataService()
                .callButton("mrp.production", Collections.singletonList(order.getId()), "action_generate_serial",
                new HashMap<>(), new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                order.put("lot_producing_id", new ErpIdPair(new ErpId(), ""));
                actionMarkAdDone();
            }
        });

    }

    /**
     * A tracked finished product without a lot needs one before finishing, so the dialog's text
     * goes to createNewLot. Untracked products, or orders that already have a lot, finish
     * directly.
     */
    private void validate() {
        if (!order.getProductTracking().equals("none") && order.getLot() == null) {
            DialogUtil.showEditTextDialog(requireContext())
                    .setTitle(R.string.create_new_lot_sn)
                    .setEditTextHint(R.string.label_lot_sn)
                    .useTextWatcher()
                    .setOkAction(R.string.apply, this::createNewLot)
                    .setOnDismissListener(() -> {})
                    .show();
        } else {
            actionMarkAdDone();
        }
    }

    /**
     * Sets qty_producing to 1 on the order, then asks WarehouseService to validate it. On success
     * the host activity gets RESULT_FIRST_USER and closes; the getActivity check skips this if the
     * fragment was detached meanwhile. The failure callback does nothing.
     */
    private void actionMarkAdDone() {
        ErpRecord fields = new ErpRecord();
        fields.put("qty_producing", 1);

        service.updateModel(fields, order.getId(), "mrp.production", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                WarehouseService.shared().validateManufacturingOrder(requireActivity(), order, () -> {
                    if (getActivity() != null) {
                        Toast.makeText(requireActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                        getActivity().setResult(Activity.RESULT_FIRST_USER);
                        getActivity().finish();
                    }
                }, () -> {});
            }
        });
    }

    /**
     * Runs action_confirm, then follows the same reload sequence as checkAvailability; failures
     * are not handled here.
     */
    private void confirm() {
        service.callButton("mrp.production", Collections.singletonList(order.getId()), "action_confirm",
                new HashMap<>(), new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                loadManufacturingOrder(order.getId(), () -> {
                    requireActivity().invalidateOptionsMenu();
                    loadData();
                });
            }
        });
    }

    /**
     * Builds a new move line for the scanned lot with quantity 1, copying source, destination,
     * product and unit from the matched line, and adds it to that line's stock move through a
     * one-to-many create operation in move_line_ids. On success the list is reloaded and scrolled
     * to its last row.
     */
    private void createMoveLine(ErpId lotId, MrpProductProduceLine line) {

        PackOperation move = line.getPackOperation();
        PackOperation stock = new PackOperation(new ErpRecord());
        StockMove stockMove = new StockMove();

        stock.put("lot_id", lotId);
        stock.put("qty_done", 1);
        stock.put("location_id", move.getLocation().getKey());
        stock.put("product_id", move.getProduct().getKey());
        stock.put("location_dest_id", move.getDestination().getKey());
        stock.put("product_uom_id", move.getProductUOM().getKey());

        stockMove.put("move_line_ids", Collections.singletonList(new OE2ManyCreateOperation(stock)));

        service.updateModel(stockMove, line.getPackOperation().getMoveId().getKey(), "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                loadData();
                list.scrollToPosition(adapter.getItemCount() - 1);
            }
        });

    }

    /**
     * The title is the finished product's name. The subtitle shows produced and planned
     * quantities, both cut to whole numbers, so 2.9 shows as 2.
     */
    private void setTitle(float result) {
        mActivity.setActionBarTitle(order.getProductId().getValue());
        mActivity.setActionBarSubTitle(getString(R.string.reade_to_produce, (int) result, (int) order.getProductQty()));
    }

    private float calculateProducedQty() {
        for (MrpBomLine item : bomLines) {

            float expectedQty = item.getProductQty();
            List<MrpProductProduceLine> fact = adapter.getLines(item.getProduct());

            if (!fact.isEmpty()) {
                for (MrpProductProduceLine line : fact) {
                    float min = line.getQtyDone();
                }
            }

        }
        return 0;
    }

    /**
     * Returns the first BOM line for the product, or null when none matches or bomLines is still
     * empty.
     */
    private MrpBomLine findBomLine(ErpId product) {
        for (MrpBomLine line : bomLines) {
            if (ValueHelper.eq(line.getProduct(), product)) return line;
        }
        return null;
    }

    /**
     * Adds one to the done quantity and writes it to the move line. A serial line already at 1 or
     * more is reset to 0 first, so it writes 1 again and never goes above 1, while an untracked
     * line at 3 writes 4. The adapter row, the scroll position and the done flag change only after
     * the server accepts the write.
     */
    private void updateItem(int position, MrpProductProduceLine obj) {
        if ("serial".equals(obj.getProductTracking()) && obj.getQtyDone() >= 1) {
            obj.put("qty_done", 0);
        }

        float qty = obj.getQtyDone() + 1;
        PackOperation operation = new PackOperation(new ErpRecord());
        operation.put("qty_done", qty);

        writeLine(obj.getId(), operation, () -> {
            adapter.updateItem(position, qty);
            list.scrollToPosition(position);

            obj.setDone(true);
        });
    }

    private void updateLot(MrpProductProduceLine obj, ErpIdPair key) {
        // The quantity goes up by one only when tracking is null or nothing is done yet; otherwise
        // only the lot is written. For example, done 0 writes the lot and 1, while done 2 writes
        // only the lot and the row keeps 2. qty and the written value use the same condition, so
        // the row matches what was sent.
        float qty = (!(obj.getProductTracking() != null) || !(obj.getQtyDone() > 0)) ? obj.getQtyDone() + 1 : obj.getQtyDone();
        PackOperation operation = new PackOperation(new ErpRecord());

        operation.put("lot_id", key.getKey());

        if (!(obj.getProductTracking() != null) || !(obj.getQtyDone() > 0)) {
            operation.put("qty_done", obj.getQtyDone() + 1);
        }

        writeLine(obj.getId(), operation, () -> {
            // The row position is looked up when the write succeeds instead of being passed in.
            adapter.updateLot(adapter.getItemPosition(obj), key, qty);
            obj.setDone(true);
        });
    }

    /**
     * Writes the fields to the move line record. On success it runs the caller's UI update first,
     * then loadMoves refreshes the produced count in the subtitle. Failures are ignored, which
     * leaves the row unchanged.
     */
    private void writeLine(ErpId id, PackOperation operation, Runnable action) {
        service.updateModel(operation, id, PackOperation.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                action.run();
                loadMoves();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
        });
    }

    private void createNewLot(String serialNumber) {
        // A blank entry lets the server generate the serial. Otherwise a lot with that name is
        // created for the finished product, and its new id is assigned to the order.
        if (serialNumber.equals("")) actionAssignLot();
        else {
            WarehouseService.shared().createNewLot(serialNumber, order.getProductId().getKey(), new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    assignLot(new ErpIdPair(response.getResult(), serialNumber));
                }
            });
        }
    }

    private Object[] getDomainForLot(PackOperation operation) {
        // Limits the lot picker to lots of the line's product.
        return new Object[]{OEDomain.eq("product_id", operation.getProduct().getKey())};
    }

    /**
     * Re-reads the order and replaces the order field. The action runs only when the record comes
     * back, so an empty result keeps the old order and skips the refresh. The loading view stops
     * in onFinish either way.
     */
    private void loadManufacturingOrder(ErpId id, Runnable action) {
        mLoadingView.startLoading();

        service.loadModelData("mrp.production", Collections.singleton(id), MrpProducation.fields(MrpProducation.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                if (!response.getResult().isEmpty()) {
                    order = new MrpProducation(response.getResult().get(0));
                    action.run();
                }
            }

            @Override
            public void onFinish() {
                mLoadingView.stopLoading();
            }
        });
    }

    private void loadBillOfMaterials() {
        // Without a BOM the chain stops here: loadMoves does not run and the subtitle keeps its
        // previous count. An empty BOM result likewise leaves bomLines unchanged and skips
        // loadMoves.
        if (order.getBom() == null) {
            return;
        }

        Object[] domain = new Object[] {OEDomain.eq("bom_id", order.getBom().getKey())};
        service.loadData("mrp.bom.line", MrpBomLine.fields(MrpBomLine.FIELDS),
                null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (!response.getResult().getRecords().isEmpty()) {
                            List<MrpBomLine> temp = new ArrayList<>();

                            for (ErpRecord record : response.getResult().getRecords()) {
                                temp.add(new MrpBomLine(new PackOperation(record)));
                            }
                            bomLines = temp;
                            loadMoves();
                        }
                    }
                });
    }

    private void loadMoves() {
        service.loadModelData("stock.move", order.getMoveId(), StockMove.fields(StockMove.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                if (!response.getResult().isEmpty()) {
                    List<StockMove> moves = ValueHelper.convertRecords(response.getResult(), StockMove.converter());
                    // res starts at -1, meaning no component has matched yet, and then keeps the
                    // smallest count across components. Example: the BOM needs 2 of A and 3 of B;
                    // done quantities of 7.5 A and 6 B give 3 and 2, so the subtitle shows 2. If
                    // no move matches any BOM line, -1 is passed to setTitle.
                    float res = -1;

                    for (MrpBomLine bom : bomLines) {
                        float qty = bom.getProductQty();
                        for (StockMove move : moves) {
                            if (ValueHelper.eq(move.getProduct(), bom.getProduct())) {
                                // The cast applies to the quotient of the float division. The
                                // result is how many finished units this component
                                // covers: 7.5 done at 2 per unit gives 3.
                                int curQty = (int) (move.getDoneQuantity() / qty);

                                if (res == -1) {
                                    res = curQty;
                                } else if (res > curQty){
                                    res = curQty;
                                }
                            }
                        }
                    }

                    setTitle(res);
                }
            }

            @Override
            public void onFinish() {
                mLoadingView.stopLoading();
            }
        });
    }

    /**
     * Every full refresh starts here. It fetches, unpaged, every move line whose stock move
     * consumes raw material for this order, replaces the adapter items, and then loads the BOM,
     * which in turn loads the moves.
     */
    private void loadData() {
        Object[] domain = new Object[] {OEDomain.eq("move_id.raw_material_production_id", order.getId())};
        service.loadData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()),
                null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<MrpProductProduceLine> lines = new ArrayList<>();
                for (ErpRecord record : response.getResult().getRecords()) {
                    lines.add(new MrpProductProduceLine(new PackOperation(record)));
                }
                adapter.setItems(lines);
                loadBillOfMaterials();
            }
        });
    }
}
