/*
 * Wraps an ID that can be a number or a string, and turns numeric strings into Long when data is
 * set. It gives IDs equality, hashing and ordering. erpIdWithData is the factory for raw response
 * values, and isEmptyId treats null, non-positive numbers and empty strings as no ID.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;

/**
 * ID wrapper for ERP. Supports different data types.
 * Provides additional features like hashing or sorting.
 */
public class ErpId implements Serializable, Comparable<ErpId> {

// ------------------------------ FIELDS ------------------------------

    private Object mData;

// --------------------------- CONSTRUCTORS ---------------------------

    public static ErpId erpIdWithData(Object data) {
        // Numbers and strings are wrapped through setData. An existing ErpId is returned as it is,
        // not copied. Any other type, including null, yields null.
        if (data instanceof Number || data instanceof String) {
            ErpId erpId = new ErpId();
            erpId.setData(data);
            return erpId;
        } else if (data instanceof ErpId) {
            return (ErpId) data;
        }
        // We don't accept array or not primitive types ID
        return null;
    }

    public ErpId() {
    }

    /**
     * Stores the Long directly, without going through setData; passing null leaves an empty ID.
     */
    public ErpId(Long id) {
        this.mData = id;
    }

// -------------------------- GETTERS AND SETTERS --------------------------

    public boolean isNumber() {
        return mData instanceof Number;
    }

    public long longValue() {
        return ValueHelper.dataToLong(mData);
    }

    public int intValue() {
        return ValueHelper.dataToInt(mData);
    }

    public boolean isString() {
        return mData instanceof String;
    }

    public String stringValue() {
        return ValueHelper.dataToString(mData);
    }

    public boolean isEmptyId() {
        // For example, data 0 or -3 and data "" count as empty, while "abc" does not.
        return (mData == null) ||
                (isNumber() && longValue() < 1) ||
                (isString() && ValueHelper.isEmpty(stringValue()));
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        // "42" is stored as Long 42 and then counts as a number; "abc" stays a string, because the
        // parse failure is ignored.
        if (data instanceof String) {
            try {
                data = Long.parseLong((String) data);
            } catch (NumberFormatException ignore) { /* do nothing */ }
        }
        this.mData = data;
    }

// --------------------------- METHODS ---------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Against a raw String, the data's text is compared, so ErpId(42L) equals "42".
        if (o instanceof String) {
            // compare to String
            return o.equals(mData != null ? mData.toString() : null);
        }
        // Against a raw Number, the Number's own equals decides, and that also checks the type:
        // ErpId(42L) equals 42L but not Integer 42.
        if (o instanceof Number) {
            // compare to Number
            return o.equals(mData);
        }

        if (!(o instanceof ErpId)) return false;

        // compare to ErpId object
        ErpId erpId = (ErpId) o;

        // Two ErpIds match when the text of their data matches, so Long 42 and Integer 42 are
        // equal here.
        return !(mData != null ?
                (erpId.mData == null || !mData.toString().equals(erpId.mData.toString())) :
                erpId.mData != null);
    }

    @Override
    public int hashCode() {
        return mData != null ? mData.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ErpId(" + mData + ")";
    }

    @Override
    public int compareTo(ErpId another) {
        // Orders IDs by the text of their data, not by numeric value, so "10" sorts before "9".
        return mData.toString().compareTo(another.getData().toString());
    }

}
