package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment;
import com.bririzo.merp.ui.warehouse.model.StockMove;

/**
 * The inventory history of a product, narrowed to the company, location and lot the inventory
 * list passes; any of these three may be missing.
 */
public class ProductHistoryActivity extends ErpBaseUserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer);
        findViewById(R.id.loading_view).setVisibility(View.GONE);

        ErpRecord product = (ErpRecord) getIntent().getSerializableExtra(InfoActivity.PRODUCT_ID_EXTRA);
        ErpId companyId = (ErpId) getIntent().getSerializableExtra("InstantInventoryActivity.COMPANY_ID_EXTRA");
        ErpId locationId = (ErpId) getIntent().getSerializableExtra(InfoActivity.LOCATION_ID_EXTRA);
        ErpIdPair lotId = (ErpIdPair) getIntent().getSerializableExtra("InstantInventoryActivity.LOT_ID_EXTRA");

        if (savedInstanceState == null) {
            ProductHistoryFragment<StockMove> fragment = ProductHistoryFragment.newInstance(product);
            fragment.setData(product, companyId, locationId, lotId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, fragment, ProductHistoryFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }
}
