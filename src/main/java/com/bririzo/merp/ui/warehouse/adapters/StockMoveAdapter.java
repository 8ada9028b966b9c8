/*
 * Feeds a RecyclerView with a flat, mixed list of warehouse rows: section headers, stock package
 * levels and single pack operations, each wrapped in a ListItem. getItemViewType reads the
 * ListItem header flag to choose between a title holder and a move holder. onBindViewHolder then
 * fills the move holder differently for package levels and for pack operations. The flags
 * isNotProcessed and isPickingWave, given at construction, and the server version reported by
 * ErpService decide which quantity is shown and which extra fields appear. Clicks on rows, on
 * nested package contents and on the quick-info button go back to the caller through
 * ClickListener.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ListItem} Moves types has been divided into groups.
 *
 */
public class StockMoveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and checked again in onCreateViewHolder and
     * onBindViewHolder; the two values must stay distinct.
     */
    private static int TYPE_HEAD = 1;
    private static int TYPE_MOVE = 2;

    /**
     * Kept as the caller passed it, without copying, so positions handed out by RecyclerView index
     * straight into the caller's list.
     */
    private List<ListItem> mData;
    private ClickListener mListener;
    private final Context mContext;
    /**
     * When true the rows show what remains to be done, and done-side details such as destination
     * package, owner and lots are hidden. The flag is also handed to each nested
     * ProductsInPackAdapter.
     */
    private boolean isNotProcessed;
    /**
     * When true each pack-operation row also shows its picking name and origin document.
     */
    private boolean isPickingWave;

    public StockMoveAdapter(Context context, List<ListItem> items, boolean isNotProcessed, boolean isPickingWave,
                            ClickListener listener) {
        mContext = context;
        mData = items;
        this.isNotProcessed = isNotProcessed;
        this.isPickingWave = isPickingWave;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any value other than TYPE_HEAD gets the move layout, so a new view type would be built
        // as a move row unless it is handled here.
        if (viewType == TYPE_HEAD) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.warehouse_item, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_stock_move, parent, false);
            return new StockViewHolder(view);
        }
    }

    /**
     * Only the header flag matters here; package-level rows and pack-operation rows share
     * TYPE_MOVE and are told apart during binding.
     */
    @Override
    public int getItemViewType(int position) {
        if (mData.get(position).mIsHeader) {
            return TYPE_HEAD;
        }

        return TYPE_MOVE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEAD) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.setHeader(mData.get(position).mHeader);
            // The packages icon is chosen only when the header text equals the label_packages
            // string exactly; every other header gets the products icon.
            titleViewHolder.setImage(mData.get(position).mHeader.equals(mContext.getString(R.string.label_packages))
                    ? R.drawable.ic_packages : R.drawable.ic_products);
        } else {
            StockViewHolder stockViewHolder = (StockViewHolder) holder;
            // A non-header ListItem carries either a package level or a pack operation, and the
            // package level is checked first.
            if (mData.get(position).mPackageLevel != null) {
                StockPackageLevel packageLevel = mData.get(position).mPackageLevel;
                stockViewHolder.productName.setText(packageLevel.getPackage().getValue());
                if (packageLevel.getPackOperationsForPackages() != null) {
                    // The contents are copied into a new list before going to the nested adapter,
                    // so later changes to the package level's own list do not alter the rows
                    // shown.
                    stockViewHolder.onBindOperationsForPackages(new ArrayList<>(packageLevel.getPackOperationsForPackages()));
                } else {
                    stockViewHolder.layoutForProductsInPack.setVisibility(View.GONE);
                }

                if (packageLevel.getSource() != null) {
                    stockViewHolder.sourceLocation.setText(packageLevel.getSource().getValue());
                    stockViewHolder.sourceLocation.setVisibility(View.VISIBLE);
                } else {
                    stockViewHolder.sourceLocation.setVisibility(View.GONE);
                }

                if (packageLevel.getDestination() != null) {
                    stockViewHolder.destLocation.setText(packageLevel.getDestination().getValue());
                    stockViewHolder.destLocation.setVisibility(View.VISIBLE);
                } else {
                    stockViewHolder.destLocation.setVisibility(View.GONE);
                }

                // Holders are recycled between package rows and pack-operation rows, so fields
                // that only the operation branch fills are hidden here; otherwise text from an
                // earlier binding would stay on screen.
                stockViewHolder.lotLabel.setVisibility(View.GONE);
                stockViewHolder.productCount.setVisibility(View.GONE);
                stockViewHolder.initialQty.setVisibility(View.GONE);
                stockViewHolder.tvAddition.setVisibility(View.GONE);
                stockViewHolder.packName.setVisibility(View.GONE);
                stockViewHolder.ownerName.setVisibility(View.GONE);
            } else  if (mData.get(position).mPackOperation != null) {
                PackOperation stockPack = mData.get(position).mPackOperation;
                ErpIdPair product = stockPack.getProduct();
                // A missing product shows an empty name instead of failing.
                stockViewHolder.productName.setText(product == null ? "" : product.getValue());
                // Pack operations never show nested contents; hiding the list undoes any earlier
                // package binding of this holder.
                stockViewHolder.layoutForProductsInPack.setVisibility(View.GONE);

                float initQTY = stockPack.getInitialDemandOfMove();
                // A demand of zero or less is not shown, and its line is hidden.
                if (initQTY > 0) {
                    stockViewHolder.initialQty.setText(mContext.getString(R.string.Initial_with_qty, ValueHelper.floatToString(initQTY)));
                    stockViewHolder.initialQty.setVisibility(View.VISIBLE);
                } else {
                    stockViewHolder.initialQty.setVisibility(View.GONE);
                }

                if (isPickingWave) {
                    stockViewHolder.tvSrcDocument.setVisibility(View.VISIBLE);
                    stockViewHolder.tvPickingName.setVisibility(View.VISIBLE);
                    stockViewHolder.tvPickingName.setText(stockPack.getPicking().getValue());
                    stockViewHolder.tvSrcDocument.setText(stockPack.getOrigin());
                }

                // The addition text appears only when the variant, the picking type and a
                // non-empty getCustomMinisch value are all present. If there is a warehouse, its
                // name decides: containing "Adl" picks getCustomMinischAdliswil, anything else
                // picks getCustomMinischSteinhausen. Without a warehouse the plain
                // getCustomMinisch value is used.
                if (stockPack.getProductVariant() != null
                        && stockPack.getStockPickingType() != null
                        && !ValueHelper.isEmpty(stockPack.getProductVariant().getCustomMinisch())) {
                    if (stockPack.getStockPickingType().getWarehouse() != null) {
                        if (stockPack.getStockPickingType().getWarehouse().getValue().contains("Adl")) {
                            stockViewHolder.tvAddition.setText(stockPack.getProductVariant().getCustomMinischAdliswil());
                        } else {
                            stockViewHolder.tvAddition.setText(stockPack.getProductVariant().getCustomMinischSteinhausen());
                        }
                    } else {
                        stockViewHolder.tvAddition.setText(stockPack.getProductVariant().getCustomMinisch());
                    }

                    stockViewHolder.tvAddition.setVisibility(View.VISIBLE);
                } else {
                    stockViewHolder.tvAddition.setVisibility(View.GONE);
                }

                float qty;
                // For servers reported as version 11 or higher, the adapter-wide isNotProcessed
                // flag decides; for older servers each operation's own isProcessed flag does.
                // Example on version 11 with isNotProcessed: product quantity 10 and done 4 give
                // scale(10 - 4) = 6; with nothing done the full 10 is shown. Processed lists show
                // the done quantity.
                if (ErpService.getInstance().isV11AndHigher()) {
                    if (isNotProcessed) {
                        if (stockPack.getDoneQTY() > 0) {
                            qty = ValueHelper.scale(stockPack.getProductUomQTY() - stockPack.getDoneQTY());
                        } else {
                            qty = stockPack.getProductUomQTY();
                        }
                    } else {
                        qty = stockPack.getDoneQTY();
                    }
                } else {
                    if (stockPack.isProcessed()) {
                        qty = stockPack.getDoneQTY();
                    } else {
                        qty = ValueHelper.scale(stockPack.getProductUomQTY() - stockPack.getDoneQTY());
                    }
                }

                // Whole quantities print without decimals, so 6.0 becomes "6", while 2.5 keeps its
                // fraction and prints as "2.5" through %s.
                long wholeNumber = (long) qty;
                String display;
                if (qty == wholeNumber) {
                    display = String.format("%d", wholeNumber);
                } else {
                    display = String.format("%s", qty);
                }

                // An operation without an id replaces the number with the not-available label; the
                // unit of measure is still appended after it.
                if (stockPack.getId() == null) {
                    display = mContext.getString(R.string.label_not_available);
                }

                if (stockPack.getProductUOM() != null) {
                    stockViewHolder.productCount.setText(display + " " + stockPack.getProductUOM().getValue());
                } else {
                    stockViewHolder.productCount.setText(display);
                }

                stockViewHolder.productCount.setVisibility(View.VISIBLE);

                // The source line is hidden when the operation has no location.
                ErpIdPair location = stockPack.getLocation();
                if (location != null) {
                    stockViewHolder.sourceLocation.setText(location == null ? "" : location.getValue());
                    stockViewHolder.sourceLocation.setVisibility(View.VISIBLE);
                } else {
                    stockViewHolder.sourceLocation.setVisibility(View.GONE);
                }

                ErpIdPair destination = stockPack.getDestination();
                // The destination stays visible even when absent, with empty text, unlike the
                // source line above.
                stockViewHolder.destLocation.setText(destination == null ? "" : destination.getValue());
                stockViewHolder.destLocation.setVisibility(View.VISIBLE);

                ErpIdPair destinationPackage = stockPack.getDestinationPackage();
                // Destination package and owner are done-side details, shown only when the list is
                // not the not-processed view.
                if (destinationPackage != null && !isNotProcessed) {
                    stockViewHolder.packName.setText(destinationPackage.getValue());
                    stockViewHolder.packName.setVisibility(View.VISIBLE);
                } else {
                    stockViewHolder.packName.setVisibility(View.GONE);
                }

                ErpIdPair owner = stockPack.getOwner();
                if (owner != null && !isNotProcessed) {
                    stockViewHolder.ownerName.setText(owner.getValue());
                    stockViewHolder.ownerName.setVisibility(View.VISIBLE);
                } else {
                    stockViewHolder.ownerName.setVisibility(View.GONE);
                }

                // Lots are filled only for processed lists; not-processed lists always hide the
                // lot label.
                if (!isNotProcessed) {
                    StringBuilder lots = new StringBuilder();
                    // Servers that are neither version 8 nor version 11 or higher supply a list of
                    // lot records. Each record adds one line made of lot name, separator and done
                    // quantity, and all lines share one label. The other servers carry a single
                    // lot name on the operation, shown with the operation's done quantity, for
                    // example "L1 - 3.0".
                    if (!ErpService.getInstance().isV11AndHigher() && !ErpService.getInstance().isV8()) {
                        if (stockPack.getLots() != null) {
                            stockViewHolder.lotLabel.setVisibility(View.VISIBLE);
                            for (StockPackOperationLot lot : stockPack.getLots()) {
                                ErpIdPair lotID = lot.getLotId();
                                lots.append(lotID.getValue() == null ? "" : lotID.getValue() + "  -  " + lot.getQTYDone() + "\n");
                            }
                            stockViewHolder.lotLabel.setText(lots.toString());
                        } else {
                            stockViewHolder.lotLabel.setVisibility(View.GONE);
                        }
                    } else {
                        if (stockPack.getLotName() != null) {
                            stockViewHolder.lotLabel.setVisibility(View.VISIBLE);
                            lots = new StringBuilder(stockPack.getLotName() + " - " + stockPack.getDoneQTY());
                            stockViewHolder.lotLabel.setText(lots.toString());
                        } else {
                            stockViewHolder.lotLabel.setVisibility(View.GONE);
                        }
                    }
                } else {
                    stockViewHolder.lotLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    private int getColorForAvailableInBulkStock(String availableInBulkStock) {
        int color = 0;
        if (availableInBulkStock.toLowerCase(Locale.ROOT).equals("yes")) {
            color = mContext.getResources().getColor(R.color.dark_green);
        } else if (availableInBulkStock.toLowerCase(Locale.ROOT).equals("no")) {
            color = mContext.getResources().getColor(R.color.red_text);
        }

        return color;
    }

    private boolean isProductFullyAccessible(PackOperation packOperation, float moveQty) {
        float summ = 0;
        for (ListItem listItem: mData) {
            if (ValueHelper.eq(listItem.getPackOperation().getProduct(),
                    packOperation.getProduct())) {
                summ += listItem.getPackOperation().getProductQTY();
            }
        }

        return summ == moveQty;
    }

    /**
     * Counts headers and data rows alike, since all of them live in the same list.
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Sends a click according to row content: package-level rows go to onPackageClick, and all
     * others go to onItemClick with the row's pack operation. The nested adapter's click callback
     * also calls this, so a tap on a product inside a package reports the outer row.
     */
    public void onClickAction(int adapterPosition) {
        ListItem operation = mData.get(adapterPosition);
        if (operation != null) {
            if (operation.getPackageLevel() != null) {
                mListener.onPackageClick(operation.getPackageLevel());
            } else {
                mListener.onItemClick(operation.mPackOperation);
            }
        }
    }

    /**
     * Holds the move-row views. One holder serves both package-level and pack-operation bindings,
     * so each bind must set or hide every field it touches.
     */
    class StockViewHolder extends RecyclerView.ViewHolder {
        private TextView productName;
        private TextView productCount;
        private TextView sourceLocation;
        private final RecyclerView layoutForProductsInPack;
        private TextView destLocation;
        private TextView lotLabel;
        private TextView tvAddition;
        private TextView packName;
        private TextView ownerName;
        private TextView initialQty;
        private TextView tvPickingName;
        private TextView tvSrcDocument;
        private TextView availableInBulkStock;
        private ImageView btnTransferToQI;
        private final ProductsInPackAdapter adapter;

        StockViewHolder(View view) {
            super(view);
            productName = view.findViewById(R.id.productName);
            productCount = view.findViewById(R.id.textCount);
            sourceLocation = view.findViewById(R.id.textViewSource);
            layoutForProductsInPack = view.findViewById(R.id.recyclerForProductsInPack);
            destLocation = view.findViewById(R.id.textViewDest);
            lotLabel = view.findViewById(R.id.tv_lot_label);
            ownerName = view.findViewById(R.id.tv_owner);
            packName = view.findViewById(R.id.tv_package);
            initialQty = view.findViewById(R.id.initial_qty);
            tvPickingName = view.findViewById(R.id.tv_picking_name);
            tvSrcDocument = view.findViewById(R.id.tv_source_document);
            tvAddition = view.findViewById(R.id.addition_text);
            availableInBulkStock = view.findViewById(R.id.available_in_bulk_stock);
            btnTransferToQI =  view.findViewById(R.id.btn_transfer_to_quick_info);

            // The quick-info button reports the pack operation at the holder's current adapter
            // position, read at click time rather than bind time, so it follows the row if the
            // list shifts.
            btnTransferToQI.setOnClickListener(v -> mListener.onTransferToQuickInfoBtnClick(mData.get(getAdapterPosition()).getPackOperation()));

            // The row click uses the same position lookup at click time and goes through
            // onClickAction.
            view.setOnClickListener(v -> onClickAction(getAdapterPosition()));

            // Each holder owns one nested adapter, created empty here and refilled through
            // onBindOperationsForPackages each time a package row is bound.
            adapter = new ProductsInPackAdapter(new ArrayList<>(),
                    isNotProcessed,
                    v -> onClickAction(getAdapterPosition()));
            layoutForProductsInPack.setAdapter(adapter);
        }

        /**
         * Replaces the nested contents and makes the nested list visible. Package rows must call
         * this because the operation branch hides that list.
         */
        public void onBindOperationsForPackages(List<PackOperation> stockPacks) {
            adapter.updateData(stockPacks);
            layoutForProductsInPack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Header row showing a section title and an icon; both are set on every header binding.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;

        private ImageView imageButton;

        TitleViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.textViewWarehouse);
            imageButton = view.findViewById(R.id.imageButton);
        }

        void setHeader(String value) {
            txtName.setText(value);
        }

        void setImage(int res) {
            imageButton.setImageResource(res);
        }
    }

    /**
     * Callbacks implemented by the screen that hosts the list; every click path in the adapter
     * ends in one of these.
     */
    public interface ClickListener {
        void onItemClick(PackOperation stockPack);

        void onPackageClick(StockPackageLevel packageLevel);

        void onTransferToQuickInfoBtnClick(PackOperation stockPack);
    }

    /**
     * One row of the list. Each constructor fills only one of header text, pack operation or
     * package level and sets mIsHeader to match, leaving the other fields null.
     */
    public static class ListItem {
        boolean mIsHeader;
        String mHeader;
        PackOperation mPackOperation;
        StockPackageLevel mPackageLevel;

        public ListItem(String header) {
            mIsHeader = true;
            mHeader = header;
        }

        public ListItem(PackOperation pack) {
            mIsHeader = false;
            mPackOperation = pack;
        }

        public ListItem(StockPackageLevel packageLevel) {
            mIsHeader = false;
            mPackageLevel = packageLevel;
        }

        public PackOperation getPackOperation() {
            return mPackOperation;
        }

        public StockPackageLevel getPackageLevel() {
            return mPackageLevel;
        }
    }
}
