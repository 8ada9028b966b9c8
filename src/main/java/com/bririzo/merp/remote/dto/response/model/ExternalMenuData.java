package com.bririzo.merp.remote.dto.response.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Class which holds data of an external id for menu, built on top of ErpRecord.
 */
public class ExternalMenuData extends ErpRecord {

    /**
     * The set refers to constants declared below. As compile-time constants they are inlined, so
     * no entry is null.
     */
    public static final Set<String> FIELDS = new HashSet<String>() {{
        add(FIELD_ID);
        add(FIELD_NAME);
        add(COMPLETE_NAME);
        add(RES_ID);
        add(FIELD_DISPLAY_NAME);
    }};

    public static final String RES_ID = "res_id";
    public static final String COMPLETE_NAME = "complete_name";

    public ExternalMenuData(ErpRecord record) {
        super(record);
    }

    public ErpIdPair getResId() {
        return getErpIdPair(RES_ID);
    }

    public ErpIdPair getCompleteName() {
        return getErpIdPair(COMPLETE_NAME);
    }

}
