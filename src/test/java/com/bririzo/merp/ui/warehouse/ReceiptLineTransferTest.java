/*
 * Drives one receipt line through the transfer activity under Robolectric against a
 * StandInSession, then checks what the session's server holds and what the activity hands back.
 * setUp opens a new session for each test and tearDown closes it, so each test has its own
 * session. The test waits on the fragment's private fields through the reflective field helper,
 * because scans and the confirm button act on state that background searches fill. The helpers
 * below find the fragment, tell when a search is finished and click dialog buttons by their text.
 */
package com.bririzo.merp.ui.warehouse;

import static com.bririzo.merp.ui.warehouse.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.framents.WarehouseTransferOdoo11Fragment;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/**
 * One line of a receipt processed on the v11-and-later transfer screen against the Odoo stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptLineTransferTest {

    /**
     * Created anew before each test and closed after it; read gives the records that StockPicking
     * and StockPickingType are built from, and server exposes what the screen wrote.
     */
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = new StandInSession("15.0");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void scannedLineIsWrittenAndHandedBackToTheActivity() throws Exception {
        // WH/IN/00001 receives 10 Office Chairs (line 1) from the vendor
        StockPicking picking = new StockPicking(session.read("stock.picking", 1));
        StockPickingType receipts = new StockPickingType(session.read("stock.picking.type", 1));
        // The single id 1 passed here is the one the result is later checked to hand back as
        // EXTRA_PACK_ID.
        Intent intent = WarehouseTransferActivity.newInstance11(session.app, receipts, picking, new long[]{1}, null,
                false, Collections.emptyList());
        WarehouseTransferActivity activity = Robolectric.buildActivity(WarehouseTransferActivity.class, intent).setup().get();
        // The fragment's view and its mPackOperation may not exist yet when setup() returns, so
        // the test polls until both do before touching the screen.
        waitFor(() -> transferScreen(activity) != null && field(transferScreen(activity), "mPackOperation") != null);
        WarehouseTransferOdoo11Fragment screen = transferScreen(activity);

        // Scanning the product's barcode starts a search, and the search fills mProductData.
        screen.onScan("601647855631");
        // a scan that comes while the last search is still running is dropped, as on the device
        waitFor(() -> field(screen, "mProductData") != null && searchDone(screen));
        ((InventoryNumPadComponent) screen.requireView().findViewById(R.id.num_pad)).setCount(4);
        // the line proposes WH/Stock; Shelf 2 is scanned instead, by the camera, whose answer comes
        // to the activity
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.id_menu_scan));
        // The menu item starts the scanner for a result; the shadow takes that exact started
        // intent and replays RESULT_OK with a SCAN_RESULT extra, so the activity can match the
        // answer to its request.
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "WH-SHELF-2"));
        // The scanned shelf code must resolve to location 11, which the new done line is later
        // checked to carry as location_dest_id.
        waitFor(() -> ((ErpRecord) field(screen, "mDestinationLocation")).getId().longValue() == 11 && searchDone(screen));
        // Confirming 4 of the 10 raises a dialog; click walks its decor view for the button whose
        // text is the split string.
        screen.requireView().findViewById(R.id.btn_confirm).performClick();
        // fewer than the 10 reserved: the line is split
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.split));
        // Waiting for isFinishing means the split has run and the result intent is set before the
        // checks below.
        waitFor(activity::isFinishing);

        // the 4 counted are a new done line of the move; the line keeps the 6 left to receive
        Map<String, Object> done = session.server.records("stock.move.line").stream()
                .filter(line -> Integer.valueOf(1).equals(line.get("move_id")) && ((Number) line.get("qty_done")).doubleValue() > 0)
                .findFirst().orElseThrow(AssertionError::new);
        assertEquals(4.0, ((Number) done.get("qty_done")).doubleValue(), 0);
        assertEquals(11, done.get("location_dest_id"));
        assertEquals(6.0, ((Number) session.server.record("stock.move.line", 1).get("product_uom_qty")).doubleValue(), 0);
        // The result code and the three extras are what the activity hands its caller: picking 1,
        // pack 1 given at launch, and the split flag.
        assertEquals(2, shadow.getResultCode());
        Intent handedBack = shadow.getResultIntent();
        assertEquals(1L, ((ErpRecord) handedBack.getSerializableExtra("WarehouseTransferFragment.EXTRA_PICKING")).getId().longValue());
        assertEquals(1L, ((ErpId) handedBack.getSerializableExtra("WarehouseTransferFragment.EXTRA_PACK_ID")).longValue());
        assertTrue(handedBack.getBooleanExtra("WarehouseTransferFragment.EXTRA_NEED_SPLIT", false));
    }

    /**
     * Searches the view tree depth first for a Button whose text equals the string and clicks the
     * first one found, so with two equal labels only the earlier in child order is clicked.
     * contentEquals compares the characters of any CharSequence, styled text included. Returns
     * false when nothing matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null until the fragment in id_content is the transfer fragment and has created its
     * view. This lets waitFor poll it without a class or null check at the call site.
     */
    private static WarehouseTransferOdoo11Fragment transferScreen(WarehouseTransferActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.id_content);
        return fragment instanceof WarehouseTransferOdoo11Fragment && fragment.getView() != null
                ? (WarehouseTransferOdoo11Fragment) fragment : null;
    }

    /**
     * A search counts as finished only when no mSearchTask is held and isSearchThreadBusy is
     * false. The cast unboxes that field, so it must not be null.
     */
    private static boolean searchDone(WarehouseTransferOdoo11Fragment screen) {
        return field(screen, "mSearchTask") == null && !(Boolean) field(screen, "isSearchThreadBusy");
    }

    /**
     * Walks from the runtime class up through its superclasses, because the field may be declared
     * in a parent class. Fails the test with the field's name when no class declares it.
     */
    private static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }
}
