/*
 * Drives the order screens end to end through JobTest's helpers against the test server, checking
 * what each screen wrote by reading server records by model and id; the new quotation is
 * sale.order 3 and the new purchase order purchase.order 2, ids the assertions rely on. A screen
 * that starts another is followed by taking the next started intent and starting it, and results
 * are handed back by hand with receiveResult. The first test changes the JVM's default zone, which
 * the @After method resets; picker, pick and linesFor are shared by the tests to reach list
 * dialogs and a loaded lines screen.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.warehouse.framents.SaleOrderLinesFragment;
import com.bririzo.merp.ui.warehouse.model.OrderType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * Sale and purchase orders from their lists: a quotation for a new customer with lines added by
 * scan and by search, its total, its confirmation; then a copy deleted, and a purchase order
 * cancelled and deleted; a purchase order for a vendor with a scanned line.
 */
public class OrdersJobTest extends JobTest {

    /**
     * Returns the fragment tagged Dialog only while its dialog is showing, otherwise null, so
     * idleUntil conditions can poll it until the picker has opened.
     */
    private static DialogFragment picker(SalesOrderCreationActivity create) {
        DialogFragment picker = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("Dialog");
        return picker != null && picker.getDialog() != null && picker.getDialog().isShowing() ? picker : null;
    }

    @After
    public void deviceZone() {
        // A null zone puts the JVM back on its original default, so the zone set by the sale order
        // test does not carry into later tests.
        TimeZone.setDefault(null);
    }

