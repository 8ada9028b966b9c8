/*
 * Shows a sorted list of billing products, each with its title, description and either a token
 * status or a price, and hands the tapped product's details to a caller-supplied callback. The
 * constructor copies the product map's keys into a list sorted by sequence, and that list maps
 * each adapter position to its product. When a row is bound, a stored assignment from the billing
 * preferences and the active purchases together choose the text shown in the price field.
 */
package com.bririzo.merp.ui.activation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.billing.MerpAppBillingPreference;
import com.bririzo.merp.billing.ProductSku;
import com.bririzo.merp.billing.remote.model.Assignment;
import com.bririzo.merp.billing.remote.model.TokenStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ProductSkuAdapter extends RecyclerView.Adapter<ProductSkuAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Product details keyed by product; a product can be present with no details, and binding
     * copes with a null value.
     */
    private final HashMap<ProductSku, ProductDetails> mProducts;
    /**
     * The keys of mProducts in display order; every position lookup goes through this list and not
     * through the map.
     */
    private final ArrayList<ProductSku> mSkus;
    private final Consumer<ProductDetails> mConsumer;
    /**
     * Active purchases; any purchase whose first product id equals a row's id marks that row as
     * assigned.
     */
    private final List<Purchase> activePurchase;

    public ProductSkuAdapter(Context context, HashMap<ProductSku, ProductDetails> products,
                             List<Purchase> purchase, Consumer<ProductDetails> consumer) {
        mContext = context;
        mProducts = products;
        activePurchase = purchase;
        mConsumer = consumer;
        mSkus = new ArrayList<>(products.keySet());
        // Sorts by sequence, lowest first, so sequences 3, 1, 2 are shown as 1, 2, 3; equal
        // sequences compare as 0.
        Collections.sort(mSkus, (x, y) -> (x.sequence > y.sequence ? 1 : (x.sequence < y.sequence) ? -1 : 0));
    }

    public ProductSku getItem(int position) {
        return mSkus.get(position);
    }

    private ProductDetails getSkuDetails(ProductSku position) {
        return mProducts.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_product_sku, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductSku sku = getItem(position);
        ProductDetails productDetail = getSkuDetails(sku);
        holder.productName.setText(sku.skuTitle);

        if (productDetail != null) {
            holder.productDescription.setText(productDetail.getDescription());
        } else {
            holder.productDescription.setText(null);
        }

        Assignment skuAssignment = MerpAppBillingPreference.getSkuStatus(mContext, sku);
        // With no stored assignment the status starts as UNKNOWN, which falls to the price branch
        // below.
        TokenStatus status = skuAssignment == null ? TokenStatus.UNKNOWN : skuAssignment.getTokenStatus();
        for (Purchase purchase : activePurchase) {
            // A matching purchase overrides any stored status, so a stored AVAILABLE becomes
            // ASSIGNED.
            if (sku.sku.equals(purchase.getProducts().get(0))) {
                status = TokenStatus.ASSIGNED;
            }
        }

        switch (status) {
            case AVAILABLE:
                holder.productPrice.setText(R.string.token_status_available);
                break;
            case ASSIGNED:
                holder.productPrice.setText(R.string.token_status_assigned);
                break;
            // USED sets no text on the price field.
            case USED:
                break;
            // UNKNOWN and any other status show a price, taken from the first offer's first
            // pricing phase; with no details the field is cleared.
            default:
                String price = null;
                if (productDetail != null) {
                    price = productDetail.getSubscriptionOfferDetails().get(0)
                            .getPricingPhases().getPricingPhaseList().get(0)
                            .getFormattedPrice();
                }
                holder.productPrice.setText(price);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Same count as mSkus, because that list is built from this map's key set.
        return mProducts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView productName;
        private TextView productDescription;
        private TextView productPrice;

        ViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.sku_name);
            productDescription = itemView.findViewById(R.id.sku_description);
            productPrice = itemView.findViewById(R.id.sku_price);

            // The position is read when the click happens, so the callback gets the product that
            // the row shows at that moment.
            itemView.setOnClickListener(v -> mConsumer.accept(mProducts.get(mSkus.get(getAdapterPosition()))));
        }
    }
}
