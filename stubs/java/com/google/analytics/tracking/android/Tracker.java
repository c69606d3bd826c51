// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.Tracker), which no registry
// serves: sends nothing; each hit, merged with the values set on the tracker, is added to sentHits.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Every hit sent by any tracker, in order. */
    public static final List<Map<String, String>> sentHits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Map<String, String> values = new HashMap<String, String>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(values);
        hit.putAll(params);
        sentHits.add(hit);
    }
}
