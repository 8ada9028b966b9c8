/*
 * Turns a list of pack operations and a list of package levels into one flat list of rows for a
 * ListView, each section under its own header row, and inflates the matching row layout for each
 * position. The flag isNotProcessed switches the whole adapter between a to-do view and a done
 * view. It picks which package levels are kept, how the quantity is worked out, and whether the
 * scan icon, package, owner and lot lines are shown. The row list is built once from the
 * constructor's arguments, and getView only reads it.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.util.PackageLevelState;
import com.bririzo.merp.util.ValueHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PackOperationAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Flattened rows in display order, built once by prepareData in the constructor; nothing in
     * this class rebuilds it, so later changes to the source lists do not reach the rows.
     */
    private List<ListItem> mData;
    private final List<PackOperation> mItems;
    private final List<StockPackageLevel> mPackageLevelList;
    /**
     * True for the to-do view and false for the done view; prepareData and getView both read it.
     */
    private boolean isNotProcessed;

    public PackOperationAdapter(Context context,
                                List<PackOperation> items,
                                List<StockPackageLevel> packageLevelList,
                                boolean isNotProcessed) {
        mContext = context;
        mItems = items;
        this.isNotProcessed = isNotProcessed;
        mPackageLevelList = packageLevelList;
        // Must run after the three fields above are assigned, because prepareData reads mItems,
        // mPackageLevelList and isNotProcessed.
        mData = prepareData();
    }

    /**
     * Builds the rows as a products header followed by one row per operation, then a packages
     * header followed by the package levels that pass the done filter; a section with nothing in
     * it gets no header.
     */
    private List<ListItem> prepareData() {

        List<ListItem> listItems = new ArrayList<>();

        // A null or empty operation list adds no products header, so a list with no operations can
        // start directly with the packages section.
        if (mItems != null && !mItems.isEmpty()) {
            listItems.add(new ListItem(mContext.getString(R.string.products)));

            for (PackOperation operation : mItems) {
                listItems.add(new ListItem(operation));
            }
        }

        if (mPackageLevelList != null) {
            List<ListItem> packageItems = new ArrayList<>();

            for (StockPackageLevel level : mPackageLevelList) {
                // The to-do view keeps levels that are not done, and the done view keeps those
                // that are; for example, three levels with one done give two package rows in the
                // to-do view and one in the done view.
                if (isNotProcessed) {
                    if (!level.isDone()) packageItems.add(new ListItem(level));
                } else {
                    if (level.isDone()) packageItems.add(new ListItem(level));
                }
            }

            // The header is added only after filtering, so a header never appears above an empty
            // section.
            if (packageItems.size() > 0) {
                listItems.add(new ListItem(mContext.getString(R.string.label_packages)));
                listItems.addAll(packageItems);
            }
        }

        return listItems;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ListItem getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, since rows have no stable identifier of their own.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Each call inflates a new layout for the row's kind instead of reusing the recycled view,
        // so the holder stored in the tag always matches this item's type.
        ListItem item = getItem(i);
        if (item.mPackOperation != null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_move_item, viewGroup, false);

            PackOperationViewHolder viewHolder = new PackOperationViewHolder();

            viewHolder.mItemName = (TextView) view.findViewById(R.id.item_name);
            viewHolder.mInitialQty = (TextView) view.findViewById(R.id.initial_qty);
            viewHolder.mItemAmount = (TextView) view.findViewById(R.id.item_amount);
            viewHolder.mItemSource = (TextView) view.findViewById(R.id.item_source);
            viewHolder.mItemDestination = (TextView) view.findViewById(R.id.item_destination);
            viewHolder.mItemLot = (TextView) view.findViewById(R.id.item_lot);
            viewHolder.mPackage = (TextView) view.findViewById(R.id.item_package);
            viewHolder.mOwner = (TextView) view.findViewById(R.id.item_owner);
            viewHolder.mScanIcon = (ImageView) view.findViewById(R.id.scan_icon);

            view.setTag(viewHolder);
        } else if (item.mPackageLevel != null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_package_level, viewGroup, false);

            PackageLevelViewHolder viewHolder = new PackageLevelViewHolder();

            viewHolder.mItemName = (TextView) view.findViewById(R.id.item_name);
            viewHolder.mIsDone = (CheckBox) view.findViewById(R.id.item_is_done);
            viewHolder.mItemSource = (TextView) view.findViewById(R.id.item_source);
            viewHolder.mItemDestination = (TextView) view.findViewById(R.id.item_destination);
            viewHolder.mItemState = (TextView) view.findViewById(R.id.item_state);

            view.setTag(viewHolder);
        } else if (item.mHeader != null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_title, viewGroup, false);

            HeaderViewHolder viewHolder = new HeaderViewHolder();

            viewHolder.mHeader = view.findViewById(R.id.operationItemHeaderTextView);

            view.setTag(viewHolder);
        }

        PackOperation move = item.mPackOperation;

        StockPackageLevel stockPackageLevel = item.mPackageLevel;

        String header = item.mHeader;

        // Picks which fields to fill by checking both the holder type and that the item carries
        // the matching payload.
        if (view.getTag() instanceof PackOperationViewHolder && move != null) {
            PackOperationViewHolder viewHolder = (PackOperationViewHolder) view.getTag();
            ErpIdPair product = move.getProduct();

            viewHolder.mItemName.setText(product == null ? "" : product.getValue());
            float done = move.getDoneQTY();
            // Pending quantity is initial demand minus product quantity; for example, demand 10
            // and product quantity 6 show a waiting line with 4.0, and zero or less hides the
            // line.
            float remains = move.getInitialDemandOfMove() - move.getProductQTY();
            if (remains > 0) {
                viewHolder.mInitialQty.setVisibility(View.VISIBLE);
                viewHolder.mInitialQty.setText(mContext.getString(R.string.waiting_with_qty, String.valueOf(remains)));
            } else {
                viewHolder.mInitialQty.setVisibility(View.GONE);
            }

            float qty;
            // On isV11AndHigher servers, the to-do view shows product quantity minus done quantity
            // (through ValueHelper.scale) once anything is done, otherwise the full product
            // quantity; the done view shows the done quantity. Other servers choose by the
            // operation's isProcessed flag instead of the adapter flag.
            if (ErpService.getInstance().isV11AndHigher()) {
                if (isNotProcessed) {
                    if (done > 0) {
                        qty = ValueHelper.scale(move.getProductQTY() - move.getDoneQTY());
                    } else {
                        qty = move.getProductQTY();
                    }
                } else {
                    qty = move.getDoneQTY();
                }
            } else {
                qty = move.isProcessed() ? move.getDoneQTY() : ValueHelper.scale(move.getProductQTY() - move.getDoneQTY());
            }

            String amount;
            // Whole numbers print with no decimals, so 3.0 becomes "3". Other values use grouping
            // and up to five fraction digits, so 1234.5 becomes "1,234.5" with the locale's
            // separators, and the unit name is then appended, as in "3 Units".
            if (qty == (long) qty) {
                amount = String.format("%d", (long) qty);
            } else {
                DecimalFormat formatter = new DecimalFormat("#,###,###.#####");
                amount = formatter.format(qty);
            }

            if (move.getProductUOM() != null) {
                amount += " " + move.getProductUOM().getValue();
            }
            viewHolder.mItemAmount.setText(amount);

            ErpIdPair source = move.getLocation();
            viewHolder.mItemSource.setText(source == null ? "" : source.getValue());

            ErpIdPair destination = move.getDestination();
            viewHolder.mItemDestination.setText(destination == null ? "" : destination.getValue());

            ErpIdPair destinationPackage = move.getDestinationPackage();

            // The destination package line appears only in the done view when a package is set;
            // otherwise it is hidden.
            if (destinationPackage != null && !isNotProcessed) {
                viewHolder.mPackage.setText(mContext.getString(R.string.format_package, destinationPackage.getValue()));
            } else {
                viewHolder.mPackage.setVisibility(View.GONE);
            }

            ErpIdPair owner = move.getOwner();

            if (owner != null && !isNotProcessed) {
                viewHolder.mOwner.setText(Html.fromHtml(mContext.getString(R.string.format_owner_new_line, owner.getValue())));
                viewHolder.mOwner.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mOwner.setVisibility(View.GONE);
            }
            // The scan icon appears only in the to-do view.
            viewHolder.mScanIcon.setVisibility(isNotProcessed ? View.VISIBLE : View.GONE);

            // Lot details appear only in the done view.
            if (!isNotProcessed) {
                // On isV11AndHigher or isV8 servers, an operation has a single lot, shown with the
                // operation's done quantity.
                if (ErpService.getInstance().isV11AndHigher() || ErpService.getInstance().isV8()) {
                    if (move.getLot() != null && move.getLot().getValue() != null) {
                        viewHolder.mItemLot.setVisibility(View.VISIBLE);
                        viewHolder.mItemLot.setText(Html.fromHtml(
                                mContext.getString(
                                        R.string.format_lot_or_serial,
                                        move.getLot().getValue(),
                                        String.valueOf(move.getDoneQTY())
                                )
                        ));
                    }
                } else {
                    // On other servers, the line starts with a bold label and gets one appended
                    // line per lot, each showing the lot name and its done quantity.
                    if (move.getLots() != null) {
                        viewHolder.mItemLot.setText(Html.fromHtml(mContext.getString(R.string.lot_or_serial_strong)));
                        for (StockPackOperationLot lot : move.getLots()) {
                            ErpIdPair lotId = lot.getLotId();
                            viewHolder.mItemLot.setVisibility(View.VISIBLE);
                            // The conditional covers the whole concatenation, so a lot whose name
                            // is null adds nothing to the line, not even its quantity.
                            String newLot = (lotId.getValue() == null) ? "" : lotId.getValue()
                                    + "  -  " + lot.getQTYDone() + "\n";
                            viewHolder.mItemLot.append(newLot);
                        }
                    }
                }
            }

        } else if (view.getTag() instanceof PackageLevelViewHolder && stockPackageLevel != null) {
            PackageLevelViewHolder viewHolder = (PackageLevelViewHolder) view.getTag();

            viewHolder.mItemName.setText(stockPackageLevel.getPackage().getValue());
            if (stockPackageLevel.getSource() != null) {
                viewHolder.mItemSource.setText(stockPackageLevel.getSource().getValue());
                viewHolder.mItemSource.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mItemSource.setVisibility(View.GONE);
            }

            // The state code is mapped through PackageLevelState to a string resource id, which
            // setText resolves.
            viewHolder.mItemState.setText(PackageLevelState.get(stockPackageLevel.getState()).getResource());

            viewHolder.mItemDestination.setText(stockPackageLevel.getDestination().getValue());

            viewHolder.mIsDone.setChecked(stockPackageLevel.isDone());
        } else if (view.getTag() instanceof HeaderViewHolder && header != null) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) view.getTag();
            viewHolder.mHeader.setText(header);
        }

        return view;
    }

    //BEGIN HOLDERS
    private class ViewHolder {

    }

    private class PackageLevelViewHolder extends ViewHolder {
        TextView mItemName;
        CheckBox mIsDone;
        TextView mItemSource;
        TextView mItemDestination;
        TextView mItemState;
    }

    private class PackOperationViewHolder extends ViewHolder {
        TextView mInitialQty;
        TextView mItemName;
        TextView mItemAmount;
        TextView mItemSource;
        TextView mItemDestination;
        TextView mOwner;
        TextView mItemLot;
        TextView mPackage;
        ImageView mScanIcon;
    }

    private class HeaderViewHolder extends ViewHolder {
        TextView mHeader;
    }

    /**
     * One row of the adapter; each constructor sets exactly one of the operation, package level or
     * header, and getView relies on the null checks to tell them apart.
     */
    public class ListItem {
        PackOperation mPackOperation;
        StockPackageLevel mPackageLevel;
        String mHeader;
        /**
         * True only for rows built with the header constructor.
         */
        boolean mIsHeader;

        ListItem(String header) {
            mIsHeader = true;
            mHeader = header;
        }

        ListItem(PackOperation item) {
            mIsHeader = false;
            mPackOperation = item;
        }

        ListItem(StockPackageLevel item) {
            mIsHeader = false;
            mPackageLevel = item;
        }

        public PackOperation getPackOperation() {
            return mPackOperation;
        }

        public StockPackageLevel getPackageLevel() {
            return mPackageLevel;
        }
    }
}
