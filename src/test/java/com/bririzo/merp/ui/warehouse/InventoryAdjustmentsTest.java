/*
 * Opens the inventory adjustments tile on a StockRig of one version and checks the results on the
 * server's records. On 15.0, the table leg quant is counted by repeated scans, applied through the
 * conflict dialog, and its history is opened. On 14.0, an inventory is created, cancelled,
 * restarted, counted and validated, and separate lines are added or recounted on the count screen.
 * Screens that the app starts are opened by hand from the shadow's next started intent with
 * StockRig.open, then settled so their requests answer.
 */
package com.bririzo.merp.ui.warehouse;

import static com.bririzo.merp.ui.warehouse.StockRig.row;
import static com.bririzo.merp.ui.warehouse.StockRig.scan;
import static com.bririzo.merp.ui.warehouse.StockRig.tap;
import static com.bririzo.merp.ui.warehouse.StockRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Inventory adjustments from the home grid, on a v15 server (counted quants) and an older one
 * (inventories, whose lines are also counted one by one on the count screen).
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryAdjustmentsTest {
    private StockRig rig;

    @After
    public void tearDown() {
        // rig stays null when the StockRig constructor failed, so only a rig that was built gets
        // stopped.
        if (rig != null) rig.stop();
    }

    @Test
    public void countsQuantsByScanAndAppliesTheDifferenceOnAConflict() {
        rig = new StockRig("15.0");
        Activity adjustments = rig.openFromHome(R.string.title_inventory_adjustments_main_menu);
        RecyclerView list = adjustments.findViewById(R.id.list);
        // its filter's switch says it keeps the filter as the favourite, its close button says Close
        tap(adjustments.findViewById(R.id.linearFilter));
        // The filter dialog is looked up by its fragment tag "dialog" and dismissed after its
        // labels are checked, so the later scans reach the list.
        DialogFragment filter = (DialogFragment) ((FragmentActivity) adjustments).getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(adjustments.getString(R.string.save_as_favorite), ((TextView) filter.requireView().findViewById(R.id.saveFavorite)).getText().toString());
        assertEquals(adjustments.getString(R.string.close), String.valueOf(((Toolbar) filter.requireView().findViewById(R.id.toolbar)).getNavigationContentDescription()));
        filter.dismiss();
        // the first scan finds the table legs' line, the next ones count it: on hand, then one more
        scan(adjustments, "601647855650");
        // found but not counted yet, the line shows no difference
        View found = row(list, "Table Leg");
        assertFalse(found.findViewById(R.id.tv_difference).isShown());
        // Worked example: the first counting scan sets the counted quantity to the 40 on hand, and
        // the next adds one, so inventory_quantity reads 41.
        scan(adjustments, "601647855650");
        scan(adjustments, "601647855650");
        // counted, it shows the difference under its caption
        View counted = row(list, "Table Leg");
        assertTrue(counted.findViewById(R.id.tv_difference).isShown() && counted.findViewById(R.id.tv_difference_title).isShown());
        Map<String, Object> quant = rig.server.record("stock.quant", 7);
        assertEquals(41.0, quant.get("inventory_quantity"));

        // meanwhile 5 legs leave: applying asks how to settle the count; keeping the difference gives 35 + 1
        quant.put("quantity", 35.0);
        tap(row(list, "Table Leg").findViewById(R.id.action_apply));
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(adjustments.getString(R.string.keep_difference), conflict.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        tap(conflict.getButton(DialogInterface.BUTTON_NEUTRAL));
        // Keeping the difference adds the counted minus the old on-hand quantity to the new
        // quantity: 41 - 40 = 1, and 35 + 1 = 36.
        assertEquals(36.0, rig.server.record("stock.quant", 7).get("quantity"));

        // scanned again, the line's history shows the adjustment
        scan(adjustments, "601647855650");
        tap(row(list, "Table Leg").findViewById(R.id.action_history));
        // The history button starts ProductHistoryActivity, opened here from its intent. Its
        // single row is the applied difference of 1.0 Units.
        Intent history = shadowOf(adjustments).getNextStartedActivity();
        Activity moves = StockRig.open(ProductHistoryActivity.class, history);
        StockRig.settle();
        RecyclerView lines = moves.findViewById(R.id.history_recycler_view);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertTrue(text(row(lines, 0)).contains("Product Quantity Updated"));
        assertTrue(text(row(lines, 0)).contains("1.0 Units"));
    }

    @Test
    public void createsCancelsStartsCountsAndValidatesAnInventoryOnAnOlderServer() {
        rig = new StockRig("14.0");
        Activity inventories = rig.openFromHome(R.string.title_inventory_adjustments_main_menu);
        // created for the table legs in WH/Stock, it starts at once
        tap(inventories.findViewById(R.id.create_fab));
        // The create button starts the creation screen. Scanning WH-STOCK and then the legs fills
        // its location and product before saving.
        Activity creation = StockRig.open(InventoryAdjustmentsCreationActivity.class, shadowOf(inventories).getNextStartedActivity());
        scan(creation, "WH-STOCK");
        scan(creation, "601647855650");
        tap(creation.findViewById(R.id.save_button));
        // Saving makes inventory 2, already in the confirm state.
        assertEquals("confirm", rig.server.record("stock.inventory", 2).get("state"));
        // its lines open in progress: Validate, Cancel and Create line are there
        Menu menu = ((Toolbar) StockRig.open(OneLocationInventoryDetailsActivity.class, shadowOf(creation).getNextStartedActivity()).findViewById(R.id.toolbar)).getMenu();
        for (int item : new int[]{R.id.id_menu_validate_inventory, R.id.id_menu_cancel_inventory, R.id.menu_create_new_line}) assertTrue(menu.findItem(item).isVisible());

        // cancelled, it goes back to draft; started again, it has its line to count
        StockRig.resume(inventories);
        tap(row(inventories.findViewById(R.id.list), "Table Leg"));
        Activity lines = StockRig.open(OneLocationInventoryDetailsActivity.class, shadowOf(inventories).getNextStartedActivity());
        shadowOf(lines).clickMenuItem(R.id.id_menu_cancel_inventory);
        // Cancelling goes through the menu, and the confirmation is answered positively.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("draft", rig.server.record("stock.inventory", 2).get("state"));
        StockRig.resume(inventories);
        tap(inventories.findViewById(R.id.textViewState));
        // The state filter opens as a popup. Its ListView is found under the popup's content, and
        // position 1 is clicked, then settled so the list reloads.
        ListView states = StockRig.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        states.performItemClick(states.getAdapter().getView(1, null, states), 1, 1);
        StockRig.settle();
        tap(row(inventories.findViewById(R.id.list), "Table Leg"));
        // Tapping the draft row asks a question. The positive answer moves the inventory to
        // confirm and starts the lines screen, taken from the next started intent.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("confirm", rig.server.record("stock.inventory", 2).get("state"));
        lines = StockRig.open(OneLocationInventoryDetailsActivity.class, shadowOf(inventories).getNextStartedActivity());
        // the lines screen was handed the inventory as it was listed, still a draft: its own start button reloads it
        Button start = lines.findViewById(R.id.btnValidateInventory);
        assertEquals(lines.getString(R.string.label_start_inventory), start.getText().toString());
        tap(start);

        // an unknown code counts nothing; three scans of the product count 3, validated into the quant
        scan(lines, "NO-SUCH-CODE");
        assertEquals(lines.getString(R.string.product_barcode_was_not_found, "NO-SUCH-CODE"), ShadowToast.getTextOfLatestToast());
        // Three scans of the legs count 3. Validating then sets quant 7 to exactly 3, replacing
        // its earlier quantity.
        for (int i = 0; i < 3; i++) scan(lines, "601647855650");
        // finishing is a customer's own server method
        assertFalse(shadowOf(lines).getOptionsMenu().findItem(R.id.id_finish_inventory).isVisible());
        shadowOf(lines).clickMenuItem(R.id.id_menu_validate_inventory);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("done", rig.server.record("stock.inventory", 2).get("state"));
        assertEquals(3.0, rig.server.record("stock.quant", 7).get("quantity"));
    }

    @Test
    public void countsANewLineAndALineOfAnInventoryOnTheCountScreen() {
        rig = new StockRig("14.0");
        // Inventory 1 is started on the server before the tile opens, so its "Shelf 1 count" row
        // is listed already in progress.
        rig.server.call("stock.inventory", "action_start", List.of(1));
        Activity inventories = rig.openFromHome(R.string.title_inventory_adjustments_main_menu);
        StockRig.settle();
        tap(row(inventories.findViewById(R.id.list), "Shelf 1 count"));
        Activity lines = StockRig.open(OneLocationInventoryDetailsActivity.class, shadowOf(inventories).getNextStartedActivity());
        // a new line: 4 table legs are counted on Shelf 1
        JobTest.menu(lines, R.id.menu_create_new_line);
        Activity count = StockRig.open(InventoryActivity.class, shadowOf(lines).getNextStartedActivity());
        scan(count, "WH-SHELF-1");
        scan(count, "601647855650");
        StockRig.count(count, "4");
        // Worked example: the new line belongs to inventory 1 at location 10, from the Shelf 1
        // scan, with 4 legs of product 5 counted.
        assertEquals(Arrays.asList(1, 10, 4.0), line(5));

        // back on the lines, the chairs' line is counted again: 18
        lines = StockRig.open(OneLocationInventoryDetailsActivity.class, shadowOf(count).getNextStartedActivity());
        StockRig.settle();
        // The row's view_foreground is tapped, not the row itself. The count screen then opened
        // for the chairs needs only the quantity, and 18 replaces their count.
        tap(row(lines.findViewById(R.id.list), "Office Chair").findViewById(R.id.view_foreground));
        count = StockRig.open(InventoryActivity.class, shadowOf(lines).getNextStartedActivity());
        StockRig.count(count, "18");
        assertEquals(Arrays.asList(1, 10, 18.0), line(1));
    }

    /** The inventory, location and counted quantity of the first inventory line of a product. */
    private List<Object> line(int product) {
        // findFirst().get() throws when the product has no line, which fails the test.
        Map<String, Object> line = rig.server.records("stock.inventory.line").stream().filter(l -> Integer.valueOf(product).equals(l.get("product_id"))).findFirst().get();
        return Arrays.asList(line.get("inventory_id"), line.get("location_id"), line.get("product_qty"));
    }
}
