/*
 * Shows the lines of the inventory passed in the intent. The lines fragment is tagged
 * TAG_BACK_LISTENER, so back presses are offered to it first. The inventory's name becomes the
 * title, and the fragment receives both the inventory and its lines.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.warehouse.framents.OneLocationInventoryLinesFragment;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

/**
 * The lines of one inventory adjustment.
 */
public class OneLocationInventoryDetailsActivity extends WarehouseBaseActivity {

    private static final String EXTRA_INVENTORY = "OneLocationInventoryDetailsActivity.EXTRA_INVENTORY";

    /**
     * The inventory travels as a Serializable extra; onCreate reads its name at once, so it must
     * be present.
     */
    public static Intent newInstance(Context context, Inventory inventory) {
        Intent intent = new Intent(context, OneLocationInventoryDetailsActivity.class);
        intent.putExtra(EXTRA_INVENTORY, inventory);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer);
        // The layout's own loading view is hidden, since this activity never loads anything
        // itself.
        findViewById(R.id.loading_view).setVisibility(View.GONE);

        Inventory inventory = (Inventory) getIntent().getSerializableExtra(EXTRA_INVENTORY);
        setTitle(inventory.getName());

        // Added only on a first start; after recreation the restored fragment keeps the tag that
        // onBackPressed looks for.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, OneLocationInventoryLinesFragment.newInstance(inventory, inventory.getInventoryLines()),
                            BackListenerFragment.TAG_BACK_LISTENER)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void openSettingsDialog() {
        startActivity(WarehouseSettingsActivity.newInstance(this, StockPickingZone.INVENTORY_ADJUSTMENT));
    }

    /**
     * The lines screen first saves the line being counted.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(BackListenerFragment.TAG_BACK_LISTENER);
        // The default back action runs unless the tagged fragment is a BackListenerFragment that
        // returns true, meaning it handled the press; a missing fragment also falls through to the
        // default.
        if (!(fragment instanceof BackListenerFragment && ((BackListenerFragment) fragment).onBackPressed())) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera scan the lines open through this activity answers here.
        passResultToContent(requestCode, resultCode, data);
    }
}
