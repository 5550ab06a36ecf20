/*
 * Feeds JSON search responses to BulletinsSearchParser and checks its three reads: the total hit
 * count, a page of bulletins and the first bulletin of a detail response. One full bulletin string
 * is reused, copied with a new number or with a field broken, to check how each field is mapped,
 * converted and split into specification groups, and which missing or malformed input makes the
 * parse fail instead of returning less.
 */
package com.dalratix.mobile.outboards.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BulletinsSearchParserTest {

	/**
	 * One bulletin with every field the parser reads; the second acceleration value and the
	 * ventilation plate height are JSON null, to check how nulls come through.
	 */
	private static final String BULLETIN = "{\"ypbnumber\":\"YPB-1\",\"motor_name\":\"F150\",\"boatmodel\":\"Bay 21\","
			+ "\"boatimage\":\"http://example.com/b.jpg\",\"motor_engineimage\":\"http://example.com/m.jpg\","
			+ "\"pdf\":\"http://example.com/1.pdf\",\"comments\":\"Calm\",\"motor_numberofengines\":2,\"testdate\":\"2019-06-30\","
			+ "\"performancedata_acceleration0_label\":\"0-20\",\"performancedata_acceleration0_value\":\"3.1\","
			+ "\"performancedata_acceleration1_label\":\"0-30\",\"performancedata_acceleration1_value\":null,"
			+ "\"performancedata\":[{\"rpm\":1000,\"mph\":5.5,\"gph\":1.2,\"mpg\":4.6,\"isNotable\":false},"
			+ "{\"rpm\":5500,\"mph\":48.2,\"gph\":14,\"mpg\":3.4,\"isNotable\":true}],"
			+ "\"boat_length\":254,\"boat_beam\":102,\"boat_dryweight\":3100,\"boat_maximumhp\":200,\"boat_fuelcapacity\":76.5,"
			+ "\"boat_weightastested\":4200,\"motor_horsepower\":150,\"motor_induction\":\"EFI\",\"motor_displacement\":\"2.7L\","
			+ "\"motor_weight\":498,\"motor_gearratio\":\"2.0:1\",\"enginemountingheight_mountingholeposition\":\"2\","
			+ "\"enginemountingheight_ventilationplateheight\":null,\"propellers_series\":\"Reliance\",\"propellers_diameter\":\"14.5\","
			+ "\"propellers_pitch\":\"17\",\"propellers_yamahapartnumber\":\"6CE-45978\",\"propellers_propellermaterial\":\"SS\","
			+ "\"testconditions_numberofpeople\":2,\"testconditions_airtemperature\":80,\"testconditions_watertemperature\":72,"
			+ "\"testconditions_elevation\":600,\"testconditions_minimumwind\":0,\"testconditions_maximumwind\":5,"
			+ "\"manufacturer_name\":\"Bay Boats\",\"manufacturer_city\":\"Tampa\",\"manufacturer_state\":\"FL\","
			+ "\"manufacturer_phone\":\"555-0100\",\"manufacturer_website\":\"http://example.com\",\"manufacturer_type\":2}";

	@Test
	public void searchPageTotalAndFirstBulletin() throws Exception {
		// A page with two bulletins, the second renamed YPB-2, and a numFound of 230, which need
		// not match the page length.
		String page = "{\"bulletins\":[" + BULLETIN + "," + BULLETIN.replace("YPB-1", "YPB-2") + "],\"results\":{\"numFound\":230}}";
		assertEquals(Integer.valueOf(230), BulletinsSearchParser.parseTotalNumber(page));
		ArrayList<PerformanceBulletin> bulletins = BulletinsSearchParser.parsePage(page);
		assertEquals(2, bulletins.size());
		assertEquals("YPB-2", bulletins.get(1).getYpbNumber());

		// The detail request's envelope may lack "results".
		PerformanceBulletin b = BulletinsSearchParser.parseFirstBulletin("{\"bulletins\":[" + BULLETIN + "]}");
		assertEquals("F150", b.getMotorName());
		assertEquals("Bay 21", b.getBoatModel());
		assertEquals("http://example.com/1.pdf", b.getPdfUrl());
		assertEquals(2, b.getNumberOfEngines());
		// Formatting with a fixed pattern and Locale.US checks the parsed test date as a calendar
		// day.
		assertEquals("2019-06-30", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(b.getTestDate()));
		assertEquals("0-20", b.getAccelerationLabel0());
		assertEquals("3.1", b.getAccelerationValue0());
		// The second acceleration pair has a label but a null value, and its label is expected
		// back as null.
		assertNull(b.getAccelerationLabel1());

		PerformanceBulletin.PerformanceDataEntry top = b.getPerformanceData().get(1);
		assertEquals(5500, top.getRpm());
		assertEquals(48.2, top.getMph(), 0);
		assertEquals(14.0, top.getGph(), 0);
		assertTrue(top.isNotable());

		// Length and beam come in inches and are split into feet and remaining inches: 254 is 21
		// feet 2 inches, and 102 is 8 feet 6 inches.
		assertEquals(21, b.getBoatSpecifications().getLengthFeet());
		assertEquals(2, b.getBoatSpecifications().getLengthTrailingInches());
		assertEquals(8, b.getBoatSpecifications().getBeamFeet());
		assertEquals(6, b.getBoatSpecifications().getBeamTrailingInches());
		assertEquals(76.5, b.getBoatSpecifications().getFuelCapacityGallons(), 0);
		assertEquals("2.7L", b.getMotorSpecifications().getDisplacement());
		assertEquals(498, b.getMotorSpecifications().getWeightLbs());
		assertEquals("2", b.getEngineMountingHeight().getMountingHolePosition());
		// A JSON null in this field comes back as the four-letter string "null", not as Java null.
		assertEquals("null", b.getEngineMountingHeight().getVentilationPlateHeight());
		assertEquals("6CE-45978", b.getPropellerSpecifications().getPartNumber());
		assertEquals(72, b.getTestConditions().getWaterTemperatureFahrenheit());
		assertEquals(5, b.getTestConditions().getMaxWindMph());
		assertEquals("Tampa", b.getManufacturerDetails().getCity());
		assertEquals(2, b.getManufacturerDetails().getType());
	}

	@Test
	public void requiredFieldsAndEmptyResponses() throws Exception {
		try {
			// Renaming performancedata hides it, so the bulletin lacks a required array and the
			// whole page fails.
			BulletinsSearchParser.parsePage("{\"bulletins\":[" + BULLETIN.replace("\"performancedata\":", "\"x\":") + "],\"results\":{}}");
			fail("a bulletin without performance data must fail its page");
		} catch (JSONException expected) {
		}
		try {
			// An engine count that is not a number fails the page rather than taking a default.
			BulletinsSearchParser.parsePage("{\"bulletins\":[" + BULLETIN.replace("motor_numberofengines\":2", "motor_numberofengines\":\"two\"") + "],\"results\":{}}");
			fail("the number of engines is required");
		} catch (JSONException expected) {
		}
		// Each response is wrong for at least one of the two calls: not JSON at all, lacking the
		// bulletins array, or lacking results; fail is reached only if both calls succeed.
		for (String bad : new String[] {"not json", "{\"results\":{\"numFound\":0}}", "{\"bulletins\":[]}"}) {
			try {
				BulletinsSearchParser.parsePage(bad);
				BulletinsSearchParser.parseTotalNumber(bad);
				fail("a malformed response is an error, not an empty page: " + bad);
			} catch (JSONException expected) {
			}
		}
		try {
			// An empty bulletins array has no first bulletin, which is an error rather than a null
			// result.
			BulletinsSearchParser.parseFirstBulletin("{\"bulletins\":[],\"results\":{\"numFound\":0}}");
			fail("no first bulletin");
		} catch (JSONException expected) {
		}
	}
}
