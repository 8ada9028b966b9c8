/*
 * Shared base for the warehouse screens. A subclass hands in its operation type through
 * setmStockType, and onSaveInstanceState writes that type into the state bundle. The settings menu
 * item is routed through openSettingsDialog, which subclasses may override.
 */
package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;
import android.view.MenuItem;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;

/**
 * Base of the warehouse screens: keeps the operation type of the screen across recreation and
 * opens the warehouse settings from the menu.
 */
public abstract class WarehouseBaseActivity extends ErpBaseUserActivity {

    /**
     * The key ListActivity reads the restored operation type from.
     */
    private static final String STATE_STOCK_TYPE = "PickingOperationListActivity.EXTRA_PICKING_TYPE";

    private StockPickingType mStockType;

    public void setmStockType(StockPickingType stockType) {
        mStockType = stockType;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written while no type has been set, so the restored bundle then has no entry
        // under the key.
        if (mStockType != null) {
            outState.putSerializable(STATE_STOCK_TYPE, mStockType);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.warehouse_settings_menu) {
            openSettingsDialog();
            // A list leaves the item to its presenter, which opens the settings of the list's zone.
            return !(this instanceof ListActivity);
        }
        // Every other menu item falls through to the parent activity's handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the warehouse settings; screens with settings of their own override it.
     */
    protected void openSettingsDialog() {
        startActivity(WarehouseSettingsActivity.newInstance(this));
    }
}
