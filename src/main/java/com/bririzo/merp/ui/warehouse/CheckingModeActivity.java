package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.warehouse.framents.CheckingModeFragment;

public class CheckingModeActivity extends WarehouseBaseActivity {

    public static final String TAG = "Checking_mode_menu";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checking_mode);
        displayCheckingModeFragment();
    }

    private void displayCheckingModeFragment() {
        // This tag must equal the one onBackPressed looks up. With a different tag, back presses
        // skip the fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.id_content,
                new CheckingModeFragment(), "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER").commitAllowingStateLoss();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem warehouseSettings = menu.findItem(R.id.warehouse_settings_menu);
        if (warehouseSettings != null) {
            warehouseSettings.setVisible(false);
        }
        // Returning false means the options menu is not shown at all.
        return false;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER");
        // The fragment consumes back by returning true. Otherwise the default activity handling
        // runs.
        if((fragment instanceof BackListenerFragment) && ((BackListenerFragment) fragment).onBackPressed()) return;
        super.onBackPressed();
    }
}
