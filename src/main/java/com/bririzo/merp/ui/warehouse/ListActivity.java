/*
 * Opens a list screen whose kind is given by a ListType in the intent and puts the matching
 * fragment in the content area. The newInstance overloads build intents carrying EXTRA_MODEL plus,
 * depending on the overload, a picking type, a picking type list, a domain string or picking ids.
 * onCreate reads these extras back, preferring a picking type from saved state, and chooses a
 * fragment factory by list type. Activity results that arrive here are forwarded to the content.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;


import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.framents.Inventory15ListFragment;
import com.bririzo.merp.ui.warehouse.framents.ListFragment;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.util.ListType;

import java.util.ArrayList;

/**
 * Activity for Picking operations lists
 *
 */
public class ListActivity extends WarehouseBaseActivity {

    /**
     * These are intent extra keys. onCreate also looks up EXTRA_PICKING_TYPE in the saved instance
     * state bundle.
     */
    protected static final String EXTRA_PICKING_TYPE_LIST = "PickingOperationListActivity.EXTRA_PICKING_TYPE_LIST";
    protected static final String EXTRA_PICKING_IDS = "PickingOperationListActivity.EXTRA_PICKING_IDS";
    protected static final String EXTRA_PICKING_TYPE = "PickingOperationListActivity.EXTRA_PICKING_TYPE";
    protected static final String EXTRA_MODEL = "PickingOperationListActivity.EXTRA_MODEL";
    protected static final String EXTRA_DOMAIN = "PickingOperationListActivity.EXTRA_DOMAIN";


    /**
     * Because a picking type is set, onCreate never reads the domain extra for intents built here.
     */
    public static Intent newInstance(Context context, ListType model, ArrayList<StockPickingType> pickingTypeList, StockPickingType pickingType) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_PICKING_TYPE, pickingType);
        intent.putExtra(EXTRA_PICKING_TYPE_LIST, pickingTypeList);
        intent.putExtra(EXTRA_MODEL, model);
        return intent;
    }

    /**
     * No picking type is put, so onCreate finds none in the intent and reads this domain instead,
     * unless a picking type was restored from saved state.
     */
    public static Intent newInstance(Context context, ListType model, ArrayList<StockPickingType> pickingTypeList, String domain) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_DOMAIN, domain);
        intent.putExtra(EXTRA_PICKING_TYPE_LIST, pickingTypeList);
        intent.putExtra(EXTRA_MODEL, model);
        return intent;
    }

    /**
     * Only the BATCH_TRANSFERS branch in onCreate reads the picking ids.
     */
    public static Intent newInstance(Context context, ListType model, ArrayList<ErpId> pickingIds) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_MODEL, model);
        intent.putExtra(EXTRA_PICKING_IDS, pickingIds);
        return intent;
    }

    /**
     * Every overload puts EXTRA_MODEL. onCreate switches on it, so it must never be null.
     */
    public static Intent newInstance(Context context, ListType model) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_MODEL, model);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        StockPickingType pickingType = null;
        String domain = null;

        // On recreation, the bundle's picking type takes priority over the intent's. setmStockType
        // is called even when the bundle holds none and the value is null.
        if (savedInstanceState != null){
            pickingType = (StockPickingType) savedInstanceState.getSerializable(EXTRA_PICKING_TYPE);
            setmStockType(pickingType);
        }


        // The domain is read only in the else branch, so it stays null whenever a picking type was
        // found. For example, an intent from the domain overload has no EXTRA_PICKING_TYPE, so
        // pickingType stays null and domain receives the string.
        if (pickingType == null) {

            pickingType = (StockPickingType) getIntent().getSerializableExtra(EXTRA_PICKING_TYPE);
            if (pickingType != null) {
                setmStockType(pickingType);
            } else {
                domain = getIntent().getStringExtra(EXTRA_DOMAIN);
            }

        }

        // The list, model and ids come only from the intent, never from saved state. Each one is
        // null when the overload that built the intent did not put it.
        ArrayList<StockPickingType> pickingTypeList = (ArrayList<StockPickingType>) getIntent().getSerializableExtra(EXTRA_PICKING_TYPE_LIST);
        ListType model = (ListType) getIntent().getSerializableExtra(EXTRA_MODEL);
        ArrayList<ErpId> pickingIds = (ArrayList<ErpId>) getIntent().getSerializableExtra(EXTRA_PICKING_IDS);

        ListFragment fragment;

        // Default used for any list type not listed in the switch.
        fragment = ListFragment.newInstance(model);
        switch (model) {
            case RETURNS:
                fragment = ListFragment.newInstance(model);
                break;
            case STOCK_PICKING:
                // STOCK_PICKING and MANUFACTURING pass the same four values. Here domain is
                // non-null only when no picking type was found.
                fragment = ListFragment.newInstance(model, pickingType, pickingTypeList, domain);
                break;
            case BATCH_TRANSFERS:
                // Passes the picking ids as well.
                fragment = ListFragment.newInstance(ListType.BATCH_TRANSFERS, pickingIds);
                break;
            case BATCH_PICKING:
            case CLUSTER_PICKING:
            case INVENTORY_ODOO_15:
                // These use the inventory list fragment and ignore picking type,
                // list, domain and ids.
                fragment = Inventory15ListFragment.newInstance(model);
                break;
            case MANUFACTURING:
                fragment = ListFragment.newInstance(model, pickingType, pickingTypeList, domain);
                break;
            default:
                break;
        }

        // This runs on every onCreate, including after recreation, so any restored fragment is
        // replaced by a new one built from the same extras. No tag lookup guards it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.framents.InfoFragment")
                .commitAllowingStateLoss();
    }

    /**
     * With this empty override, calls to openSettingsDialog on this activity do nothing.
     */
    @Override
    protected void openSettingsDialog() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The details, claim and camera screens the list opens through this activity answer here.
        passResultToContent(requestCode, resultCode, data);
    }


}
