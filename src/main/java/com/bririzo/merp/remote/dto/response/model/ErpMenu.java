/*
 * Abstract menu entry mapped from a server response. Subclasses supply the child entries and the
 * action ID. This class keeps the shared name, sequence, ID, parent reference and icon fields, and
 * rewrites the icon path on read.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * ERP menu.
 */
public abstract class ErpMenu implements Serializable {

// --------------------------- FIELDS ---------------------------

    /** "name" field.*/
    private String name;

    /** "sequence" field.*/
    private int sequence;

    /** "id" field.*/
    private ErpId id;

    /** Icon module field.*/
    private String iconModule;

    /** "web_icon" field.*/
    @SerializedName("web_icon")
    private String webIconUrl;

    /** "web_icon_data" field.*/
    @SerializedName("web_icon_data")
    private String webIconData;

    /** "parent_id" field.*/
    @SerializedName("parent_id")
    private ErpIdPair parent;

// -------------------------- GETTERS AND SETTERS --------------------------

    public ErpIdPair getParent() {
        return parent;
    }

    public void setParent(ErpIdPair parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public ErpId getId() {
        return id;
    }

    public void setId(ErpId id) {
        this.id = id;
    }

    /**
     * The wildcard return type lets each subclass return a list of its own menu type.
     */
    public abstract List<? extends ErpMenu> getChildren();

    public abstract ErpId getActionId();

    public String getIconModule() {
        return iconModule;
    }

    public void setIconModule(String iconModule) {
        this.iconModule = iconModule;
    }

    public String getWebIconUrl() {
        // Returns the stored icon path with every comma turned into a slash, so
        // "base,static/icon.png" becomes "base/static/icon.png"; null stays null.
        if (webIconUrl == null) {
            return null;
        }
        return webIconUrl.replace(",", "/");
    }

    public String getWebIconData() {
        return webIconData;
    }
}
