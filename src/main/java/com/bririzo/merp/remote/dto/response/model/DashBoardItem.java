/*
 * Dashboard entry mapped from the response tags "id" and "name", with a helper that cuts a
 * slash-separated name down to its last segment.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;

/**
 * ERP Dashboard items.
 */
public class DashBoardItem implements Serializable {

    /** Dashboard item "id" field response tag.*/
    @SerializedName("id")
    private long mId;

    /** Dashboard item "name" field response tag.*/
    @SerializedName("name")
    private String mTitle;

// --------------------------- GETTERS AND SETTERS ---------------------------

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    /**
     * Returns the text after the last "/" only when at least two characters follow it:
     * "Sales/Orders" gives "Orders", while "Sales/X" and "Sales/" keep the full title. An empty
     * title gives "".
     */
    public String getPrettyName() {
        if (ValueHelper.isEmpty(mTitle)) {
            return "";
        }
        if (mTitle.contains("/")) {
            int index = mTitle.lastIndexOf("/");
            if (index < mTitle.length() - 2) {
                return mTitle.substring(index + 1);
            }
            return mTitle;
        } else {
            return mTitle;
        }
    }
}
