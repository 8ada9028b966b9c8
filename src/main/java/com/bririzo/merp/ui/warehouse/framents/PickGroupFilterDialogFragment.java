/*
 * Full-screen dialog that lets the user pick one of three pick groups, each a filter on an order's
 * line count, and apply it to a shared StockPickingFilter. The caller must pass the filter and the
 * update listener through the setters before showing the dialog; a system-recreated instance lacks
 * them and dismisses itself. Applying clears the filter, adds the selected tag, stores the filter
 * as the favorite batch filter, notifies the listener and closes. The favorite switch starts on
 * when a favorite filter is stored, and turning it off asks whether to delete that favorite.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.views.FilterItem;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.ui.warehouse.views.TagView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PickGroupFilterDialogFragment extends DialogFragment {

    private Toolbar toolbar;
    private TagView tagAdditionally;
    /**
     * Must be set before Apply is pressed; it is called without a null check.
     */
    private UpdateStockPickingListener mListener;
    private StockPickingFilter mStockPickingFilter;
    private FragmentActivity stockPickingListActivity;
    private Switch aSwitch;

    public static PickGroupFilterDialogFragment newInstance() {
        return new PickGroupFilterDialogFragment();
    }

    public void setUpdateStockPickingListener(UpdateStockPickingListener updateStockPickingListener){
        mListener = updateStockPickingListener;
    }

    public void setStockPickingFilter(StockPickingFilter stockPickingFilter){
        mStockPickingFilter = stockPickingFilter;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme follows the contrast-mode preference.
        if (ErpPreference.isContrastMode(getContext())) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BririzoMaterialThemeDark);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BririzoMaterialTheme);
        }
        stockPickingListActivity = getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mStockPickingFilter == null) {
            // Recreated by the system without the setters, so there is no filter to show.
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.pick_group_filter_picking, container, false);

        initToolbar(rootView);

        tagAdditionally = rootView.findViewById(R.id.tag_additionally);

        aSwitch = rootView.findViewById(R.id.saveFavorite);
        aSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (!isChecked){
                resetFilter();
            }
        });

        // The switch starts on when a favorite is stored. Its listener reacts only to unchecking,
        // so this call triggers nothing.
        if (ErpPreference.getFavoriteFilter(getActivity()) != null){
            aSwitch.setChecked(true);
        }

        initAdditionally();

       setCheck();

        return rootView;
    }

    /**
     * Single select, so at most one pick group is active at a time.
     */
    private void initAdditionally() {
        tagAdditionally.setMultiSelect(false);

        List<FilterItem> filterItems = new ArrayList<>();

        // Only the domain from getPickGroupDomain drives the filter; the label text is display
        // only.
        FilterItem serial11 = new FilterItem("Pick Group 1 1-4 lines (Max 9 Orders)", getPickGroupDomain(1),9);
        filterItems.add(serial11);
        FilterItem serial12 = new FilterItem("Pick Group 2 5-10 lines (Max 3 Orders)", getPickGroupDomain(2),3);
        filterItems.add(serial12);
        FilterItem serial13 = new FilterItem("Pick Group 3 10+ lines (Max 1 Orders)", getPickGroupDomain(3),1);
        filterItems.add(serial13);

        tagAdditionally.addTags(filterItems);
    }

    /**
     * Maps a group number to line_count conditions: group 1 is 3 or fewer lines, group 2 is 4 to
     * 10 inclusive, and group 3 is more than 10. Any other number gives an empty list. For
     * example, an order with 10 lines falls in group 2 and one with 11 lines falls in group 3.
     */
    private ArrayList<Object> getPickGroupDomain(int i) {
        ArrayList<Object> pickDomain = new ArrayList<>();
        switch (i){
            case 1: //pick_group_1
                pickDomain.add(OEDomain.lte("line_count", 3));
                return pickDomain;
            case 2: //pick_group_2
                pickDomain.add(OEDomain.gte("line_count", 4));
                pickDomain.add(OEDomain.lte("line_count", 10));
                return pickDomain;
            case 3: //pick_group_3
                pickDomain.add(OEDomain.gt("line_count", 10));
                return pickDomain;
            default:
                break;
        }

        return pickDomain;
    }

    private void setCheck() {
        setCheck(tagAdditionally.getTags(), mStockPickingFilter.getCustomDomain());
    }

    /**
     * Marks the tags equal to items already in the filter's custom domain, so the dialog reopens
     * with the current choice. Matching uses FilterItem equality, and an empty stored list marks
     * nothing.
     */
    private void setCheck(List<FilterItem> items, ArrayList<FilterItem> checked){
        if(!ValueHelper.isEmpty(checked)){
            for(FilterItem it : items){
                if(checked.contains(it)){
                    it.setChecked(true);
                }
            }
        }
    }

    /**
     * Yes deletes the stored favorite. No turns the switch back on, which does not call this again
     * because only unchecking triggers it.
     */
    private void resetFilter() {
        DialogUtil.confirmDialog(getActivity())
                .setTitle(R.string.title_reset_filter)
                .setMessage(R.string.reset_filter)
                .setOkAction(R.string.toggle_yes, () -> ErpPreference.resetFavoriteFilter(getActivity()))
                .setNegativeAction(R.string.toggle_no, () -> {
                    aSwitch.setChecked(true);
                })
                .show();
    }

    private void saveFilter() {
        // Called on every Apply, so the applied filter becomes the stored favorite whatever the
        // switch shows.
        ErpPreference.setBatchFavoriteFilter(getActivity(), mStockPickingFilter);
    }

    private void applyFilter(){
        // Clearing first stops earlier selections from piling up with the new one.
        mStockPickingFilter.reset();
        getAdditionallyFiltered();

    }

    private void getAdditionallyFiltered() {
        List<FilterItem> additionally = tagAdditionally.getTags();
        mStockPickingFilter.addAdditionallyFilter(additionally);
    }

    private void initToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        // Item id 1 is the id the click handler below matches.
        MenuItem menuItem = toolbar.getMenu().add(Menu.NONE, 1, 1, R.string.apply);
        menuItem.setIcon(R.drawable.ic_check);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    // The filter is rebuilt before it is saved, so the stored favorite matches
                    // what is applied, and the listener is updated before the dialog closes.
                    applyFilter();
                    saveFilter();
                    mListener.update();
                    dismiss();
                    break;
                default:
                    return true;
            }
            return false;
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Implemented by the caller to reload its list after a filter is applied.
     */
    public interface UpdateStockPickingListener {
        void update();
    }
}
