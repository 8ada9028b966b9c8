package com.bririzo.merp.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.bririzo.merp.StandInSession;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import odoo.standin.OdooServer;

@RunWith(RobolectricTestRunner.class)
public class BaseScannerActivityTest {

    private OdooServer server;

    @Before
    public void setUp() {
        server = OdooServer.start();
        StandInSession.signIn(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scanButtonScreenReturnsTheCodeAndTheRecordItFound() throws InterruptedException {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ItemSearchTask.SearchProfile products = new ItemSearchTask.SearchProfile(10, "product.product",
                new String[]{"id", "name", "barcode"}, new BarcodeSettings(BarcodeType.UNKNOWN, "default_code|barcode"));
        BaseScannerActivity.launchForResult(10, caller, new ItemSearchTask.SearchProfile[]{products});

        ShadowActivity.IntentForResult launched = shadowOf(caller).getNextStartedActivityForResult();
        ActivityController<BaseScannerActivity> controller = Robolectric.buildActivity(BaseScannerActivity.class, launched.intent).setup();
        BaseScannerActivity scanner = controller.get();

        // No scanner on this device: the camera takes the code.
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(CameraScannerActivity.class.getName(), camera.intent.getComponent().getClassName());
        Intent read = CaptureManager.resultIntent(new BarcodeResult(new Result("601647855638", null, null, BarcodeFormat.UPC_A), null), null);
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, read);

        StandInSession.waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("601647855638", result.getStringExtra("SCAN_RESULT"));
        ErpRecord found = (ErpRecord) result.getSerializableExtra(BaseScannerActivity.RESULT_EXTRA_FOUND_RECORD);
        assertEquals("Cable Management Box", found.getStringValue("name"));
    }
}
