package com.bririzo.merp.ui.warehouse;

import static com.bririzo.merp.ui.warehouse.StockRig.count;
import static com.bririzo.merp.ui.warehouse.StockRig.scan;
import static com.bririzo.merp.ui.warehouse.StockRig.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bririzo.merp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Instant inventory and scrap from the home grid: scan a location and a product, count, update. */
@RunWith(RobolectricTestRunner.class)
public class InstantInventoryTest {
    private StockRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.stop();
    }

    @Test
    public void appliesCountsAndScrapsOnAV15Server() {
        rig = new StockRig("15.0");
        Activity inventory = rig.openFromHome(R.string.label_instant_inventory_main_menu);
        // 40 table legs in WH/Stock counted as 35: the quant's counted quantity is applied
        countAt(inventory, "WH-STOCK", "601647855650", "35");
        until(() -> quantity(7) == 35);
        // a serial number counted twice is refused and nothing is written
        countAt(inventory, "WH-SHELF-2", "SN-0001", "2");
        assertEquals(inventory.getString(R.string.qty_cant_be_more_than_one_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(1, quantity(4), 0);

        // 5 of them scrapped: a validated scrap into the scrap location, 30 left
        inventory.finish();
        Activity scrap = rig.openFromHome(R.string.scrap_management);
        countAt(scrap, "WH-STOCK", "601647855650", "5");
        until(() -> quantity(7) == 30);
        Map<String, Object> done = rig.server.records("stock.scrap").get(0);
        assertEquals("done", done.get("state"));
        assertEquals(13, done.get("scrap_location_id"));
    }

    @Test
    public void validatesAnInventoryOnAnOlderServer() {
        rig = new StockRig("14.0");
        Activity inventory = rig.openFromHome(R.string.label_instant_inventory_main_menu);
        countAt(inventory, "WH-STOCK", "601647855650", "35");
        until(() -> quantity(7) == 35);
        Map<String, Object> counted = rig.server.records("stock.inventory").get(1);
        assertEquals("done", counted.get("state"));
    }

    private static void countAt(Activity screen, String location, String product, String qty) {
        scan(screen, location);
        scan(screen, product);
        count(screen, qty);
    }

    private double quantity(int quant) {
        return ((Number) rig.server.record("stock.quant", quant).get("quantity")).doubleValue();
    }
}
