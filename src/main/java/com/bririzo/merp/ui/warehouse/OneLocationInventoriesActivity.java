/*
 * Hosts the inventory adjustments list fragment and a button that opens the creation screen. The
 * fragment is added under its TAG on a first start only. setVisibilityFabTitle lets the hosted
 * screen show or hide the button's title, and the settings open for the inventory adjustment zone.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;


import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.framents.OneLocationInventoriesFragment;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

/**
 * The inventory adjustments of servers below v15, with a button that creates a new one. The
 * button's title shows while the list is empty.
 */
public class OneLocationInventoriesActivity extends WarehouseBaseActivity {

    /**
     * Found once in onCreate, so setVisibilityFabTitle must not be called before that.
     */
    private View mFabTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_location_inventories);
        setTitle(R.string.title_inventory_adjustments);

        mFabTitle = findViewById(R.id.fab_title);
        // The list reloads when it starts again, so the result needs no handling.
        findViewById(R.id.create_fab).setOnClickListener(view -> startActivityForResult(
                new Intent(this, InventoryAdjustmentsCreationActivity.class), OneLocationInventoriesFragment.UPDATE_DATA));

        // After recreation the fragment manager restores the list, so it is not added twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, new OneLocationInventoriesFragment(), OneLocationInventoriesFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    public void setVisibilityFabTitle(int visibility) {
        mFabTitle.setVisibility(visibility);
    }

    @Override
    protected void openSettingsDialog() {
        startActivity(WarehouseSettingsActivity.newInstance(this, StockPickingZone.INVENTORY_ADJUSTMENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera scan the list opens through this activity answers here.
        passResultToContent(requestCode, resultCode, data);
    }
}
