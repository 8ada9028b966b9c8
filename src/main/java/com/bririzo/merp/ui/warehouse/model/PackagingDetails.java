/*
 * Wraps one packaging-details record: a colli count read as an Integer, length, width, height and
 * weight read as strings, and a package reference. compareTo orders records by id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class PackagingDetails extends ErpRecord implements Comparable<PackagingDetails> {

    public static final String
            FIELD_PACKAGE_ID = "x_aa_ol_package_id",
            FIELD_COLLI = "x_aa_ol_colli",
            FIELD_COLLI_LENGTH = "x_aa_ol_length",
            FIELD_COLLI_WIDTH = "x_aa_ol_width",
            FIELD_COLLI_HEIGHT = "x_aa_ol_height",
            FIELD_COLLI_WEIGHT = "x_aa_ol_weight",
            MODEL = "packaging.details";

    /**
     * Query field list: the id, the colli count and the four measurements. It does not request
     * FIELD_PACKAGE_ID, which getPackageId reads.
     */
    public static final String[] FIELDS = new String[]{
            "id",
            FIELD_COLLI,
            FIELD_COLLI_LENGTH,
            FIELD_COLLI_WIDTH,
            FIELD_COLLI_HEIGHT,
            FIELD_COLLI_WEIGHT,
    };

    public PackagingDetails(ErpRecord base) {
        super(base);
    }

    /**
     * Creates a record with no data, for building one on the client.
     */
    public PackagingDetails() {

    }

    public Integer getColli() {
        return getIntegerValue(FIELD_COLLI);
    }

    public String getColliLength() {
        return getStringValue(FIELD_COLLI_LENGTH);
    }

    public String getColliWidth() {
        return getStringValue(FIELD_COLLI_WIDTH);
    }

    public String getColliHeight() {
        return getStringValue(FIELD_COLLI_HEIGHT);
    }

    public String getColliWeight() {
        return getStringValue(FIELD_COLLI_WEIGHT);
    }

    public ErpIdPair getPackageId() {
        return getErpIdPair(FIELD_PACKAGE_ID);
    }


    /**
     * Sorts in ascending order using the compareTo of the record ids. Both records need a non-null
     * id.
     */
    @Override
    public int compareTo(PackagingDetails o) {
        return getId().compareTo(o.getId());
    }
}
