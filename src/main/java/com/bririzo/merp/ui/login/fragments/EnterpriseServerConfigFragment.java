/*
 * Server setup screen for licence-key builds. Each refresh shows the server panel only when the
 * licence is activated, and otherwise shows only the activation button.
 */
package com.bririzo.merp.ui.login.fragments;

import android.content.Intent;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.activation.ActivateSubscriptionActivity;

/**
 * Server setup screen for the licence key policies. Until the app is activated it shows only the
 * activation button, which opens ActivateSubscriptionActivity.
 */
public class EnterpriseServerConfigFragment extends BaseServerConfigFragment {

    @Override
    protected void refreshServerPanel() {
        // Refreshes can arrive while the fragment is detached, when there is no activity to start
        // or views to update.
        if (!isAdded()) {
            return;
        }

        boolean isActivated = mManager.isActivated();

        mServerConfigPanel.setVisibility(isActivated ? View.VISIBLE : View.GONE);
        mSubscriptionButton.setVisibility(isActivated ? View.GONE : View.VISIBLE);
        // The stored-account button is shown only when activated and at least one account exists.
        mSelectUserButton.setVisibility((isActivated && mUserDao.getUsersCount() > 0) ? View.VISIBLE : View.GONE);

        // Sends message 0 to the base class's handler after 10 ms, on every refresh.
        handler.sendEmptyMessageDelayed(0, 10);

        // The button's text and click action are set only when not activated; while activated the
        // button is hidden.
        if (!isActivated) {
            mSubscriptionButton.setText(R.string.label_ls_activate_subscription);
            mSubscriptionButton.setOnClickListener(
                    v -> startActivity(new Intent(getActivity(), ActivateSubscriptionActivity.class)));
        }
    }
}
