/*
 * Base DTO for an action read from JSON by Gson, holding its "type" string and "id".
 * getClientActionType resolves the type string to a ClientActionType, and mJsonData carries the
 * raw JSON text that BaseActionTypeAdapter stores after it deserializes an action.
 */
package com.bririzo.merp.model.action;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.Serializable;

/**
 * DTO used to represent ERP client action.
 */
public class BaseAction implements Serializable {

    @SerializedName("type")
    private String mType;

    @SerializedName("id")
    public ErpId id;

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }
    @Expose(serialize = false, deserialize = false)
    private String mJsonData;

    public String getJsonData() {
        return mJsonData;
    }

    public void setJsonData(String json) {
        mJsonData = json;
    }

    /**
     * Case-insensitive lookup; a null or unrecognised type yields UNKNOWN.
     */
    public ClientActionType getClientActionType() {
        return ClientActionType.getAction( mType );
    }


}
