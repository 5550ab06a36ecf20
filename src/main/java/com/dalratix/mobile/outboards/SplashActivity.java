/*
 * Sets the splash layout through the ContentView annotation, then in onCreate starts the main menu
 * activity at once and finishes itself, so Back from the main menu does not return here.
 */
package com.dalratix.mobile.outboards;

import android.content.Intent;
import android.os.Bundle;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends RoboActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
	}

	/***************************************************
	 * 
	 * Utils
	 * 
	 ***************************************************/

	/**
	 * Navigate to the main menu activity and finish this one
	 */
	protected void initialize() {
		startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
		finish();
	}
}
