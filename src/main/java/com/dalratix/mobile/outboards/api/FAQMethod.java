/*
 * Builds the GET request for the FAQ list under the configurable request base, and gives the
 * standard cache interval so that a cached response can be reused.
 */
package com.dalratix.mobile.outboards.api;

import java.io.Serializable;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class FAQMethod extends YamahaRestMethod implements Serializable {

    static final long serialVersionUID = 1L;

    @Override
    public HttpRequestBase getRequest() {
        return new HttpGet(requestBase() + "/faqs.json");
    }

    @Override
    public long cacheDuration() {
        // one hour
        return CACHE_INTERVAL_STANDARD;
    }

}
