/*
 * Draws SettingsZoneActivity.Header entries as stacked cards in a ListView-style adapter. Recycled
 * views reuse a tag-stored holder. getView sets the title, always hides the summary, and gives
 * each card a background and margins by its place in the list. The first card gets rounded top
 * corners, the last gets rounded bottom corners and any in between get square corners, so together
 * they look like one grouped card.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.SettingsZoneActivity;

import java.util.List;

public class HeaderAdapter extends ArrayAdapter<SettingsZoneActivity.Header> {

    private LayoutInflater mInflater;
    private int mLayoutResId;

    public HeaderAdapter(Context context, List<SettingsZoneActivity.Header> runnables, int layoutResourceId) {
        // The resource id 0 given to ArrayAdapter is not used, because getView inflates
        // mLayoutResId itself.
        super(context, 0, runnables);
        mLayoutResId = layoutResourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the view
        HeaderViewHolder vh;
        // Finding the views and setting the normal typeface happen only when a new view is
        // inflated. A recycled view gets its holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResId, parent, false);
            vh = new HeaderViewHolder();
            vh.title = convertView.findViewById(R.id.textViewTitle);
            vh.title.setTypeface(null, Typeface.NORMAL);
            vh.summary = convertView.findViewById(R.id.textViewSummary);
            vh.itemCard = convertView.findViewById(R.id.itemCard);
            convertView.setTag(vh);
        } else {
            vh = (HeaderViewHolder) convertView.getTag();
        }

        SettingsZoneActivity.Header item = getItem(position);
        vh.title.setText(item.title);

        vh.summary.setVisibility(View.GONE);
        final CardView itemCard = vh.itemCard;
        // The last-item check runs first, so a one-item list, where position 0 also equals
        // getCount() - 1, gets the bottom-radius card. The margin values are raw pixels, because
        // setMargins takes pixels.
        if (position == getCount() - 1) {
            itemCard.setBackgroundResource(R.drawable.card_bottom_radius);
            ((MarginLayoutParams) itemCard.getLayoutParams()).setMargins(4, 1, 4, 12);
        } else if (position == 0) {
            itemCard.setBackgroundResource(R.drawable.card_top_radius);
            ((MarginLayoutParams) itemCard.getLayoutParams()).setMargins(4, 12, 4, 0);
        } else {
            itemCard.setBackgroundResource(R.drawable.card_without_radius);
            ((MarginLayoutParams) itemCard.getLayoutParams()).setMargins(4, 1, 4, 0);
        }
        // Asks for a new layout pass so the margins just changed on the existing layout params
        // take effect.
        itemCard.requestLayout();

        return convertView;
    }

    private static class HeaderViewHolder {
        TextView title, summary;
        CardView itemCard;

    }

}
