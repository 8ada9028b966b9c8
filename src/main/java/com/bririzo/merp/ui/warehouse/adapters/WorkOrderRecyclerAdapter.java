/*
 * Lists manufacturing work orders; each row shows name, state, duration, work center, an optional
 * lot and a collapsible nested list of time-tracking records. onBindViewHolder chooses which
 * action buttons to show from the work order's state and whether the user is working on it. It
 * then filters the shared productivity list down to the records this work order references and
 * hands them to a new WorkOrderTimeTrackingRecyclerAdapter. Taps on the lot area and the buttons
 * reach ItemClickListener with the work order at the holder's current position. Both lists are
 * kept as the references passed in, not copied.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.MrpWorkcenterProductivity;
import com.bririzo.merp.ui.warehouse.model.MrpWorkorder;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<MrpWorkorder> mrpWorkorders;
    private final Context mContext;
    private final ItemClickListener mListener;
    /**
     * Productivity records for all work orders together; each row picks out its own records by id.
     */
    private List<MrpWorkcenterProductivity> mItems;

    public WorkOrderRecyclerAdapter(Context context, List<MrpWorkorder> workorders, List<MrpWorkcenterProductivity> items, ItemClickListener listener) {
        mContext = context;
        mrpWorkorders = workorders;
        mItems = items;
        mListener = listener;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_work_order, parent, false);
        return new ViewHolderWorkOrder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolderWorkOrder viewHolder = (ViewHolderWorkOrder) holder;
        // The row reads from a new MrpWorkorder built from the list entry. The button handlers in
        // onClick build their own the same way; addLot instead passes the list entry itself.
        final MrpWorkorder workorder = new MrpWorkorder(mrpWorkorders.get(position));

        viewHolder.mTitle.setText(workorder.getName());
        viewHolder.mState.setText(workorder.getState().getOriginalResource());
        viewHolder.mDuaration.setText(ValueHelper.floatTimeValue(workorder.getDuration()));
        viewHolder.mWorkCenter.setText(workorder.getWorkCenterId().getValue());
        // Button rules: in progress without the user working shows the action button as
        // "continue"; ready shows it as "start"; in progress with the user working shows "pause"
        // plus the done button; every other state hides both. The first and third branches differ
        // only in isUserWorking(), so their order does not change the result.
        if(workorder.getState().equals(MrpProductionState.PROGRESS) && !workorder.isUserWorking()) {
            viewHolder.btnWorkOrderAction.setText(R.string.continue_production );
            viewHolder.btnWorkOrderAction.setVisibility(View.VISIBLE);
            viewHolder.btnWorkOrderDone.setVisibility(View.GONE);
        } else if (workorder.getState().equals(MrpProductionState.READY)) {
            viewHolder.btnWorkOrderAction.setVisibility(View.VISIBLE);
            viewHolder.btnWorkOrderAction.setText(R.string.start_working);
            viewHolder.btnWorkOrderDone.setVisibility(View.GONE);
        } else if (workorder.getState().equals(MrpProductionState.PROGRESS) && workorder.isUserWorking()){
            viewHolder.btnWorkOrderAction.setText(R.string.pause_working);
            viewHolder.btnWorkOrderAction.setVisibility(View.VISIBLE);
            viewHolder.btnWorkOrderDone.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnWorkOrderAction.setVisibility(View.GONE);
            viewHolder.btnWorkOrderDone.setVisibility(View.GONE);
        }

        // The lot row is shown only for tracked products, but the lot text below is set either
        // way.
        if (workorder.isProductTracking()) {
            viewHolder.mLotLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mLotLayout.setVisibility(View.GONE);
        }

        // The lot text shows the final lot when one exists and is cleared otherwise.
        if (workorder.getFinalLotId() != null) {
            viewHolder.mLot.setText(workorder.getFinalLotId().getValue());
        } else {
            viewHolder.mLot.setText("");
        }

        // A new layout manager, and further down a new nested adapter, are created on every bind,
        // so a recycled holder never keeps the previous work order's time entries.
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        viewHolder.mTimeTrackingList.setLayoutManager(llm);

        ArrayList<ErpRecord> timeTrackingItems = new ArrayList<>();
        // Nested scan: each of the work order's time ids is compared against every record in
        // mItems. The result follows the work order's id order, and a record present twice in
        // mItems is added twice. For example, ids [7, 3] against records 3 and 7 give [7, 3].
        for (ErpId mrpWorkcenterProductivityId : workorder.getTimeId()) {
            for (ErpRecord item: mItems) {
                if (mrpWorkcenterProductivityId.equals(item.getId())) {
                    timeTrackingItems.add(item);
                }
            }
        }

        // This replaces the listener the holder set on this view in its constructor, so a tap on
        // the arrow only toggles the nested list's visibility and does not reach onClick.
        viewHolder.imageHideOpenTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.mTimeTrackingList.getVisibility() == View.VISIBLE) {
                    viewHolder.mTimeTrackingList.setVisibility(View.GONE);
                } else {
                    viewHolder.mTimeTrackingList.setVisibility(View.VISIBLE);
                }
            }
        });
        // With, say, three matching records, the header text is time_tracking_count formatted with
        // 3. With none, the whole time-tracking block is hidden.
        if (timeTrackingItems.size() > 0) {
            viewHolder.mLayoutTimeTracking.setVisibility(View.VISIBLE);
            viewHolder.mTextViewTimeTracking.setText(mContext.getString(R.string.time_tracking_count, timeTrackingItems.size()));
        } else {
            viewHolder.mLayoutTimeTracking.setVisibility(View.GONE);
        }
        WorkOrderTimeTrackingRecyclerAdapter mrpWorkcenterProductivityAdapter = new WorkOrderTimeTrackingRecyclerAdapter(mContext, timeTrackingItems);
        viewHolder.mTimeTrackingList.setAdapter(mrpWorkcenterProductivityAdapter);
    }

    @Override
    public int getItemCount() {
        return mrpWorkorders.size();
    }
    /**
     * Ids are plain positions, so an item's id changes when items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Of these five callbacks, this adapter calls only addLot, workOrderAction and workOrderDone.
     */
    public interface ItemClickListener {
        void onMrpWorkcenterProductivityClick(MrpWorkcenterProductivity mrpWorkcenterProductivity);
        void onMrpWorkorderClick(ErpRecord item);
        void workOrderDone(MrpWorkorder mrpWorkorder);
        void workOrderAction(MrpWorkorder mrpWorkorder);
        void addLot(MrpWorkorder mrpWorkorder);
    }

    public class ViewHolderWorkOrder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView mTitle;
        TextView mWorkCenter;
        TextView mState;
        TextView mLot;
        LinearLayout mLotLayout;
        TextView mDuaration;
        TextView mTextViewTimeTracking;
        RelativeLayout mLayoutTimeTracking;
        Button btnWorkOrderAction;
        Button btnWorkOrderDone;
        RecyclerView mTimeTrackingList;
        ImageView imageHideOpenTime;
        /**
         * Every clickable child and the row itself route to onClick, which dispatches on the view
         * id. The row's own view matches none of the cases, so a tap on it does nothing here.
         */
        public ViewHolderWorkOrder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.work_order_text_view);
            mWorkCenter = (TextView) itemView.findViewById(R.id.work_center_text_view);
            mState = (TextView) itemView.findViewById(R.id.state_text_view);
            mLot = (TextView) itemView.findViewById(R.id.lot_text_view);
            mLotLayout = (LinearLayout) itemView.findViewById(R.id.lot_layout);
            mDuaration = (TextView) itemView.findViewById(R.id.duration_text_view);
            mTextViewTimeTracking = itemView.findViewById(R.id.textViewTimeTracking);
            mLayoutTimeTracking = itemView.findViewById(R.id.layoutTimeTracking);
            btnWorkOrderAction = itemView.findViewById(R.id.btnWorkOrderAction);
            btnWorkOrderDone = itemView.findViewById(R.id.btnWorkOrderDone);
            mTimeTrackingList = itemView.findViewById(R.id.timeTrackingRecyclerView);
            imageHideOpenTime = itemView.findViewById(R.id.imageHideOpenTime);

            // Declares that the nested list's size does not change with its adapter's contents.
            mTimeTrackingList.setHasFixedSize(true);

            imageHideOpenTime.setOnClickListener(this);
            btnWorkOrderDone.setOnClickListener(this);
            btnWorkOrderAction.setOnClickListener(this);
            // The action button starts visible; onBindViewHolder then sets its final visibility
            // for each work order.
            btnWorkOrderAction.setVisibility(View.VISIBLE);
            mLotLayout.setOnClickListener(this);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so a row that has moved reports its current work
            // order.
            switch (v.getId()) {
                case R.id.lot_layout:
                    mListener.addLot(mrpWorkorders.get(getAdapterPosition()));
                    break;
                case R.id.btnWorkOrderAction:
                    mListener.workOrderAction(new MrpWorkorder(mrpWorkorders.get(getAdapterPosition())));
                    break;
                case R.id.btnWorkOrderDone:
                    mListener.workOrderDone(new MrpWorkorder(mrpWorkorders.get(getAdapterPosition())));
                    break;
                case R.id.imageHideOpenTime:
                    mListener.workOrderDone(new MrpWorkorder(mrpWorkorders.get(getAdapterPosition())));
                    break;
            }
        }
    }
}
