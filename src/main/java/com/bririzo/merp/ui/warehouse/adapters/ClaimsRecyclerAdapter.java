/*
 * Shows Claim records in a RecyclerView, one inflated card per claim with its code, name, partner,
 * responsible person and a formatted date. The adapter keeps the list it is given by reference.
 * setData replaces that list and redraws every row, and getItems hands the same list back. Tapping
 * a row passes the claim bound to it, with the flag true, to the TransferPickingListener.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ClaimListItemBinding;
import com.bririzo.merp.ui.warehouse.model.Claim;

import java.text.SimpleDateFormat;
import java.util.List;

public class ClaimsRecyclerAdapter  extends BaseListAdapter<Claim, ClaimsRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    private final TransferPickingListener<Claim> mListener;
    /**
     * getItemCount and onBindViewHolder read this list directly, so it has to be non-null while
     * the adapter is attached.
     */
    private List<Claim> mItems;

    public ClaimsRecyclerAdapter(Context context, List<Claim> items, TransferPickingListener<Claim> listener) {
        this.mContext = context;
        this.mItems = items;
        this.mListener = listener;
    }

    @Override
    public void setData(List<Claim> items) {
        mItems = items;
        // No diff is computed between the old and new list, so every visible row is rebound.
        notifyDataSetChanged();
    }

    private Context getContext() {
        return this.mContext;
    }

    @Override
    public ClaimsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.claim_list_item, parent, false);
        return  new ClaimsRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ClaimsRecyclerAdapter.ViewHolder holder, int position) {
        // Declared final so the click lambda below captures the claim bound at this position
        // rather than reading the list when clicked.
        final Claim item = mItems.get(position);
        holder.binding.tvName.setText(item.getCode());
        holder.binding.tvInvoice.setText(item.getName());
        // Partner and responsible text are set only when the reference is present.
        if (item.getPartner() != null) {
            holder.binding.tvPartner.setText(item.getPartner().getValue());
        }
        if (item.getResponsible() != null) {
            holder.binding.tvResponsible.setText(item.getResponsible().getValue());
        }

        // A 24-hour pattern, built on every bind, that formats with the device's default locale
        // and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is read from the record under the "date" key.
        holder.binding.tvDate.setText(dateFormat.format(item.getDateValue("date")));

        holder.itemView.setOnClickListener(view -> mListener.onItemClick(item, true));

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public List<Claim> getItems() {
        return mItems;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so it changes whenever an item moves.
        return position;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ClaimListItemBinding binding;

        public ViewHolder(View itemView) {
            super(itemView);
            // The binding is created once per holder, so rebinding only sets text and does not
            // look the views up again.
            binding = ClaimListItemBinding.bind(itemView);
        }
    }
}
