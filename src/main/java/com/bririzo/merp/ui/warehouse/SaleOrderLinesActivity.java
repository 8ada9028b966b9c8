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
import com.bririzo.merp.ui.warehouse.framents.SaleOrderLinesFragment;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.util.ValueHelper;

import java.util.Collections;

/**
 * The lines of one sale or purchase order, loaded by id; the toolbar shows the order's total.
 */
public class SaleOrderLinesActivity extends ErpBaseUserActivity {

    private static final String EXTRA_ORDER_ID = "SaleOrderLinesActivity.EXTRA_ORDER_ID";

    private ErpId mOrderId;
    private int mFilterState;
    private OrderType mOrderType;
    private Order mOrder;
    private LoadingView mLoadingView;

    /**
     * filterState is the list's state filter, handed back when the lines return to the list.
     */
    public static Intent newInstance(Context context, ErpId orderId, int filterState, OrderType orderType) {
        Intent intent = new Intent(context, SaleOrderLinesActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(SalesOrdersListActivity.EXTRA_STATE_SELECTION, filterState);
        intent.putExtra(SalesOrdersListActivity.EXTRA_ORDER_TYPE, orderType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer);
        mOrderId = (ErpId) getIntent().getSerializableExtra(EXTRA_ORDER_ID);
        mFilterState = getIntent().getIntExtra(SalesOrdersListActivity.EXTRA_STATE_SELECTION, 0);
        mOrderType = (OrderType) getIntent().getSerializableExtra(SalesOrdersListActivity.EXTRA_ORDER_TYPE);
        mLoadingView = findViewById(R.id.loading_view);
        mLoadingView.setOnReloadClickListener(view -> loadOrder());
        if (savedInstanceState == null) {
            loadOrder();
        } else {
            mLoadingView.stopLoading();
        }
    }

    private void loadOrder() {
        mLoadingView.startLoading();
        boolean isSales = OrderType.SALES.equals(mOrderType);
        ErpService.getInstance().getDataService().loadModelData(isSales ? SaleOrder.MODEL : "purchase.order",
                Collections.singleton(mOrderId),
                isSales ? SaleOrder.fields(SaleOrder.getFields()) : PurchaseOrder.fields(PurchaseOrder.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        mLoadingView.stopLoading();
                        mOrder = isSales ? new SaleOrder(response.getResult().get(0)) : new PurchaseOrder(response.getResult().get(0));
                        setTitle(mOrder.getName());
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.id_content, SaleOrderLinesFragment.newInstance(mOrder, mFilterState, mOrderType), null)
                                .commitAllowingStateLoss();
                    }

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
     * Shows the total the lines add up to, in the order's currency.
     */
    public void updateTotal(float total) {
        String currency = mOrder != null && mOrder.getCurrency() != null ? mOrder.getCurrency().getValue() : "";
        setActionBarSubTitle(getString(R.string.SO_subtotal_format, ValueHelper.getStringBeautyFormat(total), currency));
    }

    /**
     * Leaving the lines saves the ones not written yet; the save then returns to the order list.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
        if (fragment instanceof SaleOrderLinesFragment && ((SaleOrderLinesFragment) fragment).isLoadComplete()
                && ((SaleOrderLinesFragment) fragment).haveNotSavedLine()) {
            ((SaleOrderLinesFragment) fragment).applyLines();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera scan the lines open through this activity answers here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
