package com.bririzo.merp.ui.warehouse;

import static com.bririzo.merp.ui.warehouse.StockRig.row;
import static com.bririzo.merp.ui.warehouse.StockRig.scan;
import static com.bririzo.merp.ui.warehouse.StockRig.text;
import static com.bririzo.merp.ui.warehouse.StockRig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // a lot, and a package: their quants
        show(info, list, "LOT-0001", "InfoLotRecyclerAdapter");
        assertTrue(text(row(list, 1)).contains("WH/Stock/Shelf 1"));
        assertTrue(text(row(list, 1)).contains("Quantity|50 Units"));
        show(info, list, "PACK0000001", "InfoLocationRecyclerAdapter");
        assertEquals(2, list.getAdapter().getItemCount());
        // a product: one row per quant
        show(info, list, "601647855631", "InfoProductRecyclerAdapter");
        assertEquals(3, list.getAdapter().getItemCount());

        // an empty barcode is refused; a code scanned into the dialog is written on the product template
        AlertDialog dialog = barcodeDialog(list);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(info.getString(R.string.correct_data), ShadowToast.getTextOfLatestToast());
        assertEquals("601647855631", rig.server.record("product.template", 1).get("barcode"));
        dialog = barcodeDialog(list);
        scan(info, "4006381333931");
        assertEquals("4006381333931", ((EditText) dialog.findViewById(R.id.name_edit_text)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "4006381333931".equals(rig.server.record("product.template", 1).get("barcode")));
    }

    private static void show(InfoActivity info, RecyclerView list, String code, String adapter) {
        scan(info, code);
        until(() -> list.getAdapter() != null && list.getAdapter().getClass().getSimpleName().equals(adapter));
    }

    private static AlertDialog barcodeDialog(RecyclerView list) {
        row(list, 0).findViewById(R.id.btn_set_barcode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }
}
