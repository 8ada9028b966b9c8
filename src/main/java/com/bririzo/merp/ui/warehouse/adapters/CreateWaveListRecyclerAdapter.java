/*
 * Lists entries for building a wave, in one of two modes chosen by creationMode. In mode 2 each
 * entry is a picking record and is shown directly. In any other mode each entry is a slot record
 * that holds a StockLocation under "stock.location" and, optionally, a StockPicking under
 * "stock.picking". A slot without a picking hides its picking details. addLocation puts a new slot
 * at the top, addPicking fills the first slot that has no picking, and removeItem clears or drops
 * entries and reports them to the ActionListener with the action codes below. The list is held by
 * reference and exposed through getList.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class CreateWaveListRecyclerAdapter extends RecyclerView.Adapter<CreateWaveListRecyclerAdapter.ViewHolder> {
    /**
     * Codes passed as the action argument of onPerformAction to say what removeItem did.
     */
    public static final int ACTION_DELETE = 0;
    public static final int ACTION_UPDATE = 1;
    public static final int ACTION_REMOVE_TRANSFER = 2;

    private Context mContext;
    /**
     * The value 2 means entries are pickings, and any other value means entries are location
     * slots.
     */
    private int creationMode;
    private List<ErpRecord> stockPickings;
    private ActionListener listener;

    /**
     * The new slot starts with no picking and goes to index 0, so it appears at the top and is the
     * first one addPicking can fill.
     */
    public void addLocation(StockLocation location) {
        final ErpRecord temp = new ErpRecord();
        temp.put("stock.location", location);
        stockPickings.add(0, temp);
        notifyItemInserted(0);
    }

    /**
     * A linear scan that compares ids with equals, casts the first match to StockPicking and
     * returns null when nothing matches.
     */
    public StockPicking getPicking(ErpId pickingId) {
        for (ErpRecord value : stockPickings) {
            if (value.getId().equals(pickingId)) {
                return (StockPicking) value;
            }
        }
        return null;
    }
    /**
     * Scans from the top and stores the picking in the first slot whose "stock.picking" is empty.
     * With slots [A with a picking, B empty, C empty], B receives it and index 1 is refreshed. If
     * every slot already has a picking, nothing is stored.
     */
    public void addPicking(StockPicking picking) {
        // A null list returns without changing anything.
        if (stockPickings == null) return;
        int index = 0;
        for (ErpRecord value : stockPickings) {
            if (value.get("stock.picking") == null) {
                value.put("stock.picking", picking);
                break;
            }
            index++;
        }
        notifyItemChanged(index);
    }

    /**
     * A picking entry is not changed here. Deleting it is left to the listener through
     * ACTION_DELETE. A location slot that holds a picking has the picking cleared and is reported
     * as ACTION_REMOVE_TRANSFER, while an empty slot is removed from the list. Both slot cases
     * then report ACTION_UPDATE, so the first tap on a filled slot empties it and a second tap
     * removes it.
     */
    public void removeItem(ErpRecord data, int position) {
        if (data instanceof StockPicking) {
            listener.onPerformAction(data, position, ACTION_DELETE);
        } else {
            if (data.get("stock.picking") != null) {
                data.put("stock.picking", null);
                notifyItemChanged(position);
                listener.onPerformAction(data, position, ACTION_REMOVE_TRANSFER);
            } else {
                // The slot is removed by object, and the given position is used only for the
                // removal animation.
                stockPickings.remove(data);
                notifyItemRemoved(position);
            }
            listener.onPerformAction(data, position, ACTION_UPDATE);
        }
    }

    private void setColor(ErpId erpId, String color) {
        listener.onSetPickingColor(erpId, color);
    }

    /**
     * Removes by index with no listener callback, unlike removeItem(ErpRecord, int).
     */
    public void removeItem(int position) {
        stockPickings.remove(position);
        notifyItemRemoved(position);
    }

    public CreateWaveListRecyclerAdapter(Context context, int creationMode, List<ErpRecord> stockPickings, ActionListener listener) {
        this.stockPickings = stockPickings;
        this.creationMode = creationMode;
        this.mContext = context;
        this.listener = listener;
    }

    private Context getContext() {
        return this.mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.item_create_wave_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        StockPicking transfer;
        // In mode 2 the picking name view is hidden and the picking's name is shown in the batch
        // name view instead. The entry is wrapped in a new StockPicking built from the record.
        if (creationMode == 2) {
            holder.pickingName.setVisibility(View.GONE);
            transfer = new StockPicking(stockPickings.get(position));
            holder.pickingName.setTypeface(null, Typeface.BOLD);
            holder.batchName.setText(transfer.getName());
        } else {
            ErpRecord erpRecord = stockPickings.get(position);
            // Each slot entry is expected to hold a StockLocation, and its name becomes the card
            // title.
            StockLocation location = (StockLocation) erpRecord.get("stock.location");
            holder.batchName.setText(location.getName());
            // With no picking in the slot, the state badge and info block are hidden and binding
            // stops here. Otherwise both are made visible again, because a recycled holder may
            // have hidden them for an earlier slot.
            if (!(erpRecord.get("stock.picking") instanceof StockPicking)){
                holder.stateName.setVisibility(View.GONE);
                holder.pickingInfoBlock.setVisibility(View.GONE);
                return;
            } else {
                holder.stateName.setVisibility(View.VISIBLE);
                holder.pickingInfoBlock.setVisibility(View.VISIBLE);
            }
            transfer = (StockPicking) erpRecord.get("stock.picking");
        }
        holder.pickingName.setText(transfer.getName());
        // Each optional field shows or hides its value and label together, and both branches set
        // visibility because holders are reused across entries.
        if (transfer.getPartner() != null) {
            holder.partnerName.setText(transfer.getPartner().getValue());
            holder.partnerName.setVisibility(View.VISIBLE);
            holder.partnerLabel.setVisibility(View.VISIBLE);
        } else {
            holder.partnerName.setVisibility(View.GONE);
            holder.partnerLabel.setVisibility(View.GONE);
        }
        if (transfer.getSourceDocument() != null) {
            holder.soName.setText(transfer.getSourceDocument());
            holder.soName.setVisibility(View.VISIBLE);
            holder.sourceLabel.setVisibility(View.VISIBLE);
        } else {
            holder.soName.setVisibility(View.GONE);
            holder.sourceLabel.setVisibility(View.GONE);
        }
        if (transfer.getBackOrder() != null) {
            holder.pickingBackOrder.setText(transfer.getBackOrder().getValue());
            holder.pickingBackOrder.setVisibility(View.VISIBLE);
            holder.backOrderLabel.setVisibility(View.VISIBLE);
        } else {
            holder.pickingBackOrder.setVisibility(View.GONE);
            holder.backOrderLabel.setVisibility(View.GONE);
        }
        if (transfer.getScheduledDatePicking() != null) {
            // The scheduled date is converted for display by ValueHelper as a date-time before it
            // is shown.
            Object scheduledDate = ValueHelper.applyDateTimeTranslation(mContext, transfer.getScheduledDatePicking(), ErpFieldType.DATE_TIME);
            holder.pickingDate.setText(scheduledDate.toString());
            holder.pickingDate.setVisibility(View.VISIBLE);
        } else {
            holder.pickingDate.setVisibility(View.GONE);
        }
        // The creation date text is set only when a date is present, and its visibility is not
        // changed here.
        if (transfer.getDatePicking() != null) {
            holder.pickingCreationDate.setText(ValueHelper.applyDateTimeTranslation(mContext, transfer.getDatePicking(), ErpFieldType.DATE_TIME).toString());
        }
        holder.stateName.setText(transfer.getState().getResource());
        // The state colour is drawn over the badge's background drawable with SRC_OVER.
        holder.stateName.getBackground().setColorFilter(mContext.getResources().getColor(transfer.getState().getColor()), PorterDuff.Mode.SRC_OVER);

        final Drawable background = holder.tvSetColor.getBackground();
        // The swatch is transparent when the bin colour is empty.
        // Otherwise the bin colour is parsed. After trimming, Color.parseColor needs "#RRGGBB" or
        // "#AARRGGBB" and throws IllegalArgumentException on any other form.
        if (ValueHelper.isEmpty(transfer.getHexBinColor())) {
            ((GradientDrawable) background).setColor(getContext().getResources().getColor(R.color.transparent));
        } else {
            // Only this branch clears the swatch text and makes it visible. The empty branch only
            // sets the transparent fill.
            holder.tvSetColor.setText("");
            holder.tvSetColor.setVisibility(View.VISIBLE);
            ((GradientDrawable) background).setColor(Color.parseColor(transfer.getHexBinColor().trim()));
        }
    }

    /**
     * Returns the same list the adapter draws from, so changing it without a notify call puts the
     * screen out of sync.
     */
    public List<ErpRecord> getList() {
        return stockPickings;
    }

    @Override
    public int getItemCount() {
        return stockPickings.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TextView batchName;
        private TextView pickingName;
        private TextView soName;
        private TextView sourceLabel;
        private TextView partnerName;
        private TextView partnerLabel;
        private TextView stateName;
        private TextView pickingDate;
        private TextView pickingCreationDate;
        private TextView backOrderLabel;
        private TextView pickingBackOrder;
        private LinearLayout pickingInfoBlock;
        private TextView tvSetColor;

        public ViewHolder(View itemView) {
            super(itemView);
            batchName = (TextView) itemView.findViewById(R.id.batch_name);
            soName = (TextView) itemView.findViewById(R.id.so_text_view);
            sourceLabel = (TextView) itemView.findViewById(R.id.textViewSourceLabel);
            pickingName = (TextView) itemView.findViewById(R.id.picking_name_text_view);
            partnerName = (TextView) itemView.findViewById(R.id.textViewPartner);
            partnerLabel = (TextView) itemView.findViewById(R.id.textViewPartnerLabel);
            stateName = (TextView) itemView.findViewById(R.id.textViewState);
            pickingDate = (TextView) itemView.findViewById(R.id.textViewDate);
            pickingCreationDate = (TextView) itemView.findViewById(R.id.textViewCreationDate);
            backOrderLabel = (TextView) itemView.findViewById(R.id.textViewBackOrderLabel);
            pickingBackOrder = (TextView) itemView.findViewById(R.id.textViewBackOrder);
            pickingInfoBlock = itemView.findViewById(R.id.picking_info);
            tvSetColor = itemView.findViewById(R.id.action_set_color);
            // The delete control is the only view given this holder as its click listener in this
            // constructor.
            itemView.findViewById(R.id.action_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while the holder is detached or its position is
            // pending, and a click in that state is ignored.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                if (v.getId() == R.id.action_delete) {
                    // Passes the entry and the position the holder currently shows, so
                    // removeItem's branch matches the visible row.
                    removeItem(stockPickings.get(getAdapterPosition()), getAdapterPosition());
                }
                if (v == tvSetColor) {
                    setColor(stockPickings.get(getAdapterPosition()).getId(), ((StockPicking) stockPickings.get(getAdapterPosition())).getWaveInfoColor());
                }
            }
        }
    }

    /**
     * Implemented by the screen that owns the list, which carries out deletions and colour changes
     * on the adapter's behalf.
     */
    public interface ActionListener {
        void onItemClick(ErpRecord data);
        void onPerformAction(ErpRecord data, int position, int action);
        void onSetPickingColor(ErpId erpId, String colorHex);
    }
}
