/*
 * Opens the instant inventory or scrap screen full screen. It copies the product, location,
 * package, owner, lot and scrap flag from the intent into the arguments of an
 * InstantInventoryFragment, which fills the content container. Results of started screens go on to
 * the content, and every back press reports RESULT_OK to the caller.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.InstantInventoryFragment;

public class InstantInventoryActivity extends ErpBaseUserActivity {
    public static final String TAG = "Instant_Inventory";

    public static final String INVENTORY_ODOO_15 = "InstantInventoryActivity.INVENTORY_ODOO_15";
    public static final String IS_SCRAP_EXTRA = "InstantInventoryActivity.IS_SCRAP_EXTRA";
    public static final String PRODUCT_ID_EXTRA = "InstantInventoryActivity.PRODUCT_ID_EXTRA";
    public static final String LOCATION_ID_EXTRA = "InstantInventoryActivity.LOCATION_ID_EXTRA";
    public static final String PACKAGE_ID_EXTRA = "InstantInventoryActivity.PACKAGE_ID_EXTRA";
    public static final String OWNER_ID_EXTRA = "InstantInventoryActivity.OWNER_ID_EXTRA";
    public static final String LOT_ID_EXTRA = "InstantInventoryActivity.LOT_ID_EXTRA";


    /**
     * Sets only the scrap flag, so all the id extras read in onCreate come back null.
     */
    public static Intent newInstance(Context context, boolean isScrap) {
        Intent i = new Intent(context, InstantInventoryActivity.class);
        i.putExtra(InstantInventoryActivity.IS_SCRAP_EXTRA, isScrap);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_inventory);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // The product extra is cast to ErpId and the other ids to ErpIdPair, so callers must put
        // those exact types under these keys or the cast fails. A missing scrap flag reads as
        // false.
        displayTransferLayout(
                (ErpId) getIntent().getSerializableExtra(PRODUCT_ID_EXTRA),
                (ErpIdPair) getIntent().getSerializableExtra(LOCATION_ID_EXTRA),
                (ErpIdPair) getIntent().getSerializableExtra(PACKAGE_ID_EXTRA),
                (ErpIdPair) getIntent().getSerializableExtra(OWNER_ID_EXTRA),
                (ErpIdPair) getIntent().getSerializableExtra(LOT_ID_EXTRA),
                getIntent().getBooleanExtra(IS_SCRAP_EXTRA, false)
        );

        // Runs after displayTransferLayout, so this resource title is applied after the literal
        // title set there.
        setActionBarTitle(R.string.instant_inventory);

    }

    /**
     * Only delegates to the superclass; the screen's inputs travel in the fragment arguments, not
     * in this bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void displayTransferLayout(ErpId product,
                                       ErpIdPair location,
                                       ErpIdPair packageEntity,
                                       ErpIdPair owner,
                                       ErpIdPair lot,
                                       boolean isScrap) {
        // Hard-coded English text, unlike the string resource used by setActionBarTitle in
        // onCreate.
        setTitle("Instant inventory");

        Fragment fragment = new InstantInventoryFragment();
        Bundle args = new Bundle();
        // The keys are the fragment's argument names and must match what InstantInventoryFragment
        // reads. Null ids are stored as null values.
        args.putSerializable("InstantInventoryFragment.ARG_PRODUCT_ID", product);
        args.putSerializable("InstantInventoryFragment.ARG_LOCATION_ID", location);
        args.putSerializable("InstantInventoryFragment.ARG_PACKAGE_ID", packageEntity);
        args.putSerializable("InstantInventoryFragment.ARG_OWNER_ID", owner);
        args.putSerializable("InstantInventoryFragment.ARG_LOT_ID", lot);
        args.putBoolean("InstantInventoryFragment.ARG_IS_SCRAP", isScrap);
        fragment.setArguments(args);

        // There is no savedInstanceState check, so on recreation a new fragment built from the
        // intent extras replaces the restored one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.InstantInventoryFragment").commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen's scanner starts the camera through this activity; its result is passed on.
        passResultToContent(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed() finishes the activity, so the caller gets RESULT_OK
        // whether or not anything was done on the screen.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

}
