package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.bririzo.merp.R;

import org.junit.Test;

import java.util.List;

/**
 * The lists of pickings and batches: a list of receipts filtered to the done ones through the
 * filter dialog, and a batch printed from its details screen.
 */
public class PickingListsTest extends PickingJobTest {

    @Test
    public void filterDialogShowsOnlyTheChosenState() {
        signIn("15.0");
        Activity receipts = open(tile(R.string.label_warehouse_main_menu), "Receipts");
        waitFor(receipts, "WH/IN/00001");
        View row = row(receipts.findViewById(R.id.list), "WH/IN/00001");
        for (int action : new int[]{R.id.action_add_packages, R.id.action_freight, R.id.action_move, R.id.action_qty}) {
            assertFalse(row.findViewById(action).isShown());
        }
        touch(waitFor(receipts, receipts.getString(R.string.label_filter)));
        waitFor(receipts, receipts.getString(R.string.save_as_favorite));
        // a customer tag chosen and cleared again, each where the filter shows it
        touch(waitFor(receipts, receipts.getString(R.string.choose_customer_tags)));
        tap(receipts, "VIP");
        tap(receipts, receipts.getString(R.string.apply));
        touch(((View) waitFor(receipts, "VIP").getParent()).findViewById(R.id.iv_clear_partner_tag));
        waitFor(receipts, receipts.getString(R.string.choose_customer_tags));
        // the dialog opens with the list's state, Ready, chosen: Done instead
        tap(receipts, receipts.getString(R.string.title_state_ready));
        tap(receipts, receipts.getString(R.string.title_state_done));
        shadowOf(receipts).clickMenuItem(R.id.id_menu_apply);
        waitFor(receipts, "WH/IN/00002");
        assertFalse(shows(receipts.getWindow().getDecorView(), "WH/IN/00001"));
    }

    @Test
    public void batchIsPrintedFromItsDetails() {
        signIn("15.0");
        Activity batches = tile(R.string.title_picking_waves_main_menu);
        rowMenu(batches, "BATCH/00001", batches.getString(R.string.title_details));
        Activity details = next(batches);
        waitFor(details, "WH/OUT/00003");
        List<Object[]> printed = printJobs(details);
        shadowOf(details).clickMenuItem(R.id.menu_print);
        chooseFromList("Batch Transfer");
        idleUntil(() -> !printed.isEmpty());
        // the batch's transfers have their own Validate and Print in place of the row menu: no ⋮
        shadowOf(details).clickMenuItem(R.id.menu_transfers);
        Activity transfers = next(details);
        waitFor(transfers, "WH/OUT/00003");
        assertFalse(row(transfers.findViewById(R.id.list), "WH/OUT/00003").findViewById(R.id.picking_menu_button).isShown());
    }
}
