/*
 * Lists the movement history of a product, with each record shown in one shared card layout. The
 * list is generic over ErpRecord, but binding expects only two kinds of element: StockMove rows
 * are filled from move fields such as partner, source document, transfer reference and analytic
 * account, and any other element is cast to PackOperation and filled from its location, reference,
 * company and done quantity. setStockMovesList replaces the list and redraws everything.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class ProductHistoryListRecyclerAdapter <T extends ErpRecord> extends RecyclerView.Adapter<ProductHistoryListRecyclerAdapter<T>.ViewHolder> {

    /**
     * Replaced wholesale by setStockMovesList; getItems returns this same reference.
     */
    private List<T> mStockMoveList;
    private Context mContext;

    public ProductHistoryListRecyclerAdapter(Context context, List<T> stockMoveList){
        mStockMoveList = stockMoveList;
        mContext = context;
    }

    /**
     * Swaps in a new list reference and redraws every row, since sizes and contents may both
     * differ.
     */
    public void setStockMovesList(List<T> stockMoveList){
        mStockMoveList = stockMoveList;
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ProductHistoryListRecyclerAdapter<T>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Create view
        View view = inflater.inflate(R.layout.item_product_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductHistoryListRecyclerAdapter<T>.ViewHolder holder, int position) {
        // Anything that is not a StockMove is cast to PackOperation, so every element must be one
        // of these two types or binding throws ClassCastException. A null partner hides the
        // partner row.
        if(mStockMoveList.get(position) instanceof StockMove) {
            StockMove stockMove = (StockMove)mStockMoveList.get(position);

            // Render card here
            if(stockMove.getPartner() == null) {
                holder.partner.setVisibility(View.GONE);
            } else {
                // Setup partner
                holder.partner.setVisibility(View.VISIBLE);
                holder.partner.setText(stockMove.getPartner().getValue());
            }

            // The source document value and its title are hidden or shown together, so no label is
            // left without a value.
            if(ValueHelper.isEmpty(stockMove.getSourceDocument())) {
                // Hide Source Document field
                holder.sourceDocument.setVisibility(View.GONE);
                holder.sourceDocumentTitle.setVisibility(View.GONE);
            } else {
                // Setup Source Document field
                holder.sourceDocument.setVisibility(View.VISIBLE);
                holder.sourceDocumentTitle.setVisibility(View.VISIBLE);
                holder.sourceDocument.setText(stockMove.getSourceDocument());
            }

            // Setup source location
            if(stockMove.getSourceLocation() != null) {
                // Locations are set only when present; the row keeps its current text otherwise.
                holder.sourceLocation.setText(stockMove.getSourceLocation().getValue());
            }

            // Setup destination location
            if(stockMove.getDestinationLocation() != null) {
                holder.destinationLocation.setText(stockMove.getDestinationLocation().getValue());
            }

            // Setup status of move
            holder.status.setText(stockMove.getStatus().getTitle());

            // Concatenating with an empty string turns the quantity into text, for example 2.5
            // becomes "2.5".
            holder.quantity.setText(stockMove.getProductUomQty() + "");

            // The row is hidden only when both references are missing. The transfer reference pair
            // takes priority; for example, with no transfer ref and a field reference of
            // "WH/IN/7", the row shows "WH/IN/7".
            if(stockMove.getTransferRef() == null && stockMove.getFieldReference() == null) {
                holder.transferReference.setVisibility(View.GONE);
            } else {
                holder.transferReference.setVisibility(View.VISIBLE);
                holder.transferReference.setText(stockMove.getTransferRef() != null ? stockMove.getTransferRef().getValue() : stockMove.getFieldReference());
            }

            // Reads the analytic_account_id pair and hides the row when the pair or its value is
            // null.
            if(stockMove.getErpIdPair("analytic_account_id") == null || stockMove.getErpIdPair("analytic_account_id").getValue() == null) {
                holder.analyticAccount.setVisibility(View.GONE);
            } else {
                holder.analyticAccount.setVisibility(View.VISIBLE);
                holder.analyticAccount.setText(stockMove.getErpIdPair("analytic_account_id").getValue());
            }

            if(stockMove.getDate() != null) {
                // The raw date is converted for display as a date-time, and the returned object's
                // toString becomes the text.
                Object data = ValueHelper.applyDateTimeTranslation(mContext, stockMove.getDate(), ErpFieldType.DATE_TIME);
                holder.date.setText(data.toString());
            }
        } else {
            // Show from PackOperation History
            PackOperation packOperation = (PackOperation)mStockMoveList.get(position);
            // Setup source location
            if(packOperation.getLocation() != null) {
                // Pack operations supply their own location pair and destination pair.
                holder.sourceLocation.setText(packOperation.getLocation().getValue());
            }

            // Setup destination location
            if(packOperation.getDestination() != null) {
                holder.destinationLocation.setText(packOperation.getDestination().getValue());
            }

            // Setup status of move
            holder.status.setText(packOperation.getStatus().getTitle());

            // A pack operation's reference row is always made visible and set from getReference.
            holder.transferReference.setVisibility(View.VISIBLE);
            holder.transferReference.setText(packOperation.getReference());

            if(packOperation.getDate() != null) {
                Object data = ValueHelper.applyDateTimeTranslation(mContext, packOperation.getDate(), ErpFieldType.DATE_TIME);
                holder.date.setText(data.toString());
            }

            // For pack operations the partner row shows the company instead.
            if(packOperation.getCompany() == null) {
                holder.partner.setVisibility(View.GONE);
            } else {
                // Setup partner from company
                holder.partner.setVisibility(View.VISIBLE);
                holder.partner.setText(packOperation.getCompany().getValue());
            }

            // Hide source document field
            holder.sourceDocument.setVisibility(View.GONE);
            // Pack operations have no source document, so both the value and its title are hidden.
            // The quantity that follows is the done quantity plus the unit name; for example, 3.0
            // and "Units" give "3.0 Units".
            holder.sourceDocumentTitle.setVisibility(View.GONE);

            // Setup Quantity
            holder.quantity.setText(packOperation.getDoneQTY() + " " + packOperation.getUnitOfMeasure().getValue());
        }
    }

    @Override
    public int getItemCount() {
        // Size of the current list; setStockMovesList swaps the list this reads.
        return mStockMoveList.size();
    }

    public List<T> getItems() {
        return mStockMoveList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView partner;
        private TextView sourceDocument;
        private TextView sourceDocumentTitle;
        private TextView sourceLocation;
        private TextView destinationLocation;
        private TextView status;
        private TextView quantity;
        private TextView transferReference;
        private TextView date;
        private TextView analyticAccount;

        public ViewHolder(View view) {
            super(view);
            this.partner = view.findViewById(R.id.partner_text_view);
            this.sourceDocument = view.findViewById(R.id.source_doc_text_view);
            this.sourceDocumentTitle = view.findViewById(R.id.source_doc_title);
            this.sourceLocation = view.findViewById(R.id.source_location_text_view);
            this.destinationLocation = view.findViewById(R.id.destination_location_text_view);
            this.status = view.findViewById(R.id.status_text_view);
            this.quantity = view.findViewById(R.id.quantity_text_view);
            this.transferReference = view.findViewById(R.id.transfer_ref_text_view);
            this.date = view.findViewById(R.id.date_text_view);
            this.analyticAccount = view.findViewById(R.id.analytic_account_text_view);
        }
    }

}
