/*
 * Shows one manufacturing order and its raw-material move lines, and lets the user change done
 * quantities, lots and the quantity being produced through server writes. The order comes in
 * through the fragment arguments and is then reloaded from mrp.production. That load chains into
 * loading its stock moves and then the move lines of its raw-material moves, which are merged into
 * one flat list for the recycler adapter. Every successful write triggers the same reload chain,
 * so the screen always redraws from server data. The flags computed in updateUI decide which
 * options-menu actions onPrepareOptionsMenu shows, and scanner results go to processScanResult,
 * which matches lots or products against the listed lines.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.internal.LinkedTreeMap;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentManufacturingDetailsBinding;
import com.bririzo.merp.model.action.ActiveActionContext;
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
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.adapters.Manufacturing14OrderRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduce;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduceLine;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.ui.warehouse.util.Sortable;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

public class Manufacturing14DetailsFragment extends BaseScannerFragment implements Sortable {
    /**
     * Bundle key for the list of records saved in onSaveInstanceState and read back in
     * onActivityCreated, only on API levels below 23.
     */
    private static final String STATE_DATA = "StockPickingListFragment.STATE_DATA";
    /**
     * Argument key under which newInstance stores the whole serialized MrpProducation, not just
     * its id.
     */
    protected static final String ARG_PRUDUCTION_ID = "production_id";

    private MrpProducation mrpProducation;
    /**
     * Flat display list in which each StockMove is followed by the MrpProductProduceLine entries
     * of its move lines; it stays null between a reload starting and the move lines arriving.
     */
    protected List<ErpRecord> mData;
    /**
     * The visibility flags are set in updateUI and read only in onPrepareOptionsMenu, so they must
     * be updated before invalidateOptionsMenu is called.
     */
    private boolean isCheckAvailabilityVisible;
    private boolean isCreateWorkOrdersVisible;
    private boolean isOpenWorkOrder;
    private boolean isMarkDoneVisible;
    private boolean isProduceVisible;
    private ErpDataService service;
    private ErpId erpId;
    private ErpBaseActivity mActivity;
    private FragmentManufacturingDetailsBinding binding;
    private Manufacturing14OrderRecyclerAdapter mAdapter;
    /**
     * Set on every product scan, and read by handleIncorrectLastScannedProduct to choose its
     * message.
     */
    private ErpRecord lastScannedProduct;

    /**
     * The only way shown to build this fragment with arguments; onCreate reads the arguments
     * without a null check, so an instance made any other way fails there.
     */
    public static Manufacturing14DetailsFragment newInstance(MrpProducation mrpProducation) {
        Manufacturing14DetailsFragment detailsFragment = new Manufacturing14DetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRUDUCTION_ID, mrpProducation);
        detailsFragment.setArguments(args);
        return detailsFragment;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host activity must be an ErpBaseActivity, or this cast throws ClassCastException;
        // mActivity is then used for titles, toasts, dialogs and finishing.
        mActivity = (ErpBaseActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The options menu is turned on here so that onCreateOptionsMenu and onPrepareOptionsMenu
        // are called for this fragment.
        setSearchProfile(mProductProfile);
        service = ErpService.getInstance().getDataService();
        mrpProducation = (MrpProducation) getArguments().getSerializable(ARG_PRUDUCTION_ID);
        erpId = mrpProducation.getId();
        // On servers other than v14, the inherited isSearchThreadBusy flag is set to true from the
        // start.
        if (!ErpService.getInstance().isV14()) {
            isSearchThreadBusy = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentManufacturingDetailsBinding.inflate(inflater, container, false);
        // The reload button restarts the loading view and fetches the order by the id saved in
        // onCreate.
        binding.loadingView.setOnReloadClickListener(view -> {
            binding.loadingView.startLoading();
            loadManufacturingOrder(erpId);
        });
        binding.swipeContainer.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // Pull-to-refresh clears the list and reloads only the stock moves and their lines; the
        // order header itself is not fetched again.
        binding.swipeContainer.setOnRefreshListener(() -> {
            if (mData != null) {
                mData.clear();
            }
            setTitle();
            loadIStockMoves();
        });
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fills the header from the order passed in the arguments, so the view shows data before
        // the first server response.
        setDetails();
        return binding.getRoot();
    }

    /**
     * Title is the product name and the subtitle is the order reference; it is called again after
     * each reload because the order object is replaced.
     */
    private void setTitle() {
        if (mrpProducation != null) {
            mActivity.setActionBarTitle(mrpProducation.getProductId().getValue());
            mActivity.setActionBarSubTitle(mrpProducation.getReference());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The saved list is read back only on the same API levels that saved it; the reload
        // started just below sets mData to null again when the stock moves are requested.
        if (savedInstanceState != null && Build.VERSION.SDK_INT < 23) {
            mData = (List<ErpRecord>) savedInstanceState.getSerializable(STATE_DATA);
        }
        binding.loadingView.startLoading();
        loadManufacturingOrder();
    }

    /**
     * Domain that limits the lot picker to lots of the line's product, compared by the product
     * key.
     */
    private Object[] getDomainForLot(PackOperation line) {
        return new Object[]{OEDomain.eq("product_id", line.getProduct().getKey())};
    }

    /**
     * Builds a new adapter on each call, after refreshing the header and the menu flags; when
     * mData is still null, an empty list is shown.
     */
    private void displayData() {
        updateUI();
        binding.loadingView.stopLoading(false);
        binding.swipeContainer.setRefreshing(false);
        if (mData == null) {
            mData = new ArrayList<>();
        }

        mAdapter = new Manufacturing14OrderRecyclerAdapter(mActivity, mrpProducation, mData, new Manufacturing14OrderRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, ErpRecord line) {
                // First listener: tapping a line whose product is tracked opens a lot picker; a
                // line with tracking "none" ignores the tap.
                MrpProductProduceLine erpLine = (MrpProductProduceLine) line;
                if (erpLine.getProductTracking().equals("none")) {
                    return;
                }
                ModelPickerDialogFragment
                        .newInstance("stock.production.lot")
                        .setDomain(getDomainForLot(erpLine.getPackOperation()))
                        .setSinglePickerListener(record ->
                                updateLot(position, (MrpProductProduceLine) line, new ErpIdPair(record))
                        ).show(getParentFragmentManager(), "Dialog");
            }
        }, new Manufacturing14OrderRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, ErpRecord line) {
                // Second listener: opens the dialog for typing the done quantity of that line.
                enterNumberDialog((MrpProductProduceLine) line, position);
            }
        });
        binding.recyclerView.setAdapter(mAdapter);
    }

    /**
     * Writes the chosen lot to the move line. qty_done is sent only when tracking is null or
     * nothing is done yet, so with qtyDone 0 it sends lot plus qty_done 1, and with qtyDone 2 on a
     * tracked line it sends only lot_id. The adapter is given qtyDone + 1 either way.
     */
    private void updateLot(int position, MrpProductProduceLine item, ErpIdPair lot) {
        float qty = item.getQtyDone() + 1;
        PackOperation line = new PackOperation(new ErpRecord());
        line.put("lot_id", lot.getKey());
        if (item.getProductTracking() != null && item.getQtyDone() > 0) {
        } else {
            line.put("qty_done", (item.getQtyDone() + 1));
        }
        // The adapter update and the done mark run only after the server accepts the write;
        // writeLine then reloads the moves.
        writeLine(item.getId(), line, () -> {
            mAdapter.updateLot(position, lot, qty);
            item.setDone(true);
        });
    }

    /**
     * The dialog is prefilled with the current done quantity and accepts decimal numbers.
     */
    private void enterNumberDialog(MrpProductProduceLine item, int position) {
        DialogUtil.showCreateNewItemDialog(getActivity(),
                ValueHelper.floatToString(item.getQtyDone()))
                .setTitle(item.getProduct().getValue())
                .setEditTextHint(ValueHelper.floatToString(item.getQtyDone()))
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setSelectAllOnFocus()
                .setOkAction(R.string.ok, s -> {
                    if (!ValueHelper.isEmpty(s)) {
                        // One is subtracted because updateItem adds one before writing. For
                        // example, typing 5 stores 4 locally and then writes 5. On a
                        // serial-tracked line, any stored value of at least 1 is reset to 0 first,
                        // so the write is 1.
                        item.put("qty_done", ValueHelper.dataToFloat(s)-1);
                        // The local change is redrawn at once, before the server write is
                        // answered.
                        mAdapter.notifyDataSetChanged();
                        updateItem(position, item);
                    } else {
                        Toast.makeText(mActivity, getString(R.string.please_input_correct_qty), Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * Replaces the content area with the order's work orders and adds the change to the back
     * stack, so Back returns here; commitAllowingStateLoss does not throw if the state is already
     * saved.
     */
    private void openWorkOrderFragment() {
        WorkOrdersFragment fragment = WorkOrdersFragment.newInstance(mrpProducation.getWorkOrders());
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.id_content, fragment, InfoFragment.class.getCanonicalName());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Without an order nothing is recomputed, and the menu keeps its previous flags.
     */
    private void updateUI() {
        if (mrpProducation == null) {
            return;
        }
        isMarkDoneVisible = mrpProducation.isMarkAsDone();
        // Creating work orders is offered only for a confirmed order that has a routing and is
        // locked, and all three must hold.
        isCreateWorkOrdersVisible = mrpProducation.getState().equals(MrpProductionState.CONFIRMED) && mrpProducation.getRoutingId() != null && mrpProducation.isLocked();
        isCheckAvailabilityVisible = mrpProducation.isCheckAvailability();
        isProduceVisible = mrpProducation.isButtonProduce();
        isOpenWorkOrder = !ValueHelper.isEmpty(mrpProducation.getWorkOrders());
        setDetails();
        // Asks the activity to rebuild the menu, which calls onPrepareOptionsMenu and applies the
        // flags set above.
        mActivity.invalidateOptionsMenu();
    }

    private void loadManufacturingOrder() {
        loadManufacturingOrder(mrpProducation.getId());
    }

    /**
     * Fetches the single mrp.production record with the fields MrpProducation declares. An empty
     * result keeps the old object and skips the move reload, leaving only onFinish to stop the
     * loading view.
     */
    private void loadManufacturingOrder(ErpId erpId) {
        ErpService.getInstance().getDataService().loadModelData("mrp.production", Collections.singleton(erpId), MrpProducation.fields(MrpProducation.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                if (!response.getResult().isEmpty()) {
                    // The fresh record replaces the order object, and the move reload follows, so
                    // the lines are always fetched against the latest move ids.
                    mrpProducation = new MrpProducation(response.getResult().get(0));
                    setTitle();
                    loadIStockMoves();
                }
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                binding.loadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                binding.loadingView.stopLoading(true);
            }

            @Override
            public void onFinish() {
                binding.loadingView.stopLoading();
            }
        });
    }

    /**
     * Loads every stock.move whose id is in the order's move ids, unpaged. mData is nulled first
     * so that the adapter built in the meantime shows an empty list instead of stale rows.
     */
    private void loadIStockMoves() {
        mData = null;
        final ErpDataService dataService = ErpService.getInstance().getDataService();
        Object[] domain = OEDomain.create(
                OEDomain.in("id", mrpProducation.getMoveId().toArray())
        );
        ErpPageController controller = ErpPageController.unlimitedUnsorted();
        dataService.loadData("stock.move", new HashSet<>(Arrays.asList(StockMove.getFields())), null, domain, controller, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<StockMove> data = ValueHelper.convertRecords(response.getResult().getRecords(), StockMove.converter());
                // The move-line request is only started here; displayData runs right away with
                // mData still null and draws an empty list, and the callback of loadMoveLineData
                // redraws it with the grouped rows.
                loadMoveLineData(data);
                displayData();
            }
        });
    }

    /**
     * Loads, in one request, every move line whose move belongs to this order as a raw-material
     * move, then groups them under the moves just loaded.
     */
    private void loadMoveLineData(List<StockMove> moves) {
        Object[] domain = new Object[]{
                OEDomain.eq("move_id.raw_material_production_id", mrpProducation.getId())
        };
        ErpService.getInstance().getDataService().loadData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()), null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<PackOperation> lines = ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                        mData = new ArrayList<>();
                        // Keeps the server order of the moves and puts each move's lines right
                        // after it. For example, moves A and B with lines a1(A), b1(B) and a2(A)
                        // become [A, a1, a2, B, b1]. A move with no lines still appears, and a
                        // line whose move is not in the list is dropped.
                        for (StockMove stockMove : moves) {
                            mData.add(stockMove);
                            for (PackOperation line : lines) {
                                if (ValueHelper.eq(line.getMoveId(), stockMove.getId())) {
                                    mData.add(new MrpProductProduceLine(line));
                                }
                            }
                        }
                        displayData();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void processScanResult(String code, int type, ErpRecord scannedRecord) {
        if (scannedRecord == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
            return;
        }
        // Scans that arrive before the first adapter is built are ignored.
        if (mAdapter == null) {
            return;
        }
        // A scan that equals the lot already set on a line counts as one more unit on that line,
        // whatever the scan type, and ends the handling.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ErpRecord record = (ErpRecord) mAdapter.getItems().get(i);
            if (!(record instanceof MrpProductProduceLine)) continue;
            MrpProductProduceLine item = (MrpProductProduceLine) record;
            if (item.getLot() == null) continue;
            if (ValueHelper.eq(scannedRecord, item.getLot())) {
                updateItem(i, item);
                return;
            }
        }

        // The two type checks are separate ifs, not else-ifs; a product scan adds one to every
        // untracked line of that product.
        if (type == REQUEST_CODE_SCAN_PRODUCT) {
            lastScannedProduct = scannedRecord;
            processScanProduct(scannedRecord);
        }
        if (type == REQUEST_CODE_SCAN_LOT) {
            StockProductionLot stockLot = new StockProductionLot(scannedRecord);
            // A lot of the finished product is offered as the order's producing lot after a
            // confirmation, and is not matched against the raw-material lines.
            if (ValueHelper.eq(mrpProducation.getProductId(), stockLot.getProduct())) {
                DialogUtil.confirmDialog(requireActivity())
                        .setTitle(R.string.warning)
                        .setMessage(getString(R.string.assign_lot_to_order_message, stockLot.getDisplayName()))
                        .setOkAction(() -> {
                            assignLot(new ErpIdPair(stockLot), null);
                        }).show();
                return;
            }
            // Otherwise the first line with the lot's product gets a new move line carrying that
            // lot; when no line has that product, the scan is reported as wrong.
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                ErpRecord record = (ErpRecord) mAdapter.getItems().get(i);
                if (!(record instanceof MrpProductProduceLine)) continue;
                MrpProductProduceLine item = (MrpProductProduceLine) record;
                if (ValueHelper.eq(item.getProduct(), stockLot.getProduct())) {
                    createMoveLine(stockLot.getId(), item);
                    return;
                }
            }
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
        }
    }

    /**
     * Adds a move line with quantity 1 and the given lot by writing a one2many create command into
     * move_line_ids of the line's stock.move. Locations, product and unit are copied from the
     * existing line, and the move list is reloaded on success.
     */
    private void createMoveLine(ErpId id, MrpProductProduceLine item) {
        PackOperation operation = item.getPackOperation();
        PackOperation line = new PackOperation(new ErpRecord());
        StockMove move = new StockMove();
        line.put("lot_id", id);
        line.put("qty_done", 1);
        line.put("location_id", operation.getLocation().getKey());
        line.put("product_id", operation.getProduct().getKey());
        line.put("location_dest_id", operation.getDestination().getKey());
        line.put("product_uom_id", operation.getProductUOM().getKey());
        move.put("move_line_ids", Collections.singletonList(new OE2ManyCreateOperation(line)));
        service.updateModel(move, item.getPackOperation().getMoveId().getKey(), "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                loadIStockMoves();
            }
        });
    }

    /**
     * Checks every row instead of stopping at the first match, so each untracked line with the
     * scanned product starts its own write and reload.
     */
    private void processScanProduct(ErpRecord product) {
        for (int i = 0; i < mAdapter.getItems().size(); i++) {
            if (mAdapter.getItems().get(i) instanceof MrpProductProduceLine) {
                MrpProductProduceLine item = (MrpProductProduceLine) mAdapter.getItems().get(i);
                if (ValueHelper.eq(product, item.getProduct()) && "none".equals(item.getProductTracking())) {
                    updateItem(i, item);
                }
            }
        }
    }

    /**
     * Adds one to the done quantity and writes only qty_done. For example, an untracked line at 3
     * writes 4. A serial-tracked line at 1 or more is reset to 0 locally first and writes 1, so a
     * serial line never goes above 1.
     */
    private void updateItem(int position, MrpProductProduceLine item) {
        float qty = item.getQtyDone();
        if ("serial".equals(item.getProductTracking()) && qty >= 1) {
            item.put("qty_done", 0);
        }
        qty = item.getQtyDone() + 1;
        PackOperation line = new PackOperation(new ErpRecord());
        line.put("qty_done", qty);
        // A final copy is needed because the lambda below cannot capture qty, which was
        // reassigned.
        float finalQty = qty;
        writeLine(item.getId(), line, () -> {
            mAdapter.updateItem(position, finalQty);
            binding.recyclerView.scrollToPosition(position);
            item.setDone(true);
        });
    }

    /**
     * Shared write path for move lines: the caller's action runs first and then the moves are
     * reloaded, both only on success.
     */
    private void writeLine(ErpId id, PackOperation line, Runnable action) {
        ErpService.getInstance().getDataService().updateModel(line, id, PackOperation.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                action.run();
                loadIStockMoves();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Tells the user to scan a product first when none has been scanned, or that the scan does not
     * fit the last scanned product.
     */
    private void handleIncorrectLastScannedProduct() {
        int messageResId;
        if (lastScannedProduct == null) {
            messageResId = R.string.scan_product_firstly;
        } else {
            messageResId = R.string.incompatible_with_product;
        }
        Toast.makeText(requireContext(), messageResId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Build.VERSION.SDK_INT < 23) {
            if (mData != null) {
                outState.putSerializable(STATE_DATA, (Serializable) mData);
            }
        }
    }

    @Override
    public void reverseSort() {
        if (!ValueHelper.isEmpty(mData)) {
            Collections.reverse(mData);
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(mActivity, R.string.no_data_to_sort_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    @Override
    public boolean isIncreaseSort() {
        return false;
    }

    @Override
    public void sortIncrease() {

    }

    /**
     * Reports the validated order by name, returns RESULT_OK to the caller and closes the whole
     * activity.
     */
    private void returnToManufacturingList() {
        Toast.makeText(mActivity, getString(R.string.mo_has_been_validated, mrpProducation.getName()), Toast.LENGTH_SHORT).show();
        mActivity.setResult(android.app.Activity.RESULT_OK);
        mActivity.finish();
    }

    /**
     * Opens the produce screen for the order id taken in onCreate and adds it to the back stack.
     */
    private void openManufacturingProduce() {
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.id_content,
                ManufacturingProduceFragment.newInstance(erpId),
                ManufacturingProduceFragment.class.getCanonicalName());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void setLot() {
        setLot(null);
    }

    /**
     * Asks for a lot name; the optional after callback is passed through to the lot creation and
     * assignment.
     */
    private void setLot(Runnable after) {
        DialogUtil.showEditTextDialog(requireContext())
                .setTitle(R.string.create_new_lot_sn)
                .setEditTextHint(R.string.label_lot_sn)
                .useTextWatcher()
                .setOkAction(R.string.apply, s ->{
                    createNewLot(s, after);
                })
                .setOnDismissListener(() -> {
                })
                .show();
    }

    /**
     * An empty name asks the server to generate a serial through action_generate_serial, and after
     * is not run on that path. Otherwise a lot is created for the finished product and assigned to
     * the order.
     */
    private void createNewLot(String name, Runnable after) {
        if (name.equals("")) {
            actionAssignLot();
        } else {
            WarehouseService.shared().createNewLot(name, mrpProducation.getProductId().getKey(), new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    assignLot(new ErpIdPair(response.getResult(), name), after);
                }
            });
        }
    }

    /**
     * Writes lot_producing_id on the order and mirrors it locally. When after is given it runs
     * instead of a reload, for example marking the order done right after the lot is set.
     */
    private void assignLot(ErpIdPair lot, Runnable after) {
        ErpRecord record = new ErpRecord();
        record.put("lot_producing_id", lot.getKey());
        ErpService.getInstance().getDataService().updateModel(record, mrpProducation.getId(), "mrp.production", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse result) {
                mrpProducation.put("lot_producing_id", lot);
                if (after != null) {
                    after.run();
                } else {
                    loadManufacturingOrder();
                }
            }
        });
    }

    /**
     * Calls the order's action_generate_serial button with empty kwargs, then reloads the order to
     * pick up the generated lot.
     */
    private void actionAssignLot() {
        ErpService.getInstance().getDataService().callButton("mrp.production", Collections
                .singletonList(mrpProducation.getId()), "action_generate_serial", new HashMap<String, Object>(), new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                // The local lot field is overwritten with a pair built from a fresh ErpId before
                // the reload replaces the whole order object.
                mrpProducation.put("lot_producing_id", new ErpIdPair(new ErpId(), ""));
                loadManufacturingOrder();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.manufacturing14_details_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_check_availability:
                actionMrpProduction(erpId, "action_assign", this::loadManufacturingOrder);
                break;
            case R.id.action_create_workorders:
                actionMrpProduction(erpId, "button_plan", this::loadManufacturingOrder);
                break;
            case R.id.action_edit:
                updateQty();
                return true;
            case R.id.action_mark_done:
                validate();
                break;
            case R.id.action_produce:
                openManufacturingProduce();
                break;
            case R.id.action_work_order:
                openWorkOrderFragment();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void validate() {
        // A tracked product with no lot must get one first; marking done is then chained as the
        // after callback of the lot assignment.
        if (!mrpProducation.getProductTracking().equals("none") && mrpProducation.getLot() == null) {
            setLot(this::actionMarkAsDone);
        } else {
            actionMarkAsDone();
        }
    }

    private void actionMarkAsDone() {
        // The success callback checks getActivity because the fragment may be detached when the
        // validation finishes.
        WarehouseService.shared().validateManufacturingOrder(requireActivity(), mrpProducation, () -> {
            if (getActivity() != null) {
                Toast.makeText(requireActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                returnToManufacturingList();
            }
        }, () -> {
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            switch (item.getItemId()) {
                case R.id.action_check_availability:
                    item.setVisible(isCheckAvailabilityVisible);
                    break;
                case R.id.action_create_workorders:
                    item.setVisible(isCreateWorkOrdersVisible);
                    break;
                case R.id.action_mark_done:
                    item.setVisible(isMarkDoneVisible);
                    break;
                case R.id.action_produce:
                    item.setVisible(isProduceVisible);
                    break;
                case R.id.action_work_order:
                    // The work-order title shows done and total counts when there are work orders,
                    // but this item and mass produce are always hidden.
                    if (mrpProducation.getWorkorderCount() > 0) {
                        item.setTitle(getString(R.string.work_order_with_count, mrpProducation.getWorkorderDoneCount(), mrpProducation.getWorkorderCount()));
                    }
                    item.setVisible(false);
                    break;
                case R.id.action_mass_produce:
                    item.setVisible(false);
                    break;
            }
        }
    }

    /**
     * Fills the header from the current order; it is called from onCreateView and from updateUI
     * after each reload.
     */
    private void setDetails() {
        binding.productTextView.setText(mrpProducation.getProductId().getValue());
        // The lot row is hidden for untracked products, and the lot text is set only when a lot
        // exists.
        if (mrpProducation.getProductTracking().equals("none")) {
            binding.lotLayout.setVisibility(View.GONE);
        } else {
            if (mrpProducation.getLot() != null) {
                binding.lotTextView.setText(mrpProducation.getLot().getValue());
            }
        }
        binding.lotLayout.setOnClickListener(view -> setLot());
        binding.qtyLayout.setOnClickListener(view -> updateQty());
        // Shows the quantity being produced against the planned product quantity.
        String qtyToProductString = getString(R.string.qty_unit_to_produce_string, ValueHelper.floatToString(mrpProducation.getQtyProducing()), ValueHelper.floatToString(mrpProducation.getProductQty()));
        binding.qtyCountTextView.setText(qtyToProductString);
        if (mrpProducation.getDatePlanned() != null) {
            // The translated date may come back as a String or a Date, and each case is formatted
            // differently; any other type leaves the field as it is.
            Object dateTime = ValueHelper.applyDateTimeTranslation(mActivity, mrpProducation.getDatePlanned(), ErpFieldType.DATE_TIME);
            if (dateTime instanceof String) {
                binding.dateTextView.setText((String) dateTime);
            } else if (dateTime instanceof Date) {
                binding.dateTextView.setText(ValueHelper.formatDate((Date) dateTime));
            }
        }
        binding.stateTextView.setText(mrpProducation.getState().getOriginalResource());
        // Material availability is hidden for a done order or when its value is empty.
        if (mrpProducation.getState().equals(MrpProductionState.DONE) || ValueHelper.isEmpty(mrpProducation.getMaterialAvailabity().getValue())) {
            binding.materialTextView.setVisibility(View.GONE);
            binding.materialTitleTextView.setVisibility(View.GONE);
        } else {
            binding.materialTextView.setText(mrpProducation.getMaterialAvailabity().getResource());
        }
        if (mrpProducation.getLocation() != null) {
            binding.locationTextView.setText(mrpProducation.getLocation().getValue());
        }
    }

    /**
     * Lets the user change the quantity being produced. For example, with a planned quantity of 10
     * and 4 producing, 12 or an empty entry gives a toast, 4 sends nothing, and 6 sends a write.
     */
    private void updateQty() {


        DialogUtil.showCreateNewItemDialog(getActivity(), ValueHelper.floatToString(mrpProducation.getQtyProducing()))
                .setTitle(getString(R.string.qty_unit_to_produce, (int) mrpProducation.getQtyProducing(), (int) mrpProducation.getProductQty()))
                .setEditTextHint(ValueHelper.floatToString(mrpProducation.getProductQty()))
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setSelectAllOnFocus()
                .setOkAction(R.string.save, s -> {
                    if (!ValueHelper.isEmpty(s) && ValueHelper.dataToFloat(s) >= 0 && ValueHelper.dataToFloat(s) <= mrpProducation.getProductQty()) {
                        if (ValueHelper.dataToFloat(s) != mrpProducation.getQtyProducing()) {
                            updateQtyRequest(ValueHelper.dataToFloat(s));
                        }
                    } else {
                        Toast.makeText(mActivity, getString(R.string.please_input_correct_qty), Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * Writes qty_producing to the order. On success the order is reloaded, which refreshes the
     * header and the move lines; onFinish stops the loading view whether the write worked or not.
     */
    private void updateQtyRequest(float newValue) {
        ErpRecord record = new ErpRecord();
        record.put("qty_producing", newValue);
        binding.loadingView.startLoading();
        ErpService.getInstance().getDataService().updateModel(
                record, mrpProducation.getId(), "mrp.production",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        loadManufacturingOrder();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        binding.loadingView.stopLoading();
                    }
                });
    }


    /**
     * Runs a named server action on the order behind a progress dialog, which is hidden on success
     * and on each of the three failure callbacks. On success after runs first and then the order
     * is reloaded.
     */
    public void actionMrpProduction(ErpId moId, String action, Runnable after) {
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_load_action, mActivity);
        WarehouseService.shared().workOrderAction("mrp.production", action, moId, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtil.hideDialog(progress);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                DialogUtil.hideDialog(progress);
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                super.onFail(erpResponse);
                DialogUtil.hideDialog(progress);
            }

            @Override
            public void onSuccess(ErpBaseResponse result) {
                DialogUtil.hideDialog(progress);
                after.run();
                loadManufacturingOrder();
            }
        });
    }

    /**
     * Builds a dialog for lot data, prefilled with the given name and the planned product
     * quantity. A known id locks the name field.
     */
    private void inputNewLot(String name, ErpId id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.new_lot_dialog, null);
        builder.setView(view);
        EditText lotName = (EditText) view.findViewById(R.id.lot_name_text_view);
        if (name != null) {
            lotName.setText(name);
        }
        if (id != null) {
            lotName.setEnabled(false);
        }
        EditText quantity = (EditText) view.findViewById(R.id.lot_quantity_text_view);
        quantity.setText(String.valueOf(mrpProducation.getProductQty()));
        builder.setTitle(getString(R.string.enter_lot_data));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Accepted input needs a non-empty name and a quantity above 0 and no more than
                // the planned quantity; anything else shows a snackbar with white text.
                if (!ValueHelper.isEmpty(lotName.getText()) && Float.valueOf(quantity.getText().toString()) > 0 && Float.valueOf(quantity.getText().toString()) <= mrpProducation.getProductQty()) {
                    dialog.dismiss();
                } else {
                    Snackbar snackbar = Snackbar.make(binding.recyclerView, R.string.correct_data, Snackbar.LENGTH_LONG);
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();

                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        // With cancelling and outside touches turned off, only the two buttons can close the
        // dialog.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(alertDialog);
    }

    /**
     * Asks the server for the onchange result of setting qty_producing on this order, with a spec
     * covering the raw moves, their products and move lines.
     */
    private void onChangeMrpProductProduce(float value) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpRecord vals = new ErpRecord();
        vals.put("id", mrpProducation.getId());
        vals.put("qty_producing", value);
        ActiveActionContext context = new ActiveActionContext(mrpProducation.getId(), "mrp.production");
        HashMap<String, Object> kwargs = new HashMap<>();
        // The action context goes in first and the user context second, so a key present in both
        // takes the user context value.
        kwargs.putAll(context.createContext());
        kwargs.putAll(ErpService.getInstance().getSession().getUserContext());
        HashMap<String, String> chSpec = new HashMap<>();
        chSpec.put("move_raw_ids.move_line_ids.qty_done", "1");
        chSpec.put("move_raw_ids", "1");
        chSpec.put("move_raw_ids.product_id", "1");
        chSpec.put("move_raw_ids.move_line_ids", "1");

        final ArrayList<MrpProductProduceLine> oldRawMaterialProduceLines = new ArrayList<>();
        final ArrayList<MrpProductProduceLine> rawMaterialProduceLines = new ArrayList<>();
        ((ErpV8DataService) ErpService.getInstance().getDataService()).callOnChangeFunction("mrp.production", vals, "qty_producing", chSpec, kwargs, new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                final ArrayList<MrpProductProduceLine> oldLines = new ArrayList<>(oldRawMaterialProduceLines);
                final List<MrpProductProduceLine> newLines = new ArrayList<>();
                if (result.result.getValue() != null) {
                    Object tmp = result.result.getValue().get(MrpProductProduce.getProduceLineField());
                    if (tmp instanceof List) {
                        for (Object ch : (List) tmp) {
                            // Only entries that are three-element lists with a map in the last
                            // slot are read as line values; any other command shape is skipped.
                            if (ch instanceof List && ((List) ch).size() == 3) {
                                List l = (List) ch;
                                Object o = l.get(2);
                                if (o instanceof LinkedTreeMap) {
                                    LinkedTreeMap map = (LinkedTreeMap) o;
                                    ErpRecord newLine = new ErpRecord(map);
                                    MrpProductProduceLine currentLine = new MrpProductProduceLine(newLine);
                                    // Old and new lines are matched with ValueHelper.eq, and only
                                    // the first match is used.
                                    for (MrpProductProduceLine line : oldLines) {
                                        // carry over done state, focus and lot from the matching old line
                                        if (ValueHelper.eq(line, currentLine)) {
                                            currentLine.setDone(line.isDone());
                                            currentLine.setFocus(line.isFocus());
                                            if (line.getLot() != null) {
                                                currentLine.put("lot_id", line.getLot());
                                            }
                                            break;
                                        }
                                    }
                                    newLines.add(currentLine);
                                }
                            }
                        }
                    }
                }
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }
}
