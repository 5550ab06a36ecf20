/*
 * Represents a dealer as a Location, adding a distance from the user and a display string for that
 * distance. Instances come from an outboard's dealer id and name, from JSON via Location.from, or
 * by copying another Location field by field. Email, product lines and certifications are read
 * from the inherited meta map and, for the latter two, decoded from JSON text on every call.
 * mergeFrom folds a possibly partial dealer into this one, and updateDistance fills the value that
 * getDistanceToUser returns.
 */
package com.dalratix.mobile.outboards.data.model;

import android.text.TextUtils;

import com.dorroza.mobile.data.Location;
import com.dorroza.mobile.data.TimesetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dealer extends Location implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Meters * this value = Miles
	 */
	public static final float METERS_TO_MILES_CONVERSION_FACTOR = 0.00062137f;
	/**
	 * Miles, as set by updateDistance, or -1 when no user location was available.
	 */
	protected float distanceToUser;
	private String distanceString;

	/**
	 * Only id and name are filled; the other fields stay as the no-argument Location constructor
	 * leaves them until mergeFrom supplies them.
	 */
	public static Dealer from(Outboard outboard) {
		return new Dealer(outboard.getDealerDorrozaId(), outboard.getDealerDisplayName());
	}

	public static Dealer from(JSONObject jsonObject) {
		return new Dealer(Location.from(jsonObject));
	}

	public Dealer(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public Dealer(Location l) {
		// clientFlags is not among the copied fields, so the favorite state of l is not carried
		// over.
		this.id = l.getId();
		this.name = l.getName();
		this.address = l.getAddress();
		this.city = l.getCity();
		this.state = l.getState();
		this.postal = l.getPostal();
		this.country = l.getCountry();
		this.url = l.getUrl();
		this.phone = l.getPhone();
		this.description = l.getDescription();
		this.hours = l.getHours();
		this.clientId = l.getClientId();
		this.clientUniqueId = l.getClientUniqueId();
		this.active = l.isActive();
		this.additionalInfo =l.getAdditionalInfo();
		this.clientImageFilename = l.getClientImageFilename();
		this.latitude = l.getLatitude();
		this.longitude = l.getLongitude();
		this.timesets = l.getTimesets();
		this.meta = l.getMeta();
	}

	public Dealer() {
		super();
	}

	public String getEmail() {
		// An absent or non-string email value yields an empty string; any other value is returned
		// lower-cased.
		Object emailObject = meta.get("email");
		String emailString = (emailObject instanceof String) ? (String)emailObject : "";
		return emailString.toLowerCase();
	}
	public ArrayList<Object> getContacts() { return null;}
	
	/**
	 * @return an array of the description fields
	 */
	public ArrayList<String> getProductsAndServices() {
		ArrayList<String> results = new ArrayList<String>();
		// productLines is read as JSON array text whose objects each carry a "description", so a
		// two-element array gives two strings. A missing value or bad JSON is swallowed, leaving
		// only the descriptions added before the failure.
		String jsonString = (String) meta.get("productLines");
		try {
			JSONArray json = new JSONArray(jsonString);
			int size = json.length();
			for (int i =0; i < size; i++) {
				results.add(json.getJSONObject(i).getString("description"));
			}
		}catch (JSONException e) {

		} catch (NullPointerException e) {

		}
		return results;
	}

	public ArrayList<Object> getProductLines() {
		return null;
	}

	public boolean isFavorite() {
		// Exactly 1 means favorite; any other flag value means not.
		return (clientFlags == 1);
	}

	public void setFavorite(boolean isFavorite) {
		clientFlags = isFavorite ? 1 : 0;
	}

	/**
	 * @return array of certifications
	 */
	public ArrayList<String> getCertifications() {
		ArrayList<String> results = new ArrayList<String>();
		// certifications is read as a JSON object, and its keys, not its values, are returned; a
		// missing or malformed value gives an empty list.
		String json = (String) meta.get("certifications");
		try {
			JSONObject jObject = new JSONObject(json);
			Iterator iter = jObject.keys();
			while (iter.hasNext()) {
				results.add((String)iter.next());
			}
		} catch (JSONException e) {
			
		} catch (NullPointerException e) {
			
		}
		return results;
	}
	public ArrayList<String> certifications() {return null;}
	

	public String formattedWeeklyHours() {
		StringBuilder builder = new StringBuilder();
		// Asks TimesetUtil for days 0 to 6, with "Closed" as the fallback text. Each non-empty day
		// gets a trailing newline unless it is day 6, so seven non-empty days give seven lines
		// joined by six newlines.
		for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++) {
			String hoursString = TimesetUtil.hoursForDayOfWeek(timesets, dayOfWeek, "Closed");
			if (!TextUtils.isEmpty(hoursString)) {
				builder.append(hoursString);
				if (dayOfWeek != 6) {
					builder.append("\n");
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Takes all data from dealer and merges into this object,
	 * except for members that are null in dealer
	 * 
	 * @param dealer
	 */
	public void mergeFrom(Dealer dealer) {
		// Each reference field of the argument wins only when non-null, and clientId wins only
		// when non-zero.
		this.name = (dealer.name == null) ? this.name : dealer.name;
		this.address = (dealer.address == null) ? this.address : dealer.address;
		this.city = (dealer.city == null) ? this.city : dealer.city;
		this.state = (dealer.state == null) ? this.state : dealer.state;
		this.postal = (dealer.postal == null) ? this.postal : dealer.postal;
		this.country = (dealer.country == null) ? this.country : dealer.country;
		this.url = (dealer.url == null) ? this.url : dealer.url;
		this.phone = (dealer.phone == null) ? this.phone : dealer.phone;
		this.description = (dealer.description == null) ? this.description : dealer.description;
		this.hours = (dealer.hours == null) ? this.hours : dealer.hours;
		this.clientId = (dealer.clientId == 0) ? this.clientId : dealer.clientId;
		this.clientUniqueId = (dealer.clientUniqueId == null) ? this.clientUniqueId : dealer.clientUniqueId;
		this.additionalInfo = (dealer.additionalInfo == null) ? this.additionalInfo : dealer.additionalInfo;
		this.clientImageFilename = (dealer.clientImageFilename == null) ? this.clientImageFilename : dealer.clientImageFilename;
		// Copied unconditionally, so merging in a dealer whose active is false marks this one
		// inactive.
		this.active = dealer.active; // We are using a primitive boolean value
		// Once this dealer's flag is 1 it stays a favorite; otherwise it takes the argument's
		// flags.
		this.clientFlags = (this.clientFlags == 1) ? 1 : dealer.clientFlags;
		// Timesets and meta are replaced whole, never combined, and only when the argument's
		// collection is non-empty.
		if (dealer.timesets != null && dealer.timesets.size() > 0)
			this.timesets = dealer.timesets;
		if (dealer.meta != null && dealer.meta.size() > 0)
			this.setMeta(dealer.meta);
		// Coordinates move as a pair: if either is non-zero, both are copied, so latitude 0 with
		// longitude 12.5 still replaces both.
		if ((dealer.latitude != 0) || dealer.longitude != 0) {
			this.latitude = dealer.latitude;
			this.longitude = dealer.longitude;
		}
	}
	
	public void setDistanceToUser(float value) {
		distanceToUser = value;
	}
	
	public float getDistanceToUser() {
		return distanceToUser;
	}
	
	public void updateDistance(android.location.Location location) {
		if(null != location) {
			android.location.Location dealerLocation = new android.location.Location("");
			dealerLocation.setLatitude(latitude);
			dealerLocation.setLongitude(longitude);
			// distanceTo returns meters, and multiplying by 0.00062137 converts to miles; 1609 m
			// gives about 1.0 mile.
			setDistanceToUser(location.distanceTo(dealerLocation) * METERS_TO_MILES_CONVERSION_FACTOR);
		} else {
			// -1 marks an unknown distance, since no real distance is negative.
			setDistanceToUser(-1f);
		}
	}
	
	public void setDistanceString(String value) {
		distanceString = value;
	}
	
	public String getDistanceString() {
		return distanceString == null ? "" : distanceString;
	}

}
