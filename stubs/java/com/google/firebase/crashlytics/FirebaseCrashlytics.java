package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics: not served by the registries
 * here). Nothing is uploaded; while collection is on, what would be reported goes to the log.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    /**
     * Starts false here, so nothing logs until collection is enabled; the library collects by
     * default unless the manifest turns collection off.
     */
    private boolean mCollectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public void setCustomKey(String key, String value) {
        if (mCollectionEnabled) {
            Log.d("Crashlytics", "key " + key + "=" + value);
        }
    }

    public void log(String message) {
        if (mCollectionEnabled) {
            Log.d("Crashlytics", message);
        }
    }

    public void recordException(Throwable throwable) {
        if (mCollectionEnabled) {
            Log.d("Crashlytics", "recorded", throwable);
        }
    }
}
