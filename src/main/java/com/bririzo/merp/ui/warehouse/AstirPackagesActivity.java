/*
 * Shows the packages linked to one picking and sends their edited values back when the screen is
 * left. onCreate reads the StockPicking from the extra that newInstance sets, prepares the list
 * and loading view, and calls loadPackages. loadPackages searches the package model for records
 * whose picking_id is the picking's id and wraps the result in an AstirPackageAdapter.
 * onBackPressed then writes each package in that adapter through updateModel before the screen
 * closes.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.AstirPackageAdapter;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingPackage;
import com.bririzo.merp.util.ValueHelper;


/**
 * The shipping packages of a picking, with their quantity and weight. Changes are written back
 * when the screen is left.
 */
public class AstirPackagesActivity extends ErpBaseUserActivity {

    private static final String EXTRA_PICKING = "AstirPackagesActivity.EXTRA_PICKING";

    private StockPicking mPicking;
    private RecyclerView mList;
    private LoadingView mLoadingView;
    private AstirPackageAdapter mAdapter;

    public static Intent newInstance(Context context, StockPicking picking) {
        Intent intent = new Intent(context, AstirPackagesActivity.class);
        intent.putExtra(EXTRA_PICKING, picking);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astir_packages);
        // The extra must be present, as newInstance provides; without it mPicking is null and the
        // next line fails.
        mPicking = (StockPicking) getIntent().getSerializableExtra(EXTRA_PICKING);
        setTitle(mPicking.getReference());
        mList = findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mLoadingView = findViewById(R.id.loading_view);
        // The reload button runs the whole search again, and on success a new adapter replaces the
        // old one.
        mLoadingView.setOnReloadClickListener(view -> loadPackages());
        loadPackages();
    }

    private void loadPackages() {
        mLoadingView.startLoading();
        ErpService.getInstance().getDataService().loadSearchData(StockPickingPackage.MODEL,
                StockPickingPackage.fields(StockPickingPackage.FIELDS), null,
                OEDomain.create(OEDomain.eq("picking_id", mPicking.getId())), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        mLoadingView.stopLoading();
                        // A new adapter is made on every success, and mAdapter stays null until
                        // the first one arrives, which onBackPressed checks.
                        mAdapter = new AstirPackageAdapter(ValueHelper.convertRecords(response.getResult().getRecords(), StockPickingPackage::new));
                        mList.setAdapter(mAdapter);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        mLoadingView.stopLoading(true);
                    }
                }, true);
    }

    /**
     * Each package is written with its own values, the linked records as plain ids.
     */
    @Override
    public void onBackPressed() {
        // When no load has succeeded there is nothing to write, and the screen just closes.
        if (mAdapter != null) {
            for (StockPickingPackage spp : mAdapter.getData()) {
                ErpRecord values = new ErpRecord();
                for (String key : spp.toMap().keySet()) {
                    // The id is passed as the record to update rather than as a value, and
                    // display_name is left out.
                    if (!key.equals("id") && !key.equals("display_name")) {
                        ErpIdPair pair = ValueHelper.dataToErpIdPair(spp.get(key));
                        // A value that dataToErpIdPair turns into a pair is written as its key, so
                        // an [id, name] link is sent as the id; other values are sent as read.
                        values.put(key, pair != null ? pair.getKey() : spp.get(key));
                    }
                }
                // One request goes out per package; none is awaited, the empty handler ignores
                // each reply, and super.onBackPressed runs right after they are sent.
                ErpService.getInstance().getDataService().updateModel(values, spp.getId(), StockPickingPackage.MODEL,
                        new JsonResponseHandler<ErpBooleanResponse>() {
                            @Override
                            public void onSuccess(ErpBooleanResponse response) {
                            }
                        });
            }
        }
        super.onBackPressed();
    }
}
