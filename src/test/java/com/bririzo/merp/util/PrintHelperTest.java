package com.bririzo.merp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.StandInSession;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import odoo.standin.OdooServer;

@RunWith(RobolectricTestRunner.class)
public class PrintHelperTest {

    private static final int PICKING = 2;
    private OdooServer server;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        server = OdooServer.start();
        server.setVersion("15.0");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StandInSession.signIn(activity, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StockPicking picking() {
        ErpRecord record = new ErpRecord();
        record.put("id", PICKING);
        return new StockPicking(record);
    }

    /** What the server sends for a GET with the app's session. */
    private byte[] fromServer(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path + "?session_id="
                + ErpService.getInstance().getSession().getSessionId()).openConnection();
        return connection.getInputStream().readAllBytes();
    }

    private static void choose(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void pickingReportReachesThePrintManagerAsThePdfTheServerSent() throws Exception {
        // The print service of this machine: it takes the job the app hands it.
        List<Object[]> jobs = new ArrayList<>();
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // Under Robolectric the manager is made for the base context; on a device it is the activity's.
        Field owner = PrintManager.class.getDeclaredField("mContext");
        owner.setAccessible(true);
        owner.set(printManager, activity);
        Field service = PrintManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(printManager, Proxy.newProxyInstance(IPrintManager.class.getClassLoader(), new Class[]{IPrintManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        jobs.add(args);
                    }
                    return null;
                }));

        new PrintHelper(activity).choosePrintDialog(picking());
        StandInSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        choose("Delivery Slip");
        StandInSession.waitFor(() -> !jobs.isEmpty());

        assertEquals("Document", jobs.get(0)[0]);
        Field adapterField = jobs.get(0)[1].getClass().getDeclaredField("mDocumentAdapter");
        adapterField.setAccessible(true);
        PrintDocumentAdapter document = (PrintDocumentAdapter) adapterField.get(jobs.get(0)[1]);
        File printed = File.createTempFile("printed", ".pdf");
        boolean[] finished = new boolean[1];
        // The adapter closes the descriptor's stream itself.
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE);
        document.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        finished[0] = true;
                    }
                });
        assertTrue(finished[0]);
        byte[] pdf = Files.readAllBytes(printed.toPath());
        assertArrayEquals(fromServer("/report/pdf/stock.report_deliveryslip/" + PICKING), pdf);
        assertTrue(new String(pdf, "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void zplLabelReachesThePrinterAsTheBytesTheServerGave() throws Exception {
        String printer = "AC:3F:A4:10:20:30";
        ErpPreference.setDefaultPrinter(activity, printer);

        new PrintHelper(activity).checkPrintLabel(picking());
        // The picking's attachments are offered with the labels (.zpl) already ticked.
        StandInSession.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        DialogFragment attachments = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
        StandInSession.waitFor(() -> attachments.getView() != null);
        attachments.getView().findViewById(R.id.apply).performClick();

        byte[] label = fromServer("/web/content/1");
        StandInSession.waitFor(() -> BluetoothConnectionInsecure.received(printer).length >= label.length);
        assertTrue(new String(label, "UTF-8").startsWith("^XA"));
        assertArrayEquals(label, BluetoothConnectionInsecure.received(printer));
    }
}
