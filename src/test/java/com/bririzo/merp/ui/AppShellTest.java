/*
 * Drives the app's real screens under Robolectric against an OdooServer started for each test:
 * sign-in, the home grid, account switching, badge scan, the server menu, the dashboard, about and
 * logout. setUp nulls the static singleton fields by reflection and calls init with this test's
 * application, and tearDown undoes billing, stops the server and closes the ORMLite helper. Work
 * runs off the main looper, so waitFor advances the looper and polls until a condition gives
 * non-null. Started activities are caught as intents and built explicitly from them.
 */
package com.bririzo.merp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.billing.PlayBillingStandIn;
import com.bririzo.merp.orm.DatabaseTools;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.ui.about.AboutActivity;
import com.bririzo.merp.ui.login.LoginActivity;
import com.bririzo.merp.ui.login.SwitchUserActivity;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.ui.login.fragments.BaseServerConfigFragment;
import com.bririzo.merp.ui.login.fragments.LoginUserCredentialsFragment;
import com.bririzo.merp.ui.settings.NewSettingsActivity;
import com.bririzo.merp.ui.warehouse.JobTest;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import odoo.standin.OdooServer;

/**
 * The app shell against the Odoo stand-in, with a paid Google Play subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    private OdooServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // the services are process-wide singletons: bind them to this test's application
        reset(ErpService.class, "INSTANCE");
        // Both spellings are cleared; reset throws NoSuchFieldException if a name is not declared
        // on the class, so each must exist.
        reset(DatabaseTools.class, "INSTANCE");
        reset(DatabaseTools.class, "instance");
        reset(FieldsProvider.class, "INSTANCE");
        // The fields are cleared before init runs, so each init call is made with this test's
        // application.
        ErpService.init(mApp);
        DatabaseTools.init(mApp);
        FieldsProvider.init(mApp);
        // A fixed ANDROID_ID is written before any screen starts, so every read of it in a test
        // gives the same value.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The product is marked paid before the server starts and before any screen is built;
        // tearDown resets it so the paid state does not carry into the next test.
        PlayBillingStandIn.setPaid("merp_warehouse_monthly");
        mServer = OdooServer.start();
    }

    @After
    public void tearDown() {
        PlayBillingStandIn.reset();
        mServer.stop();
        // The helper is closed and the static one set to null, so no helper opened for this
        // application is left for the next test.
        OpenHelperManager.getHelper(mApp).close();
        OpenHelperManager.setHelper(null);
    }

    /**
     * Writes null into a static field: set(null, …) only works on static fields, and setAccessible
     * is needed because the fields may be private.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Each round advances the looper clock by 100 ms, checks, then sleeps 20 ms of real time so
     * threads outside the looper can progress; 1500 rounds give about 30 s of real sleep and 150 s
     * of looper time before the AssertionError.
     */
    private static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = condition.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private static Intent nextActivity(Activity activity, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so a
        // second call waits for the activity started after it.
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Connects to the server URL and signs in; gives the start of the home screen. */
    private Intent signIn(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the work posted during creation so the first login fragment and its serverUrl field
        // exist before they are used.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.serverUrl)).setText(mServer.url());
        activity.findViewById(R.id.btn_ls_login).performClick();
        View form = credentials(activity);
        // The credentials form must already show the server's database, demo, before the login is
        // typed.
        assertEquals("demo", ((EditText) form.findViewById(R.id.fakeSpinnerHeader)).getText().toString());
        ((EditText) form.findViewById(R.id.input_lu_username)).setText(login);
        ((EditText) form.findViewById(R.id.input_lu_password)).setText(password);
        form.findViewById(R.id.btn_lu_login).performClick();
        // Only the intent is returned; openHome builds the home screen from it.
        return nextActivity(activity, WarehouseHomeActivity.class);
    }

    /** Waits for the credentials form of the login screen. */
    private static View credentials(LoginActivity activity) {
        return waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.id_login_content);
            // Null is returned until the credentials fragment replaced the first one and has its
            // view, which keeps waitFor polling.
            return f instanceof LoginUserCredentialsFragment && f.getView() != null ? f.getView() : null;
        });
    }

    /** Opens the home screen and waits for its grid. */
    private static RecyclerView openHome(Intent intent) {
        WarehouseHomeActivity home = Robolectric.buildActivity(WarehouseHomeActivity.class, intent).setup().get();
        RecyclerView grid = home.findViewById(R.id.list);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null ? grid : null);
        // Layout is forced with a 20000 px height so every tile is bound as a child; tile only
        // searches children, and a shorter grid could hide tiles and make assertNull pass wrongly.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        return grid;
    }

    /** The tile of the home grid that shows the label, or null. */
    private static View tile(RecyclerView grid, String label) {
        // Only laid-out children are searched, and null means no child shows the label, which the
        // tests use to check a missing tile.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.menu_btn_text);
            if (text != null && label.contentEquals(text.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void signInShowsTheOperationsTheServerAllows() {
        RecyclerView grid = openHome(signIn("admin", "admin"));
        assertNotNull(tile(grid, mApp.getString(R.string.label_warehouse_main_menu)));
        // admin sells and manufactures but does not buy
        assertNotNull(tile(grid, mApp.getString(R.string.create_SO)));
        assertNotNull(tile(grid, mApp.getString(R.string.title_mo_and_work_orders_main_menu)));
        assertNull(tile(grid, mApp.getString(R.string.create_PO)));
    }

    @Test
    public void switchToASecondStoredAccount() {
        // Two sign-ins store two accounts with admin active last, so the switch below must move
        // away from the active account.
        signIn("user", "user");
        signIn("admin", "admin");
        SwitchUserActivity switcher = Robolectric.buildActivity(SwitchUserActivity.class).setup().get();
        assertEquals(2, tapAccount(switcher, "user"));
        nextActivity(switcher, WarehouseHomeActivity.class);
        assertEquals("user", UserService.getUserAccount(mApp).getUserName());
    }

    /** Taps the stored account of the login in the account list; gives how many accounts it lists. */
    private static int tapAccount(SwitchUserActivity switcher, String login) {
        RecyclerView accounts = switcher.findViewById(R.id.expandable_list);
        accounts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        accounts.layout(0, 0, 1080, 2000);
        // Every row whose title matches is clicked, not only the first; the count returned comes
        // from the adapter, not from the laid-out children.
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (login.contentEquals(((TextView) accounts.getChildAt(i).findViewById(R.id.title)).getText())) {
                accounts.getChildAt(i).performClick();
            }
        }
        return accounts.getAdapter().getItemCount();
    }

    @Test
    public void withMandatoryPasswordASwitchAsksForThePassword() {
        signIn("user", "user");
        NewSettingsActivity settings = Robolectric.buildActivity(NewSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.id_content))
                .findPreference("pref_header_secure").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The secure header click replaces the fragment in id_content, so the fragment is looked
        // up again to reach the option inside it.
        Preference mandatory = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.id_content)).findPreference("MANDATORY_ENTERING_PASSWORD");
        assertEquals("Enter the password when switching users", String.valueOf(mandatory.getSummary()));
        // One click is expected to turn the option on, since the switch that follows must then ask
        // for the password.
        mandatory.performClick();

        SwitchUserActivity switcher = Robolectric.buildActivity(SwitchUserActivity.class).setup().get();
        tapAccount(switcher, "user");
        // The started intent is passed on so the new LoginActivity receives its extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextActivity(switcher, LoginActivity.class)).setup().get();
        View form = credentials(login);
        assertEquals("user", ((EditText) form.findViewById(R.id.input_lu_username)).getText().toString());
        // The login is filled from the stored account but the password is left empty for the user
        // to type.
        assertEquals("", ((EditText) form.findViewById(R.id.input_lu_password)).getText().toString());
        ((EditText) form.findViewById(R.id.input_lu_password)).setText("user");
        form.findViewById(R.id.btn_lu_login).performClick();
        nextActivity(login, WarehouseHomeActivity.class);
        assertEquals("user", UserService.getUserAccount(mApp).getUserName());
    }

    @Test
    public void scanningTheBadgeOfAStoredAccountSignsItIn() {
        signIn("user", "user");
        signIn("admin", "admin");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Marc Demo's badge
        ((BaseServerConfigFragment) login.getSupportFragmentManager().findFragmentById(R.id.id_login_content)).onScan("0000000006");
        nextActivity(login, WarehouseHomeActivity.class);
        // The badge must sign in the stored account with login user and session id 6, not admin
        // who signed in last.
        assertEquals(6, (int) ErpService.getInstance().getSession().getUserId());
        assertEquals("user", UserService.getUserAccount(mApp).getUserName());
    }

    @Test
    public void theServerOfTheStoredAccountsIsChosenFromTheMenuBesideTheField() {
        signIn("user", "user");
        signIn("admin", "admin");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        JobTest.touch(login.findViewById(R.id.dropDownMenuBtn));
        Menu servers = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Two accounts on one server give a single menu entry, so stored servers are listed
        // without repeats.
        assertEquals(1, servers.size());
        servers.performIdentifierAction(servers.getItem(0).getItemId(), 0);
        assertEquals(mServer.url(), ((EditText) login.findViewById(R.id.serverUrl)).getText().toString());
    }

    @Test
    public void theDashboardShowsTodaysDeliveriesOfTheUser() {
        // admin delivered WH/OUT/00001 today, both its lines; WH/OUT/00003 is still to do
        mServer.call("stock.picking", "write", Arrays.asList(2), Collections.singletonMap("assigned_user", 2));
        mServer.call("stock.move.line", "write", Arrays.asList(3), Collections.singletonMap("qty_done", 3));
        mServer.call("stock.move.line", "write", Arrays.asList(4), Collections.singletonMap("qty_done", 2));
        mServer.call("stock.picking", "action_done", Arrays.asList(2));
        RecyclerView grid = openHome(signIn("admin", "admin"));
        Activity home = (Activity) grid.getContext();
        shadowOf(home).clickMenuItem(R.id.dashboard);
        TextView lines = home.findViewById(R.id.tv_lines_done_today_count);
        // The counters are filled asynchronously; the test waits on the lines counter only and
        // reads the others after it.
        waitFor(() -> lines.length() > 0 ? lines : null);
        assertTrue(home.findViewById(R.id.dashboard_layout).isShown());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_orders_done_today_count)).getText().toString());
        // The lines count is 2, the number of move lines, not the summed quantity 3 + 2 = 5.
        assertEquals("2", lines.getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_orders_todo_count)).getText().toString());
        List<String> texts = new ArrayList<>();
        collectTexts(home.findViewById(R.id.dashboard_layout), texts);
        assertTrue(texts.containsAll(Arrays.asList("Orders done today", "Lines done today", "To do today")));
    }

    @Test
    public void aboutShowsTheServerAndTheDeviceIdentifier() {
        RecyclerView grid = openHome(signIn("admin", "admin"));
        Activity home = (Activity) grid.getContext();
        tile(grid, mApp.getString(R.string.menu_drawer_about)).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextActivity(home, AboutActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The about content is expected to hold a ListView as its first child.
        ListView rows = (ListView) ((ViewGroup) about.findViewById(R.id.id_about_content)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are built through the adapter's getView rather than taken from laid-out
            // children, so every row is read whatever the list's height.
            collectTexts(rows.getAdapter().getView(i, null, rows), texts);
        }
        assertTrue(texts.contains(DeviceUtil.generateDeviceId(mApp)));
        // Matching demo against the string of the whole list means it may appear inside any row's
        // text.
        assertTrue(texts.toString().contains("demo"));
    }

    @Test
    public void logoutReturnsToTheStartScreen() {
        RecyclerView grid = openHome(signIn("admin", "admin"));
        Activity home = (Activity) grid.getContext();
        // Nothing may have been started yet, so the intent checked after the tap can only come
        // from the logout tile.
        assertNull(shadowOf(home).getNextStartedActivity());
        tile(grid, mApp.getString(R.string.menu_drawer_logout)).performClick();
        nextActivity(home, SplashActivity.class);
        assertTrue(ErpService.getInstance().getSession().isEmpty());
        assertNull(ErpPreference.getActiveUserHash(mApp));
    }

    /**
     * Walks depth first; any TextView, including EditText and Button, adds its text, and a
     * TextView's own children are never visited because it is not a ViewGroup.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
