/*
 * Lists production lots as cards showing each lot's collected quantity, with its to-do quantity
 * beside it unless the transfer is internal. A card is green once it holds a positive quantity and
 * yellow otherwise. Tapping a card opens a dialog where only the quantity can change, capped by
 * what the pack operations still leave uncollected; the cap is computed from the pack-operation
 * sum and the lots' own sum. The caller shares the list the adapter edits, so changes from
 * addItem, editItem or updateItem show up in getItems and getConfirmedLot.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class LotsListOdoo11RecyclerAdapter extends RecyclerView.Adapter<LotsListOdoo11RecyclerAdapter.ViewHolder> {

    private Context mContext;
    private List<StockProductionLot> mLotsList;
    /**
     * Not null after construction: a null argument is replaced by an empty list, and
     * getCommonTodoCount then returns 0.
     */
    private List<PackOperation> mPackOperationsList;
    /**
     * When true, cards show only the collected quantity; otherwise they show "collected / to do".
     */
    private boolean isInternalTransfer = false;

    public LotsListOdoo11RecyclerAdapter(Context context, List<StockProductionLot> productionLots,
                                         List<PackOperation> packOperations, boolean isInternalTransfer) {
        this.mLotsList = productionLots;
        this.mContext = context;
        this.mPackOperationsList = packOperations;
        if (mPackOperationsList == null) {
            mPackOperationsList = new ArrayList<>();
        }
        this.isInternalTransfer = isInternalTransfer;
    }

    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void setLotList(List<StockProductionLot> productionLots) {
        this.mLotsList = productionLots;
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @NonNull
    @Override
    public LotsListOdoo11RecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_lot_recycler_card, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Merges by lot name: every existing lot with the same name takes the new lot's quantity and
     * is redrawn, and position is then not used. Only when no name matches is the lot inserted at
     * position. For example, adding a lot named like row 3 with quantity 5 sets row 3 to 5 instead
     * of adding a row.
     */
    public void addItem(StockProductionLot lot, int position) {
        boolean found = false;
        for (StockProductionLot item: mLotsList) {
            if (lot.getName().equals(item.getName())) {
                item.put("product_qty", lot.getQuantity());
                found = true;
                notifyItemChanged(mLotsList.indexOf(item));
            }
        }

        if (!found) {
            mLotsList.add(position, lot);
            notifyItemInserted(position);
        }
    }

    /**
     * Only product_qty is written, from the parsed quantity text; the text must parse as a float
     * or Float.valueOf throws.
     */
    public void editItem(int position, String lotName, String quantity) {
        mLotsList.get(position)
                .put("product_qty", Float.valueOf(quantity));
        notifyItemChanged(position);
    }

    /**
     * Removes by position with no server call, so the row disappears only locally.
     */
    private void removeItem(int position) {
        mLotsList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The name field is prefilled and disabled, so only the quantity can change. The quantity
     * field is prefilled only when the lot's quantity is non-zero.
     */
    private void clickAction(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        String quantity = null;
        View dialogView = inflater.inflate(R.layout.new_lot_dialog, null);
        builder.setView(dialogView);

        final StockProductionLot lot = getItems().get(position);
        String value = lot.getName();
        if (lot.getQuantity() != 0) {
            quantity = String.valueOf(lot.getQuantity());
        }

        final EditText nameView = (EditText) dialogView.findViewById(R.id.lot_name_text_view);
        if (value != null) {
            nameView.setText(value);
        }
        final EditText quantityView = (EditText) dialogView.findViewById(R.id.lot_quantity_text_view);
        if (quantity != null) {
            quantityView.setText(quantity);
        }

        nameView.setEnabled(false);

        if (value != null) {
            quantityView.selectAll();
            quantityView.requestFocus();
        }

        builder.setTitle(mContext.getString(R.string.update_lot_data));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty or unparseable text leaves the quantity at 0, which the check below
                // rejects, so the lot stays unchanged.
                float quantityFloat = 0;
                try {
                    if (!quantityView.getText().toString().isEmpty()) {
                        quantityFloat = Float.valueOf(quantityView.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The check uses the whole-number part of the entry: "2.7" is checked as 2, while
                // editItem stores the full parsed 2.7.
                final int qtyInt = (int) quantityFloat;
                // The cap is the total pack-operation quantity minus everything collected, plus
                // this lot's own quantity, since that amount is being replaced. Example: pack
                // operations total 10 and the lots hold 6, 2 of them on this lot, so common is 4
                // and the limit is 6. Entering 6 is accepted; entering 7 is ignored with no
                // message.
                float common = (int) getCommonTodoCount() - getCollectedAmount();

                if (nameView.getText() != null && qtyInt > 0 && qtyInt <= common + (int) lot.getQuantity()) {
                    editItem(position, nameView.getText().toString(), quantityView.getText().toString());
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Together with setCanceledOnTouchOutside below, this keeps back presses and outside taps
        // from closing the dialog, so the user must choose OK or Cancel.
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(alertDialog);
    }

    /**
     * Like editItem but takes the quantity as a float, so no parsing can fail here.
     */
    public void updateItem(int position, float qty) {
        mLotsList.get(position).put("product_qty", qty);
        notifyItemChanged(position);
    }

    /**
     * The lot's own to-do quantity, shown as the right-hand figure on cards that are not for
     * internal transfers.
     */
    public float getTodoCount(int position) {
        return mLotsList.get(position).getToDoQty();
    }

    /**
     * Sums every pack operation's product quantity; clickAction uses this as the upper bound for
     * all lots together.
     */
    public float getCommonTodoCount() {
        float count = 0.0f;
        for (PackOperation o : mPackOperationsList) {
            count += o.getProductQTY();
        }
        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StockProductionLot lot = mLotsList.get(position);
        final TextView lotName = holder.lotName;
        final TextView lotNumberTextView = holder.lotNumber;
        final TextView lotCountText = holder.lotCount;

        // Numbering follows list order from 1, so labels shift when rows are inserted or removed
        // above.
        lotNumberTextView.setText("LOT #" + (position + 1));
        lotName.setText("" + lot.getName());
        if (isInternalTransfer) {
            lotCountText.setText(ValueHelper.floatToString(lot.getQuantity()));
        } else {
            lotCountText.setText(ValueHelper.floatToString(lot.getQuantity()) + " / " + ValueHelper.floatToString(getTodoCount(position)));
        }

        LinearLayout layout = holder.mBackground;
        Button deleteBtn = holder.deleteButton;
        // The delete button is hidden on every card; removal from a card goes through the unlink
        // button.
        deleteBtn.setVisibility(View.GONE);
        if (lot.getQuantity() > 0) {
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.lot_confirmed_green));
        } else {
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
        }

    }

    /**
     * Builds a new list holding only lots with a positive quantity; the lot objects are the same
     * ones the adapter holds.
     */
    public List<StockProductionLot> getConfirmedLot() {
        List<StockProductionLot> confirmedLots = new ArrayList<>();
        for (StockProductionLot lot : mLotsList) {
            if (lot.getQuantity() > 0) {
                confirmedLots.add(lot);
            }
        }
        return confirmedLots;
    }

    /**
     * Sums all lots' quantities, including the lot being edited, which clickAction adds back into
     * its limit.
     */
    public float getCollectedAmount() {
        float count = 0.0f;
        for (StockProductionLot lot : mLotsList) {
            count += lot.getQuantity();
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return mLotsList.size();
    }

    /**
     * Returns the live backing list, so caller edits change what the adapter shows after the next
     * notify.
     */
    public List<StockProductionLot> getItems() {
        return mLotsList;
    }

    /**
     * Confirm dialog titled with the card's lot name; on OK it removes the row locally through
     * removeItem.
     */
    private void deleteLotDialog(int position, String lotNumberText) {
        DialogUtil.confirmDialog(getContext())
                .setTitle(lotNumberText)
                .setMessage(R.string.message_remove_lot)
                .setOkAction(R.string.delete, () -> removeItem(position))
                .show();
    }

    private void removeLot(int position) {
        ErpService.getInstance().getDataService().unlinkModel(mLotsList.get(position).getId(),
                StockProductionLot.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        mLotsList.remove(position);
                        notifyItemRemoved(position);
                    }
                });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView lotCount;
        private TextView lotName;
        private TextView lotNumber;
        private TextView lotDate;
        private Button deleteButton;
        private Button unlinkButton;
        private LinearLayout mBackground;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            lotCount = view.findViewById(R.id.qty_count_text_view);
            lotName = view.findViewById(R.id.lot_name_text_view);
            lotNumber = view.findViewById(R.id.lot_number_text_view);
            lotDate = view.findViewById(R.id.lot_date_text_view);
            deleteButton = view.findViewById(R.id.btn_delete);
            unlinkButton = view.findViewById(R.id.btn_unlink);
            mBackground = view.findViewById(R.id.background_view);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions are read at click time so they match the row's current index.
                    deleteLotDialog(getAdapterPosition(), lotName.getText().toString());
                }
            });

            unlinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unlink button drops the row at once, with no confirmation.
                    removeItem(getAdapterPosition());
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAction(getAdapterPosition());
                }
            });
        }
    }

}
