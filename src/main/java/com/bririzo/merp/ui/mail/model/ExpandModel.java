/*
 * Holds one value, a message's reply count.
 */
package com.bririzo.merp.ui.mail.model;

/**
 * The replies of a message as far as they are known: how many there are.
 */
public class ExpandModel {

    private final long mRecordCount;

    public ExpandModel(long recordCount) {
        mRecordCount = recordCount;
    }

    public long getRecordCount() {
        return mRecordCount;
    }
}
