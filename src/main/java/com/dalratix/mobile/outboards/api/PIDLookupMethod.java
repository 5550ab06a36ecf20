/*
 * Builds a GET request that looks up one PID under the configurable request base. The cache
 * duration is inherited from YamahaRestMethod, so no caching is requested.
 */
package com.dalratix.mobile.outboards.api;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class PIDLookupMethod extends YamahaRestMethod {

    String pid;

    public PIDLookupMethod(String pid) {
        this.pid = pid;
    }

    @Override
    public HttpRequestBase getRequest() {
        // All whitespace is removed first, so "AB 12" and "AB12" give the same URL. A null pid
        // throws here.
        String url = requestBase() + "/pid/" + pid.replaceAll("\\s", "") + ".json?dateformat=unix";
        return new HttpGet(url);
    }
}
