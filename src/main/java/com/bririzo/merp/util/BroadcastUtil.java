/*
 * Sends and subscribes to broadcasts inside the app by action name. Each send method builds an
 * intent for one of the BC_ actions and limits it to this app's own package. Each register method
 * wraps a filter for the matching action. The shared registerReceiver chooses the flag-taking
 * registration call on newer Android versions, and receivers added through it are removed with
 * unRegisterReceiver.
 */
package com.bririzo.merp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.Serializable;

public class BroadcastUtil {

    /**
     * Each string serves as both the intent action and the filter action, so a sender and a
     * receiver match only when both use the same constant.
     */
    public static final String BC_REFRESH_CONTENTS = "BC_REFRESH_CONTENTS";
    public static final String BC_CLOSE_MENU = "BC_CLOSE_MENU";
    public static final String BC_ENABLE_DEEPLINK = "BC_ENABLE_DEEPLINK";
    public static final String BC_DISABLE_DEEPLINK = "BC_DISABLE_DEEPLINK";
    public static final String BC_PROGRESS = "BC_PROGRESS";
    /**
     * These two are extra keys, not actions: they carry the message and the type inside a
     * BC_PROGRESS intent.
     */
    public static final String BC_PROGRESS_MESSAGE = "BC_PROGRESS_MESSAGE";
    public static final String BC_PROGRESS_TYPE = "BC_PROGRESS_TYPE";
    public static final String BC_CLOSE_WINDOW = "BC_CLOSE_WINDOW";
    public static final String BC_CLOSE_NEW_WINDOW = "BC_CLOSE_NEW_WINDOW";
    public static final String BC_LOGOUT = "BC_LOGOUT";

    public static void sendRefreshBroadcast(Context context) {
        sendBroadcast(context, BC_REFRESH_CONTENTS);
    }

    public static void sendCloseMenuBroadcast(Context context) {
        sendBroadcast(context, BC_CLOSE_MENU);
    }

    public static void sendDeeplinkingEnabled(Context context) {
        sendBroadcast(context, BC_ENABLE_DEEPLINK);
    }

    public static void sendDeeplinkingDisabled(Context context) {
        sendBroadcast(context, BC_DISABLE_DEEPLINK);
    }

    /**
     * Puts the message and a serializable type as extras; receivers read them back with
     * BC_PROGRESS_MESSAGE and BC_PROGRESS_TYPE.
     */
    public static void sendProgressBroadcast(Context context, String message, Serializable progressType) {
        Intent intent = new Intent(BC_PROGRESS);
        intent.putExtra(BC_PROGRESS_MESSAGE, message);
        intent.putExtra(BC_PROGRESS_TYPE, progressType);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendCloseBroadcast(Context context) {
        sendBroadcast(context, BC_CLOSE_WINDOW);
    }

    public static void sendCloseNewWindowBroadcast(Context context) {
        sendBroadcast(context, BC_CLOSE_NEW_WINDOW);
    }

    public static void sendLogoutBroadcast(Context context) {
        sendBroadcast(context, BC_LOGOUT);
    }

    /**
     * Listens for the system's screen-on and screen-off actions rather than an action defined by
     * the app.
     */
    public static void registerScreenStatusReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(context, filter, receiver);
    }

    public static void registerRefreshReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, new IntentFilter(BC_REFRESH_CONTENTS), receiver);
    }

    public static void registerCloseMenuReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, new IntentFilter(BC_CLOSE_MENU), receiver);
    }

    public static void registerProgressReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, new IntentFilter(BC_PROGRESS), receiver);
    }

    public static void registerCloseReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, new IntentFilter(BC_CLOSE_WINDOW), receiver);
    }

    public static void registerCloseNewWindowReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, new IntentFilter(BC_CLOSE_NEW_WINDOW), receiver);
    }

    public static void registerLogoutReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, new IntentFilter(BC_LOGOUT), receiver);
    }

    /**
     * With the package set explicitly, only receivers in this app are candidates for delivery.
     */
    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * A null context or receiver makes this a silent no-op. From Android 13 the receiver is
     * registered as not exported, which keeps broadcasts from other apps out; older versions use
     * the plain call.
     */
    public static void registerReceiver(Context context, IntentFilter filter, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Same null guard; the framework throws if the receiver was never registered on this context.
     */
    public static void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
