/*
 * Builds location search requests through four static factories, one per SearchType. The private
 * constructor picks the endpoint: distance search for Distance and Postal, plain search for the
 * others. It also seeds default format, returnFormat, distance and page_size queries. Each factory
 * then adds its own parameters, and any parameter with the same key as a default replaces it.
 * Name, Postal and State searches also keep the raw searched text for getSearchedValue.
 */
package com.dorroza.mobile.API;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class LocationSearchMethod extends DorrozaRestMethod {


    public enum SearchType {
        Distance,
        Name,
        Postal,
        State
    }

    private static final int DEFAULT_PAGE_SIZE = 70;
    private static final String DEFAULT_FORMAT = "json";
    private static final String DEFAULT_RETURN_FORMAT = "minimal";
    private static final int DEFAULT_SEARCH_RADIUS = 100;

    public static final String PARAM_RETURN_FORMAT = "returnFormat";
    public static final String PARAM_FORMAT = "format";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_STATE = "state";
    public static final String PARAM_PAGE = "page";
    public static final String PARAM_PAGE_SIZE = "page_size";
    public static final String PARAM_ZIPCODE = "zipcode";
    public static final String PARAM_DISTANCE = "distance";
    public static final String PARAM_LOCATION = "location";

    private SearchType searchType;
    private String searchValue;

    public SearchType getSearchType() {
        return searchType;
    }

    public static LocationSearchMethod distanceBased(int radius, LatLng latLng, String apiKey) {
        LocationSearchMethod method = new LocationSearchMethod(SearchType.Distance, apiKey);
        // Zero means no radius was chosen and falls back to 100. The distance query added below
        // replaces the default one.
        if(radius == 0) radius = DEFAULT_SEARCH_RADIUS;
        // Locale.US keeps a dot as the decimal separator whatever the device locale, and %f gives
        // six decimals: 12.5 and -3.25 become 12.500000,-3.250000.
        method.addQuery(PARAM_LOCATION, String.format(Locale.US, "%f,%f", latLng.latitude, latLng.longitude));
        method.addQuery(PARAM_DISTANCE, String.valueOf(radius));
        return method;
    }

    public static LocationSearchMethod keywordBased(String keyword, String apiKey) {
        LocationSearchMethod method = new LocationSearchMethod(SearchType.Name, apiKey);
        // searchValue keeps the keyword unencoded. The query gets the UTF-8 URL-encoded form
        // because appendQueries adds values as given, so a keyword "a b" is sent as a+b.
        method.searchValue = keyword;
        try {
            method.addQuery(PARAM_NAME, URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {e.printStackTrace();} // Should never happen
        return method;
    }

    public static LocationSearchMethod postalBased(String postalCode, String apiKey) {
        LocationSearchMethod method = new LocationSearchMethod(SearchType.Postal, apiKey);
        // Unlike the keyword, the postal code goes into the URL unencoded.
        method.addQuery(PARAM_ZIPCODE, postalCode);
        method.searchValue = postalCode;
        return method;
    }

    public static LocationSearchMethod stateBased(String state, String apiKey) {
        LocationSearchMethod method = new LocationSearchMethod(SearchType.State, apiKey);
        method.addQuery(PARAM_STATE, state);
        method.addQuery(PARAM_PAGE, "all");
        
        method.searchValue = state;
        return method;
    }
    
    public String getSearchedValue() {
    
        return searchValue;
    }
    
    private LocationSearchMethod(SearchType type, String apiKey) {
        // Distance and Postal both map to LocationDistanceSearch; Name and State map to
        // LocationSearch.
        super(type == SearchType.Distance || type == SearchType.Postal ? Endpoint.LocationDistanceSearch: Endpoint.LocationSearch,HttpMethod.Get, apiKey);
        searchType = type;
        // These defaults are sent with every search unless a factory replaces one under the same
        // key, as distanceBased does for distance.
        addQuery(PARAM_FORMAT, DEFAULT_FORMAT);
        addQuery(PARAM_RETURN_FORMAT, DEFAULT_RETURN_FORMAT);
        addQuery(PARAM_DISTANCE, String.valueOf(DEFAULT_SEARCH_RADIUS));
        addQuery(PARAM_PAGE_SIZE, String.valueOf(DEFAULT_PAGE_SIZE));
    }

    private Endpoint endpointForSearchType(SearchType searchType) {
        switch(searchType) {
            case Postal:
                return Endpoint.LocationDistanceSearch;
            case State:
                return Endpoint.LocationSearch;
            case Name:
                return Endpoint.LocationSearch;
            case Distance:
                return Endpoint.LocationDistanceSearch;
        }
        return null;
    }
}
