/*
 * Wraps an mrp.product.produce record whose field names differ by server version. The static
 * helpers getLotField, getProductQtyField and getProduceLineField ask ErpService for the version
 * on each call. getFields places their answers in the list of names to request, and getProductQty
 * reads through the same helper, so the name read matches the name fetched.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class MrpProductProduce extends ErpRecord  implements Comparable {


    public static final String MODEL = "mrp.product.produce";

    public static final String FIELD_REFERENCE = "name";



    public static final String FIELD_PRODUCTION_ID = "production_id";
    public static final String FIELD_PRODUCT_QTY = "product_qty";
    public static final String FIELD_LOT_ID = "lot_id";
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_PRODUCT_UOM_ID = "product_uom_id";
    public static final String FIELD_PRODUCT_TRACKING = "product_tracking";
    public static final String FIELD_SERIAL = "serial";
    public static final String FIELD_PRODUCE_LINE_IDS = "produce_line_ids";
    public static final String FIELD_CONSUME_LINE_IDS = "consume_line_ids";


    public static final String FIELD_RAW_WORKORDER_LINE_IDS = "raw_workorder_line_ids";
    public static final String FIELD_FINISHED_LOT_ID = "finished_lot_id";
    public static final String FIELD_QTY_PRODUCING = "qty_producing";

    /**
     * Built on each call by the version getters, so it follows the server ErpService knows now.
     */
    public static String[] getFields() {
        return new String[]{
            "id",
            FIELD_REFERENCE,
            getLotField(),
            FIELD_PRODUCT_TRACKING,
            getProductQtyField(),
            FIELD_PRODUCT_ID,
            FIELD_PRODUCT_UOM_ID,
            getProduceLineField(),
            FIELD_PRODUCTION_ID,
            FIELD_SERIAL
        };
    }

    public String getReference() {return getStringValue(FIELD_REFERENCE);}

    /**
     * Reads qty_producing on V13 and product_qty otherwise, matching the name placed in getFields().
     */
    public float getProductQty(){ return getFloatValue(getProductQtyField());}


    public MrpProductProduce(ErpRecord record) {
        super(record);
    }
    /**
     * Gives ValueHelper a factory that wraps each generic ErpRecord in an MrpProductProduce.
     */
    public static ValueHelper.ErpRecordConverter<MrpProductProduce> converter() {
        return new ValueHelper.ErpRecordConverter<MrpProductProduce>() {
            @Override
            public MrpProductProduce convert(ErpRecord record) {
                return new MrpProductProduce(record);
            }
        };
    }

    /**
     * V13 is tested first, so it gets raw_workorder_line_ids even if the V11-and-higher test would
     * also hold; other V11-and-higher servers get produce_line_ids and older ones
     * consume_line_ids.
     */
    public static  String getProduceLineField(){
        if (ErpService.getInstance().isV13()){
            return FIELD_RAW_WORKORDER_LINE_IDS;
        }else if (ErpService.getInstance().isV11AndHigher()){
            return FIELD_PRODUCE_LINE_IDS;
        }else {
            return FIELD_CONSUME_LINE_IDS;
        }
    }
    /**
     * qty_producing on V13; on all other versions the literal "product_qty", the same text as
     * FIELD_PRODUCT_QTY.
     */
    public static String getProductQtyField(){
        if (ErpService.getInstance().isV13()){
            return FIELD_QTY_PRODUCING;
        }else {
            return "product_qty";
        }
    }
    /**
     * finished_lot_id on V13; elsewhere the literal "lot_id", equal to FIELD_LOT_ID.
     */
    public static String getLotField(){
        if (ErpService.getInstance().isV13()){
            return FIELD_FINISHED_LOT_ID;
        }else {
            return "lot_id";
        }
    }
    /**
     * Ascending by id compared as long, so ids 12 and 7 give 1; the cast throws ClassCastException
     * for an object of another type.
     */
    @Override
    public int compareTo(Object object) {
        MrpProductProduce rhs = (MrpProductProduce) object;
        if (this.getId().longValue() == rhs.getId().longValue()) {
            return 0;

        } else if (this.getId().longValue() > rhs.getId().longValue()) {
            return 1;

        } else {
            return -1;
        }
    }
}
