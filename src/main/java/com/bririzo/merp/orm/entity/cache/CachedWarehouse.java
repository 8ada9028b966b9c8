/*
 * Declares the warehouse cache row. It exposes no accessors, so ORMLite sets and reads its fields
 * from the table.
 */
package com.bririzo.merp.orm.entity.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A Warehouse record kept in the per-account cache database: its server id and its fields as JSON.
 */
@DatabaseTable(tableName = "cached_warehouse")
public class CachedWarehouse {
    public static final String FIELD_ERP_ID = "erp_id";

    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;

    /**
     * Unique: inserting a second row with the same server id fails.
     */
    @DatabaseField(columnName = FIELD_ERP_ID, unique = true)
    private String mErpId;

    @DatabaseField(columnName = "json_data")
    private String mJsonData;

    public CachedWarehouse() {
    }
}
