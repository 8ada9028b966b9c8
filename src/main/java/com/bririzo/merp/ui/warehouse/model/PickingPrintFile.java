/*
 * Gives a printed-file record its own type. It adds no getters, so callers read its values through
 * the ErpRecord methods.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

/**
 * A file printed for a picking, stored with the rest of the record's values.
 */
public class PickingPrintFile extends ErpRecord {

    public PickingPrintFile(ErpRecord record) {
        super(record);
    }
}
