/*
 * Keeps the cards for a multi-product internal stock transfer and shows each ERP product record as
 * one card in a RecyclerView. The caller adds a product at the top with addProduct, then fills
 * that top card with a location, lot, owner, package and available quantity. Quantity updates find
 * a card by product id or lot and move it back to the top, so the card being worked on is always
 * at index 0. Binding decides whether a card is complete enough to clear its error mark, and taps,
 * swipes and the delete button are sent back through the listeners passed to the constructor.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Optional;

public class MultiProductInternalTransfersAdapter extends RecyclerView.Adapter<MultiProductInternalTransfersAdapter.ViewHolder> {

    /**
     * Record keys that the adapter stores on each ErpRecord, next to the model-named keys such as
     * "stock.location" and "res.partner".
     */
    public static final String  FIELD_PRODUCT_QUANTITY = "product_quantity";
    public static final String  FIELD_PRODUCT_QUANTITY_STRING = "product_quantity_string";
    public static final String  ACTION_ON_ITEM = "action_on_item";
    public static final String  ACTION_DELETE_ITEM = "action_delete_item";
    /**
     * Key for a Boolean on a record; when it is true, the card shows its error background. This
     * adapter only ever sets it to false, when a bound card passes isCardCorrect.
     */
    public static final String  INCORRECT_RECORD_FLAG = "INCORRECT_RECORD_FLAG";
    private final Context context;
    /**
     * The caller's list is stored and getRecords returns it without a copy, so any change the
     * caller makes to it also changes what the adapter shows.
     */
    private final ArrayList<ErpRecord> records;
    private final RecyclerItemTouchHelper.RecyclerItemTouchHelperListener swipeToDeleteListener;
    private final ClickListener mListener;
    /**
     * When false, tapping and swiping do nothing, because isSwipeable and onClick both read this
     * flag.
     */
    private boolean isClickable = true;

    public MultiProductInternalTransfersAdapter(Context context, ArrayList<ErpRecord> records,
                                                RecyclerItemTouchHelper.RecyclerItemTouchHelperListener swipeToDeleteListener,
                                                MultiProductInternalTransfersAdapter.ClickListener mListener) {
        this.context = context;
        this.records = records;
        this.swipeToDeleteListener = swipeToDeleteListener;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public MultiProductInternalTransfersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return new MultiProductInternalTransfersAdapter.ViewHolder(inflater.inflate(R.layout.item_internal_transfer_card, parent, false));
    }

    @Override
    public void onBindViewHolder(MultiProductInternalTransfersAdapter.ViewHolder holder, int position) {
        holder.onBind(position);
    }

    /**
     * Refreshes the card at its old index first and then moves it to the top. indexOf is taken
     * before the move, so both calls get the card's position from before the reorder.
     */
    public void updateCard(ErpId id) {
        for (ErpRecord item : records) {
            if (ValueHelper.eq(item.getId(), id)) {
                notifyItemChanged(records.indexOf(item));
                moveItemOnTop(item, records.indexOf(item));
                break;
            }
        }
    }

    /**
     * New products go in at index 0, which makes them the target of the following addLocation,
     * addLot, addCustomer, addPackage and setAvailableQuantity calls.
     */
    public void addProduct(ErpRecord selectedProduct) {
        records.add(0, selectedProduct);
        notifyItemInserted(0);
    }

    /**
     * This and the next three setters write to the top card and do not notify. The change shows at
     * the next rebind, for example after setAvailableQuantity calls notifyItemChanged(0). On an
     * empty list, records.get(0) throws IndexOutOfBoundsException.
     */
    public void addLocation(StockLocation location) {
        records.get(0).put("stock.location", location);
    }

    public void addLot(StockProductionLot lot) {
        records.get(0).put(StockProductionLot.getModel(), lot);
    }

    public void addCustomer(Customer customer) {
        records.get(0).put("res.partner", customer);
    }

    public void addPackage(StockQuantPackage existingSQP) {
        records.get(0).put("stock.quant.package", existingSQP);
    }

    /**
     * The value stored here is what isEnoughQuantity and setAvailableQTY compare the requested
     * quantity against.
     */
    public void setAvailableQuantity(float availableQuantity) {
        records.get(0).put("available_quantity", availableQuantity);
        notifyItemChanged(0);
    }

    /**
     * Sets the quantity on the first card with a matching id without notifying or reordering, so
     * the card keeps its place and its old text until rebound.
     */
    public void setQuantity(ErpId productID, float quantity) {
        for (ErpRecord item : records) {
            if (ValueHelper.eq(item.getId(), productID)) {
                item.put(FIELD_PRODUCT_QUANTITY, quantity);
                break;
            }
        }
    }

    /**
     * Returns the stored quantity of the first matching card, and 0 when no card has that id.
     */
    public float getQty(@NonNull ErpId productId) {
        for (ErpRecord item : records) {
            if (ValueHelper.eq(item.getId(), productId)) {
                return (Float) item.get(FIELD_PRODUCT_QUANTITY);
            }
        }
        return 0;
    }

    /**
     * Stores both the float and its display string. After this, setAvailableQTY shows the stored
     * string rather than formatting the float.
     */
    public void updateQty(@NonNull ErpId productID, float quantity, @NonNull String formattedQuantity) {
        records.stream()
                .filter(item -> ValueHelper.eq(item.getId(), productID))
                .findFirst()
                .ifPresent(erpRecord -> {
                    erpRecord.put(FIELD_PRODUCT_QUANTITY, quantity);
                    erpRecord.put(FIELD_PRODUCT_QUANTITY_STRING, formattedQuantity);
                    notifyItemChanged(records.indexOf(erpRecord));
                    moveItemOnTop(erpRecord, records.indexOf(erpRecord));
                });
    }

    /**
     * Adds 1 to the first matching card's quantity, for example from 2.0 to 3.0, then refreshes it
     * and moves it to the top. Nothing happens when no card has that id.
     */
    public void incrementQty(@NonNull ErpId productID) {
        Optional<ErpRecord> existedRecord = records.stream()
                .filter(item -> ValueHelper.eq(item.getId(), productID))
                .findFirst();

        if (existedRecord.isPresent()) {
            ErpRecord erpRecord = existedRecord.get();
            erpRecord.put(FIELD_PRODUCT_QUANTITY, ((Float) erpRecord.get(FIELD_PRODUCT_QUANTITY)) + 1);
            notifyItemChanged(records.indexOf(erpRecord));
            moveItemOnTop(erpRecord, records.indexOf(erpRecord));
        }
    }

    /**
     * Matches by the lot stored on a card rather than by product id. Cards with no lot are
     * skipped, and the first card whose wrapped lot equals the given one gets +1 and moves to the
     * top.
     */
    public void incrementQtyByLot(StockProductionLot lot) {
        Optional<ErpRecord> existedRecord = records.stream()
                .filter(item -> {
                    if (item.get(StockProductionLot.getModel()) != null) {
                        return ValueHelper.eq(new StockProductionLot((ErpRecord) item.get(StockProductionLot.getModel())), lot);
                    }
                    return false;
                })
                .findFirst();

        if (existedRecord.isPresent()) {
            ErpRecord erpRecord = existedRecord.get();
            erpRecord.put(FIELD_PRODUCT_QUANTITY, ((Float) erpRecord.get(FIELD_PRODUCT_QUANTITY)) + 1);
            notifyItemChanged(records.indexOf(erpRecord));
            moveItemOnTop(erpRecord, records.indexOf(erpRecord));
        }
    }

    /**
     * Removes and re-inserts the record so the list order matches the single move notification.
     * Example: [A, B, C] with C at index 2 becomes [C, A, B] and notifyItemMoved(2, 0). For index
     * 0 the list is unchanged.
     */
    private void moveItemOnTop(ErpRecord itemToMove, int oldIndex) {
        records.remove(oldIndex);
        records.add(0, itemToMove);
        notifyItemMoved(oldIndex, 0);
    }

    /**
     * The loop does not break, so if several cards share the id, the last one found is moved. When
     * none matches, nothing moves.
     */
    public void moveItemOnTop(ErpId productID) {
        int oldIndex = 0;
        ErpRecord itemToMove = null;
        for (ErpRecord item : records) {
            if (ValueHelper.eq(item.getId(), productID)) {
                oldIndex = records.indexOf(item);
                itemToMove = item;
            }
        }
        if (itemToMove != null) {
            moveItemOnTop(itemToMove, oldIndex);
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public ArrayList<ErpRecord> getRecords() {
        return records;
    }

    public ErpRecord getItem(int position) {
        return records.get(position);
    }

    public Context getContext() {
        return context;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    /**
     * Reads the internal-transfer settings on every call, so a changed setting takes effect at the
     * next bind. Each setOwnerFieldData call reads them twice.
     */
    private boolean isOwnerEnabled() {
        WHTransferSettings settings = WHTransferSettings.getInstance(getContext(), StockPickingZone.INTERNAL_TRANSFER);
        return settings.getInternalTransferSettings(context).isOwnerButtonVisible();
    }

    private boolean isSourcePackageEnabled() {
        WHTransferSettings settings = WHTransferSettings.getInstance(getContext(), StockPickingZone.INTERNAL_TRANSFER);
        return settings.getInternalTransferSettings(context).isPackageButtonVisible();
    }

    /**
     * The holder is an inner class, so it reads the adapter's records, listeners and isClickable
     * directly.
     */
    public class ViewHolder extends RecyclerItemTouchHelper.SwipeViewHolder implements View.OnClickListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
        private final TextView mProductName;
        private final TextView mLocation;
        private final TextView locationLabel;
        private final View separator;
        private final TextView mLot;
        private final TextView lotSerialLabel;
        private final TextView mOwner;
        private final TextView ownerLabel;
        private final TextView mPackage;
        private final TextView packageLabel;
        private final TextView qty;
        private final LinearLayout errorBackground;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mProductName = itemView.findViewById(R.id.product_name);
            mLocation = itemView.findViewById(R.id.location_name);
            locationLabel = itemView.findViewById(R.id.tv_location_title);
            separator = itemView.findViewById(R.id.separator);
            mLot = itemView.findViewById(R.id.lot_sn_name);
            lotSerialLabel = itemView.findViewById(R.id.tv_lot_title);
            mOwner = itemView.findViewById(R.id.owner_name);
            ownerLabel = itemView.findViewById(R.id.tv_owner_title);
            mPackage = itemView.findViewById(R.id.package_name);
            packageLabel = itemView.findViewById(R.id.tv_package_title);
            qty = itemView.findViewById(R.id.qty);
            errorBackground = itemView.findViewById(R.id.background_view);

            // The delete button checks only that the position is valid, not isClickable.
            // NO_POSITION means the holder is no longer bound to an item, and records.get would
            // fail with it.
            TextView btnAction = itemView.findViewById(R.id.btn_action_delete);
            btnAction.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onClickAction(ACTION_DELETE_ITEM, records.get(getAdapterPosition()), getAdapterPosition());
                }
            });
            itemView.setOnClickListener(this);
        }

        /**
         * Swiping is allowed exactly when clicking is, so setClickable(false) locks both.
         */
        @Override
        public boolean isSwipeable() {
            return isClickable;
        }

        /**
         * Binds each section from the record's keys. Cards whose product variant is not tracked
         * hide the lot row entirely and clear its text so a recycled view does not keep another
         * card's lot.
         */
        private void onBind(int position) {
            ErpRecord mRecord = records.get(position);
            ProductVariant productVariant = new ProductVariant(mRecord);
            if (!ValueHelper.isEmpty(mRecord.getDisplayName())) {
                mProductName.setText(mRecord.getDisplayName());
                mProductName.setVisibility(View.VISIBLE);
            } else {
                mProductName.setVisibility(View.GONE);
            }

            setLocationData(mRecord);
            if (productVariant.isProductTracking()) {
                setLotData(mRecord);
            } else {
                mLot.setText("");
                mLot.setVisibility(View.GONE);
                lotSerialLabel.setVisibility(View.GONE);
            }

            setSourcePackageFieldData(mRecord);
            setOwnerFieldData(mRecord);

            // INVISIBLE rather than GONE keeps the separator's space, so the layout does not shift
            // when the product name is hidden.
            separator.setVisibility(mProductName.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);

            setAvailableQTY(mRecord);

            // Runs after all fields are shown, so a card that now has everything it needs loses
            // its error background in this same bind.
            if (isCardCorrect(mRecord)) {
                mRecord.put(INCORRECT_RECORD_FLAG, false);
            }

            setErrorBackground(mRecord);
        }

        private void setErrorBackground(ErpRecord mRecord) {
            errorBackground.setVisibility((
                    mRecord.contains(INCORRECT_RECORD_FLAG)
                            && mRecord.get(INCORRECT_RECORD_FLAG).equals(true)
            ) ? View.VISIBLE : View.GONE);
        }

        /**
         * A card is correct when it has a location and enough stock, and tracked products must
         * also have a lot. Owner and package are not required.
         */
        private boolean isCardCorrect(ErpRecord mRecord) {
            boolean result;
            if (new ProductVariant(mRecord).isProductTracking()) {
                result = mRecord.get("stock.location") != null &&
                        mRecord.get(StockProductionLot.getModel()) != null &&
                        isEnoughQuantity(mRecord);
            } else {
                result = mRecord.get("stock.location") != null &&
                        isEnoughQuantity(mRecord);
            }
            return result;
        }

        /**
         * Needs both quantities present, stock above zero and the request not above stock.
         * Example: quantity 3 with available 5 is true; quantity 6 with available 5 is false; any
         * quantity with available 0 is false.
         */
        private boolean isEnoughQuantity(ErpRecord mRecord) {
            return mRecord.get(FIELD_PRODUCT_QUANTITY) != null &&
                    mRecord.get("available_quantity") != null &&
                    (Float) mRecord.get("available_quantity") > 0 &&
                    (Float) mRecord.get(FIELD_PRODUCT_QUANTITY) <= (Float) mRecord.get("available_quantity");
        }

        private void setAvailableQTY(@NonNull ErpRecord record) {
            // When available_quantity was never set, the available figure is shown as 0.
            float availableOnHandQty = record.contains("available_quantity") ? (Float) record.get("available_quantity") : 0.0f;
            float productQty;
            if (record.contains(StockQuantity.getQuantityField())) {
                productQty = (Float) record.get(StockQuantity.getQuantityField());
            }
            // The displayed count comes from FIELD_PRODUCT_QUANTITY and falls back to 0 when the
            // key is absent.
            productQty = record.contains(FIELD_PRODUCT_QUANTITY) ? ((Float) record.get(FIELD_PRODUCT_QUANTITY)) : 0.0f;

            String formattedNumber;
            if (record.contains(FIELD_PRODUCT_QUANTITY_STRING)) {
                formattedNumber = record.getStringValue(FIELD_PRODUCT_QUANTITY_STRING);
            } else {
                formattedNumber = getStringBeautyFormat(productQty);
            }

            // With a location, the text combines the quantity and the available stock through the
            // format resource. Example: quantity 2 and available 5.5 give "2" and "5.50". Without
            // a location, only the quantity is shown.
            if (record.get("stock.location") != null) {
                qty.setText(getContext().getString(
                        R.string.available_on_hand_qty_format,
                        formattedNumber,
                        getStringBeautyFormat(availableOnHandQty)));
            } else {
                qty.setText(formattedNumber);
            }
            qty.setVisibility(View.VISIBLE);
        }

        /**
         * Whole numbers show no decimals and others show two, in the default locale. Example: 3.0
         * gives "3" and 2.5 gives "2.50".
         */
        @NonNull
        private String getStringBeautyFormat(float productQty) {
            String readableQuantity;
            if (productQty % 1 != 0) {
                readableQuantity = String.format("%.2f", productQty);
            } else {
                readableQuantity = String.format("%.0f", productQty);
            }
            return readableQuantity;
        }

        /**
         * The location row is always shown. A smaller 14sp prompt to scan a location replaces the
         * 16sp name until a location is set.
         */
        private void setLocationData(@NonNull ErpRecord mRecord) {
            mLocation.setVisibility(View.VISIBLE);
            locationLabel.setVisibility(View.VISIBLE);

            if (mRecord.contains("stock.location") && mRecord.get("stock.location") != null) {
                StockLocation location = new StockLocation((ErpRecord) mRecord.get("stock.location"));
                mLocation.setText(location.getDisplayName());
                mLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            } else {
                mLocation.setText(getContext().getString(R.string.title_scan_location));
                mLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            }
        }

        /**
         * Called only for tracked products. A lot with a life date shows its name and a second
         * line with the formatted date, and ErpService's isV14 check chooses between two label
         * formats.
         */
        private void setLotData(@NonNull ErpRecord mRecord) {
            mLot.setVisibility(View.VISIBLE);
            lotSerialLabel.setVisibility(View.VISIBLE);

            if (mRecord.contains(StockProductionLot.getModel()) && mRecord.get(StockProductionLot.getModel()) != null) {
                StockProductionLot lot = new StockProductionLot((ErpRecord) mRecord.get(StockProductionLot.getModel()));
                if (lot.getLifeDate() != null) {
                    String lifeDateLabel;
                    if (ErpService.getInstance().isV14()) {
                        lifeDateLabel = getContext().getString(R.string.best_before_format, ValueHelper.applyDateTimeTranslation(context, lot.getLifeDate(), ErpFieldType.DATE));
                    } else {
                        lifeDateLabel = getContext().getString(R.string.end_of_life_format, ValueHelper.applyDateTimeTranslation(context, lot.getLifeDate(), ErpFieldType.DATE));
                    }

                    String lifeDateString = lot.getDisplayName() + "\n" + lifeDateLabel;
                    mLot.setText(lifeDateString);
                } else {
                    mLot.setText(lot.getDisplayName());
                }
                mLot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            } else {
                mLot.setText(getContext().getString(R.string.scan_lot_or_serial));
                mLot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            }
        }

        /**
         * Visibility comes from the package-button setting, but the text is still filled in, so
         * the card is correct when the setting is turned on later.
         */
        private void setSourcePackageFieldData(@NonNull ErpRecord mRecord) {
            mPackage.setVisibility(isSourcePackageEnabled() ? View.VISIBLE : View.GONE);
            packageLabel.setVisibility(!isSourcePackageEnabled() ? View.GONE : View.VISIBLE);

            if (mRecord.contains("stock.quant.package") && mRecord.get("stock.quant.package") != null) {
                ErpRecord sourcePackage = (ErpRecord) mRecord.get("stock.quant.package");
                mPackage.setText(sourcePackage.getDisplayName());
                mPackage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            } else {
                mPackage.setText(getContext().getString(R.string.scan_package));
                mPackage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            }
        }

        /**
         * Works the same way as the package row, but for the owner record stored under
         * "res.partner" and gated by the owner-button setting.
         */
        private void setOwnerFieldData(@NonNull ErpRecord mRecord){
            mOwner.setVisibility(isOwnerEnabled() ? View.VISIBLE : View.GONE);
            ownerLabel.setVisibility(!isOwnerEnabled() ? View.GONE:  View.VISIBLE);

            if (mRecord.contains("res.partner") && mRecord.get("res.partner") != null) {
                ErpRecord packageRecord = (ErpRecord) mRecord.get("res.partner");
                mOwner.setText(packageRecord.getDisplayName());
                mOwner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            } else {
                mOwner.setText(getContext().getString(R.string.scan_owner));
                mOwner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            }
        }

        /**
         * Sends ACTION_ON_ITEM with the record and its current binding position, so the listener
         * gets the item's place after any moves to the top.
         */
        @Override
        public void onClick(View v) {
            if (isClickable) {
                if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onClickAction(ACTION_ON_ITEM, records.get(getBindingAdapterPosition()), getBindingAdapterPosition());
                }
            }
        }

        /**
         * Forwards the swipe to the adapter's swipeToDeleteListener with this holder and its
         * current binding position, ignoring the arguments it was called with. Nothing is
         * forwarded while isClickable is false.
         */
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction, int position) {
            if (isClickable) {
                swipeToDeleteListener.onSwiped(this, 1, getBindingAdapterPosition());

            }
        }
    }
    /**
     * One callback for both card taps (ACTION_ON_ITEM) and the delete button (ACTION_DELETE_ITEM),
     * told apart by the action string.
     */
    public interface ClickListener {
        void onClickAction(String action, ErpRecord item, int position);
    }
}
