package com.bririzo.merp.orm.entity.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.util.GsonHelper;

/**
 * A Warehouse record kept in the per-account cache database: its server id and its fields as JSON.
 */
@DatabaseTable(tableName = "cached_warehouse")
public class CachedWarehouse {
    public static final String FIELD_ERP_ID = "erp_id";

    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;

    @DatabaseField(columnName = FIELD_ERP_ID, unique = true)
    private String mErpId;

    @DatabaseField(columnName = "json_data")
    private String mJsonData;

    public CachedWarehouse() {
    }

    public CachedWarehouse(Warehouse record) {
        mErpId = String.valueOf(record.getId().getData());
        mJsonData = GsonHelper.getGson().toJson(record, ErpRecord.class);
    }

    public Warehouse getWarehouse() {
        return new Warehouse(GsonHelper.getGson().fromJson(mJsonData, ErpRecord.class));
    }
}
