/*
 * Stores two strings built from arbitrary values through ValueHelper.dataToString, and can turn
 * them back into a two-item list.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pair of two strings in Java world. Analog to two items list in python.
 * Both first and last values in any case - are string values
 */
public class StringPair implements Serializable{
    private String key;
    private String value;

    /**
     * The key is taken as given and only the data is converted.
     */
    public StringPair(String key, Object data) {
        this.key = key;
        this.value = ValueHelper.dataToString(data);
    }

    public StringPair() {
    }

    /**
     * Both arguments are converted, so numbers or other objects can serve as keys.
     */
    public StringPair(Object keyData, Object valueData) {
        this.key = ValueHelper.dataToString(keyData);
        this.value = ValueHelper.dataToString(valueData);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance never equals a plain StringPair; null
        // keys and values compare as equal to null.
        if (o == null || getClass() != o.getClass()) return false;

        StringPair that = (StringPair) o;

        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    /**
     * Returns a raw, untyped two-item list in [key, value] order.
     */
    public ArrayList toArray() {
        ArrayList result = new ArrayList();
        result.add(getKey());
        result.add(getValue());
        return result;
    }

    @Override
    public String toString() {
        // Gives only the value, so it prints as null when no value is set.
        return value;
    }
}
