/*
 * Shows the quick info screen for a product or a location. The ids arrive as serializable intent
 * extras and are copied into an InfoFragment's arguments, and that fragment fills the content
 * container. Results of started screens go on to the content, and a back press is offered to the
 * content first through IOBackPressed.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.InfoFragment;

public class InfoActivity extends ErpBaseUserActivity {

    public static final String TAG = "Quick_Info";
    public static final String PRODUCT_ID_EXTRA = "InfoActivity.PRODUCT_ID_EXTRA";
    /**
     * Its value equals InstantInventoryActivity.LOCATION_ID_EXTRA, so both activities read a
     * location id from the same intent key.
     */
    public static final String LOCATION_ID_EXTRA = "InstantInventoryActivity.LOCATION_ID_EXTRA";
    public static final int REQUEST_CODE_TRANSFER_TO_QI = 1;

    /**
     * Sets only the product extra, so onCreate reads the location as null.
     */
    public static Intent newInstance(Context context, ErpId productId) {
        Intent i = new Intent(context, InfoActivity.class);
        i.putExtra(InfoActivity.PRODUCT_ID_EXTRA, productId);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ErpId productId = (ErpId) getIntent().getSerializableExtra(PRODUCT_ID_EXTRA);
        ErpId locationId = (ErpId) getIntent().getSerializableExtra(LOCATION_ID_EXTRA);

        Fragment productFragment = new InfoFragment();
        // When both ids are null the fragment gets no arguments bundle at all, not an empty one; a
        // bundle is attached as soon as either id is present, and the missing one is stored as
        // null.
        if (productId != null || locationId != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(PRODUCT_ID_EXTRA, productId);
            bundle.putSerializable(LOCATION_ID_EXTRA, locationId);
            productFragment.setArguments(bundle);
        }

        // On recreation the fragment manager restores the existing fragment, so the newly built
        // one is discarded and never added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, productFragment, "com.bririzo.merp.ui.warehouse.framents.InfoFragment").commitAllowingStateLoss();
        }

        if (UserService.getUserAccount(this) != null) {
            UserService.getUserAccount(this).getWHSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the screens the content fragment starts through this activity (camera,
        // transfer, 401) are passed on to it.
        passResultToContent(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
        // The content keeps the back press only if it implements IOBackPressed and returns true;
        // in every other case, including an empty container, the default back handling runs.
        if (!(fragment instanceof IOBackPressed && ((IOBackPressed) fragment).onBackPressed())) {
            super.onBackPressed();
        }
    }

    /**
     * Return true to consume the back press, or false to let the activity handle it.
     */
    public interface IOBackPressed {
        boolean onBackPressed();
    }

}
