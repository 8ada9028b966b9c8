/*
 * Wraps a stock.pack.operation.lot record with typed getters over its lot, operation and quantity
 * fields, and carries one extra integer status kept on the client side.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.Date;

public class StockPackOperationLot extends ErpRecord {
    public static final String FIELD_BEST_BEFORE_DATE = "use_date";
    public static final String FIELD_LOT_NAME = "lot_name";
    public static final String FIELD_LOT_ID = "lot_id";
    public static final String FIELD_QTY_TODO = "qty_todo";
    public static final String FIELD_OPERATION = "operation_id";
    public static final String FIELD_PLUS_VISIBLE = "plus_visible";
    public static final String FIELD_QTY_DONE = "qty";
    public static final String MODEL = "stock.pack.operation.lot";
    public static String[] FIELDS;
    /**
     * FIELDS and FIELDS_COPY point to one array through the chained assignment. use_date
     * (FIELD_BEST_BEFORE_DATE) is not in it, so getBestBeforeDate has data only when another field
     * list or the source record provides that key.
     */
    public static final String[] FIELDS_COPY = FIELDS = new String[]{
            "id",
            "name",
            FIELD_OPERATION,
            FIELD_PLUS_VISIBLE,
            FIELD_LOT_ID,
            FIELD_QTY_DONE,
            FIELD_QTY_TODO,
            FIELD_LOT_NAME
    };

    /**
     * Client-side status that is not read from the record; it starts at 0 and changes only through
     * setStatus.
     */
    private int status = 0;

    public StockPackOperationLot(ErpRecord record) {
        super(record);
    }

    public Boolean getPlusVisible(){
        return getBooleanValue(FIELD_PLUS_VISIBLE);
    }

    public float getQTYDone(){
        return getFloatValue(FIELD_QTY_DONE);
    }

    public float getQTYTodo(){
        return getFloatValue(FIELD_QTY_TODO);
    }

    public ErpIdPair getLotId(){
        return getErpIdPair(FIELD_LOT_ID);
    }

    public ErpIdPair getOperationId(){
        return getErpIdPair(FIELD_OPERATION);
    }

    public String getLotName() {
        return getStringValue(FIELD_LOT_NAME);
    }

    public Date getBestBeforeDate() {
        return getDateValue(FIELD_BEST_BEFORE_DATE);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
