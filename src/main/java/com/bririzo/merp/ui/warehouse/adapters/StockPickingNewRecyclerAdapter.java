/*
 * Binds a list of stock pickings to cards built from list_item_stock_picking. Each card shows the
 * reference, source document, destination, partner, state badge, scheduled date, carrier,
 * backorder, responsible user and priority, and hides the views whose value is absent. The
 * ListType given at construction decides whether a card shows inline validate and print buttons or
 * a popup menu anchor. Taps on the card, the inline buttons and the popup items all go to the
 * TransferPickingListener, with an ACTION_ code naming the chosen action. mItems is read during
 * binding and again when a popup opens, so setData and changeItemDisplayStatus both end with a
 * full refresh.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.AstirHelper;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;
import java.util.Locale;

public class StockPickingNewRecyclerAdapter extends BaseListAdapter<StockPicking, StockPickingNewRecyclerAdapter.ViewHolder> {

    /**
     * Action codes passed to TransferPickingListener.onPerformAction. They are distinct within
     * this adapter, so a listener can switch on them, but they are not shared with other adapters:
     * in the wave list, 0 means start rather than validate.
     */
    public static final int ACTION_VALIDATE = 0;
    public static final int ACTION_PRINT = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_DETAIL = 3;
    public static final int ACTION_TRANSFER_TO_PACKAGES_SCREEN = 4;
    public static final int ACTION_FREIGHT = 5;
    public static final int ACTION_MARK_AS_RECEIVED = 6;

    /**
     * Receives every card tap and chosen action; it is called without a null check, so it must be
     * non-null.
     */
    private final TransferPickingListener<StockPicking> mListener;
    private final Context mContext;
    /**
     * Fixed for the adapter's lifetime and read on every bind and every popup to choose which
     * buttons and menu items appear.
     */
    private final ListType type;

    public StockPickingNewRecyclerAdapter(
            ListType type,
            Context context,
            List<StockPicking> items,
            TransferPickingListener<StockPicking> listener) {
        mContext = context;
        this.type = type;
        mItems = items;
        mListener = listener;
    }

    private boolean isGroupStockUser() {
        return WarehouseService.shared().isGroupStockUser(mContext);
    }

    /**
     * Marks the first picking whose id equals the given one as received, writing the lowercased
     * localized RECEIVED label into display_state and true into is_received on the record itself.
     * The loop stops at the first match, so later records with the same id stay unchanged. The
     * whole list is refreshed even when no record matches.
     */
    public void changeItemDisplayStatus(ErpId id) {
        for (StockPicking picking : mItems) {

            if (ValueHelper.eq(picking.getId(), id)) {
                // Lowercasing with Locale.ROOT keeps the stored label independent of the device
                // locale's case rules.
                picking.put("display_state", mContext.getString(StockPickingState.RECEIVED.getResource()).toLowerCase(Locale.ROOT));
                picking.put("is_received", true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so later changes the caller
     * makes to that list appear after the next refresh.
     */
    @Override
    public void setData(List<StockPicking> recordList) {
        mItems = recordList;
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_stock_picking, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Card views are reused across rows, so most optional views are explicitly shown or hidden in
     * both branches; a branch that only set text would keep a visibility left over from an earlier
     * record.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StockPicking record = mItems.get(position);

        String sourceDocument = record.getSourceDocument();
        if (ValueHelper.isEmpty(sourceDocument)) {
            holder.mPickingSourceDocument.setVisibility(View.GONE);
        } else {
            holder.mPickingSourceDocument.setVisibility(View.VISIBLE);
            holder.mPickingSourceDocument.setText(sourceDocument);
        }
        // Tapping the card passes the inverse of the open-details preference as the listener's
        // boolean, so with that preference on the listener receives false.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(record, !ErpPreference.isOpenDetails(mContext)));
        holder.mPickingHeadLine.setText(record.getReference());
        ErpIdPair destinationField = record.getDestination();
        String dest = destinationField != null ? destinationField.getValue() : null;

        // With the short-name preference on and a non-empty destination, only what
        // ValueHelper.substringAfterLast returns for '/' is shown. Otherwise the full value is
        // shown, or null when the record has no destination.
        holder.mPickingDestination.setText(ErpPreference.showShortLocationName(mContext) && !ValueHelper.isEmpty(dest)
                ? ValueHelper.substringAfterLast(dest, '/')
                : dest);

        ErpIdPair partnerField = record.getPartner();
        if(record.getPartner() != null) {
            holder.mPickingPartner.setText(partnerField.getValue());
            holder.mPickingPartner.setVisibility(View.VISIBLE);
        } else {
            holder.mPickingPartner.setVisibility(View.GONE);
        }

        // BATCH_TRANSFERS shows the inline validate/print buttons and hides the popup anchor.
        // PACKAGE_MANAGEMENT and CHECKING_MODE only hide the anchor and leave batchTransfersLayout
        // gone, as the layout starts it. Every other type hides the batch buttons and shows the anchor.
        if (type.equals(ListType.BATCH_TRANSFERS)) {
            holder.batchTransfersLayout.setVisibility(View.VISIBLE);
            // In batch mode the validate button appears for every state except DONE, while print
            // is always offered.
            holder.btnValidateTransfer.setVisibility(!record.getState().equals(StockPickingState.DONE) ? View.VISIBLE : View.GONE);
            holder.anchor.setVisibility(View.GONE);

            holder.btnValidateTransfer.setOnClickListener(v ->
                    mListener.onPerformAction(record, ACTION_VALIDATE)
            );

            holder.btnPrint.setOnClickListener(v ->
                    mListener.onPerformAction(record, ACTION_PRINT)
            );
        } else if (type.equals(ListType.PACKAGE_MANAGEMENT) || type.equals(ListType.CHECKING_MODE)) {
            holder.anchor.setVisibility(View.GONE);
        } else {
            holder.batchTransfersLayout.setVisibility(View.GONE);
            holder.anchor.setVisibility(View.VISIBLE);
        }

        // Tints the badge's existing background drawable with the color resource of the picking's
        // state, drawing that color over the drawable with SRC_OVER.
        holder.mPickingState.getBackground().setColorFilter(mContext.getResources().getColor(record.getState().getColor()), PorterDuff.Mode.SRC_OVER);
        holder.mPickingState.setText(record.getState().getResource());

        // The date is passed through ValueHelper.applyDateTimeTranslation as a date-time field and
        // shown by calling toString on whatever it returns.
        if (record.getScheduledDatePicking() != null) {
            Object date = ValueHelper.applyDateTimeTranslation(mContext, record.getScheduledDatePicking(), ErpFieldType.DATE_TIME);
            holder.mPickingDate.setText(date.toString());
            holder.mPickingDate.setVisibility(View.VISIBLE);
        } else {
            holder.mPickingDate.setVisibility(View.GONE);
        }

        if (ValueHelper.isEmpty(record.getCarrier())) {
            holder.mPickingCarrier.setVisibility(View.GONE);
        } else {
            holder.mPickingCarrier.setVisibility(View.VISIBLE);
            holder.mPickingCarrier.setText(record.getCarrier().getValue());
        }

        if (record.getBackOrder() != null) {
            holder.mPickingBackOrder.setText(record.getBackOrder().getValue());
            holder.mPickingBackOrder.setVisibility(View.VISIBLE);
        } else {
            holder.mPickingBackOrder.setVisibility(View.GONE);
        }

        // The responsible-user line is filled or hidden only when the server reports version 13;
        // on other versions this method leaves that view's visibility as it was.
        if (ErpService.getInstance().isV13()) {
            if (record.getResponsibleUser() != null) {
                String assignedUsername = record.getResponsibleUser().getValue();
                setUserText(holder.mAssignedUser, assignedUsername);
            } else {
                holder.mAssignedUser.setVisibility(View.GONE);
            }
        }

        // Priority is shown only when it is set and not UNKNOWN.
        if (record.getPriority() != null && !record.getPriority().equals(StockPicking.Priority.UNKNOWN)) {
            holder.mPrioritiseOrders.setVisibility(View.VISIBLE);
            holder.mPrioritiseOrders.setText(record.getPriority().getResource());

            // On version 14 and higher a NORMAL priority gets red_text; every other shown priority
            // gets the textColorDarkBlue90 style.
            if (ErpService.getInstance().isV14AndHigher() && record.getPriority().equals(StockPicking.Priority.NORMAL)) {
                holder.mPrioritiseOrders.setTextColor(mContext.getResources().getColor(R.color.red_text));
            } else {
                holder.mPrioritiseOrders.setTextAppearance(mContext, R.style.textColorDarkBlue90);
            }

        } else {
            holder.mPrioritiseOrders.setVisibility(View.GONE);
        }

        // These three views are hidden on every bind, whatever the record or list type.
        holder.tvAvailability.setVisibility(View.GONE);
        holder.tvOrderNr.setVisibility(View.GONE);
        holder.tvRecipientName.setVisibility(View.GONE);
    }

    private void onBindValidate(StockPicking record, View v) {
        mListener.onPerformAction(record, ACTION_VALIDATE);
    }

    private void onBindAddPackages(StockPicking record, View v) {
        mListener.onPerformAction(record, ACTION_TRANSFER_TO_PACKAGES_SCREEN);
    }

    private void onBindFreight(StockPicking record, View v) {
        mListener.onPerformAction(record, ACTION_FREIGHT);
    }

    private void onBindDialogSetQty(ViewHolder holder, StockPicking record, View v) {
        AstirHelper astirHelper = new AstirHelper(holder.itemView, (AppCompatActivity) mContext, record);
        astirHelper.dialogSetQty();
    }

    /**
     * Shows the username when it is non-empty and hides the view otherwise, so a blank name never
     * leaves an empty line.
     */
    private void setUserText(TextView textView, String username) {
        if (!ValueHelper.isEmpty(username)) {
            textView.setText(username);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public List<StockPicking> getItems() {
        return mItems;
    }

    /**
     * Ids are row positions, so an item's id changes when rows before it are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up each card view once and wires the popup anchor here rather than in
     * onBindViewHolder, so the listener must find its picking at click time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mPickingHeadLine;
        TextView mPickingDate;
        TextView mPickingPartner;
        TextView mPickingDestination;
        TextView mPickingBackOrder;
        TextView mPickingSourceDocument;
        TextView mPrioritiseOrders;
        TextView mPrioritiseOrdersLabel;
        TextView mPickingState;
        TextView mMgtTag;
        TextView mSdTag;
        TextView mPickingCarrier;
        TextView mAssignedUser;
        TextView mPickingWeight;
        View batchTransfersLayout;
        View btnValidateTransfer;
        View btnPrint;
        LinearLayout anchor;
        View bottomAnchor;
        View astirButtonsLayout;
        View btnValidate, btnAddPackages, btnFreight;
        TextView mFreightService;
        TextView mQtyButton;
        TextView tvAvailability;
        TextView tvRecipientName;
        TextView tvOrderNr;

        public ViewHolder(View itemView) {
            super(itemView);
            mPickingHeadLine = itemView.findViewById(R.id.picking_headline);
            mPickingDate = itemView.findViewById(R.id.textViewDate);
            mPickingPartner = itemView.findViewById(R.id.textViewPartner);
            mPickingDestination = itemView.findViewById(R.id.textViewDest);
            mPickingBackOrder = itemView.findViewById(R.id.textViewBackOrder);
            mPickingSourceDocument = itemView.findViewById(R.id.textViewSourceDocument);
            mPrioritiseOrders = itemView.findViewById(R.id.textViewPrioritiseOrders);
            mPrioritiseOrdersLabel = itemView.findViewById(R.id.textViewPrioritiseOrdersLabel);
            mPickingState = itemView.findViewById(R.id.textViewState);
            mMgtTag = itemView.findViewById(R.id.mgt_tag);
            mSdTag = itemView.findViewById(R.id.sd_tag);
            mPickingCarrier = itemView.findViewById(R.id.textViewCarrier);
            mAssignedUser = itemView.findViewById(R.id.textViewAssignedUser);
            mPickingWeight = itemView.findViewById(R.id.textViewWeight);
            batchTransfersLayout = itemView.findViewById(R.id.batch_transfers_btns_layout);
            btnValidateTransfer = itemView.findViewById(R.id.action_validate_transfer);
            btnPrint = itemView.findViewById(R.id.action_print);
            anchor = itemView.findViewById(R.id.popup_anchor);
            bottomAnchor = itemView.findViewById(R.id.bottom_anchor);

            astirButtonsLayout = itemView.findViewById(R.id.buttons_layout);
            btnValidate = itemView.findViewById(R.id.action_move);
            btnAddPackages = itemView.findViewById(R.id.action_add_packages);
            btnFreight = itemView.findViewById(R.id.action_freight);
            mFreightService = itemView.findViewById(R.id.tv_freight_service);
            mQtyButton = itemView.findViewById(R.id.action_qty);
            tvAvailability = itemView.findViewById(R.id.tv_availability);
            tvRecipientName = itemView.findViewById(R.id.tv_recipient_name);
            tvOrderNr = itemView.findViewById(R.id.tv_order_nr);

            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picking is fetched when the menu opens, so it reflects the current
                    // mItems and the row's current position rather than the record seen at bind
                    // time.
                    final StockPicking picking = mItems.get(getAdapterPosition());
                    // The popup hangs from bottomAnchor, aligned to its end edge, rather than from
                    // the tapped anchor.
                    PopupMenu popup = new PopupMenu(mContext, bottomAnchor, Gravity.END);
                    // Batch lists use the astir menu as inflated. Every other type uses the
                    // standard menu, where validate follows isShowValidate, mark-as-received is
                    // always hidden, and cancel is hidden for DONE and CANCELLED pickings.
                    if (type.equals(ListType.BATCH_TRANSFERS)) {
                        popup.getMenuInflater().inflate(R.menu.picking_card_popup_menu_astir, popup.getMenu());
                    } else {
                        popup.getMenuInflater().inflate(R.menu.picking_card_popup_menu, popup.getMenu());
                        popup.getMenu().findItem(R.id.picking_validate).setVisible(picking.isShowValidate());
                        popup.getMenu().findItem(R.id.menu_mark_as_received).setVisible(false);
                        if (picking.getState().equals(StockPickingState.DONE) || picking.getState().equals(StockPickingState.CANCELLED)) {
                            popup.getMenu().findItem(R.id.picking_cancel).setVisible(false);
                        } else {
                            popup.getMenu().findItem(R.id.picking_cancel).setVisible(true);
                        }
                    }

                    // Each known menu id maps to one action code, and every click is reported as
                    // handled, including ids that match no case.
                    popup.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case R.id.picking_validate:
                                mListener.onPerformAction(picking, ACTION_VALIDATE);
                                break;
                            case R.id.picking_add_packages:
                                mListener.onPerformAction(picking, ACTION_TRANSFER_TO_PACKAGES_SCREEN);
                                return true;
                            case R.id.picking_print:
                                mListener.onPerformAction(picking, ACTION_PRINT);
                                break;
                            case R.id.picking_cancel:
                                mListener.onPerformAction(picking, ACTION_CANCEL);
                                return true;
                            case R.id.picking_details:
                                mListener.onPerformAction(picking, ACTION_DETAIL);
                                break;
                            case R.id.action_freight:
                                mListener.onPerformAction(picking, ACTION_FREIGHT);
                                break;
                            case R.id.menu_mark_as_received:
                                mListener.onPerformAction(picking, ACTION_MARK_AS_RECEIVED);
                                break;
                        }
                        return true;
                    });

                    popup.show();
                }
            });
        }
    }

}
