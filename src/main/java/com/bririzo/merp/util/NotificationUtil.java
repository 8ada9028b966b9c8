/*
 * Posts and cancels notifications on one channel, "channel_id", which is created again before each
 * post and only on Android O and up. showNotification is a general builder. showScheduledCall
 * posts a call reminder with two actions. showBadCertinfiactes posts an ongoing
 * insecure-connection warning whose action broadcasts BC_LOGOUT.
 */
package com.bririzo.merp.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.SplashActivity;

public class NotificationUtil {

    /**
     * Id of the ongoing insecure-connection notification; passing it to cancelNotification removes
     * that notification.
     */
    public static final int BAD_CERTIFICATES = 5;

    /**
     * Removes the notification posted under this id, as passed to notify by the methods below.
     */
    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void showNotification(Context context, Intent intentTag, int iconId, int titleId, int textId, int flag, int id) {
        // Request code 0 is shared across calls, so an intent that matches an earlier one by
        // filterEquals (extras ignored) returns the existing PendingIntent; below S, flags 0 keeps
        // its old extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentTag,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        // build notification
        createNotificationChannel(context);
        Notification n = new NotificationCompat.Builder(context, "channel_id")
                .setSmallIcon(iconId)
                .setContentTitle(context.getString(titleId))
                .setContentText(context.getString(textId))
                .setContentIntent(pIntent).build();

        // Replaces the whole flags field built above rather than adding to it, so the caller's
        // value alone decides behaviours such as ongoing or auto-cancel.
        n.flags = flag;
        NotificationManager managerCompat = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        managerCompat.notify(id, n);
    }

    public static void showScheduledCall(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        String title = context.getString(R.string.notification_scheduled_call);
        // The message is formatted from fixed literal values rather than from any caller data.
        String message = context.getString(R.string.notification_scheduled_call_format, "Sample Dairy", "+1 555 0100", "Need to discuss new feature ...");

        // build notification
        createNotificationChannel(context);
        // Both actions reuse the one PendingIntent, so "call" and "view details" each just open
        // SplashActivity; the notification is posted under Config.Notifications.SCHEDULED_CALL.
        Notification n = new NotificationCompat.Builder(context, "channel_id")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .addAction(R.drawable.icn_call_scheduled, context.getString(R.string.title_call),
                        pIntent)
                .addAction(R.drawable.icn_view_scheduled, context.getString(R.string.title_view_details),
                        pIntent)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Config.Notifications.SCHEDULED_CALL, n);
    }

    public static void showBadCertinfiactes(Context context) {
        createNotificationChannel(context);
        // Marked ongoing so it cannot be swiped away. Its tap target is a broadcast of an empty
        // Intent, so tapping opens no screen, and the close-connection action is the way to
        // respond.
        Notification notification = new NotificationCompat.Builder(context, "channel_id")
                .setSmallIcon(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP
                        ? R.drawable.ic_warning : R.drawable.ic_warning_black)
                .setContentTitle(context.getString(R.string.insecure_connection))
                .setContentText(context.getString(R.string.insecure_connection_notif_short))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setContentIntent(createEmptyIntent(context))
                .addAction(createAction(context))
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.insecure_connection_notif)))
                .build();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Posting again under BAD_CERTIFICATES replaces any earlier warning instead of stacking a
        // second one.
        notificationManagerCompat.notify(BAD_CERTIFICATES, notification);
    }

    /**
     * A notification posted to an unknown channel is not shown on Android O and up, hence the call
     * before every post; creating a channel id that already exists does not reset the settings the
     * user chose for it.
     */
    private static void createNotificationChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_id", "Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            channel.setVibrationPattern(new long[] { 200, 200, 200 });
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private static PendingIntent createIntent(Context context) {
        String BC_LOGOUT = "BC_LOGOUT";
        Intent nextIntent = new Intent(BC_LOGOUT);
        return PendingIntent.getBroadcast(context, 0,
                nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static NotificationCompat.Action createAction(Context context) {
        String BC_LOGOUT = "BC_LOGOUT";
        Intent nextIntent = new Intent(BC_LOGOUT);
        // Android S and up require an explicit mutability flag on PendingIntents, so IMMUTABLE is
        // added there; UPDATE_CURRENT refreshes the existing broadcast for BC_LOGOUT.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                nextIntent, android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        // Icon 0 means the action is shown with its label only.
        return new NotificationCompat.Action.Builder(0,
                context.getString(R.string.close_connection),
                intent).build();
    }

    private static PendingIntent createEmptyIntent(Context context) {
        // Uses the same flag choice as createAction, with an Intent that has no action or
        // component.
        return PendingIntent.getBroadcast(context, 0,
                new Intent(), android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
