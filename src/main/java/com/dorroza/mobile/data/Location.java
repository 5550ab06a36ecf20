/*
 * Serializable holder for one dealer-API location, filled field by field through setters. from()
 * hands a JSON object to LocationParser, and fields are protected so subclasses can reach them
 * directly.
 */
package com.dorroza.mobile.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One location of the dealer API, as LocationParser fills it. latitude and longitude are 0 when
 * the JSON gives no coordinates.
 */
public class Location implements Serializable {
	/**
	 * Serialized forms stay readable as long as this stays 1L and the fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	protected int id;
	protected String name;
	protected String address;
	protected String city;
	protected String state;
	protected String postal;
	protected String country;
	protected String url;
	protected String phone;
	protected String description;
	protected String hours;
	protected String clientUniqueId;
	protected String additionalInfo;
	protected String clientImageFilename;
	protected int clientId;
	protected boolean active;
	protected double latitude;
	protected double longitude;
	/**
	 * Starts empty rather than null, though setTimesets can replace it with any list, null
	 * included.
	 */
	protected ArrayList<TimeSet> timesets = new ArrayList<TimeSet>();
	/**
	 * Because of the wildcard, callers holding getMeta's map can read values but cannot put
	 * anything but null; setMeta accepts a map of any value type.
	 */
	protected HashMap<String, ? extends Object> meta = new HashMap<String, Object>();
	protected int clientFlags;

	public Location() {
	}

	/**
	 * Everything read from the JSON depends on LocationParser; this only forwards to it.
	 */
	public static Location from(JSONObject json) {
		return LocationParser.parseLocation(json);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostal() {
		return postal;
	}

	public void setPostal(String postal) {
		this.postal = postal;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getClientUniqueId() {
		return clientUniqueId;
	}

	public void setClientUniqueId(String clientUniqueId) {
		this.clientUniqueId = clientUniqueId;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public String getClientImageFilename() {
		return clientImageFilename;
	}

	public void setClientImageFilename(String clientImageFilename) {
		this.clientImageFilename = clientImageFilename;
	}

	/**
	 * Sets both coordinates at once; because missing coordinates are left at 0, a real point at
	 * 0,0 reads the same as none.
	 */
	public void setCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public ArrayList<TimeSet> getTimesets() {
		return timesets;
	}

	public void setTimesets(ArrayList<TimeSet> timesets) {
		this.timesets = timesets;
	}

	public HashMap<String, ? extends Object> getMeta() {
		return meta;
	}

	public void setMeta(HashMap<String, ? extends Object> meta) {
		this.meta = meta;
	}

	/**
	 * Flags kept by the app, not by the API. 1 marks a favourite.
	 */
	public int getClientFlags() {
		return clientFlags;
	}

	/**
	 * Replaces every flag at once, so to mark a favourite keep the other bits, e.g. 4 | 1 gives 5.
	 */
	public void setClientFlags(int clientFlags) {
		this.clientFlags = clientFlags;
	}
}
