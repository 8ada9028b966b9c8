package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.model.toolbar.Toolbar;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Dataset describing a model view: its architecture, fields and toolbar.
 */

public class ErpDataset implements Serializable {

    /** Model "model" field response tag.*/
    private String model;

    /** Model "type" field response tag.*/
    private String type;

    /** Model "name" field response tag.*/
    private String name;

    /** Model "arch" field response tag.*/
    private String arch;

    /** Model "view_id" field response tag.*/
    @SerializedName("view_id")
    private int viewId;

    /** Model "fields" field response tag.*/
    private HashMap<String, ErpField> fields;

    /** Contextual menu response tag.*/
    @SerializedName("toolbar")
    private Toolbar mToolBar;

// -------------------------- GETTERS AND SETTERS --------------------------

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns 0 when the response had no "view_id" tag.
     */
    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        // replace removes every underscore, not just the leading one: "_my_view" gives "myview". A
        // name without a leading underscore is returned unchanged.
        if (!ValueHelper.isEmpty(name) && name.startsWith("_")) {
            return name.replace("_", "");
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, ErpField> getFields() {
        return fields;
    }

    public void setFields(HashMap<String, ErpField> fields) {
        this.fields = fields;
    }

    public String getArch() {
        return arch;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public Toolbar getToolBar() {
        if (mToolBar == null) {
            mToolBar = new Toolbar();
        }
        // The model is copied onto the toolbar on every call, so it follows later setModel
        // changes; a dataset without a "toolbar" tag gets an empty one.
        mToolBar.setModel(getModel());
        return mToolBar;
    }

    public void setToolBar(Toolbar toolBar) {
        this.mToolBar = toolBar;
    }
}
