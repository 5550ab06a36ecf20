package com.dalratix.mobile.outboards.api;

import com.dorroza.mobile.API.RestMethod;

import org.apache.http.client.methods.HttpRequestBase;

public class YamahaRestMethod implements RestMethod {

    public static final String REQUEST_BASE = "https://service.example/outboards";
    public static final String REQUEST_BASE_PERFORMANCE_BULLETINS = "https://service.example/outboards/v2/";

    @Override
    public HttpRequestBase getRequest() {
        return null;
    }

    @Override
    public long cacheDuration() {
        return -1L;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YamahaRestMethod)) return false;

        YamahaRestMethod yamahaRestMethod = (YamahaRestMethod) o;
        // Equal when both build the same URI and this request is an instance of the other's
        // request class. getRequest is called on both sides, so it must not return null for
        // either.
        return yamahaRestMethod.getRequest().getURI().equals(this.getRequest().getURI()) &&
                yamahaRestMethod.getRequest().getClass().isInstance(this.getRequest());
    }
}
