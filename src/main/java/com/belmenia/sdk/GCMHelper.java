package com.belmenia.sdk;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Helper class for all GCM operations.
 */
public class GCMHelper {
    /**
     * Held statically for the process; null until setGcmProjectId is called.
     */
    private static String gcmProjectId;

    /**
     * Check the device to make sure it has the Google Play Services APK and
     * log whether GCM is supported.
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context.getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            // A recoverable error, such as outdated Play Services, also returns false. Callers see
            // the same result as an unsupported device; only the log text differs.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Carnival.getLogger().d(Global.LOG_TAG, "Error registering for GCM, Will try again");
                return false;
            }

            Carnival.getLogger().d(Global.LOG_TAG, "This device does not support GCM.");
            return false;
        }

        Carnival.getLogger().d(Global.LOG_TAG, "This device supports GCM.");
        return true;
    }

    public static String getGcmProjectId() {
        return gcmProjectId;
    }

    public static void setGcmProjectId(String gcmProjectId) {
        GCMHelper.gcmProjectId = gcmProjectId;
    }
}
