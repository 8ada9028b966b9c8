/*
 * Wraps a ListAdapter and forwards every BaseAdapter method to it unchanged; subclasses override
 * the methods they alter and reach the inner adapter through getWrappedAdapter. An observer
 * registered in the constructor turns the inner adapter's change and invalidate events into this
 * adapter's own, so list views bound to the wrapper refresh.
 */
package com.commonsware.cwac.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Adapter that hands every call on to the adapter it wraps, so that a subclass can change only
 * what it needs (extra rows, view types). Changes of the wrapped adapter's data are passed on to
 * this adapter's observers.
 */
public class AdapterWrapper extends BaseAdapter {

    private final ListAdapter mWrapped;

    public AdapterWrapper(ListAdapter wrapped) {
        mWrapped = wrapped;
        // Registered once per wrapper; without it, a list bound to the wrapper would not see the
        // inner data change.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    protected ListAdapter getWrappedAdapter() {
        return mWrapped;
    }

    @Override
    public int getCount() {
        return mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mWrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    /**
     * A subclass that adds rows of its own kind must override this and getViewTypeCount together,
     * or recycled views will be of the wrong type.
     */
    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mWrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mWrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mWrapped.getView(position, convertView, parent);
    }
}
