/*
 * Builds the rows of a RecyclerView picker from either id/name pairs or full records, optionally
 * putting a "suggested" section of preselected items before an "all available" section. Each
 * constructor flattens its input into mIntegratedList, a list of PickerDialogItem entries in which
 * header rows carry only a label. getItemViewType, onCreateViewHolder and onBindViewHolder all
 * read that flat list by position. Item rows show a name and an optional second line, which is an
 * expiration date for records that have one. A click reports only the flat-list position, so
 * listeners map it back through getItem.
 */
package com.bririzo.merp.ui.action.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class ModelPickerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ErpIdPair> mList;
    /**
     * These are the items listed under the suggested header. The record constructors match them
     * against the record list, while the pair path copies them as they are.
     */
    private List<ErpIdPair> mInitialStockPickingItems;
    /**
     * This is read only at bind time, so it must be set before rows are bound, or followed by a
     * rebind, to take effect.
     */
    private boolean showSecondText;
    private ItemClickListener itemClickListener;
    private List<PickerDialogItem> mIntegratedList;
    /**
     * This flag changes how item names are chosen, and only on servers at v14 or higher.
     */
    private boolean isManufacturing;

    /**
     * HEADER rows get the header layout and ViewHolderHeader; every other row gets ViewHolderItem.
     */
    private final int HEADER = 0;
    private final int ITEM = 1;

    /**
     * The list is built right away, so the context and list must already be non-null. An empty
     * list gives no rows at all, suggestions included.
     */
    public ModelPickerRecyclerAdapter(Context context, List<ErpIdPair> list, List<ErpIdPair> initialStockPickingItems, ItemClickListener clickListener) {
        this.mContext = context;
        this.mList = list;
        this.mInitialStockPickingItems = initialStockPickingItems;
        this.itemClickListener = clickListener;
        createIntegratedList();

    }

    /**
     * Passes an empty pair list so createIntegratedList builds nothing, then replaces
     * mIntegratedList with rows built from the records. secondTextField names the record field
     * used for the second line when a record has no expiration date.
     */
    public ModelPickerRecyclerAdapter(Context context, List<? extends ErpRecord> list, String secondTextField, ItemClickListener clickListener, List<ErpIdPair> initialStockPickingItems) {
        this(context, new ArrayList<>(), initialStockPickingItems, clickListener);
        createIntegratedListForErpRecord(list, secondTextField);
    }

    /**
     * isManufacturing is assigned after the list is built, which works because it is only read at
     * bind time.
     */
    public ModelPickerRecyclerAdapter(Context context, List<? extends ErpRecord> list, ItemClickListener clickListener, List<ErpIdPair> initialStockPickingItems, boolean isManufacturing) {
        this(context, new ArrayList<>(), initialStockPickingItems, clickListener);
        createIntegratedListForErpRecord(list, null);
        this.isManufacturing = isManufacturing;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (viewType == HEADER) {
            View view = layoutInflater.inflate(R.layout.list_item_multi_picking_header, parent, false);
            return new ViewHolderHeader(view);
        } else {
            View view = layoutInflater.inflate(R.layout.list_item_model_picker, parent, false);
            return new ViewHolderItem(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PickerDialogItem item = mIntegratedList.get(position);
        if (holder.getItemViewType() == HEADER) {
            final ViewHolderHeader vh = (ViewHolderHeader) holder;
            vh.textViewHeader.setText(item.getName());
            // The separator is hidden on the first row. A leading suggested header therefore has
            // no line above it, while the later all-available header does.
            vh.viewSeparator.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
        } else {
            final ViewHolderItem vh = (ViewHolderItem) holder;

            // Manufacturing records take the first of three texts that is present: the material
            // availability label when reservation_state is set, else the product name, else the
            // company name. If none of the three is present, the name is not set in this branch.
            if (ErpService.getInstance().isV14AndHigher() && item.isRecord() && isManufacturing) {
                if (item.getRecord().getStringValue("reservation_state") != null) {
                    vh.itemName.setText(getContext().getString(new MrpProducation(item.getRecord()).getMaterialAvailabity().getResource()));
                } else if (item.getRecord().getErpIdPair("product_id") != null) {
                    vh.itemName.setText(new MrpProducation(item.getRecord()).getProductId().getValue());
                } else if (item.getRecord().getErpIdPair("company_id") != null) {
                    vh.itemName.setText(new MrpProducation(item.getRecord()).getCompany().getValue());
                }
            } else {
                vh.itemName.setText(item.getName());
            }

            // A record's expiration date takes priority over the stored second text and is shown
            // even when showSecondText is false. The format string depends on the server version.
            if (item.isRecord() && item.getRecord().getDateValue(StockProductionLot.getLifeExpirationDateField()) != null) {
                vh.tvText2.setText(mContext.getString(ErpService.getInstance().isV14AndHigher() ? R.string.expiration_date_format : R.string.best_before_format_3, ValueHelper.applyDateTimeTranslation(mContext, item.getRecord().getDateValue(StockProductionLot.getLifeExpirationDateField()), ErpFieldType.DATE)));
                vh.tvText2.setVisibility(View.VISIBLE);
            } else if (showSecondText && item.getSecondText() != null) {
                vh.tvText2.setText(item.getSecondText());
                vh.tvText2.setVisibility(View.VISIBLE);
            } else {
                // The line is hidden explicitly so a recycled holder does not keep a second line
                // from an earlier row.
                vh.tvText2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mIntegratedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mIntegratedList.get(position).isHeader()) {
            return HEADER;
        } else {
            return ITEM;
        }

    }

    /**
     * This rebuilds from pairs only and replaces any record rows. An empty list clears everything,
     * including the suggestions.
     */
    public void setItems(List<ErpIdPair> list) {
        this.mList = list;
        createIntegratedList();
        notifyDataSetChanged();
    }

    /**
     * The position counts header rows too, so the item returned may be a header; check isHeader
     * before using it.
     */
    public PickerDialogItem getItem(int position) {
        return mIntegratedList.get(position);
    }

    public Context getContext() {
        return mContext;
    }

    public void setShowSecondText(boolean arg) {
        this.showSecondText = arg;
    }

    /**
     * A new context affects later inflation and string lookups, but header labels already built
     * keep their old text.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * For example, two suggestions and five pairs give nine rows: a header, 2 suggested rows, a
     * header, then 5 pairs. Suggested pairs are not checked against mList, so they can also appear
     * in the full section.
     */
    private void createIntegratedList() {
        mIntegratedList = new ArrayList<>();
        if (mList.isEmpty()) {
            return;
        }
        if (!ValueHelper.isEmpty(mInitialStockPickingItems)) {
            mIntegratedList.add(new PickerDialogItem(getContext().getString(R.string.suggested)));
            mIntegratedList.addAll(PickerDialogItem.ofRecords(mInitialStockPickingItems));
            mIntegratedList.add(new PickerDialogItem(getContext().getString(R.string.all_available)));
        }
        mIntegratedList.addAll(PickerDialogItem.ofRecords(mList));
    }

    /**
     * Suggested rows follow the order of mInitialStockPickingItems, each using the first record
     * equal to it. A suggestion with no matching record is dropped, but both headers are still
     * added. Matched records then appear again in the full section.
     */
    private void createIntegratedListForErpRecord(List<? extends ErpRecord> list, String secondTextField) {
        mIntegratedList = new ArrayList<>();
        if (list.isEmpty()) {
            return;
        }
        if (!ValueHelper.isEmpty(mInitialStockPickingItems)) {
            mIntegratedList.add(new PickerDialogItem(getContext().getString(R.string.suggested)));
            for (ErpIdPair stockPickingItem : mInitialStockPickingItems) {
                for (ErpRecord record : list) {
                    if (ValueHelper.eq(stockPickingItem, record)) {
                        if (secondTextField != null) {
                            // Without a field name, a suggested row gets no stored second text.
                            // Its expiration date is still shown at bind time.
                            mIntegratedList.add(new PickerDialogItem(record, record.getStringValue(secondTextField), mContext));
                        } else {
                            mIntegratedList.add(new PickerDialogItem(record));
                        }
                        break;
                    }
                }
            }
            mIntegratedList.add(new PickerDialogItem(getContext().getString(R.string.all_available)));
        }
        mIntegratedList.addAll(PickerDialogItem.ofRecords(list, secondTextField, mContext));
    }

    /**
     * One row of the flat list. Each constructor sets at most one of pair or record and gives data
     * rows an empty header, so isHeader tests for emptiness rather than null.
     */
    public static class PickerDialogItem {

        private final ErpRecord record;
        private final ErpIdPair pair;
        private final String header;
        private String secondText;

        PickerDialogItem(ErpIdPair pair) {
            this(pair, null, "");
        }

        PickerDialogItem(ErpRecord record) {
            this(null, record, "");
        }

        /**
         * The second text becomes the formatted expiration date when the record contains that
         * field with a value. Otherwise it is the record's value for secondTextField.
         */
        PickerDialogItem(ErpRecord record, String secondTextField, Context context) {
            this(null, record, "");
            if (record.contains(StockProductionLot.getLifeExpirationDateField()) && record.getDateValue(StockProductionLot.getLifeExpirationDateField()) != null) {
                this.secondText = context.getString(ErpService.getInstance().isV14AndHigher() ? R.string.expiration_date_format : R.string.best_before_format_3, ValueHelper.applyDateTimeTranslation(context, record.getDateValue(StockProductionLot.getLifeExpirationDateField()), ErpFieldType.DATE));
            } else {
                this.secondText = record.getStringValue(secondTextField);
            }
        }

        PickerDialogItem(String header) {
            this(null, null, header);
        }

        private PickerDialogItem(ErpIdPair name, ErpRecord record, String header) {
            this.record = record;
            this.pair = name;
            this.header = header;
        }

        /**
         * Elements of other types, including null, are skipped without error. String elements
         * become header rows.
         */
        public static List<PickerDialogItem> ofRecords(List<?> inputList) {
            final List<PickerDialogItem> ret = new ArrayList<>();
            for (Object o : inputList) {
                if (o instanceof ErpIdPair) {
                    ret.add(new PickerDialogItem((ErpIdPair) o));
                } else if (o instanceof ErpRecord) {
                    ret.add(new PickerDialogItem((ErpRecord) o));
                } else if (o instanceof String) {
                    ret.add(new PickerDialogItem((String) o));
                }
            }
            return ret;
        }

        public static List<PickerDialogItem> ofRecords(List<? extends ErpRecord> list, String secondTextField, Context context) {
            final List<PickerDialogItem> ret = new ArrayList<>();
            for (ErpRecord record : list) {
                ret.add(new PickerDialogItem(record, secondTextField, context));
            }
            return ret;
        }

        public boolean isPair() {
            return pair != null;
        }

        public boolean isRecord() {
            return record != null;
        }

        public ErpIdPair getPair() {
            return pair;
        }

        public ErpRecord getRecord() {
            return record;
        }

        public boolean isHeader() {
            return !header.isEmpty();
        }

        /**
         * The pair's value comes first, then the record's name, then the header label.
         */
        public String getName() {
            if (pair != null) {
                return pair.getValue();
            } else if (record != null) {
                return record.getName();
            } else {
                return header;
            }
        }

        public String getSecondText() {
            return this.secondText;
        }

    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        TextView itemName;
        TextView tvText2;

        public ViewHolderItem(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            tvText2 = itemView.findViewById(R.id.tv_text2);

            // getAdapterPosition returns RecyclerView.NO_POSITION while a layout is pending, and
            // the listener receives that value unchanged.
            itemView.setOnClickListener(v -> itemClickListener.onItemClick(getAdapterPosition()));
        }
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        TextView textViewHeader;
        View viewSeparator;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            textViewHeader = itemView.findViewById(R.id.textViewHeaderLabel);
            viewSeparator = itemView.findViewById(R.id.separator);
        }
    }

    /**
     * The position is an index into the flat list, header rows included.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
