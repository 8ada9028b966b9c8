/*
 * Shows a waiting message and takes exactly one code, either from the hardware scanner through the
 * inherited handleScannedCode or from CameraScannerActivity through onScan. It then runs an
 * ItemSearchTask over the profiles given to launchForResult. The search decides the reply: no
 * records returns just the code, one record returns it, and several let the user choose one. The
 * running task sits in the inherited mSearchTask until it finishes.
 */
package com.bririzo.merp.ui.scan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ScannerActivity;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes one scan for a caller and searches it over the caller's profiles. The caller gets the code
 * as SCAN_RESULT and the record found, if any, as RESULT_EXTRA_FOUND_RECORD. A hardware scanner
 * delivers the code here directly; a device without one scans with the camera.
 */
public class BaseScannerActivity extends ScannerActivity {

    public static final String RESULT_EXTRA_FOUND_RECORD = "com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD";
    private static final String EXTRA_PROFILES = "com.bririzo.merp.ui.scan.EXTRA_PROFILES";
    private static final int REQUEST_CODE_CAMERA = 1;

    /**
     * Read from the launching Intent on every onCreate, so it is present again after the activity
     * is recreated.
     */
    private ItemSearchTask.SearchProfile[] mProfiles;

    public static void launchForResult(int requestCode, AppCompatActivity activity, ItemSearchTask.SearchProfile[] profiles) {
        Intent intent = new Intent(activity, BaseScannerActivity.class);
        intent.putExtra(EXTRA_PROFILES, profiles);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.waiting_for_scanning);
        setContentView(message);
        mProfiles = (ItemSearchTask.SearchProfile[]) getIntent().getSerializableExtra(EXTRA_PROFILES);
        // savedInstanceState is null only on first creation, so a recreated screen does not start
        // a second camera scan.
        if (savedInstanceState == null && !DeviceUtil.isHaveScanner(this)) {
            startActivityForResult(CameraScannerActivity.newInstance(this), REQUEST_CODE_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // A cancelled camera scan, or one without data, gives null. The screen then closes
            // with no result set, which the caller sees as RESULT_CANCELED.
            String code = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : null;
            if (code == null) {
                finish();
            } else {
                onScan(code);
            }
        }
    }

    @Override
    protected void handleScannedCode(String code) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, this);
        mSearchTask = new ItemSearchTask(this, code, mProfiles) {
            @Override
            protected void onPostExecute(ItemSearchTask.SearchResult result) {
                DialogUtil.hideDialog(dialog);
                mSearchTask = null;
                // A null result or an empty record list counts as nothing found. The caller still
                // gets the scanned code, with a null record.
                if (result == null || result.records == null || result.records.isEmpty()) {
                    finishWithResult(code, null);
                } else if (result.records.size() == 1) {
                    finishWithResult(code, result.records.get(0));
                } else {
                    List<String> names = new ArrayList<>();
                    for (ErpRecord record : result.records) {
                        // Names are listed in the order of result.records, so the chosen index
                        // maps straight back to its record.
                        names.add(record.getDisplayName().trim());
                    }
                    // The cancel action does nothing, so dismissing the choice leaves this screen
                    // open, waiting for another scan.
                    DialogUtil.showChooseOneDialog(BaseScannerActivity.this,
                            getString(R.string.format_found_records_for_search, code), names,
                            index -> finishWithResult(code, result.records.get(index)),
                            () -> {
                            });
                }
            }

            @Override
            protected void onCancelled() {
                // Cancelling only hides the progress dialog. No result is set.
                DialogUtil.hideDialog(dialog);
            }
        }.execute();
    }

    /**
     * Both extras are always set. The record extra is null when nothing was found.
     */
    private void finishWithResult(String code, ErpRecord record) {
        Intent data = new Intent();
        data.putExtra("SCAN_RESULT", code);
        data.putExtra(RESULT_EXTRA_FOUND_RECORD, record);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
