package com.dalratix.mobile.outboards;

import android.app.Application;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.GCMHelper;

/**
 * Starts the push SDK with the app key and sender id from resources (push_app_key,
 * push_sender_id).
 */
public class OutboardsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		GCMHelper.setGcmProjectId(getString(R.string.push_sender_id));
		Carnival.startEngine(this, getString(R.string.push_app_key));
	}
}
