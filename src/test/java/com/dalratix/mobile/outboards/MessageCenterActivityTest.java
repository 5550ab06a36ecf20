/*
 * Drives the message center screen against the SDK's test server set up by the AppSdk base class,
 * using waitUntil to run the main looper until the list or the server reaches a state. title()
 * reads a visible row's title, swipe() feeds a rightward swipe of raw touch events to the
 * RecyclerView, and serverMessages() fetches the device's messages from the server. The tests list
 * four messages, open one, delete rows by swiping, and follow the title logo and the home button.
 */
package com.dalratix.mobile.outboards;

import static com.dalratix.mobile.outboards.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belmenia.sdk.AppSdk;
import com.belmenia.sdk.MessageActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest extends AppSdk {
	private static String title(RecyclerView list, int row) {
		// The row is a child index, so it counts visible rows, not adapter positions.
		return ((TextView) list.getChildAt(row).findViewById(R.id.title_text_view)).getText().toString();
	}

	private static void swipe(RecyclerView list, int row, float toX) {
		// The listener finds the row from raw (screen) coordinates.
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		View child = list.getChildAt(row);
		// Vertical centre of the row on screen, e.g. a list at y 100 with a 60 px row at top 0
		// gives 130.
		float y = at[1] + child.getTop() + child.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Down 10 px in from the left edge; five moves step evenly to toX 10 ms apart, and the up
		// lands at toX after 60 ms. With toX 475 the moves are at +103, +196, +289, +382 and +475.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 10, y, 0));
		for (int i = 1; i <= 5; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, at[0] + 10 + (toX - 10) * i / 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, at[0] + toX, y, 0));
	}

	private static JSONArray serverMessages() throws Exception {
		return AppSdk.onServer(sdkServer).getJSONArray("messages");
	}

	@Test
	public void listsTheDevicesMessagesOpensOneAndSwipesOneAway() throws Exception {
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		RecyclerView list = (RecyclerView) center.findViewById(R.id.stream_recycler_view);
		// Rows appear only once the fetch posts back, so waitUntil keeps running the looper until
		// all four are laid out.
		waitUntil(() -> list.getChildCount() == 4);
		assertEquals("Welcome aboard", title(list, 0));
		assertEquals("Service Desk", title(list, 3));

		// Row 1 is the maintenance message; opening it marks it read, which is checked after the
		// swipe.
		list.getChildAt(1).performClick();
		Intent open = shadowOf(center).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		Activity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		waitUntil(() -> "Spring maintenance reminder".equals(((TextView) message.findViewById(com.belmenia.R.id.sdk_message_title)).getText().toString()));

		// Swiping the first row nearly to the right edge deletes it; width minus 5 keeps the up
		// event inside the list.
		swipe(list, 0, list.getWidth() - 5);
		// Both the adapter and the server must drop to three, since the deletion is sent in the
		// background.
		waitUntil(() -> list.getAdapter().getItemCount() == 3 && serverMessages().length() == 3);
		assertEquals("Spring maintenance reminder", title(list, 0));
		assertEquals("m-maintenance", serverMessages().getJSONObject(0).getString("id"));
		assertTrue(serverMessages().getJSONObject(0).getBoolean("is_read"));
	}

	@Test
	public void rowsSwipedTogetherAreAllDeletedOnTheServer() throws Exception {
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		RecyclerView list = (RecyclerView) center.findViewById(R.id.stream_recycler_view);
		waitUntil(() -> list.getChildCount() == 4);
		swipe(list, 0, list.getWidth() - 5);
		// No wait comes between the swipes; rows 0 and 2 of the original four must both go,
		// leaving m-maintenance and m-call.
		swipe(list, 2, list.getWidth() - 5);
		waitUntil(() -> list.getAdapter().getItemCount() == 2 && serverMessages().length() == 2);
		assertEquals("m-maintenance", serverMessages().getJSONObject(0).getString("id"));
		assertEquals("m-call", serverMessages().getJSONObject(1).getString("id"));
	}

	@Test
	public void titleLogoGoesToTheMainMenuAndHomeClosesTheScreen() throws Exception {
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		center.getActionBar().getCustomView().findViewById(R.id.myTitle).performClick();
		Intent menu = shadowOf(center).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
		// Only CLEAR_TOP is required here; other flags may be set, unlike the exact match in the
		// main menu test.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(center.isFinishing());

		MessageCenterActivity other = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		// Home just closes the screen and starts nothing.
		assertTrue(shadowOf(other).clickMenuItem(android.R.id.home));
		assertTrue(other.isFinishing());
		assertNull(shadowOf(other).getNextStartedActivity());
	}
}
