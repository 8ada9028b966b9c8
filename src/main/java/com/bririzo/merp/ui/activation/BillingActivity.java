/*
 * Shows the Google Play subscriptions and buys the one the user picks. The manager is set up
 * first. Its init callback and every purchase update rebuild the list, so each row shows the
 * current purchase state. When an update leaves the licence activated, the app restarts through
 * the splash screen instead. The manager is released when the screen is destroyed.
 */
package com.bririzo.merp.ui.activation;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.bririzo.merp.R;
import com.bririzo.merp.billing.BillingPolicyManager;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.activation.adapters.ProductSkuAdapter;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.LoadHelper;

/**
 * Lists the Google Play subscriptions with their state and buys the one the user picks. Once a
 * purchase is confirmed the app starts again, so the licence check sees it.
 */
public class BillingActivity extends ErpBaseActivity {

    private BillingPolicyManager mManager;
    private RecyclerView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setDisplayHomeEnabled(true);
        setActionBarTitle(R.string.label_ls_activate_subscription);

        mList = findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(this));

        // The configured licence policy must produce a BillingPolicyManager, or this cast throws.
        // The listener is set before init, so purchase updates that arrive during or after setup
        // are handled.
        mManager = (BillingPolicyManager) Config.License.policyManager.createManager();
        // Runs after every purchase update: an activated licence restarts the app, and any other
        // outcome reloads the list so the rows show the new purchase state.
        mManager.setPurchasesListener(() -> {
            if (mManager.isActivated()) {
                LoadHelper.openClearSplash(this);
            } else {
                loadProducts();
            }
        });
        // The validation result is not used; the products are loaded either way once the manager
        // is ready.
        mManager.init(this, validated -> loadProducts());
    }

    private void loadProducts() {
        // Each load replaces the whole adapter with the products and the manager's current
        // purchases, so no old row state survives.
        mManager.queryProducts(products -> mList.setAdapter(
                new ProductSkuAdapter(this, products, mManager.getPurchases(), this::purchase)));
    }

    private void purchase(ProductDetails details) {
        // without details Google Play could not be asked, so there is nothing to buy
        if (details != null) {
            mManager.purchase(this, details);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager created in onCreate; it is not used again after this.
        mManager.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
