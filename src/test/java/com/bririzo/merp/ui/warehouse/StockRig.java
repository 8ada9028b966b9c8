/*
 * Drives the app through its real screens for the stock job tests. The constructor starts an
 * OdooServer, marks the subscription paid and waits for the licence manager to activate. It then
 * signs in through LoadHelper.login from a LoginActivity and opens the home screen that login
 * starts, storing itself in the static current so the static helpers can reach its server. Screens
 * opened through open are kept with their controllers, so resume can replay their lifecycle.
 * Actions end with settle, which waits until the server's call count and the progress dialogs stay
 * quiet; until is the loop under every wait.
 */
package com.bririzo.merp.ui.warehouse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.billing.PlayBillingStandIn;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.login.LoginActivity;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import odoo.standin.OdooServer;

/** Shared setup of the stock jobs' tests: the Odoo stand-in, sign-in through the app, scans by keyboard wedge. */
final class StockRig {

    /**
     * The rig of the running test; settle reads its server, so a rig must be built before any
     * helper that settles is used.
     */
    private static StockRig current;
    /**
     * Controllers by activity, filled by open and cleared when a rig signs in, so resume works
     * only for screens opened since then.
     */
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();
    final OdooServer server = OdooServer.start();
    final WarehouseHomeActivity home;
    private final RecyclerView grid;

    /**
     * Signs in as admin behind the licence check (the test pays the subscription and the app's
     * policy manager finds it), through LoadHelper.login from the login screen (AuthTask, group
     * and field checks), then opens the home grid it asks for.
     */
    StockRig(String version) {
        current = this;
        server.setVersion(version);
        // a device has an id of its own; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "4f5a6b7c8d9e0f12");
        PlayBillingStandIn.setPaid("merp_warehouse_monthly");
        IPolicyManager licence = Config.License.policyManager.createManager();
        licence.init(RuntimeEnvironment.getApplication());
        // Login starts only once isActivated holds, with the looper run meanwhile so the manager
        // can finish its work.
        until(licence::isActivated);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoadHelper.login(login, server.url(), "demo", "admin", "admin");
        // A one-element array lets the lambda keep the intent it saw; getNextStartedActivity takes
        // the intent off the queue, so it must be kept from the same call that found it non-null.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        screens.clear();
        home = open(WarehouseHomeActivity.class, next[0]);
        grid = home.findViewById(R.id.list);
        // openFromHome walks the grid's adapter, so the constructor returns only once the home
        // screen has set one.
        until(() -> grid.getAdapter() != null);
    }

    /** Taps the home grid's item with this title and starts the screen it asks for. */
    Activity openFromHome(int title) {
        String label = home.getString(title);
        // Each row is laid out by row before it is read, since RecyclerView binds only items it
        // has laid out; the first row whose menu_btn_text equals the label is clicked.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = row(grid, i);
            TextView text = item.findViewById(R.id.menu_btn_text);
            if (text != null && label.contentEquals(text.getText())) {
                item.performClick();
                // The click only queues the intent in the shadow; open then builds the activity it
                // names.
                Intent intent = shadowOf(home).getNextStartedActivity();
                return open(intentClass(intent), intent);
            }
        }
        throw new AssertionError("no " + label + " on the home grid");
    }

    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // The started class is resolved by name; an intent without a component throws
            // NullPointerException here.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a job's screen with a signed-in session. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // scans come from a keyboard-wedge scanner (the external scanner setting)
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true);
        // setup runs the activity through create, start, resume and visible, so the screen is
        // shown when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Brings a screen back to the front, as when the screen it started finishes. */
    static void resume(Activity activity) {
        // Replays the lifecycle of a screen that another screen covered and then left; an activity
        // not opened through open since the last sign-in gives null here and throws.
        screens.get(activity).pause().stop().restart().start().resume();
        settle();
    }

    /** Types a code as a keyboard-wedge scanner does; 200 ms of quiet ends it. */
    static void scan(Activity activity, String code) {
        // The virtual key map turns each character into its down and up events; the source is set
        // to keyboard so they arrive as a hardware keyboard's keys.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) {
            event.setSource(InputDevice.SOURCE_KEYBOARD);
            activity.dispatchKeyEvent(event);
        }
        // 250 ms of looper time, more than the 200 ms quiet gap, ends the scan before settle runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        settle();
    }

    /** Taps a control as a user can: only while it is shown and enabled. */
    static void tap(View view) {
        if (!view.isShown() || !view.isEnabled()) throw new AssertionError("cannot tap " + view);
        view.performClick();
        settle();
    }

    /** Waits until the server has had no request and no progress dialog has shown for a while: the screen has its answers. */
    static void settle() {
        // quiet[0] is when activity was last seen and quiet[1] is the call count at the last
        // check; the -1 makes the first check busy, so at least 150 ms always pass.
        long[] quiet = {System.currentTimeMillis(), -1};
        until(() -> {
            boolean busy = current.server.calls() != quiet[1];
            // The shown-dialogs list can hold dialogs already dismissed, so only a ProgressDialog
            // still showing counts as busy.
            for (Dialog d : ShadowDialog.getShownDialogs()) busy |= d instanceof ProgressDialog && d.isShowing();
            quiet[1] = current.server.calls();
            if (busy) quiet[0] = System.currentTimeMillis();
            // Quiet means more than 150 ms of wall-clock time with an unchanged call count and no
            // progress dialog; a request at 1000 ms keeps it busy until a check after 1150 ms.
            return System.currentTimeMillis() - quiet[0] > 150;
        });
    }

    /** Clears a num pad and taps the digits of a count, then its confirm button. */
    static void count(Activity activity, String digits) {
        enter(activity, digits);
        tap(activity.findViewById(R.id.btn_confirm));
    }

    /** Clears a num pad (a long press on its delete key) and taps the digits of a quantity. */
    static void enter(Activity activity, String digits) {
        activity.findViewById(R.id.btn_clear).performLongClick();
        activity.findViewById(R.id.btn_clear).performClick();
        for (char c : digits.toCharArray()) {
            // Each digit maps to a view id named pad_ plus the character; a character with no such
            // id gives 0, findViewById returns null, and the click throws.
            activity.findViewById(activity.getResources().getIdentifier("pad_" + c, "id", activity.getPackageName())).performClick();
        }
    }

    /** The laid-out row of a list at a position. */
    static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 1080 by 20000 px, so rows within that height are
        // bound; a position beyond them gives a null holder and reading itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The laid-out row of a list that shows this text. */
    static View row(RecyclerView list, String shown) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row matches when any of its texts contains the given text; row is called again to
            // return it, which lays the list out a second time.
            if (text(row(list, i)).contains(shown)) return row(list, i);
        }
        throw new AssertionError("no row shows " + shown);
    }

    /** The first view of a kind in a view's tree. */
    static <V extends View> V find(View view, Class<V> kind) {
        // Depth-first, the view itself before its children; null means nothing in the tree
        // matched.
        if (kind.isInstance(view)) return kind.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) return found;
        }
        return null;
    }

    /** Every text in a view's tree, hidden ones included. */
    static String text(View view) {
        // Each TextView's text ends with a bar, so a row reads as "Chair|10|" and the texts of
        // adjacent views do not run together.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Lets the main looper run, its clock going on, while requests answer on other threads, until done holds. */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass moves the looper's clock 20 ms on, so delayed tasks such as the scanner's
            // quiet timer fire, then sleeps 5 ms for the threads that answer requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void stop() {
        // The paid subscription is undone, so the next test starts unpaid.
        PlayBillingStandIn.reset();
        server.stop();
    }
}
