package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.bririzo.merp.R;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.InventoryFragment;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;

/**
 * Activity for inventory display
 *
 */
public class InventoryActivity extends ErpBaseUserActivity {

    private static final String EXTRA_INVENTORY = "InventoryActivity.EXTRA_INVENTORY";
    private static final String EXTRA_INVENTORY_LINE = "InventoryActivity.EXTRA_INVENTORY_LINE";
    private static final String EXTRA_STOCK_LOCATION = "InventoryActivity.EXTRA_STOCK_LOCATION";
    private static final String EXTRA_PRODUCT_VARIANT = "InventoryActivity.EXTRA_PRODUCT_VARIANT";
    /**
     * Holds a StockQuantity, not an inventory line. onCreate reads it only on v15 and higher.
     */
    private static final String EXTRA_INVENTORY_LINE_ODOO_15 = "InventoryActivity.EXTRA_INVENTORY_LINE_ODOO_15";
    private static final String EXTRA_IS_ONE_LOCATION = "InventoryActivity.EXTRA_IS_ONE_LOCATION";

    /**
     * Provide intent for normal activity start
     *
     * @param context   current {@link Context}
     * @param inventory current {@link Inventory}
     * @param line      current {@link InventoryLine}
     * @param isOneLocationInventory if we start inventory adjustment from one location with details
     * @return Intent
     */
    public static Intent newInstance(Context context, Inventory inventory, InventoryLine line, boolean isOneLocationInventory) {
        // Location and variant are passed as null, so those extras are left out and read back as
        // null.
        Intent intent = newInstance(context, inventory, line, null, null);
        intent.putExtra(EXTRA_IS_ONE_LOCATION, isOneLocationInventory);
        return intent;
    }

    /**
     * Provide intent to start activity with selected inventory adjustments
     *
     * @param context         current {@link Context}
     * @param inventory       {@link Inventory}
     * @param stockLocation   {@link StockLocation} filter
     * @param productVariant  {@link ProductVariant} filter
     * @return {@link Intent} for this activity
     */
    public static Intent newInstance(Context context, Inventory inventory, StockLocation stockLocation, ProductVariant productVariant) {
        // Line is null. This overload does not set EXTRA_IS_ONE_LOCATION.
        return newInstance(context, inventory, null, stockLocation, productVariant);
    }

    /**
     * Provide intent to start activity with selected inventory adjustments
     *
     * @param context         current {@link Context}
     * @param inventory       {@link Inventory}
     * @param stockLocation   {@link StockLocation} filter
     * @param productVariant  {@link ProductVariant} filter
     * @param isOneLocationInventory {@link Boolean} if we start inventory adjustment from one location with multi-products
     * @return {@link Intent} for this activity
     */
    public static Intent newInstance(Context context, Inventory inventory, StockLocation stockLocation,
                                     ProductVariant productVariant, boolean isOneLocationInventory) {
        // Delegates to the four-argument overload so the inventory line stays absent.
        Intent intent =  newInstance(context, inventory, stockLocation, productVariant);
        intent.putExtra(EXTRA_IS_ONE_LOCATION, isOneLocationInventory);
        return intent;
    }

    /**
     * Inventory is always put, even when null. The other extras are added only when non-null, so
     * absent ones read back as null.
     */
    private static Intent newInstance(Context context, Inventory inventory, InventoryLine line, StockLocation stockLocation,
                                      ProductVariant productVariant) {
        Intent intent = new Intent(context, InventoryActivity.class);
        intent.putExtra(EXTRA_INVENTORY, inventory);
        if (line != null) {
            intent.putExtra(EXTRA_INVENTORY_LINE, line);
        }
        if (stockLocation != null) {
            intent.putExtra(EXTRA_STOCK_LOCATION, stockLocation);
        }
        if (productVariant != null) {
            intent.putExtra(EXTRA_PRODUCT_VARIANT, productVariant);
        }
        return intent;
    }

    /**
     * Provide intent for normal activity start
     *
     * @param context   current {@link Context}
     * @return Intent
     */
    public static Intent newInstanceOdoo(Context context, StockQuantity quant) {
        // Puts only the stock quantity. On v15 and higher the inventory, line, location and
        // variant extras are never read.
        Intent intent = new Intent(context, InventoryActivity.class);
        intent.putExtra(EXTRA_INVENTORY_LINE_ODOO_15, quant);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen's scanner starts the camera through this activity; its result is passed on.
        passResultToContent(requestCode, resultCode, data);
    }

    /**
     * Back handling depends on the server version. Only below v15 does it walk the fragment back
     * stack before closing.
     */
    @Override
    public void onBackPressed() {
        // Check for backstack
        if (ErpService.getInstance().isV15AndHigher()) {
            // On v15 and higher the default back behaviour applies, with no manual pop and no
            // RESULT_OK.
            super.onBackPressed();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Pops one fragment per press. The activity finishes with RESULT_OK only once the stack is
        // empty.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inventory);

        // All extras are read on every creation. Any that were not supplied are null.
        Inventory inventory = (Inventory) getIntent().getSerializableExtra(EXTRA_INVENTORY);
        InventoryLine inventoryLine = (InventoryLine) getIntent().getSerializableExtra(EXTRA_INVENTORY_LINE);
        StockLocation stockLocation = (StockLocation) getIntent().getSerializableExtra(EXTRA_STOCK_LOCATION);
        ProductVariant productVariant = (ProductVariant) getIntent().getSerializableExtra(EXTRA_PRODUCT_VARIANT);

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            InventoryFragment fragment;
            // The server version decides which extras matter. On v15 and higher only the stock
            // quantity is used.
            if (ErpService.getInstance().isV15AndHigher()) {
                StockQuantity stockQuantity = (StockQuantity) getIntent().getSerializableExtra(EXTRA_INVENTORY_LINE_ODOO_15);
                fragment = InventoryFragment.newInstanceOdoo15(stockQuantity);
            } else {
                fragment = InventoryFragment.newInstance(inventory, inventoryLine, stockLocation, productVariant);

            }
            // commitAllowingStateLoss does not throw if state was already saved. The transaction
            // may then be lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.InventoryFragment")
                    .commitAllowingStateLoss();
        }

        // getWHSettings is called only when a user account exists. Its return value is not kept.
        if (UserService.getUserAccount(this) != null) {
            UserService.getUserAccount(this).getWHSettings();
        }

    }
}
