/*
 * Lists the produce lines of a manufacturing step, one layout per line. Each row shows the
 * product, lot, done against to-consume quantities and reserved quantity, coloured by progress.
 * Callers find rows with getItemPosition or getLines and then edit them through updateItem or
 * updateLot. These write into the shared records and then redraw. Row taps go to mListener, and
 * taps on the quantity area go to onQtyClick, each with the row index.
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
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduceLine;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class ManufacturingProductProduceLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MrpProductProduceLine> mrpProductProduceLines;
    private final ItemClickListener mListener;
    private final ItemClickListener onQtyClick;
    private final Context mContext;

    public ManufacturingProductProduceLineAdapter(Context context, List<MrpProductProduceLine> data, ItemClickListener listener, ItemClickListener onQtyClick) {
        mContext = context;
        mrpProductProduceLines = data;
        mListener = listener;
        this.onQtyClick = onQtyClick;
    }

    /**
     * Checks every line and returns the index of the last one whose id matches according to
     * ValueHelper.eq. If no id matches, it returns 0, the same result as a match on the first row.
     */
    public int getItemPosition(MrpProductProduceLine line) {
        int position = 0;
        for (int i = 0; i < mrpProductProduceLines.size(); i++) {
            if (ValueHelper.eq(mrpProductProduceLines.get(i).getId(), line.getId())) {
                position = i;
            }
        }
        return position;
    }

    public List<MrpProductProduceLine> getItems() {
        return mrpProductProduceLines;
    }

    /**
     * Builds a new list of the lines whose product matches according to ValueHelper.eq; the stored
     * list is left unchanged.
     */
    public List<MrpProductProduceLine> getLines(ErpIdPair product) {
        List<MrpProductProduceLine> lines = new ArrayList<>();
        for (MrpProductProduceLine line : getItems()) {
            if (ValueHelper.eq(line.getProduct(), product)) {
                lines.add(line);
            }
        }
        return lines;
    }

    public void updateItem(int position, float qty) {
        // Writes "qty_done" into the line record, then redraws the whole list rather than only
        // that row.
        mrpProductProduceLines.get(position).put("qty_done", qty);
        notifyDataSetChanged();
    }

    public void updateLot(int position, ErpIdPair lot, float qty) {
        // Sets the lot and the quantity together and redraws only the changed row.
        mrpProductProduceLines.get(position).put("lot_id", lot);
        mrpProductProduceLines.get(position).put("qty_done", qty);
        notifyItemChanged(position);
    }

    public void setItems(List<MrpProductProduceLine> mrpProductProduceLines) {
        this.mrpProductProduceLines = mrpProductProduceLines;
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext())
                .inflate(R.layout.item_product_produce_line, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        MrpProductProduceLine line = mrpProductProduceLines.get(position);
        viewHolder.mProduct.setText(line.getProduct().getValue());
        if(line.getLot() != null) {
            viewHolder.mLot.setText(line.getLot().getValue());
        } else {
            viewHolder.mLot.setText("");
        }
        // Shows done against to-consume, using Java float text, for example "2.0 / 5.0".
        viewHolder.mToConsume.setText(line.getQtyDone() + " / " + line.getQtyToConsume());
        viewHolder.mReserved.setText(String.valueOf(line.getQtyReserved()));

        // Lines that have a pack operation change the title to "consumed" and show only the done
        // quantity, replacing the text set just above.
        if (line.getPackOperation() != null) {
            viewHolder.mToConsumeTitle.setText(R.string.consumed);
            viewHolder.mToConsume.setText(String.valueOf(line.getQtyDone()));
        }
        float consume = line.getQtyDone();
        // The comparison is against the to-consume quantity, not the reserved one, despite the
        // local variable's name.
        float reserved = line.getQtyToConsume();
        // Exact equality gives state_done, which includes 0 against 0. Less gives
        // state_in_progress (3 of 5), and more gives state_cancel (6 of 5).
        if (reserved == consume) {
            viewHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_done));
        } else if (consume < reserved) {
            viewHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_in_progress));
        } else {
            viewHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_cancel));
        }

        if (line.getProductTracking() != null && !line.getProductTracking().equals("none")) {
            viewHolder.mLot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mLot.setVisibility(View.GONE);
        }

        // The position is captured at bind time, so it is correct only until rows move without
        // being rebound.
        viewHolder.toConsumeLayout.setOnClickListener(view -> onQtyClick
                .onItemClick(position, mrpProductProduceLines.get(position)));
    }

    @Override
    public int getItemCount() {
        return mrpProductProduceLines.size();
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mToConsumeTitle;
        TextView mProduct;
        TextView mReserved;
        TextView mToConsume;
        TextView mLot;
        LinearLayout mBackground;
        LinearLayout toConsumeLayout;

        public ViewHolder(View view) {
            super(view);
            mToConsumeTitle = (TextView) view.findViewById(R.id.toConsumeTitle);
            mProduct = (TextView) view.findViewById(R.id.productNameTextView);
            mReserved = (TextView) view.findViewById(R.id.reservedTextView);
            mToConsume = (TextView) view.findViewById(R.id.toConsumeTextView);
            mLot = (TextView) view.findViewById(R.id.lotTextView);
            mBackground = itemView.findViewById(R.id.background_view);
            toConsumeLayout = view.findViewById(R.id.to_consume_layout);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks up the line at the holder's current adapter position when the tap happens.
            mListener.onItemClick(getAdapterPosition(), mrpProductProduceLines.get(getAdapterPosition()));
        }
    }

    /**
     * Shared by row taps and quantity taps; it receives the row index and the line at that index.
     */
    public interface ItemClickListener {

        void onItemClick(int position, MrpProductProduceLine rec);
    }

}
