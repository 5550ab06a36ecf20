/*
 * Runs the main sliding-menu activity under Robolectric, opened on its stay-hooked navigation
 * item, and checks what that screen does. It checks which intent each list row and each button
 * starts. It checks that the rotating header image advances only while the activity is resumed. It
 * checks that the FAQ button loads a list of sections, that a section opens its questions and
 * answers, and that a failed load recovers through the error dialog. openStayHooked must run first
 * in every test, because it sets the controller and activity fields that nextViewed and shown
 * read. Waits go through waitUntil, because the fragment and the FAQ data arrive only after setup
 * returns.
 */
package com.dalratix.mobile.outboards.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.mobile.outboards.AppTestSupport;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.MessageCenterActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.view.ImageAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StayHookedFragmentTest extends AppTestSupport {

	/**
	 * Set by openStayHooked; the pause/resume test drives the lifecycle through it.
	 */
	private ActivityController<MainSlidingMenuActivity> controller;
	private MainSlidingMenuActivity activity;

	/**
	 * Setup takes the activity through create, start and resume. The wait then ensures the
	 * stay-hooked fragment is in the content container before listView is looked up, so the
	 * returned list is that fragment's list.
	 */
	private ListView openStayHooked() throws Exception {
		controller = Robolectric.buildActivity(MainSlidingMenuActivity.class, new Intent(app, MainSlidingMenuActivity.class)
				.putExtra(MainSlidingMenuActivity.EXTRA_NAVIGATION_SELECTION, MainSlidingMenuActivity.NAV_ITEM_STAY_HOOKED)).setup();
		activity = controller.get();
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_view) instanceof StayHookedFragment);
		return (ListView) activity.findViewById(R.id.listView);
	}

	private String nextViewed() {
		// Each call takes one started intent off the queue, so calls must match clicks one to one;
		// with nothing started the intent is null and the call throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** Robolectric's view animator keeps its own displayed child, so the switcher's image lands on one child. */
	private static int shownImage(ImageAnimator animator) {
		// Walks the children from last to first and returns the resource id of the first one
		// holding a drawable; 0 means no child has an image yet.
		for (int i = animator.getChildCount() - 1; i >= 0; i--) {
			if (((ImageView) animator.getChildAt(i)).getDrawable() != null)
				return shadowOf(((ImageView) animator.getChildAt(i)).getDrawable()).getCreatedFromResId();
		}
		return 0;
	}

	@Test
	public void rowsAndButtonsOpenTheirLinksAndTheMessageCenter() throws Exception {
		ListView list = openStayHooked();
		assertEquals(activity.getString(R.string.label_stay_hooked), activity.getTitle());
		// Adapter positions count the header views first, so position 0 is the header and the
		// content rows start at this offset.
		int header = list.getHeaderViewsCount();
		// A click on the header must start nothing; the null check confirms no intent was queued.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(null, header, header);
		assertEquals(activity.getString(R.string.url_yamaha_news), nextViewed());
		list.performItemClick(null, header + 1, header + 1);
		// The second content row starts an activity by class instead of a VIEW intent, so its
		// component is checked rather than a URL.
		assertEquals(MessageCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, header + 2, header + 2);
		assertEquals(activity.getString(R.string.url_boaters_log), nextViewed());
		list.performItemClick(null, header + 3, header + 3);
		assertEquals(activity.getString(R.string.url_yamaha_outboards), nextViewed());

		// Parallel arrays: the button at index i must open the URL string at the same index.
		int[] buttons = { R.id.btn_facebook, R.id.btn_twitter, R.id.btn_youtube, R.id.btn_instagram, R.id.btn_privacy_policy };
		int[] urls = { R.string.url_yamaha_facebook_feed, R.string.url_yamaha_twitter_feed, R.string.url_yamaha_youtube_feed,
				R.string.url_yamaha_instagram_feed, R.string.url_yamaha_privacy_policy };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(activity.getString(urls[i]), nextViewed());
		}
	}

	@Test
	public void headerImagesChangeOnlyWhileShown() throws Exception {
		ListView list = openStayHooked();
		ImageAnimator header = (ImageAnimator) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		// Reaching the second image first proves the rotation is running; the interval then drops
		// to 50 ms so the fourth image arrives quickly.
		waitUntil(() -> shownImage(header) == R.drawable.stay_hooked_2);
		header.setInterval(50, true);
		waitUntil(() -> shownImage(header) == R.drawable.stay_hooked_4);

		// Idling after the pause flushes any tick already queued. The 300 ms sleep spans six 50 ms
		// intervals, so an unchanged image shows that the timer stopped rather than ran slowly.
		controller.pause();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int paused = shownImage(header);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(paused, shownImage(header));

		// Resuming must restart the rotation, so the image moves on from the one frozen during the
		// pause.
		controller.resume();
		waitUntil(() -> shownImage(header) != paused);
		assertNotEquals(paused, shownImage(header));

		header.setImageResources(null, false); // a timer tick then changes nothing
		// There is no assertion after this call; the test only requires that it returns without
		// throwing.
		header.nextImage();
	}

	/**
	 * Read fresh on each call, because the FAQ flow replaces the fragment in the content
	 * container.
	 */
	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_view);
	}

	/**
	 * Inflates the row at the position with no recycled view or parent and reads the text of the
	 * child with the given id.
	 */
	private static String text(ListAdapter adapter, int position, int id) {
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void faqButtonOpensTheServersSectionsAndASectionItsAnswers() throws Exception {
		openStayHooked();
		activity.findViewById(R.id.btn_faq).performClick();
		// Five rows means one spacing header at position 0 plus four sections at positions 1 to 4.
		// Waiting for the count, and not just the fragment, makes sure the data has loaded.
		waitUntil(() -> shown() instanceof FAQSFragment && ((ListView) shown().getView().findViewById(R.id.listView)).getCount() == 5);
		assertEquals(activity.getString(R.string.label_frequently_asked_questions), activity.getTitle());
		// The dialog shown during the load must be gone once the rows are in.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ListView sections = (ListView) shown().getView().findViewById(R.id.listView);
		assertEquals("Maintenance", text(sections.getAdapter(), 1, android.R.id.text1));
		assertEquals("Other", text(sections.getAdapter(), 4, android.R.id.text1));

		sections.performItemClick(null, 0, 0); // the spacing header
		sections.performItemClick(null, 1, 1);
		waitUntil(() -> shown() instanceof FAQSectionFragment);
		assertEquals("FAQ: Maintenance", activity.getTitle());
		ExpandableListView faqs = (ExpandableListView) shown().getView();
		// Clicking the question at position 1 expands its group, so its answer becomes the row at
		// position 2.
		assertEquals(4, faqs.getCount());
		assertEquals("How often should I change the gear oil?", text(faqs.getAdapter(), 1, R.id.text));
		faqs.performItemClick(null, 1, 1);
		assertEquals("Change the gear oil after the first 20 hours, then every 100 hours or once a season.", text(faqs.getAdapter(), 2, R.id.text).trim());

		// Back pops the section fragment, and the title must revert with it.
		activity.onBackPressed();
		waitUntil(() -> shown() instanceof FAQSFragment);
		assertEquals(activity.getString(R.string.label_frequently_asked_questions), activity.getTitle());
	}

	@Test
	public void faqLoadFailureOffersRetry() throws Exception {
		openStayHooked();
		// Pointing the API base at another path makes the FAQ load fail. The finally block
		// restores the properties even if the wait times out, so later tests see the normal server
		// again.
		System.setProperty("outboards.api.base", server.getBaseUrl() + "/gone");
		try {
			activity.findViewById(R.id.btn_faq).performClick();
			// The progress dialog is also an AlertDialog, so the wait skips it until the error
			// dialog is the latest one.
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		} finally {
			server.setSystemProperties();
		}
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(error).getTitle().toString());
		// The negative button retries the load; with the properties restored by then, the retry
		// succeeds and the list reaches five rows.
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> ((ListView) shown().getView().findViewById(R.id.listView)).getCount() == 5);
	}
}
