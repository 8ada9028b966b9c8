/*
 * Result of an onchange call: a map of field values to apply, plus an optional warning.
 * haveWarning lets callers check for the warning before reading it.
 */
package com.bririzo.merp.remote.dto.response.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * OnChange result: changed values and an optional warning.
 */
public class ErpOnChangeResult implements Serializable {

    private HashMap<String, Object> value;

    private ErpWarning warning;

// -------------------------- CONSTRUCTORS --------------------------

    public ErpOnChangeResult() {
    }

    /**
     * Builds a result that has values but no warning.
     */
    public ErpOnChangeResult(HashMap<String, Object> value) {
        this.value = value;
    }


// -------------------------- GETTERS AND SETTERS --------------------------

    public HashMap<String, Object> getValue() {
        return value;
    }

    public void setValue(HashMap<String, Object> value) {
        this.value = value;
    }

    public boolean haveWarning() {
        // True only when a warning object exists and its own isEmpty check reports content.
        return warning != null && !warning.isEmpty();
    }

    public ErpWarning getWarning() {
        return warning;
    }

    public void setWarning(ErpWarning warning) {
        this.warning = warning;
    }
}
