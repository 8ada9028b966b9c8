/*
 * Shows one production lot and its stock quants as a single RecyclerView list: position 0 is a
 * header bound from the lot, and each later position n is bound from the quant at index n - 1.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all keep that split, with type 0 giving
 * the lot layout and type 1 the quant layout. The lot and the quant list are held by reference and
 * swapped by updateMainRecord and updateQuants, neither of which notifies the adapter, so the
 * caller must do so. Taps on rows go to a ClickListener given at construction, and each handler
 * reads the adapter's current lot or quant list at tap time.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InfoLotRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String PROCUREMENT_REQUEST_ACTION = "act_make_procurement";
    private static String UPDATE_QUANTITY_ACTION = "action_view_change_product_quantity";

    private Context mContext;
    private Context getContext() {
        return mContext;
    }

    /**
     * Must be non-null because getItemCount reads its size; index i feeds adapter position i + 1.
     */
    private List<StockQuantity> mQuants;
    /**
     * Read both when the header is bound and later inside the header's click handlers, so it must
     * be non-null by the time position 0 is shown.
     */
    private StockProductionLot stockProductionLot;

    /**
     * Used directly by every row handler with no null check, so a listener must be supplied.
     */
    private ClickListener mClickListener;

    public InfoLotRecyclerAdapter(Context context, StockProductionLot productionLot, List<StockQuantity> quants, ClickListener clickListener) {
        mContext = context;
        stockProductionLot = productionLot;
        mQuants = quants;
        mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = getContext();
        // Any non-zero type builds a quant holder; getItemViewType only returns 0 or 1, so type 1
        // always lands here.
        if(viewType != 0) {
            View quantItemView = LayoutInflater.from(context).inflate(R.layout.list_item_info_extended_child, parent, false);
            return new ViewHolderQuant(quantItemView);
        } else {
            View mainItemLayout = LayoutInflater.from(context).inflate(R.layout.list_item_info_lot, parent, false);
            return new ViewHolderLot(mainItemLayout);
        }
    }

    /**
     * Only swaps the reference: the header keeps its old text until the caller notifies the
     * adapter, but the product and details taps already use the new lot because they read this
     * field when clicked.
     */
    public void updateMainRecord(StockProductionLot stockProductionLot) {
        this.stockProductionLot = stockProductionLot;
    }

    /**
     * getItemCount reflects the new size at once, so the caller must notify the adapter before the
     * RecyclerView asks for positions that no longer match the rows on screen.
     */
    public void updateQuants(List<StockQuantity> quants) {
        this.mQuants = quants;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is sound only because getItemViewType maps position 0 to type 0, so this holder
        // was built as a ViewHolderLot.
        if (position == 0) {
            ViewHolderLot viewHolderLot = (ViewHolderLot) holder;
            // Every header field is shown when its value exists and set to GONE otherwise, so
            // re-binding after updateMainRecord never leaves a value or visibility from the
            // previous lot.
            if (!ValueHelper.isEmpty(stockProductionLot.getName())){
                viewHolderLot.lotText.setText(stockProductionLot.getName());
                viewHolderLot.lotText.setVisibility(View.VISIBLE);
            } else {
                viewHolderLot.lotText.setVisibility(View.GONE);
            }

            if (stockProductionLot.getProduct() != null) {
                viewHolderLot.productText.setValue(stockProductionLot.getProduct().getValue());
                viewHolderLot.productText.setVisibility(View.VISIBLE);
            } else {
                viewHolderLot.productText.setVisibility(View.GONE);
            }

            // A negative lot quantity hides the row. Otherwise the text is floatToString of the
            // quantity plus a space and the unit name when one exists, e.g. quantity 3 with unit
            // "Units" gives floatToString(3) followed by " Units".
            if (stockProductionLot.getQuantity() >= 0) {
                String value = ValueHelper.floatToString(stockProductionLot.getQuantity());
                if (stockProductionLot.getUom() != null &&
                        stockProductionLot.getUom().getValue() != null) {
                    value = value + " " + stockProductionLot.getUom().getValue();
                }
                viewHolderLot.qtyText.setValue(value);
                viewHolderLot.qtyText.setVisibility(View.VISIBLE);
            } else {
                viewHolderLot.qtyText.setVisibility(View.GONE);
            }

            // The four lot dates all go through applyTranslatedDate, which fills the field only
            // when translation returns a String or a Date.
            if (stockProductionLot.getBestBeforeDate() != null) {
                applyTranslatedDate(viewHolderLot.bestDateText, stockProductionLot.getBestBeforeDate());
                viewHolderLot.bestDateText.setVisibility(View.VISIBLE);
            } else {
                viewHolderLot.bestDateText.setVisibility(View.GONE);
            }

            if (stockProductionLot.getRemovalDate() != null) {
                applyTranslatedDate(viewHolderLot.removalDateText, stockProductionLot.getRemovalDate());
                viewHolderLot.removalDateText.setVisibility(View.VISIBLE);
            } else {
                viewHolderLot.removalDateText.setVisibility(View.GONE);
            }

            if (stockProductionLot.getAlertDate() != null) {
                applyTranslatedDate(viewHolderLot.alertDateText, stockProductionLot.getAlertDate());
                viewHolderLot.alertDateText.setVisibility(View.VISIBLE);
            } else {
                viewHolderLot.alertDateText.setVisibility(View.GONE);
            }

            if (stockProductionLot.getLifeDate() != null) {
                applyTranslatedDate(viewHolderLot.endDateText, stockProductionLot.getLifeDate());
                viewHolderLot.endDateText.setVisibility(View.VISIBLE);
            } else {
                viewHolderLot.endDateText.setVisibility(View.GONE);
            }

            if (stockProductionLot.getCompanyId() != null) {
                viewHolderLot.companyText.setValue(stockProductionLot.getCompanyId().getValue());
                viewHolderLot.companyText.setVisibility(View.VISIBLE);
            } else {
                viewHolderLot.companyText.setVisibility(View.GONE);
            }

        } else {
            // Quant rows: the cast holds because every position above 0 has view type 1.
            ViewHolderQuant quantViewHolder = (ViewHolderQuant) holder;
            // Subtract 1 because quant list doesn't contain data for first position
            StockQuantity quant = mQuants.get(position - 1);

            // Owner, package and lot pairs may each be null; each null one hides its field below.
            ErpIdPair quantOwner = quant.getOwner();
            ErpIdPair quantPack = quant.getPackage();
            ErpIdPair quantLot = quant.getLot();
            Date quantIncomingDate = quant.getIncomingDate();

            if (quant.getLocation() != null)
                quantViewHolder.title.setText(quant.getLocation().getValue());

            // Built the same way as the header quantity, but shown even when negative.
            String value = ValueHelper.floatToString(quant.getQuantity());
            if (quant.getProductUomId() != null && quant.getProductUomId().getValue() != null) {
                value = value + " " +  quant.getProductUomId().getValue();
            }
            quantViewHolder.quantQty.setValue(value);
            // Negative quantities turn red; the reset branch is needed because holders are
            // recycled, and without it a red color from an earlier negative quant would stay on a
            // positive one.
            if (quant.getQuantity() < 0) {
                quantViewHolder.quantQty.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                quantViewHolder.quantQty.resetValueTextColor();
            }

            if (quantOwner != null) {
                quantViewHolder.quantOwner.setValue(quantOwner.getValue());
                quantViewHolder.quantOwner.setVisibility(View.VISIBLE);
            } else {
                quantViewHolder.quantOwner.setVisibility(View.GONE);
            }

            if (quantPack != null) {
                quantViewHolder.quantPack.setValue(quantPack.getValue());
                quantViewHolder.quantPack.setVisibility(View.VISIBLE);
            } else {
                quantViewHolder.quantPack.setVisibility(View.GONE);
            }
            // On servers that report v13 or higher, the label follows the quant's "tracking"
            // value: equal to the serial tracking state it reads as a serial, any other value as a
            // lot. Older servers only get the value, keeping the field's current label.
            if(quantLot != null) {
                if (ErpService.getInstance().isV13AndHigher()) {
                    if(quant.get("tracking").equals(ProductVariant.TrackingState.serial.name())) {
                        quantViewHolder.quantLot.setData(R.string.label_serial, quantLot.getValue());
                    } else {
                        quantViewHolder.quantLot.setData(R.string.label_lot, quantLot.getValue());
                    }
                    quantViewHolder.quantLot.setVisibility(View.VISIBLE);
                } else {
                    quantViewHolder.quantLot.setValue(quantLot.getValue());
                }
                quantViewHolder.quantLot.setVisibility(View.VISIBLE);
            } else {
                quantViewHolder.quantLot.setVisibility(View.GONE);
            }
            // Reserved quantity appears only when above zero and reuses value with the same
            // number-plus-unit format; zero or a negative amount hides the field.
            if(quant.getReservedQuantity() > 0) {
                value = ValueHelper.floatToString(quant.getReservedQuantity());
                if (quant.getProductUomId() != null && quant.getProductUomId().getValue() != null) {
                    value = value + " " +  quant.getProductUomId().getValue();
                }
                quantViewHolder.quantReservedQty.setValue(value);
                quantViewHolder.quantReservedQty.setVisibility(View.VISIBLE);
            } else {
                quantViewHolder.quantReservedQty.setVisibility(View.GONE);
            }

            // Visibility here depends on the translation result rather than on the incoming date,
            // so the field is hidden whenever translation gives null; any non-null result is shown
            // through toString.
            Object dateText = ValueHelper.applyDateTimeTranslation(mContext,
                    quantIncomingDate, ErpFieldType.DATE_TIME);

            if(dateText != null) {
                quantViewHolder.quantIncomingDate.setValue(dateText.toString());
                quantViewHolder.quantIncomingDate.setVisibility(View.VISIBLE);
            } else {
                quantViewHolder.quantIncomingDate.setVisibility(View.GONE);
            }
            // Unlike the incoming date, this is checked for null before translating, and the
            // translated result is then shown via toString.
            if(quant.getExpirationDate() != null) {
                Object text = ValueHelper.applyDateTimeTranslation
                        (mContext, quant.getExpirationDate(), ErpFieldType.DATE_TIME);
                quantViewHolder.quantExpirationDate.setValue(text.toString());
                quantViewHolder.quantExpirationDate.setVisibility(View.VISIBLE);
            } else {
                quantViewHolder.quantExpirationDate.setVisibility(View.GONE);
            }

            // Re-checked on every bind, so a change to the internal-transfers preference shows on
            // rows bound after it.
            if (!ErpPreference.isInternalTransfersMenuEnabled(mContext)) {
                quantViewHolder.mTransferButton.setVisibility(View.GONE);
            } else {
                quantViewHolder.mTransferButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared by the four header dates. A String result is shown as is, and a Date result is
     * formatted with formatDate. Any other result, null included, leaves the field's earlier text
     * in place while the caller still makes it visible.
     */
    private void applyTranslatedDate(SimpleTextField field, Date date) {
        Object translatedDate = ValueHelper.applyDateTimeTranslation(mContext,
                date, ErpFieldType.DATE_TIME);
        if(translatedDate instanceof String) {
            field.setValue((String) translatedDate);
        } else if (translatedDate instanceof Date) {
            field.setValue(ValueHelper.formatDate((Date) translatedDate));
        }
    }

    /**
     * One header row plus one per quant: an empty list gives 1, the header only, and 3 quants give
     * 4 rows with positions 1 to 3 reading indices 0 to 2.
     */
    @Override
    public int getItemCount() {
        // +1 because first position for Lot information
        return mQuants.size() + 1;
    }

    private StockQuantity createQuantFromLot() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("lot_id", new ErpIdPair(stockProductionLot));

        StockQuantity quant = new StockQuantity(map);
        quant.setExpirationDate(stockProductionLot.getLifeDate());
        return quant;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the lot header, and any other position is a quant row.
        if(position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Holds one quant row's views. Its click handlers look up the quant from the holder's current
     * adapter position minus one when tapped instead of keeping the quant from bind time, so a
     * recycled holder always acts on the row it shows.
     */
    public class ViewHolderQuant extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView title;
        private SimpleTextField quantQty;
        private SimpleTextField quantOwner;
        private SimpleTextField quantLot;
        private SimpleTextField quantPack;
        private SimpleTextField quantIncomingDate;
        private SimpleTextField quantReservedQty;
        private SimpleTextField quantExpirationDate;

        private Button mUpdateButton;
        private Button mTransferButton;

        private ViewHolderQuant(View quantView){
            super(quantView);

            title = (TextView) quantView.findViewById(R.id.title);
            quantQty = (SimpleTextField) quantView.findViewById(R.id.quant_qty);
            quantOwner = (SimpleTextField) quantView.findViewById(R.id.quant_owner);
            quantLot = (SimpleTextField) quantView.findViewById(R.id.quant_lot);
            quantPack = (SimpleTextField) quantView.findViewById(R.id.quant_pack);
            quantIncomingDate = (SimpleTextField) quantView.findViewById(R.id.quant_incoming_date);
            quantReservedQty = (SimpleTextField) quantView.findViewById(R.id.quant_reserved_qty);
            quantExpirationDate = (SimpleTextField) quantView.findViewById(R.id.quant_expiration_date);

            // The lot field gets no click handler in this holder, and the arrow image inside it is
            // hidden.
            quantLot.findViewById(R.id.image_arrow).setVisibility(View.GONE);

            mUpdateButton = (Button) quantView.findViewById(R.id.btn_update);
            mUpdateButton.setOnClickListener(this);

            // Passes the location's key to the listener; a quant with no location makes the tap do
            // nothing.
            title.setOnClickListener(v -> {
                // Subtract 1 because quant list doesn't contain data for first position
                StockQuantity quant = mQuants.get(getAdapterPosition() - 1);
                if (quant.getLocation() != null) {
                    mClickListener.onLocationItem(quant.getLocation().getKey());
                }
            });

            // Same pattern for the package: no call is made when the quant has no package.
            quantPack.setOnClickListener(v -> {
                // Subtract 1 because quant list doesn't contain data for first position
                StockQuantity quant = mQuants.get(getAdapterPosition() - 1);
                if (quant.getPackage() != null) {
                    mClickListener.onPackageClicked(quant.getPackage().getKey());
                }
            });

            mTransferButton = (Button) quantView.findViewById(R.id.btn_transfer);
            // Sends the quant's location wrapped in an ErpRecord, along with its product, lot,
            // package and owner pairs as they are, so lot, package or owner may reach the listener
            // as null.
            mTransferButton.setOnClickListener(
                    v -> mClickListener.onTransferProduct(
                            new ErpRecord(mQuants.get(getAdapterPosition() -1).getLocation()),
                            mQuants.get(getAdapterPosition() -1).getProduct(),
                            mQuants.get(getAdapterPosition() -1).getLot(),
                            mQuants.get(getAdapterPosition() - 1).getPackage(),
                            mQuants.get(getAdapterPosition() - 1).getOwner()
                    )
            );

        }

        @Override
        public void onClick(View v) {
        }
    }


    /**
     * Holds the header row's views. Its product and details handlers read the adapter's
     * stockProductionLot when tapped, so they follow updateMainRecord.
     */
    public class ViewHolderLot extends RecyclerView.ViewHolder {

        private TextView lotText;
        private SimpleTextField productText;
        private SimpleTextField qtyText;
        private SimpleTextField companyText;
        private Button replenishBtn;
        private SimpleTextField bestDateText;
        private SimpleTextField endDateText;
        private SimpleTextField alertDateText;
        private SimpleTextField removalDateText;
        private final ImageView ivDetails;


        private ViewHolderLot(View mainView) {
            super(mainView);
            lotText = mainView.findViewById(R.id.lotText);
            productText = mainView.findViewById(R.id.productText);
            qtyText = mainView.findViewById(R.id.qtyText);
            companyText = mainView.findViewById(R.id.companyText);
            replenishBtn = mainView.findViewById(R.id.btn_replenish);
            bestDateText = mainView.findViewById(R.id.bestDateText);
            endDateText = mainView.findViewById(R.id.endDateText);
            alertDateText = mainView.findViewById(R.id.alertDateText);
            removalDateText = mainView.findViewById(R.id.removalDateText);

            // Passes the product key only when the lot has a product; otherwise the tap does
            // nothing.
            productText.setOnClickListener(v -> {
                if(stockProductionLot.getProduct() != null) {
                    mClickListener.onItemProduct(stockProductionLot.getProduct().getKey());
                }
            });

            ivDetails = mainView.findViewById(R.id.iv_details);
            // Hands over the whole current lot object rather than its id.
            ivDetails.setOnClickListener(v ->
                    mClickListener.onLotDetails(stockProductionLot));
        }


    }

    /**
     * Callbacks the hosting screen provides: location, package and product taps receive the ErpId
     * key of the tapped pair, while lot details and transfer receive records and pairs built by
     * the holders above.
     */
    public interface ClickListener {
        void onLocationItem(ErpId erpId);
        void onPackageClicked(ErpId erpId);
        void onItemProduct(ErpId product);
        void onLotDetails(StockProductionLot lot);
        /**
         * Called only from the quant row's transfer button, with assignLocation built from the
         * quant's location pair.
         */
        void onTransferProduct(ErpRecord assignLocation, ErpIdPair product,
                               ErpIdPair lot, ErpIdPair pack, ErpIdPair owner);

    }


}
