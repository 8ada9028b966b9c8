/*
 * Binds picking waves to item_picking_wave_card cards that show the name, responsible user, notes
 * flag, state badge and operation type. Unlike the picking adapter, it keeps its rows in its own
 * mWaveList, which setmWaveList and setData both replace before a full refresh. Each card's popup
 * offers details, print and, for running waves, done; the choice goes to the listener as an
 * ACTION_ code. Tapping the card itself passes the wave to onItemClick.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState;

import java.util.List;

public class UtiresWaveListRecyclerAdapter extends BaseListAdapter<StockPickingWave, UtiresWaveListRecyclerAdapter.ViewHolder> {
    private Context mContext;

    private TransferPickingListener<StockPickingWave> listener;
    /**
     * Codes this adapter passes to onPerformAction: the details menu item sends ACTION_START,
     * print sends ACTION_PRINT and done sends ACTION_CLOSE.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_PRINT = 1;
    public static final int ACTION_CLOSE = 2;

    private List<StockPickingWave> mWaveList;


    /**
     * Same effect as setData: the list is swapped by reference, not copied, and every row is
     * redrawn.
     */
    public void setmWaveList(List<StockPickingWave> waveList) {
        this.mWaveList = waveList;
        notifyDataSetChanged();
    }

    public UtiresWaveListRecyclerAdapter(Context context, List<StockPickingWave> mWaveList, TransferPickingListener<StockPickingWave> listener) {
        this.mWaveList = mWaveList;
        this.mContext = context;
        this.listener = listener;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_picking_wave_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final StockPickingWave wave = mWaveList.get(position);

        holder.waveName.setText(wave.getName());
        TextView responsibleTextView = holder.responsibleName;
        String responsibleText;
        // An empty responsible string is replaced with the picking_wave_havent_assigned_yet text,
        // so this line is never blank.
        if (!wave.getResponsibleString().equals(""))
            responsibleText = wave.getResponsibleString();
        else
            responsibleText = mContext.getString(R.string.picking_wave_havent_assigned_yet);
        responsibleTextView.setText(responsibleText);

        // Only the visibility of the notes view is set here, following isContainsNotes; its text
        // comes from the layout.
        holder.textViewNotes.setVisibility(wave.isContainsNotes() ? View.VISIBLE : View.GONE);

        holder.stateName.setText(wave.getState().getResource());
        // Tints the badge's existing background with the color resource of the wave's state, drawn
        // over it with SRC_OVER.
        holder.stateName.getBackground().setColorFilter(mContext.getResources().getColor(wave.getState().getColor()),
                PorterDuff.Mode.SRC_OVER);
        // The operation type value and its label are shown or hidden together, so the label never
        // appears without a value.
        if (wave.getPickingWaveType() != null) {
            holder.operationType.setText(wave.getPickingWaveType().getValue());
            holder.operationType.setVisibility(View.VISIBLE);
            holder.operationTypeLabel.setVisibility(View.VISIBLE);
        } else {
            holder.operationType.setVisibility(View.GONE);
            holder.operationTypeLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public List<StockPickingWave> getItems() {
        return mWaveList;
    }

    @Override
    public void setData(List<StockPickingWave> recordList) {
        mWaveList = recordList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mWaveList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView waveName;
        private TextView responsibleName;
        private TextView stateName;
        private TextView operationType;
        private TextView operationTypeLabel;

        private TextView textViewNotes;

        private LinearLayout anchor;
        private View bottomAnchor;

        public ViewHolder(View view) {
            super(view);
            waveName = view.findViewById(R.id.wave_headline);
            responsibleName = view.findViewById(R.id.textViewResponsible);
            stateName = view.findViewById(R.id.textViewState);
            operationType = view.findViewById(R.id.textViewOperationType);
            operationTypeLabel = view.findViewById(R.id.textViewOperationTypeLabel);
            textViewNotes = view.findViewById(R.id.textViewNotes);
            anchor = view.findViewById(R.id.popup_anchor);
            bottomAnchor = view.findViewById(R.id.bottom_anchor);

            // The wave is read from getAdapterPosition when the anchor is tapped, so the menu acts
            // on whichever wave sits at that row at that moment.
            anchor.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(mContext, bottomAnchor, Gravity.END);
                popup.getMenuInflater().inflate(R.menu.wave_card_popup_menu, popup.getMenu());
                final StockPickingWave wave = mWaveList.get(getAdapterPosition());
                // The done item is visible only while the wave is RUNNING; details and print stay
                // as the menu resource defines them.
                if (wave.getState().equals(StockPickingWaveState.RUNNING))
                    popup.getMenu().findItem(R.id.picking_done).setVisible(true);
                else
                    popup.getMenu().findItem(R.id.picking_done).setVisible(false);

                popup.setOnMenuItemClickListener(item -> {
                    // Every menu click is reported as handled, including ids that match no case.
                    switch (item.getItemId()) {
                        case R.id.picking_details:
                            listener.onPerformAction(wave, ACTION_START);
                            break;
                        case R.id.picking_print:
                            listener.onPerformAction(wave, ACTION_PRINT);
                            break;
                        case R.id.picking_done:
                            listener.onPerformAction(wave, ACTION_CLOSE);
                            break;
                    }
                    return true;
                });

                popup.show();
            });

            // Whole-card taps go to this holder's onClick, while the anchor keeps its own popup
            // listener.
            view.setOnClickListener(this);
        }

        /**
         * Always passes true as the second argument, and does nothing when the adapter was built
         * without a listener.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(mWaveList.get(getAdapterPosition()), true);
            }
        }
    }
}
