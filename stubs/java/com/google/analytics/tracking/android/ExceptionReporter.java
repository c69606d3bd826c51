// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.ExceptionReporter), which no
// registry serves: records an exception hit on the tracker, then hands the exception to the original
// handler.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
            Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        tracker.send(new MapBuilder().set("&t", "exception").set("&exd", String.valueOf(throwable))
                .set("&exf", "1").build());
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
