/*
 * Turns a JSON bulletin response into PerformanceBulletin objects. The constructor parses the text
 * once and keeps the "bulletins" array and the optional "results" block; parsePage,
 * parseFirstBulletin and parseTotal then read only those two fields. Each static helper builds a
 * fresh parser for a single call. Every bulletin goes through parsePeformanceBulletin, which fills
 * the top-level fields and hands each nested group to its own small parse method. Most fields use
 * opt getters, so absent keys become empty strings, 0, NaN or false instead of errors.
 */
package com.dalratix.mobile.outboards.data.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinsSearchParser {

	// ======================================================
	// Data members
	// ======================================================

	private JSONArray jsonArray;
	/**
	 * The "results" object that carries the total count, or null when the response has none.
	 */
	private JSONObject pageInfo;

	// ======================================================
	// Public interface
	// ======================================================

	public BulletinsSearchParser(String jsonResults) throws JSONException {
		// A malformed response, or one without "bulletins", throws JSONException. "results" may be
		// absent, as in a detail response; parseTotal then throws JSONException.
		try {
			JSONObject response = new JSONObject(jsonResults);
			jsonArray = response.getJSONArray("bulletins");
			pageInfo = response.optJSONObject("results");
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Throws JSONException when the bulletins array is empty or its first element is not an
	 * object, rather than returning null.
	 */
	public PerformanceBulletin parseFirstBulletin() throws JSONException {
		return parsePeformanceBulletin(jsonArray.getJSONObject(0));
	}

	/**
	 * Parses the elements in array order; a single bad element, for example one without
	 * motor_numberofengines, aborts the whole page with JSONException.
	 */
	public ArrayList<PerformanceBulletin> parsePage() throws JSONException {
		ArrayList<PerformanceBulletin> results = new ArrayList<PerformanceBulletin>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				PerformanceBulletin bulletin = parsePeformanceBulletin(jsonArray.getJSONObject(i));
				results.add(bulletin);
			}
		}
		return results;
	}

	public Integer parseTotal() throws JSONException {
		if (pageInfo == null) {
			throw new JSONException("No value for results");
		}
		// getInt throws when numFound is absent or not numeric, so callers get an error instead of
		// 0.
		return pageInfo.getInt("numFound");
	}

	// ======================================================
	// Internal parsing logic
	// ======================================================

	private PerformanceBulletin parsePeformanceBulletin(JSONObject obj) throws JSONException {
		// Only motor_numberofengines and the performancedata array are required: getInt and
		// getJSONArray throw when they are missing, while every other field falls back to an opt
		// default.
		PerformanceBulletin bulletin = new PerformanceBulletin();

		bulletin.setBoatImagePath(obj.optString("boatimage"));
		bulletin.setBoatModel(obj.optString("boatmodel"));
		bulletin.setMotorName(obj.optString("motor_name"));
		bulletin.setNumberOfEngines(obj.getInt("motor_numberofengines"));

		bulletin.setPdfUrl(obj.optString("pdf"));

		// isNull is true both for an absent key and for a JSON null. Each acceleration label and
		// value pair is therefore stored only when both halves are present; otherwise neither
		// setter is called.
		if (!obj.isNull("performancedata_acceleration0_label") &&
				!obj.isNull("performancedata_acceleration0_value"))
		{
			bulletin.setAccelerationLabel0(obj.getString("performancedata_acceleration0_label"));
			bulletin.setAccelerationValue0(obj.getString("performancedata_acceleration0_value"));
		}

		if (!obj.isNull("performancedata_acceleration1_label") &&
				!obj.isNull("performancedata_acceleration1_value"))
		{
			bulletin.setAccelerationLabel1(obj.getString("performancedata_acceleration1_label"));
			bulletin.setAccelerationValue1(obj.getString("performancedata_acceleration1_value"));
		}

		// Parse test date
		SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String testDateString = obj.optString("testdate");
		// A missing testdate comes back from optString as an empty string, which then fails to
		// parse. The ParseException is logged and the bulletin keeps no test date instead of
		// failing.
		if (testDateString != null) {
			try {
				bulletin.setTestDate(dateParser.parse(testDateString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		ArrayList<PerformanceBulletin.PerformanceDataEntry> perfData =
			new ArrayList<PerformanceBulletin.PerformanceDataEntry>();
		// Each element must be a JSON object, and entries keep their array order in the resulting
		// list.
		JSONArray json = obj.getJSONArray("performancedata");
		for (int i = 0; i < json.length(); i++) {
			perfData.add(parsePerformanceDataEntry(json.getJSONObject(i)));
		}
		bulletin.setPerformanceData(perfData);

		bulletin.setMotorImagePath(obj.optString("motor_engineimage"));

		// Each nested group is built from flat, prefixed keys of the same bulletin object, such as
		// boat_length or propellers_pitch, not from sub-objects.
		bulletin.setBoatSpecifications(parseBoatSpecifications(obj));
		bulletin.setMotorSpecifications(parseMotorSpecifications(obj));
		bulletin.setEngineMountingHeight(parseEngineMountingHeight(obj));
		bulletin.setPropellerSpecifications(parsePropellerSpecifications(obj));
		bulletin.setTestConditions(parseTestConditions(obj));

		bulletin.setComments(obj.optString("comments"));

		bulletin.setYpbNumber(obj.optString("ypbnumber"));

		bulletin.setManufacturerDetails(parseManufacturerDetails(obj));

		return bulletin;
	}

	private PerformanceBulletin.PerformanceDataEntry parsePerformanceDataEntry(JSONObject obj) throws JSONException {
		PerformanceBulletin.PerformanceDataEntry pdEntry = new PerformanceBulletin.PerformanceDataEntry();

		// optInt yields 0 and optDouble yields NaN for an absent or non-numeric key, so a row
		// missing mpg carries NaN rather than 0; isNotable defaults to false.
		pdEntry.setRpm(obj.optInt("rpm"));
		pdEntry.setMph(obj.optDouble("mph"));
		pdEntry.setGph(obj.optDouble("gph"));
		pdEntry.setMpg(obj.optDouble("mpg"));
		pdEntry.setNotable(obj.optBoolean("isNotable"));

		return pdEntry;
	}

	private PerformanceBulletin.BoatSpecifications parseBoatSpecifications(JSONObject obj) throws JSONException {
		PerformanceBulletin.BoatSpecifications bSpecs = new PerformanceBulletin.BoatSpecifications();

		// Values are passed on without unit conversion, and optInt truncates a fractional number
		// (2.9 becomes 2). Fuel capacity is read with optDouble, so 52.5 stays 52.5.
		bSpecs.setLengthInches(obj.optInt("boat_length"));
		bSpecs.setBeamInches(obj.optInt("boat_beam"));
		bSpecs.setDryWeightLbs(obj.optInt("boat_dryweight"));
		bSpecs.setMaxHorsepower(obj.optInt("boat_maximumhp"));
		bSpecs.setFuelCapacityGallons(obj.optDouble("boat_fuelcapacity"));
		bSpecs.setWeightAsTestedLbs(obj.optInt("boat_weightastested"));

		return bSpecs;
	}

	private PerformanceBulletin.MotorSpecifications parseMotorSpecifications(JSONObject obj) throws JSONException {
		PerformanceBulletin.MotorSpecifications mSpecs = new PerformanceBulletin.MotorSpecifications();

		// Displacement and gear ratio are kept as the strings sent, so a value like 2.00:1 needs
		// no parsing.
		mSpecs.setHorsepower(obj.optInt("motor_horsepower"));
		mSpecs.setInduction(obj.optString("motor_induction"));
		mSpecs.setDisplacement(obj.optString("motor_displacement"));
		mSpecs.setWeightLbs(obj.optInt("motor_weight"));
		mSpecs.setGearRatio(obj.optString("motor_gearratio"));

		return mSpecs;
	}

	private PerformanceBulletin.EngineMountingHeight parseEngineMountingHeight(JSONObject obj) throws JSONException {
		PerformanceBulletin.EngineMountingHeight emHeight = new PerformanceBulletin.EngineMountingHeight();

		// Both mounting height values are free text and stay empty strings when absent.
		emHeight.setMountingHolePosition(obj.optString("enginemountingheight_mountingholeposition"));
		emHeight.setVentilationPlateHeight(obj.optString("enginemountingheight_ventilationplateheight"));

		return emHeight;
	}

	private PerformanceBulletin.PropellerSpecifications parsePropellerSpecifications(JSONObject obj) throws JSONException {
		PerformanceBulletin.PropellerSpecifications pSpecs = new PerformanceBulletin.PropellerSpecifications();

		// All five propeller values are strings, and none of them is required.
		pSpecs.setSeries(obj.optString("propellers_series"));
		pSpecs.setDiameter(obj.optString("propellers_diameter"));
		pSpecs.setPitch(obj.optString("propellers_pitch"));
		pSpecs.setPartNumber(obj.optString("propellers_yamahapartnumber"));
		pSpecs.setMaterial(obj.optString("propellers_propellermaterial"));

		return pSpecs;
	}

	private PerformanceBulletin.TestConditions parseTestConditions(JSONObject obj) throws JSONException {
		PerformanceBulletin.TestConditions tConditions = new PerformanceBulletin.TestConditions();

		// Temperatures, elevation and wind speeds become 0 when absent, which cannot be told apart
		// from a measured 0.
		tConditions.setNumberOfPeople(obj.optInt("testconditions_numberofpeople"));
		tConditions.setAirTemperatureFahrenheit(obj.optInt("testconditions_airtemperature"));
		tConditions.setWaterTemperatureFahrenheit(obj.optInt("testconditions_watertemperature"));
		tConditions.setElevationFeet(obj.optInt("testconditions_elevation"));
		tConditions.setMinWindMph(obj.optInt("testconditions_minimumwind"));
		tConditions.setMaxWindMph(obj.optInt("testconditions_maximumwind"));

		return tConditions;
	}

	private PerformanceBulletin.ManufacturerDetails parseManufacturerDetails(JSONObject obj) throws JSONException {
		PerformanceBulletin.ManufacturerDetails mDetails = new PerformanceBulletin.ManufacturerDetails();

		// The manufacturer_postal_code key feeds setZipCode; manufacturer_type is the only numeric
		// field here and defaults to 0.
		mDetails.setName(obj.optString("manufacturer_name"));
		mDetails.setAddress(obj.optString("manufacturer_address"));
		mDetails.setCity(obj.optString("manufacturer_city"));
		mDetails.setLogoUrl(obj.optString("manufacturer_logo"));
		mDetails.setPhone(obj.optString("manufacturer_phone"));
		mDetails.setZipCode(obj.optString("manufacturer_postal_code"));
		mDetails.setState(obj.optString("manufacturer_state"));
		mDetails.setType(obj.optInt("manufacturer_type"));
		mDetails.setWebsite(obj.optString("manufacturer_website"));

		return mDetails;
	}

	// ======================================================
	// Public static class methods
	// ======================================================

	/**
	 * Parse a collection of PerformanceBulletin instances from raw JSON data
	 * @param jsonResults the aforementioned raw JSON data
	 * @return a collection of PerformanceBulletin instances
	 * @throws JSONException
	 */
	public static ArrayList<PerformanceBulletin> parsePage(String jsonResults) throws JSONException {
		// Each static helper builds a new parser and re-parses the whole text, so calling
		// parsePage and then parseTotalNumber on one response parses it twice.
		BulletinsSearchParser parser = new BulletinsSearchParser(jsonResults);
		return parser.parsePage();
	}

	/**
	 * Parse the total number of results from raw JSON data
	 * @param jsonResults the aforementioned raw JSON data
	 * @return the total number of results
	 * @throws JSONException
	 */
	public static Integer parseTotalNumber(String jsonResults) throws JSONException {
		BulletinsSearchParser parser = new BulletinsSearchParser(jsonResults);
		return parser.parseTotal();
	}

	/**
	 * Parse the first Performance Bulletin from raw JSON data
	 * @param jsonResults the JSON data
	 * @return a PerformanceBulletin instance
	 * @throws JSONException
	 */
	public static PerformanceBulletin parseFirstBulletin(String jsonResults) throws JSONException {
		BulletinsSearchParser parser = new BulletinsSearchParser(jsonResults);
		return parser.parseFirstBulletin();
	}
}
