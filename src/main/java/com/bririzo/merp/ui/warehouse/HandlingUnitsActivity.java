/*
 * Hosts the handling units screen: on creation it sets its layout and title and puts a new
 * HandlingUnitsFragment into the content container.
 */
package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.HandlingUnitsFragment;

public class HandlingUnitsActivity extends ErpBaseUserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handling_units);

        displayTransferLayout();

    }

    private void displayTransferLayout() {
        setTitle(getString(R.string.title_handling_units));
        // There is no savedInstanceState check, so each creation replaces any restored fragment
        // with a fresh one. The commit tolerates state loss, so it does not throw after the state
        // has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, new HandlingUnitsFragment(), "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER").commitAllowingStateLoss();
    }

}
