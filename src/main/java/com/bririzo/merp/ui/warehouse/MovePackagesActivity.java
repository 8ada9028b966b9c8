/*
 * Screen that lists the package levels of a stock picking and lets a barcode scan toggle whether
 * each one is done. onCreate reads the StockPicking passed in the intent and requests its package
 * level records; the list and adapter are created only when that reply arrives. Scans come from
 * the EMDK handle, which is recreated in onResume and destroyed in onPause. Each code starts an
 * ItemSearchTask against packages, and a found package flips the done flag of the matching row. At
 * most one search runs at a time; it is tracked in mSearchTask and cancelled in onStop.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKHandle;
import com.bririzo.merp.emdk.SoftScannerListenerOld;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.adapters.PackagesListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.util.Config;

public class MovePackagesActivity extends ErpBaseUserActivity implements MerpEMDKHandle.HandleListener, SoftScannerListenerOld {
    protected static final int REQUEST_CODE_SCAN_PACKAGE = 1;

    private static final String STOCK_PICKING_EXTRA = "MovePackagesActivity.STOCK_PICKING_EXTRA";

    private RecyclerView mPackagesList;
    private PackagesListRecyclerAdapter mAdapter;
    private AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    private MerpEMDKHandle mEMDKHandle;
    private ItemSearchTask.SearchProfile mSoftSearchProfile;

    public static Intent getInstance(Context packageContext, StockPicking stockPicker){
        Intent intent = new Intent(packageContext, MovePackagesActivity.class);
        intent.putExtra(STOCK_PICKING_EXTRA, stockPicker);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_packages);

        // getInstance writes the picking under this same key as a Serializable extra.
        StockPicking stockPicking = (StockPicking) getIntent().getSerializableExtra(STOCK_PICKING_EXTRA);

        loadPackageLevels(stockPicking);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any handle left from an earlier resume is destroyed before a new one is created, so only
        // one handle listens at a time.
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
        }
        mEMDKHandle = new MerpEMDKHandle();
        mEMDKHandle.init(this, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    private void loadPackageLevels(final StockPicking stockPicking) {
        // Records of the package level model are requested by the ids held in the picking's
        // package ids to-many field, reading only the listed fields.
        ErpService.getInstance().getDataService().loadModelData(
                StockPackageLevel.getModel(),
                stockPicking.getToManyData(StockPicking.getFieldsPackageIds()),
                StockPackageLevel.fields(StockPackageLevel.FIELDS),
                new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                        // The adapter is built here, so until this reply arrives mAdapter is null
                        // and processScanResult ignores scans.
                        mPackagesList = findViewById(R.id.packages_list);
                        mAdapter = new PackagesListRecyclerAdapter(response.getResult());
                        mPackagesList.setAdapter(mAdapter);
                        mPackagesList.setLayoutManager(new LinearLayoutManager(MovePackagesActivity.this));
                    }
            });
    }

    @Override
    public void onBackPressed()
    {
        // Result code 10 is set before finish so it is delivered to the activity that started this
        // one.
        setResult(10);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onScan(final String code) {
        // A scan that arrives while a search is still running is dropped; otherwise handling moves
        // to the UI thread, where the progress dialog and task are created.
        if (mSearchTask != null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleScannedCode(code);
            }
        });
    }

    private void handleScannedCode(final String code) {
        Log.d("mERP", "Scanned code: " + code);

        IWarehouseConfig warehouseConfig = Config.Warehouse.configFactory.config(this);
        // A single profile is used, searching stock.quant.package records with the
        // ProductPackaging fields and the warehouse config's wave picking by name settings.
        ItemSearchTask.SearchProfile[] searchProfile = new ItemSearchTask.SearchProfile[] {
                new ItemSearchTask.SearchProfile(1,  "stock.quant.package", ProductPackaging.FIELDS, warehouseConfig.getWaveStockPickingByNameSettings())
        };

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, this);
        mSearchTask = new ItemSearchTask(this, code, searchProfile) {
            @Override
            protected void onPostExecute(ItemSearchTask.SearchResult result) {
                DialogUtil.hideDialog(dialog);

                // A task that was cancelled or replaced no longer matches mSearchTask, so its
                // result is dropped; this check comes after hiding the dialog so the dialog closes
                // either way.
                if (mSearchTask != this) {
                    return ;
                }
                mSearchTask = null;

                if (result == null) {
                    // no record found
                    return;
                }

                processScanResult(code, result);
            }

            @Override
            protected void onCancelled() {
                DialogUtil.hideDialog(dialog);
            }
        }.execute();
    }

    private void processScanResult(String code, ItemSearchTask.SearchResult result) {
        if (mAdapter == null) {
            return;
        }
        // Every row is checked, not just the first match. The comparison uses only the first
        // record of the search result, and each matching row is redrawn and reported to the
        // adapter.
        for(int i = 0; i < mAdapter.getData().size(); i++){
            ErpRecord packageLevelItem = mAdapter.getData().get(i);
            StockPackageLevel current = new StockPackageLevel(packageLevelItem);
            // toggle the done flag of the package level matching the scanned package
            if(current.getPackage().getKey().equals(result.records.get(0).getId())){
                packageLevelItem.put("is_done", !current.isDone());
                mAdapter.notifyItemChanged(i);
                mAdapter.onClickCheckBoxDone(current, !current.isDone());
            }
        }
    }

    @Override
    public void launchSoftScan(ItemSearchTask.SearchProfile profile) {
        // Calling again with the same profile stops listening and clears it; any other profile
        // replaces it and starts listening.
        if (profile == mSoftSearchProfile) {
            mSoftSearchProfile = null;
            mEMDKHandle.stopListenScannerAsync();
        } else {
            mSoftSearchProfile = profile;
            mEMDKHandle.startListenScannerAsync(true);
        }
    }
}
