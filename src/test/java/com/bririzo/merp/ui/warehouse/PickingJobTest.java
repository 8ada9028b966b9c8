/*
 * Shared steps that drive Robolectric screens against an in-process server. signIn stores that
 * server in a static field, which settle polls for its request count; tap, scan and pick settle
 * before acting, so each step starts once the screen has stopped working. waitFor and seen look
 * first in the topmost non-progress dialog, then in the activity's window, for a visible view
 * whose trimmed text equals the text. next and back start activities and hand back their results
 * by hand, because Robolectric records these intents without launching anything. records filters
 * the server's records by field and value pairs.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.print.IPrintManager;
import android.print.PrintManager;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.util.ErpPreference;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import odoo.standin.OdooServer;

/**
 * Shared steps of the picking jobs' tests: signed in behind the licence check (JobTest), the jobs
 * start from the home grid, screens are driven by taps, and scans are typed in by a keyboard-wedge
 * scanner, the external scanner of the settings.
 */
public abstract class PickingJobTest extends JobTest {

    /**
     * Static so that the static helpers can reach the server; it is only set in signIn, so calling
     * settle before signIn dereferences null.
     */
    private static OdooServer current;
    /**
     * Set by signIn; tile taps its labels.
     */
    protected WarehouseHomeActivity home;

    /** Signs in on a server of the given version and opens the home grid. */
    protected void signIn(String version) {
        // Set before anything waits, so every later settle, here or in the static helpers, counts
        // this test's requests.
        current = server;
        server.setVersion(version);
        signIn();
        home = start(WarehouseHomeActivity.class, new Intent());
        // Polls seen directly: the home grid is ready once its menu label is visible.
        idleUntil(() -> seen(home, home.getString(R.string.label_warehouse_main_menu)) != null);
        // Turns on the external-scanner mode, the one that reads scan's typed key events as
        // barcodes.
        ErpPreference.setBarcodeScanMode(app, true);
    }

    /** Taps a tile of the home grid and starts the screen it asks for. */
    protected Activity tile(int label) {
        return open(home, home.getString(label));
    }

    /** Taps the row or tile that shows the text and starts the screen it asks for. */
    protected static Activity open(Activity from, String text) {
        tap(from, text);
        // The tap only asks for a screen; next builds it from the recorded intent.
        return next(from);
    }

    /** Taps the view, row or tile that shows the text, once the screen is free to take it. */
    protected static void tap(Activity activity, String text) {
        // Settling first keeps the tap from landing while a progress dialog or a request is still
        // open.
        settle();
        View item = waitFor(activity, text);
        // Climbs from the matched text to the nearest ancestor that has a click listener, such as
        // the layout of a tile whose label is a child; some ancestor must have a listener.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /** Starts the activity that the given one asks for next. */
    protected static Activity next(Activity from) {
        // A one-element array lets the lambda hand the intent out.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call gets the next started
        // screen.
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            // Only explicit intents work: the class is loaded by the component's name and run
            // through setup with the intent, so getIntent returns it with its extras.
            return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picks the item of the popup menu that the ⋮ of the list's row that shows the text opens. */
    protected void rowMenu(Activity list, String row, String item) {
        View view = waitFor(list, row);
        // Climbs to the direct child of the RecyclerView, which is the whole row, so the ⋮ button
        // is searched within that row only.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        settle();
        // Remembers the current popup so the assertion can tell that the touch opened a new one.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        touch(view.findViewById(R.id.picking_menu_button));
        assertTrue(shadowOf(app).getLatestPopupWindow() != before && shadowOf(app).getLatestPopupWindow().isShowing());
        pick(item);
    }

    /** Hands the result of a finished screen to the one that started it. */
    protected static void back(Activity caller, Activity finished) {
        // The result is only delivered once the finished screen has called finish; the finished
        // screen's own intent stands in as the request.
        idleUntil(finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Types the code as a keyboard-wedge scanner does, then lets its quiet time end the code. */
    protected static void scan(Activity activity, String code) {
        settle();
        // The virtual keyboard map turns each character into key-down and key-up events, adding
        // meta keys where a character needs them.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) {
            // The events are marked as coming from a keyboard, so the app reads them as hardware
            // key input.
            event.setSource(InputDevice.SOURCE_KEYBOARD);
            activity.dispatchKeyEvent(event);
        }
        // No Enter is typed: the code only ends after 250 ms of looper time pass without keys.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        settle();
    }

    /** Taps the button of the dialog on the screen that shows the text. */
    protected static void press(String button) {
        View[] found = new View[1];
        // Keeps polling, because the dialog may only appear after a server answer.
        idleUntil(() -> shown() != null && (found[0] = find(shown().getWindow().getDecorView(), button)) != null);
        found[0].performClick();
    }

    /** Picks the item of the list dialog on the screen. */
    protected static void chooseFromList(String item) {
        // Waits for an AlertDialog that has a list, which is the only dialog kind that click can
        // work on.
        idleUntil(() -> shown() instanceof AlertDialog && ((AlertDialog) shown()).getListView() != null);
        click(((AlertDialog) shown()).getListView(), item);
    }

    /** Types the text into the field of the dialog on the screen. */
    protected static void type(int field, String text) {
        idleUntil(() -> shown() != null && shown().findViewById(field) != null);
        ((TextView) shown().findViewById(field)).setText(text);
    }

    /** Picks the item of the popup menu on the screen. */
    protected void pick(String item) {
        settle();
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        click((ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0)), item);
    }

    /**
     * Matches each adapter item by its String.valueOf against the item text and clicks the first
     * match, passing the position as the id as well.
     */
    private static void click(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // An item that is absent fails the test, naming the item that was asked for.
        throw new AssertionError(item + " not offered");
    }

    /** The dialog the user sees last, progress dialogs aside. */
    private static Dialog shown() {
        // Shown dialogs come in the order they opened, so the last one still showing wins;
        // progress dialogs are skipped because they carry no answers.
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                last = dialog;
            }
        }
        return last;
    }

