/*
 * Shows one page of a picking's operations in a list: either the lines still to pick or the lines
 * already done, chosen by a boolean argument. The lists, picking lookups and item opening all come
 * from a host implementing PackOperationsPageAdapter.PagerActivity. update checks that the host
 * has data for this page's mode, and displayData then builds a fresh StockMoveAdapter with a click
 * listener. On the done page, clicks open a quantity-reset dialog or an unpack confirmation. These
 * write to the server through updateModel or WarehouseService and then ask the host activity to
 * reload. The first render happens in onActivityCreated, and the host can call refreshList to
 * render again later.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.PickingWavesDetailActivity;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.adapters.PackOperationsPageAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;

import java.util.ArrayList;
import java.util.List;

public class PackOperationsFragment extends BaseFragment {

    /**
     * Bundle key for the to-do/done flag; it lives in the arguments, so it is restored on
     * recreation, unlike the listener.
     */
    private static final String ARG_SHOW_AS_TODO = "PackOperationsFragment.ARG_SHOW_AS_TODO";

    /**
     * Source of operation lists, picking lookups and item opening; set by newInstance, or taken
     * from the activity in onCreate.
     */
    private PackOperationsPageAdapter.PagerActivity mListener;
    private RecyclerView recyclerView;
    private LoadingView mLoadingView;
    /**
     * The reload button of the loading view re-runs update.
     */
    private View.OnClickListener onReloadListener = view -> update();
    /**
     * True for the page of operations still to pick; false for the page of done operations.
     */
    private boolean mShowNotProcessed;


    private void setListener(PackOperationsPageAdapter.PagerActivity listener) {
        mListener = listener;
    }

    /**
     * The flag goes into the arguments but the listener is set directly on the instance, so after
     * the system recreates the fragment only the flag survives and onCreate must recover the
     * listener.
     */
    public static PackOperationsFragment newInstance(PackOperationsPageAdapter.PagerActivity listener, boolean show_as_todo) {
        PackOperationsFragment fragment = new PackOperationsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_AS_TODO, show_as_todo);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments without a null check relies on the fragment being created through
        // newInstance.
        mShowNotProcessed = getArguments().getBoolean(ARG_SHOW_AS_TODO);
        // Fallback for a recreated fragment: the host activity is used as listener when it
        // implements the interface.
        if (mListener == null && getActivity() instanceof PackOperationsPageAdapter.PagerActivity) {
            mListener = (PackOperationsPageAdapter.PagerActivity) getActivity();
        }
    }

    /**
     * Returns silently, leaving the loading view as it is, when the fragment is detached or the
     * host has no list yet for this page's mode. For example, a done page whose host returns null
     * from getDoneOperations shows nothing until update is called again.
     */
    public void update() {
        if(getActivity() == null){
            return;
        }
        // Each page checks only the list it displays, so the to-do page can render while the done
        // list is still null.
        if (mShowNotProcessed && (mListener == null || mListener.getOperationsToPick() == null)) {
            return;
        } else if(!mShowNotProcessed && (mListener == null || mListener.getDoneOperations() == null)){
            return;
        }
        displayData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_operation_pack_operations, container, false);
        recyclerView = rootView.findViewById(R.id.picking_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mLoadingView = rootView.findViewById(R.id.loading_view);
        mLoadingView.setOnReloadClickListener(onReloadListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First render, once the activity exists; the views were already created in onCreateView.
        update();
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }



    /**
     * Builds a new adapter on every call from the host's current list, passing the page mode and
     * whether the host is the wave screen.
     */
    private void displayData() {

        StockMoveAdapter.ClickListener clickListener = new StockMoveAdapter.ClickListener() {
            public void onItemClick(PackOperation packOperation) {
                // Items without a picking are ignored, because the state checks below need one.
                if (packOperation == null || packOperation.getPicking() == null) return;
                // Looks up the full picking by key through the host; if it returns null, the
                // done/cancelled check is skipped.
                StockPicking pickingId = mListener.getPicking(packOperation.getPicking().getKey());
                // Done or cancelled pickings are not edited; a toast names the picking's state
                // instead.
                if (pickingId != null && (pickingId.isDone() || pickingId.isCanceled())){
                    Toast.makeText(mActivity,
                            getString(R.string.process_cancelled_transfer_msg,
                                    getString(pickingId.getState().getResource())),
                            Toast.LENGTH_SHORT).show();
                } else if (mShowNotProcessed) {
                    // On the to-do page the line is opened by the host, with no package.
                    mListener.openItem(packOperation, null);
                } else if (ErpService.getInstance().isV11AndHigher()
                        && pickingId != null
                        && !pickingId.isImmediateTransfer()) {
                    // Done lines are editable only on v11 or later servers and for pickings that
                    // are not immediate transfers; in every other case the click does nothing.
                    resetQtyLine(packOperation);
                }
            }

            // On the to-do page a package is opened by the host; on the done page the user is
            // asked to unpack it.
            public void onPackageClick(StockPackageLevel record) {
                if (mShowNotProcessed) {
                    mListener.openItem(null, record);
                } else {
                    askToUnpackPackage(record);
                }
            }

            @Override
            public void onTransferToQuickInfoBtnClick(PackOperation record) {
                // Started through the activity with request code 1, so the result is delivered to
                // the activity, not to this fragment.
                mActivity.startActivityForResult(InfoActivity.newInstance(mActivity,
                                record.getProduct().getKey()),
                        1);
            }
        };


        mLoadingView.stopLoading(false);
        if (mShowNotProcessed) {
            List<StockMoveAdapter.ListItem> picking = mListener.getOperationsToPick();
            recyclerView.setAdapter(new StockMoveAdapter(mActivity, picking, mShowNotProcessed,
                    mListener instanceof PickingWavesDetailActivity, clickListener));
        } else {
            recyclerView.setAdapter(new StockMoveAdapter(mActivity, mListener.getDoneOperations(),
                    mShowNotProcessed,
                    mListener instanceof PickingWavesDetailActivity, clickListener));
        }
    }

    /**
     * Lines with no lot and no lot name get a number picker from 0 to the line's product quantity,
     * starting at the done quantity. OK writes the chosen value, and the neutral button writes 0.
     * Lines that have a lot only get a confirmation that resets the quantity to zero.
     */
    private void resetQtyLine(PackOperation record) {
        if (record == null) {
            return;
        } else if (record.getLot() == null && record.getLotName() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            View dialogView = mActivity.getLayoutInflater().inflate(R.layout.qty_input, null);
            builder.setView(dialogView);
            final NumberPicker numberPicker = dialogView.findViewById(R.id.numberPicker);
            builder.setTitle(record.getProduct().getValue());
            numberPicker.setMinValue(0);
            // The casts truncate fractional quantities: a product quantity of 5.0 with 3.0 done
            // gives a range of 0..5 starting at 3, while 2.5 gives a maximum of 2.
            numberPicker.setMaxValue((int) record.getProductQTY());
            numberPicker.setWrapSelectorWheel(true);
            numberPicker.setValue((int) record.getDoneQTY());
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> resetQty(record, numberPicker.getValue()));
            builder.setNeutralButton(getString(R.string.reset_to_zero), (dialog, which) -> resetQty(record, 0));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            String message = getString(R.string.reset_qty_line);
            // For incoming picking types the message is the serial-specific one, matching resetQty
            // clearing the lot on zero.
            if (mListener.getPickingType() != null && mListener.getPickingType()
                    .getPickingTypeCode().equals(StockPickingCode.INCOMING)) {
                message = getString(R.string.reset_qty_line_serial);
            }

            DialogUtil.confirmDialog(getActivity())
                    .setTitle(R.string.undone_product)
                    .setMessage(message)
                    .setOkAction(getString(R.string.undone), () -> resetQty(record, 0))
                    .setNegativeAction(getString(R.string.cancel), () -> {}).show();
        }
    }

    /**
     * Unpacking runs only when the host is StockPickingDetailsActivity; on any other host the
     * click is ignored.
     */
    private void askToUnpackPackage(StockPackageLevel packageLevel) {
        if (!(mActivity instanceof StockPickingDetailsActivity)) {
            return;
        }

        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.unpack_items)
                .setMessage(R.string.unpack_items_message)
                .setNegativeAction(R.string.cancel, () -> {})
                .setOkAction(R.string.unpack_label, () -> unpackPackage(packageLevel))
                .show();
    }
    private void unpackPackage(StockPackageLevel packageLevel) {
        // The progress dialog is handed to loadPicking in the callback instead of being closed
        // here. The cast relies on the host check in askToUnpackPackage, the only caller.
        @SuppressLint("WrongConstant") ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
        WarehouseService.shared().unpackPackage(packageLevel,
                () -> ((StockPickingDetailsActivity) mActivity).loadPicking(dialog));
    }

    /**
     * Builds the changed fields from qty_done. For incoming types a zero quantity also sets lot_id
     * and/or lot_name to false when the line has them, so value 0 with a lot gives {qty_done: 0,
     * lot_id: false}.
     */
    private void resetQty(PackOperation record, int value) {
        ErpRecord fields = new ErpRecord();
        fields.put("qty_done", value);
        if (mListener.getPickingType() != null && mListener.getPickingType()
                .getPickingTypeCode().equals(StockPickingCode.INCOMING)) {
            if (value == 0 && record.getLot() != null) {
                fields.put("lot_id", false);
            }
            if (value == 0 && record.getLotName() != null) {
                fields.put("lot_name", false);
            }
        }
        // Only on exactly v11 is the line written through its parent stock.move, as a one-to-many
        // update of move_line_ids. Every other version writes the line directly to the
        // PackOperation model.
        if (ErpService.getInstance().isV11()) {
            ErpRecord moveValues = new ErpRecord();
            List<OE2ManyUpdateOperation> list = new ArrayList<>();
            list.add(new OE2ManyUpdateOperation(record.getId(), fields));
            moveValues.put("move_line_ids", list);
            updateModel(moveValues, record.getMoveId().getKey(), "stock.move");
        } else {
            updateModel(fields, record.getId(), PackOperation.getModel());
        }
    }

    /**
     * Shows a progress dialog and sends the write. On success it reloads the host according to its
     * type (StockPickingDetailsActivity or PickingWavesDetailActivity); the dialog is hidden in
     * onFinish.
     */
    private void updateModel(ErpRecord value, ErpId id, String model) {
        @SuppressLint("WrongConstant") ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpService.getInstance().getDataService().updateModel(value, id, model, new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse responseModel) {
                if (mActivity instanceof StockPickingDetailsActivity) {
                    ((StockPickingDetailsActivity) mActivity).reloadWithCheckAvailability();
                } else if (mActivity instanceof PickingWavesDetailActivity) {
                    ((PickingWavesDetailActivity) mActivity).loadWave();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progress);
            }
        });
    }

    /**
     * Public entry for the host to redraw this page after its lists change.
     */
    public void refreshList() {
        update();
    }
}
