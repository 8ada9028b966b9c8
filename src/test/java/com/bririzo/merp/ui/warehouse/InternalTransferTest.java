/*
 * Drives the internal transfer screen on StockRig servers: single moves of a lot and of a package,
 * a multi-item move, a draft saved on exit on 10.0, and a move handed over from quick info.
 * Settings a test needs are switched on through the settings screen before the transfer tile
 * opens. Results are checked on stock.picking, stock.quant and stock.quant.package records. The
 * first picking a test creates is record 7, the next is 8.
 */
package com.bririzo.merp.ui.warehouse;

import static com.bririzo.merp.ui.warehouse.StockRig.enter;
import static com.bririzo.merp.ui.warehouse.StockRig.row;
import static com.bririzo.merp.ui.warehouse.StockRig.scan;
import static com.bririzo.merp.ui.warehouse.StockRig.tap;
import static com.bririzo.merp.ui.warehouse.StockRig.text;
import static com.bririzo.merp.ui.warehouse.StockRig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.framents.InternalTransferMultipleItemsFragment;
import com.bririzo.merp.ui.warehouse.framents.InternalTransfersItemDetailsFragment;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.stream.Stream;

/** Internal transfer: scan source, lot or package, destination and quantity, move. */
@RunWith(RobolectricTestRunner.class)
public class InternalTransferTest {
    private StockRig rig;

    @After
    public void tearDown() {
        // rig stays null when the StockRig constructor failed, so only a rig that was built gets
        // stopped.
        if (rig != null) rig.stop();
    }

    @Test
    public void movesAScannedLotThroughAValidatedPicking() {
        rig = new StockRig("15.0");
        Activity transfer = rig.openFromHome(R.string.internal_transfer_main_menu);
        scan(transfer, "WH-SHELF-1");
        scan(transfer, "LOT-0001");
        scan(transfer, "WH-SHELF-2");
        // more than the 50 there: the move stays disabled
        enter(transfer, "99");
        // 99 is more than the 50 of the lot on Shelf 1, so confirming stays disabled until an
        // amount within that stock is typed.
        assertFalse(transfer.findViewById(R.id.btn_confirm).isEnabled());
        enter(transfer, "4");
        tap(transfer.findViewById(R.id.btn_confirm));
        Map<String, Object> picking = rig.server.record("stock.picking", 7);
        assertEquals("done", picking.get("state"));
        assertEquals(3, picking.get("picking_type_id"));
        // created undated, the picking is scheduled for now, so the transfer lists can sort it
        assertTrue(picking.get("scheduled_date") != null);
        // 50 - 4 = 46 remain in quant 3. quantAt finds the new quant of product 3 at location 11,
        // where the Shelf 2 scan leads, holding the 4 moved.
        assertEquals(46.0, rig.server.record("stock.quant", 3).get("quantity"));
        assertEquals(4.0, quantAt(11, 3).get("quantity"));

        // then the whole package on Shelf 1: it moves to Shelf 2 with its chairs
        scan(transfer, "WH-SHELF-1");
        scan(transfer, "PACK0000001");
        scan(transfer, "WH-SHELF-2");
        tap(transfer.findViewById(R.id.btn_confirm));
        // The second move makes picking 8. The package record itself moves to 11, and the chair
        // quant there keeps package 1.
        assertEquals("done", rig.server.record("stock.picking", 8).get("state"));
        assertEquals(11, rig.server.record("stock.quant.package", 1).get("location_id"));
        assertEquals(1, quantAt(11, 1).get("package_id"));
    }

    @Test
    public void savesOnExitAProductScannedAfterNextItemClearedTheSource() {
        // before Odoo 11 moving several items keeps this screen and adds its next item button; the
        // stand-in keeps no Odoo 10 quantities, so moving more than there is is allowed
        rig = new StockRig("10.0");
        // The settings are turned on before the tile opens; turnOn opens a settings screen of its
        // own.
        turnOn("move_multiple_products_key", "allow_move_more");
        Activity transfer = rig.openFromHome(R.string.internal_transfer_main_menu);
        scan(transfer, "WH-SHELF-1");
        scan(transfer, "601647855631");
        scan(transfer, "WH-SHELF-2");
        enter(transfer, "2");
        tap(transfer.findViewById(R.id.btn_next));
        // The positive button confirms the dialog that the next item button raises, before the
        // table is scanned.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // the table, in stock nowhere, leaves the source empty; leaving saves both as a draft
        scan(transfer, "601647855651");
        transfer.onBackPressed();
        StockRig.settle();
        // The first dialog on leaving is answered with its neutral button and the one after it
        // with its positive button. Two moves on picking 7 show that both products were saved.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, rig.server.records("stock.move").stream().filter(m -> Integer.valueOf(7).equals(m.get("picking_id"))).count());
    }

