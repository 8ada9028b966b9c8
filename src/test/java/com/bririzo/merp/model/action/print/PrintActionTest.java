/*
 * Runs PrintAction against OdooServer with a signed-in session and shared storage rooted in a
 * temporary directory. Each test builds an action from JSON through the app's Gson, gives it
 * active_ids holding id 2, and checks what the activity is asked to start or which toast appears.
 * A qweb-pdf report is saved under Downloads and opened through the file provider, a controller
 * report opens its URL directly, and unmounted storage yields the mount error toast. Each test
 * gets a fresh server, stopped in tearDown.
 */
package com.bririzo.merp.model.action.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.StandInSession;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.util.GsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import odoo.standin.OdooServer;

@RunWith(RobolectricTestRunner.class)
public class PrintActionTest {

    private OdooServer server;

    @Before
    public void setUp() throws Exception {
        server = OdooServer.start();
        // Signs the application in against this server, so the action's requests carry a valid
        // session.
        StandInSession.signIn(RuntimeEnvironment.getApplication(), server);
        // Shared storage as on a device: the public folders (Download) lie in its root.
        Path sdcard = Files.createTempDirectory("sdcard");
        // Both point at the same temporary directory, so the Downloads public directory resolves
        // to a folder inside it.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted on the application, so a permission check before writing to shared storage
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pdfReportActionIsDownloadedIntoDownloadsAndOpenedThroughTheFileProvider() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrintAction action = GsonHelper.getGson().fromJson(
                "{\"type\": \"ir.actions.report\", \"report_type\": \"qweb-pdf\", \"report_name\": \"stock.report_deliveryslip\"}",
                PrintAction.class);
        HashMap<String, Object> context = new HashMap<>();
        // active_ids is an ErpId array; the report is asked for these ids, here only 2, which the
        // report URL and the controller URL below depend on.
        context.put("active_ids", new ErpId[]{new ErpId(2L)});

        action.execute(activity, null, context);
        // The download finishes after execute returns, so the test polls until an activity start
        // has been recorded.
        StandInSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        assertEquals("com.bririzo.merp.provider", open.getData().getAuthority());
        // The read grant lets the viewing app open the content URI without storage access of its
        // own.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file is found from the URI's last path segment, inside the Ventor/Print folder
        // under Downloads.
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ventor/Print"),
                open.getData().getLastPathSegment());
        // Fetches the same report straight from the server, with the session id as a query
        // parameter, so the saved bytes can be compared with what the server serves.
        HttpURLConnection report = (HttpURLConnection) new URL(server.url() + "/report/pdf/stock.report_deliveryslip/2?session_id="
                + ErpService.getInstance().getSession().getSessionId()).openConnection();
        assertArrayEquals(report.getInputStream().readAllBytes(), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void controllerReportActionOpensItsUrlInTheBrowser() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrintAction action = GsonHelper.getGson().fromJson(
                "{\"type\": \"ir.actions.report\", \"report_type\": \"controller\", \"report_file\": \"/stock/labels\"}",
                PrintAction.class);
        HashMap<String, Object> context = new HashMap<>();
        context.put("active_ids", new ErpId[]{new ErpId(2L)});

        // No waiting here: the intent is already recorded when execute returns.
        action.execute(activity, null, context);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The URL is the server URL, then report_file, then the active id, so "/stock/labels" with
        // id 2 gives "/stock/labels/2".
        assertEquals(server.url() + "/stock/labels/2", open.getDataString());
    }

    @Test
    public void reportActionWithoutStorageIsToldNotDownloaded() throws Exception {
        // Overrides the mounted state set in setUp, before the activity and action run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrintAction action = GsonHelper.getGson().fromJson(
                "{\"type\": \"ir.actions.report\", \"report_type\": \"qweb-pdf\", \"report_name\": \"stock.report_deliveryslip\"}",
                PrintAction.class);
        HashMap<String, Object> context = new HashMap<>();
        context.put("active_ids", new ErpId[]{new ErpId(2L)});

        action.execute(activity, null, context);
        StandInSession.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.toast_mount_error), ShadowToast.getTextOfLatestToast());
    }
}
