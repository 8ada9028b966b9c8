package com.bririzo.merp.ui.warehouse;

import static com.bririzo.merp.ui.warehouse.StockRig.row;
import static com.bririzo.merp.ui.warehouse.StockRig.scan;
import static com.bririzo.merp.ui.warehouse.StockRig.tap;
import static com.bririzo.merp.ui.warehouse.StockRig.text;
import static com.bririzo.merp.ui.warehouse.StockRig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.framents.InfoQuantFragment;
import com.bririzo.merp.ui.warehouse.framents.ProductImageDialogFragment;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Quick info from the home grid: scans of a location, lot, package and product, and the product's actions. */
@RunWith(RobolectricTestRunner.class)
public class QuickInfoTest {
    private StockRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.stop();
    }

    @Test
    public void showsQuantsOfEachScanAndSetsABarcode() {
        rig = new StockRig("15.0");
        InfoActivity info = (InfoActivity) rig.openFromHome(R.string.title_quick_info_main_menu);
        RecyclerView list = info.findViewById(R.id.recycler_view);

        // a location: one row per product, its quants summed by the server (20 loose and 5 packed chairs)
        show(info, list, "WH-SHELF-1", "InfoLocationRecyclerAdapter");
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(text(row(list, "Office Chair")).contains("25.0"));
        // a GS1 label of a shelf's lot narrows that scan's lot search only: the box's lot is still found next
        int shelf = (int) rig.server.call("product.product", "create", Map.of("name", "Wall Shelf", "barcode", "07770001000042",
                "tracking", "lot", "type", "product", "uom_id", 1, "uom_po_id", 1));
        rig.server.call("stock.production.lot", "create", Map.of("name", "TRYGS1LOT", "product_id", shelf, "company_id", 1));
        PreferenceManager.getDefaultSharedPreferences(info).edit().putBoolean("gs1_support", true).apply();
        show(info, list, "0107770001000042" + "10TRYGS1LOT", "InfoProductRecyclerAdapter");
        // a lot, and a package: their quants
        show(info, list, "LOT-0001", "InfoLotRecyclerAdapter");
        assertTrue(text(row(list, 1)).contains("WH/Stock/Shelf 1"));
        assertTrue(text(row(list, 1)).contains("Quantity|50 Units"));
        show(info, list, "PACK0000001", "InfoLocationRecyclerAdapter");
        assertEquals(2, list.getAdapter().getItemCount());
        // a product: one row per quant
        show(info, list, "601647855631", "InfoProductRecyclerAdapter");
        assertEquals(3, list.getAdapter().getItemCount());
        // its card: the price in the company's currency, the weight in its unit
        assertTrue(text(row(list, 0)).contains("Price|120.0 $|"));
        assertTrue(text(row(list, 0)).contains("Weight|9.5 kg|"));
        // the card names no field it has no value for
        for (int field : new int[]{R.id.drug_schedule, R.id.field_spd, R.id.field_spm, R.id.ref_location, R.id.refrigerator_id}) {
            assertFalse(row(list, 0).findViewById(field).isShown());
        }
        // its picture and a quant's details open
        tap(row(list, 0).findViewById(R.id.product_image));
        ProductImageDialogFragment image = (ProductImageDialogFragment) info.getSupportFragmentManager().findFragmentByTag("dialog");
        // a picture the server refuses (its products have no image_1920) is told, and the dialog stays
        tap(image.requireView().findViewById(R.id.btn_save));
        until(() -> info.getString(R.string.msg_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(image.getDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // opened as on a phone without a scanner, so the camera shows beside the barcodes
        ErpPreference.setBarcodeScanMode(info, false);
        tap(row(list, "PACK0000001").findViewById(R.id.iv_quant_details));
        ErpPreference.setBarcodeScanMode(info, true);
        Fragment details = info.getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertTrue(details instanceof InfoQuantFragment);
        assertTrue(text(details.getView()).contains("On hand|5.0"));
        // its close button says Close
        assertEquals(info.getString(R.string.close), String.valueOf(((Toolbar) info.findViewById(R.id.toolbar)).getNavigationContentDescription()));
        // the chair's route, among those selectable on products
        assertTrue(text(details.requireView().findViewById(R.id.routes)).contains("Buy"));
        // an additional barcode added in its section and applied: a scan of it finds the chair
        tap(details.requireView().findViewById(R.id.add_new_barcode_line).findViewById(R.id.text_view_title));
        RecyclerView barcodes = details.requireView().findViewById(R.id.additional_barcodes_list);
        EditText additional = row(barcodes, 0).findViewById(R.id.additional_barcode_title);
        additional.setText("CHAIR-2ND");
        // the row's field is captioned, its words kept once filled
        assertEquals(info.getString(R.string.label_barcode), String.valueOf(additional.createAccessibilityNodeInfo().getHintText()));
        // another one scanned with the camera joins the typed one
        tap(details.requireView().findViewById(R.id.add_new_barcode_line).findViewById(R.id.iv_scan_with_camera));
        ((InfoQuantFragment) details).onScan("CHAIR-3RD");
        shadowOf(info).clickMenuItem(R.id.id_menu_apply);
        StockRig.settle();
        assertTrue(rig.server.records("product.barcode.multi").stream().map(code -> code.get("name")).collect(Collectors.toList())
                .containsAll(List.of("CHAIR-2ND", "CHAIR-3RD")));
        list = info.findViewById(R.id.recycler_view);
        show(info, list, "CHAIR-2ND", "InfoProductRecyclerAdapter");
        assertTrue(text(row(list, 0)).contains("Office Chair"));

        // an empty barcode is refused; a code scanned into the dialog is written on the product template and its variant
        AlertDialog dialog = barcodeDialog(list);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(info.getString(R.string.correct_data), ShadowToast.getTextOfLatestToast());
        assertEquals("601647855631", rig.server.record("product.template", 1).get("barcode"));
        dialog = barcodeDialog(list);
        scan(info, "4006381333931");
        assertEquals("4006381333931", ((EditText) dialog.findViewById(R.id.name_edit_text)).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("4006381333931", rig.server.record("product.template", 1).get("barcode"));
        assertEquals("4006381333931", rig.server.record("product.product", 1).get("barcode"));

        // the product's label, in the label wizard's ZPL format, reaches the paired printer
        ErpPreference.setDefaultPrinter(info, "AC:3F:A4:10:20:31");
        shadowOf(info).clickMenuItem(R.id.menu_print);
        StockRig.settle();
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("ZPL Labels", formats.getItemAtPosition(4));
        formats.performItemClick(null, 4, 4);
        until(() -> new String(BluetoothConnectionInsecure.received("AC:3F:A4:10:20:31")).contains("^FD[FURN_7777] Office Chair^FS"));
    }

    @Test
    public void findsAProductByItsAdditionalBarcodeOnOdoo10() {
        // below 11 the scan searches the product's barcode fields, its additional barcodes among them
        rig = new StockRig("10.0");
        rig.server.call("product.barcode.multi", "create", Map.of("name", "CHAIR-2ND", "product_id", 1));
        InfoActivity info = (InfoActivity) rig.openFromHome(R.string.title_quick_info_main_menu);
        RecyclerView list = info.findViewById(R.id.recycler_view);
        show(info, list, "CHAIR-2ND", "InfoProductRecyclerAdapter");
        assertTrue(text(row(list, 0)).contains("Office Chair"));
    }

    /** Quick info on the office chairs, turned to their forecast. */
    private InfoActivity chairsForecast(String version) {
        rig = new StockRig(version);
        InfoActivity info = (InfoActivity) rig.openFromHome(R.string.title_quick_info_main_menu);
        RecyclerView list = info.findViewById(R.id.recycler_view);
        show(info, list, "601647855631", "InfoProductRecyclerAdapter");
        tap(row(list, 0).findViewById(R.id.product_forecasted));
        return info;
    }

    @Test
    public void unreservesFromTheForecastAndReplenishes() {
        // the forecast lists the chairs reserved for the two deliveries; one given back, the delivery waits again
        InfoActivity info = chairsForecast("15.0");
        RecyclerView forecast = info.findViewById(R.id.recycler_view);
        assertEquals(2, forecast.getAdapter().getItemCount());
        tap(row(forecast, "WH/OUT/00001").findViewById(R.id.btn_unreserve));
        assertEquals("confirmed", rig.server.record("stock.picking", 2).get("state"));
        assertEquals(1, forecast.getAdapter().getItemCount());

        // back on the product, replenishing 10 more
        info.onBackPressed();
        StockRig.settle();
        RecyclerView product = info.findViewById(R.id.recycler_view);
        assertEquals("Forecasted|30.0 Units|", text(row(product, 0).findViewById(R.id.product_forecasted)));
        tap(row(product, 0).findViewById(R.id.btn_replenish));
        Dialog replenish = ShadowDialog.getLatestDialog();
        EditText quantity = replenish.findViewById(R.id.qtyTextView);
        assertEquals(info.getString(R.string.hint_set_routes), String.valueOf(((TextView) replenish.findViewById(R.id.routesTextView)).getHint()));
        // no quantity is refused
        quantity.setText("");
        tap(replenish.findViewById(R.id.btn_replenish));
        assertEquals(info.getString(R.string.please_input_qty), ShadowToast.getTextOfLatestToast());
        quantity.setText("10");
        String planned = ((TextView) replenish.findViewById(R.id.dateTextView)).getText().toString();
        tap(replenish.findViewById(R.id.btn_replenish));
        // a receipt of 10 chairs into WH/Stock
        Map<String, Object> receipt = rig.server.record("stock.picking", 7);
        assertEquals(1, receipt.get("picking_type_id"));
        assertEquals(9, receipt.get("location_dest_id"));
        Map<String, Object> move = rig.server.records("stock.move").get(rig.server.records("stock.move").size() - 1);
        assertEquals(1, move.get("product_id"));
        assertEquals(10.0, move.get("product_uom_qty"));
        // planned for the date the dialog showed in Brussels, stored in the server's UTC
        assertEquals(planned, ValueHelper.applyDateTimeTranslation(info, receipt.get("scheduled_date"), ErpFieldType.DATE_TIME));
        // the card, scanned again, forecasts those 10 more
        show(info, product, "601647855631", "InfoProductRecyclerAdapter");
        assertEquals("Forecasted|40.0 Units|", text(row(product, 0).findViewById(R.id.product_forecasted)));
        // the dates read afterwards are still the server's UTC: the packed chairs came in at 08:00, 10:00 in Brussels
        tap(row(product, "PACK0000001").findViewById(R.id.iv_quant_details));
        StockRig.settle();
        Fragment details = info.getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertTrue(details instanceof InfoQuantFragment);
        assertTrue(text(details.getView()).contains("05/02/2024 10:00:00"));
    }

    @Test
    public void forecastOfOdoo16ComesAsValues() {
        InfoActivity info = chairsForecast("16.0");
        RecyclerView forecast = info.findViewById(R.id.recycler_view);
        assertEquals(2, forecast.getAdapter().getItemCount());
        // the delivery's customer comes through its sale order
        assertTrue(text(row(forecast, "WH/OUT/00001")).contains("Deco Addict"));
    }

    private static void show(InfoActivity info, RecyclerView list, String code, String adapter) {
        scan(info, code);
        until(() -> list.getAdapter() != null && list.getAdapter().getClass().getSimpleName().equals(adapter));
    }

    private static AlertDialog barcodeDialog(RecyclerView list) {
        tap(row(list, 0).findViewById(R.id.btn_set_barcode));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
