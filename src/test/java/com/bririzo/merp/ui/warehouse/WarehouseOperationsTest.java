/*
 * Four tests on a 15.0 server, each signing in through PickingJobTest, opening the Receipts list
 * from the warehouse tile and working WH/IN/00001. The outcome is read back from the server's
 * records. seatCheck creates a quality check on picking 1 and product 1 before sign-in, so the
 * screens load it with the receipt; the first test passes it during validation and the third fails
 * it from the details screen. Waits use idleUntil for server state and waitFor for text on a
 * screen, since answers arrive on other threads.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bririzo.merp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Warehouse operations against the Odoo stand-in (15.0): the receipt WH/IN/00001 (10 Office Chairs,
 * 5 lot-tracked Cable Management Boxes) found by a scan of its name, worked line by line on the
 * transfer screen, packed, validated after the quality check the server asks for and with a
 * backorder, and its report printed; from its transfer and details screens chairs are scrapped, a
 * quality check is failed and a photo from the gallery is attached.
 */
public class WarehouseOperationsTest extends PickingJobTest {

    @Test
    public void receiptIsWorkedPackedValidatedWithABackorderAndPrinted() {
        // the server asks for a check of the chairs before the receipt is done
        int checkId = seatCheck();
        signIn("15.0");
        Activity list = open(tile(R.string.label_warehouse_main_menu), "Receipts");

        // The print jobs are collected from before the row menu is used, and the test waits until
        // one arrives.
        List<Object[]> printed = printJobs(list);
        rowMenu(list, "WH/IN/00001", list.getString(R.string.print_label));
        chooseFromList("Picking Operations");
        idleUntil(() -> !printed.isEmpty());

        scan(list, "WH/IN/00001");
        Activity details = next(list);
        Activity chairs = next(details);
        // the Table is not in the receipt
        scan(chairs, "601647855651");
        // The unknown product is answered with a snack bar, and its text is waited for before the
        // next scan.
        waitFor(chairs, chairs.getString(R.string.snack_no_such_product_in_transfer));
        scan(chairs, "601647855631");
        // < and then 6 on the quantity pad enter 6 of the 10 chairs; the 4 left go to the
        // backorder checked at the end.
        tap(chairs, "<");
        tap(chairs, "6");
        tap(chairs, "Apply quantity");
        // Applying less than the demand brings up a prompt, answered with Take less items.
        press("Take less items");
        back(details, chairs);

        Activity boxes = open(details, "[FURN_5555] Cable Management Box");
        scan(boxes, "601647855638");
        // The lot is scanned after the product, and all 5 boxes go into it before Put in pack
        // packs the line.
        scan(boxes, "LOT-0002");
        tap(boxes, "<");
        tap(boxes, "5");
        tap(boxes, "Put in pack");
        back(details, boxes);
        // no buttons of a customer's own server, no freight, package or packer rows on a receipt, no Add packages
        // (the row menu opens the packages screen), and no rows that the receipt leaves empty
        for (int hidden : new int[]{R.id.btn_redjepacket, R.id.btn_reserve, R.id.freight_service_layout, R.id.package_layout, R.id.qty_package_layout, R.id.packer_layout,
                R.id.btn_add_packages, R.id.account_id_view, R.id.picker_id_view, R.id.checker_id_view, R.id.tracking_ref, R.id.tv_wave,
                R.id.tv_availability, R.id.tv_order_nr, R.id.tv_recipient_name, R.id.warning_label}) {
            // isShown is false when the view or any parent is not visible, so a view inside a
            // hidden layout passes too; an id missing from the layout gives null and throws.
            assertFalse(details.findViewById(hidden).isShown());
        }

        tap(details, "Validate");
        // Validate first brings up the quality check; passing it and then OK finish validation.
        waitFor(details, "Seat intact");
        tap(details, details.getString(R.string.pass));
        press("OK");
        idleUntil(() -> "done".equals(server.record("stock.picking", 1).get("state")));
        // back on the list, which is loaded again: the backorder is listed
        back(list, details);
        // The backorder's name is read from the server, and the reloaded list must show it.
        waitFor(list, String.valueOf(records("stock.picking", "backorder_id", 1).get(0).get("name")));

        Map<String, Object> lot = records("stock.production.lot", "name", "LOT-0002").get(0);
        Map<String, Object> boxQuant = records("stock.quant", "lot_id", lot.get("id"), "location_id", 9).get(0);
        assertEquals(5.0, boxQuant.get("quantity"));
        // Product 1's quant at location 9 holds the 6 chairs done.
        assertEquals(6.0, records("stock.quant", "product_id", 1, "location_id", 9).get(0).get("quantity"));
        // both lines went into one new package
        assertEquals(boxQuant.get("package_id"), records("stock.quant", "product_id", 1, "location_id", 9).get(0).get("package_id"));
        assertEquals("pass", server.record("quality.check", checkId).get("quality_state"));
        Map<String, Object> backorder = records("stock.picking", "backorder_id", 1).get(0);
        // The backorder's move asks for the 4 chairs not done.
        assertEquals(4.0, records("stock.move", "picking_id", backorder.get("id")).get(0).get("product_uom_qty"));
    }

