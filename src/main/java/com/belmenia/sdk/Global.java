/*
 * Holds the SDK's shared constants and the server base URL, which can change at runtime. The base
 * URL starts from a system property when one is set and otherwise uses the built-in default.
 */
package com.belmenia.sdk;

/**
 * This class contains some global variables that are used throughout the SDK.
 */
class Global {

    /*
     * Configuration
     */
    public static final String PREFS_KEY = "CorePushPrefs";
    public static final String SDK_VERSION = "3.8.0";
    public static final String LOG_TAG = "Carnival";
    public static final String PLATFORM = "Android";
    public static final String API_VERSION = "7";

    /*
     * Local
     */
    public static final String EXTRA_NOTIFICATION_ID = "_nid";
    public static final String CARNIVAL_MESSAGE_RECEIVED = "com.belmenia.MessageIntent";
    public static final String CARNIVAL_IN_APP_TAPPED = "com.carnivalmobile.DISPLAY_STREAM";

    /*
     * Deprecated
     */
    @Deprecated
    public static final String EXTRA_MESSAGE_URI = "EXTRA_MESSAGE_URI";

    /*
     * Production
     */
    private static String BASE_URL = System.getProperty("com.belmenia.sdk.baseUrl", "https://devices.carnivalmobile.com");

    public final static boolean DEBUG = false;

    protected static void setBaseURL(String baseUrl) {
        if (!Global.BASE_URL.equalsIgnoreCase(baseUrl)) {
            Carnival.stopEngine();
        }

        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0,baseUrl.length() - 1);
        }

        BASE_URL = baseUrl;
    }

    protected static String getBaseURL() {
        return BASE_URL;
    }
}
