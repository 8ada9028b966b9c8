/*
 * Shows id/name pairs in a list, one row per pair with the pair's value trimmed, and grows the
 * list from a batch handed in from outside. A caller stores the next batch with setPortion, and
 * appendCachedData copies that batch into the adapter's items; cacheInBackground loads nothing
 * itself and returns false.
 */
package com.bririzo.merp.ui.action.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.commonsware.cwac.adapter.EndlessAdapter;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

import java.util.List;

public class ModelPickerAdapter extends ArrayAdapter<ErpIdPair> implements EndlessAdapter {

    private List<ErpIdPair> mPortion;

    public ModelPickerAdapter(Context context) {
        super(context, R.layout.list_item_tree);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as is, and only its name text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_model_picker, parent, false);
        }

        ErpIdPair item = getItem(position);
        TextView name = convertView.findViewById(R.id.item_name);

        if (item != null) {
            name.setText(item.getValue().trim());
        }

        return convertView;
    }

    public void setPortion(List<ErpIdPair> mPortion) {
        this.mPortion = mPortion;
    }

    @Override
    public boolean cacheInBackground() {
        return false;
    }

    @Override
    public void appendCachedData() {
        // The stored portion is never cleared here, so calling this twice without a new setPortion
        // adds the same pairs twice.
        if (mPortion == null) {
            return;
        }
        for (ErpIdPair pair : mPortion) {
            add(pair);
        }
    }
}
