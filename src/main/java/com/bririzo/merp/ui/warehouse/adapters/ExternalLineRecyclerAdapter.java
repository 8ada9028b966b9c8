/*
 * Shows editable stock move lines as swipeable rows and reports row taps, quantity taps and swipes
 * back to the screen that owns it. The caller passes in a list of DraftMoveLine wrappers, and
 * updateItems can swap that list later. Each wrapper pairs a StockMove with the lot, owner,
 * package, source location and date chosen for it. onBindViewHolder fills a product_line row from
 * one wrapper and hides every optional field that has no value. The ViewHolder takes part in
 * RecyclerItemTouchHelper swiping and hands each swipe to the delete listener given to the
 * constructor.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

/**
 * Recycler adapter for the external product lines list. Configure adapter with context
 * List of items must be of {@link DraftMoveLine}
 */

public class ExternalLineRecyclerAdapter extends RecyclerView.Adapter<ExternalLineRecyclerAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list the caller passed in is kept and read directly, not copied, so changes the caller
     * makes to it are seen on the next bind or count.
     */
    private List<DraftMoveLine> stockMoves;
    /**
     * Gets every swipe from any ViewHolder of this adapter; it must be non-null, because onSwiped
     * calls it without a check.
     */
    private final RecyclerItemTouchHelper.RecyclerItemTouchHelperListener swipeToDeleteListener;
    private final StockPicking stockPicking = null;
    private ClickListener listener;

    public ExternalLineRecyclerAdapter(Context context, List<DraftMoveLine> stockMoves,
                                       RecyclerItemTouchHelper.RecyclerItemTouchHelperListener swipeToDeleteListener,
                                       ClickListener listener) {
        mContext = context;
        this.stockMoves = stockMoves;
        this.swipeToDeleteListener = swipeToDeleteListener;
        this.listener = listener;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Replaces the whole backing list and redraws every row; no finer-grained change events are
     * sent.
     */
    public void updateItems(List<DraftMoveLine> stockMoves) {
        this.stockMoves = stockMoves;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.product_line, parent, false);
        return new ViewHolder(view);
    }

    public DraftMoveLine getItem(int position) {
        return stockMoves.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Views are reused, so each optional field below is set to VISIBLE or GONE in both
        // branches; otherwise a row could keep a value left over from an earlier line.
        DraftMoveLine line = getItem(position);
        holder.productName.setText(line.getStockMove().getName());

        if (line.srcLocation != null) {
            holder.sourceLocation.setText(line.srcLocation.getValue());
            holder.sourceLocation.setVisibility(View.VISIBLE);
        } else {
            holder.sourceLocation.setVisibility(View.GONE);
        }
        holder.productQty.setText(ValueHelper.floatToString(line.getStockMove().getProductUomQty()));
        if (line.getOwner() != null) {
            holder.owner.setText(line.getOwner().getName());
            holder.owner.setVisibility(View.VISIBLE);
        } else {
            holder.owner.setVisibility(View.GONE);
        }
        if (line.getPack() != null) {
            holder.mPackage.setText(line.getPack().getName());
            holder.mPackage.setVisibility(View.VISIBLE);
        } else {
            holder.mPackage.setVisibility(View.GONE);
        }
        // The lot row appears when either a lot record or a typed lot name exists. The record's
        // name wins when both are set.
        if (line.getLot() != null || !ValueHelper.isEmpty(line.getLotName())) {
            if (line.getLot() != null)
                holder.productLot.setText(line.getLot().getName());
            else
                holder.productLot.setText(line.getLotName());
            holder.productLot.setVisibility(View.VISIBLE);
        } else
            holder.productLot.setVisibility(View.GONE);


        // A lot's life date is formatted as a date-time and takes priority. Otherwise the line's
        // own date is shown through toString, but only if that text is non-empty. Otherwise the
        // row is hidden.
        if (line.getLot() != null && line.getLot().getLifeDate() != null) {
            Object expDate = ValueHelper.applyDateTimeTranslation(mContext, line.getLot().getLifeDate(),
                    ErpFieldType.DATE_TIME);
            holder.expirationDate.setText(expDate.toString());
            holder.expirationDate.setVisibility(View.VISIBLE);
        } else if (line.getDate() != null && !line.getDate().toString().isEmpty()) {
            holder.expirationDate.setText(line.getDate().toString());
            holder.expirationDate.setVisibility(View.VISIBLE);
        } else
            holder.expirationDate.setVisibility(View.GONE);

        // Both listeners are set again on every bind. They look up the item by the position
        // captured at bind time, and the click listener must be non-null.
        holder.view.setOnClickListener(view -> listener.onClick(stockMoves.get(position), position));
        holder.productQty.setOnClickListener(view -> listener.onClickQty(stockMoves.get(position), position));
    }

    @Override
    public int getItemCount() {
        return stockMoves.size();
    }

    public List<DraftMoveLine> getItems() {
        return stockMoves;
    }

    /**
     * Gets a tap on the whole row or on the quantity alone, with the line and its bound position.
     */
    public interface ClickListener {
        void onClick(DraftMoveLine draftMoveLine,int position);

        void onClickQty(DraftMoveLine line, int position);
    }

    /**
     * A line being edited before it is saved: a StockMove plus the lot, owner, package and source
     * location picked for it. The date and the typed lot name are not constructor arguments, so
     * they stay null until their setters are called.
     */
    public static class DraftMoveLine {
        private StockMove stockMove;
        private StockProductionLot lot;
        private final ProductVariant mProductData;
        private User owner;
        private final ErpIdPair srcLocation;
        private StockQuantPackage mPack;
        private Object date;
        /**
         * Fixed when the line is built; the adapter itself never reads it.
         */
        private final boolean decimal;
        private String lotName;

        public DraftMoveLine(StockMove stockMove, ProductVariant productData, StockProductionLot lot, User owner, ErpIdPair srcLocation,
                             StockQuantPackage aPack, boolean decimal) {
            this.stockMove = stockMove;
            this.lot = lot;
            this.mProductData = productData;
            this.owner = owner;
            this.srcLocation = srcLocation;
            this.mPack = aPack;
            this.decimal = decimal;
        }

        public ErpIdPair getSrcLocation() {
            return srcLocation;
        }

        public StockQuantPackage getPack() {
            return mPack;
        }

        public void setPack(StockQuantPackage aPack) {
            this.mPack = aPack;
        }

        public User getOwner() {
            return owner;
        }

        public void setOwner(User owner) {
            this.owner = owner;
        }

        public StockMove getStockMove() {
            return stockMove;
        }

        public void setStockMove(StockMove stockMove) {
            this.stockMove = stockMove;
        }

        public StockProductionLot getLot() {
            return lot;
        }

        public String getLotName() {
            return lotName;
        }

        public void setLotName(String aLotName) {
            this.lotName = aLotName;
        }

        public Object getDate() {
            return date;
        }

        public void setDate(Object aDate) {
            this.date = aDate;
        }

        public void setLot(StockProductionLot lot) {
            this.lot = lot;
        }

        public ProductVariant getProductData() {
            return mProductData;
        }

        public boolean isDecimal() {
            return decimal;
        }
    }

    /*
     * View holder for the external product lines
     * */
    public class ViewHolder extends RecyclerItemTouchHelper.SwipeViewHolder implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

        private final TextView productName;
        private final TextView productLot;
        private final TextView productQty;
        private final TextView owner;
        private final TextView sourceLocation;
        private final TextView expirationDate;
        private final TextView mPackage;
        private final View view;

        public ViewHolder(View itemView) {
            super(itemView);

            // backgroundView comes from SwipeViewHolder; it is pointed at the row's state_view.
            backgroundView = itemView.findViewById(R.id.state_view);

            productName = itemView.findViewById(R.id.product_name);
            productLot = itemView.findViewById(R.id.product_lot);
            productQty = itemView.findViewById(R.id.product_qty);
            owner = itemView.findViewById(R.id.owner);
            sourceLocation = itemView.findViewById(R.id.source_location);
            expirationDate = itemView.findViewById(R.id.expiration_date);
            mPackage = itemView.findViewById(R.id.pack);
            view = itemView;
        }

        @Override
        public boolean isSwipeable() {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
            // The direction and position it receives are not used. It forwards this holder, a
            // fixed direction of 1 and the holder's current binding-adapter position to the
            // adapter's listener.
            swipeToDeleteListener.onSwiped(this, 1, getBindingAdapterPosition());
        }



    }
}
