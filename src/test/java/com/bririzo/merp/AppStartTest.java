/*
 * Checks the launcher path end to end through AppStart.run. setUp resets the singletons and gives
 * the device an id, each test changes the billing state and runs the app again, and tearDown
 * clears billing. The first test takes a user from unlicensed to paid to signed in; the second
 * answers the second dialog with the neutral button.
 */
package com.bririzo.merp;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.billing.PlayBillingStandIn;
import com.bririzo.merp.ui.SplashActivity;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.login.LoginActivity;
import com.bririzo.merp.util.LoadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import odoo.standin.OdooServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher, as the README's start command runs it: each user ends where the app sends him. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        AppStart.newProcess();
        // a device has an id of its own; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "4f5a6b7c8d9e0f12");
    }

    @After
    public void tearDown() {
        // The paid state is static in PlayBillingStandIn, so it is reset for the next test.
        PlayBillingStandIn.reset();
    }

    @Test
    public void unlicensedToSubscriptionThenPaidToLoginFormThenSignedInToHomeGrid() {
        // Without payment the app stops at login, showing only the subscription button.
        List<Activity> reached = AppStart.run(text -> { }, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(SplashActivity.class, LoginActivity.class), classes(reached));
        Activity login = reached.get(1);
        assertTrue(login.findViewById(R.id.btn_ls_subscription_button).isShown());
        assertFalse(login.findViewById(R.id.btn_ls_login).isShown());

        PlayBillingStandIn.setPaid("merp_warehouse_monthly");
        // Runs again from the launcher within the same test; only the billing state differs, and
        // now the login button shows.
        reached = AppStart.run(text -> { }, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(SplashActivity.class, LoginActivity.class), classes(reached));
        Activity paid = reached.get(1);
        assertTrue(paid.findViewById(R.id.btn_ls_login).isShown());
        assertFalse(paid.findViewById(R.id.btn_ls_subscription_button).isShown());

        OdooServer server = OdooServer.start();
        try {
            // signed in from the login form, as its credentials screen does
            LoadHelper.login(paid, server.url(), "demo", "admin", "admin");
            // Login ends by asking for the home activity; that request is consumed here so that
            // the next run starts clean.
            AppStart.idleUntil(() -> shadowOf(paid.getApplication()).peekNextStartedActivity() != null);
            assertEquals(WarehouseHomeActivity.class.getName(),
                    shadowOf(paid.getApplication()).getNextStartedActivity().getComponent().getClassName());

            // A fresh start now goes from splash straight to the home screen.
            reached = AppStart.run(text -> { }, DialogInterface.BUTTON_POSITIVE);
            assertEquals(Arrays.asList(SplashActivity.class, WarehouseHomeActivity.class), classes(reached));
            RecyclerView grid = reached.get(1).findViewById(R.id.list);
            // Waits for the grid to become visible before checking that it has items.
            AppStart.idleUntil(() -> grid.getVisibility() == View.VISIBLE);
            assertTrue(grid.isShown());
            assertTrue(grid.getAdapter().getItemCount() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void decliningTheEulaEndsTheApp() {
        // POSITIVE answers the first dialog and NEUTRAL every later one, which here declines the
        // EULA.
        List<Activity> reached = AppStart.run(text -> { }, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL);

        assertEquals(Arrays.asList(SplashActivity.class), classes(reached));
        assertTrue(reached.get(0).isFinishing());
    }

    /**
     * The activity classes in the order they were reached, for comparing with the expected path.
     */
    private static List<Class<?>> classes(List<Activity> activities) {
        List<Class<?>> classes = new ArrayList<>();
        for (Activity activity : activities) {
            classes.add(activity.getClass());
        }
        return classes;
    }
}
