package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.DecodeHintType;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.bririzo.merp.R;

/**
 * This is a simple wrapper Activity for a Camera Scanner for a simple scanning purpose
 */
public class CameraScannerActivity extends AppCompatActivity {

    private CaptureManager capture;
    private static final String TITLE_EXTRA = "CameraScannerActivity.EXTRA_TOOLBAR_TITLE";

    public static Intent newInstance(Context context) {
        return new Intent(context, CameraScannerActivity.class);
    }

    /**
     * With a null action no title extra is stored, and onCreate leaves the status text at the
     * layout default.
     */
    public static Intent newInstance(Context context, @Nullable String action) {
        return newInstance(context).putExtra(TITLE_EXTRA, action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_scanner);

        DecoratedBarcodeView barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);

        // CaptureManager reads this intent in initializeFromIntent. The scan action and the GS1
        // hint must be set before that call, or the hint is ignored.
        getIntent().setAction("com.google.zxing.client.android.SCAN");
        // Enable GS1 (FNC1) mode
        getIntent().putExtra(DecodeHintType.ASSUME_GS1.name(), true);

        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), getIntent().getExtras());
        // Starts decoding. The scan result goes back to the caller as the activity result.
        capture.decode();

        String cameraStatusText = getIntent().getStringExtra(TITLE_EXTRA);
        if (cameraStatusText != null) {
            barcodeScannerView.setStatusText(cameraStatusText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded so CaptureManager can open the camera on resume and
        // release it on pause and destroy.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets CaptureManager keep its own state across activity recreation.
        capture.onSaveInstanceState(outState);
    }
}
