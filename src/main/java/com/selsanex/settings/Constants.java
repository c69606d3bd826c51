package com.selsanex.settings;

import com.selsanex.BuildConfig;

/**
 * Settings of the library this application is built for.
 */
public final class Constants {
    private Constants() {
    }

    public static final String LIBRARY_ID = BuildConfig.SUBDOMAIN;
    public static final String COUNTRY_STRING = "USA";
    public static final boolean USES_METRIC = false;

    public static final boolean IS_SUSPEND_DATE_NEEDED = true;
    public static final boolean IS_SUSPEND_DATE_END_NEEDED = true;

    // crash reports are kept on the device only
    public static final boolean SEND_CRASH_TO_SERVER = false;
}
