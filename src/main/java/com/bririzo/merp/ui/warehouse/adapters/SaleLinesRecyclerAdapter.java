/*
 * Shows the lines of a sales or purchase order with quantity, unit price, subtotal and tax name,
 * and edits them in place. Quantity is stored under product_uom_qty for sales orders and
 * product_qty otherwise, so each edit method picks the key from mOrder. Each edit then recomputes
 * price_subtotal, marks the line changed and notifies the row. Deleting from the row button and
 * deleting by swipe both go through the same RecyclerItemTouchHelperListener. Swiping is allowed
 * only while the order is a quotation or an RFQ.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderLine;
import com.bririzo.merp.ui.warehouse.util.PurchaseOrderState;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;
import com.bririzo.merp.util.ValueHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SaleLinesRecyclerAdapter extends RecyclerView.Adapter<SaleLinesRecyclerAdapter.ViewHolder> {

    private final RecyclerItemTouchHelper.RecyclerItemTouchHelperListener mDeleteAction;
    /**
     * Maps tax ids to display names; a line whose tax id has no entry here shows no name.
     */
    private final HashMap<Long, String> mTaxesIds;
    private final List<OrderLine> mLinesList;
    private final Context mContext;
    private final Order mOrder;

    private final Consumer<OrderLine> onItemClick;

    public SaleLinesRecyclerAdapter(Context context, List<OrderLine> lines, Order order, HashMap<Long, String> taxesIds, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener deleteAction, Consumer<OrderLine> onItemClick) {
        mDeleteAction = deleteAction;
        mLinesList = lines;
        mContext = context;
        mOrder = order;
        mTaxesIds = taxesIds;
        this.onItemClick = onItemClick;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_so_line_recycler_card, parent, false);
        return new ViewHolder(view);
    }

    /**
     * position may range from 0 to the current size; List.add throws outside that range.
     */
    public void addItem(OrderLine line, int position) {
        mLinesList.add(position, line);
        notifyItemInserted(position);
    }

    /**
     * Float.valueOf throws NumberFormatException on a non-numeric qty before anything is written.
     * This method writes the qty and lot_name keys rather than the order-type quantity key.
     */
    public void editItem(int position, String productName, String qty) {
        mLinesList.get(position).put("qty", Float.valueOf(qty));
        mLinesList.get(position).put("lot_name", productName);
        notifyItemChanged(position);
    }

    /**
     * Adds to the quantity and subtotal instead of recomputing them: qty 2 at unit price 5 with
     * subtotal 10, plus 3, becomes qty 5 and subtotal 25. The row is notified at its old position
     * before moveItemOnTop moves it to index 0.
     */
    public void incrementLine(int position, float additionalQty) {
        OrderLine orderLine = mLinesList.get(position);
        orderLine.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", orderLine.getQuantity() + additionalQty);
        orderLine.put("price_subtotal", orderLine.getSubtotal() + orderLine.getPriceUnit() * additionalQty);
        orderLine.setChanged(true);
        notifyItemChanged(position);
        moveItemOnTop(orderLine, position);

    }

    /**
     * Removes the line and reinserts it at the head, shifting the rows above it down by one.
     * notifyItemMoved lets the list animate the move instead of rebinding every row.
     */
    private void moveItemOnTop(OrderLine orderLine, int currentPosition) {
        mLinesList.remove(currentPosition);
        mLinesList.add(0, orderLine);
        notifyItemMoved(currentPosition, 0);
    }

    /**
     * Replaces the subtotal with unit price times the new quantity, so quantity 4 at 2.5 gives 10.
     */
    public void setQty(int position, float newQty) {
        OrderLine orderLine = mLinesList.get(position);
        orderLine.put(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty", newQty);
        orderLine.put("price_subtotal", orderLine.getPriceUnit() * newQty);
        orderLine.setChanged(true);
        notifyItemChanged(position);
    }

    /**
     * Reads the current quantity through the same order-type key, so price 3 on a quantity of 4
     * gives a subtotal of 12.
     */
    public void setPriceUnit(int position, float newPriceUnit) {
        OrderLine orderLine = mLinesList.get(position);
        orderLine.put("price_unit", newPriceUnit);
        orderLine.put("price_subtotal", newPriceUnit * orderLine.getFloatValue(mOrder.isSalesOrder() ? "product_uom_qty" : "product_qty"));
        orderLine.setChanged(true);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final OrderLine orderLine = mLinesList.get(position);

        TextView productName = holder.productName;
        TextView productCount = holder.productCount;
        TextView subTotal = holder.subtotal;
        TextView unitPrice = holder.unitPrice;
        TextView taxes = holder.taxes;
        TextView taxesTitle = holder.taxesTitle;

        // Product name
        if (orderLine.getProduct() != null) {
            productName.setText(orderLine.getProduct().getValue());
        }

        // Quantity
        productCount.setText(ValueHelper.getStringBeautyFormat(orderLine.getQuantity()));
        subTotal.setText(getContext().getString(R.string.SO_subtotal_format, ValueHelper.getRoundedString(orderLine.getSubtotal()), mOrder.getCurrency().getValue()));

        unitPrice.setText(getContext().getString(R.string.SO_subtotal_format, ValueHelper.getStringBeautyFormat(orderLine.getPriceUnit()), mOrder.getCurrency().getValue()));

        // Only draft orders show the delete button. Setting visibility in both branches resets it
        // for recycled rows.
        if (mOrder.getState().equals(SaleOrderState.DRAFT.getValue())) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // With no tax id, both views are hidden but keep their space as INVISIBLE. If the id has
        // no name in mTaxesIds, neither branch changes them, and they keep what the recycled
        // holder showed before.
        orderLine.getTaxId().ifPresentOrElse(taxId -> Optional.ofNullable(mTaxesIds.get(taxId))
                .ifPresent(taxName -> {
                    taxesTitle.setVisibility(View.VISIBLE);
                    taxes.setVisibility(View.VISIBLE);
                    taxes.setText(taxName);
                }), () -> {
            taxesTitle.setVisibility(View.INVISIBLE);
            taxes.setVisibility(View.INVISIBLE);
        });

        // Taps open the line unless the order state matches the purchase DONE or CANCELLED value.
        // Setting null clears any listener left on a recycled holder.
        if (!Arrays.asList(PurchaseOrderState.DONE.getValue(),
                PurchaseOrderState.CANCELLED.getValue()).contains(mOrder.getState())) {
            holder.itemView.setOnClickListener(v -> {
                onItemClick.accept(orderLine);
            });
        } else holder.itemView.setOnClickListener(null);

    }

    /**
     * Rounds the running sum to two decimals, half up, after every line rather than once at the
     * end. Subtotals 10.125 and 5.333 give 10.13 after the first line and 15.46 after the second.
     */
    public float getTotal() {
        float total = 0f;
        for (OrderLine line : mLinesList) {
            total = BigDecimal.valueOf(total + line.getSubtotal()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return total;
    }

    @Override
    public int getItemCount() {
        return mLinesList.size();
    }

    public List<OrderLine> getItems() {
        return mLinesList;
    }

    public class ViewHolder extends RecyclerItemTouchHelper.SwipeViewHolder {
        /**
         * Evaluated once, when the holder is created, from the order's state string resource;
         * swiping is allowed only for quotations and RFQs.
         */
        private final boolean isSwipeable = mOrder.getResourceState() == R.string.state_quotation
                || mOrder.getResourceState() == R.string.rfq;
        private final TextView productName;
        private final TextView productCount;
        private final TextView subtotal;
        private final TextView unitPrice;
        private final TextView taxes;
        private final TextView taxesTitle;
        private final ImageButton deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            productCount = itemView.findViewById(R.id.qty_count_text_view);
            productName = itemView.findViewById(R.id.product_name_text_view);
            subtotal = itemView.findViewById(R.id.subtotal_text_view);
            unitPrice = itemView.findViewById(R.id.unit_price_text_view);
            taxes = itemView.findViewById(R.id.taxes_text_view);
            taxesTitle = itemView.findViewById(R.id.taxes_title);
            deleteButton = itemView.findViewById(R.id.delete_button);


            // The delete button reuses the swipe listener, passing this holder and its current
            // adapter position.
            deleteButton.setOnClickListener(v -> mDeleteAction.onSwiped(this, 1, getAdapterPosition()));
        }

        @Override
        public boolean isSwipeable() {
            return isSwipeable;
        }
    }
}
