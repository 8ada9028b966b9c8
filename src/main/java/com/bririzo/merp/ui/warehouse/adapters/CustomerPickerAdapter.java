/*
 * Backs a customer list as an ArrayAdapter that also implements EndlessAdapter. Each row shows the
 * customer's name and, when present, the address with the customer type name added. This adapter
 * loads no data itself, since cacheInBackground returns false. A caller hands over a page of
 * records with setPortion, and appendCachedData adds that page to the adapter.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.commonsware.cwac.adapter.EndlessAdapter;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class CustomerPickerAdapter extends ArrayAdapter<ErpRecord> implements EndlessAdapter {

    private List<ErpRecord> mPortion;

    public CustomerPickerAdapter(Context context) {
        super(context, R.layout.list_item_tree);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if we have view to reuse
        if (convertView == null) {
            // A new row is inflated only when no recycled view is available. A recycled view has
            // both of its text fields reset below.
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_customer_picker, parent, false);
        }

        // Get data for rendering item
        Customer data = new Customer(getItem(position));

        // Populate view
        ((TextView) convertView.findViewById(R.id.item_name)).setText(data.getName());

        // The address line is hidden when the address is empty, so a type name alone is not shown.
        TextView addressTextView = (TextView) convertView.findViewById(R.id.item_address);
        if (ValueHelper.isEmpty(data.getAddress())) {
            addressTextView.setVisibility(View.GONE);
        } else {
            String address = data.getAddress();
            // The type name is appended on its own line after the address.
            if(data.getType() != null){
                address += "\n" + data.getType().getName();
            }
            // Each pair of newlines becomes a space and single newlines are kept. For example,
            // "Street\n\nCity\nType" becomes "Street City\nType", and three newlines in a row
            // become a space followed by a newline.
            address = address.contains("\n") ? address.replaceAll("\n\n", " ") : address;
            addressTextView.setText(address);
            addressTextView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void appendCachedData() {
        // Nothing happens until setPortion has been called.
        if (mPortion == null) {
            return;
        }

        // The portion is not cleared after it is appended, so a second call without a new
        // setPortion adds the same records again.
        for (ErpRecord item : mPortion) {
            add(item);
        }

    }

    @Override
    public boolean cacheInBackground() {
        return false;
    }

    public void setPortion(List<ErpRecord> portion) {
        mPortion = portion;
    }
}
