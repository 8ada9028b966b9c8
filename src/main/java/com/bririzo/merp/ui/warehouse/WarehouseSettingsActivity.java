/*
 * Shows one settings screen for a warehouse zone, chosen from the intent extras that the static
 * factories build: a zone, and optionally a picking type id and a picking type. onCreate reads the
 * extras, sets the toolbar title and subtitle, and picks a preference fragment by zone. Zones
 * without a dedicated fragment fall back to a general warehouse settings fragment that receives
 * the picking type as an argument. The fragment is registered under a fixed tag so back presses
 * can be offered to it first, and fragments can change the toolbar subtitle through the public
 * setters.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.warehouse.framents.ClusterPickingSettingsFragment;
import com.bririzo.merp.ui.warehouse.framents.InfoSettingsFragment;
import com.bririzo.merp.ui.warehouse.framents.InstantInventorySettingsFragment;
import com.bririzo.merp.ui.warehouse.framents.InternalTransferSettingsFragment;
import com.bririzo.merp.ui.warehouse.framents.InventorySettingsFragment;
import com.bririzo.merp.ui.warehouse.framents.LocationInventorySettingsFragment;
import com.bririzo.merp.ui.warehouse.framents.PackingSettingsFragment;
import com.bririzo.merp.ui.warehouse.framents.PickingWaveSettingsFragment;
import com.bririzo.merp.ui.warehouse.framents.PutawaySettingsFragment;
import com.bririzo.merp.ui.warehouse.framents.ScrapSettingFragment;
import com.bririzo.merp.ui.warehouse.framents.WarehouseSettingsFragment;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;

public class WarehouseSettingsActivity extends AppCompatActivity {

    /**
     * Used both as the intent extra key for the picking type and as the argument key handed to
     * WarehouseSettingsFragment in the fallback branch.
     */
    public final static String STOCK_PICKING_TYPE = "STOCK_PICKING_TYPE";
    private final static String STOCK_PICKING_TYPE_EXTRA = "STOCK_PICKING_TYPE_EXTRA";
    private final static String STOCK_PICKING_TYPE_ID = "STOCK_PICKING_TYPE_ID";
    public final static String STOCK_PICKING_ZONE = "STOCK_PICKING_ZONE";
    /**
     * Tag given to the settings fragment in onCreate and looked up again in onBackPressed; both
     * places must use this same value or back presses stop reaching the fragment.
     */
    private final static String TAG_BACK_LISTENER = "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER";

    /**
     * Zone read from the intent in onCreate; it decides which settings fragment is shown and what
     * the toolbar subtitle says.
     */
    private StockPickingZone mTypeOfWarehouseZone;
    private ErpId mTypeId;
    private Toolbar toolBar;
    private StockPickingType mType;

    /**
     * ALL has no dedicated branch in onCreate, so this opens the general warehouse settings
     * fragment with a null picking type, since no type extra is put.
     */
    public static Intent newInstance(Context context) {
        return newInstance(context, StockPickingZone.ALL);
    }

    public static Intent newInstance(Context context, StockPickingZone settingsForInternalTransfers) {
        Intent intent = new Intent(context, WarehouseSettingsActivity.class);
        intent.putExtra(STOCK_PICKING_TYPE_EXTRA, settingsForInternalTransfers);
        return intent;
    }

    public static Intent newInstance(Context context, StockPickingZone settingsForInternalTransfers, ErpId typeId) {
        Intent intent = new Intent(context, WarehouseSettingsActivity.class);
        intent.putExtra(STOCK_PICKING_TYPE_EXTRA, settingsForInternalTransfers);
        intent.putExtra(STOCK_PICKING_TYPE_ID, typeId);
        return intent;
    }

    /**
     * The zone is derived from the warehouse and picking type, then the type id and the whole type
     * are added as extras; stockPickingType must be non-null because getId() is called on it.
     */
    public static Intent newInstance(Context context, Warehouse loadWarehouse, StockPickingType stockPickingType) {
        StockPickingZone typeOfWarehouseZone = WHTransferSettings.getTypeOfWarehouseZone(loadWarehouse, stockPickingType);

        Intent intent = newInstance(context, typeOfWarehouseZone, stockPickingType.getId());
        intent.putExtra(STOCK_PICKING_TYPE, stockPickingType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is switched before setContentView so the inflated layout picks it up.
        if (ErpPreference.isContrastMode(this)) {
            setTheme(R.style.BririzoMaterialThemeDark);
        }
        setContentView(R.layout.activity_warehouse_settings);

        // Extras not put by the factory used come back null; for example newInstance(context) puts
        // only the zone, leaving mTypeId and mType null. The zone itself must be present, as
        // getStringResource() is called on it below.
        mTypeOfWarehouseZone = (StockPickingZone) getIntent().getSerializableExtra(STOCK_PICKING_TYPE_EXTRA);
        mTypeId = (ErpId) getIntent().getSerializableExtra(STOCK_PICKING_TYPE_ID);
        mType = (StockPickingType) getIntent().getSerializableExtra(STOCK_PICKING_TYPE);

        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.action_settings));
        toolBar.setSubtitle(getString(mTypeOfWarehouseZone.getStringResource()));

        PreferenceFragmentCompat fragment = null;

        // Zone-to-fragment dispatch by equals; for example PACKING yields PackingSettingsFragment,
        // while any zone not listed, such as ALL, reaches the else branch.
        if (mTypeOfWarehouseZone.equals(StockPickingZone.INTERNAL_TRANSFER)) {
            fragment = new InternalTransferSettingsFragment();
        } else if (mTypeOfWarehouseZone.equals(StockPickingZone.INSTANT_INVENTORY)) {
            fragment = new InstantInventorySettingsFragment();
        } else if (mTypeOfWarehouseZone.equals(StockPickingZone.INVENTORY)) {
            fragment = new InventorySettingsFragment();
        } else if (mTypeOfWarehouseZone.equals(StockPickingZone.INVENTORY_ADJUSTMENT)) {
            fragment = new LocationInventorySettingsFragment();
        } else if (mTypeOfWarehouseZone.equals(StockPickingZone.PACKING)) {
            fragment = new PackingSettingsFragment();
        } else if (mTypeOfWarehouseZone.equals(StockPickingZone.PUTAWAY)) {
            fragment = new PutawaySettingsFragment();
        } else if (mTypeOfWarehouseZone.equals(StockPickingZone.INFO)) {
            fragment = new InfoSettingsFragment();
        } else if (mTypeOfWarehouseZone.equals(StockPickingZone.SCRAP)) {
            fragment = new ScrapSettingFragment();
        } else if (mTypeOfWarehouseZone.equals(StockPickingZone.PICKING_WAVE)) {
            fragment = new PickingWaveSettingsFragment();
        } else if (mTypeOfWarehouseZone.equals(StockPickingZone.CLUSTER_PICKING)) {
            fragment = new ClusterPickingSettingsFragment();
        } else {
            // The fallback names the zone in the title instead, so the subtitle set above is
            // cleared.
            setTitle(getString(R.string.settings_of_zone, getString(mTypeOfWarehouseZone.getStringResource())));
            toolBar.setSubtitle(null);

            fragment = new WarehouseSettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(STOCK_PICKING_TYPE, mType);
            fragment.setArguments(bundle);
        }

        // replace keeps a single settings fragment in the container, and commitAllowingStateLoss
        // lets the commit go through even after state has been saved. On recreation onCreate runs
        // again, so a fresh fragment replaces the restored one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, fragment, TAG_BACK_LISTENER)
                .commitAllowingStateLoss();
    }

    /**
     * The toolbar up arrow goes through onBackPressed so the fragment gets the same chance to
     * consume it as the hardware back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Falls back to ALL when no zone was read from the intent.
     */
    public StockPickingZone getTypeOfWarehouse() {
        return mTypeOfWarehouseZone == null ? StockPickingZone.ALL : mTypeOfWarehouseZone;
    }

    public ErpId getTypeId() {
        return mTypeId;
    }

    /**
     * The null check covers calls made before onCreate has found the toolbar.
     */
    public void setToolBarSubTitle(String resString) {
        if (toolBar != null) {
            toolBar.setSubtitle(resString);
        }
    }

    public void resetToolbarSubTitle() {
        if (toolBar != null) {
            toolBar.setSubtitle(null);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(TAG_BACK_LISTENER);

        // super runs only when the tagged fragment is not a BackListenerFragment or its
        // onBackPressed returns false; a true return means the fragment consumed the press.
        if (!(fragmentByTag instanceof BackListenerFragment) || !((BackListenerFragment) fragmentByTag).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
