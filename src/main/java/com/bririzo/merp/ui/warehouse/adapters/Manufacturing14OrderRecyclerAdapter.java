/*
 * Shows one manufacturing order as a mixed list of ErpRecord rows: StockMove rows use the material
 * layout, and any other record is treated as an MrpProductProduceLine row. Callers change
 * quantities and lots through updateItem and updateLot. These write "qty_done" and "lot_id"
 * straight into the shared records and then redraw that one row. There are two callbacks:
 * mListener for a tap on the row itself, and onQtyClick for a tap on a produce line's quantity
 * area.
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
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduceLine;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class Manufacturing14OrderRecyclerAdapter<T extends ErpRecord> extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private MrpProducation mrpProducation;
    private List<T> mItems;
    /**
     * View-type codes chosen by getItemViewType from the record's runtime class.
     */
    private static int TYPE_MOVE = 1;
    private static int TYPE_LINE = 2;
    private final ItemClickListener mListener;
    private final ItemClickListener onQtyClick;
    private final Context mContext;

    public Manufacturing14OrderRecyclerAdapter(Context context, MrpProducation mrpProducation, List<T> items, ItemClickListener listener, ItemClickListener onQtyClick) {
        mContext = context;
        this.mrpProducation = mrpProducation;
        mItems = items;
        mListener = listener;
        this.onQtyClick = onQtyClick;
    }

    /**
     * Replaces the list reference itself, so later updateItem or updateLot calls act on the new
     * list.
     */
    public void setData(List<T> lines) {
        mItems = lines;
        notifyDataSetChanged();
    }

    public void updateItem(int position, float qty) {
        // The quantity is stored in the record's own map under the "qty_done" key, so getItems
        // returns the edited values.
        mItems.get(position).put("qty_done", qty);
        notifyItemChanged(position);
    }

    public void updateLot(int position, ErpIdPair lot, float qty) {
        // The lot and the quantity are set together, so the row never shows a new lot with an old
        // quantity.
        mItems.get(position).put("lot_id", lot);
        mItems.get(position).put("qty_done", qty);
        notifyItemChanged(position);
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == TYPE_MOVE) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_manufacturing, parent, false);
            return new ViewHolderMaterial(itemView);
        }
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_product_manufacturing_line, parent, false);
        return new ViewHolderLine(itemView);
    }


    @Override
    public int getItemViewType(int position) {
        T item = mItems.get(position);
        // Only StockMove gets the material layout; every other record type falls through to the
        // line layout and its cast.
        if (item instanceof StockMove) {
           return TYPE_MOVE;
        }
        return TYPE_LINE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Line rows go to onBindLine; everything below is for StockMove rows.
        if (getItemViewType(position) == TYPE_LINE) {
            onBindLine(holder, position);
            return;
        }
        ViewHolderMaterial myHolder = (ViewHolderMaterial) holder;
        StockMove move = (StockMove) mItems.get(position);

        myHolder.mProduct.setText(move.getProduct().getValue());
        // Shows done over planned quantity with the format_num_num resource, for example "3 / 5"
        // when done is 3 and planned is 5.
        myHolder.mConsumed.setText(mContext.getString(R.string.format_num_num, ValueHelper.floatToString(move.getDoneQuantity()), ValueHelper.floatToString(move.getProductUomQty())));
        myHolder.mReserved.setText(ValueHelper.floatToString(move.getReservedAvailability()));
        // The colour depends only on forecast availability: above 0 gives state_done, while 0 or
        // below gives state_cancel, whatever has been consumed.
        if (move.getForecastAvailability() > 0) {
            myHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_done));
        } else {
            myHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_cancel));
        }

        // A null or "none" tracking value hides both tracking views. "lot" shows the lot label,
        // and any other value shows the serial label.
        if (move.getProductTracking() != null && !move.getProductTracking().equals("none")) {
            myHolder.mTrakingLabel.setVisibility(View.VISIBLE);
            myHolder.mTraking.setVisibility(View.VISIBLE);
            if (move.getProductTracking().equals("lot")) {
                myHolder.mTraking.setText(R.string.label_lot);
            } else {
                myHolder.mTraking.setText(R.string.label_serial);
            }
        } else {
            myHolder.mTrakingLabel.setVisibility(View.GONE);
            myHolder.mTraking.setVisibility(View.GONE);
        }
        // The should-consume figure is shown only when ErpService reports version 14 or higher.
        // Otherwise this layout's visibility is not set here.
        if(ErpService.getInstance().isV14AndHigher()) {
            myHolder.mToConsumeLayout.setVisibility(View.VISIBLE);
            myHolder.mConsume.setText(mContext.getString(R.string.format_num_num, ValueHelper.floatToString(move.getShouldConsumeQty()), ValueHelper.floatToString(move.getProductUomQty())));
        }
    }

    /**
     * Binds a produce line: its lot, done quantity and reserved quantity. It colours the row by
     * comparing those two quantities and hides the lot for untracked products.
     */
    public void onBindLine(RecyclerView.ViewHolder holder, int position) {
        ViewHolderLine viewHolderLine = (ViewHolderLine)holder;
        MrpProductProduceLine line = (MrpProductProduceLine) mItems.get(position);

        if(line.getLot() != null) {
            viewHolderLine.mLot.setText(line.getLot().getValue());
        } else {
            // The lot is set to an empty string so that a recycled row does not keep the lot of a
            // row it showed before.
            viewHolderLine.mLot.setText("");
        }
        float consume = line.getQtyDone();
        float reserved = line.getQtyReserved();
        // Raw String.valueOf output is used here, so 3f shows as "3.0", unlike the ValueHelper
        // formatting used for moves.
        viewHolderLine.mToConsume.setText(String.valueOf(consume));
        viewHolderLine.mReserved.setText(String.valueOf(reserved));

        // Done equal to reserved, with reserved above 0, gives state_done. Done below reserved
        // gives state_in_progress. Everything else gives state_cancel: for example 0 reserved with
        // 0 done, or 5 reserved with 7 done.
        if (reserved > 0 && reserved == consume) {
            viewHolderLine.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_done));
        } else if(consume < reserved) {
            viewHolderLine.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_in_progress));
        }else {
            viewHolderLine.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_cancel));
        }

        if (line.getProductTracking() != null && !line.getProductTracking().equals("none")) {
            viewHolderLine.mLot.setVisibility(View.VISIBLE);
        } else {
            viewHolderLine.mLot.setVisibility(View.GONE);
        }

        // The lambda captures the position from bind time rather than asking the holder for its
        // adapter position, as the row click does.
        viewHolderLine.toConsumeLayout.setOnClickListener(view -> onQtyClick
                .onItemClick(position, mItems.get(position)));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id.
        return position;
    }


    public class ViewHolderMaterial extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mProduct;
        TextView mReserved;
        TextView mConsumed;
        TextView mConsume;
        LinearLayout mToConsumeLayout;
        TextView mTraking;
        TextView mTrakingLabel;
        LinearLayout mBackground;

        public ViewHolderMaterial(View view) {
            super(view);
            mProduct = (TextView) view.findViewById(R.id.product_text_view);
            mReserved = (TextView) view.findViewById(R.id.reserved_text_view);
            mConsumed = (TextView) view.findViewById(R.id.consumed_text_view);
            mConsume = (TextView) view.findViewById(R.id.consume_text_view);
            mToConsumeLayout = (LinearLayout) view.findViewById(R.id.toConsumeLayout);
            mTraking = (TextView) view.findViewById(R.id.tracking_text_view);
            mTrakingLabel = (TextView) view.findViewById(R.id.tracking_label_text_view);
            mBackground = itemView.findViewById(R.id.background_view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the holder's current adapter position and hands that record to the row
            // callback.
            mListener.onItemClick(getAdapterPosition(), mItems.get(getAdapterPosition()));
        }
    }

    public class ViewHolderLine extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mToConsumeTitle;
        TextView mReserved;
        TextView mToConsume;
        TextView mLot;
        LinearLayout mBackground;
        LinearLayout toConsumeLayout;

        public ViewHolderLine(View view) {
            super(view);
            mToConsumeTitle = (TextView) view.findViewById(R.id.toConsumeTitle);
            mReserved = (TextView) view.findViewById(R.id.reservedTextView);
            mToConsume = (TextView) view.findViewById(R.id.toConsumeTextView);
            mLot = (TextView) view.findViewById(R.id.lotTextView);
            mBackground = itemView.findViewById(R.id.background_view);
            toConsumeLayout = view.findViewById(R.id.to_consume_layout);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onItemClick(getAdapterPosition(), mItems.get(getAdapterPosition()));
        }
    }


    public List<T> getItems() {
        return mItems;
    }

    /**
     * Callback for both row taps and quantity taps; it receives the row index and the record at
     * that index.
     */
    public interface ItemClickListener {

        void onItemClick(int position, ErpRecord rec);
    }

}
