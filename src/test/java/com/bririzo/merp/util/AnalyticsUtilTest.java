/*
 * Checks that AnalyticsUtil asks for consent once, sends event hits only while the
 * USE_FIREBASE_KEY preference allows it, and does not ask again once the user has answered. Hits
 * are counted from ShadowLog under the "GoogleAnalytics" tag, where the Tracker writes each hit
 * map. A logged map such as {t=event, ec=…} contains "t=event", and that text is how events are
 * told apart from "t=exception" hits.
 */
package com.bririzo.merp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilTest {

    /** Google Analytics hits sent for events (the stand-in tracker logs each hit). */
    private static long eventHits() {
        // This counts log lines, so the counts add up over the whole test method.
        return ShadowLog.getLogsForTag("GoogleAnalytics").stream().filter(l -> l.msg.contains("t=event")).count();
    }

    @Test
    public void collectionFollowsTheConsentAskedAtStartAndChangedInSettings() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AnalyticsUtil analytics = AnalyticsUtil.shared();
        // The count is held in an array so that the lambdas can change it.
        int[] continued = {0};

        // First start: the user is asked, agrees, and the start goes on.
        analytics.askToUseAnalytics(activity, () -> continued[0]++, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click left queued on the main looper before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, continued[0]);
        analytics.logEvent(AnalyticsUtil.CATEGORY_BEHAVIOR, "scan", "product");
        assertEquals(1, eventHits());

        // Data collection switched off on the settings screen: no more hits.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(AnalyticsUtil.USE_FIREBASE_KEY, false).apply();
        // The edit is seen with no further call on analytics, so the preference is read when it is
        // asked for.
        assertFalse(analytics.isAnalyticsEnabled());
        analytics.logEvent(AnalyticsUtil.CATEGORY_BEHAVIOR, "scan", "product");
        assertEquals(1, eventHits());
        // nor for errors, with their stack traces
        analytics.logError("scan failed", new IllegalStateException("no scanner"));
        // Zero means no exception hit was logged at any point in this test.
        assertEquals(0, ShadowLog.getLogsForTag("GoogleAnalytics").stream().filter(l -> l.msg.contains("t=exception")).count());

        // The next start does not ask again.
        ShadowDialog.reset();
        analytics.askToUseAnalytics(activity, () -> continued[0]++, true);
        // Reaches 2 with no looper idling and no click, so the callback runs at once when no
        // question is asked.
        assertEquals(2, continued[0]);
        // Null because the dialogs were reset just before this call, so no new dialog was shown.
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }
}