    @Test
    public void createsAndConfirmsASaleOrderForANewCustomerThenCopiesCancelsAndDeletes() {
        // the user and the device in a zone whose day now differs from UTC's
        String zone = LocalTime.now(ZoneOffset.UTC).getHour() < 10 ? "Pacific/Honolulu" : "Pacific/Kiritimati";
        // The server user's zone and the device default are set alike before signIn. Before 10:00
        // UTC Honolulu, at UTC-10, is still on the previous day; from 10:00 on Kiritimati, at
        // UTC+14, is on the next, e.g. 11:00 UTC is 01:00 there the next day.
        server.record("res.users", 2).put("tz", zone);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        // Set before signIn, so the list's first load already carries the price with cents.
        server.record("sale.order.line", 3).put("price_unit", 450.25);
        signIn();
        SalesOrdersListActivity list = start(SalesOrdersListActivity.class, SalesOrdersListActivity.newInstance(app, 0, OrderType.SALES));
        idleUntil(() -> shows(list.getWindow().getDecorView(), "S00002"));
        // the untaxed amount keeps its cents, as the total does
        assertEquals("450.25 USD", ((TextView) row(list.findViewById(R.id.list), "S00002").findViewById(R.id.untaxed_amount_text_view)).getText().toString());
        tap(list.findViewById(R.id.create_fab));
        SalesOrderCreationActivity create = start(SalesOrderCreationActivity.class, nextStarted(SalesOrderCreationActivity.class));
        View screen = create.getWindow().getDecorView();
        tap(create.findViewById(R.id.customer_manual_input_button));
        idleUntil(() -> picker(create) != null && shows(picker(create).getDialog().getWindow().getDecorView(), "Deco Addict"));
        // btn_create in the partner picker opens the new customer form instead of choosing an
        // existing partner.
        tap(picker(create).getDialog().findViewById(R.id.btn_create));
        idleUntil(() -> shows(screen, "Confirm"));
        // a customer needs a name
        tap(find(screen, "Confirm"));
        // Confirm with an empty name only shows the empty_name toast and leaves the form open for
        // the fields below.
        assertEquals(app.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.name_id)).setText("Azure Interior");
        ((EditText) create.findViewById(R.id.city_id)).setText("Fremont");
        // a company, not a person
        tap(create.findViewById(R.id.company_button_id));
        tap(find(screen, "Confirm"));
        // The creation screen shows its customer button again once the new customer was saved.
        idleUntil(() -> create.findViewById(R.id.customer_manual_input_button) != null);
        assertEquals(true, server.records("res.partner").stream().filter(p -> "Azure Interior".equals(p.get("name"))).findFirst().get().get("is_company"));
        // The newly saved customer is then chosen through the same picker as an existing partner.
        SaleOrderLinesActivity lines = linesFor(create, "Azure Interior");
        // a line by scan: two office chairs
        scan((BaseScannerFragment) fragment(lines, R.id.id_content), "601647855631");
        // Two chairs give 240 USD, so one costs 120; the table later raises the total to 530, that
        // is 290 for it.
        answer(R.id.product_quantity_text_view, "2");
        idleUntil(() -> shows(lines.getWindow().getDecorView(), "240 USD"));
        // a line by search: one table
        tap(lines.findViewById(R.id.manual_product_input));
        idleUntil(() -> question() != null && shows(question().getWindow().getDecorView(), "[FURN_0002] Table"));
        tap(row(first(question().getWindow().getDecorView(), RecyclerView.class), "[FURN_0002] Table"));
        answer(R.id.product_quantity_text_view, "1");
        idleUntil(() -> shows(lines.getWindow().getDecorView(), "530 USD"));
        // the order's header: the customer's reference
        shadowOf(lines).clickMenuItem(R.id.id_menu_edit);
        // The intent is kept because receiveResult needs it to route the info screen's result back
        // to the lines.
        Intent header = nextStarted(SaleOrderInfoActivity.class);
        SaleOrderInfoActivity info = start(SaleOrderInfoActivity.class, header);
        idleUntil(() -> shows(info.getWindow().getDecorView(), "Azure Interior"));
        ((EditText) info.findViewById(R.id.text_view_customer_reference)).setText("PO-7781");
        // one touch opens the expiration date's picker; the picked day is stored
        touch(info.findViewById(R.id.text_view_expiration_date));
        // DatePickerDialog months count from zero, so updateDate(2024, 6, 31) picks 31 July,
        // stored as 2024-07-31.
        assertTrue(question() instanceof DatePickerDialog);
        ((DatePickerDialog) question()).updateDate(2024, 6, 31);
        answer(null);
        // Dialogs shown so far are counted before applying, so the wait below can tell that a new
        // dialog has appeared since.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(info).clickMenuItem(R.id.id_menu_apply);
        // RESULT_ORDER_UPDATED with the order as a map under EXTRA_ORDER is delivered to the lines
        // screen by hand.
        shadowOf(lines).receiveResult(header, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // The header's save is awaited through the reference before the date is asserted.
        idleUntil(() -> "PO-7781".equals(server.record("sale.order", 3).get("client_order_ref")));
        assertEquals("2024-07-31", server.record("sale.order", 3).get("validity_date"));
        // no lines on the server yet: the spinner closes on the screen's lines
        idleUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertTrue(shows(lines.getWindow().getDecorView(), "530 USD"));
        // in a zone behind UTC the picked day reads back as that day
        ErpService.getInstance().getSession().getUserContext().put("tz", "Pacific/Honolulu");
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        touch(info.findViewById(R.id.text_view_expiration_date));
        ((DatePickerDialog) question()).updateDate(2024, 6, 31);
        answer(null);
        assertEquals("07/31/2024", ((EditText) info.findViewById(R.id.text_view_expiration_date)).getText().toString());
        // leaving the lines saves them and goes back to the list
        lines.onBackPressed();
        // Backing out of the lines starts the quotations list, taken from the next started intent.
        SalesOrdersListActivity quotations = start(SalesOrdersListActivity.class, nextStarted(SalesOrdersListActivity.class));
        idleUntil(() -> shows(quotations.getWindow().getDecorView(), "S00003"));
        // the total the server computes for the saved lines, on the order's row
        assertTrue(shows(row(quotations.findViewById(R.id.list), "S00003"), "530 USD"));
        // The row's menu button opens the order's actions; answer(null) then accepts the
        // confirmation question.
        touch(row(quotations.findViewById(R.id.list), "S00003").findViewById(R.id.sale_menu_button));
        choose(app.getString(R.string.confirm_the_order));
        answer(null);
        idleUntil(() -> "sale".equals(server.record("sale.order", 3).get("state")));
        // Confirming creates exactly one picking whose sale_id is the new order's id 3.
        assertEquals(1, server.records("stock.picking").stream().filter(p -> Integer.valueOf(3).equals(p.get("sale_id"))).count());
        // its delivery is dated as Odoo dates it, so the list of delivery orders sorts and shows it
        Object delivery = server.records("stock.picking").stream().filter(p -> Integer.valueOf(3).equals(p.get("sale_id"))).findFirst().get().get("name");
        // Started with an empty intent, the operations screen lists picking types, and the
        // Delivery Orders card opens their list.
        WarehouseOperationsActivity operations = start(WarehouseOperationsActivity.class, new Intent());
        idleUntil(() -> shows(operations.getWindow().getDecorView(), "Delivery Orders"));
        tap(row(operations.findViewById(R.id.picking_types_list), "Delivery Orders").findViewById(R.id.itemCard));
        ListActivity deliveries = start(ListActivity.class, nextStarted(ListActivity.class));
        idleUntil(() -> shows(deliveries.getWindow().getDecorView(), (String) delivery));

        // every order: the confirmed one is copied into a new quotation, which is deleted
        tap(quotations.findViewById(R.id.linearState));
        // Switching the state filter to all brings in S00001, which is waited for as the sign that
        // the list reloaded.
        choose(app.getString(R.string.all));
        idleUntil(() -> shows(quotations.getWindow().getDecorView(), "S00001"));
        touch(row(quotations.findViewById(R.id.list), "S00003").findViewById(R.id.sale_menu_button));
        // Duplicating S00003 makes quotation S00004, whose partner_id 6 is asserted.
        choose(app.getString(R.string.title_duplicate));
        idleUntil(() -> shows(quotations.getWindow().getDecorView(), "S00004"));
        assertEquals(Integer.valueOf(6), server.record("sale.order", 4).get("partner_id"));
        touch(row(quotations.findViewById(R.id.list), "S00004").findViewById(R.id.sale_menu_button));
        choose(app.getString(R.string.delete));
        answer(null);
        // The quotation counts as deleted once the server has no sale.order 4 left.
        idleUntil(() -> server.record("sale.order", 4) == null);

        // a purchase order is cancelled, then deleted
        SalesOrdersListActivity purchases = start(SalesOrdersListActivity.class, SalesOrdersListActivity.newInstance(app, SalesOrdersListActivity.FILTER_ALL, OrderType.PURCHASE));
        idleUntil(() -> shows(purchases.getWindow().getDecorView(), "P00001"));
        touch(row(purchases.findViewById(R.id.list), "P00001").findViewById(R.id.sale_menu_button));
        choose(app.getString(R.string.delete));
        answer(null);
        idleUntil(() -> server.record("purchase.order", 1) == null);
        // After the delete, stock.picking 1 is still there, in the cancel state.
        assertEquals("cancel", server.record("stock.picking", 1).get("state"));
    }

