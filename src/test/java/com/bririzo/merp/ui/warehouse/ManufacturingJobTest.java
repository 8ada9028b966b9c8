/*
 * Drives the manufacturing screens end to end against a test server whose version each test sets
 * first. open() signs in, starts the manufacturing list, taps the order's row and starts the
 * ManufacturingActivity that the row launched, then waits until "Table Leg" shows. Each test then
 * works the order through the floating action menu via action(), through dialogs and scans, and
 * finally reads the server's mrp.production, stock.quant and stock.move records to check what the
 * app wrote. The list and its launching intent stay in fields, so a test can hand the finished
 * order's result back to the list. The server and the tap, wait and dialog helpers are inherited
 * from JobTest.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Manufacturing on a 13.0 server: an order without a routing is checked for components, produced
 * with its lot and marked done, and another is cancelled from the list; an order with a routing is
 * worked through its work order (also on 12.0). On a 14.0 server the order is produced from its details screen.
 */
public class ManufacturingJobTest extends JobTest {

    /**
     * Set by open(). Kept so the cancel step can deliver the order's result to this list and look
     * up rows after it reloads.
     */
    private ListActivity list;
    /**
     * The intent the list started for the order. It is passed back to receiveResult, so the result
     * answers the request the list made.
     */
    private Intent opened;

    /**
     * Defaults to a 13.0 server, the version the produce and cancel test is written for.
     */
    private ManufacturingActivity open(String order) {
        return open("13.0", order);
    }

    private ManufacturingActivity open(String version, String order) {
        // The version is set before signIn and before the list loads, so every answer the app gets
        // comes from that version.
        server.setVersion(version);
        signIn();
        list = start(ListActivity.class, ListActivity.newInstance(app, ListType.MANUFACTURING));
        // The list loads asynchronously, so the order's row is waited for before it is clicked.
        idleUntil(() -> shows(list.getWindow().getDecorView(), order));
        row(list.findViewById(R.id.list), order).performClick();
        // The click only records the intent; the test starts the activity itself from it.
        opened = nextStarted(ManufacturingActivity.class);
        ManufacturingActivity mo = start(ManufacturingActivity.class, opened);
        // "Table Leg" showing means the details have loaded, and every test relies on this wait.
        idleUntil(() -> shows(mo.getWindow().getDecorView(), "Table Leg"));
        return mo;
    }

    /** The order's actions: the main button opens them, each shown with its name; its round button is touched. */
    private static void action(ManufacturingActivity mo, int action) {
        // The action rows only show once the main button has opened them. The assertion fails the
        // test if an action has a blank label before its round button is touched.
        touch(mo.findViewById(R.id.main_fab));
        TextView name = first(mo.findViewById(action), TextView.class);
        assertTrue(name != null && name.length() > 0);
        touch(first(mo.findViewById(action), FloatingActionButton.class));
    }

