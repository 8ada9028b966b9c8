/*
 * Shows the lines of one Inventory, one list_item_one_location_inventory_line row per
 * InventoryLine, with a colour strip that compares the counted quantity against the theoretical
 * one. The list is changed in place by addItem and updateItem, replaced by setInventoryLineList,
 * and returned as the same object by getItems. Edits are reported through
 * InventoryLineListener.editLine. The holder's isSwipeable decides whether a row can be swiped,
 * using the parent Inventory's state and the removePermission flag passed to the constructor. The
 * blind-inventory setting is read again on every bind to decide whether theoretical quantities are
 * hidden.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.util.InventoryState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class InventoryLineRecyclerAdapter extends RecyclerView.Adapter<InventoryLineRecyclerAdapter.ViewHolder> {

    private float eps = 0.000001f;
    private Context mContext;
    /**
     * The parent inventory: it is passed back to editLine and checked for WAITING state whenever a
     * row is asked whether it can be swiped.
     */
    private final Inventory mInventory;
    /**
     * Set once for the adapter's lifetime. It only controls swiping, not the edit controls.
     */
    private final boolean mRemovePermission;
    private List<InventoryLine> mInventoryLines;
    private final InventoryLineListener mListener;

    public InventoryLineRecyclerAdapter(Context ctx, Inventory inventory,
                                        List<InventoryLine> inventoryLines,
                                        boolean removePermission, InventoryLineListener listener) {
        this.mContext = ctx;
        this.mInventory = inventory;
        this.mInventoryLines = inventoryLines;
        this.mRemovePermission = removePermission;
        this.mListener = listener;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_one_location_inventory_line,
                parent, false);
        return new ViewHolder(view);
    }

    public void setInventoryLineList(List<InventoryLine> lineList) {
        this.mInventoryLines = lineList;
        this.notifyDataSetChanged();
    }

    public void addItem(InventoryLine inventoryLine, int position) {
        // Inserts the line at position with product_qty forced to 1. position must lie in 0..size
        // or List.add throws. Only the inserted row is notified.
        inventoryLine.put("product_qty", 1);
        mInventoryLines.add(position, inventoryLine);
        notifyItemInserted(position);

    }

    /**
     * Same as the two-argument form, but stores the given count. For example, adding with 5 at
     * position 0 shifts every existing line down by one.
     */
    public void addItem(InventoryLine inventoryLine, int position, int productQuantity) {
        inventoryLine.put("product_qty", productQuantity);
        mInventoryLines.add(position, inventoryLine);
        notifyItemInserted(position);

    }

    /**
     * Writes the new quantity into the model only. No notify call is made here, so the caller must
     * notify the adapter for the row to redraw.
     */
    public void updateItem(int position, float quantity) {
        mInventoryLines.get(position).put("product_qty", quantity);

    }

    public InventoryLine getItem(int position) {
        return mInventoryLines.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final InventoryLine line = getItem(position);

        ErpIdPair product = line.getProduct();
        ErpIdPair productOwner = line.getProductOwner();
        ErpIdPair location = line.getLocation();
        ErpIdPair uom = line.getUnitsOfMeasure();
        ErpIdPair pack = line.getPack();
        ErpIdPair lot = line.getLot();
        float realQty = line.getRealQty();
        float theoreticalQty = line.getTheoreticalQty();

        // Product passes 0 for both the format and the visibility arguments. Owner, location and
        // pack pass their own format strings and View.GONE.
        ValueHelper.applyText(holder.lineProductView, product, 0, 0);
        ValueHelper.applyText(holder.lineOwnerView, productOwner, R.string.format_owner, View.GONE);
        ValueHelper.applyText(holder.lineLocationView, location, R.string.format_location, View.GONE);
        ValueHelper.applyText(holder.linePackView, pack, R.string.format_pack, View.GONE);

        // The lot label depends on tracking: null uses the combined lot/serial format, "serial"
        // uses the serial format, and any other value uses the lot format.
        if (line.getProductTracking() == null) {
            ValueHelper.applyText(holder.lineLotView, lot, R.string.format_lot_serial, View.GONE);
        } else {
            if (line.getProductTracking().equals("serial")) {
                ValueHelper.applyText(holder.lineLotView, lot, R.string.format_serial, View.GONE);
            } else {
                ValueHelper.applyText(holder.lineLotView, lot, R.string.format_lot, View.GONE);
            }
        }


        // The unit suffix is empty when there is no unit of measure. For example, a real qty of
        // 3.0 with unit Units shows "3.0 Units", and with no unit shows "3.0".
        String uomVal = "";
        if (uom != null) {
            uomVal = " " + uom.getValue();
        }

        String qty = realQty + uomVal;
        holder.lineQtyView.setText(qty);
        String theoreticalQtyText = theoreticalQty + uomVal;
        holder.lineTheoreticalQtyView.setText(theoreticalQtyText);

        // Both the edit button and the row foreground open the editor with the line captured at
        // bind time.
        holder.btnEdit.setOnClickListener(view -> mListener.editLine(mInventory, line));
        holder.viewForeground.setOnClickListener(view -> mListener.editLine(mInventory, line));

        // The state strip uses state_done when the counts are equal, state_cancel for an overcount
        // (for example real 7 against theoretical 5), and state_in_progress for an undercount.
        // Equality is exact float comparison.
        if (line.getRealQty() == line.getTheoreticalQty()) {
            holder.mState.setBackgroundResource(R.color.state_done);
        } else if (line.getRealQty() > line.getTheoreticalQty()) {
            holder.mState.setBackgroundResource(R.color.state_cancel);
        } else {
            holder.mState.setBackgroundResource(R.color.state_in_progress);
        }

        // In blind mode the theoretical value and its title become INVISIBLE, so they still take
        // up their space in the layout.
        if (isBlindInventory()) {
            holder.lineTheoreticalQtyView.setVisibility(View.INVISIBLE);
            holder.theoreticalTitle.setVisibility(View.INVISIBLE);
        }

        // The warning icon needs both an outdated line and the CustomBehavior flag on ErpService.
        if (line.isOutdated() && ErpService.getInstance().isCustomBehavior(CustomBehavior.KENCOVE)) {
            holder.ivWarning.setVisibility(View.VISIBLE);
        } else {
            holder.ivWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the inventory-adjustment WHTransferSettings and reads its blind flag. It is called
     * on every bind.
     */
    private boolean isBlindInventory() {
        WHTransferSettings adjustmentsRepository =
                WHTransferSettings.getInstance(getContext(), StockPickingZone.INVENTORY_ADJUSTMENT);
        return adjustmentsRepository.getInventoryAdjustmnetsSettings(mContext).isBlindInventory();
    }

    @Override
    public int getItemCount() {
        return mInventoryLines.size();
    }

    public List<InventoryLine> getItems() {
        return mInventoryLines;
    }

    /**
     * editLine receives both the parent inventory and the line, while deleteLine takes only an
     * ErpId.
     */
    public interface InventoryLineListener {
        void deleteLine(ErpId erpId);
        void editLine(Inventory inventory, InventoryLine line);
    }

    /**
     * Extends RecyclerItemTouchHelper.SwipeViewHolder so the swipe handling can ask each row
     * whether it may be swiped.
     */
    public class ViewHolder extends RecyclerItemTouchHelper.SwipeViewHolder{

        private LinearLayout mState;
        private ImageButton btnEdit;
        private TextView lineProductView;
        private TextView lineOwnerView;
        private TextView lineQtyView;
        private TextView theoreticalTitle;
        private TextView lineTheoreticalQtyView;
        private TextView lineLocationView;
        private TextView linePackView;
        private TextView lineLotView;
        private View ivWarning;

        public ViewHolder(View view) {
            super(view);
            lineProductView = view.findViewById(R.id.inventory_line_product);
            lineOwnerView = view.findViewById(R.id.inventory_line_owner);
            lineQtyView = view.findViewById(R.id.inventory_line_real_qty);
            theoreticalTitle = view.findViewById(R.id.theoretical_title);
            lineTheoreticalQtyView = view.findViewById(R.id.inventory_line_theoretical_qty);
            lineLocationView = view.findViewById(R.id.inventory_line_location);
            linePackView = view.findViewById(R.id.inventory_line_pack);
            lineLotView = view.findViewById(R.id.inventory_line_lot);
            btnEdit = view.findViewById(R.id.btn_edit_inventory);
            mState = view.findViewById(R.id.state_view);
            ivWarning = view.findViewById(R.id.iv_warning);
        }

        /**
         * Rows of a WAITING inventory can never be swiped. In any other state, swiping follows the
         * removePermission flag.
         */
        @Override
        public boolean isSwipeable() {
            if(mInventory.getState().equals(InventoryState.WAITING)) {
                return false;
            }
            return mRemovePermission;
        }
    }
}
