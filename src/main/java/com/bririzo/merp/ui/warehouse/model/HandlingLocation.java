/*
 * Wraps a handling.unit.location ErpRecord, built either from a fetched record or from an id/name
 * pair, and orders instances by numeric id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class HandlingLocation extends ErpRecord implements Comparable {

    public static final String MODEL = "handling.unit.location";

    // model related values
    public static final String PARENT_LOCATION_FIELD = "parent_location_id";
    public static final String IS_EXIST_FIELD = "is_exist";
    public static final String HANDLING_UNIT_LOCATION_FIELD = "handling_unit_location_id";

    public static String[] FIELDS = new String[]{PARENT_LOCATION_FIELD, IS_EXIST_FIELD, HANDLING_UNIT_LOCATION_FIELD};

    /**
     * Refers to the same array object as FIELDS at class initialization, so element changes are
     * shared but a later reassignment of FIELDS is not.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    public HandlingLocation(ErpRecord erpRecord) {
        super(erpRecord);
    }

    /**
     * Unlike the Customer pair constructor, there is no null check: both the pair and its key must
     * be non-null. The pair's value fills both name and display_name.
     */
    public HandlingLocation(ErpIdPair pair) {
        super();
        put("id", pair.getKey().longValue());
        put("name", pair.getValue());
        put("display_name", pair.getValue());
    }

    @Override
    public int compareTo(Object another) {
        HandlingLocation comparable = (HandlingLocation) another;
        if (this.getId().longValue() == comparable.getId().longValue()) {
            return 0;
        }
        // Ascending by id, compared rather than subtracted, so large ids cannot overflow the int
        // result.
        return this.getId().longValue() > comparable.getId().longValue() ? 1 : -1;
    }
}
