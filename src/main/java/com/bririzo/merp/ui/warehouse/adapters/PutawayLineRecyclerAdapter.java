/*
 * Shows putaway lines of pack operations in a RecyclerView and marks one of them as the focused,
 * last scanned operation. Callers set the focus with setFocusOperation, which records the
 * operation and swaps it to the top of the list. They clear it with resetFocusOperation, and both
 * calls force a full rebind. onBindViewHolder fills each row from a PackOperation and colours it
 * by done versus demanded quantity. Only the focused row also lists its putaway locations. Row
 * taps and change-location taps go back to the ClickListener with the operation and its position.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.util.ValueHelper;

import java.util.Collections;
import java.util.List;

public class PutawayLineRecyclerAdapter extends RecyclerView.Adapter<PutawayLineRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so swaps and quantity updates change the caller's list as
     * well.
     */
    private final List<PackOperation> packOperations;
    private ClickListener listener;
    private Context mContext;


    /**
     * Operation highlighted in onBindViewHolder, matched with ValueHelper.eq; null means no row is
     * focused.
     */
    private PackOperation lastScannedOperation;

    public PutawayLineRecyclerAdapter(Context context, List<PackOperation> packOperations, ClickListener listener) {
        mContext = context;
        this.packOperations = packOperations;
        this.listener = listener;
    }

    /**
     * Swaps rather than moves: with [A, B, C] and currentItem 2 the list becomes [C, B, A].
     * currentItem must be a valid index, and it is not checked against currentOperation.
     * notifyDataSetChanged is used because two rows change places and the highlight changes too.
     */
    public void setFocusOperation(PackOperation currentOperation, int currentItem) {
        this.lastScannedOperation = currentOperation;
        Collections.swap(packOperations, currentItem, 0);
        notifyDataSetChanged();
    }

    /**
     * Finds the index by equality. An operation not in the list leaves the focus and the order
     * unchanged, and no rebind happens.
     */
    public void setFocusOperation(PackOperation currentOperation) {
        int currentItem = packOperations.indexOf(currentOperation);
        if (currentItem >= 0) {
            this.lastScannedOperation = currentOperation;
            Collections.swap(packOperations, currentItem, 0);
            notifyDataSetChanged();
        }
    }

    public PackOperation getFocusOperation() {
        return lastScannedOperation;
    }

    /**
     * Only clears the highlight; rows swapped to the top earlier stay where they are.
     */
    public void resetFocusOperation() {
        this.lastScannedOperation = null;
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public PutawayLineRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view;

        view = inflater.inflate(R.layout.putaway_line, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Writes qty_done without notifying, so the row shows the new count only after the caller
     * triggers a rebind.
     */
    public void updateItem(int position, float qty) {
        packOperations.get(position).put("qty_done", qty);
    }

    public PackOperation getItem(int position) {
        return packOperations.get(position);
    }

    @Override
    public void onBindViewHolder(PutawayLineRecyclerAdapter.ViewHolder holder, final int position) {
        PackOperation operation = getItem(position);

        // Product name
        if (operation.getProduct() != null) {
            holder.productName.setText(operation.getProduct().getValue());
        }

        // Dates and source document
        if (operation.getScheduledDate() != null) {
            Object formattedDate = ValueHelper.applyDateTimeTranslation(mContext, operation.getScheduledDate(), ErpFieldType.DATE_TIME);
            holder.scheduledDate.setText(formattedDate.toString());
            holder.scheduledDate.setVisibility(View.VISIBLE);
        } else {
            holder.scheduledDate.setVisibility(View.GONE);
        }
        if (operation.getDeadline() != null) {
            Object formattedDate = ValueHelper.applyDateTimeTranslation(mContext, operation.getDeadline(), ErpFieldType.DATE_TIME);
            holder.deadLine.setText(formattedDate.toString());
            holder.deadLine.setVisibility(View.VISIBLE);
        } else {
            holder.deadLine.setVisibility(View.GONE);
        }
        if (operation.getOrigin() != null) {
            holder.sourceDocument.setText(operation.getOrigin());
            holder.sourceDocument.setVisibility(View.VISIBLE);
        } else {
            holder.sourceDocument.setVisibility(View.GONE);
        }

        setTextToField(holder.backOrder, operation.getBackOrder());
        setTextToField(holder.assignOwner, operation.getAssignOwner());
        setTextToField(holder.contact, operation.getContact());
        setTextToField(holder.sourceLocation, operation.getLocation());
        setTextToField(holder.destinationLocation, operation.getDestination());
        setTextToField(holder.pickingName, operation.getPicking());
        setTextToField(holder.productLot, operation.getLot());

        // Quantity
        String donePart = ValueHelper.floatToString(operation.getDoneQTY());
        String demandPart = ValueHelper.floatToString(operation.getProductQTY());

        holder.productQty.setText(mContext.getString(R.string.format_done_todo, donePart, demandPart));

        // The checks run in order and compare floats exactly. Demand 5 and done 5 give the filled
        // style; demand 5 and done 0 give the blue tint; demand 5 and done 7 give red; demand 5
        // and done 2 give the default. Demand 0 with done 0 matches the first branch, not the
        // zero-done one.
        if (operation.getProductQTY() == operation.getDoneQTY()) {
            holder.backgroundView.setBackgroundResource(R.drawable.packing_line_fill);
        } else if (operation.getDoneQTY() == 0f) {
            holder.backgroundView.setBackgroundResource(R.color.dark_blue_40);
        } else if (operation.getProductQTY() < operation.getDoneQTY()) {
            holder.backgroundView.setBackgroundResource(R.color.dark_red);
        } else {
            holder.backgroundView.setBackgroundResource(R.drawable.packing_line_default);
        }

        // The focused row overrides the quantity colour chosen above and is the only row that
        // shows putaway locations.
        if (ValueHelper.eq(lastScannedOperation, operation)) {
            holder.backgroundView.setBackgroundResource(R.color.blue_50);
            if (!ValueHelper.isEmpty(operation.getLocations())) {
                // Cleared first because append adds to whatever text a recycled holder still
                // shows.
                holder.putawayLocation.setText("");
                for (String location : operation.getLocations()) {
                    // A newline goes only before the second and later locations, so [X, Y] shows
                    // as two lines with no trailing break.
                    if (!ValueHelper.isEmpty(holder.putawayLocation.getText())) {
                        holder.putawayLocation.append("\n");
                    }
                    holder.putawayLocation.append(location);
                }
            } else {
                holder.putawayLocation.setText(R.string.not_found_putaway_location);
            }
            holder.putawayLocation.setVisibility(View.VISIBLE);
        } else {
            holder.putawayLocation.setVisibility(View.GONE);
        }


        // Click listeners
        holder.view.setOnClickListener((view) -> listener.onClick(packOperations.get(position), position));
        // Both listeners capture the position from bind time and read the list at click time. They
        // therefore rely on a rebind after the list order changes, which setFocusOperation
        // triggers.
        holder.btnChangeLocation.setOnClickListener(view -> listener.onClickLocation(packOperations.get(position), position));
    }

    /**
     * Hides the field when the pair or its value is null, so a recycled row never keeps text from
     * an earlier operation.
     */
    private void setTextToField(TextView textView, ErpIdPair erpIdPair) {
        if (erpIdPair != null && erpIdPair.getValue() != null) {
            textView.setText(erpIdPair.getValue());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return packOperations.size();
    }

    public List<PackOperation> getItems() {
        return packOperations;
    }


    /**
     * Callbacks for a row tap and for the change-location button, each given the operation and its
     * bound position.
     */
    public interface ClickListener {
        void onClick(PackOperation operation, int position);

        void onClickLocation(PackOperation operation, int position);
    }

    /**
     * Looks up each child view once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private LinearLayout backgroundView;
        private TextView productName;
        private TextView productLot;
        private TextView productQty;
        private TextView sourceLocation;
        private TextView destinationLocation;
        private TextView pickingName;
        private View view;
        private TextView putawayLocation;
        private Button btnChangeLocation;
        private TextView backOrder;
        private TextView scheduledDate;
        private TextView assignOwner;
        private TextView contact;
        private TextView deadLine;
        private TextView sourceDocument;


        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.package_title);
            backgroundView = itemView.findViewById(R.id.state_view);
            productName = itemView.findViewById(R.id.product_name);
            productLot = itemView.findViewById(R.id.product_lot);
            productQty = itemView.findViewById(R.id.product_qty);
            sourceLocation = itemView.findViewById(R.id.src_location);
            destinationLocation = itemView.findViewById(R.id.dst_location);
            pickingName = itemView.findViewById(R.id.picking_name);
            putawayLocation = itemView.findViewById(R.id.putaway_location);
            btnChangeLocation = itemView.findViewById(R.id.btn_change_location);
            backOrder = itemView.findViewById(R.id.back_order);
            scheduledDate = itemView.findViewById(R.id.scheduled_date);
            assignOwner = itemView.findViewById(R.id.assign_owner);
            contact = itemView.findViewById(R.id.contact);
            deadLine = itemView.findViewById(R.id.deadline);
            sourceDocument = itemView.findViewById(R.id.source_doc);
            view = itemView;
        }
    }

    /**
     * Either a header built from a title or a wrapper around one operation. isHeader is true only
     * for the title constructor, and a header's getPackOperation returns null.
     */
    public static class PackingItem {
        private PackOperation mPackOperation;
        private String mTitle;
        private boolean isHeader;

        public PackingItem(String title) {
            mTitle = title;
            isHeader = true;
        }

        public PackingItem(PackOperation packOperation) {
            mPackOperation = packOperation;
        }

        public PackOperation getPackOperation() {
            return mPackOperation;
        }

        public boolean isHeader() {
            return isHeader;
        }
    }
}
