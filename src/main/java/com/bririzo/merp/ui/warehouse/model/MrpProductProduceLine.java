/*
 * Represents one mrp.product.produce.line, a line with quantities to consume, reserved and done,
 * either loaded from the server or built from a PackOperation. Field values live in the ErpRecord
 * map and are read through typed getters. isFocus and isDone are plain Java fields kept outside
 * those values; they start false on every new instance and change only through their setters.
 * compareTo orders lines by id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class MrpProductProduceLine extends ErpRecord implements Comparable {

    /**
     * Not one of the record's values, so server data never fills it; both flags start false.
     */
    private boolean isFocus = false;
    private boolean isDone = false;

    public static final String MODEL = "mrp.product.produce.line";

    public static final String FIELD_REFERENCE = "name";

    public static final String FIELD_MOVE_ID = "move_id";
    public static final String FIELD_QTY_TO_CONSUME = "qty_to_consume";
    public static final String FIELD_QTY_DONE = "qty_done";
    public static final String FIELD_QTY_RESERVED = "qty_reserved";
    public static final String FIELD_PRODUCT_UOM_ID = "product_uom_id";
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_PRODUCT_TRACKING = "product_tracking";
    public static final String FIELD_LOT_ID = "lot_id";

    public static final String[] FIELDS = new String[]{
            "id",
            FIELD_REFERENCE,
            FIELD_LOT_ID,
            FIELD_QTY_DONE,
            FIELD_MOVE_ID,
            FIELD_PRODUCT_ID,
            FIELD_PRODUCT_UOM_ID,
            FIELD_QTY_TO_CONSUME,
            FIELD_PRODUCT_TRACKING,
            FIELD_QTY_RESERVED

    };
    /**
     * Set only by the PackOperation constructor; stays null for lines built from an ErpRecord.
     */
    private PackOperation packOperation;

    public MrpProductProduceLine(ErpRecord record) {
        super(record);
    }

    /**
     * Copies the operation's values into the record under this model's names. The product UoM
     * quantity fills both qty_reserved and qty_to_consume, so an operation for 4 units gives a
     * line with 4 reserved and 4 to consume, and the done quantity carries over unchanged. Name
     * and product_uom_id are not set here, and the operation itself is kept for getPackOperation.
     */
    public MrpProductProduceLine(PackOperation operation){
        put("id", operation.getId());
        put(FIELD_PRODUCT_TRACKING, operation.getTracking());
        put(FIELD_PRODUCT_ID, operation.getProduct());
        put(FIELD_LOT_ID, operation.getLot());
        put(FIELD_QTY_DONE, operation.getDoneQTY());
        put(FIELD_QTY_RESERVED, operation.getProductUomQTY());
        put(FIELD_QTY_TO_CONSUME, operation.getProductUomQTY());
        put(FIELD_MOVE_ID, operation.getMoveId());
        packOperation = operation;
    }

    public PackOperation getPackOperation(){return packOperation;}

    public ErpIdPair getProduct(){return getErpIdPair(FIELD_PRODUCT_ID);}

    public ErpIdPair getLot(){return getErpIdPair(FIELD_LOT_ID);}

    public ErpIdPair getMoveId(){return getErpIdPair(FIELD_MOVE_ID);}

    public ErpIdPair getProductOum(){return getErpIdPair(FIELD_PRODUCT_UOM_ID);}

    public String getReference() {return getStringValue(FIELD_REFERENCE);}

    public String getProductTracking(){ return getStringValue(FIELD_PRODUCT_TRACKING);}

    public float getQtyDone(){ return getFloatValue(FIELD_QTY_DONE);}

    public float getQtyReserved(){ return getFloatValue(FIELD_QTY_RESERVED);}

    public float getQtyToConsume(){ return getFloatValue(FIELD_QTY_TO_CONSUME);}

    /**
     * Gives ValueHelper a factory that wraps each generic ErpRecord in an MrpProductProduceLine.
     */
    public static ValueHelper.ErpRecordConverter<MrpProductProduceLine> converter() {
        return new ValueHelper.ErpRecordConverter<MrpProductProduceLine>() {
            @Override
            public MrpProductProduceLine convert(ErpRecord record) {
                return new MrpProductProduceLine(record);
            }
        };
    }

    /**
     * Ascending by id compared as long, so equal ids such as 3 and 3 give 0; the cast throws
     * ClassCastException for an object of another type.
     */
    @Override
    public int compareTo(Object object) {
        MrpProductProduceLine rhs = (MrpProductProduceLine) object;
        if (this.getId().longValue() == rhs.getId().longValue()) {
            return 0;

        } else if (this.getId().longValue() > rhs.getId().longValue()) {
            return 1;

        } else {
            return -1;
        }
    }


    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }
}
