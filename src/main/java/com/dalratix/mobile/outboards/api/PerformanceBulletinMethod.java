/*
 * Builds a GET request for one bulletin. The bulletin is picked by its ypb number, which is sent
 * as a query parameter on the bulletins base. Results are not cached.
 */
package com.dalratix.mobile.outboards.api;

import java.io.Serializable;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class PerformanceBulletinMethod extends YamahaRestMethod implements Serializable {

    static final long serialVersionUID = 1L;
    private String ypbNumber;

    public PerformanceBulletinMethod() {}

    public PerformanceBulletinMethod(String ypbNumber) { this.ypbNumber = ypbNumber; }

    @Override
    public HttpRequestBase getRequest() {
        // The number is appended as given, with no URL encoding applied.
        String urlParams = performanceBulletinsBase() + "performanceBulletins?ypbnumber=" + ypbNumber;
        return new HttpGet(urlParams);
    }

    @Override
    public long cacheDuration() {
        return CACHE_INTERVAL_NONE;
    }
}
