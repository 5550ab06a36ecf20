/*
 * Shows an in-app dialog for the title and message that GCMBroadcastReceiver placed on an intent.
 * Most types get a single OK button. The types "youtube" and "safari" get Open and Cancel instead,
 * and Open views the url.
 */
package com.dalratix.mobile.outboards.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Utility for handling the display and interaction of local in-app notifications
 * 
 */
public class NotificationUtility {

	public static void handleNotification(Context context, Intent intent) {
		String title = intent.getStringExtra(GCMBroadcastReceiver.EXTRA_NOTIFICATION_TITLE);
		String message = intent.getStringExtra(GCMBroadcastReceiver.EXTRA_NOTIFICATION_MESSAGE);
    	String type = intent.getStringExtra(GCMBroadcastReceiver.EXTRA_NOTIFICATION_TYPE);
    	String url = intent.getStringExtra(GCMBroadcastReceiver.EXTRA_NOTIFICATION_URL);
    	
    	AlertDialog.Builder b = new AlertDialog.Builder(context);
    	b.setTitle(title).setMessage(message);
		b.setPositiveButton("OK", null);
		// configureAlertForData may replace the OK positive button set above with Open.
		configureAlertForData(b, type, url).show();
		
		// Only the message extra is removed; the title, type and url stay on the intent.
		intent.removeExtra(GCMBroadcastReceiver.EXTRA_NOTIFICATION_MESSAGE);
	}
	
	private static AlertDialog.Builder configureAlertForData(AlertDialog.Builder b, String type, final String url) {
		final Context context = b.getContext();
		// The comparison ignores case, so "YouTube" also matches.
		if (type.equalsIgnoreCase("youtube") || type.equalsIgnoreCase("safari")) {
			b.setPositiveButton("Open", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With ACTION_VIEW and the url as data, the system picks an app to show it.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					context.startActivity(i);

				}
			});
			b.setNegativeButton("Cancel", null);
		}
		
		return b;
	}
}
