/*
 * Lists the serial-number lots of a stock operation as cards and tracks each lot's status with the
 * status constants of SerialNumbersManagementFragment. addItem either merges an incoming lot into
 * a matching existing one or inserts it as new. The unlink button changes rows locally, and the
 * delete button asks for confirmation and then unlinks the lot on the server. Unlinked rows stay
 * in the list but are collapsed to zero size, so getConfirmedLot still returns them.
 * isConfirmState switches the numbering direction and the name source during binding.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.framents.SerialNumbersManagementFragment;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class SerialNumbersListRecyclerAdapter extends RecyclerView.Adapter<SerialNumbersListRecyclerAdapter.ViewHolder> {
    /**
     * Stored by reference, so status and quantity changes here are visible to whoever passed the
     * list in.
     */
    private List<StockPackOperationLot> mLotsList;
    private Context mContext;

    public final String UNLICK = "unlink";
    public final String NEW = "new";
    public final String REMOVE = "remove";

    /**
     * Chooses between ascending and descending numbering and between name sources in bind. It is
     * cleared whenever a new lot is dropped through removeItem.
     */
    private boolean isConfirmState = false;
    /**
     * When this equals 1, the delete button is shown on every lot with a done quantity above zero,
     * not just on lots with the create-now status.
     */
    private int mInputOption;

    public SerialNumbersListRecyclerAdapter(Context context, List<StockPackOperationLot> packOperationLotList,
                                            boolean isConfirmState, int inputOption) {
        this.mLotsList = packOperationLotList;
        this.mContext = context;
        this.isConfirmState = isConfirmState;
        mInputOption = inputOption;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View lotItem = LayoutInflater.from(getContext())
                .inflate(R.layout.item_lot_recycler_card, parent, false);
        return new ViewHolder(lotItem);
    }


    /**
     * The incoming lot's name is compared with each listed lot's id value. The first match is
     * marked existing, gets qty 1 and the lot name, and only that row is refreshed, with nothing
     * inserted. For example, if a listed lot has id value "A" and a lot named "A" arrives, the
     * size stays the same and that lot's qty becomes 1. With no match, the lot is marked new and
     * inserted at the position, and the whole list is refreshed.
     */
    public void addItem(StockPackOperationLot packOperationLots, int position) {
        for (StockPackOperationLot lotInList : mLotsList) {
            if (lotInList.getLotId() != null
                    && packOperationLots.getLotName().equals(lotInList.getLotId().getValue())) {

                lotInList.setStatus(SerialNumbersManagementFragment.STATUS_EXISTING);
                lotInList.put("qty", 1);
                lotInList.put("lot_name", packOperationLots.getLotName());
                notifyItemChanged(mLotsList.indexOf(lotInList));
                return;
            }
        }
        packOperationLots.setStatus(SerialNumbersManagementFragment.STATUS_NEW);
        mLotsList.add(position, packOperationLots);
        notifyDataSetChanged();
    }

    /**
     * The dialog title is the lot name currently shown on the card. OK passes the position
     * captured when the dialog opened to removeLot.
     */
    private void deleteLotDialog(final int position, String item) {
        DialogUtil.confirmDialog(mContext)
                .setTitle(item)
                .setMessage(R.string.message_remove_sn)
                .setOkAction(R.string.delete, () -> removeLot(position))
                .show();
    }

    /**
     * A new lot is removed outright. An existing or performed lot stays in the list, marked unlink
     * with qty 0. Any other status is left unchanged, but the list is still refreshed.
     */
    private void removeItem(int position) {
        int status = mLotsList.get(position).getStatus();

        // Newly added lots are dropped; existing ones are only marked as removed
        if (mLotsList.get(position).getStatus() == SerialNumbersManagementFragment.STATUS_NEW) {

            mLotsList.remove(position);
            // Dropping a new lot switches binding to the descending, not-confirmed numbering.
            isConfirmState = false;

        } else if (status == SerialNumbersManagementFragment.STATUS_EXISTING
                || status == SerialNumbersManagementFragment.STATUS_PERFORMED) {
            mLotsList.get(position).setStatus(SerialNumbersManagementFragment.STATUS_UNLINK);
            // Zero quantity keeps this lot out of getCollectedAmount, and the row stays so
            // getConfirmedLot can still report it.
            mLotsList.get(position).put("qty", 0);
        }

        notifyDataSetChanged();
    }

    /**
     * Unlinks the lot's record in the StockProductionLot model through the shared data service.
     * Only onSuccess changes the list. It finds the lot again by indexOf, because positions may
     * have shifted while the request was running.
     */
    private void removeLot(int position) {
        final StockPackOperationLot lot = mLotsList.get(position);
        ErpService.getInstance().getDataService()
                .unlinkModel(lot.getId(),
                        StockProductionLot.getModel(),
                        new JsonResponseHandler<ErpBooleanResponse>() {
                            @Override
                            public void onSuccess(ErpBooleanResponse response) {
                                int index = mLotsList.indexOf(lot);
                                if (index >= 0) {
                                    mLotsList.remove(index);
                                    notifyItemRemoved(index);
                                }

                            }
                        });

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        StockPackOperationLot lotItem = mLotsList.get(position);

        // Unlinked rows are hidden and given 0x0 layout params so they take no space. A recycled
        // holder that was hidden is restored to full width and content height.
        if (mLotsList.get(position).getStatus() == SerialNumbersManagementFragment.STATUS_UNLINK) {
            holder.view.setVisibility(View.GONE);
            holder.view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else if (holder.view.getVisibility() == View.GONE) {
            holder.view.setVisibility(View.VISIBLE);
            holder.view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView lotName = holder.lotName;
        TextView lotNumber = holder.lotNumber;

        // In confirm state the numbers count up from 1. Otherwise they count down from the list
        // size: with 3 lots, position 0 shows "S/N #3" and position 2 shows "S/N #1".
        if (isConfirmState) {
            lotNumber.setText("S/N #" + String.valueOf(position + 1));

            if (lotItem.getLotId() != null) {
                lotName.setText("" + lotItem.getLotId().getValue());
            } else if (!ValueHelper.isEmpty(lotItem.getLotName())) {
                lotName.setText(lotItem.getLotName());

            }
        } else {

            lotNumber.setText("S/N #" + String.valueOf(mLotsList.size() - position));
            // Outside confirm state, the lot name is preferred and the lot id's value is the
            // fallback, so a lot with an empty name needs a non-null lot id here.
            if (ValueHelper.isEmpty(lotItem.getLotName())) {
                lotName.setText("" + lotItem.getLotId().getValue());

            } else {
                lotName.setText(lotItem.getLotName());

            }
        }

        holder.lotCount.setText(String.valueOf(lotItem.getQTYDone()));

        LinearLayout background = holder.mBackground;
        Button deleteButton = holder.deleteButton;
        // A done quantity above zero gives a green card. Zero gives a yellow card with the delete
        // button hidden.
        if (lotItem.getQTYDone() > 0) {

            if (mInputOption == 1
                    || lotItem.getStatus() == SerialNumbersManagementFragment.STATUS_CREATE_NOW) {
                deleteButton.setVisibility(View.VISIBLE);
            } else deleteButton.setVisibility(View.GONE);
            background.setBackgroundColor(mContext.getResources().getColor(R.color.lot_confirmed_green));
        } else {
            deleteButton.setVisibility(View.GONE);
            background.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));

        }
    }

    /**
     * Existing lots with zero done quantity are switched to unlink in place. Then every lot,
     * whatever its status, is added to a new list. The list is new, but the lot objects are the
     * same ones the adapter holds.
     */
    public List<StockPackOperationLot> getConfirmedLot() {
        List<StockPackOperationLot> packOperationLotList = new ArrayList<>();
        for (StockPackOperationLot lotItem : mLotsList) {
            if (lotItem.getStatus() == SerialNumbersManagementFragment.STATUS_EXISTING
                    && lotItem.getQTYDone() == 0) {
                lotItem.setStatus(SerialNumbersManagementFragment.STATUS_UNLINK);
            }
            packOperationLotList.add(lotItem);
        }

        return packOperationLotList;
    }

    /**
     * Each lot's done quantity is cast to int before it is added, and unlinked lots count as zero
     * because removeItem set their qty to 0.
     */
    public int getCollectedAmount() {
        int quantity = 0;
        for (StockPackOperationLot lotItem : mLotsList) {
            quantity += (int) lotItem.getQTYDone();
        }
        return quantity;
    }


    @Override
    public int getItemCount() {
        return mLotsList.size();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<StockPackOperationLot> getItems() {
        return mLotsList;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView lotCount;
        private TextView lotName;
        private TextView lotNumber;
        /**
         * Wired to removeItem, which changes only local state and makes no server call.
         */
        private Button unlinkButton;
        private View view;
        private Button deleteButton;

        private LinearLayout mBackground;


        public ViewHolder(View lotView) {
            super(lotView);
            view = lotView;
            lotCount = (TextView) lotView.findViewById(R.id.qty_count_text_view);
            lotName = (TextView) lotView.findViewById(R.id.lot_name_text_view);
            lotNumber = (TextView) lotView.findViewById(R.id.lot_number_text_view);
            deleteButton = (Button) lotView.findViewById(R.id.btn_delete);
            unlinkButton = (Button) lotView.findViewById(R.id.btn_unlink);
            mBackground = lotView.findViewById(R.id.background_view);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position and the displayed name are read when the button is clicked, so
                    // they match the row as it is at that moment.
                    deleteLotDialog(getAdapterPosition(), lotName.getText().toString());
                }
            });

            unlinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeItem(getAdapterPosition());
                }
            });

        }

    }
}
