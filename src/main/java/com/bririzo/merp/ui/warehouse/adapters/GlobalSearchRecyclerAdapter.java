/*
 * Shows global search results, one row per ErpIdPair. Each row has a fixed "operations" group
 * title and the pair's value. Taps pass the tapped pair and the adapter's current model string to
 * TransferPickingListener. setData replaces the backing list and redraws every row. setModel
 * changes what later taps report without rebinding anything.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

import java.util.List;

/**
 * Recycler adapter for the global search results list. Configure adapter with context
 * List of items must be of {@link ErpIdPair}
 */

public class GlobalSearchRecyclerAdapter extends RecyclerView.Adapter<GlobalSearchRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    private final TransferPickingListener mListener;
    /**
     * Not shown in the rows. It is read at tap time, so a click sends whatever value setModel last
     * stored.
     */
    private String model;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    private List<ErpIdPair> mItems;

    public GlobalSearchRecyclerAdapter(Context context, List<ErpIdPair> items, TransferPickingListener listener) {
        mContext = context;
        mItems = items;
        this.mListener = listener;
    }

    /**
     * Keeps the given list itself and redraws every row.
     */
    public void setData(List<ErpIdPair> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_global_search, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ErpIdPair stockPicking = mItems.get(position);
        // Every row gets the same title resource, whatever the result's model is.
        holder.groupTitle.setText(R.string.title_operations);
        holder.groupValue.setText(stockPicking.getValue());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface TransferPickingListener {
        void onItemClick(ErpIdPair item,String model);
    }

    public List<ErpIdPair> getItems() {
        return mItems;
    }

    /**
     * The row position is used as the id, so an id follows the slot and not the record in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView groupTitle;
        TextView groupValue;

        public ViewHolder(View itemView) {
            super(itemView);
            groupTitle = itemView.findViewById(R.id.group_title);
            groupValue = itemView.findViewById(R.id.group_value);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, not at bind time. NO_POSITION is skipped so that a
            // row that is being removed cannot index into the list.
            int position = getAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(mItems.get(position),model);
            }
        }
    }
}
