package com.dalratix.mobile.outboards.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility class for displaying Alert dialogs
 * 
 */
public class AlertDialogUtil {
	
	
	/**
	 * A simple alert dialog showing an error message
	 * @param context
	 * @param message
	 * @return
	 */
	public static AlertDialog showError(Context context, String message){
		AlertDialog.Builder alert_box = new AlertDialog.Builder(context);
		alert_box.setTitle("Error");
		alert_box.setMessage(message);
		alert_box.setPositiveButton("OK", null);
		return alert_box.show();
	}
	
	/**
	 * A simple alert dialog to display an error message indicating a parse error.
	 * @param context
	 * @return
	 */
	public static AlertDialog showParseError(Context context){
		AlertDialog.Builder alert_box = new AlertDialog.Builder(context);
		alert_box.setTitle("Error");
		alert_box.setMessage("An error occured loading content, please try again later. (Parse error)");
		alert_box.setPositiveButton("OK", null);
		return alert_box.show();
	}
	
	/**
	 * An alert dialog for a failed service call; asks the user to check their network connectivity
	 * when there is no active connection.
	 * @param context
	 * @param listener optional retry listener
	 * @return
	 */
	public static AlertDialog showServiceError(Context context, DialogInterface.OnClickListener listener) {
		// activeNetwork is null when no network exists at all; the check below treats that the
		// same as a disconnected network.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		AlertDialog.Builder alert_box = new AlertDialog.Builder(context);
		// The generic error appears only when a network is connected, so a service failure while
		// offline is reported as a connectivity problem.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			alert_box.setTitle("Error").setMessage("An error occurred loading content, please try again later");
		} else {
			alert_box.setTitle("Network Connection").setMessage("No network connectivity, please check your network connection and try again.");
		}
		alert_box.setPositiveButton("OK", null);
		// Retry appears only when a listener is given; OK always just dismisses.
		if (listener != null) {
			alert_box.setNegativeButton("Retry", listener);	
		}
		return alert_box.show();
	}
}
