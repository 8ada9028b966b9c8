package com.bririzo.merp.ui.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;


import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.framents.PackingFragment;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

/**
 * Hosts the packing screen.
 */
public class PackingActivity extends WarehouseBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer);
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        setTitle(R.string.title_package_management);

        // After recreation the fragment manager restores the packing screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, new PackingFragment(), null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void openSettingsDialog() {
        startActivity(WarehouseSettingsActivity.newInstance(this, StockPickingZone.PACKING));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screens the fragment opens through this activity, the camera among them, answer here.
        passResultToContent(requestCode, resultCode, data);
    }
}
