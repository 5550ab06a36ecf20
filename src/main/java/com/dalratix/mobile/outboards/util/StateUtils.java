/*
 * Holds one shared table of State objects keyed by abbreviation. getInstance builds the table from
 * a string-array resource, so lookups need getInstance to have run first. Each resource item holds
 * pipe-separated fields: the first two go to State, and an optional third holds
 * "latitude,longitude".
 */
package com.dalratix.mobile.outboards.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.dalratix.mobile.outboards.R;

import java.util.HashMap;

public class StateUtils {
	private static StateUtils ourInstance = new StateUtils();
	private HashMap<String, State> stateMap;

	public static StateUtils getInstance(Context context) {
		// The table is rebuilt only while it is null or empty; once loaded, later calls skip the
		// resources.
		if(ourInstance.stateMap == null || ourInstance.stateMap.size() == 0) {
			Resources res = context.getResources();
			String[] states = res.getStringArray(R.array.states_map);
			ourInstance.parseMap(states);
		}
		
		return ourInstance;
	}

	private StateUtils() {
	}
	
	protected void parseMap(String[] states) {
		stateMap = new HashMap<String, State>();
		for(String state : states) {
			//NOTE - need to escape the "|"
			String[] entries = state.split("\\|");
			// Each item needs at least two pipe-separated fields.
			State s = new State(entries[0], entries[1]);
			if(entries.length > 2) {
				setStateLocation(s, entries[2]);
			}
			// If two items share an abbreviation, the later one replaces the earlier.
			stateMap.put(s.getAbbreviation(), s);
		}
	}

	/**
	 * Sets the location for this state
	 * 
	 * The expected format is a comma separated list, with the first value being the latitude and second being the longitude.
	 * @param state
	 * @param entries
	 */
	private void setStateLocation(State state, String entries) {
		String[] locationEntries = entries.split("\\,");
		// With fewer than two comma-separated values, no location is set; non-numeric text makes
		// Double.valueOf throw NumberFormatException.
		if(locationEntries.length > 1){
			LatLng latLng = new LatLng(Double.valueOf(locationEntries[0]), Double.valueOf(locationEntries[1]));
			state.setLocation(latLng);
		}
	}
	
	public State getState(String stateNameOrAbbreviation) {
		stateNameOrAbbreviation = stateNameOrAbbreviation.trim();
		// Input is trimmed first, so " tx " becomes "tx" and is looked up by abbreviation as "TX".
		// Any other length is matched by name.
		if (stateNameOrAbbreviation.length() == 2){
			return getStateFromAbbreviation(stateNameOrAbbreviation);
		} else{
			return getStateFromName(stateNameOrAbbreviation);
		}
	}
	
	public State getStateFromAbbreviation(String stateAbbreviation) {
		return stateMap.get(stateAbbreviation.toUpperCase());
	}

	public State getStateFromName(String stateName) {
		for (State s : stateMap.values()){
			if (s.getName().equalsIgnoreCase(stateName)){
				return s;
			}
		}
		
		// Returned when no state's name matches, ignoring case.
		return null;
	}
}
