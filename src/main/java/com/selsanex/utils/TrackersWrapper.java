/*
 * Runs analytics calls off the calling thread, and drops them entirely while the stored internet
 * flag is false. Page views run in an AsyncTask that calls Google Analytics and then Flurry.
 * Events run on a new plain Thread that does the same, and stop runs an AsyncTask that ends only
 * the Flurry session. Exceptions from either tracker are caught and logged in the background. The
 * flag starts false, so nothing is sent until setInternetAvailible(true) is called.
 */
package com.selsanex.utils;

import android.content.Context;
import android.os.AsyncTask;

public final class TrackersWrapper {
    /**
     * Read once when each call starts; work already handed to a background task is not cancelled
     * when the flag changes later.
     */
    private static boolean internetAvailible;

    private TrackersWrapper() {
    }

    public static void setInternetAvailible(boolean internetAvailible) {
        TrackersWrapper.internetAvailible = internetAvailible;
    }

    public static void trackPageView(final Context context, final String page) {
        if (internetAvailible) {
            class PageTrackThread extends AsyncTask<Void, Void, Void> {
                private Context context;
                private String page;

                public PageTrackThread(Context context, String page) {
                    this.context = context;
                    this.page = page;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Both trackers share one try block, so an exception from Google Analytics
                    // skips the Flurry page view for the same page.
                    try {
                        AnalyticsUtils.trackPageView(page);
                        FlurryUtils.trackPageView(context, page);
                    } catch (Exception e) {
                        LogUtils.d("tracking error", e);
                    }
                    return null;
                }
            }
            new PageTrackThread(context, page).execute();
        }
    }

    public static void trackEvent(final Context context, final String category, final String action, final String label, final int value) {
        if (internetAvailible) {
            // Each event gets its own new thread rather than an AsyncTask.
            class TrackEventThread extends Thread {
                private String category, action, label;
                private int value;
                private Context context;

                public TrackEventThread(Context context, String category,
                                        String action, String label, int value) {
                    this.context = context;
                    this.category = category;
                    this.action = action;
                    this.label = label;
                    this.value = value;
                    LogUtils.d("Search event " + category + " " + action + " " + label + " " + value);
                }

                @Override
                public void run() {
                    try {
                        // The int value widens to long for Google Analytics; Flurry receives only
                        // category, action and label.
                        AnalyticsUtils.trackEvent(category, action, label, value);
                        FlurryUtils.trackEvent(context, category, action, label);
                        LogUtils.d("Tracking Event " + category + " | " + action + " | " + label);
                    } catch (Exception e) {
                        LogUtils.d("tracking error", e);
                    }
                }
            }
            new TrackEventThread(context, category, action, label, value).start();
        }
    }

    /**
     * Only Flurry has a session to end here; the Google Analytics tracker is left untouched. While
     * the flag is false, the Flurry session is not ended.
     */
    public static void stop(final Context context) {
        if (internetAvailible) {
            class StopTrackingThread extends AsyncTask<Void, Void, Void> {
                private Context context;

                public StopTrackingThread(Context context) {
                    this.context = context;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        FlurryUtils.stop(context);
                    } catch (Exception e) {
                        LogUtils.d("tracking error", e);
                    }
                    return null;
                }
            }
            new StopTrackingThread(context).execute();
        }
    }
}
