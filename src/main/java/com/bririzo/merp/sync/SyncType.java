package com.bririzo.merp.sync;

/**
 * What a sync model feeds on the device: the address book or the calendar.
 */
public enum SyncType {
    CONTACTS,
    CALENDAR
}
