/*
 * An inventory list screen built on ListFragment that adds a filter-tag area and hides the state
 * label. A scanned record becomes a single removable tag; deleting it resets the presenter's
 * filter. Choosing a product opens the product history activity with product, company, location
 * and lot extras. Confirm dialogs are built through DialogUtil, and the filter dialog reloads the
 * list through updateData, which clears all presenter filters before the base reload.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.TagLayout;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.ProductHistoryActivity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.views.InventoryFilter;
import com.bririzo.merp.util.ValueHelper;

public class Inventory15ListFragment extends ListFragment implements BaseListView {
    /**
     * Tag container; setScannedFilter clears it first, so it holds at most one tag.
     */
    private TagLayout mFilters;

    /**
     * The list type is stored under the "ListFragment.TYPE_EXTRA" key.
     */
    public static Inventory15ListFragment newInstance(ListType type) {
        Inventory15ListFragment instance = new Inventory15ListFragment();
        Bundle args = new Bundle();
        args.putSerializable("ListFragment.TYPE_EXTRA", type);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mFilters = view.findViewById(R.id.filters);
        // The state label from the base layout is hidden on this screen.
        view.findViewById(R.id.textViewStateLabel).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void openInventoryHistory(ErpRecord productId, ErpId companyId,
                                     ErpId locationId, ErpIdPair lotId) {
        // Only the product is checked; company, location and lot ids are passed as they are, null
        // included. A null product gives a toast instead.
        if (productId != null) {
            Intent historyIntent = new Intent(getActivity(), ProductHistoryActivity.class);
            historyIntent.putExtra("InfoActivity.PRODUCT_ID_EXTRA", productId);
            historyIntent.putExtra("InstantInventoryActivity.COMPANY_ID_EXTRA", companyId);
            historyIntent.putExtra("InstantInventoryActivity.LOCATION_ID_EXTRA", locationId);
            historyIntent.putExtra("InstantInventoryActivity.LOT_ID_EXTRA", lotId);
            startActivity(historyIntent);
        } else {
            showToast(R.string.toast_transfer_no_product);
        }
    }

    @Override
    public void setScannedFilter(ErpRecord inventory) {
        // Any earlier tag is removed, so a new scan replaces the old filter rather than adding to
        // it.
        mFilters.removeAllViews();
        View tag = createFilterView(inventory);
        View buttonDeleteFilter = tag.findViewById(R.id.btn_delete);
        // Deleting the tag removes it and resets the presenter filter, so the list no longer uses
        // the scanned record.
        buttonDeleteFilter.setOnClickListener(v -> {
            mFilters.removeView(tag);
            getInventoryOdoo15ListPresenter().resetFilter();
        });
        mFilters.addView(tag);
    }

    private View createFilterView(ErpRecord record) {
        // Inflated against mFilters for layout parameters but not attached; setScannedFilter adds
        // it.
        View tag = LayoutInflater.from(mActivity).inflate(R.layout.tag_item_filter, mFilters, false);
        tag.setLayoutParams(new TagLayout.LayoutParams(5, 5));

        TextView tagView = tag.findViewById(R.id.tag_title);
        String displayName = record.getDisplayName();
        // Uses the record's name when its display name is empty.
        tagView.setText(ValueHelper.isEmpty(displayName) ? record.getName() : displayName);
        return tag;
    }

    @Override
    public void showConfirmDialog(int title, String message, Runnable okAction, Runnable cancelAction) {
        // The OK button is labelled with the "confirm" string; cancel uses the dialog's default
        // negative label.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setOkAction(R.string.confirm, okAction)
                .setNegativeAction(cancelAction)
                .show();
    }

    @Override
    public void showCustomConfirmDialog(int title, String message, int lableOk, Runnable okAction,
                                        int lableNeutral, Runnable neutralAction, int lableNegative, Runnable negativeAction) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setOkAction(lableOk, okAction)
                .setNeutralAction(lableNeutral, neutralAction)
                .setNegativeAction(lableNegative, negativeAction)
                .show();
    }

    @Override
    protected void updateData() {
        // Before the base reload, the filter label is reset to the custom-filter text and all
        // presenter filters are cleared.
        setTextFilterView(R.string.label_custom_filter);
        getInventoryOdoo15ListPresenter().resetAllFilter();
        super.updateData();
    }

    @Override
    public void openFilter(InventoryFilter inventoryFilter) {
        InventoryFilterDialogFragment filterDialog = InventoryFilterDialogFragment.newInstance();
        filterDialog.setInventoryFilter(inventoryFilter);
        // When the dialog calls back, the list reloads through updateData.
        filterDialog.setUpdateStockPickingListener(this::updateData);
        filterDialog.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public void transferToExternalTransfersMenu(Warehouse warehouse, StockPickingCode pickingCode) {

    }
}
