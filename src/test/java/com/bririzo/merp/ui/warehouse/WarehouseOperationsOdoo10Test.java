package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bririzo.merp.R;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * Warehouse operations on an Odoo 10 server, whose pickings are worked through pack operations on
 * WarehouseTransferFragment: a receipt of lot-tracked boxes and serial-tracked cabinets, worked
 * line by line with their lots and serial numbers and validated; then a delivery validated from
 * its list with nothing done, through the immediate-transfer wizard.
 */
public class WarehouseOperationsOdoo10Test extends PickingJobTest {

    @Test
    public void receiptOfLotsAndSerialsIsWorkedAndADeliveryTransferredAtOnce() {
        int receipt = (int) server.call("stock.picking", "create", Map.of("picking_type_id", 1, "partner_id", 5, "move_lines",
                List.of(List.of(0, 0, Map.of("product_id", 3, "product_uom_qty", 4)), List.of(0, 0, Map.of("product_id", 4, "product_uom_qty", 2)))));
        server.call("stock.picking", "action_confirm", List.of(receipt));
        signIn("10.0");
        Activity operations = tile(R.string.label_warehouse_main_menu);
        Activity receipts = open(operations, "Receipts");
        scan(receipts, "WH/IN/00003");
        Activity details = next(receipts);
        Activity boxes = next(details);
        scan(boxes, "601647855638");
        tap(boxes, boxes.getString(R.string.add_lot));
        Activity lots = next(boxes);
        scan(lots, "LOT-0100");
        type(R.id.lot_quantity_text_view, "4");
        press("OK");
        tap(lots, lots.getString(R.string.done));
        back(boxes, lots);
        tap(boxes, "Apply quantity");
        back(details, boxes);

        Activity cabinets = open(details, "[E-COM07] Large Cabinet");
        scan(cabinets, "601647855648");
        tap(cabinets, cabinets.getString(R.string.add_serial));
        Activity serials = next(cabinets);
        scan(serials, "SN-0100");
        scan(serials, "SN-0101");
        tap(serials, serials.getString(R.string.done));
        back(cabinets, serials);
        tap(cabinets, "Apply quantity");
        back(details, cabinets);
        tap(details, "Validate");
        idleUntil(() -> "done".equals(server.record("stock.picking", receipt).get("state")));
        Map<String, Object> lot = records("stock.production.lot", "name", "LOT-0100").get(0);
        assertEquals(4.0, records("stock.quant", "lot_id", lot.get("id"), "location_id", 9).get(0).get("quantity"));
        for (String serial : new String[]{"SN-0100", "SN-0101"}) {
            Map<String, Object> number = records("stock.production.lot", "name", serial).get(0);
            assertEquals(1.0, records("stock.quant", "lot_id", number.get("id"), "location_id", 9).get(0).get("quantity"));
        }

        // nothing done on WH/OUT/00001 (3 chairs, 2 desks): the server asks whether to transfer all that is reserved
        Activity deliveries = open(operations, "Delivery Orders");
        rowMenu(deliveries, "WH/OUT/00001", deliveries.getString(R.string.validate));
        press("OK");
        press(deliveries.getString(R.string.apply));
        idleUntil(() -> "done".equals(server.record("stock.picking", 2).get("state")));
        assertEquals(17.0, server.record("stock.quant", 1).get("quantity"));
    }
}
