/*
 * Action description that comes back from the server and is sent again as a request parameter,
 * with snake_case tags for the resource model, search view and params store. The views and params
 * getters create an empty container on first access, so callers can add entries without null
 * checks. getFormPair searches those views for the form entry, and ActionTarget lists the target
 * values.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.ui.util.ViewType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ERP Action object used as response from Action controller and the request
 * parameter for others methods.
 */
public class ErpAction extends BaseAction implements Serializable {

// ------------------------------ FIELDS ------------------------------

    /** "name" field.*/
    private String name;

    /** List of the "views" field.*/
    private ArrayList<ErpIdPair> views;

    /** "context" field.*/
    private Object context;

    /** "domain" field. Can be a string or object.*/
    private Object domain;

    /** "help" field.*/
    private String help;

    /** "res_model" field.*/
    @SerializedName("res_model")
    private String resourceModel;

    /** "target" field.*/
    private String target;

    /** "tag" field.*/
    private String tag;

    /** "search_view_id" field.*/
    @SerializedName("search_view_id")
    private ErpIdPair searchView;

    /** "params" field.*/
    private HashMap<String, Object> params;

    /** "params_store" field.*/
    @SerializedName("params_store")
    private String paramsStore;

// -------------------------- GETTERS AND SETTERS --------------------------

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getParamsStore() {
        return paramsStore;
    }

    public void setParamsStore(String paramsStore) {
        this.paramsStore = paramsStore;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public HashMap<String, Object> getParams() {
        // The map is created lazily and kept in the field, so entries put into the returned map
        // stay on this action. If setParams stores null, the next call here turns it back into an
        // empty map.
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public String getResourceModel() {
        return resourceModel;
    }

    public void setResourceModel(String resModel) {
        this.resourceModel = resModel;
    }

    public ErpIdPair getSearchView() {
        return searchView;
    }

    public void setSearchView(ErpIdPair searchView) {
        this.searchView = searchView;
    }

    public ArrayList<ErpIdPair> getViews() {
        // Same lazy creation as params: the returned list is the stored one, so additions made
        // through it persist, and a null set through setViews becomes an empty list again here.
        if (views == null) {
            views = new ArrayList<>();
        }
        return views;
    }

    /** Returns the first form view pair, or a pair without ID named after the form view type.*/
    public ErpIdPair getFormPair(){
        ErpIdPair formPair = null;
        // Scans the views in their stored order and keeps the first one whose value ViewType
        // classifies as FORM.
        for (ErpIdPair viewPair : getViews()) {
            if (ViewType.getType(viewPair.getValue()) == ViewType.FORM) {
                formPair = viewPair;
                break;
            }
        }
        // With no form view, this returns a pair with a null key and FORM's name, so the result is
        // never null; callers must still handle the missing ID.
        return formPair != null ? formPair : new ErpIdPair(null, ViewType.FORM.getName());
    }

    public void setViews(ArrayList<ErpIdPair> views) {
        this.views = views;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public Object getDomain() {
        return domain;
    }

    public void setDomain(Object domain) {
        this.domain = domain;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

// -------------------------- INNER CLASSES --------------------------

    public enum ActionTarget {
        NEW ("new"),
        CURRENT ("current"),
        /**
         * OTHER carries an empty string rather than a named target value.
         */
        OTHER ("");

        private final String mValue;

        ActionTarget(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
