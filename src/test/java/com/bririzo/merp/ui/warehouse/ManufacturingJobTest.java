package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.util.ListType;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

/**
 * Manufacturing on a 13.0 server, where orders with a routing are worked through their work
 * orders: one order is checked for components, worked, produced with its lot and marked done;
 * another is cancelled from the list.
 */
public class ManufacturingJobTest extends JobTest {

    @Test
    public void checksProducesWorksAndFinishesAnOrderAndCancelsAnother() {
        server.setVersion("13.0");
        signIn();
        ListActivity list = start(ListActivity.class, ListActivity.newInstance(app, ListType.MANUFACTURING));
        idleUntil(() -> shows(list.getWindow().getDecorView(), "WH/MO/00002"));
        row(list.findViewById(R.id.list), "WH/MO/00002").performClick();
        Intent opened = nextStarted(ManufacturingActivity.class);
        ManufacturingActivity mo = start(ManufacturingActivity.class, opened);
        View screen = mo.getWindow().getDecorView();
        idleUntil(() -> shows(screen, "Table Leg"));
        // the actions: check availability, then the work orders
        tap(mo.findViewById(R.id.main_fab));
        tap(mo.findViewById(R.id.fabLayout2));
        idleUntil(() -> "assigned".equals(server.record("stock.move", 11).get("state")));
        tap(mo.findViewById(R.id.fabLayout5));
        idleUntil(() -> shows(screen, "Start"));
        tap(find(screen, "Start"));
        idleUntil(() -> shows(screen, "Pause"));
        // a lot-tracked product is not recorded without its lot: the screen asks for one instead
        tap(find(screen, "Done"));
        answer("LOT-0005");
        idleUntil(() -> shows(screen, "LOT-0005"));
        assertEquals("progress", server.record("mrp.workorder", 1).get("state"));
        tap(find(screen, "Done"));
        idleUntil(() -> shows(screen, "5 / 5"));
        mo.onBackPressed();
        idleUntil(() -> shows(screen, "Table Leg"));
        // mark done
        tap(mo.findViewById(R.id.main_fab));
        tap(mo.findViewById(R.id.fabLayout1));
        idleUntil(mo::isFinishing);
        assertEquals("done", server.record("mrp.production", 2).get("state"));
        assertEquals(30.0, server.record("stock.quant", 7).get("quantity"));
        Map<String, Object> produced = server.records("stock.quant").get(server.records("stock.quant").size() - 1);
        assertEquals(Arrays.asList(3, 9, 5.0), Arrays.asList(produced.get("product_id"), produced.get("location_id"), produced.get("quantity")));
        assertEquals("LOT-0005", server.record("stock.production.lot", (Integer) produced.get("lot_id")).get("name"));

        // back on the list, which reloads, the other order is cancelled from its row
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, null);
        idleUntil(() -> !shows(list.getWindow().getDecorView(), "WH/MO/00002"));
        tap(row(list.findViewById(R.id.list), "WH/MO/00001").findViewById(R.id.action_cancel));
        answer(null);
        idleUntil(() -> "cancel".equals(server.record("mrp.production", 1).get("state")));
        assertEquals("cancel", server.record("stock.move", 9).get("state"));
    }
}
