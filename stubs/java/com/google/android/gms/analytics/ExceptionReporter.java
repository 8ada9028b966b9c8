package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics crash reporter (com.google.android.gms.analytics): it sends an
 * exception hit through its tracker, then hands the crash to the handler it wraps, if any.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mOriginalHandler;

    /**
     * The context argument is ignored in this stub.
     */
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        mTracker = tracker;
        mOriginalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        mTracker.send(new HitBuilders.ExceptionBuilder().setDescription(String.valueOf(throwable)).build());
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
