/*
 * Pairs an ErpId with a display label and is used for many-to-one references. The constructors
 * build it from a raw key and value, a StringPair or an ErpRecord, and always store the label as
 * text. Equality and hashing cover both key and label, toArray gives the key-then-label list form,
 * and toString shows only the label.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pair class for represent ERP many to one field.
 */
public class ErpIdPair implements Serializable {

// ------------------------------ FIELDS ------------------------------

    private ErpId key;

    private String value;

// --------------------------- CONSTRUCTORS ---------------------------

    public ErpIdPair(ErpId key, Object value) {
        this.key = key;
        // The label goes through ValueHelper.dataToString, so any object can be passed as the
        // value.
        this.value = ValueHelper.dataToString(value);
    }

    public ErpIdPair() {
    }

    public ErpIdPair(StringPair pair) {
        // The StringPair key goes through erpIdWithData, so numeric strings become Long IDs and
        // unsupported keys leave the key null.
        this.key = ErpId.erpIdWithData(pair.getKey());
        this.value = pair.getValue();
    }

    public ErpIdPair(ErpRecord record) {
        this.key = record.getId();
        this.value = record.getDisplayName();
    }

// -------------------------- GETTERS AND SETTERS --------------------------

    public ErpId getKey() {
        return key;
    }

    public void setKey(ErpId key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

// --------------------------- METHODS ---------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ErpIdPair pair = (ErpIdPair) o;

        // Keys are compared with ErpId.equals, which compares the text of their data.
        if (key != null ? !key.equals(pair.key) : pair.key != null) {
            return false;
        }
        if (value != null ? !value.equals(pair.value) : pair.value != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    public ArrayList toArray() {
        // Builds a two-element list with the key first, then the label; the key stays an ErpId
        // object rather than its raw data.
        ArrayList<Object> list = new ArrayList<>();
        list.add(getKey());
        list.add(getValue());
        return list;
    }

    @Override
    public String toString() {
        // Only the label is returned, so the pair renders as its display name, or null when it has
        // no label.
        return value;
    }
}
