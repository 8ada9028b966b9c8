/*
 * Sets the server up by direct calls before signing in: an Input location with a barcode, an
 * inactive quality-control location, warehouse 1 switched to two-step reception, 3 units in Input,
 * and a reserved storage transfer out of Input. The putaway screen then lists the move. The test
 * checks the filter dialog, refuses a product with no putaway, and moves the desks by a product
 * scan then a location scan. The quants are read back to show that all 3 units left Input for the
 * scanned shelf.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bririzo.merp.R;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Putaway against the Odoo stand-in (15.0) with the warehouse receiving in two steps: 3 Desk
 * Combinations wait in WH/Input (a rule would put them on Shelf 2); they are scanned and put on the
 * scanned Shelf 1 instead, which validates their transfer.
 */
public class PutawayTest extends PickingJobTest {

    @Test
    public void scannedProductGoesToTheScannedShelfAndItsTransferIsValidated() {
        // Each create returns the new id, which the later calls reuse.
        int input = (int) server.call("stock.location", "create", map("name", "Input", "location_id", 8, "barcode", "WH-INPUT"));
        int qualityControl = (int) server.call("stock.location", "create", map("name", "Quality Control", "location_id", 8, "active", false));
        // write takes the list of ids to change, here warehouse 1 only.
        server.call("stock.warehouse", "write", Collections.singletonList(1), map("reception_steps", "two_steps",
                "wh_input_stock_loc_id", input, "wh_qc_stock_loc_id", qualityControl));
        server.call("stock.quant", "create", map("product_id", 2, "location_id", input, "quantity", 3.0));
        int storage = (int) server.call("stock.picking", "create", map("picking_type_id", 3, "location_id", input, "location_dest_id", 9));
        server.call("stock.move", "create", map("picking_id", storage, "product_id", 2, "product_uom_qty", 3.0));
        // Reserves the quant so that the transfer is ready before the app lists it.
        server.call("stock.picking", "action_assign", Collections.singletonList(storage));

        signIn("15.0");
        Activity putaway = tile(R.string.title_putaway);
        waitFor(putaway, "WH/Stock/Shelf 2");
        // the filter, reached from its caption, offers no customer tags here and is applied as it is
        touch(waitFor(putaway, putaway.getString(R.string.label_filter)));
        View filter = waitFor(putaway, putaway.getString(R.string.choose_source_document)).getRootView();
        // The partner-tag section must be hidden in this zone's filter.
        assertFalse(filter.findViewById(R.id.partner_tag_layout).isShown());
        captionedWithNothingToClear(filter);
        // The apply item is touched with nothing changed.
        touch(filter.findViewById(R.id.id_menu_apply));
        // the Table waits in no putaway
        scan(putaway, "601647855651");
        toast(putaway.getString(R.string.product_not_part_order));
        scan(putaway, "601647855640");
        // A product scan only asks for the location next; the move is not done yet.
        waitFor(putaway, "Scan the location of [FURN_7800] Desk Combination");
        scan(putaway, "WH-SHELF-1");
        // The location scan alone finishes the transfer, with no separate validate step.
        idleUntil(() -> "done".equals(server.record("stock.picking", storage).get("state")));

        // The whole 3.0 sits in one quant at location 10, and none is left in Input.
        assertEquals(3.0, records("stock.quant", "product_id", 2, "location_id", 10).get(0).get("quantity"));
        assertTrue(records("stock.quant", "product_id", 2, "location_id", input).isEmpty());
    }

    /**
     * Builds a HashMap from key and value pairs, so a repeated key keeps its last value rather
     * than failing as Map.of does; an odd count of arguments runs past the array's end.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
