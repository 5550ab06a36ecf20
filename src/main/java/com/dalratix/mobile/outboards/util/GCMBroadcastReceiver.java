/*
 * Turns push messages received through Google Cloud Messaging into system notifications. onReceive
 * stores the Context in a field, picks a notification per message type and hands the text to
 * sendNotification. sendNotification builds the notification and uses getNewMenuIntent for its tap
 * action, which opens MainSlidingMenuActivity with the title, message, type and url as extras.
 * Send-error messages produce no notification.
 */
package com.dalratix.mobile.outboards.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;

import java.util.Random;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of each onReceive and read by both helpers, so they only work after
	 * onReceive has assigned it.
	 */
	private Context context;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	
	/**
	 * NotificationUtility reads these keys back from the intent that the activity receives.
	 */
	public final static String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public final static String EXTRA_NOTIFICATION_MESSAGE = "notification_message";
	public final static String EXTRA_NOTIFICATION_TYPE = "notification_type";
	public final static String EXTRA_NOTIFICATION_URL = "notification_url";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		
		String messageType = gcm.getMessageType(intent);
		// Serves as both the notification id and the PendingIntent request code, so separate
		// messages normally get separate notifications.
		int notificationId = new Random().nextInt();
		
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			// send errors are ignored
		}else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			sendNotification(notificationId, "Yamaha", "Deleted messages on server: " + intent.getExtras().toString(), null, null);
		}else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			String url = intent.getStringExtra("url");
			String type = intent.getStringExtra("type");
			
			// Without a "message" extra, the body falls back to the string form of all the
			// intent's extras.
			if (message != null) {
				sendNotification(notificationId, title, message, type, url);
			}else{
				sendNotification(notificationId, title, "Received: " + intent.getExtras().toString(), type, url);
			}
		}
		
		// Reached for every message type, including ignored send errors.
		setResultCode(Activity.RESULT_OK);
	}
	
	

	private void sendNotification(int notificationId, String title, String message, String type, String url) {
		
		// default values
		title = TextUtils.isEmpty(title) ? "New Notification" : title;
		// Empty strings stand in for null so the extras and the text are never null; only the
		// title gets a visible default.
		message = TextUtils.isEmpty(message) ? "" : message;
		type = TextUtils.isEmpty(type) ? "" : type;
		url = TextUtils.isEmpty(url) ? "" : url;
		
		notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		// With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code keeps its
		// identity but takes the new extras.
		PendingIntent intent = PendingIntent.getActivity(context, notificationId, getNewMenuIntent(title, message, type, url), PendingIntent.FLAG_UPDATE_CURRENT);
		// The sound is addressed as an app raw resource through an android.resource URI built from
		// the package name and resource id.
		Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);
		
		
		// build the notification itself
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		builder.setSmallIcon(R.drawable.ic_launcher);
		
		builder.setContentTitle( title )
			.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		
		// This is the collapsed single-line text; the BigTextStyle above shows the full message
		// when the notification is expanded.
		builder.setContentText(message); // details
		
		builder.setContentIntent(intent);
		// The notification is dismissed when the user taps it.
		builder.setAutoCancel(true); // one time notification
		builder.setSound(alarmSound);

		// fire it
		notificationManager.notify(notificationId, builder.build() );
	}

	private Intent getNewMenuIntent(String title, String message, String type, String url) {
		Intent i = new Intent(context, MainSlidingMenuActivity.class);
		
		int flags = 0;
		
		// These flags make the system reuse an existing activity instance where possible instead
		// of stacking a new one.
		flags |= Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
	    
		i.addFlags(flags);
		
		i.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		i.putExtra(EXTRA_NOTIFICATION_MESSAGE, message);
		i.putExtra(EXTRA_NOTIFICATION_TYPE, type);
		i.putExtra(EXTRA_NOTIFICATION_URL, url);
		
		return i;
	}
}
