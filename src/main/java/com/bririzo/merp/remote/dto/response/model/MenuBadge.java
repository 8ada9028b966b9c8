/*
 * Holds need-action data that Gson reads from needaction_enabled and needaction_counter; both
 * fields are boxed, so a missing key leaves them null.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuBadge implements Serializable {

    @SerializedName(value = "needaction_enabled")
    private Boolean mEnabled;
    @SerializedName(value = "needaction_counter")
    private Integer mCounter;

    public Boolean getEnabled() {
        return mEnabled;
    }

    public void setEnabled(Boolean enabled) {
        mEnabled = enabled;
    }

    public Integer getCounter() {
        return mCounter;
    }

    public void setCounter(Integer counter) {
        mCounter = counter;
    }
}
