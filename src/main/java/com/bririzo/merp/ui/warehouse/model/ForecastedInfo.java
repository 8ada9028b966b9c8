/*
 * Wraps the forecast reply as an ErpRecord and turns its docs.lines array into ForecastedItem
 * objects. getForecastedItems walks nested maps, converts each to an ErpRecord, and keeps only
 * reserved lines that carry an outgoing document, outgoing move and unit of measure. Each kept
 * line yields the sale order or picking from the outgoing document, the quantity, the unit name
 * and, when the move's picking links to a sale with a partner, the customer name.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class for obtaining forecasted info from erp
 */
public class ForecastedInfo extends ErpRecord {
    public static final String FIELD_DOCS = "docs";
    public static final String FIELD_LINES = "lines";
    public static final String FIELD_DOCUMENT_IN = "document_in";
    public static final String FIELD_DOCUMENT_OUT = "document_out";
    public static final String FIELD_MOVE_IN = "move_in";
    public static final String FIELD_MOVE_OUT = "move_out";
    public static final String FIELD_UOM_ID = "uom_id";
    public static final String FIELD_QUANTITY = "quantity";
    public static final String FIELD_RESERVATION = "reservation";
    public static final String FIELD_PARTNER_ID = "partner_id";
    public static final String FIELD_SALE_ID = "sale_id";
    public static final String FIELD_PICKING_ID = "picking_id";

    public ForecastedInfo(ErpRecord erpRecord) {
        super(erpRecord);
    }

    public ForecastedInfo(Map<String, Object> attrs) {
        super(attrs);
    }

    public List<ForecastedItem> getForecastedItems(){
        // Stays null when docs is not a map or lines is not a list. An empty list means lines
        // existed but none passed the filters, so callers must tell the two apart.
        List<ForecastedItem> forecastedItems = null;
        Object docsObj =  get(FIELD_DOCS);
        if(docsObj instanceof Map) {
            ErpRecord docsRecord = new ErpRecord((Map)docsObj);
            Object linesObj = docsRecord.get(FIELD_LINES);
            if (linesObj instanceof List) {
                List<ErpRecord> linesRecordList = new ArrayList<>();
                List linesList = (List) linesObj;
                for (Object lineObject : linesList) {
                    // Non-map entries are dropped silently rather than failing the whole list.
                    if (lineObject instanceof Map) {
                        ErpRecord linesRecord = new ErpRecord((Map) lineObject);
                        linesRecordList.add(linesRecord);
                    }
                }

                forecastedItems = new ArrayList<>();

                for (ErpRecord erpRecord : linesRecordList) {
                    // Only lines with outgoing document, move and unit of measure
                    if ((erpRecord.get(FIELD_DOCUMENT_OUT) instanceof Map)
                            && (erpRecord.get(FIELD_MOVE_OUT) instanceof Map)
                            && (erpRecord.get(FIELD_UOM_ID) instanceof Map)) {
                        // Only reserved lines
                        if (erpRecord.get(FIELD_RESERVATION) instanceof Boolean && ((Boolean)erpRecord.get(FIELD_RESERVATION))) {

                            ErpRecord documentoutRecord = new ErpRecord((Map) erpRecord.get(FIELD_DOCUMENT_OUT));
                            ErpRecord moveOutRecord = new ErpRecord((Map) erpRecord.get(FIELD_MOVE_OUT));
                            ErpRecord uomIdRecord = new ErpRecord((Map) erpRecord.get(FIELD_UOM_ID));

                            ErpIdPair saleOrder = null;
                            ErpIdPair picking = null;
                            // The outgoing document's _name decides which pair is filled:
                            // sale.order sets saleOrder, stock.picking sets picking, and any other
                            // name leaves both null at this point.
                            if("sale.order".equals(documentoutRecord.getStringValue("_name"))){
                                saleOrder = new ErpIdPair(documentoutRecord.getErpIdValue("id"), documentoutRecord.getStringValue("name"));
                            } else if("stock.picking".equals(documentoutRecord.getStringValue("_name"))){
                                picking = new ErpIdPair(documentoutRecord.getErpIdValue("id"), documentoutRecord.getStringValue("name"));
                            }

                            // The quantity is read with 0f passed as the default, and the unit
                            // name with null.
                            float forecast = erpRecord.getFloatValue(FIELD_QUANTITY, 0f);
                            String uom = uomIdRecord.getStringValue("name", null);

                            String customer = null;
                            if (moveOutRecord.get(FIELD_PICKING_ID) instanceof Map) {
                                ErpRecord pickingRecord = new ErpRecord((Map) moveOutRecord.get(FIELD_PICKING_ID));

                                // Only runs when the outgoing document was not itself a picking,
                                // and then sets the id alone, so this picking's value stays unset.
                                // A picking taken from the document keeps both id and name.
                                if(picking == null){
                                    picking = new ErpIdPair();
                                    picking.setKey(pickingRecord.getErpIdValue("id"));
                                }
                                // The customer comes only from
                                // move_out.picking_id.sale_id.partner_id.name. If any link in that
                                // chain is not a map, customer stays null, even when the document
                                // was a sale order.
                                if (pickingRecord.get(FIELD_SALE_ID) instanceof Map) {
                                    ErpRecord saleRecord = new ErpRecord((Map) pickingRecord.get(FIELD_SALE_ID));
                                    if (saleRecord.get(FIELD_PARTNER_ID) instanceof Map) {
                                        ErpRecord partnerRecord = new ErpRecord((Map) saleRecord.get(FIELD_PARTNER_ID));
                                        customer = partnerRecord.getStringValue("name");
                                    }
                                }
                            }

                            // Arguments follow the constructor order: sale order, quantity,
                            // customer, unit, picking.
                            forecastedItems.add(new ForecastedItem(saleOrder, forecast, customer, uom, picking));
                        }
                    }
                }
            }
        }

        return forecastedItems;
    }
}
