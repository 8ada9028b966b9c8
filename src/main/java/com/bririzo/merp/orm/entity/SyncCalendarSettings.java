/*
 * Links a sync model row to one device calendar by its id.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The device calendar that a calendar sync model writes into.
 */
@DatabaseTable(tableName = "sync_calendar_settings")
public class SyncCalendarSettings extends BaseEntity {

    /**
     * Foreign column: a loaded row holds the model with only its id filled.
     */
    @DatabaseField(columnName = "model", foreign = true)
    private SyncModelEntity mModel;

    @DatabaseField(columnName = "calendar_id")
    private long mCalendarId;

    public SyncCalendarSettings() {
    }
}
