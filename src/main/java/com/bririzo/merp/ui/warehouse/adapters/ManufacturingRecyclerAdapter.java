/*
 * Binds a list of MrpProducation records to rows of list_item_manufacturing and sends taps back to
 * a TransferPickingListener. setData swaps the backing list and redraws it. onBindViewHolder fills
 * each row's reference, product, quantity, planned start date, state and material text, and shows
 * the produce and cancel buttons only when the record allows them. The ViewHolder reads the same
 * mItems list on every tap, so clicks act on whatever list was set last.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class ManufacturingRecyclerAdapter extends BaseListAdapter<MrpProducation, ManufacturingRecyclerAdapter.ViewHolder> {

    /**
     * Action codes passed as the second argument of onPerformAction, telling the listener which
     * row button was pressed.
     */
    public static final int CANCEL = 0;
    public static final int PRODUCE = 1;

    private final Context mContext;
    /**
     * Not final because setData replaces it; the ViewHolder click handler reads it by adapter
     * position, so it must match what is on screen.
     */
    private List<MrpProducation> mItems;
    private final TransferPickingListener<MrpProducation> mListener;

    public ManufacturingRecyclerAdapter(final Context context, List<MrpProducation> itemList, TransferPickingListener<MrpProducation> listener) {
        mContext = context;
        mItems = itemList;
        mListener = listener;
    }

    @Override
    public void setData(final List<MrpProducation> list) {
        mItems = list;
        // A full refresh is used because the new list may differ in size and order from the old
        // one.
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @NonNull
    @Override
    public ManufacturingRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_manufacturing, parent, false);
        return new ManufacturingRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ManufacturingRecyclerAdapter.ViewHolder holder, int position) {
        MrpProducation item = mItems.get(position);
        holder.manufacturingName.setText(item.getReference());
        holder.mProduct.setText(item.getProductId().getValue());
        holder.mQtyCount.setText(ValueHelper.floatToString(item.getProductQty()));
        // The raw planned start value is formatted as a date-time for this context before it is
        // shown.
        holder.mDate.setText(ValueHelper.applyDateTimeTranslation(mContext, item.getDateValue("date_planned_start"), ErpFieldType.DATE_TIME).toString());
        holder.mState.setText(item.getState().getOriginalResource());
        holder.mMaterial.setText(item.getMaterialAvailabityRes());

        // Both branches set visibility explicitly because holders are recycled; otherwise a row
        // without the produce action could keep a button left visible by an earlier row.
        if (item.isButtonProduce()) {
            holder.mProduce.setVisibility(View.VISIBLE);
        } else {
            holder.mProduce.setVisibility(View.GONE);
        }

        if (item.isButtonCancel()) {
            holder.mCancel.setVisibility(View.VISIBLE);
        } else {
            holder.mCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public List<MrpProducation> getItems() {
        return mItems;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView manufacturingName;
        TextView mProduct;
        TextView mQtyCount;
        TextView mDate;
        TextView mMaterial;
        TextView mState;
        TextView mProduce;
        TextView mCancel;

        public ViewHolder(View view) {
            super(view);
            manufacturingName = view.findViewById(R.id.manufacturing_name_text_view);
            mProduct = view.findViewById(R.id.product_text_view);
            mQtyCount = view.findViewById(R.id.qty_count_text_view);
            mDate = view.findViewById(R.id.date_text_view);
            mMaterial = view.findViewById(R.id.material_text_view);
            mState = view.findViewById(R.id.state_text_view);
            mProduce = view.findViewById(R.id.action_produce);
            mCancel = view.findViewById(R.id.action_cancel);
            // The row and both buttons share this listener, and onClick tells them apart by view
            // id.
            view.setOnClickListener(this);
            mProduce.setOnClickListener(this);
            mCancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Button taps send the item with CANCEL or PRODUCE; any other view, which here is the
            // row itself, reaches onItemClick with true.
            switch (v.getId()) {
                case R.id.action_cancel:
                    mListener.onPerformAction(mItems.get(getAdapterPosition()), CANCEL);
                    break;
                case R.id.action_produce:
                    mListener.onPerformAction(mItems.get(getAdapterPosition()), PRODUCE);
                    break;
                default:
                    mListener.onItemClick(mItems.get(getAdapterPosition()), true);
                    break;
            }
        }
    }
}