    @Test
    public void movesThePackageQuickInfoHandsOver() {
        rig = new StockRig("15.0");
        InfoActivity info = (InfoActivity) rig.openFromHome(R.string.title_quick_info_main_menu);
        RecyclerView list = info.findViewById(R.id.recycler_view);
        scan(info, "601647855631");
        // The adapter is set only after the chair scan's search answers, so it is polled until it
        // holds the three rows.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        tap(row(list, "PACK0000001").findViewById(R.id.btn_transfer));
        // The transfer button starts InternalTransferActivity, so its intent is taken from the
        // shadow and the activity is opened by hand below.
        Intent handed = shadowOf(info).getNextStartedActivity();
        // the quant's package (and, having none, no lot) reaches the transfer screen in its place
        assertEquals("PACK0000001", ((ErpIdPair) handed.getSerializableExtra(InternalTransferActivity.PACKAGE_EXTRA)).getValue());
        assertFalse(handed.hasExtra(InternalTransferActivity.LOT_ID_EXTRA));

        // The handed intent already names the package, so only the destination and the quantity
        // are given.
        Activity transfer = StockRig.open(InternalTransferActivity.class, handed);
        StockRig.settle();
        scan(transfer, "WH-SHELF-2");
        enter(transfer, "5");
        tap(transfer.findViewById(R.id.btn_confirm));
        assertEquals("done", rig.server.record("stock.picking", 7).get("state"));
        // The package's chair quant 6 may be removed or left at 0; either way, 5 chairs now sit at
        // location 11.
        assertTrue(rig.server.record("stock.quant", 6) == null || (double) rig.server.record("stock.quant", 6).get("quantity") == 0);
        assertEquals(5.0, quantAt(11, 1).get("quantity"));
    }

    @Test
    public void movesSeveralItemsAtOnce() {
        rig = new StockRig("15.0");
        turnOn("move_multiple_products_key");
        FragmentActivity transfer = (FragmentActivity) rig.openFromHome(R.string.internal_transfer_main_menu);
        // The multi-item fragment is polled for before scanning, because the scans must reach it
        // rather than the single-item screen.
        until(() -> transfer.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof InternalTransferMultipleItemsFragment);
        scan(transfer, "601647855631");
        // a card without its source location cannot move
        shadowOf(transfer).clickMenuItem(R.id.action_move);
        View decor = transfer.getWindow().getDecorView();
        until(() -> text(decor).contains(transfer.getString(R.string.not_enough_qty_of_products)));
        tap(decor.findViewById(com.google.android.material.R.id.snackbar_action));

        scan(transfer, "WH-SHELF-1");
        scan(transfer, "601647855650");
        scan(transfer, "WH-STOCK");
        // the table legs' card opens in detail, where 3 are counted
        tap(row(transfer.findViewById(R.id.product_list), "Table Leg"));
        assertTrue(transfer.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof InternalTransfersItemDetailsFragment);
        enter(transfer, "3");
        tap(transfer.findViewById(R.id.btn_confirm));

        // moved to the destination picked and confirmed: one validated picking for both cards
        shadowOf(transfer).clickMenuItem(R.id.action_move);
        StockRig.settle();
        // Moving opens a destination picker, a DialogFragment tagged "Dialog". Choosing Shelf 2
        // raises a confirmation that is answered positively.
        DialogFragment picker = (DialogFragment) transfer.getSupportFragmentManager().findFragmentByTag("Dialog");
        tap(row(picker.getDialog().findViewById(R.id.list), "Shelf 2"));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("done", rig.server.record("stock.picking", 7).get("state"));
        // Both cards go into picking 7: 3 legs and 1 chair land at location 11, and the legs'
        // quant 7 drops to 40 - 3 = 37.
        assertEquals(3.0, quantAt(11, 5).get("quantity"));
        assertEquals(1.0, quantAt(11, 1).get("quantity"));
        assertEquals(37.0, rig.server.record("stock.quant", 7).get("quantity"));
    }

    /** The settings screen turns on the settings of these keys, as moving several items. */
    private void turnOn(String... keys) {
        // Opens the settings screen for the internal transfer zone with the rig's home activity
        // and takes its PreferenceFragmentCompat from settings_container.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) StockRig.open(WarehouseSettingsActivity.class,
                WarehouseSettingsActivity.newInstance(rig.home, StockPickingZone.INTERNAL_TRANSFER))
                .getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // Only the screen's direct preferences are visited, so a setting nested in a category is
        // never matched.
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference setting = settings.getPreferenceScreen().getPreference(i);
            // Keys are matched by suffix, so a stored key that has any prefix before the given
            // name is clicked. Each match is clicked exactly once.
            if (Stream.of(keys).anyMatch(setting.getKey()::endsWith)) setting.performClick();
        }
    }

    private Map<String, Object> quantAt(int location, int product) {
        // Linear search over every quant. The location and product ids are compared with equals
        // against boxed ints.
        for (Map<String, Object> quant : rig.server.records("stock.quant")) {
            if (quant.get("location_id").equals(location) && quant.get("product_id").equals(product)) return quant;
        }
        // A missing quant fails the test with a message naming both ids.
        throw new AssertionError("no quant of " + product + " in " + location);
    }
}
