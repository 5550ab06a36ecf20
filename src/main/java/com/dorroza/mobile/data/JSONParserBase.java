/*
 * Static getters that read one typed value from a JSONObject by key and fall back to the caller's
 * default instead of throwing.
 */
package com.dorroza.mobile.data;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserBase {
	public static String getString(String key, JSONObject json, String defaultValue) {
		String value = defaultValue;
		// A missing key and a value that cannot be converted both give defaultValue, because the
		// caught JSONException is ignored. Every getter below follows the same pattern.
		if (json.has(key)) {
			try {
				value = json.getString(key);
			} catch (JSONException e) {
			}
		}
		return value;
	}
	
	public static int getInt(String key, JSONObject json, int defaultValue) {
		int value = defaultValue;
		if (json.has(key)) {
			try {
				value = json.getInt(key);
			} catch (JSONException e) {
			}
		}			
		return value;
	}
	
	public static double getDouble(String key, JSONObject json, double defaultValue) {
		double value = defaultValue;
		if (json.has(key)) {
			try {
				value = json.getDouble(key);
			} catch (JSONException e) {
			}
		}	
		return value;
	}
	
	public static boolean getBoolean(String key, JSONObject json, boolean defaultValue) {
		boolean value = defaultValue;
		if (json.has(key)) {
			try {
				value = json.getBoolean(key);
			} catch (JSONException e) {
			}
		}	
		return value;
	}
	
	public static long getLong(String key, JSONObject json, long defaultValue) {
		long value = defaultValue;
		if (json.has(key)) {
			try {
				value = json.getLong(key);
			} catch (JSONException e) {
			}
		}	
		return value;
	}
}
