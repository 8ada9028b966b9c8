package com.bririzo.merp.ui.activation;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.enterprise.PolicyManager;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.LoadHelper;

/**
 * Activates the app with a licence key. After an activation the app starts again, so the licence
 * check sees it.
 */
public class ActivateSubscriptionActivity extends ErpBaseActivity {

    private IPolicyManager mManager;
    private EditText mInputKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_subscription);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setDisplayHomeEnabled(true);
        setActionBarTitle(R.string.label_ls_activate_subscription);

        mManager = Config.License.policyManager.createManager();
        mManager.init(this);
        mInputKey = findViewById(R.id.input_activation_key);
        findViewById(R.id.btn_activate).setOnClickListener(v -> activate());
    }

    private void activate() {
        String key = mInputKey.getText().toString().trim();
        mManager.activateSubscription(key, mManager.getDeviceIdentifier(), new PolicyManager.PolicyOperationListener() {
            @Override
            public void success() {
                LoadHelper.openClearSplash(ActivateSubscriptionActivity.this);
            }

            @Override
            public void fail(String error) {
                Toast.makeText(ActivateSubscriptionActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mManager.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
