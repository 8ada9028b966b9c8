/*
 * Shows one manufacturing order in the content frame. When the produce flag is set, the produce
 * fragment opens directly; otherwise the order is loaded first and its details fragment is shown.
 * The order id from the intent is kept for the loader and for the reload button, and each fragment
 * replaces the previous one rather than stacking on it. Results of activities started from this
 * screen are handed on through passResultToContent.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.framents.Manufacturing14DetailsFragment;
import com.bririzo.merp.ui.warehouse.framents.ManufacturingDetailsFragment;
import com.bririzo.merp.ui.warehouse.framents.ManufacturingProduceFragment;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;

import java.util.Collections;

/**
 * One manufacturing order. The produce button of the list opens the produce screen straight away;
 * otherwise the order is loaded and its details are shown, from which the work orders and the
 * produce screen open.
 */
public class ManufacturingActivity extends ErpBaseUserActivity {

    private static final String EXTRA_MANUFACTURING_ID = "ManufacturingActivity.EXTRA_MANUFACTURING_ID";
    private static final String EXTRA_PRODUCE = "ManufacturingActivity.EXTRA_PRODUCE";

    private ErpId mManufacturingId;
    private LoadingView mLoadingView;

    /**
     * With produce true, the order is not loaded here; the produce fragment receives only the id.
     */
    public static Intent newInstance(Context context, ErpId manufacturingId, boolean produce) {
        Intent intent = new Intent(context, ManufacturingActivity.class);
        intent.putExtra(EXTRA_MANUFACTURING_ID, manufacturingId);
        intent.putExtra(EXTRA_PRODUCE, produce);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer);
        setTitle(R.string.title_manufacturing);
        mManufacturingId = (ErpId) getIntent().getSerializableExtra(EXTRA_MANUFACTURING_ID);
        mLoadingView = findViewById(R.id.loading_view);
        // The loading view's reload button repeats the same load.
        mLoadingView.setOnReloadClickListener(view -> loadManufacturingOrder());

        // On recreation the fragment manager restores the fragment already shown, so only the
        // loading view is stopped.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(EXTRA_PRODUCE, false)) {
                mLoadingView.stopLoading();
                showFragment(ManufacturingProduceFragment.newInstance(mManufacturingId));
            } else {
                loadManufacturingOrder();
            }
        } else {
            mLoadingView.stopLoading();
        }
    }

    private void loadManufacturingOrder() {
        mLoadingView.startLoading();
        // One id is requested, so the result holds a single order, read as get(0).
        ErpService.getInstance().getDataService().loadModelData(MrpProducation.MODEL, Collections.singleton(mManufacturingId),
                MrpProducation.fields(MrpProducation.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        mLoadingView.stopLoading();
                        MrpProducation production = new MrpProducation(response.getResult().get(0));
                        // Servers from v14 on get their own details fragment; both variants
                        // receive the same loaded order.
                        showFragment(ErpService.getInstance().isV14AndHigher()
                                ? Manufacturing14DetailsFragment.newInstance(production)
                                : ManufacturingDetailsFragment.newInstance(production));
                    }

                    // Both failure paths, a server error answer and a failed request, end loading
                    // with stopLoading(true), since neither can show the order.
                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);
                        mLoadingView.stopLoading(true);
                    }
                });
    }

    /**
     * replace drops whatever fragment the frame held; commitAllowingStateLoss lets this run from a
     * network callback after state has been saved without throwing.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, null)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera scan the screens open through this activity answers here.
        passResultToContent(requestCode, resultCode, data);
    }
}
