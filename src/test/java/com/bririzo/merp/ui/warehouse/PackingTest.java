/*
 * Drives the packing screen from the home grid through the shared steps of PickingJobTest, then
 * checks what the server stored. A chair scan narrows the list to the deliveries holding it, and a
 * scan of the delivery's name opens it. Each line is scanned once per unit; the chairs are put in
 * a package named by a GS1 label, and the delivery is validated. The package, its lines and the
 * desks' move are then read back from the server's records.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;

import org.junit.Test;

import java.util.Map;

/**
 * Packing against the Odoo stand-in (15.0): the delivery WH/OUT/00001 (3 Office Chairs, 2 Desk
 * Combinations, a carrier) scanned, its chairs packed into a box named by a scanned SSCC with the
 * carrier's package details, the desks scanned, and the delivery validated.
 */
public class PackingTest extends PickingJobTest {

    @Test
    public void deliveryIsScannedPackedIntoAnSsccBoxAndValidated() {
        // Must come first: it points the static server that settle polls at this test and opens
        // the home grid that tile starts from.
        signIn("15.0");
        // the user's settings: GS1 barcodes read, a name asked for each new package
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gs1_support", true)
                .putBoolean(WHTransferSettings.getUniquePrefixKeyForUser(app) + StockPickingZone.PACKING.getValue()
                        + WHTransferSettings.USE_DEFAULT_PACKAGE_NAME, false).apply();
        // tile taps the grid label and builds whatever activity the tap asks for, so the screen is
        // whatever class the app starts.
        Activity packing = tile(R.string.title_package_main_menu);
        // the filter strip reads Filter before any filter is stored; the filter it opens is closed again
        touch(waitFor(packing, packing.getString(R.string.label_filter)));
        View filter = waitFor(packing, packing.getString(R.string.choose_customer_tags)).getRootView();
        // The first ImageButton in the filter's toolbar is the one touched to close it, so the
        // list stays unfiltered.
        touch(first(filter.findViewById(R.id.toolbar), ImageButton.class));

        // a chair scanned first lists the deliveries that hold it, with no blank batch buttons under them
        scan(packing, "601647855631");
        // The row is found by its name text inside the packing list, and its batch buttons layout
        // must not be shown.
        assertFalse(row(packing.findViewById(R.id.packing_list), "WH/OUT/00001").findViewById(R.id.batch_transfers_btns_layout).isShown());
        scan(packing, "WH/OUT/00001");
        waitFor(packing, "[FURN_7800] Desk Combination");
        // Neither of the two buttons may show on this delivery's screen.
        assertFalse(packing.findViewById(R.id.btn_redjepacket).isShown() || packing.findViewById(R.id.btn_reserve).isShown());
        // the Table is not in the delivery
        scan(packing, "601647855651");
        // Waits on the latest toast, so the test only moves on once the app has refused the Table.
        toast(packing.getString(R.string.product_not_part_order));
        // One scan counts one unit, so three scans match the delivery's three chairs.
        for (int chair = 0; chair < 3; chair++) {
            scan(packing, "601647855631");
        }
        // Put in pack is in the screen's bar again, the filter closed
        touch(packing.findViewById(R.id.menu_put_in_pack));
        // the box's SSCC, scanned as a GS1-128 label into the package name
        scan(packing, "00376104250021234569");
        // The scanned name is offered in a dialog, and its Create new button makes the package.
        press("Create new");
        // the carrier asks for the package type; the weight is the chairs'
        tap(packing, "Box 40x30x30");
        // 28.5 is the three chairs' weight: 3 × 9.5 kg, the chair weight QuickInfoTest reads on
        // the product card.
        waitFor(packing, "28.5");
        tap(packing, "Confirm");
        // The package shows its 18-digit name, not the full 20-digit code that was scanned.
        waitFor(packing, "376104250021234569");

        // Two scans for the two desks, which are left out of any package.
        scan(packing, "601647855640");
        scan(packing, "601647855640");
        press(packing.getString(R.string.validate));
        // Record 2 is the delivery; its state turns done only after the server processes the
        // validation.
        idleUntil(() -> "done".equals(server.record("stock.picking", 2).get("state")));

        Map<String, Object> box = records("stock.quant.package", "name", "376104250021234569").get(0);
        assertEquals(1, box.get("package_type_id"));
        // Only one move line ends in the box, since only the chairs were put in pack; the other
        // line has no result package.
        assertEquals(box.get("id"), server.record("stock.move.line", 3).get("result_package_id"));
        assertEquals(null, server.record("stock.move.line", 4).get("result_package_id"));
        // The move keeps its full 2.0 and is done, so validation split nothing off for later.
        assertEquals(2.0, server.record("stock.move", 4).get("product_uom_qty"));
        assertEquals("done", server.record("stock.move", 4).get("state"));
    }
}
