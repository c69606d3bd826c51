package com.selsanex;

import java.util.Arrays;
import java.util.List;

/**
 * Parameters for customer instance of application
 * 
 */
public final class BuildConfig {
    public final static String VERSION_NAME = "3.7";
    public final static int VERSION_CODE = 370;

    public final static String APPLICATION_ID = "com.selsanex.clevnetpl";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "clevnetpl";
    public final static boolean DEBUG = false;

    public final static String SUBDOMAIN = "clevnet";
    public final static String BASE_URL = "clevnet.selsanex.com";
    public final static String AN_ENVIRONMENT = ".selsanex.com";

    public final static List<String> ADDITIONAL_LANGUAGES = Arrays.asList();

    public final static boolean USE_PROXY = false;
    public final static String PROXY_IP = null;
    public final static int PROXY_PORT = 0;

}