    /** Every shown field under root has a caption: its own hint or its TextInputLayout's. */
    private static void named(View root) {
        if (root instanceof EditText && root.isShown()) {
            // A TextInputEditText sits in an inner frame of its TextInputLayout, two parents up,
            // so that layout's hint counts as the caption instead of the field's own.
            CharSequence hint = root.getParent().getParent() instanceof TextInputLayout
                    ? ((TextInputLayout) root.getParent().getParent()).getHint() : ((EditText) root).getHint();
            assertTrue(String.valueOf(root), hint != null && hint.length() > 0);
        }
        // Hidden groups are still walked, but their fields fail isShown and are not checked.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            named(((ViewGroup) root).getChildAt(i));
        }
    }

    /** The last quant the stand-in made: product, location, quantity and lot. */
    private List<Object> newestQuant() {
        List<Map<String, Object>> quants = server.records("stock.quant");
        // Assumes at least one quant exists; an empty list throws. The last entry is taken as the
        // newest.
        Map<String, Object> quant = quants.get(quants.size() - 1);
        // The lot is compared by name, not id, so the expected lists end with the lot text.
        return Arrays.asList(quant.get("product_id"), quant.get("location_id"), quant.get("quantity"),
                server.record("stock.production.lot", (Integer) quant.get("lot_id")).get("name"));
    }

    @Test
    public void producesAnOrderWithItsLotAndCancelsAnother() {
        ManufacturingActivity mo = open("WH/MO/00003");
        View screen = mo.getWindow().getDecorView();
        action(mo, R.id.fabLayout2);
        // the components reserved, the order can be produced
        idleUntil(() -> find(screen, "6") != null);
        // The fourth action opens the produce screen. btnProduce is waited for because it exists
        // and shows only after that screen loads.
        action(mo, R.id.fabLayout4);
        idleUntil(() -> mo.findViewById(R.id.btnProduce) != null && mo.findViewById(R.id.btnProduce).isShown());
        // a lot-tracked product is not produced without its lot
        tap(mo.findViewById(R.id.btnProduce));
        assertEquals(app.getString(R.string.input_lot_serial), ShadowToast.getTextOfLatestToast());
        // The scanned lot code first brings a confirmation, accepted with null, and only then the
        // lot dialog with its quantity field.
        scan((BaseScannerFragment) fragment(mo, R.id.id_content), "LOT-0006");
        answer(null);
        // the lot dialog names each field it shows, and asks no best-before date that nothing reads
        idleUntil(() -> question() != null && question().findViewById(R.id.lot_quantity_text_view) != null);
        assertFalse(question().findViewById(R.id.lot_best_before_date_view).isShown());
        named(question().getWindow().getDecorView());
        // Three units under LOT-0006; the same 3.0 and lot name come back from newestQuant at the
        // end.
        answer(R.id.lot_quantity_text_view, "3");
        idleUntil(() -> shows(screen, "LOT-0006"));
        tap(mo.findViewById(R.id.btnProduce));
        // The second tap, with the lot now set, produces. "6 / 6" is awaited before the first
        // action marks the order done.
        idleUntil(() -> shows(screen, "6 / 6"));
        action(mo, R.id.fabLayout1);
        // The activity finishing signals that the done action completed, so the server checks can
        // follow.
        idleUntil(mo::isFinishing);
        assertEquals("done", server.record("mrp.production", 3).get("state"));
        assertEquals(34.0, server.record("stock.quant", 7).get("quantity"));
        // Product 3, location 9, quantity 3.0, lot LOT-0006, in the order newestQuant returns
        // them.
        assertEquals(Arrays.asList(3, 9, 3.0, "LOT-0006"), newestQuant());

        // back on the list, which reloads, another order is cancelled from its row
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, null);
        // The done order dropping out of the list proves the reload happened before the next row
        // is looked up.
        idleUntil(() -> !shows(list.getWindow().getDecorView(), "WH/MO/00003"));
        TextView cancel = row(list.findViewById(R.id.list), "WH/MO/00001").findViewById(R.id.action_cancel);
        // The cancel action is checked by its label before it is tapped and its confirmation
        // accepted.
        assertEquals(app.getString(R.string.cancel), cancel.getText().toString());
        tap(cancel);
        answer(null);
        idleUntil(() -> "cancel".equals(server.record("mrp.production", 1).get("state")));
        // Cancelling the order also cancels stock move 9.
        assertEquals("cancel", server.record("stock.move", 9).get("state"));
    }

    /**
     * On 12.0, the closed actions take no touch beside the "+", and the produce line's count is
     * touched where it shows: its 12.0 quantities, also after the 13.0 produce test (JUnit's default order).
     */
    @Test
    public void countsAComponentLineOnA12Server() {
        ManufacturingActivity mo = open("12.0", "WH/MO/00003");
        action(mo, R.id.fabLayout2);
        idleUntil(() -> find(mo.getWindow().getDecorView(), "6") != null);
        // the actions closed, a touch on the blank strip beside the "+" runs none of them
        int calls = server.calls();
        touchBeside(mo.findViewById(R.id.main_fab));
        // The check must stay null for 1000 ms, so no server call may happen in that window.
        assertNull(idleFor(() -> server.calls() > calls ? true : null, 1000));
        action(mo, R.id.fabLayout4);
        idleUntil(() -> mo.findViewById(R.id.list) != null && ((RecyclerView) mo.findViewById(R.id.list)).getChildCount() > 0);
        // On 12.0 the first component line's count layout must show both quantities as "6.0 /
        // 6.0".
        View line = ((RecyclerView) mo.findViewById(R.id.list)).getChildAt(0), count = line.findViewById(R.id.to_consume_layout);
        assertTrue(shows(line, app.getString(R.string.to_consume)) && shows(count, "6.0 / 6.0"));
        touch(count);
        // Touching the count opens no dialog here.
        assertNull(question());
    }

    /** A touch one button's width left of the button. */
    private static void touchBeside(View button) {
        // Window coordinates match what dispatchTouchEvent on the root view expects. For example,
        // a 56 px button at x=900 is touched at x=844, halfway down its height.
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // A DOWN then an UP at the same point makes one complete tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] - button.getWidth(), at[1] + button.getHeight() / 2f, 0);
            // The source is marked as a touchscreen, so the events read like a finger.
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            button.getRootView().dispatchTouchEvent(event);
        }
    }

    @Test
    public void worksAnOrderThroughItsWorkOrder() {
        workOrder("13.0");
    }

    /** Before 13 the work order takes its final lot and consumes the components, and the order is done once check_to_done holds. */
    @Test
    public void worksAnOrderThroughItsWorkOrderOnA12Server() {
        workOrder("12.0");
    }

    private void workOrder(String version) {
        // Order 00002 has a routing, so its fifth action opens the work order.
        ManufacturingActivity mo = open(version, "WH/MO/00002");
        View screen = mo.getWindow().getDecorView();
        action(mo, R.id.fabLayout5);
        idleUntil(() -> shows(screen, "Start"));
        // a work order nobody works on offers no Done
        assertFalse(shows(screen, "Done"));
        // Starting puts the work order in progress, after which Pause and Done appear.
        tap(find(screen, "Start"));
        idleUntil(() -> shows(screen, "Pause"));
        // a lot-tracked product is not recorded without its lot: the screen asks for one instead
        tap(find(screen, "Done"));
        // Done with no lot asks for one. The answer fills in LOT-0005, and the work order stays in
        // progress until Done is tapped a second time.
        answer("LOT-0005");
        idleUntil(() -> shows(screen, "LOT-0005"));
        assertEquals("progress", server.record("mrp.workorder", 1).get("state"));
        tap(find(screen, "Done"));
        // "5 / 5" is awaited so the second Done has been applied before leaving.
        idleUntil(() -> shows(screen, "5 / 5"));
        // Back leaves the work order for the order's details, which show "Table Leg" again.
        mo.onBackPressed();
        idleUntil(() -> shows(screen, "Table Leg"));
        action(mo, R.id.fabLayout1);
        idleUntil(mo::isFinishing);
        assertEquals("done", server.record("mrp.production", 2).get("state"));
        assertEquals("done", server.record("mrp.workorder", 1).get("state"));
        assertEquals(30.0, server.record("stock.quant", 7).get("quantity"));
        // Five units of product 3 at location 9, under LOT-0005.
        assertEquals(Arrays.asList(3, 9, 5.0, "LOT-0005"), newestQuant());
    }

    /** An order with a routing is planned (Plan on 13.0, Create work orders on 12.0): its work orders
     * come from the routing's operations, the first one ready. */
    @Test
    public void plansAnOrder() {
        plan("13.0");
    }

    @Test
    public void plansAnOrderOnA12Server() {
        plan("12.0");
    }

    private void plan(String version) {
        ManufacturingActivity mo = open(version, "WH/MO/00004");
        View screen = mo.getWindow().getDecorView();
        // The current adapter is captured, so the wait ends only when planning swaps in a new one.
        Object shown = ((RecyclerView) mo.findViewById(R.id.recycler_view)).getAdapter();
        action(mo, R.id.fabLayout3);
        idleUntil(() -> ((RecyclerView) mo.findViewById(R.id.recycler_view)).getAdapter() != shown);
        // planned, the order offers its work orders and is not planned again
        touch(mo.findViewById(R.id.main_fab));
        assertFalse(mo.findViewById(R.id.fabLayout3).isShown());
        // The menu is already open, so the work-order action's round button is touched directly.
        touch(first(mo.findViewById(R.id.fabLayout5), FloatingActionButton.class));
        idleUntil(() -> shows(screen, "Fit the legs"));
        // The first operation must read ready and the second pending.
        assertTrue(shows(row(mo.findViewById(R.id.recycler_view), "Cut the panels"), app.getString(R.string.title_state_ready)));
        assertTrue(shows(row(mo.findViewById(R.id.recycler_view), "Fit the legs"), app.getString(R.string.title_state_pending)));
    }

    @Test
    public void producesAnOrderFromItsDetailsOnA14Server() {
        ManufacturingActivity mo = open("14.0", "WH/MO/00003");
        View screen = mo.getWindow().getDecorView();
        // no Work order button that does nothing
        assertFalse(mo.findViewById(R.id.btnWorkOrder).isShown());
        // On 14.0 availability is checked from the options menu. The wait asks for exactly two
        // lines in the list.
        menu(mo, R.id.action_check_availability);
        idleUntil(() -> ((RecyclerView) mo.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        // the table legs are counted: one scanned, then all six typed in
        scan((BaseScannerFragment) fragment(mo, R.id.id_content), "601647855650");
        // lineDone reads the server's move line, so 1.0 means the scan was saved, not only shown.
        idleUntil(() -> lineDone() == 1.0);
        RecyclerView lines = mo.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition stays null until that position is laid out, hence the
        // wait.
        idleUntil(() -> lines.findViewHolderForAdapterPosition(1) != null);
        // the line's count, its done quantity, has its caption
        assertTrue(shows(lines.findViewHolderForAdapterPosition(1).itemView, app.getString(R.string.consumed)));
        // the line's count and the order's quantity are touched where they show
        touch(lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.to_consume_layout));
        // Typing 6 sets the line's done quantity to all six.
        answer("6");
        idleUntil(() -> lineDone() == 6.0);
        // three boxes are produced under a new lot, asked for when the order is marked done
        touch(mo.findViewById(R.id.qtyLayout));
        // qtyLayout holds the order's quantity; answering 3 makes the header read "3 of 3 units".
        answer("3");
        idleUntil(() -> shows(screen, "3 of 3 units"));
        menu(mo, R.id.action_mark_done);
        // Marking done asks for the finished product's lot, given as LOT-0007.
        answer("LOT-0007");
        idleUntil(mo::isFinishing);
        assertEquals("done", server.record("mrp.production", 3).get("state"));
        assertEquals(34.0, server.record("stock.quant", 7).get("quantity"));
        // Product 3, location 9, quantity 3.0, lot LOT-0007.
        assertEquals(Arrays.asList(3, 9, 3.0, "LOT-0007"), newestQuant());
    }

    /** The quantity done of the order's component line. */
    private double lineDone() {
        // Returns the first stock.move.line whose move is a raw-material move of production 3,
        // skipping lines without a move. A null qty_done counts as 0, and so does no match, so the
        // waits on 1.0 and 6.0 keep polling until the write arrives.
        for (Map<String, Object> line : server.records("stock.move.line")) {
            Integer move = (Integer) line.get("move_id");
            if (move != null && Integer.valueOf(3).equals(server.record("stock.move", move).get("raw_material_production_id"))) {
                return line.get("qty_done") == null ? 0 : ((Number) line.get("qty_done")).doubleValue();
            }
        }
        return 0;
    }
}
