/*
 * Opens the dealer details screen over the Dealers section, for a dealer stored in the database
 * first. The screen shows the stored copy together with a loading dialog, then refreshes from the
 * server and saves the fuller record; a dealer the server does not know keeps its stored copy. The
 * tests also check the intents the contact rows hand on, how directions depend on location
 * providers, and adding and removing the dealer as a favourite. The helpers read rows through the
 * header-wrapping adapter, and tapRow finds a row by its item id, which is its kind.
 */
package com.dalratix.mobile.outboards.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalratix.mobile.outboards.AppTestSupport;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.Dealer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dealer details as the app pushes them over the Dealers section, on the replacement server's dealers. */
@RunWith(RobolectricTestRunner.class)
public class DealerDetailsFragmentTest extends AppTestSupport {

	/**
	 * Set by openDetails, which each test calls first.
	 */
	ActivityController<MainSlidingMenuActivity> controller;
	MainSlidingMenuActivity activity;
	DealerDetailsFragment details;

	/** Opens the details of a dealer already stored (every entry point stores it first). */
	void openDetails(Dealer stored) throws Exception {
		// Stored before the fragment is created, so the screen finds the dealer in the database.
		Controller.update(app, stored);
		controller = Robolectric.buildActivity(MainSlidingMenuActivity.class, new Intent().putExtra(
				MainSlidingMenuActivity.EXTRA_NAVIGATION_SELECTION, MainSlidingMenuActivity.NAV_ITEM_DEALERS)).setup();
		activity = controller.get();
		// Advances the main looper by 300 ms so delayed tasks from the activity's setup run before
		// the details are pushed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		FragmentManagerUtil.pushFragment(activity, DealerDetailsFragment.newInstance(stored));
		shadowOf(Looper.getMainLooper()).idle();
		// The pushed fragment is read back from the content container once the transaction has
		// run.
		details = (DealerDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_view);
	}

	ListView list() {
		return (ListView) details.getView().findViewById(R.id.listView);
	}

	ListAdapter rows() {
		// The list has header views, so its adapter is a HeaderViewListAdapter. Positions in the
		// wrapped adapter leave the headers out, and its item ids are the row kinds.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	Button button(int id) {
		return (Button) details.getView().findViewById(id);
	}

