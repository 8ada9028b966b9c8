/*
 * Drives the whole app from its launcher intent in Robolectric and reports each screen. run
 * launches activities one by one, waits on the main looper through idleUntil, answers the
 * AlertDialogs that asked finds and collects screen texts through texts. start wraps run around a
 * live OdooServer and prints to stdout. Other tests also use newProcess and idleUntil to reset the
 * app's singletons and let it work.
 */
package com.bririzo.merp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import odoo.standin.OdooServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README: runs the app under Robolectric from the launcher intent of its
 * manifest, answers its dialogs as a user who accepts, and prints each screen it reaches with the
 * texts on it, beside the Odoo stand-in on 127.0.0.1:
 * {@code mvn -q -Dstyle.color=never test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>/dev/null}
 * (stderr carries the app's logs). Its name keeps it out of the plain test run; AppStartTest
 * follows the same path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerpApplication.class)
public class AppStart {

    @Test
    public void start() {
        // The server must be running before the first activity starts, and it is stopped even when
        // run throws.
        OdooServer server = OdooServer.start();
        System.out.println("Odoo stand-in: " + server.url() + " (database demo, admin/admin)");
        try {
            run(System.out::println, DialogInterface.BUTTON_POSITIVE);
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the launcher activity and follows the app: lets the main looper run, answers the
     * dialogs with the given buttons in turn (the last one for all further dialogs) and starts each
     * activity the app asks for, until it rests. Gives the activities it reached, the last one last.
     */
    public static List<Activity> run(Consumer<String> out, int... buttons) {
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> reached = new ArrayList<>();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog answered = null;
        // At most 50 rounds, each launching an activity, answering a dialog or printing a screen,
        // so an app that keeps asking never hangs the test.
        for (int step = 0, asked = 0; step < 50; step++) {
            if (next != null) {
                reached.add(launch(next));
                out.accept("== " + next.getComponent().getShortClassName());
            }
            Activity current = reached.get(reached.size() - 1);
            // A final copy of answered for use in the lambda.
            Dialog last = answered;
            // Stops waiting on a new dialog, a requested activity or a finishing screen, or after
            // 3000 ms of real sleeps.
            idleUntil(() -> asked(last) != null || shadowOf(app).peekNextStartedActivity() != null || current.isFinishing(), 3000);
            AlertDialog dialog = asked(answered);
            // getNextStartedActivity also removes the request, so the next round launches it once.
            next = shadowOf(app).getNextStartedActivity();
            if (dialog != null) {
                // With buttons {POSITIVE, NEUTRAL}, the first dialog gets POSITIVE, and the second
                // and every later one get NEUTRAL.
                int button = buttons[Math.min(asked++, buttons.length - 1)];
                out.accept("  [dialog] " + texts(dialog.getWindow().getDecorView()));
                out.accept("  [pressed] " + dialog.getButton(button).getText());
                // Remembered before the click so that, if the dialog stays on screen, asked skips
                // it and it is not answered twice.
                answered = dialog;
                dialog.getButton(button).performClick();
                continue;
            }
            List<String> texts = texts(current.getWindow().getDecorView());
            if (!texts.isEmpty()) {
                out.accept("  " + texts);
            }
            // With no dialog and no new activity the app rests, and the loop ends.
            if (next == null) {
                if (current.isFinishing()) {
                    out.accept("== the app ended");
                }
                break;
            }
        }
        return reached;
    }

    /** The dialog on the screen, when it is another than the one answered last. */
    private static AlertDialog asked(Dialog answered) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() && dialog != answered ? (AlertDialog) dialog : null;
    }

    private static Activity launch(Intent intent) {
        try {
            // The activity class is loaded by the name in the intent's component, and setup brings
            // it through create and start to resumed and visible.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric gives each test a new application but keeps the static state of the app's
     * classes: binds the app's process-wide singletons to this test's application, as a new
     * process would.
     */
    public static void newProcess() {
        TestMerpApplication.newProcess();
        // onCreate rebuilds the cleared singletons for this test's application.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Lets the main looper run, with its delayed messages, until done holds or a few seconds have passed. */
    public static void idleUntil(BooleanSupplier done) {
        idleUntil(done, 20_000);
    }

    private static void idleUntil(BooleanSupplier done, long millis) {
        // Each round sleeps 20 ms of real time but advances the looper by 100 ms, so 3000 ms
        // allows 150 rounds and 15 s of posted delays.
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The texts of the shown views under the given one. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, so its children are not visited.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
