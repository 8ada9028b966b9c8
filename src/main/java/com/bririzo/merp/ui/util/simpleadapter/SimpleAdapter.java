/*
 * Binds a list of Item values to the platform's two-line list row, with each title on the first
 * line and each value on the second.
 */
package com.bririzo.merp.ui.util.simpleadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter of two-line rows: each item gives a title and a value.
 */
public class SimpleAdapter<T extends SimpleAdapter.Item> extends BaseAdapter {

    public interface Item {
        String getTitle();

        String getValue();
    }

    private final Context mContext;
    private final List<T> mItems;

    public SimpleAdapter(Context context, List<T> items) {
        mContext = context;
        // The list is kept as given, so changes the caller makes to it show up after
        // notifyDataSetChanged.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, on the assumption that every row comes from
        // simple_list_item_2.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        T item = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getValue());
        return convertView;
    }
}
