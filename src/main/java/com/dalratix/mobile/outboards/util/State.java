/*
 * Holds a state's name, its abbreviation and an optional LatLng, which stays null until
 * setLocation is called.
 */
package com.dalratix.mobile.outboards.util;

import com.google.android.gms.maps.model.LatLng;

/**
 * A US state as R.array.states_map lists it: "Name|AB|latitude,longitude".
 */
public class State {
	private String name;
	private String abbreviation;
	private LatLng location;

	public State(String name, String abbreviation) {
		this.name = name;
		this.abbreviation = abbreviation;
	}

	public String getName() {
		return name;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}
}
