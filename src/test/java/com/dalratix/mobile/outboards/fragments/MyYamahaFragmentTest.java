/*
 * Tests the home fragment's expandable list. Each test seeds the database through Controller
 * before openHome and then checks the groups for outboards, dealers, maintenance schedules and
 * saved bulletins. The tests also delete rows by long-press, add an outboard through the lookup
 * screen, and open a schedule's PDF. A group's index depends on which earlier groups have entries,
 * so each test waits on child counts before it reads rows.
 */
package com.dalratix.mobile.outboards.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyYamahaFragmentTest extends HomeTestSupport {

	@Test
	public void addOutboardRowLooksUpThePidAndTheHomeSectionListsTheOutboardAndItsDealer() throws Exception {
		openHome();
		// The add-outboard row is the last child of group 0, which is why count(0) - 1 is used.
		tap(at(0, count(0) - 1));
		waitUntil(() -> shown() instanceof AddOutboardFragment && shown().getView().findViewById(R.id.lookupButton).isEnabled());
		((EditText) shown().getView().findViewById(R.id.pidEditText)).setText("OB1000101");
		shown().getView().findViewById(R.id.lookupButton).performClick();
		// The waits end once the lookup has returned to the home screen and the adapter has
		// reloaded. Group 0 then holds the new outboard plus its add row, and group 1 holds the
		// dealer plus its add-dealer row.
		waitUntil(() -> shown() instanceof MyYamahaFragment && count(0) == 2 && count(1) == 2);
		assertEquals("Successfully added OB150 to My Outboards", ShadowToast.getTextOfLatestToast());
		assertEquals("OB150", text(at(0, 0), R.id.textView1));
		assertEquals("Harbor Point Marine", text(at(1, 0), R.id.textView1));
		assertEquals(app.getString(R.string.maintenance_schedule_4_stroke), text(at(2, 0), R.id.textView1));
		// An empty back stack shows the add screen replaced the home screen instead of being
		// stacked on top of it.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void listsEachKindDeletesEachOnLongPressAndAddDealerOpensTheFinder() throws Exception {
		// The two outboards have different break-in ids, and each gets its own schedule row,
		// four-stroke and two-stroke as asserted below.
		Controller.update(app, outboard("P4", "OB150", "B4", 0));
		Controller.update(app, outboard("P2", "OB25", "B2", 0));
		Dealer dealer = new Dealer(1005, "Erie Shores Marine");
		dealer.setFavorite(true);
		Controller.insert(app, dealer);
		PerformanceBulletin bulletin = new PerformanceBulletin();
		bulletin.setYpbNumber("YPB-1");
		bulletin.setMotorName("OB150 on a bay boat");
		Controller.insert(app, bulletin);
		openHome();
		// Groups 3 and 2 are filled last, so waiting on both means every group has loaded before
		// any row text is read.
		waitUntil(() -> list().getCount() > 0 && count(3) == 1 && count(2) == 2);
		assertEquals("OB150 boat", text(at(0, 0), R.id.textView1));
		// With two outboards, child 2 of group 0 is the add-outboard button row.
		assertEquals(app.getString(R.string.my_yamaha_btn_add_outboard), ((android.widget.Button) row(at(0, 2)).findViewById(R.id.button)).getText());
		assertEquals("Erie Shores Marine", text(at(1, 0), R.id.textView1));
		assertEquals(app.getString(R.string.maintenance_schedule_4_stroke), text(at(2, 0), R.id.textView1));
		assertEquals(app.getString(R.string.maintenance_schedule_2_stroke), text(at(2, 1), R.id.textView1));
		assertEquals("OB150 on a bay boat", text(at(3, 0), R.id.textView1));

		String delete = app.getString(R.string.btn_delete);
		// Deleting the first outboard also drops its schedule, which leaves one outboard, the add
		// row and a single schedule.
		longPress(at(0, 0), delete);
		waitUntil(() -> count(0) == 2 && count(2) == 1);
		// Deleting the last outboard leaves no schedules, so their group disappears.
		longPress(at(0, 0), delete);
		// No schedules left: the bulletins move up to group 2.
		waitUntil(() -> count(0) == 1 && child(2, 0) instanceof PerformanceBulletin);
		// The bulletin now sits in group 2, so it is addressed there.
		longPress(at(2, 0), delete);
		// Once the last bulletin is deleted, only the outboard and dealer groups remain.
		waitUntil(() -> ((android.widget.ExpandableListView) list()).getExpandableListAdapter().getGroupCount() == 2);
		// Long-pressing the dealer only clears its favourite mark; the assertions below show the
		// dealer record stays, with one dealer still stored.
		longPress(at(1, 0), delete);
		waitUntil(() -> count(1) == 1);
		assertTrue(Controller.fetchOutboards(app).isEmpty() && Controller.fetchPerformanceBulletins(app).isEmpty());
		assertTrue(Controller.fetchFavoriteDealers(app).isEmpty());
		assertEquals(1, Controller.fetchDealers(app).size());

		// With the dealer row gone, group 1's only child is the add-dealer row, and tapping it
		// opens the dealer finder.
		tap(at(1, 0));
		waitUntil(() -> shown() instanceof DealersFragment);
	}

	@Test
	public void scheduleRowCopiesItsPdfToDownloadsAndOffersAViewer() throws Exception {
		Controller.update(app, outboard("P4", "OB150", "B4", 0));
		Controller.update(app, outboard("P2", "OB25", "B2", 0));
		// The three break-in ids give three schedule rows, one for each schedule kind.
		Controller.update(app, outboard("PD", "OB250 HPDI", "B2DI", 0));
		openHome();
		waitUntil(() -> count(2) == 3);
		// The downloads directory is created first so the file copy the tap starts has a place to
		// write.
		new File(MainSlidingMenuActivity.downloadDirectoryPath).mkdirs();
		for (int i = 0; i < 3; i++) {
			// The schedule is read before the tap, so the expected PDF is chosen per row whatever
			// order the rows are in.
			Outboard.MaintenanceSchedule schedule = (Outboard.MaintenanceSchedule) child(2, i);
			tap(at(2, i));
			// getNextStartedActivity consumes the started intent, so each loop pass sees only the
			// chooser its own tap started.
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			// Stroke4 and Stroke2 each have their own file-name resource, and any other schedule
			// falls to the HPDI file.
			int pdf = schedule == Outboard.MaintenanceSchedule.Stroke4 ? R.string.pdf_file_4_stroke
					: schedule == Outboard.MaintenanceSchedule.Stroke2 ? R.string.pdf_file_2_stroke : R.string.pdf_file_hdpi_stroke;
			File file = new File(view.getData().getPath());
			assertEquals(new File(MainSlidingMenuActivity.downloadDirectoryPath, app.getString(pdf)), file);
			// The asset is opened by the resource value minus its first character, and the copied
			// file must match it byte for byte.
			assertArrayEquals(app.getAssets().open(app.getString(pdf).substring(1)).readAllBytes(), Files.readAllBytes(file.toPath()));
		}
	}
}
