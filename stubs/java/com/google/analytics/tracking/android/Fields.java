// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.Fields), which no registry
// serves: the parameter name of a custom dimension.
package com.google.analytics.tracking.android;

public class Fields {

    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
