/*
 * Lists the products inside one pack, one row each with the product name, a quantity and the unit
 * of measure. The isNotProcessed flag passed in decides whether the quantity is the planned UoM
 * quantity or the done quantity. A null list is treated as empty. Taps go straight to a
 * View.OnClickListener set on each row's root view.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class ProductsInPackAdapter extends RecyclerView.Adapter<ProductsInPackAdapter.ProductInPackViewHolder> {

    private List<PackOperation> packOperations;
    /**
     * When true, rows show getProductUomQTY; when false, they show getDoneQTY.
     */
    private final boolean isNotProcessed;
    private final ClickListener listener;

    public ProductsInPackAdapter(List<PackOperation> packOperations, boolean isNotProcessed, ClickListener listener) {
        this.packOperations = packOperations;
        this.isNotProcessed = isNotProcessed;
        this.listener = listener;
    }

    @Override
    public ProductsInPackAdapter.ProductInPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductInPackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_in_pack_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductsInPackAdapter.ProductInPackViewHolder holder, int position) {
        // Guards against a null list, which getItemCount already reports as zero items.
        if (packOperations != null) {
            holder.tvProductName.setText(packOperations.get(position).getProduct().getValue());
            // Both quantities are formatted through ValueHelper.floatToString; for example, with
            // isNotProcessed true and a UoM quantity of 4, the text is floatToString(4).
            holder.tvProductQuantity.setText(ValueHelper.floatToString(isNotProcessed ? packOperations.get(position).getProductUomQTY() : packOperations.get(position).getDoneQTY()));
            holder.tvProductUoM.setText(packOperations.get(position).getProductUOM().getValue());
        }
    }

    /**
     * Replaces the list reference read by getItemCount and onBindViewHolder. No notify call is
     * made here, so the rows change only when the adapter is next notified.
     */
    public void updateData(List<PackOperation> packOperations) {
        this.packOperations = packOperations;
    }

    @Override
    public int getItemCount() {
        return packOperations == null ? 0 : packOperations.size();
    }

    class ProductInPackViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvProductName;
        private final TextView tvProductQuantity;
        private final TextView tvProductUoM;

        public ProductInPackViewHolder(View view) {
            super(view);
            tvProductName = (TextView)view.findViewById(R.id.tvText);
            tvProductQuantity = (TextView)view.findViewById(R.id.tvQnty);
            tvProductUoM = (TextView)view.findViewById(R.id.tvUnitsOfMeasure);

            // Every row shares the same listener, which receives the row view rather than a
            // position.
            view.setOnClickListener(listener);
        }
    }

    /**
     * Narrows View.OnClickListener to a named type that callers pass to the constructor.
     */
    public interface ClickListener extends View.OnClickListener {
        @Override
        void onClick(View view);
    }
}
