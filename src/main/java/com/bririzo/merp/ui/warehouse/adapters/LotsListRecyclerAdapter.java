/*
 * Shows the lots of one pack operation as cards and lets the user change each lot's done quantity,
 * remove lots or mark them for unlinking. Each lot's state lives in a status code on the item
 * itself. In confirm state cards number upward and show the lot record's name; while editing they
 * number downward and prefer the typed lot name. Lots marked for unlinking stay in the list as
 * zero-size rows with quantity 0. getCollectedAmount is the shared total that caps each edit
 * against the pack operation's product quantity.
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
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.framents.SerialNumbersManagementFragment;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class LotsListRecyclerAdapter extends RecyclerView.Adapter<LotsListRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private List<StockPackOperationLot> mLotsList;
    /**
     * Chooses the card layout in onBindViewHolder; addItem and removeItem can turn it off, and
     * nothing here turns it back on.
     */
    private boolean isConfirmState = false;
    /**
     * Supplies the product quantity that bounds the sum of all lots' done quantities.
     */
    private PackOperation mPackOperation;

    /**
     * Tolerance added to the upper bound so float rounding in the sums does not reject an entry
     * equal to the remaining quantity.
     */
    private float eps = 0.000001f;

    public LotsListRecyclerAdapter(Context context, List<StockPackOperationLot> productionLots,
                                   boolean isConfirmState, PackOperation packOperation) {
        this.mLotsList = productionLots;
        this.mContext = context;
        this.isConfirmState = isConfirmState;
        this.mPackOperation = packOperation;
    }

    private Context getContext() {
        return mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_lot_recycler_card, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Leaves confirm state and redraws every row, because editing-mode numbers count down from the
     * list size and change on each insert. Example: with 3 lots, inserting at 0 makes the new row
     * LOT #4.
     */
    public void addItem(StockPackOperationLot lot, int position) {
        isConfirmState = false;
        mLotsList.add(position, lot);
        notifyDataSetChanged();
    }

    /**
     * Writes both the quantity, parsed from text, and the lot name; the quantity must parse or
     * Float.valueOf throws.
     */
    public void editItem(int position, String productLotName, String quantity) {
        mLotsList.get(position)
                .put("qty", Float.valueOf(quantity));
        mLotsList.get(position)
                .put("lot_name", productLotName);
        notifyItemChanged(position);
    }

    /**
     * NEW or CREATE_NOW lots leave the list, and the adapter drops confirm state. EXISTING or
     * PERFORMED lots are kept but marked UNLINK with quantity 0, so they no longer add to
     * getCollectedAmount. Any other status leaves the list as it is. A full refresh follows since
     * numbering can shift.
     */
    private void removeItem(int position) {
        int status = mLotsList.get(position).getStatus();
        if (status == SerialNumbersManagementFragment.STATUS_NEW || status == SerialNumbersManagementFragment.STATUS_CREATE_NOW) {
            mLotsList.remove(position);
            isConfirmState = false;
        } else if (status == SerialNumbersManagementFragment.STATUS_EXISTING || status == SerialNumbersManagementFragment.STATUS_PERFORMED) {
            // status 2 hides the lot instead of removing it from the list
            mLotsList.get(position).setStatus(SerialNumbersManagementFragment.STATUS_UNLINK);
            mLotsList.get(position).put("qty", 0);
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the row's id with the StockProductionLot model, and removes the row only after the
     * server succeeds. The row is looked up again when the response arrives.
     */
    private void removeLot(int position) {
        final StockPackOperationLot lot = mLotsList.get(position);
        ErpService.getInstance().getDataService().unlinkModel(lot.getId(),
                StockProductionLot.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        int index = mLotsList.indexOf(lot);
                        if (index < 0) {
                            return;
                        }
                        mLotsList.remove(index);
                        notifyItemRemoved(index);
                    }
                });
    }

    /**
     * Opens an edit dialog for the lot at position, with the linked record's name shown but
     * disabled.
     */
    private void clickAction(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.new_lot_dialog, null);
        builder.setView(dialogView);

        final StockPackOperationLot lot = getItems().get(position);
        String value = lot.getLotId().getValue();
        final String qty = String.valueOf(lot.getQTYDone());
        final String todoQty = String.valueOf(lot.getQTYTodo());

        final EditText nameView = dialogView.findViewById(R.id.lot_name_text_view);
        if (value != null) {
            nameView.setText(value);
        }
        final EditText quantityView = dialogView.findViewById(R.id.lot_quantity_text_view);
        if (qty != null) {
            // The field starts at the to-do quantity when that is positive, otherwise at the done
            // quantity.
            if (lot.getQTYTodo() > 0) {
                quantityView.setText(todoQty);
            } else {
                quantityView.setText(qty);
            }
        }
        if (value != null) {
            quantityView.selectAll();
            quantityView.requestFocus();
        }

        nameView.setEnabled(false);
        builder.setTitle(mContext.getString(R.string.update_lot_data));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final float qtyFloat;
                try {
                    // Empty or non-numeric text makes the parse throw, and the dialog closes with
                    // no change.
                    qtyFloat = Float.valueOf(quantityView.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // The limit is the pack operation's quantity minus everything done, plus this
                // lot's own done quantity (being replaced), plus eps. Example: product quantity 10
                // and 7 done in all, 3 of it on this lot, so the limit is 6.000001. Entering 6 is
                // accepted; 6.5 is ignored with no message.
                if (nameView.getText() != null && qty.toString() != null && qtyFloat > 0 && qtyFloat <= mPackOperation.getProductQTY() - getCollectedAmount() + lot.getQTYDone() + eps) {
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
        // Together with setCanceledOnTouchOutside below, this means only the OK or Cancel button
        // closes the dialog.
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(alertDialog);
    }

    /**
     * On OK the lot goes through removeLot and leaves the list only after the server responds,
     * unlike the unlink button, which changes local state at once.
     */
    private void deleteLotDialog(int position, String lotNumberText) {
        DialogUtil.confirmDialog(mContext)
                .setTitle(R.string.name)
                .setMessage(R.string.message_remove_lot)
                .setOkAction(R.string.delete, () -> removeLot(position))
                .show();
    }

    /**
     * Sets the done quantity directly from a float and redraws only that row.
     */
    public void updateItem(int position, float qty) {
        mLotsList.get(position).put("qty", qty);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StockPackOperationLot lot = mLotsList.get(position);

        // Unlinked rows are collapsed to zero size rather than removed, so every other row keeps
        // its position.
        if (mLotsList.get(position).getStatus() == SerialNumbersManagementFragment.STATUS_UNLINK) {
            holder.view.setVisibility(View.GONE);
            holder.view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            // A reused holder may have been collapsed for an unlinked lot, so its visibility and
            // size are restored here.
            if (holder.view.getVisibility() == View.GONE) {
                holder.view.setVisibility(View.VISIBLE);
                holder.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        }

        final TextView lotName = holder.lotName;
        final TextView lotCountText = holder.lotCount;
        final TextView lotNumberTextView = holder.lotNumber;

        if (isConfirmState) {
            lotNumberTextView.setText("LOT #" + String.valueOf(position + 1));
            lotName.setText("" + lot.getLotId().getValue());
            lotCountText.setText(String.valueOf(lot.getQTYDone()) + " / " + String.valueOf(lot.getQTYTodo()));
        } else {
            if (lot.getQTYTodo() > 0) {
                lotCountText.setText(String.valueOf(lot.getQTYDone()) + " / " + String.valueOf(lot.getQTYTodo()));
            } else {
                lotCountText.setText(String.valueOf(lot.getQTYDone()));
            }
            // Counts down: with 5 lots, position 0 shows LOT #5 and position 4 shows LOT #1.
            lotNumberTextView.setText("LOT #" + String.valueOf(mLotsList.size() - position));
            lotName.setText("" + lot.getLotName());
            // Falls back to the linked lot record's name when no lot name was typed.
            if (ValueHelper.isEmpty(lot.getLotName())) {
                lotName.setText("" + lot.getLotId().getValue());
            }
        }

        // The date row appears only when the lot has a best-before date, converted for display
        // through ValueHelper as a date-time field.
        if (lot.getBestBeforeDate() != null) {
            holder.dateLayout.setVisibility(View.VISIBLE);
            Object value = ValueHelper.applyDateTimeTranslation(mContext, lot.getBestBeforeDate(),
                    ErpFieldType.DATE_TIME);
            holder.lotDate.setText(value.toString());
        } else {
            holder.dateLayout.setVisibility(View.GONE);
        }

        LinearLayout layout = holder.mBackground;
        Button deleteBtn = holder.deleteButton;
        // Delete is offered only for CREATE_NOW lots that hold a positive done quantity.
        if (lot.getQTYDone() > 0) {
            if (mLotsList.get(position).getStatus() == SerialNumbersManagementFragment.STATUS_CREATE_NOW) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }

            layout.setBackgroundColor(mContext.getResources().getColor(R.color.lot_confirmed_green));
        } else {
            deleteBtn.setVisibility(View.GONE);
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
        }

    }

    /**
     * Every lot is returned, whatever its quantity. Along the way, EXISTING lots with zero done
     * quantity are switched to UNLINK in place, so the adapter's own items change as well.
     */
    public List<StockPackOperationLot> getConfirmedLot() {
        List<StockPackOperationLot> confirmedLots = new ArrayList<>();

        for (StockPackOperationLot lot : mLotsList) {

            if (lot.getStatus() == SerialNumbersManagementFragment.STATUS_EXISTING && lot.getQTYDone() == 0) {
                lot.setStatus(SerialNumbersManagementFragment.STATUS_UNLINK);
                confirmedLots.add(lot);
            } else {
                confirmedLots.add(lot);
            }
        }

        return confirmedLots;
    }

    /**
     * Sums done quantities over all rows; UNLINK rows add nothing because removeItem set their
     * quantity to 0.
     */
    public float getCollectedAmount() {
        float count = 0;

        for (StockPackOperationLot lot : mLotsList) {
            count += lot.getQTYDone();
        }

        return count;
    }

    @Override
    public int getItemCount() {
        return mLotsList.size();
    }

    /**
     * Returns the live backing list, so caller changes affect what the adapter shows.
     */
    public List<StockPackOperationLot> getItems() {
        return mLotsList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView lotCount;
        private TextView lotName;
        private TextView lotNumber;
        private TextView lotDate;
        private LinearLayout dateLayout;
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
            dateLayout = view.findViewById(R.id.date_layout);
            deleteButton = view.findViewById(R.id.btn_delete);
            unlinkButton = view.findViewById(R.id.btn_unlink);
            mBackground = view.findViewById(R.id.background_view);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteLotDialog(getAdapterPosition(), lotName.getText().toString());
                }
            });

            // The unlink button changes only local state; the delete button's path asks the server
            // first.
            unlinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(getAdapterPosition());
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the row's current index.
                    clickAction(getAdapterPosition());
                }
            });
        }
    }

}
