/*
 * Drives the RFID processing screen through PickingJobTest with a reader paired through Readers.
 * It checks both refused scans and a trigger pull that fills a delivery, then reads the server's
 * moves and quant. Each test pairs what it needs, and unpair clears every pairing after each test,
 * so a reader from one test is not seen by the next. The second test marks picking 2 done on the
 * server before signing in, so the screen loads that state.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.bririzo.merp.R;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.Readers;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;

/**
 * RFID processing against the Odoo stand-in (15.0) with a paired handheld reader: the delivery
 * WH/OUT/00001 scanned (a label of nothing and a chair's label refused before), then one pull of the trigger reads the tags of 4 Office Chairs, 2 Desk
 * Combinations and a tag of nothing; the lines take 3 chairs and 2 desks and the delivery is
 * validated.
 */
public class RfidProcessingTest extends PickingJobTest {

    @After
    public void unpair() {
        Readers.unpairAll();
    }

    @Test
    public void tagsReadByTheReaderFillTheLinesOfTheValidatedDelivery() {
        RFIDReader reader = Readers.pair("RFD40");
        // the user lets the app reach the reader over Bluetooth
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        signIn("15.0");
        Activity rfid = tile(R.string.title_rfid_processing);
        // a label that names nothing
        scan(rfid, "NOPE-1");
        toast(rfid.getString(R.string.toast_format_no_items_found_for_barcode, "NOPE-1"));
        String chair = "601647855631", desk = "601647855640";
        // before a delivery is open, a product's label names nothing either
        scan(rfid, chair);
        toast(rfid.getString(R.string.toast_format_no_items_found_for_barcode, chair));
        scan(rfid, "WH/OUT/00001");
        // processed_item_count with 0 and 2 shows that neither of the 2 lines is processed yet,
        // which confirms the delivery opened.
        waitFor(rfid, rfid.getString(R.string.processed_item_count, 0, 2));
        // the lines name their reserved count
        waitFor(rfid, rfid.getString(R.string.label_reserved));

        // All tags arrive in a single pull, so reaching 2 of 2 below shows that one read fills
        // both lines; the trailing tag matches no product.
        reader.pullTrigger(chair, chair, chair, chair, desk, desk, "E280-1160-6000-0207");
        reader.releaseTrigger();
        // the fourth chair is more than the delivery holds and is left out
        waitFor(rfid, rfid.getString(R.string.processed_item_count, 2, 2));

        tap(rfid, rfid.getString(R.string.validate_picking));
        press(rfid.getString(R.string.validate));
        // Validation completes on the server, so the test waits for state done before reading
        // moves 3 and 4 and quant 1, whose 17 is what the server holds after the delivery.
        idleUntil(() -> "done".equals(server.record("stock.picking", 2).get("state")));
        assertEquals(3.0, server.record("stock.move", 3).get("product_uom_qty"));
        assertEquals(2.0, server.record("stock.move", 4).get("product_uom_qty"));
        assertEquals(17.0, server.record("stock.quant", 1).get("quantity"));
    }

    @Test
    public void aShelfWhoseTransfersAreAllDoneOpensNone() {
        // Shelf 2's lines are those of the delivery, once done, and of the done receipt
        server.call("stock.picking", "write", Collections.singletonList(2), Collections.singletonMap("state", "done"));
        signIn("15.0");
        Activity rfid = tile(R.string.title_rfid_processing);
        scan(rfid, "WH-SHELF-2");
        toast(rfid.getString(R.string.format_not_found_operation_for_location, "WH/Stock/Shelf 2"));
    }
}
