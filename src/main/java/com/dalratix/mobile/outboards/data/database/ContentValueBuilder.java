/*
 * Turns each of the four data models into a ContentValues map keyed by column name, for the
 * database layer to write. Nullable strings and integers go through setValue, so an absent value
 * is written as an explicit SQL null rather than left out. Dates become epoch milliseconds and the
 * break-in entry type becomes its integer code. The column names here must match the ones Model
 * reads back, since the two classes are the write and read halves of the same rows.
 */
package com.dalratix.mobile.outboards.data.database;

import android.content.ContentValues;

import com.dorroza.mobile.data.TimeSetParser;
import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentValueBuilder
{

	public static ContentValues from(Dealer dealer) {
		ContentValues values = new ContentValues();
		values.put("_dorroza_id", dealer.getId());
		setValue(values, "_name", dealer.getName());
		setValue(values, "_address", dealer.getAddress());
		setValue(values, "_city", dealer.getCity());
		setValue(values, "_client_id", dealer.getClientUniqueId());
		setValue(values, "_country", dealer.getCountry());
		setValue(values, "_phone", dealer.getPhone());
		setValue(values, "_postal", dealer.getPostal());
		setValue(values, "_state", dealer.getState());
		setValue(values, "_url", dealer.getUrl());
		values.put("_latitude", dealer.getLatitude());
		values.put("_longitude", dealer.getLongitude());
		values.put("_description", dealer.getDescription());
		values.put("_client_flags", dealer.getClientFlags());
		// Timesets are stored as one JSON array string in a single column, and Model.getTimesets
		// parses that string back into TimeSet objects.
		JSONArray timesetsArray = TimeSetParser.asJSONArray(dealer.getTimesets());
		values.put("_timesets", timesetsArray.toString());
		
		// only string meta values are stored
		JSONObject metaJSON = new JSONObject();
		// When meta is null no _meta key is put at all, so the column is left out of these values
		// rather than set to null. For example, meta {a: "x", b: 5} is stored as {"a":"x"}. A key
		// that JSONObject.put rejects is skipped without notice.
		HashMap<String, ? extends Object> meta = dealer.getMeta();
		if (meta != null) {
			Iterator<? extends Map.Entry<String, ? extends Object>> i = meta.entrySet().iterator(); 
			while(i.hasNext()) {
				Map.Entry<String, ? extends Object> entry = i.next();
				Object value = entry.getValue();
				if (value instanceof String) {
					try {
						metaJSON.put(entry.getKey(), value);
					} catch (JSONException e) {
					}
				}
			}
			values.put("_meta", metaJSON.toString());
		}
		return values;
	}

	/**
	 * Requires getBoat() and all four warranty dates to be non-null, because each is dereferenced
	 * here. Model.buildOutboards always attaches a Boat, so outboards read from the database meet
	 * this. Dates are stored as milliseconds since the epoch through getTime().
	 */
	public static ContentValues from(Outboard outboard) {
		ContentValues values = new ContentValues();
		setValue(values, "_pid", outboard.getPid());
		setValue(values, "_model", outboard.getModel());
		setValue(values, "_owner_name", outboard.getOwnerName());
		setValue(values, "_boatline", outboard.getBoat().getBoatLine());
		setValue(values, "_hull_id", outboard.getBoat().getHullId());
		setValue(values, "_breakin_id", outboard.getBoat().getBreakInId());
		setValue(values, "_nickname", outboard.getNickname());
		setValue(values, "_dealer_name", outboard.getDealerDisplayName());
		values.put("_factory_warranty_start", outboard.getFactoryWarrantyStart().getTime());
		values.put("_factory_warranty_end", outboard.getFactoryWarrantyExp().getTime());
		values.put("_has_yes_warranty", outboard.isHasYESWarranty()); 
		values.put("_yes_start_date", outboard.getYesStartDate().getTime());
		values.put("_yes_end_date", outboard.getYesEndDate().getTime());
		values.put("_dealer_vpid", outboard.getDealerDorrozaId());
		return values;
	}

	/**
	 * The id is not put, so it is not written from these values. The entry type is stored as its
	 * integer code, which Model turns back with EntryType.from.
	 */
	public static ContentValues from(BreakinEntry breakin) {
		ContentValues values = new ContentValues();
		setValue(values, "_outboard_pid", breakin.getOutboardPid());
		values.put("_duration", breakin.getDuration());
		values.put("_entry_date", breakin.getEntryDate());
		values.put("_entry_type", breakin.getEntryType().getIntegerValue());
		setValue(values, "_description", breakin.getDescription());
		return values;
	}

	public static ContentValues from(PerformanceBulletin ypb) {
		ContentValues values = new ContentValues();
		values.put("_ypb_number", ypb.getYpbNumber());
		setValue(values, "_motor_name", ypb.getMotorName());
		return values;
	}

	/**
	 * Uses putNull for a null value so a write sets the column to SQL null instead of leaving it
	 * out. The Integer overload below does the same.
	 */
	private static void setValue(ContentValues values, String tag, String value) {
		if (value != null) {
			values.put(tag, value);
		} else {
			values.putNull(tag);
		}
	}

	private static void setValue(ContentValues values, String tag, Integer value) {
		if (value != null) {
			values.put(tag, value);
		} else {
			values.putNull(tag);
		}
	}

}
