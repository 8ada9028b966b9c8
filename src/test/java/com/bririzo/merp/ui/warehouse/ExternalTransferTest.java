package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.scan.ElementStrings;
import com.bririzo.merp.ui.util.BaseScannerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/**
 * External transfer against the Odoo stand-in (15.0): an incoming transfer from a vendor of 2
 * Office Chairs, a Cable Management Box of a new lot and 4 Wall Shelves of a GS1-labelled lot, with
 * its partner and source document, validated into WH/Stock; then a table leg sent out to a customer.
 */
public class ExternalTransferTest extends PickingJobTest {

    @Test
    public void scannedReceiptFromAVendorIsCreatedAndValidated() {
        signIn("15.0");
        Activity external = tile(R.string.external_transfer_main_menu);
        tap(external, external.getString(R.string.title_incoming));
        // a label that names nothing, with no line waiting for a lot
        scan(external, "NOPE-1");
        toast(external.getString(R.string.toast_format_no_items_found_for_barcode, "NOPE-1"));
        scan(external, "601647855631");
        scan(external, "601647855631");
        scan(external, "601647855638");
        // an unknown code is taken as the new lot of the box
        scan(external, "LOT-0009");
        press(external.getString(R.string.apply));
        waitFor(external, "LOT-0009");
        // a GS1 label names a lot of another product: one line of that lot, raised by a (30) count
        int product = (int) server.call("product.product", "create", Map.of("name", "Wall Shelf", "barcode", "07770001000042",
                "tracking", "lot", "type", "product", "uom_id", 1, "uom_po_id", 1));
        int gs1Lot = (int) server.call("stock.production.lot", "create", Map.of("name", "TRYGS1LOT", "product_id", product, "company_id", 1));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gs1_support", true).apply();
        BaseScannerFragment screen = (BaseScannerFragment) fragment((FragmentActivity) external, R.id.id_content);
        scan(screen, "0107770001000042" + "17271231" + "10TRYGS1LOT");
        settle();
        scan(screen, "0107770001000042" + "17271231" + "303" + ElementStrings.GROUP_SEPARATOR + "10TRYGS1LOT");
        settle();
        // a (30) count that opens the line of a lamp is used up there: a plain scan of the lamp then adds one
        int lamp = (int) server.call("product.product", "create", Map.of("name", "Desk Lamp", "barcode", "07770001000059",
                "type", "product", "uom_id", 1, "uom_po_id", 1));
        scan(screen, "0107770001000059" + "303");
        settle();
        scan(screen, "07770001000059");
        settle();
        // a (30) count on a label whose GTIN names nothing is dropped: the next plain scan of the lamp adds one
        scan(screen, "0107770009999991" + "307");
        settle();
        scan(screen, "07770001000059");
        settle();
        // (310) weights of flour in kg keep their fractions, also when a plain scan adds one kg: 1.75 + 0.5 + 1
        int flour = (int) server.call("product.product", "create", Map.of("name", "Flour", "barcode", "07770001000066",
                "type", "product", "uom_id", 3, "uom_po_id", 3));
        scan(screen, "0107770001000066" + "3102000175");
        settle();
        scan(screen, "0107770001000066" + "3102000050");
        settle();
        scan(screen, "07770001000066");
        settle();

        shadowOf(external).clickMenuItem(R.id.id_add_partner);
        tap(external, "Wood Corner");
        shadowOf(external).clickMenuItem(R.id.id_add_info);
        Activity details = next(external);
        ((EditText) details.findViewById(R.id.source_doc_id)).setText("PO-EXT-7");
        details.findViewById(R.id.apply_btn).performClick();
        back(external, details);

        tap(external, external.getString(R.string.validate_picking));
        toast(external.getString(R.string.extrenal_transfer_multi_complete, "WH/Stock"));

        Map<String, Object> receipt = records("stock.picking", "origin", "PO-EXT-7").get(0);
        assertEquals("done", receipt.get("state"));
        assertEquals(1, receipt.get("picking_type_id"));
        assertEquals(5, receipt.get("partner_id"));
        assertEquals(2.0, records("stock.quant", "product_id", 1, "location_id", 9).get(0).get("quantity"));
        Object lot = records("stock.production.lot", "name", "LOT-0009").get(0).get("id");
        assertEquals(1.0, records("stock.quant", "lot_id", lot, "location_id", 9).get(0).get("quantity"));
        assertEquals(4.0, records("stock.quant", "lot_id", gs1Lot, "location_id", 9).get(0).get("quantity"));
        assertEquals(5.0, records("stock.quant", "product_id", lamp, "location_id", 9).get(0).get("quantity"));
        assertEquals(3.25, records("stock.quant", "product_id", flour, "location_id", 9).get(0).get("quantity"));

        // a table leg sent to a customer leaves WH/Stock
        tap(external, external.getString(R.string.title_outgoing));
        scan(external, "601647855650");
        // and 3 lamps: a (30) count of shelves in two places is dropped when the choice of their place is cancelled
        server.call("stock.quant", "create", Map.of("product_id", product, "location_id", 10, "lot_id", gs1Lot, "quantity", 2));
        scan(screen, "07770001000059");
        scan(screen, "07770001000059");
        scan(screen, "0107770001000042" + "303");
        press(external.getString(R.string.cancel));
        scan(screen, "07770001000059");
        tap(external, external.getString(R.string.validate_picking));
        toast(external.getString(R.string.extrenal_transfer_multi_complete, "Partners/Customers"));
        assertEquals(39.0, server.record("stock.quant", 7).get("quantity"));
        assertEquals(2.0, records("stock.quant", "product_id", lamp, "location_id", 9).get(0).get("quantity"));
    }

    @Test
    public void aNewTransferFromTheReceiptsStartsAsAReceipt() {
        signIn("15.0");
        Activity receipts = open(tile(R.string.label_warehouse_main_menu), "Receipts");
        settle();
        shadowOf(receipts).clickMenuItem(R.id.menu_create_new_transfer);
        // the screen as it shows before the server has answered: the type is chosen, so no type buttons
        Activity external = Robolectric.buildActivity(ExternalTransferActivity.class, shadowOf(receipts).getNextStartedActivity())
                .create().start().postCreate(null).resume().get();
        assertEquals(View.GONE, external.findViewById(R.id.type_layout).getVisibility());
        settle();
        assertEquals(View.GONE, external.findViewById(R.id.type_layout).getVisibility());
    }
}
