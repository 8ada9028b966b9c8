/*
 * Shows warehouse operations as one flat list in which header rows carry a warehouse name and the
 * rows after a header are operation types ("zones"). getItemViewType reads isHeader() from each
 * OperationItemData to choose one of two layouts, and onBindViewHolder casts the holder to the
 * matching class, so the type chosen at creation and at binding must agree. Zone rows pick rounded
 * card corners from whether their neighbours are headers, show a trimmed display name and counts,
 * and report taps through OperationListener with the item at the tapped position.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.WarehouseOperationsActivity;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;

import java.util.List;

public class WarehouseOperationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OperationListener mListener;
    /**
     * The list's order matters: the corner shape of each zone card is chosen from the isHeader()
     * of the entries just before and after it.
     */
    private List<WarehouseOperationsActivity.OperationItemData> mPickingTypes;

    /**
     * View type ids; in onCreateViewHolder any value other than TYPE_HEAD produces a zone row.
     */
    private static int TYPE_HEAD = 1;
    private static int TYPE_ZONE = 2;

    public WarehouseOperationAdapter(Context context, List<WarehouseOperationsActivity.OperationItemData> pickingType, OperationListener listener) {
        this.context = context;
        this.mListener = listener;
        this.mPickingTypes = pickingType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.warehouse_item, parent, false);
            return new WarehouseViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.warehouse_zone_item, parent, false);
            return new ZoneViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mPickingTypes.get(position).isHeader()) {
            return TYPE_HEAD;
        }
        return TYPE_ZONE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Re-derives the view type from the item, so the cast below matches the holder built in
        // onCreateViewHolder.
        if (getItemViewType(position) == TYPE_HEAD) {
            String warehouseName = mPickingTypes.get(position).getWarehouse().getValue();
            WarehouseViewHolder warehouseViewHolder = (WarehouseViewHolder) holder;
            warehouseViewHolder.setHeader(warehouseName);
        } else {
            ZoneViewHolder zoneViewHolder = (ZoneViewHolder) holder;

            CardView cardView = zoneViewHolder.itemCard;
            // A zone followed by a header, or in the last position, gets bottom corners. This test
            // runs first, so a lone zone between two headers (header, zone, header) is drawn with
            // bottom corners, not top ones. The position < count - 1 guard keeps get(position + 1)
            // in range.
            if ((position < getItemCount() - 1 && mPickingTypes.get(position + 1).isHeader()) || position == getItemCount() - 1) {
                cardView.setBackgroundResource(R.drawable.card_bottom_radius);
            } else if (position > 0 && mPickingTypes.get(position - 1).isHeader()) {
                cardView.setBackgroundResource(R.drawable.card_top_radius);
            } else {
                cardView.setBackgroundResource(R.drawable.card_without_radius);
            }
            // Asks for a fresh layout pass after the card's background drawable is swapped.
            cardView.requestLayout();

            StockPickingType pickingType = mPickingTypes.get(position).getPickingType();

            // With no picking type, only the ready count is hidden here and setName is not called,
            // so the name text stays as the recycled holder last had it.
            if (pickingType == null) {
                zoneViewHolder.pickingCountReady.setVisibility(View.GONE);
            } else {
                String name = pickingType.getDisplayName();
                // indexOf returns -1 when there is no colon, so substring(0) keeps the whole name.
                // For "Main: Receipts" it returns " Receipts", keeping the leading space; only
                // text after the first colon survives.
                int pointIndex = name.indexOf(":");
                zoneViewHolder.setName(name.substring(pointIndex + 1));

                setPickingCount(zoneViewHolder.pickingCountLate, pickingType.getLateCount());
                setPickingCount(zoneViewHolder.pickingCountReady, pickingType.getReadyCount());
                setPickingCount(zoneViewHolder.pickingCountWaiting, pickingType.getWaitingCount());
                setPickingCount(zoneViewHolder.pickingCountDraft, pickingType.getDraftCount());
            }

        zoneViewHolder.pickingCountLate.setVisibility(View.GONE);
        zoneViewHolder.pickingCountWaiting.setVisibility(View.GONE);
        zoneViewHolder.pickingCountDraft.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the number only when it is positive; zero or a negative count hides the view, so a
     * recycled row does not show a stale value.
     */
    private void setPickingCount(TextView countView, int count) {
        if (count > 0) {
            countView.setText(Integer.toString(count));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mPickingTypes.size();
    }

    /**
     * Header row; only the warehouse name view is looked up.
     */
    class WarehouseViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private TextView txtAddress;

        WarehouseViewHolder(@NonNull View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.textViewWarehouse);
        }

        void setHeader(String txt) {
            txtName.setText(txt);
        }

    }

    class ZoneViewHolder extends RecyclerView.ViewHolder {
        private TextView txtZoneName;

        private TextView pickingCountLate;
        private TextView pickingCountReady;
        private TextView pickingCountWaiting;
        private TextView pickingCountDraft;

        private CardView itemCard;

        ZoneViewHolder(@NonNull View itemView) {
            super(itemView);
            txtZoneName = itemView.findViewById(R.id.textViewZoneName);

            pickingCountLate = itemView.findViewById(R.id.picking_count_late);
            pickingCountReady = itemView.findViewById(R.id.picking_count_ready);
            pickingCountWaiting = itemView.findViewById(R.id.picking_count_waiting);
            pickingCountDraft = itemView.findViewById(R.id.picking_count_draft);

            itemCard = itemView.findViewById(R.id.itemCard);
            // The position is read when the card is tapped, not when it is bound, so a row that
            // has moved since binding still reports its current item.
            itemCard.setOnClickListener(view -> mListener.onItemClick(mPickingTypes.get(getAdapterPosition())));
        }

        void setName(String name) {
            txtZoneName.setText(name);
        }
    }

    /**
     * Receives the tapped zone's OperationItemData; header rows have no click handler in this
     * adapter.
     */
    public interface OperationListener {
        void onItemClick(WarehouseOperationsActivity.OperationItemData pickingType);
    }



}
