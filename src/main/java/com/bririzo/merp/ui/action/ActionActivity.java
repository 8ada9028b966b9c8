package com.bririzo.merp.ui.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.action.fragments.ActionFragment;
import com.bririzo.merp.ui.util.ViewType;

/**
 * Screen of a window action: its records in an ActionFragment, titled with the action's name.
 */
public class ActionActivity extends ErpBaseActivity {

    private static final String EXTRA_ACTION = "EXTRA_ACTION";
    private static final String EXTRA_START_VIEW = "EXTRA_START_VIEW";
    private static final String EXTRA_RES_ID = "EXTRA_RES_ID";

    public static Intent createIntent(Context context, ErpAction action, ViewType startView, ErpId resId) {
        Intent intent = new Intent(context, ActionActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_START_VIEW, startView);
        intent.putExtra(EXTRA_RES_ID, resId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.id_action_fragment);
        setContentView(content);

        ErpAction action = (ErpAction) getIntent().getSerializableExtra(EXTRA_ACTION);
        setTitle(action.getName());
        setDisplayHomeEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_action_fragment, ActionFragment.newInstance(action,
                            (ViewType) getIntent().getSerializableExtra(EXTRA_START_VIEW),
                            (ErpId) getIntent().getSerializableExtra(EXTRA_RES_ID), false, null))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
