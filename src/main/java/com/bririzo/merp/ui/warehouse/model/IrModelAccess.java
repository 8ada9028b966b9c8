/*
 * Wraps an "ir.model.access" record just far enough to read its name and read permission, with a
 * converter that builds one from each generic record.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class IrModelAccess extends ErpRecord {
    public static final String MODEL = "ir.model.access";

    public static final String FIELD_PERM_READ = "perm_read";

    public static String[] FIELDS = {
            "name", FIELD_PERM_READ
    };

    public IrModelAccess(ErpRecord record) {
        super(record);
    }

    /**
     * Reads the "perm_read" flag as a boolean.
     */
    public boolean hasReadAccess() {
        return getBooleanValue(FIELD_PERM_READ);
    }

    public static ValueHelper.ErpRecordConverter<IrModelAccess> converter() {
        return IrModelAccess::new;
    }

}
