package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.SaleOrdersListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sale orders, or the purchase orders, newest first. The state filter shows the quotations
 * (requests for quotation) or every order; the button creates a new order.
 */
public class SalesOrdersListActivity extends ErpBaseUserActivity implements SaleOrdersListRecyclerAdapter.OrderListener {

    public static final String EXTRA_ORDER_TYPE = "SalesOrdersListActivity.EXTRA_ORDER_TYPE";
    public static final String EXTRA_STATE_SELECTION = "SalesOrdersListActivity.EXTRA_STATE_SELECTION";
    public static final String EXTRA_ORDER = "SalesOrdersListActivity.EXTRA_ORDER";

    public static final int FILTER_QUOTATIONS = 0;
    public static final int FILTER_ALL = 1;

    private OrderType mOrderType;
    private int mFilterState;
    private RecyclerView mList;
    private LoadingView mLoadingView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyMessage;
    private TextView mTextViewState;

    public static Intent newInstance(Context context, int filterState, OrderType orderType) {
        Intent intent = new Intent(context, SalesOrdersListActivity.class);
        intent.putExtra(EXTRA_STATE_SELECTION, filterState);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        mOrderType = (OrderType) getIntent().getSerializableExtra(EXTRA_ORDER_TYPE);
        mFilterState = getIntent().getIntExtra(EXTRA_STATE_SELECTION, FILTER_QUOTATIONS);
        setTitle(isSales() ? R.string.create_SO : R.string.create_PO);

        mList = findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mLoadingView = findViewById(R.id.loading_view);
        mLoadingView.setOnReloadClickListener(view -> loadOrders());
        mEmptyMessage = findViewById(R.id.empty_data_message);
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this::loadOrders);

        mTextViewState = findViewById(R.id.textViewState);
        PopupMenu popupMenu = new PopupMenu(this, mTextViewState, Gravity.END);
        popupMenu.getMenu().add(0, FILTER_QUOTATIONS, 1, isSales() ? R.string.state_quotation : R.string.rfq);
        popupMenu.getMenu().add(0, FILTER_ALL, 1, R.string.all);
        popupMenu.setOnMenuItemClickListener(item -> {
            mFilterState = item.getItemId();
            loadOrders();
            return true;
        });
        findViewById(R.id.linearState).setOnClickListener(view -> popupMenu.show());

        findViewById(R.id.create_fab).setOnClickListener(view -> openCreation(null));
    }

    /**
     * Runs on every start, so orders changed on the screens opened from here show on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadOrders();
    }

    private boolean isSales() {
        return OrderType.SALES.equals(mOrderType);
    }

    private void loadOrders() {
        mTextViewState.setText(mFilterState == FILTER_ALL ? R.string.all : isSales() ? R.string.state_quotation : R.string.rfq);
        mLoadingView.startLoading();
        List<Object> domain = new ArrayList<>();
        if (mFilterState == FILTER_QUOTATIONS) {
            domain.add(OEDomain.in("state", isSales() ? Arrays.asList("draft", "sent") : Arrays.asList("draft", "sent", "to approve")));
        }
        ErpService.getInstance().getDataService().loadData(isSales() ? SaleOrder.MODEL : "purchase.order",
                isSales() ? SaleOrder.fields(SaleOrder.getFields()) : PurchaseOrder.fields(PurchaseOrder.getFields()),
                null, domain, new ErpPageController(0, 0, "id desc"), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        mLoadingView.stopLoading();
                        List<Order> orders = new ArrayList<>();
                        for (ErpRecord record : response.getResult().getRecords()) {
                            orders.add(isSales() ? new SaleOrder(record) : new PurchaseOrder(record));
                        }
                        mEmptyMessage.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                        SaleOrdersListRecyclerAdapter adapter = new SaleOrdersListRecyclerAdapter(SalesOrdersListActivity.this,
                                orders, mOrderType, SalesOrdersListActivity.this);
                        adapter.setFilter(mFilterState);
                        mList.setAdapter(adapter);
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

                    @Override
                    public void onFinish() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void openCreation(Order order) {
        Intent intent = new Intent(this, SalesOrderCreationActivity.class);
        intent.putExtra(EXTRA_STATE_SELECTION, mFilterState);
        intent.putExtra(EXTRA_ORDER_TYPE, mOrderType);
        intent.putExtra(EXTRA_ORDER, order);
        startActivity(intent);
    }

    /**
     * The copy is a new quotation, so the list is loaded again to show it.
     */
    @Override
    public void onClickDuplicate(ErpId duplicatedOrderID) {
        loadOrders();
    }

    @Override
    public void onClickEdit(Order orderData) {
        openCreation(orderData);
    }
}
