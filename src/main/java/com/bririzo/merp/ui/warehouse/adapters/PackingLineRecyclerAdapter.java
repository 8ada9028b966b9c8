/*
 * Displays the pack-operation lines of one picking as a single flat list of PackingItem entries,
 * where each entry is either a header row or a card. getItemViewType reads each item's header
 * flag, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a header's
 * title or a card's product, quantities, carrier and state background. setFocusOperation moves a
 * scanned line toward the top, and updateItem writes a done quantity back into the record; both
 * redraw the whole list. The list reference passed in is kept and handed out by getItems, so
 * changes made through the adapter and by the caller reach the same list.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.util.ValueHelper;

import java.util.Collections;
import java.util.List;

/**
 * Shows pack operation lines of a picking, grouped under header items.
 */

public class PackingLineRecyclerAdapter extends RecyclerView.Adapter<PackingLineRecyclerAdapter.ViewHolder> {
    /**
     * Caller-owned list stored by reference; swaps, quantity updates and getItems all act on this
     * same instance.
     */
    private final List<PackingItem> packOperations;
    private Context mContext;
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder to choose the
     * header or card layout.
     */
    private static int TYPE_TITLE = 1;
    private static int TYPE_CARD = 2;

    private ClickListener listener;
    /**
     * Set by setFocusOperation and cleared by resetFocusOperation.
     */
    private PackOperation lastScannedOperation;
    /**
     * Fixed at construction; it decides the swap target in setFocusOperation and how card
     * quantities are laid out.
     */
    private final boolean isRfid;

    private StockPicking stockPicking;

    /**
     * Non-RFID variant; it behaves like the five-argument constructor with isRfid set to false.
     */
    public PackingLineRecyclerAdapter(Context context, StockPicking stockPicking, List<PackingItem> items, ClickListener listener) {
        mContext = context;
        this.stockPicking = stockPicking;
        this.packOperations = items;
        this.listener = listener;
        this.isRfid = false;
    }

    public PackingLineRecyclerAdapter(Context context, StockPicking stockPicking, List<PackingItem> items, ClickListener listener, boolean isRfid) {
        mContext = context;
        this.stockPicking = stockPicking;
        this.packOperations = items;
        this.listener = listener;
        this.isRfid = isRfid;
    }

    /**
     * Exchanges the item at position with index 0 in RFID mode, or with index 1 otherwise, leaving
     * index 0 in place. For example, with position 5 in non-RFID mode, items 1 and 5 trade places
     * and every other item stays where it was. Both indices must exist in the list, or
     * Collections.swap throws.
     */
    public void setFocusOperation(PackOperation packOperation, int position){
        lastScannedOperation = packOperation;
        if (isRfid) {
            Collections.swap(packOperations, position, 0);
        } else {
            Collections.swap(packOperations, position, 1);
        }
        // Two positions have moved, so the whole list is redrawn instead of a single item.
        notifyDataSetChanged();
    }

