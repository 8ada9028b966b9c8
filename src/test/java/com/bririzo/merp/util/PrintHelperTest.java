/*
 * Checks that printing a picking's label sends the default Bluetooth printer exactly the bytes the
 * server serves for that content. PrintHelper.checkPrintLabel opens a fragment tagged "Dialog"
 * that lists the picking's attachments, and pressing its apply button starts the print. fromServer
 * fetches the same path directly with the app's session id. BluetoothConnectionInsecure.received
 * then gives what reached the printer's address, so the two can be compared byte for byte. setUp
 * signs in on an activity, because both the helper and the dialog need one.
 */
package com.bririzo.merp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;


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

import java.net.HttpURLConnection;
import java.net.URL;

import odoo.standin.OdooServer;

@RunWith(RobolectricTestRunner.class)
public class PrintHelperTest {

    /**
     * Record id of the picking whose attachments are offered.
     */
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
        // The session_id comes from ErpService's current session, so the request counts as the
        // signed-in app's.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path + "?session_id="
                + ErpService.getInstance().getSession().getSessionId()).openConnection();
        return connection.getInputStream().readAllBytes();
    }

    @Test
    public void zplLabelReachesThePrinterAsTheBytesTheServerGave() throws Exception {
        // Used only as the default printer and as the key under which received bytes are looked
        // up.
        String printer = "AC:3F:A4:10:20:30";
        ErpPreference.setDefaultPrinter(activity, printer);

        new PrintHelper(activity).checkPrintLabel(picking());
        // The picking's attachments are offered with the labels (.zpl) already ticked.
        StandInSession.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        DialogFragment attachments = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
        // A second wait is needed because the fragment exists before its view does, and clicking
        // apply on a null view would throw.
        StandInSession.waitFor(() -> attachments.getView() != null);
        attachments.getView().findViewById(R.id.apply).performClick();

        // This is fetched after the click so that the wait below knows how many bytes to expect.
        byte[] label = fromServer("/web/content/1");
        // The wait only needs at least that many bytes; the exact comparison below still fails if
        // more arrived.
        StandInSession.waitFor(() -> BluetoothConnectionInsecure.received(printer).length >= label.length);
        // ZPL labels begin with ^XA, so this shows the bytes are a label and not some other
        // attachment.
        assertTrue(new String(label, "UTF-8").startsWith("^XA"));
        assertArrayEquals(label, BluetoothConnectionInsecure.received(printer));
    }
}
