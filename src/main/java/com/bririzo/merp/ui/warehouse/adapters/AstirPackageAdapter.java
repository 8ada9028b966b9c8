/*
 * Lists stock picking packages with their name, quantity, size and weight. The user changes
 * quantity with plus and minus buttons and sets weight through an edit-text dialog. Each change is
 * written straight into the StockPickingPackage objects of the list passed in, which getData
 * returns, and the changed row is then rebound.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.StockPickingPackageListItemBinding;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.StockPickingPackage;

import java.util.List;

public class AstirPackageAdapter extends RecyclerView.Adapter<AstirPackageAdapter.ViewHolder> {

    private List<StockPickingPackage> data;

    public AstirPackageAdapter(List<StockPickingPackage> data) {
        this.data = data;
    }

    public List<StockPickingPackage> getData() {
        return data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_picking_package_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final Context context = holder.itemView.getContext();
        StockPickingPackage spp = data.get(position);

        holder.binding.tvName.setText(spp.getPackage().getValue());
        holder.binding.tvQty.setText(String.valueOf(spp.getQty()));
        // The size format receives height, length and width in that order.
        holder.binding.tvSize.setText(holder.itemView.getContext().getString(R.string.stock_picking_package_size_format, spp.getHeight(), spp.getLength(), spp.getWidth()));
        holder.binding.tvWeight.setText(context.getString(R.string.weight_format, spp.getWeight()));


        // The value from the dialog's OK action is stored on the package. The row is then rebound
        // at the position captured when this bind ran, which is why the position parameter carries
        // the SuppressLint.
        holder.binding.tvWeight.setOnClickListener(view -> DialogUtil.showEditTextDialog(context)
                .setTitle(R.string.weight)
                .setEditTextHint(R.string.weight)
                .setOkAction(weight -> {
                    spp.setWeight(weight);
                    notifyItemChanged(position);
                }).show());

        // Minus is disabled at zero and its handler checks again, so the quantity stops at 0. For
        // example, qty 1 goes to 0 and the rebind then disables minus.
        holder.binding.ibMinus.setEnabled(spp.getQty() >= 1);

        // Plus has no upper limit; each tap adds one and rebinds the row.
        holder.binding.ibPlus.setOnClickListener(view -> {
            spp.setQty(spp.getQty() + 1);
            notifyItemChanged(position);
        });

        holder.binding.ibMinus.setOnClickListener(view -> {
            if (spp.getQty() >= 1) {
                spp.setQty(spp.getQty() - 1);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final StockPickingPackageListItemBinding binding;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = StockPickingPackageListItemBinding.bind(itemView);
        }
    }
}