	/** Taps the row of that kind (DealerDetailAdapter.ROW_*) and returns what was handed on. */
	Intent tapRow(int kind) {
		ListView list = list();
		for (int i = 0; i < rows().getCount(); i++) {
			if (rows().getItemId(i) == kind) {
				// The list's own positions count the headers, so the wrapped index is shifted by
				// their number.
				int position = i + list.getHeaderViewsCount();
				list.performItemClick(list.getAdapter().getView(position, null, list), position, kind);
			}
		}
		// Returns the next intent started by the activity and takes it off the queue, or null when
		// nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Ids of the dealers the database marks as favourites, in the order it returns them.
	 */
	List<Integer> favourites() throws Exception {
		List<Integer> ids = new ArrayList<>();
		for (Dealer d : Controller.fetchFavoriteDealers(app))
			ids.add(d.getId());
		return ids;
	}

	@Test
	public void loadedFromDatabaseThenRefreshedFromServer() throws Exception {
		// As an outboard's registered dealer is stored: id, name and the favourite flag only.
		Dealer stored = new Dealer(1008, "Biscayne Outboard Center");
		// A stored favourite: the button reads "remove" before the server answers.
		stored.setFavorite(true);
		openDetails(stored);
		assertEquals("Biscayne Outboard Center", activity.getTitle().toString());
		assertEquals(activity.getString(R.string.dealer_btn_remove_favorite), button(R.id.btn_favorite_dealer).getText().toString());
		// A loading dialog is showing while the refresh runs.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertNotNull(loading);

		// Seven rows once the server's details have arrived, and by then the loading dialog has
		// closed.
		waitUntil(() -> rows().getCount() == 7);
		assertFalse(loading.isShowing());
		// The refreshed record is saved with the server's phone and position and keeps the local
		// favourite flag.
		Dealer saved = Controller.fetchDealer(app, 1008, "Biscayne Outboard Center");
		assertEquals("(305) 555-0108", saved.getPhone());
		assertEquals(25.7617, saved.getLatitude(), 1e-9);
		assertTrue(saved.isFavorite());
		assertEquals(activity.getString(R.string.dealer_btn_remove_favorite), button(R.id.btn_favorite_dealer).getText().toString());
		ImageView map = (ImageView) details.getView().findViewById(R.id.img_map);
		// The map image arrives asynchronously.
		waitUntil(() -> map.getDrawable() != null);
	}

	@Test
	public void rowsAndDirectionsHandTheRightIntentsOn() throws Exception {
		openDetails(new Dealer(1001, "Harbor Point Marine"));
		waitUntil(() -> rows().getCount() == 7);

		// Row kinds 0, 1 and 2 hand on a dial, a web view and a mail intent, each built from the
		// dealer's details.
		Intent call = tapRow(0);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:(313) 555-0101", call.getDataString());
		Intent web = tapRow(1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://example.com/dealers/1001", web.getDataString());
		Intent mail = tapRow(2);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"service@harborpointmarine.example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Location on, but no position known yet: the user is asked to wait.
		button(R.id.btn_directions).performClick();
		// Location is on but no fix has arrived yet, so only a toast is shown.
		assertEquals(activity.getString(R.string.location_waiting_message), ShadowToast.getTextOfLatestToast());

		// Once the network finds where the user is, while the screen is shown: driving directions.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enables the network provider and simulates a fix; idling the main looper delivers it to
		// the screen's listener.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(42.5);
		fix.setLongitude(-83.25);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		button(R.id.btn_directions).performClick();
		Intent directions = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The start address comes from the simulated fix, and the mode is driving.
		assertEquals("http://maps.google.com/maps?saddr=42.5,-83.25&daddr=42.3314,-83.0458&mode=driving", directions.getDataString());

		// Location off: a dialog leads to the settings.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		button(R.id.btn_directions).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_location_no_services), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void dealerUnknownToServerKeepsStoredCopy() throws Exception {
		// Id 999 is unknown to the server. Its stored URL has no scheme.
		Dealer stored = new Dealer(999, "Corner Boat Shop");
		stored.setUrl("example.com/corner");
		openDetails(stored);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		// Only the stored copy is shown, as two rows.
		assertEquals(2, rows().getCount());
		assertEquals("http://example.com/corner", tapRow(1).getDataString());
	}

	@Test
	public void saveAsMyDealerAndRemoveAfterConfirming() throws Exception {
		openDetails(new Dealer(1002, "Lakeshore Outboard Service"));
		waitUntil(() -> rows().getCount() == 7);
		Button favourite = button(R.id.btn_favorite_dealer);
		assertEquals(activity.getString(R.string.dealer_btn_favorite), favourite.getText().toString());

		// Adding takes effect at once: the dealer is a favourite, the button flips and a toast
		// confirms it.
		favourite.performClick();
		assertEquals(Collections.singletonList(1002), favourites());
		assertEquals(activity.getString(R.string.dealer_btn_remove_favorite), favourite.getText().toString());
		assertEquals("Lakeshore Outboard Service " + activity.getString(R.string.dealer_dialog_add_success_msg),
				ShadowToast.getTextOfLatestToast());

		// Removal asks first; cancelling keeps the dealer.
		favourite.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dealer_dialog_remove_title), shadowOf(confirm).getTitle().toString());
		// Cancelling the confirmation leaves the favourite list unchanged.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(1002), favourites());

		favourite.performClick();
		// Confirming the removal clears the favourite and flips the button back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(favourites().isEmpty());
		assertEquals(activity.getString(R.string.dealer_btn_favorite), favourite.getText().toString());
	}
}
