/*
 * Renders the time-tracking entries of one work order as a nested list inside a work order row.
 * Each bind wraps the ErpRecord at that position in an MrpWorkcenterProductivity and shows its
 * user, formatted start and end date-times, and duration. The protected constructor limits
 * creation to this package and subclasses; WorkOrderRecyclerAdapter builds a new instance on every
 * bind from the records it filtered.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.MrpWorkcenterProductivity;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class WorkOrderTimeTrackingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<ErpRecord> mItems;
    private final Context mContext;

    protected WorkOrderTimeTrackingRecyclerAdapter(Context context, List<ErpRecord> items) {
        mContext = context;
        mItems = items;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_time_tracking, parent, false);
        return new ViewHolderTime(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolderTime viewHolder = (ViewHolderTime) holder;

        // The record is wrapped on every bind to read its fields through typed getters.
        final MrpWorkcenterProductivity item = new MrpWorkcenterProductivity(mItems.get(position));
        viewHolder.mUser.setText(item.getUserId().getValue());

        // The date translation can return null; an empty string is then shown so a recycled row
        // never keeps an earlier date. A non-null result is shown through toString().
        Object strDate = ValueHelper.applyDateTimeTranslation(mContext, item.getDateStart(), ErpFieldType.DATE_TIME);

        viewHolder.mStartDate.setText(strDate != null ? strDate.toString() : "");

        Object strEndDate = ValueHelper.applyDateTimeTranslation(mContext, item.getDateEndDate(), ErpFieldType.DATE_TIME);
        viewHolder.mEndDate.setText(strEndDate != null ? strEndDate.toString() : "");



        viewHolder.mDuration.setText(ValueHelper.floatTimeValue(item.getDuration()));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it alter what this
     * adapter shows on its next refresh.
     */
    public List<ErpRecord> getItems() {
        return mItems;
    }

    // Inner class
    public class ViewHolderTime extends RecyclerView.ViewHolder {

        TextView mUser;
        TextView mStartDate;
        TextView mEndDate;
        TextView mDuration;
        LinearLayout mBackground;

        private ViewHolderTime(View itemView) {
            super(itemView);
            mUser = (TextView) itemView.findViewById(R.id.user_text_view);
            mStartDate = (TextView) itemView.findViewById(R.id.start_date_text_view);
            mEndDate = (TextView) itemView.findViewById(R.id.end_date_text_view);
            mDuration = (TextView) itemView.findViewById(R.id.duration_text_view);
            mBackground = (LinearLayout) itemView.findViewById(R.id.background_view);
        }
    }

    /**
     * Ids are plain positions, so an entry's id shifts when entries before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
