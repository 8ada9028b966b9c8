/*
 * Edits a list of additional barcode records in a RecyclerView, with one EditText and one remove
 * icon per row. New blank rows are inserted at the top. Each holder owns one text watcher; every
 * bind points it at the holder's current row, and it writes typed text into that record's "name"
 * field. Each insertion, removal or text edit reports true through the callback given to the
 * constructor. getAdditionalBarcodes turns the edited rows into fresh records that hold only the
 * id and the trimmed name.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AdditionalBarcodesAdapter extends RecyclerView.Adapter<AdditionalBarcodesAdapter.ViewHolderBarcode> {

    /**
     * The constructor stores the caller's list itself, so insertions, removals and name edits made
     * here show up in it.
     */
    private List<ErpRecord> additionalBarcodes;
    private final Consumer<Boolean> isDataChanged;
    /**
     * Only insertNewItem sets this, and nothing here clears it, so from the first insert on, every
     * bind of position 0 requests focus.
     */
    private boolean clickedInsertNew = false;

    public AdditionalBarcodesAdapter(List<ErpRecord> additionalBarcodes, Consumer<Boolean> isDataChanged) {
        this.additionalBarcodes = additionalBarcodes;
        this.isDataChanged = isDataChanged;
    }

    @NonNull
    @Override
    public ViewHolderBarcode onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.additional_barcodes_list_item, parent, false);
        return new ViewHolderBarcode(view, new CustomEditTextListener());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBarcode holder, int position) {
        // This must run before setText. setText fires afterTextChanged, and updatePosition first
        // records the row's current name, so showing unchanged text is not reported as an edit. A
        // name with surrounding spaces, such as " 42 ", is shown as "42", which differs from the
        // recorded name, so binding stores "42" and reports a change. A null name shows as empty
        // text, so binding stores "" and also reports a change.
        holder.customEditTextListener.updatePosition(position);
        holder.barcodeName.setText(additionalBarcodes.get(position).getName() != null ? additionalBarcodes.get(position).getName().trim() : additionalBarcodes.get(position).getName());

        if (clickedInsertNew && position == 0) {
            holder.barcodeName.requestFocus();
        }
    }

    /**
     * No change notification is sent, so the caller has to refresh the adapter for the rows to
     * match the new list.
     */
    public void setBarcodes(List<ErpRecord> additionalBarcodes) {
        this.additionalBarcodes = additionalBarcodes;
    }

    public List<ErpRecord> getAdditionalBarcodes() {
        // Each output record gets the id only when it is non-empty and the name trimmed, with null
        // kept as null, so records without an id carry only a name.
        List<ErpRecord> result = new ArrayList<>();
        for (ErpRecord additionalBarcode : additionalBarcodes) {
            ErpRecord erpRecord = new ErpRecord();

            if (!ValueHelper.isEmpty(additionalBarcode.getId())) {
                erpRecord.setId(additionalBarcode.getId());
            }

            erpRecord.put("name", additionalBarcode.getName() != null ? additionalBarcode.getName().trim() : additionalBarcode.getName());
            result.add(erpRecord);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return additionalBarcodes != null ? additionalBarcodes.size() : 0;
    }

    public void removeAt(int position) {
        additionalBarcodes.remove(position);
        notifyItemRemoved(position);
        // Rebinding every row from position to the end calls updatePosition on each one, so its
        // watcher points at the shifted row instead of its old index.
        notifyItemRangeChanged(position, additionalBarcodes.size());
        isDataChanged.accept(true);
    }

    public void insertNewItem() {
        clickedInsertNew = true;
        // A blank row is added only when the list is empty or the top row already has a name, so
        // repeated taps leave at most one empty row at the top. The list must be non-null here,
        // unlike in getItemCount.
        if (additionalBarcodes.size() == 0 || (additionalBarcodes.size() > 0 && !ValueHelper.isEmpty(additionalBarcodes.get(0).getName()))) {
            additionalBarcodes.add(0, new ErpRecord());
            notifyItemInserted(0);
            notifyItemRangeChanged(0, additionalBarcodes.size());
            isDataChanged.accept(true);
        }
    }

    private class CustomEditTextListener extends SimpleTextWatcher {

        private int position;
        private String initialData;

        public void updatePosition(int position) {
            this.position = position;
            // Keeps the name as it was at bind time, as the baseline that afterTextChanged
            // compares against.
            this.initialData = additionalBarcodes.get(position).getName();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // initialData is not updated after a write, so each later keystroke whose text differs
            // from the bind-time name stores the text and reports again.
            if (initialData == null || !initialData.equals(s.toString())) {
                additionalBarcodes.get(position).put("name", s.toString());
                isDataChanged.accept(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    public class ViewHolderBarcode extends RecyclerView.ViewHolder {
        private final EditText barcodeName;
        public CustomEditTextListener customEditTextListener;

        public ViewHolderBarcode(View itemView, CustomEditTextListener customEditTextListener) {
            super(itemView);
            this.customEditTextListener = customEditTextListener;
            barcodeName = itemView.findViewById(R.id.additional_barcode_title);
            // Each holder adds its watcher once, at creation; later binds only move it to another
            // row through updatePosition.
            barcodeName.addTextChangedListener(customEditTextListener);

            ImageView clearFilter = itemView.findViewById(R.id.clear_additional_barcode);
            clearFilter.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // getAdapterPosition gives NO_POSITION while the holder is being removed or the
                // adapter has pending updates, and such taps are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    removeAt(position);
                }
            });
        }
    }
}
