/*
 * Describes one API call as an endpoint path, a map of query parameters, a map of headers and an
 * API key, and turns it into a GET request. The base URL comes from a system property when it is
 * set and from REQUEST_BASE otherwise. The endpoint adds a path and appendQueries adds the query
 * string. Equality and hashing use the full URL plus the HttpMethod value, so instances with the
 * same URL and method are equal and hash alike.
 */
package com.dorroza.mobile.API;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class DorrozaRestMethod implements RestMethod, Serializable {
    static final long serialVersionUID = 1L;

    public static final String REQUEST_BASE = "https://api.dorroza.com/api/";

    public static enum HttpMethod {
        Get, Post, Put, Delete;
    }

    public enum Endpoint {
        LocationSearch,
        LocationDistanceSearch,
        CategorySearch,
        Location
    }

    private Endpoint endpoint;
    private HttpMethod method;
    private HashMap<String, String> queries = new HashMap<String, String>();
    private HashMap<String, String> headers = new HashMap<String, String>();

    private String apiKey;

    protected DorrozaRestMethod() {}

    public DorrozaRestMethod(Endpoint endpoint, HttpMethod method, String apiKey) {
        this.endpoint = endpoint;
        this.method = method;
        this.apiKey = apiKey;
    }

    @Override
    public long cacheDuration() {
        // Responses for this call count as fresh for 1000 milliseconds.
        return 1000;
    }

    /**
     * Returns this for chaining; a repeated key replaces the earlier value.
     */
    public DorrozaRestMethod addQuery(String key, String value) {
        this.queries.put(key, value);
        return this;
    }

    public void addQueries(HashMap<String, String> params) {
        queries.putAll(params);
    }

    @Override
    public HttpRequestBase getRequest() {
        // Always yields an HttpGet, whatever the HttpMethod value. The API key header is added
        // after the entries of the headers map.
        HttpRequestBase request = buildRequest(endpoint, queries, headers);
        request.addHeader("X-VP-APIKEY", apiKey);
        return request;
    }

    @Override
    public boolean equals(Object o) {

        if(this == o) return true;
        if(!(o instanceof DorrozaRestMethod)) return false;
        DorrozaRestMethod otherMethod = (DorrozaRestMethod)o;
        return otherMethod.buildURL().equals(this.buildURL()) && otherMethod.method == this.method;
    }

    @Override
    public int hashCode() {
        // Built from the same two parts that equals compares, so equal instances hash alike.
        return 31 * buildURL().hashCode() + method.hashCode();
    }

    public String buildURL() {
        return buildURL(endpoint, queries);
    }

    public static String buildURL(Endpoint endpoint, Map<String, String> queries) {
        StringBuilder requestBuilder = new StringBuilder(buildURL(endpoint));
        appendQueries(requestBuilder, queries);
        return requestBuilder.toString();
    }

    public static String buildURL(Endpoint endpoint) {
        // The base is used as given, so it must end with a slash for the paths below to join
        // correctly.
        StringBuilder requestBuilder = new StringBuilder(System.getProperty("dorroza.api.base", REQUEST_BASE));

        switch(endpoint) {
            case CategorySearch:
                // CategorySearch adds no path, so its URL is the base alone.
                requestBuilder.append("");
                break;
            case Location:
                requestBuilder.append("location/");
                break;
            case LocationSearch:
                requestBuilder.append("location/search/");
                break;
            case LocationDistanceSearch:
                requestBuilder.append("location/distance/");
                break;
        }
        return requestBuilder.toString();
    }

    public static HttpRequestBase buildRequest(Endpoint endpoint, Map<String, String> queries, Map<String, String> headers) {
        return buildRequest(buildURL(endpoint), queries, headers);
    }

    private static HttpRequestBase buildRequest(String urlBase, Map<String, String> queries, Map<String, String> headers) {
        StringBuilder requestBuilder = new StringBuilder(urlBase);
        appendQueries(requestBuilder, queries);
        HttpGet request = new HttpGet(requestBuilder.toString());
        addHeaders(request, headers);
        return request;
    }

    private static void appendQueries(StringBuilder builder, Map<String, String> queries) {
        // The first entry opens the query string with '?' and each later one adds '&'; an empty
        // map adds nothing. For example, format=json and name=abc give ?format=json&name=abc or
        // the reverse, as HashMap iteration order decides. Keys and values go in unencoded, so
        // callers must encode them.
        int position = 0;
        for(Map.Entry<String, String> query: queries.entrySet()) {
            String queryString;
            if(position == 0) queryString = "?";
            else queryString = "&";
            queryString += query.getKey() + "=" + query.getValue();
            builder.append(queryString);
            position++;
        }
    }

    private static void addHeaders(HttpRequestBase request, Map<String, String> headers) {
        for(Map.Entry<String, String> header: headers.entrySet())
            request.addHeader(header.getKey(), header.getValue());
    }
}
