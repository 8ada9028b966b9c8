package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * ERP Field metadata used for representation view.
 */
public class ErpField implements Serializable {

// ------------------------------ FIELDS ------------------------------

    /** Field "type" property response tag.*/
    private String type;

    /** Field "selectable" property response tag.*/
    private Boolean selectable;

    /** Field "string" property response tag. Return name.*/
    @SerializedName("string")
    private String name;

    /** Field "help" property response tag.*/
    private String help;

    /** Field "views" property response tag.*/
    private HashMap<String, ErpDataset> views;

    /** Field "selection" property response tag. Used for chose some value from list.*/
    private ArrayList<BasePair<Object, Object>> selection;

    /** Field "required" property response tag.*/
    private Boolean required;

    /** Field "domain" property response tag.*/
    private Object domain;

    /** Field "context" property response tag.*/
    private Object context;

    /** Field "readonly" property response tag.*/
    private Boolean readonly;

    /** Field "relation" property response tag.*/
    private String relation;

    /** Field "relation_field" property response tag.*/
    @SerializedName("relation_field")
    private String relationField;

    /** Field "size" property response tag.*/
    private Integer size;

    /** Field "digits" response tag.
     * Contains configuration of digits format (both for integer and float)
     */
    private Object digits;

// --------------------------- TRANSIENT FIELDS ---------------------------

    @Expose(serialize = false, deserialize = false)
    private ArrayList<StringPair> mStringSelection;

    /**
     * Both selection lists are built from selection on first request and then cached; a later
     * setSelection does not refresh them.
     */
    @Expose(serialize = false, deserialize = false)
    private ArrayList<ErpIdPair> mErpIdSelection;

// -------------------------- GETTERS AND SETTERS --------------------------

    public HashMap<String, ErpDataset> getViews() {
        return views;
    }

    public void setViews(HashMap<String, ErpDataset> views) {
        this.views = views;
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRelationField() {
        return relationField;
    }

    public void setRelationField(String relationField) {
        this.relationField = relationField;
    }

    public String getName() {
        // Same rule as the dataset name: a leading underscore removes every underscore, so "_x_y"
        // gives "xy".
        if (!ValueHelper.isEmpty(name) && name.startsWith("_")) {
            return name.replace("_", "");
        } else {
            return name;
        }
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getType() {
        return type;
    }

    public void setType (String type) {
        this.type = type;
    }

    public ErpFieldType getFieldType () {
        return ErpFieldType.getType(getType());
    }

    public boolean isSelectable() {
        // A missing flag in the response reads as false.
        return selectable == null ? false : selectable;
    }

    public void setSelectable(Boolean selectable) {
        // Null is stored as false, so the getter and the field agree.
        this.selectable = selectable == null ? false : selectable;
    }

    public ArrayList<BasePair<Object, Object>> getSelection() {
        return selection;
    }

    public void setSelection(ArrayList<BasePair<Object, Object>> selection) {
        this.selection = selection;
    }

    public boolean isRequired() {
        return required == null ? false : required;
    }

    public void setRequired(Boolean required) {
        this.required = required == null ? false : required;
    }

    public Object getDomain() {
        return domain;
    }

    public void setDomain(Object domain) {
        this.domain = domain;
    }

    public boolean isReadonly() {
        return readonly == null ? false : readonly;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly == null ? false : readonly;
    }

    /**
     * A missing "size" tag reads as 0.
     */
    public Integer getSize() {
        return size == null ? 0 : size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public List<StringPair> getStringSelection() {
        if (mStringSelection == null) {
            mStringSelection = new ArrayList<>();
            // A null or empty selection leaves an empty list, which is cached like any other
            // result.
            if (!ValueHelper.isEmpty(selection)) {
                for (BasePair<Object, Object> value : selection) {
                    mStringSelection.add(new StringPair(value.mFirst, value.mSecond));
                }
            }
        }
        return mStringSelection;
    }

    public List<ErpIdPair> getErpIdSelection() {
        if (mErpIdSelection == null) {
            mErpIdSelection = new ArrayList<>();
            if (!ValueHelper.isEmpty(selection)) {
                for (BasePair<Object, Object> value : selection) {
                    // erpIdWithData returns null for keys that are neither numbers nor strings, so
                    // such entries get a null key.
                    mErpIdSelection.add(new ErpIdPair(ErpId.erpIdWithData(value.mFirst), value.mSecond));
                }
            }
        }
        return mErpIdSelection;
    }

// --------------------------- METHODS ---------------------------

    @Override
    public String toString() {
        // Uses the raw name, so a leading underscore is kept here, unlike getName.
        return name + " [" + getRelation() + "]";
    }

    /**
     * A list is returned as is; a single number n becomes [n, 2]; anything else, null included,
     * gives an immutable empty list.
     */
    public List getDigits() {
        if(digits instanceof  List) {
            return (List) digits;
        } else if(digits instanceof Number) {
            // a single number is completed with 2 decimal places
            List digitsTemp = new ArrayList();
            digitsTemp.add(digits);
            digitsTemp.add(2);
            return digitsTemp;
        }
        return Collections.emptyList();
    }

}
