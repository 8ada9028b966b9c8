package com.bririzo.merp.ui.warehouse;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.warehouse.framents.FeedbackCategoryFragment;
import com.bririzo.merp.ui.warehouse.framents.FeedbackFragment;

public class FeedbackActivity extends ErpBaseActivity implements View.OnClickListener {

    private Toolbar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        // The hardware acceleration flag is set only on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        mActionBar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBar);
        setDisplayHomeEnabled(true);
        // The activity itself is passed in. It implements View.OnClickListener, and onClick below
        // handles the category view ids.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new FeedbackCategoryFragment(this))
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Restores the default title before the back press pops a detail fragment.
        mActionBar.setTitle(R.string.menu_drawer_feedback);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // requestType codes: 0 is feedback (also any unlisted view id), 1 activation, 2 feature, 3
        // support and 4 bug. FeedbackFragment receives this number.
        int requestType = 0;
        switch (view.getId()) {
            case R.id.tv_feedback:
                mActionBar.setTitle(R.string.menu_drawer_feedback);
                break;
            case R.id.tv_activation:
                mActionBar.setTitle(R.string.activation_problem);
                requestType = 1;
                break;
            case R.id.tv_feature:
                mActionBar.setTitle(R.string.feature_request);
                requestType = 2;
                break;
            case R.id.tv_support:
                mActionBar.setTitle(R.string.support_label);
                requestType = 3;
                break;
            case R.id.tv_bug:
                mActionBar.setTitle(R.string.bug_label);
                requestType = 4;
                break;
        }
        // Added to the back stack so back returns to the category list instead of closing the
        // activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new FeedbackFragment(requestType))
                .addToBackStack(null)
                .commit();
    }
}
