/*
 * Checks a done receipt in checking mode. The receipt is chosen by a scan and its products are
 * counted by scanning. An unknown label is refused with a toast, and submitting posts a report of
 * the differences as a message on the picking, which the test reads back from the server.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bririzo.merp.R;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * Checking mode against the Odoo stand-in (15.0): the done receipt WH/IN/00002 (10 Desk
 * Combinations) chosen by a scan, checked by scans that find 3 desks and a Table it never held, and
 * the report of the differences posted on the receipt.
 */
public class CheckingModeTest extends PickingJobTest {

    @Test
    public void differencesFoundByScansArePostedOnThePicking() {
        signIn("15.0");
        Activity checking = tile(R.string.checking_mode_menu);
        // the start screen says what to do
        waitFor(checking, checking.getString(R.string.label_message_checking_mode));
        scan(checking, "WH/IN/00002");
        waitFor(checking, "WH/IN/00002");
        // Three units of the desk are scanned, against the ten the receipt holds.
        for (int desk = 0; desk < 3; desk++) {
            scan(checking, "601647855640");
        }
        scan(checking, "601647855651");
        // the lines being checked are drawn
        waitFor(checking, "[FURN_0002] Table");
        // a label that names nothing
        scan(checking, "NOPE-1");
        toast(checking.getString(R.string.toast_format_no_items_found_for_barcode, "NOPE-1"));

        tap(checking, checking.getString(R.string.label_submit));
        tap(checking, checking.getString(R.string.label_submit));
        // The report is posted asynchronously, so the test waits until a message exists on picking
        // 6.
        idleUntil(() -> !records("mail.message", "model", "stock.picking", "res_id", 6).isEmpty());

        List<Map<String, Object>> posted = records("mail.message", "model", "stock.picking", "res_id", 6);
        String report = String.valueOf(posted.get(0).get("body"));
        // 3 desks found against 10 held gives -7, and the table found once but never held gives 1.
        assertTrue(report, report.contains("[FURN_7800] Desk Combination") && report.contains("Difference : -7"));
        assertTrue(report, report.contains("[FURN_0002] Table") && report.contains("Difference : 1"));
    }
}
