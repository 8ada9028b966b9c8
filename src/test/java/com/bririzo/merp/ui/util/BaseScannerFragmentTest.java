package com.bririzo.merp.ui.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.StandInSession;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.datalogic.device.info.SYSTEM;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import odoo.standin.OdooServer;

/** A scan reaches a screen's handler the way each source delivers it. */
@RunWith(RobolectricTestRunner.class)
public class BaseScannerFragmentTest {

    /** A scanning screen that only takes note of the codes it is handed. */
    public static class ScanScreen extends BaseScannerFragment {
        /**
         * Codes are added in the order they arrive, so a test can compare this with an exact list.
         */
        final List<String> handled = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Sets the search profile to the inherited product profile as soon as the fragment is
            // created.
            setSearchProfile(mProductProfile);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Only a button with the id btn_scan is built, because the camera test clicks it and
            // expects CameraScannerActivity to be started.
            FrameLayout root = new FrameLayout(inflater.getContext());
            ImageButton scan = new ImageButton(inflater.getContext());
            scan.setId(R.id.btn_scan);
            root.addView(scan);
            return root;
        }

        @Override
        protected void handleScannedCode(String barcode) {
            handled.add(barcode);
        }

        /**
         * Left empty, since the tests look only at which codes reach handleScannedCode.
         */
        @Override
        protected void processScanResult(String barcode, int code, ErpRecord record) {
        }
    }

    /** Hosts the screen in id_content and hands it results, as the warehouse activities do. */
    public static class HostActivity extends ErpBaseUserActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.id_content);
            setContentView(content);
            // commitNow adds the fragment before onCreate returns, so the fragment is in place
            // once setup() is done and screen() can find it.
            getSupportFragmentManager().beginTransaction().add(R.id.id_content, new ScanScreen()).commitNow();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The camera activity is started from the host, so its result arrives here and has to
            // be passed on to the fragment in id_content, or the scan never reaches the screen.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private OdooServer server;

    @Before
    public void setUp() {
        server = OdooServer.start();
        // Every test works with a session signed in against this server.
        StandInSession.signIn(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        // The scanner type is a static field, so it outlives the test; clearing it keeps the
        // Datalogic setting from carrying into the next test.
        SYSTEM.BARCODE_SCANNER_TYPE = null;
        server.stop();
    }

    private static HostActivity start() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private static ScanScreen screen(HostActivity host) {
        return (ScanScreen) host.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    @Test
    public void scanFromTheDevicesDecodeBroadcastReachesTheScreen() {
        // A Datalogic device: its scanner engine sends each code as a broadcast.
        SYSTEM.BARCODE_SCANNER_TYPE = "IMAGER";
        HostActivity host = start();

        // The action, category and extra make up the decode broadcast as the device's scanner
        // engine sends it, with the code in the barcode_string extra.
        host.sendBroadcast(new Intent("com.datalogic.decodewedge.decode_action")
                .addCategory("com.datalogic.decodewedge.decode_category")
                .putExtra("com.datalogic.decode.intentwedge.barcode_string", "4006381333931"));
        // The receiver runs from the main looper, so the looper has to be idled before the result
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("4006381333931"), screen(host).handled);
    }

    @Test
    public void cameraResultIsTakenAsAScan() {
        HostActivity host = start();
        // Clicking the scan button should start the camera screen for a result.
        host.findViewById(R.id.btn_scan).performClick();

        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CameraScannerActivity.class.getName(), camera.intent.getComponent().getClassName());
        // What the camera screen returns for a GS1-128 label.
        Intent result = CaptureManager.resultIntent(new BarcodeResult(
                new Result("]C10109501101020917", null, null, BarcodeFormat.CODE_128), null), null);
        // Delivered to the host's onActivityResult, which passes it on to the screen.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();

        // The leading "]C1" of what the camera returned is gone from the code the handler gets.
        assertEquals(List.of("0109501101020917"), screen(host).handled);
    }
}
