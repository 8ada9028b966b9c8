/*
 * Checks how MyFirebaseMessagingService turns incoming messages into notifications, and that a tap
 * on a tray notification shown by the system reaches OpenPromoLink. message builds a RemoteMessage
 * from a bundle with a title and body, plus click_action and openURL when a click action is given;
 * openedBy reads back the intent that a notification's PendingIntent would send.
 */
package com.bririzo.merp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.bririzo.merp.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static RemoteMessage message(String clickAction, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Spring offer");
        bundle.putString("gcm.n.body", "New scanner profiles");
        // Without a click action neither key is set, giving the message the test expects to open
        // HomeActivity.
        if (clickAction != null) {
            bundle.putString("click_action", clickAction);
            bundle.putString("openURL", url);
        }
        return new RemoteMessage(bundle);
    }

    private static Intent openedBy(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void promoMessageOpensItsUrlAndAnyOtherOpensTheApp() {
        // Built through Robolectric so the service has a context for getSystemService; the
        // notifications are then read from the manager's shadow.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(message("action.open.promo.url", "https://shop.example/offer"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The promo message posts exactly one notification, whose intent views the URL from
        // openURL.
        assertEquals(1, shown.size());
        assertEquals(Intent.ACTION_VIEW, openedBy(shown.get(0)).getAction());
        assertEquals("https://shop.example/offer", openedBy(shown.get(0)).getDataString());

        service.onMessageReceived(message(null, null));
        shown = shadowOf(manager).getAllNotifications();
        // The second message adds a notification instead of replacing the first.
        assertEquals(2, shown.size());
        // The order of getAllNotifications is not relied on: the app's notification is taken to be
        // the one whose intent names a component.
        Intent plain = openedBy(shown.get(0)).getComponent() != null ? openedBy(shown.get(0)) : openedBy(shown.get(1));
        assertEquals(HomeActivity.class.getName(), plain.getComponent().getClassName());
        // Android 12 and later refuse a notification intent whose mutability is not declared.
        assertTrue(shadowOf(shown.get(0).contentIntent).isImmutable());
        assertTrue(shadowOf(shown.get(1).contentIntent).isImmutable());
        // Android 8 and later drop a notification whose channel was not created.
        for (Notification notification : shown) assertTrue(manager.getNotificationChannels().stream().anyMatch(c -> c.getId().equals(notification.getChannelId())));
    }

    @Test
    public void promoClickFromTheTrayOpensTheUrlThroughOpenPromoLink() {
        // In the background the system shows the notification itself; a tap starts the activity
        // that handles the click_action, with the data as extras.
        Intent tap = new Intent("action.open.promo.url").putExtra("openURL", "https://shop.example/offer");
        // Resolves the action against the manifest; exactly one match means the tap cannot bring
        // up a chooser or a different activity.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(tap, 0);
        assertEquals(1, handlers.size());
        assertEquals(OpenPromoLink.class.getName(), handlers.get(0).activityInfo.name);

        // Only create runs, so OpenPromoLink has to start the browser from onCreate for the next
        // started activity to be there.
        Activity link = Robolectric.buildActivity(OpenPromoLink.class, tap).create().get();
        Intent browser = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/offer", browser.getDataString());
    }
}
