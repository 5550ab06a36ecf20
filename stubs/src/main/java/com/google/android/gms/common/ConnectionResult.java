/*
 * Stand-in for Google Play services' ConnectionResult (play-services-basement): the result code
 * GooglePlayServicesUtil answers with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
