/*
 * Converts TimeSet objects to and from JSON using one key set and one date pattern, so asJSON
 * writes the same shape that parseTimeset reads. parseTimesets and asJSONArray apply the
 * single-object methods to every element of an array or collection.
 */
package com.dorroza.mobile.data;

import java.util.ArrayList;
import java.util.Collection;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSetParser extends JSONParserBase 
{
	private TimeSetParser() {}
	
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String KEY_OTHER_FLAGS = "other_flags";
	public static final String KEY_EVALUATION_ORDER = "evaluationOrder";
	public static final String KEY_DAY_MASK = "dayMask";
	public static final String KEY_ACTIVE = "active";
	public static final String KEY_OPEN_TIME = "openTime";
	public static final String KEY_CLOSE_TIME = "closeTime";
	public static final String KEY_BEGIN_EFFECTIVE_DATE = "beginEffectiveDate";
	public static final String KEY_END_EFFECTIVE_DATE = "endEffectiveDate";
	
	public static ArrayList<TimeSet> parseTimesets(JSONArray json) {
		ArrayList<TimeSet> timesets = new ArrayList<TimeSet>();
		// Elements that are not objects are logged and skipped, so the list can be shorter than
		// the array.
		for (int i = 0, length = json.length(); i < length; i++) {
			TimeSet timeset;
			try {
				timeset = TimeSetParser.parseTimeset(json.getJSONObject(i));
				timesets.add(timeset);
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
		return timesets;
	}
	
	public static TimeSet parseTimeset(JSONObject jsonTimeset) {
		TimeSet timeset = new TimeSet();
		// The pattern carries no zone, so Joda reads and writes these dates in the default time
		// zone. A round trip keeps the same text only while that zone is unchanged.
		DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_FORMAT);
		
		// Missing or unreadable fields become false for the flag and 0 for the numbers.
		timeset.setActive(getBoolean(KEY_ACTIVE, jsonTimeset, false));
		timeset.setDayMask(getInt(KEY_DAY_MASK, jsonTimeset, 0));
		timeset.setEvaluationOrder(getInt(KEY_EVALUATION_ORDER, jsonTimeset, 0));
		timeset.setOtherFlags(getInt(KEY_OTHER_FLAGS, jsonTimeset, 0));
		
		
		String startDate = getString(KEY_BEGIN_EFFECTIVE_DATE, jsonTimeset, "");
		String endDate = getString(KEY_END_EFFECTIVE_DATE, jsonTimeset, "");
		// Both effective dates must be present and match DATE_FORMAT. Otherwise both dates stay 0
		// and the rest of the set is still read.
		try {
			DateTime beginEffectiveDate = formatter.parseDateTime(startDate);
			DateTime endEffectiveDate = formatter.parseDateTime(endDate);
			timeset.setBeginDate(beginEffectiveDate.getMillis());
			timeset.setEndDate(endEffectiveDate.getMillis());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		// Open and close times are read as plain numbers with no conversion; TimesetUtil treats
		// them as seconds since midnight.
		timeset.setOpenTime(getLong(KEY_OPEN_TIME, jsonTimeset, 0));
		timeset.setCloseTime(getLong(KEY_CLOSE_TIME, jsonTimeset, 0));
		
		return timeset;
	}
    
    public static JSONObject asJSON(TimeSet timeset) {
        JSONObject json = new JSONObject();
        DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_FORMAT);
        try {
            json.put(KEY_ACTIVE, timeset.isActive());
            json.put(KEY_DAY_MASK, timeset.getDayMask());
            json.put(KEY_EVALUATION_ORDER, timeset.getEvaluationOrder());
            json.put(KEY_OTHER_FLAGS, timeset.getOtherFlags());
            
            // A date of 0 is written as the epoch instant in the default zone rather than omitted.
            DateTime beginEffectiveDate = new DateTime(timeset.getBeginDate());
            DateTime endEffectiveDate = new DateTime(timeset.getEndDate());
            json.put(KEY_BEGIN_EFFECTIVE_DATE, beginEffectiveDate.toString(formatter));
            json.put(KEY_END_EFFECTIVE_DATE, endEffectiveDate.toString(formatter));
            
            json.put(KEY_OPEN_TIME, timeset.getOpenTime());
            json.put(KEY_CLOSE_TIME, timeset.getCloseTime());
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    public static JSONArray asJSONArray(Collection<TimeSet> timesets) {
        JSONArray array = new JSONArray();
        // A null collection gives an empty array; otherwise the order follows the collection's
        // iteration.
        if(timesets != null) {
            for(TimeSet timeset: timesets) array.put(asJSON(timeset));
        }
        return array;
    }
}
