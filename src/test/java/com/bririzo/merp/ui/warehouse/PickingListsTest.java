/*
 * Drives the lists of receipts and batches through the shared steps of PickingJobTest. The
 * receipts tests work the filter dialog: a customer tag is chosen and cleared, the state is
 * switched, and the list is reloaded by the apply menu item. The batch test prints the batch
 * twice: once from the card's ⋮, which opens a downloaded report, and once from the details
 * screen, through a print service that records jobs instead of printing. It then opens the batch's
 * transfers and checks what their rows offer.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.bririzo.merp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The lists of pickings and batches: a list of receipts filtered to the done ones through the
 * filter dialog, and a batch printed from its card's ⋮ and from its details screen.
 */
public class PickingListsTest extends PickingJobTest {

    @Test
    public void filterDialogShowsOnlyTheChosenState() {
        signIn("15.0");
        // Two screens deep: the warehouse tile opens a menu, and its Receipts row opens the list.
        Activity receipts = open(tile(R.string.label_warehouse_main_menu), "Receipts");
        waitFor(receipts, "WH/IN/00001");
        View row = row(receipts.findViewById(R.id.list), "WH/IN/00001");
        // None of the four row actions shows on a receipt row.
        for (int action : new int[]{R.id.action_add_packages, R.id.action_freight, R.id.action_move, R.id.action_qty}) {
            assertFalse(row.findViewById(action).isShown());
        }
        touch(waitFor(receipts, receipts.getString(R.string.label_filter)));
        // every section it shows has its words, and nothing chosen shows no clear icon
        captionedWithNothingToClear(waitFor(receipts, receipts.getString(R.string.save_as_favorite)).getRootView());
        // a customer tag chosen and cleared again, each where the filter shows it
        touch(waitFor(receipts, receipts.getString(R.string.choose_customer_tags)));
        tap(receipts, "VIP");
        tap(receipts, receipts.getString(R.string.apply));
        // The clear icon sits beside the tag's text, under the same parent.
        touch(((View) waitFor(receipts, "VIP").getParent()).findViewById(R.id.iv_clear_partner_tag));
        waitFor(receipts, receipts.getString(R.string.choose_customer_tags));
        // the dialog opens with the list's state, Ready, chosen: Done instead
        tap(receipts, receipts.getString(R.string.title_state_ready));
        tap(receipts, receipts.getString(R.string.title_state_done));
        // The filter only takes effect when the apply menu item is clicked.
        shadowOf(receipts).clickMenuItem(R.id.id_menu_apply);
        waitFor(receipts, "WH/IN/00002");
        // With Done chosen instead of Ready, the ready receipt must be gone from the window.
        assertFalse(shows(receipts.getWindow().getDecorView(), "WH/IN/00001"));
    }

    @Test
    public void customerTagFilterShowsOnlyTheTaggedCustomersTransfers() {
        // a ready receipt from Deco Addict, a VIP customer, beside Wood Corner's WH/IN/00001
        int vip = (int) server.call("stock.picking", "create", Map.of("picking_type_id", 1, "partner_id", 4, "state", "assigned"));
        String name = (String) server.record("stock.picking", vip).get("name");
        signIn("15.0");
        Activity receipts = open(tile(R.string.label_warehouse_main_menu), "Receipts");
        waitFor(receipts, name);
        touch(waitFor(receipts, receipts.getString(R.string.label_filter)));
        touch(waitFor(receipts, receipts.getString(R.string.choose_customer_tags)));
        tap(receipts, "VIP");
        tap(receipts, receipts.getString(R.string.apply));
        shadowOf(receipts).clickMenuItem(R.id.id_menu_apply);
        View screen = receipts.getWindow().getDecorView();
        // Both conditions are polled together, since the list may still show the old rows right
        // after applying.
        idleUntil(() -> shows(screen, name) && !shows(screen, "WH/IN/00001"));
    }

    @Test
    public void batchIsPrintedFromItsCardAndItsDetails() {
        signIn("15.0");
        Activity batches = tile(R.string.title_picking_waves_main_menu);
        // its card's ⋮ → Print label, storage allowed, downloads the batch's report and opens it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rowMenu(batches, "BATCH/00001", batches.getString(R.string.print_label));
        // The download ends by starting a viewer on the saved report's file.
        assertTrue(nextStarted(null).getData().getPath().endsWith("/Batch_Transfer.pdf"));
        rowMenu(batches, "BATCH/00001", batches.getString(R.string.title_details));
        Activity details = next(batches);
        waitFor(details, "WH/OUT/00003");
        // its information is captioned
        assertTrue(shows(details.getWindow().getDecorView(), details.getString(R.string.title_general_information)));
        // The print service is swapped before the print menu, so the job is caught.
        List<Object[]> printed = printJobs(details);
        shadowOf(details).clickMenuItem(R.id.menu_print);
        chooseFromList("Batch Transfer");
        // The print job is recorded once the report has been fetched, so the test polls for it.
        idleUntil(() -> !printed.isEmpty());
        // the batch's transfers have their own Validate and Print in place of the row menu: no ⋮
        shadowOf(details).clickMenuItem(R.id.menu_transfers);
        Activity transfers = next(details);
        waitFor(transfers, "WH/OUT/00003");
        View transfer = row(transfers.findViewById(R.id.list), "WH/OUT/00003");
        // A transfer row inside a batch hides the ⋮ button.
        assertFalse(transfer.findViewById(R.id.picking_menu_button).isShown());
        // they say what they do, and a touch on Validate asks to validate the transfer
        assertTrue(shows(transfer, transfers.getString(R.string.toolbar_group_print)));
        // find looks inside the row only, so the Validate touched belongs to this transfer.
        touch(find(transfer, transfers.getString(R.string.validate)));
        waitFor(transfers, transfers.getString(R.string.dialog_mess_do_you_want_validate_transfer));
    }
}
