/*
 * Reads database cursors back into model objects, the read half of the column mapping that
 * ContentValueBuilder writes. Each builder looks up its column indexes once, rewinds the cursor to
 * before its first row, and turns every row into a new model object. It closes the cursor only
 * when the caller passes close as true; otherwise the caller still owns it. Dealers and outboards
 * come back as arrays indexed by cursor position, and break-in entries and bulletins as lists. Two
 * private helpers parse the JSON text columns for dealer timesets and meta, print any parse error
 * and fall back to empty collections.
 */
package com.dalratix.mobile.outboards.data.database;

import android.database.Cursor;

import com.dorroza.mobile.data.TimeSet;
import com.dorroza.mobile.data.TimeSetParser;
import com.dalratix.mobile.outboards.data.model.Boat;
import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model 
{

	/**
	 * The first row's dealer, or null when the cursor holds no row.
	 */
	public static Dealer buildDealer(Cursor cursor, boolean close) {
		// Builds every row even though only the first is returned. The close flag is passed
		// through, so the cursor is closed here when asked.
		Dealer[] dealers = buildDealers(cursor, close);
		return dealers.length > 0 ? dealers[0] : null;
	}
	
	/**
	 * Every named column must be in the cursor's projection, because getColumnIndex returns -1 for
	 * a column that is missing.
	 */
	public static Dealer[] buildDealers(Cursor cursor, boolean close){
		int idColumnIndex = cursor.getColumnIndex("_dorroza_id");
		int phoneColumnIndex = cursor.getColumnIndex("_phone");
		int urlColumnIndex = cursor.getColumnIndex("_url");
		int addressColumnIndex = cursor.getColumnIndex("_address");
		int cityColumnIndex = cursor.getColumnIndex("_city");
		int clientUniqueIdColumnIndex = cursor.getColumnIndex("_client_id");
		int latitudeColumnIndex = cursor.getColumnIndex("_latitude");
		int longitudeColumnIndex = cursor.getColumnIndex("_longitude");
		int nameColumnIndex = cursor.getColumnIndex("_name");
		int postalColumnIndex = cursor.getColumnIndex("_postal");
		int stateColumnIndex = cursor.getColumnIndex("_state");
		int countryColumnIndex = cursor.getColumnIndex("_country");
		int metaColumnIndex = cursor.getColumnIndex("_meta");
		int timesetsColumnIndex = cursor.getColumnIndex("_timesets");
		int clientFlagsColumnIndex = cursor.getColumnIndex("_client_flags");
		
		// Sized from getCount() so each row has exactly one slot. An empty cursor yields a
		// zero-length array.
		Dealer dealers[] = new Dealer[cursor.getCount()];
		
		// Rewinds to before the first row so the loop reads from row 0 even if the caller has
		// already moved the cursor.
		cursor.moveToPosition(-1);
		
		while (cursor.moveToNext()) {
			Dealer dealer = new Dealer();
			dealer.setId(cursor.getInt(idColumnIndex));
			dealer.setPhone(cursor.getString(phoneColumnIndex));
			dealer.setUrl(cursor.getString(urlColumnIndex));
			dealer.setCountry(cursor.getString(countryColumnIndex));
			dealer.setAddress(cursor.getString(addressColumnIndex));
			dealer.setCity(cursor.getString(cityColumnIndex));
			dealer.setClientUniqueId(cursor.getString(clientUniqueIdColumnIndex));
			dealer.setLatitude(cursor.getDouble(latitudeColumnIndex));
			dealer.setLongitude(cursor.getDouble(longitudeColumnIndex));
			dealer.setName(cursor.getString(nameColumnIndex));
			dealer.setPostal(cursor.getString(postalColumnIndex));
			dealer.setState(cursor.getString(stateColumnIndex));
			dealer.setMeta(configureMeta(cursor.getString(metaColumnIndex)));
			dealer.setTimesets(getTimesets(cursor.getString(timesetsColumnIndex)));
			dealer.setClientFlags(cursor.getInt(clientFlagsColumnIndex));
			// Storing at the cursor's position keeps the array in the cursor's row order: the
			// third row, position 2, lands in dealers[2].
			int position = cursor.getPosition();
			dealers[position] = dealer;
		}
		
		if (close) {
			cursor.close();
		}
		
		return dealers;
	}
	
	/**
	 * Parses the JSON array string written by ContentValueBuilder. On malformed text the trace is
	 * printed and the empty list created at the start is returned.
	 */
	private static ArrayList<TimeSet> getTimesets(String jsonString) {
		ArrayList<TimeSet> timesets = new ArrayList<TimeSet>();
		try {
			JSONArray array = new JSONArray(jsonString);
			timesets = TimeSetParser.parseTimesets(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timesets;
	}

	/**
	 * A null column gives an empty map. The JSONObject is parsed before any key is copied, so
	 * malformed text also yields an empty map rather than a partial one. Each value is read with
	 * getString, which matches the string-only values that ContentValueBuilder stores.
	 */
	private static HashMap<String, ? extends Object> configureMeta(String metaString) {
		HashMap<String, Object> meta = new HashMap<String, Object>();
		
		if (metaString != null) {
			try {
				JSONObject jsonMeta = new JSONObject(metaString);
				
				for(@SuppressWarnings("unchecked")
				Iterator<String> iter = jsonMeta.keys(); iter.hasNext();) {
					String key = iter.next();
					meta.put(key, jsonMeta.getString(key));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return meta;
	}

	/**
	 * Returns the first outboard, or null when the cursor holds no row, after building all rows.
	 */
	public static Outboard buildOutboard(Cursor cursor, boolean close){
		Outboard[] outboards = buildOutboards(cursor, close);
		return outboards.length > 0 ? outboards[0] : null;
	}
	
	public static Outboard[] buildOutboards(Cursor cursor, boolean close) {
		int idColumnIndex = cursor.getColumnIndex("_pid");
		int modelColumnIndex = cursor.getColumnIndex("_model");
		int nicknameColumnIndex = cursor.getColumnIndex("_nickname");
		int ownerNameColumnIndex = cursor.getColumnIndex("_owner_name");
		int factoryWarrantyStartColumnIndex = cursor.getColumnIndex("_factory_warranty_start");
		int factoryWarrantyExpColumnIndex = cursor.getColumnIndex("_factory_warranty_end");
		int hasYesColumnIndex = cursor.getColumnIndex("_has_yes_warranty");
		int yesStartDateColumnIndex = cursor.getColumnIndex("_yes_start_date");
		int yesEndDateColumnIndex = cursor.getColumnIndex("_yes_end_date");
		
		int boatlineColumnIndex = cursor.getColumnIndex("_boatline"); 
		int hullIdColumnIndex = cursor.getColumnIndex("_hull_id");
		int breakinIdColumnIndex = cursor.getColumnIndex("_breakin_id");
		int outboardDealerIdColumnIndex = cursor.getColumnIndex("_dealer_vpid");
		int dealerDisplayNameColumnIndex = cursor.getColumnIndex("_dealer_name");
		
		// Sized from getCount(), and filled by cursor position below, so array order follows row
		// order.
		Outboard outboards[] = new Outboard[cursor.getCount()];
		
		cursor.moveToPosition(-1);
		
		while (cursor.moveToNext()) {
			Outboard outboard = new Outboard();
			outboard.setPid(cursor.getString(idColumnIndex));
			outboard.setModel(cursor.getString(modelColumnIndex));
			outboard.setOwnerName(cursor.getString(ownerNameColumnIndex));
			// Dates are rebuilt from the epoch milliseconds written with getTime(), so a stored 0
			// becomes the epoch itself.
			outboard.setFactoryWarrantyStart(new Date(cursor.getLong(factoryWarrantyStartColumnIndex)));
			outboard.setFactoryWarrantyExp(new Date(cursor.getLong(factoryWarrantyExpColumnIndex)));
			// Any positive stored integer counts as true; 0 or a negative value gives false.
			outboard.setHasYESWarranty(cursor.getInt(hasYesColumnIndex) > 0 ? true : false);
			outboard.setYesStartDate(new Date(cursor.getLong(yesStartDateColumnIndex)));
			outboard.setYesEndDate(new Date(cursor.getLong(yesEndDateColumnIndex)));
			outboard.setNickname(cursor.getString(nicknameColumnIndex));
			outboard.setDealerDorrozaId(cursor.getInt(outboardDealerIdColumnIndex));
			outboard.setDealerDisplayName(cursor.getString(dealerDisplayNameColumnIndex));

			// A fresh Boat is attached to every outboard, so getBoat() is never null on an
			// outboard built here. ContentValueBuilder.from(Outboard) relies on this when the
			// outboard is written back.
			Boat boat = new Boat();
			outboard.setBoat(boat);
			
			boat.setBoatLine(cursor.getString(boatlineColumnIndex));
			boat.setHullId(cursor.getString(hullIdColumnIndex));
			boat.setBreakInId(cursor.getString(breakinIdColumnIndex));
			
			outboards[cursor.getPosition()] = outboard;
		}
		
		if (close) {
			cursor.close();
		}
		
		return outboards;
	}
	
	/**
	 * Unlike the dealer and outboard builders, this collects into a list, so no position index is
	 * needed. It reads the _id column, which ContentValueBuilder leaves out of its values.
	 */
	public static ArrayList<BreakinEntry> buildBreakinEntries(Cursor cursor, boolean close) {
		ArrayList<BreakinEntry> entries = new ArrayList<BreakinEntry>();
		int idColumnIndex = cursor.getColumnIndex("_id");
		int outboardIdColumnIndex = cursor.getColumnIndex("_outboard_pid");
		int durationColumnIndex = cursor.getColumnIndex("_duration");
		int entryDateColumnIndex = cursor.getColumnIndex("_entry_date");
		int entryTypeColumnIndex = cursor.getColumnIndex("_entry_type");
		int descriptionColumnIndex = cursor.getColumnIndex("_description");
		
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			BreakinEntry entry = new BreakinEntry();
			entry.setId(cursor.getInt(idColumnIndex));
			entry.setOutboardPid(cursor.getString(outboardIdColumnIndex));
			entry.setDuration(cursor.getLong(durationColumnIndex));
			entry.setEntryDate(cursor.getLong(entryDateColumnIndex));
			// EntryType.from turns the stored integer back into an EntryType, the reverse of the
			// getIntegerValue call used on write.
			entry.setEntryType(BreakinEntry.EntryType.from(cursor.getInt(entryTypeColumnIndex)));
			entry.setDescription(cursor.getString(descriptionColumnIndex));
			
			entries.add(entry);
		}
		if (close) {
			cursor.close();
		}
		return entries;
	}
	
	/**
	 * Follows the same rewind, read and optional close steps for the two bulletin columns,
	 * returning an empty list for an empty cursor.
	 */
	public static ArrayList<PerformanceBulletin> buildPeformanceBulletins(Cursor cursor, boolean close){
		ArrayList<PerformanceBulletin> ypbs = new ArrayList<PerformanceBulletin>();
		int ypbNumberColumnIndex = cursor.getColumnIndex("_ypb_number");
		int motorNameColumnIndex = cursor.getColumnIndex("_motor_name");
		cursor.moveToPosition(-1);
		while(cursor.moveToNext()){
			PerformanceBulletin ypb = new PerformanceBulletin();
			ypb.setYpbNumber(cursor.getString(ypbNumberColumnIndex));
			ypb.setMotorName(cursor.getString(motorNameColumnIndex));
			ypbs.add(ypb);
		}
		if (close) {
			cursor.close();
		}
		return ypbs;
	}
}
