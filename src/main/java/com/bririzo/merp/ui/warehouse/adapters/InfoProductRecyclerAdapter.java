/*
 * Shows a product detail card followed by one row per stock quantity. Row 0 is the product header,
 * bound from productVariant, and every later row maps to stockQuantities.get(position - 1).
 * getItemCount, onBindViewHolder and the click lambdas in the holders all rely on that one-row
 * offset. No click is acted on here: each holder passes an action key with an id, or the tapped
 * quant's fields, to the ClickListener given at construction. The update* methods only change the
 * held variant or list and never call notify..., so the caller must trigger a rebind to show the
 * change.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.util.ProductType;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.VolleyHelper;

import java.util.Date;
import java.util.List;

public class InfoProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ProductVariant productVariant;
    private List<StockQuantity> stockQuantities;
    private ClickListener mClickListener;
    private final ImageLoader imageLoader;
    /**
     * One of three conditions, with the product type and the instant-inventory preference, that
     * must all hold for the update button to show.
     */
    boolean mAccessUpdate;

    /**
     * Action keys passed as the first argument of ClickListener.onClickAction; the receiver tells
     * the requested screen or action apart by these strings.
     */
    public static final String OPEN_LOT = "open_lot";
    public static final String OPEN_LOCATION = "open_location";
    public static final String OPEN_PACKAGE = "open_package";
    public static final String TRANSFER_ACTION = "transfer_action";
    public static final String OPEN_FORECASTED = "open_forecasted";
    public static final String OPEN_IMAGE = "open_image";
    public static final String SET_BARCODE = "set_barcode";
    public static final String REPLENISH = "action_replenish";
    public static final String EDIT_REF_FACE = "edit_ref";
    public static final String PROCUREMENT_REQUEST_ACTION = "act_make_procurement";
    public static final String UPDATE_QUANTITY_ACTION = "action_view_change_product_quantity";


    /**
     * The variant and the quant list are stored by reference, not copied, so updateItems and the
     * update* methods change objects the caller also holds. The image loader is fetched once and
     * reused for every bind.
     */
    public InfoProductRecyclerAdapter(final Context context, ProductVariant productVariant, List<StockQuantity> stockQuantities,
                                      boolean mAccessUpdate, final ClickListener clickListener) {
        mContext = context;
        mClickListener = clickListener;
        this.productVariant = productVariant;
        this.stockQuantities = stockQuantities;
        this.imageLoader = VolleyHelper.getImageLoader();
        this.mAccessUpdate = mAccessUpdate;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = getContext();
        View view;

        // Type 0 comes from getItemViewType for position 0 only; any other type inflates a quant
        // row.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_info_product_group_new, parent, false);
            return new ViewHolderProduct(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_info_extended_child, parent, false);
            return new ViewHolderQuant(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, int position) {

       // Branches on position rather than holder type; this matches because getItemViewType gives
       // type 0 only at position 0, so the casts below succeed.
       if(position == 0){
           // Product Holder Binding
           ViewHolderProduct viewHolderProduct =  (ViewHolderProduct) rowHolder;

           String title = productVariant.getDisplayName();
           String ean13 = productVariant.getEan13();
           ErpIdPair uom = productVariant.getUnitOfMeasure();
           ProductType type = productVariant.getType();
           float price = productVariant.getPrice();
           float qtyOnHand = productVariant.getQTYAvailable();
           float qtyForecast = productVariant.getQTYVirtualAvailable();
           String currencySymbol = productVariant.getCurrencySymbol();
           // Defaults to empty so the category field is still given a value when it is hidden.
           String category = "";
           ErpIdPair categoryId = productVariant.getProductCategoryId();
           if (categoryId != null) {
               category = ValueHelper.getSlashExcludedFormatString(productVariant.getProductCategoryId().getValue());
               viewHolderProduct.productCategory.setVisibility(View.VISIBLE);
           } else {
              viewHolderProduct.productCategory.setVisibility(View.GONE);
           }
           float productWeight = productVariant.getProductWeight();
           float productVolume = productVariant.getProductVolume();
           String productWeightUom = productVariant.getProductWeightUnits();
           String productVolumeUom = productVariant.getProductVolumeUnits();

           // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
           // shift when the button is withheld.
           if(type == ProductType.PRODUCT && mAccessUpdate && ErpPreference.isInstantInventoryMenuEnabled(mContext)){
               viewHolderProduct.mUpdateButton.setVisibility(View.VISIBLE);
           }else{
               viewHolderProduct.mUpdateButton.setVisibility(View.INVISIBLE);
           }

           viewHolderProduct.productTitle.setText(title);
           if(!ValueHelper.isEmpty(ean13)) {
               viewHolderProduct.productEan13.setValue(ean13);
               viewHolderProduct.productEan13.setVisibility(View.VISIBLE);
           } else {
               viewHolderProduct.productEan13.setVisibility(View.GONE);
           }
           // Joins the formatted number, one space and the currency symbol; weight and volume
           // below follow the same number-space-unit pattern.
           viewHolderProduct.productPrice.setValue(ValueHelper.dataToString(price)+" "+currencySymbol);
           viewHolderProduct.productCategory.setValue(category);
           viewHolderProduct.productWeight.setValue(ValueHelper.dataToString(productWeight)+" "+productWeightUom);
           viewHolderProduct.productVolume.setValue(ValueHelper.dataToString(productVolume)+" "+productVolumeUom);
           // Services and variants with no unit of measure hide both quantity fields. Otherwise
           // String.valueOf gives the raw float text, e.g. 3.0f becomes "3.0", which the format
           // string pairs with the unit name.
           if(type != ProductType.SERVICE && uom != null) {
               viewHolderProduct.productOnHand.setValue(mContext.getString(R.string.format_float_uom, String.valueOf(qtyOnHand), uom.getValue()));
               viewHolderProduct.productForecast.setValue(mContext.getString(R.string.format_float_uom, String.valueOf(qtyForecast), uom.getValue()));
               viewHolderProduct.productOnHand.setVisibility(View.VISIBLE);
               viewHolderProduct.productForecast.setVisibility(View.VISIBLE);
           } else {
               viewHolderProduct.productOnHand.setVisibility(View.GONE);
               viewHolderProduct.productForecast.setVisibility(View.GONE);
           }

           // The bitmap is cleared first because holders are recycled, so a previous image does
           // not linger while the new one loads.
           viewHolderProduct.productImage.setImageBitmap(null);
           if (!ValueHelper.isEmpty(productVariant.getImageMedium())) {
               // The URL is built from the model name, the image field value and the variant id.
               // The request caps the bitmap at 300 by 300, and the 0, 0 arguments give no
               // placeholder or error image.
               String imageUrl = ErpService.getInstance().getDataService()
                   .createBinaryImageUrl("product.product", productVariant.getImageMedium(), productVariant.getId());
               this.imageLoader.get(imageUrl, ImageLoader.getImageListener(viewHolderProduct.productImage, 0, 0), 300, 300);
           } else {
               viewHolderProduct.productImage.setImageDrawable(ResourcesCompat
                   .getDrawable(mContext.getResources(), R.drawable.ic_image_add, null));
           }
           // These two fields are hidden on every bind and never given values here.
           viewHolderProduct.pickingBinMax.setVisibility(View.GONE);
           viewHolderProduct.replenishmentPoint.setVisibility(View.GONE);
           // The addition text is only set and shown under this custom behavior; otherwise its
           // visibility is left as the layout defines it.
           if(ErpService.getInstance().isCustomBehavior(CustomBehavior.MINISCHOGGI)) {
               viewHolderProduct.productAddition.setText(productVariant.getCustomMinisch());
               viewHolderProduct.productAddition.setVisibility(View.VISIBLE);
           }
       }else{
           // Quants Holder Binding
           ViewHolderQuant viewHolderQuant =  (ViewHolderQuant) rowHolder;

           // Position 1 maps to index 0, because the header takes position 0.
           StockQuantity stockQuantity = stockQuantities.get(position - 1);
           ErpIdPair owner = stockQuantity.getOwner();
           ErpIdPair erpPack = stockQuantity.getPackage();
           ErpIdPair lot = stockQuantity.getLot();
           Date incomingDate = stockQuantity.getIncomingDate();
           if(stockQuantity.getExpirationDate()!= null){
              // The translated date is converted with toString, so the field shows whatever text
              // the translation returns.
              Object expirationDate = ValueHelper.applyDateTimeTranslation(mContext,stockQuantity.getExpirationDate(), ErpFieldType.DATE_TIME);
               viewHolderQuant.quantExpirationDate.setValue(expirationDate.toString());
               viewHolderQuant.quantExpirationDate.setVisibility(View.VISIBLE);
           } else {
               viewHolderQuant.quantExpirationDate.setVisibility(View.GONE);
           }
           if(stockQuantity.getLocation()!= null) {
               viewHolderQuant.title.setText(stockQuantity.getLocation().getValue());
           }
           viewHolderQuant.quantQty.setValue(String.valueOf(stockQuantity.getQuantity()));
           // Negative stock is shown in red. The else branch resets the color, because a recycled
           // holder may still be red from an earlier row.
           if (stockQuantity.getQuantity() < 0f) {
               viewHolderQuant.quantQty.setTextColor(mContext.getResources().getColor(R.color.red));
           } else {
               viewHolderQuant.quantQty.resetValueTextColor();
           }

           // The reserved quantity appears only when it is nonzero; zero hides the field.
           if(stockQuantity.getReservedQuantity()!= 0) {
               viewHolderQuant.quantReservedQty.setValue(String.valueOf(stockQuantity.getReservedQuantity()));
               viewHolderQuant.quantReservedQty.setVisibility(View.VISIBLE);
           } else {
               viewHolderQuant.quantReservedQty.setVisibility(View.GONE);
           }
          // The transfer button follows the internal-transfers preference on each bind, so a
          // changed setting applies on the next rebind.
          if(!ErpPreference.isInternalTransfersMenuEnabled(mContext)){
              viewHolderQuant.mTransferButton.setVisibility(View.GONE);
          } else {
              viewHolderQuant.mTransferButton.setVisibility(View.VISIBLE);
          }

           if (owner != null) {
               viewHolderQuant.quantOwner.setValue(owner.getValue());
               viewHolderQuant.quantOwner.setVisibility(View.VISIBLE);
           } else {
               viewHolderQuant.quantOwner.setVisibility(View.GONE);
           }

           if (erpPack != null) {
               viewHolderQuant.quantPack.setValue(erpPack.getValue());
               viewHolderQuant.quantPack.setVisibility(View.VISIBLE);
           } else {
               viewHolderQuant.quantPack.setVisibility(View.GONE);
           }

           if (lot != null) {
              // A serial-tracked product labels the same lot value as a serial number; any other
              // tracking mode uses the lot label.
              if(productVariant != null && productVariant.isProductTracking("serial")) {
                  viewHolderQuant.quantLot.setData(R.string.label_serial, lot.getValue());
              }else{
                  viewHolderQuant.quantLot.setData(R.string.label_lot, lot.getValue());
              }
               viewHolderQuant.quantLot.setVisibility(View.VISIBLE);
           } else {
               viewHolderQuant.quantLot.setVisibility(View.GONE);
           }

           // The translation runs even when incomingDate is null, and its result is what gets
           // null-checked to decide whether the field shows.
           Object dIncomingDate = ValueHelper.applyDateTimeTranslation(mContext,incomingDate, ErpFieldType.DATE_TIME);
           if (dIncomingDate != null) {
               viewHolderQuant.quantIncomingDate.setValue(dIncomingDate.toString());
               viewHolderQuant.quantIncomingDate.setVisibility(View.VISIBLE);
           } else {
               viewHolderQuant.quantIncomingDate.setVisibility(View.GONE);
           }

       }
    }
    /**
     * Replaces each held quant with the incoming quant that has the same id, in place. New quants
     * without a match are not added, and held quants missing from the input are kept, so the row
     * count never changes. After a match, indexOf finds the first element equal to the old quant.
     * set does not change the list size, and the break stops scanning once a match is found.
     */
    public void updateItems(List<StockQuantity> stockQuantities) {
        for (StockQuantity oldQuant : this.stockQuantities) {
            for (StockQuantity newQuant : stockQuantities) {
                //update items that exist
                if (ValueHelper.eq(oldQuant.getId(), newQuant.getId())) {
                    int oldIdx = this.stockQuantities.indexOf(oldQuant);
                    this.stockQuantities.set(oldIdx,newQuant);
                    break;
                }
            }
        }
    }

    /**
     * Writes the new title into the variant under "display_name"; the header shows it only after
     * position 0 is rebound.
     */
    public void updateProductTitle(String title){
        this.productVariant.put("display_name",title);
    }

    /**
     * The weight and volume values go under the "weight" and "volume" keys as floats; their unit
     * strings are not changed.
     */
    public void updateProductWeightAndVolume(float weight, float volume){
        this.productVariant.put("weight",weight);
        this.productVariant.put("volume",volume);
    }

    public void updateProductCategory(ErpIdPair categoryId) { this.productVariant.put("categ_id", categoryId); }

    /**
     * The key comes from ProductVariant's own field-name getter; the image reloads only when the
     * header is rebound and the value is not empty.
     */
    public void updateProductImageMedium(String imageMedium){
        this.productVariant.put(ProductVariant.getFieldImageMedium(),imageMedium);
    }

    public void updateProductImageLarge(String imageLarge){
        this.productVariant.put(ProductVariant.getFieldImageLarge(),imageLarge);
    }


    /**
     * Wires its listeners once, when the holder is created. Button taps come through onClick by
     * view id, while the image, info icon and forecast field use their own lambdas.
     */
    public class ViewHolderProduct extends RecyclerView.ViewHolder implements View.OnClickListener{


        private View tlsView;
        private TextView productTitle;
        private SimpleTextField productEan13;
        private SimpleTextField productPrice;
        private SimpleTextField productOnHand;
        private SimpleTextField productForecast;
        private ImageView productImage;
        private TextView productAddition;
        private SimpleTextField productCategory;
        private SimpleTextField productWeight;
        private SimpleTextField productVolume;
        private SimpleTextField replenishmentPoint;
        private SimpleTextField pickingBinMax;
        private SimpleTextField spdField;
        private SimpleTextField refrigerator;
        private SimpleTextField drugSchedule;
        private SimpleTextField spmField;
        private SimpleTextField pickFaceRef;
        private ImageView productInfo;
        private Button mUpdateButton;
        private Button mReplenishButton;
        private Button mSetBarcodeButton;

        private ViewHolderProduct(View itemView) {
            super(itemView);

            // Not every declared field is looked up here; the ones left unassigned stay null.
            this.tlsView = itemView.findViewById(R.id.state_view);
            this.productTitle = (TextView) itemView.findViewById(R.id.product_title);
            this.productEan13 = itemView.findViewById(R.id.product_ean13);
            this.productPrice = itemView.findViewById(R.id.product_price);
            this.productOnHand = itemView.findViewById(R.id.product_on_hand);
            this.productForecast = itemView.findViewById(R.id.product_forecasted);
            this.productImage = (ImageView) itemView.findViewById(R.id.product_image);
            this.productAddition = itemView.findViewById(R.id.additionText);
            this.productCategory = itemView.findViewById(R.id.product_category);
            this.productWeight = itemView.findViewById(R.id.product_weight);
            this.productVolume = itemView.findViewById(R.id.product_volume);
            this.replenishmentPoint = itemView.findViewById(R.id.replenishment_point);
            this.pickingBinMax = itemView.findViewById(R.id.picking_bin_max);
            this.productInfo = itemView.findViewById(R.id.iv_product_details);

            this.mUpdateButton = itemView.findViewById(R.id.btn_update);
            // Both buttons share this holder's onClick, which tells them apart by view id.
            mUpdateButton.setOnClickListener(this);
            this.mSetBarcodeButton = itemView.findViewById(R.id.btn_set_barcode);
            mSetBarcodeButton.setOnClickListener(this);

            // The replenish button is only found and shown on server versions 10 or 12 and later.
            // On other versions mReplenishButton stays null and the button keeps its layout
            // visibility.
            if (ErpService.getInstance().isV12AndHigher() || ErpService.getInstance().isV10()) {
                this.mReplenishButton = itemView.findViewById(R.id.btn_replenish);
                mReplenishButton.setVisibility(View.VISIBLE);
                mReplenishButton.setOnClickListener(this);
            }

            // productVariant is read at click time, so the id sent is that of the adapter's
            // current variant.
            productImage.setOnClickListener(v -> mClickListener.onClickAction(OPEN_IMAGE, productVariant.getId()));

            productInfo.setOnClickListener(v -> mClickListener.onItemProduct());

            // The forecast field opens the forecast view only on version 14 and later; on older
            // versions its arrow icon is hidden and it is made non-clickable.
            if (ErpService.getInstance().isV14AndHigher()) {
                this.productForecast.setClickable(true);
                this.productForecast.setOnClickListener(v -> mClickListener.onClickAction(OPEN_FORECASTED, productVariant.getId()));
            } else {
                this.productForecast.findViewById(R.id.image_arrow).setVisibility(View.GONE);
                this.productForecast.setClickable(false);
            }

        }

        @Override
        public void onClick(View v) {
            // Maps each view id to an action key and always sends the current variant's id,
            // whatever was tapped.
            switch(v.getId()){
                case R.id.btn_update:
                    mClickListener.onClickAction(UPDATE_QUANTITY_ACTION, productVariant.getId());
                    break;
                case R.id.btn_replenish:
                    mClickListener.onClickAction(REPLENISH, productVariant.getId());
                    break;
                case R.id.btn_set_barcode:
                    mClickListener.onClickAction(SET_BARCODE, productVariant.getId());
                    break;
                case R.id.btn_transfer:
                    mClickListener.onClickAction(TRANSFER_ACTION, productVariant.getId());
                    break;
                case R.id.ref_location:
                case R.id.img_edit_ref:
                    mClickListener.onClickAction(EDIT_REF_FACE, productVariant.getId());
                    break;


            }
        }
    }

    /**
     * Quant row holder; its handlers look up their quant at click time rather than holding one.
     */
    public class ViewHolderQuant extends RecyclerView.ViewHolder {
        private TextView title;
        private SimpleTextField quantQty;
        private SimpleTextField quantOwner;
        private SimpleTextField quantLot;
        private SimpleTextField quantPack;
        private SimpleTextField quantIncomingDate;
        private SimpleTextField quantExpirationDate;
        private ImageView quantDetails;
        private SimpleTextField quantReservedQty;
        Button mTransferButton;


        private ViewHolderQuant(View quantView) {
            super(quantView);
            this.title = (TextView) quantView.findViewById(R.id.title);
            this.quantQty = quantView.findViewById(R.id.quant_qty);
            this.quantOwner = quantView.findViewById(R.id.quant_owner);
            this.quantLot = quantView.findViewById(R.id.quant_lot);
            this.quantPack = quantView.findViewById(R.id.quant_pack);
            this.quantIncomingDate = quantView.findViewById(R.id.quant_incoming_date);
            this.quantExpirationDate = quantView.findViewById(R.id.quant_expiration_date);
            this.quantReservedQty = quantView.findViewById(R.id.quant_reserved_qty);
            this.mTransferButton = quantView.findViewById(R.id.btn_transfer);
            this.quantDetails = quantView.findViewById(R.id.iv_quant_details);
            // The details icon is forced visible, while the optional fields start hidden until
            // onBindViewHolder decides.
            this.quantDetails.setVisibility(View.VISIBLE);

            this.quantOwner.setVisibility(View.GONE);
            this.quantPack.setVisibility(View.GONE);
            this.quantLot.setVisibility(View.GONE);
            this.quantIncomingDate.setVisibility(View.GONE);
            // Each handler reads the quant through getAdapterPosition() - 1 when clicked, so it
            // follows rebinds and updateItems replacements. A click does nothing when the
            // referenced lot, location or package is null, and the key of that pair is sent as the
            // id.
            quantLot.setOnClickListener((View v) ->
            {
                StockQuantity stockQuantity = stockQuantities.get(getAdapterPosition() - 1);
                if (stockQuantity.getLot() != null) mClickListener.onClickAction(OPEN_LOT, stockQuantity.getLot().getKey());
            });
            title.setOnClickListener((View v) ->
            {
                StockQuantity stockQuantity = stockQuantities.get(getAdapterPosition() - 1);
                if (stockQuantity.getLocation() != null) mClickListener.onClickAction(OPEN_LOCATION, stockQuantity.getLocation().getKey());
            });

            quantPack.setOnClickListener((View v) ->
            {
                StockQuantity stockQuantity = stockQuantities.get(getAdapterPosition() - 1);
                if (stockQuantity.getPackage() != null) mClickListener.onClickAction(OPEN_PACKAGE, stockQuantity.getPackage().getKey());
            });
            // Sends the quant's location wrapped in an ErpRecord, together with its product, lot,
            // package and owner. Null pairs are passed on unchanged, and the quant is looked up
            // again for each argument.
            this.mTransferButton.setOnClickListener((View v) ->
                    mClickListener.onTransferProduct(new ErpRecord(stockQuantities.get(getAdapterPosition() - 1).getLocation()),
                            stockQuantities.get(getAdapterPosition() - 1).getProduct(),
                            stockQuantities.get(getAdapterPosition() - 1).getLot(),
                            stockQuantities.get(getAdapterPosition() - 1).getPackage(),
                            stockQuantities.get(getAdapterPosition() - 1).getOwner()));
            // Hands over the whole quant object rather than an id.
            quantDetails.setOnClickListener(v -> mClickListener.onItem(stockQuantities.get(getAdapterPosition() - 1)));
        }
    }


    @Override
    public int getItemCount() {
        // One extra row for the product header; an empty quant list still gives one row.
        return stockQuantities.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {

        // Must stay in step with onCreateViewHolder and onBindViewHolder, which both treat
        // position 0 as the header.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * The adapter's only outlet for user actions. onClickAction gets one of the action keys with
     * either the variant id or the key of a lot, location or package.
     */
    public interface ClickListener {
        void onClickAction(String action, ErpId id);
        void onTransferProduct(ErpRecord location, ErpIdPair product, ErpIdPair lot, ErpIdPair pack, ErpIdPair owner);
        void onItem(StockQuantity stockQuantity);
        void onItemProduct();
    }

}
