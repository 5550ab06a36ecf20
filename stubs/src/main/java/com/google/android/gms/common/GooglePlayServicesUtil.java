/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (play-services-base, needing the Play
 * services app that these machines lack): the stand-ins in gcm and iid are always there, so the
 * services are available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * With the services always available there is no error a user could resolve.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
