/*
 * Shows a list of strings as rows of a bottom-sheet layout, one text per row. A tap on a row
 * reports that row's position to the caller through the consumer given at construction. The
 * adapter keeps the caller's list reference and reads it on every bind and count.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    private List<String> mItems;
    private Consumer<Integer> mListener;

    public ItemAdapter(List<String> mItems, Consumer<Integer> mListener) {
        this.mItems = mItems;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
            // The position is read when the tap happens, not at bind time, so a row reused for
            // another item reports its current index.
            view.setOnClickListener(v -> mListener.accept(getAdapterPosition()));
        }
    }

}
