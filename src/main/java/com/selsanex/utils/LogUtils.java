/*
 * Thin wrappers over android.util.Log.d that put every debug message under the one fixed
 * "SelsaNex" tag.
 */
package com.selsanex.utils;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String msg) {
        String prefix = "SelsaNex";
        Log.d(prefix, msg);
    }

    public static void d(String msg, Throwable tr) {
        String prefix = "SelsaNex";
        Log.d(prefix, msg, tr);
    }
}
