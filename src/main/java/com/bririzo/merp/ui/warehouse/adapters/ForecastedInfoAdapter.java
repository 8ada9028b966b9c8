/*
 * Lists forecast entries for a product through a ListAdapter, showing each entry's reference,
 * customer and forecast amount. The unreserve button reports the entry's picking id to the
 * Listener, except on servers that ErpService reports as V14-only. The item comparator returns
 * false from both of its checks, so DiffUtil never matches any old item with a new one.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.databinding.ListItemInfoForecastedBinding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.ForecastedItem;
import com.bririzo.merp.util.ValueHelper;

public class ForecastedInfoAdapter extends ListAdapter<ForecastedItem, ForecastedInfoAdapter.ViewHolder> {


    private final Listener listener;

    public ForecastedInfoAdapter(Listener listener) {
        super(new ForecastedItemComparator());
        this.listener = listener;
    }

    @NonNull
    @Override
    public ForecastedInfoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ForecastedInfoAdapter.ViewHolder(
                ListItemInfoForecastedBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false),
                listener
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ForecastedInfoAdapter.ViewHolder holder, int position) {
        ForecastedItem item = getItem(position);

        // A null item is skipped, so that row keeps whatever the recycled holder last showed.
        if (item != null) {
            holder.bind(item);
        }
    }

    /**
     * Called with the picking id of the row whose unreserve button was tapped.
     */
    public interface Listener {
        void onUnreserveClicked(ErpId erpId);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final ListItemInfoForecastedBinding binding;
        private final Listener listener;

        public ViewHolder(ListItemInfoForecastedBinding binding, Listener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }

        public void bind(ForecastedItem item) {
            // The sale order reference is preferred as the title and the picking is the fallback.
            // If neither is set, the title text is not touched.
            if (!ValueHelper.isEmpty(item.getSaleOrder())) {
                binding.title.setText(item.getSaleOrder().getValue());
            } else if (!ValueHelper.isEmpty(item.getPicking())) {
                binding.title.setText(item.getPicking().getValue());
            }
            // The customer row is hidden when no customer is set, and shown otherwise.
            if (!ValueHelper.isEmpty(item.getCustomer())) {
                binding.customer.setVisibility(View.VISIBLE);
                binding.customer.setValue(item.getCustomer());
            } else {
                binding.customer.setVisibility(View.GONE);
            }

            // The forecast value is turned to text with String.valueOf, and a space and the unit
            // are added when a unit is set. For example, a forecast of 3 with unit "kg" becomes "3
            // kg".
            String forecastedText = String.valueOf(item.getForecasted());

            if (!ValueHelper.isEmpty(item.getUom())) {
                forecastedText = forecastedText + " " + item.getUom();
            }
            binding.forecasted.setValue(forecastedText);

            // On V14-only servers the button is hidden. Otherwise a click handler is attached that
            // sends item.getPickingId().
            if (ErpService.getInstance().isV14Only()) {
                binding.btnUnreserve.setVisibility(View.GONE);
            } else {
                binding.btnUnreserve.setOnClickListener(v -> listener.onUnreserveClicked(item.getPickingId()));
            }
        }
    }

    /**
     * Both checks return false, so every item counts as new and changed each time a list is
     * submitted.
     */
    private static class ForecastedItemComparator extends DiffUtil.ItemCallback<ForecastedItem> {

        @Override
        public boolean areItemsTheSame(@NonNull ForecastedItem oldItem, @NonNull ForecastedItem newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull ForecastedItem oldItem, @NonNull ForecastedItem newItem) {
            return false;
        }
    }

}
