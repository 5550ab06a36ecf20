/*
 * Checks the URL, the API-key header and the hash-based equality of the REST request objects. It
 * also checks the query parameters each LocationSearchMethod factory builds for its search type.
 * assertUrl compares query parameters as sets, so the order in which a method adds them does not
 * matter.
 */
package com.dorroza.mobile.API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorroza.mobile.API.DorrozaRestMethod.Endpoint;
import com.dorroza.mobile.API.DorrozaRestMethod.HttpMethod;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.apache.http.client.methods.HttpRequestBase;
import org.junit.Test;

public class DorrozaRestMethodTest {

    /** The URL without its query, and the query's parameters in any order. */
    static void assertUrl(HttpRequestBase request, String path, String... params) {
        // The -1 limit keeps a trailing empty piece, so a URL ending in "?" still gives two parts;
        // a URL with a second "?" gives three parts and fails the count.
        String[] parts = request.getURI().toString().split("\\?", -1);
        assertEquals("one query string: " + request.getURI(), 2, parts.length);
        assertEquals(path, parts[0]);
        assertEquals(new HashSet<>(Arrays.asList(params)), new HashSet<>(Arrays.asList(parts[1].split("&"))));
    }

    @Test
    public void dealerDetailRequest() {
        DorrozaRestMethod method = new DorrozaRestMethod(Endpoint.Location, HttpMethod.Get, "KEY")
                .addQuery("id", "42").addQuery("format", "json");
        HttpRequestBase request = method.getRequest();
        assertUrl(request, "https://api.dorroza.com/api/location/", "id=42", "format=json");
        // The API key travels in a request header, not in the query string.
        assertEquals("KEY", request.getFirstHeader("X-VP-APIKEY").getValue());
        // buildURL and the request's URI must give the same string.
        assertEquals(method.buildURL(), request.getURI().toString());
        // Equal methods find each other in a hash set.
        assertTrue(new HashSet<>(Arrays.asList(method)).contains(new DorrozaRestMethod(Endpoint.Location, HttpMethod.Get, "KEY")
                .addQuery("format", "json").addQuery("id", "42")));
    }

    @Test
    public void locationSearchRequests() {
        // Distance and postal searches use the distance endpoint; state and keyword searches use
        // the search endpoint.
        String distance = "https://api.dorroza.com/api/location/distance/";
        String search = "https://api.dorroza.com/api/location/search/";
        // The default locale is global, so it is saved here and restored in finally to keep the
        // other tests unaffected.
        Locale locale = Locale.getDefault();
        try {
            // Coordinates keep a decimal point whatever the device's language.
            Locale.setDefault(Locale.GERMANY);
            // A distance of 0 is sent as distance=100, while the 25 below is sent unchanged.
            assertUrl(LocationSearchMethod.distanceBased(0, new LatLng(42.5, -83.25), "KEY").getRequest(), distance,
                    "location=42.500000,-83.250000", "distance=100", "format=json", "returnFormat=minimal", "page_size=70");
        } finally {
            Locale.setDefault(locale);
        }
        assertUrl(LocationSearchMethod.distanceBased(25, new LatLng(1, 2), "KEY").getRequest(), distance,
                "location=1.000000,2.000000", "distance=25", "format=json", "returnFormat=minimal", "page_size=70");
        assertUrl(LocationSearchMethod.postalBased("48201-1234", "KEY").getRequest(), distance,
                "zipcode=48201-1234", "distance=100", "format=json", "returnFormat=minimal", "page_size=70");
        // A state search also requests every page.
        assertUrl(LocationSearchMethod.stateBased("MI", "KEY").getRequest(), search,
                "state=MI", "page=all", "distance=100", "format=json", "returnFormat=minimal", "page_size=70");
        LocationSearchMethod keyword = LocationSearchMethod.keywordBased("Bob's & Sons", "KEY");
        // The name is form-encoded (apostrophe %27, space +, ampersand %26), so its "&" does not
        // split the query. getSearchedValue still returns the raw text.
        assertUrl(keyword.getRequest(), search,
                "name=Bob%27s+%26+Sons", "distance=100", "format=json", "returnFormat=minimal", "page_size=70");
        assertEquals("Bob's & Sons", keyword.getSearchedValue());
        assertEquals(LocationSearchMethod.SearchType.Name, keyword.getSearchType());
    }
}
