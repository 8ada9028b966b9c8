/*
 * Wraps a "mrp.bom" record whose default request covers id, name, line ids and quantity, and
 * orders these records by numeric id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class MrpBom extends ErpRecord implements Comparable {
    public static final String MODEL = "mrp.bom";

    public static final String FIELD_REFERENCE = "name";
    public static final String FIELD_BOM_LINE_IDS = "bom_line_ids";
    public static final String FIELD_PRODUCT_QTY = "product_qty";
    public static final String FIELD_TMPL_PRODUCT_ID = "product_tmpl_id";
    public static final String FIELD_PRODUCT_ID = "product_id";

    public static final String[] FIELDS_COPY = { "id", FIELD_REFERENCE, FIELD_BOM_LINE_IDS, FIELD_PRODUCT_QTY };
    /**
     * Starts as the same array object as FIELDS_COPY, so reassigning FIELDS leaves FIELDS_COPY
     * unchanged.
     */
    public static String[] FIELDS = FIELDS_COPY;

    public MrpBom(ErpRecord record) {
        super(record);
    }

    /**
     * Orders by id as a long, the same way MerpConfig does: the larger id sorts after, equal ids
     * give 0, and a non-MrpBom argument fails the cast.
     */
    @Override
    public int compareTo(Object o) {
        MrpBom sessionConfig = (MrpBom) o;
        if (getId().longValue() == sessionConfig.getId().longValue()) {
            return 0;
        }
        return getId().longValue() > sessionConfig.getId().longValue() ? 1 : -1;
    }

}
