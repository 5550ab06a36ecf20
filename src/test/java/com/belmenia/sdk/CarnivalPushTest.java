/*
 * Drives push handling: GcmIntentService turns push bundles into system notifications, and the
 * SDK's in-app banner shows messages announced by broadcast. The first test builds pushes with
 * push(), posts them through the service and inspects the notifications recorded by Robolectric's
 * NotificationManager shadow, keyed by the hash of each push's "_nid"; it then registers
 * TakingListener to take pushes away from the notification path. The second test resumes an
 * activity, broadcasts message ids, taps the banner and follows it to MessageActivity or
 * FakePhoneCallActivity, checking the events and read marks that reach the server.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.belmenia.R;

@RunWith(RobolectricTestRunner.class)
public class CarnivalPushTest extends SdkTestSupport {
    /**
     * Static because the listener is registered by class, not instance, so the test reads what the
     * SDK's own listener instance saw through these fields.
     */
    static Bundle taken;
    static Message fetchedInListener;

    /**
     * Returning true claims the push, so no notification is posted for it.
     */
    public static class TakingListener extends CarnivalMessageListener {
        @Override
        public boolean onMessageReceived(Context context, Bundle data, Message message) {
            taken = data;
            // This lookup runs inside the listener; no drain follows, so the test expects its
            // answer by the time onMessageReceived returns.
            Carnival.getMessage("m-welcome", new Result<Message>() {
                @Override
                public void onSuccess(Message response) {
                    fetchedInListener = response;
                }
            });
            return true;
        }
    }

    /**
     * Pairs alternate key and value, e.g. push("alert", "Hi", "_nid", "n1") gives two string
     * entries; an odd count indexes past the end.
     */
    private static Bundle push(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    private static Intent lastIntent(Notification notification) {
        // The content PendingIntent may hold several intents; the last one is the screen that
        // opens on top.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void pushesBecomeNotificationsOrGoToTheListener() throws Exception {
        NotificationConfig config = new NotificationConfig();
        // Two actions for the "show" category; only the one with an explicit component is expected
        // on the notification.
        config.actionCategories.put("show", Arrays.asList(
                new NotificationConfig.ActionWrapper(0, "Open", new Intent(app, MessageActivity.class)),
                new NotificationConfig.ActionWrapper(0, "Implicit", new Intent("some.ACTION"))));
        Carnival.setNotificationConfig(config);
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        // "_nid" becomes the notification id through its hashCode, and "_st" carries JSON with the
        // message id and an image URL served by the test server.
        service.onMessageReceived("sender", push("alert", "Boat show this weekend", "badge", "3", "sound", "chime.mp3",
                "category", "show", "_nid", "n1",
                "_st", "{\"mid\":\"m-show\",\"image_url\":\"" + server.baseUrl() + "/images/placeholder.png\"}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("n1".hashCode());
        // The push carries no title; the test expects "Outboards" there.
        assertEquals("Outboards", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Boat show this weekend", notification.extras.getString(Notification.EXTRA_TEXT));
        // The badge string "3" becomes the notification number.
        assertEquals(3, notification.number);
        assertEquals("chime.mp3", notification.sound.toString());
        // The image at image_url is downloaded and attached as the big picture.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(1, notification.actions.length);
        Intent open = lastIntent(notification);
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m-show", open.getStringExtra(Carnival.EXTRA_MESSAGE_ID));
        // Besides the notification, the push is broadcast with its message id so an in-app banner
        // can show it.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.belmenia.MessageIntent", broadcast.getAction());
        assertEquals("m-show", broadcast.getStringExtra(Carnival.EXTRA_MESSAGE_ID));

        // A "_u" URL makes the tap open the link with ACTION_VIEW instead of MessageActivity.
        service.onMessageReceived("sender", push("alert", "See the show", "_u", "https://example.com/show", "_nid", "n2"));
        Intent link = lastIntent(shadowOf(manager).getNotification("n2".hashCode()));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/show", link.getDataString());

        Carnival.setMessageReceivedListener(TakingListener.class);
        service.onMessageReceived("sender", push("alert", "Taken", "_nid", "n3"));
        // An empty bundle posts nothing.
        service.onMessageReceived("sender", new Bundle());
        assertEquals("Taken", taken.getString("alert"));
        assertEquals("Welcome aboard", fetchedInListener.getTitle());
        // Only n1 and n2 remain: the listener took n3 and the empty push made none.
        assertEquals(2, shadowOf(manager).size());
    }

    @Test
    public void inAppNotificationsShowAndTheirTapOpensTheMessageOrTheFakeCall() throws Exception {
        // Paused and resumed without a stop, as a permission prompt leaves it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().pause().resume().get();
        app.sendBroadcast(new Intent("com.belmenia.MessageIntent").putExtra(Carnival.EXTRA_MESSAGE_ID, "m-show"));
        // The banner gets the message through the SDK, so drain() runs the fetch before its title
        // is checked.
        drain();
        assertEquals("Boat show this weekend", ((TextView) activity.findViewById(R.id.sdk_in_app_title)).getText().toString());
        activity.findViewById(R.id.sdk_in_app_notification).performClick();
        drain();
        assertNull(activity.findViewById(R.id.sdk_in_app_notification));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("m-show", opened.getStringExtra(Carnival.EXTRA_MESSAGE_ID));
        JSONArray events = onServer().getJSONArray("events");
        // The in-app view code "2001" seen in the device test comes first, before the event that
        // follows the tap.
        assertEquals("2001", events.getJSONObject(0).getString("code"));
        assertEquals("2003", events.getJSONObject(1).getString("code"));

        Carnival.setOnInAppNotificationDisplayListener(new Carnival.OnInAppNotificationDisplayListener() {
            @Override
            public boolean shouldPresentInAppNotification(Message message) {
                // Returning false vetoes the banner for m-welcome.
                return false;
            }
        });
        app.sendBroadcast(new Intent("com.belmenia.MessageIntent").putExtra(Carnival.EXTRA_MESSAGE_ID, "m-welcome"));
        drain();
        assertNull(activity.findViewById(R.id.sdk_in_app_notification));

        Carnival.setOnInAppNotificationDisplayListener(null);
        Carnival.setInAppNotificationsEnabled(false);
        // Turning in-app notifications off and on brings the banner back with the m-show message,
        // not the vetoed m-welcome.
        Carnival.setInAppNotificationsEnabled(true);
        drain();
        assertEquals("Boat show this weekend", ((TextView) activity.findViewById(R.id.sdk_in_app_title)).getText().toString());
        activity.findViewById(R.id.sdk_in_app_notification).performClick();
        drain();
        // Takes the MessageActivity start off the queue so the next read returns the call's
        // intent.
        shadowOf(activity).getNextStartedActivity();

        app.sendBroadcast(new Intent("com.belmenia.MessageIntent").putExtra(Carnival.EXTRA_MESSAGE_ID, "m-call"));
        drain();
        activity.findViewById(R.id.sdk_in_app_notification).performClick();
        drain();
        // The m-call message opens the fake-call screen; its intent is reused for both builds
        // below.
        Intent call = shadowOf(activity).getNextStartedActivity();
        // A device without a ringtone still shows the call, silently.
        Robolectric.buildActivity(FakePhoneCallActivity.class, call).setup().pause();
        // The host gives the ringtone the fake call plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo());
        Activity callScreen = Robolectric.buildActivity(FakePhoneCallActivity.class, call).setup().get();
        // The caller name matches the title the message center shows for m-call.
        assertEquals("Service Desk", ((TextView) callScreen.findViewById(R.id.callerNameTextView)).getText().toString());
        for (int button : new int[] { R.id.callDeclineButton, R.id.callAcceptButton }) {
            // The buttons' art is an image that carries its word.
            assertTrue(((ImageButton) callScreen.findViewById(button)).getDrawable().getCurrent() instanceof BitmapDrawable);
        }
        callScreen.findViewById(R.id.callAcceptButton).performClick();
        // Accepting changes the status text at once; the read mark still needs a drain.
        assertEquals("Connecting…", ((TextView) callScreen.findViewById(R.id.callStatusTextView)).getText().toString());
        drain();
        // Index 3 is m-call, the fourth message.
        assertTrue(onServer().getJSONArray("messages").getJSONObject(3).getBoolean("is_read"));
    }
}
