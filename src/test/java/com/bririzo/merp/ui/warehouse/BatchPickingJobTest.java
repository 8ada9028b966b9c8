package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Batch picking from the list: a batch made of scanned deliveries, taken, picked line by line and finished. */
public class BatchPickingJobTest extends JobTest {

    @Test
    public void createsTakesProcessesAndFinishesABatch() {
        signIn();
        ListActivity list = start(ListActivity.class, ListActivity.newInstance(app, ListType.BATCH_PICKING));
        idleUntil(() -> shows(list.getWindow().getDecorView(), "BATCH/00001"));
        // the list's settings are those of the batch picking zone
        shadowOf(list).clickMenuItem(R.id.warehouse_settings_menu);
        assertEquals(StockPickingZone.PICKING_WAVE, nextStarted(WarehouseSettingsActivity.class).getSerializableExtra("STOCK_PICKING_TYPE_EXTRA"));
        list.findViewById(R.id.create_fab).performClick();
        PickingWaveCreationActivity create = start(PickingWaveCreationActivity.class, nextStarted(PickingWaveCreationActivity.class));
        BaseScannerFragment creation = (BaseScannerFragment) fragment(create, R.id.id_content);
        scan(creation, "WH/OUT/00001");
        // a receipt is of another operation type than the delivery already in the batch
        scan(creation, "WH/IN/00001");
        assertEquals("Nothing found for WH/IN/00001", ShadowToast.getTextOfLatestToast());
        scan(creation, "WH/OUT/00003");
        idleUntil(() -> shows(create.getWindow().getDecorView(), "WH/OUT/00003"));
        create.findViewById(R.id.saveWaveButton).performClick();

        // the new batch waits among the drafts until it is taken
        ListActivity drafts = start(ListActivity.class, nextStarted(ListActivity.class).putExtras(ListActivity.newInstance(app, ListType.BATCH_PICKING)));
        tap(drafts.findViewById(R.id.linearState));
        choose(app.getString(R.string.title_state_draft));
        idleUntil(() -> shows(drafts.getWindow().getDecorView(), "BATCH/00002"));
        // its ⋮ offers its details and its print, and Done only once the batch runs
        touch(row(drafts.findViewById(R.id.list), "BATCH/00002").findViewById(R.id.picking_menu_button));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        ListView items = first(menu.getContentView(), ListView.class);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            offered.add(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()));
        }
        assertEquals(Arrays.asList(app.getString(R.string.title_details), app.getString(R.string.print_label)), offered);
        menu.dismiss();
        row(drafts.findViewById(R.id.list), "BATCH/00002").performClick();
        start(PickingWavesDetailActivity.class, nextStarted(PickingWavesDetailActivity.class));
        PickingWaveProcessingActivity lines = start(PickingWaveProcessingActivity.class, nextStarted(PickingWaveProcessingActivity.class));

        // each line through the transfer screen, by shelf: the shelf, then the product once a unit
        String[][] picks = {{"WH-SHELF-1", "601647855631", "3"}, {"WH-SHELF-1", "601647855631", "2"}, {"WH-SHELF-2", "601647855640", "2"}};
        for (String[] pick : picks) {
            Intent transfer = nextStarted(WarehouseTransferActivity.class);
            WarehouseTransferActivity line = start(WarehouseTransferActivity.class, transfer);
            idleUntil(() -> shows(line.getWindow().getDecorView(), "Apply quantity"));
            BaseScannerFragment screen = (BaseScannerFragment) fragment(line, R.id.id_content);
            scan(screen, pick[0]);
            for (int unit = 0; unit < Integer.parseInt(pick[2]); unit++) {
                scan(screen, pick[1]);
            }
            find(line.getWindow().getDecorView(), "Apply quantity").performClick();
            idleUntil(line::isFinishing);
            shadowOf(lines).receiveResult(transfer, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        }
        nextStarted(ListActivity.class);
        assertEquals("done", server.record("stock.picking.batch", 2).get("state"));
        assertEquals("done", server.record("stock.picking", 2).get("state"));
        assertEquals("done", server.record("stock.picking", 5).get("state"));
        assertEquals(3.0, server.record("stock.move", 3).get("product_uom_qty"));
        assertEquals(15.0, server.record("stock.quant", 1).get("quantity"));
    }

    /** The processing screen opened through its own factory loads the batch it is given. */
    @Test
    public void processesABatchOpenedThroughItsFactory() {
        signIn();
        start(PickingWaveProcessingActivity.class, PickingWaveProcessingActivity.newInstance(app, new ErpId(1L)));
        WarehouseTransferActivity line = start(WarehouseTransferActivity.class, nextStarted(WarehouseTransferActivity.class));
        idleUntil(() -> shows(line.getWindow().getDecorView(), "Apply quantity"));
    }

    /** Before 11.0 a batch is a picking wave, its pickings' link wave_id, its lines pack operations. */
    @Test
    public void createsTakesProcessesAndFinishesAWaveOnOdoo10() {
        server.setVersion("10.0");
        createsTakesProcessesAndFinishesABatch();
    }
}
