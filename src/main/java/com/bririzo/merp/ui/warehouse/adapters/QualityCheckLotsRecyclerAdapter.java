/*
 * Lists quality-check lines with their product, location, optional lot and done-over-reserved
 * quantity. Row taps and lot-change taps are reported to a ClickListener. The click handlers are
 * set once per holder and look up the line by the holder's current adapter position at tap time,
 * so they follow the list even when rows move. The caller's list is kept by reference, so
 * updateItem and getItems act on that same list.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.model.QualityCheckLine;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class QualityCheckLotsRecyclerAdapter extends RecyclerView.Adapter<QualityCheckLotsRecyclerAdapter.ViewHolder> {

    private final List<QualityCheckLine> qualityCheckLines;
    private ClickListener listener;
    private Context mContext;


    public QualityCheckLotsRecyclerAdapter(Context context, List<QualityCheckLine> packOperations, ClickListener listener) {
        mContext = context;
        this.qualityCheckLines = packOperations;
        this.listener = listener;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public QualityCheckLotsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.quality_check_lot_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets qty on the line without a notify call; the row shows the new value only after the
     * caller refreshes it.
     */
    public void updateItem(int position, float qty) {
        qualityCheckLines.get(position).put("qty", qty);
    }

    public QualityCheckLine getItem(int position) {
        return qualityCheckLines.get(position);
    }

    @Override
    public void onBindViewHolder(QualityCheckLotsRecyclerAdapter.ViewHolder holder, final int position) {
        QualityCheckLine qualityCheckLine = getItem(position);

        // getProduct is read without a null check, so every line passed in needs a product.
        holder.productName.setText(qualityCheckLine.getProduct().getValue());

        // Location
        if (qualityCheckLine.getLocation() != null) {
            holder.productLocation.setText(qualityCheckLine.getLocation().getValue());
            holder.productLocation.setVisibility(View.VISIBLE);
        } else {
            holder.productLocation.setVisibility(View.GONE);
        }

        // The change-lot button is shown only when a lot value exists, so lines without a lot get
        // no change-lot button. Both views are reset here because holders are recycled.
        if (qualityCheckLine.getLot() != null && qualityCheckLine.getLot().getValue() != null) {
            holder.productLot.setText(qualityCheckLine.getLot().getValue());
            holder.productLot.setVisibility(View.VISIBLE);
            holder.changeLot.setVisibility(View.VISIBLE);
        } else {
            holder.productLot.setVisibility(View.GONE);
            holder.changeLot.setVisibility(View.GONE);
        }

        // The done part is the line's qty and the total part is its reserved amount, both
        // formatted by ValueHelper.floatToString.
        String donePart = ValueHelper.floatToString(qualityCheckLine.getQty());
        String demandPart = ValueHelper.floatToString(qualityCheckLine.getReserved());

        holder.productQty.setText(mContext.getString(R.string.format_done_todo, donePart, demandPart));

    }


    @Override
    public int getItemCount() {
        return qualityCheckLines.size();
    }

    public List<QualityCheckLine> getItems() {
        return qualityCheckLines;
    }


    public interface ClickListener {
        void onClick(QualityCheckLine qualityCheckLine);
        void changeLot(QualityCheckLine qualityCheckLine);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView productName;
        private TextView productLot;
        private TextView productLocation;
        private TextView productQty;
        private ImageButton changeLot;
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.product_name);
            productLot = itemView.findViewById(R.id.product_lot);
            productLocation = itemView.findViewById(R.id.location);
            productQty = itemView.findViewById(R.id.product_qty);
            changeLot = itemView.findViewById(R.id.change_lot);

            view = itemView;
            view.setOnClickListener(v -> {
                // NO_POSITION occurs when the holder was removed or the data changed before the
                // next layout. The tap is ignored then, and also when no listener was given.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onClick(qualityCheckLines.get(getAdapterPosition()));
                }
            });

            changeLot.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.changeLot(qualityCheckLines.get(getAdapterPosition()));
                }
            });
        }
    }
}
