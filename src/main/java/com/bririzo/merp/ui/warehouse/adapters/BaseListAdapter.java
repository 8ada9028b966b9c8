/*
 * Base for RecyclerView adapters over ErpRecord subclasses. Subclasses supply setData to replace
 * the items and getItems to expose them.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.List;

public abstract class BaseListAdapter<D extends ErpRecord, T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    protected List<D> mItems;

    @Override
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        // This only delegates, so a bind with payloads falls back to the full two-argument
        // onBindViewHolder.
        super.onBindViewHolder(holder, position, payloads);
    }

    public abstract void setData(List<D> items);

    public abstract List getItems();
}
