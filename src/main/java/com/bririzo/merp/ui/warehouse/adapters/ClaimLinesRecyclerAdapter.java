/*
 * Shows claim lines with product, description, quantity and unit sale price. Each row has a delete
 * button and quantity buttons that are active only in edit mode or for lines without an id.
 * Deletes and quantity changes act directly on the list held by the adapter, which getItems
 * returns, and then rebind the rows. Each line's initialQty records its quantity before the first
 * button change, and it limits later increases.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ClaimLineListItemBinding;
import com.bririzo.merp.ui.warehouse.model.ClaimLine;

import java.util.List;

public class ClaimLinesRecyclerAdapter extends BaseListAdapter<ClaimLine, ClaimLinesRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * This field hides the protected mItems of BaseListAdapter; every method of this class reads
     * and writes only this one.
     */
    private List<ClaimLine> mItems;
    private boolean isEditMode;

    public ClaimLinesRecyclerAdapter(Context context, List<ClaimLine> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public void setData(List<ClaimLine> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        // Rebinds every row so the delete and quantity buttons follow the new mode.
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.claim_line_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ClaimLine item = mItems.get(position);

        if (item.getProduct() != null)
            holder.binding.tvProduct.setText(item.getProduct().getValue());
        holder.binding.tvDescription.setText(item.getName());
        holder.binding.tvQuantityValue.setText(String.valueOf(item.getQty()));
        holder.binding.tvPrice.setText(String.valueOf(item.getUnitSalePrice()));

        // Lines with no id stay editable even when edit mode is off.
        if (isEditMode || item.getId() == null) {
            holder.binding.deleteButton.setVisibility(View.VISIBLE);
            holder.binding.ibPlus.setEnabled(true);
            holder.binding.ibMinus.setEnabled(true);
        } else {
            holder.binding.deleteButton.setVisibility(View.INVISIBLE);
            holder.binding.ibPlus.setEnabled(false);
            holder.binding.ibMinus.setEnabled(false);
        }

        holder.binding.deleteButton.setOnClickListener(view -> {
            // The handler removes the line by object, not by the bind-time position. It then
            // rebinds every row, which renews the positions captured in their click handlers.
            mItems.remove(item);
            notifyDataSetChanged();
        });

        // These calls narrow the enabled state set above. Plus stays enabled only while the
        // quantity is below initialQty, and minus only while it is above 1.
        holder.binding.ibPlus.setEnabled((isEditMode || item.getId() == null) && item.initialQty > item.getQty());
        holder.binding.ibMinus.setEnabled((isEditMode || item.getId() == null) && item.getQty() > 1);

        holder.binding.ibPlus.setOnClickListener(view -> {

            if (item.initialQty == -1) {
                item.initialQty = item.getQty();
            }
            item.setQty(item.getQty() + 1);
            // Rebinds at the position captured when the row was bound, which reapplies the plus
            // and minus limits for the new quantity.
            notifyItemChanged(position);
        });

        holder.binding.ibMinus.setOnClickListener(view -> {
            if (item.getQty() > 1) {
                // The first minus records the current quantity. For example, qty 5 sets initialQty
                // to 5 and qty to 4. Plus is then enabled because 5 > 4, and one press returns to
                // 5, where plus is disabled again. While initialQty is still -1, plus stays
                // disabled.
                if (item.initialQty == -1) {
                    item.initialQty = item.getQty();
                }
                item.setQty(item.getQty() - 1);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public List<ClaimLine> getItems() {
        return mItems;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the row index, so the id of every row after a deleted one changes.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ClaimLineListItemBinding binding;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = ClaimLineListItemBinding.bind(itemView);
        }
    }
}
