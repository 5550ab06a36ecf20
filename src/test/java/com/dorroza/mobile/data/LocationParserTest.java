/*
 * Parses location JSON into Location and Dealer objects and checks their fields, their time sets,
 * the weekly hours text built from those time sets, and the values read from the meta block. It
 * checks that a Dealer survives Java serialization. It also checks the fallbacks for missing
 * fields, fields of the wrong JSON type and list elements that are not objects. DEALER_JSON is
 * public so other tests can use the same dealer.
 */
package com.dorroza.mobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalratix.mobile.outboards.data.model.Dealer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationParserTest {

	/** One dealer as the location API sends it: Monday to Friday 9:00-17:00, plus meta. */
	public static final String DEALER_JSON = "{\"id\":42,\"client_id\":7,\"name\":\"Harbor Marine\","
			+ "\"address\":\"1 Dock St\",\"city\":\"Detroit\",\"state\":\"MI\",\"postal\":\"48201-1234\","
			+ "\"country\":\"US\",\"url\":\"http://example.com\",\"phone\":\"555-0100\",\"client_unique_id\":\"HM-1\","
			+ "\"active\":true,\"latitude\":42.5,\"longitude\":-83.25,"
			+ "\"timesets\":[{\"active\":true,\"dayMask\":62,\"evaluationOrder\":1,\"other_flags\":4,"
			+ "\"openTime\":32400,\"closeTime\":61200,"
			+ "\"beginEffectiveDate\":\"2020-01-01 00:00:00\",\"endEffectiveDate\":\"2030-12-31 23:59:59\"}],"
			+ "\"meta\":{\"email\":{\"value\":\"Sales@Example.com\"},"
			+ "\"productLines\":{\"value\":\"[{\\\"description\\\":\\\"Outboards\\\"},{\\\"description\\\":\\\"Parts\\\"}]\"},"
			+ "\"certifications\":{\"value\":\"{\\\"Certified Service\\\":true}\"}}}";

	@Test
	public void dealerFromLocationJson() throws Exception {
		Dealer dealer = Dealer.from(new JSONObject(DEALER_JSON));

		assertEquals(42, dealer.getId());
		assertEquals(7, dealer.getClientId());
		assertEquals("Harbor Marine", dealer.getName());
		assertEquals("MI", dealer.getState());
		assertEquals("48201-1234", dealer.getPostal());
		assertEquals("HM-1", dealer.getClientUniqueId());
		assertTrue(dealer.isActive());
		assertEquals(42.5, dealer.getLatitude(), 0);
		assertEquals(-83.25, dealer.getLongitude(), 0);

		TimeSet timeset = dealer.getTimesets().get(0);
		assertTrue(timeset.isActive());
		assertEquals(62, timeset.getDayMask());
		assertEquals(4, timeset.getOtherFlags());
		assertEquals(32400, timeset.getOpenTime());
		// The effective date strings are parsed into values that compare in time order.
		assertTrue(timeset.getEndDate() > timeset.getBeginDate());
		String hours = dealer.formattedWeeklyHours();
		// One line per day from Sun to Sat: the abbreviation, two spaces, then "Closed" or a
		// 12-hour range.
		assertTrue(hours, hours.startsWith("Sun  Closed\nMon  9:00AM - 5:00PM\n"));
		assertTrue(hours, hours.endsWith("Fri  9:00AM - 5:00PM\nSat  Closed"));

		// The email from meta comes back lower-cased.
		assertEquals("sales@example.com", dealer.getEmail());
		// The product lines are the descriptions in array order; the certifications are the keys
		// of the certifications object.
		assertEquals(Arrays.asList("Outboards", "Parts"), dealer.getProductsAndServices());
		assertEquals(Collections.singletonList("Certified Service"), dealer.getCertifications());

		// Dealers travel in Bundles: the Location fields must survive serialization.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A Java serialization round trip; the copy must keep fields from Location, its time sets
		// and the meta email.
		new ObjectOutputStream(bytes).writeObject(dealer);
		Dealer copy = (Dealer) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("Detroit", copy.getCity());
		assertEquals(61200, copy.getTimesets().get(0).getCloseTime());
		assertEquals("sales@example.com", copy.getEmail());
	}

	@Test
	public void missingOrMalformedFieldsFallBack() throws Exception {
		// Here timesets is an object rather than an array and meta is an array rather than an
		// object; both fall back to empty, and the absent name stays null.
		Location bare = Location.from(new JSONObject("{\"id\":5,\"latitude\":1.5,\"timesets\":{},\"meta\":[]}"));
		assertEquals(5, bare.getId());
		assertNull(bare.getName());
		// Only one coordinate: neither is set.
		assertEquals(0, bare.getLatitude(), 0);
		assertTrue(bare.getTimesets().isEmpty());
		// A Dealer with no meta email returns an empty string, not null.
		assertEquals("", new Dealer(bare).getEmail());

		// A timeset's 1/0 "active" is not a boolean; a bad list element is skipped.
		JSONArray sets = new JSONArray("[{\"active\":1,\"dayMask\":1,\"beginEffectiveDate\":\"2020-01-01 00:00:00\","
				+ "\"endEffectiveDate\":\"2020-01-02 00:00:00\"}, 3]");
		// The numeric "active" value of 1 reads as false, and the bare 3 in the list is skipped;
		// each parse call returns its own list.
		assertEquals(1, TimeSetParser.parseTimesets(sets).size());
		assertEquals(false, TimeSetParser.parseTimesets(sets).get(0).isActive());

		// The string element is skipped, leaving only the object.
		assertEquals(1, LocationParser.parseLocationList(new JSONArray("[{\"id\":1}, \"x\"]")).size());
		// A timeset without effective dates still gives its location and its hours.
		Location undated = LocationParser.parseLocationList(new JSONArray("[{\"id\":2,\"timesets\":[{\"openTime\":60}]}]")).get(0);
		// Parsing still reads openTime even though the time set has no effective dates.
		assertEquals(60, undated.getTimesets().get(0).getOpenTime());
	}
}
