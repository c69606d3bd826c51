// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.GAServiceManager), which no
// registry serves: there is nothing to dispatch, hits are only recorded (see Tracker.sentHits).
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager instance = new GAServiceManager();

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return instance;
    }
}
