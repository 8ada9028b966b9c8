/*
 * Checks that the "state" field of a record, read through StockPicking, maps to a
 * StockPickingState whose colour, label, readiness checks and StockPickingFilter domain all agree.
 * The record helper builds an ErpRecord that holds only that field, so the pickings differ by
 * state alone. setUp sets the OdooServer version and signs in before any picking is built, and
 * tearDown stops the server.
 */
package com.bririzo.merp.ui.warehouse.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririzo.merp.R;
import com.bririzo.merp.StandInSession;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import odoo.standin.OdooServer;

@RunWith(RobolectricTestRunner.class)
public class WarehouseStatesTest {

    private OdooServer server;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The filter's domains follow the server version
        server = OdooServer.start();
        server.setVersion("15.0");
        StandInSession.signIn(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only "state" is set, so any other field the picking reads is absent.
     */
    private static ErpRecord record(String state) {
        ErpRecord record = new ErpRecord();
        record.put("state", state);
        return record;
    }

    @Test
    public void pickingStateReadFromARecordGivesTheListColourLabelAndFilter() {
        StockPicking ready = new StockPicking(record("assigned"));
        assertEquals(StockPickingState.ASSIGNED, ready.getState());
        assertEquals(R.color.state_ready, ready.getState().getColor());
        assertEquals(R.string.title_state_ready, ready.getState().getResource());
        // isReady is static and takes the picking, unlike the instance checks isWaiting, isDone
        // and isCanceled.
        assertTrue(StockPicking.isReady(ready));
        // Filtering the list by the picking's state finds it again
        assertArrayEquals(new Object[]{"state", "in", new Object[]{"assigned"}},
                StockPickingFilter.getStateDomain(ready.getState()));

        // partially_available also counts as ready, both through the static check and through
        // StockPickingState.isStateReady.
        StockPicking partial = new StockPicking(record("partially_available"));
        assertTrue(StockPicking.isReady(partial));
        assertTrue(StockPickingState.isStateReady(partial.getState()));

        // The server's confirmed is a waiting picking, not the manufacturing filter's choice
        StockPicking waiting = new StockPicking(record("confirmed"));
        assertEquals(StockPickingState.CONFIRMED, waiting.getState());
        assertTrue(waiting.isWaiting());
        assertEquals(R.color.state_waiting, waiting.getState().getColor());
        // One state covers two server values: the domain for CONFIRMED matches both "confirmed"
        // and "waiting".
        assertArrayEquals(new Object[]{"state", "in", new Object[]{"confirmed", "waiting"}},
                StockPickingFilter.getStateDomain(waiting.getState()));

        // The test expects upper-case "DONE" to count as done, so matching the state does not
        // depend on case.
        assertTrue(new StockPicking(record("DONE")).isDone());
        assertTrue(new StockPicking(record("cancel")).isCanceled());

        // A state the client does not know still has a label and colour, and is neither ready nor done
        StockPicking unknown = new StockPicking(record("in_transit"));
        assertEquals(StockPickingState.UNKNOWN, unknown.getState());
        // Unknown states borrow the draft colour.
        assertEquals(R.color.state_draft, unknown.getState().getColor());
        assertFalse(StockPicking.isReady(unknown));
        assertFalse(unknown.isDone());
    }
}
