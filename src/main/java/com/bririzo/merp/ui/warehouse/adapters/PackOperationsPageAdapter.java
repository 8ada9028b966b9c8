/*
 * Supplies the pages of a ViewPager for a picking or a picking wave. The first page is details,
 * next comes a to-do operations page unless the transfer is done, and last a done operations page.
 * Titles and fragments are kept in two parallel lists, so index i of one belongs to index i of the
 * other. The other public methods reach pages by these fixed indexes, and release removes every
 * fragment through the fragment manager.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.util.NewBaseFragment;
import com.bririzo.merp.ui.warehouse.framents.PackOperationsFragment;
import com.bririzo.merp.ui.warehouse.framents.PickingWaveDetailsMainFragment;
import com.bririzo.merp.ui.warehouse.framents.StockPickingDetailsFragment;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrder;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link androidx.fragment.app.FragmentPagerAdapter} used to display pages for different detail fragments
 */
public class PackOperationsPageAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> mPageTitles;
    /**
     * Fragments are created up front in the constructor and kept here, so getItem hands out these
     * same instances rather than creating new ones.
     */
    private final ArrayList<NewBaseFragment> mPageFragments;
    private final FragmentManager mFragmentManager;
    /**
     * When true, the to-do page was left out, which shifts the done page from index 2 to index 1.
     */
    private boolean mDone;
    /**
     * When non-null, page 0 is a PickingWaveDetailsMainFragment; otherwise it is a
     * StockPickingDetailsFragment built from the host activity's picking type and picking.
     */
    private StockPickingWave mBatch;

    /**
     * Instantiates a new  pager adapter
     * after this adapter is in is being used we should call release() method
     *
     * @param context         the context
     * @param fragmentManager the fragment manager
     */
    public PackOperationsPageAdapter(Context context, boolean isEditable, boolean done,
                                     FragmentManager fragmentManager, StockPickingWave batch, PagerActivity receiptDetailsActivity, ListType type) {
        super(fragmentManager);
        mFragmentManager = fragmentManager;
        mPageFragments = new ArrayList<>();
        mPageTitles = new ArrayList<>();
        mDone = done;
        mPageTitles.add(context.getString(R.string.title_details));
        mBatch = batch;
        if (mBatch != null) {
            mPageFragments.add(PickingWaveDetailsMainFragment.newInstance(batch, batch.getState(), batch.getResponsibleString(), type));
        } else {
            // The picking is fetched with a null id from the host activity.
            mPageFragments.add(StockPickingDetailsFragment.newInstance(receiptDetailsActivity.getPickingType(), receiptDetailsActivity.getPicking(null), isEditable, receiptDetailsActivity));
        }

        if (!done) {
            mPageTitles.add(context.getString(R.string.title_todo_move));
            mPageFragments.add(PackOperationsFragment.newInstance(receiptDetailsActivity, true));
        }

        mPageTitles.add(context.getString(R.string.done));
        mPageFragments.add(PackOperationsFragment.newInstance(receiptDetailsActivity, false));
    }

    /**
     * Names each picking by its source document, falling back to the picking's own name when the
     * source document is empty.
     */
    private List<String> generateDocsName(List<StockPicking> pickings) {
        List<String> docsName = new ArrayList<>();
        for (StockPicking picking : pickings) {
            if (ValueHelper.isEmpty(picking.getSourceDocument())) {
                docsName.add(picking.getName());
            } else {
                docsName.add(picking.getSourceDocument());
            }
        }
        return docsName;
    }

    @Override
    public int getCount() {
        return mPageFragments.size();
    }

    @Override
    public NewBaseFragment getItem(int position) {
        return mPageFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id; the page set is fixed after construction.
        return position;
    }

    /**
     * Removes fragments from interface
     */
    public void release() {
        for (Fragment fragment : mPageFragments) {
            // Each removal is its own transaction committed with commitAllowingStateLoss, so it
            // does not throw if the host has already saved its state.
            mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        mPageTitles.clear();
        mPageFragments.clear();
    }

    /**
     * Refreshes data
     */
    public void refreshData() {
        // Page 0's class depends on whether a batch was given, so the cast follows the same check
        // as the constructor.
        if (mBatch != null) {
            ((PickingWaveDetailsMainFragment) mPageFragments.get(0)).refreshUI();
        } else {
            ((StockPickingDetailsFragment) mPageFragments.get(0)).refreshUI();
        }
        ((PackOperationsFragment) mPageFragments.get(1)).refreshList();
        // Index 1 is the to-do page when not done and the done page when done; index 2 exists only
        // in the first case, so it is refreshed only then.
        if (!mDone) {
            ((PackOperationsFragment) mPageFragments.get(2)).refreshList();
        }
    }

    public void onScan(final String code) {
        if (mPageFragments != null && mPageFragments.size() > 0) {
            // Scans go only to a StockPickingDetailsFragment on page 0; with a batch, the scan is
            // not forwarded.
            if (mPageFragments.get(0) instanceof StockPickingDetailsFragment) {
                ((StockPickingDetailsFragment) mPageFragments.get(0)).onScan(code);
            }
        }
    }

    public void validateTransfer() {
        // Casts page 0 to StockPickingDetailsFragment, which matches the constructor only when no
        // batch was given.
        if (mPageFragments != null
                && mPageFragments.size() > 0
                && !mPageFragments.get(0).isDetached()) {
            ((StockPickingDetailsFragment) mPageFragments.get(0)).validatePicking();
        }
    }

    /**
     * Contract the host activity provides to this adapter and to the fragments it creates,
     * covering picking data, navigation to items and packages, and validation hooks.
     */
    public interface PagerActivity {

        void startTransfer();

        float getProductItems();

        int getProductSku();

        PurchaseOrder getPO();

        Warehouse getWarehouse();

        StockPickingType getPickingType();

        StockPicking getPicking(ErpId id);

        void setPicking(StockPicking picking);

        void askToUploadInvoice(Runnable operateAction);

        List<ErpId> getInitialStockPickingItemIds();

        String getDocumentsString();

        String getReferencesString();

        void cancelValidate();

        void openItem(PackOperation operation, StockPackageLevel packageLevel);

        List<StockMoveAdapter.ListItem> getOperationsToPick();

        List<StockMoveAdapter.ListItem> getDoneOperations();

        void openPackage(StockPackageLevel packageLevel);

        boolean isEnableOverFlow();

        boolean isEnabledSignDelivery();
    }
}
