/*
 * Maps location JSON into Location objects. parseLocationList walks an array and calls
 * parseLocation for each object. parseLocation copies the scalar fields through the
 * default-returning getters of JSONParserBase. It then fills the coordinate, the time sets
 * (through TimeSetParser) and a flattened meta map, each only when its keys are present and
 * readable.
 */
package com.dorroza.mobile.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser extends JSONParserBase {
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private LocationParser() {}
	
	protected static final String KEY_ID = "id";
	protected static final String KEY_CLIENT_ID = "client_id";
	protected static final String KEY_NAME = "name";
	protected static final String KEY_ADDRESS = "address";
	protected static final String KEY_URL = "url";
	protected static final String KEY_PHONE = "phone";
	protected static final String KEY_DESCRIPTION = "description";
	protected static final String KEY_HOURS = "hours";
	protected static final String KEY_CITY = "city";
	protected static final String KEY_STATE = "state";
	protected static final String KEY_POSTAL = "postal";
	protected static final String KEY_COUNTRY = "country";
	protected static final String KEY_LONGITUDE = "longitude";
	protected static final String KEY_LATITUDE = "latitude";
	protected static final String KEY_CLIENT_UNIQUE_ID = "client_unique_id";
	protected static final String KEY_ACTIVE = "active";
	protected static final String KEY_ADDITIONAL_INFO = "additionalInfo";
	protected static final String KEY_CLIENT_IMAGE_FILENAME = "clientImageFilename";
	protected static final String KEY_TIMESETS = "timesets";
    protected static final String KEY_META = "meta";
	
	public static ArrayList<Location> parseLocationList(JSONArray json) {
		ArrayList<Location> locations = new ArrayList<Location>();
		for (int i = 0, length = json.length(); i < length; i++) {
			Location location;
			try {
				// An element that is not an object is logged and skipped while the rest are still
				// parsed, so the list can be shorter than the array.
				location = LocationParser.parseLocation(json.getJSONObject(i));
				locations.add(location);
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
		return locations;
	}
	
	public static Location parseLocation(JSONObject json) {
		Location location = new Location();
		
		// Missing or unreadable values become 0 for ids, null for strings and false for active, so
		// 0 cannot tell a missing id from a real zero.
		location.setId(getInt(KEY_ID, json, 0));
		location.setClientId(getInt(KEY_CLIENT_ID, json, 0));
		
		location.setName(getString(KEY_NAME, json, null));
		location.setAddress(getString(KEY_ADDRESS, json, null));
		location.setCity(getString(KEY_CITY, json, null));
		location.setState(getString(KEY_STATE, json, null));
		location.setPostal(getString(KEY_POSTAL, json, null));
		location.setCountry(getString(KEY_COUNTRY, json, null));
		location.setUrl(getString(KEY_URL, json, null));
		location.setPhone(getString(KEY_PHONE, json, null));
        location.setDescription(getString(KEY_DESCRIPTION, json, null));
		location.setHours(getString(KEY_HOURS, json, null));
		location.setClientUniqueId(getString(KEY_CLIENT_UNIQUE_ID, json, null));
		
		location.setActive(getBoolean(KEY_ACTIVE, json, false));
		location.setAdditionalInfo(getString(KEY_ADDITIONAL_INFO, json, null));
		location.setClientImageFilename(getString(KEY_CLIENT_IMAGE_FILENAME, json, null));
		
		// check lat lon
		if ((json.has(KEY_LATITUDE) && (json.has(KEY_LONGITUDE)))) {
			try {
				// Latitude goes first. Both values must be present and numeric, otherwise
				// setCoordinate is not called at all.
				location.setCoordinate(json.getDouble(KEY_LATITUDE), json.getDouble(KEY_LONGITUDE));
			} catch (JSONException e) {
			}
		}
		
		// check timesets
		if (json.has(KEY_TIMESETS)) {
			try {
				// A timesets value that is not an array is ignored, and setTimesets is not called.
				location.setTimesets(TimeSetParser.parseTimesets(json.getJSONArray(KEY_TIMESETS)));
			} catch (JSONException e) {
			}
		}

        if(json.has(KEY_META)) {
            try {
                // A meta value that is not an object is ignored in the same way.
                HashMap<String, ? extends Object> meta = parseMeta(json.getJSONObject(KEY_META));
                location.setMeta(meta);
            } catch(JSONException e) {}
        }
        
		return location;
	}

    // each meta entry is an object whose "value" field holds the actual value
    private static HashMap<String, ?extends Object> parseMeta(JSONObject json) {
        HashMap<String, Object> metaInfo = new HashMap<String, Object>();

        Iterator<String> keys = json.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            JSONObject attributes;
            try {
                attributes = json.getJSONObject(key);
                // get throws when an entry has no value field. Such entries, and entries that are
                // not objects, are logged and left out while the others are kept; for example
                // {"a":{"value":3},"b":5} yields only a=3.
                Object value = attributes.get("value");
                metaInfo.put(key, value);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        return metaInfo;
    }
}
