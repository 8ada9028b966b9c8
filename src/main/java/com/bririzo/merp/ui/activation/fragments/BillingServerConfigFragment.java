/*
 * Switches the server configuration screen between its activated and not-activated layouts for
 * billing-based activation. Before activation it hides the server panel and turns the subscription
 * button into a link to the billing screen.
 */
package com.bririzo.merp.ui.activation.fragments;

import android.content.Intent;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.activation.BillingActivity;
import com.bririzo.merp.ui.login.fragments.BaseServerConfigFragment;

public class BillingServerConfigFragment extends BaseServerConfigFragment {

    @Override
    protected void refreshServerPanel() {
        // Exits before touching any view or resource while the fragment is not attached.
        if (!isAdded()) {
            return;
        }

        boolean isActivated = mManager.isActivated();

        mServerConfigPanel.setVisibility(isActivated ? View.VISIBLE : View.GONE);
        mSubscriptionButton.setVisibility(isActivated ? View.GONE : View.VISIBLE);
        // The user-selection button needs both activation and at least one stored user.
        mSelectUserButton.setVisibility((isActivated && mUserDao.getUsersCount() > 0) ? View.VISIBLE : View.GONE);

        // Sends message 0 to the inherited handler 10 ms later.
        handler.sendEmptyMessageDelayed(0, 10);

        if (!isActivated) {
            mLabelSubscription.setVisibility(View.VISIBLE);
            mLabelSubscription.setText(R.string.subscribtion_gp);
            mSubscriptionButton.setText(R.string.label_ls_activate_subscription);
            mSubscriptionButton.setOnClickListener(getActivateListener());
        }
    }

    private View.OnClickListener getActivateListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase screen; the panel is refreshed again later by the next
                // refreshServerPanel call.
                Intent intent = new Intent(getActivity(), BillingActivity.class);
                startActivity(intent);
            }
        };
    }
}
