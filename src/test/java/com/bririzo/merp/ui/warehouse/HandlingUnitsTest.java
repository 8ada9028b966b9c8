/*
 * Creates a handling-unit location on the server, signs in against a 12.0 server and drives the
 * handling units screen through three scans: a plain shelf, the unit, then a destination, followed
 * by the move. The outcome is read back from the server's records once the move request has
 * answered on another thread.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.bririzo.merp.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * Handling units against the Odoo stand-in (12.0, with the handling unit module): the pallet
 * location HU-0007 on Shelf 1 is scanned as the source and moved into the scanned WH/Output.
 */
public class HandlingUnitsTest extends PickingJobTest {

    @Test
    public void scannedHandlingUnitIsMovedToTheScannedDestination() {
        // The pallet is created before sign-in, so it already exists when the screen searches for
        // HU-0007. Its parent, location 10, is shown later as "WH/Stock/Shelf 1".
        Map<String, Object> pallet = new HashMap<>();
        pallet.put("name", "Pallet 7");
        pallet.put("location_id", 10);
        pallet.put("barcode", "HU-0007");
        pallet.put("internal_handling_unit", true);
        int unit = (int) server.call("stock.location", "create", pallet);
        signIn("12.0");
        Activity units = tile(R.string.title_handling_units);
        TextView source = units.findViewById(R.id.btn_source_location).findViewById(R.id.item_name);
        assertEquals(units.getString(R.string.waiting_for_scanning), source.getText().toString());

        // a shelf is no handling unit: no destination is taken for it
        scan(units, "WH-SHELF-1");
        waitFor(units, "WH/Stock/Shelf 1");
        // After only a shelf scan, the move button stays disabled.
        assertFalse(units.findViewById(R.id.move_btn).isEnabled());
        scan(units, "HU-0007");
        waitFor(units, "WH/Stock/Shelf 1/Pallet 7");
        scan(units, "WH-OUTPUT");
        waitFor(units, "WH/Output");
        tap(units, units.getString(R.string.action_move));
        // The move answers on another thread, so the looper is idled until the transfer record
        // exists.
        idleUntil(() -> !server.records("handling.unit.transfer").isEmpty());

        Map<String, Object> transfer = server.records("handling.unit.transfer").get(0);
        // The transfer must name the created location as the unit and 12 as its destination.
        assertEquals(unit, transfer.get("handling_unit_location_id"));
        assertEquals(12, transfer.get("dest_location_id"));
        // The unit location itself now has 12 as its parent, so the move reparents the location
        // rather than only its contents.
        assertEquals(12, server.record("stock.location", unit).get("location_id"));
    }
}
