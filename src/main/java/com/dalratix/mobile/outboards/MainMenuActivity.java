/*
 * Shows four buttons, each of which starts MainSlidingMenuActivity with one of its section
 * constants in EXTRA_NAVIGATION_SELECTION. Every click starts a new instance of that activity.
 */
package com.dalratix.mobile.outboards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The task root: offers the four sections, each opening MainSlidingMenuActivity on its section.
 */
@ContentView(R.layout.activity_main_menu)
public class MainMenuActivity extends RoboActivity implements View.OnClickListener {

	@InjectView(R.id.btn_my_yamaha)
	Button myYamahaButton;
	@InjectView(R.id.btn_dealers)
	Button dealersButton;
	@InjectView(R.id.btn_performance_bulletins)
	Button performanceBulletinsButton;
	@InjectView(R.id.btn_stay_hooked)
	Button stayHookedButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RoboActivity sets the @ContentView layout and injects the @InjectView fields during
		// super.onCreate, so the buttons are null before that call.
		myYamahaButton.setOnClickListener(this);
		dealersButton.setOnClickListener(this);
		performanceBulletinsButton.setOnClickListener(this);
		stayHookedButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click from any view id not listed below does nothing.
		switch (v.getId()) {
		case R.id.btn_my_yamaha:
			openSection(MainSlidingMenuActivity.NAV_ITEM_MY_YAMAHA);
			break;
		case R.id.btn_dealers:
			openSection(MainSlidingMenuActivity.NAV_ITEM_DEALERS);
			break;
		case R.id.btn_performance_bulletins:
			openSection(MainSlidingMenuActivity.NAV_ITEM_PERFORMANCE_BULLETINS);
			break;
		case R.id.btn_stay_hooked:
			openSection(MainSlidingMenuActivity.NAV_ITEM_STAY_HOOKED);
			break;
		}
	}

	private void openSection(int navigationItem) {
		// The section travels as an int extra under MainSlidingMenuActivity's own key constant.
		startActivity(new Intent(this, MainSlidingMenuActivity.class).putExtra(MainSlidingMenuActivity.EXTRA_NAVIGATION_SELECTION,
				navigationItem));
	}
}
