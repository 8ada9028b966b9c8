/*
 * Binds a list of Inventory records to list_item_inventory rows and routes row taps and popup-menu
 * choices back to an OrderClickListener. The adapter keeps the list reference it is given, either
 * in the constructor or through setData. onBindViewHolder and the ViewHolder's click handlers both
 * read items by position from that same list. onBindViewHolder fills in the name, the formatted
 * dates, the optional ErpIdPair fields and the tinted state label. The ViewHolder sends a
 * whole-row tap to onClick and opens a PopupMenu from the overflow button; its entries call
 * validate, cancel or finishInventory. Which entries appear is worked out each time the menu
 * opens, from the row's InventoryState, the stored warehouse role and ErpService feature checks.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.util.InventoryState;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;

public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.ViewHolder> {

    /**
     * Not final, because setData swaps in a new list. Binding and the click handlers both index
     * into whatever list is held here at that moment.
     */
    private List<Inventory> mInventories;

    private final Context mContext;
    /**
     * Receives row taps and the three popup-menu actions, each with the Inventory at the tapped
     * position.
     */
    private final OrderClickListener mListener;

    public InventoryAdapter(Context context, List<Inventory> orders, OrderClickListener listener) {
        this.mContext = context;
        this.mInventories = orders;
        this.mListener = listener;
    }

    private Inventory getItem(int position){
        return mInventories.get(position);
    }

    /**
     * Replaces the list reference and redraws every row, because notifyDataSetChanged does no
     * diffing.
     */
    public void setData(List<Inventory> orders){
        mInventories = orders;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_inventory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position indexes mInventories directly, so the list must not change size without a
        // matching notify call.
        Inventory item = getItem(position);

        InventoryState state = item.getState();

        holder.inventoryName.setText(item.getName());
        // The date line is hidden when the inventory has no date. applyDateTimeTranslation returns
        // an Object, so the view shows its toString().
        if (item.getDate() != null) {
            Object formatedDate = ValueHelper.applyDateTimeTranslation(mContext, item.getDate(), ErpFieldType.DATE_TIME);
            holder.inventoryDate.setText(formatedDate.toString());
            holder.inventoryDate.setVisibility(View.VISIBLE);
        } else {
            holder.inventoryDate.setVisibility(View.GONE);
        }
        // The last-update timestamp gets the same date-time translation as the inventory date.
        if (item.getUpdated() != null) {
            Date date = item.getUpdated();
            Object formatedUpdatedDate = ValueHelper.applyDateTimeTranslation(mContext, date, ErpFieldType.DATE_TIME);
            holder.updatedOn.setText(formatedUpdatedDate.toString());
        }

        // The five detail fields pass a null title, so only their value view hides when the data
        // is missing. The updated-by pair passes its title, so its label and value disappear
        // together.
        setValue(null, holder.productValue, item.getProduct());
        setValue(null, holder.lotValue, item.getLot());
        setValue(null, holder.locationValue, item.getLocation());
        setValue(null, holder.packageValue, item.getPack());
        setValue(null, holder.ownerValue, item.getPartner());
        setValue(holder.updatedByTitle, holder.updatedByValue, item.getUpdatedBy());

        // Only when all five detail pairs are null, which means setValue hid every detail value,
        // is the updated-on title's padding set to zero.
        if(item.getProduct() == null && item.getLot() == null && item.getLocation() == null
                && item.getPack() == null && item.getPartner() == null) {
            holder.updatedOnTitle.setPadding(0,0,0,0);
        }

        holder.viewState.setText(item.getState().getTitle());
        // Tints the state label's existing background drawable with the colour resource taken from
        // the item's state; SRC_OVER draws that colour over the drawable.
        holder.viewState.getBackground().setColorFilter(mContext.getResources().getColor(item.getState().getResColor()),
                PorterDuff.Mode.SRC_OVER);
        // The overflow button is shown for any state except VALIDATED, DRAFT and WAITING. For
        // example, an IN_PROGRESS row shows it.
        if(state.equals(InventoryState.VALIDATED) || state.equals(InventoryState.DRAFT) || state.equals(InventoryState.WAITING)) {
            holder.menuButton.setVisibility(View.GONE);
        } else {
            holder.menuButton.setVisibility(View.VISIBLE);
        }

        // The warning needs two conditions: the inventory reports outdated lines, and ErpService
        // has this CustomBehavior flag on. If either is false, the warning is hidden.
        if(item.hasOutdatedLines() && ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            holder.warningMessage.setVisibility(View.VISIBLE);
        } else {
            holder.warningMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows data's display value in value, or hides value (and title, when one is passed) if data
     * is null. When data is present, value is made visible again.
     */
    private void setValue(TextView title, TextView value, ErpIdPair data) {
        if (data != null) {
            value.setText(data.getValue());
            value.setVisibility(View.VISIBLE);
        } else {
            value.setVisibility(View.GONE);
            if (title != null) {
                title.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mInventories.size();
    }

    /**
     * Callbacks for a row tap and for the popup's validate, cancel and finish entries. Each
     * receives the Inventory at the tapped adapter position.
     */
    public interface OrderClickListener {
        void onClick(Inventory inventory);
        void validate(Inventory inventory);
        void cancel(Inventory inventory);
        void finishInventory(Inventory inventory);
    }

    /**
     * Looks up the row's views once at inflation. Its click handlers find their item by adapter
     * position at click time, not from the item that was bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView inventoryName;
        private TextView viewState;
        private TextView productValue;
        private TextView locationValue;
        private TextView packageValue;
        private TextView lotValue;
        private TextView ownerValue;
        private TextView inventoryDate;
        private TextView updatedOn;
        private TextView updatedByValue;
        private TextView updatedByTitle;
        private TextView updatedOnTitle;
        private TextView warningMessage;
        private AppCompatImageButton menuButton;

        public ViewHolder(View itemView) {
            super(itemView);

            inventoryName = itemView.findViewById(R.id.inventory_name);
            viewState = itemView.findViewById(R.id.textViewState);
            productValue = itemView.findViewById(R.id.product_value);
            locationValue = itemView.findViewById(R.id.location_value);
            ownerValue = itemView.findViewById(R.id.owner_value);
            packageValue = itemView.findViewById(R.id.package_value);
            lotValue = itemView.findViewById(R.id.lot_value);
            inventoryDate = itemView.findViewById(R.id.inventory_date_value);
            updatedByTitle = itemView.findViewById(R.id.updated_by_title);
            updatedByValue = itemView.findViewById(R.id.updated_by_value);
            updatedOn = itemView.findViewById(R.id.update_date_value);
            updatedOnTitle = itemView.findViewById(R.id.update_date_title);
            warningMessage = itemView.findViewById(R.id.tv_warning);

            menuButton = itemView.findViewById(R.id.menu_button);
            menuButton.setOnClickListener(view -> {
                // The state is read when the menu opens, so entry visibility matches whatever item
                // is at that position at that moment.
                InventoryState state = mInventories.get(getAdapterPosition()).getState();
                PopupMenu popup = new PopupMenu(mContext, menuButton, Gravity.END);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.inventory_adjustments_popup_menu, popup.getMenu());
                MenuItem cancelMenuItem = popup.getMenu().findItem(R.id.cancel);
                MenuItem validateMenuItem = popup.getMenu().findItem(R.id.validate);
                MenuItem finishInventoryMenuItem = popup.getMenu().findItem(R.id.finish_inventory);
                // Validate is visible if ErpService.isV13AndHigher() is true or the stored
                // warehouse role equals group_stock_manager. Because the literal is on the left of
                // equals, a null role gives false instead of throwing.
                validateMenuItem.setVisible(ErpService.getInstance().isV13AndHigher() || "group_stock_manager".equals(ErpPreference.getWarehouseRole(mContext)));
                // VALIDATED and DRAFT hide both cancel and validate whatever the role.
                // onBindViewHolder also hides the button itself for these states.
                if(state.equals(InventoryState.VALIDATED) || state.equals(InventoryState.DRAFT)) {
                    cancelMenuItem.setVisible(false);
                    validateMenuItem.setVisible(false);
                }

                // finish_inventory may be missing from the inflated menu, hence the null check.
                // When waiting-for-validation is enabled in preferences and the CustomBehavior
                // flag is on, finish is shown only for IN_PROGRESS and validate is hidden for
                // every state. Otherwise finish is hidden.
                if (finishInventoryMenuItem != null) {
                    if (ErpPreference.waitingForValidationEnable(mContext) && ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
                        finishInventoryMenuItem.setVisible(state.equals(InventoryState.IN_PROGRESS));
                        validateMenuItem.setVisible(false);
                    } else {
                        finishInventoryMenuItem.setVisible(false);
                    }
                }

                // Each entry passes on the item found at the current adapter position when the
                // entry is tapped. Returning true marks every click as handled, including ids not
                // listed here.
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.validate:
                            mListener.validate(getItem(getAdapterPosition()));
                            break;
                        case R.id.cancel:
                            mListener.cancel(getItem(getAdapterPosition()));
                            break;
                        case R.id.finish_inventory:
                            mListener.finishInventory(getItem(getAdapterPosition()));
                            break;
                        default:
                    }
                    return true;
                });
                popup.show();
            });

            // A tap anywhere on the row goes to this holder's onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(getItem(getAdapterPosition()));
        }
    }
}
