/*
 * Builds the GET request for the set of search filters on the bulletins base. It asks for no
 * caching, so the filter set is fetched on every use.
 */
package com.dalratix.mobile.outboards.api;

import java.io.Serializable;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class PerformanceBulletinFilterSetMethod extends YamahaRestMethod implements Serializable {

    static final long serialVersionUID = 1L;

    @Override
    public HttpRequestBase getRequest() {
        // The default bulletins base ends with "/", so no slash is added here, and an overriding
        // property value must also end with one.
        return new HttpGet(performanceBulletinsBase() + "performanceBulletins/filter/");
    }

    @Override
    public long cacheDuration() {
        return CACHE_INTERVAL_NONE;
    }
}
