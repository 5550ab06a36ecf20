/*
 * Delivers push intents to the app's receiver as ordered broadcasts and checks the notification
 * each one posts and the intent that notification opens. It also checks the dialog the main
 * activity shows for that intent, whether it arrives as a new intent to a running activity or as
 * the intent that starts it. push records the posted notification in lastNotification, which the
 * tests read after each call.
 */
package com.dalratix.mobile.outboards.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dalratix.mobile.outboards.AppTestSupport;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GCMBroadcastReceiverTest extends AppTestSupport {

	/**
	 * Set by each push call to the notification that call added.
	 */
	private Notification lastNotification;

	/** A push as the system hands it to the app's receiver; returns the intent its notification opens. */
	private Intent push(String... extras) {
		// Taking a snapshot first lets the new notification be found by difference, even when
		// earlier pushes left theirs in place.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> before = shadowOf(manager).getAllNotifications();
		// The receive action plus this package as a category address the intent to the app's push
		// receiver.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// The extras are read as key/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app.sendOrderedBroadcast(intent, null);
		// Idling the main looper lets the receiver run and post its notification before the list
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> added = new ArrayList<>(shadowOf(manager).getAllNotifications());
		// Removing the earlier notifications leaves only this push's one; get(0) throws if none
		// was posted.
		added.removeAll(before);
		lastNotification = added.get(0);
		// contentIntent is a PendingIntent, and its shadow returns the intent it wraps.
		return shadowOf(lastNotification.contentIntent).getSavedIntent();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aTappedPushBringsTheAppForwardWithItsDialog() throws Exception {
		ActivityController<MainSlidingMenuActivity> controller = Robolectric.buildActivity(MainSlidingMenuActivity.class).setup();
		MainSlidingMenuActivity activity = controller.get();

		Intent tap = push("title", "New video", "message", "Watch the rigging video", "type", "YouTube", "url", "https://example.com/video");
		assertEquals("New video", lastNotification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Watch the rigging video", lastNotification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainSlidingMenuActivity.class.getName(), tap.getComponent().getClassName());
		// Exactly these two flags, so the running activity is brought forward and receives the tap
		// through onNewIntent instead of starting a new instance.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());

		// newIntent hands the tap to the running activity, which builds its dialog from the tap's
		// extras.
		controller.newIntent(tap);
		AlertDialog dialog = dialog();
		assertEquals("New video", shadowOf(dialog).getTitle().toString());
		assertEquals("Watch the rigging video", shadowOf(dialog).getMessage().toString());
		// A push with a type and a URL gets a Cancel button, and its positive button opens the URL
		// in a VIEW intent.
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/video", opened.getDataString());
		// Handling strips the message extra from the same intent object that was delivered.
		assertFalse(tap.hasExtra(GCMBroadcastReceiver.EXTRA_NOTIFICATION_MESSAGE));

		// With no type or URL the dialog has a single OK button, and pressing it starts nothing.
		tap = push("title", "Hello", "message", "Season's greetings");
		controller.newIntent(tap);
		assertEquals("OK", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(dialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void otherPushesAndATapThatStartsTheApp() throws Exception {
		// A deleted-messages push gets its own text, and its sound URI ends with the raw sound
		// resource id.
		push("message_type", "deleted_messages", "total_deleted", "3");
		assertTrue(lastNotification.extras.getString(Notification.EXTRA_TEXT).startsWith("Deleted messages on server: "));
		assertEquals(R.raw.notification_sound, Integer.parseInt(lastNotification.sound.getLastPathSegment()));
		// With no title or message the notification falls back to a default title and a "Received:
		// " text.
		push("url", "https://example.com/news");
		assertEquals("New Notification", lastNotification.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(lastNotification.extras.getString(Notification.EXTRA_TEXT).startsWith("Received: "));
		// Both notifications are still present, so the second push added its own instead of
		// replacing the first.
		assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		Intent tap = push("title", "Tips", "message", "Read our tips", "type", "safari", "url", "https://example.com/tips");
		// Here the tap is the launch intent, so the dialog appears during setup; this type labels
		// the positive button "Open".
		Robolectric.buildActivity(MainSlidingMenuActivity.class, tap).setup();
		assertEquals("Read our tips", shadowOf(dialog()).getMessage().toString());
		assertEquals("Open", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}
}
