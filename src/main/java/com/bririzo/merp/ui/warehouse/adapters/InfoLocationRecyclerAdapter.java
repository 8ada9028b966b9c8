/*
 * Shows one header row for a stock location or package record, followed by one row per stock
 * quant, in a RecyclerView. Position 0 always uses the header view type, and every later position
 * p shows mQuants.get(p - 1), so the list of quants is offset by one throughout. The header reads
 * mRecord and fills its title, type, barcode and parent fields depending on whether that record is
 * a StockLocation or a StockQuantPackage. Quant rows show quantity, owner, package, lot, reserved
 * quantity and dates, and show or hide their transfer and update buttons from preferences,
 * transfer settings and the update access flag. Taps go to the ClickListener given to the
 * constructor, which receives the quant found from the holder's adapter position at the moment of
 * the click.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.util.LocationType;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;

public class InfoLocationRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Action names passed to ClickListener.onClickAction so the listener can tell which action a
     * quant row asked for.
     */
    private static String PROCUREMENT_REQUEST_ACTION = "act_make_procurement";
    private static String UPDATE_QUANTITY_ACTION = "action_view_change_product_quantity";
    private static String TRANSFER_ACTION = "transfer_action";

    // Store the context for easy access
    private Context mContext;

    /**
     * Must not be null, because getItemCount calls size() on it; every quant row reads from it
     * with an index one lower than its position.
     */
    private List<StockQuantity> mQuants;
    /**
     * The record the header row describes. The binding code only handles StockLocation and
     * StockQuantPackage; with any other record the header fields stay hidden.
     */
    private ErpRecord mRecord;
    /**
     * Update buttons can only appear when this flag is true and the instant inventory menu
     * preference is on.
     */
    private boolean mAccessUpdate;
    private ClickListener mClickListener;

    /**
     * Replaces the list reference without notifying the RecyclerView, so visible rows keep their
     * old content until a notify call is made.
     */
    public void setStockQuants(List<StockQuantity> quants){
        mQuants = quants;
    }
    public void setMainRecord(ErpRecord record){
        mRecord = record;
    }

    // Pass in the quants list into the constructor
    public InfoLocationRecyclerAdapter(Context context, ErpRecord record, List<StockQuantity> contacts, Boolean accessUpdate, ClickListener clickListener) {
        mContext = context;
        mRecord = record;
        mQuants = contacts;
        mAccessUpdate = accessUpdate;
        mClickListener = clickListener;
    }

    private Context getContext() {
        return mContext;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = getContext();
        View contactView;

        if (viewType == 0) {
            contactView = LayoutInflater.from(context).inflate(R.layout.list_item_info_location_group, parent, false);
            return new ViewHolderLocation(contactView);
        } else {
            contactView = LayoutInflater.from(context).inflate(R.layout.list_item_info_extended_child, parent, false);
            return new ViewHolderQuant(contactView);
        }

    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Position 0 is always the header. getItemViewType gives it type 0, so the cast to
        // ViewHolderLocation matches the holder created for it.
        if (position == 0) {

            ViewHolderLocation vh = (ViewHolderLocation) viewHolder;

            String locationName = null;
            String locationCode = null;
            ErpIdPair parentLocation = null;
            LocationType locationType = null;

            // For a location, the barcode field only displays the barcode, and the replenish
            // button hands the record to the listener.
            if (mRecord instanceof StockLocation) {

                StockLocation location = (StockLocation) mRecord;

                locationName = location.getName();
                locationCode = location.getLocationBarcode();
                parentLocation = location.getParentLocation();
                locationType = location.getLocationType();

                vh.locationBarcode.setLabel(R.string.label_location_barcode);
                // The arrow is hidden because this barcode field has no click handler in the
                // location case.
                vh.locationBarcode.findViewById(R.id.image_arrow).setVisibility(View.GONE);
                // The header layout may not contain a replenish button, so the listener is
                // attached only when the view was found.
                if (vh.replenishBtn != null) {
                    vh.replenishBtn.setOnClickListener(view -> {
                        // Reads mRecord when the click happens, not when the row was bound, so a
                        // record set later through setMainRecord is the one passed.
                        mClickListener.onReplenishAction(mRecord);
                    });
                }
            } else if (mRecord instanceof StockQuantPackage) {

                StockQuantPackage pack = (StockQuantPackage) mRecord;
                if(pack.getLocation() != null) {
                    locationCode = pack.getLocation().getValue();
                    vh.locationBarcode.setLabel(R.string.label_location);
                    vh.locationBarcode.findViewById(R.id.image_arrow).setVisibility(View.VISIBLE);
                    if(pack.getLocation() != null) {
                        vh.locationBarcode.setOnClickListener(view -> {
                            mClickListener.onLocationClick(pack.getLocation().getKey());
                        });
                    }
                }

                locationName = pack.getName();
            }


            // Each header field is hidden when its value is null or empty, so a record without a
            // name or barcode shows no blank rows.
            if (!ValueHelper.isEmpty(locationName)) {
                vh.locationTitle.setText(locationName);
                vh.locationTitle.setVisibility(View.VISIBLE);
            } else {
                vh.locationTitle.setVisibility(View.GONE);
            }

            if (locationType != null) {
                vh.locationType.setValue(locationType.getTitle());
                vh.locationType.setVisibility(View.VISIBLE);
            } else {
                vh.locationType.setVisibility(View.GONE);
            }

            if (!ValueHelper.isEmpty(locationCode)) {
                vh.locationBarcode.setValue(locationCode);
                vh.locationBarcode.setVisibility(View.VISIBLE);
            } else {
                vh.locationBarcode.setVisibility(View.GONE);
            }

            if (parentLocation != null && !ValueHelper.isEmpty(parentLocation.getValue())) {
                String value = parentLocation.getValue();
                // When the short-location-name preference is on, the parent's full path is cut at
                // its last '/' before it is shown.
                if(ErpPreference.showShortLocationName(mContext)){
                    value = ValueHelper.substringAfterLast(value, '/');
                }
                vh.locationParent.setValue(value);
                vh.locationParent.setVisibility(View.VISIBLE);
            } else {
                vh.locationParent.setVisibility(View.GONE);
            }


        } else {

            ViewHolderQuant vh = (ViewHolderQuant) viewHolder;


            // Subtracts one for the header. For example, position 3 shows mQuants.get(2).
            StockQuantity quant = mQuants.get(position - 1);

            ErpIdPair owner = quant.getOwner();
            // When the header is itself a package, every quant belongs to it, so the package field
            // is left null and hidden.
            ErpIdPair pack = !(mRecord instanceof StockQuantPackage) ?
                    quant.getPackage() : null;
            ErpIdPair lot = quant.getLot();
            Date incomingDate = quant.getIncomingDate();



            vh.title.setText(quant.getProduct().getValue());
            vh.quantQty.setValue(String.valueOf(quant.getQuantity()));

            // Holders are recycled, so the colour is reset explicitly. Otherwise a row that showed
            // a negative quantity in red would keep red text for a later positive quantity.
            if(quant.getQuantity() < 0){
                vh.quantQty.setTextColor(mContext.getResources().getColor(R.color.red));
            }else {
                vh.quantQty.resetValueTextColor();
            }

            if (owner != null) {
                vh.quantOwner.setValue(owner.getValue());
                vh.quantOwner.setVisibility(View.VISIBLE);
            } else {
                vh.quantOwner.setVisibility(View.GONE);
            }

            if (pack != null) {
                vh.quantPack.setValue(pack.getValue());
                vh.quantPack.setVisibility(View.VISIBLE);
            } else {
                vh.quantPack.setVisibility(View.GONE);
            }

            // On servers reported as v13 or higher, the lot label reads serial or lot depending on
            // the quant's tracking field. Older servers keep the field's default label.
            if (lot != null) {
                if(ErpService.getInstance().isV13AndHigher()){
                    if(quant.get("tracking").equals(ProductVariant.TrackingState.serial.name())){
                        vh.quantLot.setData(R.string.label_serial, lot.getValue());
                    }else {
                        vh.quantLot.setData(R.string.label_lot, lot.getValue());
                    }
                }else {
                    vh.quantLot.setValue(lot.getValue());
                }
                vh.quantLot.setVisibility(View.VISIBLE);
            } else {
                vh.quantLot.setVisibility(View.GONE);
            }

            // Reserved quantity appears only when it is above zero; zero or negative values hide
            // the field.
            if (quant.getReservedQuantity() > 0) {
                vh.quantReservedQty.setValue(Float.toString(quant.getReservedQuantity()));
                vh.quantReservedQty.setVisibility(View.VISIBLE);
            } else {
                vh.quantReservedQty.setVisibility(View.GONE);
            }

            // The incoming date is converted for display, and a null result hides the field.
            Object dateObj = ValueHelper.applyDateTimeTranslation(mContext, incomingDate, ErpFieldType.DATE_TIME);

            if (dateObj != null) {
                vh.quantIncomingDate.setValue(dateObj.toString());
                vh.quantIncomingDate.setVisibility(View.VISIBLE);
            } else {
                vh.quantIncomingDate.setVisibility(View.GONE);
            }

            if(quant.getExpirationDate() != null){
                Object expDateObj = ValueHelper.applyDateTimeTranslation(mContext, quant.getExpirationDate(), ErpFieldType.DATE_TIME);
                vh.quantExpirationDate.setValue(expDateObj.toString());
                vh.quantExpirationDate.setVisibility(View.VISIBLE);
            } else {
                vh.quantExpirationDate.setVisibility(View.GONE);
            }

            // A transfer button is shown only when three conditions hold: quants are not grouped
            // in the info settings, the internal transfers menu is enabled, and the header record
            // is not a package.
            if (!WHTransferSettings.getInstance(mContext, StockPickingZone.INFO).getInfoSettings(mContext).isGroupingQuants()
            && ErpPreference.isInternalTransfersMenuEnabled(mContext) && !(mRecord instanceof StockQuantPackage)) {
                vh.mTransferButton.setVisibility(View.VISIBLE);
            } else {
                vh.mTransferButton.setVisibility(View.GONE);
            }

            // For a location header, the update button is also hidden while quants are grouped.
            // Any other header record shows it whenever the access flag and the instant inventory
            // preference allow.
            if(mAccessUpdate && ErpPreference.isInstantInventoryMenuEnabled(mContext)) {
                if (mRecord instanceof StockLocation){
                    vh.mUpdateButton.setVisibility(WHTransferSettings.getInstance(mContext, StockPickingZone.INFO).getInfoSettings(mContext).isGroupingQuants()?
                            View.GONE: View.VISIBLE);
                } else {
                    vh.mUpdateButton.setVisibility(View.VISIBLE);
                }
            } else {
                vh.mUpdateButton.setVisibility(View.GONE);
            }
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        // One extra item for the header, so an empty quant list still shows the header row.
        return mQuants.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks the header and 1 marks a quant row; onCreateViewHolder relies on these two
        // values.
        if (position == 0) return 0;
        else return 1;
    }

    /**
     * Click handlers are attached once, when the holder is created. Each one finds its quant
     * through getAdapterPosition() - 1 at click time, so a recycled holder acts on the row it
     * currently shows.
     */
    public class ViewHolderQuant extends RecyclerView.ViewHolder implements View.OnClickListener {
        View separator;
        private final View tlsView;
        private TextView title;
        private SimpleTextField quantQty;
        private SimpleTextField quantOwner;
        private SimpleTextField quantLot;
        private SimpleTextField quantPack;
        private SimpleTextField quantIncomingDate;
        private SimpleTextField quantReservedQty;
        private SimpleTextField quantExpirationDate;
        private Button mProcurementButton;
        private Button mTransferButton;
        private Button mUpdateButton;


        private ViewHolderQuant(View view) {
            super(view);
            tlsView = view.findViewById(R.id.state_view);
            title = view.findViewById(R.id.title);
            quantQty = view.findViewById(R.id.quant_qty);
            quantOwner = view.findViewById(R.id.quant_owner);
            quantLot = view.findViewById(R.id.quant_lot);
            quantPack = view.findViewById(R.id.quant_pack);
            quantIncomingDate = view.findViewById(R.id.quant_incoming_date);
            quantReservedQty = view.findViewById(R.id.quant_reserved_qty);
            quantExpirationDate = view.findViewById(R.id.quant_expiration_date);
            mTransferButton = view.findViewById(R.id.btn_transfer);

            mUpdateButton = view.findViewById(R.id.btn_update);
            // The update button is routed through this holder's onClick, which maps it to
            // UPDATE_QUANTITY_ACTION.
            mUpdateButton.setOnClickListener(this);

            // Tapping anywhere else on the row passes the whole quant to onItemClick.
            view.setOnClickListener(v -> {
                mClickListener.onItemClick(mQuants.get(getAdapterPosition() - 1));
            });

            title.setOnClickListener(v -> {
                StockQuantity quantity = mQuants.get(getAdapterPosition() - 1);

                // Product and lot taps do nothing when the quant has no such reference.
                if(quantity.getProduct() != null)
                    mClickListener.onProductItem(quantity.getProduct().getKey());
            });

            quantLot.setOnClickListener(v -> {
                StockQuantity quantity = mQuants.get(getAdapterPosition() - 1);

                if(quantity.getLot() != null)
                    mClickListener.onLotClick(quantity.getLot().getKey());
            });

            quantPack.setOnClickListener(v -> {
                StockQuantity quantity = mQuants.get(getAdapterPosition() - 1);

                // When the header is a package, package taps are ignored, matching the hidden
                // package field in onBindViewHolder.
                if(!(mRecord instanceof StockQuantPackage) && quantity.getPackage() != null)
                    mClickListener.onPackageClick(quantity.getPackage().getKey());
            });


            // The button is looked up by id and may be absent from the layout, so the handler is
            // attached only when it exists.
            if(mTransferButton != null) {
                mTransferButton.setOnClickListener(v -> {
                    // Wraps the quant's location pair in a new ErpRecord and passes it with the
                    // quant's product, lot, package and owner references.
                    mClickListener.onTransferProductFromLocation(
                            new ErpRecord(mQuants.get(getAdapterPosition() - 1).getLocation()),
                            mQuants.get(getAdapterPosition() - 1).getProduct(),
                            mQuants.get(getAdapterPosition() - 1).getLot(),
                            mQuants.get(getAdapterPosition() - 1).getPackage(),
                            mQuants.get(getAdapterPosition() - 1).getOwner());
                });
            }
        }


        @Override
        public void onClick(View v) {
            // btn_update returns right away with the update action. Any other view that uses this
            // listener falls through to the procurement action.
            if(v.getId() == R.id.btn_update){
                mClickListener.onClickAction(UPDATE_QUANTITY_ACTION, mQuants.get(getAdapterPosition() - 1));
                return;
            }


            mClickListener.onClickAction(PROCUREMENT_REQUEST_ACTION, mQuants.get(getAdapterPosition() - 1));
        }
    }


    /**
     * Holds the header row's views. replenishBtn may be null when the layout has no view with that
     * id.
     */
    public class ViewHolderLocation extends RecyclerView.ViewHolder {

        private TextView locationTitle;
        private SimpleTextField locationBarcode;
        private SimpleTextField locationParent;
        private SimpleTextField locationType;
        private Button replenishBtn;

        private ViewHolderLocation(View view) {
            super(view);
            locationTitle = view.findViewById(R.id.location_title);
            locationBarcode = view.findViewById(R.id.location_barcode);
            locationParent = view.findViewById(R.id.location_parent);
            locationType = view.findViewById(R.id.location_type);
            replenishBtn = view.findViewById(R.id.btn_replenish);
        }
    }

    /**
     * Implemented by the host screen to handle navigation and actions from the header and quant
     * rows.
     */
    public interface ClickListener {

        void onLocationClick(ErpId key);

        void onPackageClick(ErpId key);

        void onItemClick(StockQuantity record);

        void onClickAction(String action, StockQuantity record);

        void onReplenishAction(ErpRecord record);

        void onTransferProductFromLocation(ErpRecord location, ErpIdPair product, ErpIdPair lot, ErpIdPair pack, ErpIdPair owner);

        void onTransfer(ErpRecord location);

        void onProductItem(ErpId key);

        void onLotClick(ErpId key);
    }
}
