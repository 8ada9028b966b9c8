/*
 * Opens warehouse screens one after another on a StandInSession made fresh for each test, without
 * the login screen. Intents come from the packing screen's side menu, from the items the screens
 * start, or from each activity's own newInstance, and open checks an intent's class before
 * building the activity. assertContent waits until a container holds a fragment, checks its type
 * and visibility, and walks the whole window to require a content description on every shown icon
 * button. The second test drives the delivery details screen's result handling directly, feeding
 * it the result a transfer screen sends back.
 */
package com.bririzo.merp.ui.warehouse;

import static com.bririzo.merp.ui.warehouse.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.adapters.PackOperationsPageAdapter;
import com.bririzo.merp.ui.warehouse.framents.LotManagementFragment;
import com.bririzo.merp.ui.warehouse.framents.Manufacturing14DetailsFragment;
import com.bririzo.merp.ui.warehouse.framents.OneLocationInventoriesFragment;
import com.bririzo.merp.ui.warehouse.framents.OneLocationInventoryLinesFragment;
import com.bririzo.merp.ui.warehouse.framents.PackingFragment;
import com.bririzo.merp.ui.warehouse.framents.PickingWaveCreationFragment;
import com.bririzo.merp.ui.warehouse.framents.ProcessingRFIDFragment;
import com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment;
import com.bririzo.merp.ui.warehouse.framents.PutawayFragment;
import com.bririzo.merp.ui.warehouse.framents.SaleOrderLinesFragment;
import com.bririzo.merp.ui.warehouse.framents.SalesOrderCreationFragment;
import com.bririzo.merp.ui.warehouse.framents.StockPickingDetailsFragment;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.TransferDetailsSolnet;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The warehouse screens open the way the app opens them, each with its content shown, on a v14
 * server (the one-location inventories belong to servers below v15).
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseScreensTest {

    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        // A new session per test: its constructor resets the singletons and starts a 14.0 server,
        // and tearDown stops it.
        session = new StandInSession("14.0");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void screensOpenWithTheirContent() {
        // the home tile of packing; from its side menu the other top-level screens
        PackingActivity packing = open(new Intent(session.app, PackingActivity.class), PackingActivity.class);
        assertContent(packing, PackingFragment.class);
        assertContent(open(fromSideMenu(packing, R.id.putaway), PutawayActivity.class), PutawayFragment.class);
        assertContent(open(fromSideMenu(packing, R.id.rfid), ProcessingRFIDActivity.class), ProcessingRFIDFragment.class);
        assertContent(open(fromSideMenu(packing, R.id.inventory_adjustments), OneLocationInventoriesActivity.class),
                OneLocationInventoriesFragment.class);

        // the operations list its picking types under their warehouse; a type opens its pickings
        WarehouseOperationsActivity operations = open(fromSideMenu(packing, R.id.warehouse_operations), WarehouseOperationsActivity.class);
        RecyclerView types = operations.findViewById(R.id.picking_types_list);
        // More than one child is needed because child 1 is clicked below; the first child is the
        // warehouse's heading, with its types after it.
        waitFor(() -> types.getAdapter() != null && types.getChildCount() > 1);
        types.getChildAt(1).findViewById(R.id.itemCard).performClick();
        Intent pickings = shadowOf(operations).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), pickings.getComponent().getClassName());
        // A missing extra gives null and getName throws, failing the test as surely as a wrong
        // name.
        assertEquals("Receipts", ((StockPickingType) pickings.getSerializableExtra("PickingOperationListActivity.EXTRA_PICKING_TYPE")).getName());

        // the sales orders; a row opens its lines, the button a new order
        SalesOrdersListActivity orders = open(fromSideMenu(packing, R.id.sale_orders), SalesOrdersListActivity.class);
        RecyclerView list = orders.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The first order's intent is read before the button is clicked, since each
        // getNextStartedActivity takes one intent off the queue.
        list.getChildAt(0).performClick();
        assertContent(open(shadowOf(orders).getNextStartedActivity(), SaleOrderLinesActivity.class), SaleOrderLinesFragment.class);
        orders.findViewById(R.id.create_fab).performClick();
        assertContent(open(shadowOf(orders).getNextStartedActivity(), SalesOrderCreationActivity.class), SalesOrderCreationFragment.class);

        // a picking of the list, with its details and operations
        StockPickingType receipts = new StockPickingType(session.read("stock.picking.type", 1));
        StockPickingDetailsActivity details = open(StockPickingDetailsActivity.newInstance(session.app, receipts, ErpId.erpIdWithData(1), false),
                StockPickingDetailsActivity.class);
        ViewPager pager = details.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        assertTrue(((PackOperationsPageAdapter) pager.getAdapter()).getItem(0) instanceof StockPickingDetailsFragment);
        // Only the first page is created here through getItem; the count of 3 checks that the
        // other pages are offered too.
        assertEquals(3, pager.getAdapter().getCount());

        // Batch picking mode is set by two extras, one keyed by the fragment's constant and one by
        // a plain string.
        Intent batch = new Intent(session.app, PickingWaveCreationActivity.class)
                .putExtra(PickingWaveCreationFragment.SET_MODE, PickingWaveCreationFragment.MODE_PICKING_WAVE)
                .putExtra("PickingWaveCreationActivity.ARGS_LIST_TYPE", ListType.BATCH_PICKING);
        assertContent(open(batch, PickingWaveCreationActivity.class), PickingWaveCreationFragment.class);
        assertContent(open(ManufacturingActivity.newInstance(session.app, ErpId.erpIdWithData(1), false), ManufacturingActivity.class),
                Manufacturing14DetailsFragment.class);
        Inventory inventory = new Inventory(session.read("stock.inventory", 1));
        assertContent(open(OneLocationInventoryDetailsActivity.newInstance(session.app, inventory), OneLocationInventoryDetailsActivity.class),
                OneLocationInventoryLinesFragment.class);
        PackOperation line = new PackOperation(session.read("stock.move.line", 1));
        // The lot screen puts its fragment in id_lot_management_content rather than id_content, so
        // the container is passed explicitly.
        assertContent(open(LotManagementActivity.newInstance(session.app, Collections.emptyList(), 3, line, true), LotManagementActivity.class),
                LotManagementFragment.class, R.id.id_lot_management_content);
        Intent history = new Intent(session.app, ProductHistoryActivity.class)
                .putExtra(InfoActivity.PRODUCT_ID_EXTRA, session.read("product.product", 1))
                .putExtra(InfoActivity.LOCATION_ID_EXTRA, ErpId.erpIdWithData(9));
        assertContent(open(history, ProductHistoryActivity.class), ProductHistoryFragment.class);

        // the zones of the settings; a zone opens its settings
        SettingsZoneActivity zones = open(new Intent(session.app, SettingsZoneActivity.class), SettingsZoneActivity.class);
        ListView zoneList = zones.findViewById(R.id.list);
        // performItemClick with a null view at position 0 goes to the list's item listener, like a
        // tap on the first zone; that zone's intent carries StockPickingZone.INPUT.
        zoneList.performItemClick(null, 0, 0);
        assertEquals(StockPickingZone.INPUT, shadowOf(zones).getNextStartedActivity().getSerializableExtra("STOCK_PICKING_TYPE_EXTRA"));

        // a receipt's details are its owner and supplier; apply hands them back
        TransferDetailsActivity receiptDetails = open(TransferDetailsActivity.newInstance(session.app, null, null, true), TransferDetailsActivity.class);
        assertEquals(View.VISIBLE, receiptDetails.findViewById(R.id.receipts_layout_id).getVisibility());
        assertEquals(View.GONE, receiptDetails.findViewById(R.id.dispatches_layout_id).getVisibility());
        ((EditText) receiptDetails.findViewById(R.id.source_doc_id)).setText("PO0042");
        // Apply sets the screen's result, and the source document typed in comes back inside the
        // TransferDetailsSolnet extra.
        receiptDetails.findViewById(R.id.apply_btn).performClick();
        assertEquals("PO0042", ((TransferDetailsSolnet) shadowOf(receiptDetails).getResultIntent()
                .getSerializableExtra(TransferDetailsActivity.TRANSFER_DETAILS_EXTRA)).getSrcDoc());
    }

    @Test
    public void aSkippedLineOfADeliveryOpensTheNextLine() {
        // WH/OUT/00001: lines 3 and 4; deliveries suggest the next product
        StockPickingType deliveries = new StockPickingType(session.read("stock.picking.type", 2));
        StockPickingDetailsActivity details = open(StockPickingDetailsActivity.newInstance(session.app, deliveries, ErpId.erpIdWithData(2), false),
                StockPickingDetailsActivity.class);
        waitFor(() -> ((ViewPager) details.findViewById(R.id.pager)).getAdapter() != null);
        details.openItem(details.getOperationsToPick().get(0).getPackOperation(), null);
        Intent first = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(3L, first.getLongArrayExtra("WarehouseTransferActivity.EXTRA_PACK_OPERATION_IDS")[0]);

        // the transfer screen hands the line back untouched: the next line opens
        shadowOf(details).receiveResult(first, 2, new Intent().putExtra("WarehouseTransferFragment.EXTRA_PACK_ID", ErpId.erpIdWithData(3)));
        // peek waits without taking the intent off the queue, so the get below still finds it.
        waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(4L, next.getLongArrayExtra("WarehouseTransferActivity.EXTRA_PACK_OPERATION_IDS")[0]);
    }

    /**
     * The screen the side menu item of from starts.
     */
    private static Intent fromSideMenu(Activity from, int item) {
        NavigationView menu = from.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item as a tap would, through the menu's listener, and
        // the started intent is read from the shadow.
        menu.getMenu().performIdentifierAction(item, 0);
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // The intent must name the expected screen, so a menu item that starts the wrong activity
        // fails here instead of later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertContent(FragmentActivity activity, Class<? extends Fragment> content) {
        assertContent(activity, content, R.id.id_content);
    }

    private static void assertContent(FragmentActivity activity, Class<? extends Fragment> content, int container) {
        // The fragment can be added after setup, so the container is polled before it is read.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(container) != null);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(container);
        assertTrue(shown.getClass().getName(), content.isInstance(shown));
        // requireView throws if the fragment has no view, and the view itself must be VISIBLE.
        assertEquals(View.VISIBLE, shown.requireView().getVisibility());
        // The whole window is checked, toolbar included, not just the fragment.
        assertDescribed(activity.getWindow().getDecorView());
    }

    /** Each icon button the user sees says what it does. */
    private static void assertDescribed(View view) {
        // An ImageButton always counts, an ImageView only when it has a click listener; views not
        // shown are skipped, and so are children under a hidden parent, whose isShown is false
        // too.
        if (view.isShown() && (view instanceof ImageButton || view instanceof ImageView && view.hasOnClickListeners())) {
            assertTrue(String.valueOf(view), view.getContentDescription() != null && view.getContentDescription().length() > 0);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertDescribed(((ViewGroup) view).getChildAt(i));
        }
    }
}
