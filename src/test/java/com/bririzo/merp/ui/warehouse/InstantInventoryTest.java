/*
 * Each test builds a StockRig for one Odoo version and opens a home-grid tile. It drives the tile
 * with a location scan, a product scan and a typed quantity, then polls the server's stock.quant
 * records until the expected quantity appears. On 15.0, quant 7 changes through a direct count and
 * then through validated scraps. On 14.0 and 11.0 the count goes through stock.inventory records
 * instead. The camera helper stands in for the hardware scanner by answering the scan screen's
 * activity-for-result with a SCAN_RESULT extra.
 */
package com.bririzo.merp.ui.warehouse;

import static com.bririzo.merp.ui.warehouse.StockRig.count;
import static com.bririzo.merp.ui.warehouse.StockRig.enter;
import static com.bririzo.merp.ui.warehouse.StockRig.scan;
import static com.bririzo.merp.ui.warehouse.StockRig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.BaseScannerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Instant inventory and scrap from the home grid: scan a location and a product, count, update. */
@RunWith(RobolectricTestRunner.class)
public class InstantInventoryTest {
    private StockRig rig;

    @After
    public void tearDown() {
        // rig stays null when the StockRig constructor failed, so only a rig that was built gets
        // stopped.
        if (rig != null) rig.stop();
    }

    @Test
    public void appliesCountsAndScrapsOnAV15Server() {
        rig = new StockRig("15.0");
        Activity inventory = rig.openFromHome(R.string.label_instant_inventory_main_menu);
        // no empty labels above the count
        for (int label : new int[]{R.id.id_info_label, R.id.id_second_label, R.id.packaging_amount_label}) {
            assertFalse(inventory.findViewById(label).isShown());
        }
        // 40 table legs in WH/Stock counted as 35: the quant's counted quantity is applied
        countAt(inventory, "WH-STOCK", "601647855650", "35");
        until(() -> quantity(7) == 35);
        // a serial number counted twice is refused and nothing is written
        countAt(inventory, "WH-SHELF-2", "SN-0001", "2");
        assertEquals(inventory.getString(R.string.qty_cant_be_more_than_one_toast), ShadowToast.getTextOfLatestToast());
        // Quant 4 keeps its quantity of 1 with zero tolerance, which shows nothing was written
        // after the refusal toast.
        assertEquals(1, quantity(4), 0);

        // 5 of them scrapped: a validated scrap into the scrap location, 30 left
        inventory.finish();
        Activity scrap = rig.openFromHome(R.string.scrap_management);
        countAt(scrap, "WH-STOCK", "601647855650", "5");
        // Scrapping 5 of the 35 leaves 35 - 5 = 30 in quant 7.
        until(() -> quantity(7) == 30);
        Map<String, Object> done = rig.server.records("stock.scrap").get(0);
        assertEquals("done", done.get("state"));
        assertEquals(13, done.get("scrap_location_id"));
        // one more scrapped: the next scrap takes the next name
        countAt(scrap, "WH-STOCK", "601647855650", "1");
        until(() -> quantity(7) == 29);
        // 30 - 1 = 29 remain, and the second scrap record is named SP/00002, one past the first.
        assertEquals("SP/00002", rig.server.records("stock.scrap").get(1).get("name"));
        // the validate command code scraps as the confirm button does
        scan(scrap, "WH-STOCK");
        scan(scrap, "601647855650");
        enter(scrap, "1");
        // After the location, product and quantity, scanning the command code confirms the scrap:
        // 29 - 1 = 28, with three scrap records in all.
        scan(scrap, "O-BTN.validate");
        until(() -> quantity(7) == 28);
        assertEquals(3, rig.server.records("stock.scrap").size());
    }

    @Test
    public void validatesAnInventoryOnAnOlderServer() {
        rig = new StockRig("14.0");
        Activity inventory = rig.openFromHome(R.string.label_instant_inventory_main_menu);
        countAt(inventory, "WH-STOCK", "601647855650", "35");
        until(() -> quantity(7) == 35);
        // Index 1 is the inventory the count made, because the 14.0 server data already holds one
        // inventory that is listed first.
        Map<String, Object> counted = rig.server.records("stock.inventory").get(1);
        assertEquals("done", counted.get("state"));
    }

    @Test
    public void validatesAPartialInventoryBefore13() {
        rig = new StockRig("11.0");
        countAt(rig.openFromHome(R.string.label_instant_inventory_main_menu), "WH-STOCK", "601647855650", "35");
        // On 11.0 only the quant's final 35 is checked.
        until(() -> quantity(7) == 35);
    }

    @Test
    public void countsWhatTheCameraScans() {
        rig = new StockRig("15.0");
        Activity inventory = rig.openFromHome(R.string.label_instant_inventory_main_menu);
        // a phone without a scanner: the camera, started through the activity, answers to it
        camera(inventory, "WH-STOCK");
        camera(inventory, "601647855650");
        count(inventory, "35");
        until(() -> quantity(7) == 35);
    }

    private static void camera(Activity screen, String code) {
        ((BaseScannerFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.id_content))
                .onOptionsItemSelected(new RoboMenuItem(R.id.id_menu_scan));
        ShadowActivity shadow = shadowOf(screen);
        // The result is sent back with the very intent that was started, so the screen matches it
        // to its request; RESULT_OK plus SCAN_RESULT carries the code.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code));
        // settle lets the lookup started by the camera result answer before the next step.
        StockRig.settle();
    }

    /**
     * Runs the location scan, then the product scan, then the typed count, in the order every test
     * here uses.
     */
    private static void countAt(Activity screen, String location, String product, String qty) {
        scan(screen, location);
        scan(screen, product);
        count(screen, qty);
    }

    private double quantity(int quant) {
        // The stored quantity may be an Integer or a Double, so it is read through Number. This
        // lets callers compare it with == against whole counts such as 35.
        return ((Number) rig.server.record("stock.quant", quant).get("quantity")).doubleValue();
    }
}
