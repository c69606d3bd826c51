// Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent), which no registry serves:
// sends nothing; what it is given is kept in the public static fields below for tests to read.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    public static volatile String apiKey;
    public static volatile boolean sessionStarted;
    public static volatile int pageViews;
    /** Names of the logged events, in order; their parameters are at the same index in eventParameters. */
    public static final List<String> eventNames = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Map<String, String>> eventParameters =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final List<String> errorIds = Collections.synchronizedList(new ArrayList<String>());

    private FlurryAgent() {
    }

    public static void setContinueSessionMillis(long millis) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        sessionStarted = true;
    }

    public static void onEndSession(Context context) {
        sessionStarted = false;
    }

    public static synchronized void onPageView() {
        pageViews++;
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
        eventNames.add(eventName);
        eventParameters.add(new HashMap<String, String>(parameters));
    }

    public static void onError(String errorId, String message, Throwable exception) {
        errorIds.add(errorId);
    }
}
