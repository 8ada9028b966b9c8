/*
 * Shows a list of sale or purchase orders as cards in a RecyclerView and runs per-order actions
 * from a popup menu on each card. onBindViewHolder fills each card from an Order and hides any
 * label and value pair whose data is absent. The popup offers duplicate, edit, delete and confirm.
 * Duplicate calls the server and then notifies the OrderListener, and edit goes straight to the
 * listener. Delete and confirm first show a confirmation dialog, then call WarehouseService, and
 * on success remove the row from the shared mOrderList. Tapping a card opens the order lines
 * screen with the last filter passed to setFilter.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.SaleOrderLinesActivity;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.PurchaseOrderState;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

import org.apache.http.Header;

/**
 * The list given to the constructor is stored by reference, not copied, so addItem and the row
 * removals after delete or confirm also change the caller's list.
 */
public class SaleOrdersListRecyclerAdapter extends RecyclerView.Adapter<SaleOrdersListRecyclerAdapter.ViewHolder> {
    private List<Order> mOrderList;
    private Context mContext;
    /**
     * Only stored here. It is forwarded to the order lines screen when a card is tapped, and
     * setting it does not rebind any rows.
     */
    private int mSelectedFilter;
    private OrderListener mListener;
    /**
     * Decides both the customer label used in binding and whether the first popup menu item is
     * shown.
     */
    private OrderType mOrderType;

