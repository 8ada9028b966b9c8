/*
 * Merges products and locations into one flat list, putting a header row in front of each group
 * that is not empty, and draws headers and records with two view types. A header is an ErpRecord
 * with a null id and a localized label, flagged by a boolean key that says which group it opens.
 * getItemViewType treats any null id as a header. Each record row has a delete icon that reports
 * the record at the holder's current position to the ItemDeleteListener. setProductAndLocation
 * rebuilds the list without notifying the adapter.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;

public class CreateInventoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These keys are stored on header records, and the location key decides which icon the header
     * gets.
     */
    private static String IS_LOCATION_TITLE = "IS_LOCATION_TITLE";
    private static String IS_PRODUCT_TITLE = "IS_PRODUCT_TITLE";
    /**
     * View type codes. getItemViewType picks one of them from whether the row's id is null.
     */
    private static int TYPE_HEAD = 1;
    private static int TYPE_PRODUCT = 2;
    private Context context;
    private ItemDeleteListener listener;
    private ArrayList<ErpRecord> products;

    public CreateInventoryAdapter(Context context, ArrayList<ErpRecord> products, ArrayList<ErpRecord> locations,
                                  ItemDeleteListener listener) {
        this.context = context;
        this.listener = listener;
        // The context is assigned first because building the headers reads their labels from
        // string resources.
        setProductAndLocation(products, locations);
    }

    /**
     * Builds a fresh list on each call, with products first. For example, two products and one
     * location give five rows: product header, two products, location header, one location. With
     * no products only the location group appears, and with both inputs empty the list is empty.
     */
    public void setProductAndLocation(ArrayList<ErpRecord> products, ArrayList<ErpRecord> locations) {
        this.products = new ArrayList<>();
        if (!ValueHelper.isEmpty(products)) {
            // The null id is what makes this row render as a header.
            ErpRecord productHead = new ErpRecord(new ErpIdPair(null, context.getString(R.string.label_product)));
            productHead.put(IS_PRODUCT_TITLE, true);
            this.products.add(productHead);
            this.products.addAll(products);
        }
        if (!ValueHelper.isEmpty(locations)) {
            ErpRecord locationHead = new ErpRecord(new ErpIdPair(null, context.getString(R.string.label_location)));
            locationHead.put(IS_LOCATION_TITLE, true);
            this.products.add(locationHead);
            this.products.addAll(locations);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows use the title layout, and every other view type falls through to the card
        // layout.
        if (viewType == TYPE_HEAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_title, parent, false);
            return new HeadViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.list_card_item, parent, false);
        return new ErpRecordViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes only from the id, so any record with a null id is drawn as a header.
        return products.get(position).getId() == null ? TYPE_HEAD : TYPE_PRODUCT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header shows its label text and a left icon. The location icon is used when the
        // location flag is true, and the products icon otherwise.
        if (getItemViewType(position) == TYPE_HEAD) {
            ((HeadViewHolder) holder).setHeader(products.get(position).getName());
            ((HeadViewHolder) holder).txtName.setCompoundDrawablesWithIntrinsicBounds(
                    products.get(position).getBooleanValue(IS_LOCATION_TITLE) ? R.drawable.ic_location_state : R.drawable.ic_products, 0, 0, 0);
        } else {
            ((ErpRecordViewHolder) holder).setName(products.get(position).getDisplayName());
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public interface ItemDeleteListener {
        void onDeleteClick(ErpRecord record);
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtAddress;

        HeadViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.title_tv);
        }

        void setHeader(String name) {
            txtName.setText(name);
        }
    }

    class ErpRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private ImageView imgDelete;

        ErpRecordViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.textViewName);
            imgDelete = itemView.findViewById(R.id.imageViewDelete);
            // The position is read at click time and indexes the merged list, header rows
            // included, so it matches what the row shows after earlier inserts or removals.
            imgDelete.setOnClickListener((view) -> listener.onDeleteClick(products.get(getAdapterPosition())));
        }

        void setName(String name) {
            txtName.setText(name);
        }
    }
}
