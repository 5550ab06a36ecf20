package com.dalratix.mobile.outboards;

import static com.dalratix.mobile.outboards.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.belmenia.sdk.AppSdk;
import com.belmenia.sdk.FakePhoneCallActivity;
import com.belmenia.sdk.GcmIntentService;
import com.belmenia.sdk.MessageActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;

/** Pushes through the push SDK the app starts, while the app's screen is shown. */
@RunWith(RobolectricTestRunner.class)
public class OutboardsApplicationTest extends AppSdk {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A push as the system hands it to the SDK's service. */
	private void push(String messageId, String alert, String nid) throws Exception {
		Bundle data = new Bundle();
		data.putString("from", "sender");
		data.putString("alert", alert);
		data.putString("_nid", nid);
		data.putString("_st", "{\"mid\":\"" + messageId + "\"}");
		Robolectric.buildService(GcmIntentService.class, new Intent().putExtras(data)).create().startCommand(0, 1);
	}

	private static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	@Test
	public void pushesShowNotificationsInAppNotificationsAndTheFakeCall() throws Exception {
		MainSlidingMenuActivity shown = Robolectric.buildActivity(MainSlidingMenuActivity.class).setup().get();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("m-maintenance", "Time for spring maintenance", "n1");
		waitUntil(() -> shadowOf(manager).getNotification("n1".hashCode()) != null
				&& "Spring maintenance reminder".equals(text(shown, com.belmenia.R.id.sdk_in_app_title)));
		Notification notification = shadowOf(manager).getNotification("n1".hashCode());
		assertEquals("Time for spring maintenance", notification.extras.getString(Notification.EXTRA_TEXT));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shown.findViewById(com.belmenia.R.id.sdk_in_app_notification));

		push("m-call", "Incoming call", "n2");
		waitUntil(() -> "Service Desk".equals(text(shown, com.belmenia.R.id.sdk_in_app_title)));
		shown.findViewById(com.belmenia.R.id.sdk_in_app_notification).performClick();
		AppSdk.drain();
		Intent call = shadowOf(shown).getNextStartedActivity();
		assertEquals(FakePhoneCallActivity.class.getName(), call.getComponent().getClassName());
		// The host gives the ringtone the fake call plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo());
		Activity callScreen = Robolectric.buildActivity(FakePhoneCallActivity.class, call).setup().get();
		assertEquals("Service Desk", text(callScreen, com.belmenia.R.id.callerNameTextView));

		Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
		Activity message = Robolectric.buildActivity(MessageActivity.class, tap[tap.length - 1]).setup().get();
		waitUntil(() -> "Spring maintenance reminder".equals(text(message, com.belmenia.R.id.sdk_message_title)));
	}
}
