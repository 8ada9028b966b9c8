/*
 * Lists PackagingDetails entries through a ListAdapter, so callers replace the data with
 * submitList and DiffUtil works out the row changes instead of the code calling notify methods by
 * hand. Each row shows the colli count and the length, width, height and weight values. Tapping
 * the row reports an edit, and tapping its delete button reports a delete. Both go to the
 * ItemClickListener, which is handed to each holder when it is created. The holder remembers the
 * item it last bound, and its click handlers read that field, so a recycled row reports whatever
 * it currently shows.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;
import com.bririzo.merp.util.ValueHelper;

import java.util.Locale;

public class ColliDetailsAdapter extends ListAdapter<PackagingDetails, ColliDetailsAdapter.ViewHolder> {
    private final ItemClickListener clickListener;

    public ColliDetailsAdapter(ItemClickListener clickListener) {
        // The comparator tells ListAdapter's background diff which entries are the same item and
        // whether their shown content changed.
        super(new ColliDetailsComparator());
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colli_details, parent, false);
        // The listener is passed in at creation, so each holder wires its click handlers once
        // rather than on every bind.
        return new ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PackagingDetails current = getItem(position);
        // getItem is null-checked before binding, so a null entry leaves the holder showing its
        // previous content.
        if (current != null) {
            holder.bind(current);
        }
    }

    /**
     * Interface for handling click events on list items.
     */
    public interface ItemClickListener {
        void onEditClicked(PackagingDetails packagingDetails);
        void onDeleteClicked(PackagingDetails packagingDetails);
    }

    /**
     * Comparator for DiffUtil to determine item differences.
     */
    static class ColliDetailsComparator extends DiffUtil.ItemCallback<PackagingDetails> {
        @Override
        public boolean areItemsTheSame(@androidx.annotation.NonNull PackagingDetails oldItem, @androidx.annotation.NonNull PackagingDetails newItem) {
            // Identity is decided by id through ValueHelper.eq. An entry whose fields change but
            // whose id stays the same is rebound in place rather than removed and reinserted.
            return ValueHelper.eq(oldItem.getId(), newItem.getId());
        }

        /**
         * The lint warning is suppressed because contents are compared with
         * PackagingDetails.equals. Change detection therefore rests entirely on how that class
         * defines equality.
         */
        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(@androidx.annotation.NonNull PackagingDetails oldItem, @androidx.annotation.NonNull PackagingDetails newItem) {
            return oldItem.equals(newItem);
        }
    }

    /**
     * ViewHolder class representing a single item in the RecyclerView.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView colliText, lengthText, widthText, heightText, weightText;
        /**
         * Assigned in bind and read by the click lambdas at the moment of the click. It is null
         * until the first bind.
         */
        private PackagingDetails packagingDetails;

        public ViewHolder(View itemView, final ColliDetailsAdapter.ItemClickListener clickListener) {
            super(itemView);
            colliText = itemView.findViewById(R.id.colli_text);
            lengthText = itemView.findViewById(R.id.length_text);
            widthText = itemView.findViewById(R.id.width_text);
            heightText = itemView.findViewById(R.id.height_text);
            weightText = itemView.findViewById(R.id.weight_text);
            Button btnDelete = itemView.findViewById(R.id.btn_delete);

            // The lambda reads the field when it runs, not when it is created, so one listener per
            // holder serves every item that holder later shows.
            itemView.setOnClickListener(view -> {
                clickListener.onEditClicked(packagingDetails);
            });

            btnDelete.setOnClickListener(view -> {
                clickListener.onDeleteClicked(packagingDetails);
            });
        }

        public void bind(PackagingDetails packagingDetails) {
            this.packagingDetails = packagingDetails;
            // The count is formatted with %d in the default locale, so getColli has to return an
            // integer type or the format throws.
            colliText.setText(String.format(Locale.getDefault(), "%d", packagingDetails.getColli()));
            // The dimension and weight values go to setText exactly as the model returns them,
            // with no formatting applied here.
            lengthText.setText(packagingDetails.getColliLength());
            widthText.setText(packagingDetails.getColliWidth());
            heightText.setText(packagingDetails.getColliHeight());
            weightText.setText(packagingDetails.getColliWeight());
        }
    }
}
