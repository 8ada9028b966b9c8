/*
 * Receives Firebase Cloud Messaging pushes and turns their notification part into a system
 * notification. onMessageReceived chooses one of two builders. When the data field click_action or
 * the notification's own click action equals action.open.promo.url, createNotificationUrl posts a
 * notification whose tap opens the openURL data value as a view intent. Otherwise sendNotification
 * posts one whose tap opens HomeActivity. Both post to fcm_default_channel, which createChannel
 * sets up on Android O and later. Messages without a notification part, including data-only promo
 * messages, are only logged.
 */
package com.bririzo.merp.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.home.HomeActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Public constant that nothing in this class reads.
     */
    public static final String NEWS = "news";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // getData returns an empty map rather than null when there is no payload, so size() works
        // as the emptiness check.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // A promo data payload is handled here only when the message also carries a
            // notification, whose title and body become the notification text. The return stops
            // the block below from posting the same message a second time.
            if (remoteMessage.getData().get("click_action") != null && remoteMessage.getData().get("click_action").equals("action.open.promo.url")){
                String urlKey = remoteMessage.getData().get("openURL");
                if (remoteMessage.getNotification() != null) {
                    createNotificationUrl(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), urlKey);
                    return;
                }
            }
        }

        if (remoteMessage.getNotification() != null) {
            // The notification's own click action can also select the URL notification. The link
            // is still read from the openURL entry of the data map.
            if ((remoteMessage.getNotification().getClickAction() != null && remoteMessage.getNotification().getClickAction().equals("action.open.promo.url")) || "action.open.promo.url".equals(remoteMessage.getData().get("click_action"))) {
                String urlKey = remoteMessage.getData().get("openURL");
                createNotificationUrl(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), urlKey);
            } else
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }


    }

    /**
     * The refreshed registration token only goes to the superclass; nothing here stores it or
     * sends it to the server.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

    }

    /**
     * Builds a notification whose tap fires an ACTION_VIEW intent on the parsed key, so the system
     * picks a handler such as a browser for the link.
     */
    private void createNotificationUrl(String messageTitle, String messageBody, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(key));
        PendingIntent pendingIntent;

        // From Android 12 (S) a PendingIntent must declare its mutability. FLAG_ONE_SHOT lets the
        // intent fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        else
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);


        // The builder without a channel serves devices below O. On O and later it is replaced
        // below by one bound to the channel, since there a notification without a channel is not
        // shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        String channelId = "fcm_default_channel";
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager, channelId);

            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        }

        notificationBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_ventor_logo)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent);

        // The tag is the current time in milliseconds, so each call has its own tag and id pair.
        // Each promo notification therefore stays next to earlier ones instead of replacing them.
        notificationManager.notify(String.valueOf(System.currentTimeMillis()), 24, notificationBuilder.build());

    }

    /**
     * The channel's id doubles as its visible name. Importance HIGH lets it show as a heads-up
     * notification. Creating a channel whose id already exists does not reset the user's settings,
     * so calling this before every notification is harmless.
     */
    private void createChannel(NotificationManager notificationManager, String channelId) {
        NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        channel.enableLights(true);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        // CLEAR_TOP makes an existing HomeActivity in the task come to the front, and the
        // activities above it are closed instead of a new copy being stacked.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From Android 12 (S) the mutability must be declared, as for the URL notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The URL notification's channel: from Android O a notification without one is dropped.
        String channelId = "fcm_default_channel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager, channelId);
        }

        // The default notification sound applies directly below Android O. From O on, the
        // channel's settings decide what sound plays.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_ventor_logo)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
               .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // This uses the fixed id 24 with no tag, so each plain notification replaces the previous
        // one. The promo notifications are tagged and never collide with it.
        notificationManager.notify(24/* ID of notification */, notificationBuilder.build());
    }
}
