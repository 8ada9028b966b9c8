package com.bririzo.merp.ui.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;


import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.ProcessingRFIDFragment;

/**
 * Hosts the RFID processing screen. The screen finishes this activity when it is cleared and may
 * start a fresh one.
 */
public class ProcessingRFIDActivity extends ErpBaseUserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_transfer);
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        setTitle(R.string.title_rfid);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, new ProcessingRFIDFragment(), null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera scan the fragment opens through this activity answers here.
        passResultToContent(requestCode, resultCode, data);
    }
}
