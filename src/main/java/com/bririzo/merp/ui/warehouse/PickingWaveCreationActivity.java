package com.bririzo.merp.ui.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.framents.PickingWaveCreationFragment;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

/**
 * Creates a batch or a cluster: the list passes the mode and its list type as extras, and the
 * creation screen reads them as its arguments.
 */
public class PickingWaveCreationActivity extends WarehouseBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer);
        findViewById(R.id.loading_view).setVisibility(View.GONE);

        if (savedInstanceState == null) {
            Fragment fragment = new PickingWaveCreationFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, fragment, PickingWaveCreationFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void openSettingsDialog() {
        ListType type = (ListType) getIntent().getSerializableExtra("PickingWaveCreationActivity.ARGS_LIST_TYPE");
        startActivity(WarehouseSettingsActivity.newInstance(this,
                ListType.CLUSTER_PICKING.equals(type) ? StockPickingZone.CLUSTER_PICKING : StockPickingZone.PICKING_WAVE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera scan the creation screen opens through this activity answers here.
        passResultToContent(requestCode, resultCode, data);
    }
}
