/*
 * Shows the stock moves of a manufacturing order, all with one material layout. Each row shows the
 * product, done over planned quantity, reserved quantity, tracking kind and, on version 14 or
 * newer servers, the should-consume quantity. Tapping a row passes its StockMove to the
 * ItemClickListener. The list is held by reference and can be swapped through setData.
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
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class ManufacturingOrderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MrpProducation mrpProducation;
    private List<StockMove> mItems;
    private final ItemClickListener mListener;
    private final Context mContext;

    public ManufacturingOrderRecyclerAdapter(Context context, MrpProducation mrpProducation, List<StockMove> items, ItemClickListener listener) {
        mContext = context;
        this.mrpProducation = mrpProducation;
        mItems = items;
        mListener = listener;
    }

    /**
     * Only the reference is replaced; no notify call is made here, so rows show the new list when
     * the view next rebinds them.
     */
    public void setData(List<StockMove> lines) {
        mItems = lines;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_manufacturing, parent, false);
        return new ViewHolderMaterial(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderMaterial myHolder = (ViewHolderMaterial) holder;
        StockMove move = mItems.get(position);

        myHolder.mProduct.setText(move.getProduct().getValue());
        // Shows done over planned quantity, for example "2 / 5", with the format_num_num string
        // resource.
        myHolder.mConsumed.setText(mContext.getString(R.string.format_num_num, ValueHelper.floatToString(move.getDoneQuantity()), ValueHelper.floatToString(move.getProductUomQty())));
        myHolder.mReserved.setText(ValueHelper.floatToString(move.getReservedAvailability()));
        // The row is coloured state_done only when done exactly equals planned (5 of 5). Both 3 of
        // 5 and 6 of 5 get state_in_progress.
        if (move.getProductUomQty() == move.getDoneQuantity()) {
            myHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_done));
        } else {
            myHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_in_progress));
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
        // The to-consume layout is shown only for version 14 or newer servers. On older servers
        // its visibility is not set here.
        if(ErpService.getInstance().isV14AndHigher()) {
            myHolder.mToConsumeLayout.setVisibility(View.VISIBLE);
            myHolder.mConsume.setText(mContext.getString(R.string.format_num_num, ValueHelper.floatToString(move.getShouldConsumeQty()), ValueHelper.floatToString(move.getProductUomQty())));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<StockMove> getItems() {
        return mItems;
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
            // Looks up the move at the holder's current adapter position when the tap happens.
            mListener.onItemClick(mItems.get(getAdapterPosition()));
        }
    }

    public interface ItemClickListener {

        void onItemClick(StockMove rec);
    }

}
