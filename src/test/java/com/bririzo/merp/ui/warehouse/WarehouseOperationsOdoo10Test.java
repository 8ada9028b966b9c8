/*
 * Runs two picking flows against a 10.0 server through the helpers of PickingJobTest. Each test
 * first creates and confirms a picking with server.call, then signs in and drives the screens with
 * scans, taps and dialog presses. It waits with idleUntil until the server reports the picking
 * done, then checks the quants the server holds. The delivery is validated from its list's row
 * menu, so it goes through the server's wizard instead of line-by-line work.
 */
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
 * its list with nothing done, through the immediate-transfer wizard. An internal transfer moves a
 * package whole, its packages chosen on the packages screen.
 */
public class WarehouseOperationsOdoo10Test extends PickingJobTest {

    @Test
    public void receiptOfLotsAndSerialsIsWorkedAndADeliveryTransferredAtOnce() {
        // Each move line is written as [0, 0, values], Odoo's command to create a linked record;
        // the quantities 4 and 2 match the one lot of 4 and the two serials worked below.
        int receipt = (int) server.call("stock.picking", "create", Map.of("picking_type_id", 1, "partner_id", 5, "move_lines",
                List.of(List.of(0, 0, Map.of("product_id", 3, "product_uom_qty", 4)), List.of(0, 0, Map.of("product_id", 4, "product_uom_qty", 2)))));
        // Confirmed before sign-in, so the receipt is ready when the app loads its list.
        server.call("stock.picking", "action_confirm", List.of(receipt));
        signIn("10.0");
        Activity operations = tile(R.string.label_warehouse_main_menu);
        Activity receipts = open(operations, "Receipts");
        // The receipt is found by a scan of its name, and the fixed WH/IN/00003 must be the name
        // the server gave the picking created above.
        scan(receipts, "WH/IN/00003");
        Activity details = next(receipts);
        Activity boxes = next(details);
        scan(boxes, "601647855638");
        tap(boxes, boxes.getString(R.string.add_lot));
        Activity lots = next(boxes);
        scan(lots, "LOT-0100");
        // The lot's quantity is set to 4, the whole line, so one lot covers every box.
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
        // Validation answers on another thread, so the test polls the server's record until its
        // state is done.
        idleUntil(() -> "done".equals(server.record("stock.picking", receipt).get("state")));
        Map<String, Object> lot = records("stock.production.lot", "name", "LOT-0100").get(0);
        // The quant of the lot at location 9 holds all 4 received.
        assertEquals(4.0, records("stock.quant", "lot_id", lot.get("id"), "location_id", 9).get(0).get("quantity"));
        for (String serial : new String[]{"SN-0100", "SN-0101"}) {
            Map<String, Object> number = records("stock.production.lot", "name", serial).get(0);
            // Each serial number is its own lot record, with a quant of exactly 1.
            assertEquals(1.0, records("stock.quant", "lot_id", number.get("id"), "location_id", 9).get(0).get("quantity"));
        }

        // nothing done on WH/OUT/00001 (3 chairs, 2 desks): the server asks whether to transfer all that is reserved
        Activity deliveries = open(operations, "Delivery Orders");
        rowMenu(deliveries, "WH/OUT/00001", deliveries.getString(R.string.validate));
        press("OK");
        // OK answers the confirmation, and apply is pressed on the wizard the server returns to
        // transfer all that is reserved.
        press(deliveries.getString(R.string.apply));
        idleUntil(() -> "done".equals(server.record("stock.picking", 2).get("state")));
        // 17.0 is what quant 1 holds once the reserved chairs have left.
        assertEquals(17.0, server.record("stock.quant", 1).get("quantity"));
    }

    @Test
    public void aPackageIsMovedToAnotherShelf() {
        // An internal transfer from location 10 to 11; the last assertions check that the package
        // ends up at 11.
        int transfer = (int) server.call("stock.picking", "create", Map.of("picking_type_id", 3, "location_id", 10, "location_dest_id", 11,
                "move_lines", List.of(List.of(0, 0, Map.of("product_id", 1, "product_uom_qty", 5)))));
        server.call("stock.picking", "action_confirm", List.of(transfer));
        signIn("10.0");
        Activity transfers = open(tile(R.string.label_warehouse_main_menu), "Internal Transfers");
        // Unlike the receipt test, the picking's name is read from the server instead of being
        // written in.
        scan(transfers, (String) server.record("stock.picking", transfer).get("name"));
        Activity details = next(transfers);
        Activity chairs = next(details);
        // Five scans, one for each of the 5 the move asks for.
        for (int i = 0; i < 5; i++) {
            scan(chairs, "601647855631");
        }
        // the chairs are taken from their package PACK0000001, which goes whole to Shelf 2
        menu(chairs, R.id.menu_packages);
        Activity packages = next(chairs);
        // Source and destination package are both set to PACK0000001, so the package itself moves
        // and the chairs stay in it.
        packages.findViewById(R.id.source_package_edit_text).performClick();
        tap(packages, "PACK0000001");
        packages.findViewById(R.id.destination_package_edit_text).performClick();
        tap(packages, "PACK0000001");
        tap(packages, packages.getString(R.string.apply));
        back(chairs, packages);
        tap(chairs, "Apply quantity");
        back(details, chairs);
        tap(details, "Validate");
        idleUntil(() -> "done".equals(server.record("stock.picking", transfer).get("state")));
        // Package 1 must be PACK0000001; it now sits at 11, the transfer's destination, and its
        // quant there holds the 5 chairs.
        assertEquals(11, server.record("stock.quant.package", 1).get("location_id"));
        assertEquals(5.0, records("stock.quant", "package_id", 1, "location_id", 11).get(0).get("quantity"));
    }
}