    public void resetFocusOperation(){
        lastScannedOperation = null;
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public PackingLineRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;
        if(viewType == TYPE_TITLE) {
            // We're creating the header view
            view = inflater.inflate(R.layout.packing_title, parent, false);
        } else {
            // We're creating products card here
            view = inflater.inflate(R.layout.packing_line, parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * Use this method to update Pack operation item with passed index
     * in order to keep all data synchronized
     * @param index of PackOperation in the list
     * @param qty done QTY value
     */
    public void updateItem(int index, float qty) {
        // The index must point to a card, because header items carry no PackOperation. The value
        // is written into the shared record under qty_done, so later binds read it back through
        // getDoneQTY.
        packOperations.get(index).getPackOperation().put("qty_done", qty);
        notifyDataSetChanged();
    }

    public PackingItem getItem(int position){
        return packOperations.get(position);
    }

    /**
     * Header rows get only their title; every other row is bound as a pack-operation card.
     */
    @Override
    public void onBindViewHolder(PackingLineRecyclerAdapter.ViewHolder holder, int position) {

        // Render View with product info
        if(getItemViewType(position) == TYPE_TITLE) {
            // Render header here
            holder.title.setText(getItem(position).getTitle());
        } else {
            // Render card here
            PackOperation packOperation = getItem(position).getPackOperation();

            if (packOperation.getProduct() != null) {
                holder.productName.setText(packOperation.getProduct().getValue());
            }

            // The owner line is shown only when the operation has a contact, and it is hidden
            // again on recycled rows when there is none.
            if (packOperation.getContact() != null) {
                holder.inventoryLineOwner.setVisibility(View.VISIBLE);
                holder.inventoryLineOwner.setText(packOperation.getContact().getValue());
            } else {
                holder.inventoryLineOwner.setVisibility(View.GONE);
            }

            if (packOperation.getLocation() != null) {
                packOperation.getLocation().getValue();
            }

            // Cards never show a source location.
            holder.sourceLocation.setVisibility(View.GONE);
            // The lot row needs both a lot pair and a non-null value, otherwise it is hidden.
            if (packOperation.getLot() != null && packOperation.getLot().getValue() != null){
                holder.productLot.setText(packOperation.getLot().getValue());
                holder.productLot.setVisibility(View.VISIBLE);
            } else {
                holder.productLot.setVisibility(View.GONE);
            }

            // The carrier comes from the picking, not the line, so every card shows the same
            // carrier or hides it.
            if(ValueHelper.isEmpty(stockPicking.getCarrier())) {
                holder.pickingCarrier.setVisibility(View.GONE);
            } else {
                holder.pickingCarrier.setVisibility(View.VISIBLE);
                holder.pickingCarrier.setText(stockPicking.getCarrier().getValue());
            }

            // Shows the move's initial demand; in non-RFID mode on a V9/10 server this text is
            // overwritten below with the planned quantity.
            holder.initialQty.setText(String.valueOf(packOperation.getInitialDemandOfMove()));

            String qtyOnHand = String.valueOf(packOperation.getQtyProductOnHand());
            String available = String.valueOf(packOperation.getAvailableQty());
            // On-hand and available quantities are merged into one string by the
            // qty_on_hand_format resource.
            holder.qtyOnHand.setText(mContext.getString(R.string.qty_on_hand_format, qtyOnHand, available));

            String done = ValueHelper.floatToString(packOperation.getDoneQTY());
            // In RFID mode the done quantity and the planned quantity go into separate fields.
            // Once the picking is done, only the done quantity remains and the reserved container
            // is hidden.
            if(isRfid) {
                String todo = String.valueOf(packOperation.getProductQTY());
                if(stockPicking.isDone()) {
                    holder.productQty.setText(done);
                    holder.reservedQtyContainer.setVisibility(View.GONE);
                } else {
                    holder.reservedQtyContainer.setVisibility(View.VISIBLE);
                    holder.productQty.setText(done);
                    holder.reservedQty.setText(todo);
                }
            } else {
                // In non-RFID mode the reserved container is always hidden. An open picking shows
                // done and planned together through format_done_todo, while a done picking shows
                // the done value alone.
                holder.reservedQtyContainer.setVisibility(View.GONE);
                String todo = ValueHelper.floatToString(packOperation.getProductQTY());
                if(stockPicking.isDone()) {
                    holder.productQty.setText(done);
                } else {
                    holder.productQty.setText(mContext.getString(R.string.format_done_todo, done, todo));
                }
                if (ErpService.getInstance().isV9And10()) {
                    holder.initialQty.setText(todo);
                }
            }

            // Picks the background in this order. With planned 5, done 5 (or any done picking) the
            // row gets the filled drawable. Done 0 gives dark blue. Planned 5, done 7 gives dark
            // red. Planned 5, done 3 gives the default drawable. The float comparison is exact.
            if(stockPicking.isDone() || packOperation.getProductQTY() == packOperation.getDoneQTY()) {
                holder.backgroundView.setBackgroundResource(R.drawable.packing_line_fill);
            } else if (packOperation.getDoneQTY() == 0) {
                holder.backgroundView.setBackgroundResource(R.color.dark_blue_40);
            } else if (packOperation.getProductQTY() < packOperation.getDoneQTY()) {
                holder.backgroundView.setBackgroundResource(R.color.dark_red);
            } else {
                holder.backgroundView.setBackgroundResource(R.drawable.packing_line_default);
            }

            // The listener receives the operation and the position captured at bind time; the full
            // refresh after a swap rebinds these handlers.
            holder.view.setOnClickListener(view -> {
                listener.onClick(packOperations.get(position).getPackOperation(), position);
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only items built with the title constructor report true here.
        if (packOperations.get(position).isHeader()){
            return TYPE_TITLE;
        } else{
            return TYPE_CARD;
        }
    }

    @Override
    public int getItemCount() {
        return packOperations.size();
    }

    /**
     * One holder class serves both layouts; any id absent from the inflated layout leaves its
     * field null, so header binding touches only title and card binding only the other fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private View view;

        private TextView title;
        private LinearLayout backgroundView;
        private TextView productName;
        private TextView productQty;
        private TextView initialQty;
        private TextView qtyOnHand;
        private TextView sourceLocation;
        private TextView inventoryLineOwner;
        private TextView productLot;

        private TextView pickingCarrier;
        private TextView reservedQty;
        private LinearLayout reservedQtyContainer;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.package_title);
            backgroundView = view.findViewById(R.id.state_view);
            productName = view.findViewById(R.id.product_name);
            productLot = view.findViewById(R.id.product_lot);
            productQty = view.findViewById(R.id.product_qty);
            sourceLocation = view.findViewById(R.id.source_location);
            pickingCarrier = view.findViewById(R.id.textViewCarrier);
            qtyOnHand = view.findViewById(R.id.qty_on_hand);
            initialQty = view.findViewById(R.id.initial_qty);
            inventoryLineOwner = view.findViewById(R.id.inventory_line_owner);
            reservedQty = view.findViewById(R.id.reserved_qty);
            reservedQtyContainer = view.findViewById(R.id.reserved_container);

            this.view = view;
        }
    }

    // Click listener for pack operation lines
    public interface ClickListener {
        /**
         * Called with the tapped card's operation and its adapter position.
         */
        void onClick(PackOperation po, int adapterPosition);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<PackingItem> getItems(){
        return packOperations;
    }

    // List item: either a header or a pack operation
    public static class  PackingItem {
        /**
         * For header items this holds the header text; card items leave it null.
         */
        private String mTitle;
        private PackOperation mPackOperation;
        private boolean isHeader;
        private boolean isPackage;

        /**
         * Header constructor: sets the title and the header flag, and records whether the header
         * stands for a package.
         */
        public PackingItem(String packageTitle, boolean isPackage){
            mTitle = packageTitle;
            isHeader = true;
            this.isPackage = isPackage;
        }

        /**
         * Card constructor: only the operation is set, so isHeader and isPackage stay false and
         * the title is null.
         */
        public PackingItem(PackOperation packOperation) {
            mPackOperation = packOperation;
        }

        public PackOperation getPackOperation() {
            return mPackOperation;
        }
        public boolean isHeader() {
            return isHeader;
        }
        /**
         * Reports the flag given to the header constructor; it is always false for card items.
         */
        public boolean isPackageTitle(){
            return isPackage;
        }
        public String getTitle() {
            return mTitle;
        }
    }
}
