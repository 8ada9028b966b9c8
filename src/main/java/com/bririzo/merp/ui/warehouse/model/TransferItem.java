/*
 * Gives a transfer item record its own type. With no getters of its own, callers read its values
 * through ErpRecord.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

/**
 * One item of a transfer, kept as the record values the server gave.
 */
public class TransferItem extends ErpRecord {

    public TransferItem(ErpRecord record) {
        super(record);
    }
}
