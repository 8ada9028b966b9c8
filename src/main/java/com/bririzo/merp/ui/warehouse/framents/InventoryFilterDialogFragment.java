/*
 * Edits an InventoryFilter object handed in by the caller, as a full-screen dialog with four
 * controls: a product selection, a location selection, two preset state tags and a switch that
 * keeps the filter as a favourite. Tapping the product or location row opens a multi-select
 * picker. The picked list is written straight into the shared filter and summarised on screen.
 * Apply resets the filter, adds the checked tags, stores the filter in preferences if the switch
 * is on, notifies the listener and dismisses. While the dialog is shown, its toolbar replaces the
 * activity's action bar, and onDismiss hands the action bar back.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.warehouse.views.FilterItem;
import com.bririzo.merp.ui.warehouse.views.InventoryFilter;
import com.bririzo.merp.ui.warehouse.views.TagView;
import com.bririzo.merp.util.ErpPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InventoryFilterDialogFragment extends DialogFragment {

    private LinearLayout productLayout;
    private LinearLayout locationLayout;

    private TextView textViewProduct;
    private TextView textViewProductLabel;
    private TextView textViewLocation;
    private TextView textViewLocationLabel;

    private ImageView imageClearProduct;
    private ImageView imageClearLocation;

    private TagView tagState;
    private Switch aSwitch;
    private Toolbar toolbar;
    /**
     * Set through setInventoryFilter and changed in place by the pickers, clear icons and Apply.
     * It must be set before the view is built, because initStateFilter and the pickers use it
     * without a null check.
     */
    private InventoryFilter inventoryFilter;

    private boolean isHaveFilter = false;
    /**
     * Captured in onCreate; its fragment manager hosts the picker dialogs.
     */
    private FragmentActivity stockPickingListActivity;

    /**
     * Apply calls update() on this without a null check, so a listener must be set before the menu
     * can be used.
     */
    private UpdateStockPickingListener mListener;

    public static InventoryFilterDialogFragment newInstance() {
        return new InventoryFilterDialogFragment();
    }

    public void setUpdateStockPickingListener(UpdateStockPickingListener updateStockPickingListener) {
        this.mListener = updateStockPickingListener;
    }

    public void setInventoryFilter(InventoryFilter inventoryFilter){
        this.inventoryFilter = inventoryFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the
        // Apply item never appears.
        setHasOptionsMenu(true);

        // setStyle has to run before the dialog is created, which is why the theme is chosen here
        // and not in onCreateView.
        if (ErpPreference.isContrastMode(getContext())) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BririzoMaterialThemeDark);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BririzoMaterialTheme);
        }
        stockPickingListActivity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_filter_inventory, container, false);
        initToolbar(v);
        locationLayout = v.findViewById(R.id.locationLayout);
        productLayout = v.findViewById(R.id.productLayout);
        tagState = v.findViewById(R.id.tag_state);
        aSwitch = v.findViewById(R.id.saveFavorite);
        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                resetFilter();
            }
        });

        // The switch starts on only when a favourite filter is already stored.
        if (ErpPreference.getFavoriteFilterInventory(getActivity()) != null) {
            aSwitch.setChecked(true);
        }

        // These run after the layouts and tagState are found above, because they attach listeners
        // to them.
        initLocationFilter(v);
        initProductFilter(v);
        initStateFilter();
        return v;
    }

    /**
     * Builds the company_id clause for the location picker. A non-empty allowed-companies list
     * wins; otherwise a current company id above zero is used alone, so company 7 gives company_id
     * in [7]. If neither applies, the array is empty and no clause is added. The stream step
     * returns the clauses in a new Object[].
     */
    public Object[] getDomainForLocation() {
        long curCompanyId = ErpService.getInstance().getSession().getCompanyId();

        List<ErpId> allowedCompanyIds = ErpService.getInstance().getSession().getAllowedCompaniesIds();
        Object[] domain = new String[]{};
        if (allowedCompanyIds !=  null && allowedCompanyIds.size() > 0) {
            domain = new Object[]{OEDomain.in("company_id", allowedCompanyIds)};
        } else if (curCompanyId > 0){
            domain = new Object[]{OEDomain.in("company_id",  Arrays.asList(new Object[]{curCompanyId}))};
        }

        // Merge domains and return
        return Stream.of(domain)
                .flatMap(Stream::of)
                .toArray(Object[]::new);
    }

    /**
     * Wires the clear icon and row tap, then shows any products the filter already holds.
     */
    private void initProductFilter(View v) {
        textViewProduct = v.findViewById(R.id.textViewProduct);
        textViewProductLabel = v.findViewById(R.id.productLabel);
        imageClearProduct = v.findViewById(R.id.imageClearProduct);
        imageClearProduct.setOnClickListener(clearProductView -> clearProductSet());
        productLayout.setOnClickListener(productView -> callChooseProduct());

        if (inventoryFilter != null) setProductText(inventoryFilter.getProductFilterList());
    }

    /**
     * Same wiring for locations, showing any locations already in the filter.
     */
    private void initLocationFilter(View v) {
        textViewLocation = v.findViewById(R.id.textViewSourceLocation);
        textViewLocationLabel = v.findViewById(R.id.sourceLocationLabel);
        imageClearLocation = v.findViewById(R.id.imageClearLocation);
        imageClearLocation.setOnClickListener(clearSourceLocationView -> clearLocationSet());
        locationLayout.setOnClickListener(sourceLocationView -> callChooseLocation());

        if (inventoryFilter != null) setLocationText(inventoryFilter.getLocationFilterList());
    }

    /**
     * The picker lists stock.location records limited by company and starts with the current
     * selection ticked. A non-empty pick is summarised by setLocationText. An empty or null pick
     * leaves the source-location label and the choose-location prompt.
     */
    private void callChooseLocation() {
        ModelMultiDialogFragment dialog = getModelMultiDialogFragment("stock.location", R.string.source_location,
                execute -> {
                    inventoryFilter.setLocationFilterList(execute);
                    textViewLocationLabel.setText(getString(R.string.source_location));
                    if (inventoryFilter.getLocationFilterList() != null && inventoryFilter.getLocationFilterList().size() > 0) {
                        setLocationText(inventoryFilter.getLocationFilterList());
                    } else {
                        textViewLocationLabel.setText(getString(R.string.source_location));
                        textViewLocation.setText(getString(R.string.choose_location));
                    }
                });

        dialog.setDomain(getDomainForLocation());
        dialog.setSelectedData(inventoryFilter.getLocationFilterList());
        // Shown through the activity's fragment manager, so the picker is not a child of this
        // dialog.
        dialog.show(stockPickingListActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Unlike the location picker, no domain is set here, so the product list is not limited by
     * company.
     */
    private void callChooseProduct() {
        ModelMultiDialogFragment dialog = getModelMultiDialogFragment("product.product", R.string.products,
                execute -> {
                    inventoryFilter.setProductFilterList(execute);
                    textViewProductLabel.setText(getString(R.string.products));
                    if (inventoryFilter.getProductFilterList() != null && inventoryFilter.getProductFilterList().size() > 0) {
                        setProductText(inventoryFilter.getProductFilterList());
                    } else {
                        textViewProductLabel.setText(getString(R.string.products));
                        textViewProduct.setText(getString(R.string.choose_products));
                    }
                });

        dialog.setSelectedData(inventoryFilter.getProductFilterList());
        dialog.show(stockPickingListActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Adapts the picker's listener to a Consumer. Only multi-select results are forwarded; single
     * picks are ignored.
     */
    private ModelMultiDialogFragment getModelMultiDialogFragment(String modelName, int nameDialog, Consumer<List<ErpIdPair>> execute) {
        ModelMultiDialogFragment dialog = ModelMultiDialogFragment.newInstance(modelName, getString(nameDialog));
        dialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> list) {
                execute.accept(list);
            }

            @Override
            public void pickedSingleModel(ErpIdPair locationResult) {

            }
        });
        return dialog;
    }

    /**
     * The filter gets an empty list, not null. Passing null to the text setter restores the
     * placeholder and hides the clear icon.
     */
    private void clearProductSet() {
        inventoryFilter.setProductFilterList(new ArrayList<>());
        setProductText(null);
    }

    private void clearLocationSet() {
        inventoryFilter.setLocationFilterList(new ArrayList<>());
        setLocationText(null);
    }

    private void setLocationText(List<ErpIdPair> locationList) {
        setTagsText(textViewLocationLabel, textViewLocation, imageClearLocation, getString(R.string.label_locations), getString(R.string.choose_location), R.string.locations_with, locationList);
    }

    private void setProductText(List<ErpIdPair> productList) {
        setTagsText(textViewProductLabel, textViewProduct, imageClearProduct, getString(R.string.products), getString(R.string.choose_products), R.string.products_with, productList);
    }

    /**
     * With no data, hides the clear icon and shows the default label and text in the faint colour.
     * Otherwise the label gets the item count and the field lists at most four names. For six
     * items A to F this gives "A,  B,  C,  D,  ..." and a count of "6". For exactly four items the
     * loop stops after D with no ellipsis, because count equals size.
     */
    private void setTagsText(TextView textViewLabel, TextView textView, ImageView imageViewClean, String defaultLabel, String defaultText, int labelId, List<ErpIdPair> dataList) {
        if (dataList == null || dataList.size() == 0) {
            imageViewClean.setVisibility(View.GONE);
            textViewLabel.setText(defaultLabel);
            textView.setText(defaultText);
            setTextColor(textView, false);
        } else {
            imageViewClean.setVisibility(View.VISIBLE);
            setTextColor(textView, true);
            textViewLabel.setText(getString(labelId, String.valueOf(dataList.size())));
            int count = 0;
            int size = dataList.size();
            // Cleared first because the loop only appends.
            textView.setText("");
            for (ErpIdPair s : dataList) {
                textView.append(s.getValue());
                ++count;
                if (count < size) textView.append(",  ");
                if (count > 3) {
                    if (count < size) textView.append("...");
                    break;
                }
            }
        }
    }

    /**
     * Chooses between a stronger colour for a real selection and a faded one for the placeholder,
     * with one pair per contrast mode.
     */
    private void setTextColor(TextView textView, boolean isValueExists) {
        boolean darkMode = ErpPreference.isContrastMode(getActivity());
        int colorRes;
        if (darkMode) {
            colorRes = isValueExists ? R.color.gray_10 : R.color.gray_50;
        } else {
            colorRes = isValueExists ? R.color.dark_blue_90 : R.color.dark_blue_50;
        }
        textView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Builds the two preset tags, Count Me then To Do Today, each ticked according to the filter's
     * current state.
     */
    private void initStateFilter() {
        List<FilterItem> tags = new ArrayList<>();

        FilterItem filterCountMe = new FilterItem(getString(InventoryFilter.InventoryPreFilter.COUNT_ME.getStringResource()), InventoryFilter.getCountMeFilterDomain());
        filterCountMe.setChecked(inventoryFilter.isCheckedState(filterCountMe));

        FilterItem filterToDoToday = new FilterItem(getString(InventoryFilter.InventoryPreFilter.TO_DO_TODAY.getStringResource()), InventoryFilter.getToDoTodayFilterDomain());
        filterToDoToday.setChecked(inventoryFilter.isCheckedState(filterToDoToday));

        tags.add(filterCountMe);
        tags.add(filterToDoToday);
        tagState.addTags(tags);
    }

    /**
     * Yes removes the stored favourite. No turns the switch back on, which does not reopen this
     * dialog because only unchecking triggers it.
     */
    private void resetFilter() {
        DialogUtil.confirmDialog(getActivity())
                .setTitle(R.string.title_reset_filter)
                .setMessage(R.string.reset_filter)
                .setOkAction(R.string.toggle_yes, () -> ErpPreference.resetFavoriteFilterInventory(getActivity()))
                .setNegativeAction(R.string.toggle_no, () -> aSwitch.setChecked(true))
                .show();
    }

    /**
     * Called after applyFilter, so the stored favourite includes the tag states just added.
     */
    private void saveFilter() {
        ErpPreference.setFavoriteFilterInventory(getActivity(), inventoryFilter);
    }

    /**
     * The filter is reset before the current tag states are added. Product and location lists are
     * set through their own setters at pick time, not here.
     */
    private void applyFilter() {
        inventoryFilter.reset();
        getStateFilter();
    }

    private void getStateFilter() {
        List<FilterItem> list = tagState.getTags();
        inventoryFilter.addState(list);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items already in the menu, so only the filter menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // On Apply the order is update filter, save if the switch is on, notify, then dismiss. Any
        // other item goes to the default handling.
        switch (id) {
            case R.id.id_menu_apply:
                applyFilter();
                if (aSwitch.isChecked()) {
                    saveFilter();
                }
                mListener.update();
                dismiss();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called once Apply has updated the filter, so the host can reload with it.
     */
    public interface UpdateStockPickingListener {
        void update();
    }

    /**
     * Makes the dialog's toolbar the activity's action bar, so the filter menu appears on it. The
     * close icon dismisses without applying anything.
     */
    private void initToolbar(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        toolbar.setNavigationOnClickListener(v1 -> {
            dismiss();
        });
    }

    /**
     * The screen's own toolbar is its action bar again, with its menu.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((AppCompatActivity) getActivity()).setSupportActionBar(getActivity().findViewById(R.id.toolbar));
    }
}
