package com.bririzo.merp.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.billing.PlayBillingStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        PlayBillingStandIn.reset();
    }

    @Test
    public void paidSubscriptionShowsTheServerForm() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PlayBillingStandIn.setPaid("merp_warehouse_monthly");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_layout_login_server_config).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btn_ls_subscription_button).getVisibility());
    }
}
