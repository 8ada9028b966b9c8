/*
 * Walks the server's menu tree from the home screen into the action screens, using helpers
 * inherited from JobTest for the server, sign-in, starting activities and finding rows. The
 * server's data is changed first: the Transfers action gets a domain, and a new window action with
 * its menu is created. The test then signs in, opens the menus through the home screen's option,
 * and clicks Inventory, Operations and Transfers in turn. The same menus list is then reused for
 * Batch Transfers, whose action is changed to form only, and for the created Receipts menu.
 */
package com.bririzo.merp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.action.ActionActivity;
import com.bririzo.merp.ui.action.EditModelActivity;
import com.bririzo.merp.ui.warehouse.JobTest;

import org.junit.Test;

import java.util.Map;

/**
 * "Applications" on the home screen: the server's menu tree in the side menu opens level by level
 * down to a menu whose window action opens its screen.
 */
public class ServerMenuTest extends JobTest {

    @Test
    public void applicationsShowTheServerMenusAndAWindowActionOpensItsRecords() {
        // the Transfers action lists the deliveries only: WH/OUT/00001 to 00003
        server.record("ir.actions.act_window", 1).put("domain", "[('picking_type_code','=','outgoing')]");
        // a window action made on the server, and its menu
        int receipts = (int) server.call("ir.actions.act_window", "create", Map.of("name", "Receipts", "res_model", "stock.picking", "view_mode", "tree,form"));
        // The action field is built as model, comma, the id that create returned; the menu's row
        // is later found in the same list as Transfers and Batch Transfers.
        server.call("ir.ui.menu", "create", Map.of("name", "Receipts", "parent_id", 2, "sequence", 30, "action", "ir.actions.act_window," + receipts));
        signIn();
        WarehouseHomeActivity home = start(WarehouseHomeActivity.class, new Intent());
        shadowOf(home).clickMenuItem(R.id.action_navigate_to_merp);
        HomeActivity menus = start(HomeActivity.class, nextStarted(HomeActivity.class));
        ListView list = ((ListFragment) fragment(menus, R.id.menu_content)).getListView();
        for (String name : new String[]{"Inventory", "Operations", "Transfers"}) {
            // The list is measured and laid out again each round because each click changes the
            // rows, and row only finds laid-out children.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 2000);
            View row = row(list, name);
            list.performItemClick(row, list.indexOfChild(row), 0);
            // Idling lets the click's navigation finish before the next level is searched.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ActionActivity transfers = start(ActionActivity.class, nextStarted(ActionActivity.class));
        assertEquals("Transfers", String.valueOf(transfers.getTitle()));
        View bar = transfers.findViewById(R.id.action_bar);
        assertTrue(shows(bar, "Transfers"));
        ListView records = (ListView) fragment(transfers, R.id.id_action_fragment).getView();
        idleUntil(() -> records.getAdapter() != null);
        // Three records are expected: the outgoing pickings kept by the domain written at the
        // start, while WH/IN/00001 is filtered out.
        assertEquals(3, records.getAdapter().getCount());
        records.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        records.layout(0, 0, 1080, 20000);
        assertTrue(shows(records, "WH/OUT/00001"));
        assertFalse(shows(records, "WH/IN/00001"));
        // up goes back to the menus
        tap(first(bar, ImageButton.class));
        // The first ImageButton in the action bar is taken as up, and tapping it must finish the
        // screen.
        assertTrue(transfers.isFinishing());

        // a form action with no record opens the editor of a new one, titled with the form's name
        server.record("ir.actions.act_window", 3).put("view_mode", "form");
        // The list still shows the level where Transfers was clicked, and action 3 was changed
        // after the menus loaded, so the test expects the action to be read when its row is
        // clicked.
        View batches = row(list, "Batch Transfers");
        list.performItemClick(batches, list.indexOfChild(batches), 0);
        EditModelActivity editor = start(EditModelActivity.class, nextStarted(EditModelActivity.class));
        // With no record to open, the editor's bar shows the form's name,
        // stock.picking.batch.form.
        assertTrue(shows(editor.findViewById(R.id.action_bar), "stock.picking.batch.form"));

        // the action made on the server keeps its kind: its menu opens its records, no report
        View made = row(list, "Receipts");
        list.performItemClick(made, list.indexOfChild(made), 0);
        // The created menu must open a records screen titled with its action's name, not the
        // editor.
        assertEquals("Receipts", String.valueOf(start(ActionActivity.class, nextStarted(ActionActivity.class)).getTitle()));
    }
}
