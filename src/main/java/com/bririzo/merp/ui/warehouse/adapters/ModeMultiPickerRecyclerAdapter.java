/*
 * Feeds a multi-select dialog list in which String entries become section headers and
 * MuitiSelectionModel entries become checkbox rows. createIntegratedList flattens the models into
 * mItemIntegrated, optionally prefixed by a section of the currently checked models. Every
 * view-type, binding and click decision reads that flattened list by position. Toggling a row
 * changes the model objects themselves, and getSelectedItems and getAllItems read their results
 * back from mItems.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ModeMultiPickerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int HEADER = 0;
    private final int ITEM = 1;

    private final Context mContext;
    private List<ModelMultiDialogFragment.MuitiSelectionModel> mItems;
    private List<Object> mItemIntegrated;
    /**
     * When true, both header sections are skipped and only the plain items are listed.
     */
    private boolean isMinimize;

    public ModeMultiPickerRecyclerAdapter(final Context context, List<ModelMultiDialogFragment.MuitiSelectionModel> itemList, boolean isMinimize) {
        mContext = context;
        mItems = itemList;
        this.isMinimize = isMinimize;
        createIntegratedList();
    }

    /**
     * Take a list that is not minimized, with items A, B and C where only B is checked: the result
     * is [selected label, B, all label, A, B, C], so checked items appear twice. With nothing
     * checked, the selected label is the only entry, the size check clears it, and the result is
     * [all label, A, B, C].
     */
    private void createIntegratedList() {
        mItemIntegrated = new ArrayList<>();

        if (!this.isMinimize) {
            mItemIntegrated.add(mContext.getString(R.string.selected));
            for (ModelMultiDialogFragment.MuitiSelectionModel selected : mItems) {
                if (selected.isChecked()) {
                    mItemIntegrated.add(selected);
                }
            }

            // Fewer than two entries means only the header was added, so the empty selected
            // section is dropped.
            if (mItemIntegrated.size() < 2) {
                mItemIntegrated.clear();
            }

            mItemIntegrated.add(mContext.getString(R.string.all));
        }
        mItemIntegrated.addAll(mItems);
    }

    public void setData(final List<ModelMultiDialogFragment.MuitiSelectionModel> list) {
        mItems = list;
        createIntegratedList();
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mItemIntegrated.get(position);
        // Only the header labels are stored as String, which is what separates the two row kinds.
        if (item instanceof String) {
            return HEADER;
        } else {
            return ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (viewType == HEADER) {
            View view = inflater.inflate(R.layout.list_item_multi_picking_header, parent, false);
            return new ModeMultiPickerRecyclerAdapter.ViewHolderHeader(view);
        } else {
            View view = inflater.inflate(R.layout.list_item_multi_picking, parent, false);
            return new ModeMultiPickerRecyclerAdapter.ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder.getItemViewType() == HEADER) {
            ModeMultiPickerRecyclerAdapter.ViewHolderHeader headerHolder = (ViewHolderHeader) viewHolder;
            headerHolder.textViewHeader.setText((String) mItemIntegrated.get(position));
            int visibilityView = View.VISIBLE;
            // The first header has no row above it, so its separator is hidden.
            if (position == 0) {
                visibilityView = View.GONE;
            }
            headerHolder.viewSeparator.setVisibility(visibilityView);
        } else {
            ModeMultiPickerRecyclerAdapter.ViewHolder holder = (ModeMultiPickerRecyclerAdapter.ViewHolder) viewHolder;
            ModelMultiDialogFragment.MuitiSelectionModel item = (ModelMultiDialogFragment.MuitiSelectionModel) mItemIntegrated.get(position);

            if (item != null && item.getErpIdPair() != null) {
                holder.textViewItemName.setText(item.getErpIdPair().getValue());
                // Setting the checkbox here fires onCheckedChanged with the model's own value,
                // which writes the same state back.
                holder.checkBox.setChecked(item.isChecked());
            }
        }

    }

    @Override
    public int getItemCount() {
        return mItemIntegrated.size();
    }

    public List<Object> getItems() {
        return mItemIntegrated;
    }

    /**
     * Reads mItems rather than the flattened list, so a checked item shown in both sections is
     * returned once.
     */
    public List<ErpIdPair> getSelectedItems() {
        List<ErpIdPair> listItemSelected = new ArrayList<>();
        for (ModelMultiDialogFragment.MuitiSelectionModel item : mItems) {
            if(item.isChecked())
                listItemSelected.add(item.getErpIdPair());
        }
        return listItemSelected;
    }

    /**
     * Returns every item's id pair in mItems order, whether checked or not.
     */
    public List<ErpIdPair> getAllItems() {
        List<ErpIdPair> allItems = new ArrayList<>();
        for (ModelMultiDialogFragment.MuitiSelectionModel item : mItems) {
            allItems.add(item.getErpIdPair());
        }
        return allItems;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder{
        TextView textViewHeader;
        View viewSeparator;

        public ViewHolderHeader(@NonNull View view) {
            super(view);
            textViewHeader = view.findViewById(R.id.textViewHeaderLabel);
            viewSeparator = view.findViewById(R.id.separator);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        TextView textViewItemName;
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            textViewItemName = view.findViewById(R.id.textViewItemName);
            checkBox = view.findViewById(R.id.checkbox);
            textViewItemName.setOnClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tapped model's click() is called, then the full refresh rebinds every row from
            // the models, so both copies of a duplicated item show the same state. Only
            // createIntegratedList builds the selected section, so no rows are added or removed
            // here until setData runs again.
            if (getItems().get(getAdapterPosition()) instanceof ModelMultiDialogFragment.MuitiSelectionModel) {
                ((ModelMultiDialogFragment.MuitiSelectionModel) getItems().get(getAdapterPosition())).click();
            }

            notifyDataSetChanged();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Keeps the model in step with taps made directly on the checkbox, which has no click
            // listener of its own and so does not go through onClick.
            if (getItems().get(getAdapterPosition()) instanceof ModelMultiDialogFragment.MuitiSelectionModel) {
                ((ModelMultiDialogFragment.MuitiSelectionModel) getItems().get(getAdapterPosition())).setChecked(isChecked);
            }
        }
    }
}
