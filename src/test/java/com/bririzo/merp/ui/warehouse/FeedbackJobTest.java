/*
 * Signs in, opens the feedback screen on its bug form and checks that sending stays blocked until
 * a message is typed. It then checks that the mail intent carries the recipient, subject and
 * device details. A second feedback screen is recreated on its feature form, and a question is
 * sent through the dialog behind the login screen's menu. Each wait goes through JobTest's idleFor
 * or nextStarted, because menus, dialogs and started intents only appear once the main looper
 * runs.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Feedback, from the signed-in screens and from the login screen: the message goes to an e-mail
 * app together with the device details.
 */
public class FeedbackJobTest extends JobTest {

    @Test
    public void handsTheMessageWithTheDeviceDetailsToAnEmailApp() {
        signIn();
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        // With the bug form chosen, the mail's subject is expected to be "bug"; the login dialog
        // below builds its subject from its own field instead.
        tap(feedback.findViewById(R.id.tv_bug));
        EditText message = feedback.findViewById(R.id.feedback_message);
        View send = feedback.findViewById(R.id.btn_send_feedback);
        // an empty message cannot be sent
        assertFalse(send.isEnabled());
        message.setText("The scanner stops after a receipt");
        tap(send);
        // Passing null accepts any started intent, because the mail goes to whatever app answers
        // ACTION_SEND rather than to a screen of this app.
        Intent mail = nextStarted(null);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{app.getString(R.string.feedback_sender)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The message comes first and the details follow it. The serial is the ANDROID_ID that
        // JobTest.startServer writes before the app starts.
        assertTrue(text, text.startsWith("The scanner stops after a receipt") && text.contains("Odoo version: API_V_15_X@15.0")
                && text.contains("Model: " + Build.MODEL) && text.contains("Serial: 4f5a6b7c8d9e0f12"));
        // turning the device makes the screen and its forms anew
        ActivityController<FeedbackActivity> turned = Robolectric.buildActivity(FeedbackActivity.class, new Intent(app, FeedbackActivity.class)).setup();
        tap(turned.get().findViewById(R.id.tv_feature));
        turned.recreate();

        // from the login screen's menu, with a subject of its own
        LoginActivity login = start(LoginActivity.class, new Intent());
        // the Feedback item is in the screen's bar once its menu is made
        Menu bar = idleFor(() -> {
            Toolbar toolbar = login.findViewById(R.id.action_bar);
            return toolbar != null && toolbar.getMenu().findItem(R.id.menu_write_to_us) != null ? toolbar.getMenu() : null;
        }, 5000);
        assertTrue(bar.findItem(R.id.menu_write_to_us).isVisible());
        // performIdentifierAction returns true only when the item was handled, so this also proves
        // the menu reacts to the Feedback item.
        assertTrue(bar.performIdentifierAction(R.id.menu_write_to_us, 0));
        // The dialog is shown after the menu item is handled, so it is polled for in the same way.
        Dialog dialog = idleFor(() -> ShadowDialog.getLatestDialog(), 5000);
        View submit = dialog.findViewById(R.id.btn_send_feedback);
        assertFalse(submit.isEnabled());
        ((EditText) dialog.findViewById(R.id.feedback_subject)).setText("Login");
        ((EditText) dialog.findViewById(R.id.feedback_message)).setText("Which database do I choose?");
        tap(submit);
        Intent question = nextStarted(null);
        // The typed subject "Login" is expected to be sent as "feedback Login".
        assertEquals("feedback Login", question.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(question.getStringExtra(Intent.EXTRA_TEXT).contains("Manufacturer: " + Build.MANUFACTURER));
    }
}
