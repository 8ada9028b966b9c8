package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.util.ErpPreference;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Colli details against the Odoo stand-in (15.0), for the customer whose pickings carry them: from
 * the transfer screen of WH/IN/00001 a colli line is added, changed and deleted.
 */
public class ColliDetailsTest extends PickingJobTest {

    @Test
    public void colliLineIsAddedChangedAndDeletedOnThePicking() {
        signIn("15.0");
        // the device is set up for the customer with colli details
        ErpPreference.setCustomBehavior("onlevel", app);
        Activity list = open(tile(R.string.label_warehouse_main_menu), "Receipts");
        scan(list, "WH/IN/00001");
        // Scanning the receipt in the list leads through one more screen before the transfer
        // screen.
        Activity transfer = next(next(list));
        // Lets the transfer screen finish loading before its menu is used.
        settle();
        shadowOf(transfer).clickMenuItem(R.id.menu_colli_details);
        Activity colli = next(transfer);

        // an empty line is not saved
        shadowOf(colli).clickMenuItem(R.id.menu_add_colli);
        press(colli.getString(R.string.save));
        settle();
        // Saving the empty dialog creates no record on the server.
        assertTrue(server.records("packaging.details").isEmpty());

        shadowOf(colli).clickMenuItem(R.id.menu_add_colli);
        // Colli takes a whole number: "two" typed on its keys does not go in
        idleUntil(() -> question() != null);
        EditText count = question().findViewById(R.id.colli_text);
        // The letters are sent as real key events from the virtual key map, so the field's input
        // handling decides what is accepted, which setText would skip.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("two".toCharArray())) count.dispatchKeyEvent(key);
        assertEquals("", count.getText().toString());
        type(R.id.colli_text, "2");
        type(R.id.length_text, "120");
        type(R.id.width_text, "80");
        type(R.id.height_text, "100");
        type(R.id.weight_text, "35");
        press(colli.getString(R.string.save));
        waitFor(colli, "120");
        assertTrue(shows(colli.getWindow().getDecorView(), colli.getString(R.string.colli_length)));
        Map<String, Object> line = server.records("packaging.details").get(0);
        // The picking links exactly the one new line.
        assertEquals(Collections.singletonList(line.get("id")), server.record("stock.picking", 1).get("x_aa_ol_packaging_line"));
        // The line points back at picking 1 through x_aa_ol_package_id.
        assertEquals(1, line.get("x_aa_ol_package_id"));

        // Tapping the line by its length of 120 opens it for editing.
        tap(colli, "120");
        // the filled fields keep their names
        idleUntil(() -> question() != null);
        View weight = question().findViewById(R.id.weight_text);
        // The hint is read from the TextInputLayout two levels above the field.
        assertEquals(colli.getString(R.string.weight), String.valueOf(((TextInputLayout) weight.getParent().getParent()).getHint()));
        type(R.id.weight_text, "40");
        press(colli.getString(R.string.save));
        waitFor(colli, "40");
        assertEquals("40", line.get("x_aa_ol_weight"));
        // The colli count of 2 stays as it was, since only the weight was changed.
        assertEquals(2, line.get("x_aa_ol_colli"));

        tap(colli, colli.getString(R.string.delete));
        press(colli.getString(R.string.confirm));
        // Deleting clears the picking's list of linked lines.
        idleUntil(() -> ((List<?>) server.record("stock.picking", 1).get("x_aa_ol_packaging_line")).isEmpty());
        colli.onBackPressed();
        back(transfer, colli);
    }
}
