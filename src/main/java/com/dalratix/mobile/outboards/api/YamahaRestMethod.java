/*
 * Base class for the REST methods. It supplies the two server base URLs, a default of no caching,
 * and an identity rule under which two methods are equal when they build requests of the same
 * class with the same URI. Subclasses override getRequest, and equals and hashCode depend on that
 * override.
 */
package com.dalratix.mobile.outboards.api;

import com.dorroza.mobile.API.RestMethod;

import org.apache.http.client.methods.HttpRequestBase;

public class YamahaRestMethod implements RestMethod {

    public static final String REQUEST_BASE = "https://service.example/outboards";
    public static final String REQUEST_BASE_PERFORMANCE_BULLETINS = "https://service.example/outboards/v2/";

    // The system properties outboards.api.base and outboards.api.bulletins.base, read on each
    // request, point the methods at another server; the constants above are the defaults.
    public static String requestBase() {
        return System.getProperty("outboards.api.base", REQUEST_BASE);
    }

    public static String performanceBulletinsBase() {
        return System.getProperty("outboards.api.bulletins.base", REQUEST_BASE_PERFORMANCE_BULLETINS);
    }

    @Override
    public HttpRequestBase getRequest() {
        // This base version returns null, so calling equals or hashCode on a plain
        // YamahaRestMethod, or comparing it with one, throws a NullPointerException.
        return null;
    }

    @Override
    public long cacheDuration() {
        return CACHE_INTERVAL_NONE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YamahaRestMethod)) return false;

        YamahaRestMethod yamahaRestMethod = (YamahaRestMethod) o;
        // Each call to getRequest builds a fresh request, so equality compares URIs rather than
        // objects. Example: PIDLookupMethod("AB 12") equals PIDLookupMethod("AB12") because
        // whitespace is stripped. Different subclasses that produce the same GET URI are also
        // equal.
        return yamahaRestMethod.getRequest().getURI().equals(this.getRequest().getURI()) &&
                yamahaRestMethod.getRequest().getClass().isInstance(this.getRequest());
    }

    @Override
    public int hashCode() {
        // Built from the same URI that equals compares, so equal methods always give equal hash
        // codes.
        return getRequest().getURI().hashCode();
    }
}
