/*
 * Describes one selectable filter entry: a display text plus at most one kind of payload, such as
 * a server domain, a picking state, a shipping team, an id pair or a model name, together with a
 * checked flag. The constructors pick which payload is set and leave the others null, so callers
 * must read the getter that matches how the item was built. Equality and duplicate detection
 * compare only the text, so two items with the same label count as the same filter.
 */
package com.bririzo.merp.ui.warehouse.views;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.util.ShippingTeam;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;

import java.util.ArrayList;
import java.util.List;

public class FilterItem {

    public static int LATE_ID = 5;

    private String text;
    private ArrayList<Object> domain;
    private boolean isChecked = false;
    /**
     * Stays -1 until setId is called.
     */
    private int id = -1;
    private StockPickingState stockPickingState;
    private ShippingTeam shippingTeam;
    private ErpIdPair erpIdPair;
    /**
     * Zero unless the domain-plus-maxOrders constructor set it.
     */
    private int maxOrders = 0;
    private String model;

    public FilterItem(ShippingTeam shippingTeam, String text, boolean isChecked) {
        this.text = text;
        this.shippingTeam = shippingTeam;
        this.isChecked = isChecked;
    }

    public FilterItem(StockPickingState statusFilter, String text, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
        this.stockPickingState = statusFilter;
    }

    public FilterItem(String text) {
        this.text = text;
    }

    public FilterItem(String text, ErpIdPair erpIdPair) {
        this.text = text;
        this.erpIdPair = erpIdPair;
    }

    public FilterItem(String text, ArrayList<Object> domain) {
        this.text = text;
        this.domain = domain;
    }

    public FilterItem(String text, ArrayList<Object> domain,int maxOrders) {
        this.text = text;
        this.domain = domain;
        this.maxOrders = maxOrders;
    }

    /**
     * Wraps the single domain object in a new one-element list. InventoryFilter.getDomain reads
     * index 0 of that list.
     */
    public FilterItem(String text, Object domain, boolean check) {
        this.text = text;
        this.domain = new ArrayList<>();
        this.domain.add(domain);
        this.isChecked = check;
    }

    public FilterItem(String text, Object domain) {
        this.text = text;
        this.domain = new ArrayList<>();
        this.domain.add(domain);
    }

    public FilterItem(String text, String model, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
        this.model = model;
    }

    public int getMaxOrders() {
        return maxOrders;
    }

    public StockPickingState getStockPickingState() {
        return stockPickingState;
    }

    public ShippingTeam getShippingTeam() {
        return shippingTeam;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void changeChecked() {
        isChecked = !isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public ErpIdPair getErpIdPair() {
        return erpIdPair;
    }

    /**
     * Returns true as soon as any item in params has the same text as this one. A null list, an
     * empty list or a null text on this item all give false.
     */
    public boolean isDublicate(List<FilterItem> params){
        if (params == null){
            return false;
        }
        for (FilterItem item : params){
            if (text != null && text.equals(item.getText())){
                return true;
            }
        }
        return false;
    }

    public String getModel() {
        return model;
    }

    public ArrayList<Object> getDomain() {
        return domain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterItem)) return false;
        FilterItem that = (FilterItem) o;
        return text.equals(that.text);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
