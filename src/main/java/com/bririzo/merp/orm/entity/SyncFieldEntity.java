/*
 * Row tying one server field name to a device field for a sync model. The full constructor builds
 * a new row with every column but the id. The no-argument one lets ORMLite create instances and
 * fill them from the table.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps one server field of a sync model onto a device column (a contact mime type or a calendar
 * event column), with a sub type (e.g. phone kind) and the time it was last synced.
 */
@DatabaseTable(tableName = "sync_field")
public class SyncFieldEntity extends BaseEntity {
    /**
     * Public column names, so queries can select a model's fields or a field by name.
     */
    public static final String FIELD_MODEL = "model";
    public static final String FIELD_NAME = "field_name";

    /**
     * Only the model's id is stored and loaded.
     */
    @DatabaseField(columnName = FIELD_MODEL, foreign = true)
    private SyncModelEntity mModel;

    @DatabaseField(columnName = "title")
    private String mTitle;

    @DatabaseField(columnName = FIELD_NAME)
    private String mFieldName;

    @DatabaseField(columnName = "device_field")
    private String mDeviceField;

    @DatabaseField(columnName = "sub_type")
    private int mSubType;

    @DatabaseField(columnName = "last_sync")
    private long mLastSync;

    public SyncFieldEntity() {
    }

    public SyncFieldEntity(SyncModelEntity model, String title, String fieldName, String deviceField, int subType, long lastSync) {
        mModel = model;
        mTitle = title;
        mFieldName = fieldName;
        mDeviceField = deviceField;
        mSubType = subType;
        mLastSync = lastSync;
    }

    public String getFieldName() {
        return mFieldName;
    }
}
