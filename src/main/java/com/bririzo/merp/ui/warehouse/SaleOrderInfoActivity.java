package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.SaleOrderInfoFragment;

/**
 * Edits the header of a sale order. A saved order is returned with result code
 * RESULT_ORDER_UPDATED, as a map under EXTRA_ORDER.
 */
public class SaleOrderInfoActivity extends ErpBaseUserActivity {

    public static final String EXTRA_ORDER = "SaleOrderInfoActivity.EXTRA_ORDER";
    public static final int RESULT_ORDER_UPDATED = 101;

    public static Intent newInstance(Context context, ErpRecord order) {
        Intent intent = new Intent(context, SaleOrderInfoActivity.class);
        intent.putExtra(EXTRA_ORDER, order);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer);
        findViewById(R.id.loading_view).setVisibility(View.GONE);

        ErpRecord order = (ErpRecord) getIntent().getSerializableExtra(EXTRA_ORDER);
        SaleOrderInfoFragment.Listener listener = saleOrder -> {
            setResult(RESULT_ORDER_UPDATED, new Intent().putExtra(EXTRA_ORDER, saleOrder.toMap()));
            finish();
        };
        // After recreation the fragment manager restores the form with its edits; it only needs
        // the listener again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, SaleOrderInfoFragment.newInstance(order, listener), SaleOrderInfoFragment.TAG)
                    .commitAllowingStateLoss();
        } else {
            ((SaleOrderInfoFragment) getSupportFragmentManager().findFragmentByTag(SaleOrderInfoFragment.TAG)).setListener(listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera scan the form opens through this activity answers here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
