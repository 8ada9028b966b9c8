package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (com.google.android.gms.analytics, play-services-analytics: not
 * served by the registries here). Trackers made here send nowhere; they write their hits to the log.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    /**
     * The context is ignored in this stub; the library builds its singleton from it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