    public SaleOrdersListRecyclerAdapter(Context mContext, List<Order> orderList, OrderType orderType,
                                         OrderListener listener) {
        this.mOrderList = orderList;
        this.mContext = mContext;
        mOrderType = orderType;
        mListener = listener;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View saleOrderItem = LayoutInflater.from(getContext())
                .inflate(R.layout.list_item_so_po, parent, false);
        return new ViewHolder(saleOrderItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Bind reads the order at the given position from the same list that addItem and
        // removeItem change.
        final Order order = mOrderList.get(position);
        holder.saleName.setText(order.getName());
        TextView salesPerson = holder.salesPerson;
        TextView salesPersonTitle = holder.salesPersonTitle;

        // For PURCHASE the customer label text becomes the vendor string. For every other type the
        // label keeps its layout text and gets a leading icon instead.
        if (mOrderType.equals(OrderType.PURCHASE)) {
            holder.customerTitle.setText(R.string.vendor);
        } else {
            holder.customerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_word_c, 0, 0, 0);
        }

        if (order.getScheduledDate() != null) {
            // The scheduled date is formatted as a date-time by ValueHelper, which returns an
            // Object, so toString supplies the shown text.
            Object scheduled = ValueHelper.applyDateTimeTranslation(mContext, order.getScheduledDate(), ErpFieldType.DATE_TIME);
            holder.scheduledDate.setText(scheduled.toString());
            holder.scheduledDateTitle.setVisibility(View.VISIBLE);
            holder.scheduledDate.setVisibility(View.VISIBLE);
        } else {
            holder.scheduledDateTitle.setVisibility(View.GONE);
            holder.scheduledDate.setVisibility(View.GONE);
        }

        if (order.getSourceDocuments() != null) {
            holder.sourceDocTextVIew.setText(order.getSourceDocuments());
            holder.sourceDocTitle.setVisibility(View.VISIBLE);
            holder.sourceDocTextVIew.setVisibility(View.VISIBLE);
        } else {
            holder.sourceDocTitle.setVisibility(View.GONE);
            holder.sourceDocTextVIew.setVisibility(View.GONE);
        }

        // The salesperson slot falls back in order: the salesperson's value if set, else the
        // company name with the title switched to the company label, else both views are hidden.
        if (order.getSalesPerson() != null) {
            salesPerson.setText((order.getSalesPerson().getValue()));
            salesPerson.setVisibility(View.VISIBLE);
            salesPersonTitle.setVisibility(View.VISIBLE);
        } else if (!ValueHelper.isEmpty(order.getCompany())) {
            salesPerson.setText(order.getCompany());
            salesPersonTitle.setText(R.string.company);
            salesPerson.setVisibility(View.VISIBLE);
            salesPersonTitle.setVisibility(View.VISIBLE);
        } else {
            salesPerson.setVisibility(View.GONE);
            salesPersonTitle.setVisibility(View.GONE);
        }

        TextView customer = holder.customer;
        TextView customerTitle = holder.customerTitle;

        // The customer is shown only when present. Otherwise both the name and its title are
        // hidden, including the vendor label on purchase cards.
        if (order.getCustomer() != null) {
            customer.setText(order.getCustomer().getValue());
            customer.setVisibility(View.VISIBLE);
            customerTitle.setVisibility(View.VISIBLE);
        } else {
            customer.setVisibility(View.GONE);
            customerTitle.setVisibility(View.GONE);
        }

        TextView status = holder.status;
        // Both the status text and its background colour come from the order itself.
        status.setText(order.getResourceState());
        status.setBackgroundResource(order.getResColor());

        // The total and the untaxed amount below use the same format string, filled with the
        // formatted amount and the currency's value. The currency is read without a null check, so
        // every bound order needs one.
        String format = getContext().getString(R.string.SO_subtotal_format,
                ValueHelper.getStringBeautyFormat(order.getTotal()),
                order.getCurrency().getValue());
        holder.total.setText(format);

        TextView date = holder.date;
        TextView dateAnnotation = holder.dateAnnotation;

        // The creation date uses the same date-time formatting as the scheduled date, and its
        // value and annotation are hidden together when it is absent.
        if (order.getCreateDate() != null) {
            date.setText(ValueHelper.applyDateTimeTranslation(mContext, order.getCreateDate(), ErpFieldType.DATE_TIME).toString());
            date.setVisibility(View.VISIBLE);
            dateAnnotation.setVisibility(View.VISIBLE);
        } else {
            date.setVisibility(View.GONE);
            dateAnnotation.setVisibility(View.GONE);
        }
        String untaxed = getContext().getString(R.string.SO_subtotal_format,
                ValueHelper.getStringBeautyFormat(order.getUntaxed()),
                order.getCurrency().getValue());
        holder.untaxedAmountTotal.setText(untaxed);
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    /**
     * Returns the live list that backs the adapter, not a copy.
     */
    public List<Order> getItems() {
        return mOrderList;
    }

    /**
     * Inserts into the shared list and notifies only that row. The position must lie between 0 and
     * the current size.
     */
    public void addItem(SaleOrder saleOrder, int position) {
        mOrderList.add(position, saleOrder);
        notifyItemInserted(position);
    }

    /**
     * Only affects cards tapped afterwards, because the value is read when the lines screen is
     * opened.
     */
    public void setFilter(int filter) {
        mSelectedFilter = filter;
    }

    /**
     * Callers pass the index found by indexOf at the moment the server replies, so the index
     * matches the list as it is then.
     */
    private void removeItem(int position) {
        mOrderList.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Callbacks for the menu actions this adapter does not finish by itself: after a successful
     * duplicate, and for edit.
     */
    public interface OrderListener {
        void onClickDuplicate(ErpId duplicatedOrderID);

        void onClickEdit(Order orderData);
    }

    /**
     * The holder also serves as the click listener for the whole card, and it reads the adapter's
     * list, type and filter directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView saleName;
        public TextView salesPerson;
        public TextView salesPersonTitle;
        public TextView status;
        public TextView customer;
        public TextView customerTitle;
        public TextView totalTitle;
        public TextView total;
        public TextView untaxedAmount;
        public TextView untaxedAmountTotal;
        public TextView date;
        public TextView dateAnnotation;
        public TextView scheduledDateTitle;
        public TextView scheduledDate;
        public TextView sourceDocTextVIew;
        public TextView sourceDocTitle;
        public LinearLayout anchor;
        public View bottomAnchor;

        public ViewHolder(View saleItem) {
            super(saleItem);
            saleName = (TextView) saleItem.findViewById(R.id.sale_name);
            salesPerson = (TextView) saleItem.findViewById(R.id.salesperson_name_text_view);
            salesPersonTitle = (TextView) saleItem.findViewById(R.id.salesperson_name_title);
            status = (TextView) saleItem.findViewById(R.id.status_text_view);
            customer = (TextView) saleItem.findViewById(R.id.customer_name_text_view);
            customerTitle = (TextView) saleItem.findViewById(R.id.customer_name_title);
            total = (TextView) saleItem.findViewById(R.id.total_text_view);
            totalTitle = (TextView) saleItem.findViewById(R.id.total_title);
            untaxedAmount = (TextView) saleItem.findViewById(R.id.untaxed_amount_title);
            untaxedAmountTotal = (TextView) saleItem.findViewById(R.id.untaxed_amount_text_view);
            date = (TextView) saleItem.findViewById(R.id.order_date_text_view);
            dateAnnotation = (TextView) saleItem.findViewById(R.id.order_date_title);
            scheduledDateTitle = (TextView) saleItem.findViewById(R.id.scheduled_date_title);
            scheduledDate = (TextView) saleItem.findViewById(R.id.scheduled_date_text_view);
            sourceDocTextVIew = (TextView) saleItem.findViewById(R.id.source_doc_text_view);
            sourceDocTitle = (TextView) saleItem.findViewById(R.id.source_doc_title);
            anchor = (LinearLayout) saleItem.findViewById(R.id.popup_anchor);
            bottomAnchor = saleItem.findViewById(R.id.bottom_anchor);
            // A tap anywhere on the card outside the popup anchor goes to onClick below.
            saleItem.setOnClickListener(this);

            // Tapping the anchor builds a new popup each time. The popup is attached to the bottom
            // anchor view and aligned to its end edge.
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(mContext, bottomAnchor, Gravity.END);
                    popupMenu.getMenuInflater().inflate(R.menu.sale_order_popup_menu, popupMenu.getMenu());

                    // The order is taken from the holder's current adapter position when the
                    // anchor is tapped, not when the card was bound.
                    final Order order = mOrderList.get(getAdapterPosition());

                    String state = order.getState();

                    // The fourth menu item is hidden when the order's state equals the sale,
                    // purchase or done value. This is checked against both sale and purchase
                    // states, whatever the adapter's type.
                    popupMenu.getMenu().getItem(3).setVisible(!state.equals(SaleOrderState.SALE.getValue())
                            && !state.equals(PurchaseOrderState.PURCHASE.getValue())
                            && !state.equals(PurchaseOrderState.DONE.getValue()));

                    // The first menu item is shown only when the adapter lists SALES orders.
                    popupMenu.getMenu().getItem(0).setVisible(mOrderType.equals(OrderType.SALES));


                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // A progress dialog is shown for every menu choice. The edit, delete
                            // and confirm branches hide it right away, and the duplicate branch
                            // keeps it until the server replies.
                            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
                            switch (menuItem.getItemId()) {
                                case R.id.so_duplicate:
                                    // Duplication runs on the server. On success a toast is shown,
                                    // the dialog is hidden, and the listener gets the id of the
                                    // order that was copied. onFinish hides the dialog again,
                                    // which also covers the failure path.
                                    WarehouseService.shared().duplicateSaleOrder(
                                            order.getModel(), order.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                                                @Override
                                                public void onSuccess(ErpBaseResponse response) {
                                                    Toast.makeText(mContext, "Copy of order successfully complete", Toast.LENGTH_SHORT).show();
                                                    DialogUtil.hideDialog(dialog);

                                                    mListener.onClickDuplicate(order.getId());
                                                }

                                                @Override
                                                public void onFinish() {
                                                    DialogUtil.hideDialog(dialog);
                                                }
                                            });
                                    return true;
                                case R.id.so_edit:
                                    DialogUtil.hideDialog(dialog);

                                    mListener.onClickEdit(order);

                                    return true;
                                case R.id.so_delete:
                                    DialogUtil.hideDialog(dialog);
                                    // Delete asks for confirmation first. The OK action passes
                                    // this same progress dialog on to cancelOrder, which shows it
                                    // again.
                                    DialogUtil.confirmDialog(getContext())
                                            .setTitle(R.string.delete_order_dialog_title)
                                            .setMessage(R.string.delete_order_message)
                                            .setOkAction(R.string.delete, ()-> cancelOrder(dialog, order))
                                            .show();
                                    return true;
                                case R.id.so_confirm:
                                    DialogUtil.hideDialog(dialog);
                                    // Confirming opens its own dialog and creates a new progress
                                    // dialog if the user agrees.
                                    askConfirmOrder(order);
                                    return true;

                            }

                            return true;
                        }
                    });
                    popupMenu.show();

                }
            });
        }

        /**
         * Orders that are not sales orders are cancelled on the server first, and deleted only
         * once the cancel succeeds. Sales orders go straight to deletion. On either kind of cancel
         * failure the dialog is hidden and the row stays.
         */
        private void cancelOrder(final ProgressDialog dialog, final Order order) {
            DialogUtil.showDialog(dialog);
            if (!order.isSalesOrder()) {

                WarehouseService.shared().cancelOrder(
                        order.getModel(), order.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                            @Override
                            public void onSuccess(ErpBaseResponse response) {
                                deleteOrder(dialog, order);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                super.onFailure(statusCode, headers, responseBody, error);
                                DialogUtil.hideDialog(dialog);
                            }

                            @Override
                            public void onFail(ErpBaseResponse response) {
                                super.onFail(response);
                                DialogUtil.hideDialog(dialog);
                            }
                        });
            } else {
                deleteOrder(dialog, order);
            }

        }

        /**
         * The confirmation message includes the order name. OK shows a fresh progress dialog and
         * calls confirmOrder. On success a toast is shown and the order's row is dropped from this
         * list, and onFinish hides the dialog on every outcome.
         */
        private void askConfirmOrder(final Order order) {

            DialogUtil.confirmDialog(mContext)
                    .setTitle(R.string.confirm_the_order)
                    .setMessage(mContext.getString(R.string.so_po_confirm_order_message, order.getName()))
                    .setOkAction(() -> {

                        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
                        WarehouseService.shared().confirmOrder(
                                order.getModel(), order.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                                    @Override
                                    public void onSuccess(ErpBaseResponse response) {
                                        Toast.makeText(mContext, "Quotation " + order.getName() + " was confirmed", Toast.LENGTH_SHORT).show();
                                        DialogUtil.hideDialog(dialog);
                                        // The order is looked up when the response arrives, so rows
                                        // inserted or removed meanwhile are taken into account.
                                        int position = mOrderList.indexOf(order);
                                        // An index of -1 means the order has already left the
                                        // list, and then nothing is removed.
                                        if (position >= 0) {
                                            removeItem(position);
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        DialogUtil.hideDialog(dialog);
                                    }
                                });
                    }).show();


        }

        /**
         * Expects the progress dialog to be showing already. On success it shows a toast, hides
         * the dialog, and removes the row found again by indexOf. Both failure callbacks only hide
         * the dialog.
         */
        private void deleteOrder(final ProgressDialog dialog, final Order order) {


            WarehouseService.shared().deleteOrder(
                    order.getModel(), order.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                        @Override
                        public void onSuccess(ErpBaseResponse response) {
                            Toast.makeText(mContext, "Order was successfully deleted", Toast.LENGTH_SHORT).show();
                            DialogUtil.hideDialog(dialog);
                            int position = mOrderList.indexOf(order);
                            if (position >= 0) {
                                removeItem(position);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            DialogUtil.hideDialog(dialog);

                        }

                        @Override
                        public void onFail(ErpBaseResponse response) {
                            super.onFail(response);
                            DialogUtil.hideDialog(dialog);
                        }
                    });
        }

        @Override
        public void onClick(View view) {
            // The type passed on comes from the order's own isSalesOrder flag, not from the
            // adapter's mOrderType. It is sent together with the order id and the stored filter.
            final Order order = mOrderList.get(getAdapterPosition());
            OrderType orderType = (order.isSalesOrder()) ? OrderType.SALES : OrderType.PURCHASE;
            Intent sealInfoIntent = SaleOrderLinesActivity.newInstance(mContext,
                    order.getId(), mSelectedFilter, orderType);

            mContext.startActivity(sealInfoIntent);
        }
    }
}
