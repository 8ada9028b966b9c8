/*
 * Base class of the job tests. Before each test it resets the app's process state, gives the
 * device an ANDROID_ID, creates the app database and starts a new OdooServer. After each test it
 * stops the server, resets billing and drops the database helper. Subclasses call signIn, start
 * and leave screens through Robolectric controllers kept in a map, and wait with idleFor or
 * idleUntil. Waiting is needed because requests answer on other threads while the main looper only
 * runs when the test idles it. The other helpers tap, touch, scan and answer as a user would, and
 * they search view trees by type or text, looking only at shown views.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bririzo.merp.AppStart;
import com.bririzo.merp.MerpApplication;
import com.bririzo.merp.R;
import com.bririzo.merp.billing.PlayBillingStandIn;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.login.LoginActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.LoadHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import odoo.standin.OdooServer;

/**
 * Shared setup of the job tests: a fresh Odoo stand-in, the app's services bound to this test's
 * application, and a sign-in as admin through the app's own login path.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = MerpApplication.class, qualifiers = "h1600dp")
public abstract class JobTest {

    protected OdooServer server;
    protected Application app;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        // newProcess runs before anything reads app state, so each test starts as a fresh process
        // would.
        AppStart.newProcess();
        // a device has an id of its own; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f5a6b7c8d9e0f12");
        // the database is made on the first start, before anyone signs in
        OpenHelperManager.getHelper(app, DatabaseHelper.class).getWritableDatabase();
        server = OdooServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        PlayBillingStandIn.reset();
        // The helper is closed and then set to null, so the next test's getHelper builds a new one
        // instead of reusing a closed one.
        OpenHelperManager.getHelper(app).close();
        OpenHelperManager.setHelper(null);
    }

    /**
     * Signs in as admin behind the licence check: the test pays the subscription, the app's
     * policy manager finds it, then the credentials go through LoadHelper's login until the home
     * screen is asked for.
     */
    protected void signIn() {
        // The subscription is marked paid before the policy manager is made, so its init finds it.
        // init answers through a callback, so the looper is idled until that callback has run.
        PlayBillingStandIn.setPaid("merp_warehouse_monthly");
        IPolicyManager licence = Config.License.policyManager.createManager();
        AtomicBoolean checked = new AtomicBoolean();
        licence.init(app, flag -> checked.set(true));
        idleUntil(checked::get);
        assertTrue(licence.isActivated());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoadHelper.login(login, server.url(), "demo", "admin", "admin");
        // The login counts as done only once WarehouseHomeActivity is the next activity started.
        nextStarted(WarehouseHomeActivity.class);
    }

    /**
     * Maps each activity to the controller that built it; only activities from start can be passed
     * to leave.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass changes the caller's own Intent to name the type, so a bare Intent with extras
        // can be passed in.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app, type));
        T activity = controller.setup().get();
        controllers.put(activity, controller);
        return activity;
    }

    /** Leaves a screen: pauses, stops and destroys it, as going back does. */
    protected void leave(Activity activity) {
        // remove returns null for an activity that was not started here, and the call then throws.
        // Idling afterwards runs what destroying posted.
        controllers.remove(activity).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run while requests answer on other threads, until done holds. */
    protected static void idleUntil(BooleanSupplier done) {
        // idleFor stops on any non-null value, so the boolean is mapped to TRUE or null. A 20000
        // ms limit without success fails with "timed out".
        Boolean ok = idleFor(() -> done.getAsBoolean() ? Boolean.TRUE : null, 20_000);
        assertTrue("timed out", ok != null);
    }

    protected static <T> T idleFor(Supplier<T> value, long millis) {
        // Each round idles the looper for 50 ms of clock time and sleeps 10 ms of real time, but
        // waited grows by 10. A limit of 20000 therefore allows up to 2000 rounds: about 20 s of
        // sleep and 100 s of looper time.
        for (long waited = 0; waited < millis; waited += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T v = value.get();
            if (v != null) {
                return v;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling continues. Later sleeps then return
                // at once, so the remaining rounds run without real waiting.
                Thread.currentThread().interrupt();
            }
        }
        // Returns null on timeout; callers that don't check it fail on first use.
        return null;
    }

    /** The next activity the app asked for, of the given type (null: any, such as another app's). */
    protected Intent nextStarted(Class<? extends Activity> type) {
        // Reads from the application's queue of started activities, so a start from any screen
        // counts, and each intent is returned only once.
        Intent intent = idleFor(() -> shadowOf(app).getNextStartedActivity(), 20_000);
        // A given type is compared with the component's class name, so it suits only intents that
        // have a component; null also accepts implicit intents.
        assertTrue(String.valueOf(intent), intent != null && (type == null || type.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    protected static Fragment fragment(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    /** Scans a code into a screen and waits until its search has answered. */
    protected static void scan(BaseScannerFragment screen, String code) {
        // onScan only starts the search. The private mSearchTask field is read by reflection, and
        // the wait ends once it is null; a search that finished already passes the first check.
        screen.onScan(code);
        idleUntil(() -> {
            try {
                Field task = BaseScannerFragment.class.getDeclaredField("mSearchTask");
                task.setAccessible(true);
                return task.get(screen) == null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Taps a view the user can see. */
    protected static void tap(View view) {
        // A hidden or disabled view fails the test rather than being clicked where a user could
        // not. Idling then runs the work that the click posted.
        assertTrue(String.valueOf(view), view != null && view.isShown() && view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches a view the user can see as a finger does: down and up at its middle, through the window it is drawn in. */
    public static void touch(View view) {
        assertTrue(String.valueOf(view), view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        // Coordinates are taken in the window because the events go to the root view. Worked
        // example: an 80 by 40 view at (100, 200) is touched at (140, 220).
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up carry the same time, so the pair reads as a tap rather than a long
            // press.
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the screen's toolbar menu, which the user must see. */
    protected static void menu(Activity screen, int item) {
        // The item must be on the toolbar with id R.id.toolbar and visible, or the test fails
        // before clicking.
        assertTrue(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible());
        shadowOf(screen).clickMenuItem(item);
    }

    /** The question on screen: the last dialog shown that is still up and not a progress spinner. */
    protected static Dialog question() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The walk goes from the newest dialog backwards, skipping dismissed dialogs and
        // ProgressDialog spinners. It returns null when none is left.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Answers the question on screen: types the text into its field (when given) and presses OK. */
    protected static void answer(String text) {
        answer(0, text);
    }

    /** Answers the question on screen, typing the text into the field of the given id (0: the first field). */
    protected static void answer(int field, String text) {
        // Waits up to 20 s for a question, so a dialog that appears after a request can still be
        // answered.
        idleUntil(() -> question() != null);
        Dialog dialog = question();
        // A null text types nothing and only presses OK. Field 0 uses the first shown EditText in
        // the dialog's decor view.
        if (text != null) {
            ((TextView) (field != 0 ? dialog.findViewById(field) : first(dialog.getWindow().getDecorView(), EditText.class))).setText(text);
        }
        // Both AppCompat and framework AlertDialogs are handled; any other Dialog fails the cast.
        View ok = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        tap(ok);
    }

    /** Chooses the entry with the title from the popup menu on screen. */
    protected void choose(String title) {
        // Waits up to 5 s for the latest popup to be showing. A null popup makes the next line
        // throw.
        PopupWindow popup = idleFor(() -> {
            PopupWindow latest = shadowOf(app).getLatestPopupWindow();
            return latest != null && latest.isShowing() ? latest : null;
        }, 5000);
        ListView items = first(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()).equals(title)) {
                // The entry is matched by its MenuItem title. getChildAt(i) assumes list position
                // i is child i, which holds while the list is not scrolled.
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** The first shown view of a type under root. */
    protected static <T extends View> T first(View root, Class<T> type) {
        // Hidden subtrees are skipped whole. The search is depth-first, so the first match in
        // child order wins.
        if (!root.isShown()) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that shows the text. */
    protected static View row(ViewGroup list, String text) {
        // Only direct children are checked, and a row matches when any shown text under it
        // contains the text. In a RecyclerView only laid-out rows are children.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The shown view that carries exactly the text. */
    protected static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        // Requires an exact match, whereas shows accepts a view whose text only contains the text.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown view under root carries the text. */
    protected static boolean shows(View root, String text) {
        if (!root.isShown()) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
