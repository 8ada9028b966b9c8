/*
 * Runs the checking-mode list of pack operations. Each scan finds the first matching line, raises
 * its scanned quantity and moves that line to the top. A scan can match by product, by whole line,
 * by lot or serial id, or by packaging; a packaging match adds the quantity per package instead of
 * one. updateItemQty instead sets the scanned quantity outright. All these paths end in the
 * three-argument incrementQty, which rebinds the row, moves it to position 0, and drops it once
 * the scanned quantity equals the done quantity.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class CheckingModeRecyclerAdapter extends RecyclerView.Adapter<CheckingModeRecyclerAdapter.CheckingModeItemViewHolder> {
    private final Context context;
    /**
     * The caller's list is changed in place by addNewLine and by scans, and getItems returns this
     * same list.
     */
    private final List<PackOperation> packOperations;
    private final CheckingModeRecyclerAdapter.OnClickListener mListener;

    public CheckingModeRecyclerAdapter(Context context, List<PackOperation> packOperations, OnClickListener listener) {
        this.context = context;
        this.packOperations = packOperations;
        this.mListener = listener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sets the scanned quantity rather than adding to it. If the new value equals the done
     * quantity, the line leaves the list as with any scan.
     */
    public void updateItemQty(PackOperation packOperation, float qty) {
        setItemQty(packOperation, qty);
    }

    /**
     * Inserts at the top without checking whether an equal line is already present.
     */
    public void addNewLine(PackOperation packOperation) {
        packOperations.add(0, packOperation);
        notifyItemInserted(0);
    }

    public void applyProduct(ProductVariant productScanned) {
        // Only the first line whose product matches by ValueHelper.eq is incremented. If no line
        // matches, nothing changes.
        packOperations.stream()
                .filter(packOperation -> ValueHelper.eq(productScanned, packOperation.getProduct()))
                .findFirst().ifPresent(this::incrementQty);
    }

    public void applyLine(PackOperation packOperation) {
        packOperations.stream()
                .filter(currentOperation -> ValueHelper.eq(packOperation, currentOperation))
                .findFirst().ifPresent(this::incrementQty);
    }

    public void applyLotSerial(StockProductionLot lotSerialScanned) {
        packOperations.stream()
                .filter(packOperation -> !ValueHelper.isEmpty(packOperation.getLot()) ?
                        ValueHelper.eq(lotSerialScanned.getId(), packOperation.getLot().getKey()) : false)
                .findFirst()
                .ifPresent(this::incrementQty);
    }

    public void applyPackaging(ProductPackaging productPackaging) {
        packOperations.stream()
                .filter(packOperation -> packOperation.getProductVariant() != null && packOperation.getProductVariant().getPackagingList().contains(productPackaging))
                .findFirst()
                .ifPresent(packOperation -> {
                    incrementQty(packOperation, productPackaging.getQuantityByPackage(), true);
                });
    }

    private void setItemQty(PackOperation packOperation, float qty) {
        incrementQty(packOperation, qty, false);
    }

    private void incrementQty(PackOperation packOperation) {
        incrementQty(packOperation, 1f, true);
    }

    private void incrementQty(PackOperation packOperation, float qty, boolean increment) {
        // Trace: with done 3 and scanned 2, a scan of 1 gives 3, the row is rebound, moved to 0,
        // and removed because 3 equals 3. If a packaging scan pushes it past, for example 2 + 6 =
        // 8, the values differ, so the line stays on top and binds with the cancel colour. The
        // test is exact float equality.
        if (increment) packOperation.setQtyScanned(packOperation.getQtyScanned() + qty);
        else packOperation.setQtyScanned(qty);
        // The position is looked up by indexOf because scans pass the line object, not its index.
        int position = packOperations.indexOf(packOperation);
        notifyItemChanged(position);
        moveItemOnTop(packOperation, position);
        // Fully scanned lines leave the list
        if (packOperation.getQtyScanned() == packOperation.getDoneQTY()) {
            packOperations.remove(packOperation);
            // Index 0 is right because moveItemOnTop has just placed the line there.
            notifyItemRemoved(0);
        }
    }

    private void moveItemOnTop(PackOperation packOperation, int position) {
        // Removing and re-adding at 0 shifts the rows above the old position down by one, which
        // notifyItemMoved reports as a single move.
        packOperations.remove(position);
        packOperations.add(0, packOperation);
        notifyItemMoved(position, 0);
    }

    @NonNull
    @Override
    public CheckingModeRecyclerAdapter.CheckingModeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CheckingModeRecyclerAdapter.CheckingModeItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_checking_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CheckingModeRecyclerAdapter.CheckingModeItemViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return packOperations.size();
    }

    public List<PackOperation> getItems() {
        return packOperations;
    }

    public class CheckingModeItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView productName;
        private final View separator;
        private final TextView lot;
        private final TextView lotTitle;
        private final TextView pack;
        private final TextView packTitle;
        private final TextView packaging;
        private final TextView packagingTitle;
        private final TextView owner;
        private final TextView ownerTitle;
        private final TextView barcode;
        private final TextView qty;
        private final ConstraintLayout lotLayout;
        private final ConstraintLayout ownerLayout;
        private final View stateView;

        public CheckingModeItemViewHolder(@NonNull View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.tv_product_name);
            separator = itemView.findViewById(R.id.separator);
            lot = itemView.findViewById(R.id.tv_lot_sn_name);
            lotTitle = itemView.findViewById(R.id.tv_lot_title);
            pack = itemView.findViewById(R.id.tv_package_name);
            packTitle = itemView.findViewById(R.id.tv_package_title);
            packaging = itemView.findViewById(R.id.tv_packaging_name);
            packagingTitle = itemView.findViewById(R.id.tv_packaging_title);
            owner = itemView.findViewById(R.id.tv_owner_name);
            ownerTitle = itemView.findViewById(R.id.tv_owner_title);
            barcode = itemView.findViewById(R.id.tv_product_barcode);
            qty = itemView.findViewById(R.id.tv_qty);
            lotLayout = itemView.findViewById(R.id.lot_layout);
            ownerLayout = itemView.findViewById(R.id.owner_layout);
            stateView = itemView.findViewById(R.id.background_view);

            // The position is read at tap time, so a row that moved since binding still reports
            // the line now at that position.
            itemView.setOnClickListener(view -> mListener.onItemClick(packOperations.get(getBindingAdapterPosition())));
        }

        private void onBind(int position) {
            // The field binders run before bindLayouts because bindLayouts reads the visibilities
            // they set.
            final PackOperation packOperation = packOperations.get(position);
            productName.setText(packOperation.getProduct().getValue());
            bindBarcodeField(packOperation);
            bindLotField(packOperation);
            bindOwnerField(packOperation);
            bindPackageField(packOperation);
            bindPackagingField(packOperation);
            bindQtyField(packOperation);
            bindStateView(packOperation);
            bindSeparatorLine(packOperation);
            bindLayouts();
        }

        private void bindStateView(PackOperation packOperation) {
            // Scanned below done gives the in-progress colour, equal gives done, and above gives
            // cancel.
            if (packOperation.getDoneQTY() > packOperation.getQtyScanned())
                stateView.setBackgroundResource(R.color.state_in_progress);
            else if (packOperation.getDoneQTY() == packOperation.getQtyScanned())
                stateView.setBackgroundResource(R.color.state_done);
            else
                stateView.setBackgroundResource(R.color.state_cancel);
        }

        private void bindLayouts() {
            // The lot row stays visible while either the lot or the package is visible. The owner
            // row follows the owner and packaging fields the same way.
            lotLayout.setVisibility((lot.getVisibility() != View.GONE || pack.getVisibility() != View.GONE) ? View.VISIBLE : View.GONE);
            ownerLayout.setVisibility((owner.getVisibility() != View.GONE || packaging.getVisibility() != View.GONE) ? View.VISIBLE : View.GONE);
        }

        private void bindBarcodeField(PackOperation packOperation) {
            if (packOperation.getProductVariant() != null && !ValueHelper.isEmpty(packOperation.getProductVariant().getBarcode())) {
                barcode.setText(packOperation.getProductVariant().getBarcode());
                barcode.setVisibility(View.VISIBLE);
            } else {
                barcode.setVisibility(View.GONE);
                barcode.setText("");
            }
        }

        private void bindLotField(PackOperation packOperation) {
            // The lot record's value is preferred and lotName is the fallback. When both are
            // empty, the title is hidden as well.
            if (!ValueHelper.isEmpty(packOperation.getLot())) {
                lot.setText(packOperation.getLot().getValue());
                lot.setVisibility(View.VISIBLE);
                lotTitle.setVisibility(View.VISIBLE);
            } else if (!ValueHelper.isEmpty(packOperation.getLotName())) {
                lot.setText(packOperation.getLotName());
                lot.setVisibility(View.VISIBLE);
                lotTitle.setVisibility(View.VISIBLE);
            } else {
                lot.setText("");
                lot.setVisibility(View.GONE);
                lotTitle.setVisibility(View.GONE);
            }
        }

        private void bindPackageField(PackOperation packOperation) {
            if (ValueHelper.isEmpty(packOperation.getSourcePackage())) {
                pack.setText("");
                pack.setVisibility(View.GONE);
                packTitle.setVisibility(View.GONE);
            } else {
                pack.setText(packOperation.getSourcePackage().getValue());
                pack.setVisibility(View.VISIBLE);
                packTitle.setVisibility(View.VISIBLE);
            }
        }

        private void bindOwnerField(PackOperation packOperation) {
            if (ValueHelper.isEmpty(packOperation.getOwner())) {
                owner.setText("");
                owner.setVisibility(View.GONE);
                ownerTitle.setVisibility(View.GONE);
            } else {
                owner.setText(packOperation.getOwner().getValue());
                owner.setVisibility(View.VISIBLE);
                ownerTitle.setVisibility(View.VISIBLE);
            }
        }

        private void bindSeparatorLine(PackOperation packOperation) {
            // The separator is hidden only when the line has no lot, no source package, no owner,
            // and no packaging list on its variant or no variant at all.
            if (ValueHelper.isEmpty(packOperation.getLot()) && ValueHelper.isEmpty(packOperation.getSourcePackage()) && (packOperation.getProductVariant() == null || ValueHelper.isEmpty(packOperation.getProductVariant().getPackagingList())) && ValueHelper.isEmpty(packOperation.getOwner())) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }
        }

        private void bindQtyField(PackOperation packOperation) {
            String doneQtyStr = ValueHelper.getStringBeautyFormat(packOperation.getDoneQTY());
            String scannedQtyStr = ValueHelper.getStringBeautyFormat(packOperation.getQtyScanned());
            // The format receives the scanned quantity first and the done quantity second.
            qty.setText(context.getString(R.string.format_done_todo, scannedQtyStr, doneQtyStr));
        }

        private void bindPackagingField(PackOperation packOperation) {
            if (packOperation.getProductPackaging() != null) {
                packaging.setText(packOperation.getProductPackaging().getValue());
                packaging.setVisibility(View.VISIBLE);
                packagingTitle.setVisibility(View.VISIBLE);
            } else {
                packaging.setVisibility(View.GONE);
                packagingTitle.setVisibility(View.GONE);
            }
        }
    }

    public interface OnClickListener {
        /**
         * Called with the line at the tapped row's current position.
         */
        void onItemClick(PackOperation item);
    }
}
