/*
 * Lists StockQuantity records as editable count rows, each showing on-hand, counted, difference
 * and available quantities. User actions are reported to a TransferPickingListener as integer
 * action codes. Plus and minus change the item's counted quantity by one before reporting it. The
 * set button sends SET_ACTION or CLEAR_ACTION depending on isInventorySet. Tapping the counted
 * quantity opens a numeric dialog that reports through onItemClick. Tapping a row clears focus on
 * every item, marks that item as focused and tints its background with a theme colour resolved in
 * onCreateViewHolder. The caller shares the item list through setData and getItems.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.InventoryOdoo15ListItemBinding;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;

public class InventoryOdoo15Adapter extends BaseListAdapter<StockQuantity, InventoryOdoo15Adapter.ViewHolder> {

    private final Context mContext;
    private List<StockQuantity> mItems;
    private final TransferPickingListener<StockQuantity> mListener;
    /**
     * Action codes passed to onPerformAction; the listener tells actions apart only by these
     * values.
     */
    public static final int CLEAR_ACTION = 1;
    public static final int SET_ACTION = 2;
    public static final int HISTORY_ACTION = 3;
    public static final int APPLY_ACTION = 4;
    public static final int PLUS_ACTION = 5;
    public static final int MINUS_ACTION = 6;

    /**
     * A one-state tint list, rebuilt with the same theme colour each time a row is inflated.
     */
    private ColorStateList colorStateList;

    public InventoryOdoo15Adapter(Context context, List<StockQuantity> items, TransferPickingListener<StockQuantity> listener) {
        this.mContext = context;
        this.mItems = items;
        this.mListener = listener;
    }

    @Override
    public void setData(List<StockQuantity> items) {
        this.mItems = items;
        this.notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedValue typedValue = new TypedValue();
        // Resolves the darkBlue20 theme attribute to a colour int. The empty state array matches
        // every state, so the tint list always gives that colour.
        mContext.getTheme().resolveAttribute(R.attr.darkBlue20, typedValue, true);
        int grey = typedValue.data;
        int[][] states = new int[][]{
                new int[0],
        };

        int[] colors = new int[]{
                grey,
        };
        colorStateList = new ColorStateList(states, colors);
        View view = inflater.inflate(R.layout.inventory_odoo15_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        StockQuantity item = mItems.get(position);
        // Product and location are dereferenced without a check, so they must be present. The unit
        // of measure falls back to an empty string.
        holder.binding.tvName.setText(item.getProduct().getValue());
        holder.binding.tvLocation.setText(item.getLocation().getValue());
        String uom = (item.getUnitsOfMeasure() != null) ? item.getUnitsOfMeasure().getValue() : "";
        holder.binding.tvOnHand.setText(ValueHelper.getStringBeautyFormat(item.getQuantity()));
        holder.binding.tvCountedQty.setText(ValueHelper.getStringBeautyFormat(item.getInventoryQty()));
        holder.binding.tvDifference.setText(ValueHelper.getStringBeautyFormat(item.getInventoryDiffQty()));
        holder.binding.tvAvailable.setText(ValueHelper.getStringBeautyFormat(item.getAvailableQty()));
        holder.binding.tvUom.setText(uom);

        ValueHelper.setValue(holder.binding.tvLot, item.getLot());
        ValueHelper.setValue(holder.binding.tvPackage, item.getPackage());
        ValueHelper.setValue(holder.binding.tvOwner, item.getOwner());
        ValueHelper.setValue(holder.binding.tvUser, item.getUser());

        // The translated inventory_date can come back as a String or a Date. Any other result
        // leaves the date view as it was.
        Date date = item.getDateValue("inventory_date");
        if (date != null) {
            Object formatedDate = ValueHelper.applyDateTimeTranslation(mContext, date, ErpFieldType.DATE);
            if (formatedDate instanceof String) {
                holder.binding.tvDate.setText((String) formatedDate);
                holder.binding.tvDate.setVisibility(View.VISIBLE);
            } else if (formatedDate instanceof Date) {
                holder.binding.tvDate.setText(ValueHelper.formatDate((Date) formatedDate, true));
                holder.binding.tvDate.setVisibility(View.VISIBLE);
            }
        } else {
            holder.binding.tvDate.setText("");
            holder.binding.tvDate.setVisibility(View.GONE);
        }

        // Minus is enabled only if the counted quantity, parsed back from its displayed text, is
        // above zero. For example, 0 disables it and 1.5 enables it.
        holder.binding.ibMinus.setEnabled(ValueHelper.dataToFloat(holder.binding.tvCountedQty.getText().toString()) > 0);

        // Once a count is set, the button reads Clear and both apply and the difference column
        // appear. While unset, INVISIBLE keeps the difference column's width.
        if (item.isInventorySet()) {
            holder.binding.actionSet.setText(R.string.title_clear);
            holder.binding.actionApply.setVisibility(View.VISIBLE);
            holder.binding.tvDifference.setVisibility(View.VISIBLE);
        } else {
            holder.binding.actionSet.setText(R.string.set);
            holder.binding.actionApply.setVisibility(View.GONE);
            holder.binding.tvDifference.setVisibility(View.INVISIBLE);
        }

        // The model is updated before the listener runs, so the listener sees the new count. For
        // example, 4 becomes 5 on plus and 3 on minus.
        holder.binding.ibPlus.setOnClickListener(v -> {
            float inventoryQty = item.getInventoryQty() + 1;
            item.setInventoryQty(inventoryQty);
            mListener.onPerformAction(item, PLUS_ACTION);
        });

        holder.binding.ibMinus.setOnClickListener(v -> {
            float inventoryQty = item.getInventoryQty() - 1;
            item.setInventoryQty(inventoryQty);
            mListener.onPerformAction(item, MINUS_ACTION);
        });

        holder.binding.actionSet.setOnClickListener(v -> {
            if (item.isInventorySet()) {
                mListener.onPerformAction(item, CLEAR_ACTION);
            } else {
                mListener.onPerformAction(item, SET_ACTION);
            }
        });

        holder.binding.actionApply.setOnClickListener(v -> mListener.onPerformAction(item, APPLY_ACTION));
        holder.binding.actionHistory.setOnClickListener(v -> mListener.onPerformAction(item, HISTORY_ACTION));

        // A tap on an unfocused row first clears focus everywhere (resetFocus redraws all rows),
        // then marks this item and refreshes its position.
        holder.binding.getRoot().setOnClickListener(v -> {
            if (!item.isFocus()) {
                resetFocus();
                item.setFocus(true);
                notifyItemChanged(position);
            }
        });

        holder.binding.tvCountedQty.setOnClickListener(v -> setQtyDialog(item));

        // The state strip is light gray when no count is set, and a filled drawable when the count
        // equals on-hand. It is dark red for an overcount (for example 12 counted against 10 on
        // hand) and the default drawable for an undercount.
        if (!item.isInventorySet()) {
            holder.binding.stateView.setBackgroundResource(R.color.light_gray);
        } else if (item.getInventoryQty() == item.getQuantity()) {
            holder.binding.stateView.setBackgroundResource(R.drawable.packing_line_fill);
        } else if (item.getQuantity() < item.getInventoryQty()) {
            holder.binding.stateView.setBackgroundResource(R.color.dark_red);
        } else {
            holder.binding.stateView.setBackgroundResource(R.drawable.packing_line_default);
        }

        // setBackgroundTintList requires API 21, so on older devices focus has no visual effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (item.isFocus()) {
                holder.binding.mainView.setBackgroundTintList(colorStateList);
            } else {
                holder.binding.mainView.setBackgroundTintList(null);
            }
        }

    }

    /**
     * The dialog is prefilled with the theoretical quantity, not the current count. Empty input is
     * ignored; otherwise the parsed float becomes the counted quantity and onItemClick is called
     * with false.
     */
    private void setQtyDialog(StockQuantity item) {
        DialogUtil.showCreateNewItemDialog(getContext(), String.valueOf(item.getTheoreticalQty()))
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setEditTextHint(R.string.quantity)
                .setSelectAllOnFocus()
                .setTitle(R.string.сounted_quantity)
                .setOkAction(v -> {
                    if (!ValueHelper.isEmpty(v)) {
                        item.setInventoryQty(ValueHelper.dataToFloat(v));
                        mListener.onItemClick(item, false);
                    }
                })
                .show();
    }

    /**
     * Clears focus on every item and redraws the whole list, because the position of the
     * previously focused row is not kept.
     */
    private void resetFocus() {
        mItems.stream().filter(StockQuantity::isFocus)
                .forEach(stockQuantity -> stockQuantity.setFocus(false));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public List<StockQuantity> getItems() {
        return mItems;
    }

    /**
     * Item ids equal positions, so an item's id changes whenever it moves in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the view binding for the inflated row, and every view is reached through it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private InventoryOdoo15ListItemBinding binding;

        public ViewHolder(View view) {
            super(view);
            binding = InventoryOdoo15ListItemBinding.bind(view);
        }
    }
}
