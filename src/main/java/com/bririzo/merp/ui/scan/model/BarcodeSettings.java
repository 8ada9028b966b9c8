/*
 * Holds the scanner settings for one search profile: a barcode type, a pipe-separated list of
 * field names that the scanned code is matched against, and a list of extra filter terms (the
 * domain). setDomain adds to the existing terms and updateDomain replaces them. getDomain returns
 * the live list, so a caller that adds to it changes this object.
 */
package com.bririzo.merp.ui.scan.model;

import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class BarcodeSettings implements Serializable{

    private static final long serialVersionUID = -1025181150592605483L;
    /**
     * Starts empty, and no method here sets it to null.
     */
    private ArrayList<Object> mDomain = new ArrayList<>();
    private BarcodeType mType = BarcodeType.UNKNOWN;
    private String mField = "";

    public BarcodeSettings() {
    }

    public BarcodeSettings(BarcodeType type, String field) {
        mType = type;
        mField = field;
    }

    public BarcodeSettings(BarcodeType type, String field, Object... domainArgs) {
        mType = type;
        mField = field;
        if(domainArgs != null && domainArgs.length > 0) {
            Collections.addAll(mDomain, domainArgs);
        }
    }

    /**
     * Adds to the terms already held: calling it with (a) and then with (b) leaves [a, b].
     */
    public void setDomain(Object... domainArgs) {
        if(domainArgs != null && domainArgs.length > 0) {
            Collections.addAll(mDomain, domainArgs);
        }
    }

    /**
     * Drops the earlier terms first, so a null or empty argument leaves an empty domain.
     */
    public void updateDomain(Object... domainArgs) {
        mDomain = new ArrayList<>();
        if(domainArgs != null && domainArgs.length > 0) {
            Collections.addAll(mDomain, domainArgs);
        }
    }

    public ArrayList<Object> getDomain() {
        return mDomain;
    }

    public void setType(BarcodeType type) {
        mType = type;
    }

    public void setField(String field) {
        mField = field;
    }

    public BarcodeType getType() {
        return mType;
    }

    public String getField() {
        return mField;
    }

    /**
     * Converts string fields to array of fields
     *
     * @return array of field names
     * @throws IllegalStateException if string has incorrect format
     */
    public String[] getBarcodeFields() throws IllegalStateException {

        // If fields is not specified
        if(ValueHelper.isEmpty(mField)) {
            return new String[0];
        }

        // Try to split string to array with separator symbol
        try {
            // The pipe is escaped because split takes a regular expression; for example
            // "barcode|default_code" gives ["barcode", "default_code"].
            return mField.split("\\|");
        } catch (Throwable e) {
            throw new IllegalStateException("Invalid fields format.", e);
        }

    }

}
