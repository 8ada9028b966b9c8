/*
 * Ties one field name of a related model to a sync field row.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A related model's field read when a synced many2one field is shown on the device.
 */
@DatabaseTable(tableName = "lookup_field")
public class LookupField extends BaseEntity {

    /**
     * Foreign column: only the sync field's id is stored and loaded, not the whole row.
     */
    @DatabaseField(columnName = "field", foreign = true)
    private SyncFieldEntity mField;

    @DatabaseField(columnName = "lookup_field_name")
    private String mLookupFieldName;

    public LookupField() {
    }
}
