/*
 * Contract for a request that can build its HTTP request and report how many milliseconds its
 * response stays fresh.
 */
package com.dorroza.mobile.API;

import org.apache.http.client.methods.HttpRequestBase;

public interface RestMethod {

    // cache duration in milliseconds
    public static final long CACHE_INTERVAL_STANDARD = 60 * 60 * 1000; // 1 hour
    public static final long CACHE_INTERVAL_ONE_WEEK = CACHE_INTERVAL_STANDARD * 24 * 7;
    public static final long CACHE_INTERVAL_NONE = -1;

    HttpRequestBase getRequest();

    long cacheDuration();
}
