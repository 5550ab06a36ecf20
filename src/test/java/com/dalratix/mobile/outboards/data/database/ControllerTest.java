package com.dalratix.mobile.outboards.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalratix.mobile.outboards.data.model.Boat;
import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.dorroza.mobile.data.LocationParserTest;
import com.dorroza.mobile.data.TimeSet;

import java.util.ArrayList;
import java.util.Date;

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
		Dealer parsed = Dealer.from(new JSONObject(LocationParserTest.DEALER_JSON));
		assertTrue(Controller.insert(context, parsed));

		Dealer stored = Controller.fetchDealer(context, 42, null);
		TimeSet before = parsed.getTimesets().get(0);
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
		assertEquals("sales@example.com", stored.getEmail());
		assertEquals(42.5, stored.getLatitude(), 0);
	}

	@Test
	public void favouriteDealers() throws Exception {
		Dealer favourite = Dealer.from(new JSONObject(LocationParserTest.DEALER_JSON));
		favourite.setFavorite(true);
		assertTrue(Controller.insert(context, favourite));
		assertTrue(Controller.insert(context, new Dealer(7, "Other Marine")));

		ArrayList<Dealer> favourites = Controller.fetchFavoriteDealers(context);
		assertEquals(1, favourites.size());
		assertEquals("Harbor Marine", favourites.get(0).getName());

		// A fresh copy from the API (no flags) keeps the stored favourite flag.
		assertTrue(Controller.update(context, Dealer.from(new JSONObject(LocationParserTest.DEALER_JSON))));
		assertTrue(Controller.fetchDealer(context, 42, null).isFavorite());
		assertEquals(2, Controller.fetchDealers(context).size());

		// Removing a favourite re-saves it unflagged.
		favourite.setFavorite(false);
		assertTrue(Controller.insert(context, favourite));
		assertTrue(Controller.fetchFavoriteDealers(context).isEmpty());
	}

	@Test
	public void outboardsSaveUpdateDelete() throws Exception {
		Outboard outboard = outboard("6AW X 1001234");
		assertTrue(Controller.update(context, outboard));
		assertTrue(Controller.insert(context, outboard("6BL X 2000001")));

		ArrayList<Outboard> outboards = Controller.fetchOutboards(context);
		assertEquals(2, outboards.size());
		Outboard stored = Controller.fetchOutboard(context, "6AW X 1001234");
		assertEquals("F150", stored.getModel());
		assertEquals("Pat", stored.getOwnerName());
		assertEquals(1000L, stored.getFactoryWarrantyStart().getTime());
		assertEquals(2000L, stored.getFactoryWarrantyExp().getTime());
		assertTrue(stored.isHasYESWarranty());
		assertEquals(4000L, stored.getYesEndDate().getTime());
		assertEquals(42, stored.getDealerDorrozaId());
		assertEquals("Harbor Marine", stored.getDealerDisplayName());
		assertEquals("B4", stored.getBoat().getBreakInId());
		assertEquals("", stored.getBoat().getHullId());

		stored.setNickname("Weekend");
		assertTrue(Controller.update(context, stored));
		assertEquals("Weekend", Controller.fetchOutboard(context, "6AW X 1001234").getNickname());
		assertEquals(2, Controller.fetchOutboards(context).size());

		Controller.delete(context, stored);
		outboards = Controller.fetchOutboards(context);
		assertEquals(1, outboards.size());
		assertEquals("6BL X 2000001", outboards.get(0).getPid());
	}

	@Test
	public void bulletinBookmarks() {
		assertTrue(Controller.insert(context, bulletin("YPB-1", "F150")));
		assertTrue(Controller.insert(context, bulletin("YPB-2", "F250")));
		assertTrue(Controller.insert(context, bulletin("YPB-1", "F150 XB")));
		assertFalse(Controller.insert(context, bulletin(null, "none")));

		ArrayList<PerformanceBulletin> bulletins = Controller.fetchPerformanceBulletins(context);
		assertEquals(2, bulletins.size());

		Controller.delete(context, bulletin("YPB-2", null));
		bulletins = Controller.fetchPerformanceBulletins(context);
		assertEquals(1, bulletins.size());
		assertEquals("YPB-1", bulletins.get(0).getYpbNumber());
		assertEquals("F150 XB", bulletins.get(0).getMotorName());
	}

	@Test
	public void breakinEntries() throws Exception {
		assertTrue(Controller.insert(context, entry("PID1", BreakinEntry.EntryType.Step1, 600000L)));
		assertTrue(Controller.insert(context, entry("PID1", BreakinEntry.EntryType.Step2, 1200000L)));
		assertTrue(Controller.insert(context, entry("PID2", BreakinEntry.EntryType.Step1, 60000L)));

		ArrayList<BreakinEntry> step1 = new YamahaDatabase(context).openReadOnly()
				.fetchBreakinEntries("PID1", BreakinEntry.EntryType.Step1);
		assertEquals(1, step1.size());
		BreakinEntry entry = step1.get(0);
		assertEquals(600000L, entry.getDuration());
		assertEquals(5000L, entry.getEntryDate());
		assertEquals("Idle", entry.getDescription());

		entry.setDuration(900000L);
		assertTrue(Controller.update(context, entry));
		assertEquals(900000L, Controller.fetchBreakinEntry(context, entry.getId()).getDuration());
		assertEquals(2, Controller.fetchBreakinEntries(context, "PID1").size());

		Controller.delete(context, entry);
		ArrayList<BreakinEntry> left = Controller.fetchBreakinEntries(context, "PID1");
		assertEquals(1, left.size());
		assertEquals(BreakinEntry.EntryType.Step2, left.get(0).getEntryType());
	}

	private static Outboard outboard(String pid) {
		Outboard outboard = new Outboard();
		outboard.setPid(pid);
		outboard.setModel("F150");
		outboard.setOwnerName("Pat");
		outboard.setNickname("Boat");
		outboard.setFactoryWarrantyStart(new Date(1000L));
		outboard.setFactoryWarrantyExp(new Date(2000L));
		outboard.setHasYESWarranty(true);
		outboard.setYesStartDate(new Date(3000L));
		outboard.setYesEndDate(new Date(4000L));
		outboard.setDealerDorrozaId(42);
		outboard.setDealerDisplayName("Harbor Marine");
		Boat boat = new Boat();
		boat.setBoatLine("Bay");
		boat.setHullId("null");
		boat.setBreakInId("B4");
		outboard.setBoat(boat);
		return outboard;
	}

	private static PerformanceBulletin bulletin(String ypbNumber, String motorName) {
		PerformanceBulletin bulletin = new PerformanceBulletin();
		bulletin.setYpbNumber(ypbNumber);
		bulletin.setMotorName(motorName);
		return bulletin;
	}

	private static BreakinEntry entry(String pid, BreakinEntry.EntryType type, long duration) {
		BreakinEntry entry = new BreakinEntry();
		entry.setOutboardPid(pid);
		entry.setEntryType(type);
		entry.setDuration(duration);
		entry.setEntryDate(5000L);
		entry.setDescription("Idle");
		return entry;
	}
}
