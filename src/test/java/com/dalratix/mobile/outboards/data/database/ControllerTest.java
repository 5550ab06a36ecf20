/*
 * Round-trips dealers and performance bulletins through Controller's database layer on the
 * Robolectric application context. It checks that timesets and contact fields survive storage,
 * that an update keeps a stored favourite flag, how bulletins are keyed by number, that lookups of
 * absent rows give null, and that Model's builders close their cursor when asked.
 */
package com.dalratix.mobile.outboards.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;

import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.dorroza.mobile.data.LocationParserTest;
import com.dorroza.mobile.data.TimeSet;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void timesetsSurviveTheDatabase() throws Exception {
		// DEALER_JSON describes dealer 42, the id fetched back below; insert reports success as
		// true.
		Dealer parsed = Dealer.from(new JSONObject(LocationParserTest.DEALER_JSON));
		assertTrue(Controller.insert(context, parsed));

		Dealer stored = Controller.fetchDealer(context, 42, null);
		TimeSet before = parsed.getTimesets().get(0);
		// Each timeset field is compared with the parsed one, and formattedWeeklyHours then checks
		// the hours as a whole.
		TimeSet after = stored.getTimesets().get(0);
		assertTrue(after.isActive());
		assertEquals(before.getDayMask(), after.getDayMask());
		assertEquals(before.getEvaluationOrder(), after.getEvaluationOrder());
		assertEquals(before.getOtherFlags(), after.getOtherFlags());
		assertEquals(before.getBeginDate(), after.getBeginDate());
		assertEquals(before.getEndDate(), after.getEndDate());
		assertEquals(before.getOpenTime(), after.getOpenTime());
		assertEquals(before.getCloseTime(), after.getCloseTime());
		assertEquals(parsed.formattedWeeklyHours(), stored.formattedWeeklyHours());
		// Contact details and coordinates come back from storage as they were parsed.
		assertEquals("sales@example.com", stored.getEmail());
		assertEquals(42.5, stored.getLatitude(), 0);
	}

	@Test
	public void aFreshCopyOfAFavouriteDealerKeepsItsFlag() throws Exception {
		Dealer favourite = Dealer.from(new JSONObject(LocationParserTest.DEALER_JSON));
		favourite.setFavorite(true);
		assertTrue(Controller.insert(context, favourite));
		// A fresh copy from the API (no flags) keeps the stored favourite flag.
		assertTrue(Controller.update(context, Dealer.from(new JSONObject(LocationParserTest.DEALER_JSON))));
		assertTrue(Controller.fetchDealer(context, 42, null).isFavorite());
	}

	@Test
	public void bulletinsAreKeptOncePerNumberAndNeedOne() {
		assertTrue(Controller.insert(context, bulletin("YPB-1", "F150")));
		// A second insert with the same ypbNumber replaces the first, so one row remains, holding
		// the later motor name.
		assertTrue(Controller.insert(context, bulletin("YPB-1", "F150 XB")));
		// A bulletin without a number is refused, and insert returns false.
		assertFalse(Controller.insert(context, bulletin(null, "none")));

		ArrayList<PerformanceBulletin> bulletins = Controller.fetchPerformanceBulletins(context);
		assertEquals(1, bulletins.size());
		assertEquals("F150 XB", bulletins.get(0).getMotorName());
	}

	@Test
	public void whatIsNotStoredIsNotFoundAndCursorsCloseWhenAsked() throws Exception {
		assertNull(Controller.fetchOutboard(context, "none"));
		assertNull(Controller.fetchDealer(context, 404, null));
		// Empty cursors with only an _id column; passing true asks each builder to close its
		// cursor when done.
		MatrixCursor entries = new MatrixCursor(new String[] {"_id"});
		MatrixCursor bulletins = new MatrixCursor(new String[] {"_id"});
		Model.buildBreakinEntries(entries, true);
		Model.buildPeformanceBulletins(bulletins, true);
		assertTrue(entries.isClosed() && bulletins.isClosed());
	}

	/**
	 * Builds a bulletin with only the number it is keyed on and a motor name that tells copies
	 * apart.
	 */
	private static PerformanceBulletin bulletin(String ypbNumber, String motorName) {
		PerformanceBulletin bulletin = new PerformanceBulletin();
		bulletin.setYpbNumber(ypbNumber);
		bulletin.setMotorName(motorName);
		return bulletin;
	}
}