    /** The print jobs the app hands to the print service of this device. */
    protected static List<Object[]> printJobs(Activity activity) {
        // Must be called before the print action: the list stays empty until the proxy records
        // each print call's arguments.
        List<Object[]> jobs = new ArrayList<>();
        try {
            PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            // under Robolectric the manager is made for the base context; on a device it is the activity's
            Field owner = PrintManager.class.getDeclaredField("mContext");
            owner.setAccessible(true);
            owner.set(manager, activity);
            // The print service is replaced by a proxy for the whole interface; every method
            // returns null, and only calls named print are kept.
            Field service = PrintManager.class.getDeclaredField("mService");
            service.setAccessible(true);
            service.set(manager, Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                    new Class[]{IPrintManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("print")) {
                            jobs.add(args);
                        }
                        return null;
                    }));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return jobs;
    }

    /** Waits until the app shows the text as a toast. */
    protected static void toast(String text) {
        // Compares against the latest toast only, so an earlier toast with the same text does not
        // count.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the screen, or a dialog over it, shows the text. */
    protected static View waitFor(Activity activity, String text) {
        View[] found = new View[1];
        // found holds the match, because the lambda can only return whether one was seen.
        idleUntil(() -> (found[0] = seen(activity, text)) != null);
        return found[0];
    }

    private static View seen(Activity activity, String text) {
        Dialog dialog = shown();
        if (dialog != null) {
            // Rows of a RecyclerView only exist after layout, so without this pass a dialog's list
            // items could never match.
            layOut(dialog.getWindow().getDecorView());
        }
        View inDialog = dialog == null ? null : trimmed(dialog.getWindow().getDecorView(), text);
        // A dialog's text wins over the same text on the screen behind it.
        return inDialog != null ? inDialog : trimmed(activity.getWindow().getDecorView(), text);
    }

    /** Lays out the lists of a dialog, which Robolectric leaves without a size. */
    private static void layOut(View root) {
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
            // Lays out the list at a fixed 1080×1600 size; recursion stops here, so any list
            // nested inside it is laid out by this list.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1600);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                layOut(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    private static View trimmed(View root, String text) {
        // Matches exact text after trimming, and only on shown views; the search is depth-first,
        // so the first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = trimmed(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen has its answers: no progress dialog and no request for a while. */
    protected static void settle() {
        // quiet[0] is the last time the screen was busy, and quiet[1] is the last request count
        // seen; -1 differs from any non-negative count, so the first poll always counts as busy.
        long[] quiet = {System.currentTimeMillis(), -1};
        idleUntil(() -> {
            boolean busy = ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing())
                    || current.calls() != quiet[1];
            quiet[1] = current.calls();
            if (busy) {
                quiet[0] = System.currentTimeMillis();
            }
            // Done after 150 ms of wall clock with no progress dialog and no new request. For
            // example, a request at t=0 and none after lets the wait end on the first poll past
            // t=150.
            return System.currentTimeMillis() - quiet[0] > 150;
        });
    }

    /** The records of the model whose fields hold the given values. */
    protected List<Map<String, Object>> records(String model, Object... fieldValues) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : server.records(model)) {
            boolean all = true;
            // Field values come in pairs and are compared as strings, so 2 matches a stored 2, and
            // 3.0 matches 3.0. An odd count of arguments runs past the array's end; no arguments
            // match every record.
            for (int i = 0; i < fieldValues.length; i += 2) {
                all &= String.valueOf(fieldValues[i + 1]).equals(String.valueOf(record.get((String) fieldValues[i])));
            }
            if (all) {
                found.add(record);
            }
        }
        return found;
    }

    /** Every shown text and button under root has words, and no clear icon shows where nothing is chosen. */
    protected static void captionedWithNothingToClear(View root) {
        // Hidden views are skipped along with everything under them.
        if (root.isShown()) {
            boolean words = root.getContentDescription() != null || root instanceof TextView && !((TextView) root).getText().toString().trim().isEmpty();
            // Only texts (buttons included, being TextViews) and image buttons need words; other
            // views only face the clear-icon check.
            assertTrue(String.valueOf(root), words || !(root instanceof TextView || root instanceof ImageButton));
            // A view whose description is the clear-field string counts as a clear icon, and none
            // may show while nothing is chosen.
            assertTrue(String.valueOf(root), !root.getContext().getString(R.string.clear_field).equals(root.getContentDescription()));
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                captionedWithNothingToClear(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}
