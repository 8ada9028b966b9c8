/*
 * Collects inventory filter choices, namely checked pre-filter items, selected locations and
 * selected products, and merges them into one server domain list. Pre-filter items are added
 * through addState and cleared through reset. getDomain reads all three sources when called, so
 * setters and addState must run before it. The static helpers build the count-me and to-do-today
 * conditions that pre-filter items can carry.
 */
package com.bririzo.merp.ui.warehouse.views;

import androidx.annotation.StringRes;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InventoryFilter {

    /**
     * Pairs each pre-filter's string value with the string resource shown for it.
     */
    public enum InventoryPreFilter {

        COUNT_ME("count_me", R.string.count_me),
        TO_DO_TODAY("to_do_today", R.string.to_do_today);



        private String mValue;
        private int mStringResource;

        InventoryPreFilter(String value, @StringRes int stringResource) {

            this.mValue = value;
            this.mStringResource = stringResource;
        }

        public String getValue() {
            return mValue;
        }

        @StringRes
        public int getStringResource() {
            return mStringResource;
        }
    }

    private List<ErpIdPair> mLocationFilterList;
    private List<ErpIdPair> mProductFilterList;
    private long mCompany;
    /**
     * Stays null until addState adds a qualifying item or reset is called. The methods that read
     * it treat null as an empty list.
     */
    private List<FilterItem> inventoryPreFilters;

    public InventoryFilter (long company){
        mCompany = company;
    }

    public List<ErpIdPair> getLocationFilterList() {
        return mLocationFilterList;
    }

    public void setLocationFilterList(List<ErpIdPair> mLocationFilterList) {
        this.mLocationFilterList = mLocationFilterList;
    }

    public List<ErpIdPair> getProductFilterList() {
        return mProductFilterList;
    }

    public void setProductFilterList(List<ErpIdPair> mProductFilterList) {
        this.mProductFilterList = mProductFilterList;
    }

    /**
     * Membership uses FilterItem.equals, so an item counts as checked when a stored pre-filter has
     * the same text.
     */
    public boolean isCheckedState(FilterItem item){
        if (inventoryPreFilters == null){
            return false;
        }
        for (FilterItem it : inventoryPreFilters){
            if(it.equals(item)){
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only items that are checked and carry a domain, creating the list on first use. It
     * does not check for duplicates, so passing the same items twice stores them twice.
     */
    public void addState(List<FilterItem> items){
        for(FilterItem item : items){
            if(item.getDomain() != null && item.isChecked()){
                if (inventoryPreFilters == null){
                    inventoryPreFilters = new ArrayList<>();
                }
                inventoryPreFilters.add(item);
            }
        }
    }

    /**
     * Always leaves an empty, non-null list, whether or not one existed before.
     */
    public void reset(){
        if (inventoryPreFilters == null){
            inventoryPreFilters = new ArrayList<>();
        }else {
            inventoryPreFilters.clear();
        }
    }

    /**
     * Puts the first domain term of each pre-filter first, then one OR group for locations and one
     * for products. For example, locations with keys 3 and 7 give the array [location_id = 3,
     * location_id = 7], which goes to OEDomain.orList. Its contents are appended flat to the
     * result, not nested. Lists left null are skipped entirely.
     */
    public ArrayList<Object> getDomain(){
        ArrayList<Object> filter = new ArrayList<>();
        if (inventoryPreFilters != null) {
            for (FilterItem filterItem : inventoryPreFilters) {
                filter.add(filterItem.getDomain().get(0));
            }
        }
        if (mLocationFilterList != null){
            Object[] objects = new Object[mLocationFilterList.size()];
            int i = 0;
            for (ErpIdPair pair : mLocationFilterList){
                objects[i] = OEDomain.eq("location_id", pair.getKey());
                i = i + 1;
            }
            filter.addAll(OEDomain.orList(objects));
        }
        if (mProductFilterList != null){
            Object[] objects = new Object[mProductFilterList.size()];
            int i = 0;
            for (ErpIdPair pair : mProductFilterList){
                objects[i] = OEDomain.eq("product_id", pair.getKey());
                i = i +1;
            }
            filter.addAll(OEDomain.orList(objects));
        }
        return filter;
    }

    public static Object[] getCountMeFilterDomain(){
      // Reads the current session's user id when called, so the condition follows whoever is
      // logged in at that time.
      return OEDomain.eq("user_id", ErpService.getInstance().getSession().getUserId());
    }

    public static Object[] getToDoTodayFilterDomain(){
        // Uses today's date in ERP_SHORT_DATE_FORMAT, computed on each call, so a long-lived
        // domain does not move forward to the next day.
        return OEDomain.eq("inventory_date", ValueHelper.ERP_SHORT_DATE_FORMAT.format(new Date()));
    }

}