    @Test
    public void createsAPurchaseOrderForAVendorWithAScannedLine() {
        signIn();
        SalesOrdersListActivity list = start(SalesOrdersListActivity.class, SalesOrdersListActivity.newInstance(app, 0, OrderType.PURCHASE));
        tap(list.findViewById(R.id.create_fab));
        SalesOrderCreationActivity create = start(SalesOrderCreationActivity.class, nextStarted(SalesOrderCreationActivity.class));
        // The assertion further down expects this order's partner_id to be 5.
        SaleOrderLinesActivity lines = linesFor(create, "Wood Corner");
        scan((BaseScannerFragment) fragment(lines, R.id.id_content), "601647855631");
        answer(R.id.product_quantity_text_view, "4");
        idleUntil(() -> shows(lines.getWindow().getDecorView(), "Office Chair"));
        lines.onBackPressed();
        SalesOrdersListActivity rfqs = start(SalesOrdersListActivity.class, nextStarted(SalesOrdersListActivity.class));
        idleUntil(() -> shows(rfqs.getWindow().getDecorView(), "P00002"));
        assertEquals(Integer.valueOf(5), server.record("purchase.order", 2).get("partner_id"));
        // The quantity 4 answered at the scan is stored as product_qty 4.0 on the new order's
        // line.
        assertEquals(4.0, server.records("purchase.order.line").stream().filter(l -> Integer.valueOf(2).equals(l.get("order_id"))).findFirst().get().get("product_qty"));
    }

    /** Before 13.0 the vendors to pick are the partners flagged supplier. */
    @Test
    public void createsAPurchaseOrderOnOdoo11() {
        // The version is set before the shared scenario runs, so its signIn already sees 11.0.
        server.setVersion("11.0");
        createsAPurchaseOrderForAVendorWithAScannedLine();
    }

