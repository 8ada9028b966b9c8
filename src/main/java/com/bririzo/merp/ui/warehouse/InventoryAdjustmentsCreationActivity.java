/*
 * Hosts the screen for creating a new inventory adjustment. onCreate reads an optional product
 * record and location record from the launching intent, and displayTransferLayout hands them to a
 * NewInventoryFragment as its arguments. The same public key strings name both the intent extras
 * and the fragment arguments.
 */
package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.NewInventoryFragment;

/**
 * Activity for creating a new inventory adjustment.
 *
 */
public class InventoryAdjustmentsCreationActivity extends ErpBaseUserActivity {

    // argument keys for the creation screen
    public static final String ARG_INVENTORY_PRODUCT = "InventoryAdjustmentsCreationActivity.ARG_INVENTORY_PRODUCT";
    public static final String ARG_INVENTORY_LOCATION = "InventoryAdjustmentsCreationActivity.ARG_INVENTORY_LOCATION";
    private ErpRecord mInventoryProduct;
    private ErpRecord mInventoryLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_creation);
        // Either extra may be missing; getSerializableExtra then returns null, and that null is
        // passed on to the fragment unchanged.
        this.mInventoryProduct = (ErpRecord)getIntent().getSerializableExtra(ARG_INVENTORY_PRODUCT);
        this.mInventoryLocation = (ErpRecord)getIntent().getSerializableExtra(ARG_INVENTORY_LOCATION);
        // The two fields must be set before this call, because displayTransferLayout copies them
        // into the fragment's arguments.
        displayTransferLayout();
    }

    /**
     * display transfer detail screen
     */
    private void displayTransferLayout() {
        // The title is set before the early return, so it is applied again after the activity is
        // recreated.
        setTitle(getString(R.string.new_inventory_title));
        // This tag must match the one used in the replace call below, or a restored fragment would
        // not be found here.
        if (getSupportFragmentManager().findFragmentByTag("com.bririzo.merp.ui.warehouse.NewInventoryFragment") != null) return;

        Fragment fragment = new NewInventoryFragment();

        Bundle params = new Bundle();
        params.putSerializable(ARG_INVENTORY_PRODUCT, mInventoryProduct);
        params.putSerializable(ARG_INVENTORY_LOCATION, mInventoryLocation);
        fragment.setArguments(params);

        // A fragment restored after recreation is kept; a fresh one is added only when none
        // exists yet.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.NewInventoryFragment")
                .commitAllowingStateLoss();
    }
}