    @Test
    public void chairsAreScrappedFromTheTransferScreen() {
        signIn("15.0");
        Activity list = open(tile(R.string.label_warehouse_main_menu), "Receipts");
        scan(list, "WH/IN/00001");
        Activity chairs = next(next(list));
        scan(chairs, "601647855631");
        tap(chairs, "<");
        tap(chairs, "2");
        // The scrap menu item is clicked through the shadow without a menu being shown; OK
        // confirms the 2 entered.
        shadowOf(chairs).clickMenuItem(R.id.menu_scrap);
        press("OK");
        // Any done scrap matches, since this test makes only one.
        idleUntil(() -> !records("stock.scrap", "state", "done").isEmpty());
        Map<String, Object> scrap = records("stock.scrap", "state", "done").get(0);
        assertEquals(1, scrap.get("product_id"));
        assertEquals(2.0, scrap.get("scrap_qty"));
        assertEquals(4, scrap.get("location_id"));
    }

    @Test
    public void qualityCheckIsFailed() {
        int checkId = seatCheck();
        signIn("15.0");
        Activity list = open(tile(R.string.label_warehouse_main_menu), "Receipts");
        scan(list, "WH/IN/00001");
        Activity details = next(list);
        // The quality checks button can be absent or hidden at first, so the test waits for both
        // the view and its visibility.
        idleUntil(() -> details.findViewById(R.id.btn_quality_checks) != null && details.findViewById(R.id.btn_quality_checks).isShown());
        tap(details.findViewById(R.id.btn_quality_checks));
        waitFor(details, "Seat intact");
        tap(details, details.getString(R.string.fail));
        idleUntil(() -> "fail".equals(server.record("quality.check", checkId).get("quality_state")));
    }

    @Test
    public void photoIsAttachedToTheReceipt() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed to JPEG gives real image bytes, which the last assertion
        // compares byte for byte with what the server stored.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver returns those bytes for the photo's URI, so the picked gallery item
        // reads as the JPEG.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        signIn("15.0");
        Activity list = open(tile(R.string.label_warehouse_main_menu), "Receipts");
        scan(list, "WH/IN/00001");
        Activity chairs = next(next(list));
        shadowOf(chairs).clickMenuItem(R.id.menu_attach_photo);
        tap(chairs, chairs.getString(R.string.image_picker_dialog_gallery_button));
        // the gallery answers with the photo picked
        ShadowActivity shadow = shadowOf(chairs);
        // The gallery intent the screen started is answered with RESULT_OK and the photo URI, as a
        // picker would answer.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        tap(chairs, chairs.getString(R.string.title_add_attachment));
        idleUntil(() -> !records("ir.attachment", "res_model", "stock.picking", "res_id", 1).isEmpty());
        // The attachment's datas field holds base64; decoding it must give back exactly the JPEG
        // bytes, so the app sent the file unchanged.
        assertArrayEquals(jpeg.toByteArray(), Base64.getDecoder().decode(
                (String) records("ir.attachment", "res_model", "stock.picking", "res_id", 1).get(0).get("datas")));
    }

    /** A quality check of the receipt's chairs, to do. */
    private int seatCheck() {
        // Tied to picking 1 and product 1, the receipt and its chairs in these tests; the returned
        // id lets the tests read back quality_state.
        Map<String, Object> check = new HashMap<>();
        check.put("name", "QC/00001");
        check.put("title", "Seat intact");
        check.put("picking_id", 1);
        check.put("product_id", 1);
        return (int) server.call("quality.check", "create", check);
    }
}