    /** Edit order's pickers list the server's payment terms, quotation templates and tags; the picks are kept, also when the device turns. */
    @Test
    public void picksAPaymentTermAQuotationTemplateAndATagOnEditOrder() {
        signIn();
        SalesOrdersListActivity list = start(SalesOrdersListActivity.class, SalesOrdersListActivity.newInstance(app, 0, OrderType.SALES));
        tap(list.findViewById(R.id.create_fab));
        SaleOrderLinesActivity lines = linesFor(start(SalesOrderCreationActivity.class, nextStarted(SalesOrderCreationActivity.class)), "Deco Addict");
        shadowOf(lines).clickMenuItem(R.id.id_menu_edit);
        Intent header = nextStarted(SaleOrderInfoActivity.class);
        // Built through an ActivityController with setup so the same screen can later be recreated
        // as on a rotation.
        ActivityController<SaleOrderInfoActivity> turning = Robolectric.buildActivity(SaleOrderInfoActivity.class, header).setup();
        idleUntil(() -> shows(turning.get().getWindow().getDecorView(), "Deco Addict"));
        ((EditText) turning.get().findViewById(R.id.text_view_customer_reference)).setText("PO-7781");
        touch(turning.get().findViewById(R.id.text_view_payment_terms));
        pick("30 Days");
        idleUntil(() -> shows(turning.get().findViewById(R.id.text_view_payment_terms), "30 Days"));
        // the edits stay when the device turns
        SaleOrderInfoActivity info = turning.recreate().get();
        idleUntil(() -> shows(info.findViewById(R.id.text_view_payment_terms), "30 Days"));
        assertEquals("PO-7781", ((EditText) info.findViewById(R.id.text_view_customer_reference)).getText().toString());
        touch(info.findViewById(R.id.text_view_quotation_template));
        pick("Office Setup");
        idleUntil(() -> shows(info.findViewById(R.id.text_view_quotation_template), "Office Setup"));
        touch(info.findViewById(R.id.text_view_tags));
        // The tags picker is a ModelMultiDialogFragment tagged dialog, in lower case unlike the
        // partner picker's Dialog; its view is waited for with a limit of 20_000.
        View tags = idleFor(() -> info.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ModelMultiDialogFragment
                ? ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("dialog")).getView() : null, 20_000);
        idleUntil(() -> shows(tags, "Services"));
        touch(row(tags.findViewById(R.id.recycler_view), "Services"));
        // Selecting Services and Product gives tag_ids [1, 2] on the server.
        touch(row(tags.findViewById(R.id.recycler_view), "Product"));
        tap(tags.findViewById(R.id.apply));
        idleUntil(() -> shows(info.findViewById(R.id.text_view_tags), "Services"));
        shadowOf(info).clickMenuItem(R.id.id_menu_apply);
        shadowOf(lines).receiveResult(header, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        idleUntil(() -> Integer.valueOf(1).equals(server.record("sale.order", 3).get("sale_order_template_id")));
        // 30 Days is payment term 2 and Office Setup is template 1 on the server.
        assertEquals(2, server.record("sale.order", 3).get("payment_term_id"));
        assertEquals(Arrays.asList(1, 2), server.record("sale.order", 3).get("tag_ids"));
        assertEquals("PO-7781", server.record("sale.order", 3).get("client_order_ref"));
        // the template's onchange leaves the order its name
        assertEquals("S00003", server.record("sale.order", 3).get("name"));
    }

    /** Chooses the row that shows the text in the list dialog on screen, as a finger does. */
    private static void pick(String text) {
        // Waits until the dialog on screen is an AlertDialog showing the text, then touches that
        // row.
        idleUntil(() -> question() instanceof AlertDialog && shows(question().getWindow().getDecorView(), text));
        touch(row(((AlertDialog) question()).getListView(), text));
    }

    /** Picks the partner from the creation screen's picker and opens the new order's loaded lines. */
    private SaleOrderLinesActivity linesFor(SalesOrderCreationActivity create, String partner) {
        tap(create.findViewById(R.id.customer_manual_input_button));
        idleUntil(() -> picker(create) != null && shows(picker(create).getDialog().getWindow().getDecorView(), partner));
        ListView partners = picker(create).getDialog().findViewById(R.id.list);
        View row = row(partners, partner);
        // indexOfChild gives the row's place among the visible children, which equals its adapter
        // position while the list shows from its first item.
        partners.performItemClick(row, partners.indexOfChild(row), 0);
        SaleOrderLinesActivity lines = start(SaleOrderLinesActivity.class, nextStarted(SaleOrderLinesActivity.class));
        // Waits for the lines fragment to exist and report its load complete, so callers scan into
        // lines already loaded.
        idleUntil(() -> fragment(lines, R.id.id_content) != null && ((SaleOrderLinesFragment) fragment(lines, R.id.id_content)).isLoadComplete());
        return lines;
    }
}
