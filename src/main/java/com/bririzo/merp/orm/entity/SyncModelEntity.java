/*
 * Row for one server model synced to the device, queried by type and model name. It is built once
 * through the full constructor or loaded by ORMLite, and is read only through getters.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririzo.merp.sync.SyncType;

/**
 * A server model synced to the device (contacts or calendar), shown with a title and description.
 */
@DatabaseTable(tableName = "sync_model")
public class SyncModelEntity extends BaseEntity {
    /**
     * Public column names for queries by sync type and by model name.
     */
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_MODEL = "model";

    /**
     * ORMLite stores an enum by its constant name by default, so renaming a SyncType constant
     * breaks existing rows.
     */
    @DatabaseField(columnName = FIELD_TYPE)
    private SyncType mType;

    @DatabaseField(columnName = "title")
    private String mTitle;

    @DatabaseField(columnName = "description")
    private String mDescription;

    @DatabaseField(columnName = FIELD_MODEL)
    private String mModel;

    @DatabaseField(columnName = "can_remove")
    private boolean mCanRemove;

    public SyncModelEntity() {
    }

    public SyncModelEntity(SyncType type, String title, String description, String model, boolean canRemove) {
        mType = type;
        mTitle = title;
        mDescription = description;
        mModel = model;
        mCanRemove = canRemove;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getModel() {
        return mModel;
    }

    public boolean isCanRemove() {
        return mCanRemove;
    }
}
